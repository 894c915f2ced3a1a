/*
 * Handles a shift reminder alarm by reading the shift's fields and the reminder offset from the
 * broadcast's extras, then looking the shift up in the database on a short-lived background
 * thread. If the shift is found, it posts a notification whose title says how long until the shift
 * starts and which opens MainActivity when tapped. Otherwise it shows a toast and logs the miss.
 * The shift's row ID doubles as the notification ID, so a later reminder for the same shift
 * replaces the earlier notification.
 */
package com.ralvevio.workroster.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.ralvevio.workroster.DatabaseHelper;
import com.ralvevio.workroster.R;
import com.ralvevio.workroster.activities.MainActivity;

import java.util.concurrent.TimeUnit;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d("TAG", "alarmReceived");

        String date = intent.getStringExtra("date");
        String day = intent.getStringExtra("day");
        String startTime = intent.getStringExtra("startTime");
        String endTime = intent.getStringExtra("endTime");
        String barAndRole = intent.getStringExtra("barAndRole");
        String totalHours = intent.getStringExtra("totalHours");
        String paidHours = intent.getStringExtra("paidHours");
        // A missing rate or pay extra reads as 0, and that value still takes part in the database
        // match.
        final Double rate = intent.getDoubleExtra("rate", 0);
        final Double pay = intent.getDoubleExtra("pay", 0);
        String shiftType = intent.getStringExtra("shiftType");
        String secondRate = intent.getStringExtra("secondRate");
        String selectedColour = intent.getStringExtra("selectedColour");
        // The offset in milliseconds before the shift starts, as set by CreateNotifications; it is
        // 0 if absent.
        int whenStartsInt = intent.getIntExtra("whenStarts", 0);

        HandlerThread handlerThread = new HandlerThread("database_helper");
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());

        // The database query runs on the handler thread, not on the thread calling onReceive.
        handler.post(() -> {
            DatabaseHelper mDatabaseHelper = new DatabaseHelper(context);
            Cursor data = mDatabaseHelper.getItemID(date, day, startTime, endTime, barAndRole, totalHours, paidHours,
                    rate, pay, shiftType, secondRate, selectedColour);
            int itemID = -1;
            // When several rows match, the last row's ID (column 0) is used.
            while (data.moveToNext()) {
                itemID = data.getInt(0);
            }
            data.close();
            if (itemID > -1) {
                String whenStarts;
                // Offsets of an hour or more show in whole hours, truncated: 5400000 ms gives "1
                // hour" and 7200000 gives "2 hours". Shorter offsets show in minutes, so 1800000
                // gives "30 minutes".
                if (whenStartsInt >= 3600000) {
                    long whenStartsLong = TimeUnit.MILLISECONDS.toHours(whenStartsInt);
                    if (whenStartsInt < 7200000) {
                        whenStarts = whenStartsLong + " hour";
                    } else {
                        whenStarts = whenStartsLong + " hours";
                    }
                } else {
                    long whenStartsLong = TimeUnit.MILLISECONDS.toMinutes(whenStartsInt);
                    whenStarts = whenStartsLong + " minutes";
                }
                NotificationCompat.Builder notification = new NotificationCompat.Builder(context);
                notification.setAutoCancel(true)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle("Shift starts in " + whenStarts)
                        .setContentText(startTime + " - " + endTime + ", " + barAndRole)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                Intent notificationIntent = new Intent(context, MainActivity.class);
                // Request code 0 with FLAG_UPDATE_CURRENT means every reminder shares one
                // PendingIntent for its tap action.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                notification.setContentIntent(pendingIntent);
                notificationManager.notify(itemID, notification.build());
            } else {
                Toast.makeText(context, "alarm received, shift not found", Toast.LENGTH_SHORT).show();
                Log.d("TAG", "no item ID");
            }
            mDatabaseHelper.close();
            // The lookup is done, so the thread is let go.
            handlerThread.quitSafely();
        });
    }
}
