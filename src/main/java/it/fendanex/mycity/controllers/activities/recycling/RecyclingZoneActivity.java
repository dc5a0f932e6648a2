/*
 * Shows a waste zone's pickup calendar and manages this device's reminder subscription. A
 * CalendarView is added above the list inherited from ListActivity. The zone's calendar is
 * downloaded once into years, and showDay filters years for the chosen day each time the day
 * changes or the data arrives. Separately, a verify request made on opening sets subscribed and
 * reveals the CTA. Each tap then sends subscribe or unsubscribe, chosen by the current flag, and
 * all three answers go through the same subscriptionCallback, so the label and the flag always
 * follow the server's reply.
 */
package it.fendanex.mycity.controllers.activities.recycling;

import android.os.Bundle;
import android.view.View;
import android.widget.CalendarView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import it.fendanex.mycity.R;
import it.fendanex.mycity.api.APIResponse;
import it.fendanex.mycity.api.APIUtils;
import it.fendanex.mycity.controllers.activities.ListActivity;
import it.fendanex.mycity.model.CalendarDay;
import it.fendanex.mycity.model.CalendarMonth;
import it.fendanex.mycity.model.CalendarYear;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.model.RecyclingCalendarType;
import it.fendanex.mycity.model.RecyclingZoneSubscription;
import it.fendanex.mycity.util.Env;
import it.fendanex.mycity.view.adapters.RecyclingCalendarTypesAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A waste zone ("INFO"): its calendar with the pickups of the chosen day (at first the day the
 * calendar shows, today), and this device's subscription to the zone's reminders, checked on
 * opening and switched by the CTA.
 */
public class RecyclingZoneActivity extends ListActivity implements CalendarView.OnDateChangeListener {

    private Info zone;
    private RecyclingCalendarTypesAdapter typesAdapter;
    /**
     * Starts empty rather than null, so showDay can run on a day change before the download has
     * answered and simply finds no pickups.
     */
    private List<CalendarYear> years = new ArrayList<>();
    /** The chosen day; month from 0, as CalendarView gives it. */
    private int year, month, dayOfMonth;
    /**
     * Changed only from a server answer in subscriptionCallback, never flipped locally on a tap.
     */
    private boolean subscribed;

    /** The answer to verify, subscribe and unsubscribe alike: the subscription as it stands. */
    private final Callback<RecyclingZoneSubscription> subscriptionCallback = new Callback<RecyclingZoneSubscription>() {
        @Override
        public void onResponse(Call<RecyclingZoneSubscription> call, Response<RecyclingZoneSubscription> response) {
            // Both the API check and the body's success flag must pass before the flag and label
            // change; a failed answer leaves the previous state in place.
            if (APIUtils.checkAPIResponseNoDialog(RecyclingZoneActivity.this, call, this, response) && response.body().success) {
                subscribed = response.body().subscribed;
                ctaLabel.setText(subscribed ? R.string.recycling_unsubscribe : R.string.recycling_subscribe);
                ctaLayout.setVisibility(View.VISIBLE);
            } else if (response.code() != 401) {
                Toast.makeText(RecyclingZoneActivity.this, R.string.recycling_subscription_error, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFailure(Call<RecyclingZoneSubscription> call, Throwable t) {
            Toast.makeText(RecyclingZoneActivity.this, R.string.recycling_subscription_error, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The zone must be under INTENT_EXTRAS_INFO; RecyclingActivity puts it there.
        zone = (Info) getIntent().getExtras().getSerializable(Env.INTENT_EXTRAS_INFO);
        initBackToolbar(toolbar, zone.title);

        CalendarView calendarView = new CalendarView(this);
        calendarView.setOnDateChangeListener(this);
        customLayout.addView(calendarView);
        Calendar shown = Calendar.getInstance();
        // The initial selection is read from the calendar itself, so the pickups listed at first
        // match the day the calendar highlights.
        shown.setTimeInMillis(calendarView.getDate());
        year = shown.get(Calendar.YEAR);
        month = shown.get(Calendar.MONTH);
        dayOfMonth = shown.get(Calendar.DAY_OF_MONTH);
        // The text is set once; showDay only toggles its visibility.
        title.setText(R.string.recycling_calendar_no_pickup);
        typesAdapter = new RecyclingCalendarTypesAdapter(this);
        initList(new LinearLayoutManager(this), typesAdapter);

        // The calendar is fetched once per screen; later day changes are filtered locally in
        // showDay without a new request.
        myCityApplication.api.recyclingCalendar(myCityApplication.city.id, zone.id).enqueue(new Callback<APIResponse<List<CalendarYear>>>() {
            @Override
            public void onResponse(Call<APIResponse<List<CalendarYear>>> call, Response<APIResponse<List<CalendarYear>>> response) {
                if (!APIUtils.checkAPIResponseNoDialog(RecyclingZoneActivity.this, call, this, response)) return;
                years = response.body().getData();
                showDay();
            }

            // On failure years stays empty, so every day shows the no-pickup message.
            @Override
            public void onFailure(Call<APIResponse<List<CalendarYear>>> call, Throwable t) {
            }
        });

        ctaLayout.getBackground().setTint(myCityApplication.PRIMARY_COLOR);
        ctaLabel.setTextColor(myCityApplication.PRIMARY_COLOR);
        // subscribed is read at tap time, so each tap sends the opposite of the last state the
        // server reported.
        ctaLayout.setOnClickListener(v -> (subscribed
                ? myCityApplication.api.unsubscribeRecyclingZone(myCityApplication.city.id, zone.id, subscription())
                : myCityApplication.api.subscribeRecyclingZone(myCityApplication.city.id, zone.id, subscription())).enqueue(subscriptionCallback));
        // This runs on opening; until its answer arrives the callback has not yet made the CTA
        // visible.
        myCityApplication.api.verifySubscriptionRecyclingZone(myCityApplication.city.id, zone.id, subscription()).enqueue(subscriptionCallback);
    }

    /** What a subscription names: the zone and this device's push key. */
    private RequestBody subscription() {
        // A form-encoded body shared by verify, subscribe and unsubscribe: the zone id plus the
        // push key from getFCMToken.
        return new FormBody.Builder()
                .add("zone_id", String.valueOf(zone.id))
                .add("push_key", myCityApplication.getFCMToken())
                .build();
    }

    @Override
    public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
        showDay();
    }

    /** Lists the pickups of the chosen day; a day without any says so. */
    private void showDay() {
        List<RecyclingCalendarType> types = new ArrayList<>();
        for (CalendarYear calendarYear : years) {
            for (CalendarMonth calendarMonth : calendarYear.months) {
                for (CalendarDay day : calendarMonth.days) {
                    // CalendarView months count from 0 while the calendar data counts from 1,
                    // hence month + 1. For example, picking 3 March gives month 2, which matches a
                    // month of "3" (or "03", since parseInt drops leading zeros). If several
                    // entries match, the last one wins.
                    if (Integer.parseInt(calendarYear.year) == year && Integer.parseInt(calendarMonth.month) == month + 1
                            && Integer.parseInt(day.day) == dayOfMonth) {
                        types = day.types;
                    }
                }
            }
        }
        typesAdapter.setRecyclingCalendarTypes(types);
        // The no-pickup message shows only when the chosen day has no types, including when
        // nothing has been downloaded yet.
        title.setVisibility(types.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
