/*
 * Base activity whose onCreate copies the saved login state (Facebook id, login flag, registered
 * email) from private shared preferences into static fields on Constants, so a subclass must call
 * super.onCreate before reading them. It also offers helpers for the app version, network state
 * and runtime permissions, plus two empty response hooks. HttpHelper1 calls setBackApiResponse1 on
 * the activity it was given once a request ends.
 */
package miravex.com.smartcontactmanager.HELPER_FILES;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class HelperActivity extends AppCompatActivity {

	/**
	 * Request code sent with the permission request in allPermission, so a subclass's
	 * permission-result callback sees 0 for it.
	 */
	private static final int ALL_PERMISSION = 0x00;

	public HelperActivity() {

	}

	int STATUS_PERMISSION = 123;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		final SharedPreferences prefs = this.getSharedPreferences(Constants.APP_NAME, Context.MODE_PRIVATE);
		// Absent keys give "" and false, so a fresh install reads as logged out; these are the
		// same keys PefUtils.saveRegisteredData writes.
		Constants.logged_in_fb_id = prefs.getString("facebook_id", "");
		Constants.isLogin = prefs.getBoolean("islogin", false);
		Constants.registered_email = prefs.getString("registered_email", "");
	}

	/**
	 * Empty by default; subclasses override it to receive HttpHelper1 results on the UI thread,
	 * where an empty string means no usable body came back.
	 */
	public void setBackApiResponse1(String url, String response) {
	}

	public void setBackApiResponse2(String url, String response) {
	}

	public String getVersion() {
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			return pInfo.versionName;
		} catch (NameNotFoundException e) {
			// Returned only when the package manager cannot find this app's own package, so
			// callers always get a non-null string.
			return "?";
		}
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, for example in
		// airplane mode, and that counts as offline.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Only checks and never asks; true only when READ_CONTACTS, READ_PHONE_STATE and
	 * WRITE_CONTACTS are all granted.
	 */
	public boolean isContactPermissionTaken() {
		int readContact = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
		int readPhoneNo = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
		int writeContact = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);
		if (readContact == PackageManager.PERMISSION_GRANTED
				&& readPhoneNo == PackageManager.PERMISSION_GRANTED
				&& writeContact == PackageManager.PERMISSION_GRANTED) {

			return true;
		} else {

			return false;
		}
	}

	public boolean allPermission() {
		int READ_EXTERNAL_STORAGE = ActivityCompat.checkSelfPermission(HelperActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
		int WRITE_EXTERNAL_STORAGE = ActivityCompat.checkSelfPermission(HelperActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int READ_CONTACTS = ActivityCompat.checkSelfPermission(HelperActivity.this, Manifest.permission.READ_CONTACTS);
		int WRITE_CONTACTS = ActivityCompat.checkSelfPermission(HelperActivity.this, Manifest.permission.WRITE_CONTACTS);
		int READ_PHONE_STATE = ActivityCompat.checkSelfPermission(HelperActivity.this, Manifest.permission.READ_PHONE_STATE);
		List<String> listPermissionsNeeded = new ArrayList<>();
		if (READ_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED)
			listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);

		if (WRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED)
			listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (READ_CONTACTS != PackageManager.PERMISSION_GRANTED)
			listPermissionsNeeded.add(Manifest.permission.READ_CONTACTS);
		if (WRITE_CONTACTS != PackageManager.PERMISSION_GRANTED)
			listPermissionsNeeded.add(Manifest.permission.WRITE_CONTACTS);
		if (READ_PHONE_STATE != PackageManager.PERMISSION_GRANTED)
			listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);

		// Asks only for the missing permissions and returns false at once, because the user's
		// answer arrives later through the permission-result callback. For example, with contacts
		// and phone granted but storage not, the request holds just the two storage permissions.
		if (!listPermissionsNeeded.isEmpty()) {
			ActivityCompat.requestPermissions(HelperActivity.this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), ALL_PERMISSION);
			return false;
		} else {
			return true;
		}
	}
}
