/*
 * Turns a Los Angeles timestamp string into the device's local time and format, using one
 * formatter bound to each zone; the class also holds fixed note strings as public constants.
 */
package miravex.com.smartcontactmanager.app;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class LessonForInApp {

    public static final String lesson = "Need to add snackbar in smart contact manager";
    public  static  final String lesson3 = "Simple Animation in for api 15 to 20";
    public  static  final String l1 = "Need to add the follwing to enable the google analytic traker as I am removing it";
    public static final String lesson5 = "Need to add on Ontouch in the change ratio";
    public static final String lesson6 = "disable the app_tracker.xml file in android some screen disabled";
    public static String timezone = "date time zone in backup history";
    public static final String lessin3 = "Toolbar issue";

    public void runner_time()
    {
        TimeZone tZone =  TimeZone.getTimeZone("America/Los_Angeles"); // It will give you UTC-8 PST
    }

    private static String convert_to_local_date(String dateMic) throws ParseException {
        SimpleDateFormat localDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Fixing the parse zone reads the input as Los Angeles wall-clock time, so the parsed Date
        // is an absolute instant whatever the device zone is.
        localDateFormat.setTimeZone( TimeZone.getTimeZone("America/Los_Angeles"));
        // Throws ParseException when the text does not match the pattern.
        Date parsedLocalDate = localDateFormat.parse(dateMic);
        SimpleDateFormat parsedDateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm");
        // Example: a winter input at 10:00:00 (UTC-8) is 18:00 UTC, so a device set to UTC prints
        // 18:00 with the month first and seconds dropped.
        parsedDateFormat.setTimeZone(TimeZone.getDefault());
        String inst = parsedDateFormat.format(parsedLocalDate);

        return  inst;
    }
}
