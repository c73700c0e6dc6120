/*
 * Tests the main screen's navigation drawer, an `ExpandableListView` whose groups start an
 * activity when expanded, or, for group 5, when a child is clicked. Launched intents are read from
 * the Robolectric shadow of the main activity. The help and more-apps screens are built from those
 * intents to check what they load or launch next. Group 7's view serves as the footer showing the
 * registered email and app version.
 */
package miravex.com.smartcontactmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import miravex.com.smartcontactmanager.HELPER_FILES.Constants;
import miravex.com.smartcontactmanager.HELPER_FILES.MainActivity;
import miravex.com.smartcontactmanager.MORE_APPS.MoreAppsActivity;
import miravex.com.smartcontactmanager.SETTING.HelpActivity;

public class DrawerTest extends AppTestBase {

    /**
     * Expanding the group triggers its action, so the next started activity is that action's
     * intent. Robolectric returns null if nothing was started.
     */
    private static Intent open(MainActivity main, int group) {
        ((ExpandableListView) main.findViewById(R.id.nav_item1)).expandGroup(group);
        return shadowOf(main).getNextStartedActivity();
    }

    private static void child(MainActivity main, int group, int child) {
        ExpandableListView drawer = main.findViewById(R.id.nav_item1);
        drawer.expandGroup(group);
        // A child's flat position depends on which groups are expanded, so it is computed after
        // expanding the group.
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    @Test
    public void drawerEntriesOpenTheirPages() throws Exception {
        MainActivity main = mainScreen();
        // Group 3 opens a chooser that wraps a `mailto:` intent in `EXTRA_INTENT`.
        Intent business = open(main, 3);
        assertEquals(Intent.ACTION_CHOOSER, business.getAction());
        Intent mail = business.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"business@vendor.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Group 4 opens the app's own store page.
        assertEquals("https://play.google.com/store/apps/details?id=miravex.com.smartcontactmanager", open(main, 4).getDataString());

        // Children 0 and 1 of group 5 open `HelpActivity` with these paths appended to
        // `Constants.BASEURL`.
        String[] pages = {"api_home/privacy", "api_home/faq"};
        for (int child = 0; child < 2; child++) {
            child(main, 5, child);
            HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            // The help screen's `WebView` is the first child of the content root.
            WebView page = (WebView) ((android.view.ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(Constants.BASEURL + pages[child], shadowOf(page).getLastLoadedUrl());
        }

        // Group 6 opens a list of apps, and tapping its first item opens that app's store page.
        MoreAppsActivity more = Robolectric.buildActivity(MoreAppsActivity.class, open(main, 6)).setup().get();
        ListView apps = (ListView) ((android.view.ViewGroup) more.findViewById(android.R.id.content)).getChildAt(0);
        apps.performItemClick(null, 0, 0);
        assertEquals("https://play.google.com/store/apps/details?id=allinonegame.miravex.com.smashballhit",
                shadowOf(more).getNextStartedActivity().getDataString());
    }

    @Test
    public void helpPagesNeedTheNetwork() throws Exception {
        MainActivity main = mainScreen();
        // Clearing the active network makes the app see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        child(main, 5, 0);
        assertEquals(app.getString(R.string.no_internet_msg), ShadowToast.getTextOfLatestToast());
        // Without a network, the help child shows the no-internet toast and starts nothing.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void footerShowsTheRegisteredEmailAndVersion() throws Exception {
        String email = uniqueEmail();
        registerAs(email);
        ExpandableListView drawer = mainScreen().findViewById(R.id.nav_item1);
        // Asks the adapter directly for the view of group 7, the footer, and reads its email and
        // version text.
        View footer = drawer.getExpandableListAdapter().getGroupView(7, false, null, drawer);
        assertEquals(email, ((TextView) footer.findViewById(R.id.email_footer)).getText().toString());
        assertEquals("Smart Contact Manager v1.0", ((TextView) footer.findViewById(R.id.smart_contact_ver_footer)).getText().toString());
    }
}
