package it.fendanex.mycity.controllers.activities;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import it.fendanex.mycity.R;
import it.fendanex.mycity.model.TutorialPage;
import it.fendanex.mycity.view.adapters.TutorialAdapter;

/**
 * Activity containing the following tutorial pages:
 * - Intro
 * - Forms
 * - Jobs
 * - MyCards
 * - Smart Agenda
 * - Recycling
 * - Reports
 * - Companies
 * - Associations
 * - Surveys
 */
public class TutorialActivity extends MyCityActivity {

    // Layout references
    private LinearLayout indicatorsLayout;
    private Button actionButton;

    // Adapter for the ViewPager
    private TutorialAdapter tutorialAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Retrieve the tutorial type from the intent and assign the light theme if intro
        final String type = getIntent().getStringExtra("TUTORIAL_TYPE");
        // A missing TUTORIAL_TYPE extra makes this throw a NullPointerException, so every caller
        // must supply it. The theme check has to run before super.onCreate so that the light theme
        // is applied when the window is created.
        if (type.equals("TUTORIAL_INTRO")) {
            setTheme(R.style.Theme_AppCompat_Light);
        }

        super.onCreate(savedInstanceState);

        // Hide the Activity title
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set the window status and navigation bars with the APP primary color
        getWindow().setNavigationBarColor(myCityApplication.PRIMARY_COLOR);
        getWindow().setStatusBarColor(myCityApplication.PRIMARY_COLOR);

        setContentView(R.layout.activity_tutorial);

        // Instantiate layout references
        indicatorsLayout = findViewById(R.id.tutorial_indicators);
        actionButton = findViewById(R.id.tutorial_action_button);
        ImageView logo = findViewById(R.id.tutorial_logo);
        RelativeLayout header = findViewById(R.id.tutorial_header);

        // Keeps the RGB of the primary color and forces alpha to 0x20 (about 12% opacity). For
        // example 0xFF1565C0 becomes 0x201565C0, a faint tint of the same hue.
        header.setBackgroundColor((myCityApplication.PRIMARY_COLOR & 0x00FFFFFF) | 0x20000000);

        // If not intro, apply transparent background and resize the layout
        if (!type.equals("TUTORIAL_INTRO")) {
            // Non-intro tutorials appear as a floating panel covering 95% of each screen
            // dimension. For example, 1080x2340 pixels gives 1026x2223. The int cast truncates
            // rather than rounds.
            final int width = (int)(getResources().getDisplayMetrics().widthPixels * 0.95);
            final int height = (int)(getResources().getDisplayMetrics().heightPixels * 0.95);

            getWindow().setLayout(width, height);
            // The window background is made transparent so that only the rounded dialog_bg of the
            // main layout is visible around the panel.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ConstraintLayout main = findViewById(R.id.tutorial_main);
            main.setBackgroundResource(R.drawable.dialog_bg);
            logo.setVisibility(View.GONE);
        }

        logo.setColorFilter(myCityApplication.PRIMARY_COLOR);

        // Sets the pages title, image and description
        setPages();

        // Instantiate the ViewPager with the page adapter
        final ViewPager2 viewPager = findViewById(R.id.tutorial_view_pager);
        // tutorialAdapter is only assigned inside setPages, so setPages must run before this line
        // and before any use of the adapter's item count.
        viewPager.setAdapter(tutorialAdapter);

        // Configure the action button
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Advances until the last index, which is getItemCount() - 1. On the last page the
                // same button marks the tutorial done and closes the activity. Both this path and
                // the close button record the flag for the same type.
                if (viewPager.getCurrentItem() + 1 < tutorialAdapter.getItemCount())
                    // Display the next page
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                else {
                    // Last tutorial page, so set the tutorial completed flag and close the activity
                    myCityApplication.setTutorialFlag(type);
                    finish();
                }
            }
        });

        // Set the action button primary color
        actionButton.getBackground().setTint(myCityApplication.PRIMARY_COLOR);
        actionButton.setTextColor(myCityApplication.PRIMARY_COLOR);

        // Configure the close button
        View close = findViewById(R.id.tutorial_close);

        // If the tutorial is shown for the first time, do not show the close button
        if (getIntent().getBooleanExtra("TUTORIAL_FIRST", false)) {
            close.setVisibility(View.GONE);
            findViewById(R.id.tutorial_close_image).setVisibility(View.GONE);
        }

        // Set the onClick event of the close button
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the tutorial is closed set the flag and stop the activity
                myCityApplication.setTutorialFlag(type);
                finish();
            }
        });

        // Set the pages indicator (contains a dot for each page)
        setPagesIndicator();

        // Set action button title depending if the last page is displayed
        // and set the indicator for the current page
        setCurrentPage(0);

        // Follow the user while swiping panes in order to update the dots indicator
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                setCurrentPage(position);
            }
        });
    }

    /**
     * Generates the provided number of tutorial pages
     * @param n number of pages to generate
     * @return Array containing n TutorialPage(s)
     */
    private TutorialPage[] initPages(int n) {
        // Each slot holds a fresh TutorialPage because callers set fields on every index directly.
        // Any index left unset keeps the TutorialPage defaults. n must be at least 0, otherwise
        // the array constructor throws.
        TutorialPage[] pages = new TutorialPage[n];

        for (int i = 0; i < n ; i++)
            pages[i] = new TutorialPage();

        return pages;
    }

    /**
     * Instantiate the TutorialPage(s) for the corresponding
     * tutorial and sets the TutorialAdapter with the generated pages
     */
    private void setPages() {
        // The intro case never sets this title, so the layout's own text stays in place for the
        // intro.
        TextView title = findViewById(R.id.tutorial_main_title);
        TutorialPage[] pages;

        switch (getIntent().getStringExtra("TUTORIAL_TYPE")) {

            case "TUTORIAL_INTRO":
                // 4 pages
                pages = initPages(4);

                // First page
                pages[0].setTitle("Benvenuto su " + getApplicationName(TutorialActivity.this));
                pages[0].setDescription(getResources().getString(R.string.tutorial_intro_01));
                pages[0].setImage(R.drawable.tutorial_introduzione_01);

                // Second page
                pages[1].setTitle(getResources().getString(R.string.tutorial_title_intro_02));
                pages[1].setDescription(getResources().getString(R.string.tutorial_intro_02));
                pages[1].setImage(R.drawable.tutorial_introduzione_02);

                // Third page
                // If SPID login is not hidden
                if (myCityApplication.city.hide_spid_login == 0) {
                    pages[2].setTitle(getResources().getString(R.string.tutorial_title_intro_03));
                    pages[2].setDescription(getResources().getString(R.string.tutorial_intro_03));
                    pages[2].setImage(R.drawable.tutorial_introduzione_03);
                } else {
                    pages[2].setTitle(getResources().getString(R.string.tutorial_title_intro_04));
                    pages[2].setDescription(getResources().getString(R.string.tutorial_intro_04));
                    pages[2].setImage(R.drawable.tutorial_introduzione_04);
                }

                // Fourth page
                pages[3].setTitle(getResources().getString(R.string.tutorial_title_intro_05));
                pages[3].setDescription(getResources().getString(R.string.tutorial_intro_05));
                pages[3].setImage(R.drawable.tutorial_introduzione_05);

                break;

            case "TUTORIAL_FORMS":
                title.setText("ISTANZE ONLINE");

                // 3 or 4 pages, 4 if the scenario is authenticable
                pages = initPages(myCityApplication.city.isScenarioAuthenticable() ? 4 : 3);

                // First page
                pages[0].setDescription(getResources().getString(R.string.tutorial_forms_01));
                pages[0].setImage(R.drawable.tutorial_istanze_01);

                // Second page
                if (myCityApplication.city.isScenarioAuthenticable()) {
                    // Authenticable scenario
                    pages[1].setDescription(getResources().getString(R.string.tutorial_forms_02));
                    pages[1].setImage(R.drawable.tutorial_istanze_02);
                }
                else {
                    // Not authenticable scenario
                    pages[1].setDescription(getResources().getString(R.string.tutorial_forms_03));
                    pages[1].setImage(R.drawable.tutorial_istanze_02);
                }

                // Third page
                pages[2].setDescription(getResources().getString(R.string.tutorial_forms_04));
                pages[2].setImage(R.drawable.tutorial_agenda_03);

                // Last page, authenticable scenario only
                if (myCityApplication.city.isScenarioAuthenticable()) {
                    pages[3].setDescription(getResources().getString(R.string.tutorial_forms_05));
                    pages[3].setImage(R.drawable.tutorial_istanze_04);
                    pages[3].setAlignLeft(true);
                }

                break;

            case "TUTORIAL_JOBS":
                title.setText("BACHECA LAVORO");

                // 2 pages
                pages = initPages(2);

                // First page
                pages[0].setDescription(getResources().getString(R.string.tutorial_jobs_01));
                pages[0].setImage(R.drawable.tutorial_bacheca_01);

                // Second page
                pages[1].setDescription(getResources().getString(R.string.tutorial_jobs_02));
                pages[1].setImage(R.drawable.tutorial_bacheca_02);

                break;

            case "TUTORIAL_MYCARD":
                title.setText("MYCARD");

                // 3 pages
                pages = initPages(3);

                // First page
                pages[0].setDescription(getResources().getString(R.string.tutorial_mycard_01));
                pages[0].setImage(R.drawable.tutorial_mycard_01);


                // Second page
                pages[1].setDescription(getResources().getString(R.string.tutorial_mycard_02));
                pages[1].setImage(R.drawable.tutorial_mycard_02);

                // Third page
                pages[2].setDescription(getResources().getString(R.string.tutorial_mycard_03));
                pages[2].setImage(R.drawable.tutorial_mycard_03);

                break;

            case "TUTORIAL_AGENDA":
                title.setText("AGENDA SMART");

                // 4 pages
                pages = initPages(4);

                // First page
                pages[0].setDescription(getResources().getString(R.string.tutorial_agenda_01));
                pages[0].setImage(R.drawable.tutorial_agenda_01);

                // Second page
                if (myCityApplication.city.hide_spid_login == 0) {
                    pages[1].setDescription(getResources().getString(R.string.tutorial_agenda_02));
                    pages[1].setImage(R.drawable.tutorial_agenda_02);
                }
                else {
                    pages[1].setDescription(getResources().getString(R.string.tutorial_agenda_03));
                    pages[1].setImage(R.drawable.tutorial_agenda_02);
                }

                // Third page
                pages[2].setDescription(getResources().getString(R.string.tutorial_agenda_04));
                pages[2].setImage(R.drawable.tutorial_agenda_03);

                // Fourth page
                pages[3].setDescription(getResources().getString(R.string.tutorial_agenda_05));
                pages[3].setImage(R.drawable.tutorial_agenda_04);

                break;

            case "TUTORIAL_RECYCLING":
                title.setText("RACCOLTA DIFFERENZIATA");

                // 4 pages
                pages = initPages(4);

                // First page
                pages[0].setDescription(getResources().getString(R.string.tutorial_recycling_01));
                pages[0].setImage(R.drawable.tutorial_rifiuti_01);

                // Second page
                pages[1].setDescription(getResources().getString(R.string.tutorial_recycling_02));
                pages[1].setImage(R.drawable.tutorial_introduzione_04);

                // Third page
                pages[2].setDescription(getResources().getString(R.string.tutorial_recycling_03));
                pages[2].setImage(R.drawable.tutorial_rifiuti_03);

                // Fourth page
                pages[3].setDescription(getResources().getString(R.string.tutorial_recycling_04));
                pages[3].setImage(R.drawable.tutorial_rifiuti_04);

                break;

            case "TUTORIAL_REPORTS":
                title.setText("SEGNALAZIONI");

                // 4 pages
                pages = initPages(4);

                // First page
                pages[0].setDescription(getResources().getString(R.string.tutorial_report_01));
                pages[0].setImage(R.drawable.tutorial_segnalazioni_01);

                // Second page

                if (myCityApplication.city.isScenarioAuthenticable()) {
                    // Authenticable scenario
                    pages[1].setDescription(getResources().getString(R.string.tutorial_report_02));
                    pages[1].setImage(R.drawable.tutorial_segnalazioni_02);
                }
                else {
                    // Not authenticable scenario
                    pages[1].setDescription(getResources().getString(R.string.tutorial_report_03));
                    pages[1].setImage(R.drawable.tutorial_segnalazioni_02);
                }

                // Third page
                pages[2].setDescription(getResources().getString(R.string.tutorial_report_04));
                pages[2].setImage(R.drawable.tutorial_segnalazioni_03);

                // Fourth page
                pages[3].setDescription(getResources().getString(R.string.tutorial_report_05));
                pages[3].setImage(R.drawable.tutorial_segnalazioni_04);

                break;

            case "TUTORIAL_COMPANIES":
                title.setText("ATTIVITA\u2019 COMMERCIALI");

                // 2 pages
                pages = initPages(2);

                // First page
                pages[0].setDescription(getResources().getString(R.string.tutorial_companies_01));
                pages[0].setImage(R.drawable.tutorial_attivita_01);

                // Second page
                pages[1].setDescription(getResources().getString(R.string.tutorial_companies_02));
                pages[1].setImage(R.drawable.tutorial_attivita_02);

                break;

            case "TUTORIAL_ASSOCIATIONS":
                title.setText("ASSOCIAZIONI");

                // 2 pages
                pages = initPages(2);

                // First page
                pages[0].setDescription(getResources().getString(R.string.tutorial_associations_01));
                pages[0].setImage(R.drawable.tutorial_associazioni_01);

                // Second page
                pages[1].setDescription(getResources().getString(R.string.tutorial_associations_02));
                pages[1].setImage(R.drawable.tutorial_attivita_02);

                break;

            case "TUTORIAL_SURVEYS":
                title.setText("SONDAGGI");

                // 2 or 3 pages, 3 if the scenario is authenticable
                pages = initPages(myCityApplication.city.isScenarioAuthenticable() ? 3 : 2);

                // First page
                pages[0].setDescription(getResources().getString(R.string.tutorial_surveys_01));
                pages[0].setImage(R.drawable.tutorial_sondaggi_01);

                // Second page, authenticable scenario only
                if (myCityApplication.city.isScenarioAuthenticable()) {
                    pages[1].setDescription(getResources().getString(R.string.tutorial_surveys_02));
                    pages[1].setImage(R.drawable.tutorial_introduzione_03);
                }

                // Last page, index 1 if the scenario is not authenticable, 2 otherwise
                pages[pages.length-1].setDescription(getResources().getString(R.string.tutorial_surveys_03));
                pages[pages.length-1].setImage(R.drawable.tutorial_sondaggi_03);

                break;

            default:
                throw new IllegalStateException("Unexpected value: " + getIntent().getStringExtra("TUTORIAL_TYPE"));
        }

        // Set the generated pages
        tutorialAdapter = new TutorialAdapter(pages);
    }

    /**
     * Generates and displays the dots indicator (one dot corresponding to each page)
     */
    private void setPagesIndicator() {
        int itemCount = tutorialAdapter.getItemCount();
        ImageView[] indicators = new ImageView[itemCount];

        // Sets the dot size and a 4px margin
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(32, 32);
        params.setMargins(4, 0, 4, 0);

        // For each page, create a dot and add it to the layout
        for (int i = 0; i < itemCount; i++) {
            // Dots start out inactive and tinted with the primary color. setCurrentPage then
            // switches one of them to active.
            indicators[i] = new ImageView(getApplicationContext());
            indicators[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_tutorial_indicator_inactive));
            indicators[i].setLayoutParams(params);
            indicators[i].setColorFilter(myCityApplication.PRIMARY_COLOR);
            indicatorsLayout.addView(indicators[i]);
        }
    }

    /**
     * Highlights the indicator for the current page and sets
     * the button label
     * @param current current page index
     */
    private void setCurrentPage(int current) {
        // The count is taken from the dots already added, not from the adapter. This assumes
        // indicatorsLayout holds only the ImageViews added by setPagesIndicator, since each child
        // is cast to ImageView.
        int itemCount = indicatorsLayout.getChildCount();

        // Set the current indicator active and others inactive
        for (int i = 0 ; i < itemCount ; i++) {
            ImageView imageView = (ImageView)indicatorsLayout.getChildAt(i);
            if (i == current)
                imageView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_tutorial_indicator_active));
            else
                imageView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_tutorial_indicator_inactive));
        }

        // Set the button label
        if (current == tutorialAdapter.getItemCount() - 1)
            actionButton.setText("OK, INIZIAMO!");
        else
            actionButton.setText("CONTINUA");
    }

    /**
     * Obtains the application name
     * @param context Context
     * @return application name
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // labelRes is 0 when the label was given as a literal rather than a string resource. In
        // that case nonLocalizedLabel is used, and otherwise the resource is resolved for the
        // current locale.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

}
