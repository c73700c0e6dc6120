/*
 * Shows the stored interval as a checked radio button and the next reminder time held in the
 * "reschedule" prefs. Choosing an interval writes it to the "reminder" prefs, and writes it again
 * with a time that many days ahead to "reschedule". It then calls
 * NotificationBroadcastReceiver.onReceive directly so the receiver acts on that stored time, and
 * refreshes the label.
 */
package miravex.com.smartcontactmanager.SETTING;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import miravex.com.smartcontactmanager.HELPER_FILES.HelperActivity;
import miravex.com.smartcontactmanager.NOTIFICATION.NotificationBroadcastReceiver;
import miravex.com.smartcontactmanager.R;

/**
 * The backup reminder interval: 5, 10, 15 or 30 days, the options MyBootReceiver reschedules by.
 */
public class SettingsActivity extends HelperActivity {

    /**
     * OPTION_IDS and OPTIONS are parallel arrays: the button at index i stands for the day count
     * at index i.
     */
    private static final int[] OPTION_IDS = {R.id.reminder_5, R.id.reminder_10, R.id.reminder_15, R.id.reminder_30};
    private static final String[] OPTIONS = {"5", "10", "15", "30"};

    private SharedPreferences reminderPrefs, reschedulePrefs;
    private TextView nextReminder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        reminderPrefs = getSharedPreferences("reminder", MODE_PRIVATE);
        reschedulePrefs = getSharedPreferences("reschedule", MODE_PRIVATE);
        nextReminder = findViewById(R.id.next_reminder);
        showNextReminder();
        RadioGroup options = findViewById(R.id.reminder_options);
        for (int i = 0; i < OPTIONS.length; i++) {
            // With nothing stored, "5" is assumed and its button is checked; a stored value not
            // listed in OPTIONS leaves no button checked.
            if (OPTIONS[i].equals(reminderPrefs.getString("option", "5"))) {
                options.check(OPTION_IDS[i]);
            }
        }
        // The listener is attached only after the initial check, so restoring the saved choice
        // does not call setReminder and overwrite the stored time.
        options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < OPTION_IDS.length; i++) {
                    if (OPTION_IDS[i] == checkedId) {
                        setReminder(OPTIONS[i]);
                    }
                }
            }
        });
    }

    /**
     * Stores the option and the next reminder time, then lets the reminder receiver arm its alarm
     * (request code 1) for that time, which is still ahead.
     */
    private void setReminder(String option) {
        Calendar next = Calendar.getInstance();
        // Adds 24 hours per day from now; option "10" adds 240 hours.
        next.add(Calendar.HOUR, 24 * Integer.parseInt(option));
        reminderPrefs.edit().putString("option", option).apply();
        // The pattern mixes 24-hour HH with the a marker and uses the default locale; whatever
        // reads alarm_time back must parse it with the same pattern.
        reschedulePrefs.edit()
                .putString("alarm_time", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss a").format(next.getTime()))
                .putString("option", option)
                .apply();
        // The receiver is created here and run at once on the main thread, with this activity as
        // its Context.
        new NotificationBroadcastReceiver().onReceive(this, new Intent(this, NotificationBroadcastReceiver.class));
        showNextReminder();
    }

    private void showNextReminder() {
        // An empty or missing alarm_time means no reminder has been stored yet.
        String time = reschedulePrefs.getString("alarm_time", "");
        nextReminder.setText(time.equals("") ? "No reminder set" : "Next reminder: " + time);
    }

    /**
     * Named by MainActivity's getVerCode field; nothing calls it.
     */
    public static class GetVerCode {
    }
}
