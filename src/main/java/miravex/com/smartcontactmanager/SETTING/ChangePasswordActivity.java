/*
 * Validates the two PIN fields when save is tapped, then sends the request through HttpHelper1 and
 * handles the server's JSON in setBackApiResponse1. Only a reply with success "true" and a
 * non-empty user_details array updates the stored login data. Any other reply, including one that
 * fails to parse, ends in the generic error toast.
 */
package miravex.com.smartcontactmanager.SETTING;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import miravex.com.smartcontactmanager.HELPER_FILES.Constants;
import miravex.com.smartcontactmanager.HELPER_FILES.HelperActivity;
import miravex.com.smartcontactmanager.HELPER_FILES.HttpHelper1;
import miravex.com.smartcontactmanager.HELPER_FILES.PefUtils;
import miravex.com.smartcontactmanager.R;

/**
 * Changes the 4-digit PIN: the current PIN must match the "LOGIN" password; the new one is saved
 * through SAVE_PASSWORD_URL and, on the server's reply, in "LOGIN".
 */
public class ChangePasswordActivity extends HelperActivity {

    private SharedPreferences loginPrefs;
    private EditText currentPin, newPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        loginPrefs = getSharedPreferences("LOGIN", MODE_PRIVATE);
        currentPin = findViewById(R.id.current_pin);
        newPin = findViewById(R.id.new_pin);
        findViewById(R.id.save_pin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed current PIN is hashed with PefUtils.hashPassword before it is compared
                // with the stored value. This check runs first, so a wrong current PIN is reported
                // even when the new PIN is also invalid.
                if (!PefUtils.hashPassword(currentPin.getText().toString()).equals(loginPrefs.getString("password", ""))) {
                    Toast.makeText(ChangePasswordActivity.this, "Current PIN is wrong", Toast.LENGTH_SHORT).show();
                } else if (!newPin.getText().toString().matches("\\d{4}")) {
                    Toast.makeText(ChangePasswordActivity.this, "Enter a 4 digit PIN", Toast.LENGTH_SHORT).show();
                } else {
                    HashMap<String, String> hashMap = new HashMap<>();
                    // The email comes from the "userData" prefs, not from "LOGIN"; if none is
                    // stored, an empty value is sent.
                    hashMap.put("registered_email", getSharedPreferences("userData", MODE_PRIVATE).getString("registered_email", ""));
                    // The new PIN goes out as typed; hashing appears only in the local comparison
                    // above.
                    hashMap.put("password", newPin.getText().toString());
                    new HttpHelper1(Constants.SAVE_PASSWORD_URL, hashMap, ChangePasswordActivity.this, "Saving your password...");
                }
            }
        });
    }

    @Override
    public void setBackApiResponse1(String url, String response) {
        // The base handling runs before this reply is parsed.
        super.setBackApiResponse1(url, response);
        try {
            JSONObject object = new JSONObject(response);
            JSONArray details = object.optJSONArray("user_details");
            // optString gives "" for a missing key, so a reply without success fails the
            // case-insensitive check and falls through to the error toast.
            if (object.optString("success").equalsIgnoreCase("true") && details != null && details.length() > 0) {
                JSONObject user = details.getJSONObject(0);
                HashMap<String, String> userData = new HashMap<>();
                // Copies these seven fields under the same names; a field the server leaves out is
                // stored as "".
                for (String key : new String[]{"user_id", "u_firstname", "u_lastname", "u_email", "registered_email", "facebook_id", "password"}) {
                    userData.put(key, user.optString(key));
                }
                // The server's "u_birthday" is stored under the key "birthday".
                userData.put("birthday", user.optString("u_birthday"));
                PefUtils.saveRegisteredData(loginPrefs, userData);
                Toast.makeText(this, "PIN changed", Toast.LENGTH_SHORT).show();
                // The return after finish skips the error toast below.
                finish();
                return;
            }
        } catch (JSONException e) {
            // An empty or non-JSON response, or a non-object first entry, throws here and falls
            // through to the toast.
            e.printStackTrace();
        }
        Toast.makeText(this, getString(R.string.some_error_occurred_msg), Toast.LENGTH_SHORT).show();
    }
}
