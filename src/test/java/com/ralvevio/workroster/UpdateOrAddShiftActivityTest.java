/*
 * Robolectric tests that drive the shift editor activity the way a user would. Each test opens the
 * editor with an intent, either a plain "add" extra or the intent the shift details screen starts
 * from its edit button. It then fills the form by typing, by pickers or by dialogs, presses the
 * create or home menu item, and reads rows back through DatabaseHelper to check what was stored.
 * The helpers share the editor field, so view and text always read the screen that open built most
 * recently.
 */
package com.ralvevio.workroster;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvevio.workroster.activities.MainActivity;
import com.ralvevio.workroster.activities.ShiftDetailsActivity;
import com.ralvevio.workroster.activities.UpdateOrAddShiftActivity;
import com.ralvevio.workroster.model.Shift;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateOrAddShiftActivityTest {
    /**
     * Assigned only by open, so view and text fail with a NullPointerException if called before a
     * test has opened the editor.
     */
    private UpdateOrAddShiftActivity editor;

    /**
     * Runs before every test; the launched main activity is not kept, so only the side effects of
     * launching it matter here.
     */
    @Before
    public void firstRun() {
        Robolectric.setupActivity(MainActivity.class);
    }

    private UpdateOrAddShiftActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume, so the form is filled in
        // and listening before the test touches it.
        editor = Robolectric.buildActivity(UpdateOrAddShiftActivity.class, intent).setup().get();
        return editor;
    }

    /**
     * The generic return type lets callers assign the result straight to EditText, Spinner and so
     * on; a wrong type fails with a ClassCastException at that assignment.
     */
    private <T extends View> T view(int id) {
        return editor.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The day of the month, two digits, of the first such weekday in June this year. */
    private static String firstInJune(int weekday) {
        // The loop walks forward from 1 June, so the result is always 01 to 07. For example, if 1
        // June is a Monday and weekday is Wednesday, two steps give "03".
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), Calendar.JUNE, 1);
        while (c.get(Calendar.DAY_OF_WEEK) != weekday) c.add(Calendar.DATE, 1);
        return String.format("%02d", c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The counter in the dialog must read the typed length out of 20, so "Kitchen" gives "7/20",
     * before the positive button adds the role.
     */
    private void addRole(String role) {
        view(R.id.btnAddBarAndRole).performClick();
        AlertDialog dialog = Roster.dialog();
        EditText field = dialog.findViewById(R.id.etAddBarAndRole);
        field.setText(role);
        assertEquals(role.length() + "/20", ((TextView) dialog.findViewById(R.id.tvRemainingCharacters)).getText().toString());
        Roster.press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private Shift stored(int row) {
        // The cursor's columns 1 to 13 feed the Shift constructor in order, and column 0 is not
        // used.
        Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getData();
        c.moveToPosition(row);
        return new Shift(c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6),
                c.getString(7), c.getDouble(8), c.getDouble(9), c.getString(10), c.getString(11), c.getString(12), c.getString(13));
    }

    @Test
    public void typedShiftWithRoleColourAndRepeatIsSaved() throws Exception {
        open(new Intent().putExtra("type", "add"));
        addRole("Bar - Waiter");
        assertEquals("Bar - Waiter", ((Spinner) view(R.id.spBarAndRole)).getSelectedItem());

        String wednesday = firstInJune(Calendar.WEDNESDAY);
        // Typing only the digits of day and month, such as "0306", yields a formatted date with
        // the current year appended.
        Roster.type(view(R.id.etDate), wednesday + "06");
        String year = "" + Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(wednesday + "/06/" + year, text(R.id.etDate));
        assertEquals("Wed", text(R.id.tvSelectedDay));
        assertEquals("29.49", text(R.id.etSelectedRate));

        Roster.type(view(R.id.etStartTime), "0900");
        Roster.type(view(R.id.etEndTime), "1730");
        assertEquals("09:00", text(R.id.etStartTime));
        // 09:00 to 17:30 is 8:30 in total, but 8:00 is paid, and 8 × 29.49 gives the 235.92 pay.
        assertEquals("8:30", text(R.id.tvSelectedTotalHours));
        assertEquals("8:00", text(R.id.tvSelectedPaidHours));
        assertEquals("235.92", text(R.id.tvSelectedPay));

        ((Spinner) view(R.id.spShiftType)).setSelection(1);
        Roster.dialog();
        // After index 1 of the shift type is chosen, the rate becomes 22.80 and the pay 8 × 22.80
        // = 182.40.
        assertEquals("22.80", text(R.id.etSelectedRate));
        assertEquals("182.40", text(R.id.tvSelectedPay));

        view(R.id.btnColour).performClick();
        AlertDialog colours = Roster.dialog();
        // The check mark on red shows the colour selected before any choice is made; clicking blue
        // changes the button's background to the blue circle.
        assertEquals("\u2713", ((Button) colours.findViewById(R.id.btnRed)).getText().toString());
        colours.findViewById(R.id.btnBlue).performClick();
        assertEquals(R.drawable.blue_circle, shadowOf(view(R.id.btnColour).getBackground()).getCreatedFromResId());

        view(R.id.llRepeat).performClick();
        AlertDialog repeat = Roster.dialog();
        // The second date is two weeks later. Because the first is at most the 7th, adding 14
        // stays within June at the 21st at most.
        String[] dates = {wednesday + "/06/" + year, String.format("%02d", Integer.parseInt(wednesday) + 14) + "/06/" + year};
        ((EditText) repeat.findViewById(R.id.etFutureDate)).setText(dates[1]);
        assertEquals("2", ((TextView) repeat.findViewById(R.id.tvRepetitions)).getText().toString());
        Roster.press(repeat, DialogInterface.BUTTON_POSITIVE);
        assertEquals(dates[1], text(R.id.tvRepeat));
        assertEquals("(2 times)", text(R.id.tvRepeatWeeks));

        shadowOf(editor).clickMenuItem(R.id.action_create);
        // Three rows are stored: the shift on its own date plus the two repetitions up to the end
        // date.
        assertEquals(3, Roster.rows());
        Shift first = stored(0);
        assertEquals(dates[0], first.getDate());
        assertEquals("Wed", first.getDay());
        assertEquals("17:30", first.getEndTime());
        assertEquals("8:00", first.getPaidHours());
        assertEquals(22.8, first.getRate(), 0);
        assertEquals(182.4, first.getPay(), 0);
        assertEquals("Part Time", first.getShiftType());
        assertEquals("blue", first.getSelectedColour());
        // After saving, the editor starts the main activity.
        assertEquals(MainActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickersFillTheFieldsAndTimeAfterMidnightTakesTheNextDaysRate() throws Exception {
        open(new Intent().putExtra("type", "add"));
        view(R.id.btnDatePicker).performClick();
        DatePickerDialog picker = Roster.dialog();
        Calendar today = Calendar.getInstance();
        // The date picker opens on today's day before any date is entered.
        assertEquals(today.get(Calendar.DAY_OF_MONTH), shadowOf(picker).getDayOfMonth());

        String friday = firstInJune(Calendar.FRIDAY);
        picker.updateDate(today.get(Calendar.YEAR), Calendar.JUNE, Integer.parseInt(friday));
        Roster.press(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals(friday + "/06/" + today.get(Calendar.YEAR), text(R.id.etDate));
        assertEquals("Fri", text(R.id.tvSelectedDay));

        view(R.id.btnDatePicker).performClick();
        // Reopened after a date is set, the picker starts at that date's month rather than
        // today's.
        assertEquals(Calendar.JUNE, shadowOf((DatePickerDialog) Roster.dialog()).getMonthOfYear());

        view(R.id.btnStartTimePicker).performClick();
        TimePickerDialog time = Roster.dialog();
        // The start time picker opens at hour 12 while the time field is empty.
        assertEquals(12, shadowOf(time).getHourOfDay());
        time.updateTime(22, 0);
        Roster.press(time, DialogInterface.BUTTON_POSITIVE);
        view(R.id.btnEndTimePicker).performClick();
        time = Roster.dialog();
        time.updateTime(2, 30);
        Roster.press(time, DialogInterface.BUTTON_POSITIVE);

        assertEquals("22:00", text(R.id.etStartTime));
        assertEquals("02:30", text(R.id.etEndTime));
        // Across midnight, 22:00 to 02:30 counts as 4:30 paid hours, not a negative span.
        assertEquals("4:30", text(R.id.tvSelectedPaidHours));
        assertEquals(View.VISIBLE, view(R.id.etSelectedSecondRate).getVisibility());
        // The second rate field appears only for a shift that crosses into the next day.
        assertEquals("34.50", text(R.id.etSelectedSecondRate));
        // 2 hours at Friday's 29.49 and 2.5 after midnight at Saturday's 34.50.
        assertEquals("145.23", text(R.id.tvSelectedPay));
    }

    @Test
    public void invalidShiftsAreRefused() {
        open(new Intent().putExtra("type", "add"));
        shadowOf(editor).clickMenuItem(R.id.action_create);
        // Saving an empty form marks the required fields rather than storing anything.
        assertEquals("Required", ((EditText) view(R.id.etDate)).getError().toString());
        assertEquals("Required", ((EditText) view(R.id.etStartTime)).getError().toString());

        ((EditText) view(R.id.etDate)).setText("31/04/2030");
        ((EditText) view(R.id.etStartTime)).setText("09:00");
        ((EditText) view(R.id.etEndTime)).setText("09:00");
        shadowOf(editor).clickMenuItem(R.id.action_create);
        // 31 April does not exist, and a start time equal to the end time is refused with both an
        // error on the end field and a toast.
        assertEquals("Invalid", ((EditText) view(R.id.etDate)).getError().toString());
        assertEquals("Invalid", ((EditText) view(R.id.etEndTime)).getError().toString());
        assertEquals("Start and end time must be different", ShadowToast.getTextOfLatestToast());

        ((EditText) view(R.id.etDate)).setText("30/04/2030");
        ((EditText) view(R.id.etEndTime)).setText("17:00");
        shadowOf(editor).clickMenuItem(R.id.action_create);
        assertEquals("Select a department & role", ShadowToast.getTextOfLatestToast());
        // A valid date and times without a department and role still store nothing.
        assertEquals(0, Roster.rows());

        addRole("Kitchen");
        shadowOf(editor).clickMenuItem(R.id.action_create);
        // A fresh editor given the same date and times as the row just saved is refused, and the
        // row count stays at one.
        open(new Intent().putExtra("type", "add"));
        ((EditText) view(R.id.etDate)).setText("30/04/2030");
        ((EditText) view(R.id.etStartTime)).setText("09:00");
        ((EditText) view(R.id.etEndTime)).setText("17:00");
        shadowOf(editor).clickMenuItem(R.id.action_create);
        assertEquals("Exact shift already created", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Roster.rows());

        view(R.id.btnDelBarAndRole).performClick();
        Roster.press(Roster.dialog(), DialogInterface.BUTTON_POSITIVE);
        // Confirming the delete dialog removes the only role, leaving the spinner with no
        // selection.
        assertNull(((Spinner) view(R.id.spBarAndRole)).getSelectedItem());
    }

    /**
     * Seeds one Kitchen row and the Kitchen role, then opens the details screen on that stored
     * row. It sets the notes text there and clicks edit (a long press when longPress is true). It
     * returns the intent that screen started, passed through Roster.delivered so open can use it.
     */
    private Intent fromDetails(boolean longPress) {
        Roster.add("10/06/2030", "Mon", "09:00", "17:00", "Kitchen", "7:30", 150);
        new DatabaseHelper(RuntimeEnvironment.getApplication()).addBarAndRoleData("Kitchen");
        Shift shift = stored(0);
        ShiftDetailsActivity details = Robolectric.buildActivity(ShiftDetailsActivity.class,
                new Intent().putExtra("shift", shift)).setup().get();
        ((TextView) details.findViewById(R.id.tvNotes)).setText("Bring keys");
        View edit = details.findViewById(R.id.btnEdit);
        if (longPress) edit.performLongClick(); else edit.performClick();
        return Roster.delivered(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void editOpensFilledInAndReplacesTheRowKeepingItsNotes() {
        open(fromDetails(false));
        assertEquals("10/06/2030", text(R.id.etDate));
        assertEquals("Kitchen", ((Spinner) view(R.id.spBarAndRole)).getSelectedItem());
        assertEquals("20.0", text(R.id.etSelectedRate));
        ((EditText) view(R.id.etEndTime)).setText("18:00");
        // Moving the end to 18:00 gives 8:30 paid hours, and the saved pay is 8.5 × 20 = 170.
        assertEquals("8:30", text(R.id.tvSelectedPaidHours));
        shadowOf(editor).clickMenuItem(R.id.action_create);

        assertEquals(1, Roster.rows());
        Shift saved = stored(0);
        assertEquals("18:00", saved.getEndTime());
        assertEquals(170.0, saved.getPay(), 0);
        // The notes set on the details screen reach the replaced row, so editing carries the notes
        // along with the shift.
        assertEquals("Bring keys", saved.getNotes());
    }

    @Test
    public void duplicateSavesANewRow() {
        // This changes the JVM default locale, so number formatting uses comma decimals for the
        // rest of the run.
        Locale.setDefault(Locale.GERMANY);
        open(fromDetails(true));
        // A long press on edit opens the editor as a duplicate, not as an edit of the row.
        assertEquals("Edit duplicate", ShadowToast.getTextOfLatestToast());
        // A repeat end that the new date then passes still saves the shift once, and a comma
        // locale still saves the pay.
        view(R.id.llRepeat).performClick();
        AlertDialog repeat = Roster.dialog();
        ((EditText) repeat.findViewById(R.id.etFutureDate)).setText("12/06/2030");
        // The repeat end, 12/06, is set before the date is moved past it to 17/06.
        Roster.press(repeat, DialogInterface.BUTTON_POSITIVE);
        ((EditText) view(R.id.etDate)).setText("17/06/2030");
        shadowOf(editor).clickMenuItem(R.id.action_create);
        // The seeded row plus exactly one new row: the passed repeat end adds no copies.
        assertEquals(2, Roster.rows());
        assertEquals("17/06/2030", stored(1).getDate());
        // 7.5 paid hours × 29.49 is 221.175, which is stored as 221.17.
        assertEquals(221.17, stored(1).getPay(), 0);
    }

    @Test
    public void homeDiscardsTheDraft() {
        open(new Intent().putExtra("type", "add"));
        ((EditText) view(R.id.etDate)).setText("30/04/2030");
        // The home item discards the draft: it shows a toast, finishes the activity and stores
        // nothing.
        shadowOf(editor).clickMenuItem(android.R.id.home);
        assertEquals("Draft Deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        assertEquals(0, Roster.rows());
    }
}
