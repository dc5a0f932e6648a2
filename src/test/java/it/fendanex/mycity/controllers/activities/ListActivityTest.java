/*
 * Tests the list screens: ListActivity opened from module ids, menus and links, the home's module
 * grid, the explore tab's search and menus, and how adapters rebind a reused row. Before each test
 * a logged-in user for city 1201 is stored and a visible HomeActivity built; a test starts a
 * screen through NavigationManager or a tap, takes the intent with next, builds the target, and
 * waits with items until its list shows the expected number of rows.
 */
package it.fendanex.mycity.controllers.activities;

import static it.fendanex.mycity.controllers.activities.DetailActivityTest.next;
import static it.fendanex.mycity.controllers.activities.DetailActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import it.fendanex.mycity.R;
import it.fendanex.mycity.StandInApplication;
import it.fendanex.mycity.Wait;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.util.Env;
import it.fendanex.mycity.util.NavigationManager;
import it.fendanex.mycity.view.adapters.ContentsGridAdapter;
import it.fendanex.mycity.view.adapters.FormsListAdapter;
import it.fendanex.mycity.view.adapters.WidgetMenuAdapter;
import it.fendanex.mycity.view.adapters.WidgetMenuChildAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

    private final StandInApplication app = (StandInApplication) RuntimeEnvironment.getApplication();
    private HomeActivity home;

    @Before
    public void logIn() throws IOException {
        app.storeCity("mario.rossi@example.org", "mycity123");
        home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
    }

    private ListActivity open(Intent intent) {
        // Checks the intent's target first, so a screen opened as the wrong activity fails here
        // rather than at a later list check.
        assertEquals(ListActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ListActivity.class, intent).setup().visible().get();
    }

    private static RecyclerView items(MyCityActivity activity, int id, int count) {
        RecyclerView list = activity.findViewById(id);
        // Waits for an adapter with exactly count items and, unless count is 0, a laid-out holder
        // at position 0 so that tap can reach the first row; an empty list has no holder to wait
        // for.
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && (count == 0 || list.findViewHolderForAdapterPosition(0) != null));
        return list;
    }

    private static void tap(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition is null for a row not laid out, so this needs items or
        // tapModule to have waited first.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** A holder of the adapter, made in parent, bound to the adapter's first item, then recycled for its second. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static RecyclerView.ViewHolder bound(RecyclerView.Adapter adapter, RecyclerView parent) {
        // The holder is created for the view type of item 0 and then bound to items 0 and 1, so
        // anything the first bind sets and the second fails to reset shows in the returned view.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        return holder;
    }

    @Test
    public void eachModuleListsItsItemsAndAnItemOpensItsDetail() {
        // Pairs of module id and expected row count; each module's list is only opened and
        // counted.
        int[][] modules = {{15, 3}, {16, 2}, {17, 2}, {27, 1}, {11, 2}};
        for (int[] module : modules) {
            NavigationManager.toModule(home, module[0]);
            items(open(next(home)), R.id.activity_list_recyclerview, module[1]);
        }

        NavigationManager.toModule(home, Env.MODULE_CMS);
        ListActivity menus = open(next(home));
        // The CMS module lists three menus; the first opens the contents titled Il Comune, whose
        // second row opens DetailActivity with the Contatti item and the CMS module id.
        tap(items(menus, R.id.activity_list_recyclerview, 3), 0);
        ListActivity contents = open(next(menus));
        assertEquals("Il Comune", contents.getSupportActionBar().getTitle().toString());
        tap(items(contents, R.id.activity_list_recyclerview, 2), 1);
        Intent detail = next(contents);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Contatti", ((Info) detail.getSerializableExtra(Env.INTENT_EXTRAS_INFO)).title);
        assertEquals(Env.MODULE_CMS, detail.getIntExtra(Env.INTENT_EXTRAS_MODULE, 0));
    }

    /** Taps the module at position of the home's module grid, scrolled to it. */
    private static void tapModule(RecyclerView grid, int position) {
        // Scrolling first gives the row at position a holder, which rows off screen lack.
        grid.scrollToPosition(position);
        Wait.until(() -> grid.findViewHolderForAdapterPosition(position) != null);
        tap(grid, position);
    }

    @Test
    public void aRecycledRowShowsTheAbstractOfItsFormAndThePhotoOfItsContentUntinted() {
        NavigationManager.toModule(home, Env.MODULE_CMS);
        ListActivity screen = open(next(home));
        RecyclerView list = items(screen, R.id.activity_list_recyclerview, 3);
        // In each pair the first item sets a state the second must undo: plain has no abstract and
        // described has one; icon is a menu with an icon, photo a page with a thumbnail.
        Info plain = new Info(), described = new Info(), icon = new Info(), photo = new Info();
        described.abstract_text = "Per il passo carraio";
        icon.type = "menus";
        icon.icon_url = "http://127.0.0.1/icona.png";
        photo.type = "page";
        photo.image_thumb_url = "http://127.0.0.1/foto.jpg";

        // After the rebind the abstract must be visible, and the photo centre-cropped with no
        // colour filter left from the icon.
        View form = bound(new FormsListAdapter(List.of(plain, described), screen, screen), list).itemView;
        assertEquals(View.VISIBLE, form.findViewById(R.id.item_form_abstract).getVisibility());
        ImageView image = bound(new ContentsGridAdapter(List.of(icon, photo), screen, screen), list).itemView.findViewById(R.id.item_content_grid_image);
        assertEquals(ImageView.ScaleType.CENTER_CROP, image.getScaleType());
        assertNull(image.getColorFilter());
    }

    @Test
    public void theHomeModulesOpenTheirScreensAndAWebModuleItsPageOnTheCitySite() {
        home.findViewById(R.id.home_tab_modules).performClick();
        Wait.until(() -> home.findViewById(R.id.fragment_home_new_modules_recyclerview) != null);
        // The grid must show all 22 modules before any is tapped.
        RecyclerView grid = items(home, R.id.fragment_home_new_modules_recyclerview, 22);
        // The city's modules are 1, 2, 3, 4, 5, 7, 8, 9, 10, 11, 15, 16, 17, 18, 21 ... 28: surveys
        // (11), associations (9) and companies (18) are at 9, 7 and 13, the albo pretorio (3) at 2.
        int[][] modules = {{9, Env.MODULE_SURVEYS}, {7, Env.MODULE_ASSOCIATIONS}, {13, Env.MODULE_COMPANIES}};
        // Expected screens for the three modules: a list for surveys, categories for associations
        // and for companies.
        Class<?>[] screens = {ListActivity.class, CategoriesActivity.class, CategoriesActivity.class};
        for (int i = 0; i < modules.length; i++) {
            tapModule(grid, modules[i][0]);
            Intent screen = next(home);
            assertEquals(screens[i].getName(), screen.getComponent().getClassName());
            assertEquals(modules[i][1], screen.getIntExtra(Env.INTENT_EXTRAS_MODULE, 0));
        }
        // Position 2 holds a web module: the tap opens an ACTION_VIEW intent on the city site's
        // page rather than an app screen.
        tapModule(grid, 2);

        Intent page = next(home);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse("https://www.comune.valfiorita.example/albo-pretorio"), page.getData());
    }

    @Test
    public void theExploreSearchListsTheMatchesAndOpensThem() {
        home.findViewById(R.id.home_tab_explore).performClick();
        Wait.until(() -> home.findViewById(R.id.fragment_home_new_explore_search_text) != null);
        // The explore tab first shows three rows; searching for festa must replace them with two
        // matches, the first opening the detail of Festa di primavera.
        items(home, R.id.fragment_home_new_explore_recyclerview, 3);
        EditText search = home.findViewById(R.id.fragment_home_new_explore_search_text);

        search.setText("festa");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        RecyclerView results = items(home, R.id.fragment_home_new_explore_recyclerview, 2);
        tap(results, 0);
        Intent detail = next(home);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Festa di primavera", ((Info) detail.getSerializableExtra(Env.INTENT_EXTRAS_INFO)).title);
    }

    @Test
    public void aRecycledExploreRowShowsItsOwnSubmenuAndItsPictureUntinted() throws IOException {
        home.findViewById(R.id.home_tab_explore).performClick();
        Wait.until(() -> home.findViewById(R.id.fragment_home_new_explore_search_text) != null);
        RecyclerView list = items(home, R.id.fragment_home_new_explore_recyclerview, 3);
        List<Info> menus = app.api.menus(1201).execute().body().getData();
        Info living = menus.get(1), link = menus.get(2), page = new Info();
        page.type = "page";
        // One row holder is created and rebound by hand, the way RecyclerView reuses a row for
        // different menus.
        WidgetMenuAdapter adapter = new WidgetMenuAdapter(menus, home);
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, WidgetMenuAdapter.TYPE_MENU);
        RecyclerView submenu = row.itemView.findViewById(R.id.item_menu_first_level_recyclerview);

        adapter.bindViewHolder(row, 0);
        // An adapter on the nested list means the first menu's submenu has been loaded and shown.
        Wait.until(() -> submenu.getAdapter() != null);
        adapter.bindViewHolder(row, 1);
        // Bound to the second menu, the row shows its progress bar and drops the first menu's
        // submenu until its own arrives.
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.item_menu_first_level_progressbar).getVisibility());
        assertNull(submenu.getAdapter());
        // Back to the first menu before the second one's submenu comes: it stays on the first.
        adapter.bindViewHolder(row, 0);
        // Once the second menu's subMenu field is set its answer has been handled, yet the row
        // must still list two entries for the first menu.
        Wait.until(() -> living.subMenu != null);
        assertEquals(2, submenu.getAdapter().getItemCount());

        // Binding a link and then a page to each adapter's holder must leave both images without a
        // colour filter, and the child image centre-cropped.
        ImageView card = bound(new WidgetMenuAdapter(List.of(link, page), home), list).itemView.findViewById(R.id.item_content_home_image);
        assertNull(card.getColorFilter());
        ImageView child = bound(new WidgetMenuChildAdapter(List.of(link, page), home), list).itemView.findViewById(R.id.item_content_home_second_level_image);
        assertEquals(ImageView.ScaleType.CENTER_CROP, child.getScaleType());
        assertNull(child.getColorFilter());
    }

    @Test
    public void refusedAnswersAndItemsNeedingALoginTheCityLacksAreLeftOut() {
        Info unknownMenu = new Info();
        unknownMenu.id = 299;
        unknownMenu.type = "menus";
        unknownMenu.title = "Archivio";
        // An Info built by the test for a menu id the server is expected to refuse; its list
        // screen opens but never gets an adapter.
        NavigationManager.navigateToInfo(home, unknownMenu);
        ListActivity refused = open(next(home));
        // With hide_login set, the agendas module is expected to open with an empty list.
        app.city.hide_login = 1;
        NavigationManager.toModule(home, Env.MODULE_AGENDAS);
        ListActivity agendas = open(next(home));

        items(agendas, R.id.activity_list_recyclerview, 0);
        // settle gives the refused answer time to arrive before checking that it set no adapter.
        settle();
        assertNull(((RecyclerView) refused.findViewById(R.id.activity_list_recyclerview)).getAdapter());
    }
}
