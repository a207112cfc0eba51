package se.calrelix.venus.support.util;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A date format which parses dates without a year supplied.
 *
 */
public class YearlessDateFormat extends SimpleDateFormat {

	// MEMBER FIELDS
	//==========================================================================
	/**
	 * The actual parser with an incomplete formatter.
	 */
	private DateFormat parser = new SimpleDateFormat("yyyyMMdd");

	
	// CONSTRUCTORS
	//==========================================================================
	/**
	 * Create a default instance
	 */
	public YearlessDateFormat() {
		// Formats as a full date; only parsing works without a year.
		super("yyyy-MM-dd");
	}

	
	// OVERRIDDEN METHODS
	//==========================================================================
	/**
	 * @see java.text.DateFormat#parse(java.lang.String, java.text.ParsePosition)
	 */
	@Override
	public Date parse(String source, ParsePosition pos) {
		// Reads month and day in the current year, so "0315" gives March 15 and "0229" stays
		// February 29 in a leap year.
		String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		ParsePosition yearPos = new ParsePosition(0);
		Date result = parser.parse(year + source.substring(pos.getIndex()), yearPos);
		// Unparseable input is treated as a day of the current month.
		if (result == null) {
			Date suggested = suggestDate(source);
			if (source != null) pos.setIndex(source.length());
			pos.setErrorIndex(-1);
			return suggested;
		}
		pos.setIndex(pos.getIndex() + yearPos.getIndex() - year.length());

		return result;
	}

	
	// PRIVATE UTILITIES
	//==========================================================================
	/**
	 * Try to replace missing information with default or current values
	 * @param source Input source String
	 * @return Best suggestion or a Calendar with today's date
	 */
	private Date suggestDate(String source) {
		// A null source yields the current date and time.
		if (null == source) return new Date();
		Calendar calendarToSet = Calendar.getInstance();
		// Sets only the day of the month and keeps today's month and year, so "7" gives the 7th of
		// this month. Text that is not an integer throws NumberFormatException, and a lenient
		// Calendar rolls "40" into the next month.
		calendarToSet.set(Calendar.DATE, Integer.valueOf(source).intValue());
		return calendarToSet.getTime();
	}

}
