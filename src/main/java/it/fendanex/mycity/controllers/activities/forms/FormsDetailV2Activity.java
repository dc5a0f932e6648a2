/*
 * Shows one city form, described by the Info passed in the intent, fetches its field rows from the
 * API, builds an input for each row inside customizationContainer, and posts the answers as a
 * multipart request. onCreate fills in the title, HTML body and send button through setupView,
 * then asks for the structure; buildForm hands each row to a builder by type. Each builder adds
 * its views to the container and records the field view in datas (view to row), and file rows also
 * in files (row name to uploader). Tapping send runs validate, then a confirmation dialog, then
 * sendData, which walks the container children in order and reads each one by its view class.
 * lastFileSelected links a file row's tap to the picked result in onActivityResult.
 */
package it.fendanex.mycity.controllers.activities.forms;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FormsDetailV2Activity extends MyCityActivity {
    public CoordinatorLayout coordinatorLayout;
    public AppBarLayout appBarLayout;
    public Toolbar customToolbar;
    public TextView title;
    public WebView description;
    public LinearLayout customizationContainer;
    public TextView ctaLabel;
    public LinearLayout ctaLayout;
    public LinearLayout loginView;
    public EditText userMail;
    public View progressBar;
    public CheckBox privacyCheckbox;
    public TextView mailTextView;
    /**
     * Keys are the field views themselves: each EditText, CheckBox, the FrameLayout around a
     * Spinner, and the inflated file view. Label and info TextViews are never keys, so a lookup
     * for them returns null.
     */
    private HashMap<Object, FormRow> datas;
    /**
     * Keyed by FormRow.name; a second file row with the same name replaces the earlier uploader in
     * this map.
     */
    private HashMap<String, LayoutFileUploader> files;
    private List<LayoutFileUploader> layoutFileUploaders = new ArrayList<LayoutFileUploader>();
    private Info info;
    /**
     * Name of the file row whose chooser is open; set just before the chooser starts and cleared
     * in onActivityResult.
     */
    private String lastFileSelected = "";
    /**
     * HTML template for the description WebView; setupView swaps the #TEXT marker for the Info
     * body, and the font url points into the app assets.
     */
    private String bodyHtml = "<html>\n<head>\n<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />\n<meta name=\"viewport\" content=\"width=device-width\"/>    <style type=\"text/css\">\n@font-face {\n    font-family: Titillium-Regular;\n    src: url(\"file:///android_asset/fonts/Titillium-Regular.otf\")\n}\nbody {    background-color: #FFFFFF;\n    color: #58595B;\n    font-family: Titillium-Regular;\n    font-size: 16px;\n}\n</style>\n</head>\n<body style=\"margin: 0; padding: 0\">\n#TEXT\n</body>\n</html>";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forms_detail);

        this.coordinatorLayout = findViewById(R.id.activity_forms_detail_coordinatorlayout);
        this.appBarLayout = findViewById(R.id.activity_forms_detail_appbar);
        this.customToolbar = findViewById(R.id.toolbar_simple);
        this.title = findViewById(R.id.activity_forms_detail_title);
        this.description = findViewById(R.id.activity_forms_detail_description);
        customizationContainer = findViewById(R.id.activity_forms_detail_customization_container);
        ctaLabel = findViewById(R.id.activity_forms_detail_cta_label);
        ctaLayout = findViewById(R.id.activity_forms_detail_cta_layout);
        loginView = findViewById(R.id.layout_label_login);
        userMail = findViewById(R.id.activity_forms_detail_user_mail);
        progressBar = findViewById(R.id.activity_form_detail_progress);
        privacyCheckbox = findViewById(R.id.customization_activity_agenda_booking_privacy_checkbox);
        mailTextView = findViewById(R.id.customization_activity_agenda_booking_user_mail);
        this.files = new HashMap<>();
        this.datas = new HashMap<>();

        this.appBarLayout.setBackground(myCityApplication.createGradientDrawable());
        this.initBackToolbar(customToolbar, "COMPILA");

        // The activity must be started with a Serializable Info under the "INFO" extra; setupView
        // and both API calls read it.
        this.info = (Info) getIntent().getExtras().getSerializable("INFO");

        // Runs before the structure request, so the title, body and send button are shown while
        // the fields are still loading.
        setupView();

        myCityApplication.api.formStructure(myCityApplication.city.id, info.id).enqueue(new Callback<APIResponse<List<FormRow>>>() {
            @Override
            public void onResponse(Call<APIResponse<List<FormRow>>> call, Response<APIResponse<List<FormRow>>> response) {
                // Only when the response check passes are the rows turned into views; otherwise
                // the container keeps no fields.
                if (APIUtils.checkAPIResponseNoDialog(FormsDetailV2Activity.this, call, this, response)) {
                    buildForm(response.body().getData());
                }
            }

            @Override
            public void onFailure(Call<APIResponse<List<FormRow>>> call, Throwable t) {
                // On failure the error is shown, as for a failed send; the form stays without fields.
                showError(t.getMessage());
                t.printStackTrace();
            }
        });
    }

    /**
     * Rows are added in list order, which is also the order validate and sendData later walk. The
     * type is matched ignoring case, so "Text" and "TEXT" both build a text field; a row with any
     * other type adds nothing.
     */
    private void buildForm(List<FormRow> data) {
        for (FormRow row : data) {
            if (row.type.equalsIgnoreCase("text")) {
                buildEditText(row);
            } else if (row.type.equalsIgnoreCase("info")) {
                buildTextView(row);
            } else if (row.type.equalsIgnoreCase("email")) {
                buildEmail(row);
            } else if (row.type.equalsIgnoreCase("number")) {
                buildNumber(row);
            } else if (row.type.equalsIgnoreCase("checkbox")) {
                buildCheckBox(row);
            } else if (row.type.equalsIgnoreCase("datepicker")) {
                buildDate(row);
            } else if (row.type.equalsIgnoreCase("file")) {
                buildFile(row);
            } else if (row.type.equalsIgnoreCase("select")) {
                buildSelect(row);
            }
        }
    }

    /**
     * Adds a bold label, then a bordered EditText for a free text row. With 8dp margins the label
     * gets 16dp above and 8dp below.
     */
    private void buildEditText(FormRow row) {

        int margins = Utils.dpToPx(this, 8);
        int padding = Utils.dpToPx(this, 16);


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, margins * 2, 0, margins);
        TextView labelField = new TextView(FormsDetailV2Activity.this);
        labelField.setText(row.label);
        labelField.setLayoutParams(params);

        labelField.setTextAppearance(this, R.style.BlackTextBold);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            labelField.setTextColor(this.getColor(R.color.text_generals));
        } else {
            labelField.setTextColor(this.getResources().getColor(R.color.text_generals));
        }


        customizationContainer.addView(labelField);

        EditText textView = new EditText(FormsDetailV2Activity.this);
        textView.setBackground(this.getDrawable(R.drawable.form_fields_borders_light_bck));
        textView.setHint(row.placeholder);
        // row.defaultValue must not be null here, since isEmpty is called on it; an empty default
        // leaves only the hint.
        if (!row.defaultValue.isEmpty()) {
            textView.setText(row.defaultValue);
        }
        // A multi-line row gets at least five lines, and START gravity keeps the text at the
        // leading edge.
        if (row.isMultiLine) {
            textView.setMinLines(5);
            textView.setGravity(Gravity.START);
        }
        textView.setTextAppearance(this, R.style.BlackText);
        textView.setPadding(padding, padding, padding, padding);
        textView.setInputType(InputType.TYPE_CLASS_TEXT);
        textView.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        customizationContainer.addView(textView);
        // Registering the EditText lets validate find its required flag and sendData its label and
        // type.
        datas.put(textView, row);
    }

    /**
     * Same layout as a text row, but with an email keyboard; multi-line rows get five lines
     * without the gravity change.
     */
    private void buildEmail(FormRow row) {

        int margins = Utils.dpToPx(this, 8);
        int padding = Utils.dpToPx(this, 16);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, margins * 2, 0, margins);

        TextView labelField = new TextView(FormsDetailV2Activity.this);
        labelField.setText(row.label);
        labelField.setLayoutParams(params);
        labelField.setTextAppearance(this, R.style.BlackTextBold);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            labelField.setTextColor(this.getColor(R.color.text_generals));
        } else {
            labelField.setTextColor(this.getResources().getColor(R.color.text_generals));
        }
        customizationContainer.addView(labelField);

        EditText textView = new EditText(FormsDetailV2Activity.this);
        textView.setBackground(this.getDrawable(R.drawable.form_fields_borders_light_bck));

        textView.setHint(row.placeholder);
        if (!row.defaultValue.isEmpty())
            textView.setText(row.defaultValue);

        if (row.isMultiLine) {
            textView.setMinLines(5);
        }

        textView.setTextAppearance(this, R.style.BlackText);
        textView.setPadding(padding, padding, padding, padding);
        // Combines the text class with the email variation so the keyboard offers email keys.
        textView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        textView.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        datas.put(textView, row);

        customizationContainer.addView(textView);
    }

    /**
     * Same layout as a text row, but the EditText takes only digits through the number input
     * class.
     */
    private void buildNumber(FormRow row) {
        int margins = Utils.dpToPx(this, 8);
        int padding = Utils.dpToPx(this, 16);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, margins * 2, 0, margins);

        TextView labelField = new TextView(FormsDetailV2Activity.this);
        labelField.setText(row.label);
        labelField.setLayoutParams(params);
        labelField.setTextAppearance(this, R.style.BlackTextBold);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            labelField.setTextColor(this.getColor(R.color.text_generals));
        } else {
            labelField.setTextColor(this.getResources().getColor(R.color.text_generals));
        }
        customizationContainer.addView(labelField);

        EditText textView = new EditText(FormsDetailV2Activity.this);
        textView.setBackground(this.getDrawable(R.drawable.form_fields_borders_light_bck));

        textView.setHint(row.placeholder);
        if (!row.defaultValue.isEmpty()) {
            textView.setText(row.defaultValue);
        }

        if (row.isMultiLine) {
            textView.setMinLines(5);
        }

        textView.setTextAppearance(this, R.style.BlackText);
        textView.setInputType(InputType.TYPE_CLASS_NUMBER);

        textView.setPadding(padding, padding, padding, padding);
        textView.setInputType(InputType.TYPE_CLASS_NUMBER);
        textView.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        customizationContainer.addView(textView);

        datas.put(textView, row);
    }

    /**
     * An info row only shows row.info with a 16dp top margin. It is not put in datas, so validate
     * and sendData skip it.
     */
    private void buildTextView(FormRow row) {
        TextView textView = new TextView(FormsDetailV2Activity.this);
        textView.setText(row.info);
        textView.setTextAppearance(this, R.style.BlackText);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextColor(this.getColor(R.color.text_generals));
        } else {
            textView.setTextColor(this.getResources().getColor(R.color.text_generals));
        }
        int padding = Utils.dpToPx(this, 16);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, padding, 0, 0);
        textView.setLayoutParams(params);


        customizationContainer.addView(textView);
    }

    /**
     * A date row is an EditText that opens a date picker whenever it gains focus; the picked day
     * is written back as text.
     */
    private void buildDate(FormRow row) {
        int margins = Utils.dpToPx(this, 8);
        int padding = Utils.dpToPx(this, 16);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, margins * 2, 0, margins);

        TextView labelField = new TextView(FormsDetailV2Activity.this);
        labelField.setText(row.label);
        labelField.setLayoutParams(params);
        labelField.setTextAppearance(this, R.style.BlackTextBold);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            labelField.setTextColor(this.getColor(R.color.text_generals));
        } else {
            labelField.setTextColor(this.getResources().getColor(R.color.text_generals));
        }

        customizationContainer.addView(labelField);

        EditText textView = new EditText(FormsDetailV2Activity.this);
        textView.setBackground(this.getDrawable(R.drawable.form_fields_borders_light_bck));

        textView.setHint(row.placeholder);
        if (!row.defaultValue.isEmpty())
            textView.setText(row.defaultValue);

        if (row.isMultiLine) {
            textView.setMinLines(5);
        }

        textView.setTextAppearance(this, R.style.BlackText);
        textView.setPadding(padding, padding, padding, padding);

        textView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The picker always opens on today's date, not on a date already typed in the
                    // field.
                    Calendar mcurrentDate = Calendar.getInstance();
                    int mYear = mcurrentDate.get(Calendar.YEAR);
                    int mMonth = mcurrentDate.get(Calendar.MONTH);
                    int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

                    DatePickerDialog mDatePicker = new DatePickerDialog(FormsDetailV2Activity.this, (datepicker, selectedyear, selectedmonth, selectedday) -> {
                        // DatePicker months are zero-based, hence the +1: picking day 5 with month
                        // index 2 writes "5/3/" followed by the year, with no zero padding.
                        textView.setText(selectedday + "/" + (selectedmonth + 1) + "/" + selectedyear);
                    }, mYear, mMonth, mDay);
                    mDatePicker.show();
                }
            }
        });
        // The date input class still lets the user type a date by hand in place of the picker.
        textView.setInputType(InputType.TYPE_CLASS_DATETIME);
        textView.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        customizationContainer.addView(textView);

        datas.put(textView, row);
    }

    /**
     * A checkbox row shows one CheckBox with an 8dp top margin, tinted with the app's primary
     * color.
     */
    private void buildCheckBox(FormRow row) {
        CheckBox checkBox = new CheckBox(FormsDetailV2Activity.this);
        checkBox.setText(row.info);
        int padding = Utils.dpToPx(this, 8);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, padding, 0, 0);
        checkBox.setLayoutParams(params);


        // The label replaces the text set from row.info just above, so the label is what appears.
        checkBox.setText(row.label);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkBox.setTextColor(this.getColor(R.color.text_generals));
        } else {
            checkBox.setTextColor(this.getResources().getColor(R.color.text_generals));
        }
        checkBox.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        checkBox.setButtonTintList(ColorStateList.valueOf(myCityApplication.PRIMARY_COLOR));


        customizationContainer.addView(checkBox);

        // Registered so validate can enforce its required flag and sendData can send its checked
        // state.
        datas.put(checkBox, row);
    }

    /**
     * A select row is a bold label plus a Spinner wrapped in a white FrameLayout. The FrameLayout,
     * not the Spinner, goes into datas, and sendData takes its first child as the Spinner.
     */
    private void buildSelect(FormRow row) {
        int margins = Utils.dpToPx(this, 16);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 16dp above the label and half that, 8dp, below it.
        params.setMargins(0, margins, 0, margins / 2);

        TextView selectLabel = new TextView(FormsDetailV2Activity.this);
        selectLabel.setText(row.label);
        selectLabel.setLayoutParams(params);
        selectLabel.setTextAppearance(this, R.style.BlackTextBold);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            selectLabel.setTextColor(this.getColor(R.color.text_generals));
        } else {
            selectLabel.setTextColor(this.getResources().getColor(R.color.text_generals));
        }
        customizationContainer.addView(selectLabel);

        FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundColor(Color.WHITE);
        Spinner spinner = new Spinner(FormsDetailV2Activity.this);
        spinner.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // row.dataOptions must be non-null for a select row; its size sets the number of
                // choices.
                return row.dataOptions.size();
            }

            @Override
            public Object getItem(int position) {
                return row.dataOptions.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Ids are just positions, so they follow the order of dataOptions.
                return position;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = new TextView(FormsDetailV2Activity.this);
                }

                TextView labelField = (TextView) convertView;
                labelField.setTextAppearance(FormsDetailV2Activity.this, R.style.BlackText);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    labelField.setTextColor(FormsDetailV2Activity.this.getColor(R.color.text_generals));
                } else {
                    labelField.setTextColor(FormsDetailV2Activity.this.getResources().getColor(R.color.text_generals));
                }

                int padding = Utils.dpToPx(FormsDetailV2Activity.this, 16);

                convertView.setPadding(padding, padding, padding, padding);

                labelField.setText(row.dataOptions.get(position).text);

                return convertView;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = new TextView(FormsDetailV2Activity.this);
                }

                convertView.setBackground(FormsDetailV2Activity.this.getDrawable(R.drawable.form_fields_borders_light_bck));

                TextView labelField = (TextView) convertView;
                labelField.setTextAppearance(FormsDetailV2Activity.this, R.style.BlackText);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    labelField.setTextColor(FormsDetailV2Activity.this.getColor(R.color.text_generals));
                } else {
                    labelField.setTextColor(FormsDetailV2Activity.this.getResources().getColor(R.color.text_generals));
                }

                int padding = Utils.dpToPx(FormsDetailV2Activity.this, 16);

                convertView.setPadding(padding, padding, padding, padding);

                labelField.setText(row.dataOptions.get(position).text);

                return convertView;
            }
        });


        layout.addView(spinner);
        customizationContainer.addView(layout);
        // The wrapper is the key; validate and sendData both recognise select rows by their
        // FrameLayout class.
        datas.put(layout, row);
    }

    /**
     * A file row inflates the upload layout under a label and wraps it in a LayoutFileUploader
     * that holds the picked Uris. The view goes into datas and the uploader into files under
     * row.name, which is how sendData and validate reach the chosen files.
     */
    private void buildFile(FormRow row) {
        int margins = Utils.dpToPx(this, 16);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, margins, 0, 0);

        View fileView = LayoutInflater.from(this).inflate(R.layout.layout_file_upload, null, false);

        TextView selectLabel = new TextView(FormsDetailV2Activity.this);
        selectLabel.setText(row.label);
        selectLabel.setLayoutParams(params);
        selectLabel.setTextAppearance(this, R.style.BlackTextBold);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            selectLabel.setTextColor(this.getColor(R.color.text_generals));
        } else {
            selectLabel.setTextColor(this.getResources().getColor(R.color.text_generals));
        }
        customizationContainer.addView(selectLabel);

        customizationContainer.addView(fileView);

        LayoutFileUploader layoutFile = new LayoutFileUploader(FormsDetailV2Activity.this, fileView);
        layoutFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser opens only when storage permission is already granted, or from
                // Android 11 on, where it is never granted. Otherwise this tap only asks for the
                // permission (request code 69), and the user must tap again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || ContextCompat.checkSelfPermission(FormsDetailV2Activity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // Records which row asked, so the Uri coming back in onActivityResult is added
                    // to this row's uploader.
                    lastFileSelected = row.name;
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");

                    Intent intentChooser = Intent.createChooser(intent, "Seleziona allegati");
                    startActivityForResult(intentChooser, Env.REQUEST_CODE_PICK_FILE);
                } else {
                    ActivityCompat.requestPermissions(FormsDetailV2Activity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 69);
                }
            }
        });
        datas.put(fileView, row);
        files.put(row.name, layoutFile);
    }

    /**
     * Fills the static part of the screen from info: login label, title, HTML description, send
     * button and the confirmation mail field.
     */
    private void setupView() {
        // The label is told whether this form needs an authenticated user.
        new LoginLabel(FormsDetailV2Activity.this, info.authentication_required == 1, loginView);


        this.title.setVisibility(View.VISIBLE);

        this.title.setText(info.title);
        // The custom client hands every link tapped in the description to another app.
        this.description.setWebViewClient(new myWebViewClient());
        this.description.getSettings().setAllowFileAccess(true);
        this.description.getSettings().setPluginState(WebSettings.PluginState.ON);
        this.description.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        this.description.getSettings().setLoadWithOverviewMode(true);
        this.description.getSettings().setUseWideViewPort(true);
        this.description.getSettings().setJavaScriptEnabled(true);
        this.description.getSettings().setMediaPlaybackRequiresUserGesture(false);
        this.description.getSettings().setAllowContentAccess(true);
        this.description.getSettings().setLoadsImagesAutomatically(true);
        this.description.getSettings().setDomStorageEnabled(true);
        this.description.setWebChromeClient(new WebChromeClient());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.description.getSettings().setAllowUniversalAccessFromFileURLs(false);
            this.description.getSettings().setAllowFileAccessFromFileURLs(false);
        }
        this.description.setVerticalScrollBarEnabled(false);
        this.description.setHorizontalScrollBarEnabled(false);
        this.description.setVisibility(View.VISIBLE);
        // Replaces the #TEXT marker in the field itself, so only the first call finds a marker to
        // replace.
        bodyHtml = bodyHtml.replace("#TEXT", info.body);
        // The asset base URL lets relative references in the HTML, such as asset images, resolve
        // against the app assets.
        this.description.loadDataWithBaseURL("file:///android_asset/", bodyHtml, "text/html", "UTF-8", null);

        this.customizationContainer.setVisibility(View.VISIBLE);
        this.ctaLayout.setVisibility(View.VISIBLE);
        this.ctaLabel.setTextColor(myCityApplication.PRIMARY_COLOR);
        this.ctaLayout.getBackground().setTint(myCityApplication.PRIMARY_COLOR);
        // The send button only starts validation; nothing is sent until the user confirms the
        // dialog.
        this.ctaLayout.setOnClickListener(v -> startUpload());

        // A logged-in user's mail is put in the field, so the mail check in validate passes
        // without typing.
        if (!myCityApplication.isUserGuest) {
            this.userMail.setText(myCityApplication.user.email);
        }

        // The mail field and its label are hidden for a logged-in user or when the form needs
        // login; validate still checks the field's text.
        if ((myCityApplication.user != null && !myCityApplication.isUserGuest) || info.authentication_required == 1) {
            this.userMail.setVisibility(View.GONE);
            this.mailTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Nothing happens when validate fails, since validate has already marked the problem; on
     * success the user must confirm before sendData runs.
     */
    private void startUpload() {
        if (validate()) {
            new AlertDialog.Builder(this).setTitle("Conferma").setMessage("Confermi l'invio dei dati inseriti?").setPositiveButton("CONFERMA", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    sendData();
                }
            }).setNegativeButton("ANNULLA", (dialog, which) -> {
                dialog.dismiss();
            }).create().show();
        }
    }

    /**
     * Builds the multipart body from the container in child order: one FormUserData per field row,
     * plus one "attachments[]" part per picked file, then posts it.
     */
    private void sendData() {
        // The send button stays hidden while the request runs; showSuccess and showError show it
        // again.
        progressBar.setVisibility(View.VISIBLE);
        ctaLayout.setVisibility(View.GONE);
        List<FormUserData> dataList = new ArrayList<>();

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        for (int i = 0; i < customizationContainer.getChildCount(); i++) {
            View v = customizationContainer.getChildAt(i);
            FormUserData data = new FormUserData();
            // Null for label and info TextViews, but those match none of the class checks below,
            // so row is only read for registered fields.
            FormRow row = datas.get(v);
            // Text, email, number and date rows all land here, each sending its current text.
            if (v instanceof EditText) {
                data.label = row.label;
                data.type = row.type;
                data.value = ((EditText) v).getText().toString();
                dataList.add(data);
            }
            if (v instanceof FrameLayout) {
                data.label = row.label;
                data.type = row.type;
                // The value is the text of the option at the Spinner's selected position; with
                // position 2 selected it is dataOptions.get(2).text.
                data.value = row.dataOptions.get(((Spinner) ((FrameLayout) v).getChildAt(0)).getSelectedItemPosition()).text;
                dataList.add(data);
            }
            if (v instanceof CheckBox) {
                data.label = row.label;
                data.type = row.type;
                // A checkbox sends a boolean, not a string, as its value.
                data.value = ((CheckBox) v).isChecked();
                dataList.add(data);
            }
            // File rows are recognised by a LinearLayout child; each picked Uri becomes one
            // attachment part.
            if (v instanceof LinearLayout) {
                data.label = row.label;
                data.type = row.type;
                data.value = "";

                for (Uri uri : this.files.get(row.name).getFiles()) {

                    // The value is overwritten for each file, so it ends as the last file's name:
                    // with a.pdf then b.jpg it is "b.jpg", though both files are attached. With no
                    // files it stays "".
                    data.value = NavigationManager.getFileName(FormsDetailV2Activity.this, uri);

                    String filePath = Utils.getFileFromUri(FormsDetailV2Activity.this, uri);
                    File file = new File(filePath);

                    // When the path resolved from the Uri names no existing file, the Uri string
                    // itself is tried as a path.
                    if (!file.exists()) {
                        file = new File(uri.toString());
                    }

                    builder.addFormDataPart("attachments[]", file.getName(), RequestBody.create(MultipartBody.FORM, file));
                }
                dataList.add(data);
            }
        }

        // Gson writes the wrapper's field name, so the part holds a JSON object with a "data"
        // array of the collected rows.
        builder.addFormDataPart("form_user_data", new Gson().toJson(new UploadItem(dataList)));

        // The confirmation mail part is only added when the field holds text.
        if (this.userMail.getText() != null && !this.userMail.getText().toString().isEmpty()) {
            builder.addFormDataPart("email_confirmation", this.userMail.getText().toString());
        }

        myCityApplication.api.formUserData(myCityApplication.city.id, info.id, builder.build()).enqueue(new Callback<APIResponse<Info>>() {
            @Override
            public void onResponse(Call<APIResponse<Info>> call, Response<APIResponse<Info>> response) {
                if (APIUtils.checkAPIResponseNoDialog(FormsDetailV2Activity.this, call, this, response)) {
                    showSuccess();
                } else {
                    try {
                        // A rejected send shows the raw error body; if reading it fails, the IO
                        // error message is shown instead.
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
     * Shows the button again and reports success; pressing OK closes the activity.
     */
    private void showSuccess() {
        progressBar.setVisibility(View.GONE);
        ctaLayout.setVisibility(View.VISIBLE);
        new AlertDialog.Builder(this).setMessage("Invio effettuato con successo").setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).create().show();
    }

    /**
     * Shared by a failed structure load, a failed or rejected send, and a missing required
     * attachment. It shows the button again and leaves the screen open.
     */
    private void showError(String message) {
        progressBar.setVisibility(View.GONE);
        ctaLayout.setVisibility(View.VISIBLE);
        new AlertDialog.Builder(this).setTitle("Errore").setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Checks run in a fixed order and stop at the first failure: login, privacy box, mail, then
     * each field row top to bottom. setError("") shows the error mark with no text, and
     * requestFocus moves to that field.
     */
    private boolean validate() {
        // A guest on a form that needs login gets the no-auth screen before any field is checked.
        if (info.authentication_required == 1 && myCityApplication.isUserGuest) {
            Utils.showNoAuthFragment(this);
            return false;
        }

        if (!privacyCheckbox.isChecked()) {
            privacyCheckbox.setError("");
            privacyCheckbox.requestFocus();
            return false;
        }

        Editable mail = userMail.getText();
        // The mail must match the platform's email pattern; null or empty text fails too.
        if (mail == null || TextUtils.isEmpty(mail) || !Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
            userMail.setError("Inserire una mail valida");
            return false;
        } else {
            for (int i = 0; i < customizationContainer.getChildCount(); i++) {
                View v = customizationContainer.getChildAt(i);
                FormRow row = datas.get(v);
                // Every EditText in the container was put in datas by its builder, so row is set
                // here; a required field fails when its text is empty.
                if (v instanceof EditText
                        && row.required) {
                    EditText field = ((EditText) v);
                    if (field.getText().length() == 0) {
                        field.setError("");
                        field.requestFocus();
                        return false;
                    }
                }

                // A required checkbox row fails unless it is ticked.
                if (v instanceof CheckBox && row.required) {
                    CheckBox box = ((CheckBox) v);
                    if (!box.isChecked()) {
                        box.setError("");
                        box.requestFocus();
                        return false;
                    }
                }

                // check file
                if (row != null) {
                    if (row.type.equalsIgnoreCase("file")) {
                        LayoutFileUploader layout = this.files.get(row.name);
                        if (layout == null || layout.getFiles().isEmpty()) {
                            if (row.required) {
                                // Unlike the other fields, a missing attachment is reported in a
                                // dialog naming the row's label.
                                showError("Allegare il file " + row.label);
                                return false;
                            }
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Handles the attachment chooser: a picked Uri is added to the uploader of the row whose tap
     * opened it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // attachment picked from the chooser
        if (requestCode == Env.REQUEST_CODE_PICK_FILE) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                // files.get uses the row name saved before the chooser opened; data.getData() is
                // the Uri of the chosen item.
                this.files.get(lastFileSelected).addFile(uri);
            }
            // Cleared whether the pick succeeded or was cancelled, so a stale row name is not
            // reused.
            lastFileSelected = "";
        }
    }

    /**
     * Wrapper so the JSON sent as form_user_data is an object with a "data" list instead of a bare
     * array.
     */
    class UploadItem {
        List<FormUserData> data;

        public UploadItem(List<FormUserData> data) {
            this.data = data;
        }
    }

    /**
     * Sends every link tapped in the description out of the WebView: mail links to a mail chooser,
     * tel links to the dialer, all others to a browser.
     */
    public class myWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A mailto link: the address is whatever follows the first ':'.
            if (url.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                String email = url.substring(url.indexOf(":") + 1);
                intent.setData(Uri.fromParts("mailto", email, null));
                startActivity(Intent.createChooser(intent, "Send email..."));
                return true;
            } else if (url.contains("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            } else {
                if (!url.startsWith("http://") && !url.startsWith("https://"))
                    url = "http://" + url;
                Intent intentbrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intentbrowser);
                // Returning true in every branch means the WebView itself never loads a tapped
                // link.
                return true;
            }
        }
    }


}
