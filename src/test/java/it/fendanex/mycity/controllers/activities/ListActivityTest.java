package it.fendanex.mycity.controllers.activities;

import static it.fendanex.mycity.controllers.activities.DetailActivityTest.next;
import static it.fendanex.mycity.controllers.activities.DetailActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import it.fendanex.mycity.R;
import it.fendanex.mycity.StandInApplication;
import it.fendanex.mycity.Wait;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.util.Env;
import it.fendanex.mycity.util.NavigationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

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
        assertEquals(ListActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ListActivity.class, intent).setup().visible().get();
    }

    private static RecyclerView items(MyCityActivity activity, int id, int count) {
        RecyclerView list = activity.findViewById(id);
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && (count == 0 || list.findViewHolderForAdapterPosition(0) != null));
        return list;
    }

    private static void tap(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void eachModuleListsItsItemsAndAnItemOpensItsDetail() {
        int[][] modules = {{15, 3}, {16, 2}, {17, 2}, {27, 1}, {11, 2}};
        for (int[] module : modules) {
            NavigationManager.toModule(home, module[0]);
            items(open(next(home)), R.id.activity_list_recyclerview, module[1]);
        }

        NavigationManager.toModule(home, Env.MODULE_CMS);
        ListActivity menus = open(next(home));
        tap(items(menus, R.id.activity_list_recyclerview, 3), 0);
        ListActivity contents = open(next(menus));
        assertEquals("Il Comune", contents.getSupportActionBar().getTitle().toString());
        tap(items(contents, R.id.activity_list_recyclerview, 2), 1);
        Intent detail = next(contents);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Contatti", ((Info) detail.getSerializableExtra(Env.INTENT_EXTRAS_INFO)).title);
        assertEquals(Env.MODULE_CMS, detail.getIntExtra(Env.INTENT_EXTRAS_MODULE, 0));
    }

    @Test
    public void aWebModuleOpensItsPageOnTheCitySite() {
        NavigationManager.toModule(home, Env.MODULE_ALBO_PRETORIO);

        Intent page = next(home);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse("https://www.comune.valfiorita.example/albo-pretorio"), page.getData());
    }

    @Test
    public void theExploreSearchListsTheMatchesAndOpensThem() {
        home.findViewById(R.id.home_tab_explore).performClick();
        Wait.until(() -> home.findViewById(R.id.fragment_home_new_explore_search_text) != null);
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
    public void refusedAnswersAndItemsNeedingALoginTheCityLacksAreLeftOut() {
        Info unknownMenu = new Info();
        unknownMenu.id = 299;
        unknownMenu.type = "menus";
        unknownMenu.title = "Archivio";
        NavigationManager.navigateToInfo(home, unknownMenu);
        ListActivity refused = open(next(home));
        app.city.hide_spid_login = 1;
        NavigationManager.toModule(home, Env.MODULE_AGENDAS);
        ListActivity agendas = open(next(home));

        items(agendas, R.id.activity_list_recyclerview, 0);
        settle();
        assertNull(((RecyclerView) refused.findViewById(R.id.activity_list_recyclerview)).getAdapter());
    }
}
