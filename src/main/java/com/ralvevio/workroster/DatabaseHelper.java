/*
 * Keeps one SQLite database file with three tables: shifts, saved bar-and-role entries, and
 * notifications tied to a shift by that shift's row ID. Shifts go in through addData and come back
 * whole through getData. addNotificationData and getNotificationItemID locate a shift by matching
 * its stored fields in getItemID, so a shift must be inserted before its notification can be
 * linked. Every returned Cursor is owned by the caller, who must close it. Queries are built by
 * string concatenation, with single quotes doubled where text values are embedded.
 */
package com.ralvevio.workroster;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "DatabaseHelper";

    private static final String TABLE_NAME = "my_shifts_table";
    private static final String COL0 = "ID";
    private static final String COL1 = "DATE";
    private static final String COL2 = "DAY";
    private static final String COL3 = "STARTTIME";
    private static final String COL4 = "ENDTIME";
    private static final String COL5 = "BARANDROLE";
    private static final String COL6 = "TOTALHOURS";
    private static final String COL7 = "PAIDHOURS";
    private static final String COL8 = "RATE";
    private static final String COL9 = "PAY";
    private static final String COL10 = "SHIFTTYPE";
    private static final String COL11 = "NOTES";
    private static final String COL12 = "SECONDRATE";
    private static final String COL13 = "SELECTEDCOLOUR";

    private static final String BAR_AND_ROLE_TABLE_NAME = "bar_and_role_table";
    private static final String ADDBARANDROLE = "ADDBARANDROLE";

    private static final String NOTIFICATION_TABLE_NAME = "notification_table";
    private static final String SHIFTID = "SHIFTID";
    private static final String NOTIFICATIONID = "NOTIFICATIONID";
    private static final String WHENSTARTS = "WHENSTARTS";

    // Name the database:
    private static final String DATABASE_NAME = "MyShifts2.db";


    public DatabaseHelper(Context context) {
        // Version 1; raising this number runs onUpgrade on existing installs, which wipes every
        // table.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order sets the positional indexes readers use: ID is 0, DATE is 1 and so on up to
        // SELECTEDCOLOUR at 13, which is how BootService reads each row with getString(1) to
        // getString(13).
        String createTable = "CREATE TABLE " + TABLE_NAME + "(" + COL0 + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                COL1 + " TEXT," + COL2 + " TEXT," + COL3 + " TEXT," + COL4 + " TEXT," + COL5 + " TEXT," + COL6 + " TEXT," +
                COL7 + " TEXT," + COL8 + " INTEGER," + COL9 + " INTEGER," + COL10 + " TEXT," + COL11 + " TEXT," + COL12 + " TEXT," +
                COL13 + " TEXT" + ");";

        String createBarAndRoleTable = "CREATE TABLE " + BAR_AND_ROLE_TABLE_NAME + "(" + COL0 + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                ADDBARANDROLE + " TEXT" + ");";

        // SHIFTID holds the ID of a row in the shifts table; it is declared TEXT, and lookups
        // compare it against a quoted value.
        String createNotificationTable = "CREATE TABLE " + NOTIFICATION_TABLE_NAME + "(" + COL0 + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                SHIFTID + " TEXT," + NOTIFICATIONID + " INTEGER," + WHENSTARTS + " INTEGER" + ");";

        db.execSQL(createTable);
        db.execSQL(createBarAndRoleTable);
        db.execSQL(createNotificationTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table is dropped before onCreate rebuilds the schema, so any version change erases
        // all shifts, roles and notifications.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + BAR_AND_ROLE_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + NOTIFICATION_TABLE_NAME);
        onCreate(db);
    }

    // Add data to the database:
    public boolean addData(String Date, String Day, String StartTime, String EndTime, String BarAndRole,
                           String TotalHours, String PaidHours, double Rate, double Pay, String ShiftType, String Notes, String SecondRate, String SelectedColour) {
        // Create the database and prepare to input the items into the columns:
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        // Assign the information which was passed into the function to each column:
        contentValues.put(COL1, Date);
        contentValues.put(COL2, Day);
        contentValues.put(COL3, StartTime);
        contentValues.put(COL4, EndTime);
        contentValues.put(COL5, BarAndRole);
        contentValues.put(COL6, TotalHours);
        contentValues.put(COL7, PaidHours);
        contentValues.put(COL8, Rate);
        contentValues.put(COL9, Pay);
        contentValues.put(COL10, ShiftType);
        contentValues.put(COL11, Notes);
        contentValues.put(COL12, SecondRate);
        contentValues.put(COL13, SelectedColour);

        // -1 is returned when the insertion fails:
        long result = db.insert(TABLE_NAME, null, contentValues);
        // SQLiteDatabase.insert returns the new row ID on success and -1 on failure, so the result
        // is reduced to a boolean here.
        if (result == -1) {
            return false;
        } else {
            return true;
        }
    }

    public boolean addBarAndRoleData(String barRole) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put(ADDBARANDROLE, barRole);

        long result = db.insert(BAR_AND_ROLE_TABLE_NAME, null, contentValues);
        if (result == -1) {
            return false;
        } else {
            return true;
        }
    }

    public boolean addNotificationData(String Date, String Day, String StartTime, String EndTime, String BarAndRole,
                           String TotalHours, String PaidHours, double Rate, double Pay, String ShiftType, String SecondRate, String SelectedColour, int NotificationID, int WhenStarts) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        // Obtain the ID of the matching shift, and add it to the notification table:
        Cursor data = getItemID(Date, Day, StartTime, EndTime, BarAndRole, TotalHours, PaidHours, Rate, Pay, ShiftType, SecondRate, SelectedColour);
        // -1 means no shift matched; AUTOINCREMENT IDs start at 1, so any real match is greater.
        int itemID = -1;
        // If several identical shifts exist, the loop keeps the ID from the last row the cursor
        // returns.
        while(data.moveToNext()) {
            itemID = data.getInt(0);
        }
        data.close();
        // The three notification columns are filled only when a shift was found; with no match the
        // values stay empty.
        if(itemID > -1) {
            contentValues.put(SHIFTID, itemID);
            contentValues.put(NOTIFICATIONID, NotificationID);
            contentValues.put(WHENSTARTS, WhenStarts);
        }

        // -1 is returned when the insertion fails:
        long result = db.insert(NOTIFICATION_TABLE_NAME, null, contentValues);
        if (result == -1) {
            return false;
        } else {
            return true;
        }
    }

    // Return the whole shifts table to the calling function when called:
    public Cursor getData() {
        // The caller must close the returned cursor; BootService does so after reading every row.
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_NAME;
        Cursor data = db.rawQuery(query, null);
        return data;
    }


    public Cursor getBarAndRoleData() {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + BAR_AND_ROLE_TABLE_NAME;
        Cursor data = db.rawQuery(query, null);
        return data;
    }

    // Doubles single quotes so the value can sit inside an SQL string literal:
    private static String escape(String value) {
        // String.valueOf turns null into the text "null", so a null field matches only the stored
        // word null and never SQL NULL; a value such as it's becomes it''s.
        return String.valueOf(value).replace("'", "''");
    }

    public Cursor getItemID(String Date, String Day, String StartTime, String EndTime, String BarAndRole,
                         String TotalHours, String PaidHours, double Rate, double Pay, String ShiftType, String SecondRate, String SelectedColour) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Every shift column except NOTES takes part in the match, so two shifts differing only in
        // notes resolve to the same ID. Rate and Pay are appended without escaping, using Java's
        // double formatting (12.5 gives '12.5', 12 gives '12.0'), and are compared as quoted text.
        String query = "SELECT " + COL0 + " FROM " + TABLE_NAME + " WHERE " + COL1 + " = '" + escape(Date) + "' AND " + COL2 + " = '" +
                escape(Day) + "' AND " + COL3 + " = '" + escape(StartTime) +  "' AND " + COL4 + " = '" + escape(EndTime) + "' AND " + COL5 + " = '" + escape(BarAndRole) +
                "' AND " + COL6 + " = '" + escape(TotalHours) +  "' AND " + COL7 + " = '" + escape(PaidHours) + "' AND " + COL8 + " = '" + Rate +
                "' AND " + COL9 + " = '" + Pay + "' AND " + COL10 + " = '" + escape(ShiftType) + "' AND " + COL12 + " = '" + escape(SecondRate) + "' AND "
                + COL13 + " = '" + escape(SelectedColour) + "'";
        Cursor data = db.rawQuery(query, null);
        // Logs the cursor together with the full query text, which includes all the shift's
        // values.
        Log.d(TAG, data + " " + query);
        return data;
    }

    public Cursor getNotificationItemID(String Date, String Day, String StartTime, String EndTime, String BarAndRole,
                            String TotalHours, String PaidHours, double Rate, double Pay, String ShiftType, String SecondRate, String SelectedColour) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The shift ID is found first with getItemID and then used to select that shift's
        // notification rows.
        Cursor data = getItemID(Date, Day, StartTime, EndTime, BarAndRole, TotalHours, PaidHours, Rate, Pay, ShiftType, SecondRate, SelectedColour);
        int itemID = -1;
        Cursor notificationData = null;
        while (data.moveToNext()) {
            itemID = data.getInt(0);
        }
        data.close();
        // When no shift matches, notificationData stays null, so callers must check for null
        // before using the result.
        if (itemID > -1) {
            // itemID is quoted so it compares as text against the TEXT SHIFTID column.
            String query = "SELECT * FROM " + NOTIFICATION_TABLE_NAME + " WHERE " + SHIFTID + " = '" + itemID + "'";
            notificationData = db.rawQuery(query, null);
        }
        return notificationData;
    }

    // Delete a shift from the database by its ID:
    public void deleteData(int ID) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Only the shift row is removed; notification rows whose SHIFTID points at it are not
        // touched here.
        String query = "DELETE FROM " + TABLE_NAME + " WHERE " + COL0 + " = '" + ID + "'";
        db.execSQL(query);
    }

    public void deleteBarAndRoleData(String barAndRole) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Quotes are doubled inline instead of through escape, so a null barAndRole throws
        // NullPointerException here rather than becoming "null".
        String query = "DELETE FROM " + BAR_AND_ROLE_TABLE_NAME + " WHERE " + ADDBARANDROLE + " = '" + barAndRole.replace("'", "''") + "'";
        db.execSQL(query);
    }

    public void deleteNotificationData(int notificationID) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every notification row carrying this NOTIFICATIONID, whichever shift it belongs
        // to.
        String query = "DELETE FROM " + NOTIFICATION_TABLE_NAME + " WHERE " + NOTIFICATIONID + " = '" + notificationID + "'";
        db.execSQL(query);
    }
}
