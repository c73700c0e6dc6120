/*
 * Tests taking a backup: the VCF written from two test contacts, a failed backup, mailing and
 * uploading the file, the hand-off to the history when the server already holds three backups, and
 * the drawer switches that drop lines from later backups. The backup helper clicks the take-backup
 * button once the contact total has shown, waits for the "Email it" label and returns the single
 * file in the backup folder. The mail and history checks read the email field that
 * registeredWithContacts or the test itself sets.
 */
package miravex.com.smartcontactmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import miravex.com.smartcontactmanager.BACKUP_HISTORY.AlarmHandler;
import miravex.com.smartcontactmanager.BACKUP_HISTORY.BackupHistoryActivity;
import miravex.com.smartcontactmanager.CREATE_BACKUP.TakeBackupActivity;
import miravex.com.smartcontactmanager.HELPER_FILES.Constants;
import miravex.com.smartcontactmanager.HELPER_FILES.MainActivity;

public class TakeBackupTest extends AppTestBase {

    /**
     * The first card has EMAIL, URL and ADR lines and the second has TEL and EMAIL, so each drawer
     * option has lines it can drop.
     */
    private static final String CONTACTS = vcard("Ann Lee", "N:Lee;Ann;;;", "TEL:555-0101", "EMAIL:ann@example.com",
            "URL:https://ann.example.com", "ADR:;;1 Main St;;;;") + vcard("Bob Stone", "TEL:555-0202", "EMAIL:bob@example.com");

    private String email;

    /**
     * Order matters: register, then load the contacts, then open the main screen that the tiles
     * are tapped on.
     */
    private MainActivity registeredWithContacts() throws Exception {
        email = uniqueEmail();
        registerAs(email);
        contacts(CONTACTS);
        return mainScreen();
    }

    /** Takes a backup on the screen and returns the file it wrote. */
    private static File backup(TakeBackupActivity screen) throws Exception {
        TextView button = screen.findViewById(R.id.take_backup);
        // The button is only clicked once the contact total has shown.
        waitFor(() -> ((TextView) screen.findViewById(R.id.backup_total_contacts)).getText().length() > 0);
        button.performClick();
        waitFor(() -> button.getText().toString().equals("Email it"));
        File[] files = new File(new Constants(screen).folder_path).listFiles();
        // The folder must hold exactly the one file this backup wrote.
        assertEquals(1, files.length);
        return files[0];
    }

    @Test
    public void aBackupThatFailsIsNotOfferedForMailing() throws Exception {
        TakeBackupActivity screen = openTile(registeredWithContacts(), R.id.img_take_backup_button, TakeBackupActivity.class);
        TextView button = screen.findViewById(R.id.take_backup);
        waitFor(() -> ((TextView) screen.findViewById(R.id.backup_total_contacts)).getText().length() > 0);
        // The flag is set after the total has loaded and before the click. The test then expects
        // the error toast, with the button back to "Take Backup" and enabled rather than offering
        // to email.
        Contacts.full = true;
        button.performClick();
        waitFor(() -> app.getString(R.string.some_error_occurred_msg).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Take Backup", button.getText().toString());
        assertTrue(button.isEnabled());
    }

    @Test
    public void takeABackupMailItAndUploadIt() throws Exception {
        TakeBackupActivity screen = openTile(registeredWithContacts(), R.id.img_take_backup_button, TakeBackupActivity.class);
        waitFor(() -> ((TextView) screen.findViewById(R.id.backup_total_contacts)).getText().toString().equals("Total contacts: 2"));
        assertEquals("No backup taken yet", ((TextView) screen.findViewById(R.id.backup_last_backup)).getText().toString());

        File file = backup(screen);
        assertEquals("100 %", ((TextView) screen.findViewById(R.id.percentage)).getText().toString());
        String vcf = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // Splitting on the marker gives one more piece than there are cards, so 3 pieces means 2
        // cards.
        assertEquals(2, vcf.split("BEGIN:VCARD").length - 1);
        assertTrue(vcf.contains("FN:Ann Lee") && vcf.contains("TEL:555-0101") && vcf.contains("FN:Bob Stone") && vcf.contains("TEL:555-0202"));

        // A click while the button reads "Email it" opens a dialog; closing it brings up the mail
        // dialog prefilled with the registered address.
        screen.findViewById(R.id.take_backup).performClick();
        latestDialog().findViewById(R.id.close_alert).performClick();
        Dialog mail = latestDialog();
        assertEquals(email, ((TextView) mail.findViewById(R.id.edt_email_id)).getText().toString());
        // The count is taken before sending so the new upload is found at this index.
        int backups = server.backups.size();
        mail.findViewById(R.id.btn_send).performClick();

        // The chooser wraps an ACTION_SEND intent, and the attachment URI uses the app's own
        // provider authority.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{email}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("miravex.com.smartcontactmanager.provider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        // The upload finishes the screen; the uploaded bytes must equal the file on disk.
        waitFor(screen::isFinishing);
        assertEquals(backups + 1, server.backups.size());
        assertArrayEquals(Files.readAllBytes(file.toPath()), server.backups.get(backups).data);
        // The id the server assigned is stored locally under "backup_id".
        assertTrue(new AlarmHandler(app).checkExists("backup_id", server.backups.get(backups).id));
        assertFalse(prefs("toggle flag").getString("last backup", "").isEmpty());
    }

    @Test
    public void threeBackupsOnTheServerOpenTheHistory() throws Exception {
        email = uniqueEmail();
        String userId = registerAs(email);
        contacts(CONTACTS);
        mainScreenWithBackups(email, 3);
        // The screen is built directly after the main screen has seen three backups on the server.
        TakeBackupActivity screen = Robolectric.buildActivity(TakeBackupActivity.class).setup().get();
        waitFor(() -> ((TextView) screen.findViewById(R.id.backup_total_contacts)).getText().length() > 0);
        screen.findViewById(R.id.take_backup).performClick();
        latestDialog().findViewById(R.id.ok_backup).performClick();
        waitFor(screen::isFinishing);
        Intent history = shadowOf(screen).getNextStartedActivity();
        assertEquals(BackupHistoryActivity.class.getName(), history.getComponent().getClassName());
        // The history extra names the third file, SCM<userId>_3.vcf.
        assertTrue(history.getStringExtra("history").contains("SCM" + userId + "_3.vcf"));
    }

    @Test
    public void drawerBackupOptionsChangeWhatTheNextBackupKeeps() throws Exception {
        MainActivity main = registeredWithContacts();
        ExpandableListView drawer = main.findViewById(R.id.nav_item1);
        // Group 1 holds the three switches, in order EMAIL, URL, ADR.
        drawer.expandGroup(1);
        String[] lines = {"EMAIL", "URL", "ADR"};
        for (int child = 0; child < 3; child++) {
            // performItemClick takes a row in the flat list, so the group and child pair is packed
            // and converted first.
            int flat = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, child));
            ImageView check = drawer.getExpandableListAdapter().getChildView(1, child, false, null, drawer).findViewById(R.id.checkable_image);
            assertEquals(R.drawable.ic_check, shadowOf(check.getBackground()).getCreatedFromResId());
            drawer.performItemClick(null, flat, 0);
            // The child view is fetched again after the click so that its background reflects the
            // new state.
            check = drawer.getExpandableListAdapter().getChildView(1, child, false, null, drawer).findViewById(R.id.checkable_image);
            assertFalse(shadowOf(check.getBackground()).getCreatedFromResId() == R.drawable.ic_check);

            String vcf = new String(Files.readAllBytes(backup(Robolectric.buildActivity(TakeBackupActivity.class).setup().get()).toPath()), "UTF-8");
            for (int kept = 0; kept < 3; kept++) {
                // After child switches 0..child are turned off, those lines are gone and later
                // ones stay. For example, child 1 drops EMAIL and URL but keeps ADR. The "\n"
                // prefix matches only at the start of a line.
                assertEquals(lines[kept], kept > child, vcf.contains("\n" + lines[kept]));
            }
            // Names and phone numbers are kept whatever the switches say.
            assertTrue(vcf.contains("FN:Ann Lee") && vcf.contains("TEL:555-0202"));
        }
        // Clicking the first switch again turns EMAIL back on while URL stays off.
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        String vcf = new String(Files.readAllBytes(backup(Robolectric.buildActivity(TakeBackupActivity.class).setup().get()).toPath()), "UTF-8");
        assertTrue(vcf.contains("EMAIL") && !vcf.contains("URL"));
    }
}
