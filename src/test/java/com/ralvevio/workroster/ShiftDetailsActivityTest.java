/*
 * Opens ShiftDetailsActivity under Robolectric with a shift both stored in the database and passed
 * as a parcelled extra, the way the list opens it. The tests check each shown field and the day
 * prefix, the 12-hour time setting, deletion after confirmation, copying to the clipboard, and
 * editing notes, which must reach the stored row.
 */
package com.ralvevio.workroster;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvevio.workroster.activities.MainActivity;
import com.ralvevio.workroster.activities.ShiftDetailsActivity;
import com.ralvevio.workroster.model.Shift;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShiftDetailsActivityTest {
    /**
     * The screen opened most recently by open, read by text and clipboard.
     */
    private ShiftDetailsActivity details;

    @Before
    public void firstRun() {
        // Starting MainActivity first writes the default settings the details screen reads.
        Robolectric.setupActivity(MainActivity.class);
    }

    /** Stores a shift this many days from today and opens its details as the list does. */
    private ShiftDetailsActivity open(int days, String secondRate) {
        String[] date = Roster.dateAndDay(days);
        // Total hours 8:00, paid 7:30, rate 20 and pay 150 are the same values the database row
        // gets below, so screen and row agree.
        Shift shift = new Shift(date[0], date[1], "09:00", "17:00", "Kitchen", "8:00", "7:30", 20.0, 150.0,
                "Casual", "Bring keys", secondRate, "green");
        new DatabaseHelper(RuntimeEnvironment.getApplication()).addData(date[0], date[1], "09:00", "17:00", "Kitchen", "8:00",
                "7:30", 20.0, 150.0, "Casual", "Bring keys", secondRate, "green");
        // Roster.delivered parcels the intent, so the screen reads a Shift rebuilt through its
        // CREATOR.
        details = Robolectric.buildActivity(ShiftDetailsActivity.class,
                Roster.delivered(new Intent().putExtra("shift", shift))).setup().get();
        return details;
    }

    private String text(int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void showsEveryFieldOfTheShift() {
        open(1, "25.0");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        String date = new SimpleDateFormat("dd/MM/yyyy").format(tomorrow.getTime());
        // Relative day, full day name, then the date on a new line.
        assertEquals("Tomorrow - " + new SimpleDateFormat("EEEE").format(tomorrow.getTime()) + ", \n" + date, text(R.id.tvDate));
        assertEquals("09:00 - 17:00", text(R.id.tvTime));
        assertEquals("Kitchen", text(R.id.tvBarAndRole));
        assertEquals("8:00", text(R.id.tvTotalHours));
        assertEquals("7:30", text(R.id.tvPaidHours));
        assertEquals("$20.00", text(R.id.tvRate));
        // Both rates are shown as dollars with two decimals: 25.0 becomes $25.00.
        assertEquals("$25.00", text(R.id.tvSecondRate));
        assertEquals("$150.00", text(R.id.tvPay));
        assertEquals("Casual", text(R.id.tvShiftType));
        assertEquals("Bring keys", text(R.id.tvNotes));
        assertEquals("Edit Notes", text(R.id.btnAddNotes));
    }

    @Test
    public void dayPrefixAndTimesFollowTheDateAndTheSetting() {
        // Prefix for each offset in days: 3 back gives Last, 1 back Yesterday, today Today, 3
        // ahead This, 8 ahead Next, and 30 ahead none, so the text only has to start with a space.
        String[] prefixes = {"Last", "Yesterday -", "Today -", "This", "Next", ""};
        int[] days = {-3, -1, 0, 3, 8, 30};
        for (int i = 0; i < days.length; i++) {
            open(days[i], "");
            assertTrue(text(R.id.tvDate), text(R.id.tvDate).startsWith(prefixes[i] + " "));
        }
        assertEquals("", text(R.id.tvSecondRate));
        details.getSharedPreferences("Settings", 0).edit().putBoolean("swp24hr", false).commit();
        // A second rate equal to the rate, 20.0 against 20.0, is also left blank, and with 24-hour
        // time off the times read 09:00 AM - 05:00 PM.
        open(2, "20.0");
        assertEquals("09:00 AM - 05:00 PM", text(R.id.tvTime));
        assertEquals("", text(R.id.tvSecondRate));
    }

    @Test
    public void deleteRemovesTheShiftAfterConfirmation() {
        open(1, "");
        details.findViewById(R.id.btnDelete).performClick();
        // OK in the confirmation must delete the only row, show a toast, and start MainActivity.
        Roster.press(Roster.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, Roster.rows());
        assertEquals("Shift Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void copyPutsTheShiftOnTheClipboard() {
        open(1, "");
        String[] date = Roster.dateAndDay(1);
        // The copied text shortens the date to its first five characters, day and month.
        String shift = "Tomorrow - " + date[1] + ", " + date[0].substring(0, 5) + ", 09:00 - 17:00, Kitchen";
        details.findViewById(R.id.btnCopy).performClick();
        assertEquals(shift, clipboard());
        // A long click wraps the same text in a request for cover.
        details.findViewById(R.id.btnCopy).performLongClick();
        assertEquals("Hey, could someone please take my shift " + shift + "? Thanks", clipboard());
        details.findViewById(R.id.tvNotes).performLongClick();
        assertEquals("Bring keys", clipboard());
    }

    @Test
    public void notesDialogSavesTheNotesToTheRow() {
        open(1, "");
        details.findViewById(R.id.btnAddNotes).performClick();
        AlertDialog dialog = Roster.dialog();
        assertEquals("Edit Notes", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        ((EditText) dialog.findViewById(R.id.etAddNotes)).setText("");
        // Saving empty notes switches the button back to Add Notes.
        Roster.press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Add Notes", text(R.id.btnAddNotes));

        details.findViewById(R.id.btnAddNotes).performClick();
        dialog = Roster.dialog();
        ((EditText) dialog.findViewById(R.id.etAddNotes)).setText("Swap with Sam");
        Roster.press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Swap with Sam", text(R.id.tvNotes));
        assertEquals("Edit Notes", text(R.id.btnAddNotes));
        Cursor row = new DatabaseHelper(RuntimeEnvironment.getApplication()).getData();
        row.moveToFirst();
        assertEquals(1, row.getCount());
        // Column index 11 of the stored row holds the notes.
        assertEquals("Swap with Sam", row.getString(11));
    }
}
