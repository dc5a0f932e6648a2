package it.fendanex.mycity.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import it.fendanex.mycity.BuildConfig;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.controllers.fragments.NoAuthFragment;
import it.fendanex.mycity.controllers.fragments.PrivacyUser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Small helpers shared by the screens: sizes, app version, the user policy dialog.
 */
public class Utils {

    /**
     * Returns {width, height} of the screen in pixels.
     */
    public static int[] getScreenSizePx(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int dpToPx(Context context, int dp) {
        // For example, 10 dp at density 2.625 is 26.25, rounded to 26 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Draws the drawable, as it is tinted, into a size x size marker icon.
     */
    public static BitmapDescriptor getMarkerIconFromDrawable(int size, Drawable drawable) {
        // ARGB_8888 keeps the transparent parts around the drawable see-through on the map.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // Without bounds the drawable would draw into an empty rectangle and the bitmap would stay
        // blank.
        drawable.setBounds(0, 0, size, size);
        drawable.draw(new Canvas(bitmap));
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    public static int getAppVersionCode(Context context) {
        // The version code this build was compiled with, taken from BuildConfig. The context plays
        // no part.
        return BuildConfig.VERSION_CODE;
    }

    /**
     * True when the user accepted the policy at or after its last update; a missing acceptance is
     * never up to date, a policy that was never updated needs no acceptance.
     */
    public static boolean checkPrivacyUser(String userLastAcceptance, String policyLastUpdate) {
        if (policyLastUpdate == null || policyLastUpdate.isEmpty()) {
            return true;
        }
        if (userLastAcceptance == null || userLastAcceptance.isEmpty()) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat(Env.PATTERN_DATE_TIME, Locale.ITALY);
        try {
            // before() is strict, so an acceptance with the same timestamp as the update counts as
            // accepted. A text that doesn't parse counts as not accepted.
            return !format.parse(userLastAcceptance).before(format.parse(policyLastUpdate));
        } catch (ParseException e) {
            return false;
        }
    }

    public static void showPrivacyUser(MyCityActivity activity, android.view.View.OnClickListener positive, android.view.View.OnClickListener negative) {
        PrivacyUser.newInstance().show(activity.getFragmentManager().beginTransaction(), "PRIVACY_USER", positive, negative);
    }

    /**
     * Asks the user to log in, for screens whose content needs a registered user.
     */
    public static void showNoAuthFragment(MyCityActivity activity) {
        NoAuthFragment.newInstance().show(activity.getFragmentManager(), "NO_AUTH");
    }

    /**
     * A message with a title and an OK button that closes it.
     */
    public static void showDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * The path of a copy of the Uri's content in the cache dir, named as the content; no file is
     * there when the content can't be read.
     */
    public static String getFileFromUri(Context context, Uri uri) {
        // A file with the same name already in the cache is truncated and overwritten.
        File file = new File(context.getCacheDir(), NavigationManager.getFileName(context, uri));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // The path is returned in every case. A read error midway leaves a partial file there.
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }
}
