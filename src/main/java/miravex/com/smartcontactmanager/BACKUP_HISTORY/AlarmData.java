package miravex.com.smartcontactmanager.BACKUP_HISTORY;

/**
 * One resend record of AlarmHandler: a backup id, its send count and the time the daily limit
 * ends.
 */
public class AlarmData {

    private String backup_id = "";
    private String count = "";
    private String alarm_fire_time = "";

    public String getBackup_id() {
        return backup_id;
    }

    public void setBackup_id(String backup_id) {
        this.backup_id = backup_id;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getAlarm_fire_time() {
        return alarm_fire_time;
    }

    public void setAlarm_fire_time(String alarm_fire_time) {
        this.alarm_fire_time = alarm_fire_time;
    }
}
