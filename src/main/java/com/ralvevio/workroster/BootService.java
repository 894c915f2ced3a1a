package com.ralvevio.workroster;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;

import com.ralvevio.workroster.model.Shift;
import com.ralvevio.workroster.notifications.CreateNotifications;

import java.util.ArrayList;

/**
 * Recreates a notification for every stored shift. IntentService handles each intent on one worker
 * thread, so the database reads here run off the main thread.
 */
public class BootService extends IntentService {
    public BootService() {
        super("BootService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Obtain the database information:
        ArrayList<Shift> arrayOfShifts = new ArrayList<>();
        DatabaseHelper mDatabaseHelper = new DatabaseHelper(getApplicationContext());
        CreateNotifications mCreateNotifications = new CreateNotifications(getApplicationContext());

        // Extract the information from the database, and add it to an array list:
        Cursor data = mDatabaseHelper.getData();
        // With no rows, no notifications are set.
        if(data.getCount() != 0) {
            while (data.moveToNext()) {
                // Column 0 is the ID and is skipped. Indices 1 to 13 follow the column order in
                // DatabaseHelper.onCreate. RATE and PAY are read as text and parsed, so a null or
                // non-numeric value throws.
                Shift shift = new Shift(data.getString(1), data.getString(2), data.getString(3), data.getString(4),
                        data.getString(5), data.getString(6), data.getString(7), Double.valueOf(data.getString(8)),
                        Double.valueOf(data.getString(9)), data.getString(10), data.getString(11), data.getString(12),
                        data.getString(13));

                arrayOfShifts.add(shift);
            }
            // Every row is copied into the list, so the loop below works only from memory.

            // Create all the notifications for each item in the database:
            for (int i = 0; i < arrayOfShifts.size(); i++) {
                // Initialise various pieces of information on the shift selection:
                Shift newShift = arrayOfShifts.get(i);
                String Date = newShift.getDate();
                String Day = newShift.getDay();
                String StartTime = newShift.getStartTime();
                String EndTime = newShift.getEndTime();
                String BarAndRole = newShift.getBarAndRole();
                String TotalHours = newShift.getTotalHours();
                String PaidHours = newShift.getPaidHours();
                Double Rate = newShift.getRate();
                Double Pay = newShift.getPay();
                String ShiftType = newShift.getShiftType();
                String Notes = newShift.getNotes();
                String SecondRate = newShift.getSecondRate();
                String SelectedColour = newShift.getSelectedColour();

                // Arguments must keep this order, which matches the column order of the shifts
                // table.
                mCreateNotifications.setNotifications(Date, Day, StartTime, EndTime, BarAndRole, TotalHours, PaidHours, Rate,
                        Pay, ShiftType, Notes, SecondRate, SelectedColour);
            }
        }
        data.close();
        mDatabaseHelper.close();
    }
}
