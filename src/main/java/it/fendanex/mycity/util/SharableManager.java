package it.fendanex.mycity.util;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.fendanex.mycity.MyCityApplication;
import it.fendanex.mycity.R;
import it.fendanex.mycity.api.APIResponse;
import it.fendanex.mycity.api.APIUtils;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.Info;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Likes and shares of a content, drawn on the item_share bar: the icon and label under the given
 * view take the primary colour once the user liked or shared.
 */
public class SharableManager {

    /**
     * Called with the content when the server answer passes the check, and with no argument when
     * the request itself fails.
     */
    public interface OnShareCallbackListener {
        /** The server counted the share of this content. */
        void onShareCallbackListener(Info info);

        /** The share could not be reported. */
        void onShareCallbackListener();
    }

    public static void drawLike(View likeCta, Info info, MyCityActivity activity) {
        draw(likeCta, R.id.item_share_like_cta_icon, R.id.item_share_like_cta_label, info.liked, activity);
    }

    public static void drawShare(View shareCta, Info info, MyCityActivity activity) {
        draw(shareCta, R.id.item_share_share_cta_icon, R.id.item_share_share_cta_label, info.shared, activity);
    }

    /**
     * The like button of a report (item_share_report_like_layout) holds the same icon and label as
     * the share bar's, so toggleLikeAPI redraws it too.
     */
    public static void drawLikeForReport(View likeCta, Info info, MyCityActivity activity) {
        drawLike(likeCta, info, activity);
    }

    private static void draw(View cta, int iconId, int labelId, boolean done, MyCityActivity activity) {
        // Both states are drawn from the flag alone, so a redraw after any change of liked or
        // shared is enough.
        int color = done ? activity.myCityApplication.PRIMARY_COLOR : Color.GRAY;
        ((ImageView) cta.findViewById(iconId)).setColorFilter(color);
        ((TextView) cta.findViewById(labelId)).setTextColor(color);
    }

    /**
     * Flips the like at once (liked, likes and the drawing), so callers can read the counter right
     * after; then sends like or unlike.
     */
    public static void toggleLikeAPI(View likeCta, Info info, MyCityActivity activity, Callback<APIResponse<Info>> callback) {
        MyCityApplication application = activity.myCityApplication;
        Call<APIResponse<Info>> call;
        // The request is picked from the state before the flip: a liked content gets unlike, and
        // the counter moves the same way.
        if (info.liked) {
            call = application.api.unlike(application.city.id, info.type, info.id);
            info.likes--;
        } else {
            call = application.api.like(application.city.id, info.type, info.id);
            info.likes++;
        }
        info.liked = !info.liked;
        drawLike(likeCta, info, activity);
        // The view already shows the new state. This method does not undo it, whatever the call
        // returns.
        call.enqueue(callback);
    }

    /**
     * Offers the content's link to the apps that share text, and reports the share to the server.
     */
    public static void share(MyCityActivity activity, Info info, OnShareCallbackListener listener) {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, info.title)
                .putExtra(Intent.EXTRA_TEXT, info.share_url);
        // startActivity returns at once, so the share below is reported even if the user closes
        // the chooser without picking an app.
        activity.startActivity(Intent.createChooser(send, info.title));

        MyCityApplication application = activity.myCityApplication;
        application.api.share_callback(application.city.id, info.type, info.id).enqueue(new Callback<APIResponse<Info>>() {
            @Override
            public void onResponse(Call<APIResponse<Info>> call, Response<APIResponse<Info>> response) {
                // Only an answer that passes checkAPIResponseNoDialog reaches the listener with
                // the content.
                if (APIUtils.checkAPIResponseNoDialog(activity, call, this, response)) {
                    listener.onShareCallbackListener(info);
                }
            }

            @Override
            public void onFailure(Call<APIResponse<Info>> call, Throwable t) {
                listener.onShareCallbackListener();
            }
        });
    }
}
