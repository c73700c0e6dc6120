package miravex.com.smartcontactmanager.NOTIFICATION;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import miravex.com.smartcontactmanager.CREATE_BACKUP.TakeBackupActivity;

/**
 * Opened by tapping the "Do contact backup" notification: takes the user to the backup screen.
 */
public class NotificationAction extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, TakeBackupActivity.class));
        finish();
    }
}
