package se.calrelix.helper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import se.calrelix.skalman.SkalmanException;

@Deprecated
public class DateHelper {

    // The index of a token letter ('Y', 'H', 'Q', 'M') is the number of such
    // periods in a year.
    private static String TOKENS = " YH Q       M";
    /**
     * Fixed 365-day year in milliseconds; leap days are ignored, so period middles are
     * approximate.
     */
    private static long YEAR_LENGTH = 1000L * 60 * 60 * 24 * 365;
    private long time;

    private static final String[] MONTH_NAMES = {"januari", "februari", "mars", "april", "maj", "juni",
        "juli", "augusti", "september", "oktober", "november", "december"};

    private static DateFormat systemDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static DateFormat systemDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    @Override
    public String toString() {
        return toString(get());
    }
    
    /**
     * Constructs a helper holding the current time.
     */
    public DateHelper() {
        time = System.currentTimeMillis();
    }

    /**
     * Constructs a date in the middle of the given period of the year.
     *
     * @param year
     * @param periodToken one of "Y", "H", "Q" or "M"
     * @param occasion the first, second etc. period of that kind in the year
     */
    public DateHelper(int year, String periodToken, int occasion) {
        try {
            // Parsed in the default time zone, so time starts at local midnight on 1 January.
            time = systemDateFormat.parse(year + "-01-01").getTime();
            // Half of one period. For "Q" the index is 4, so the span is YEAR_LENGTH/8 = 45.625
            // days. Occasion 2 adds 3 spans, about 136.9 days, the middle of the second quarter.
            long relativeSpan = YEAR_LENGTH / (TOKENS.indexOf(periodToken) * 2);
            time += relativeSpan * (occasion * 2 - 1);
        } catch (ParseException ex) {
            Logger.getLogger(se.calrelix.helper.DateHelper.class.getName()).log(Level.SEVERE, null, ex);
            throw new SkalmanException("Kan ej uttyda datum ur indata", ex);
        }
    }

    /**
     * @param month 1-12
     * @return the Swedish name of the month
     */
    public String getMonthName(int month) {
        return MONTH_NAMES[month - 1];
    }

    /**
     * @param date a date written yyyy-MM-dd
     */
    public String getMonthName(String date) {
        return getMonthName(Integer.parseInt(date.substring(5, 7), 10));
    }

    public int getYear() {
        return Integer.parseInt(toString().substring(0, 4));
    }

    /**
     * @param date a date written yyyy-MM-dd
     */
    public int getYear(String date) {
        return Integer.parseInt(date.substring(0, 4));
    }

    public Date get() {
        return new Date(time);
    }

    public static boolean isSameMonth(Date d1, Date d2) {
        // Compares the "yyyy-MM" prefix, so the year must match as well.
        return toString(d1).substring(0, 7).equals(toString(d2).substring(0, 7));
    }

    public static boolean equals(Date d1, Date d2) {
        // Equal when the calendar day matches; time of day is ignored.
        return toString(d1).equals(toString(d2));
    }

    public static DateFormat getSystemDateFormat() {
        return systemDateFormat;
    }

    public static DateFormat getSystemDateTimeFormat() {
        return systemDateTimeFormat;
    }

    public static synchronized String toString(Date d) {
        return getSystemDateFormat().format(d);
    }

    public static String toDateString(Date d) {
        return toString(d);
    }

    public static synchronized Date toDate(String s) {
        try {
            return getSystemDateFormat().parse(s);
        } catch (ParseException ex) {
            // Unparseable input yields the current date instead of failing; trailing text after a
            // leading date is ignored.
            return new Date();
        }
    }

    
    public static synchronized String toDateTimeString(Date d) {
        return getSystemDateTimeFormat().format(d);
    }

    public static String toCustomDateTimeString(Date d, String format) {
        // Builds a new format per call; an invalid pattern throws IllegalArgumentException.
        DateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(d);
    }

    /**
     * Calendar rolls over months and years; a negative amount goes back in time.
     */
    public static Date addDays(Date date, int amount) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DATE, amount);

        return c.getTime();
    }
}
