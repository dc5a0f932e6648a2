/*
 * A rating dialog whose settings come from its Builder and whose state lives in a private
 * preferences file. Each show() call counts a session, shows the dialog only when the count
 * reaches the builder's session value, and then resets the count. Pressing the positive button
 * sets a never-show flag whatever the rating. Only four or more stars with a store URL open that
 * URL. The negative button only dismisses, so the dialog comes back after another full count.
 */
package it.fendanex.mycity.controllers.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import it.fendanex.mycity.R;

/**
 * Asks the user to rate the app. show() counts the sessions and shows the dialog only on every
 * session-th one; once rated it never shows again. Four or five stars open the store page.
 */
public class RatingDialog extends AppCompatDialog {

    /**
     * Name of the preferences file that keeps the count and the never-show flag, so both survive
     * app restarts.
     */
    private static final String PREFERENCES = "rating_dialog";
    private static final String SESSION_COUNT = "SESSION_COUNT";
    private static final String SHOW_NEVER = "SHOW_NEVER";

    private final Builder builder;
    private final SharedPreferences preferences;

    /**
     * Private: instances come only from Builder.build().
     */
    private RatingDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        preferences = builder.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rating);
        ImageView icon = findViewById(R.id.dialog_rating_icon);
        TextView title = findViewById(R.id.dialog_rating_title);
        RatingBar ratingBar = findViewById(R.id.dialog_rating_bar);
        Button positive = findViewById(R.id.dialog_rating_positive);
        Button negative = findViewById(R.id.dialog_rating_negative);

        // Without a builder icon the layout's own image stays.
        if (builder.icon != null) {
            icon.setImageDrawable(builder.icon);
        }
        title.setText(builder.title);
        title.setTextColor(builder.titleTextColor);
        positive.setText(builder.positiveButtonText);
        negative.setText(builder.negativeButtonText);

        negative.setOnClickListener(v -> dismiss());
        positive.setOnClickListener(v -> {
            // Stored before the rating is checked, so even a low rating stops the dialog for good.
            preferences.edit().putBoolean(SHOW_NEVER, true).apply();
            // getRating returns a float; 4.0 and above counts, and a null store URL opens nothing.
            if (ratingBar.getRating() >= 4 && builder.playstoreUrl != null) {
                builder.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(builder.playstoreUrl)));
            }
            dismiss();
        });
    }

    @Override
    public void show() {
        // Once the flag is set, show() returns before counting, so the count stops changing.
        if (preferences.getBoolean(SHOW_NEVER, false)) {
            return;
        }
        int count = preferences.getInt(SESSION_COUNT, 0) + 1;
        // With session 3, the first two calls store 1 and 2; the third reaches 3, stores 0 and
        // shows the dialog. A session of 1 or less shows it on every call.
        if (count >= builder.session) {
            preferences.edit().putInt(SESSION_COUNT, 0).apply();
            super.show();
        } else {
            preferences.edit().putInt(SESSION_COUNT, count).apply();
        }
    }

    public static class Builder {

        private final Context context;
        private Drawable icon;
        /**
         * The default of 1 shows the dialog on every show() call until it has been rated.
         */
        private int session = 1;
        private String title;
        /**
         * Opaque dark grey unless titleTextColor is set.
         */
        private int titleTextColor = 0xFF212121;
        private String positiveButtonText;
        private String negativeButtonText;
        private String playstoreUrl;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder icon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder session(int session) {
            this.session = session;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder titleTextColor(int color) {
            this.titleTextColor = color;
            return this;
        }

        public Builder positiveButtonText(String text) {
            this.positiveButtonText = text;
            return this;
        }

        public Builder negativeButtonText(String text) {
            this.negativeButtonText = text;
            return this;
        }

        public Builder playstoreUrl(String url) {
            this.playstoreUrl = url;
            return this;
        }

        public RatingDialog build() {
            return new RatingDialog(this);
        }
    }
}
