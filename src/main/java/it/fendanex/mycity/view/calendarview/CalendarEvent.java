package it.fendanex.mycity.view.calendarview;

/**
 * An event marked on a calendar day with a color.
 */

public class CalendarEvent {

    /**
     * The colour is kept as a string.
     */
    public CalendarDay day;
    public String color;
}
