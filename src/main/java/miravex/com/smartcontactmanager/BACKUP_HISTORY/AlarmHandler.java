/*
 * Keeps backup reminder records in a local SQLite table "forgotData" with three text columns
 * (backup id, count, alarm fire time) and turns rows into AlarmData objects and back. syncDatabase
 * is the bulk entry point. It checks each record's backup id with checkExists, rewrites matching
 * rows through updateOTP and inserts the rest in one batch through insertChat. The table has no
 * key or unique constraint, so the id-based calls in syncDatabase, getSingleRecord, updateOTP and
 * delete act on every row that shares that id.
 */
package miravex.com.smartcontactmanager.BACKUP_HISTORY;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public class AlarmHandler extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "alarm";

    // Alarm table name
    private static final String TABLE_ALARM = "forgotData";

    // Alarm Table Columns names
    private static final String KEY_BACKUP_ID = "backup_id";
    private static final String KEY_COUNT = "count";
    private static final String KEY_ALARM_FIRE_TIME = "alarm_fire_time";

    public AlarmHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    /**
     * Returns true when at least one row holds item in column col. item is bound as a query
     * parameter, but col is joined into the SQL text, so it must name one of the table's columns
     * or the query fails.
     */
    public boolean checkExists(String col, String item)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("Select * from forgotData where " + col + " = ?", new String[]{String.valueOf(item)});
        if (cursor.getCount() <= 0){
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    // updates existing records and inserts the new ones
    public void syncDatabase(List<AlarmData> arraylist) {
        // New records are gathered here and inserted after the loop, since lookups only see rows
        // already in the table. A new id that appears twice in the list is therefore inserted
        // twice.
        ArrayList<AlarmData> arrListInsert = new ArrayList<AlarmData>();
        for (AlarmData ticket : arraylist) {
            if (checkExists("backup_id", ticket.getBackup_id())) {

                updateOTP(ticket);
            } else {
                arrListInsert.add(ticket);
            }
        }
        insertChat(arrListInsert);
    }



    public boolean insertChat(ArrayList<AlarmData> arrayData) {
        SQLiteDatabase db = this.getWritableDatabase();
        String sqlOffer = "INSERT INTO " + TABLE_ALARM + "(backup_id, count, alarm_fire_time) VALUES (?,?,?);";
        SQLiteStatement statement = db.compileStatement(sqlOffer);
        // One compiled statement is reused for every row, with clearBindings before each, inside
        // one transaction, so the batch is committed together. An empty list commits an empty
        // transaction and still returns true.
        db.beginTransaction();
        for (int i = 0; i < arrayData.size(); i++) {
            statement.clearBindings();
            AlarmData alarmData = arrayData.get(i);
            statement.bindString(1, alarmData.getBackup_id());
            statement.bindString(2, alarmData.getCount());
            statement.bindString(3, alarmData.getAlarm_fire_time());
            statement.execute();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        statement.close();
        return true;

    }


    /**
     * Overwrites all three columns of every row whose backup_id matches, writing the id back
     * unchanged. It returns true whatever number of rows changed, zero included.
     */
    public boolean updateOTP(AlarmData ticketData) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues args = new ContentValues();
        args.put(KEY_BACKUP_ID, ticketData.getBackup_id());
        args.put(KEY_COUNT, ticketData.getCount());
        args.put(KEY_ALARM_FIRE_TIME, ticketData.getAlarm_fire_time());

        db.update(TABLE_ALARM, args, KEY_BACKUP_ID + "  = ? " , new String[]{ticketData.getBackup_id()});
        return true;
    }


    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {

        // All three columns are TEXT, so count and fire time are stored exactly as the strings
        // AlarmData gives.
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_ALARM + "(" + KEY_BACKUP_ID + " TEXT, "
                + KEY_COUNT + " TEXT, "  + KEY_ALARM_FIRE_TIME + " TEXT)";

        db.execSQL(CREATE_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Any version change drops the table and all of its rows before creating it again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALARM);

        // Create tables again
        onCreate(db);
    }

    public ArrayList<AlarmData> getAllRecords() {
        SQLiteDatabase db = this.getWritableDatabase();

        ArrayList<AlarmData> list = new ArrayList<AlarmData>();
        Cursor c = db.rawQuery("select * from "+ TABLE_ALARM, null);
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        c.moveToFirst();
        while (c.isAfterLast() == false) {
            AlarmData sample = new AlarmData();
            sample.setBackup_id(c.getString(c.getColumnIndex(KEY_BACKUP_ID)));
            sample.setCount(c.getString(c.getColumnIndex(KEY_COUNT)));
            sample.setAlarm_fire_time(c.getString(c.getColumnIndex(KEY_ALARM_FIRE_TIME)));

            list.add(sample);
            c.moveToNext();
        }
        c.close();
        return list;

    }

    /**
     * Returns a list because several rows may share one backup_id. The list is empty when none
     * match.
     */
    public ArrayList<AlarmData> getSingleRecord(String id) {
        SQLiteDatabase db = this.getWritableDatabase();

        ArrayList<AlarmData> list = new ArrayList<AlarmData>();
        String getDistinctTickets = "SELECT * FROM " + TABLE_ALARM + " where " + KEY_BACKUP_ID + " = ?";
        Cursor c = db.rawQuery(getDistinctTickets, new String[]{String.valueOf(id)});
        c.moveToFirst();
        while (c.isAfterLast() == false) {
            AlarmData sample = new AlarmData();
            sample.setBackup_id(c.getString(c.getColumnIndex(KEY_BACKUP_ID)));
            sample.setCount(c.getString(c.getColumnIndex(KEY_COUNT)));
            sample.setAlarm_fire_time(c.getString(c.getColumnIndex(KEY_ALARM_FIRE_TIME)));

            list.add(sample);
            c.moveToNext();
        }
        c.close();
        return list;

    }

    /**
     * Removes every row with this backup_id. The value is bound as a parameter, not joined into
     * the SQL.
     */
    public void delete(String amt) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + TABLE_ALARM + " where " + KEY_BACKUP_ID + " = ?", new Object[]{amt});
    }
}
