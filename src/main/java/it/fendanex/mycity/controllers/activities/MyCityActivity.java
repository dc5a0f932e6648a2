package it.fendanex.mycity.controllers.activities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import it.fendanex.mycity.MyCityApplication;

/**
 * Base of every screen: gives access to the application and applies the app font through ViewPump.
 */
public class MyCityActivity extends AppCompatActivity {

    public MyCityApplication myCityApplication;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        myCityApplication = (MyCityApplication) getApplication();
        super.onCreate(savedInstanceState);
    }

    public boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The toolbar becomes the action bar with this title and a back arrow that closes the screen.
     */
    public void initBackToolbar(Toolbar toolbar, String title) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    /**
     * Called after a login for a result; a screen that shows user data reloads it here.
     */
    public void refreshUserData() {
    }
}
