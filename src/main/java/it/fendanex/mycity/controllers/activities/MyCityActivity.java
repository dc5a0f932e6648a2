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

    /**
     * Page template for HTML texts shown in a WebView: the text goes in place of #TEXT.
     */
    public String bodyHtml = "<html>\n<head>\n<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />\n<meta name=\"viewport\" content=\"width=device-width\"/>    <style type=\"text/css\">\n@font-face {\n    font-family: Titillium-Regular;\n    src: url(\"file:///android_asset/fonts/Titillium-Regular.otf\")\n}\nbody {    background-color: #FFFFFF;\n    color: #58595B;\n    font-family: Titillium-Regular;\n    font-size: 16px;\n}\n</style>\n</head>\n<body style=\"margin: 0; padding: 0\">\n#TEXT\n</body>\n</html>";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        myCityApplication = (MyCityApplication) getApplication();
        super.onCreate(savedInstanceState);
    }

    /**
     * Makes toolbar the action bar with this title and a back arrow that closes the screen.
     */
    public void initBackToolbar(Toolbar toolbar, String title) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    public boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Called after a login for a result; a screen that shows user data reloads it here.
     */
    public void refreshUserData() {
    }
}
