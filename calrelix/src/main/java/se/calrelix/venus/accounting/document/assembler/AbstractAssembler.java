/*
 * Shared helpers for document assemblers: balances are formatted as text in one of three modes,
 * and a check tells whether a voucher's date falls within a date range, compared by calendar day.
 */
package se.calrelix.venus.accounting.document.assembler;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

import se.calrelix.venus.core.domain.Voucher;

/**
 * Abstract assembler class supplying super with common operations and
 * number formatting such as rounding, truncation or none.
 */
abstract class AbstractAssembler {
    
    /**
     * Static, so it is shared by all assemblers in this package; setFormatter replaces it for all
     * of them, not just for the calling instance.
     */
    static NumberFormat formatter;
    
    static {
		Locale locale = new Locale("sv", "SE");
        formatter = NumberFormat.getNumberInstance(locale);
        formatter.setCurrency(Currency.getInstance(locale));
        formatter.setMinimumFractionDigits(2);
    }
    
    static final NumberFormat DEFAULT_FORMATER = new DecimalFormat("0.00");

    static final int NONE = 0;
    static final int TRUNC = 1;
    static final int ROUND = 2;

    String formatBalance(Double balance) {
        return formatBalance(balance, ROUND);
    }

    /**
     * ROUND uses the Swedish number format with at least two decimals and turns the decimal comma
     * into a dot, so 2.5 gives "2.50"; grouping separators stay in the text. Any operator other
     * than NONE or ROUND cuts the Double's text at its decimal point, so -12.75 gives "-12".
     */
    String formatBalance(Double balance, int operator) {
        if (operator == NONE) {
            return DEFAULT_FORMATER.format(balance);
        }
        if (operator == ROUND) {
            return formatter.format(balance).replace(",", ".").trim();
        }
        return balance.toString().substring(0, (balance.toString().indexOf(".") != -1 ? balance.toString().indexOf(".") : balance.toString().length() - 1));
    }

    void setFormatter(NumberFormat formatter) {
        AbstractAssembler.formatter = formatter;
    }
    
    /**
     * Both ends are inclusive by calendar day: a voucher dated on the end date counts even when
     * its time of day is later than endDate's.
     */
    boolean isInDateSpan(Voucher voucher, Date startDate, Date endDate) {
		
		Calendar start = Calendar.getInstance();
		start.setTime(startDate);
		Calendar end = Calendar.getInstance();
		end.setTime(endDate);
		
		Calendar voucherCalendar = Calendar.getInstance();
		voucherCalendar.setTime(voucher.getDate());
		
		return (start.before(voucherCalendar) || isSameDate(voucherCalendar, start)) && (end.after(voucherCalendar) || isSameDate(voucherCalendar, end));
	}
	
	private boolean isSameDate(Calendar firstDate, Calendar seccondDate) {
		
		if (firstDate.get(Calendar.YEAR) != seccondDate.get(Calendar.YEAR)) {
			return false;
		}
		if (firstDate.get(Calendar.MONTH) != seccondDate.get(Calendar.MONTH)) {
			return false;
		}
		if (firstDate.get(Calendar.DAY_OF_MONTH) != seccondDate.get(Calendar.DAY_OF_MONTH)) {
			return false;
		}
		
		return true;
	}
}
