/*
 * Runs the home screen: a navigation drawer built from an expandable list, four tiles that open
 * the backup, duplicate-scan, bulk-delete and backup-history screens, and an email registration
 * flow. Registration and backup-list requests are made by constructing HttpHelper1 objects, and
 * setBackApiResponse1 tells the replies apart by URL. That handler writes login state into several
 * SharedPreferences files, keeps the latest backup-list reply for the history tile, and schedules
 * a reminder alarm. Tiles are disabled in onCreate and re-enabled, with their transitions rebuilt,
 * by home_screen_load_animation half a second after every window-focus change; animation_click
 * depends on the objects that method builds. A counter saved in preferences decides which taps
 * show an interstitial ad before navigating.
 */
package miravex.com.smartcontactmanager.HELPER_FILES;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import miravex.com.smartcontactmanager.ADAPTERS.DrawerExpandableListAdapter;
import miravex.com.smartcontactmanager.BACKUP_HISTORY.BackupHistoryActivity;
import miravex.com.smartcontactmanager.BACKUP_HISTORY.PinActivity;
import miravex.com.smartcontactmanager.CREATE_BACKUP.DisplayContactActivity;
import miravex.com.smartcontactmanager.CREATE_BACKUP.TakeBackupActivity;
import miravex.com.smartcontactmanager.DUPLICATE_SCAN.NewDuplicateActivity;
import miravex.com.smartcontactmanager.MORE_APPS.MoreAppsActivity;
import miravex.com.smartcontactmanager.MenuData.PrepareListDataDrawer;
import miravex.com.smartcontactmanager.NOTIFICATION.NotificationBroadcastReceiver;
import miravex.com.smartcontactmanager.R;
import miravex.com.smartcontactmanager.SETTING.ChangePasswordActivity;
import miravex.com.smartcontactmanager.SETTING.HelpActivity;
import miravex.com.smartcontactmanager.SETTING.SettingsActivity;
import miravex.com.smartcontactmanager.app.SCMApplication;

/**
 * <h1>Main Activity</h1>
 * <p>
 * This is the main activity. From this activity we navigate to another
 * activity. This activity contains two part: (1)Drawer layout which expand from left side containing various
 * tab action and container function. (2)Main Screen which contain various image and text in order to navigate from
 * this app feature. Also, the FirebaseInstanceId token is requested here.
 */
public class MainActivity extends HelperActivity {
        /**
         * Drawer menu. The group-expand listener treats positions 0 to 6 as menu entries, and the
         * child-click listener handles the children of groups 1 and 5.
         */
        ExpandableListView my_expandableListView;
        /**
         * Created in onCreate inside a try block. If its constructor throws NameNotFoundException
         * the field stays null and the drawer list gets no adapter.
         */
        private DrawerExpandableListAdapter drawerExpandableListAdapter;
        private ActionBar actionBar;
        private Toolbar my_toolbar;
        private DrawerLayout drawerLayout;
        /**
         * Child items per group, taken raw from PrepareListDataDrawer.get_submenu1 after
         * prepare_data2 has filled it.
         */
        private HashMap sub_menu;
        /**
         * prefs is the "data" file, holding isflagLogin, email-id, user_id and last_backup_date.
         * pinPrefs is "toggle flag", adpref keeps the ad counter, userDataPrefs is "userData" and
         * animation_prefer keeps the pre-Lollipop entrance flag. Several of these are re-fetched
         * inside listeners before use.
         */
        private SharedPreferences prefs, animation_prefer, pinPrefs, reninderPrefs, reschedulePrefs, adpref, userDataPrefs;
        /**
         * Group titles, taken raw from PrepareListDataDrawer.get_menu1 and passed with sub_menu to
         * the adapter.
         */
        private ArrayList menu;
        PrepareListDataDrawer prepareListDataDrawer;
        /**
         * Receives the option names "email", "url" and "address" when a child of drawer group 1 is
         * tapped.
         */
        private ContactBackup contactBackup_options;
        private ImageView take_backup, take_backup_icon, take_backup_text, backup_history_text, backup_history_icon, backup_history,
                scan_for_duplicate, scan_for_duplicate_icon, scan_for_duplicate_text, delete_multiple, delete_multiple_icon, delete_multiple_text;
        /**
         * Replaced on each request. This class only constructs the helper and never calls a method
         * on it afterwards.
         */
        HttpHelper1 httpHelper1;
        /**
         * Starts as an empty array in onCreate. A successful backup-list reply replaces it with
         * the "file_backup" array.
         */
        JSONArray jsonBackupArray;
        /**
         * Last backup-list reply, stored even when its success flag is not "true". The history
         * tile needs it non-null with at least one key and passes its text as the "history" extra.
         */
        JSONObject jsonObject;
        final String CHANNEL_ID = "SCM1";
        /**
         * Request code for the reminder PendingIntent. The same code is used both to look up and
         * cancel an older reminder and to create the new one.
         */
        static final int RQS_1 = 1;
        SettingsActivity.GetVerCode getVerCode;
        /**
         * user_id mirrors the id in "userData". The two history strings keep the file names of
         * entries 0 and 1 of the backup list, and addedDateString holds the formatted reminder
         * time.
         */
        String user_id = "", firstHistoryString = "", secondHistoryString = "", addedDateString = "";
        HashMap<String, String> hashMap;
        SharedPreferences.Editor userDataPrefsEditor, reminderEdit, reschedulePrefsEditor;
        ImageView email;
        /**
         * Email typed in the login dialog. It is saved as "email-id" only after the register call
         * succeeds.
         */
        String emailContent;
        private SharedPreferences emailPrefs;
        /**
         * Kept as a field so that a successful registration reply can dismiss it.
         */
        Dialog loginDialog;
        RadioGroup gender;
        /**
         * total receives the contact count from afterPermissionGranted. adcount mirrors the
         * "adcount" preference and decides on which taps an ad is shown.
         */
        int mygender, total = 0, adcount = 0;
        /**
         * Read once when the class loads. Only animation_click and home_screen_load_animation use
         * it, to choose between transitions and view animations.
         */
        public static final int SDK = Build.VERSION.SDK_INT;
        private SharedPreferences privacycheck;


        SharedPreferences.Editor privacys, editEmail;
        PendingIntent pendingIntent;
        AlarmManager alarmManager;
        ImageView rate, aboutApp, appShare, settings;

        Intent alarmIntent, commonIntent;

        /**
         * Static, so all instances share it. It records the last expandable group opened; -1 means
         * none is recorded yet.
         */
        public static int expandable_menu_position = -1;

        /**
         * Replaced with a new instance each time loadInterstitialAd runs while ads are on. It
         * stays unset when ads are off.
         */
        InterstitialAd mInterstitialAd;

        /**
         * Built by home_screen_load_animation on Lollipop and later; animation_click only changes
         * its duration.
         */
        private TransitionSet transitionSet;
        /**
         * Created in onCreate and filled with clone() later. Both animation methods add
         * connections to it and apply it to constraintLayout.
         */
        private ConstraintSet applyConstraintSet;
        private ConstraintLayout constraintLayout;
        /**
         * One ChangeBounds per tile, each targeting that tile's button, icon and text views.
         * animation_click adds targets and start delays to the three tiles that were not tapped.
         */
        private ChangeBounds first, second, third, fourth;

        Dialog policydialog;

        /**
         * Handles every reply delivered to this screen. A reply to REGISTER_USER_URL completes
         * registration; a reply to any other URL is read as a backup list. Registration stores
         * login data in four preference files and in Constants. It then requests the backup list
         * for the new user id and schedules a reminder alarm five days ahead. A backup-list reply
         * stores the whole object and the backup count, and also stores the first entry's
         * created_date as last_backup_date.
         */
        @Override
        public void setBackApiResponse1(String reqUrl, String response) {
                // The parent runs its own handling first, and only then does this screen parse the
                // reply.
                super.setBackApiResponse1(reqUrl, response);
                try {
                        // Only exact equality with the register URL selects this branch. Every
                        // other reply URL falls through to the backup-list branch below.
                        if (reqUrl.equals(Constants.REGISTER_USER_URL)) { // api register
                                if (response != null && !response.equals("")) {
                                        JSONObject jsonObj = new JSONObject(response);
                                        try {
                                                // Compared without case, so "true" and "TRUE" both
                                                // count. Any other value, or no key at all, skips
                                                // everything below without a message.
                                                if (jsonObj.optString("success").equalsIgnoreCase("true")) {
                                                        if (loginDialog != null && loginDialog.isShowing())
                                                                loginDialog.dismiss();

                                                        // Defaults for a new login: the pin and merge flags
                                                        // and the four field checkboxes are all switched on
                                                        // in the "toggle flag" file.
                                                        SharedPreferences.Editor editor = pinPrefs.edit();
                                                        editor.putString("pin", "set");
                                                        editor.putString("merge", "set");
                                                        editor.putString("emailCheckbox", "checked");
                                                        editor.putString("addressCheckbox", "checked");
                                                        editor.putString("noteCheckbox", "checked");
                                                        editor.putString("urlCheckbox", "checked");
                                                        editor.apply();

                                                        // getJSONArray throws when "user_details" is
                                                        // missing. The inner catch then shows the error
                                                        // toast, and the alarm below is not set.
                                                        JSONArray jsonRegisterArray = jsonObj.getJSONArray("user_details"); //userDetails
                                                        // Only the first user record is read. An empty array
                                                        // skips all storage but still reaches the alarm
                                                        // setup.
                                                        if (jsonRegisterArray.length() > 0) {
                                                                JSONObject jsonRegisterObject = jsonRegisterArray.getJSONObject(0);

                                                                hashMap = new HashMap<>();
                                                                hashMap.put("user_id", jsonRegisterObject.optString("user_id"));
                                                                user_id = jsonRegisterObject.optString("user_id");

                                                                // Fetches the backup list for the new id straight
                                                                // away. Its reply comes back into this method and
                                                                // takes the else branch.
                                                                httpHelper1 = new HttpHelper1(Constants.PREVIOUS_BACKUP_URL,
                                                                        hashMap, MainActivity.this, "");


                                                                // A new map, so the profile fields added below do
                                                                // not go into the map already handed to the
                                                                // backup-list request.
                                                                hashMap = new HashMap<>();
                                                                hashMap.put("user_id", jsonRegisterObject.optString("user_id"));
                                                                // isflagLogin is the flag that the tiles and drawer
                                                                // group 0 check. email-id feeds RetrieveFeedTask on
                                                                // the next onCreate.
                                                                SharedPreferences.Editor edit = prefs.edit();
                                                                edit.putString("email-id", emailContent);
                                                                edit.putBoolean("isflagLogin", true);
                                                                edit.putString("user_id", user_id);
                                                                edit.apply();

                                                                // Redraws the drawer so that entries depending on
                                                                // login state pick up the new flags.
                                                                drawerExpandableListAdapter.notifyDataSetChanged();

                                                                privacycheck = getSharedPreferences("privacyshows", MODE_PRIVATE);
                                                                // onResume reads user_id from this file to refresh
                                                                // the backup list each time the screen returns.
                                                                userDataPrefs = getSharedPreferences("userData", Context.MODE_PRIVATE);
                                                                userDataPrefsEditor = userDataPrefs.edit();
                                                                userDataPrefsEditor.putString("user_id", jsonRegisterObject.optString("user_id"));
                                                                userDataPrefsEditor.putString("registered_email", jsonRegisterObject.optString("registered_email"));
                                                                userDataPrefsEditor.putBoolean("isLogin", true);
                                                                userDataPrefsEditor.apply();

                                                                // Profile fields are saved under "LOGIN". Drawer
                                                                // group 0 reads "password" there to choose between
                                                                // first-time pin setup and changing the password.
                                                                hashMap.put("u_firstname", jsonRegisterObject.optString("u_firstname"));
                                                                hashMap.put("u_lastname", jsonRegisterObject.optString("u_lastname"));
                                                                hashMap.put("u_email", jsonRegisterObject.optString("u_email"));
                                                                hashMap.put("registered_email", jsonRegisterObject.optString("registered_email"));
                                                                hashMap.put("facebook_id", jsonRegisterObject.optString("facebook_id"));
                                                                hashMap.put("password", jsonRegisterObject.optString("password"));
                                                                hashMap.put("birthday", jsonRegisterObject.optString("u_birthday"));

                                                                editEmail = emailPrefs.edit();
                                                                editEmail.putString("user email", jsonRegisterObject.optString("registered_email"));
                                                                editEmail.apply();

                                                                // Constants.registered_email and Constants.isLogin
                                                                // are static, so other screens in the same process
                                                                // see the login without reading preferences.
                                                                PefUtils.saveRegisteredData(getSharedPreferences("LOGIN", MODE_PRIVATE),
                                                                        hashMap);
                                                                Constants.registered_email = jsonRegisterObject.optString("registered_email");
                                                                Constants.isLogin = true;
                                                        }

                                                        // Reached on any successful registration, even when
                                                        // user_details was empty.
                                                        alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
                                                        alarmIntent = new Intent(getApplicationContext(), NotificationBroadcastReceiver.class);
                                                        // Define string for key and value to pass to the BroadcastReceiver.

                                                        alarmIntent.putExtra("option", "5");
                                                        // getBroadcast matches by request code and an equal
                                                        // intent (extras are not compared), so it returns
                                                        // any reminder still pending. Cancelling it in
                                                        // AlarmManager and then on the token itself removes
                                                        // it; that is why a fresh token is fetched
                                                        // afterwards.
                                                        pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), RQS_1, alarmIntent,
                                                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);//for stopping any previous running alarm
                                                        alarmManager.cancel(pendingIntent);
                                                        pendingIntent.cancel();
                                                        alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
                                                        // A new token for the same receiver with extra
                                                        // "option" = "5". This one is handed to AlarmManager
                                                        // below.
                                                        pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), RQS_1, alarmIntent,
                                                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                                        // The "reminder" and "reschedule" files both record
                                                        // option "5". The reschedule file also stores the
                                                        // alarm time as text so the alarm can be set again
                                                        // later.
                                                        reninderPrefs = getSharedPreferences("reminder", MODE_PRIVATE);
                                                        reminderEdit = reninderPrefs.edit();
                                                        reminderEdit.putString("option", "5");
                                                        reminderEdit.apply();
                                                        Calendar cal1 = Calendar.getInstance();

                                                        // HH gives a 24-hour value followed by an AM/PM
                                                        // marker, for example "2024/01/08 15:30:00 PM" in an
                                                        // English locale. The same pattern formats both the
                                                        // current time and the alarm time.
                                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss a");
                                                        String currenttime = sdf.format(new Date());
                                                        // 120 hours is five days, so a registration on the
                                                        // 8th at 15:30 gives a reminder on the 13th at
                                                        // 15:30.
                                                        cal1.add(Calendar.HOUR, 120);
                                                        addedDateString = sdf.format(cal1.getTime());
                                                        reschedulePrefs = getSharedPreferences("reschedule", MODE_PRIVATE);
                                                        reschedulePrefsEditor = reschedulePrefs.edit();
                                                        // Saved in the same format as above so that the time
                                                        // can be parsed back with the same pattern.
                                                        reschedulePrefsEditor.putString("alarm_time", addedDateString);
                                                        reschedulePrefsEditor.putString("option", "5");
                                                        reschedulePrefsEditor.apply();
                                                        // Because 120 hours is a whole number of days, cal1
                                                        // is already in the same half of the day as now.
                                                        // Setting AM_PM to the half detected from the
                                                        // formatted text therefore leaves 15:30 at 15:30
                                                        // whenever the marker is found.
                                                        if (currenttime.contains("PM") || currenttime.contains("pm") || currenttime.contains(sdf.getDateFormatSymbols().getAmPmStrings()[Calendar.PM])) {
                                                                cal1.set(Calendar.AM_PM, Calendar.PM);
                                                        } else {
                                                                cal1.set(Calendar.AM_PM, Calendar.AM);
                                                        }
                                                        String date_str = "" + (cal1.get(Calendar.DAY_OF_MONTH));

                                                        // Before KitKat, set() fires at the exact time. From
                                                        // KitKat on, set() may be batched, so setExact()
                                                        // keeps the reminder at the stored moment.
                                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                                                //if Android version is lower then kitkat, use the following:
                                                                alarmManager.set(AlarmManager.RTC_WAKEUP, cal1.getTimeInMillis(), pendingIntent);
                                                        } else {
                                                                //if Android >= kitkat, use the following:
                                                                alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal1.getTimeInMillis(), pendingIntent);
                                                        }
                                                }
                                        } catch (JSONException ex) {
                                                // Catches only JSON failures inside the success
                                                // path, such as a missing user_details array.
                                                Toast.makeText(this, getString(R.string.some_error_occurred_msg), Toast.LENGTH_SHORT).show();
                                                ex.printStackTrace();
                                        }
                                } else {
                                        Toast.makeText(this, getString(R.string.some_error_occurred_msg), Toast.LENGTH_SHORT).show();
                                }
                        } else { // previous backup call

                                // Any non-register reply arrives here, including the fetches from
                                // onResume and from registration.
                                if (response != null && !response.equals("")) {
                                        // Assigned before the success check, so the history tile
                                        // forwards whatever object the server last returned.
                                        jsonObject = new JSONObject(response);
                                        if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                                                jsonBackupArray = jsonObject.getJSONArray("file_backup");

                                                editEmail = emailPrefs.edit();
                                                // Count of backup entries in the reply, stored under
                                                // "total backups".
                                                editEmail.putInt("total backups", jsonBackupArray.length());
                                                editEmail.apply();

                                                if (jsonBackupArray.length() > 0) {
                                                        // Only indexes 0 and 1 are used. A list of three
                                                        // backups sets both history strings and ignores the
                                                        // third entry.
                                                        for (int i = 0; i < jsonBackupArray.length(); i++) {
                                                                // Shadows the field, so the stored reply object is
                                                                // not overwritten while the loop walks the array.
                                                                JSONObject jsonObject = null;
                                                                try {
                                                                        jsonObject = jsonBackupArray.getJSONObject(i);
                                                                        // The entry at index 0 supplies last_backup_date in
                                                                        // the "data" file.
                                                                        if (i == 0) {
                                                                                firstHistoryString = jsonObject.optString("file_name");
                                                                                SharedPreferences.Editor lastEdit = prefs.edit();
                                                                                lastEdit.putString("last_backup_date", jsonObject.optString("created_date"));
                                                                                lastEdit.apply();
                                                                        }
                                                                        if (i == 1) {
                                                                                secondHistoryString = jsonObject.optString("file_name");
                                                                        }
                                                                } catch (JSONException ex) {
                                                                        ex.printStackTrace();
                                                                }
                                                        }
                                                }
                                        }
                                } else {
                                        Toast.makeText(this, getString(R.string.some_error_occurred_msg), Toast.LENGTH_SHORT).show();
                                }
                        }

                } catch (JSONException ex) {
                        // Reached when the reply text is not valid JSON. Nothing is shown to the
                        // user in that case.
                        ex.printStackTrace();
                }
        }

        /**
         * Runs each time the screen comes to the front. It refreshes the backup list whenever a
         * user id is saved, so the history tile sees backups made in other screens. It also builds
         * a promotional dialog once per process, guarded by a static flag.
         */
        @Override
        protected void onResume() {
                super.onResume();

                // Read fresh from "userData" rather than from the field, because registration may
                // have written it while this screen was paused.
                userDataPrefs = getSharedPreferences("userData", Context.MODE_PRIVATE);
                user_id = userDataPrefs.getString("user_id", "");
                // An empty id means nobody has registered yet, and in that case no request is
                // made.
                if (!user_id.equalsIgnoreCase("")) {
                        hashMap = new HashMap<>();
                        hashMap.put("user_id", user_id);
                        httpHelper1 = new HttpHelper1(Constants.PREVIOUS_BACKUP_URL,
                                hashMap, MainActivity.this, "");
                }

                // Constants.isFirstTime is flipped to true before the dialog is built, so this
                // block runs at most once per process.
                if (!Constants.isFirstTime) {
                        Constants.isFirstTime = true;
                        // Built here only; its layout is tapped through lin_main, which dismisses
                        // it and opens a store page.
                        final Dialog dialog = new Dialog(MainActivity.this);
                        if (dialog.getWindow() != null)
                                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawableResource(R.drawable.ball_hit_dialog_background);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setContentView(R.layout.ballhit_dialog_layout);
                        LinearLayout lin_main = dialog.findViewById(R.id.lin_main);
                        ImageView img_icon = dialog.findViewById(R.id.img_icon);
                        ImageView img_try_it = dialog.findViewById(R.id.try_it);
                        ImageView img_free = dialog.findViewById(R.id.free);

                        // Fades from fully visible to invisible over 500 ms and then back. The
                        // infinite reverse repeat gives one full blink every second, and both
                        // images share the same Animation object so they blink together.
                        Animation anim = new AlphaAnimation(1.0f, 0.0f);
                        anim.setDuration(500); //You can manage the blinking time with this parameter
                        anim.setInterpolator(new LinearInterpolator());
                        anim.setRepeatCount(Animation.INFINITE);
                        anim.setRepeatMode(Animation.REVERSE);
                        img_try_it.startAnimation(anim);
                        img_free.startAnimation(anim);


                        // Dismisses the dialog first so that it is not left open behind the store
                        // page launched by ACTION_VIEW.
                        lin_main.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                        if (dialog != null && dialog.isShowing())
                                                dialog.dismiss();
                                        commonIntent = new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("https://play.google.com/store/apps/details?id=allinonegame.miravex.com.smashballhit"));
                                        startActivity(commonIntent);
                                }
                        });

                        // The window animation style is set last, after the content view and
                        // background.
                        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                }
        }


        /**
         * Starts loading a fresh interstitial when Constants.enable_ads is on. The tile handlers
         * call it again right after showing an ad, so a new ad can be ready for the next odd tap.
         * The listener set on the old ad stays with that ad object.
         */
        private void loadInterstitialAd() {
                if (Constants.enable_ads) {
                        mInterstitialAd = new InterstitialAd(this);
                        mInterstitialAd.setAdUnitId(getResources().getString(R.string.full_screen_ad_id));
                        AdRequest adRequest = new AdRequest.Builder().build();
                        mInterstitialAd.loadAd(adRequest);
                }
        }
    /**
     * Sets up the toolbar, drawer, tiles, ad, privacy check and permission request. The tiles
     * start disabled and are enabled later by home_screen_load_animation. The order matters:
     * adapter and listener setup need prepare_data2 to have run first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Called before any listener is set, so an ad has time to load before the first tile tap.
        loadInterstitialAd();
        drawerLayout = findViewById(R.id.activity_main_drawer);
        my_toolbar = findViewById(R.id.smart_tool_bar);
        setSupportActionBar(my_toolbar);
        // On Android 8 and later a channel must exist before notifications can be posted through
        // it.
        notificationrrec();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The menu icon takes the place of the up arrow. Its taps reach onOptionsItemSelected,
        // which opens the drawer.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_icon);
        getSupportActionBar().setTitle(R.string.app_name_with_space);

        prefs = getSharedPreferences("data", Context.MODE_PRIVATE);
        adpref = getSharedPreferences("adpref", Context.MODE_PRIVATE);
        // Restored from preferences, so the odd/even pattern of ad display carries over between
        // launches.
        adcount = adpref.getInt("adcount", 0);

        my_expandableListView = findViewById(R.id.nav_item1);
        prepareListDataDrawer = new PrepareListDataDrawer(getApplicationContext());
        // Must run before get_menu1 and get_submenu1, which return the lists this call fills.
        prepareListDataDrawer.prepare_data2();

        String token = FirebaseInstanceId.getInstance().getToken();

        menu = prepareListDataDrawer.get_menu1();
        sub_menu = prepareListDataDrawer.get_submenu1();

        contactBackup_options = new ContactBackup(this);

        privacycheck = getSharedPreferences("privacyshows", Context.MODE_PRIVATE);
        // Any stored value other than "Accepted", including no value at all, shows the policy
        // dialog again.
        if (!(privacycheck.getString("privacyshow", "dfgdf").equalsIgnoreCase("Accepted"))) {


            privacypolicydailog(getApplicationContext());
        }


        // Only for users who have logged in, and only once per onCreate. The stored email is sent
        // to the server in the background.
        if (prefs.getBoolean("isflagLogin", false)) {
            RetrieveFeedTask bar = new RetrieveFeedTask();
            bar.execute(prefs.getString("email-id", ""));
        }

        try {
            // If the adapter constructor throws, the exception is only logged and the drawer stays
            // empty.
            drawerExpandableListAdapter = new DrawerExpandableListAdapter(MainActivity.this, menu, sub_menu);
            my_expandableListView.setAdapter(drawerExpandableListAdapter);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returning false keeps the default expand and collapse, which in turn fires the expand
        // listener below.
        my_expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return false;
            }
        });

        // Groups 0, 2, 3, 4 and 6 act as buttons: each collapses itself at once and runs its
        // action. Groups 1 and 5 are real submenus, and only one of them stays open at a time.
        my_expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                switch (groupPosition) {
                    case 0:
                        my_expandableListView.collapseGroup(groupPosition);

                        // Re-read at tap time, because registration may have changed the login
                        // flag since onCreate.
                        prefs = getSharedPreferences("data", Context.MODE_PRIVATE);
                        emailPrefs = getSharedPreferences("email data", Context.MODE_PRIVATE);
                        Boolean value = prefs.getBoolean("isflagLogin", false);


                        if (isNetworkAvailable()) {
                            if (value) {
                                SharedPreferences sharedPreferences = getSharedPreferences("LOGIN", MODE_PRIVATE);
                                my_expandableListView.collapseGroup(groupPosition);
                                // No saved password under "LOGIN" sends the user to PinActivity in
                                // first-time mode; otherwise ChangePasswordActivity opens.
                                if (sharedPreferences.getString("password", "").equalsIgnoreCase("")) {
                                    commonIntent = new Intent(MainActivity.this, PinActivity.class);
                                    commonIntent.putExtra("first time", "yes");
                                    commonIntent.putExtra("from settings", "settings");
                                    startActivity(commonIntent);
                                } else {
                                    commonIntent = new Intent(MainActivity.this, ChangePasswordActivity.class);
                                    startActivity(commonIntent);
                                }
                            } else {
                                // Option 1 gives the dialog its pin-specific message.
                                alert_dialog_for_register_email(1);
                            }
                        } else {
                            Toast.makeText(MainActivity.this, "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 1:
                        // Closes the other submenu first. For example, with group 1 open,
                        // expanding group 5 collapses group 1 and then records 5.
                        if (expandable_menu_position != -1 && groupPosition != expandable_menu_position) {
                            my_expandableListView.collapseGroup(expandable_menu_position);
                        }
                        expandable_menu_position = groupPosition;
                        break;
                    case 2:
                        my_expandableListView.collapseGroup(groupPosition);
                        commonIntent = new Intent(MainActivity.this, SettingsActivity.class);
                        startActivity(commonIntent);
                        break;
                    case 3:
                        my_expandableListView.collapseGroup(groupPosition);
                        // Recorded even though group 3 is collapsed at once, so a later expansion
                        // of group 1 or 5 collapses group 3, which is already closed.
                        expandable_menu_position = groupPosition;
                        my_expandableListView.collapseGroup(expandable_menu_position);
                        letDoBusiness();
                        break;
                    case 4:
                        my_expandableListView.collapseGroup(groupPosition);
                        // ACTION_VIEW on a web URI lets the system pick an app able to show the
                        // store page.
                        commonIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=miravex.com.smartcontactmanager"));
                        startActivity(commonIntent);
                        break;
                    case 5:
                        if (expandable_menu_position != -1 && groupPosition != expandable_menu_position) {
                            my_expandableListView.collapseGroup(expandable_menu_position);
                        }

                        expandable_menu_position = groupPosition;
                        break;
                    case 6:
                        my_expandableListView.collapseGroup(groupPosition);
                        commonIntent = new Intent(MainActivity.this, MoreAppsActivity.class);
                        startActivity(commonIntent);
                        break;
                }
            }
        });

        my_expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });
        // Group 1 children toggle which contact fields ContactBackup includes, and group 5
        // children open help pages. Returning false keeps the list's default click handling.
        my_expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                switch (groupPosition) {
                    case 0: {
                        break;
                    }
                    // Child positions 0, 1 and 2 map to "email", "url" and "address". Any other
                    // position changes nothing but still redraws the list.
                    case 1: {
                        switch (childPosition) {
                            case 0:
                                contactBackup_options.set_checked_value("email");
                                break;
                            case 1:
                                contactBackup_options.set_checked_value("url");
                                break;
                            case 2:
                                contactBackup_options.set_checked_value("address");
                                break;
                        }
                        // Redraws the rows so that the new checked state shows at once.
                        drawerExpandableListAdapter.notifyDataSetChanged();
                        break;
                    }
                    case 2:
                    case 3:
                    case 4:
                        break;
                    // HelpActivity receives "help" = 1 for child 0 and 2 for child 1. Both need a
                    // network connection.
                    case 5: {// help
                        switch (childPosition) {
                            case 0:
                                if (isNetworkAvailable()) {
                                    commonIntent = new Intent(MainActivity.this, HelpActivity.class);
                                    commonIntent.putExtra("help", 1);
                                    startActivity(commonIntent);
                                } else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet_msg), Toast.LENGTH_LONG).show();
                                }
                                break;
                            case 1:
                                if (isNetworkAvailable()) {
                                    commonIntent = new Intent(MainActivity.this, HelpActivity.class);
                                    commonIntent.putExtra("help", 2);
                                    startActivity(commonIntent);
                                } else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet_msg), Toast.LENGTH_LONG).show();
                                }
                                break;
                        }
                        break;
                    }
                }
                return false;
            }
        });

        constraintLayout = findViewById(R.id.cont_home);
        take_backup = findViewById(R.id.img_take_backup_button);
        take_backup_icon = findViewById(R.id.img_take_backup_icon);
        take_backup_text = findViewById(R.id.img_take_backup_text);

        scan_for_duplicate = findViewById(R.id.img_scan_for_duplicate_button);
        scan_for_duplicate_icon = findViewById(R.id.img_scan_for_duplicate_icon);
        scan_for_duplicate_text = findViewById(R.id.img_scan_for_duplicate_text);

        delete_multiple = findViewById(R.id.img_delete_multiple_button);
        delete_multiple_icon = findViewById(R.id.img_delete_multiple_icon);
        delete_multiple_text = findViewById(R.id.img_delete_multiple_text);

        backup_history = findViewById(R.id.img_backup_history_button);
        backup_history_icon = findViewById(R.id.img_backup_history_icon);
        backup_history_text = findViewById(R.id.img_backup_history_text);
        // The tiles stay off until home_screen_load_animation has built the transitions that
        // animation_click uses.
        OnClick_animation();

        // Empty until home_screen_load_animation clones the layout into it.
        applyConstraintSet = new ConstraintSet();
        if (Constants.enable_tracker) {
            SCMApplication.getInstance().trackScreenView("Home Screen");
        }

        pinPrefs = getSharedPreferences("toggle flag", MODE_PRIVATE);
        userDataPrefs = getSharedPreferences("userData", Context.MODE_PRIVATE);

        animation_prefer = getSharedPreferences("AnimationDone", Context.MODE_PRIVATE);
        // commit() writes at once, before the first focus callback, so the pre-Lollipop entrance
        // animation plays once after every onCreate.
        animation_prefer.edit().putBoolean("animation_complete", false).commit();
        jsonBackupArray = new JSONArray();

        // Opens the backup screen only when contact read and write and phone-state permissions are
        // granted, a connection exists and the user is logged in. Otherwise it shows a toast or
        // the registration prompt with option 3.
        take_backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (ContextCompat.checkSelfPermission(MainActivity.this,
                        android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(MainActivity.this,
                        android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(MainActivity.this,
                        Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    prefs = getSharedPreferences("data", Context.MODE_PRIVATE);
                    emailPrefs = getSharedPreferences("email data", Context.MODE_PRIVATE);
                    Boolean value = prefs.getBoolean("isflagLogin", false);

                    if (isNetworkAvailable()) {
                        if (value) {
                            // An ad is shown on odd counts only, once one has loaded. Counts 1, 3
                            // and 5 show the ad, and 0, 2 and 4 navigate straight away. The
                            // listener opens the screen only after the ad is closed.
                            if (adcount % 2 == 1 && mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                                // The listener belongs to the ad object being shown. Replacing the
                                // field in loadInterstitialAd does not remove it, so closing this
                                // ad still navigates.
                                mInterstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        super.onAdClosed();
                                        commonIntent = new Intent(MainActivity.this, TakeBackupActivity.class);
                                        animation_click(v, commonIntent);
                                    }
                                });
                                loadInterstitialAd();
                            } else {
                                commonIntent = new Intent(MainActivity.this, TakeBackupActivity.class);
                                animation_click(v, commonIntent);
                            }
                            // Advanced after every navigation attempt by a logged-in user, whether
                            // or not an ad was shown.
                            adcount++;
                            SharedPreferences.Editor editor2 = adpref.edit();
                            editor2.putInt("adcount", adcount);
                            editor2.apply();
                        } else {
                            alert_dialog_for_register_email(3);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet_msg), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(MainActivity.this, "Please enable CONTACT,STORAGE & PHONE permission for this app in Setting in order to use this feature.", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Needs only the three permissions; there is no network, login or ad step before opening
        // the duplicate scan.
        scan_for_duplicate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(MainActivity.this,
                        android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(MainActivity.this,
                        android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(MainActivity.this,
                        Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    commonIntent = new Intent(MainActivity.this, NewDuplicateActivity.class);
                    animation_click(v, commonIntent);
                } else {
                    Toast.makeText(MainActivity.this, "Please enable CONTACT,STORAGE & PHONE permission for this app in Setting in order to use this feature.", Toast.LENGTH_LONG).show();
                }

            }
        });

        // Opens backup history for logged-in users once a backup-list reply is stored. The reply
        // text travels as the "history" extra.
        backup_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                prefs = getSharedPreferences("data", Context.MODE_PRIVATE);
                emailPrefs = getSharedPreferences("email data", Context.MODE_PRIVATE);
                Boolean value = prefs.getBoolean("isflagLogin", false);
                if (isNetworkAvailable()) {
                    if (value) {
                        if (jsonObject != null && jsonObject.length() > 0) {
                            // When no ad is loaded, adcount is left unchanged, unlike the backup
                            // tile, which counts every tap.
                            if (mInterstitialAd.isLoaded()) {
                                if (adcount % 2 == 1) {
                                    mInterstitialAd.show();
                                    mInterstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            commonIntent = new Intent(MainActivity.this, BackupHistoryActivity.class);

                                            Bundle bundle = new Bundle();
                                            bundle.putString("history", jsonObject.toString());
                                            commonIntent.putExtras(bundle);
                                            animation_click(v, commonIntent);
                                        }
                                    });
                                    loadInterstitialAd();
                                } else {
                                    commonIntent = new Intent(MainActivity.this, BackupHistoryActivity.class);

                                    Bundle bundle = new Bundle();
                                    bundle.putString("history", jsonObject.toString());
                                    commonIntent.putExtras(bundle);
                                    animation_click(v, commonIntent);
                                }
                                adcount++;
                                SharedPreferences.Editor editor2 = adpref.edit();
                                editor2.putInt("adcount", adcount);
                                editor2.apply();
                            } else {
                                commonIntent = new Intent(MainActivity.this, BackupHistoryActivity.class);

                                Bundle bundle = new Bundle();
                                bundle.putString("history", jsonObject.toString());
                                commonIntent.putExtras(bundle);
                                animation_click(v, commonIntent);
                            }
                        } else {
                            // Reaching here means no backup reply is stored. The connection is
                            // checked again to choose between the offline toast and the
                            // maintenance toast.
                            if (!isNetworkAvailable()) {
                                Toast.makeText(getApplicationContext(), getString(R.string.no_internet_msg), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(MainActivity.this, "Server Under Maintenance, Please try after some time", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        alert_dialog_for_register_email(2);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet_msg), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Opens the multi-delete screen with no permission, network or login check. The ad counter
        // moves only while an ad is loaded.
        delete_multiple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // When an ad is loaded and adcount is even, the screen opens at once and the
                // counter still rises. For example, 2 opens at once and becomes 3, and the next
                // tap then shows the ad.
                if (mInterstitialAd.isLoaded()) {
                    if (adcount % 2 == 1) {
                        mInterstitialAd.show();
                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                commonIntent = new Intent(MainActivity.this, DisplayContactActivity.class);
                                animation_click(v, commonIntent);
                            }
                        });
                        loadInterstitialAd();
                    } else {
                        commonIntent = new Intent(MainActivity.this, DisplayContactActivity.class);
                        animation_click(v, commonIntent);
                    }
                    adcount++;
                    SharedPreferences.Editor editor2 = adpref.edit();
                    editor2.putInt("adcount", adcount);
                    editor2.apply();
                } else {
                    commonIntent = new Intent(MainActivity.this, DisplayContactActivity.class);
                    animation_click(v, commonIntent);
                }
            }
        });

        // A non-empty "last backup" value in "toggle flag" triggers a background contact count.
        if (!pinPrefs.getString("last backup", "").equalsIgnoreCase("")) {
            // From Android 6 permissions are granted at run time, so they are checked first. On
            // older versions they were granted at install, and the count runs directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(MainActivity.this,
                        android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(MainActivity.this,
                        android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(MainActivity.this,
                        Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {

                    afterPermissionGranted();
                } else {
                    Toast.makeText(MainActivity.this, "Please enable CONTACT,STORAGE & PHONE permission for this app in Setting in order to use this feature.", Toast.LENGTH_LONG).show();
                }
            } else {
                afterPermissionGranted();
            }
        }

        settings = findViewById(R.id.settings);


        prefs = getSharedPreferences("data", Context.MODE_PRIVATE);
        emailPrefs = getSharedPreferences("email data", Context.MODE_PRIVATE);
        Boolean value = prefs.getBoolean("isflagLogin", false);
        pinPrefs = getSharedPreferences("toggle flag", Context.MODE_PRIVATE);

        // Only users who are not logged in are asked here, and only when any of the five
        // permissions is missing.
        if (!value && !isPermissionGiven()) {
            askforPermission();
        }
    }

    /**
     * Shows the policy page in a WebView inside a dialog. Accept saves "Accepted" so onCreate
     * skips the dialog next time. Close finishes the activity and ends the process, so the app
     * cannot be used until the policy is accepted.
     */
    private void privacypolicydailog(final Context contextss) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
        alertDialog.setTitle("Privacy Policy");


        WebView wv = new WebView(MainActivity.this);
        wv.loadUrl("https://www.vendor.example/cellphonemanager/api_home/privacy");
        wv.setVerticalScrollBarEnabled(true);

        // Returning true after loadUrl keeps followed links inside this WebView instead of handing
        // them to another app.
        wv.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                view.loadUrl(url);
                return true;
            }
        });

        alertDialog.setView(wv);
        // Writes through privacycheck, which onCreate assigns before calling this method.
        alertDialog.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                privacys = privacycheck.edit();
                privacys.putString("privacyshow", "Accepted");
                privacys.apply();
                dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // System.exit(0) stops the whole process, not just this activity.
                finish();
                System.exit(0);
            }
        });
        alertDialog.show();


    }

    /**
     * Counts the rows in the Contacts provider on a background thread and stores the number in
     * total. onPostExecute adds nothing beyond the parent call.
     */
    private void afterPermissionGranted() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // A null projection and selection return every contact row. Only getCount is read,
                // and the cursor is closed right after.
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
            }
        }.execute();
    }

    /**
     * Builds the registration dialog and pre-fills its email box. OK validates the email and then
     * asks for confirmation. Yes sends email, phone and gender to REGISTER_USER_URL, and the reply
     * is handled in setBackApiResponse1.
     */
    public void renderLoginDialog() {
        loginDialog = new Dialog(MainActivity.this);
        if (loginDialog.getWindow() != null)
            loginDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        loginDialog.getWindow().setBackgroundDrawableResource(R.drawable.round_corner_layout_white);
        loginDialog.setCancelable(true);
        loginDialog.setContentView(R.layout.login_dialog);

        final EditText email = loginDialog.findViewById(R.id.email_edittext);
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit resets the box from the red error background back to its normal look.
                email.setBackgroundResource(R.drawable.addressbook);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        final EditText phoneNumber = loginDialog.findViewById(R.id.phone_number_edittext);

        // pre-fill with an e-mail-like account name from the device
        Pattern emailPattern = android.util.Patterns.EMAIL_ADDRESS;
        AccountManager accountManager = AccountManager.get(getApplicationContext());
        Account[] accounts = accountManager.getAccounts();
        String possibleEmail = "";
        // Each matching account overwrites the last, so with two email-shaped account names the
        // second one is used. When none match, the box gets an empty string.
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                possibleEmail = account.name;
            }
        }
        SharedPreferences prefs = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        // On the very first dialog the device account is used and the flag is cleared. Afterwards
        // the email saved on registration is preferred, and the device account is only the
        // fallback.
        boolean isFirstRun = Boolean.valueOf(prefs.getBoolean("isfirstrun", true));

        if (isFirstRun) {
            email.setText(possibleEmail);
            prefs.edit().putBoolean("isfirstrun", false).apply();
        } else {
            // Reads emailPrefs, which the end of onCreate assigns before any dialog can open.
            if (emailPrefs.getString("user email", "").equalsIgnoreCase("")) {
                email.setText(possibleEmail);
            } else {
                email.setText(emailPrefs.getString("user email", ""));
            }
        }

        TextView ok_button = loginDialog.findViewById(R.id.ok_textview);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                emailContent = email.getText().toString();

                final String phoneNumber1 = phoneNumber.getText().toString();

                // Checked first so that a valid address clears an earlier red background. The
                // branches below then decide whether to continue.
                if (isValidEmailid(emailContent))
                    email.setBackgroundResource(R.drawable.round_background_login);
                // An empty or invalid email turns the box red and sends nothing. isValidEmailid
                // also rejects empty input, so the order of these checks only decides which branch
                // runs.
                if (emailContent.equals("")) {

                    email.setBackgroundResource(R.drawable.round_red_background_login);

                } else if (!isValidEmailid(emailContent)) {

                    email.setBackgroundResource(R.drawable.round_red_background_login);

                } else {


                    // Hides the keyboard so that it does not cover the confirmation dialog.
                    loginDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    AlertDialog.Builder before_submit = new AlertDialog.Builder(MainActivity.this);
                    before_submit.setTitle("Confirmation");
                    // Not cancelable, so the user must answer Yes or No.
                    before_submit.setCancelable(false);
                    if (!phoneNumber1.equals("")) {
                        before_submit.setMessage("Is this your email id '" + emailContent + "' ?\n Is '" + phoneNumber1 + "' your phone number?");
                    } else {
                        before_submit.setMessage("Is this your email id '" + emailContent + "' ?");
                    }
                    before_submit.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            gender = loginDialog.findViewById(R.id.gender);
                            // Every id other than the male button, including -1 when nothing is
                            // checked, becomes "F".
                            mygender = gender.getCheckedRadioButtonId();
                            String my_gender_string = "";
                            if (mygender == R.id.gender_male) {
                                my_gender_string = "M";
                            } else {
                                my_gender_string = "F";
                            }
                            hashMap = new HashMap<>();
                            hashMap.put("email_id", emailContent);
                            hashMap.put("phoneNo", phoneNumber1);
                            hashMap.put("gender", my_gender_string);

                            Log.e("Check point reached", "did reached chedk point 1");
                            // The register request's reply arrives in the first branch of
                            // setBackApiResponse1, which also dismisses this dialog.
                            httpHelper1 = new HttpHelper1(Constants.REGISTER_USER_URL,
                                    hashMap, MainActivity.this, "Loading...");
                        }
                    });

                    // No only closes the confirmation, leaving the login dialog open to correct
                    // the entry.
                    before_submit.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertdialog = before_submit.create();
                    alertdialog.show();

                }

            }
        });

        loginDialog.show();

    }

    /**
     * Asks for five permissions in one request. The code STATUS_PERMISSION comes from the parent
     * class.
     */
    public void askforPermission() {
            ActivityCompat.requestPermissions(
                MainActivity.this,
                new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                },
                STATUS_PERMISSION
        );
    }

    /**
     * True only when all five permissions are granted. The tile handlers check just three of them.
     */
    public boolean isPermissionGiven() {
        return (ContextCompat.checkSelfPermission(MainActivity.this,
                android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(MainActivity.this,
                android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Reacts only to request code 123. If any of the five permissions is still missing, it shows a
     * non-cancelable dialog whose button opens this app's system settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 123: {
                if (!isPermissionGiven()) {
                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle("CAUTION")
                            .setCancelable(false)
                            .setMessage("This app requires CONTACT,STORAGE & PHONE permission in order to work please enable it to use the functionality")
                            .setNegativeButton("OK, Enable it", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    final Intent i = new Intent();
                                    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // The "package" URI with this app's name makes the settings
                                    // screen open on this app's details.
                                    i.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivity(i);

                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }


            }
        }
    }

    /**
     * Calls finish() after the default back handling, so back always closes this screen.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();

        finish();
    }


    public boolean isValidEmailid(CharSequence target) {
        if (TextUtils.isEmpty(target))
            return false;
        else
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Slides the three other tiles off screen and then opens intent with a slide animation. All
     * four tiles are disabled first so that repeated taps cannot start a second navigation.
     * Lollipop and later use ChangeBounds transitions; older versions use view animations and move
     * the constraints afterwards. Tiles come back only through home_screen_load_animation.
     */
    private void animation_click(View view, final Intent intent) {
        final int enter_activity_animation;
        final int exit_activity_animation;
        // Needs home_screen_load_animation to have run, because it builds first to fourth and
        // transitionSet.
        if (SDK >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            switch (view.getId()) {
                case R.id.img_take_backup_button:
                    take_backup.setEnabled(false);
                    scan_for_duplicate.setEnabled(false);
                    delete_multiple.setEnabled(false);
                    backup_history.setEnabled(false);

                    // Targets are added to the existing ChangeBounds, and their start delays of
                    // 100, 150 and 200 ms stagger the exit of the three other tiles.
                    second.addTarget(R.id.img_scan_for_duplicate_button)
                            .addTarget(R.id.img_scan_for_duplicate_icon)
                            .addTarget(R.id.img_scan_for_duplicate_text);
                    second.setStartDelay(100);

                    third.addTarget(R.id.img_delete_multiple_button)
                            .addTarget(R.id.img_delete_multiple_icon)
                            .addTarget(R.id.img_delete_multiple_text);
                    third.setStartDelay(150);

                    fourth.addTarget(R.id.img_backup_history_button)
                            .addTarget(R.id.img_backup_history_icon)
                            .addTarget(R.id.img_backup_history_text);
                    fourth.setStartDelay(200);

                    // Binding a tile's END to the parent's START puts it wholly past the left
                    // edge; binding START to the parent's END puts it past the right edge.
                    applyConstraintSet.connect(R.id.img_backup_history_button, ConstraintSet.END, R.id.cont_home, ConstraintSet.START, 0);
                    applyConstraintSet.connect(R.id.img_delete_multiple_button, ConstraintSet.START, R.id.cont_home, ConstraintSet.END, 0);
                    applyConstraintSet.connect(R.id.img_scan_for_duplicate_button, ConstraintSet.END, R.id.cont_home, ConstraintSet.START, 0);

                    exit_activity_animation = R.anim.slide_right_to_left_activity_exit;
                    enter_activity_animation = R.anim.slide_right_to_left_activity_enter;
                    break;
                case R.id.img_scan_for_duplicate_button:
                    take_backup.setEnabled(false);
                    scan_for_duplicate.setEnabled(false);
                    delete_multiple.setEnabled(false);
                    backup_history.setEnabled(false);

                    first.addTarget(R.id.img_take_backup_button)
                            .addTarget(R.id.img_take_backup_icon)
                            .addTarget(R.id.img_take_backup_text);
                    first.setStartDelay(150);

                    third.addTarget(R.id.img_delete_multiple_button)
                            .addTarget(R.id.img_delete_multiple_icon)
                            .addTarget(R.id.img_delete_multiple_text);
                    third.setStartDelay(200);

                    fourth.addTarget(R.id.img_backup_history_button)
                            .addTarget(R.id.img_backup_history_icon)
                            .addTarget(R.id.img_backup_history_text);
                    fourth.setStartDelay(100);

                    applyConstraintSet.connect(R.id.img_backup_history_button, ConstraintSet.END, R.id.cont_home, ConstraintSet.START, 0);
                    applyConstraintSet.connect(R.id.img_delete_multiple_button, ConstraintSet.START, R.id.cont_home, ConstraintSet.END, 0);
                    applyConstraintSet.connect(R.id.img_take_backup_button, ConstraintSet.START, R.id.cont_home, ConstraintSet.END, 0);

                    exit_activity_animation = R.anim.slide_left_to_right_activity_exit;
                    enter_activity_animation = R.anim.slide_left_to_right_activity_enter;
                    break;
                case R.id.img_delete_multiple_button:
                    take_backup.setEnabled(false);
                    scan_for_duplicate.setEnabled(false);
                    delete_multiple.setEnabled(false);
                    backup_history.setEnabled(false);

                    first.addTarget(R.id.img_take_backup_button)
                            .addTarget(R.id.img_take_backup_icon)
                            .addTarget(R.id.img_take_backup_text);
                    first.setStartDelay(100);

                    second.addTarget(R.id.img_scan_for_duplicate_button)
                            .addTarget(R.id.img_scan_for_duplicate_icon)
                            .addTarget(R.id.img_scan_for_duplicate_text);
                    second.setStartDelay(150);

                    fourth.addTarget(R.id.img_backup_history_button)
                            .addTarget(R.id.img_backup_history_icon)
                            .addTarget(R.id.img_backup_history_text);
                    fourth.setStartDelay(200);

                    applyConstraintSet.connect(R.id.img_scan_for_duplicate_button, ConstraintSet.END, R.id.cont_home, ConstraintSet.START, 0);
                    applyConstraintSet.connect(R.id.img_take_backup_button, ConstraintSet.START, R.id.cont_home, ConstraintSet.END, 0);
                    applyConstraintSet.connect(R.id.img_backup_history_button, ConstraintSet.END, R.id.cont_home, ConstraintSet.START, 0);

                    exit_activity_animation = R.anim.slide_right_to_left_activity_exit;
                    enter_activity_animation = R.anim.slide_right_to_left_activity_enter;
                    break;
                case R.id.img_backup_history_button:
                    take_backup.setEnabled(false);
                    scan_for_duplicate.setEnabled(false);
                    delete_multiple.setEnabled(false);
                    backup_history.setEnabled(false);

                    first.addTarget(R.id.img_take_backup_button)
                            .addTarget(R.id.img_take_backup_icon)
                            .addTarget(R.id.img_take_backup_text);
                    first.setStartDelay(100);

                    second.addTarget(R.id.img_scan_for_duplicate_button)
                            .addTarget(R.id.img_scan_for_duplicate_icon)
                            .addTarget(R.id.img_scan_for_duplicate_text);
                    second.setStartDelay(150);

                    third.addTarget(R.id.img_delete_multiple_button)
                            .addTarget(R.id.img_delete_multiple_icon)
                            .addTarget(R.id.img_delete_multiple_text);
                    third.setStartDelay(200);

                    applyConstraintSet.connect(R.id.img_take_backup_button, ConstraintSet.START, R.id.cont_home, ConstraintSet.END, 0);
                    applyConstraintSet.connect(R.id.img_scan_for_duplicate_button, ConstraintSet.END, R.id.cont_home, ConstraintSet.START, 0);
                    applyConstraintSet.connect(R.id.img_delete_multiple_button, ConstraintSet.START, R.id.cont_home, ConstraintSet.END, 0);
                    exit_activity_animation = R.anim.slide_left_to_right_activity_exit;
                    enter_activity_animation = R.anim.slide_left_to_right_activity_enter;
                    break;
                // Any other view gets zero animation ids, which means no custom activity
                // animation.
                default:
                    exit_activity_animation = 0;
                    enter_activity_animation = 0;
            }
            // The set's duration is applied to each child. With start delays up to 200 ms, the
            // last tile finishes at 200 + 700 = 900 ms.
            transitionSet.setDuration(700);
            applyConstraintSet.applyTo(constraintLayout);
            TransitionManager.beginDelayedTransition(constraintLayout, transitionSet);
            switch (view.getId()) {
                case R.id.img_backup_history_button:
                    break;
                case R.id.img_delete_multiple_button:
                    break;
            }
            // 900 ms matches the end of the slowest tile's transition, so the next screen appears
            // once the tiles are gone.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        try {
                            ActivityOptionsCompat options = ActivityOptionsCompat
                                    .makeCustomAnimation(MainActivity.this, enter_activity_animation, exit_activity_animation);
                            // If custom animation options fail, the screen still opens without
                            // them.
                            MainActivity.this.startActivity(intent, options.toBundle());
                        } catch (Exception e) {
                            MainActivity.this.startActivity(intent);
                        }
                    }
                    else {
                        MainActivity.this.startActivity(intent);
                    }
                }
            }, 900);
        } else {
            // Two instances of each direction are loaded, and each tile's three views share one
            // instance so that they move as one.
            Animation out_from_right = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.out_from_right);
            Animation out_from_left = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.out_from_left);
            Animation out_from_right2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.out_from_right);
            Animation out_from_left2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.out_from_left);
            switch (view.getId()) {
                case R.id.img_take_backup_button:
                    take_backup.setEnabled(false);
                    scan_for_duplicate.setEnabled(false);
                    delete_multiple.setEnabled(false);
                    backup_history.setEnabled(false);

                    // Only this branch clones the current layout. The others rely on the clone
                    // left by home_screen_load_animation.
                    applyConstraintSet.clone(constraintLayout);
                    scan_for_duplicate.startAnimation(out_from_left);
                    scan_for_duplicate_icon.startAnimation(out_from_left);
                    scan_for_duplicate_text.startAnimation(out_from_left);
                    delete_multiple.startAnimation(out_from_right2);
                    delete_multiple_text.startAnimation(out_from_right2);
                    delete_multiple_icon.startAnimation(out_from_right2);
                    backup_history.startAnimation(out_from_left2);
                    backup_history_icon.startAnimation(out_from_left2);
                    backup_history_text.startAnimation(out_from_left2);

                    // Moves the constraints after 500 ms, so the tiles stay off screen once their
                    // view animations end.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            applyConstraintSet.connect(R.id.img_backup_history_button, ConstraintSet.END, R.id.cont_home, ConstraintSet.START, 0);
                            applyConstraintSet.connect(R.id.img_delete_multiple_button, ConstraintSet.START, R.id.cont_home, ConstraintSet.END, 0);
                            applyConstraintSet.connect(R.id.img_scan_for_duplicate_button, ConstraintSet.END, R.id.cont_home, ConstraintSet.START, 0);
                            applyConstraintSet.applyTo(constraintLayout);
                        }
                    }, 500);
                    exit_activity_animation = R.anim.slide_right_to_left_activity_exit;
                    enter_activity_animation = R.anim.slide_right_to_left_activity_enter;
                    break;
                case R.id.img_scan_for_duplicate_button:
                    take_backup.setEnabled(false);
                    scan_for_duplicate.setEnabled(false);
                    delete_multiple.setEnabled(false);
                    backup_history.setEnabled(false);

                    take_backup.startAnimation(out_from_right);
                    take_backup_icon.startAnimation(out_from_right);
                    take_backup_text.startAnimation(out_from_right);
                    delete_multiple.startAnimation(out_from_right2);
                    delete_multiple_text.startAnimation(out_from_right2);
                    delete_multiple_icon.startAnimation(out_from_right2);
                    backup_history.startAnimation(out_from_left2);
                    backup_history_icon.startAnimation(out_from_left2);
                    backup_history_text.startAnimation(out_from_left2);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            applyConstraintSet.connect(R.id.img_backup_history_button, ConstraintSet.END, R.id.cont_home, ConstraintSet.START, 0);
                            applyConstraintSet.connect(R.id.img_delete_multiple_button, ConstraintSet.START, R.id.cont_home, ConstraintSet.END, 0);
                            applyConstraintSet.connect(R.id.img_take_backup_button, ConstraintSet.START, R.id.cont_home, ConstraintSet.END, 0);
                            applyConstraintSet.applyTo(constraintLayout);
                        }
                    }, 500);

                    exit_activity_animation = R.anim.slide_left_to_right_activity_exit;
                    enter_activity_animation = R.anim.slide_left_to_right_activity_enter;
                    break;
                case R.id.img_delete_multiple_button:
                    take_backup.setEnabled(false);
                    scan_for_duplicate.setEnabled(false);
                    delete_multiple.setEnabled(false);
                    backup_history.setEnabled(false);

                    take_backup.startAnimation(out_from_right);
                    take_backup_icon.startAnimation(out_from_right);
                    take_backup_text.startAnimation(out_from_right);
                    scan_for_duplicate.startAnimation(out_from_left);
                    scan_for_duplicate_icon.startAnimation(out_from_left);
                    scan_for_duplicate_text.startAnimation(out_from_left);
                    backup_history.startAnimation(out_from_left2);
                    backup_history_icon.startAnimation(out_from_left2);
                    backup_history_text.startAnimation(out_from_left2);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            applyConstraintSet.connect(R.id.img_scan_for_duplicate_button, ConstraintSet.END, R.id.cont_home, ConstraintSet.START, 0);
                            applyConstraintSet.connect(R.id.img_take_backup_button, ConstraintSet.START, R.id.cont_home, ConstraintSet.END, 0);
                            applyConstraintSet.connect(R.id.img_backup_history_button, ConstraintSet.END, R.id.cont_home, ConstraintSet.START, 0);
                            applyConstraintSet.applyTo(constraintLayout);
                        }
                    }, 500);

                    exit_activity_animation = R.anim.slide_right_to_left_activity_exit;
                    enter_activity_animation = R.anim.slide_right_to_left_activity_enter;
                    break;
                case R.id.img_backup_history_button:
                    take_backup.setEnabled(false);
                    scan_for_duplicate.setEnabled(false);
                    delete_multiple.setEnabled(false);
                    backup_history.setEnabled(false);

                    take_backup.startAnimation(out_from_right);
                    take_backup_icon.startAnimation(out_from_right);
                    take_backup_text.startAnimation(out_from_right);
                    scan_for_duplicate.startAnimation(out_from_left);
                    scan_for_duplicate_icon.startAnimation(out_from_left);
                    scan_for_duplicate_text.startAnimation(out_from_left);
                    delete_multiple.startAnimation(out_from_right2);
                    delete_multiple_text.startAnimation(out_from_right2);
                    delete_multiple_icon.startAnimation(out_from_right2);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            applyConstraintSet.connect(R.id.img_take_backup_button, ConstraintSet.START, R.id.cont_home, ConstraintSet.END, 0);
                            applyConstraintSet.connect(R.id.img_scan_for_duplicate_button, ConstraintSet.END, R.id.cont_home, ConstraintSet.START, 0);
                            applyConstraintSet.connect(R.id.img_delete_multiple_button, ConstraintSet.START, R.id.cont_home, ConstraintSet.END, 0);
                            applyConstraintSet.applyTo(constraintLayout);
                        }
                    }, 500);
                    exit_activity_animation = R.anim.slide_left_to_right_activity_exit;
                    enter_activity_animation = R.anim.slide_left_to_right_activity_enter;
                    break;
                default:
                    exit_activity_animation = 0;
                    enter_activity_animation = 0;
            }
            // Opens the screen 50 ms after the constraint change. overridePendingTransition must
            // come right after startActivity to apply to that launch.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.startActivity(intent);
                    MainActivity.this.overridePendingTransition(enter_activity_animation, exit_activity_animation);
                }
            }, 550);
        }
    }

    /**
     * Brings the tiles back to their places, first enabling them again. On Lollipop and later it
     * rebuilds the four ChangeBounds and the set from scratch, which drops targets and delays that
     * animation_click added. On older versions it snaps the constraints back and plays the
     * entrance animation only on the first call after onCreate.
     */
    private void home_screen_load_animation() {
        take_backup.setEnabled(true);
        scan_for_duplicate.setEnabled(true);
        delete_multiple.setEnabled(true);
        backup_history.setEnabled(true);

        if (SDK >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Takes the current layout, including tiles moved off screen, as the starting point
            // for the new connections.
            applyConstraintSet.clone(constraintLayout);
            transitionSet = new TransitionSet();
            first = new ChangeBounds();
            second = new ChangeBounds();
            third = new ChangeBounds();
            fourth = new ChangeBounds();

            // AnticipateOvershoot moves each tile slightly backward first and slightly past its
            // place before settling.
            first.setInterpolator(new AnticipateOvershootInterpolator());
            second.setInterpolator(new AnticipateOvershootInterpolator());
            third.setInterpolator(new AnticipateOvershootInterpolator());
            fourth.setInterpolator(new AnticipateOvershootInterpolator());

            // Start delays of 100, 200, 300 and 400 ms bring the tiles in one after another.
            first.addTarget(R.id.img_take_backup_button)
                    .addTarget(R.id.img_take_backup_icon)
                    .addTarget(R.id.img_take_backup_text);
            first.setStartDelay(100);

            second.addTarget(R.id.img_scan_for_duplicate_button)
                    .addTarget(R.id.img_scan_for_duplicate_icon)
                    .addTarget(R.id.img_scan_for_duplicate_text);
            second.setStartDelay(200);

            third.addTarget(R.id.img_delete_multiple_button)
                    .addTarget(R.id.img_delete_multiple_icon)
                    .addTarget(R.id.img_delete_multiple_text);
            third.addTarget(R.id.img_delete_multiple_button)
                    .addTarget(R.id.img_delete_multiple_icon)
                    .addTarget(R.id.img_delete_multiple_text);
            third.setStartDelay(300);

            fourth.addTarget(R.id.img_backup_history_button)
                    .addTarget(R.id.img_backup_history_icon)
                    .addTarget(R.id.img_backup_history_text);
            fourth.setStartDelay(400);

            transitionSet
                    .addTransition(first)
                    .addTransition(second)
                    .addTransition(third)
                    .addTransition(fourth);
            transitionSet.setInterpolator(new AccelerateInterpolator());
            // With an 800 ms duration, the last tile settles at 400 + 800 = 1200 ms after the
            // transition begins.
            transitionSet.setDuration(800);
            // The left-hand tiles anchor their START to guide_line_35 and the right-hand ones
            // their END to guide_line_65.
            applyConstraintSet.connect(R.id.img_take_backup_button, ConstraintSet.START, R.id.guide_line_35, ConstraintSet.END, 0);
            applyConstraintSet.connect(R.id.img_scan_for_duplicate_button, ConstraintSet.END, R.id.guide_line_65, ConstraintSet.START, 0);
            applyConstraintSet.connect(R.id.img_delete_multiple_button, ConstraintSet.START, R.id.guide_line_35, ConstraintSet.END, 0);
            applyConstraintSet.connect(R.id.img_backup_history_button, ConstraintSet.END, R.id.guide_line_65, ConstraintSet.START, 0);
            // beginDelayedTransition is called before applyTo, so the constraint change is
            // animated rather than applied in one jump.
            TransitionManager.beginDelayedTransition(constraintLayout, transitionSet);
            applyConstraintSet.applyTo(constraintLayout);
        }
        if (SDK < android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Read before being set to true, so only the first call after onCreate sees false and
            // plays the entrance animation.
            boolean is_animation_done = animation_prefer.getBoolean("animation_complete", false);
            animation_prefer.edit().putBoolean("animation_complete", true).commit();
            applyConstraintSet.clone(constraintLayout);
            applyConstraintSet.connect(R.id.img_take_backup_button, ConstraintSet.START, R.id.guide_line_35, ConstraintSet.END, 0);
            applyConstraintSet.connect(R.id.img_scan_for_duplicate_button, ConstraintSet.END, R.id.guide_line_65, ConstraintSet.START, 0);
            applyConstraintSet.connect(R.id.img_delete_multiple_button, ConstraintSet.START, R.id.guide_line_35, ConstraintSet.END, 0);
            applyConstraintSet.connect(R.id.img_backup_history_button, ConstraintSet.END, R.id.guide_line_65, ConstraintSet.START, 0);
            applyConstraintSet.applyTo(constraintLayout);

            // Later calls, such as returns from other screens, only restore the positions without
            // animation.
            if (!is_animation_done) {
                Animation in_from_left = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_from_left);
                Animation in_from_right = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_from_right);
                take_backup.setAnimation(in_from_right);
                take_backup_text.setAnimation(in_from_right);
                take_backup_icon.setAnimation(in_from_right);

                scan_for_duplicate.setAnimation(in_from_left);
                scan_for_duplicate_text.setAnimation(in_from_left);
                scan_for_duplicate_icon.setAnimation(in_from_left);

                delete_multiple.setAnimation(in_from_right);
                delete_multiple_icon.setAnimation(in_from_right);
                delete_multiple_text.setAnimation(in_from_right);

                backup_history.setAnimation(in_from_left);
                backup_history_text.setAnimation(in_from_left);
                backup_history_icon.setAnimation(in_from_left);
            }

        }

    }

    /**
     * Blocks tile taps until home_screen_load_animation enables them again.
     */
    private void OnClick_animation() {
        take_backup.setEnabled(false);
        scan_for_duplicate.setEnabled(false);
        delete_multiple.setEnabled(false);
        backup_history.setEnabled(false);
    }

    /**
     * Runs on both focus gain and focus loss. Half a second later the tiles are restored,
     * including after coming back from a screen opened by animation_click.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                home_screen_load_animation();
            }
        }, 500);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's home button opens the drawer from the start edge.
        if (id == android.R.id.home) {
            drawerLayout.openDrawer(Gravity.START);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the user to register, with a message chosen by option: 1 for the pin, 2 for history, 3
     * for backup. Yes opens renderLoginDialog, and No just closes the dialog.
     */
    public void alert_dialog_for_register_email(int option) {
        String support_msg = null;
        // Only 1, 2 and 3 set a message. Any other value leaves support_msg null, which string
        // concatenation shows as the text null.
        switch (option) {
            case 1:
                support_msg = "You need to register your new email or existing email with us in order to change or set Pin";
                break;
            case 2:
                support_msg = "You need to register your new email or existing email with us in order to know your backed up history.";
                break;
            case 3:
                support_msg = "You need to register your new email or existing email so that we can back up your your contact.";
                break;
        }
        AlertDialog.Builder alert_dialog = new AlertDialog.Builder(MainActivity.this);
        alert_dialog.setMessage(support_msg + "\n\nDo you want to Register your email now ?");
        alert_dialog.setTitle("Register Email");
        alert_dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                renderLoginDialog();
            }
        });
        alert_dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = alert_dialog.create();
        alert.show();
    }

    public void alert_after_login(String emailid, boolean changeEmail, boolean new_user) {
        final AlertDialog my_alertDialog;
        emailid = emailid.split("@")[0]; // email trimming
        String content = null;
        if (!new_user && !changeEmail) {
            content = "Welcome New User " + emailid;
        } else {
            content = "Welcome back " + emailid;
        }
        AlertDialog.Builder alert_dialog = new AlertDialog.Builder(MainActivity.this);
        alert_dialog.setTitle("Login Successful");
        alert_dialog.setMessage(content).setCancelable(false);
        my_alertDialog = alert_dialog.create();
        my_alertDialog.show();
        // The dialog is not cancelable, so this timer is what closes it, 3000 ms after it opens.
        // The 1000 ms ticks do nothing.
        new CountDownTimer(3000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (my_alertDialog != null && my_alertDialog.isShowing())
                    my_alertDialog.dismiss();
            }
        }.start();
    }

    /**
     * Creates a high-importance notification channel on Android 8 and later. Calling it again with
     * the same id does not add a second channel.
     */
    public void notificationrrec() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("MyNotificaion", "Mynotification", NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Opens a mail chooser with a fixed recipient and subject. The body names the device model and
     * Android release, for example " Sent From Pixel 4 : Android 11". Build details are also
     * written to the debug log.
     */
    private void letDoBusiness() {

        String os = System.getProperty("os.version");
        String version = Build.VERSION.SDK;
        String device = Build.DEVICE;
        String mode = Build.MODEL;
        String product = Build.PRODUCT;

        String relese = Build.VERSION.RELEASE;
        Log.d("TAG_VERSIONS", "TAG_VERSIONS = sdk : " + version + " DEVICE : " + device + " MODEL : " + mode + " Product = " + product + " RELEASE :" + relese);
        commonIntent = new Intent(Intent.ACTION_VIEW);
        commonIntent.setType("text/plain");

        commonIntent.setData(Uri.parse("mailto:"));
        commonIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"business@vendor.example"});

        commonIntent.putExtra(Intent.EXTRA_SUBJECT, "We are specialized into Web Development and Mobile development (iOS & android).");
        commonIntent.putExtra(Intent.EXTRA_TEXT, " Sent From " + mode + " : Android " + relese + "\n\n");
        // FLAG_ACTIVITY_NEW_TASK starts the mail app in its own task.
        commonIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(commonIntent, "Lets do business..."));

    }

    /**
     * Reads every line and joins them with no separators, so the lines "{\"a\":1," and "}" become
     * one JSON string. An empty stream returns "". The stream is closed before returning.
     */
    private String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String response = "";
        while ((line = bufferedReader.readLine()) != null) {
            response += line;
        }
        if (inputStream != null) {
            inputStream.close();
        }
        return response;
    }

    /**
     * Posts device, app and country details with the user's email to UPDATE_APP_INFO over HTTPS,
     * off the main thread. The reply is only logged. values[0] must be the email.
     */
    class RetrieveFeedTask extends AsyncTask<String, String, String> {

        private Exception exception;
        String locale;
        String version;

        protected String doInBackground(String... values) {
            String result = "";
            // The country's display name in the device language, for example "United States" for
            // en_US.
            locale = getApplicationContext().getResources().getConfiguration().locale.getDisplayCountry();
            String urlString = Constants.UPDATE_APP_INFO; // URL to call

            try {
                // If the lookup fails, version stays null and is later sent as the text "null".
                version = String.valueOf(getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            HttpsURLConnection connection = null;
            //create the connection
            try {
                URL url = new URL(Constants.UPDATE_APP_INFO);
                connection = (HttpsURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                // Fixed codes "2" and "1" are sent as device and app_name beside the user-specific
                // fields.
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("device", "2");
                hashMap.put("app_name", "1");
                hashMap.put("email", values[0]);
                hashMap.put("country", locale);
                hashMap.put("app_version", version);
                Log.d("locationdata", locale);
                // Builds a form body. Each of the first four entries gets "key=value&" and the
                // fifth gets no trailing "&", giving "k1=v1&...&k5=v5". Key order follows HashMap
                // iteration, not insertion order.
                int i = 1;
                String locationValue = "";
                for (String key : hashMap.keySet()) {
                    // UTF-8 form encoding turns "United States" into "United+States", so only
                    // ASCII reaches writeBytes.
                    String value = URLEncoder.encode(String.valueOf(hashMap.get(key)), "UTF-8");
                    if (i < hashMap.size())
                        locationValue += key + "=" + value + "&";
                    if (i == hashMap.size()) {
                        locationValue += key + "=" + value;
                    }
                    i++;
                }

                // Only the connect timeout is set, at 20 seconds.
                connection.setConnectTimeout(20000);
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                //add parameters

                DataOutputStream wr = new DataOutputStream(
                        connection.getOutputStream());
                // writeBytes writes the low byte of each char, which is exact here because the
                // form text is ASCII.
                wr.writeBytes(locationValue);
                wr.flush();
                wr.close();

                // Only status 200 reads the body. Any other status leaves result as "".
                int statusCode = connection.getResponseCode();
                if (statusCode == 200) {
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(connection.getInputStream());
                    result = convertInputStreamToString(bufferedInputStream);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Disconnects in finally, so the connection closes on success and on IOException
                // alike.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return result;
        }

        /**
         * Runs on the main thread with the reply text, or "" on failure, and only writes it to the
         * debug log.
         */
        protected void onPostExecute(String response) {
            Log.d("Responsedate", response);

        }
    }
}
