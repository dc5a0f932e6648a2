/*
 * Checks where the application's three colour fields come from on start: the string-resource
 * defaults when nothing is stored, the colours of a city saved with setCity once onCreate runs
 * again, and the default for any single colour stored as an empty string.
 */
package it.fendanex.mycity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import it.fendanex.mycity.model.AppColor;
import it.fendanex.mycity.model.City;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyCityApplicationTest {

    /**
     * The application Robolectric created for the test; its onCreate is called again below so
     * stored values are read as a new start would read them.
     */
    private final MyCityApplication app = (MyCityApplication) RuntimeEnvironment.getApplication();

    @Test
    public void coloursComeFromTheStringDefaultsWhenNothingIsStored() {
        assertEquals(Color.parseColor(app.getString(R.string.color_primary_default)), app.PRIMARY_COLOR);
        assertEquals(Color.parseColor(app.getString(R.string.color_start_default)), app.START_COLOR);
        assertEquals(Color.parseColor(app.getString(R.string.color_end_default)), app.END_COLOR);
    }

    @Test
    public void coloursOfAStoredCityAreReadAtTheNextStart() {
        City city = new City();
        city.id = 7;
        city.app_colors = new AppColor();
        city.app_colors.primary = "#112233";
        city.app_colors.start = "#445566";
        city.app_colors.end = "#778899";
        app.setCity(city);

        app.onCreate();

        assertEquals(Color.parseColor("#112233"), app.PRIMARY_COLOR);
        assertEquals(Color.parseColor("#445566"), app.START_COLOR);
        assertEquals(Color.parseColor("#778899"), app.END_COLOR);
        assertEquals(7, app.city.id);
    }

    @Test
    public void anEmptyStoredColourFallsBackToTheDefault() {
        // Writes the preferences by hand, with commit so they are stored before onCreate reads
        // them; the end colour is not written here.
        app.getSharedPreferences(app.getString(R.string.preferences_name), Context.MODE_PRIVATE).edit()
                .putString("COLOR_PRIMARY", "").putString("COLOR_START", "#445566").commit();

        app.onCreate();

        assertEquals(Color.parseColor(app.getString(R.string.color_primary_default)), app.PRIMARY_COLOR);
        assertEquals(Color.parseColor("#445566"), app.START_COLOR);
    }
}
