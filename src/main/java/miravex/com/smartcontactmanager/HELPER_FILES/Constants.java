package miravex.com.smartcontactmanager.HELPER_FILES;

import android.content.Context;

import java.io.File;

public class Constants {

    public static final String APP_NAME = "Smart Contact Manager";

    // The server's address is a setting (system property "scm.baseurl"), so runs can point it
    // at this machine.
    public static final String BASEURL = System.getProperty("scm.baseurl", "https://www.vendor.example/cellphonemanager/");
    public static final String REGISTER_USER_URL = BASEURL + "api_home/register_user";
    public static final String PREVIOUS_BACKUP_URL = BASEURL + "api_home/previous_backup";
    public static final String RESEND_EMAIL_URL = BASEURL + "api_home/resend_email";
    public static final String SAVE_PASSWORD_URL = BASEURL + "api_home/save_password";
    public static final String CHECK_PASSWORD_URL = BASEURL + "api_home/check_password";
    public static final String SEND_PASSWORD_URL = BASEURL + "api_home/send_password";
    public static final String DELETE_CONTACT_BACKUP_URL = BASEURL + "api_home/delete_contact_backup";
    public static final String UPDATE_APP_INFO = BASEURL + "api_home/update_app_info";

    public static final String smartLink1 = "https://play.google.com/store/apps/details?id=miravex.com.smartcontactmanager";

    public static boolean enable_ads = true;
    // The analytics tracker was removed (app/LessonForInApp.java).
    public static boolean enable_tracker = false;

    public static boolean isFirstTime = false;
    public static boolean isLogin = false;
    public static boolean isPasswordValidated = false;
    public static String registered_email = "";
    public static String logged_in_fb_id = "";

    // The backup folder, with a trailing separator so that file names can be appended.
    public String folder_path;

    public Constants(Context context) {
        folder_path = context.getExternalFilesDir("SCMContactBackup") + File.separator;
    }
}
