/*
 * Checks shift reminders under Robolectric: saving a shift sets one alarm per chosen lead time, a
 * fired alarm posts a notification for the shift, boot sets the alarms again, and an alarm for a
 * deleted shift shows a toast instead. Alarms are fired by hand and the loopers drained, since
 * Robolectric only records scheduled alarms and posted work.
 */
package com.ralvevio.workroster;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.ralvevio.workroster.activities.MainActivity;
import com.ralvevio.workroster.activities.UpdateOrAddShiftActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Two days ahead, so a 09:00 start and both lead times before it lie after the current time.
     */
    private final String[] date = Roster.dateAndDay(2);

    /**
     * MainActivity runs first so its defaults exist; then the lead times are set in milliseconds:
     * 3600000 is one hour, 900000 fifteen minutes.
     */
    @Before
    public void chooseOneHourAndFifteenMinutes() {
        Robolectric.setupActivity(MainActivity.class).getSharedPreferences("Settings", 0).edit()
                .putStringSet("mslpNotifications", new HashSet<>(Arrays.asList("3600000", "900000"))).commit();
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Sends the alarm's PendingIntent as AlarmManager would, then drains the main and background
     * loopers so the receiver and any work it posts finish before the checks.
     */
    private static void fire(ScheduledAlarm alarm) throws Exception {
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        Roster.idleBackground();
    }

    @Test
    public void savedShiftGetsOneAlarmPerLeadTimeAndDeletedShiftsNoNotification() throws Exception {
        UpdateOrAddShiftActivity editor = Robolectric.buildActivity(UpdateOrAddShiftActivity.class,
                new Intent().putExtra("type", "add")).setup().get();
        // The shift's role is added through the editor's dialog before the shift is saved.
        editor.findViewById(R.id.btnAddBarAndRole).performClick();
        AlertDialog role = Roster.dialog();
        ((EditText) role.findViewById(R.id.etAddBarAndRole)).setText("Kitchen");
        Roster.press(role, DialogInterface.BUTTON_POSITIVE);
        ((EditText) editor.findViewById(R.id.etDate)).setText(date[0]);
        ((EditText) editor.findViewById(R.id.etStartTime)).setText("09:00");
        ((EditText) editor.findViewById(R.id.etEndTime)).setText("17:00");
        shadowOf(editor).clickMenuItem(R.id.action_create);

        // Start of the shift in epoch milliseconds, in the default time zone, to compare with the
        // trigger times.
        long start = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(date[0] + " 09:00").getTime();
        List<ScheduledAlarm> alarms = alarms();
        assertEquals(2, alarms.size());
        // The order of scheduled alarms is not relied on; the one-hour alarm is picked by its
        // trigger time.
        ScheduledAlarm hour = alarms.get(0).getTriggerAtMs() == start - 3600000 ? alarms.get(0) : alarms.get(1);
        ScheduledAlarm quarter = alarms.get(0) == hour ? alarms.get(1) : alarms.get(0);
        assertEquals(start - 3600000, hour.getTriggerAtMs());
        assertEquals(start - 900000, quarter.getTriggerAtMs());

        // Robolectric keeps the Intent that CreateNotifications reuses, not a copy as a device
        // does, so both alarms carry the extras of the last lead time set: 15 minutes.
        fire(quarter);
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("Shift starts in 15 minutes", shadowOf(notification).getContentTitle().toString());
        assertEquals("09:00 - 17:00, Kitchen", shadowOf(notification).getContentText().toString());
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Rebroadcasts copies of the hour alarm's intent with whenStarts set to 3600000 and
        // 7200000, to check the singular and plural titles.
        Intent alarm = shadowOf(hour.operation).getSavedIntent();
        String[] titles = {"Shift starts in 1 hour", "Shift starts in 2 hours"};
        for (int i = 0; i < titles.length; i++) {
            // The shift's row ID is the notification's ID, so each reminder replaces the last.
            context.sendBroadcast(new Intent(alarm).putExtra("whenStarts", 3600000 * (i + 1)));
            ShadowLooper.idleMainLooper();
            Roster.idleBackground();
            assertEquals(titles[i], shadowOf(notifications().get(0)).getContentTitle().toString());
        }

        // Removes row ID 1, the only shift stored, and clears the earlier notification so the
        // count reflects only what firing the hour alarm posts.
        new DatabaseHelper(context).deleteData(1);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        fire(hour);
        assertEquals(0, notifications().size());
        assertEquals("alarm received, shift not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bootCompletedSetsTheAlarmsAgain() {
        Roster.add(date[0], date[1], "09:00", "17:00", "Kitchen", "7:30", 150);
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        // Robolectric records the service start instead of running it, so BootService is created
        // and given a start command by hand; with two lead times and one stored shift it must set
        // two alarms.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BootService.class.getName(), service.getComponent().getClassName());

        Robolectric.buildService(BootService.class, service).create().startCommand(0, 1);
        Roster.idleBackground();
        assertEquals(2, alarms().size());
    }
}
