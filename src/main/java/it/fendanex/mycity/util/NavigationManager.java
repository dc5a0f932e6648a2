/*
 * Static routing helpers with no state of their own. Each takes a MyCityActivity to start intents
 * and to reach myCityApplication for the city, the user and the tokens. navigateToInfo chooses a
 * target from an Info's link_type, type and class. toModule maps a module id to a screen or to a
 * page of the city's site. toDetail picks the detail screen by type. The remaining helpers build
 * browser URLs, log out, create the header click listeners and name picked files.
 */
package it.fendanex.mycity.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;

import androidx.core.content.ContextCompat;

import it.fendanex.mycity.BuildConfig;
import it.fendanex.mycity.MyCityApplication;
import it.fendanex.mycity.controllers.activities.CategoriesActivity;
import it.fendanex.mycity.controllers.activities.DetailActivity;
import it.fendanex.mycity.controllers.activities.HomeActivity;
import it.fendanex.mycity.controllers.activities.ListActivity;
import it.fendanex.mycity.controllers.activities.ListMappedActivity;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.controllers.activities.SplashActivity;
import it.fendanex.mycity.controllers.activities.WelcomeActivity;
import it.fendanex.mycity.controllers.activities.agendasmart.AgendaServiceDetailActivity;
import it.fendanex.mycity.controllers.activities.forms.FormsDetailActivity;
import it.fendanex.mycity.controllers.activities.jobs.JobsActivity;
import it.fendanex.mycity.controllers.activities.prociv.ProCivActivity;
import it.fendanex.mycity.controllers.activities.recycling.RecyclingActivity;
import it.fendanex.mycity.controllers.activities.mycard.MyCardSellerListActivity;
import it.fendanex.mycity.controllers.activities.mycard.MyCardUserListCardActivity;
import it.fendanex.mycity.controllers.activities.report.ReportDetailActivity;
import it.fendanex.mycity.model.Feed;
import it.fendanex.mycity.model.AgendaService;
import it.fendanex.mycity.model.Info;

/**
 * Routes between the screens: home, modules, contents, browser pages, login and logout.
 */
public class NavigationManager {

    /**
     * Implemented by list screens to receive a tapped item, as ProCivActivity and
     * RecyclingActivity do.
     */
    public interface OnInfoSelectedListener {
        void onInfoSelected(Info info);
    }

    /**
     * The home intent clears the task, so a home started after a city switch or a login replaces
     * the one below it.
     */
    public static Intent startHomeActivity(MyCityActivity activity) {
        return new Intent(activity, HomeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    /**
     * The deep link's path segments are scenario, type and id of a content.
     */
    public static Intent resolveDeepLink(String deeplink, MyCityActivity activity) {
        // The deep link string is passed unparsed; DetailActivity reads it from
        // INTENT_EXTRAS_DEEPLINK.
        return new Intent(activity, DetailActivity.class).putExtra(Env.INTENT_EXTRAS_DEEPLINK, deeplink);
    }

    public static void navigateToInfo(MyCityActivity activity, Info info) {
        // The order of checks decides the target, and all type comparisons ignore case. An
        // external link or a "links" type opens share_url in the browser before any other check.
        // For example, an item of type "modules" whose link_type is "external" goes to the
        // browser, not to the module.
        if ((info.link_type != null && info.link_type.equalsIgnoreCase("external"))
                || (info.type != null && info.type.equalsIgnoreCase("links"))) {
            toBrowser(activity, info.share_url);
        } else if (info.type != null && info.type.equalsIgnoreCase("modules")) {
            // For a module item, the item's id is taken as the module id.
            toModule(activity, info.id);
        } else if (info instanceof AgendaService) {
            activity.startActivity(new Intent(activity, AgendaServiceDetailActivity.class).putExtra(Env.INTENT_EXTRAS_INFO, info));
        } else if (info.type != null && (info.type.equalsIgnoreCase("menus") || info.type.equalsIgnoreCase("menu"))) {
            // A menu lists its contents.
            activity.startActivity(new Intent(activity, ListActivity.class)
                    .putExtra(Env.INTENT_EXTRAS_MODULE, Env.MODULE_CMS)
                    .putExtra(Env.INTENT_EXTRAS_INFO, info));
        } else {
            // Any other item, including one with a null type, goes to toDetail.
            toDetail(activity, info);
        }
    }

    public static void toModule(MyCityActivity activity, int moduleId) {
        // Ids not listed fall to default and open nothing.
        switch (moduleId) {
            case Env.MODULE_CMS:
            case Env.MODULE_SURVEYS:
            case Env.MODULE_NEWS:
            case Env.MODULE_EVENTS:
            case Env.MODULE_ALBUMS:
            case Env.MODULE_FORMS:
            case Env.MODULE_AGENDAS:
                // These modules share ListActivity, which tells them apart by the module extra.
                activity.startActivity(new Intent(activity, ListActivity.class).putExtra(Env.INTENT_EXTRAS_MODULE, moduleId));
                break;
            case Env.MODULE_JOBS:
                activity.startActivity(new Intent(activity, JobsActivity.class));
                break;
            case Env.MODULE_PROCIV:
                activity.startActivity(new Intent(activity, ProCivActivity.class));
                break;
            case Env.MODULE_RECYCLING:
                activity.startActivity(new Intent(activity, RecyclingActivity.class));
                break;
            case Env.MODULE_REPORTS:
                activity.startActivity(new Intent(activity, ListMappedActivity.class).putExtra(Env.INTENT_EXTRAS_MODULE, moduleId));
                break;
            case Env.MODULE_ASSOCIATIONS:
            case Env.MODULE_COMPANIES:
                activity.startActivity(new Intent(activity, CategoriesActivity.class).putExtra(Env.INTENT_EXTRAS_MODULE, moduleId));
                break;
            case Env.MODULE_AMMINISTRAZIONE_TRASPARENTE:
                // Each web module opens its own path on the city's site through toCityPage.
                toCityPage(activity, Env.MODULE_AMMINISTRAZIONE_TRASPARENTE_WEB);
                break;
            case Env.MODULE_ALBO_PRETORIO:
                toCityPage(activity, Env.MODULE_ALBO_PRETORIO_WEB);
                break;
            case Env.MODULE_MODULISTICA:
                toCityPage(activity, Env.MODULE_MODULISTICA_WEB);
                break;
            case Env.MODULE_FINE_MANDATO:
                toCityPage(activity, Env.MODULE_FINE_MANDATO_WEB);
                break;
            case Env.MODULE_ELEZIONI:
                toCityPage(activity, Env.MODULE_ELEZIONI_WEB);
                break;
            case Env.MODULE_IUC:
                toCityPage(activity, Env.MODULE_IUC_WEB);
                break;
            case Env.MODULE_BANDI:
                toCityPage(activity, Env.MODULE_BANDI_WEB);
                break;
            case Env.MODULE_CONCORSI:
                toCityPage(activity, Env.MODULE_CONCORSI_WEB);
                break;
            case Env.MODULE_MYCARD:
                // The stored card type picks the side: 1 (cards found) opens the citizen's cards, 2 (a
                // seller's PIN was accepted) the seller's memberships; 0 (never used) asks which side.
                int myCardType = activity.myCityApplication.getMyCardType();
                // In the chooser, which is 0 for the first item (citizen) and 1 for the second
                // (seller), so only the second opens the seller side.
                if (myCardType == 0) {
                    new AlertDialog.Builder(activity).setTitle("MyCard")
                            .setItems(new String[]{"Sono un cittadino", "Sono un esercente"},
                                    (dialog, which) -> toMyCard(activity, which == 1))
                            .show();
                } else {
                    // Any stored value other than 2, not only 1, opens the citizen's cards.
                    toMyCard(activity, myCardType == 2);
                }
                break;
            default:
                break;
        }
    }

    private static void toMyCard(MyCityActivity activity, boolean seller) {
        activity.startActivity(new Intent(activity, seller ? MyCardSellerListActivity.class : MyCardUserListCardActivity.class)
                .putExtra(Env.INTENT_EXTRAS_MODULE, Env.MODULE_MYCARD));
        // The tutorial is started right after the screen's intent is sent.
        activity.myCityApplication.startTutorial(activity, Env.TUTORIAL_MYCARD, false);
    }

    /**
     * Modules that are web pages open the page of that path on the city's site.
     */
    private static void toCityPage(MyCityActivity activity, String path) {
        toBrowser(activity, "https://" + activity.myCityApplication.city.url + "/" + path);
    }

    /**
     * Opens the item's own detail screen, without its list.
     */
    public static void toDetail(MyCityActivity activity, Info info) {
        // Forms and reports have their own detail screens; everything else goes to DetailActivity
        // with its module_id.
        if (info.type != null && info.type.equalsIgnoreCase("forms")) {
            activity.startActivity(new Intent(activity, FormsDetailActivity.class).putExtra(Env.INTENT_EXTRAS_INFO, info));
        } else if (info.type != null && info.type.equalsIgnoreCase("reports")) {
            activity.startActivity(new Intent(activity, ReportDetailActivity.class).putExtra(Env.INTENT_EXTRAS_INFO, info));
        } else {
            activity.startActivity(new Intent(activity, DetailActivity.class)
                    .putExtra(Env.INTENT_EXTRAS_INFO, info)
                    .putExtra(Env.INTENT_EXTRAS_MODULE, info.module_id));
        }
    }

    public static void toBrowser(MyCityActivity activity, String url) {
        // If no installed app can handle the Uri, startActivity throws ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The date line of a feed row.
     */
    public static String getFeedPrimaryText(Feed feed, MyCityActivity activity) {
        // Only the feed's own formatted creation date is returned.
        return feed.getCreatedAtDateDisplay();
    }

    public static Drawable getModuleIcon(MyCityActivity activity, int moduleId) {
        int icon;
        // An unknown module id gets the CMS icon.
        switch (moduleId) {
            case Env.MODULE_CMS: icon = Env.MODULE_CMS_ICON; break;
            case Env.MODULE_AMMINISTRAZIONE_TRASPARENTE: icon = Env.MODULE_AMMINISTRAZIONE_TRASPARENTE_ICON; break;
            case Env.MODULE_ALBO_PRETORIO: icon = Env.MODULE_ALBO_PRETORIO_ICON; break;
            case Env.MODULE_MODULISTICA: icon = Env.MODULE_MODULISTICA_ICON; break;
            case Env.MODULE_REPORTS: icon = Env.MODULE_REPORTS_ICON; break;
            case Env.MODULE_JOBS: icon = Env.MODULE_JOBS_ICON; break;
            case Env.MODULE_PROCIV: icon = Env.MODULE_PROCIV_ICON; break;
            case Env.MODULE_ASSOCIATIONS: icon = Env.MODULE_ASSOCIATIONS_ICON; break;
            case Env.MODULE_RECYCLING: icon = Env.MODULE_RECYCLING_ICON; break;
            case Env.MODULE_SURVEYS: icon = Env.MODULE_SURVEYS_ICON; break;
            case Env.MODULE_EVENTS: icon = Env.MODULE_EVENTS_ICON; break;
            case Env.MODULE_NEWS: icon = Env.MODULE_NEWS_ICON; break;
            case Env.MODULE_ALBUMS: icon = Env.MODULE_ALBUMS_ICON; break;
            case Env.MODULE_COMPANIES: icon = Env.MODULE_COMPANIES_ICON; break;
            case Env.MODULE_ELEZIONI: icon = Env.MODULE_ELEZIONI_ICON; break;
            case Env.MODULE_IUC: icon = Env.MODULE_IUC_ICON; break;
            case Env.MODULE_FINE_MANDATO: icon = Env.MODULE_FINE_MANDATO_ICON; break;
            case Env.MODULE_BANDI: icon = Env.MODULE_BANDI_ICON; break;
            case Env.MODULE_CONCORSI: icon = Env.MODULE_CONCORSI_ICON; break;
            case Env.MODULE_FORMS: icon = Env.MODULE_FORMS_ICON; break;
            case Env.MODULE_AGENDAS: icon = Env.MODULE_AGENDAS_ICON; break;
            case Env.MODULE_MYCARD: icon = Env.MODULE_MYCARD_ICON; break;
            default: icon = Env.MODULE_CMS_ICON; break;
        }
        return ContextCompat.getDrawable(activity, icon);
    }

    /**
     * Feedback is left on the app's store page.
     */
    public static void doFeedback(MyCityActivity activity) {
        // BuildConfig.APPLICATION_ID is the package name, which the store uses as the app's id.
        toBrowser(activity, "https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID);
    }

    public static void doPrivacy(MyCityActivity activity) {
        toBrowser(activity, citySite(activity) + Env.ENDPOINT_PRIVACY);
    }

    public static void doUserPolicy(MyCityActivity activity) {
        toBrowser(activity, citySite(activity) + Env.ENDPOINT_USER_POLICY);
    }

    /**
     * An http base URL from the city's url, or a fixed host when no city is chosen yet; the
     * endpoint constants are appended directly to it.
     */
    private static String citySite(MyCityActivity activity) {
        MyCityApplication application = activity.myCityApplication;
        return application.city != null ? "http://" + application.city.url : "http://city-portal.example";
    }

    /**
     * Forgets the user and the token, then starts the app again from the splash.
     */
    public static void doLogout(MyCityActivity activity) {
        MyCityApplication application = activity.myCityApplication;
        // The user state is cleared before the splash starts, so the new task begins with no user
        // and no token.
        application.setUserGuest(false);
        application.setUser(null);
        application.setToken(null);
        application.setTokenValid(false);
        // Clearing the task removes every screen of the old session; finish also ends the current
        // one.
        activity.startActivity(new Intent(activity, SplashActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }

    public static View.OnClickListener getListenerForHeaderCity(MyCityActivity activity) {
        // City selection is started without a result, unlike the login listener below.
        return v -> activity.startActivity(new Intent(activity, WelcomeActivity.class)
                .putExtra(Env.INTENT_EXTRAS_COMMAND, WelcomeActivity.WELCOME_COMMAND_CITY_SELECTION));
    }

    /**
     * Login for a result: the activity gets REQUEST_CODE_AUTH back with RESULT_OK once logged in.
     */
    public static View.OnClickListener getListenerForHeaderUser(MyCityActivity activity) {
        return v -> activity.startActivityForResult(new Intent(activity, WelcomeActivity.class)
                .putExtra(Env.INTENT_EXTRAS_COMMAND, WelcomeActivity.WELCOME_COMMAND_LOGIN), Env.REQUEST_CODE_AUTH);
    }

    /**
     * The name a picked file is shown with: the content's display name, else the Uri's last segment.
     */
    public static String getFileName(Context context, Uri uri) {
        String name = null;
        if ("content".equals(uri.getScheme())) {
            // try-with-resources closes the cursor and skips the close if query returned null.
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    // Column 0 is DISPLAY_NAME, the only column in the projection.
                    name = cursor.getString(0);
                }
            }
        }
        // If the query finds no row or a null name, the Uri's last segment is used instead.
        return name != null ? name : uri.getLastPathSegment();
    }
}
