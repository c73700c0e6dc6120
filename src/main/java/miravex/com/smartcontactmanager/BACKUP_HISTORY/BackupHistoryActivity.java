/*
 * Shows up to three contact backups passed in the launching intent as JSON, with a sliding action
 * panel on each row to download, delete or resend that backup by email. onCreate parses the
 * "history" extra and hands the first entries to setPreviousBackupData, which inflates one row per
 * record and wires its listeners. A download first goes through PinActivity with
 * startActivityForResult, then onActivityResult confirms and starts DownloadFile. A resend posts
 * through HttpHelper1 and is finished in setBackApiResponse1, which uses the check field to update
 * the per-backup resend record kept by AlarmHandler. A delete runs a background POST in
 * deleteBackup and removes the matching row on success.
 */
package miravex.com.smartcontactmanager.BACKUP_HISTORY;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import miravex.com.smartcontactmanager.HELPER_FILES.Constants;
import miravex.com.smartcontactmanager.HELPER_FILES.HelperActivity;
import miravex.com.smartcontactmanager.HELPER_FILES.HttpHelper1;
import miravex.com.smartcontactmanager.R;
import miravex.com.smartcontactmanager.app.SCMApplication;

/**
 * Registered as a View.OnClickListener, but its own onClick is empty; every row action is handled
 * by the anonymous listeners built in setPreviousBackupData.
 */
public class BackupHistoryActivity extends HelperActivity implements View.OnClickListener {
    private SharedPreferences pref;
    /**
     * Parser and parsed value for a stored alarm_fire_time, used only inside the resend listener.
     */
    SimpleDateFormat dateFormatObject;
    Date dateObject;
    Dialog downloadingDialog;
    AlertDialog alert;
    AlertDialog.Builder builder;
    private SharedPreferences emailPrefs;
    /**
     * Resend record read for the clicked backup; incrementResendCount adds one to its count, so it
     * must come from the lookup made in the same click.
     */
    AlarmData alarmData;
    AdView adView1, adView2, adView3;
    AdRequest adRequest;
    ArrayList<AlarmData> alarmDataArrayList;
    /**
     * Compared in the resend listener to decide whether the stored resend window has ended.
     */
    Calendar currentTime, endTime;
    HttpHelper1 httpHelper1;
    DownloadFile downloadfile;

    HashMap<String, String> hashMap;
    /**
     * Address named in the resend success toast; setPreviousBackupData leaves the last row's
     * address here, and the resend listener overwrites it with the clicked row's.
     */
    String emailSentEmailId = "";
    private LinearLayout lin_previous_backup;
    View lyt_view;
    private LayoutInflater lyt_inflater;
    /**
     * cb_id of the row whose resend was tapped; the request and all three record helpers use it as
     * the AlarmHandler key.
     */
    String backup_id = "";
    /**
     * Saved under PENDING_PUBLISH_KEY in onSaveInstanceState; nothing in this class sets it to
     * anything but false.
     */
    private boolean pendingPublishReauthorization = false;
    private String user_id,email_id;
    /**
     * Number of rows rendered; each successful delete lowers it and the empty-state view appears
     * at zero.
     */
    private int totalBackup = 0;
    AlarmHandler alarmHandler;
    private SharedPreferences userDataPrefs;
    private SharedPreferences.Editor userDataPrefsEditor;
    LinearLayout noBackupAvailable, historyView;
    /**
     * The rows currently shown; onActivityResult searches it by downloadcb_id to find the
     * file_name to fetch.
     */
    JSONArray downloadJsonArray;
    /**
     * cb_id of the row whose download was tapped, kept here because the PIN check returns later
     * through onActivityResult.
     */
    private String downloadcb_id = "";
    /**
     * Set just before deleteBackup runs; after a successful delete its AlarmHandler record is
     * removed.
     */
    private String delete_backup_id = "";
    /**
     * The single row flipper showing its action panel, or null; opening a row closes this one
     * first, so at most one panel is open.
     */
    private ViewFlipper activeFlipper;
    JSONObject innerObject;
    JSONArray jsonArray;
    JSONObject jsonObject;
    JSONArray historyData;
    /**
     * Launching extras, forwarded to PinActivity so they come back with it.
     */
    Bundle bundle;
    /**
     * "LOGIN" preferences; an empty "password" makes the download listener open PinActivity in
     * first-time mode.
     */
    private SharedPreferences passwordCheck;
    Context context;
    /**
     * Request code for PinActivity; result codes 1 and 5 start the download confirmation.
     */
    int CHECK_PASSWORD_NUMBER = 0;
    /**
     * Which resend-record update follows a successful resend: 1 creates a record, 2 increments its
     * count, 3 resets it; any other value applies none.
     */
    int check = 0;
    private ImageView img_slide_in, img_slide_out;

    /**
     * Receives HttpHelper1 replies after the superclass has handled them and acts only on
     * RESEND_EMAIL_URL. A null or empty body is ignored, a body whose success is not "true" shows
     * the failure toast, and invalid JSON is only logged. The record update is chosen by check,
     * which the resend listener set for the clicked backup.
     */
    @Override
    public void setBackApiResponse1(String url, String apiResponse) {
        super.setBackApiResponse1(url, apiResponse);
        try {
            if (url.equals(Constants.RESEND_EMAIL_URL)) {
                if (apiResponse != null && !apiResponse.equals("")) {
                    JSONObject jsonObjct = new JSONObject(apiResponse);
                    if (jsonObjct.optString("success").equalsIgnoreCase("true")) {
                        Toast.makeText(this, "Email has been sent to " + emailSentEmailId, Toast.LENGTH_LONG).show();
                        switch (check) {
                            case 1:
                                createResendRecord();
                                break;
                            case 2:
                                incrementResendCount();
                                break;
                            case 3:
                                resetResendCount();
                                break;
                        }

                    } else
                        Toast.makeText(this, "Email not sent", Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resend count of the clicked backup as read from its record; incrementResendCount stamps the
     * lockout time only when this is 2.
     */
    int count = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_history_constraint);
        pref = getSharedPreferences("data", Context.MODE_PRIVATE);
        userDataPrefs = getSharedPreferences("userData", Context.MODE_PRIVATE);
        if (Constants.enable_tracker)
            SCMApplication.getInstance().trackScreenView("Backup History");
        context = this;
        if (Constants.enable_ads) {
            adView1 = (AdView) findViewById(R.id.adView1);
            adView2 = (AdView) findViewById(R.id.adView2);
            adView3 = (AdView) findViewById(R.id.adView3);
            adRequest = new AdRequest.Builder().build();
            adView1.loadAd(adRequest);
            adView2.loadAd(adRequest);
            adView3.loadAd(adRequest);
        }
        emailPrefs = getSharedPreferences("email data", MODE_PRIVATE);
        user_id = userDataPrefs.getString("user_id", "");
        email_id = userDataPrefs.getString("registered_email", "");
        lin_previous_backup = (LinearLayout) findViewById(R.id.lin_previous_backup);
        lyt_inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        passwordCheck = getSharedPreferences("LOGIN", MODE_PRIVATE);

        noBackupAvailable = (LinearLayout) findViewById(R.id.no_backup_available_textview);
        historyView = (LinearLayout) findViewById(R.id.history_view);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        if (getIntent().getExtras() != null) {
            bundle = getIntent().getExtras();
            // The extra is a JSON object string whose "file_backup" array holds records with
            // cb_id, created_date, email_id and file_name. A malformed value or missing array
            // throws JSONException, which is logged and leaves the list unrendered.
            String history = bundle.getString("history");
            try {
                historyData = new JSONArray();
                jsonObject = new JSONObject(history);
                jsonArray = jsonObject.getJSONArray("file_backup");
                // Only the three most recent backups are shown
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject innerObject = jsonArray.getJSONObject(i);
                    historyData.put(innerObject);
                    // Breaking after index 2 sets the cap: with five entries, indexes 0, 1 and 2
                    // are copied.
                    if (i == 2) {
                        break;
                    }
                }
                setPreviousBackupData(historyData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears lin_previous_backup and inflates one row per record in arrFiles, tagging the row and
     * its action icons with the record's cb_id so later lookups by cb_id find them. After the
     * loop, the created_date of index 0 becomes last_backup_date in both the "data" and "userData"
     * preferences. An empty array shows the empty-state view instead, and no date is written.
     */
    public void setPreviousBackupData(final JSONArray arrFiles) {
        if (arrFiles.length() > 0) {
            downloadJsonArray = arrFiles;
            lin_previous_backup.removeAllViews();
            totalBackup = arrFiles.length();
            String created_date = "";
            for (int i = 0; i < arrFiles.length(); i++) {
                lyt_view = lyt_inflater.inflate(R.layout.history_inf, null);
                try {
                    innerObject = arrFiles.getJSONObject(i);
                    lyt_view = lyt_inflater.inflate(R.layout.history_inf_constraint, null);
                    // Rows are tagged "View_" plus cb_id; deleteBackup finds a row through its
                    // delete icon tag instead.
                    lyt_view.setTag("View_" + innerObject.optString("cb_id"));
                    TextView txt_date = (TextView) lyt_view.findViewById(R.id.txt_date);
                    // Only index 0's created_date feeds the last_backup_date written after the
                    // loop.
                    if (i == 0) {
                        created_date = innerObject.optString("created_date");
                    }
                    String convertedDate;
                    try {
                        // Shows the server's UTC time in the device zone; an unparseable value
                        // shows the fixed placeholder instead of failing the row.
                        convertedDate = convert_to_local_date(innerObject.optString("created_date"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        convertedDate = "00-00-0000 00:00";
                    }
                    txt_date.setText(convertedDate);
                    TextView txt_email_id = (TextView) lyt_view.findViewById(R.id.txt_email);
                    txt_email_id.setText(innerObject.optString("email_id"));
                    emailSentEmailId = innerObject.optString("email_id");
                    TextView txt_file_name = (TextView) lyt_view.findViewById(R.id.txt_file_name);
                    String filename = innerObject.optString("file_name");
                    txt_file_name.setText("  " + filename);
                    final LinearLayout more_slider = (LinearLayout) lyt_view.findViewById(R.id.more_slider);
                    more_slider.setTag("slider_" + innerObject.optString("cb_id"));
                    final ViewFlipper slide_flipper = (ViewFlipper) lyt_view.findViewById(R.id.slider_flipper);
                    slide_flipper.setTag("flipper_" + (i + 1000));
                    img_slide_in = (ImageView) lyt_view.findViewById(R.id.img_slide_in);
                    img_slide_out = (ImageView) lyt_view.findViewById(R.id.img_slide_out);
                    // Closes any other open row before opening this one, then shows child 1, the
                    // action panel, and records this flipper as the open one.
                    img_slide_in.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hidePreviousOne(arrFiles, activeFlipper);
                            slide_flipper.setInAnimation(BackupHistoryActivity.this, R.anim.in_from_right);
                            slide_flipper.setOutAnimation(BackupHistoryActivity.this, R.anim.out_to_right);
                            slide_flipper.setDisplayedChild(1);
                            activeFlipper = slide_flipper;
                        }
                    });
                    // Returns the row to child 0, the plain view, and clears the open-row marker.
                    img_slide_out.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            slide_flipper.setInAnimation(BackupHistoryActivity.this, R.anim.in_from_left);
                            slide_flipper.setOutAnimation(BackupHistoryActivity.this, R.anim.out_to_right);
                            slide_flipper.setDisplayedChild(0);
                            activeFlipper = null;
                        }
                    });
                    final ImageView img_slide_download = (ImageView) lyt_view.findViewById(R.id.img_slide_download);
                    img_slide_download.setTag(innerObject.optString("cb_id"));

                    // Closes the panel, then asks PinActivity to verify access before downloading.
                    // With no saved password it opens in "first time" mode, otherwise in "check
                    // password" mode. Both use the same request code, so onActivityResult handles
                    // either outcome.
                    img_slide_download.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            slide_flipper.setInAnimation(BackupHistoryActivity.this, R.anim.in_from_left);
                            slide_flipper.setOutAnimation(BackupHistoryActivity.this, R.anim.out_to_right);
                            slide_flipper.setDisplayedChild(0);
                            activeFlipper = null;
                            downloadcb_id = img_slide_download.getTag().toString();
                            String password = passwordCheck.getString("password", "");
                            if (password.equalsIgnoreCase("")) {
                                Intent intent = new Intent(BackupHistoryActivity.this, PinActivity.class);
                                intent.putExtra("first time", "yes");
                                if (bundle != null) {
                                    intent.putExtras(bundle);
                                }
                                startActivityForResult(intent, CHECK_PASSWORD_NUMBER);
                            } else {
                                Intent intent = new Intent(BackupHistoryActivity.this, PinActivity.class);
                                intent.putExtra("check password", "check");
                                if (bundle != null) {
                                    intent.putExtras(bundle);
                                }
                                startActivityForResult(intent, CHECK_PASSWORD_NUMBER);
                            }
                        }
                    });
                    final ImageView img_slide_delete = (ImageView) lyt_view.findViewById(R.id.img_slide_delete);
                    img_slide_delete.setTag(innerObject.optString("cb_id"));

                    // Closes the panel and asks for confirmation. Delete with no network only
                    // shows a toast, and Cancel just dismisses.
                    img_slide_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            slide_flipper.setInAnimation(BackupHistoryActivity.this, R.anim.in_from_left);
                            slide_flipper.setOutAnimation(BackupHistoryActivity.this, R.anim.out_to_right);
                            slide_flipper.setDisplayedChild(0);
                            activeFlipper = null;
                            AlertDialog.Builder builder = new AlertDialog.Builder(BackupHistoryActivity.this);
                            builder.setMessage("Are you sure you want to delete this file?");
                            builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                    if (isNetworkAvailable()) {
                                        try {
                                            // Finds the record whose cb_id equals this row's tag
                                            // and deletes only the first match; delete_backup_id
                                            // is set first because the delete's completion reads
                                            // it.
                                            for (int i = 0; i < arrFiles.length(); i++) {
                                                JSONObject innerObject = arrFiles.getJSONObject(i);
                                                if (img_slide_delete.getTag().toString().equals(innerObject.optString("cb_id"))) {
                                                    delete_backup_id = innerObject.optString("cb_id");
                                                    deleteBackup(innerObject.optString("cb_id"));
                                                    break;
                                                }
                                            }
                                            if (activeFlipper != null)
                                                activeFlipper.setDisplayedChild(0);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet_msg), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    });
                    final ImageView img_resend_email = (ImageView) lyt_view.findViewById(R.id.img_slide_resend);
                    img_resend_email.setTag(innerObject.optString("cb_id"));
                    // Applies a limit of three resends per backup within a window. No record for
                    // this backup sends and sets check 1, so count 1 is stored. A record with no
                    // fire time sends and sets check 2. With a fire time in the future, count 3
                    // shows the wait dialog and a lower count sends with check 2; once that time
                    // has passed, it sends with check 3, starting a new count of 1. For example, a
                    // third send stores count 3 with a fire time 24 hours ahead, and clicks before
                    // then only show the dialog.
                    img_resend_email.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            slide_flipper.setInAnimation(BackupHistoryActivity.this, R.anim.in_from_left);
                            slide_flipper.setOutAnimation(BackupHistoryActivity.this, R.anim.out_to_right);
                            slide_flipper.setDisplayedChild(0);
                            activeFlipper = null;
                            backup_id = img_resend_email.getTag().toString();
                            // Taken from this row's text view so the success toast names the
                            // clicked backup's address.
                            emailSentEmailId = txt_email_id.getText().toString();
                            alarmHandler = new AlarmHandler(getApplicationContext());
                            if (alarmHandler.getAllRecords().size() == 0) {
                                resendEmail();
                                check = 1;
                            } else {
                                if (!alarmHandler.checkExists("backup_id", backup_id)) {
                                    resendEmail();
                                    check = 1;
                                } else {
                                    alarmDataArrayList = alarmHandler.getSingleRecord(backup_id);
                                    alarmData = alarmDataArrayList.get(0);
                                    // The count is stored as text, so it is parsed here;
                                    // incrementResendCount reads it again from alarmData.
                                    count = Integer.parseInt(alarmData.getCount());
                                    final String alarm_time = alarmData.getAlarm_fire_time();
                                    if (!alarm_time.equals("")) {
                                        try {
                                            endTime = Calendar.getInstance();
                                            currentTime = Calendar.getInstance();
                                            // Must match the pattern used in incrementResendCount
                                            // to write alarm_fire_time. If the two differ, the
                                            // parse throws and no resend happens.
                                            dateFormatObject = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss a");
                                            dateObject = dateFormatObject.parse(alarm_time);

                                            // Takes the text after the first space, removes spaces
                                            // and keeps the first two characters, which are the HH
                                            // digits. For example, " 09:30:00 AM" gives "09". This
                                            // only works while the stored string keeps the
                                            // "yyyy/MM/dd HH:mm:ss a" layout written by
                                            // incrementResendCount.
                                            String endHour = alarm_time.substring(alarm_time.indexOf(" ")).replace(" ", "").substring(0, 2);
                                            endTime.setTime(dateObject);
                                            // Re-applies the HH digits as the hour of day so the
                                            // result matches the 24-hour value that was written,
                                            // whatever the parser made of the AM/PM marker; "21"
                                            // gives 21.
                                            endTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endHour));
                                            if (currentTime.compareTo(endTime) < 0) {
                                                // Count 3 means this window's limit is reached, so
                                                // only the remaining time is shown. For example, now
                                                // 10:00 with the end at 08:30 the next day shows 22
                                                // hours 30 minutes.
                                                if (count == 3) {
                                                    Date dateOne = endTime.getTime();
                                                    Date dateTwo = currentTime.getTime();
                                                    printDifference(dateTwo, dateOne);
                                                } else if (count < 3) {
                                                    resendEmail();
                                                    check = 2;
                                                }
                                            } else if (currentTime.compareTo(endTime) > 0) {
                                                check = 3;
                                                resendEmail();
                                            }
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        resendEmail();
                                        check = 2;
                                    }
                                }
                            }
                        }
                    });
                    lin_previous_backup.addView(lyt_view);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // created_date arrives as "yyyy-MM-dd HH:mm:ss" and is stored as "dd MMM yyyy";
            // Locale.US keeps the month abbreviation in English whatever the device language.
            SimpleDateFormat libFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Date date = null;
            try {
                date = libFormat.parse(created_date);
            } catch (ParseException e) {
                e.printStackTrace();
                // Another format leaves last_backup_date as it was.
                return;
            }

            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.US);

            // The same string goes to both preference files so readers of either one see the
            // latest backup date.
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("last_backup_date", sdf.format(date));
            editor.apply();

            userDataPrefs = getSharedPreferences("userData", MODE_PRIVATE);
            userDataPrefsEditor = userDataPrefs.edit();
            userDataPrefsEditor.putString("last_backup_date", sdf.format(date));
            userDataPrefsEditor.apply();
        } else {
            historyView.setVisibility(View.GONE);
            noBackupAvailable.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Subtracts the two times, drops whole days with the modulo, then splits the rest into hours
     * and minutes, dropping seconds. For example, 93,780,000 ms (26 h 3 min) leaves 7,380,000 ms
     * after the modulo, shown as 2 hours and 3 minutes. The dialog cannot be cancelled; only OK
     * dismisses it.
     */
    private void printDifference(Date startDate, Date endDate) {
        long different = endDate.getTime() - startDate.getTime();
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        different = different % daysInMilli;

        long hours = different / hoursInMilli;
        different = different % hoursInMilli;

        long minutes = different / minutesInMilli;
        builder = new AlertDialog.Builder((this));
        builder.setTitle("Alert");
        builder.setIcon(R.drawable.latestappicon);
        builder.setCancelable(false);
        builder.setMessage("You have exceeded you today's limit, now you can try after " + hours + " hour " + minutes + " minutes later.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert = builder.create();
        alert.show();
    }

    /**
     * Sends user_id and the clicked cb_id to RESEND_EMAIL_URL through HttpHelper1 with this
     * activity and a progress message; the reply is handled in setBackApiResponse1, which matches
     * on that URL.
     */
    private void resendEmail() {
        hashMap = new HashMap<>();
        hashMap.put("user_id", user_id);
        hashMap.put("cb_id", backup_id);
        httpHelper1 = new HttpHelper1(Constants.RESEND_EMAIL_URL, hashMap, BackupHistoryActivity.this, "Sending email please wait...");
    }

    /**
     * Stores the first successful resend of a backup: count "1" and no fire time. It uses the
     * alarmHandler created in the click that sent the email.
     */
    private void createResendRecord() {
        alarmDataArrayList = new ArrayList<>();
        alarmData = new AlarmData();
        alarmData.setBackup_id(backup_id);
        alarmData.setCount("1");
        alarmData.setAlarm_fire_time("");
        alarmDataArrayList.add(alarmData);
        alarmHandler.syncDatabase(alarmDataArrayList);
    }

    /**
     * Writes the stored count plus one for backup_id. When the count read at click time was 2,
     * this send is the third, so it also stamps a fire time 24 hours from now in "yyyy/MM/dd
     * HH:mm:ss a", the pattern the resend listener parses. For example, stored count "2" becomes
     * "3" with that time, and further clicks before it only show the wait dialog.
     */
    private void incrementResendCount() {
        String fireTime = "";
        if (count == 2) {
            Calendar c = Calendar.getInstance();
            Log.d("sampleerere", "current time " + c.getTime());
            SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss a");
            // Calendar.HOUR with 24 moves the time a full day ahead.
            c.add(Calendar.HOUR, 24);
            Log.d("sampleerere", "added time " + c.getTime());
            fireTime = df.format(c.getTime());
            Log.d("sampleerere", "added time " + fireTime);
        }
        alarmDataArrayList = new ArrayList<>();
        AlarmData data = new AlarmData();
        data.setBackup_id(backup_id);
        data.setCount("" + (Integer.parseInt(alarmData.getCount()) + 1));
        data.setAlarm_fire_time(fireTime);
        alarmDataArrayList.add(data);
        alarmHandler.syncDatabase(alarmDataArrayList);
    }

    /**
     * Starts a new window after the old one ended: count "1" and an empty fire time, so the next
     * two sends increment without a lockout.
     */
    private void resetResendCount() {
        alarmDataArrayList = new ArrayList<>();
        AlarmData data = new AlarmData();
        data.setBackup_id(backup_id);
        data.setCount("1");
        data.setAlarm_fire_time("");
        alarmDataArrayList.add(data);
        alarmHandler.syncDatabase(alarmDataArrayList);
    }

    /**
     * Returns the given flipper to its plain view; null means no row is open and nothing changes.
     */
    public void hidePreviousOne(JSONArray arrFiles, ViewFlipper activeFlipper) {
        if (activeFlipper != null)
            activeFlipper.setDisplayedChild(0);
    }

    /**
     * Creates SCMContactBackup under the app's external files directory; when it already exists,
     * mkdirs changes nothing.
     */
    private static void createApplicationFolder(Context context) {
        File direct = new File(context.getExternalFilesDir("SCMContactBackup/").toString());
        direct.mkdirs();
    }

    /**
     * Compares canonical paths, which resolve "..", "." and symbolic links, so a name such as
     * "../x.vcf" lands outside the base and returns false. The trailing separator stops a base of
     * ".../SCMContactBackup" from matching a sibling such as ".../SCMContactBackupOld/file".
     */
    private static boolean isInsideFolder(String folderPath, File target) throws IOException {
        String base = new File(folderPath).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return target.getCanonicalPath().startsWith(base);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(PENDING_PUBLISH_KEY, pendingPublishReauthorization);
    }

    private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";

    /**
     * Shows the retry toast on the main thread; deleteBackup's connect-timeout path posts an empty
     * message here from a worker thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(BackupHistoryActivity.this, "Please try again after some time", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Posts cb_id as a form field to DELETE_CONTACT_BACKUP_URL on a background thread, with a
     * 5-second connect timeout and a 20-second read timeout, and returns the body text.
     * onPostExecute runs on the UI thread, where an empty result, from an empty body or from any
     * IOException, shows the generic error toast.
     */
    private void deleteBackup(final String cb_id) {
        new AsyncTask<Void, String, String>() {
            @Override
            protected String doInBackground(Void... arg0) {
                // Create a new HttpClient and Post Header
                String data = "";
                ArrayList <NameValuePair>nameValuePairs = new ArrayList<>();

                nameValuePairs.add(new BasicNameValuePair("cb_id", cb_id));
                try {
                    HttpParams httpParameters = new BasicHttpParams();
                    // Set the timeout in milliseconds until a connection is established.
                    int timeoutConnection = 5000;
                    HttpConnectionParams.setConnectionTimeout(httpParameters,timeoutConnection);
                    // Set the default socket timeout (SO_TIMEOUT)
                    // in milliseconds which is the timeout for waiting for data.
                    int timeoutSocket = 20000;

                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                    HttpParams httpParams = httpParameters;
                    DefaultHttpClient httpclient = new DefaultHttpClient();

                    HttpPost httppost = new HttpPost(Constants.DELETE_CONTACT_BACKUP_URL);
                    httppost.setParams(httpParams);

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));


                    // Execute HTTP Post Request
                    HttpResponse response = httpclient.execute(httppost);

                    // The body is read one byte at a time until -1; a null stream returns "",
                    // which onPostExecute treats as an error.
                    InputStream in = response.getEntity().getContent();
                    //Read the text by reading until the value is -1 as below.
                    if(in!=null) {
                        StringBuilder sb=new StringBuilder();
                        int ch;
                        //Read the response.
                        while((ch=in.read())!=-1){
                            sb.append((char)ch);
                        }
                        in.close();
                        return sb.toString();
                    }
                    else {
                        return "";
                    }
                } catch (ConnectTimeoutException x ) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(0);
                        }
                    }).start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return data;
            }
            // On success "true", removes the first row whose delete icon tag equals cb_id, drops
            // that backup's resend record, and shows the server's message. A reply whose success
            // is not "true" changes nothing and shows nothing.
            protected void onPostExecute(String result) {
                if (result != null && !result.equals("")) {
                    try {
                        JSONObject jSONObject = new JSONObject(result);
                        if (jSONObject.optString("success").equalsIgnoreCase("true")) {
                            View viewToRemove = null;
                            for (int i = 0; i < lin_previous_backup.getChildCount(); i++) {
                                View layout = lin_previous_backup.getChildAt(i);
                                ImageView img_delete = (ImageView) layout.findViewById(R.id.img_slide_delete);
                                if (img_delete.getTag().equals(cb_id)) {
                                    viewToRemove = layout;
                                    break;
                                }
                            }
                            lin_previous_backup.removeView(viewToRemove);

                            alarmHandler = new AlarmHandler(getApplicationContext());
                            if (alarmHandler.checkExists("backup_id", delete_backup_id)) {
                                alarmHandler.delete(delete_backup_id);
                            }

                            Toast.makeText(getApplicationContext(), jSONObject.optString("message"), Toast.LENGTH_SHORT).show();
                            // Every successful delete lowers the count. When it reaches zero, the
                            // list is swapped for the empty-state view, just as when no history
                            // was passed in.
                            totalBackup = totalBackup - 1;
                            if(totalBackup<=0){
                                historyView.setVisibility(View.GONE);
                                noBackupAvailable.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Toast.makeText(getApplicationContext(), getString(R.string.some_error_occurred_msg), Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * requestFeature has to run before setContentView, which is why the window is configured
     * first. The dialog cannot be cancelled by the user; DownloadFile.onPostExecute dismisses it.
     */
    private void displayDownloadDialog(){
        downloadingDialog = new Dialog(this);
        if(downloadingDialog.getWindow()!=null)
            downloadingDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        downloadingDialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_loader_background);
        downloadingDialog.setCancelable(false);
        downloadingDialog.setContentView(R.layout.downloading_dialog);
        downloadingDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHECK_PASSWORD_NUMBER && resultCode == 1) {
            Constants constant = new Constants(context);
            String sdDirPath = constant.folder_path;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Your backup file will be downloaded to " + "'" + "SCMContactBackup" + "'" + " Folder In your memory");
            builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                    createApplicationFolder(context);
                    try {
                        for (int i = 0; i < downloadJsonArray.length(); i++) {
                            JSONObject innerObject = downloadJsonArray.getJSONObject(i);
                            if (downloadcb_id.equals(innerObject.optString("cb_id"))) {
                                Constants constant = new Constants(context);

                                String sdDirPath = constant.folder_path;
                                File file = new File(sdDirPath);
                                if (!file.exists()) {
                                    if (isNetworkAvailable()) {
                                        displayDownloadDialog();

                                        // The server path is BASEURL plus
                                        // "public/uploads/contacts/" plus file_name, and the file
                                        // is saved locally under the same file_name.
                                        downloadfile = new DownloadFile(Constants.BASEURL + "public/uploads/contacts/" + innerObject.optString("file_name"), innerObject.optString("file_name"));
                                        downloadfile.execute("");

                                    } else
                                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet_msg), Toast.LENGTH_LONG).show();
                                } else {
                                    Constants constant1 = new Constants(context);

                                    File file1 = new File(constant1.folder_path + innerObject.optString("file_name"));
                                    if (!file1.exists()) {
                                        if (isNetworkAvailable()) {
                                            displayDownloadDialog();

                                            downloadfile = new DownloadFile(Constants.BASEURL + "public/uploads/contacts/" + innerObject.optString("file_name"), innerObject.optString("file_name"));
                                            downloadfile.execute("");

                                        } else
                                            Toast.makeText(getApplicationContext(), getString(R.string.no_internet_msg), Toast.LENGTH_LONG).show();
                                    } else {
                                        // The file is already present, so type 2 offers to import
                                        // it without downloading again.
                                        Constants constant2 = new Constants(context);
                                        showSnackBar(constant2.folder_path + innerObject.optString("file_name"),2);
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                }
            });
            builder.create().show();
        } else if (requestCode == CHECK_PASSWORD_NUMBER && resultCode == 5) {
            Constants constant = new Constants(context);
            String sdDirPath = constant.folder_path;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Your backup file will be downloaded to " + "'" + "SCMContactBackup" + "'" + " Folder In your memory");
            builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                   createApplicationFolder(context);
                    try {
                        for (int i = 0; i < downloadJsonArray.length(); i++) {
                            JSONObject innerObject = downloadJsonArray.getJSONObject(i);
                            if (downloadcb_id.equals(innerObject.optString("cb_id"))) {
                                Constants constant = new Constants(context);

                                String sdDirPath = constant.folder_path;
                                File file = new File(sdDirPath);
                                if (!file.exists()) {
                                    if (isNetworkAvailable()) {
                                        displayDownloadDialog();

                                        downloadfile = new DownloadFile(Constants.BASEURL + "public/uploads/contacts/" + innerObject.optString("file_name"), innerObject.optString("file_name"));
                                        downloadfile.execute("");


                                    } else
                                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet_msg), Toast.LENGTH_LONG).show();
                                } else {
                                    Constants constant1 = new Constants(context);

                                    File file1 = new File(constant1.folder_path + innerObject.optString("file_name"));
                                    if (!file1.exists()) {
                                        if (isNetworkAvailable()) {
                                            displayDownloadDialog();
                                            downloadfile = new DownloadFile(Constants.BASEURL + "public/uploads/contacts/" + innerObject.optString("file_name"), innerObject.optString("file_name"));
                                            downloadfile.execute("");

                                        } else
                                            Toast.makeText(getApplicationContext(), getString(R.string.no_internet_msg), Toast.LENGTH_LONG).show();
                                    } else {
                                        Constants constant2 = new Constants(context);
                                        showSnackBar(constant2.folder_path+innerObject.optString("file_name"),2);
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Types 1 and 2 build the same snackbar, whose Import file action opens the path; 1 follows a
     * fresh download and 2 an existing file. Any other type only logs. Either way an open row
     * panel is closed.
     */
    private void showSnackBar(final String path, int type) {
        switch (type) {
            case 1:
                Snackbar.make(findViewById(R.id.backup_activity), "File downloaded to " + path, Snackbar.LENGTH_SHORT)
                        .setAction("Import file", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onClickEvent(path);
                            }
                        }).show();
                break;

            case 2:
                Snackbar.make(findViewById(R.id.backup_activity), "File downloaded to " + path, Snackbar.LENGTH_SHORT)
                        .setAction("Import file", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onClickEvent(path);
                            }
                        }).show();
                break;

            default:
                Log.d("defaultcase", "" + type);
        }
        if (activeFlipper != null)
            activeFlipper.setDisplayedChild(0);
    }

    private void onClickEvent(String path) {
        try {
            File fileWithinMyDir = new File(path);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = FileProvider.getUriForFile(this, "miravex.com.smartcontactmanager.provider", fileWithinMyDir);
            intent.setDataAndType(uri, "text/x-vcard");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.estrongs.android.pop")));
        }
    }

    /**
     * Parses the server string as GMT and formats it in the device's default zone and locale. For
     * example, a time of 18:30:00 shows as 00:00:00 on the following day on a device at UTC+05:30.
     */
    private static String convert_to_local_date(String utc_date) throws ParseException {
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utcFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        Date date = utcFormat.parse(utc_date);

        SimpleDateFormat pstFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
        pstFormat.setTimeZone(TimeZone.getDefault());
        return pstFormat.format(date);
    }

    /**
     * Downloads one backup file on a worker thread into Constants.folder_path plus filename and
     * reports its size. The arguments passed to execute are not read; the URL comes from the
     * constructor. folder_path stays empty until doInBackground sets it, and onPostExecute builds
     * the snackbar path from it.
     */
    private class DownloadFile extends AsyncTask<String, Integer, Long> {
        String fileUrl,filename,folder_path="";
        public DownloadFile(String fileUrl, String filename) {
            this.fileUrl = fileUrl;
            this.filename = filename;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        /**
         * Returns the saved file's length, or null after an exception, which is logged.
         */
        protected Long doInBackground(String... fileUrl) {
            int count;
            try {
                // The target is checked before any connection is opened, so a file_name that
                // resolves outside the folder fails without network traffic.
                File outputFile = new File(new Constants(context).folder_path + filename);
                if (!isInsideFolder(new Constants(context).folder_path, outputFile)) {
                    throw new IOException("Invalid file name: " + filename);
                }

                URL url = new URL(this.fileUrl);
                URLConnection conection = url.openConnection();
                conection.connect();
                // Data is read through a buffered stream with an 8192-byte buffer.
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream
                createApplicationFolder(context);
                Constants constant = new Constants(context);
                folder_path = constant.folder_path;
                Constants constants = new Constants(context);
                OutputStream output = new FileOutputStream(outputFile);

                byte data[] = new byte[4096];

                // Copies in 4096-byte chunks; a read of -1 marks the end of the stream.
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
               }
                // closing streams
                output.flush();
                output.close();
                input.close();
                // A zero-byte file returns 0, not null, so it still counts as a success.
                return outputFile.length();
            } catch (Exception e) {
                // Every failure, including a failed path check, ends here and returns null.
                Log.e("Error: ", e.getMessage());
            }

            return null;
        }



        /**
         * Dismisses the progress dialog before reporting, so it closes on failure too; null shows
         * the error toast, otherwise snackbar type 1 offers to import the saved file.
         */
        public void onPostExecute(Long result) {
            if(downloadingDialog!=null && downloadingDialog.isShowing())
                downloadingDialog.dismiss();
            if (result == null) {
                Toast.makeText(getApplicationContext(), getString(R.string.some_error_occurred_msg), Toast.LENGTH_LONG).show();
                return;
            }
            showSnackBar(folder_path + filename, 1);
        }

    }
}
