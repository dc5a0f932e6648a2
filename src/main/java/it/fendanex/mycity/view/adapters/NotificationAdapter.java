/*
 * Lists notifications, each with a title, a date taken from getPublishDateDisplay and an optional
 * thumbnail of the attached shareable. Tapping a row opens that shareable through
 * NavigationManager.navigateToInfo, using the adapter's activity.
 */
package it.fendanex.mycity.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import it.fendanex.mycity.R;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.Notification;
import it.fendanex.mycity.util.NavigationManager;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationVH> {

    private List<Notification> notificationList;
    private MyCityActivity myCityActivity;
    private OnNotificationSelectedListener listener;

    public NotificationAdapter(List<Notification> notificationList, MyCityActivity myCityActivity, OnNotificationSelectedListener listener) {
        // The list is stored as given and getItemCount reads its size, so it must not be null.
        this.notificationList = notificationList;
        this.myCityActivity = myCityActivity;
        this.listener = listener;
    }

    @Override
    public NotificationVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(myCityActivity).inflate(R.layout.item_notification, parent, false);
        return new NotificationVH(v);
    }

    @Override
    public void onBindViewHolder(NotificationVH holder, int position) {
        holder.buildLayout(notificationList.get(position));
    }

    @Override
    public int getItemCount() {
        return notificationList.size();
    }

    class NotificationVH extends RecyclerView.ViewHolder {
        private final View view;
        ImageView image;
        TextView title;
        TextView date;

        public NotificationVH(View itemView) {
            super(itemView);
            view = itemView;
            image = itemView.findViewById(R.id.item_notification_image);
            title = itemView.findViewById(R.id.item_notification_title);
            date = itemView.findViewById(R.id.item_notification_date);
        }

        public void buildLayout(final Notification notification) {
            date.setText(notification.getPublishDateDisplay());
            title.setText(notification.title);
            // shareable must not be null for any notification. A null or empty thumbnail URL hides
            // the image with GONE, and a present one makes it visible again. This matters when a
            // holder is recycled from a row that had hidden its image.
            if (notification.shareable.image_thumb_url != null && !notification.shareable.image_thumb_url.isEmpty()) {
                image.setVisibility(View.VISIBLE);
                // Unlike in the news list, the thumbnail is loaded at its own size, with no resize
                // or crop.
                Picasso.get().load(notification.shareable.image_thumb_url).into(image);
            } else image.setVisibility(View.GONE);

            // The listener is rebuilt on each bind, so it captures the notification the row now
            // shows.
            view.setOnClickListener((v) -> NavigationManager.navigateToInfo(myCityActivity, notification.shareable));
        }
    }

    public interface OnNotificationSelectedListener {
        void onNotificationSelected(Notification notification);
    }
}
