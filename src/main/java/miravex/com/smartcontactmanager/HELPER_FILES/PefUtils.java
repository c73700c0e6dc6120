package miravex.com.smartcontactmanager.HELPER_FILES;

import android.content.SharedPreferences;

import java.util.HashMap;

public class PefUtils {

    public static void saveRegisteredData(SharedPreferences userDetails, HashMap<String, String> map) {
        SharedPreferences.Editor editor = userDetails.edit();
        editor.putBoolean("islogin", true);
        editor.putString("user_id", map.get("user_id"));
        editor.putString("u_firstname", map.get("u_firstname"));
        editor.putString("u_lastname", map.get("u_lastname"));
        editor.putString("u_email", map.get("u_email"));
        editor.putString("registered_email", map.get("registered_email"));
        editor.putString("facebook_id", map.get("facebook_id"));
        editor.putString("password", map.get("password"));
        editor.putString("birthday", map.get("birthday"));
        editor.apply();
    }
}
