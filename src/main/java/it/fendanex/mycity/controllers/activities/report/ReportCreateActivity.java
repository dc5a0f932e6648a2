/*
 * Lets the user compose a city report (category, title, description, optional photos and a
 * location) and submits it as a multipart form. Categories are fetched on creation and fill the
 * spinner after a leading no-choice row, so spinner position p maps to reportCategories index p−1.
 * The location comes either from the location listener, which reverse-geocodes each fix into the
 * address field, or from an autocomplete suggestion, whose Places lookup yields coordinates. Both
 * paths write latitude and longitude and redraw the map marker. Submitting goes through the guest
 * check, form validation and a confirmation dialog, then posts a progress notification, enqueues
 * the upload and finishes the activity. The upload callback later replaces that notification with
 * the outcome.
 */
package it.fendanex.mycity.controllers.activities.report;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import it.fendanex.mycity.R;
import it.fendanex.mycity.api.APIResponse;
import it.fendanex.mycity.api.APIUtils;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.util.Env;
import it.fendanex.mycity.util.Utils;
import it.fendanex.mycity.util.imagepicker.ImagePicker;
import it.fendanex.mycity.view.adapters.CustomAutoCompleteAdapter;
import it.fendanex.mycity.view.adapters.ReportCategoryAdapter;
import it.fendanex.mycity.view.adapters.ReportImagePickedAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportCreateActivity extends MyCityActivity implements LocationListener, OnMapReadyCallback, ReportImagePickedAdapter.OnImagePickedSelectedListener, ReportImagePickedAdapter.PickImageListener {

    /**
     * Request code for the storage permission asked in pickImage; onActivityResult also compares
     * against it to decide which results go to the image picker.
     */
    private static final int REQUEST_CODE_SHOW_PICTURES = 69;
    Toolbar toolbar;
    AutoCompleteTextView address;
    EditText title;
    EditText description;
    Spinner category;
    MapView mapView;
    RecyclerView recyclerView;

    TextView ctaLabel;

    ImageView gpsButton;


    private Notification notification;
    /**
     * Set by showUploadNotification and again by showFinalNotification; updateNotificationBar
     * reads the builder and manager, so it needs showUploadNotification to have run first.
     */
    private NotificationManager notificationManager;
    private Notification.Builder notificationBuilder;

    private GoogleMap googleMap;
    /**
     * True once onMapReady has delivered the map; googleMap is null before that, and the
     * autocomplete path checks this flag before calling setPoi.
     */
    private boolean isMapInited;
    private ImagePicker imagePicker;

    /**
     * Created lazily on the first tracking start that has permission, and kept for later starts
     * and for removeUpdates.
     */
    private LocationManager service;
    private String provider;
    /**
     * Both coordinates stay 0 until a fix or a place lookup arrives; startUpload treats 0 as "no
     * location" and then sends no point.
     */
    private double latitude;
    private double longitude;
    /**
     * Shared by the progress and the final notification, so the final one replaces the progress
     * one instead of adding a second entry.
     */
    Integer notificationID = 100;


    View ctaLayout;

    /**
     * Makes the GPS button a toggle: a tap while tracking stops it, a tap while idle starts it.
     */
    private boolean isGpsTracking;

    private boolean isCategoriesDownloading;
    /**
     * Null until the category download succeeds; holds the list the spinner shows, possibly
     * filtered, so every lookup by spinner position uses index position − 1.
     */
    private List<Info> reportCategories;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_create);

        toolbar = findViewById(R.id.toolbar_simple);
        address = findViewById(R.id.activity_report_create_address);
        title = findViewById(R.id.activity_report_create_title);
        description = findViewById(R.id.activity_report_create_description);
        category = findViewById(R.id.activity_report_create_category);
        mapView = findViewById(R.id.activity_report_create_map_view);
        recyclerView = findViewById(R.id.activity_report_create_photos);
        ctaLabel = findViewById(R.id.activity_report_create_cta_label);
        gpsButton = findViewById(R.id.activity_report_create_address_icon);
        ctaLayout = findViewById(R.id.activity_report_create_cta_layout);

        initBackToolbar(toolbar, getString(R.string.toolbar_title_report_create));
        // The adapter shows a loading state until downloadReportCategory hands it the categories.
        category.setAdapter(new ReportCategoryAdapter(this));

        category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((ReportCategoryAdapter) category.getAdapter()).setPromptTitle(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new ReportImagePickedAdapter(this, this, this));

        // MapView needs the activity lifecycle forwarded to it, starting with onCreate before
        // getMapAsync; the later lifecycle overrides pass on resume, pause, low memory and
        // destroy.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        gpsButton.setOnClickListener(view -> {
            startGpsTracking();
        });

        // Focusing the address field stops tracking so later fixes don't overwrite what the user
        // is about to type.
        address.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    stopGpsTracking();
                }
            }
        });

        address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text set from a GPS fix is tagged, so it doesn't stop tracking
                if (address.getTag() == null) stopGpsTracking();
            }
        });
        final CustomAutoCompleteAdapter adapter = new CustomAutoCompleteAdapter(this);
        address.setAdapter(adapter);
        // Picking a suggestion resolves its place id to coordinates through onItemClickListener.
        address.setOnItemClickListener(onItemClickListener);

        ctaLayout.getBackground().setTint(myCityApplication.PRIMARY_COLOR);
        ctaLabel.setTextColor(myCityApplication.PRIMARY_COLOR);
        ctaLayout.setOnClickListener(view -> {

            // Guests are only blocked for a category that requires authentication. Position 0
            // means no category yet, so the check is skipped and showDialog reports the missing
            // choice; e.g. position 3 reads reportCategories.get(2).
            if (myCityApplication.user == null || myCityApplication.isUserGuest) {
                int categoryPosition = category.getSelectedItemPosition();
                if (categoryPosition > 0) {
                    Info categ = reportCategories.get(categoryPosition - 1);
                    if (categ.authentication_required == 1) {
                        Utils.showNoAuthFragment(this);
                        return;
                    }
                }
            }
            showDialog();
        });

        // Each picked image URI is added to the thumbnail strip's adapter, which is the list
        // startUpload later sends as photos.
        imagePicker = new ImagePicker(this, null, uri -> {
            ((ReportImagePickedAdapter) recyclerView.getAdapter()).addImage(uri);
        }, true, false);

        downloadReportCategory();
    }

    private void startGpsTracking() {
        // A second tap while tracking only stops it.
        if (isGpsTracking) {
            stopGpsTracking();
            return;
        }
        if (!checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION) || !checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            // After the request nothing starts tracking by itself; the user taps the button again
            // once permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, Env.REQUEST_CODE_PERMISSION);
        } else {
            if (service == null) {
                service = (LocationManager) getSystemService(LOCATION_SERVICE);
            }

            boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // With the GPS provider off, the location settings screen opens and tracking stays off
            // until the next tap.
            if (!enabled) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            } else {
                Criteria criteria = new Criteria();
                // An empty Criteria with enabledOnly false lets the manager pick any provider, not
                // necessarily GPS.
                provider = service.getBestProvider(criteria, false);
                android.location.Location location = service.getLastKnownLocation(provider);
                // The last known fix is applied at once so the marker and address appear before
                // the first live update.
                if (location != null) {
                    onLocationChanged(location);
                }

                // Updates at most every 400 ms and only after a move of at least 1 metre; this
                // activity is the listener, so removeUpdates(this) undoes it.
                service.requestLocationUpdates(provider, 400, 1, this);
                isGpsTracking = true;
                gpsButton.setColorFilter(myCityApplication.PRIMARY_COLOR);
            }
        }
    }

    private void stopGpsTracking() {
        // The flag is cleared only when a manager exists; the icon is reset to black in every
        // case, even when nothing was tracking.
        if (isGpsTracking) {
            if (service != null) {
                isGpsTracking = false;
                service.removeUpdates(this);
            }
        }
        gpsButton.setColorFilter(Color.BLACK);
    }

    private void showDialog() {
        // Validation order: the category first, then the title; the description may be empty.
        if (category.getSelectedItemPosition() == 0) {
            Utils.showDialog(this, "Attenzione", "Scegli la categoria della segnalazione per aiutare i nostri uffici ad identificare e risolvere il problema");
            return;
        }
        if (title.getText().toString().isEmpty()) {
            title.setError("Inserisci il titolo");
            title.requestFocus();
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Conferma invio")
                .setMessage("La segnalazione sarà inviata all'ufficio di competenza e potrai seguirne lo stato nella sezione \"Le mie segnalazioni\" sull'app. Riceverai una notifica di avviso per gli aggiornamenti.")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The upload runs after finish(); its callback only posts notifications,
                        // and all form values are read before the request is enqueued.
                        showUploadNotification();
                        startUpload();

                        finish();
                    }
                })
                .setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    private void startUpload() {

        MultipartBody.Builder builder = new MultipartBody.Builder();

        builder.setType(MultipartBody.FORM);

        List<Uri> images = ((ReportImagePickedAdapter) recyclerView.getAdapter()).getImages();

        addImagesToRequestBody(builder, images);

        // The text fields are sent as form parts next to the photos; scenario_id is the current
        // city's id.
        builder.addFormDataPart("title", title.getText().toString());
        builder.addFormDataPart("body", description.getText().toString());
        builder.addFormDataPart("scenario_id", "" + myCityApplication.city.id);

        // If either coordinate is exactly 0 the report goes without a point; otherwise one point
        // is sent together with the address field's current text.
        if (latitude != 0 && longitude != 0) {
            builder.addFormDataPart("pois[0][latitude]", "" + latitude);
            builder.addFormDataPart("pois[0][longitude]", "" + longitude);
            builder.addFormDataPart("pois[0][address]", "" + address.getText().toString());
        }

        // showDialog has already rejected position 0, so the index is at least 0.
        builder.addFormDataPart("category_id", "" + reportCategories.get(category.getSelectedItemPosition() - 1).id);

        myCityApplication.api.submitReport(myCityApplication.city.id, builder.build()).enqueue(new Callback<APIResponse<Info>>() {
            @Override
            public void onResponse(Call<APIResponse<Info>> call, Response<APIResponse<Info>> response) {
                // A response that fails the API check counts as a failed upload and produces the
                // failure notification.
                if (!APIUtils.checkAPIResponseNoDialog(ReportCreateActivity.this, call, this, response)) {
                    try {
                        response.errorBody().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    showFinalNotification(false);
                } else {

                    showFinalNotification(true);
                }
            }

            @Override
            public void onFailure(Call<APIResponse<Info>> call, Throwable t) {

                showFinalNotification(false);
                t.printStackTrace();
            }
        });
    }

    private MultipartBody.Builder addImagesToRequestBody(MultipartBody.Builder builder, List<Uri> images) {
        // Photos are numbered in adapter order: two images become parts photos[0] and photos[1].
        for (int i = 0, imagesSize = images.size(); i < imagesSize; i++) {
            String fileAbsolutePath = Utils.getFileFromUri(this, images.get(i));
            File file = new File(fileAbsolutePath);

            // When the path resolved from the URI doesn't exist, the URI string itself is tried as
            // a file path.
            if (!file.exists()) {
                file = new File(images.get(i).toString());
            }

            RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);

            builder.addFormDataPart("photos[" + i + "]", file.getName(), fileBody);

        }
        return builder;
    }

    private void showUploadNotification() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new Notification.Builder(getApplicationContext());
        // Ongoing, so the user can't swipe it away while sending; the progress bar starts at 0 of
        // 100.
        notificationBuilder
                .setOngoing(true)
                .setContentTitle("Invio segnalazione")
                .setContentText("Invio della segnalazione in corso....")
                .setColor(myCityApplication.PRIMARY_COLOR)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setProgress(100, 0, false);
        notification = notificationBuilder.build();

        // Notification channels exist only from Android O onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "my_channel_02";
            NotificationChannel channel = new NotificationChannel(channelId,
                    "mycity",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationBuilder.setChannelId(channelId);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(notificationID, notification);
    }

    private void showFinalNotification(boolean completed) {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new Notification.Builder(getApplicationContext());
        // Not ongoing, so the result can be dismissed; the title and text depend only on the
        // completed flag.
        notificationBuilder
                .setContentTitle(completed ? "Caricamento completato" : "Caricamento non riuscito")
                .setColor(myCityApplication.PRIMARY_COLOR)
                .setContentText(completed ? "Invio della segnalazione completato con successo" : "Invio della segnalazione non riuscito")
                .setSmallIcon(R.mipmap.ic_launcher);
        notification = notificationBuilder.build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "my_channel_02";
            NotificationChannel channel = new NotificationChannel(channelId,
                    "mycity",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationBuilder.setChannelId(channelId);
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(notificationID, notification);
    }

    private void updateNotificationBar(int progress) {
        // Progress is out of 100; for example 40 shows the bar 40% full under the same id.
        notificationBuilder.setProgress(100, progress, false);
        notification = notificationBuilder.build();
        notificationManager.notify(notificationID, notification);
    }

    private void setPoi() {
        // Clearing first keeps a single marker on the map; this needs googleMap set by onMapReady.
        googleMap.clear();
        MarkerOptions marker = new MarkerOptions().position(
                new LatLng(latitude, longitude));
        googleMap.addMarker(marker);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(marker.getPosition());

        builder.build();

        // Centres on the marker at zoom level 16.
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 16);

        googleMap.animateCamera(cu);
        googleMap.getUiSettings().setZoomGesturesEnabled(true);
    }

    private void downloadReportCategory() {
        // The adapter keeps showing its loading state until a successful response replaces it.
        isCategoriesDownloading = true;
        ((ReportCategoryAdapter) category.getAdapter()).setLoading(isCategoriesDownloading);

        myCityApplication.api.reportCategories(myCityApplication.city.id).enqueue(new Callback<APIResponse<List<Info>>>() {
            @Override
            public void onResponse(Call<APIResponse<List<Info>>> call, Response<APIResponse<List<Info>>> response) {
                if (APIUtils.checkAPIResponseNoDialog(ReportCreateActivity.this, call, this, response)) {
                    isCategoriesDownloading = false;
                    reportCategories = response.body().getData();
                    List<Info> categories = response.body().getData();
                    // Cities whose scenario is not authenticable never show categories that need
                    // login. E.g. [A(0), B(1), C(0)] by authentication_required becomes [A, C],
                    // and this same filtered list feeds both the spinner and later lookups, so
                    // positions and ids stay aligned.
                    if (!myCityApplication.city.isScenarioAuthenticable()) {
                        List<Info> filteredCateg = new ArrayList<>();
                        for (Info cate : categories
                        ) {
                            if (cate.authentication_required == 0) {
                                filteredCateg.add(cate);
                            }
                        }
                        reportCategories = filteredCateg;
                    }
                    ((ReportCategoryAdapter) category.getAdapter()).setLoading(isCategoriesDownloading, reportCategories);

                }
            }

            @Override
            public void onFailure(Call<APIResponse<List<Info>>> call, Throwable t) {

            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Only after this may place lookups move the marker.
        isMapInited = true;
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Stopping on pause keeps location updates from running in the background; tracking
        // doesn't restart on resume.
        stopGpsTracking();
    }

    private AdapterView.OnItemClickListener onItemClickListener = (listView, view, position, id) -> {
        final CustomAutoCompleteAdapter adapter = (CustomAutoCompleteAdapter) listView.getAdapter();
        // The Places client comes from the suggestion adapter, so lookups go through the same
        // client that produced the suggestions.
        PlacesClient mGeoDataClient = adapter.getGeoDataClient();

        String myPlace = ((CustomAutoCompleteAdapter.PlaceItem) listView.getItemAtPosition(position)).placeId;
        // Specify the fields to return.
        List<Place.Field> placeFields = new ArrayList<>();
        // Only the coordinates are requested; the address text already comes from the chosen
        // suggestion.
        placeFields.add(Place.Field.LAT_LNG);
        FetchPlaceRequest request = FetchPlaceRequest.builder(myPlace, placeFields).build();
        mGeoDataClient.fetchPlace(request).addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
            @Override
            public void onSuccess(FetchPlaceResponse fetchPlaceResponse) {
                Place place = fetchPlaceResponse.getPlace();
                // If the map isn't ready yet, the fetched coordinates are dropped and latitude and
                // longitude keep their old values.
                if (isMapInited) {
                    latitude = place.getLatLng().latitude;
                    longitude = place.getLatLng().longitude;
                    setPoi();
                }
            }
        });
    };

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void pickImage() {

        // Without storage permission the picker isn't opened; the grant arrives in
        // onRequestPermissionsResult with REQUEST_CODE_SHOW_PICTURES.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_SHOW_PICTURES);

        } else {
            imagePicker.choosePicture();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result whose request code differs from REQUEST_CODE_SHOW_PICTURES goes to the
        // image picker.
        if (requestCode != REQUEST_CODE_SHOW_PICTURES) {
            imagePicker.handleActivityResult(resultCode, requestCode, data);
        } else {
            if (requestCode == Env.REQUEST_CODE_PERMISSION && resultCode == Activity.RESULT_OK) {
                startGpsTracking();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result, the location request from startGpsTracking included, is passed
        // to the picker; nothing here starts GPS tracking.
        imagePicker.handlePermission(requestCode, grantResults);
    }

    @Override
    public void onImagePickedSelected(Uri uri, ImageView imageView) {

    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // The marker moves even if geocoding below fails, so the coordinates can change while
            // the address text stays as it was.
            setPoi();

            Geocoder gcd = new Geocoder(this, Locale.getDefault());
            List<Address> addresses;
            try {
                // Asks for one result and uses its first address line.
                addresses = gcd.getFromLocation(latitude, longitude, 1);
                if (addresses != null && addresses.size() > 0) {
                    String lastKnownPlacemark = addresses.get(0).getAddressLine(0);
                    // The tag is cleared right after setText so later edits by the user, which see
                    // a null tag, do stop tracking.
                    address.setTag("by_location");
                    address.setText(lastKnownPlacemark);
                    address.setTag(null);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Provider state changes are ignored; the GPS provider is checked only when tracking starts.
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
}
