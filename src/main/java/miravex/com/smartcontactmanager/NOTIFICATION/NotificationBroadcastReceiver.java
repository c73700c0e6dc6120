package miravex.com.smartcontactmanager.NOTIFICATION;

import miravex.com.smartcontactmanager.BACKUP_HISTORY.MyBootReceiver;

/**
 * The backup reminder alarm's target. Its handling is MyBootReceiver's: notify a logged-in user
 * once the stored time has passed and reschedule by the chosen option, or arm the alarm again
 * while the time is still ahead.
 */
public class NotificationBroadcastReceiver extends MyBootReceiver {
}
