/*
 * Re-arms or advances a single backup reminder alarm each time this receiver gets a broadcast,
 * working from the alarm text and option saved in the "reschedule" preferences. onReceive parses
 * the saved time. While that time is still ahead, it cancels and sets again the exact alarm aimed
 * at NotificationBroadcastReceiver. Once the time has passed, it posts a "Do contact backup"
 * notification through fireNotification for a logged-in user. It then sets the next alarm 5, 10,
 * 15 or 30 days from now according to the saved option and writes the new time back. Every alarm
 * uses request code RQS_1 and the same target, so each new alarm replaces the previous one instead
 * of adding another.
 */
package miravex.com.smartcontactmanager.BACKUP_HISTORY;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import miravex.com.smartcontactmanager.HELPER_FILES.Constants;
import miravex.com.smartcontactmanager.NOTIFICATION.NotificationAction;
import miravex.com.smartcontactmanager.NOTIFICATION.NotificationBroadcastReceiver;
import miravex.com.smartcontactmanager.R;

public class MyBootReceiver extends BroadcastReceiver {
    /**
     * Request code shared by every alarm PendingIntent here. PendingIntent matching ignores
     * extras, so each cancel and set addresses the same alarm whatever option it carries.
     */
    static final int RQS_1 = 1;

    Date parsedAlarmDate;
    SimpleDateFormat dateFormat;
    Calendar alarmTime;
    Calendar calendar;
    AlarmManager alarmManager;
    Intent alarmIntent;
    AlarmManager rescheduleAlarmManager;
    Intent rescheduleIntent;
    PendingIntent pendingIntent;
    PendingIntent reschedulePendingIntent;
    Date date;
    Date addedDate;
    String formattedTime = "";
    String alarmTimeText = "";
    String addedDateString = "";
    Calendar now;
    SharedPreferences reschedulePrefs;
    SharedPreferences.Editor reschedulePrefsEditor;
    SharedPreferences userDataPrefs;

    /**
     * A fixed id, so a new reminder replaces one still on screen instead of stacking beside it.
     */
    public int MY_NOTIFICATION_ID= 1;

    ArrayList<AlarmData> alarmDataArrayList;

    AlarmHandler alarmHandler;

    Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Kept in a field because fireNotification builds its intents and system services from it.
        mContext = context;
        alarmHandler = new AlarmHandler(mContext);
        alarmDataArrayList = alarmHandler.getAllRecords();

        // "reschedule" holds the whole alarm state: alarm_time as formatted text and option as a
        // number in text.
        reschedulePrefs = context.getSharedPreferences("reschedule", Context.MODE_PRIVATE);
        alarmTimeText = reschedulePrefs.getString("alarm_time", "");




        // With no saved alarm_time, no alarm is known and the receiver returns without doing
        // anything.
        if(!alarmTimeText.equals("")){

            // Taken once before parsing; both branches below compare against this moment.
            now = Calendar.getInstance();




            alarmTime = Calendar.getInstance();


            // HH is the 24-hour hour and a is the AM/PM marker. The same pattern reads the stored
            // text here and writes the new text in the switch, so the two stay readable by each
            // other. Formatting uses the default locale, so the written marker may be that
            // locale's own word.
            dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss a");
            // The afternoon marker of the language the text is written in, beside the English one.
            String pmMarker = dateFormat.getDateFormatSymbols().getAmPmStrings()[Calendar.PM];

            try {

                // Text that does not fit the pattern throws ParseException, which the catch below
                // takes, so no alarm is touched.
                parsedAlarmDate = dateFormat.parse(alarmTimeText);


                //get index of the space before the time
                int a = alarmTimeText.indexOf(" ");
                //get text from that space on
                String alarmTimeText2 = alarmTimeText.substring(a);
                //replace whitespace
                alarmTimeText2 = alarmTimeText2.replace(" ", "");

                //get first two char of the string
                String firstTwo2 = alarmTimeText2.substring(0, 2);


                alarmTime.setTime(parsedAlarmDate);
                // The hour of day is re-read from the first two characters after the first space,
                // with spaces removed. For " 14:30:00 PM" the text becomes "14:30:00PM" and the
                // hour is 14. This relies on a two-digit hour directly after the date.
                alarmTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(firstTwo2));
                formattedTime = dateFormat.format(parsedAlarmDate);


                // compareTo orders by milliseconds, and computing them also rebuilds the
                // calendar's 12-hour and AM_PM fields from the hour just set. A time exactly equal
                // to now matches neither branch, and nothing is done.
                if (alarmTime.compareTo(now) > 0) {
                    //cancel previous alarm:



                    rescheduleAlarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
                    rescheduleIntent = new Intent(mContext, NotificationBroadcastReceiver.class);
                    // Copies the stored option into the alarm, so NotificationBroadcastReceiver
                    // sees the same option when it fires.
                    rescheduleIntent.putExtra("option", reschedulePrefs.getString("option", ""));
                    reschedulePendingIntent = PendingIntent.getBroadcast(mContext, RQS_1, rescheduleIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    // Cancelling the alarm and then the PendingIntent itself clears any earlier
                    // registration, so the getBroadcast below starts from a fresh one.
                    rescheduleAlarmManager.cancel(reschedulePendingIntent);
                    reschedulePendingIntent.cancel();


                    rescheduleAlarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
                    reschedulePendingIntent = PendingIntent.getBroadcast(mContext, RQS_1, rescheduleIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    // The half of the day comes from the marker in the stored text, English in
                    // upper or lower case or the language's own; anything else counts as AM.
                    if(alarmTimeText.contains("PM") || alarmTimeText.contains("pm") || alarmTimeText.contains(pmMarker)){
                        // do in PM mode
                        alarmTime.set(Calendar.AM_PM, Calendar.PM);
                    }
                    else{
                        //Do in AM mode
                        alarmTime.set(Calendar.AM_PM, Calendar.AM);

                    }
                    formattedTime = ""+alarmTime.get(Calendar.DATE);


                    // After the AM_PM set above, the calendar keeps its 12-hour hour and takes the
                    // half of day from the marker. A stored 14 with PM stays 14:00, while with an
                    // AM marker it becomes 02:00.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                    {
                        // Below API 19, set already fires at the requested time.
                        rescheduleAlarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), reschedulePendingIntent);
                    }
                    else
                    {
                        // From API 19, set may be deferred by the system, so setExact is used to
                        // keep the requested time.
                        rescheduleAlarmManager.setExact(AlarmManager.RTC_WAKEUP,alarmTime.getTimeInMillis(),reschedulePendingIntent);
                    }

                    // Writes the same time and option back, so the stored state matches the alarm
                    // just set.
                    reschedulePrefsEditor = reschedulePrefs.edit();
                    reschedulePrefsEditor.putString("alarm_time", alarmTimeText);
                    reschedulePrefsEditor.putString("option", reschedulePrefs.getString("option", ""));
                    reschedulePrefsEditor.apply();
                }
                else if (alarmTime.compareTo(now) < 0) {


                    // The notification only shows for a user marked logged in under "userData".
                    // The rescheduling below runs either way.
                    userDataPrefs = mContext.getSharedPreferences("userData", Context.MODE_PRIVATE);
                    boolean isLogin = userDataPrefs.getBoolean("isLogin", false);

                    if(isLogin){
                        fireNotification();
                    }

                    //get which option is selected

                    int rescheduleOption = Integer.parseInt(reschedulePrefs.getString("option", ""));


                    // Only 5, 10, 15 and 30 set a new alarm. Any other number leaves no alarm
                    // pending and the stored time unchanged.
                    switch (rescheduleOption){
                        // Each case follows the same steps: cancel the old alarm, build a new
                        // PendingIntent with its option, add the matching hours to now, save the
                        // new text and option, then set the alarm.
                        case 5:
                            //cancelling previous operation and setting again according to reschedule option
                            alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
                            //create alarm intent and put option as extra
                            alarmIntent = new Intent(mContext, NotificationBroadcastReceiver.class);
                            alarmIntent.putExtra("option", "5");

                            pendingIntent = PendingIntent.getBroadcast(mContext, RQS_1, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            alarmManager.cancel(pendingIntent);
                            pendingIntent.cancel();

                            //adding 5 days ahead

                            alarmIntent = new Intent(mContext, NotificationBroadcastReceiver.class);
                            alarmIntent.putExtra("option", "5");

                            // Built after the cancel so it is a new registration carrying option
                            // "5" for the next firing.
                            pendingIntent = PendingIntent.getBroadcast(mContext, RQS_1, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                            //add additional 5 days in alarm time
                            // get a calendar instance, which defaults to "now"
                            alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);

                            // The next time counts from now, not from the stored time. If the
                            // broadcast arrives a day late, the next alarm is still 120 hours
                            // after the moment this ran.
                            calendar = Calendar.getInstance();
                            dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss a");
                            date = dateFormat.parse(alarmTimeText);

                            formattedTime = dateFormat.format(date);
                            // Calendar.HOUR added as 120 hours is 5 days of 24 hours;
                            // normalization carries it into the day and month fields.
                            calendar.add(Calendar.HOUR, 120); //increment of 120(5 days) to current hour
                            addedDate = calendar.getTime();
                            // Saved in the same pattern, so the next broadcast can parse it at the
                            // top of onReceive.
                            addedDateString = dateFormat.format(addedDate);
                            reschedulePrefs = mContext.getSharedPreferences("reschedule", Context.MODE_PRIVATE);
                            reschedulePrefsEditor = reschedulePrefs.edit();
                            reschedulePrefsEditor.putString("alarm_time", addedDateString);
                            reschedulePrefsEditor.putString("option", "5");
                            reschedulePrefsEditor.apply();


                            // Keeps the half of the day named in the new alarm text just saved, so
                            // the alarm fires at the time stored.
                            if(addedDateString.contains("PM") || addedDateString.contains("pm") || addedDateString.contains(pmMarker)){
                                // do in PM mode
                                calendar.set(Calendar.AM_PM, Calendar.PM);
                            }
                            else{
                                //Do in AM mode
                                calendar.set(Calendar.AM_PM, Calendar.AM);

                            }


                            formattedTime = ""+calendar.get(Calendar.DATE);


                            // The marker checked above was formatted from this same calendar, so
                            // setting AM_PM matches its current half of day and leaves the time at
                            // now plus 120 hours.
                            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                            {
                                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                            }
                            else
                            {
                                alarmManager.setExact(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),pendingIntent);
                            }

                            break;
                        // Same steps as option 5 with 240 hours. It reuses the dateFormat created
                        // before the try, which has the same pattern.
                        case 10:
                            //cancelling previous operation and setting again according to reschedule option
                            alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
                            //create alarm intent and put option as extra
                            alarmIntent = new Intent(mContext, NotificationBroadcastReceiver.class);
                            alarmIntent.putExtra("option", "10");

                            pendingIntent = PendingIntent.getBroadcast(mContext, RQS_1, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            alarmManager.cancel(pendingIntent);
                            pendingIntent.cancel();

                            //adding 10 days ahead

                            alarmIntent = new Intent(mContext, NotificationBroadcastReceiver.class);
                            alarmIntent.putExtra("option", "10");

                            // New registration after the cancel, carrying option "10" into the
                            // next firing.
                            pendingIntent = PendingIntent.getBroadcast(mContext, RQS_1, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                            //add additional 10 days in alarm time
                            // get a calendar instance, which defaults to "now"
                            alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);

                            calendar = Calendar.getInstance();
                            date = dateFormat.parse(alarmTimeText);
                            formattedTime = dateFormat.format(date);
                            // 240 hours is 10 days from now. If now is 09:00, the alarm lands at
                            // 09:00 ten days on.
                            calendar.add(Calendar.HOUR, 240); //increment of 240(10 days) to current hour

                            addedDate = calendar.getTime();
                            // Written back as text so the next broadcast re-reads this exact time.
                            addedDateString = dateFormat.format(addedDate);
                            reschedulePrefs = mContext.getSharedPreferences("reschedule", Context.MODE_PRIVATE);
                            reschedulePrefsEditor = reschedulePrefs.edit();
                            reschedulePrefsEditor.putString("alarm_time", addedDateString);
                            reschedulePrefsEditor.putString("option", "10");
                            reschedulePrefsEditor.apply();


                            if(addedDateString.contains("PM") || addedDateString.contains("pm") || addedDateString.contains(pmMarker)){
                                // do in PM mode
                                calendar.set(Calendar.AM_PM, Calendar.PM);
                            }
                            else{
                                //Do in AM mode
                                calendar.set(Calendar.AM_PM, Calendar.AM);

                            }


                            formattedTime = ""+calendar.get(Calendar.DATE);


                            // As in option 5: exact scheduling from API 19, plain set before it.
                            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                            {
                                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                            }
                            else
                            {
                                alarmManager.setExact(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),pendingIntent);
                            }

                            break;
                        // Same steps as option 5 with 360 hours.
                        case 15:
                            //cancelling previous operation and setting again according to reschedule option
                            alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
                            //create alarm intent and put option as extra
                            alarmIntent = new Intent(mContext, NotificationBroadcastReceiver.class);
                            alarmIntent.putExtra("option", "15");

                            pendingIntent = PendingIntent.getBroadcast(mContext, RQS_1, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            alarmManager.cancel(pendingIntent);
                            pendingIntent.cancel();

                            //adding 15 days ahead

                            alarmIntent = new Intent(mContext, NotificationBroadcastReceiver.class);
                            alarmIntent.putExtra("option", "15");

                            // New registration after the cancel, carrying option "15".
                            pendingIntent = PendingIntent.getBroadcast(mContext, RQS_1, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                            //add additional 15 days in alarm time
                            // get a calendar instance, which defaults to "now"
                            alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);

                            calendar = Calendar.getInstance();
                            date = dateFormat.parse(alarmTimeText);
                            formattedTime = dateFormat.format(date);
                            // 360 hours is 15 days of 24 hours from now.
                            calendar.add(Calendar.HOUR, 360); //increment of 360(15 days) to current hour

                            addedDate = calendar.getTime();
                            // Saved in the shared pattern for the next parse.
                            addedDateString = dateFormat.format(addedDate);
                            reschedulePrefs = mContext.getSharedPreferences("reschedule", Context.MODE_PRIVATE);
                            reschedulePrefsEditor = reschedulePrefs.edit();
                            reschedulePrefsEditor.putString("alarm_time", addedDateString);
                            reschedulePrefsEditor.putString("option", "15");
                            reschedulePrefsEditor.apply();


                            if(addedDateString.contains("PM") || addedDateString.contains("pm") || addedDateString.contains(pmMarker)){
                                // do in PM mode
                                calendar.set(Calendar.AM_PM, Calendar.PM);
                            }
                            else{
                                //Do in AM mode
                                calendar.set(Calendar.AM_PM, Calendar.AM);

                            }


                            formattedTime = ""+calendar.get(Calendar.DATE);


                            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                            {
                                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                            }
                            else
                            {
                                alarmManager.setExact(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),pendingIntent);
                            }

                            break;
                        // Same steps as option 5 with 720 hours.
                        case 30:
                            //cancelling previous operation and setting again according to reschedule option
                            alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
                            //create alarm intent and put option as extra
                            alarmIntent = new Intent(mContext, NotificationBroadcastReceiver.class);
                            alarmIntent.putExtra("option", "30");

                            pendingIntent = PendingIntent.getBroadcast(mContext, RQS_1, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            alarmManager.cancel(pendingIntent);
                            pendingIntent.cancel();

                            //adding 30 days ahead

                            alarmIntent = new Intent(mContext, NotificationBroadcastReceiver.class);
                            alarmIntent.putExtra("option", "30");
                            // New registration after the cancel, carrying option "30".
                            pendingIntent = PendingIntent.getBroadcast(mContext, RQS_1, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                            //add additional 30 days in alarm time
                            // get a calendar instance, which defaults to "now"
                            alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
                            calendar = Calendar.getInstance();
                            date = dateFormat.parse(alarmTimeText);
                            formattedTime = dateFormat.format(date);
                            // 720 hours is 30 days of 24 hours, not one calendar month. From the
                            // 1st of a 31-day month it lands on the 31st at the same hour.
                            calendar.add(Calendar.HOUR, 720); //increment of 720(30 days) to current hour
                            addedDate = calendar.getTime();
                            // Saved in the shared pattern for the next parse.
                            addedDateString = dateFormat.format(addedDate);
                            reschedulePrefs = mContext.getSharedPreferences("reschedule", Context.MODE_PRIVATE);
                            reschedulePrefsEditor = reschedulePrefs.edit();
                            reschedulePrefsEditor.putString("alarm_time", addedDateString);
                            reschedulePrefsEditor.putString("option", "30");
                            reschedulePrefsEditor.apply();


                            if(addedDateString.contains("PM") || addedDateString.contains("pm") || addedDateString.contains(pmMarker)){
                                // do in PM mode
                                calendar.set(Calendar.AM_PM, Calendar.PM);
                            }
                            else{
                                //Do in AM mode
                                calendar.set(Calendar.AM_PM, Calendar.AM);

                            }

                            formattedTime = ""+calendar.get(Calendar.DATE);

                            // As in the other cases: exact scheduling from API 19, plain set
                            // before it.
                            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                            {
                                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                            }
                            else
                            {
                                alarmManager.setExact(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),pendingIntent);
                            }

                            break;
                    }//ends switch
                }//ends else


            }
            catch (ParseException e) {
                // A parse failure only prints the stack trace. The stored state and any pending
                // alarm stay as they were.
                e.printStackTrace();
            }

        }
    }



    /**
     * Posts the reminder under MY_NOTIFICATION_ID with the default notification sound. Tapping it
     * opens NotificationAction and, through auto cancel, removes it.
     */
    private void fireNotification() {

        // Uri to the default ringtone
        Uri alert = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);

        String appName = Constants.APP_NAME;

        Intent intent1 = new Intent(mContext, NotificationAction.class);
        // Request code 0 with no update flag. The immutable intent opens the activity as built
        // here.
        PendingIntent pIntent1 = PendingIntent.getActivity(mContext, 0, intent1, PendingIntent.FLAG_IMMUTABLE);

        // Build notification
        Notification noti;
        // Built from mContext, so onReceive must set that field before calling this.
        Notification.Builder builder = new Notification.Builder(mContext)
                .setContentTitle(appName)
                .setContentIntent(pIntent1)
                .setContentText("Do contact backup")
                .setAutoCancel(true)
                .setSound(alert)
                .setSmallIcon(getNotificationIcon());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel that MainActivity.notificationrrec() creates.
            builder.setChannelId("MyNotificaion");
        }
        // build() only exists from API 16, so older versions use getNotification.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            noti = builder.getNotification();
            notificationManager.notify(MY_NOTIFICATION_ID, noti);
        } else {
            noti = builder.build();
            notificationManager.notify(MY_NOTIFICATION_ID, noti);
        }
    }

    /**
     * Picks the small icon by API level: the platform contact card drawable from API 21, the app's
     * launcher drawable before it.
     */
    private int getNotificationIcon() {

        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? android.R.drawable.sym_contact_card : R.drawable.ic_launcher12;
    }

}
