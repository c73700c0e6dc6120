/*
 * Tests the backup reminder. A due time and an interval option are stored in the "reschedule"
 * preferences, and NotificationBroadcastReceiver notifies once that time has passed and then arms
 * the next alarm. The suite also covers the boot path and the settings screen that picks the
 * interval. Helpers write the reminder state directly and read the next scheduled alarm back as
 * hours from now, so a test can make a time due or future without waiting. Tests that call the
 * receiver directly set "isLogin" themselves instead of registering.
 */
package miravex.com.smartcontactmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import miravex.com.smartcontactmanager.CREATE_BACKUP.TakeBackupActivity;
import miravex.com.smartcontactmanager.HELPER_FILES.MainActivity;
import miravex.com.smartcontactmanager.NOTIFICATION.NotificationAction;
import miravex.com.smartcontactmanager.NOTIFICATION.NotificationBroadcastReceiver;
import miravex.com.smartcontactmanager.SETTING.SettingsActivity;

public class ReminderTest extends AppTestBase {

    private static final long HOUR = AlarmManager.INTERVAL_HOUR;

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The time is written with both a 24-hour field and a day-half marker in the default locale,
     * which is the text the receiver has to parse. A negative fromNow puts it in the past: -HOUR
     * means due an hour ago.
     */
    private void storeReminder(long fromNow, String option) {
        prefs("reschedule").edit()
                .putString("alarm_time", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss a").format(new Date(System.currentTimeMillis() + fromNow)))
                .putString("option", option).commit();
    }

    /**
     * Peeks rather than removes, and checks that the alarm targets the receiver. Rounding to the
     * nearest hour absorbs the delay between scheduling and this check, so 119.99 hours reads as
     * 120.
     */
    private long hoursToNextAlarm() {
        ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(NotificationBroadcastReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        return Math.round((alarm.getTriggerAtMs() - System.currentTimeMillis()) / (double) HOUR);
    }

    @Test
    public void dueReminderNotifiesAndTheTapOpensTheBackupScreen() throws Exception {
        registerAs(uniqueEmail());
        // The alarm armed at registration is kept so it can be fired after the stored time has
        // been moved into the past.
        ScheduledAlarm registered = alarms().peekNextScheduledAlarm();
        storeReminder(-HOUR, "5");
        alarms().fireAlarm(registered);
        waitFor(() -> shadowOf(notifications()).getAllNotifications().size() == 1);

        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Do contact backup", shadowOf(notification).getContentText().toString());
        assertEquals("MyNotificaion", notification.getChannelId());
        // Option "5" means five days, 5 × 24 = 120 hours ahead.
        assertEquals(120, hoursToNextAlarm());
        // Robolectric records started activities instead of running them. NotificationAction is
        // therefore built from the recorded tap intent, and the activity it starts is checked.
        notification.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationAction.class.getName(), tap.getComponent().getClassName());
        NotificationAction action = Robolectric.buildActivity(NotificationAction.class, tap).setup().get();
        assertEquals(TakeBackupActivity.class.getName(), shadowOf(action).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterABootTheReminderIsHandledTheSameWay() throws Exception {
        registerAs(uniqueEmail());
        storeReminder(-HOUR, "10");
        // The boot broadcast alone must produce the notification, with no alarm fired.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor(() -> shadowOf(notifications()).getAllNotifications().size() == 1);
        // Option "10" gives 10 × 24 = 240 hours.
        assertEquals(240, hoursToNextAlarm());
    }

    @Test
    public void dueTimesMoveOnByTheOptionAndTimesAheadAreArmedAgain() throws Exception {
        prefs("userData").edit().putBoolean("isLogin", true).commit();
        String[] options = {"5", "10", "15", "30"};
        for (String option : options) {
            // Twelve hours ago is always the other half of the day.
            storeReminder(-12 * HOUR, option);
            new NotificationBroadcastReceiver().onReceive(app, new Intent());
            // Each option moves the next alarm by that many days: 5→120, 10→240, 15→360, 30→720
            // hours.
            assertEquals(24 * Integer.parseInt(option), hoursToNextAlarm());
            assertEquals(option, prefs("reschedule").getString("option", ""));
        }
        // A time 50 hours ahead is not due. The receiver must re-arm at that same time, leave the
        // stored text untouched and post nothing. cancelAll clears the loop's notifications so the
        // zero count below is meaningful.
        storeReminder(50 * HOUR, "5");
        String ahead = prefs("reschedule").getString("alarm_time", "");
        notifications().cancelAll();
        new NotificationBroadcastReceiver().onReceive(app, new Intent());
        assertEquals(50, hoursToNextAlarm());
        assertEquals(ahead, prefs("reschedule").getString("alarm_time", ""));
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());

        // When logged out, a due reminder posts no notification, yet the next alarm is still armed
        // 120 hours ahead.
        prefs("userData").edit().putBoolean("isLogin", false).commit();
        storeReminder(-HOUR, "5");
        new NotificationBroadcastReceiver().onReceive(app, new Intent());
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
        assertEquals(120, hoursToNextAlarm());
    }

    @Test
    public void timesAheadKeepTheirHourInALanguageWithOtherDayHalfMarkers() throws Exception {
        Locale deviceLocale = Locale.getDefault();
        // Under KOREA the stored text carries that locale's day-half markers, which the receiver
        // must read back to the same hour.
        Locale.setDefault(Locale.KOREA);
        try {
            // Twelve hours apart, so one of them is in the afternoon.
            for (long hours : new long[]{50, 62}) {
                storeReminder(hours * HOUR, "5");
                new NotificationBroadcastReceiver().onReceive(app, new Intent());
                assertEquals(hours, hoursToNextAlarm());
            }
        } finally {
            // The default locale is restored even on failure so later tests format times as
            // before.
            Locale.setDefault(deviceLocale);
        }
    }

    @Test
    public void settingsChooseTheInterval() throws Exception {
        registerAs(uniqueEmail());
        MainActivity main = mainScreen();
        ((ExpandableListView) main.findViewById(R.id.nav_item1)).expandGroup(2);
        SettingsActivity settings = follow(main, SettingsActivity.class);
        // Registration leaves the five-day option selected.
        assertTrue(((RadioButton) settings.findViewById(R.id.reminder_5)).isChecked());

        ((RadioButton) settings.findViewById(R.id.reminder_15)).performClick();
        // Choosing 15 writes the option to both the "reminder" and "reschedule" files and re-arms
        // 15 × 24 = 360 hours ahead.
        assertEquals("15", prefs("reminder").getString("option", ""));
        assertEquals("15", prefs("reschedule").getString("option", ""));
        assertEquals(360, hoursToNextAlarm());
        // The label shows the stored alarm_time text verbatim.
        assertEquals("Next reminder: " + prefs("reschedule").getString("alarm_time", ""),
                ((TextView) settings.findViewById(R.id.next_reminder)).getText().toString());
        assertNotNull(alarms().peekNextScheduledAlarm());
    }
}
