/*
 * Builds the home page as a vertical stack of sections described by the server for the current
 * city. onCreateView binds the views and reads the activity and city from the application, and
 * onViewCreated then starts the asynchronous homepage request and fills the slogan at once. When a
 * response passes the API check, buildHomePage walks the widget list in server order. It sends
 * each widget by its type string to a builder that inflates one section and appends it to
 * widgetContainer, then adds trailing space. The builders share the activity's primary color for
 * tinting and use NavigationManager for every click target.
 */
package it.fendanex.mycity.controllers.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import it.fendanex.mycity.MyCityApplication;
import it.fendanex.mycity.R;
import it.fendanex.mycity.api.APIResponse;
import it.fendanex.mycity.api.APIUtils;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.City;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.model.Widget;
import it.fendanex.mycity.util.Env;
import it.fendanex.mycity.util.NavigationManager;
import it.fendanex.mycity.util.Utils;
import it.fendanex.mycity.view.LoginLabel;
import it.fendanex.mycity.view.viewpagers.HightlightsNewViewPagerAdapter;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeNewHighlights extends Fragment {

    /**
     * Captured in onCreateView from the application; onViewCreated uses its id for the homepage
     * request, so it must be set before that call.
     */
    private City city;
    private MyCityActivity myCityActivity;
    /**
     * Vertical container that receives every section in the order of the server list plus the
     * final spacer; buildHighlights also reads its current width to size the pager.
     */
    LinearLayout widgetContainer;
    TextView citySlogan, userMessage;

    /**
     * Holds the widget list from the last successful response; it is replaced on each success and
     * read only by buildHomePage.
     */
    private List<Widget> widgets;

    /**
     * Attaches an empty Bundle; no argument is read back anywhere in this class.
     */
    public static HomeNewHighlights newInstance() {
        HomeNewHighlights fragment = new HomeNewHighlights();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.fragment_home_new_highlights, container, false);
        widgetContainer = root.findViewById(R.id.fragment_home_new_highlights_widget_container);
        citySlogan = root.findViewById(R.id.fragment_home_new_highlights_city_slogan);
        userMessage = root.findViewById(R.id.fragment_home_new_highlights_user_message);

        // The cast requires the host activity to be a MyCityActivity; any other host throws
        // ClassCastException here.
        myCityActivity = (MyCityActivity) getActivity();
        // Done here rather than in onViewCreated because that method reads city.id straight away.
        city = ((MyCityApplication)myCityActivity.getApplication()).city;

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request is asynchronous, so buildCustomItems runs first and the slogan appears
        // before any widget section; the sections are appended later, when the callback fires.
        myCityActivity.myCityApplication.api.homepage(city.id).enqueue(widgetsCallback);

        buildCustomItems();
    }

    /**
     * Created with the fragment, so the same callback instance serves every request this fragment
     * sends.
     */
    private Callback<APIResponse<List<Widget>>> widgetsCallback = new Callback<APIResponse<List<Widget>>>() {
        @Override
        public void onResponse(Call<APIResponse<List<Widget>>> call, Response<APIResponse<List<Widget>>> response) {
            // The body is read only when APIUtils.checkAPIResponseNoDialog returns true; otherwise
            // nothing is built, and the page keeps only the slogan.
            if (APIUtils.checkAPIResponseNoDialog(myCityActivity, call, this, response)) {
                widgets = response.body().getWidgets();
                buildHomePage();
            }
        }

        @Override
        public void onFailure(Call<APIResponse<List<Widget>>> call, Throwable t) {
            // A network failure is only printed, so no sections and no bottom spacer are added.
            t.printStackTrace();
        }
    };

    /**
     * Section order follows the list order. Matching ignores case, so "Latest_News" is treated
     * like "latest_news". A type that matches none of the five strings is skipped without output.
     * w.type must be non-null because equalsIgnoreCase is called on it.
     */
    private void buildHomePage()
    {
        for(Widget w : widgets)
        {
            if(w.type.equalsIgnoreCase("latest_news"))
                buildNewsWidget(w);
            else if(w.type.equalsIgnoreCase("upcoming_events"))
                buildEventsWidget(w);
            else if(w.type.equalsIgnoreCase("dynamic_highlights"))
                buildHighlights(w);
            else if(w.type.equalsIgnoreCase("agendas"))
                buildAgendaWidget(w);
            else if(w.type.equalsIgnoreCase("forms"))
                buildIstanzeWidget(w);
        }

        // Added after the loop even when the list is empty, so the container always ends with this
        // spacer.
        addBottomEmptySpace();
    }

    private void addBottomEmptySpace()
    {
        View space = new View(myCityActivity);
        // Full width and 96 dp tall, converted to pixels for the current screen density.
        space.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(myCityActivity, 96)));
        widgetContainer.addView(space);
    }

    /**
     * Reads the slogan through the activity's application reference rather than the city field.
     */
    private void buildCustomItems()
    {
        // slogan
        citySlogan.setText(myCityActivity.myCityApplication.city.app_slogan);


    }

    /**
     * A widget with null or empty data adds no section at all. Each item becomes a numbered row
     * under a shared header whose "see all" link opens the news module. The layout is inflated
     * against widgetContainer with attach false, so its XML layout params are kept without adding
     * it yet.
     */
    private void buildNewsWidget(Widget w)
    {
        if(w.data != null && !w.data.isEmpty()) {
            View newsWidgetLayout = LayoutInflater.from(myCityActivity).inflate(R.layout.widget_home_news_events, widgetContainer, false);
            TextView newsWidgetTitle = newsWidgetLayout.findViewById(R.id.item_home_widget_label);
            ImageView newsWidgetIcon = newsWidgetLayout.findViewById(R.id.item_home_widget_icon);
            TextView newsWidgetSeeAll = newsWidgetLayout.findViewById(R.id.item_home_widget_see_all);
            LinearLayout newsWidgetContainer = newsWidgetLayout.findViewById(R.id.item_home_widget_containter_items);

            // Dividers are drawn only between rows, not above the first row or below the last.
            newsWidgetContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

            newsWidgetTitle.setText(w.title);
            newsWidgetIcon.setImageResource(R.drawable.ic_moduli_notizie);
            newsWidgetIcon.setColorFilter(myCityActivity.myCityApplication.PRIMARY_COLOR);
            newsWidgetSeeAll.setTextColor(myCityActivity.myCityApplication.PRIMARY_COLOR);
            newsWidgetSeeAll.setOnClickListener(view -> NavigationManager.toModule(myCityActivity, Env.MODULE_NEWS));

            // Row numbers start at 1 and follow list order: three items are labelled "1.", "2."
            // and "3.".
            int i = 1;

            for (Info news : w.data) {

                // Inflated with a null parent, so the row root's layout_ attributes are not
                // applied, and addView gives it the container's default params.
                View newsItem = LayoutInflater.from(myCityActivity).inflate(R.layout.item_news_event_home, null);

                TextView title = newsItem.findViewById(R.id.item_news_home_title);
                TextView publishData = newsItem.findViewById(R.id.item_news_home_publish_date);
                TextView index = newsItem.findViewById(R.id.item_news_home_index);
                ImageView image = newsItem.findViewById(R.id.item_news_home_image);

                title.setText(news.title);
                publishData.setText(news.getPublishDateDisplay());
                index.setText(i+ ".");
                index.setTextColor(myCityActivity.myCityApplication.PRIMARY_COLOR);

                newsWidgetContainer.addView(newsItem);

                // The thumbnail is shown only for a non-empty URL, with the placeholder drawable
                // visible while Picasso loads it; otherwise the image is GONE, so the text takes
                // its space.
                if(news.image_thumb_url != null && !news.image_thumb_url.isEmpty())
                {
                    image.setVisibility(View.VISIBLE);
                    Picasso.get().load(news.image_thumb_url).placeholder(R.drawable.placeholder).into(image);
                }
                else
                {
                    image.setVisibility(View.GONE);
                }

                // The lambda captures this iteration's item, so each row opens its own detail.
                newsItem.setOnClickListener((v) -> {
                    NavigationManager.toDetail(myCityActivity, news);
                });

                i++;
            }


            // The section is appended only after all its rows are built, so it enters the page
            // already complete.
            widgetContainer.addView(newsWidgetLayout);
        }
    }

    /**
     * Follows the same steps as buildNewsWidget but uses the events icon, the start/end date text
     * and the events module for "see all".
     */
    private void buildEventsWidget(Widget w)
    {
        if(w.data != null && !w.data.isEmpty()) {
            View newsWidgetLayout = LayoutInflater.from(myCityActivity).inflate(R.layout.widget_home_news_events, widgetContainer, false);
            TextView newsWidgetTitle = newsWidgetLayout.findViewById(R.id.item_home_widget_label);
            ImageView newsWidgetIcon = newsWidgetLayout.findViewById(R.id.item_home_widget_icon);
            TextView newsWidgetSeeAll = newsWidgetLayout.findViewById(R.id.item_home_widget_see_all);
            LinearLayout newsWidgetContainer = newsWidgetLayout.findViewById(R.id.item_home_widget_containter_items);

            newsWidgetContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

            newsWidgetTitle.setText(w.title);
            newsWidgetIcon.setImageResource(R.drawable.ic_moduli_eventi);
            newsWidgetIcon.setColorFilter(myCityActivity.myCityApplication.PRIMARY_COLOR);
            newsWidgetSeeAll.setTextColor(myCityActivity.myCityApplication.PRIMARY_COLOR);
            newsWidgetSeeAll.setOnClickListener(view -> NavigationManager.toModule(myCityActivity, Env.MODULE_EVENTS));

            int i = 1;

            for (Info news : w.data) {

                View newsItem = LayoutInflater.from(myCityActivity).inflate(R.layout.item_news_event_home, null);

                TextView title = newsItem.findViewById(R.id.item_news_home_title);
                TextView publishData = newsItem.findViewById(R.id.item_news_home_publish_date);
                TextView index = newsItem.findViewById(R.id.item_news_home_index);
                ImageView image = newsItem.findViewById(R.id.item_news_home_image);

                title.setText(news.title);
                // Shows the item's start/end date display instead of the publish date used for
                // news.
                publishData.setText(news.getStartEndDateDisplay());
                index.setText(i+ ".");
                index.setTextColor(myCityActivity.myCityApplication.PRIMARY_COLOR);

                newsWidgetContainer.addView(newsItem);

                if(news.image_thumb_url != null && !news.image_thumb_url.isEmpty())
                {
                    image.setVisibility(View.VISIBLE);
                    Picasso.get().load(news.image_thumb_url).placeholder(R.drawable.placeholder).into(image);
                }
                else
                {
                    image.setVisibility(View.GONE);
                }

                newsItem.setOnClickListener((v) -> {
                    NavigationManager.toDetail(myCityActivity, news);
                });

                i++;
            }


            widgetContainer.addView(newsWidgetLayout);
        }
    }


    /**
     * Shows the widget's items as pages of a ViewPager whose height is fixed from the first page.
     * A widget with null or empty data adds nothing.
     */
    private void buildHighlights(Widget w)
    {
        if(w.data != null && !w.data.isEmpty()) {

            View highlightsWidgetLayout = LayoutInflater.from(myCityActivity).inflate(R.layout.widget_home_highlights, widgetContainer, false);
            TextView title = highlightsWidgetLayout.findViewById(R.id.item_home_widget_highlights_label);
            ImageView icon = highlightsWidgetLayout.findViewById(R.id.item_home_widget_highlights_icon);
            ViewPager viewPager = highlightsWidgetLayout.findViewById(R.id.item_home_widget_highlights_viewpager);
            HightlightsNewViewPagerAdapter viewPagerAdapter = new HightlightsNewViewPagerAdapter(myCityActivity, w.data);

            viewPager.setAdapter(viewPagerAdapter);

            // size the pager to the measured height of its first page; the pager is not laid out
            // yet, and it will take the container's full width
            int wPx = widgetContainer.getWidth();
            // The width spec is EXACTLY the container's current width in pixels. getWidth returns
            // 0 until widgetContainer has been laid out.
            int wSpec = View.MeasureSpec.makeMeasureSpec(wPx, View.MeasureSpec.EXACTLY);
            // Asks the adapter to create page 0 directly; the cast relies on instantiateItem
            // returning the page View itself.
            View view = (View) viewPager.getAdapter().instantiateItem(viewPager, 0);
            // A height spec of 0 equals MeasureSpec UNSPECIFIED with size 0, so the page reports
            // its natural height for the given width.
            view.measure(wSpec, 0);
            int height = view.getMeasuredHeight();

            ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
            // Every page shares this height, which is taken from page 0 alone.
            layoutParams.height = height;

            // With clipping off and 24 dp side padding, the neighbouring pages are drawn in the
            // padded strips on either side of the current page.
            viewPager.setClipToPadding(false);

            int paddings = Utils.dpToPx(myCityActivity, 24);
            viewPager.setPadding(paddings, 0, paddings, 0);
            // Keeps every page alive: with 4 items the limit is 3. With one item the value is 0,
            // and ViewPager raises any limit below 1 to 1.
            viewPager.setOffscreenPageLimit(w.data.size() - 1);


            title.setText(w.title);
            // Uses the same drawable as the news section; there is no "see all" link in this
            // section.
            icon.setImageResource(R.drawable.ic_moduli_notizie);
            icon.setColorFilter(myCityActivity.myCityApplication.PRIMARY_COLOR);



            widgetContainer.addView(highlightsWidgetLayout);
        }
    }

    /**
     * Builds a section of bookable items under a header with a fixed description line and a "see
     * all" link to the agendas module. A widget with null or empty data adds nothing.
     */
    private void buildAgendaWidget(Widget w)
    {
        if(w.data != null && !w.data.isEmpty()) {
            View agendaWidgetLayout = LayoutInflater.from(myCityActivity).inflate(R.layout.widget_home_agenda_istanze, widgetContainer, false);
            ImageView agendaIcon = agendaWidgetLayout.findViewById(R.id.widget_home_agenda_istanze_icon);
            TextView agendaTitle = agendaWidgetLayout.findViewById(R.id.widget_home_agenda_istanze_title);
            TextView agendaText = agendaWidgetLayout.findViewById(R.id.widget_home_agenda_istanze_text);
            agendaIcon.setImageResource(R.drawable.ic_moduli_agenda);
            agendaTitle.setText(w.title);
            // Fixed literal text; it does not come from the widget data.
            agendaText.setText("Prenota il servizio richiesto comodamente da casa.");
            TextView agendaSeeAll = agendaWidgetLayout.findViewById(R.id.widget_home_agenda_istanze_see_all);
            LinearLayout agendaItemsContainer = agendaWidgetLayout.findViewById(R.id.widget_home_agenda_istanze_container_items);
            agendaItemsContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

            agendaIcon.setColorFilter(myCityActivity.myCityApplication.PRIMARY_COLOR);
            agendaSeeAll.setTextColor(myCityActivity.myCityApplication.PRIMARY_COLOR);
            agendaSeeAll.setOnClickListener(view -> NavigationManager.toModule(myCityActivity, Env.MODULE_AGENDAS));

            for (Info istanza : w.data) {

                // Inflated with a null parent, as for the news rows.
                View istanzaItem = LayoutInflater.from(myCityActivity).inflate(R.layout.item_agenda_istanza_home, null);

                TextView title = istanzaItem.findViewById(R.id.item_agenda_istanza_home_title);
                TextView abstractText = istanzaItem.findViewById(R.id.item_agenda_istanza_home_abstract);
                ImageView icon = istanzaItem.findViewById(R.id.item_agenda_istanza_home_icon);

                title.setText(istanza.title);
                LinearLayout loginLayout = istanzaItem.findViewById(R.id.layout_label_login);

                // An empty or null abstract removes the text view with GONE instead of showing a
                // blank line.
                if(istanza.abstract_text != null && !istanza.abstract_text.isEmpty())
                {
                    abstractText.setText(istanza.abstract_text);
                }
                else
                {
                    abstractText.setVisibility(View.GONE);
                }

                // The login label is always hidden for agenda rows, unlike form rows, which pass
                // it to LoginLabel.
                loginLayout.setVisibility(View.GONE);

                // The tint is set on the ImageView, so it also applies to the image Picasso loads
                // later; rows with no icon URL hide the icon.
                if(istanza.icon_url != null && !istanza.icon_url.isEmpty())
                {
                    icon.setVisibility(View.VISIBLE);
                    icon.setColorFilter(myCityActivity.myCityApplication.PRIMARY_COLOR);
                    Picasso.get().load(istanza.icon_url).placeholder(R.drawable.placeholder).into(icon);
                }
                else
                {
                    icon.setVisibility(View.GONE);
                }

                istanzaItem.setOnClickListener((v) -> {
                    NavigationManager.toDetail(myCityActivity, istanza);
                });

                agendaItemsContainer.addView(istanzaItem);
            }

            widgetContainer.addView(agendaWidgetLayout);
        }
    }

    /**
     * Uses the same layout as the agenda section, with a link to the forms module. Each row gets a
     * fixed forms drawable instead of a URL image, and has a login label.
     */
    private void buildIstanzeWidget(Widget w)
    {
        if(w.data != null && !w.data.isEmpty()) {
            View istanzeWidgetLayout = LayoutInflater.from(myCityActivity).inflate(R.layout.widget_home_agenda_istanze, widgetContainer, false);
            ImageView istanzeIcon = istanzeWidgetLayout.findViewById(R.id.widget_home_agenda_istanze_icon);
            TextView istanzeTitle = istanzeWidgetLayout.findViewById(R.id.widget_home_agenda_istanze_title);
            TextView istanzeText = istanzeWidgetLayout.findViewById(R.id.widget_home_agenda_istanze_text);
            istanzeIcon.setImageResource(R.drawable.ic_moduli_istanze);
            istanzeTitle.setText(w.title);
            istanzeText.setText("Compila i moduli dalla App ed invia la tua pratica comodamente da casa");
            TextView istanzeSeeAll = istanzeWidgetLayout.findViewById(R.id.widget_home_agenda_istanze_see_all);
            LinearLayout istanzeItemsContainer = istanzeWidgetLayout.findViewById(R.id.widget_home_agenda_istanze_container_items);
            istanzeItemsContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

            istanzeIcon.setColorFilter(myCityActivity.myCityApplication.PRIMARY_COLOR);
            istanzeSeeAll.setTextColor(myCityActivity.myCityApplication.PRIMARY_COLOR);
            istanzeSeeAll.setOnClickListener(view -> NavigationManager.toModule(myCityActivity, Env.MODULE_FORMS));

            for (Info istanza : w.data) {

                View istanzaItem = LayoutInflater.from(myCityActivity).inflate(R.layout.item_agenda_istanza_home, null);

                TextView title = istanzaItem.findViewById(R.id.item_agenda_istanza_home_title);
                TextView abstractText = istanzaItem.findViewById(R.id.item_agenda_istanza_home_abstract);
                ImageView icon = istanzaItem.findViewById(R.id.item_agenda_istanza_home_icon);

                // Every row shows the same drawable, whatever the item holds.
                icon.setImageResource(R.drawable.ic_moduli_istanze);

                icon.setColorFilter(myCityActivity.myCityApplication.PRIMARY_COLOR);

                title.setText(istanza.title);
                LinearLayout loginLayout = istanzaItem.findViewById(R.id.layout_label_login);

                if(istanza.abstract_text != null && !istanza.abstract_text.isEmpty())
                {
                    abstractText.setText(istanza.abstract_text);
                }
                else
                {
                    abstractText.setVisibility(View.GONE);
                }

                // Only the value 1 counts as requiring login; any other value, including 0, passes
                // false. The LoginLabel instance is not stored, so whatever it does happens on
                // loginLayout during construction.
                new LoginLabel(myCityActivity, istanza.authentication_required == 1, loginLayout);

                istanzaItem.setOnClickListener((v) -> {
                    NavigationManager.toDetail(myCityActivity, istanza);
                });

                istanzeItemsContainer.addView(istanzaItem);
            }


            // Appended once all rows are in place, as in the other builders.
            widgetContainer.addView(istanzeWidgetLayout);
        }
    }
}
