/*
 * Robolectric tests of weekly grouping and the week summary. Shifts are seeded through Roster.add,
 * and the main activity groups them into week headers in an expandable list. A long press on a
 * header starts the week details activity, and the intent it started is used to build that screen
 * for assertions. The last test works on ShiftHeader directly, with tax brackets written to the
 * "Settings" preferences first.
 */
package com.ralvevio.workroster;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ralvevio.workroster.activities.MainActivity;
import com.ralvevio.workroster.activities.WeekDetailsActivity;
import com.ralvevio.workroster.model.Shift;
import com.ralvevio.workroster.model.ShiftHeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeekDetailsActivityTest {
    /**
     * Set inside each test that builds the details screen, and read by text.
     */
    private WeekDetailsActivity week;

    private String text(int id) {
        return ((TextView) week.findViewById(id)).getText().toString();
    }

    @Test
    public void longPressOnAWeekHeaderShowsItsTotalsAndDeletesOrCopiesIt() {
        Roster.add("08/06/2026", "Mon", "09:00", "17:30", "Bar - Waiter", "8:00", 160);
        Roster.add("10/06/2026", "Wed", "12:00", "17:00", "Kitchen", "4:30", 250);
        Roster.add("17/06/2026", "Wed", "18:00", "22:00", "Kitchen", "4:00", 80);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ExpandableListView lv = main.findViewById(R.id.lvShifts);
        // The listener is called directly with position 0, the first week group; no row view is
        // passed.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The expected range is read from the header itself, so the assertion does not depend on
        // how the dates are formatted.
        String duration = ((ShiftHeader) lv.getExpandableListAdapter().getGroup(0)).getStartAndEndDays();

        week = Robolectric.buildActivity(WeekDetailsActivity.class, Roster.delivered(intent)).setup().get();
        assertEquals(duration, text(R.id.tvDuration));
        // Only the 8 and 10 June shifts fall in the first week: 8:00 + 4:30 = 12:30 hours, and 160
        // + 250 = 410 gross, which less the $10 tax leaves $400.
        assertEquals("12:30", text(R.id.tvWeekTotalHours));
        assertEquals("12:30", text(R.id.tvWeekPaidHours));
        assertEquals("$410.00", text(R.id.tvGrossPay));
        assertEquals("$10", text(R.id.tvTax));
        assertEquals("$400.00", text(R.id.tvWeekPay));

        week.findViewById(R.id.btnWeekCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) week.getSystemService(Context.CLIPBOARD_SERVICE);
        // Each copied line is the day, the day and month, the start and end times, and the role,
        // for the shifts of that week only.
        assertEquals("My shifts from " + duration + "\nMon, 08/06, 09:00 - 17:30, Bar - Waiter\nWed, 10/06, 12:00 - 17:00, Kitchen",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        week.findViewById(R.id.btnWeekDelete).performClick();
        Roster.press(Roster.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Shifts Deleted", ShadowToast.getTextOfLatestToast());
        // Deleting the week removes its two shifts, leaving only the 17 June row.
        assertEquals(1, Roster.rows());
    }

    @Test
    public void weeksAtNewYearAreGroupedAndDatedByTheirWeekBasedYear() {
        // Thursday 31 Dec 2026 and Saturday 2 Jan 2027 share the week that begins Monday 28 Dec,
        // so the year boundary does not split them.
        Roster.add("31/12/2026", "Thu", "09:00", "14:00", "Kitchen", "5:00", 100);
        Roster.add("02/01/2027", "Sat", "09:00", "13:00", "Kitchen", "4:00", 80);
        Roster.add("07/01/2027", "Thu", "09:00", "13:00", "Kitchen", "4:00", 80);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ExpandableListView lv = main.findViewById(R.id.lvShifts);
        assertEquals(2, lv.getExpandableListAdapter().getGroupCount());
        ShiftHeader newYear = (ShiftHeader) lv.getExpandableListAdapter().getGroup(0);
        assertEquals("28 Dec - 03 Jan", newYear.getStartAndEndDays());
        // 5 hours + 4 hours give a week total of "9", with no minutes part.
        assertEquals("9", newYear.getWeekTotalHours());

        // Position 1 is the second group, the week of 7 January.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
        week = Robolectric.buildActivity(WeekDetailsActivity.class,
                Roster.delivered(shadowOf(main).getNextStartedActivity())).setup().get();
        assertEquals("04 Jan - 10 Jan", text(R.id.tvDuration));
    }

    private static Shift shift(String hours, double pay) {
        // The same hours string is used for both total and paid hours, so the week totals follow
        // the hours argument.
        return new Shift("08/06/2026", "Mon", "09:00", "17:00", "Kitchen", hours, hours, 20.0, pay, "Casual", "", "", "red");
    }

    @Test
    public void weekTotalsAndProgressiveTaxFollowTheBrackets() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // commit() writes the brackets synchronously, before the header computes tax, pairing 300
        // with 10% and 800 with 20%.
        main.getSharedPreferences("Settings", 0).edit().putString("tax", "300,800").putString("taxPercent", "10,20").commit();
        ShiftHeader header = new ShiftHeader();
        header.setArrayChildren(new ArrayList<>(Arrays.asList(shift("7:30", 600), shift("8:45", 400))));
        // 7:30 + 8:45 = 16:15, and the gross pay is 600 + 400 = 1000.
        assertEquals("16:15", header.getWeekTotalHours());
        // 200 over 800 at 20%, then the 500 between the brackets at 10%.
        assertEquals(90, header.getTax());
        // 1000 gross minus 90 tax.
        assertEquals(910.0, header.getWeekTaxedPay(), 0);

        header.setArrayChildren(new ArrayList<>(Arrays.asList(shift("7:30", 250), shift("0:30", 50))));
        // 7:30 + 0:30 = 8:00, shown as "8". The 300 gross equals the lower bracket exactly, so no
        // tax is due.
        assertEquals("8", header.getWeekPaidHours());
        assertEquals(0, header.getTax());
    }
}
