package miravex.com.smartcontactmanager;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import miravex.com.smartcontactmanager.HELPER_FILES.Constants;
import standin.BackendServer;
import standin.ContactsProvider;

/**
 * The host's part of every test: the backend and contacts stand-ins, granted permissions, and
 * helpers to let the app's background work and posted work finish.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    protected BackendServer server;

    /**
     * The contacts stand-in on a device that is full (batches and card files fail) or that lacks
     * write access (deletes fail).
     */
    public static class Contacts extends ContactsProvider {
        static boolean full, readOnly;

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            if (readOnly) throw new SecurityException("no write access");
            return super.delete(uri, selection, selectionArgs);
        }

        @Override
        public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
            if (full) throw new OperationApplicationException("no room");
            return super.applyBatch(operations);
        }

        @Override
        public AssetFileDescriptor openAssetFile(Uri uri, String mode) {
            if (full) throw new IllegalStateException("no room for " + uri);
            return super.openAssetFile(uri, mode);
        }
    }

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = BackendServer.start();
        Contacts.full = Contacts.readOnly = false;
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Constants.isFirstTime = true;
        // FileProvider keeps its roots in a static cache, but each test's app has new directories.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    protected void contacts(String vcards) throws Exception {
        ContactsProvider.importVCards(app, new ByteArrayInputStream(vcards.getBytes("UTF-8")));
    }

    protected static String vcard(String name, String... lines) {
        return "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:" + name + "\r\n" + String.join("\r\n", lines) + (lines.length > 0 ? "\r\n" : "") + "END:VCARD\r\n";
    }

    protected SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    protected static String uniqueEmail() {
        return UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    /** Idles the main looper until the condition holds, letting background threads run. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void clickDialog(int which) {
        ((AlertDialog) latestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Follows the next activity that from started, as the system would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but got " + next);
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Registers an email on the backend and stores the reply as the app's registration does. */
    protected String registerAs(String email) throws Exception {
        miravex.com.smartcontactmanager.HELPER_FILES.MainActivity main =
                Robolectric.buildActivity(miravex.com.smartcontactmanager.HELPER_FILES.MainActivity.class).setup().get();
        main.setBackApiResponse1(Constants.REGISTER_USER_URL, post("register_user", "email_id=" + email));
        // The login dialog's email, which the reply handler stores as "email-id".
        prefs("data").edit().putString("email-id", email).apply();
        // Registering asks for the backup list too; once that reply has landed, the count is
        // cleared so that a later wait sees the count of the next screen's own list call.
        waitFor(() -> prefs("email data").contains("total backups"));
        prefs("email data").edit().remove("total backups").commit();
        return prefs("userData").getString("user_id", "");
    }

    /** MainActivity as the user sees it: created, focused, its tiles placed and enabled. */
    protected static miravex.com.smartcontactmanager.HELPER_FILES.MainActivity mainScreen() {
        org.robolectric.android.controller.ActivityController<miravex.com.smartcontactmanager.HELPER_FILES.MainActivity> controller =
                Robolectric.buildActivity(miravex.com.smartcontactmanager.HELPER_FILES.MainActivity.class).setup();
        controller.windowFocusChanged(true);
        idleFor(600);
        return controller.get();
    }

    /** Taps a home tile and follows the screen it opens once its animation has run. */
    protected static <T extends Activity> T openTile(miravex.com.smartcontactmanager.HELPER_FILES.MainActivity main, int tile, Class<T> screen) {
        main.findViewById(tile).performClick();
        idleFor(900);
        return follow(main, screen);
    }

    /**
     * Uploads backups SCM{user id}_1.vcf to _{count}.vcf for the registered email, then shows
     * MainActivity once its own backup-list reply holds them all.
     */
    protected miravex.com.smartcontactmanager.HELPER_FILES.MainActivity mainScreenWithBackups(String email, int count) throws Exception {
        String userId = prefs("userData").getString("user_id", "");
        for (int i = 1; i <= count; i++) {
            upload(userId, email, "SCM" + userId + "_" + i + ".vcf", vcard("Contact " + i));
        }
        miravex.com.smartcontactmanager.HELPER_FILES.MainActivity main = mainScreen();
        waitFor(() -> prefs("email data").getInt("total backups", -1) == count);
        return main;
    }

    /** Uploads a backup file to the backend as TakeBackupActivity does; returns the reply. */
    protected static String upload(String userId, String email, String fileName, String content) throws Exception {
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), fileName);
        java.nio.file.Files.write(file.toPath(), content.getBytes("UTF-8"));
        org.apache.http.client.methods.HttpPost post = new org.apache.http.client.methods.HttpPost(
                Constants.BASEURL + "api_home/do_contact_backup_upload_oc_no_email/2/android");
        post.setEntity(org.apache.http.entity.mime.MultipartEntityBuilder.create()
                .addPart("userfile", new org.apache.http.entity.mime.content.FileBody(file))
                .addPart("user_id", new org.apache.http.entity.mime.content.StringBody(userId))
                .addPart("email", new org.apache.http.entity.mime.content.StringBody(email)).build());
        return org.apache.http.util.EntityUtils.toString(new org.apache.http.impl.client.DefaultHttpClient().execute(post).getEntity());
    }

    /** A form POST to the backend stand-in, as the app's JSONParser sends it. */
    protected static String post(String endpoint, String form) throws Exception {
        java.util.HashMap<String, String> map = new java.util.HashMap<>();
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        return new miravex.com.smartcontactmanager.HELPER_FILES.JSONParser().performPostCall(Constants.BASEURL + "api_home/" + endpoint, map, null);
    }
}
