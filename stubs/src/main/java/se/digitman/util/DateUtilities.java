/*
 * A small replacement, written from this project's callers, for the outside library
 * se.digitman.util; it has only the members the project calls.
 */
package se.digitman.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

/**
 * A point in time with calendar arithmetic in the default time zone. The arithmetic methods
 * return a new object and leave this one unchanged; the comparisons look at the calendar day
 * only.
 */
public class DateUtilities {

    private static final String FORMAT = "yyyy-MM-dd";

    private final Calendar calendar = Calendar.getInstance();

    public DateUtilities(Date date) {
        calendar.setTimeInMillis(date.getTime());
    }

    /**
     * @param date a date written yyyy-MM-dd
     */
    public DateUtilities(String date) {
        SimpleDateFormat format = new SimpleDateFormat(FORMAT);
        format.setLenient(false);
        try {
            calendar.setTime(format.parse(date));
        } catch (ParseException ex) {
            throw new IllegalArgumentException("Not a yyyy-MM-dd date: " + date, ex);
        }
    }

    /**
     * @param month 1-12
     */
    public DateUtilities(int year, int month, int day) {
        calendar.clear();
        calendar.set(year, month - 1, day);
    }

    public Date get() {
        return calendar.getTime();
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    /**
     * @return 1-12
     */
    public int getMonth() {
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * True when this day is later than the day of the argument.
     */
    public boolean after(Date date) {
        return day().isAfter(day(date));
    }

    /**
     * True when this day is earlier than the day of the argument.
     */
    public boolean before(Date date) {
        return day().isBefore(day(date));
    }

    public boolean equalsDate(Date date) {
        return day().equals(day(date));
    }

    /**
     * True when both fall on the same calendar day.
     */
    public boolean equals(DateUtilities other) {
        return other != null && day().equals(other.day());
    }

    /**
     * Calendar days from the argument to this date, e.g. -1 when the argument is the next day.
     */
    public int getDiffInDays(Date other) {
        return (int) ChronoUnit.DAYS.between(day(other), day());
    }

    public DateUtilities addDays(int days) {
        return changed(Calendar.DAY_OF_MONTH, days);
    }

    public DateUtilities addMonths(int months) {
        return changed(Calendar.MONTH, months);
    }

    public DateUtilities addYears(int years) {
        return changed(Calendar.YEAR, years);
    }

    public DateUtilities setDay(int day) {
        DateUtilities result = new DateUtilities(get());
        result.calendar.set(Calendar.DAY_OF_MONTH, day);
        return result;
    }

    public DateUtilities setLastDayOfMonth() {
        return setDay(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /**
     * @return the date written yyyy-MM-dd
     */
    @Override
    public String toString() {
        return new SimpleDateFormat(FORMAT).format(get());
    }

    private DateUtilities changed(int field, int amount) {
        DateUtilities result = new DateUtilities(get());
        result.calendar.add(field, amount);
        return result;
    }

    private LocalDate day() {
        return day(get());
    }

    private static LocalDate day(Date date) {
        return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
