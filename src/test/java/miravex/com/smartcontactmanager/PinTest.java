/*
 * Tests the four-digit PIN flows: setting a first PIN from the drawer, gating backup downloads
 * behind the PIN screen, mailing a forgotten PIN and changing it. The history screen's download
 * button starts `PinActivity` for a result. The tests replay that result into the history activity
 * with `receiveResult`, confirm the download dialog, and check the saved file and the snackbar
 * that offers to open it. Stored PINs are checked both on the server and as a hash in the `LOGIN`
 * prefs.
 */
package miravex.com.smartcontactmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import miravex.com.smartcontactmanager.BACKUP_HISTORY.BackupHistoryActivity;
import miravex.com.smartcontactmanager.BACKUP_HISTORY.PinActivity;
import miravex.com.smartcontactmanager.HELPER_FILES.Constants;
import miravex.com.smartcontactmanager.HELPER_FILES.MainActivity;
import miravex.com.smartcontactmanager.HELPER_FILES.PefUtils;
import miravex.com.smartcontactmanager.SETTING.ChangePasswordActivity;

public class PinTest extends AppTestBase {

    private String email;

    /**
     * Each digit is pressed by finding the keypad view tagged with that character.
     */
    private static void enter(Activity pin, String digits) {
        for (char digit : digits.toCharArray()) {
            pin.getWindow().getDecorView().findViewWithTag(String.valueOf(digit)).performClick();
        }
    }

    private void registered(String pin) throws Exception {
        email = uniqueEmail();
        registerAs(email);
        // A null PIN leaves the user with no PIN, which puts the PIN screen in set mode.
        if (pin != null) {
            // As PinActivity's first-time mode saves it.
            PinActivity setter = Robolectric.buildActivity(PinActivity.class).setup().get();
            // The save request goes to the server through `post()`, and its reply is passed to the
            // screen's response handler under the save-password URL.
            setter.setBackApiResponse1(Constants.SAVE_PASSWORD_URL, post("save_password", "registered_email=" + email + "&password=" + pin));
        }
    }

    @Test
    public void setAFirstPinFromTheDrawer() throws Exception {
        registered(null);
        MainActivity main = mainScreen();
        ((ExpandableListView) main.findViewById(R.id.nav_item1)).expandGroup(0);
        PinActivity pin = follow(main, PinActivity.class);
        assertEquals("Set 4 digit PIN", ((TextView) pin.findViewById(R.id.text1)).getText().toString());
        // Set mode hides the forgot-PIN link.
        assertEquals(View.GONE, pin.findViewById(R.id.txt_forgot_pin).getVisibility());

        enter(pin, "2468");
        waitFor(pin::isFinishing);
        assertEquals("2468", server.users.get(email).pin);
        String stored = prefs("LOGIN").getString("password", "");
        // The prefs hold the hash of the PIN and never the digits themselves.
        assertEquals(PefUtils.hashPassword("2468"), stored);
        assertFalse(stored.contains("2468"));
        // After the first PIN is saved, the screen returns to the main activity.
        assertEquals(MainActivity.class.getName(), shadowOf(pin).getNextStartedActivity().getComponent().getClassName());
    }

    /** The history screen of a user with one backup, and the PIN screen its download opened. */
    private BackupHistoryActivity history;
    /**
     * Kept so that the PIN screen's result can be replayed into the history activity.
     */
    private Intent pinIntent;

    private PinActivity download(String pinSet) throws Exception {
        registered(pinSet);
        history = openTile(mainScreenWithBackups(email, 1), R.id.img_backup_history_button, BackupHistoryActivity.class);
        ((LinearLayout) history.findViewById(R.id.lin_previous_backup)).getChildAt(0).findViewById(R.id.img_slide_download).performClick();
        // The download button starts the PIN screen for a result, and its intent is captured here.
        pinIntent = shadowOf(history).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PinActivity.class, pinIntent).setup().get();
    }

    private void returnResult(PinActivity pin) {
        // Hands the PIN screen's result code and data to the history activity, the same path a
        // real return takes.
        shadowOf(history).receiveResult(pinIntent, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
    }

    private static TextView snackbarText(Activity activity) {
        // The design library's snackbar text view, which stays null until a snackbar is shown.
        return activity.findViewById(android.support.design.R.id.snackbar_text);
    }

    @Test
    public void downloadBehindThePinSavesTheFileAndOffersImport() throws Exception {
        PinActivity pin = download("1357");
        // A wrong PIN resets the first dot to the inactive drawable and keeps the screen open.
        enter(pin, "9999");
        waitFor(() -> ((android.widget.ImageView) pin.findViewById(R.id.img_pin1)).getDrawable() != null
                && shadowOf(((android.widget.ImageView) pin.findViewById(R.id.img_pin1)).getDrawable()).getCreatedFromResId() == R.drawable.inactivecircle1);
        assertFalse(pin.isFinishing());
        enter(pin, "1357");
        waitFor(pin::isFinishing);
        // A correct PIN answers 1.
        assertEquals(1, shadowOf(pin).getResultCode());

        returnResult(pin);
        // Confirms the dialog that announces the download.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The file is expected in the app's backup folder under the server's file name.
        File file = new File(new Constants(app).folder_path + server.backups.get(server.backups.size() - 1).fileName);
        waitFor(() -> snackbarText(history) != null);
        assertArrayEquals(server.backups.get(server.backups.size() - 1).data, Files.readAllBytes(file.toPath()));
        assertEquals("File downloaded to " + file.getPath(), snackbarText(history).getText().toString());

        history.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Intent open = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/x-vcard", open.getType());
        // The import intent points at a content URI whose stream yields the saved bytes.
        assertEquals("content", open.getData().getScheme());
        try (java.io.InputStream in = app.getContentResolver().openInputStream(open.getData())) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void resultCodesDecideTheDownload() throws Exception {
        // No PIN yet: the PIN screen sets one and answers 5, which leads to the download too.
        PinActivity pin = download(null);
        assertEquals("Set 4 digit PIN", ((TextView) pin.findViewById(R.id.text1)).getText().toString());
        enter(pin, "1111");
        waitFor(pin::isFinishing);
        // A newly set PIN answers 5, and the history screen treats that as leave to download.
        assertEquals(5, shadowOf(pin).getResultCode());
        returnResult(pin);
        assertEquals("Your backup file will be downloaded to 'SCMContactBackup' Folder In your memory",
                shadowOf((android.app.AlertDialog) latestDialog()).getMessage().toString());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> snackbarText(history) != null);

        // A file already on disk is offered again without a download.
        server.backups.get(server.backups.size() - 1).data = "changed".getBytes();
        returnResult(pin);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        String fileName = server.backups.get(server.backups.size() - 1).fileName;
        assertEquals("BEGIN:VCARD", new String(Files.readAllBytes(new File(new Constants(app).folder_path + fileName).toPath())).substring(0, 11));

        // Cancel answers 2: back to the history with nothing downloaded.
        PinActivity cancelled = Robolectric.buildActivity(PinActivity.class, pinIntent.putExtra("check password", "check")).setup().get();
        cancelled.findViewById(R.id.btn_cancel).performClick();
        assertEquals(2, shadowOf(cancelled).getResultCode());
        // Clearing dialogs means a null `latestDialog()` can only come from the result below.
        ShadowDialog.reset();
        shadowOf(history).receiveResult(pinIntent, 2, shadowOf(cancelled).getResultIntent());
        assertNull(latestDialog());
    }

    @Test
    public void aFileNameOutsideTheBackupFolderIsNotWritten() throws Exception {
        PinActivity pin = download("1357");
        // The traversal name is set both on the server and in the history row data, so the
        // download targets a path outside the folder.
        server.backups.get(server.backups.size() - 1).fileName = "../escape.vcf";
        history.setPreviousBackupData(new org.json.JSONArray().put(new JSONObject()
                .put("cb_id", server.backups.get(server.backups.size() - 1).id).put("file_name", "../escape.vcf")
                .put("created_date", "2026-01-01 10:00:00").put("email_id", email)));
        enter(pin, "1357");
        waitFor(pin::isFinishing);
        returnResult(pin);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> app.getString(R.string.some_error_occurred_msg).equals(ShadowToast.getTextOfLatestToast()));
        // Nothing is written at the resolved path outside the backup folder.
        assertFalse(new File(new Constants(app).folder_path + "../escape.vcf").exists());
    }

    @Test
    public void aDownloadThatFailsIsNotOfferedForImport() throws Exception {
        PinActivity pin = download("1357");
        // The history row still carries the old name, which the server no longer matches, so the
        // download fails.
        server.backups.get(server.backups.size() - 1).fileName = "moved.vcf";
        enter(pin, "1357");
        waitFor(pin::isFinishing);
        returnResult(pin);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> app.getString(R.string.some_error_occurred_msg).equals(ShadowToast.getTextOfLatestToast()));
        // A failed download shows the error toast and no open-file snackbar.
        assertNull(snackbarText(history));
    }

    @Test
    public void forgotPinMailsItToTheRegisteredEmail() throws Exception {
        PinActivity pin = download("4321");
        int mails = server.outbox.size();
        // Forgot-PIN mails the stored PIN to the registered address.
        pin.findViewById(R.id.txt_forgot_pin).performClick();
        waitFor(() -> server.outbox.size() > mails);
        assertEquals(email, server.outbox.get(mails).to);
        assertTrue(server.outbox.get(mails).body.contains("4321"));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Password sent successfully to " + email + ", check your inbox ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePinFromTheDrawer() throws Exception {
        registered("1234");
        MainActivity main = mainScreen();
        ((ExpandableListView) main.findViewById(R.id.nav_item1)).expandGroup(0);
        // With a PIN already stored, drawer group 0 leads to the change screen instead.
        ChangePasswordActivity change = follow(main, ChangePasswordActivity.class);
        ((EditText) change.findViewById(R.id.current_pin)).setText("0000");
        ((EditText) change.findViewById(R.id.new_pin)).setText("5678");
        change.findViewById(R.id.save_pin).performClick();
        // A wrong current PIN is rejected and the server keeps the old one.
        assertEquals("Current PIN is wrong", ShadowToast.getTextOfLatestToast());
        assertEquals("1234", server.users.get(email).pin);

        ((EditText) change.findViewById(R.id.current_pin)).setText("1234");
        change.findViewById(R.id.save_pin).performClick();
        waitFor(change::isFinishing);
        // After the change, the prefs hold the new hash, the server accepts 5678 and rejects 1234.
        assertEquals(PefUtils.hashPassword("5678"), prefs("LOGIN").getString("password", ""));
        assertEquals("true", new JSONObject(post("check_password", "registered_email=" + email + "&password=5678")).getString("success"));
        assertEquals("false", new JSONObject(post("check_password", "registered_email=" + email + "&password=1234")).getString("success"));
    }
}
