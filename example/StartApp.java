/*
 * Builds the launch sequence step by step, the way the system would drive it. Main-looper time is
 * advanced by hand, so the first screen's delayed work runs before its started intent is read.
 * Then the screen that intent names is built and its posted work is idled before the results are
 * printed. texts flattens one drawer group row into its visible words.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileInputStream;
import java.time.Duration;

import miravex.com.smartcontactmanager.R;
import standin.BackendServer;
import standin.ContactsProvider;

/**
 * Starts the app with Robolectric as its host: the backend and contacts stand-ins, the launcher
 * activity as the device starts it, the permissions granted as a user would, and the splash delay
 * passed; then prints what is on screen. Contacts come from the "scm.contacts" .vcf file.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer.start();
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        int contacts = ContactsProvider.importVCards(app, new FileInputStream(System.getProperty("scm.contacts", "example/contacts.vcf")));
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class named by the launch intent is loaded by name and driven through setup(), which
        // runs create, start, resume and makes it visible; asSubclass throws ClassCastException if
        // that class is not an Activity.
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Started " + splash.getClass().getSimpleName() + " with " + contacts + " contacts");
        // Moves the main looper's clock ahead five seconds so runnables the first screen posted
        // with a delay run now; if none of them starts an activity, next below is null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Pops the oldest intent that splash passed to startActivity.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen: " + main.getClass().getSimpleName() + ", title \"" + main.getTitle() + "\"");
        // getLatestDialog gives the dialog shown most recently in this run, not necessarily one
        // owned by main.
        System.out.println("Dialog: " + shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        ExpandableListView list = main.findViewById(R.id.nav_item1);
        ExpandableListAdapter drawer = list.getExpandableListAdapter();
        for (int g = 0; g < drawer.getGroupCount(); g++) {
            // The group row is built with a null convertView and the list as parent; if the row
            // holds one TextView "Settings", group 2 prints "Drawer 2: Settings".
            StringBuilder line = new StringBuilder("Drawer " + g + ":" + texts(drawer.getGroupView(g, false, null, list)));
            for (int c = 0; c < drawer.getChildrenCount(g); c++) {
                // Children print through toString, opened with " [" at the first and closed with
                // "]" at the last; children A, B, C give " [A, B, C]", and a group with no
                // children adds nothing.
                line.append(c == 0 ? " [" : ", ").append(drawer.getChild(g, c)).append(c == drawer.getChildrenCount(g) - 1 ? "]" : "");
            }
            System.out.println(line);
        }
        for (int id : new int[]{R.id.img_take_backup_button, R.id.img_scan_for_duplicate_button, R.id.img_delete_multiple_button, R.id.img_backup_history_button}) {
            // Each tile is cast to ImageView; a tile without a content description prints "null".
            System.out.println("Tile: " + ((ImageView) main.findViewById(id)).getContentDescription());
        }
    }

    /**
     * Depth-first: a TextView, including subclasses such as Button, yields its text after one
     * space, and a ViewGroup yields its children's results joined in order. Any other view yields
     * "".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return " " + ((TextView) view).getText();
        }
        StringBuilder texts = new StringBuilder();
        // The instanceof test sits in the loop condition, so a view that is neither a TextView nor
        // a ViewGroup skips the loop and returns an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }
}
