/*
 * Lists the user's reports for the current city, both as a list and as map markers. onCreate
 * requests the reports, and reportsCallback stores them in reportList. It then builds the list
 * with ReportsAdapter and passes createMarkers' result to initMap, both inherited from
 * ListMappedActivity. createMarkers reads reportList, so it works only after the reply has
 * arrived.
 */
package it.fendanex.mycity.controllers.activities.report;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import it.fendanex.mycity.R;
import it.fendanex.mycity.api.APIResponse;
import it.fendanex.mycity.api.APIUtils;
import it.fendanex.mycity.controllers.activities.ListMappedActivity;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.model.Poi;
import it.fendanex.mycity.util.NavigationManager;
import it.fendanex.mycity.util.Utils;
import it.fendanex.mycity.view.adapters.ReportsAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportsUserActivity extends ListMappedActivity implements NavigationManager.OnInfoSelectedListener {

	List<Info> reportList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBackToolbar(toolbar, getString(R.string.toolbar_title_user_reports));
		myCityApplication.api.reportsUser(myCityApplication.city.id).enqueue(reportsCallback);
	}

	Callback<APIResponse<List<Info>>> reportsCallback = new Callback<APIResponse<List<Info>>>() {
		@Override
		public void onResponse(Call<APIResponse<List<Info>>> call, Response<APIResponse<List<Info>>> response) {
			// A failed check ends here, and neither the list nor the map is built.
			if(!APIUtils.checkAPIResponseNoDialog(ReportsUserActivity.this, call, this, response)) {
				return;
			}
			reportList = response.body().getData();
			initList(new LinearLayoutManager(ReportsUserActivity.this), new ReportsAdapter(reportList, ReportsUserActivity.this, ReportsUserActivity.this));
			initMap(createMarkers());
		}

		@Override
		public void onFailure(Call<APIResponse<List<Info>>> call, Throwable t) {
			// A network or conversion failure only shows an error dialog.
			Utils.showDialog(ReportsUserActivity.this, "Errore", "Si è verificato un errore durante il recupero delle segnalazioni. Riprovare");
		}
	};


	@Override
	public List<MarkerOptions> createMarkers() {
		List<MarkerOptions> markers = new ArrayList<>();
		BitmapDescriptor markerIcon;
		int dimensionPx = Utils.dpToPx(this, 40);
		Drawable drawable = getResources().getDrawable(R.drawable.ic_action_poi_map);
		for (Info info : reportList) {
			String rejected_at = info.rejected_at;
			String completed_at = info.completed_at;
			String taken_over_at = info.taken_over_at;
			if (rejected_at!= null)
				drawable.setTint(getResources().getColor(R.color.report_status_rejected));
			else if (completed_at!=null)
				drawable.setTint(getResources().getColor(R.color.report_status_completed));
			else if (taken_over_at!=null)
				drawable.setTint(myCityApplication.PRIMARY_COLOR);
			else drawable.setTint(getResources().getColor(R.color.report_status_created));
			markerIcon = Utils.getMarkerIconFromDrawable(dimensionPx, drawable);

			if (info.pois != null) {
				for (Poi poi : info.pois) {
					LatLng latLng = new LatLng(poi.latitude, poi.longitude);
					MarkerOptions markerOptions = new MarkerOptions().title(poi.title).position(latLng).icon(markerIcon).snippet(poi.address);
					markers.add(markerOptions);
				}
			}
		}
		return markers;
	}

}
