/*
 * Reads dated events from the current-dates table in one of three ways: a window around today, a
 * calendar year, or a date range. Each query wraps the returned rows in an upcoming-dates node.
 * getDatesAsIcal builds on the year query and renders the events as iCalendar text, one VEVENT
 * with a display alarm for each row. The date formatter is static and shared, so access to it is
 * synchronized.
 */
package se.calrelix.skalman.blio.dao;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

public class UpcomingDateDao extends BaseDao<XmlNode> {

    /**
     * SimpleDateFormat keeps mutable state and is not thread-safe, which is why get(Date, Date)
     * locks on it.
     */
    private static final DateFormat systemDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * The window query starts seven days before today and ends the given number of months after
     * today.
     */
    private static final String GET_UPCOMING_DATES =
            "SELECT id, datum AS 'date', info AS event, DATE_FORMAT(ts, '%Y%m%dT%H%i%sZ') AS timestamp FROM aktuella_datum WHERE datum >= DATE_SUB(curdate(), INTERVAL 7 DAY) AND datum <= DATE_ADD(curdate(), INTERVAL ? MONTH) ORDER BY datum",
            GET_UPCOMING_DATES_BY_YEAR =
            "SELECT id, datum AS 'date', info AS event, DATE_FORMAT(ts, '%Y%m%dT%H%i%sZ') AS timestamp FROM aktuella_datum WHERE year(datum) = ? ORDER BY datum",
            GET_UPCOMING_DATES_BY_START_END =
            "SELECT id, datum AS 'date', info AS event, DATE_FORMAT(ts, '%Y%m%dT%H%i%sZ') AS timestamp FROM aktuella_datum WHERE datum BETWEEN ?  AND ? ORDER BY datum";

    @Override
    public XmlNode get(int numberOfMonths) {
        XmlNode upcomingDates = NodeFactory.createNode("upcoming-dates");
        XmlNode result = this.getAccessHelper().getXmlResult(GET_UPCOMING_DATES, numberOfMonths);
        upcomingDates.addChildren(result.getChildren("row"));

        return upcomingDates;
    }

    /**
     * Both bounds are formatted as yyyy-MM-dd, and BETWEEN includes both end dates.
     */
    public XmlNode get(Date start, Date end) {
        XmlNode upcomingDates = NodeFactory.createNode("upcoming-dates");

        String
                startDate,
                endDate;
        // Locking keeps concurrent calls from corrupting the shared formatter while it formats
        // both dates.
        synchronized (systemDateFormat) {
            startDate = systemDateFormat.format(start);
            endDate = systemDateFormat.format(end);
        }

        XmlNode result = this.getAccessHelper().getXmlResult(GET_UPCOMING_DATES_BY_START_END, startDate, endDate);
        upcomingDates.addChildren(result.getChildren("row"));

        return upcomingDates;
    }

    public XmlNode get(String year) {
        XmlNode upcomingDates = NodeFactory.createNode("upcoming-dates");
        XmlNode result = this.getAccessHelper().getXmlResult(GET_UPCOMING_DATES_BY_YEAR, year);
        upcomingDates.addChildren(result.getChildren("row"));

        return upcomingDates;
    }

    public String getDatesAsIcal(String year) {

        // Each property after the first is started with a \n line break.
        StringBuffer dateBuffer = new StringBuffer();
        dateBuffer.append("BEGIN:VCALENDAR");
        dateBuffer.append("\nVERSION:2.0");
        dateBuffer.append("\nPRODID;LANGUAGE=sv:-//Example Publishing AB//NONSGML Example Online//SV");
        dateBuffer.append("\nX-WR-RELCALID:upcoming-events@calendar.example");
        dateBuffer.append("\nCALSCALE:GREGORIAN");
        dateBuffer.append("\nMETHOD:PUBLISH");

        //Get all dates in this year
        XmlNode upcomingDates = this.get(year);
        List<XmlNode> dates = upcomingDates.getChildren("row");
        for(XmlNode node : dates) {

            dateBuffer.append("\nBEGIN:VEVENT");
            // Dashes are stripped, so 2010-03-15 becomes 20100315, which serves as both the UID
            // prefix and the all-day start date.
            String date = node.getChild("date").getText().replace("-", "");
            dateBuffer.append("\nUID:");
            dateBuffer.append(date);
            dateBuffer.append("-");
            // The UID joins the date and the row id, so events on the same date still get distinct
            // UIDs.
            dateBuffer.append(node.getChild("id").getText());
            dateBuffer.append("@calendar.example");
            dateBuffer.append("\nDTSTAMP:");
            dateBuffer.append(node.getChild("timestamp").getText());
            dateBuffer.append("\nDTSTART;VALUE=DATE:");
            dateBuffer.append(date);
            // Example for the summary below: "Last day for filing the annual tax return" has its
            // last space at index 34, which is past 25. The first space from index 25 is at 30,
            // giving "Last day for filing the annual...". A comma right before the cut is dropped.
            // Events whose last space is at index 25 or lower are kept whole.
            String event = node.getChild("event").getText();
            //Long events are cut at the first space after 25 characters
            String summary = event.lastIndexOf(" ") > 25
                    ? (event.substring(0, event.indexOf(" ", 25)) + "...").replaceAll(",\\.\\.\\.$", "...") : event;

            // The alarm shows the full event text three days before the start date.
            dateBuffer.append("\nBEGIN:VALARM");
            dateBuffer.append("\nTRIGGER:-P3D");
            dateBuffer.append("\nACTION:DISPLAY");
            dateBuffer.append("\nDESCRIPTION;LANGUAGE=sv:");
            dateBuffer.append(event);
            dateBuffer.append("\nEND:VALARM");
            dateBuffer.append("\nSUMMARY;LANGUAGE=sv:");
            dateBuffer.append(summary);
            dateBuffer.append("\nDESCRIPTION;LANGUAGE=sv:");
            dateBuffer.append(event);
            dateBuffer.append("\nTRANSP:TRANSPARENT");
            dateBuffer.append("\nCLASS:PUBLIC");
            dateBuffer.append("\nCATEGORIES:Business");
            dateBuffer.append("\nEND:VEVENT");
        }
        dateBuffer.append("\nEND:VCALENDAR");

        return dateBuffer.toString();
    }

    public static void main(String[] args) {
        String ical = new UpcomingDateDao().getDatesAsIcal("2010");
        System.out.println(ical);
    }
}
