package it.fendanex.mycity.controllers.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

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
}
