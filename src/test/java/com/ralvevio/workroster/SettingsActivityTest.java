/*
 * Exercises SettingsActivity's preference screen under Robolectric: summaries built from stored
 * values, the rate, break and tax dialogs and the checks they make before saving, recreation, and
 * rescheduling of reminders. Each test first starts MainActivity so the default settings exist,
 * then opens SettingsActivity and reads and writes the "Settings" preferences both screens share.
 */
package com.ralvevio.workroster;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.MultiSelectListPreference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.ralvevio.workroster.activities.MainActivity;
import com.ralvevio.workroster.activities.SettingsActivity;
import com.ralvevio.workroster.model.ShiftHeader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private PreferenceFragment fragment;
    private SharedPreferences settings;

    @Before
    public void open() {
        // MainActivity writes the default settings on first start; the summaries checked below
        // rely on them.
        Robolectric.setupActivity(MainActivity.class);
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("settings_fragment");
        settings = activity.getSharedPreferences("Settings", 0);
    }

    private String summary(String key) {
        return fragment.findPreference(key).getSummary().toString();
    }

    /** Opens a dialog preference, types into its fields (id, text, id, text ...) and presses OK. */
    private void edit(String key, Object... idsAndTexts) {
        // Clicking through the preference screen opens the dialog, so its fields exist before they
        // are filled; OK is pressed through Roster so the posted click handler runs.
        DialogPreference preference = (DialogPreference) fragment.findPreference(key);
        preference.performClick(fragment.getPreferenceScreen());
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) preference.getDialog().findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
        Roster.press(preference.getDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void summariesFollowTheStoredValues() {
        assertEquals("Weekday 29.49/hr\nSaturday 34.50/hr\nSunday 39.70/hr", summary("dpCasualRates"));
        assertEquals("Weekday 22.80/hr\nSaturday 27.10/hr\nSunday 32.29/hr", summary("dpPartTimeRates"));
        assertEquals("After 05:00, total unpaid break time is 00:30", summary("dpBreaks"));
        assertEquals("No notifications set", summary("mslpNotifications"));
        // With 24-hour time on, the clock summary shows a sample time as 13:00; turned off it
        // reads 1:00 PM and the setting is stored as false.
        assertEquals("13:00", summary("swp24hr"));
        assertTrue(summary("dpTax").startsWith("Pay over 355 is taxed at 19%\nPay over 416 is taxed at 29%\n"));

        ((SwitchPreference) fragment.findPreference("swp24hr")).setChecked(false);
        assertEquals("1:00 PM", summary("swp24hr"));
        assertEquals(false, settings.getBoolean("swp24hr", true));
    }

    @Test
    public void rateDialogsLoadAndSaveTheirOwnKeys() {
        DialogPreference partTime = (DialogPreference) fragment.findPreference("dpPartTimeRates");
        partTime.performClick(fragment.getPreferenceScreen());
        // The part-time dialog uses the same field ids as the casual one but loads the part-time
        // value 22.80.
        assertEquals("22.80", ((EditText) partTime.getDialog().findViewById(R.id.etWeekdayCasual)).getText().toString());
        partTime.getDialog().dismiss();

        // Saving the casual dialog changes only casual keys, and 41 is stored and shown as typed,
        // without decimal places added.
        edit("dpCasualRates", R.id.etWeekdayCasual, "30.00", R.id.etSundayCasual, "41");
        assertEquals("30.00", settings.getString("weekdayCasual", null));
        assertEquals("22.80", settings.getString("weekdayPartTime", null));
        assertEquals("Weekday 30.00/hr\nSaturday 34.50/hr\nSunday 41/hr", summary("dpCasualRates"));
    }

    @Test
    public void breaksDialogKeepsItsChecks() {
        // A second cutoff of 4:00 is below the first cutoff of 05:00, so the save is refused and
        // no second pair is stored.
        edit("dpBreaks", R.id.etBreakCutoff2, "4:00", R.id.etBreakTime2, "0:15");
        assertEquals("1st & 2nd: Break cutoff is too small", ShadowToast.getTextOfLatestToast());
        assertEquals(null, settings.getString("etBreakCutoff2", null));

        // A 9:30 break is longer than its 9:00 cutoff and is refused.
        edit("dpBreaks", R.id.etBreakCutoff2, "9:00", R.id.etBreakTime2, "9:30");
        assertEquals("2nd: Break time is too large", ShadowToast.getTextOfLatestToast());

        // The third cutoff 12:0 is refused, yet the valid second pair is still saved, with 9:00
        // stored as 09:00.
        edit("dpBreaks", R.id.etBreakCutoff2, "9:00", R.id.etBreakTime2, "1:00", R.id.etBreakCutoff3, "12:0");
        assertEquals("3nd: Times are not valid", ShadowToast.getTextOfLatestToast());
        assertEquals("09:00", settings.getString("etBreakCutoff2", null));
        assertEquals("After 05:00, total unpaid break time is 00:30\nAfter 09:00, total unpaid break time is 01:00", summary("dpBreaks"));

        // Clearing the first pair removes its key, and the summary then shows no breaks.
        edit("dpBreaks", R.id.etBreakCutoff1, "", R.id.etBreakTime1, "");
        assertEquals(null, settings.getString("etBreakCutoff1", null));
        assertEquals("No breaks set", summary("dpBreaks"));
    }

    @Test
    public void taxDialogKeepsItsChecksAndAPercentageChangeUpdatesTheSummary() {
        // Only the first percentage changes; the rest keep their defaults in the stored list.
        edit("dpTax", R.id.etTaxPercentage1, "20");
        assertEquals("20,29,21,34.77,34.5,39,47", settings.getString("taxPercent", null));
        assertTrue(summary("dpTax").startsWith("Pay over 355 is taxed at 20%\n"));

        // The expected lists keep only pairs 1, 2, 4 and 6: pair 3 was given 400, under pair 2's
        // 416, pair 5 a rate of 100, and pair 7 was cleared.
        edit("dpTax", R.id.etTaxBracket3, "400", R.id.etTaxPercentage5, "100", R.id.etTaxBracket7, "", R.id.etTaxPercentage7, "");
        assertEquals("355,416,711,1673", settings.getString("tax", null));
        assertEquals("20,29,34.77,39", settings.getString("taxPercent", null));
        assertEquals("Pay over 355 is taxed at 20%\nPay over 416 is taxed at 29%\nPay over 711 is taxed at 34.77%\n"
                + "Pay over 1673 is taxed at 39%\n", summary("dpTax"));

        // With every bracket cleared nothing is taxed, and the list still opens.
        settings.edit().putString("tax", "").putString("taxPercent", "").commit();
        Roster.add("08/06/2026", "Mon", "09:00", "17:30", "Kitchen", "8:00", 160);
        ExpandableListView lv = Robolectric.setupActivity(MainActivity.class).findViewById(R.id.lvShifts);
        // With no brackets the week's taxed pay equals its gross pay of 160.
        assertEquals(160.0, ((ShiftHeader) lv.getExpandableListAdapter().getGroup(0)).getWeekTaxedPay(), 0);
    }

    /**
     * Recreating the activity must leave exactly one SettingsFragment; a second one added on
     * recreation would make the count 2.
     */
    @Test
    public void recreatingTheScreenKeepsOneSettingsFragment() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().recreate().get();
        int settingsFragments = 0;
        for (Object f : activity.getFragmentManager().getFragments()) {
            if (f instanceof SettingsActivity.SettingsFragment) settingsFragments++;
        }
        assertEquals(1, settingsFragments);
    }

    /**
     * Choosing reminders must update the summary, naming 15 minutes before 1 hour, and set alarms
     * again for stored shifts: one shift times two lead times gives two alarms.
     */
    @Test
    public void changingRemindersReschedulesEveryStoredShift() {
        String[] date = Roster.dateAndDay(3);
        Roster.add(date[0], date[1], "09:00", "17:00", "Kitchen", "7:30", 150);
        ((MultiSelectListPreference) fragment.findPreference("mslpNotifications"))
                .setValues(new HashSet<>(Arrays.asList("900000", "3600000")));
        assertEquals("Notify me 15 minutes, 1 hour before every shift", summary("mslpNotifications"));
        AlarmManager alarms = (AlarmManager) fragment.getActivity().getSystemService(Context.ALARM_SERVICE);
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
    }
}
