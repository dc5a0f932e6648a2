/*
 * Turns Firebase Cloud Messaging callbacks into app actions: data messages become system
 * notifications that open DeeplinkActivity, and new registration tokens are stored on the
 * application and sent to the backend. onMessageReceived reads title, body, deeplink and an
 * optional callback URL from the data map, then builds a big-text notification whose summary names
 * the current city. onNewToken saves the token first; if a city with a non-zero id is set, it
 * waits until the application reports a valid token and then calls the devices endpoint. Both
 * methods read shared state from MyCityApplication: city, PRIMARY_COLOR, api and the token checks.
 */
package it.fendanex.mycity.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import it.fendanex.mycity.MyCityApplication;
import it.fendanex.mycity.R;
import it.fendanex.mycity.api.APIResponse;
import it.fendanex.mycity.controllers.activities.DeeplinkActivity;
import it.fendanex.mycity.util.Env;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FCMNotificationService extends FirebaseMessagingService {

    private String TAG = "CITYY";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.v(TAG, "From: " + remoteMessage.getFrom());

        try {
            // Only the data payload produces a notification, so a message with an empty data map
            // shows nothing here.
            if (remoteMessage.getData().size() > 0) {

                Map<String, String> data = remoteMessage.getData();
                String deeplink = data.get("deeplink");

                Intent intent = new Intent(getApplicationContext(), DeeplinkActivity.class);
                // Uri.parse throws on a null string, so a data message without a "deeplink" key
                // ends in the catch block and shows no notification.
                intent.setData(Uri.parse(deeplink));

                if (data.containsKey("notification_callback_url")) {
                    intent.putExtra(Env.INTENT_EXTRAS_NOTIFICATION_CALLBACK, data.get("notification_callback_url"));
                }
                // Request code 0 with FLAG_CANCEL_CURRENT replaces any existing PendingIntent that
                // matches this intent, so a tap carries the extras of the latest message;
                // FLAG_IMMUTABLE is required from Android 12 on.
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                Notification.BigTextStyle style = new Notification.BigTextStyle();

                Uri defaultSoundUri = RingtoneManager.
                        getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                String title = data.get("title");
                String message = data.get("body");

                style.bigText(message);
                style.setBigContentTitle(title);
                // The summary joins name_prefix and name with a space; if city is not set on the
                // application, this line throws and the catch drops the message.
                style.setSummaryText(((MyCityApplication) getApplication()).city.name_prefix + " " + ((MyCityApplication) getApplication()).city.name);

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                Notification.Builder builder = new Notification.Builder(getApplicationContext());
                // The vibrate pattern {1000, 1000} waits one second, then vibrates for one second;
                // auto-cancel removes the notification once it is tapped.
                builder.setContentTitle(title)
                        .setColor(((MyCityApplication) getApplication()).PRIMARY_COLOR)
                        .setContentText(message)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setStyle(style)
                        .setSound(defaultSoundUri)
                        .setVibrate(new long[]{1000, 1000})
                        .setSmallIcon(R.mipmap.ic_launcher);


                // From Android 8 on, a notification without a channel is not shown, so the channel
                // is created and assigned on every message; creating an existing channel id again
                // does not add a second channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel("my_channel_01",
                            "mycity", NotificationManager.IMPORTANCE_HIGH);
                    builder.setChannelId("my_channel_01");
                    notificationManager.createNotificationChannel(mChannel);
                }

                // The id is the current time in seconds, so messages get distinct ids unless two
                // arrive within the same second: 5,001 ms and 5,999 ms both give 5, and the second
                // replaces the first.
                notificationManager.notify((int) (System.currentTimeMillis() / 1000), builder.build());
            }

            if (remoteMessage.getNotification() != null) {
            }
        } catch (Exception e) {
            // Any failure, such as a missing key or an unset city, is only printed, and the
            // message is dropped.
            e.printStackTrace();
        }
    }

    @Override
    public void onNewToken(String token) {
        MyCityApplication app = (MyCityApplication) getApplication();
        // The token is stored before the city check, so it is kept even when no city has been
        // chosen yet.
        app.setFCMToken(token);

        if (app.city != null && app.city.id != 0) {
            boolean stopNow = false;

            // Polls isTokenValid every two seconds on the calling thread and leaves the loop only
            // after the registration call has been queued.
            while (!stopNow) {
                if (app.isTokenValid()) {
                    stopNow = true;

                    // Both scenario resources empty means the multi-city type "2"; if either is
                    // set, the dedicated type "1" is sent.
                    String appType = (getString(R.string.scenario_id).isEmpty() && getString(R.string.scenarios_ids).isEmpty()) ? Env.APP_TYPE_MULTICOMUNE : Env.APP_TYPE_DEDICATA;
                    Log.i("FCMTOKEN", app.getFCMToken());

                    // Both callbacks are empty, so a failed registration is neither logged nor
                    // retried here.
                    app.api.devices(token, Env.PUSH_TYPE, appType, app.city.id).enqueue(new Callback<APIResponse<Void>>() {
                        @Override
                        public void onResponse(Call<APIResponse<Void>> call, Response<APIResponse<Void>> response) {
                        }

                        @Override
                        public void onFailure(Call<APIResponse<Void>> call, Throwable t) {
                        }
                    });
                } else {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        // An interrupt is printed and the loop goes on polling.
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
