/*
 * Shows one agenda service and lets the user book it. onCreate takes the service passed as the
 * Serializable extra "INFO", sets the toolbar title, then asks the server for the full record with
 * attachments. When APIUtils.checkAPIResponseNoDialog accepts the reply, buildCustomLayout fills
 * the screen and takes one of two paths. A service with type_event 0 gets its date and time from a
 * picker activity. Any other service uses its own fixed date and a seat spinner. The shared date
 * and time fields are set by either path and later read by sendData, which posts them, the form
 * fields and the files gathered by LayoutFileUploader as one multipart booking request.
 */
package it.fendanex.mycity.controllers.activities.agendasmart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import it.fendanex.mycity.R;
import it.fendanex.mycity.api.APIResponse;
import it.fendanex.mycity.api.APIUtils;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.AgendaService;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.model.Media;
import it.fendanex.mycity.util.Env;
import it.fendanex.mycity.util.NavigationManager;
import it.fendanex.mycity.util.Utils;
import it.fendanex.mycity.view.LayoutFileUploader;
import it.fendanex.mycity.view.LoginLabel;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AgendaServiceDetailActivity extends MyCityActivity {
    /**
     * Starts as the copy from the intent extra; the server response then replaces it with a record
     * that includes attachments, and every later step reads the replacement.
     */
    private AgendaService agendaService;

    public CoordinatorLayout coordinatorLayout;
    public AppBarLayout appBarLayout;
    public Toolbar customToolbar;


    public TextView title;
    public WebView description;

    public TextView attachmentsLabel;
    public LinearLayout attachmentsLayout;

    public TextView ctaLabel;
    public LinearLayout ctaLayout;

    public EditText dateTimeLabel;
    public EditText nameField;
    public EditText emailField;
    public EditText telephoneField;
    public Spinner posti;
    public TextView postiLabel;
    public EditText messageField;
    public CheckBox privacyPolicyCheckbox;
    public LinearLayout loginView;
    public TextView privacyPolicyLabel;

    /**
     * Made visible when sendData starts and hidden again only by showError, since a successful
     * booking closes the activity.
     */
    LinearLayout progress;

    /**
     * Held as "yyyy-MM-dd", the form updateDateTimeField parses and sendData splits on "-" to
     * reverse.
     */
    private String date;
    /**
     * Held as "HH:mm", whether it comes from the service date or from the picker's "hour" extra.
     */
    private String time;
    private LayoutFileUploader layoutFileUploader;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda_service_detail);

        coordinatorLayout = findViewById(R.id.activity_agenda_service_detail_coordinatorlayout);
        appBarLayout = findViewById(R.id.activity_agenda_service_detail_appbar);
        customToolbar = findViewById(R.id.toolbar_simple);
        title = findViewById(R.id.activity_agenda_service_detail_title);
        description = findViewById(R.id.activity_agenda_service_detail_description);
        attachmentsLabel = findViewById(R.id.activity_agenda_service_detail_attachments_label);
        attachmentsLayout = findViewById(R.id.activity_agenda_service_detail_attachments_layout);

        ctaLabel = findViewById(R.id.activity_agenda_service_detail_cta_label);
        ctaLayout = findViewById(R.id.activity_agenda_service_detail_cta_layout);
        dateTimeLabel = findViewById(R.id.activity_agenda_service_detail_booking_datetime);
        nameField = findViewById(R.id.activity_agenda_service_detail_booking_name);
        emailField = findViewById(R.id.activity_agenda_service_detail_booking_email);
        telephoneField = findViewById(R.id.activity_agenda_service_detail_booking_phone);
        posti = findViewById(R.id.activity_agenda_service_detail_booking_posti);
        postiLabel = findViewById(R.id.activity_agenda_service_detail_booking_posti_label);
        messageField = findViewById(R.id.activity_agenda_service_detail_booking_description);
        privacyPolicyCheckbox = findViewById(R.id.activity_agenda_service_detail_booking_privacy_checkbox);
        privacyPolicyLabel = findViewById(R.id.activity_agenda_service_detail_booking_privacy_label);

        loginView = findViewById(R.id.layout_label_login);

        progress = findViewById(R.id.activity_agenda_service_progress);

        layoutFileUploader = new LayoutFileUploader(this);

        appBarLayout.setBackground(myCityApplication.createGradientDrawable());
        setupWebView();

        // Needs extras holding an AgendaService under "INFO"; without them this line throws and
        // the activity cannot start.
        agendaService = (AgendaService) getIntent().getExtras().getSerializable("INFO");

        // The login label is told whether this service requires authentication; startUpload
        // enforces the same flag on submit.
        new LoginLabel(this, agendaService.with_authentication==1, loginView);

        super.initBackToolbar(customToolbar, agendaService.title);


        // The "attachments" argument asks for the attachment list. The rest of the screen is built
        // only inside this callback, so until a reply is accepted just the toolbar title is shown.
        myCityApplication.api.agendaService(myCityApplication.city.id, agendaService.agenda_id, agendaService.id, "attachments")
                .enqueue(new Callback<APIResponse<AgendaService>>() {
                    @Override
                    public void onResponse(Call<APIResponse<AgendaService>> call, Response<APIResponse<AgendaService>> response) {
                        if (APIUtils.checkAPIResponseNoDialog(AgendaServiceDetailActivity.this, call, this,response)) {
                            agendaService = response.body().getData();
                            buildCustomLayout();
                        }
                    }

                    @Override
                    public void onFailure(Call<APIResponse<AgendaService>> call, Throwable t) {
                        // A network failure is only logged, so the body, booking form and submit
                        // button are never set up.
                        t.printStackTrace();
                    }
                });
    }
    public class myWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (url.startsWith("mailto:")) {
                String email = url.substring(url.indexOf(":") + 1);
                Intent selectorIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", email, null));
                startActivity(Intent.createChooser(selectorIntent, "Send email..."));
                return true;
            } else if (url.contains("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            } else {
                if (!url.startsWith("http://") && !url.startsWith("https://"))
                    url = "http://" + url;
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
                return true;
            }
        }
    }
    /**
     * Runs in onCreate before the network request, so the WebView is configured before
     * buildCustomLayout loads any HTML into it.
     */
    private void setupWebView() {
        description.setWebViewClient(new myWebViewClient());

        description.getSettings().setAllowFileAccess(true);

        description.getSettings().setPluginState(WebSettings.PluginState.ON);
        description.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        description.getSettings().setLoadWithOverviewMode(true);
        description.getSettings().setUseWideViewPort(true);
        description.getSettings().setJavaScriptEnabled(true);
        description.getSettings().setMediaPlaybackRequiresUserGesture(false);
        description.getSettings().setAllowContentAccess(true);

        description.getSettings().setLoadsImagesAutomatically(true);

        description.getSettings().setDomStorageEnabled(true);

        description.setWebChromeClient(new WebChromeClient());

        // These two setters exist only from API 16, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            description.getSettings().setAllowUniversalAccessFromFileURLs(false);
            description.getSettings().setAllowFileAccessFromFileURLs(false);
        }

        description.setVerticalScrollBarEnabled(false);
        description.setHorizontalScrollBarEnabled(false);




    }

    private void buildCustomLayout(){
        title.setText(agendaService.title);

        description.setVisibility(View.VISIBLE);
        // Fills the "#TEXT" placeholder of the bodyHtml template with the service description. The
        // asset base URL lets the template refer to files under the app's assets by relative path.
        bodyHtml = bodyHtml.replace("#TEXT", agendaService.description);
        description.loadDataWithBaseURL("file:///android_asset/", bodyHtml, "text/html",
                "UTF-8", null);

        // The date field cannot be typed into by touch; its text comes only from
        // updateDateTimeField.
        dateTimeLabel.setFocusableInTouchMode(false);
        // Logged-in users get name, email and phone prefilled; a null or empty stored phone leaves
        // the phone field untouched.
        if (!myCityApplication.isUserGuest){
            nameField.setText(myCityApplication.user.name+" "+ myCityApplication.user.surname);
            emailField.setText(myCityApplication.user.email);
            if (myCityApplication.user.phone != null &&!myCityApplication.user.phone.isEmpty())
                telephoneField.setText(myCityApplication.user.phone);
        }

            // The call-to-action block acts as the submit button and is tinted with the city's
            // primary color.
            ctaLayout.setVisibility(View.VISIBLE);
            ctaLabel.setTextColor(myCityApplication.PRIMARY_COLOR);
            ctaLayout.getBackground().setTint(myCityApplication.PRIMARY_COLOR);
            ctaLayout.setOnClickListener(v -> startUpload());

        privacyPolicyCheckbox.setButtonTintList(ColorStateList.valueOf(myCityApplication.PRIMARY_COLOR));

        initAttachments(agendaService);

        // Type 0 lets the user choose a slot, so the seat spinner is hidden and tapping the date
        // field opens the picker. Any other type has a fixed date and a seat count.
        if (agendaService.type_event == 0){
            posti.setVisibility(View.GONE);
            postiLabel.setVisibility(View.GONE);

            dateTimeLabel.setOnClickListener(v->{
                Intent intent = new Intent(this, AgendaDateTimePickerActivity.class);
                intent.putExtra("AGENDA_SERVICE", agendaService);
                // The chosen date and hour come back through onActivityResult under this request
                // code.
                startActivityForResult(intent, Env.REQUEST_CODE_AGENDA_DATETIME);
            });
        }
        else {
            try {
                // Expects a date and a time separated by one space, for example "... 09:30:00".
                // The time is then reparsed and reformatted, giving "09:30".
                date = agendaService.date.split(" ")[0];
                time = agendaService.date.split(" ")[1];

                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                Date d = sdf.parse(time);
                sdf = new SimpleDateFormat("HH:mm");
                time = sdf.format(d);

                updateDateTimeField();

                // Lists 1 to max_total_places seats: position 0 shows "1", and sendData sends the
                // selected position plus one. A max_total_places of 0 gives an empty spinner.
                posti.setAdapter(new BaseAdapter() {
                    @Override
                    public int getCount() {
                        return agendaService.max_total_places;
                    }

                    @Override
                    public Object getItem(int position) {
                        return position+1;
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        // Recycled views are cast straight to TextView, which holds because this
                        // adapter creates only TextViews.
                        View view = convertView;
                        TextView tv;
                        if (view == null)
                            view = tv = new TextView(AgendaServiceDetailActivity.this);
                        else tv = (TextView) view;

                        tv.setTextAppearance(AgendaServiceDetailActivity.this, R.style.BlackText);
                        tv.setTextColor(Color.BLACK);
                        int px16=Utils.dpToPx(AgendaServiceDetailActivity.this, 16);
                        view.setPadding(px16, px16, px16, px16);
                        tv.setText(""+(position+1));
                        return view;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = convertView;
                        TextView tv;
                        if (view == null)
                            view = tv = new TextView(AgendaServiceDetailActivity.this);
                        else tv = (TextView) view;

                        tv.setTextAppearance(AgendaServiceDetailActivity.this, R.style.BlackText);
                        tv.setTextColor(Color.BLACK);
                        int px16=Utils.dpToPx(AgendaServiceDetailActivity.this, 16);
                        view.setPadding(px16, px16, px16, px16);
                        // The closed spinner shows the selected row's number.
                        tv.setText(""+(position+1));
                        return view;
                    }
                });
            }
            catch (Exception e){}
        }
    }



    /**
     * Adds one tinted row per attachment, and tapping a row opens its URL through
     * NavigationManager.toBrowser. Rows are appended without clearing the layout. The heading
     * appears only once at least one row exists, and a null or empty list hides the section.
     */
    protected void initAttachments(Info item) {
        if (item.attachments == null || item.attachments.size() == 0) {
            attachmentsLayout.setVisibility(View.GONE);
            return;
        }

        for (Media m : item.attachments) {
            View v = getLayoutInflater().inflate(R.layout.item_attachment, attachmentsLayout, false);
            ImageView icon = v.findViewById(R.id.item_attachment_icon);
            icon.setColorFilter(myCityApplication.PRIMARY_COLOR);
            TextView label = v.findViewById(R.id.item_attachment_label);
            label.setTextColor(myCityApplication.PRIMARY_COLOR);

            label.setText(m.name);
            v.setOnClickListener(view -> NavigationManager.toBrowser(AgendaServiceDetailActivity.this, m.url));


            attachmentsLayout.addView(v);
        }

        if (attachmentsLayout.getChildCount() > 0) {
            attachmentsLabel.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Checks run in a fixed order and stop at the first failure. Guests are sent to the login
     * screen when the service requires authentication. After that, the first empty required field
     * gets an empty error marker and focus. The phone is required only when required_phone is 1.
     * Email is checked only for being non-empty.
     */
    private void startUpload(){
        if (agendaService.with_authentication==1 && myCityApplication.isUserGuest){
            Utils.showNoAuthFragment(this);
            return;
        }
        // A filled date label means updateDateTimeField parsed both date and time, so sendData can
        // rely on them.
        if (dateTimeLabel.getText().toString().isEmpty()){
            dateTimeLabel.setError("");
            dateTimeLabel.requestFocus();
            return;
        }
        if (nameField.getText().toString().isEmpty()){
            nameField.setError("");
            nameField.requestFocus();
            return;
        }
        if (emailField.getText().toString().isEmpty()){
            emailField.setError("");
            emailField.requestFocus();
            return;
        }
        if (agendaService.required_phone==1 && telephoneField.getText().toString().isEmpty()){
            telephoneField.setError("");
            telephoneField.requestFocus();
            return;
        }
        if (!privacyPolicyCheckbox.isChecked()){
            privacyPolicyCheckbox.setError("");
            privacyPolicyCheckbox.requestFocus();
            return;
        }

        sendData();
    }

    /**
     * Builds the booking as a multipart form. The date is sent reversed to dd-MM-yyyy and places
     * is sent only for fixed events.
     */
    private void sendData(){
        progress.setVisibility(View.VISIBLE);

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        builder.addFormDataPart("agenda_id", ""+agendaService.agenda_id);
        builder.addFormDataPart("service_id", ""+agendaService.id);
        builder.addFormDataPart("scenario_id", ""+myCityApplication.city.id);
        builder.addFormDataPart("name", nameField.getText().toString());
        builder.addFormDataPart("phone", telephoneField.getText().toString());
        builder.addFormDataPart("email", emailField.getText().toString());
        // date parts reversed: yyyy-MM-dd -> dd-MM-yyyy
        builder.addFormDataPart("date",date.split("-")[2]+"-"+date.split("-")[1]+"-"+date.split("-")[0]);
        builder.addFormDataPart("time",time);
        // The seats chosen for a fixed event; a slot (type_event 0) has no spinner.
        if (agendaService.type_event != 0) {
            builder.addFormDataPart("places", ""+(posti.getSelectedItemPosition()+1));
        }

        builder.addFormDataPart("message",messageField.getText().toString());

        // Each picked Uri is resolved to a file path. If no file exists there, the Uri's string
        // form is tried as a path. Every file is sent under the repeated key "attachments[]".
        for (int i=0; i<layoutFileUploader.getFiles().size(); i++){
            String path = Utils.getFileFromUri(this,layoutFileUploader.getFiles().get(i));

            File file = new File(path);

            if (!file.exists()){
                file = new File(layoutFileUploader.getFiles().get(i).toString());
            }

            builder.addFormDataPart("attachments[]", file.getName(), RequestBody.create(MultipartBody.FORM, file));
        }

        // An accepted reply shows the success dialog. Otherwise the error body text, or the
        // exception message if it cannot be read, is shown in the error dialog.
        myCityApplication.api.submitAgendaBook(myCityApplication.city.id, builder.build()).
                enqueue(new Callback<APIResponse<Info>>() {
                    @Override
                    public void onResponse(Call<APIResponse<Info>> call, Response<APIResponse<Info>> response) {
                        if (APIUtils.checkAPIResponseNoDialog(AgendaServiceDetailActivity.this, call, this, response)) {
                            showSuccess();
                        }
                        else{
                            try {
                                showError(response.errorBody().string());
                            } catch (IOException e) {
                                showError(e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<APIResponse<Info>> call, Throwable t) {
                        showError(t.getMessage());
                        t.printStackTrace();
                    }
                });
    }


    /**
     * Pressing OK dismisses the dialog and closes the activity, which returns the user to the
     * previous screen.
     */
    private void showSuccess() {
        new AlertDialog.Builder(this)
                .setMessage("Prenotazione effettuata con successo")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).create().show();
    }
    /**
     * Hides the progress view so the user can correct the form and submit again.
     */
    private void showError(String message) {
        progress.setVisibility(View.GONE);
        new AlertDialog.Builder(this)
                .setTitle("Errore")
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Handles two results: the picker's "date" and "hour" extras, expected as yyyy-MM-dd and
     * HH:mm, and a picked file Uri added to the uploader. A cancelled result changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        switch (requestCode) {
            case Env.REQUEST_CODE_AGENDA_DATETIME:
                if (resultCode == RESULT_OK) {
                    date=data.getExtras().getString("date");
                    time=data.getExtras().getString("hour");

                    updateDateTimeField();
                }
                break;

            case Env.REQUEST_CODE_PICK_FILE:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    layoutFileUploader.addFile(uri);
                }
                break;

        }
    }

    /**
     * Joins date and time, parses them as "yyyy-MM-dd HH:mm" and shows them as an abbreviated
     * weekday followed by dd/MM/yyyy HH:mm. It also clears the error marker set by startUpload. If
     * parsing fails, the label keeps its previous text.
     */
    private void updateDateTimeField(){
        String dateTime = date+" "+time;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date d = sdf.parse(dateTime);
            SimpleDateFormat sdf1 = new SimpleDateFormat("E, dd/MM/yyyy HH:mm");
            dateTimeLabel.setText(sdf1.format(d));
            dateTimeLabel.setError(null);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dateTimeLabel.clearFocus();
    }
}
