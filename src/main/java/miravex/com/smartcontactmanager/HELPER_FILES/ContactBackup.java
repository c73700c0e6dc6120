package miravex.com.smartcontactmanager.HELPER_FILES;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The backup field choices ("email", "url", "address"), kept in the "toggle flag" prefs as
 * emailCheckbox, urlCheckbox and addressCheckbox that TakeBackupActivity reads. A key never stored
 * is kept in the backup, so it reads as checked.
 */
public class ContactBackup {

    private SharedPreferences prefs;

    public ContactBackup(Context context) {
        prefs = context.getSharedPreferences("toggle flag", Context.MODE_PRIVATE);
    }

    public boolean get_checked_value(String key) {
        return !prefs.getString(key + "Checkbox", "checked").equalsIgnoreCase("unchecked");
    }

    public void set_checked_value(String key) {
        prefs.edit().putString(key + "Checkbox", get_checked_value(key) ? "unchecked" : "checked").apply();
    }
}
