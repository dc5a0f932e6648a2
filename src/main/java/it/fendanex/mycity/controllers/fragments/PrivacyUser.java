/*
 * Shows the city's user policy as HTML in a dialog and keeps the accept button disabled until the
 * checkbox is ticked. Callers pass both click listeners through the four-argument show, which
 * stores them before the view exists so that onViewCreated can attach them. The policy text comes
 * from the application's city and is wrapped in a page that loads a bundled font and sets the body
 * colours. onStart sizes the window to the screen minus a fixed margin on each axis.
 */
package it.fendanex.mycity.controllers.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import it.fendanex.mycity.MyCityApplication;
import it.fendanex.mycity.R;
import it.fendanex.mycity.util.Utils;

public class PrivacyUser extends DialogFragment {

    CheckBox checkBox;
    Button positiveBt, negativeBt;
    WebView webView;
    /**
     * Held here between show and onViewCreated, and null for a dialog shown any other way.
     */
    View.OnClickListener negativeListener, positiveListener;


    public static PrivacyUser newInstance() {
        return new PrivacyUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.dialog_privacy_user, container, false);
        webView = v.findViewById(R.id.dialog_privacy_user_webview);
        positiveBt = v.findViewById(R.id.dialog_privacy_user_positive_button);
        negativeBt = v.findViewById(R.id.dialog_privacy_user_negative_button);
        checkBox = v.findViewById(R.id.dialog_privacy_user_checkbox);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Listeners are set only if they were passed via show() before the view was created; a
        // copy that the system restored has none, and onStart dismisses it.
        positiveBt.setOnClickListener(positiveListener);
        negativeBt.setOnClickListener(negativeListener);

        StringBuilder stringBuilder = new StringBuilder();
        // The policy is inserted as raw markup into the body, so any HTML tags in it render as
        // such. The font is read from the app assets through a file URL.
        stringBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>")
                .append("<html>")
                .append("<head>")
                .append("<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />")
                .append("<meta name=\"viewport\" content=\"width=device-width\"/>")
                .append("<style type=\"text/css\">")
                .append("@font-face {")
                .append("font-family: Titillium-Regular;")
                .append("src: url(\"file:///android_asset/fonts/Titillium-Regular.otf\")")
                .append("}")
                .append("body {")
                .append("font-family: Titillium-Regular;")
                .append("font-size: 10px; font-color: #58595B;")
                .append("background-color: #E7EEF3")
                .append("}")
                .append("</style>")
                .append("</head>")
                .append("<body style=\"margin: 0; padding: 0\">")
                .append(((MyCityApplication) getActivity().getApplication()).city.user_policy)
                .append("</body>");
        stringBuilder.append("</html>");
        // The page is passed as a string, with UTF-8 declared both in the meta tag and in the
        // encoding argument, so accented text decodes the same way in both places.
        webView.loadDataWithBaseURL("", stringBuilder.toString(), "text/html; charset=utf-8", "UTF-8", "");

        // Ticking enables the accept button and unticking disables it again, so the positive
        // listener can fire only while the box is checked.
        checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b)
                positiveBt.setEnabled(true);
            else
                positiveBt.setEnabled(false);
        });

        // Starts disabled whatever the checkbox's initial state, because the listener above reacts
        // only to later changes.
        positiveBt.setEnabled(false);

    }

    /**
     * Stores the listeners and then shows the dialog. super.show commits the transaction and
     * returns its identifier. The view is built only after that commit, so the fields are already
     * set when onViewCreated reads them.
     */
    public int show(@NonNull FragmentTransaction transaction, @Nullable String tag,View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
        this.positiveListener = positiveListener;
        return super.show(transaction, tag);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A copy restored by the system has no listeners: it goes, as its host asks again.
        if (positiveListener == null) dismiss();
        // safety check
        final Dialog dialog = getDialog();
        if (dialog != null) {
            // Takes 32dp off each axis. For example, a 1080-pixel-wide screen where 32dp is 96
            // pixels gives a width of 984.
            int width = Utils.getScreenSizePx(getActivity())[0] - Utils.dpToPx(getActivity(), 32);
            int height = Utils.getScreenSizePx(getActivity())[1] - Utils.dpToPx(getActivity(), 32);
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Replaces the button listeners directly. It reads the button fields, so it works only after
     * onCreateView has run.
     */
    public void setListeners(View.OnClickListener positiveListener, View.OnClickListener negativeListener){
        positiveBt.setOnClickListener(positiveListener);
        negativeBt.setOnClickListener(negativeListener);
    }
}
