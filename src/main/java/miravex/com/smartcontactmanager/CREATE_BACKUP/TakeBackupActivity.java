/*
 * Counts the device's contacts, writes them into one vCard file in an app folder, then offers the
 * file for sharing, mailing and upload. A tap on the backup button starts TakeBackup on the thread
 * pool. TakeBackup reads each contact's vCard, strips the fields whose checkbox preferences say
 * "unchecked", writes the result to storage_path and reports a percentage to the circular bar.
 * When it ends without failing, the same button is rewired to showShareDialog, whose buttons lead
 * to sendEmail. sendEmail opens a mail chooser for the file and runs UploadTask to post it to the
 * server. The contact count, file path and settings are shared through fields and several
 * SharedPreferences files, and clearAsyncTasks cancels both tasks when the screen is left.
 */
package miravex.com.smartcontactmanager.CREATE_BACKUP;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.Note;
import ezvcard.property.Url;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import miravex.com.smartcontactmanager.BACKUP_HISTORY.AlarmData;
import miravex.com.smartcontactmanager.BACKUP_HISTORY.AlarmHandler;
import miravex.com.smartcontactmanager.BACKUP_HISTORY.BackupHistoryActivity;
import miravex.com.smartcontactmanager.HELPER_FILES.Constants;
import miravex.com.smartcontactmanager.HELPER_FILES.HelperActivity;
import miravex.com.smartcontactmanager.HELPER_FILES.HttpHelper1;
import miravex.com.smartcontactmanager.R;
import miravex.com.smartcontactmanager.app.SCMApplication;

/**
 * Implements View.OnClickListener only for the all-contacts image; the backup button gets its own
 * listener in onCreate, and that listener is replaced after a finished backup.
 */
public class TakeBackupActivity extends HelperActivity implements View.OnClickListener {
    /**
     * Package name that restricts the second share intent to one messaging app; if no installed
     * app has it, a store page opens instead.
     */
    private static final String WHATSSAP_APP_ID = "com.whatsapp";
    /**
     * Last folder path worked out by getFolderPath; being static, it is shared by every instance
     * of this activity.
     */
    static String folderPath;
    /**
     * Row count of the most recent backup run, set by TakeBackup before the folder is resolved.
     */
    private static int total_num_contacts_for_mail;
    AdRequest adRequest;
    AdView adView;
    ArrayList<AlarmData> alarmDatas;
    AlarmHandler alarmHandler;
    TextView backupLastBackup;
    TextView backupTotalContacts;
    CallbackManager callbackManager;
    Intent commonIntent;
    LinearLayout delete_contact_view;
    /**
     * Preferences file "email data"; a "total backups" value of 3 or more makes the backup button
     * open a dialog instead of starting a backup.
     */
    private SharedPreferences emailPrefs;
    /**
     * Request parameters for HttpHelper1, holding only the user id.
     */
    HashMap<String, String> hashMap;
    HttpHelper1 httpHelper1;
    ImageView img_all_contacts;
    JSONObject jsonObject;
    private ProgressBar mProgress;
    TextView percentage;
    /**
     * Preferences file "toggle flag", which holds the four field checkboxes read during the backup
     * and the "last backup" time written after a successful upload.
     */
    private SharedPreferences pinPrefs;
    /**
     * Preferences file "data", which supplies the prefilled e-mail address and an older
     * "last_backup_date" shown only when no "last backup" is stored.
     */
    private SharedPreferences prefs;
    ShareDialog shareDialog;
    /**
     * Full path of the file written by the last TakeBackup run; sendEmail attaches and uploads
     * this path, so it only has meaning once a backup has finished.
     */
    private String storage_path;
    TextView takeBackup;
    /**
     * Kept so clearAsyncTasks can cancel a backup that is still running.
     */
    TakeBackup takeBackupAsync;
    SharedPreferences.Editor toggleEdit;
    /**
     * Set by the send button in sendEmail and kept so clearAsyncTasks can cancel an upload still
     * in flight.
     */
    UploadTask uploadFiles;
    private SharedPreferences userDataPrefs;
    String user_id;
    /**
     * Backup id taken from the "cb_id" field of a successful upload response; it stays empty until
     * then.
     */
    String backup_id = "";
    /**
     * Contact row count, written by onResume and by the counting task in onCreate and read by the
     * backup button to refuse a backup of zero contacts.
     */
    private int total = 0;

    /**
     * Handles a JSON response passed to this activity's callback. A non-empty object, while the
     * network is up, goes to BackupHistoryActivity as the "history" string extra and this screen
     * closes. An empty object "{}" does nothing, a missing network only shows a toast, and text
     * that is not a JSON object is logged and ignored.
     */
    @Override
    public void setBackApiResponse1(String tag, String result) {
        super.setBackApiResponse1(tag, result);
        if (result != null && !result.equals("")) {
            jsonObject = null;
            try {
                jsonObject = new JSONObject(result);
                if (isNetworkAvailable()) {
                    if (jsonObject.length() > 0) {
                        this.commonIntent = new Intent(this, BackupHistoryActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("history", jsonObject.toString());
                        this.commonIntent.putExtras(bundle);
                        startActivity(this.commonIntent);
                        finish();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet_msg), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Recounts contacts on the main thread each time the screen comes back, so the label and the
     * zero check on the backup button follow contacts added or deleted meanwhile. Without
     * permission the earlier total stays, which is 0 on a first start.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isContactPermissionTaken()) {
            Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                this.total = cursor.getCount();
                cursor.close();
            }
        }
        if (this.total == 0) {
            if (this.backupTotalContacts != null) {
                this.backupTotalContacts.setText("No Contacts");
            }
        } else if (this.backupTotalContacts != null) {
            this.backupTotalContacts.setText(getString(R.string.total_contacts) + this.total);
        }
    }

    /**
     * Sets up the screen: ads, the Facebook callback manager, the preference files, a background
     * contact count, the last-backup label and the backup button's rules.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_backup_constraint);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        if (Constants.enable_tracker) {
            SCMApplication.getInstance().trackScreenView("Create Backup");
        }
        // The portrait lock is applied only below Android O (API 26).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The callback manager created here receives every activity result through
        // onActivityResult.
        FacebookSdk.sdkInitialize(getApplicationContext());
        this.callbackManager = CallbackManager.Factory.create();
        this.shareDialog = new ShareDialog(this);
        this.adView = (AdView) findViewById(R.id.adView_backup);
        this.adRequest = new AdRequest.Builder().build();
        this.adView.loadAd(this.adRequest);
        this.emailPrefs = getSharedPreferences("email data", Context.MODE_PRIVATE);
        this.prefs = getSharedPreferences("data", Context.MODE_PRIVATE);
        this.userDataPrefs = getSharedPreferences("userData", Context.MODE_PRIVATE);
        this.user_id = this.userDataPrefs.getString("user_id", "");
        this.pinPrefs = getSharedPreferences("toggle flag", Context.MODE_PRIVATE);
        this.percentage = (TextView) findViewById(R.id.percentage);
        this.delete_contact_view = (LinearLayout) findViewById(R.id.delete_contact_view);
        this.takeBackup = (TextView) findViewById(R.id.take_backup);
        this.img_all_contacts = (ImageView) findViewById(R.id.img_all_contacts);
        // Counts contacts off the main thread. onPostExecute uses backupTotalContacts, which is
        // looked up only further down in this method; this still works because onPostExecute is
        // posted to the main thread and so cannot run before onCreate returns.
        if (isContactPermissionTaken()) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
                    if (cursor != null) {
                        total = cursor.getCount();
                        cursor.close();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (total == 0) {
                        backupTotalContacts.setText("No Contacts");
                    } else {
                        backupTotalContacts.setText(getString(R.string.total_contacts) + total);
                    }
                }
            }.execute();
        } else {
            Toast.makeText(this, "Please enable CONTACT,STORAGE & PHONE permission for this app in Setting in order to use this feature.", Toast.LENGTH_LONG).show();
        }
        this.backupTotalContacts = (TextView) findViewById(R.id.backup_total_contacts);
        this.backupLastBackup = (TextView) findViewById(R.id.backup_last_backup);
        // The "last backup" time written after a successful upload takes priority. The older
        // "last_backup_date" in prefs is shown only when that is empty, and with neither set the
        // label says no backup was taken.
        if (!this.pinPrefs.getString("last backup", "").equalsIgnoreCase("")) {
            this.backupLastBackup.setText(getString(R.string.last_backup) + this.pinPrefs.getString("last backup", ""));
        } else if (this.prefs.getString("last_backup_date", "").equalsIgnoreCase("")) {
            this.backupLastBackup.setText("No backup taken yet");
        } else {
            this.backupLastBackup.setText(getString(R.string.last_backup) + this.prefs.getString("last_backup_date", ""));
        }
        // Hides delete_contact_view 1.5 seconds after the screen is created.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                delete_contact_view.setVisibility(View.GONE);
            }
        }, 1500);
        // Checked on each tap. No permission gives a toast, and zero contacts gives a toast. Three
        // or more recorded backups (for example total backups = 3) open a dialog instead of a
        // backup. Otherwise the button is disabled and TakeBackup runs on the thread pool until
        // its onPostExecute enables the button again.
        this.takeBackup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isContactPermissionTaken()) {
                    final Dialog dialog;
                    if (total == 0) {
                        Toast.makeText(TakeBackupActivity.this, "No Contacts for Backup", Toast.LENGTH_SHORT).show();
                    } else if (emailPrefs.getInt("total backups", 0) >= 3) {
                        dialog = new Dialog(TakeBackupActivity.this);
                        if (dialog.getWindow() != null) {
                            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        }
                        dialog.getWindow().setBackgroundDrawableResource(R.drawable.app_sharer_back);
                        dialog.setContentView(R.layout.take_back_dialog);
                        ((TextView) dialog.findViewById(R.id.ok_backup)).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (dialog != null && dialog.isShowing()) {
                                    if (!isFinishing()) {
                                        dialog.dismiss();
                                    }
                                }
                                // The user id is read again at tap time. With an empty id the
                                // dialog just closes and no request is built; otherwise
                                // HttpHelper1 is created with PREVIOUS_BACKUP_URL and the user id.
                                userDataPrefs = getSharedPreferences("userData", Context.MODE_PRIVATE);
                                user_id = userDataPrefs.getString("user_id", "");
                                if (!user_id.equalsIgnoreCase("")) {
                                    hashMap = new HashMap<>();
                                    hashMap.put("user_id", user_id);
                                    httpHelper1 = new HttpHelper1(Constants.PREVIOUS_BACKUP_URL, hashMap, TakeBackupActivity.this, "Loading...");
                                }
                            }
                        });
                        dialog.show();
                    } else {
                        takeBackup.setEnabled(false);
                        takeBackupAsync = new TakeBackup();
                        takeBackupAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    Toast.makeText(TakeBackupActivity.this, "Please enable CONTACT,STORAGE & PHONE permission for this app in Setting in order to use this feature.", Toast.LENGTH_LONG).show();
                }
            }
        });
        this.img_all_contacts.setOnClickListener(this);
        this.mProgress = (ProgressBar) findViewById(R.id.circle_progress_bar);
    }

    /**
     * Cancels both tasks after the default back handling; AsyncTask skips onPostExecute for a
     * cancelled task, so neither the button rewiring nor the upload result handling runs on a
     * closed screen.
     */
    public void onBackPressed() {
        super.onBackPressed();
        clearAsyncTasks();
        finish();
    }

    /**
     * cancel(true) also interrupts the worker thread. The references are set to null, so a second
     * call does nothing.
     */
    private void clearAsyncTasks() {
        if (this.takeBackupAsync != null) {
            this.takeBackupAsync.cancel(true);
            this.takeBackupAsync = null;
        }
        if (this.uploadFiles != null) {
            this.uploadFiles.cancel(true);
            this.uploadFiles = null;
        }
    }

    /**
     * Forwards results to the Facebook callback manager created in onCreate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Wraps the backup path in a content Uri through the app's FileProvider authority, so the mail
     * app can read a file kept in app storage. If no Uri can be made, the catch absorbs it and the
     * mail opens without an attachment. That happens when the path is null before any backup,
     * since new File(null) throws, or when the path lies outside the provider's configured paths.
     */
    public void send_email_with_attachement(String email_to, String file_name) {
        Uri resultUri = null;
        String[] to = new String[]{email_to};
        try {
            resultUri = FileProvider.getUriForFile(this, "miravex.com.smartcontactmanager.provider", new File(file_name));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // EXTRA_EMAIL takes an array even for the one recipient, and setPackage narrows the
        // chooser to one mail app package.
        emailIntent.setType("vnd.android.cursor.dir/email");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
        if (resultUri != null) {
            emailIntent.putExtra(Intent.EXTRA_STREAM, resultUri);
        }
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Smart Contact Manager contact backup");
        emailIntent.setPackage("com.google.android.gm");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Here is your contact backup file attached to this email");
        startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

    /**
     * Only the all-contacts image is handled. With permission it opens DisplayContactActivity and
     * closes this screen; otherwise it shows a toast.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_all_contacts:
                if (isContactPermissionTaken()) {
                    startActivity(new Intent(this, DisplayContactActivity.class));
                    finish();
                    return;
                }
                Toast.makeText(this, "Please enable CONTACT,STORAGE & PHONE permission for this app in Setting in order to use this feature.", Toast.LENGTH_LONG).show();
                return;
            default:
                return;
        }
    }

    /**
     * Builds the backup file on a worker thread, one contact at a time, publishing a percentage
     * after each contact. contact_presents is false only when the query returns no rows, and
     * failed is set when building the file throws.
     */
    private class TakeBackup extends AsyncTask<String, String, Long> {
        private boolean contact_presents;
        private boolean failed;

        private TakeBackup() {
            this.contact_presents = true;
        }

        @Override
        protected Long doInBackground(String... aurl) {
            // The time stamp only goes down to the minute. A second backup in the same minute by
            // the same user gets the same name and, because the stream opens with append false,
            // replaces the earlier file. Locale.US keeps the digits ASCII whatever the device
            // language.
            String date_backup = new SimpleDateFormat("yyyyMMdd_HHmm", Locale.US).format(new Date());
            // For user_id "42" the name is "SCM42_" plus the time stamp plus ".vcf"; an empty user
            // id gives a name starting "SCM_".
            final String file_name = "SCM" + user_id + "_" + date_backup + ".vcf";
            final ArrayList<String> cardTexts = new ArrayList<>();
            // Only the lookup key column of this cursor is used; each contact's full data comes
            // from its own vCard below.
            Cursor phones = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            if (phones == null || phones.getCount() <= 0) {
                this.contact_presents = false;
            } else {
                int total_num_contacts = phones.getCount();
                TakeBackupActivity.total_num_contacts_for_mail = total_num_contacts;
                try {
                    // getFolderPath picks and tries to create the folder, and mkdir here covers
                    // the case where it is still missing. If mkdir returns false, nothing is
                    // written and storage_path keeps its earlier value.
                    String folderPath = getFolderPath(TakeBackupActivity.this);
                    File fileSCM = new File(folderPath);
                    boolean folderReady = true;
                    if (!fileSCM.exists()) {
                        folderReady = fileSCM.mkdir();
                    }
                    if (folderReady) {
                        storage_path = folderPath + File.separator + file_name;
                        FileOutputStream mFileOutputStream = new FileOutputStream(storage_path, false);
                        phones.moveToFirst();
                        int i = 0;
                        // One pass per cursor row; i is moved forward from temp at the end of the
                        // body.
                        while (i < phones.getCount()) {
                            String lookupKey;
                            int temp;
                            lookupKey = phones.getString(phones.getColumnIndex("lookup"));
                            // CONTENT_VCARD_URI with a lookup key appended gives that single
                            // contact's vCard as a readable stream.
                            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
                            AssetFileDescriptor fd = getContentResolver().openAssetFileDescriptor(uri, "r");
                            FileInputStream fis = fd.createInputStream();
                            String result = "";
                            try {
                                // getDeclaredLength returns AssetFileDescriptor.UNKNOWN_LENGTH
                                // (-1) when the size is unknown, and new byte[-1] throws. The
                                // catch then reads the stream to its end in 1024-byte chunks
                                // through readBytes.
                                byte[] buf = new byte[((int) fd.getDeclaredLength())];
                                fis.read(buf);
                                result = new String(buf);
                                fd.close();
                            } catch (Exception e) {
                                byte[] buf2 = readBytes(fis);
                                fis.read(buf2);
                                result = new String(buf2);
                                fd.close();
                            }
                            // Ezvcard.parse(...).first() takes only the first card in the text,
                            // and that card is the one edited when fields are stripped.
                            VCard card = Ezvcard.parse(result).first();
                            // The raw text is kept only when all four checkboxes read "checked".
                            // Otherwise each one set to "unchecked" drops its property and the
                            // card is rewritten as vCard 3.0, while a checkbox never stored reads
                            // "" and its field is kept. Example: email "unchecked" and the rest
                            // "checked" gives a 3.0 card with no EMAIL lines. With all four unset,
                            // the card is rewritten as 3.0 with nothing removed.
                            if (pinPrefs.getString("emailCheckbox", "").equalsIgnoreCase("checked") && pinPrefs.getString("addressCheckbox", "").equalsIgnoreCase("checked") && pinPrefs.getString("noteCheckbox", "").equalsIgnoreCase("checked") && pinPrefs.getString("urlCheckbox", "").equalsIgnoreCase("checked")) {
                                cardTexts.add(result);
                            } else {
                                if (pinPrefs.getString("emailCheckbox", "").equalsIgnoreCase("unchecked")) {
                                    card.getEmails().clear();
                                    card.removeProperties(Email.class);
                                }
                                // Unlike the other three checks, this comparison is
                                // case-sensitive, so a stored "Unchecked" keeps the addresses.
                                if (pinPrefs.getString("addressCheckbox", "").equals("unchecked")) {
                                    card.getAddresses().clear();
                                    card.removeProperties(Address.class);
                                }
                                if (pinPrefs.getString("noteCheckbox", "").equalsIgnoreCase("unchecked")) {
                                    card.getNotes().clear();
                                    card.removeProperties(Note.class);
                                }
                                if (pinPrefs.getString("urlCheckbox", "").equalsIgnoreCase("unchecked")) {
                                    card.getUrls().clear();
                                    card.removeProperties(Url.class);
                                }
                                cardTexts.add(Ezvcard.write(card).version(VCardVersion.V3_0).go());
                            }
                            // The percentage after contact i is ceil((i + 1) * 100 / count). For 3
                            // contacts, divide is 33.33 and the three updates are 34, 67 and 100,
                            // so the last contact reports 100.
                            double divide = 100.0d / total_num_contacts;
                            temp = i;
                            // The update is sent from the main thread through runOnUiThread, and
                            // onProgressUpdate then sets both the text and the bar.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    publishProgress(String.valueOf((int) Math.ceil((float) ((temp + 1) * divide))));
                                }
                            });
                            phones.moveToNext();
                            // Each contact adds exactly one entry to cardTexts, in cursor
                            // order. So index temp is the entry just built, and it goes to the
                            // file right away rather than after the loop.
                            mFileOutputStream.write(cardTexts.get(temp).getBytes());
                            i = temp + 1;
                        }
                        // The stream and cursor are closed only on the normal path; an exception
                        // from any row goes to the catch below and marks the run as failed.
                        mFileOutputStream.close();
                        phones.close();
                    }
                    this.contact_presents = true;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    this.failed = true;
                }
            }
            return null;
        }

        /**
         * Returns the app-specific external folder "SCMContactBackup" when external storage is
         * mounted, and otherwise a folder of that name under the cache directory. The result is
         * recorded in the static folderPath. mkdirs is tried here, and doInBackground still checks
         * that the folder exists.
         */
        public String getFolderPath(Context context) {
            File f;
            if (isSdPresent()) {
                try {
                    f = new File(String.valueOf(context.getExternalFilesDir("/SCMContactBackup")));
                    if (!f.exists()) {
                        f.mkdirs();
                        TakeBackupActivity.folderPath = f.getAbsolutePath();
                    } else if (f.exists()) {
                        TakeBackupActivity.folderPath = f.getAbsolutePath();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TakeBackupActivity.folderPath = String.valueOf(context.getExternalFilesDir("/SCMContactBackup"));
            } else {
                try {
                    f = new File(context.getCacheDir(), "SCMContactBackup/");
                    if (!f.exists()) {
                        f.mkdirs();
                        TakeBackupActivity.folderPath = f.getAbsolutePath();
                    } else if (f.exists()) {
                        TakeBackupActivity.folderPath = f.getAbsolutePath();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            return TakeBackupActivity.folderPath;
        }

        /**
         * Mounted means readable and writable shared storage; read-only or removed media send
         * getFolderPath to the cache folder.
         */
        public boolean isSdPresent() {
            return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        }

        /**
         * Runs on the main thread. The value is the integer string built in doInBackground, so
         * parseInt never meets a decimal point.
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            percentage.setText(progress[0] + " %");
            mProgress.setProgress(Integer.parseInt(progress[0]));
            super.onProgressUpdate(progress);
        }

        /**
         * The button is enabled again in every outcome, so a failed run can be retried with
         * another tap.
         */
        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            takeBackup.setEnabled(true);
            // A backup that failed part way is not offered for mailing or upload.
            if (this.failed) {
                Toast.makeText(TakeBackupActivity.this, getString(R.string.some_error_occurred_msg), Toast.LENGTH_LONG).show();
                return;
            }
            takeBackup.setText("Email it");
            takeBackup.setTextColor(Color.parseColor("#ffff4444"));
            // This runs whenever the task ends without being cancelled or failing. From then on the
            // same button opens the share dialog and no longer starts a backup.
            takeBackup.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    showShareDialog();
                }
            });
        }
    }

    /**
     * Posts the backup file with the user id and e-mail as a multipart form while a non-cancelable
     * full-screen wait dialog is shown. On a "success" of "true" it records the backup locally and
     * closes the screen.
     */
    private class UploadTask extends AsyncTask<Void, JSONObject, JSONObject> {
        TakeBackupActivity activity;
        Dialog dialog;
        String email;
        String filePath;
        ProgressDialog uploadDialog;

        public UploadTask(String filePath, String email, TakeBackupActivity activity) {
            this.filePath = filePath;
            this.activity = activity;
            this.email = email;
            this.uploadDialog = new ProgressDialog(activity);
        }

        /**
         * requestFeature has to come before setContentView, which is why the window is set up
         * first. setCancelable(false) stops the back key from closing the dialog, so only
         * onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.dialog = new Dialog(TakeBackupActivity.this);
            if (this.dialog.getWindow() != null) {
                this.dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
            this.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.dialog.setContentView(R.layout.fragment_http_helper);
            this.dialog.setCancelable(false);
            this.dialog.getWindow().setBackgroundDrawableResource(R.drawable.round_corner_layout_white);
            this.dialog.show();
            if (!this.activity.isFinishing()) {
                this.dialog.show();
            }
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            try {
                File sourceFile = new File(this.filePath);
                HttpClient httpclient = new DefaultHttpClient();
                // The endpoint path is appended to Constants.BASEURL; the request carries the
                // parts "userfile", "user_id" and "email" in BROWSER_COMPATIBLE mode.
                HttpPost httppost = new HttpPost(Constants.BASEURL + "api_home/do_contact_backup_upload_oc_no_email/2/android");
                FileBody fb = new FileBody(sourceFile);
                MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
                entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                entityBuilder.addPart("userfile", fb);
                entityBuilder.addPart("user_id", new StringBody(user_id));
                entityBuilder.addPart("email", new StringBody(this.email));
                httppost.setEntity(entityBuilder.build());
                // Response lines are joined without separators and parsed as one JSON object. A
                // body that is not an object, a network failure or an unreadable file all end in
                // the catch and return null.
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpclient.execute(httppost).getEntity().getContent(), "UTF-8"));
                StringBuilder builder = new StringBuilder();
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        return new JSONObject(builder.toString());
                    }
                    builder.append(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * A null result gives the generic error toast. "success" is compared ignoring case; a
         * value other than true or false shows nothing, and a missing key throws JSONException,
         * which is only logged.
         */
        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            if (jsonObject != null) {
                try {
                    if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                        Toast.makeText(getApplicationContext(), "Backup successful", Toast.LENGTH_LONG).show();
                        // optString gives "" when "cb_id" is absent, so the stored record can then
                        // carry an empty id.
                        backup_id = jsonObject.optString("cb_id");
                        // One AlarmData for this backup id, with count "1" and an empty fire time,
                        // is handed to syncDatabase as a one-element list.
                        alarmHandler = new AlarmHandler(getApplicationContext());
                        alarmDatas = new ArrayList<>();
                        AlarmData alarmData = new AlarmData();
                        alarmData.setBackup_id(backup_id);
                        alarmData.setCount("1");
                        alarmData.setAlarm_fire_time("");
                        alarmDatas.add(alarmData);
                        alarmHandler.syncDatabase(alarmDatas);
                        // The locale's date-time string saved here is what onCreate shows as the
                        // last backup next time.
                        toggleEdit = pinPrefs.edit();
                        toggleEdit.putString("last backup", DateFormat.getDateTimeInstance().format(new Date()));
                        toggleEdit.apply();
                        // Closing through onBackPressed also runs clearAsyncTasks; this task has
                        // already finished, so cancelling it has no effect.
                        onBackPressed();
                    } else if (jsonObject.getString("success").equalsIgnoreCase("false")) {
                        Toast.makeText(getApplicationContext(), "Backup unsuccessful", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Some error occurred", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reads until read returns -1 and copies only the len bytes filled each time, so the last
     * partial chunk is not padded. For example, 2500 bytes could arrive as 1024, 1024 and 452, and
     * the stream is at its end afterwards.
     */
    public byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (true) {
            int len = inputStream.read(buffer);
            if (len == -1) {
                return byteBuffer.toByteArray();
            }
            byteBuffer.write(buffer, 0, len);
        }
    }

    /**
     * Shows a dialog holding the saved address from prefs "email-id", with the field locked
     * against editing. Send first opens the mail chooser with the file and then starts UploadTask
     * with the same path and address, so both depend on storage_path from a finished backup.
     */
    public void sendEmail() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.contact_backup_dialog);
        dialog.setCancelable(false);
        final EditText userInput = (EditText) dialog.findViewById(R.id.edt_email_id);
        userInput.setText(this.prefs.getString("email-id", ""));
        userInput.setEnabled(false);
        ((Button) dialog.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        final Button btn_send = (Button) dialog.findViewById(R.id.btn_send);
        // With no saved address the send button starts disabled, and because the field cannot be
        // edited it stays that way. With an address it starts enabled, without the "@" and "."
        // test below.
        if (userInput.getText().toString().equalsIgnoreCase("")) {
            btn_send.setEnabled(false);
        }
        btn_send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String emailStr = userInput.getText().toString();
                // A second check at tap time refuses an empty string or exactly one space.
                if (emailStr.length() <= 0 || emailStr.equalsIgnoreCase(" ")) {
                    Toast.makeText(TakeBackupActivity.this, "Email id required", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                send_email_with_attachement(emailStr, storage_path);
                uploadFiles = new UploadTask(storage_path, userInput.getText().toString(), TakeBackupActivity.this);
                uploadFiles.execute();
            }
        });
        // Enables send only while the text is non-empty and contains both "@" and "."; it reacts
        // only to changes made after this point, not to the setText above.
        userInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (userInput.getText().toString().length() <= 0 || !userInput.getText().toString().contains("@") || !userInput.getText().toString().contains(".")) {
                    btn_send.setEnabled(false);
                } else {
                    btn_send.setEnabled(true);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        dialog.show();
    }

    /**
     * Share prompt shown after a backup, and every way out of it ends in sendEmail. Close calls it
     * at once, while the two share buttons schedule it with a delay so it appears after the share
     * screen opens.
     */
    public void showShareDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.common_share_dialog);
        dialog.setCancelable(false);
        Button btn_share_fb = (Button) dialog.findViewById(R.id.btn_share_fb);
        ((Button) dialog.findViewById(R.id.close_alert)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                sendEmail();
            }
        });
        // Schedules sendEmail after 4000 ms, then dismisses the dialog, and does both only while
        // the dialog is showing and the activity is not finishing. The share itself is a
        // plain-text ACTION_SEND through the system chooser, not the Facebook ShareDialog.
        btn_share_fb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    if (!isFinishing()) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                sendEmail();
                            }
                        }, 4000);
                        dialog.dismiss();
                    }
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Good News...!!! Smart Contact Manager.\nIt's FREE for few days.\nDownload " + Constants.smartLink1);
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, "Title of the dialog the system will open"));
            }
        });
        ((Button) dialog.findViewById(R.id.btn_share_whatsapp)).setOnClickListener(new View.OnClickListener() {
            // Same pattern with a 2000 ms delay, but the intent is limited to WHATSSAP_APP_ID. If
            // no installed app has that package, ActivityNotFoundException opens its store page
            // instead, and any other failure shows a toast.
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    if (!isFinishing()) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                sendEmail();
                            }
                        }, 2000);
                        dialog.dismiss();
                    }
                }
                Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                whatsappIntent.setType("text/plain");
                whatsappIntent.setPackage(TakeBackupActivity.WHATSSAP_APP_ID);
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, "Good News...!!! Smart Contact Manager.\nIt's FREE for few days.\nDownload " + Constants.smartLink1);
                try {
                    startActivity(whatsappIntent);
                } catch (ActivityNotFoundException ex) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")));
                } catch (Exception e) {
                    Toast.makeText(TakeBackupActivity.this, "Your phone does not support this feature", Toast.LENGTH_LONG).show();
                }
            }
        });
        dialog.show();
    }

    /**
     * Also cancels the tasks when the activity is destroyed without the back key, for example
     * after finish() from the all-contacts image or the history response.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearAsyncTasks();
    }
}
