package it.fendanex.mycity.view.calendarview;

import java.util.Calendar;
import java.util.Date;

/**
 * A day of MaterialCalendarView: year, month (1-12) and day of the month. Not the API's day node
 * (model.CalendarDay).
 */
public final class CalendarDay {

    final int year;
    final int month;
    final int day;

    private CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * No range check: the values are stored as given.
     */
    static CalendarDay from(int year, int month, int day) {
        return new CalendarDay(year, month, day);
    }

    /**
     * Local midnight of the day.
     */
    public Date getDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Calendar counts months from 0, hence month - 1. clear() zeroes the time fields, so the
        // time is midnight.
        calendar.set(year, month - 1, day);
        return calendar.getTime();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CalendarDay && ((CalendarDay) o).year == year && ((CalendarDay) o).month == month
                && ((CalendarDay) o).day == day;
    }

    @Override
    public int hashCode() {
        // This matches equals and never collides for months 1-12 and days 1-31. December of one
        // year and day 31 of a month would only clash with a month 0 or day 0.
        return (year * 12 + month) * 31 + day;
    }
}
