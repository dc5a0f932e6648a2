/*
 * Walks the app's screens in the order they start each other, beginning with the package's launch
 * intent. Each activity is built and shown, then the main Looper runs until the activity starts
 * another one, starts finishing, or QUIET_MS passes. The window is then saved as a PNG and the
 * loop continues with the started activity. The walk ends at a screen that starts nothing. Native
 * graphics mode lets the saved pictures be real renderings.
 */
package it.fendanex.mycity.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app the way its host does: the manifest's launcher activity, then each activity that
 * the app starts, printing each screen reached and saving a picture of it under target/screens/.
 * Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * The longest wait per screen, polled in 100 ms steps, so at most 80 polls.
     */
    private static final long QUIET_MS = 8000;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The user grants the storage the splash asks for.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // getLaunchIntentForPackage returns null when the manifest has no launcher activity, and
        // then the loop below never runs.
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File screens = new File("target/screens");
        screens.mkdirs();
        int count = 0;
        while (next != null) {
            // asSubclass throws ClassCastException if the started component is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().visible().get();
            // Cleared so the wait loop can tell when this activity starts its successor.
            next = null;
            for (long waited = 0; next == null && waited < QUIET_MS && !activity.isFinishing(); waited += 100) {
                // The real sleep gives other threads time to progress, while idleFor runs the main
                // Looper's tasks due within the same 100 ms.
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next == null) {
                // One more check catches an activity started in the last step, for example when
                // the loop stopped because the activity was finishing.
                next = shadowOf(activity).getNextStartedActivity();
            }
            // Files are numbered in visit order with two digits: the first screen is saved as 01-
            // followed by its class name.
            File png = new File(screens, String.format("%02d-%s.png", ++count, type.getSimpleName()));
            save(activity.getWindow().getDecorView(), png);
            System.out.println("Screen " + count + ": " + type.getSimpleName() + " (" + png.getPath() + ")");
        }
    }

    private static void save(View view, File file) throws Exception {
        // Math.max(1, …) is needed because Bitmap.createBitmap throws for a zero width or height,
        // which a view that was never laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
