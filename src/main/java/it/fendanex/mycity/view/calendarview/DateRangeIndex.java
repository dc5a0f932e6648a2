package it.fendanex.mycity.view.calendarview;

/**
 * Maps positions to days within a date range and back.
 */
interface DateRangeIndex {
    /**
     * Valid positions run from zero to getCount() minus one.
     */
    public int getCount();
    public CalendarDay getItem(int index);
    public int indexOf(CalendarDay calendarDay);
}
