/*
 * Builds a fill-in form screen from a list of rows sent by the server, then validates it and posts
 * the answers and attachments as a multipart request. onCreate binds the fixed views, shows the
 * item's title and HTML body in a WebView, and asks the API for the form structure. buildForm then
 * appends a label and an input for each row to customizationContainer and records each input view
 * against its row in datas. File rows also register an uploader under the row name in files, and
 * lastFileSelected carries that name across the picker round trip to onActivityResult. Tapping the
 * call-to-action runs validate, then a confirmation dialog, then sendData, which walks the
 * container's children in order, turns each into a label/type/value entry and reports the outcome
 * in a dialog.
 */
package it.fendanex.mycity.controllers.activities.forms;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;

import it.fendanex.mycity.R;
import it.fendanex.mycity.api.APIResponse;
import it.fendanex.mycity.api.APIUtils;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.FormRow;
import it.fendanex.mycity.model.FormUserData;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.util.Env;
import it.fendanex.mycity.util.NavigationManager;
import it.fendanex.mycity.util.Utils;
import it.fendanex.mycity.view.LayoutFileUploader;
import it.fendanex.mycity.view.LoginLabel;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FormsDetailActivity extends MyCityActivity {

    private List<LayoutFileUploader> layoutFileUploaders = new ArrayList<>();

    public TextView mailTextView;
    public EditText userMail;
    public LinearLayout customizationContainer;
    public TextView ctaLabel;
    public LinearLayout ctaLayout;
    /**
     * Maps each input view added to the form (edit text, checkbox, spinner frame or uploader
     * layout) to the row it was built from. Label and info text views are never added, so looking
     * them up returns null. validate, sendData and refreshUserEditTexts use this map to read a
     * row's type, label, name and required flag while walking the container, and the key is the
     * view instance itself.
     */
    private HashMap<Object, FormRow> datas;
    /**
     * Uploaders keyed by row name. A second file row with the same name replaces the first entry,
     * so picker results and submission for both rows resolve to the later uploader.
     */
    private HashMap<String, LayoutFileUploader> files;
    /**
     * Name of the file row whose picker is open. It is set just before the picker starts and
     * cleared when the result arrives, which lets onActivityResult route the chosen file to the
     * right uploader.
     */
    private String lastFileSelected = "";

    /**
     * Page template for the description. setupView replaces the #TEXT marker with the item body
     * and stores the result back in this field, so a second replacement would find no marker left.
     */
    private String bodyHtml = "<html>\n" +
            "<head>\n" +
            "<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />\n" +
            "<meta name=\"viewport\" content=\"width=device-width\"/>    <style type=\"text/css\">\n" +
            "@font-face {\n" +
            "    font-family: Titillium-Regular;\n" +
            "    src: url(\"file:///android_asset/fonts/Titillium-Regular.otf\")\n" +
            "}\n" +
            "body {" +
            "    background-color: #FFFFFF;\n" +
            "    color: #58595B;\n" +
            "    font-family: Titillium-Regular;\n" +
            "    font-size: 16px;\n" +
            "}\n" +
            "</style>\n" +
            "</head>\n" +
            "<body style=\"margin: 0; padding: 0\">\n" +
            "#TEXT\n" +
            "</body>\n" +
            "</html>";
    /**
     * Item passed in the launching intent under "INFO". Its id selects both the form structure and
     * the submission endpoint. Its authentication flag drives the login label, whether the mail
     * field is shown, and the first check in validate.
     */
    private Info info;
    public LinearLayout loginView;
    public CoordinatorLayout coordinatorLayout;
    public AppBarLayout appBarLayout;
    public Toolbar customToolbar;
    public TextView title;
    public WebView description;
    public CheckBox privacyCheckbox;
    public View progressBar;

    /**
     * Wrapper that makes the submitted JSON an object whose "data" field holds the list of
     * entries; sendData serialises it with Gson.
     */
    class UploadItem {
        public UploadItem(List<FormUserData> data) {
            this.data = data;
        }

        List<FormUserData> data;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forms_detail);

        coordinatorLayout = findViewById(R.id.activity_forms_detail_coordinatorlayout);
        appBarLayout = findViewById(R.id.activity_forms_detail_appbar);
        customToolbar = findViewById(R.id.toolbar_simple);
        title = findViewById(R.id.activity_forms_detail_title);
        description = findViewById(R.id.activity_forms_detail_description);
        customizationContainer = findViewById(R.id.activity_forms_detail_customization_container);
        ctaLabel = findViewById(R.id.activity_forms_detail_cta_label);
        ctaLayout = findViewById(R.id.activity_forms_detail_cta_layout);
        loginView = findViewById(R.id.layout_label_login);
        userMail = findViewById(R.id.activity_forms_detail_user_mail);
        progressBar = findViewById(R.id.activity_form_detail_progress);
        privacyCheckbox = findViewById(R.id.customization_activity_agenda_booking_privacy_checkbox);
        mailTextView = findViewById(R.id.customization_activity_agenda_booking_user_mail);
        files = new HashMap<>();
        datas = new HashMap<>();

        appBarLayout.setBackground(myCityApplication.createGradientDrawable());
        initBackToolbar(customToolbar, "COMPILA");
        // getExtras() is read with no null check, so the screen must be started with the INFO
        // extra present.
        info = (Info) getIntent().getExtras().getSerializable("INFO");

        // setupView reads info, so it has to run after the extra is read.
        setupView();

        // The structure request is asynchronous. Rows are added to the container only after a
        // successful response, and a failed call is only logged, which leaves the form with no
        // dynamic fields.
        myCityApplication.api.formStructure(myCityApplication.city.id, info.id)
                .enqueue(new Callback<APIResponse<List<FormRow>>>() {
                    @Override
                    public void onResponse(Call<APIResponse<List<FormRow>>> call, Response<APIResponse<List<FormRow>>> response) {
                        if (APIUtils.checkAPIResponseNoDialog(FormsDetailActivity.this, call, this, response)) {
                            buildForm(response.body().getData());
                        }
                    }

                    @Override
                    public void onFailure(Call<APIResponse<List<FormRow>>> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
    }

    /**
     * Dispatches on the row type, ignoring case, and skips any type not listed here. Rows are
     * appended in list order, and that view order is the order in which validate checks fields and
     * sendData submits them.
     */
    private void buildForm(List<FormRow> formRows) {
        for (FormRow formRow : formRows) {
            if (formRow.type.equalsIgnoreCase("text")) {
                buildEditText(formRow);
            } else if (formRow.type.equalsIgnoreCase("info")) {
                buildTextView(formRow);
            } else if (formRow.type.equalsIgnoreCase("email")) {
                buildEmail(formRow);
            } else if (formRow.type.equalsIgnoreCase("number")) {
                buildNumber(formRow);
            } else if (formRow.type.equalsIgnoreCase("checkbox")) {
                buildCheckBox(formRow);
            } else if (formRow.type.equalsIgnoreCase("datepicker")) {
                buildDate(formRow);
            } else if (formRow.type.equalsIgnoreCase("file")) {
                buildFile(formRow);
            } else if (formRow.type.equalsIgnoreCase("select")) {
                buildSelect(formRow);
            }
        }
    }

    /**
     * Text row: a bold label above a bordered field. The field starts with the row's default
     * value, which setUserData may then overwrite with profile data. Read-only rows are disabled
     * instead of getting the editable text style. Multi-line rows get five minimum lines and text
     * aligned to the start.
     */
    private void buildEditText(final FormRow formRow) {
        final int spacing = Utils.dpToPx(this, 8);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // With 8dp spacing, the label gets 16dp above it and 8dp below.
        params.setMargins(0, spacing * 2, 0, spacing);
        TextView textView = new TextView(this);
        textView.setText(formRow.label);
        textView.setLayoutParams(params);
        textView.setTextAppearance(this, R.style.BlackTextBold);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextColor(getColor(R.color.text_generals));
        } else {
            textView.setTextColor(getResources().getColor(R.color.text_generals));
        }
        customizationContainer.addView(textView);

        final EditText editText = new EditText(this);
        editText.setBackground(getDrawable(R.drawable.form_fields_borders_light_bck));
        editText.setHint(formRow.placeholder);
        if (!formRow.defaultValue.isEmpty()) {
            editText.setText(formRow.defaultValue);
        }
        setUserData(formRow, editText);
        if (formRow.readonly) {
            editText.setEnabled(false);
        } else {
            editText.setTextAppearance(this, R.style.BlackText);
        }
        if (formRow.isMultiLine) {
            editText.setMinLines(5);
            editText.setGravity(Gravity.START);
        }
        int padding = Utils.dpToPx(this, 16);
        editText.setPadding(padding, padding, padding, padding);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        customizationContainer.addView(editText);

        // Keyed by the edit text, so sendData reports the field's current text under this row's
        // label and type.
        datas.put(editText, formRow);
    }

    /**
     * Email row: built like a text row but with the email-address keyboard variant. A multi-line
     * email row gets more lines but keeps the default gravity.
     */
    private void buildEmail(final FormRow formRow) {
        final int spacing = Utils.dpToPx(this, 8);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, spacing * 2, 0, spacing);
        TextView textView = new TextView(this);
        textView.setText(formRow.label);
        textView.setLayoutParams(params);
        textView.setTextAppearance(this, R.style.BlackTextBold);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextColor(getColor(R.color.text_generals));
        } else {
            textView.setTextColor(getResources().getColor(R.color.text_generals));
        }
        customizationContainer.addView(textView);

        final EditText editText = new EditText(this);
        editText.setBackground(getDrawable(R.drawable.form_fields_borders_light_bck));
        editText.setHint(formRow.placeholder);
        if (!formRow.defaultValue.isEmpty()) {
            editText.setText(formRow.defaultValue);
        }
        // Runs after the default value is set, so profile data takes precedence over the default
        // when both apply.
        setUserData(formRow, editText);
        if (formRow.readonly) {
            editText.setEnabled(false);
        } else {
            editText.setTextAppearance(this, R.style.BlackText);
        }
        if (formRow.isMultiLine) {
            editText.setMinLines(5);
        }
        int padding = Utils.dpToPx(this, 16);
        editText.setPadding(padding, padding, padding, padding);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        datas.put(editText, formRow);
        customizationContainer.addView(editText);
    }

    /**
     * Numeric row. TYPE_CLASS_NUMBER is set with no signed or decimal flags, so the keyboard
     * offers plain digits.
     */
    private void buildNumber(FormRow formRow) {
        final int spacing = Utils.dpToPx(this, 8);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, spacing * 2, 0, spacing);
        TextView textView = new TextView(this);
        textView.setText(formRow.label);
        textView.setLayoutParams(params);
        textView.setTextAppearance(this, R.style.BlackTextBold);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextColor(getColor(R.color.text_generals));
        } else {
            textView.setTextColor(getResources().getColor(R.color.text_generals));
        }
        customizationContainer.addView(textView);

        final EditText editText = new EditText(this);
        editText.setBackground(getDrawable(R.drawable.form_fields_borders_light_bck));
        editText.setHint(formRow.placeholder);
        if (!formRow.defaultValue.isEmpty()) {
            editText.setText(formRow.defaultValue);
        }
        setUserData(formRow, editText);
        if (formRow.readonly) {
            editText.setEnabled(false);
        } else {
            editText.setTextAppearance(this, R.style.BlackText);
        }
        if (formRow.isMultiLine) {
            editText.setMinLines(5);
        }
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        int padding = Utils.dpToPx(this, 16);
        editText.setPadding(padding, padding, padding, padding);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        customizationContainer.addView(editText);

        datas.put(editText, formRow);
    }

    /**
     * Info row: shows the row's info text with a 16dp top margin. It is not recorded in datas, so
     * it is never validated or submitted.
     */
    private void buildTextView(final FormRow formRow) {
        final TextView textView = new TextView(this);
        textView.setText(formRow.info);
        textView.setTextAppearance(this, R.style.BlackText);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextColor(getColor(R.color.text_generals));
        } else {
            textView.setTextColor(getResources().getColor(R.color.text_generals));
        }
        int spacing = Utils.dpToPx(this, 16);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, spacing, 0, 0);
        textView.setLayoutParams(params);
        customizationContainer.addView(textView);
    }

    /**
     * Date row: an edit text that opens a date picker set to today when it gains focus and writes
     * the chosen day as day/month/year.
     */
    private void buildDate(final FormRow formRow) {
        final int spacing = Utils.dpToPx(this, 8);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, spacing * 2, 0, spacing);
        TextView textView = new TextView(this);
        textView.setText(formRow.label);
        textView.setLayoutParams(params);
        textView.setTextAppearance(this, R.style.BlackTextBold);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextColor(getColor(R.color.text_generals));
        } else {
            textView.setTextColor(getResources().getColor(R.color.text_generals));
        }
        customizationContainer.addView(textView);

        final EditText editText = new EditText(this);
        editText.setBackground(getDrawable(R.drawable.form_fields_borders_light_bck));
        editText.setHint(formRow.placeholder);
        if (!formRow.defaultValue.isEmpty()) {
            editText.setText(formRow.defaultValue);
        }
        setUserData(formRow, editText);
        if (formRow.readonly) {
            editText.setEnabled(false);
        } else {
            editText.setTextAppearance(this, R.style.BlackText);
        }
        if (formRow.isMultiLine) {
            editText.setMinLines(5);
        }
        int padding = Utils.dpToPx(this, 16);
        editText.setPadding(padding, padding, padding, padding);
        // The picker opens only when the field gains focus, so tapping a field that is already
        // focused does not reopen it; typing stays possible with the datetime keyboard.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    final Calendar c = Calendar.getInstance();
                    int year = c.get(Calendar.YEAR);
                    int month = c.get(Calendar.MONTH);
                    int day = c.get(Calendar.DAY_OF_MONTH);

                    DatePickerDialog datePickerDialog = new DatePickerDialog(FormsDetailActivity.this,
                            (datePicker, year1, month1, day1) -> editText.setText(day1 + "/" + (month1 + 1) + "/" + year1), year, month, day);
                    datePickerDialog.show();
                }
            }
        });
        editText.setInputType(InputType.TYPE_CLASS_DATETIME);
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        customizationContainer.addView(editText);

        datas.put(editText, formRow);
    }

    /**
     * Checkbox row. The visible text is the row label, the box is tinted with the app's primary
     * colour, and sendData submits the checked state as a boolean.
     */
    private void buildCheckBox(final FormRow formRow) {
        final CheckBox checkBox = new CheckBox(this);
        checkBox.setText(formRow.info);
        final int spacing = Utils.dpToPx(this, 8);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, spacing, 0, 0);
        checkBox.setLayoutParams(params);

        checkBox.setText(formRow.label);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkBox.setTextColor(getColor(R.color.text_generals));
        } else {
            checkBox.setTextColor(getResources().getColor(R.color.text_generals));
        }
        checkBox.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        checkBox.setButtonTintList(ColorStateList.valueOf(myCityApplication.PRIMARY_COLOR));

        customizationContainer.addView(checkBox);

        datas.put(checkBox, formRow);
    }

    /**
     * Select row: a Spinner over the row's dataOptions, wrapped in a white FrameLayout. The frame
     * is the key stored in datas. sendData reads the selection from the frame's first child, so
     * the frame must hold the spinner alone.
     */
    private void buildSelect(final FormRow formRow) {
        final int spacing = Utils.dpToPx(this, 16);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // With 16dp spacing, the label gets 16dp above it and 8dp below.
        params.setMargins(0, spacing, 0, spacing / 2);
        TextView textView = new TextView(this);
        textView.setText(formRow.label);
        textView.setLayoutParams(params);
        textView.setTextAppearance(this, R.style.BlackTextBold);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextColor(getColor(R.color.text_generals));
        } else {
            textView.setTextColor(getResources().getColor(R.color.text_generals));
        }
        customizationContainer.addView(textView);

        FrameLayout fl = new FrameLayout(this);
        fl.setBackgroundColor(Color.WHITE);
        final Spinner spinner = new Spinner(this);
        // Adapter built directly on dataOptions. Both the closed view and the dropdown rows show
        // an option's text, item ids are the positions, and only the closed view gets the bordered
        // background.
        spinner.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return formRow.dataOptions.size();
            }

            @Override
            public Object getItem(int i) {
                return formRow.dataOptions.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // A recycled view is restyled and reused; a new TextView is created only when none
                // is passed in.
                if (convertView == null) {
                    convertView = new TextView(FormsDetailActivity.this);
                }
                TextView v = (TextView) convertView;
                v.setTextAppearance(FormsDetailActivity.this, R.style.BlackText);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    v.setTextColor(getColor(R.color.text_generals));
                } else {
                    v.setTextColor(getResources().getColor(R.color.text_generals));
                }
                int padding = Utils.dpToPx(FormsDetailActivity.this, 16);
                convertView.setPadding(padding, padding, padding, padding);
                v.setText(formRow.dataOptions.get(position).text);
                return convertView;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = new TextView(FormsDetailActivity.this);
                }
                convertView.setBackground(getDrawable(R.drawable.form_fields_borders_light_bck));
                TextView v = (TextView) convertView;
                v.setTextAppearance(FormsDetailActivity.this, R.style.BlackText);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    v.setTextColor(getColor(R.color.text_generals));
                } else {
                    v.setTextColor(getResources().getColor(R.color.text_generals));
                }
                int padding = Utils.dpToPx(FormsDetailActivity.this, 16);
                convertView.setPadding(padding, padding, padding, padding);
                v.setText(formRow.dataOptions.get(position).text);
                return convertView;
            }
        });
        fl.addView(spinner);
        customizationContainer.addView(fl);

        datas.put(fl, formRow);
    }

    /**
     * File row: adds a label and an inflated uploader layout and wraps the layout in
     * LayoutFileUploader. The layout is registered in datas and the uploader in files under the
     * row name, and validate and sendData look it up there.
     */
    private void buildFile(final FormRow formRow) {
        final int spacing = Utils.dpToPx(this, 16);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, spacing, 0, 0);
        final LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent, so the root's own layout_ attributes are not applied; the
        // container's defaults take effect when it is added below.
        final View fileUploaderLayout = inflater.inflate(R.layout.layout_file_upload, null, false);
        final TextView label = new TextView(this);
        label.setText(formRow.label);
        label.setLayoutParams(params);
        label.setTextAppearance(this, R.style.BlackTextBold);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            label.setTextColor(getColor(R.color.text_generals));
        } else {
            label.setTextColor(getResources().getColor(R.color.text_generals));
        }
        customizationContainer.addView(label);
        customizationContainer.addView(fileUploaderLayout);
        final LayoutFileUploader layoutFileUploader = new LayoutFileUploader(this, fileUploaderLayout);
        layoutFileUploader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only once storage permission is granted, or from Android 11
                // on, where it is never granted. Otherwise the permission is requested with code
                // 69, and the user has to tap again after granting it.
                int check = ContextCompat.checkSelfPermission(FormsDetailActivity.this, permission.WRITE_EXTERNAL_STORAGE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || check == PERMISSION_GRANTED) {
                    // Records which row opened the picker so onActivityResult can hand the result
                    // to that row's uploader; the content intent accepts any MIME type.
                    lastFileSelected = formRow.name;
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");

                    Intent destIntent = Intent.createChooser(intent, "Seleziona allegati");

                    startActivityForResult(destIntent, Env.REQUEST_CODE_PICK_FILE);
                } else {
                    ActivityCompat.requestPermissions(FormsDetailActivity.this, new String[]{permission.WRITE_EXTERNAL_STORAGE}, 69);
                }
            }
        });

        datas.put(fileUploaderLayout, formRow);
        files.put(formRow.name, layoutFileUploader);
    }

    /**
     * Fills the field from the profile only for rows marked as user data, and only when a user is
     * present and not a guest. Otherwise the field keeps its default or empty text.
     */
    private void setUserData(FormRow formRow, EditText editText) {
        if (formRow.isUserData) {
            if (myCityApplication.user != null && !myCityApplication.isUserGuest) {
                setUserEditText(formRow.userDataType, editText);
            }
        }
    }

    /**
     * Maps the row's userDataType key to a profile field. Keys not listed here leave the field
     * unchanged. "display_name" joins name and surname with a single space.
     */
    private void setUserEditText(String userDataType, EditText editText) {
        switch (userDataType) {
            case "name":
                editText.setText(myCityApplication.user.name);
                break;
            case "display_name":
                editText.setText(String.format("%s %s", myCityApplication.user.name, myCityApplication.user.surname));
                break;
            case "surname":
                editText.setText(myCityApplication.user.surname);
                break;
            case "email":
                editText.setText(myCityApplication.user.email);
                break;
            case "address":
                editText.setText(myCityApplication.user.address);
                break;
            case "gender":
                editText.setText(myCityApplication.user.gender);
                break;
            case "phone":
                editText.setText(myCityApplication.user.phone);
                break;
            case "fiscal_number":
                editText.setText(myCityApplication.user.fiscal_number);
                break;
            case "digital_address":
                editText.setText(myCityApplication.user.digital_address);
                break;
            case "birth_date":
                // A profile with no birth date leaves the field as it was.
                if (myCityApplication.user.date_of_birth == null) break;
                try {
                    // Converts the profile's year-month-day text to day/month/year with two-digit
                    // day and month. If parsing fails, the exception is logged and the field is
                    // left untouched.
                    SimpleDateFormat dfI = new SimpleDateFormat("yyyy-MM-dd", Locale.ITALY);
                    Date date = dfI.parse(myCityApplication.user.date_of_birth);
                    SimpleDateFormat dfO = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALY);
                    editText.setText(dfO.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case "birth_place":
                // Shows the place of birth, then adds the country in brackets when it is
                // non-empty: place A and country B give "A (B)".
                editText.setText(myCityApplication.user.place_of_birth);
                String country_of_birth = myCityApplication.user.country_of_birth;
                if (country_of_birth != null) {
                    if (!country_of_birth.isEmpty()) {
                        editText.setText(MessageFormat.format("{0} ({1})", editText.getText(), myCityApplication.user.country_of_birth));
                    }
                }
                break;
        }
    }

    /**
     * Re-applies profile data only to fields that are both read-only and user data, so editable
     * fields keep what the user typed. It expects every EditText in the container to have an entry
     * in datas.
     */
    public void refreshUserEditTexts() {
        for (int p = 0; p < customizationContainer.getChildCount(); p++) {
            View child = customizationContainer.getChildAt(p);
            FormRow tag = datas.get(child);
            if (child instanceof EditText) {
                if (tag.readonly && tag.isUserData) {
                    setUserData(tag, (EditText) child);
                }
            }
        }
    }

    private void setupView() {

        // The login label is built from the item's authentication flag and the loginView
        // container.
        new LoginLabel(this, info.authentication_required == 1, loginView);

        title.setVisibility(View.VISIBLE);
        title.setText(info.title);
        // Link taps in the description go to myWebViewClient, which hands them to other apps.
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
        // Pages loaded from file URLs may not reach other file or universal origins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            description.getSettings().setAllowUniversalAccessFromFileURLs(false);
            description.getSettings().setAllowFileAccessFromFileURLs(false);
        }
        description.setVerticalScrollBarEnabled(false);
        description.setHorizontalScrollBarEnabled(false);
        description.setVisibility(View.VISIBLE);
        // The body is inserted into the template as raw HTML and loaded with the asset folder as
        // base URL, so relative references resolve against the app's assets.
        bodyHtml = bodyHtml.replace("#TEXT", info.body);
        description.loadDataWithBaseURL("file:///android_asset/", bodyHtml, "text/html", "UTF-8", null);

        customizationContainer.setVisibility(View.VISIBLE);
        ctaLayout.setVisibility(View.VISIBLE);
        ctaLabel.setTextColor(myCityApplication.PRIMARY_COLOR);
        ctaLayout.getBackground().setTint(myCityApplication.PRIMARY_COLOR);
        // The call-to-action starts the validate, confirm and send sequence.
        ctaLayout.setOnClickListener(view -> startUpload());

        // Prefills the confirmation mail for non-guest users. validate requires a valid address in
        // this field even when the next block hides it, so a hidden field relies on this prefill.
        if (!myCityApplication.isUserGuest) {
            userMail.setText(myCityApplication.user.email);
        }

        // The mail field and its caption are hidden for logged-in non-guest users and for items
        // that require authentication. Guests on such items are stopped by validate before the
        // mail check.
        if ((myCityApplication.user != null && !myCityApplication.isUserGuest) || info.authentication_required == 1) {
            userMail.setVisibility(View.GONE);
            mailTextView.setVisibility(View.GONE);
        }

    }

    /**
     * The confirmation dialog appears only if validate passes. sendData runs only on CONFERMA;
     * ANNULLA just closes the dialog.
     */
    private void startUpload() {

        if (validate()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle("Conferma")
                    .setMessage("Confermi l'invio dei dati inseriti?")
                    .setPositiveButton("CONFERMA", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            sendData();
                        }
                    }).setNegativeButton("ANNULLA", (dialog, which) -> dialog.dismiss());

            AlertDialog alert = builder.create();
            alert.show();
        }

    }

    private void sendData() {
        // The progress view is shown and the call-to-action hidden, so it cannot be tapped again
        // until showSuccess or showError restores it.
        progressBar.setVisibility(View.VISIBLE);
        ctaLayout.setVisibility(View.GONE);

        List<FormUserData> formUserData = new ArrayList<>();
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // Walks the container's children in screen order. Labels and info texts are plain
        // TextViews and match none of the checks below, so they are skipped.
        for (int p = 0; p < customizationContainer.getChildCount(); p++) {
            View child = customizationContainer.getChildAt(p);
            FormUserData formUserDatum = new FormUserData();
            FormRow tag = datas.get(child);
            if (child instanceof EditText) {
                formUserDatum.label = tag.label;
                formUserDatum.type = tag.type;
                formUserDatum.value = ((EditText) child).getText().toString();
                formUserData.add(formUserDatum);
            }
            if (child instanceof FrameLayout) {
                formUserDatum.label = tag.label;
                formUserDatum.type = tag.type;
                // The value is the text of the option at the spinner's selected position.
                formUserDatum.value = tag.dataOptions.get(((Spinner) ((FrameLayout) child).getChildAt(0)).getSelectedItemPosition()).text;
                formUserData.add(formUserDatum);
            }
            if (child instanceof CheckBox) {
                formUserDatum.label = tag.label;
                formUserDatum.type = tag.type;
                // The value is a boolean, not a string, so it is serialised as a JSON boolean.
                formUserDatum.value = ((CheckBox) child).isChecked();
                formUserData.add(formUserDatum);
            }
            // Any LinearLayout child is treated as a file row and its uploader is looked up by row
            // name. Each picked file becomes its own "attachments[]" part, while the value ends up
            // as the name of the last file, or "" when none was picked.
            if (child instanceof LinearLayout) {
                formUserDatum.label = tag.label;
                formUserDatum.type = tag.type;
                formUserDatum.value = "";
                for (Uri uri : files.get(tag.name).getFiles()) {
                    formUserDatum.value = NavigationManager.getFileName(this, uri);
                    // The path resolved from the URI is tried first; if no file exists there, the
                    // URI string itself is used as the path.
                    File file = new File(Utils.getFileFromUri(this, uri));
                    if (!file.exists()) {
                        file = new File(uri.toString());
                    }
                    builder.addFormDataPart("attachments[]", file.getName(), RequestBody.create(MultipartBody.FORM, file));
                }
                formUserData.add(formUserDatum);
            }
        }

        UploadItem uploadItem = new UploadItem(formUserData);
        Gson gson = new Gson();
        // All entries go in a single "form_user_data" part as the UploadItem JSON, next to the
        // attachment parts.
        builder.addFormDataPart("form_user_data", gson.toJson(uploadItem));
        // The confirmation address is sent only when the field is non-empty.
        if (userMail.getText() != null) {
            if (!userMail.getText().toString().isEmpty()) {
                builder.addFormDataPart("email_confirmation", userMail.getText().toString());
            }
        }

        MultipartBody body = builder.build();
        myCityApplication.api.formUserData(myCityApplication.city.id, info.id, body)
                .enqueue(new Callback<APIResponse<Info>>() {
                    @Override
                    public void onResponse(Call<APIResponse<Info>> call, Response<APIResponse<Info>> response) {
                        // A response accepted by checkAPIResponseNoDialog shows the success
                        // dialog. Any other response shows the raw error body text, or the read
                        // failure's message if the body cannot be read.
                        if (APIUtils.checkAPIResponseNoDialog(FormsDetailActivity.this, call, this, response)) {
                            showSuccess();
                        } else {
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
     * Restores the call-to-action. Pressing OK dismisses the dialog and closes the screen.
     */
    private void showSuccess() {
        progressBar.setVisibility(View.GONE);
        ctaLayout.setVisibility(View.VISIBLE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage("Invio effettuato con successo")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Restores the call-to-action and only dismisses the dialog, so the form keeps its values and
     * can be sent again.
     */
    private void showError(String errorBody) {
        progressBar.setVisibility(View.GONE);
        ctaLayout.setVisibility(View.VISIBLE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("Errore").setMessage(errorBody)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Checks run in order and the first failure stops validation: authentication for guests, the
     * privacy box, the confirmation mail against Patterns.EMAIL_ADDRESS, then each dynamic field
     * in screen order. Guests on items that require authentication get the no-auth screen instead
     * of an error mark.
     */
    private boolean validate() {
        if (info.authentication_required == 1 && myCityApplication.isUserGuest) {
            Utils.showNoAuthFragment(this);
            return false;
        }
        if (!privacyCheckbox.isChecked()) {
            privacyCheckbox.setError("");
            privacyCheckbox.requestFocus();
            return false;
        }
        Editable email = userMail.getText();
        if (email == null || TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            userMail.setError("Inserire una mail valida");
            return false;
        }
        for (int p = 0; p < customizationContainer.getChildCount(); p++) {
            View child = customizationContainer.getChildAt(p);
            FormRow tag = datas.get(child);
            if (child instanceof EditText) {
                EditText ed = (EditText) child;
                // Required text-type fields (text, email, number and date) that are empty are
                // marked with an empty error and focused.
                if (ed.getText().length() == 0 && tag.required) {
                    ed.setError("");
                    ed.requestFocus();
                    return false;
                }
            }
            if (child instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) child;
                if (!checkBox.isChecked() && tag.required) {
                    checkBox.setError("");
                    checkBox.requestFocus();
                    return false;
                }
            }
            // A required file row fails when its uploader is missing or holds no files. The
            // failure is shown as an error dialog naming the row label, because the uploader
            // layout has no error mark of its own.
            if (tag != null) {
                if (tag.type.equalsIgnoreCase("file")) {
                    LayoutFileUploader uploader = files.get(tag.name);
                    if (uploader == null || uploader.getFiles().isEmpty()) {
                        if (tag.required) {
                            showError("Allegare il file " + tag.label);
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Every branch returns true, so the WebView never navigates itself; each link opens in another
     * app.
     */
    public class myWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("mailto:")) {
                // Everything after the first colon is used as the recipient address.
                String mail = url.substring(url.indexOf(":") + 1);
                Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", mail, null));
                startActivity(Intent.createChooser(i, "Send email..."));
                return true;
            } else if (url.contains("tel:")) {
                Intent i = new Intent(Intent.ACTION_DIAL);
                i.setData(Uri.parse(url));
                startActivity(i);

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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // 39 is the request code used when picking an attachment
        if (requestCode == Env.REQUEST_CODE_PICK_FILE) {
            if (resultCode == Activity.RESULT_OK) {
                // Only a successful result adds its single URI from getData to the uploader of the
                // recorded row; a cancelled pick adds nothing.
                Uri selectedFile = resultIntent.getData();
                files.get(lastFileSelected).addFile(selectedFile);
            }
            // Cleared after every result with this request code, successful or not, so a later
            // result cannot reach a stale row.
            lastFileSelected = "";
        }
    }
}
