/*
 * Shows the detail screen for one report passed in the launching intent under the key "INFO".
 * onCreate binds the views, asks for the map asynchronously and fills the text, category, status
 * and like button from that intent copy. It then requests the full report from the API, and
 * reportCallback replaces the report field with the server copy and redraws status, city reply,
 * category, gallery, attachments and map. The map and the API reply can arrive in either order, so
 * onMapReady and initPois each check the other's state, and whichever comes last places the
 * marker. Tapping an attachment starts a system download, and tapping a gallery image opens the
 * full-screen viewer.
 */
package it.fendanex.mycity.controllers.activities.report;

import android.Manifest;
import android.app.DownloadManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.appbar.AppBarLayout;

import it.fendanex.mycity.R;
import it.fendanex.mycity.api.APIResponse;
import it.fendanex.mycity.api.APIUtils;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.model.Media;
import it.fendanex.mycity.model.Poi;
import it.fendanex.mycity.util.Env;
import it.fendanex.mycity.util.SharableManager;
import it.fendanex.mycity.util.Utils;
import it.fendanex.mycity.view.adapters.GalleryMediaAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportDetailActivity extends MyCityActivity implements OnMapReadyCallback,
        GalleryMediaAdapter.OnMediaImageSelectedListener, GalleryMediaAdapter.OnMediaVideoSelectedListener {

	AppBarLayout appBarLayout;

	Toolbar toolbar;

	ImageView reportCategoryIcon;
	TextView reportCategoryText;

	TextView statusDate;
	ImageView statusIcon;
	TextView statusLabel;
	LinearLayout statusLayout;

	TextView createdAt;
	TextView title;
	TextView attachmentsLabel;
	LinearLayout attachmentsLayout;
	WebView description;

	RecyclerView galleryRecyclerView;

	View likeCta;

	TextView reply;
	LinearLayout replyLayout;

	private SupportMapFragment supportMapFragment;
	private GoogleMap googleMap;
	/**
	 * Set once onMapReady has run; initPois draws markers only when this is true and googleMap is
	 * set.
	 */
	private boolean mapInited;

	/**
	 * Holds the copy deserialized from the intent at first, then the server response. Every init
	 * method reads it, so it must be non-null before they run.
	 */
	private Info report;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_report_detail);
		appBarLayout = findViewById(R.id.activity_detail_report_appbar);
		toolbar = findViewById(R.id.toolbar_simple);
		reportCategoryIcon = findViewById(R.id.activity_detail_report_category_icon);
		reportCategoryText = findViewById(R.id.activity_detail_report_category_text);
		statusDate = findViewById(R.id.activity_detail_report_status_date);
		statusIcon = findViewById(R.id.activity_detail_report_status_icon);
		statusLabel = findViewById(R.id.activity_detail_report_status_label);
		statusLayout = findViewById(R.id.activity_detail_report_status_layout);
		createdAt = findViewById(R.id.activity_detail_report_created_at);
		title = findViewById(R.id.activity_detail_report_title);
		attachmentsLabel = findViewById(R.id.activity_detail_report_attachments_label);
		attachmentsLayout = findViewById(R.id.activity_detail_report_attachments_layout);
		description = findViewById(R.id.activity_detail_report_description);
		galleryRecyclerView = findViewById(R.id.activity_detail_report_gallery);
		likeCta = findViewById(R.id.item_share_report_like_layout);
		reply = findViewById(R.id.activity_report_detail_city_reply_message);
		replyLayout = findViewById(R.id.activity_report_detail_city_reply_layout);

		// The map fragment is found by tag in the inflated layout, and getMapAsync later calls
		// onMapReady on this activity.
		SupportMapFragment mapFrag = (SupportMapFragment)getSupportFragmentManager().findFragmentByTag(getString(R.string.fragment_map_tag));
		supportMapFragment = mapFrag;
		mapFrag.getMapAsync(this);

		toolbar.setBackground(myCityApplication.createGradientDrawable());
		initBackToolbar(toolbar, getString(R.string.toolbar_title_reports));

		// Without the "INFO" extra the screen stays empty: report stays null and no API request is
		// sent.
		if(getIntent().getExtras()==null || !getIntent().getExtras().containsKey("INFO")) {
			return;
        }

		report = (Info) getIntent().getExtras().getSerializable("INFO");
		initBaseContents(report.getCreatedAtDateDisplay(), report.title, report.body);
		initCategory();
		initReportStatus();
		SharableManager.drawLikeForReport(likeCta, report, this);
		// When the city scenario is not authenticable the like button is hidden, but its click
		// listener is still attached below.
		if (!myCityApplication.city.isScenarioAuthenticable())
			likeCta.setVisibility(View.INVISIBLE);
		// The like toggle goes through SharableManager; the reply is only passed to APIUtils'
		// check, and a network failure is ignored.
		likeCta.setOnClickListener(v -> SharableManager.toggleLikeAPI(likeCta, report, this,
				new Callback<APIResponse<Info>>() {
					@Override
					public void onResponse(Call<APIResponse<Info>> call, Response<APIResponse<Info>> response) {
						APIUtils.checkAPIResponseNoDialog(ReportDetailActivity.this, call, this, response);
					}

					@Override
					public void onFailure(Call<APIResponse<Info>> call, Throwable t) {

					}
				}));
		// Fetches the full report; reportCallback fills in gallery, attachments, city reply and
		// map from that reply.
		myCityApplication.api.reportDetail(myCityApplication.city.id, report.id).enqueue(reportCallback);
	}

	/**
	 * Picks one state in a fixed order: rejected, then completed, then taken over, then plain
	 * created. A report with both rejected_at and completed_at therefore shows as rejected. Each
	 * branch sets the icon, label and background, and turns the server date pattern yyyy-MM-dd
	 * HH:mm:ss into the weekday, day, month and year form. If parsing fails, the status still
	 * shows but the date text is left as it was.
	 */
	private void initReportStatus() {

		statusLayout.setVisibility(View.VISIBLE);

		if (report.rejected_at != null) {
			statusIcon.setImageResource(R.drawable.ic_action_segnalazioni_respinta);
			statusLabel.setText(R.string.report_status_rejected);
			statusLayout.setBackgroundColor(getResources().getColor(R.color.report_status_rejected));

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date d = sdf.parse(report.rejected_at);
				final SimpleDateFormat f = new SimpleDateFormat("E, dd MMM yyyy");
				statusDate.setText(f.format(d));

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		else if (report.completed_at != null) {
			statusIcon.setImageResource(R.drawable.ic_action_segnalazioni_risolta);
			statusLabel.setText(R.string.report_status_completed);
			statusLayout.setBackgroundColor(getResources().getColor(R.color.report_status_completed));

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date d = sdf.parse(report.completed_at);
				final SimpleDateFormat f = new SimpleDateFormat("E, dd MMM yyyy");
				statusDate.setText(f.format(d));

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		else if (report.taken_over_at != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {

				Date d = sdf.parse(report.taken_over_at);
				final SimpleDateFormat f = new SimpleDateFormat("E, dd MMM yyyy");
				statusDate.setText(f.format(d));

			} catch (ParseException e) {
				e.printStackTrace();
			}
			statusIcon.setImageResource(R.drawable.ic_action_segnalazioni_attesa);
			statusLabel.setText(R.string.report_status_taken);
			statusLayout.setBackgroundColor(getResources().getColor(R.color.report_status_created));
		}
		else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {

				Date d = sdf.parse(report.created_at);
				statusDate.setText(new SimpleDateFormat("E, dd MMM yyyy").format(d));

			} catch (ParseException e) {
				e.printStackTrace();
			}
			statusIcon.setImageResource(R.drawable.ic_action_segnalazioni_ricevuta);
			statusLabel.setText(R.string.report_status_created);
			statusLayout.setBackgroundColor(myCityApplication.PRIMARY_COLOR);
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mapInited = true;
		this.googleMap = googleMap;
		if (report!= null && report.pois != null && report.pois.size()>0)
			initPois();
	}

    private Callback<APIResponse<Info>> reportCallback = new Callback<APIResponse<Info>>() {
		@Override
		public void onResponse(Call<APIResponse<Info>> call, Response<APIResponse<Info>> response) {
			// A response that fails APIUtils' check stops here, leaving the content built from the
			// intent on screen.
			if (!APIUtils.checkAPIResponseNoDialog(ReportDetailActivity.this, call, this, response)) {
				return;
			}
            // Replaces the intent copy, and every init call below reads this new object.
            report = response.body().getData();
			initReportStatus();
			initResultStatus();
			initCategory();
			initGallery();
			initAttachments();
			initPois();
		}

		@Override
		public void onFailure(Call<APIResponse<Info>> call, Throwable t) {
			// A network or conversion failure only shows an error dialog, and the content from the
			// intent stays.
			Utils.showDialog(ReportDetailActivity.this, "Errore", "Si è verificato un errore durante il recupero della segnalazione. Riprovare");
		}
	};

	/**
	 * This is the only place that makes the reply block visible; with a null or empty result_text
	 * it keeps the visibility it has in the layout.
	 */
	private void initResultStatus() {
		if (report.result_text != null && !report.result_text.isEmpty()) {
			replyLayout.setVisibility(View.VISIBLE);
			reply.setText(report.result_text);
		}
	}

	protected void initCategory(){
		reportCategoryIcon.setColorFilter(myCityApplication.PRIMARY_COLOR);
		if(report.category!=null){
			// Two trailing spaces are appended to the category title.
			reportCategoryText.setText(report.category.title+"  ");
		}
	}

    /**
     * Each of the three values shows its view only when it is non-null and non-empty; otherwise
     * the view is set to GONE.
     */
    protected void initBaseContents(String createdAt, String title, String body){
        if(createdAt!=null && !createdAt.isEmpty()){
            this.createdAt.setVisibility(View.VISIBLE);
            this.createdAt.setTextColor(myCityApplication.PRIMARY_COLOR);
            this.createdAt.setText(createdAt);
        }else this.createdAt.setVisibility(View.GONE);

        if(title!=null && !title.isEmpty()){
            this.title.setVisibility(View.VISIBLE);
                this.title.setText(title);
        }else this.title.setVisibility(View.GONE);

        if(body!=null && !body.isEmpty()){
            this.description.setVisibility(View.VISIBLE);
            // Wraps the body HTML in a full page that declares UTF-8 and loads the Titillium font
            // from the app assets at 18px.
            String bodyContent = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                    "<html>" +
                    "<head>" +
                    "<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />" +
                    "<meta name=\"viewport\" content=\"width=device-width\"/>" +
                    "<style type=\"text/css\">" +
                    "@font-face {" +
                    "font-family: Titillium-Regular;" +
                    "src: url(\"file:///android_asset/fonts/Titillium-Regular.otf\")" +
                    "}" +
                    "body {" +
                    "font-family: Titillium-Regular;" +
                    "font-size: 18px;" +
                    "}" +
                    "</style>" +
                    "</head>" +
                    "<body style=\"margin: 0; padding: 0\">" +
                    body +
                    "</body>" +
                    "</html>";
            this.description.loadDataWithBaseURL("file:///android_asset/", bodyContent, "text/html; charset=utf-8", "UTF-8", null);
        } else {
            this.description.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates one row per attachment into attachmentsLayout, tinted with the primary colour, and
     * each row's click downloads that media item. A null or empty list hides the section.
     */
    protected void initAttachments() {
		if(report.attachments!=null && report.attachments.size()>0){
			attachmentsLayout.setVisibility(View.VISIBLE);

			for(Media m : report.attachments) {
				View view = getLayoutInflater().inflate(R.layout.item_attachment, attachmentsLayout, false);
				ImageView image = view.findViewById(R.id.item_attachment_icon);
				image.setColorFilter(myCityApplication.PRIMARY_COLOR);
				TextView label = view.findViewById(R.id.item_attachment_label);
				label.setTextColor(myCityApplication.PRIMARY_COLOR);
				label.setText(m.name);

				view.setOnClickListener((v) -> {
					downloadMedia(m);
				});

				attachmentsLayout.addView(view);
			}

		}
		else attachmentsLayout.setVisibility(View.GONE);

	}

	/**
	 * With write permission, queues a DownloadManager request that saves m.url as m.file_name in
	 * the public Downloads folder and shows a notification on completion. Without the permission
	 * it only asks for it, using Env.REQUEST_CODE_PERMISSION.
	 */
	private void downloadMedia(Media m) {

        if(checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){

			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(m.url));
			request.allowScanningByMediaScanner();
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, m.file_name);
			DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
			dm.enqueue(request);

		} else {
			requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Env.REQUEST_CODE_PERMISSION);
        }
	}

    private void requestPermission(String permissionName, int permissionRequestCode) {
        ActivityCompat.requestPermissions(this,
                new String[]{permissionName}, permissionRequestCode);
    }

    /**
     * Sizes the grid for three cells per row: itemSize = (screenWidth - cardPadding) / 3 -
     * cardPadding, in pixels with integer division. For a 1080 px width and 48 px padding, (1080 -
     * 48) / 3 = 344, and minus 48 gives 296 px square cells with the 4 dp spacing between them.
     */
    protected void initGallery(){

        int size = Utils.getScreenSizePx(this)[0];
        int spanCount = 3;
        int spacing = Utils.dpToPx(this,4);
        int cardPadding = Utils.dpToPx(this, 16);
        int itemSize = ((size - cardPadding)/spanCount - cardPadding);

        galleryRecyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        galleryRecyclerView.setAdapter(new GalleryMediaAdapter(report.gallery, this, this, this));
        ((GalleryMediaAdapter)galleryRecyclerView.getAdapter()).initRegularLayout(itemSize, itemSize, spacing, spacing, spacing, 0);
    }

	/**
	 * With no POIs the map view is hidden. With POIs the marker is drawn only once the map is
	 * ready; otherwise onMapReady draws it later.
	 */
	protected void initPois() {
		if(report.pois==null || report.pois.size() == 0){
			supportMapFragment.getView().setVisibility(View.GONE);
		}
		else if(mapInited && googleMap!=null){
			addMarkers();
		}
	}

	/**
	 * Tints the pin in the same state order as initReportStatus, then shows only the first POI. It
	 * clears earlier markers first, so the calls from onMapReady and the callback leave a single
	 * marker. Finally it animates the camera to zoom level 18 on that POI.
	 */
	private void addMarkers() {
        int dimensionPx = Utils.dpToPx(this, 40);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_action_poi_map);
		String rejected_at = report.rejected_at;
		String completed_at = report.completed_at;
		String created_at = report.created_at;
		String taken_over_at = report.taken_over_at;
		if (rejected_at!= null)
			drawable.setTint(getResources().getColor(R.color.report_status_rejected));
		else if (completed_at!=null)
			drawable.setTint(getResources().getColor(R.color.report_status_completed));
		else if (taken_over_at!=null)
			drawable.setTint(getResources().getColor(R.color.report_status_created));
		else drawable.setTint(myCityApplication.PRIMARY_COLOR);

        BitmapDescriptor markerIcon = Utils.getMarkerIconFromDrawable(dimensionPx, drawable);
		if (report.pois != null && report.pois.size()>0) {
			Poi p = report.pois.get(0);
			LatLng latLng = new LatLng(p.latitude, p.longitude);
			MarkerOptions markerOptions = new MarkerOptions().title(p.title).position(latLng).icon(markerIcon).snippet(p.address);
			googleMap.clear();
			googleMap.addMarker(markerOptions);
			CameraUpdate center =
					CameraUpdateFactory.newLatLngZoom(latLng, 18);
			googleMap.animateCamera(center);
		}
	}

	@Override
	public void onResume() {
		// Forwards the activity's lifecycle events to the map fragment: before super on resume,
		// and after super on pause and low memory.
		supportMapFragment.onResume();
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		supportMapFragment.onPause();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		supportMapFragment.onLowMemory();
	}

	@Override
    public void onMediaImageSelected(Media m, int position) {
		// Opens the full-screen viewer over the whole report gallery, starting at the tapped
		// position.
		startFullScreenImageMedia(report.gallery, position);
    }

    @Override
    public void onMediaVideoSelected(Media m, int position) {

    }
}
