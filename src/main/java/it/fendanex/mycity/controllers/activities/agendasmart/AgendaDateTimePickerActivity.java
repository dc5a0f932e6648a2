/*
 * Lets the user pick a booking date and hour for the AgendaService passed in the AGENDA_SERVICE
 * extra, and returns them to the caller. Loading takes two chained API calls: the first free date
 * fixes a one-year range, then the free slots in that range fill the calendar. Picking a day
 * stores it in dateSelected, clears timeSelected and lists that day's hours in a sliding panel.
 * Picking an hour sets timeSelected, and updateSummary enables the confirm button only when both
 * values are set. Confirming finishes with RESULT_OK and date and hour extras.
 */
package it.fendanex.mycity.controllers.activities.agendasmart;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import it.fendanex.mycity.R;
import it.fendanex.mycity.api.APIResponse;
import it.fendanex.mycity.api.APIUtils;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.AgendaDateTimeSlot;
import it.fendanex.mycity.model.AgendaService;
import it.fendanex.mycity.model.CalendarMonth;
import it.fendanex.mycity.model.CalendarYear;
import it.fendanex.mycity.view.adapters.AgendaDateTimePickerHoursAdapter;
import it.fendanex.mycity.view.calendarview.CalendarDay;
import it.fendanex.mycity.view.calendarview.MaterialCalendarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AgendaDateTimePickerActivity extends MyCityActivity {

    Toolbar toolbar;
    MaterialCalendarView calendarView;
    ImageView close;
    RecyclerView recyclerView;
    SlidingUpPanelLayout slidingUpPanelLayout;
    LinearLayout linearLayout;
    Button confirmButton;
    TextView summary;

    /**
     * Read from the intent extras in onCreate. Its agenda_id and id key both slot requests, so the
     * activity must be started with that extra present.
     */
    private AgendaService agendaService;

    /**
     * Holds the free slots from the range call for findHours. It stays null until that call
     * succeeds.
     */
    private List<AgendaDateTimeSlot> slots;

    /**
     * One pattern serves API dates, range bounds and the date returned to the caller. For example,
     * day 5 of March in year Y becomes Y-03-05.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Both start empty and are reset to empty rather than null. updateSummary relies on this,
     * since it calls isEmpty on both.
     */
    private String dateSelected;
    private String timeSelected;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_agenda_picker_calendar);

        toolbar = findViewById(R.id.toolbar_simple);
        calendarView = findViewById(R.id.activity_agenda_picker_calendar);
        close = findViewById(R.id.activity_agenda_picker_calendar_close);
        recyclerView = findViewById(R.id.activity_agenda_picker_calendar_recyclerview);
        slidingUpPanelLayout = findViewById(R.id.sliding_layout);
        linearLayout = findViewById(R.id.activity_agenda_picker_calendar_layout);
        confirmButton = findViewById(R.id.item_agenda_hour_selection_confirm_button);
        summary = findViewById(R.id.item_agenda_hour_selection_summary);

        dateSelected = "";
        timeSelected = "";

        // getExtras() is dereferenced directly, so the launch intent must carry an extras bundle.
        agendaService = (AgendaService) getIntent().getExtras().getSerializable("AGENDA_SERVICE");

        initView();

        super.initBackToolbar(toolbar, "SCEGLI DATA E ORA");


        // The first call only yields the starting date; the slots themselves come from the nested
        // range call.
        myCityApplication.api.agendaServiceFirstFreeDate(myCityApplication.city.id, agendaService.agenda_id, agendaService.id)
                .enqueue(new Callback<APIResponse<AgendaDateTimeSlot>>() {
                    @Override
                    public void onResponse(Call<APIResponse<AgendaDateTimeSlot>> call, Response<APIResponse<AgendaDateTimeSlot>> response) {
                        try {
                            // Any exception in this block, such as a missing body or a date not in
                            // yyyy-MM-dd, is swallowed, and the calendar is then never built.
                            String date = response.body().getData().date;

                            // Load free slots for one year, starting from the month of the first free date
                            Date toDate = simpleDateFormat.parse(date);
                            // Worked range: a first free date of Y-03-17 is moved to day 1, giving
                            // from Y-03-01, and adding one year gives to (Y+1)-03-01.
                            Calendar c = Calendar.getInstance();
                            c.setTime(toDate);
                            c.set(Calendar.DAY_OF_MONTH, 1);
                            String from = simpleDateFormat.format(c.getTime());
                            c.add(Calendar.YEAR, 1);
                            String to = simpleDateFormat.format(c.getTime());

                            myCityApplication.api
                                    .agendaServiceFreeDateFromRange(myCityApplication.city.id, agendaService.agenda_id, agendaService.id, from, to)
                                    .enqueue(new Callback<APIResponse<List<AgendaDateTimeSlot>>>() {
                                        @Override
                                        public void onResponse(Call<APIResponse<List<AgendaDateTimeSlot>>> call, Response<APIResponse<List<AgendaDateTimeSlot>>> response) {
                                            // A response rejected by the helper ends here, leaving
                                            // slots unset and the calendar unbuilt.
                                            if (!APIUtils.checkAPIResponseNoDialog(AgendaDateTimePickerActivity.this, call, this, response)) return;
                                            slots = response.body().getData();
                                            buildCalendar(slots);
                                        }

                                        @Override
                                        public void onFailure(Call<APIResponse<List<AgendaDateTimeSlot>>> call, Throwable t) {
                                            t.printStackTrace();
                                        }
                                    });
                        } catch (Exception ex) {

                        }
                    }

                    @Override
                    public void onFailure(Call<APIResponse<AgendaDateTimeSlot>> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
    }

    private void initView() {
        // The toolbar and the bottom layout share the app gradient, while the close icon and
        // confirm button use PRIMARY_COLOR.
        toolbar.setBackground(myCityApplication.createGradientDrawable());
        linearLayout.setBackground(myCityApplication.createGradientDrawable());
        close.setColorFilter(myCityApplication.PRIMARY_COLOR);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter reports each toggle. Deselecting an hour empties timeSelected, so confirm is
        // disabled again.
        recyclerView.setAdapter(new AgendaDateTimePickerHoursAdapter(this, new AgendaDateTimePickerHoursAdapter.OnHourSelectedListener() {
            @Override
            public void onHourSelected(String hour, boolean selected) {
                timeSelected = selected ? hour : "";
                updateSummary();
            }
        }));

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getDrawable(R.drawable.line_dashed));
        recyclerView.addItemDecoration(dividerItemDecoration);

        confirmButton.setBackgroundColor(myCityApplication.PRIMARY_COLOR);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The date extra is in yyyy-MM-dd form, and the hour extra is the string exactly
                // as the adapter reported it.
                if (timeSelected != null && !timeSelected.isEmpty()) {
                    Intent intent = new Intent();
                    intent.putExtra("date", dateSelected);
                    intent.putExtra("hour", timeSelected);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        // With touch off, the panel opens only when a day is picked and collapses only through the
        // close icon.
        slidingUpPanelLayout.setTouchEnabled(false);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing also discards both choices, so a day and hour must be picked again
                // before confirming.
                if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
                dateSelected = "";
                timeSelected = "";
                updateSummary();
            }
        });
    }

    private void updateSummary() {
        // Both choices must be set before the summary appears. It uses the default locale's day
        // and month names. A parse failure only skips the text, and the button is still enabled.
        if (!timeSelected.isEmpty() && !dateSelected.isEmpty()) {
            try {
                SimpleDateFormat simpleDateFormatAfter = new SimpleDateFormat("E, dd MMM yyyy");
                summary.setText("Prenotazione per " + simpleDateFormatAfter.format(simpleDateFormat.parse(dateSelected)) + " alle ore " + timeSelected);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            confirmButton.setEnabled(true);
            confirmButton.setClickable(true);
        } else {
            summary.setText("");
            confirmButton.setEnabled(false);
            confirmButton.setClickable(false);
        }
    }

    private void buildCalendar(List<AgendaDateTimeSlot> slots) {
        // This runs only after slots has been assigned, so the date listener set here can pass
        // slots to findHours safely.
        List<CalendarYear> data = buildCalendarDataType(slots);
        calendarView.setVisibility(View.VISIBLE);
        calendarView.setYears(data);
        calendarView.setArrowColor(Color.WHITE);
        calendarView.setDateTextAppearance(R.style.WhiteRegularTextView);
        calendarView.setHeaderTextAppearance(R.style.WhiteBoldTextView);
        calendarView.setWeekDayTextAppearance(R.style.WhiteRegularTextView);
        // Selecting any day refreshes the hour list and expands the panel if it is collapsed. The
        // selected flag is ignored.
        calendarView.setOnDateChangedListener((widget, date, selected) -> {
            setHoursRecyclerView(date);
            if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        });
    }

    /**
     * A day without slots gets an empty list so the previous day's hours do not stay visible. The
     * hour chosen on the previous day is dropped.
     */
    private void setHoursRecyclerView(CalendarDay date) {
        // The day is stored in the same yyyy-MM-dd form that the confirm button returns.
        dateSelected = simpleDateFormat.format(date.getDate());
        timeSelected = "";
        updateSummary();
        List<String> slots = findHours(date);
        if (slots != null) {
            ((AgendaDateTimePickerHoursAdapter) recyclerView.getAdapter()).setHours(slots);
        } else {
            ((AgendaDateTimePickerHoursAdapter) recyclerView.getAdapter()).setHours(new ArrayList<>());

        }
    }

    /**
     * Groups the flat slot list into years, months and days, creating each level the first time it
     * appears. Slot order is kept, with no sorting. For Y-03-05, Integer.valueOf turns 03 and 05
     * into 3 and 5, so months and days are stored without leading zeros. Two slots with the same
     * date share one day entry, and the later slot's timetables replace the earlier ones.
     */
    private List<CalendarYear> buildCalendarDataType(List<AgendaDateTimeSlot> slots) {
        List<CalendarYear> data = new ArrayList<>();

        for (AgendaDateTimeSlot slot : slots) {
            String date = slot.date;
            int year = Integer.valueOf(date.split("-")[0]);
            int month = Integer.valueOf(date.split("-")[1]);
            int day = Integer.valueOf(date.split("-")[2]);

            CalendarYear calendarYear = findYear(data, year);
            if (calendarYear == null) {
                calendarYear = new CalendarYear();
                calendarYear.year = year + "";
                data.add(calendarYear);
            }

            CalendarMonth calendarMonth = findMonth(calendarYear.months, month);
            if (calendarMonth == null) {
                calendarMonth = new CalendarMonth();
                calendarMonth.month = month + "";
                calendarYear.months.add(calendarMonth);
            }

            it.fendanex.mycity.model.CalendarDay calendarDay = findDay(calendarMonth.days, day);
            if (calendarDay == null) {
                calendarDay = new it.fendanex.mycity.model.CalendarDay();
                calendarDay.day = day + "";
                calendarMonth.days.add(calendarDay);
            }

            calendarDay.hours = slot.timetables;
        }

        return data;
    }

    /**
     * Matching is on the parsed number rather than the string. A null list yields null.
     */
    private CalendarYear findYear(List<CalendarYear> data, int year) {
        if (data == null) return null;

        for (CalendarYear y : data) {
            if (Integer.valueOf(y.year) == year) return y;
        }

        return null;
    }

    /**
     * Uses the same numeric matching as findYear, but without its null check.
     */
    private CalendarMonth findMonth(List<CalendarMonth> data, int month) {
        for (CalendarMonth m : data) {
            if (Integer.valueOf(m.month) == month) return m;
        }

        return null;
    }

    private it.fendanex.mycity.model.CalendarDay findDay(List<it.fendanex.mycity.model.CalendarDay> data, int day) {
        for (it.fendanex.mycity.model.CalendarDay d : data) {
            if (Integer.valueOf(d.day) == day) return d;
        }

        return null;
    }

    /**
     * Formats the picked day as yyyy-MM-dd, compares it case-insensitively with each slot date and
     * returns the first match's timetables. A day with no slot returns null.
     */
    private List<String> findHours(CalendarDay date) {
        String pickedDate = simpleDateFormat.format(date.getDate());
        for (AgendaDateTimeSlot slot : slots) {
            if (slot.date.equalsIgnoreCase(pickedDate)) {
                return slot.timetables;
            }
        }

        return null;
    }

}
