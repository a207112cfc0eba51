/*
 * Supplies the date formats the program accepts: yyyy-MM-dd as the main one, plus fallbacks for
 * parsing. Every call builds fresh instances, since SimpleDateFormat keeps mutable state.
 */
package se.calrelix.venus.support.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DateFormatFactory {
    
    public static final String DATE_FORMAT_SPECIFIER = "yyyy-MM-dd";
    
    public static final String[] SECONDARY_FORMAT_SPECIFIERS = {"yyyyMMdd", "yyMMdd"};

    // CLASS OPERATIONS
    //==========================================================================
    public static DateFormat getDateFormat() {
        return new SimpleDateFormat(DATE_FORMAT_SPECIFIER);
    }
    
    
    /**
     * Order is primary, secondaries in array order, then the year-less parser last.
     */
    public static DateFormat[] getAllValidFormats() {
        List<DateFormat> result = new ArrayList<DateFormat>();
        result.add(new SimpleDateFormat(DATE_FORMAT_SPECIFIER));
        for (String format : SECONDARY_FORMAT_SPECIFIERS) {
            result.add(new SimpleDateFormat(format));
        }
        result.add(new YearlessDateFormat());
        return result.toArray(new DateFormat[result.size()]);
    }
    
}
