/*
 * Tests the backup history screen against the in-test `server` object (its `backups` and `outbox`
 * lists) and the app's shared preferences. Each screen test registers a new user, seeds backups
 * and opens the history tile from the main screen. It then acts on rows of `lin_previous_backup`:
 * listing them, formatting dates, deleting and resending by mail. The delete and resend tests also
 * read the local resend records through `AlarmHandler`, and the last test calls its sync, lookup
 * and delete methods directly.
 */
package miravex.com.smartcontactmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TimeZone;

import miravex.com.smartcontactmanager.BACKUP_HISTORY.AlarmData;
import miravex.com.smartcontactmanager.BACKUP_HISTORY.AlarmHandler;
import miravex.com.smartcontactmanager.BACKUP_HISTORY.BackupHistoryActivity;
import miravex.com.smartcontactmanager.HELPER_FILES.MainActivity;

public class BackupHistoryTest extends AppTestBase {

    /**
     * Set by `history()` and read later by row and mail-recipient assertions, so a test that skips
     * `history()` must assign it itself, as the date-format test does.
     */
    private String email;

    /** A registered user with the given number of backups, on the history screen. */
    private BackupHistoryActivity history(int backups) throws Exception {
        // A new address per call gives each test its own registration and its own set of backups.
        email = uniqueEmail();
        registerAs(email);
        // `mainScreenWithBackups` seeds the given number of backups for this email before the
        // history tile is tapped. With 4, the list test expects files numbered 1 to 4 to exist.
        return openTile(mainScreenWithBackups(email, backups), R.id.img_backup_history_button, BackupHistoryActivity.class);
    }

    /**
     * Rows are the direct children of `lin_previous_backup`. Index 0 is the newest backup, as the
     * list test checks.
     */
    private static View row(BackupHistoryActivity activity, int index) {
        return ((LinearLayout) activity.findViewById(R.id.lin_previous_backup)).getChildAt(index);
    }

    @Test
    public void listShowsTheNewestThreeInLocalTime() throws Exception {
        // The default zone is switched to one with a +5:30 offset, so a local-time string visibly
        // differs from GMT. The `finally` block restores the device zone so later tests in the
        // same JVM see it unchanged.
        TimeZone deviceZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            listNewestThree();
        } finally {
            TimeZone.setDefault(deviceZone);
        }
    }

    private void listNewestThree() throws Exception {
        BackupHistoryActivity activity = history(4);
        LinearLayout rows = activity.findViewById(R.id.lin_previous_backup);
        // Four backups exist but only three rows are shown.
        assertEquals(3, rows.getChildCount());
        String userId = prefs("userData").getString("user_id", "");
        for (int i = 0; i < 3; i++) {
            // Row i shows backup number 4 - i, so rows 0, 1 and 2 show `_4`, `_3` and `_2`. The
            // two leading spaces are part of the displayed text.
            assertEquals("  SCM" + userId + "_" + (4 - i) + ".vcf", ((TextView) row(activity, i).findViewById(R.id.txt_file_name)).getText().toString());
            assertEquals(email, ((TextView) row(activity, i).findViewById(R.id.txt_email)).getText().toString());
        }
        // The server's `created` value is read as GMT and reformatted in the default zone. For
        // example, `2026-01-01 10:00:00` becomes `01 Jan 2026 15:30:00` on the screen.
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The last backup in the server list is the newest, so it belongs to row 0.
        String created = server.backups.get(server.backups.size() - 1).created;
        assertEquals(new SimpleDateFormat("dd MMM yyyy HH:mm:ss").format(gmt.parse(created)),
                ((TextView) row(activity, 0).findViewById(R.id.txt_date)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.no_backup_available_textview).getVisibility());
    }

    @Test
    public void aNewestEntryWithAnotherDateFormatStillOpens() throws Exception {
        email = uniqueEmail();
        String userId = registerAs(email);
        upload(userId, email, "SCM" + userId + "_1.vcf", vcard("Contact 1"));
        // Replaces the newest backup's date with a day/month/year string unlike the timestamp
        // format used above. The row must then show the zeroed placeholder asserted below while
        // the screen still opens.
        server.backups.get(server.backups.size() - 1).created = "17/12/2026";
        MainActivity main = mainScreen();
        // The history tile is opened only after the main screen has stored one backup in the
        // `email data` prefs.
        waitFor(() -> prefs("email data").getInt("total backups", -1) == 1);
        BackupHistoryActivity activity = openTile(main, R.id.img_backup_history_button, BackupHistoryActivity.class);
        assertEquals("00-00-0000 00:00", ((TextView) row(activity, 0).findViewById(R.id.txt_date)).getText().toString());
    }

    @Test
    public void aUserWithoutBackupsSeesTheEmptyState() throws Exception {
        BackupHistoryActivity activity = history(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_backup_available_textview).getVisibility());
        // With no backups the list container itself is hidden, not just left empty.
        assertEquals(View.GONE, activity.findViewById(R.id.history_view).getVisibility());
    }

    @Test
    public void deletingRemovesTheRowTheServerCopyAndTheResendRecord() throws Exception {
        BackupHistoryActivity activity = history(1);
        // The id of the single seeded backup, used to match both the server copy and the local
        // resend record.
        String cbId = server.backups.get(server.backups.size() - 1).id;
        AlarmData record = new AlarmData();
        record.setBackup_id(cbId);
        record.setCount("1");
        // A resend record for that backup is stored first, so the test can show that deleting the
        // backup also removes this record.
        new AlarmHandler(app).syncDatabase(new ArrayList<>(Collections.singletonList(record)));

        row(activity, 0).findViewById(R.id.img_slide_delete).performClick();
        // Confirms the delete dialog opened by the row's delete icon.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Deletion finishes asynchronously, so the test polls until the row is gone.
        waitFor(() -> ((LinearLayout) activity.findViewById(R.id.lin_previous_backup)).getChildCount() == 0);

        assertEquals("Backup deleted successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(server.backups.stream().noneMatch(b -> b.id.equals(cbId)));
        assertFalse(new AlarmHandler(app).checkExists("backup_id", cbId));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_backup_available_textview).getVisibility());
    }

    @Test
    public void resendMailsTheBackupThreeTimesADayThenShowsTheLimit() throws Exception {
        // Each click should mail the backup once and raise its record's count to the send number.
        // The fourth click within the day is refused with a dialog and sends nothing.
        BackupHistoryActivity activity = history(1);
        String cbId = server.backups.get(server.backups.size() - 1).id;
        int mails = server.outbox.size();
        for (int send = 1; send <= 3; send++) {
            // Copied into a per-iteration final so the lambda below can capture it.
            int expected = mails + send;
            row(activity, 0).findViewById(R.id.img_slide_resend).performClick();
            waitFor(() -> server.outbox.size() == expected && ShadowToast.getTextOfLatestToast() != null);
            // The resend record is keyed by backup id, and repeated sends keep exactly one record.
            waitFor(() -> new AlarmHandler(app).getSingleRecord(cbId).size() == 1);
            assertEquals("Email has been sent to " + email, ShadowToast.getTextOfLatestToast());
            assertEquals(email, server.outbox.get(expected - 1).to);
            final String count = String.valueOf(send);
            waitFor(() -> new AlarmHandler(app).getSingleRecord(cbId).get(0).getCount().equals(count));
            // Clearing toasts makes the next iteration's null check wait for a fresh toast instead
            // of seeing this one.
            ShadowToast.reset();
        }
        assertFalse(new AlarmHandler(app).getSingleRecord(cbId).get(0).getAlarm_fire_time().isEmpty());

        row(activity, 0).findViewById(R.id.img_slide_resend).performClick();
        // A fixed idle is used because part of the outcome is that no mail is sent, which a polled
        // condition can't confirm.
        idleFor(500);
        assertTrue(shadowOf((android.app.AlertDialog) latestDialog()).getMessage().toString().startsWith("You have exceeded you today's limit, now you can try after 23 hour"));
        // The outbox holds just the three earlier mails.
        assertEquals(mails + 3, server.outbox.size());
    }

    @Test
    public void alarmHandlerSyncsUpdatesAndDeletesRecords() {
        AlarmHandler handler = new AlarmHandler(app);
        AlarmData first = new AlarmData();
        first.setBackup_id("b1");
        first.setCount("1");
        handler.syncDatabase(new ArrayList<>(Collections.singletonList(first)));
        first.setCount("2");
        first.setAlarm_fire_time("2030/01/01 10:00:00 AM");
        // Syncing the same `backup_id` again updates the stored row in place instead of adding
        // one, so one record holds count 2 and the new fire time.
        handler.syncDatabase(new ArrayList<>(Collections.singletonList(first)));
        assertEquals(1, handler.getAllRecords().size());
        assertEquals("2", handler.getSingleRecord("b1").get(0).getCount());
        assertEquals("2030/01/01 10:00:00 AM", handler.getSingleRecord("b1").get(0).getAlarm_fire_time());
        // Deleting by backup id leaves both the existence check and the single-record lookup
        // empty.
        handler.delete("b1");
        assertFalse(handler.checkExists("backup_id", "b1"));
        assertTrue(handler.getSingleRecord("b1").isEmpty());
    }
}
