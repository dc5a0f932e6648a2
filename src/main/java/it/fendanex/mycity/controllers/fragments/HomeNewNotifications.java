/*
 * Lists the city's notifications in a vertical RecyclerView. Unlike the modules screen, it
 * requests the list on every onViewCreated and keeps no cache check. A successful response stores
 * the list and builds the adapter; tapping a row passes that notification's shareable to
 * NavigationManager.navigateToInfo.
 */
package it.fendanex.mycity.controllers.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.fendanex.mycity.R;
import it.fendanex.mycity.api.APIResponse;
import it.fendanex.mycity.api.APIUtils;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.Notification;
import it.fendanex.mycity.util.NavigationManager;
import it.fendanex.mycity.view.adapters.NotificationAdapter;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeNewNotifications extends Fragment {

    private MyCityActivity myCityActivity;
    RecyclerView recyclerView;
    List<Notification> notifications;

    public static HomeNewNotifications newInstance() {
        HomeNewNotifications fragment = new HomeNewNotifications();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.fragment_home_new_notifications, container, false);
        recyclerView = root.findViewById(R.id.fragment_home_new_notifications_recyclerview);
        // The cast requires the host to be a MyCityActivity, and onViewCreated relies on this
        // being set first.
        myCityActivity = (MyCityActivity) getActivity();

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs asynchronously, so the list stays empty until the callback succeeds.
        myCityActivity.myCityApplication.api.notifications(myCityActivity.myCityApplication.city.id).enqueue(notificationCallback);
    }

    private Callback<APIResponse<List<Notification>>> notificationCallback = new Callback<APIResponse<List<Notification>>>() {
        @Override
        public void onResponse(Call<APIResponse<List<Notification>>> call, Response<APIResponse<List<Notification>>> response) {
            // When the check fails nothing is built, and the RecyclerView keeps no adapter.
            if (APIUtils.checkAPIResponseNoDialog(myCityActivity, call, this, response)) {
                notifications = response.body().getData();
                buildNotificationsLayout();
            }
        }

        @Override
        public void onFailure(Call<APIResponse<List<Notification>>> call, Throwable t) {
            // A network failure is only printed; the screen stays empty.
            t.printStackTrace();
        }
    };

    private void buildNotificationsLayout() {
        // A new layout manager and adapter are set on each successful response, replacing any
        // earlier ones.
        recyclerView.setLayoutManager(new LinearLayoutManager(myCityActivity));

        recyclerView.setAdapter(new NotificationAdapter(notifications, myCityActivity, (notification) -> {
            NavigationManager.navigateToInfo(myCityActivity, notification.shareable);
        }));
    }
}
