/*
 * Shows the detail screen for one content item, filling its views from an Info that comes either
 * in the launching intent's "INFO" extra or from the path of a "DEEPLINK" extra, and then
 * downloading the full content from the API with an include list chosen from the module or the
 * content type. The download callback runs initAfterDownload, which fills the header image, texts,
 * like and share counters, map markers, gallery, attachments, meta rows, tables, related lists and
 * the date label, and then passes the Info to an optional listener that adds the survey button or
 * the agenda service list. Markers need both the content and the GoogleMap: initPois keeps the
 * Info in poisInfo and onMapReady calls it again, so the two can arrive in either order. The
 * MapView gets the activity's lifecycle calls, and links in the HTML body are opened outside the
 * WebView by myWebViewClient.
 */
package it.fendanex.mycity.controllers.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.squareup.picasso.Picasso;

import it.fendanex.mycity.R;
import it.fendanex.mycity.api.APIResponse;
import it.fendanex.mycity.api.APIUtils;
import it.fendanex.mycity.controllers.activities.surveys.SurveyQuestionsActivity;
import it.fendanex.mycity.controllers.fragments.RatingDialog;
import it.fendanex.mycity.model.AgendaService;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.model.Media;
import it.fendanex.mycity.model.Meta;
import it.fendanex.mycity.model.Poi;
import it.fendanex.mycity.model.Related;
import it.fendanex.mycity.model.Table;
import it.fendanex.mycity.util.Env;
import it.fendanex.mycity.util.NavigationManager;
import it.fendanex.mycity.util.SharableManager;
import it.fendanex.mycity.util.Utils;
import it.fendanex.mycity.view.LoginLabel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnMapReadyCallback so that mapView.getMapAsync(this) in onCreate hands the map to
 * onMapReady. The public view fields are looked up once in onCreate and then shown, hidden or
 * filled by the init methods.
 */
public class DetailActivity extends MyCityActivity implements OnMapReadyCallback
{
    // TOOLBAR
    public CoordinatorLayout coordinatorLayout;
    public AppBarLayout appBarLayout;
    public Toolbar customToolbar;
    
    /**
     * Content views; each init method hides its view when the matching Info field is null or empty
     * and shows it otherwise.
     */
    public ImageView headerImage;
    public TextView date;
    public TextView title;
    public TextView abstractText;
    public WebView description;
    public MapView mapView;
    public TextView attachmentsLabel;
    public LinearLayout attachmentsLayout;
    
    // GALLERY
    public View galleryLayout;
    public ImageView galleryPreview;
    public TextView galleryLabel;
    public TextView gallerySeeMore;
    
    public LinearLayout relatedContainer;
    public LinearLayout customizationContainer;
    
    // META
    public LinearLayout metaLayout;
    
    // CTA
    public TextView ctaLabel;
    public LinearLayout ctaLayout;
    
    // TABLES
    public TextView tablesLabel;
    public LinearLayout tablesLayout;
    
    public FrameLayout decorationLayout;
    
    /**
     * Like and share counters and buttons from the shared item layout; initShare sets their text
     * and click handlers.
     */
    public TextView likeCounter;
    public TextView shareCounter;
    public TextView likeCtaLabel;
    public TextView shareCtaLabel;
    public ImageView likeCtaIcon;
    public ImageView shareCtaIcon;
    
    /**
     * The like button is made INVISIBLE in onCreate when the scenario has no authentication;
     * INVISIBLE keeps its place in the row, unlike GONE.
     */
    public View likeCtaLayout;
    public View shareCtaLayout;
    public View shareLayout;
    /**
     * Dividers start as the layout defines them; initPois, initGallery, buildRelatedItem and the
     * agenda listener switch them on.
     */
    public View dividerMaps;
    public View dividerGallery;
    public View dividerRelated;
    
    /**
     * Used only by the agenda listener, to tell the user that no bookable service is left.
     */
    public TextView messageText;
    
    /**
     * Set to true once markers have been added, so a later initPois call does not add them a
     * second time; it stays false when the content has no pois.
     */
    private boolean mapInited = false;
    /**
     * Null until onMapReady runs; initPois checks it before touching the map.
     */
    private GoogleMap googleMap;
    /** The content last given to initPois, drawn by onMapReady when the map gets ready after it. */
    private Info poisInfo;
    /**
     * Rebuilt inside initPois, pairing each Marker added to the map with the Poi it was made from.
     */
    private HashMap<Marker, Poi> markerPois;
    /**
     * Scenario id from the first path segment of a deeplink; it is set only on the deeplink path.
     */
    private int idExtraScenario;
    

    /**
     * Fills every section from the downloaded Info, and runs only from getContentCallback.
     * Attachments, meta, tables and related lists are appended to their containers, so a second
     * call on the same screen would add them again. initSpecificLabel calls equals on info.type,
     * so the Info must carry a type.
     */
    protected void initAfterDownload(Info info)
    {
        initImage(info.image_url);
        initBaseContents(info.title, info.abstract_text, info.body);
        initShare(info);
        // If the map is not ready yet, this only stores the Info, and onMapReady draws the markers
        // later.
        initPois(info);
        initGallery(info);
        initAttachments(info);
        initMeta(info);
        initTable(info);
        initRelated(info);
        initSpecificLabel(info);
    }
    
    /**
     * Builds the Retrofit callback shared by the INFO and deeplink downloads. On a response that
     * the API check accepts, the screen is filled first and the listener runs after that, so
     * listeners can rely on the views being filled. A failed call only prints the stack trace,
     * which leaves the screen showing whatever the extras gave.
     */
    private Callback<APIResponse<Info>> getContentCallback(OnContentReadyListener listener)
    {
        return new Callback<APIResponse<Info>>()
        {
            @Override
            public void onResponse(Call<APIResponse<Info>> call, Response<APIResponse<Info>> response)
            {
                // The call and this callback are passed along with the response; the body is read
                // only when the check returns true.
                if(APIUtils.checkAPIResponseNoDialog(DetailActivity.this, call, this, response))
                {
                    Info i = response.body().getData();
                    
                    initAfterDownload(i);
                    
                    // The listener is null for deeplinks and for every module except surveys and
                    // agendas.
                    if(listener != null)
                        listener.onContentReadyListener(i);
                }
            }
    
            @Override
            public void onFailure(Call<APIResponse<Info>> call, Throwable t)
            {
                t.printStackTrace();
            }
        };
    }


    /**
     * Binds the views, starts the map, sets up the gallery, WebView and rating dialog, and then
     * starts a download from the deeplink, from the INFO extra, or from both if both are present.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        
        coordinatorLayout = findViewById(R.id.activity_detail_coordinatorlayout);
        appBarLayout = findViewById(R.id.activity_detail_appbar);
        this.customToolbar = findViewById(R.id.toolbar_simple);
    
        headerImage = findViewById(R.id.activity_detail_header_image);
        date = findViewById(R.id.activity_detail_publish_date);
        title = findViewById(R.id.activity_detail_title);
        abstractText = findViewById(R.id.activity_detail_abstract);
        description = findViewById(R.id.activity_detail_description);
        mapView = findViewById(R.id.activity_detail_mapview);
        attachmentsLabel = findViewById(R.id.activity_detail_attachments_label);
        attachmentsLayout = findViewById(R.id.activity_detail_attachments_layout);
        
        galleryLayout = findViewById(R.id.activity_detail_gallery_layout);
        galleryLabel = findViewById(R.id.activity_detail_gallery_label);
        galleryPreview = findViewById(R.id.activity_detail_gallery_preview);
        gallerySeeMore = findViewById(R.id.activity_detail_gallery_see_more);
        
        relatedContainer = findViewById(R.id.activity_detail_related_container);
        customizationContainer = findViewById(R.id.activity_detail_customization_container);
        
        metaLayout = findViewById(R.id.activity_detail_meta_layout);
        
        ctaLabel = findViewById(R.id.activity_detail_cta_label);
        ctaLayout = findViewById(R.id.activity_detail_cta_layout);
    
        decorationLayout = findViewById(R.id.activity_detail_decoration_layout);
    
        tablesLabel = findViewById(R.id.activity_detail_tables_label);
        tablesLayout = findViewById(R.id.activity_detail_tables_layout);

        likeCounter = findViewById(R.id.item_share_like_counter);
        shareCounter = findViewById(R.id.item_share_share_counter);
        
        likeCtaLabel = findViewById(R.id.item_share_like_cta_label);
        shareCtaLabel = findViewById(R.id.item_share_share_cta_label);
        
        likeCtaIcon = findViewById(R.id.item_share_like_cta_icon);
        shareCtaIcon = findViewById(R.id.item_share_share_cta_icon);
        
        likeCtaLayout = findViewById(R.id.item_share_like_cta_layout);
        shareCtaLayout = findViewById(R.id.item_share_share_cta_layout);
        shareLayout = findViewById(R.id.item_share_layout);
        
        dividerMaps = findViewById(R.id.activity_detail_divider_maps);
        dividerGallery = findViewById(R.id.activity_detail_divider_gallery);
        dividerRelated = findViewById(R.id.activity_detail_divider_related);
        
        messageText = findViewById(R.id.activity_detail_message);
        
        // The MapView has to receive onCreate before getMapAsync. googleMap stays null until
        // onMapReady runs, and initPois only keeps its content while it is null.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        
        // The app bar takes the gradient built by the application object rather than a flat color.
        this.appBarLayout.setBackground(myCityApplication.createGradientDrawable());
    
        // Se il sito non ha autenticazione non può usare i like
        if(!myCityApplication.city.isScenarioAuthenticable())
            likeCtaLayout.setVisibility(View.INVISIBLE);
        
        // These steps run before any content is shown; the WebView in particular has to be
        // configured before initBaseContents may load HTML into it a few steps below.
        setupGallery();
        setupWebView();
        // Builds and shows the rating dialog on each creation of this screen; its settings are in
        // setupRatingDialog.
        setupRatingDialog();
        
        // Deeplink check
        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("DEEPLINK"))
        {
            Uri temp = Uri.parse(getIntent().getExtras().getString("DEEPLINK"));
            List<String> tempComponents = temp.getPathSegments();
    
            // Servono scenario, tipo e id
            if(tempComponents.size() > 2)
            {
                idExtraScenario = Integer.parseInt(tempComponents.get(0));
                String infoType = tempComponents.get(1);
                int infoID = Integer.parseInt(tempComponents.get(2));
                setupFromDeeplink(idExtraScenario, infoType, infoID);
            }
        }
        
        // The serialized Info from the list screen is shown right away, so the title, image and
        // body appear before the full download finishes.
        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("INFO"))
        {
            Info i = (Info) getIntent().getExtras().getSerializable("INFO");
            
            // A null title gives an empty toolbar title instead of passing null on.
            super.initBackToolbar(this.customToolbar, i.title != null ? i.title : "");
        
            if(i.image_url != null)
                this.initImage(i.image_url);
        
            if(i.title != null)
                this.initBaseContents(i.title, i.abstract_text, i.body);
            
            // getInt returns 0 when "MODULE" is missing, which then matches none of the module
            // checks below, so the default include list is kept.
            int module = getIntent().getExtras().getInt("MODULE");
    
            // Default include list, used for any module not handled below, such as CMS content of
            // a type not listed in the switch.
            String include = "gallery,pois,attachments,related,tables";
    
            OnContentReadyListener listener = null;
            
            // For CMS people and bodies, the two other kinds are added; for example, type
            // "employees" gives "gallery,pois,attachments,related,tables,administrations,offices".
            if(module == Env.MODULE_CMS && i.type != null)
            {
                // Aggiungi include a seconda del tipo di contenuto
                switch(i.type)
                {
                    case "employees":
                        include += ",administrations,offices";
                        break;
                    
                    case "administrations":
                        include += ",employees,offices";
                        break;
                    
                    case "offices":
                        include += ",employees,administrations";
                        break;
                }
            }
            
            // The following checks replace include entirely rather than appending to it; news and
            // events, for example, drop "tables". Since module holds one value, at most one of
            // these branches applies.
            if((module == Env.MODULE_NEWS || module == Env.MODULE_EVENTS))
                include = "gallery,pois,attachments,related";
            
            if((module == Env.MODULE_COMPANIES || module == Env.MODULE_ASSOCIATIONS))
                include = "gallery,pois,attachments,job_ads,category,news,events,related";
            
            // Surveys also ask for "questions", and they get a listener that sets up the vote or
            // results button once the content is known.
            if(module == Env.MODULE_SURVEYS)
            {
                include = "gallery,pois,attachments,questions,related";
    
                listener = new OnContentReadyListener()
                {
                    @Override
                    public void onContentReadyListener(Info i)
                    {
                        // Stays empty when the survey is not yet open or a date cannot be parsed;
                        // the button then shows no text.
                        String labelText = "";
        
                        // The survey screen is launched through activityResult, so a RESULT_OK
                        // return restarts this screen and downloads the updated survey again.
                        ctaLayout.setOnClickListener(view ->
                                                     {
                            Intent openSurveyQuestions = new Intent(DetailActivity.this, SurveyQuestionsActivity.class);
                            openSurveyQuestions.putExtra("SURVEY", i);
                            activityResult.launch(openSurveyQuestions);
                        });
        
                        // Controllo se l'utente ha già votato
                        int finalGoneState = View.VISIBLE;
        
                        try
                        {
                            // A user who has already voted sees results whatever the dates are,
                            // and is_open is forced to false on the Info that the survey screen
                            // receives.
                            if(i.user_has_voted)
                            {
                                i.is_open = false;
                                labelText = DetailActivity.this.getString(R.string.message_survey_collection_results);
                            }
                            else
                            {
                                // Both dates are parsed in the "yyyy-MM-dd HH:mm:ss" pattern with
                                // the device's default time zone.
                                Date dateNow = new Date();
                                Date dateOpen = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(i.open_at);
                                Date dateClose = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(i.close_at);
                
                                // The bounds are strict: if now equals dateOpen, neither this test
                                // nor the before/after tests below match, so the label stays empty
                                // and the button stays visible.
                                if(dateNow.after(dateOpen) && dateNow.before(dateClose))
                                {
                                    // il sondaggio può essere votato! >>> Set to active
                                    i.is_open = true;
                                    labelText = DetailActivity.this.getString(R.string.message_survey_collection_vote);
                                }
                                else
                                {
                                    i.is_open = false;
                
                                    if(dateNow.before(dateOpen))
                                        finalGoneState = View.GONE;
                                    else if(dateNow.after(dateClose))
                                        labelText = DetailActivity.this.getString(R.string.message_survey_collection_results);
                                }
                            }
                        }
                        catch(ParseException e)
                        {
                            e.printStackTrace();
                        }
        
                        // The label is upper-cased, and both the text and the button background
                        // are tinted with the primary color.
                        DetailActivity.this.ctaLabel.setText(labelText.toUpperCase());
                        DetailActivity.this.ctaLabel.setTextColor(DetailActivity.this.myCityApplication.PRIMARY_COLOR);
                        DetailActivity.this.ctaLayout.setVisibility(finalGoneState);
                        DetailActivity.this.ctaLayout.getBackground().setTint(DetailActivity.this.myCityApplication.PRIMARY_COLOR);
                    }
                };
            }
    
            // Agendas download only the pois; the listener then fetches the agenda services of
            // this content and lists them in relatedContainer, after the related blocks that
            // initAfterDownload added.
            if(module == Env.MODULE_AGENDAS)
            {
                include = "pois";
        
                listener = new OnContentReadyListener()
                {
                    @Override
                    public void onContentReadyListener(Info i)
                    {
                        /**
                         * Carico i servizi di agenda legati al contenuto scelto
                         */
        
                        myCityApplication.api.agendaServices(myCityApplication.city.id, i.id).enqueue(new Callback<APIResponse<List<AgendaService>>>()
                        {
                            @Override
                            public void onResponse(Call<APIResponse<List<AgendaService>>> call, Response<APIResponse<List<AgendaService>>> response)
                            {
                                if(APIUtils.checkAPIResponseNoDialog(DetailActivity.this, call, this, response))
                                {
                                    List<AgendaService> agendaServices = response.body().getData();
                                
                                    // Without authentication, only services with
                                    // with_authentication == 0 are kept; for example, flags 0, 1,
                                    // 0 leave two services.
                                    if(!myCityApplication.city.isScenarioAuthenticable())
                                    {
                                        List<AgendaService> temp = new ArrayList<>();
                                        
                                        for(AgendaService as : agendaServices)
                                        {
                                            if(as.with_authentication == 0)
                                                temp.add(as);
                                        }
                                        
                                        agendaServices = temp;
                                    }
                                    
                                    // The divider and the container are added even when the list
                                    // is empty, in which case the container ends up with no items.
                                    dividerRelated.setVisibility(View.VISIBLE);
                                
                                    View container = LayoutInflater.from(DetailActivity.this).inflate(R.layout.item_related_container, relatedContainer, false);
                                
                                    // TEXTVIEW
                                    String label = "Scegli il servizio da prenotare";
                                    TextView containerLabel = container.findViewById(R.id.item_related_container_label);
                                    containerLabel.setText(label);
                                
                                    // LINEARLAYOUT
                                    LinearLayout containerItemsLayout = container.findViewById(R.id.item_related_container_linearlayout);

                                    // An empty list shows the message and hides the container
                                    // title instead of hiding the whole block.
                                    if(agendaServices.size() == 0)
                                    {
                                        messageText.setText("Nessun servizio disponibile");
                                        messageText.setVisibility(View.VISIBLE);
                                        containerLabel.setVisibility(View.GONE);
                                    }
                                    
                                    // ITEM
                                    for(AgendaService as : agendaServices)
                                    {
                                        LinearLayout temp = (LinearLayout) LayoutInflater.from(DetailActivity.this).inflate(R.layout.item_related, containerItemsLayout, false);
        
                                        // Titolo
                                        TextView tempTitle = temp.findViewById(R.id.item_related_title);
                                        tempTitle.setText(as.title);

                                        // The login label is inflated without a parent, so the
                                        // root's XML layout params are not used and addView gives
                                        // it default ones; a top padding of 16dp separates it from
                                        // the title.
                                        LinearLayout loginLabel = (LinearLayout) LayoutInflater.from(DetailActivity.this).inflate(R.layout.layout_label_login, null);
                                        loginLabel.setPadding(0, Utils.dpToPx(getApplicationContext(), 16), 0, 0);
                                        // The LoginLabel gets the view to work on and whether the
                                        // service needs authentication; the object itself is not
                                        // kept.
                                        new LoginLabel(DetailActivity.this, as.with_authentication == 1, loginLabel);
                                        temp.addView(loginLabel);
        
                                        // Descrizione
                                        TextView tempText = temp.findViewById(R.id.item_related_subtitle);
        
                                        if(as.abstract_text != null && as.abstract_text.length() > 0)
                                        {
                                            tempText.setText(as.abstract_text);
                                            tempText.setVisibility(View.VISIBLE);
                                        }
                                        else
                                        {
                                            tempText.setVisibility(View.GONE);
                                        }
        
                                        // Image <- Set modulo
                                        ImageView tempImage = temp.findViewById(R.id.item_related_icons);
                                        tempImage.setVisibility(View.VISIBLE);
                                        // Every service row uses the agenda module icon tinted
                                        // with the primary color, since services carry no image
                                        // here.
                                        tempImage.setImageDrawable(getDrawable(R.drawable.ic_moduli_agenda));
                                        tempImage.setColorFilter(myCityApplication.PRIMARY_COLOR);
        
                                        temp.setOnClickListener(view -> NavigationManager.navigateToInfo(DetailActivity.this, as));
        
                                        // Inserisce child in parent
                                        containerItemsLayout.addView(temp);
                                    }
        
                                    // SHOW_DIVIDER_MIDDLE draws the dashed line only between rows,
                                    // not above the first row or below the last.
                                    containerItemsLayout.setDividerDrawable(getDrawable(R.drawable.line_dashed));
                                    containerItemsLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                                
                                    relatedContainer.addView(container);
                                }
                            }

                            @Override
                            public void onFailure(Call<APIResponse<List<AgendaService>>> call, Throwable t)
                            {
                                t.printStackTrace();
                            }
                        });
                    }
                };
            }
    
            // The download always uses the current city id, and its result fills the screen
            // through getContentCallback before the chosen listener runs.
            myCityApplication.api.content(myCityApplication.city.id, i.type, i.id, include).enqueue(getContentCallback(listener));
        }
    }
    
    /**
     * Registered as a field initializer, so registration happens while the activity is being
     * created, before it starts, as registerForActivityResult requires. Only RESULT_OK is handled;
     * any other result leaves the screen as it is.
     */
    ActivityResultLauncher<Intent> activityResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                                                                new ActivityResultCallback<ActivityResult>()
                                                                {
                                                                    @Override
                                                                    public void onActivityResult(ActivityResult result)
                                                                    {
                                                                        if (result.getResultCode() == RESULT_OK)
                                                                        {
                                                                            // The intent is read before finish, and the restart
                                                                            // reuses the same extras, so the content is
                                                                            // downloaded again with the same module and Info.
                                                                            Intent temp = getIntent();
                                                                            finish();
                                                                            startActivity(temp);
                                                                        }
                                                                    }
                                                                });
    
    /**
     * Builds the rating dialog with the app's round icon, the primary color for the title and a
     * store link made from this package name, and then shows it.
     */
    private void setupRatingDialog()
    {
        new RatingDialog.Builder(this)
                .icon(getResources().getDrawable(R.mipmap.ic_launcher_round))
                .session(7)
                .title("Gentile Utente, la tua opinione per noi è molto importante. Descrivici la tua esperienza  ")
                .titleTextColor(myCityApplication.PRIMARY_COLOR)
                .positiveButtonText("Invia")
                .negativeButtonText("Annulla")
                .playstoreUrl("https://play.google.com/store/apps/details?id=" + getPackageName())
                .build()
                .show();
    }
    
    /**
     * Configures the body WebView before any HTML is loaded; myWebViewClient takes over every link
     * the user taps.
     */
    private void setupWebView()
    {
        description.setWebViewClient(new DetailActivity.myWebViewClient());
        description.getSettings().setAllowFileAccess(true);
        
        description.getSettings().setPluginState(WebSettings.PluginState.ON);
        // The second call replaces the first, so ON_DEMAND is the setting in effect.
        description.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        description.getSettings().setLoadWithOverviewMode(true);
        description.getSettings().setUseWideViewPort(true);
        description.getSettings().setJavaScriptEnabled(true);
        // Media in the body may start without a tap.
        description.getSettings().setMediaPlaybackRequiresUserGesture(false);
        description.getSettings().setAllowContentAccess(true);
        description.getSettings().setLoadsImagesAutomatically(true);
        description.getSettings().setDomStorageEnabled(true);
        description.setWebChromeClient(new WebChromeClient());
        
        // These two setters exist from API 16; they keep pages loaded from file URLs from reaching
        // other files or origins through scripts.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            description.getSettings().setAllowUniversalAccessFromFileURLs(false);
            description.getSettings().setAllowFileAccessFromFileURLs(false);
        }
        
        // The WebView sits inside the scrolling page, so its own scroll bars are turned off.
        description.setVerticalScrollBarEnabled(false);
        description.setHorizontalScrollBarEnabled(false);
    }
    
    /**
     * Sizes the gallery preview and the see-more overlay to the screen width minus 32dp, with a
     * 16:9 height. Example: 1080px wide at density 3 gives 1080 - 96 = 984, then 984 / 16 = 61 in
     * integer division, times 9 = 549, slightly under the exact 553.5.
     */
    private void setupGallery()
    {
        // Screen size width
        int width = Utils.getScreenSizePx(this)[0] - Utils.dpToPx(this, 32);
        
        // Calculate height from 16:9 ratio
        int height = (width / 16 * 9);
        
        // Update widht and height for gallery preview
        ViewGroup.LayoutParams params = galleryPreview.getLayoutParams();
        // Runs in onCreate before the first layout pass, so editing the existing params in place
        // takes effect without setLayoutParams or requestLayout.
        params.width = width;
        params.height = height;
        
        // Update width and height for see more
        params = gallerySeeMore.getLayoutParams();
        params.width = width;
        params.height = height;
    }
    
    /**
     * Downloads content named only by a deeplink, with an empty toolbar title because no Info is
     * known yet. Unlike the INFO path, "related" is not requested, the scenario comes from the
     * path instead of the current city, and no listener is passed, so surveys get no vote button
     * and agendas no service list.
     */
    protected void setupFromDeeplink(int scenario, String infoType, int webID)
    {
        initBackToolbar(this.customToolbar, "");
        
        // Scarico il contenuto
        String include = "gallery,pois,attachments,tables";
        
        // The include list grows by content type in the same way as the CMS switch in onCreate,
        // with "questions" added for surveys.
        if(infoType.equals("employees"))
            include += ",administrations,offices";
        else if(infoType.equals("offices"))
            include += ",administrations,employees";
        else if(infoType.equals("administrations"))
            include += ",offices,employees";
        else if(infoType.equals("surveys"))
            include += ",questions";
        
        myCityApplication.api.content(scenario, infoType, webID, include).enqueue(getContentCallback(null));
    }
    
    /**
     * Shows the header image at full screen width and a 16:9 height, or hides it when the URL is
     * null or empty. Example: 1080px gives 1080 / 16 = 67 in integer division, times 9 = 603px,
     * and Picasso resizes and center-crops to exactly that size, with the placeholder shown while
     * loading and on error.
     */
    protected void initImage(String image_url)
    {
        if(image_url != null && !image_url.isEmpty())
        {
            // Show ImageView
            headerImage.setVisibility(View.VISIBLE);
    
            // Get Width of screen
            int screenWidth = Utils.getScreenSizePx(DetailActivity.this)[0];
            
            // Calculate height from 16:9 ratio
            int height = (screenWidth / 16 * 9);
            
            // Set height
            headerImage.getLayoutParams().height = height;
    
            // Load in background with picasso
            Picasso.get()
                    .load(image_url)
                    .resize(screenWidth, height)
                    .centerCrop()
                    .error(R.drawable.placeholder)
                    .placeholder(R.drawable.placeholder)
                    .into(headerImage);
            
            // Tapping the image opens the full-screen viewer with a one-item list under "MEDIAS".
            // On the INFO path this runs twice, and the listener from the download replaces the
            // first one.
            headerImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Media m = new Media();
                    m.url = image_url;
                    
                    Intent open = new Intent(DetailActivity.this, ImageFullScreenActivity.class);
                    ArrayList<Media> temp = new ArrayList<>();
                    temp.add(m);
                    open.putExtra("MEDIAS", temp);
                    startActivity(open);
                }
            });
        }
        else
        {
            // Hide ImageView
            headerImage.setVisibility(View.GONE);
        }
    }
    
    /**
     * Each of title, abstract and body is shown only when it is non-null and non-empty, and hidden
     * otherwise, so a second call with fewer fields hides what the first call showed.
     */
    protected void initBaseContents(String titleText, String abstractText, String body)
    {
        if(titleText != null && !titleText.isEmpty())
        {
            title.setVisibility(View.VISIBLE);
            title.setText(titleText);
        }
        else
            title.setVisibility(View.GONE);
    
        if(abstractText != null && !abstractText.isEmpty())
        {
            this.abstractText.setVisibility(View.VISIBLE);
            this.abstractText.setText(abstractText);
        }
        else
            this.abstractText.setVisibility(View.GONE);
    
        if(body != null && !body.isEmpty())
        {
            description.setVisibility(View.VISIBLE);
            // Every "#TEXT" marker in the bodyHtml template is replaced by the body, and the page
            // is loaded under the asset base URL, which myWebViewClient strips again from relative
            // links.
            String html = bodyHtml.replace("#TEXT", body);
            description.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
        }
        else
            description.setVisibility(View.GONE);
    }
    
    /**
     * Adds one tinted row per attachment, each of which opens the file's URL. With no attachments,
     * only the label is hidden and the layout is left untouched.
     */
    protected void initAttachments(Info info)
    {
        if(info.attachments == null || info.attachments.size() == 0)
        {
            attachmentsLabel.setVisibility(View.GONE);
            
            return;
        }
        
        for(Media m : info.attachments)
        {
            final Media thism = m;
            View attachment = getLayoutInflater().inflate(R.layout.item_attachment, attachmentsLayout, false);
    
            ImageView icon = attachment.findViewById(R.id.item_attachment_icon);
            icon.setColorFilter(myCityApplication.PRIMARY_COLOR);
    
            TextView label = attachment.findViewById(R.id.item_attachment_label);
            label.setTextColor(myCityApplication.PRIMARY_COLOR);
            
            label.setText(m.name);
    
            // downloadMedia hands the URL to the browser rather than saving the file here.
            attachment.setOnClickListener(view -> downloadMedia(thism));
    
            attachmentsLayout.addView(attachment);
        }
        
        // Checks the layout's children rather than the list, so rows already present also count.
        if(attachmentsLayout.getChildCount() > 0)
            attachmentsLabel.setVisibility(View.VISIBLE);
    }
    
    /**
     * Shows the first gallery image as a preview and a count label. With a null or empty gallery,
     * only the divider is hidden; galleryLayout keeps the visibility the layout gives it.
     */
    protected void initGallery(Info info)
    {
        if(info.gallery == null || info.gallery.size() <= 0)
        {
            dividerGallery.setVisibility(View.GONE);
            
            return;
        }
        
        galleryLayout.setVisibility(View.VISIBLE);
        dividerGallery.setVisibility(View.VISIBLE);
        galleryLabel.setVisibility(View.VISIBLE);
        
        Picasso.get()
                .load(info.gallery.get(0).url)
                .into(galleryPreview);
        
        // Any tap opens the full-screen viewer at index 0 with the whole gallery, not just the
        // preview.
        galleryLayout.setOnClickListener(view -> startFullScreenImageMedia(info.gallery, 0));
        
        // The count includes the previewed image; for example, 5 images give "+ 5 foto".
        int count = info.gallery.size();
        gallerySeeMore.setText("+ " + count + " foto");
    }
    
    /**
     * Adds meta rows for the fixed contact fields in a set order (role, email, phone, pec, fax,
     * address), each with a local icon, and then the custom meta list in its own order. Rows are
     * appended, so nothing is cleared first.
     */
    protected void initMeta(Info info)
    {
        // Init Meta from Info fields
    
        if(info.role != null && !info.role.isEmpty())
        {
            Meta m = new Meta();
            m.key = "Role";
            m.value = info.role;
            m.icon_res_id = R.drawable.ic_moduli_user;
    
            addMeta(m);
        }
        if(info.email != null && !info.email.isEmpty())
        {
            Meta m = new Meta();
            m.key = "Email";
            m.value = info.email;
            m.icon_res_id = R.drawable.ic_action_contact_mail;
    
            addMeta(m);
        }
        if(info.phone != null && !info.phone.isEmpty())
        {
            Meta m = new Meta();
            m.key = "Telefono";
            m.value = info.phone;
            m.icon_res_id = R.drawable.ic_action_contact_tel;
    
            addMeta(m);
        }
        if(info.pec != null && !info.pec.isEmpty())
        {
            Meta m = new Meta();
            m.key = "Pec";
            m.value = info.pec;
            m.icon_res_id = R.drawable.ic_action_contact_pec;
    
            addMeta(m);
        }
        if(info.fax != null && !info.fax.isEmpty())
        {
            Meta m = new Meta();
            m.key = "Fax";
            m.value = info.fax;
            m.icon_res_id = R.drawable.ic_action_contact_fax;
    
            addMeta(m);
        }
        if(info.address != null && !info.address.isEmpty())
        {
            Meta m = new Meta();
            m.key = "Indirizzo";
            m.value = info.address;
            m.icon_res_id = R.drawable.ic_action_poi_map;
    
            addMeta(m);
        }
    
    
        // Init all CUSTOM Meta from array: meta
    
        if(info.meta != null && info.meta.size() > 0)
        {
            for(Meta m : info.meta)
            {
                addMeta(m);
            }
        }
    }
    
    /**
     * Adds one tinted row per table; tapping a row opens TableActivity with that table under
     * "TABLE". With no tables, only the label is hidden.
     */
    protected void initTable(Info info)
    {
        if(info.table == null || info.table.size() == 0)
        {
            tablesLabel.setVisibility(View.GONE);
            
            return;
        }
        
        for(Table t : info.table)
        {
            // The final copy is what the anonymous listener captures, so each row opens its own
            // table.
            final Table table = t;
            View attachment = getLayoutInflater().inflate(R.layout.item_table, tablesLayout, false);
            
            ImageView icon = attachment.findViewById(R.id.item_table_icon);
            icon.setColorFilter(myCityApplication.PRIMARY_COLOR);
            
            TextView label = attachment.findViewById(R.id.item_table_label);
            label.setTextColor(myCityApplication.PRIMARY_COLOR);
            
            label.setText(t.title);
            
            attachment.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent tableIntent = new Intent(DetailActivity.this, TableActivity.class);
                    tableIntent.putExtra("TABLE", table);
                    startActivity(tableIntent);
                }
            });
            
            tablesLayout.addView(attachment);
        }
        
        if(tablesLayout.getChildCount() > 0)
            tablesLabel.setVisibility(View.VISIBLE);
    }
    
    /**
     * Inflates one meta row into metaLayout. A remote icon_url wins over icon_res_id; 0 means no
     * resource, so the icon keeps whatever the layout sets. The color filter is set on the
     * ImageView, so it also tints the image that Picasso loads later.
     */
    private void addMeta(Meta m)
    {
        View item = LayoutInflater.from(this).inflate(R.layout.item_meta, metaLayout, false);
        
        TextView key = item.findViewById(R.id.item_meta_key);
        TextView value = item.findViewById(R.id.item_meta_value);
        ImageView icon = item.findViewById(R.id.item_meta_icon);
        
        key.setText(m.key);
        value.setText(m.value);
    
        if(m.icon_url != null)
            Picasso.get().load(m.icon_url).into(icon);
        else if(m.icon_res_id != 0)
            icon.setImageResource(m.icon_res_id);
        
        icon.setColorFilter(myCityApplication.PRIMARY_COLOR);
        
        metaLayout.addView(item);
    }

    /**
     * Adds one related block per non-empty list, in a fixed order: administrations, offices,
     * employees, each Related group under its own name, job ads, news and events.
     */
    protected void initRelated(Info info)
    {
        if(info.administrations != null && info.administrations.size() > 0)
            buildRelatedItem(info.administrations, "Organi");
    
        if(info.offices != null && info.offices.size() > 0)
            buildRelatedItem(info.offices, "Uffici");
    
        if(info.employees != null && info.employees.size() > 0)
            buildRelatedItem(info.employees, "Personale");
    
        if(info.related != null && info.related.size() > 0)
        {
            for(Related f : info.related)
                buildRelatedItem(f.relations, f.relation_name);
        }
    
        if(info.job_ads != null && info.job_ads.size() > 0)
            buildRelatedItem(info.job_ads, "Annunci");
    
        if(info.news != null && info.news.size() > 0)
            buildRelatedItem(info.news, "Notizie");
    
        if(info.events != null && info.events.size() > 0)
            buildRelatedItem(info.events, "Eventi");
    }
    
    /**
     * Markers are placed only once per screen (mapInited), and only when the map is already ready.
     * If the content arrives before onMapReady, this returns, and onMapReady draws the markers.
     */
    protected void initPois(Info info)
    {
        // Pois
        MarkerOptions thisMarker;
        // Stored before the early return, so that onMapReady can call again with this content when
        // the map becomes ready later.
        poisInfo = info;
    
        // info is null when the map becomes ready before any content; the call then does nothing
        // and the content's own call places the markers later.
        if(mapInited || googleMap == null || info == null)
            return;
    
        else if(info.pois == null || info.pois.size() == 0)
            mapView.setVisibility(View.GONE);
    
        else
        {
            mapView.setVisibility(View.VISIBLE);
            dividerMaps.setVisibility(View.VISIBLE);
            mapInited = true;
    
            // Markers use the map-pin drawable tinted with the primary color and drawn at 40dp,
            // converted to pixels for this screen.
            int iconSizeDp = 40;
            int markerSize = Utils.dpToPx(this, iconSizeDp);
    
            Drawable d = getResources().getDrawable(R.drawable.ic_action_poi_map);
            d.setTint(myCityApplication.PRIMARY_COLOR);
            BitmapDescriptor markerBD = Utils.getMarkerIconFromDrawable(markerSize, d);
    
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            boolean boundsChanged = false;
    
            markerPois = new HashMap<Marker, Poi>();
    
            for(Poi p : info.pois)
            {
                thisMarker = new MarkerOptions()
                        .title(p.title)
                        .icon(markerBD)
                        .position(new LatLng(p.latitude, p.longitude));
    
                Marker m = googleMap.addMarker(thisMarker);
                markerPois.put(m, p);
    
                builder.include(new LatLng(p.latitude, p.longitude));
                boundsChanged = true;
            }
    
            // LatLngBounds.Builder.build needs at least one point, and this branch runs only with
            // a non-empty pois list.
            final LatLngBounds bounds = builder.build();
    
            if(boundsChanged)
            {
                // The camera is moved only after the map has loaded, because newLatLngBounds with
                // padding needs the map to have its size; the padding is 8dp.
                googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback()
                {
                    @Override
                    public void onMapLoaded()
                    {
                        // Set the padding to 8dp all around the map
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, Utils.dpToPx(DetailActivity.this, 8)));
                        googleMap.getUiSettings().setZoomGesturesEnabled(true);
                        googleMap.getUiSettings().setZoomControlsEnabled(true);
                    }
                });
            }
        }
    }
    
    /**
     * Picks the text above the title from the content type: a fixed word for offices,
     * administrations and employees, a date text from Info for page, news, events and surveys, and
     * the category title for companies and associations. Types are distinct strings, so at most
     * one branch sets publish. An unknown type, a null result or an empty text hides the date
     * view.
     */
    private void initSpecificLabel(Info info)
    {
        String publish = "";
        
        if(info.type.equals("offices"))
            publish = "UFFICIO";
        if(info.type.equals("administrations"))
            publish = "ORGANO";
        if(info.type.equals("employees"))
            publish = "PERSONALE";
    
        if(info.type.equals("page"))
            publish = info.getCreatedAtDateDisplay();
        
        if(info.type.equals("news"))
            publish = info.getPublishDateDisplay();
        
        if(info.type.equals("events"))
            publish = info.getStartEndDateDisplay();
        
        if(info.type.equals("companies"))
            publish = info.category.title;
        
        if(info.type.equals("associations"))
            publish = info.category.title;
        
        if(info.type.equals("surveys"))
            publish = info.getOpenCloseDateDisplay();
        
        if(publish != null && !publish.isEmpty())
        {
            date.setVisibility(View.VISIBLE);
            date.setTextColor(myCityApplication.PRIMARY_COLOR);
            date.setText(publish);
        }
        else
            date.setVisibility(View.GONE);
    }
    
    /**
     * Fills the like and share counters and buttons, and wires their clicks. The counters are
     * turned into text with "" + value.
     */
    protected void initShare(Info info)
    {
        likeCounter.setText("" + info.likes);
        shareCounter.setText("" + info.shares);
    
        /**
         * Like & Share
         **/
        SharableManager.drawLike(likeCtaLayout, info, DetailActivity.this);
        SharableManager.drawShare(shareCtaLayout, info, DetailActivity.this);
    
        // The counter is updated right after toggleLikeAPI returns, not in the callback, so it
        // shows info.likes as toggleLikeAPI leaves it; the response is only checked and a failure
        // is ignored.
        likeCtaLayout.setOnClickListener(view -> {
            SharableManager.toggleLikeAPI(likeCtaLayout, info, DetailActivity.this, new Callback<APIResponse<Info>>()
            {
                @Override
                public void onResponse(Call<APIResponse<Info>> call, Response<APIResponse<Info>> response)
                {
                    APIUtils.checkAPIResponseNoDialog(DetailActivity.this, call, this, response);
                }
                
                @Override
                public void onFailure(Call<APIResponse<Info>> call, Throwable t){}
            });
            
            likeCounter.setText("" + info.likes);
        });
    
        shareCtaLayout.setOnClickListener(view -> {
            // Only the variant that receives the Info updates anything: it adds one share to the
            // local count, marks the Info as shared and redraws the button. The variant without
            // arguments does nothing.
            SharableManager.share(DetailActivity.this, info, new SharableManager.OnShareCallbackListener()
            {
                @Override
                public void onShareCallbackListener(Info info)
                {
                    info.shares++;
                    info.shared = true;
            
                    shareCounter.setText("" + info.shares);
            
                    SharableManager.drawShare(shareCtaLayout, info, DetailActivity.this);
                }
        
                @Override
                public void onShareCallbackListener()
                {
                }
            });
        });
    }
    
    
    /**
     * Metodi di utilità
     */
    private void downloadMedia(Media media)
    {
        NavigationManager.toBrowser(this, media.url);
    }
    
    private void requestPermission(String permission, int requestCode)
    {
        ActivityCompat.requestPermissions(this, new String[] { permission }, requestCode);
    }
    
    

    
    /**
     * Google maps
     **/
    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        this.googleMap = googleMap;
        initPois(poisInfo);
    }
    
    
    /**
     * RICICLO Related per tutti...
     */
    protected void buildRelatedItem(List<Info> items, String label)
    {
        dividerRelated.setVisibility(View.VISIBLE);
    
        View container = LayoutInflater.from(DetailActivity.this).inflate(R.layout.item_related_container, relatedContainer, false);
    
        // TEXTVIEW
        TextView containerLabel = container.findViewById(R.id.item_related_container_label);
        containerLabel.setText(label);
    
        // LINEARLAYOUT
        LinearLayout containerItemsLayout = container.findViewById(R.id.item_related_container_linearlayout);
    
        // ITEM
        for(Info r : items)
        {
            View temp = LayoutInflater.from(this).inflate(R.layout.item_related, containerItemsLayout, false);
    
            // Titolo
            TextView tempTitle = temp.findViewById(R.id.item_related_title);
            tempTitle.setText(r.title);
    
            // Descrizione
            TextView tempText = temp.findViewById(R.id.item_related_subtitle);
    
            if(r.role != null && r.role.length() > 0)
            {
                tempText.setText(r.role);
                tempText.setVisibility(View.VISIBLE);
            }
            else if(r.abstract_text != null && r.abstract_text.length() > 0)
            {
                tempText.setText(r.abstract_text);
                tempText.setVisibility(View.VISIBLE);
            }
            else
                tempText.setVisibility(View.GONE);
    
            // Image
            if(r.image_thumb_url != null && r.image_thumb_url.length() > 0)
            {
                ImageView tempImage = temp.findViewById(R.id.item_related_image);
                Picasso.get().load(r.image_thumb_url).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(tempImage);
                tempImage.setVisibility(View.VISIBLE);
            }
            else if(r.icon_url != null && r.icon_url.length() > 0)
            {
                ImageView tempImage = temp.findViewById(R.id.item_related_icons);
                Picasso.get().load(r.icon_url).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(tempImage);
                tempImage.setVisibility(View.VISIBLE);
            }
    
    
            temp.setOnClickListener(view -> NavigationManager.navigateToInfo(DetailActivity.this, r));
    
            // Inserisce child in parent
            containerItemsLayout.addView(temp);
        }
    
        // Dashed dividers are drawn between rows only.
        containerItemsLayout.setDividerDrawable(getDrawable(R.drawable.line_dashed));
        containerItemsLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    
        relatedContainer.addView(container);
    }
    
    
    
    /**
     * MAPVIEW lifecycle
     */
    @Override
    public void onResume()
    {
        mapView.onResume();
        super.onResume();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        mapView.onPause();
    }
    
    /**
     * Called by getContentCallback with the downloaded Info, after initAfterDownload has filled
     * the screen.
     */
    private interface OnContentReadyListener
    {
        void onContentReadyListener(Info i);
    }
    
    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        mapView.onLowMemory();
    }
    
    /**
     * Handles every link tapped in the body: mailto opens an email chooser, tel opens the dialer,
     * and anything else goes to the browser. Each branch returns true, so the WebView never loads
     * the URL itself.
     */
    public class myWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            if(url.startsWith("mailto:"))
            {
                // Everything after the first colon becomes the recipient, including any query such
                // as ?subject= that the link carries.
                String email = url.substring(url.indexOf(":") + 1);
    
                Intent send = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
    
                startActivity(Intent.createChooser(send, "Send email..."));
    
                return true;
            }
            
            // Uses contains, not startsWith, so any URL with "tel:" anywhere in it goes to the
            // dialer, with the whole URL as the data.
            if(url.contains("tel:"))
            {
                Intent tel = new Intent(Intent.ACTION_DIAL);
                tel.setData(Uri.parse(url));
                startActivity(tel);
                
                return true;
            }
            
            // Any other scheme-less link is treated as a path on the city site and is opened with
            // https; a relative link comes resolved against the asset base URL, which is dropped.
            // Every link opens outside the WebView, which never navigates away itself.
            if(!url.startsWith("http://") && !url.startsWith("https://"))
                url = "https://" + myCityApplication.city.url + "/" + url.replaceFirst("^file:///(android_asset/)?", "");
    
            NavigationManager.toBrowser(DetailActivity.this, url);
            
            return true;
        }
    }
}
