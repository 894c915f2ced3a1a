/*
 * Drives MainActivity under Robolectric with shifts stored through Roster beforehand, since the
 * list is loaded when the activity starts. The tests check the defaults written on first launch,
 * the week grouping and headers of the expandable list, row formatting, the switch between all and
 * upcoming shifts, and which screens the drawer, the list and the add button open.
 */
package com.ralvevio.workroster;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ralvevio.workroster.activities.MainActivity;
import com.ralvevio.workroster.activities.SettingsActivity;
import com.ralvevio.workroster.activities.ShiftDetailsActivity;
import com.ralvevio.workroster.activities.UpdateOrAddShiftActivity;
import com.ralvevio.workroster.model.Shift;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Current year, read once per run; test dates are built from it, or from the years either side
     * of it.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

    /**
     * Three-letter English day name of a "dd/MM/yyyy" date, stored as the day of each shift added
     * here.
     */
    private static String day(String date) throws Exception {
        return new SimpleDateFormat("EEE", Locale.ENGLISH).format(new SimpleDateFormat("dd/MM/yyyy").parse(date));
    }

    /**
     * Every shift added here gets the role "Bar - Waiter"; Roster.add fills in rate, type and
     * colour.
     */
    private static void add(String date, String start, String end, String paidHours, double pay) throws Exception {
        Roster.add(date, day(date), start, end, "Bar - Waiter", paidHours, pay);
    }

    private static TextView text(View v, int id) {
        return v.findViewById(id);
    }

    /**
     * With no shifts and no saved settings, starting the screen must write the default rates,
     * break, 24-hour and tax settings, and show the empty-list placeholder.
     */
    @Test
    public void firstLaunchWritesDefaultsAndShowsPlaceholder() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        SharedPreferences settings = activity.getSharedPreferences("Settings", 0);
        assertEquals("29.49", settings.getString("weekdayCasual", null));
        assertEquals("32.29", settings.getString("sundayPartTime", null));
        assertEquals("05:00", settings.getString("etBreakCutoff1", null));
        assertEquals("00:30", settings.getString("etBreakTime1", null));
        assertTrue(settings.getBoolean("swp24hr", false));
        assertEquals("355,416,520,711,1282,1673,3461", settings.getString("tax", null));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvPlaceholder).getVisibility());
    }

    @Test
    public void shiftsAreSortedAndGroupedByWeek() throws Exception {
        // Added out of date order, so ordering and grouping come from the screen: the two earlier
        // shifts must share the first week group and the latest one a later group.
        add("17/06/" + YEAR, "18:00", "22:00", "4:00", 80);
        add("11/06/" + YEAR, "12:00", "17:00", "4:30", 250);
        add("10/06/" + YEAR, "09:00", "17:30", "8:00", 160);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ExpandableListView lv = activity.findViewById(R.id.lvShifts);
        ExpandableListAdapter adapter = lv.getExpandableListAdapter();

        assertEquals(View.GONE, activity.findViewById(R.id.tvPlaceholder).getVisibility());
        assertEquals(2, adapter.getGroupCount());
        assertEquals(2, adapter.getChildrenCount(0));

        // Rebuilds the expected header range: Monday of the earliest shift's week through six days
        // later, using a UK calendar so weeks start on Monday.
        Calendar monday = Calendar.getInstance(Locale.UK);
        monday.setTime(new SimpleDateFormat("dd/MM/yyyy").parse("10/06/" + YEAR));
        monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        SimpleDateFormat range = new SimpleDateFormat("dd MMM");
        String first = range.format(monday.getTime());
        monday.add(Calendar.DATE, 6);
        View header = adapter.getGroupView(0, false, null, lv);
        assertEquals(first + " - " + range.format(monday.getTime()), text(header, R.id.tvWeekSeparatorDates).getText());
        // Hours of the first week only: 8:00 + 4:30 = 12:30.
        assertEquals("hrs: 12:30", text(header, R.id.tvWeekHoursHeader).getText().toString());
        // 410 gross, 55 over the first bracket at 19% is 10.45, rounded to 10.
        assertEquals("pay: $400.00", text(header, R.id.tvWeekPayHeader).getText().toString());

        View row = adapter.getChildView(0, 0, false, null, lv);
        assertEquals(day("10/06/" + YEAR), text(row, R.id.tvDay).getText().toString());
        // The day badge background follows the shift's colour, stored as red by Roster.add.
        assertEquals(R.drawable.red_circle, shadowOf(text(row, R.id.tvDay).getBackground()).getCreatedFromResId());
        assertEquals("10/06/" + YEAR, text(row, R.id.tvDate).getText().toString());
        assertEquals("09:00 - 17:30", text(row, R.id.tvTimes).getText().toString());
        assertEquals("Bar - Waiter", text(row, R.id.tvBarAndRole).getText().toString());
        assertEquals("$160.00", text(row, R.id.tvSelectedPay).getText().toString());

        // The hour setting is read when a row view is built, so turning 24-hour off and asking for
        // a fresh view of the latest shift shows 18:00 and 22:00 as 6:00 and 10:00, with no AM or
        // PM.
        activity.getSharedPreferences("Settings", 0).edit().putBoolean("swp24hr", false).commit();
        row = adapter.getChildView(1, 0, false, null, lv);
        assertEquals("6:00 - 10:00", text(row, R.id.tvTimes).getText().toString());
    }

    /**
     * A shift dated today gets its pay in bold, and clicking it must start ShiftDetailsActivity
     * with that shift as a parcelled extra.
     */
    @Test
    public void todaysShiftIsBoldAndOpensItsDetails() throws Exception {
        String[] today = Roster.dateAndDay(0);
        add(today[0], "09:00", "17:00", "7:30", 150);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ExpandableListView lv = activity.findViewById(R.id.lvShifts);
        View row = lv.getExpandableListAdapter().getChildView(0, 0, true, null, lv);
        assertEquals(Typeface.BOLD, text(row, R.id.tvSelectedPay).getTypeface().getStyle());

        lv.expandGroup(0);
        // After expanding group 0, flat position 0 is the week header and position 1 its first
        // shift.
        lv.performItemClick(row, 1, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShiftDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // Parcelled and read back first, so the assertions go through Shift's CREATOR as on a
        // device.
        Shift shift = Roster.delivered(intent).getParcelableExtra("shift");
        assertEquals(today[0], shift.getDate());
        assertEquals("7:30", shift.getPaidHours());
        assertEquals(150.0, shift.getPay(), 0);
    }

    /**
     * One shift a year back and one a year ahead fall in separate week groups; the switch action
     * must hide the past week, leaving the future shift alone, and a second press must bring both
     * back.
     */
    @Test
    public void switchActionTogglesUpcomingWeeks() throws Exception {
        add("10/06/" + (YEAR - 1), "09:00", "17:00", "7:30", 150);
        add("10/06/" + (YEAR + 1), "09:00", "17:00", "7:30", 150);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.lvShifts)).getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());

        shadowOf(activity).clickMenuItem(R.id.action_switch);
        assertEquals("Show upcoming shifts", ShadowToast.getTextOfLatestToast());
        assertEquals(1, adapter.getGroupCount());
        assertEquals("10/06/" + (YEAR + 1), ((Shift) adapter.getChild(0, 0)).getDate());

        shadowOf(activity).clickMenuItem(R.id.action_switch);
        assertEquals("Show all shifts", ShadowToast.getTextOfLatestToast());
        assertEquals(2, adapter.getGroupCount());
    }

    /**
     * getNextStartedActivity consumes each recorded intent, so each check reads the intent of the
     * action just before it.
     */
    @Test
    public void drawerItemsAndFabOpenTheirScreens() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        NavigationView nav = activity.findViewById(R.id.nav_view);

        nav.getMenu().performIdentifierAction(R.id.nav_add_shift, 0);
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpdateOrAddShiftActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("add", add.getStringExtra("type"));

        nav.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.fabAddShift).performClick();
        add = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpdateOrAddShiftActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("add", add.getStringExtra("type"));
    }
}
