/*
 * Collects a four-digit PIN on a keypad screen, lighting one indicator per digit. Once four digits
 * are held, it either registers the PIN or checks it with the server, depending on whether the
 * LOGIN preferences already hold a password. Requests are built with HttpHelper1, and replies are
 * handled in setBackApiResponse1, which branches on whether the URL matches the save, check or
 * send-reminder endpoint. Intent extras read in onCreate decide the prompt text and whether the
 * forgot link shows. They also decide whether finishing returns a result code to the caller or
 * launches BackupHistoryActivity or MainActivity. The password builder and the four indicator
 * images are shared state, reset together by the clear button and after a rejected PIN.
 */
package miravex.com.smartcontactmanager.BACKUP_HISTORY;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import miravex.com.smartcontactmanager.HELPER_FILES.Constants;
import miravex.com.smartcontactmanager.HELPER_FILES.HelperActivity;
import miravex.com.smartcontactmanager.HELPER_FILES.HttpHelper1;
import miravex.com.smartcontactmanager.HELPER_FILES.MainActivity;
import miravex.com.smartcontactmanager.HELPER_FILES.PefUtils;
import miravex.com.smartcontactmanager.R;
import miravex.com.smartcontactmanager.app.SCMApplication;

/**
 * Extends HelperActivity so its setBackApiResponse1 override receives replies for requests started
 * here, and acts as the single click listener for the OK, clear, cancel and forgot-PIN views.
 */
public class PinActivity extends HelperActivity implements View.OnClickListener {

    private Button btn_ok;
    Intent commonIntent;
    private SharedPreferences pref, emailPrefs;
    private ImageView img_pin1, img_pin2, img_pin3, img_pin4;
    private TextView txt_forgot_pin;
    /**
     * Digits entered so far, appended from each key's tag; its length (0 to 4) picks which
     * indicator lights next, and reaching 4 triggers the server request.
     */
    StringBuilder password = new StringBuilder();
    private LinearLayout lin_password;
    /**
     * Becomes true only when the "from settings" extra equals "settings" ignoring case; it routes
     * cancel, back and a first-time save toward MainActivity instead of the backup history screen.
     */
    private Boolean settings = false;
    HttpHelper1 httpHelper1;
    HashMap<String, String> hashMap;
    /**
     * Holds all extras only when a "history" extra is present, so it stays null otherwise; cancel
     * and back forward it to the next screen.
     */
    Bundle bundle;
    private SharedPreferences userDataPrefs;
    private TextView btn_clear, btn_cancel, enter_pin_text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);
        // The screen shows only the keypad layout, so the action bar is hidden when one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        if (Constants.enable_tracker) {
        SCMApplication.getInstance().trackScreenView("Pin Security");
        }

        // The registered email sent with every request comes from the "userData" store, while the
        // stored PIN is read from the separate "LOGIN" store opened below.
        userDataPrefs = getSharedPreferences("userData", Context.MODE_PRIVATE);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        enter_pin_text = (TextView) findViewById(R.id.text1);
        btn_ok.setOnClickListener(this);
        btn_clear = (TextView) findViewById(R.id.btn_clear);
        btn_clear.setOnClickListener(this);
        btn_cancel = (TextView) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        img_pin1 = (ImageView) findViewById(R.id.img_pin1);
        img_pin2 = (ImageView) findViewById(R.id.img_pin2);
        img_pin3 = (ImageView) findViewById(R.id.img_pin3);
        img_pin4 = (ImageView) findViewById(R.id.img_pin4);

        txt_forgot_pin = (TextView) findViewById(R.id.txt_forgot_pin);
        txt_forgot_pin.setOnClickListener(this);

        lin_password = (LinearLayout) findViewById(R.id.lin_password);
        if (getIntent().getExtras() != null) {
            if (getIntent().hasExtra("history")) {
                bundle = getIntent().getExtras();
            }
        }

        // With "first time" equal to "yes" the prompt asks to set a PIN and hides the forgot link;
        // any other value leaves the link at its layout visibility, and without the extra the link
        // is shown.
        if(getIntent().hasExtra("first time")){
            String firstCheck = getIntent().getExtras().getString("first time");

            if(firstCheck.equalsIgnoreCase("yes")){
                enter_pin_text.setText("Set 4 digit PIN");
                txt_forgot_pin.setVisibility(View.GONE);

            }
        }else{
            txt_forgot_pin.setVisibility(View.VISIBLE);
        }

        if(getIntent().hasExtra("from settings")){
            String firstTime = getIntent().getExtras().getString("from settings");

            if(firstTime.equalsIgnoreCase("settings")){
                settings = true;
            }
        }
        // These stores are opened here in onCreate, and pinClicked reads pref as soon as the
        // fourth digit arrives.
        pref = getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        emailPrefs = getSharedPreferences("email data", Context.MODE_PRIVATE);


    }

    /**
     * Lights the indicator at the current length before appending; for example, with two digits
     * held case 2 lights img_pin3, then the tag's text brings the length to 3.
     */
    public void pinClicked(View v) {

        if (password.length() < 4) {
            switch (password.length()) {

                case 0:
                    img_pin1.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.activepin1));
                    break;
                case 1:
                    img_pin2.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.activepin1));
                    break;
                case 2:
                    img_pin3.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.activepin1));
                    break;
                case 3:
                    img_pin4.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.activepin1));
                    break;

            }
            password.append((v.getTag().toString()));

        }

        // Checked after the append, so the fourth tap sends the request at once; a tap while four
        // digits are already held appends nothing but still reaches this check.
        if (password.length() == 4) {

            String oldpassword = pref.getString("password", "");
            String enteredPassword = password.toString();

            // No stored PIN yet: save the new one, otherwise validate it
            if (oldpassword.equalsIgnoreCase("")) {
                // Both branches send the same email-and-PIN pair; only the endpoint and the
                // progress text differ, and the reply is told apart by URL in setBackApiResponse1.
                hashMap = new HashMap<>();
                hashMap.put("registered_email", userDataPrefs.getString("registered_email", ""));
                hashMap.put("password", enteredPassword);
                httpHelper1 = new HttpHelper1(Constants.SAVE_PASSWORD_URL, hashMap, PinActivity.this, "Saving your password...");
            } else {
                hashMap = new HashMap<>();
                hashMap.put("registered_email", userDataPrefs.getString("registered_email", ""));
                hashMap.put("password", enteredPassword);
                httpHelper1 = new HttpHelper1(Constants.CHECK_PASSWORD_URL, hashMap, PinActivity.this, "Validating your password...");
            }

        }

    }

    @Override
    public void onClick(View v) {
        // Comparing by identity lets the one listener dispatch among the clear, cancel and
        // forgot-PIN views.
        if (v == btn_clear) {
            img_pin1.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.inactivecircle1));
            img_pin2.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.inactivecircle1));
            img_pin3.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.inactivecircle1));
            img_pin4.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.inactivecircle1));
            // Replacing the builder drops every held digit, so the next pinClicked starts again at
            // case 0 and lights img_pin1.
            password = new StringBuilder();

        } else if (v == btn_cancel) {
            // In check mode, cancel returns result code 2 to the caller with the history extras;
            // any other value, or no extra, launches MainActivity when opened from settings and
            // BackupHistoryActivity otherwise.
            if(getIntent().hasExtra("check password")) {
                String firstTime = getIntent().getExtras().getString("check password");
                if (firstTime.equalsIgnoreCase("check")) {
                    commonIntent = new Intent(PinActivity.this, BackupHistoryActivity.class);
                    commonIntent.putExtras(bundle);
                    setResult(2, commonIntent);
                    finish();
                }else{
                    if (settings) {
                        commonIntent = new Intent(PinActivity.this, MainActivity.class);
                    } else {
                        commonIntent = new Intent(PinActivity.this, BackupHistoryActivity.class);
                    }
                    if (bundle != null) {
                        commonIntent.putExtras(bundle);
                    }

                    startActivity(commonIntent);
                    finish();
                }
            }else{
                if (settings) {
                    commonIntent = new Intent(PinActivity.this, MainActivity.class);
                } else {
                    commonIntent = new Intent(PinActivity.this, BackupHistoryActivity.class);
                }
                if (bundle != null) {
                    commonIntent.putExtras(bundle);
                }

                startActivity(commonIntent);
                finish();
            }
        } else if (v == txt_forgot_pin) {

            // Only the registered email is sent; a successful reply shows a toast naming that same
            // address.
            hashMap = new HashMap<>();
            hashMap.put("registered_email", userDataPrefs.getString("registered_email", ""));
            httpHelper1 = new HttpHelper1(Constants.SEND_PASSWORD_URL, hashMap, PinActivity.this, "Sending password...");

        }
    }

    /**
     * Runs the base handling first, then acts only on the three endpoints this screen calls; a
     * JSON parse failure prints the trace and leaves the screen and its entered digits unchanged.
     */
    @Override
    public void setBackApiResponse1(String url, String result) {
        super.setBackApiResponse1(url, result);
        if (url.equals(Constants.CHECK_PASSWORD_URL)) {
            // An empty or null reply shows an error toast only for the check endpoint; the other
            // two branches ignore it silently.
            if (result != null && !result.equals("")) {
                try {
                    JSONObject object = new JSONObject(result);
                    // A correct PIN finishes the screen only in check mode; in any other mode the
                    // screen stays open with four digits held.
                    if (object.getString("success").equalsIgnoreCase("true")) {

                        if(getIntent().hasExtra("check password")) {
                            String firstTime = getIntent().getExtras().getString("check password");
                            if (firstTime.equalsIgnoreCase("check")) {
                                commonIntent = new Intent(PinActivity.this, BackupHistoryActivity.class);
                                // Result code 1 tells the caller the PIN was accepted; this intent
                                // carries no extras.
                                setResult(1, commonIntent);
                                finish();
                            }

                        }

                    } else {
                        // Wrong PIN: shake and reset the entered digits
                        Animation shake = AnimationUtils.loadAnimation(PinActivity.this, R.anim.shake);
                        lin_password.startAnimation(shake);
                        img_pin1.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.inactivecircle1));
                        img_pin2.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.inactivecircle1));
                        img_pin3.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.inactivecircle1));
                        img_pin4.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.inactivecircle1));
                        password = new StringBuilder();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(PinActivity.this, getString(R.string.some_error_occurred_msg), Toast.LENGTH_SHORT).show();
            }
        } else if (url.equals(Constants.SEND_PASSWORD_URL)) {
            if (result != null && !result.equals("")) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getString("success").equalsIgnoreCase("true")) {
                        String mail = userDataPrefs.getString("registered_email","");

                        // Shown only when success is "true"; a failed reminder gives no feedback.
                        Toast.makeText(PinActivity.this, "Password sent successfully to " + mail + ", check your inbox ", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (url.equals(Constants.SAVE_PASSWORD_URL)) {
            if (result != null && !result.equals("")) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getString("success").equalsIgnoreCase("true")) {
                        // A first-time save from settings opens MainActivity with
                        // FLAG_ACTIVITY_CLEAR_TOP, otherwise it returns result code 5; finish only
                        // schedules the close, so the preference and user data steps below still
                        // run.
                        if (getIntent().hasExtra("first time")) {
                            String firstTime = getIntent().getExtras().getString("first time");
                            if (firstTime.equalsIgnoreCase("yes")) {

                                if (settings) {
                                    commonIntent = new Intent(PinActivity.this, MainActivity.class);
                                    commonIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(commonIntent);
                                } else {
                                    commonIntent = new Intent(PinActivity.this, BackupHistoryActivity.class);
                                    setResult(5, commonIntent);
                                }
                                finish();

                            }

                        }
                        // Every successful save marks the first-time flag as "no" in the email
                        // data store, whatever the intent extras were.
                        SharedPreferences.Editor editor = emailPrefs.edit();
                        editor.putString("first time", "no");
                        editor.apply();

                        // getJSONArray throws when user_details is absent, which jumps to the
                        // catch and skips the remaining steps, including isPasswordValidated; only
                        // the first element of the array is read.
                        JSONArray jsonArray = object.getJSONArray("user_details");

                        if(jsonArray.length() >0){
                            JSONObject jsonObject = jsonArray.getJSONObject(0);

                            HashMap<String, String> userData = new HashMap<>();
                            userData.put("user_id", jsonObject.getString("user_id"));
                            userData.put("u_firstname", jsonObject.getString("u_firstname"));
                            userData.put("u_lastname", jsonObject.getString("u_lastname"));
                            userData.put("u_email", jsonObject.getString("u_email"));
                            userData.put("registered_email", jsonObject.getString("registered_email"));
                            userData.put("facebook_id", jsonObject.getString("facebook_id"));
                            userData.put("password", jsonObject.getString("password"));
                            userData.put("birthday", jsonObject.getString("u_birthday"));
                            // Keys here follow the server's field names except u_birthday, which
                            // is stored under "birthday".
                            PefUtils.saveRegisteredData(pref, userData);

                            // Global flags in Constants are set alongside the stored user data so
                            // other screens see the user as logged in.
                            Constants.registered_email = jsonObject.getString("registered_email");
                            Constants.isLogin = true;

                            SharedPreferences.Editor editor2 = pref.edit();
                            editor2.putBoolean("isupdated", true);
                            editor2.apply();
                        }


                        // Set after any successful save that parsed, whether or not user_details
                        // held an entry.
                        Constants.isPasswordValidated = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Mirrors cancel in check mode with result code 2; otherwise, from settings it just finishes
     * back to the screen beneath, and from elsewhere it opens BackupHistoryActivity, passing the
     * history extras when present.
     */
    @Override
    public void onBackPressed() {
        if (getIntent().hasExtra("check password")
                && getIntent().getExtras().getString("check password").equalsIgnoreCase("check")) {

            commonIntent = new Intent(PinActivity.this, BackupHistoryActivity.class);
            commonIntent.putExtras(bundle);
            setResult(2, commonIntent);
            finish();

        }else {
            if (settings) {
                finish();
            } else {
                commonIntent = new Intent(PinActivity.this, BackupHistoryActivity.class);
                if (bundle != null) {
                    commonIntent.putExtras(bundle);
                }
                startActivity(commonIntent);
                finish();
            }
        }
    }
}
