/*
 * Saves a signed-up user's profile into the given preferences and turns the PIN into the hashed
 * form stored under "password".
 */
package miravex.com.smartcontactmanager.HELPER_FILES;

import android.content.SharedPreferences;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class PefUtils {

    /**
     * Sets islogin to true and copies each field from the map under the same key. A key missing
     * from the map yields null, which SharedPreferences treats as removing that entry. apply
     * writes to disk in the background, while readers of this same object see the new values at
     * once.
     */
    public static void saveRegisteredData(SharedPreferences userDetails, HashMap<String, String> map) {
        SharedPreferences.Editor editor = userDetails.edit();
        editor.putBoolean("islogin", true);
        editor.putString("user_id", map.get("user_id"));
        editor.putString("u_firstname", map.get("u_firstname"));
        editor.putString("u_lastname", map.get("u_lastname"));
        editor.putString("u_email", map.get("u_email"));
        editor.putString("registered_email", map.get("registered_email"));
        editor.putString("facebook_id", map.get("facebook_id"));
        editor.putString("password", hashPassword(map.get("password")));
        editor.putString("birthday", map.get("birthday"));
        editor.apply();
    }

    /**
     * The form in which "password" is kept: the SHA-256 of the PIN in hex. No PIN stays "", so an
     * empty value still means that none is set.
     */
    public static String hashPassword(String password) {
        if (password == null || password.equals("")) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            // BigInteger drops leading zero bytes, so %064x pads back to the full 64 hex digits of
            // a 32-byte digest.
            return String.format("%064x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
