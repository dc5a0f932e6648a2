/*
 * Builds Google Maps marker options for a list of Info items, one marker per attached Poi, tinted
 * by the item's status.
 */
package it.fendanex.mycity.util;

import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import it.fendanex.mycity.R;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.model.Poi;

import java.util.ArrayList;
import java.util.List;

public class ModuleUtils {
    /**
     * Returns one marker per Poi across all infos; an empty list of infos gives an empty list of
     * markers. The status colors are checked in order: rejected, then completed, then taken over
     * (the app's primary color), then created.
     */
    public static List<MarkerOptions> createMarkers(MyCityActivity activity, List<Info> infos) {
        List<MarkerOptions> markers = new ArrayList<>();

        int drawableSize = Utils.dpToPx(activity, 40);
        // A single Drawable is reused for every info, so each info's tint is set just before its
        // icon is built from it.
        Drawable d = activity.getResources().getDrawable(R.drawable.ic_action_poi_map);

        for (Info info : infos) {
            // Rejected is checked first, so an info that has both rejected_at and completed_at set
            // shows the rejected color.
            if(info.rejected_at != null) {
                d.setTint(activity.getResources().getColor(R.color.report_status_rejected));
            } else if(info.completed_at != null) {
                d.setTint(activity.getResources().getColor(R.color.report_status_completed));
            } else if(info.taken_over_at != null) {
                d.setTint(activity.myCityApplication.PRIMARY_COLOR);
            } else {
                d.setTint(activity.getResources().getColor(R.color.report_status_created));
            }
            BitmapDescriptor markerIcon =
                    Utils.getMarkerIconFromDrawable(drawableSize, d);

            // An info with null pois adds no markers; otherwise each Poi gets its title, its
            // position and its address as the snippet, with the info's status icon.
            if (info.pois != null) {
                for (Poi poi : info.pois) {
                    markers.add(new MarkerOptions().title(poi.title).position(new LatLng(poi.latitude, poi.longitude)).icon(markerIcon).snippet(poi.address));
                }
            }
        }

        return markers;
    }
}
