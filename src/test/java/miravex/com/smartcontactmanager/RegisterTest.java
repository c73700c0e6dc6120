/*
 * Tests registering an email three ways: through the dialogs behind the take-backup tile, by
 * posting straight to the backend's register endpoint, and through the app-info report a logged-in
 * user's main screen sends. The UI test checks the preferences, the alarm and the server state
 * that registration leaves behind. Each test uses a fresh address from uniqueEmail and compares
 * counts before and after, so users or reports already on the server do not affect the result.
 */
package miravex.com.smartcontactmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import miravex.com.smartcontactmanager.HELPER_FILES.MainActivity;

public class RegisterTest extends AppTestBase {

    @Test
    public void registerEmailFromTheTakeBackupTile() throws Exception {
        MainActivity main = mainScreen();
        main.findViewById(R.id.img_take_backup_button).performClick();
        // On a fresh install the tile asks for registration first, and the positive button leads
        // on to the login dialog.
        assertEquals("Register Email", shadowOf(latestDialog()).getTitle());
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        Dialog login = latestDialog();
        EditText email = login.findViewById(R.id.email_edittext);
        // The user count is taken before any submit so that the check below can expect exactly one
        // more user, whatever the server already holds.
        int users = server.users.size();
        // An empty address and a malformed one must each be refused in place: the field gets the
        // red background and the dialog stays open.
        for (String wrong : new String[]{"", "not-an-email"}) {
            email.setText(wrong);
            login.findViewById(R.id.ok_textview).performClick();
            assertEquals(R.drawable.round_red_background_login, shadowOf(email.getBackground()).getCreatedFromResId());
            assertTrue(login.isShowing());
        }
        String address = uniqueEmail();
        email.setText(address);
        login.findViewById(R.id.ok_textview).performClick();
        // The positive click accepts the dialog that appears after a valid submit.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The "total backups" key appears only once registration has finished, so waiting for it
        // keeps the checks below from racing the background work.
        waitFor(() -> prefs("email data").contains("total backups"));

        assertEquals(users + 1, server.users.size());
        // The server's user map is keyed by email, which gives the id it assigned.
        String userId = server.users.get(address).id;
        assertTrue(!login.isShowing());
        assertTrue(prefs("data").getBoolean("isflagLogin", false));
        assertEquals(address, prefs("data").getString("email-id", ""));
        assertEquals(userId, prefs("data").getString("user_id", ""));
        assertEquals(userId, prefs("userData").getString("user_id", ""));
        assertEquals(address, prefs("userData").getString("registered_email", ""));
        assertEquals(address, prefs("LOGIN").getString("registered_email", ""));
        assertEquals("checked", prefs("toggle flag").getString("emailCheckbox", ""));
        assertEquals("5", prefs("reschedule").getString("option", ""));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The quotient is in whole hours. Five days is 120 hours, and truncation plus the time
        // since scheduling can bring it down to 119.
        long days = (alarm.getTriggerAtMs() - System.currentTimeMillis()) / AlarmManager.INTERVAL_HOUR;
        assertTrue(days >= 119 && days <= 120);
        assertEquals(0, prefs("email data").getInt("total backups", -1));
    }

    @Test
    public void registeringAgainGivesTheSameUserAndPin() throws Exception {
        String address = uniqueEmail();
        // The reply carries a one-element "user_details" array describing the user.
        JSONObject first = new JSONObject(post("register_user", "email_id=" + address)).getJSONArray("user_details").getJSONObject(0);
        // A four-digit PIN is saved first so that the second registration can show it comes back.
        post("save_password", "registered_email=" + address + "&password=1234");
        JSONObject again = new JSONObject(post("register_user", "email_id=" + address)).getJSONArray("user_details").getJSONObject(0);
        assertEquals(first.getString("user_id"), again.getString("user_id"));
        assertEquals("1234", again.getString("password"));
        // "nope" has no "@", so registration is refused; success is the string "false", not a
        // boolean.
        assertEquals("false", new JSONObject(post("register_user", "email_id=nope")).getString("success"));
    }

    @Test
    public void appInfoIsReportedForALoggedInUser() throws Exception {
        String address = uniqueEmail();
        registerAs(address);
        // The index of the first new report is the count taken here, so the checks below read the
        // report this screen sent.
        int reports = server.appInfo.size();
        mainScreen();
        waitFor(() -> server.appInfo.size() > reports);
        assertEquals(address, server.appInfo.get(reports).get("email"));
        assertEquals("1.0", server.appInfo.get(reports).get("app_version"));
    }
}
