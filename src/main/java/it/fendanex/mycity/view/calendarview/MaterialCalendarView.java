/*
 * Shows one month at a time from the range spanned by the data passed to setYears, with a header
 * row, a weekday row and a fixed 6x7 grid of day cells. setYears fills the marked set and the
 * Months range, and resets position. showMonth then redraws every cell from position, selection
 * and marked. Arrow taps move position and day taps set selection, and both redraw through
 * showMonth.
 */
package it.fendanex.mycity.view.calendarview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import it.fendanex.mycity.model.CalendarMonth;
import it.fendanex.mycity.model.CalendarYear;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A month calendar over the months of the data given to setYears, one month shown at a time and
 * changed with the arrows. The days present in the data are marked with a ring; a tapped day is
 * selected (filled) and reported to the OnDateSelectedListener, on every tap.
 */
public class MaterialCalendarView extends LinearLayout {

    public interface OnDateSelectedListener {
        void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
    }

    /**
     * The months from the first to the last, one position each.
     */
    private static class Months implements DateRangeIndex {
        private final CalendarDay first;
        private final int count;

        /**
         * Both bounds are absolute month indexes, year * 12 + month - 1. For example, 24286 is
         * 2023 * 12 + 10, which decodes to November 2023, day 1.
         */
        Months(int first, int last) {
            this.first = CalendarDay.from(first / 12, first % 12 + 1, 1);
            count = last - first + 1;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public CalendarDay getItem(int index) {
            // Counts months from January of the first year so that overflow carries into the year.
            // From November 2023, index 3 gives 10 + 3 = 13, which is February 2024.
            int month = first.month - 1 + index;
            return CalendarDay.from(first.year + month / 12, month % 12 + 1, 1);
        }

        @Override
        public int indexOf(CalendarDay calendarDay) {
            // The inverse of getItem, giving how many months the day's month lies after the first
            // month; the day of the month is ignored.
            return (calendarDay.year - first.year) * 12 + calendarDay.month - first.month;
        }
    }

    private final TextView previous;
    private final TextView next;
    private final TextView title;
    private final List<TextView> weekDays = new ArrayList<>();
    private final List<TextView> cells = new ArrayList<>();
    /**
     * Read once, so the weekday row and the grid offsets in showMonth always use the same week
     * start.
     */
    private final int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();

    /**
     * Days from the last setYears, compared by equals and hashCode, so a freshly built CalendarDay
     * with the same fields matches.
     */
    private final Set<CalendarDay> marked = new HashSet<>();
    private Months months;
    /**
     * Index into months of the shown month; it only changes through the arrows and setYears.
     */
    private int position;
    /**
     * Kept across month changes and setYears, so the fill shows again whenever its month is
     * displayed.
     */
    private CalendarDay selection;
    private OnDateSelectedListener onDateSelectedListener;

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        previous = arrow("\u2039", -1);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        next = arrow("\u203A", 1);
        header.addView(previous, new LayoutParams(size, size));
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(next, new LayoutParams(size, size));
        addView(header);

        LinearLayout names = new LinearLayout(context);
        String[] shortWeekdays = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            // getShortWeekdays is indexed 1 to 7 starting from Sunday. With Monday (2) as first
            // day, i = 0 picks 2 and i = 6 wraps to 1, Sunday.
            name.setText(shortWeekdays[(firstDayOfWeek - 1 + i) % 7 + 1]);
            weekDays.add(name);
            names.addView(name, new LayoutParams(0, size, 1));
        }
        addView(names);

        // Six rows of seven cells hold the worst case of a 31-day month whose first day sits in
        // the last column (offset 6 + 31 = 37 cells).
        for (int row = 0; row < 6; row++) {
            LinearLayout week = new LinearLayout(context);
            for (int column = 0; column < 7; column++) {
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                // Only cells holding a date are clickable, so the tag is never null here. The
                // listener hears selected = true on every tap, even a repeated one.
                cell.setOnClickListener(v -> {
                    selection = (CalendarDay) v.getTag();
                    showMonth();
                    if (onDateSelectedListener != null) {
                        onDateSelectedListener.onDateSelected(this, selection, true);
                    }
                });
                cells.add(cell);
                FrameLayout slot = new FrameLayout(context);
                slot.addView(cell, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
                week.addView(slot, new LayoutParams(0, size, 1));
            }
            addView(week);
        }
    }

    private TextView arrow(String text, int step) {
        TextView arrow = new TextView(getContext());
        arrow.setGravity(Gravity.CENTER);
        arrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        arrow.setText(text);
        arrow.setOnClickListener(v -> {
            // The arrow at either end is made invisible by showMonth, and invisible views take no
            // taps, which keeps position within 0 to count - 1.
            position += step;
            showMonth();
        });
        return arrow;
    }

    /**
     * The months shown run from the first to the last month in years (months 1-12, all values as
     * text); its days are marked. The first month is shown.
     */
    public void setYears(List<CalendarYear> years) {
        marked.clear();
        int first = Integer.MAX_VALUE;
        int last = Integer.MIN_VALUE;
        for (CalendarYear year : years) {
            for (CalendarMonth month : year.months) {
                // The texts must parse as integers, or parseInt throws NumberFormatException
                // before the set and range are updated.
                int index = Integer.parseInt(year.year) * 12 + Integer.parseInt(month.month) - 1;
                first = Math.min(first, index);
                last = Math.max(last, index);
                for (it.fendanex.mycity.model.CalendarDay day : month.days) {
                    marked.add(CalendarDay.from(Integer.parseInt(year.year), Integer.parseInt(month.month), Integer.parseInt(day.day)));
                }
            }
        }
        // With no months at all, months is null and showMonth leaves the grid as it was drawn
        // last.
        months = first <= last ? new Months(first, last) : null;
        position = 0;
        showMonth();
    }

    private void showMonth() {
        if (months == null) {
            return;
        }
        CalendarDay month = months.getItem(position);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(month.getDate());
        title.setText(new SimpleDateFormat("MMMM yyyy").format(calendar.getTime()));
        previous.setVisibility(position > 0 ? VISIBLE : INVISIBLE);
        next.setVisibility(position < months.getCount() - 1 ? VISIBLE : INVISIBLE);

        // How many blank cells come before day 1. A month starting on Wednesday (4) with Monday
        // (2) as first day gives (4 - 2 + 7) % 7 = 2.
        int offset = (calendar.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        int length = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < cells.size(); i++) {
            TextView cell = cells.get(i);
            int day = i - offset + 1;
            CalendarDay date = day >= 1 && day <= length ? CalendarDay.from(month.year, month.month, day) : null;
            cell.setTag(date);
            cell.setText(date == null ? "" : String.valueOf(day));
            cell.setClickable(date != null);
            GradientDrawable mark = null;
            // The selected day gets a translucent fill and other marked days get a ring. The
            // selection wins when a day is both.
            if (date != null && (date.equals(selection) || marked.contains(date))) {
                mark = new GradientDrawable();
                mark.setShape(GradientDrawable.OVAL);
                int color = cell.getCurrentTextColor();
                if (date.equals(selection)) {
                    // Keeps the cell text's RGB and replaces its alpha with 0x66.
                    mark.setColor(color & 0x00FFFFFF | 0x66000000);
                } else {
                    mark.setStroke(2, color);
                }
            }
            cell.setBackground(mark);
        }
    }

    public void setArrowColor(int color) {
        previous.setTextColor(color);
        next.setTextColor(color);
    }

    public void setDateTextAppearance(int resourceId) {
        for (TextView cell : cells) {
            TextViewCompat.setTextAppearance(cell, resourceId);
        }
        // Redrawn because the ring and fill colours are taken from each cell's text colour, which
        // the appearance just changed.
        showMonth();
    }

    public void setHeaderTextAppearance(int resourceId) {
        TextViewCompat.setTextAppearance(title, resourceId);
    }

    public void setWeekDayTextAppearance(int resourceId) {
        for (TextView weekDay : weekDays) {
            TextViewCompat.setTextAppearance(weekDay, resourceId);
        }
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        onDateSelectedListener = listener;
    }
}
