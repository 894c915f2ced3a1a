/*
 * Schedules and cancels the reminder alarms for one shift. setNotifications turns the shift's date
 * and start time into a moment in time. For a future shift, it reads the reminder offsets from the
 * "Settings" preferences, schedules one AlarmReceiver broadcast per offset, and records each
 * alarm's ID and offset in the database. removeNotifications reads those records back for the same
 * shift fields, rebuilds matching PendingIntents to cancel the alarms, and deletes the records.
 * Both methods match the shift by its full set of fields, so removal must be called with the
 * values used when scheduling.
 */
package com.ralvevio.workroster.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;

import com.ralvevio.workroster.DatabaseHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

public class CreateNotifications{

    /**
     * Used for system services, preferences and database access, and as the owner of each
     * PendingIntent.
     */
    private Context mContext;

    public CreateNotifications(Context context){
        mContext = context;
    }

    public void setNotifications(String date, String day, String startTime, String endTime, String barAndRole, String totalHours, String paidHours,
                                 double rate,  double pay, String shiftType, String notes, String secondRate, String selectedColour){
        // The date must be day/month/year and the time hours:minutes, matching the pattern below;
        // anything else throws ParseException and no alarm is set.
        String notificationDateString = date + " " + startTime;
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(mContext, AlarmReceiver.class);
        Date notificationDate;
        int whenStarts;
        long currentTimeMillis = System.currentTimeMillis();
        int id;

        try {
            // The cast keeps only the low 32 bits of the current time, so this base may be
            // negative. Adding each distinct offset to it still gives each of this call's alarms
            // its own request code.
            id = (int) currentTimeMillis;
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            notificationDate = dateFormat.parse(notificationDateString);
            long shiftTimeInMillis = notificationDate.getTime();		//milliseconds time of shift
            Calendar cal = Calendar.getInstance();
            long currentDateTime = cal.getTimeInMillis();
            int notificationID;

            // Shifts whose start isn't after now get no alarms.
            if(shiftTimeInMillis > currentDateTime) {

                //get notifications if it exists
                SharedPreferences sharedPreferences = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
                // Offsets are stored as strings holding milliseconds before the start. Entries
                // that aren't whole numbers are skipped by testString.
                Set<String> notifications = sharedPreferences.getStringSet("mslpNotifications", null);

                if (notifications != null) {
                    for (String s : notifications) {
                        if (testString(s)) {
                            whenStarts = Integer.parseInt(s);
                            // One Intent is reused and its extras are overwritten on each pass.
                            // The distinct request code keeps each alarm separate, and
                            // FLAG_UPDATE_CURRENT loads the current extras into it.
                            intent.putExtra("whenStarts", whenStarts);
                            notificationID = id + whenStarts;
                            intent.putExtra("date", date);
                            intent.putExtra("day", day);
                            intent.putExtra("startTime", startTime);
                            intent.putExtra("endTime", endTime);
                            intent.putExtra("barAndRole", barAndRole);
                            intent.putExtra("totalHours", totalHours);
                            intent.putExtra("paidHours", paidHours);
                            intent.putExtra("rate", rate);
                            intent.putExtra("pay", pay);
                            intent.putExtra("shiftType", shiftType);
                            intent.putExtra("notes", notes);
                            intent.putExtra("secondRate", secondRate);
                            intent.putExtra("selectedColour", selectedColour);

                            // The ID and offset are stored so that removeNotifications can rebuild
                            // the same PendingIntent later.
                            DatabaseHelper mDatabaseHelper = new DatabaseHelper(mContext);
                            mDatabaseHelper.addNotificationData(date, day, startTime, endTime, barAndRole, totalHours, paidHours, rate, pay,
                                    shiftType, secondRate, selectedColour, notificationID, whenStarts);

                            Log.d("TAG", "setting notificationID" + notificationID);
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            // From Android M on, setAndAllowWhileIdle lets the alarm fire during
                            // Doze. The trigger is the shift start minus the offset, so an 18:00
                            // shift with 1800000 fires at 17:30.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, shiftTimeInMillis - whenStarts, pendingIntent);
                            } else {
                                alarmManager.set(AlarmManager.RTC_WAKEUP, shiftTimeInMillis - whenStarts, pendingIntent);
                            }
                        }
                    }
                }
            }
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the string parses as an int; null, or text such as "30m", gives
     * false.
     */
    private static boolean testString(String number){

        boolean isInteger = false;

        try {
            Integer.parseInt(number);
            isInteger = true;
        }

        catch (Exception e)
        {

        }
        return isInteger;

    }

    /**
     * The parameters mirror setNotifications, but notes only goes into the extras and plays no
     * part in the lookup.
     */
    public void removeNotifications(String date, String day, String startTime, String endTime, String barAndRole, String totalHours, String paidHours,
                                 double rate,  double pay, String shiftType, String notes, String secondRate, String selectedColour){
        String notificationDateString = date + " " + startTime;
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(mContext, AlarmReceiver.class);
        PendingIntent pendingIntent;
        Date notificationDate;
        Date currentDate;
        int whenStarts;
        int notificationID;

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            notificationDate = dateFormat.parse(notificationDateString);
            long shiftTimeInMillis = notificationDate.getTime();		//milliseconds time of shift
            Calendar cal = Calendar.getInstance();
            long currentDateTime = cal.getTimeInMillis();

            //if the shift hasn't passed
            if(shiftTimeInMillis > currentDateTime) {

                //notificationDate.toString() is alarm time
                //current date is current time
                currentDate = cal.getTime();
                Log.d("ContentValues", shiftTimeInMillis + " alarm time " + notificationDate.toString());
                Log.d("ContentValues", currentDateTime + " current time " + currentDate.toString());

                DatabaseHelper mDatabaseHelper = new DatabaseHelper(mContext);
                Cursor data = mDatabaseHelper.getNotificationItemID(date, day, startTime, endTime, barAndRole, totalHours, paidHours, rate, pay,
                        shiftType, secondRate, selectedColour);

                if (data != null) {
                    while (data.moveToNext()) {
                        // Column 2 holds the stored notification ID and column 3 the offset, as
                        // written by addNotificationData.
                        notificationID = data.getInt(2);
                        whenStarts = data.getInt(3);
                        intent.putExtra("whenStarts", whenStarts);
                        intent.putExtra("date", date);
                        intent.putExtra("day", day);
                        intent.putExtra("startTime", startTime);
                        intent.putExtra("endTime", endTime);
                        intent.putExtra("barAndRole", barAndRole);
                        intent.putExtra("totalHours", totalHours);
                        intent.putExtra("paidHours", paidHours);
                        intent.putExtra("rate", rate);
                        intent.putExtra("pay", pay);
                        intent.putExtra("shiftType", shiftType);
                        intent.putExtra("notes", notes);
                        intent.putExtra("secondRate", secondRate);
                        intent.putExtra("selectedColour", selectedColour);

                        // Cancelling needs an equal PendingIntent, meaning the same receiver class
                        // and the stored request code. Extras aren't part of that match.
                        pendingIntent = PendingIntent.getBroadcast(mContext, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        try {
                            Log.d("TAG", "cancel notificationID " + notificationID);
                            Log.d("TAG", "cancel whenStarts " + whenStarts);
                            alarmManager.cancel(pendingIntent);
                            // Cancelling the PendingIntent as well means a later getBroadcast with
                            // this code creates a fresh one.
                            pendingIntent.cancel();
                        }
                        catch (Exception e){
                            Log.d("ContentValues", "AlarmManager update was not canceled. " + e.toString());
                        }
                        // The record is deleted even if cancelling threw.
                        mDatabaseHelper.deleteNotificationData(notificationID);
                    }
                    data.close();
                }
                mDatabaseHelper.close();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
