/*
 * Tests app start: the splash screen reached from the launcher or from a deep link, the main
 * screen it hands over to, and a tile tapped too early. The splash delay is passed with
 * idleFor(4000), after which the splash is finishing and the started main activity can be
 * followed.
 */
package miravex.com.smartcontactmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import miravex.com.smartcontactmanager.HELPER_FILES.MainActivity;
import miravex.com.smartcontactmanager.HELPER_FILES.SplashScreen;

public class StartTest extends AppTestBase {

    @Test
    public void splashLeadsToMainWithPolicyDrawerAndTiles() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        // Starting the splash arms a repeating alarm with a three-day interval.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY * 3, alarm.getIntervalMs());

        idleFor(4000);
        assertTrue(splash.isFinishing());
        MainActivity main = follow(splash, MainActivity.class);
        // The first main screen opens with the privacy policy dialog.
        assertEquals("Privacy Policy", shadowOf(latestDialog()).getTitle());
        ExpandableListView drawer = main.findViewById(R.id.nav_item1);
        // The drawer has eight top-level groups.
        assertEquals(8, drawer.getExpandableListAdapter().getGroupCount());
        for (int id : new int[]{R.id.img_take_backup_button, R.id.img_scan_for_duplicate_button,
                R.id.img_delete_multiple_button, R.id.img_backup_history_button}) {
            assertNotNull(main.findViewById(id));
        }
    }

    @Test
    public void aTileTappedBeforeTheTilesAreInPlaceDoesNothing() throws Exception {
        // MainActivity is built directly, without the splash, and the tile is tapped at once.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tile = main.findViewById(R.id.img_delete_multiple_button);
        // A down event at time 0 and an up event at time 10, both at point (1,1), make one tap
        // dispatched by hand.
        tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        tile.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        idleFor(1000);
        // After a second of idling, no activity has been started by that tap.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theDeepLinkOpensMainAndAMissingPermissionIsAskedFor() throws Exception {
        // READ_CONTACTS is denied so the main screen has to ask for it.
        shadowOf(app).denyPermissions(android.Manifest.permission.READ_CONTACTS);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("smartcontactmanager://homeactivity"));
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, link).setup().get();
        idleFor(4000);
        MainActivity main = follow(splash, MainActivity.class);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The request uses code 123 and asks for five permissions together.
        assertEquals(123, request.requestCode);
        assertEquals(5, request.requestedPermissions.length);
    }
}
