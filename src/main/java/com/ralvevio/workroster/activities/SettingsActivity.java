/*
 * Shows and keeps up to date the app's settings, stored in a private shared-preferences file named
 * "Settings", which ShiftDetailsActivity also reads for the 24-hour option. The nested fragment
 * loads the preference screen and, on each resume, builds a summary for every preference from the
 * stored values. It then listens for changes until pause, and rebuilds only the summary tied to
 * the changed key. A change to the notification choice also reads the shifts from the database and
 * removes, then re-creates, each shift's notifications.
 */
package com.ralvevio.workroster.activities;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.MultiSelectListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.ralvevio.workroster.DatabaseHelper;
import com.ralvevio.workroster.R;
import com.ralvevio.workroster.model.Shift;
import com.ralvevio.workroster.notifications.CreateNotifications;

import java.util.ArrayList;
import java.util.Set;

public class SettingsActivity extends AppCompatActivity {

    CreateNotifications mCreateNotifications;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle("Settings");

        //Back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Initialise notification class instance
        mCreateNotifications= new CreateNotifications(SettingsActivity.this);

        //Instantiate fragment for settings, unless the restored state already brings it back
        if (savedInstanceState == null) {
            Fragment fragment = new SettingsFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            // android.R.id.content is the activity's root content container, and the tag lets the
            // fragment manager look this fragment up by name later.
            fragmentTransaction.add(android.R.id.content, fragment, "settings_fragment");
            fragmentTransaction.commit();
        }
    }

    /**
     * Declared public static so the system can recreate the fragment through its no-argument
     * constructor after a configuration change or process restore.
     */
    public static class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener{
        /**
         * Assigned in onResume, so it is null until the first resume, and the summary helpers must
         * not run before then.
         */
        SharedPreferences sharedPreferences;
        /**
         * Filled by key lookup in onCreate. If preferences.xml declares a key as another type the
         * cast throws, and if a key is absent the field stays null.
         */
        DialogPreference dpCasualRates, dpPartTimeRates, dpBreaks, dpTax;
        MultiSelectListPreference mslpNotifications;
        SwitchPreference swp24hr;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            //Initialise preferences
            PreferenceManager manager = getPreferenceManager();
            // The name and mode must be set before addPreferencesFromResource, so that the
            // inflated preferences read and write the "Settings" file and not the default
            // preferences file.
            manager.setSharedPreferencesName("Settings");
            manager.setSharedPreferencesMode(Context.MODE_PRIVATE);

            addPreferencesFromResource(R.xml.preferences);

            //Initialise preference views
            dpCasualRates = (DialogPreference) findPreference("dpCasualRates");
            dpPartTimeRates = (DialogPreference) findPreference("dpPartTimeRates");
            dpBreaks = (DialogPreference) findPreference("dpBreaks");
            mslpNotifications = (MultiSelectListPreference) findPreference("mslpNotifications");
            swp24hr = (SwitchPreference) findPreference("swp24hr");
            dpTax = (DialogPreference) findPreference("dpTax");
        }

        public void onResume() {
            super.onResume();

            //Get preferences
            sharedPreferences = getPreferenceManager().getSharedPreferences();

            //Set values for summaries
            setCasualRatesSummary();
            setPartTimeRatesSummary();
            setNotificationSummary();
            set24hrSummary();
            setBreaksSummary();
            setTaxSummary();

            //Register listener to change summaries
            sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        }

        public void onPause() {
            // Pairs with the registration in onResume. Without it the paused fragment would keep
            // receiving change callbacks.
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Each dialog preference writes several keys, so several cases share one summary
            // refresh. Keys not listed here change no summary.
            switch(key) {
                //If changed, set summary again
                case "weekdayCasual":
                case "saturdayCasual":
                case "sundayCasual":
                    setCasualRatesSummary();
                    break;
                case "weekdayPartTime":
                case "saturdayPartTime":
                case "sundayPartTime":
                    setPartTimeRatesSummary();
                    break;
                case "mslpNotifications":
                    setNotificationSummary();
                    // Besides refreshing the text, the stored shifts' notifications are rebuilt so
                    // they follow the new selection.
                    resetNotifications();
                    break;
                case "swp24hr":
                    set24hrSummary();
                    break;
                case "etBreakCutoff1":
                case "etBreakCutoff2":
                case "etBreakCutoff3":
                case "etBreakTime1":
                case "etBreakTime2":
                case "etBreakTime3":
                    setBreaksSummary();
                    break;
                case "tax":
                case "taxPercent":
                    setTaxSummary();
                    break;
            }
        }

        private void setCasualRatesSummary() {
            // Rates are stored as strings and default to "0", so a rate that was never set shows
            // as, for example, "Weekday 0/hr".
            String dpCasualRatesSummary = "Weekday " + sharedPreferences.getString("weekdayCasual", "0") + "/hr" +
                    "\nSaturday " + sharedPreferences.getString("saturdayCasual", "0") + "/hr" +
                    "\nSunday " + sharedPreferences.getString("sundayCasual", "0") + "/hr";

            dpCasualRates.setSummary(dpCasualRatesSummary);
        }

        private void setPartTimeRatesSummary() {
            String dpPartTimeRatesSummary = "Weekday " + sharedPreferences.getString("weekdayPartTime", "0") + "/hr" +
                    "\nSaturday " + sharedPreferences.getString("saturdayPartTime", "0") + "/hr" +
                    "\nSunday " + sharedPreferences.getString("sundayPartTime", "0") + "/hr";

            dpPartTimeRates.setSummary(dpPartTimeRatesSummary);
        }

        private void setNotificationSummary() {
            //Get entries and entry values
            CharSequence[] entries = mslpNotifications.getEntries();
            CharSequence[] entryValues = mslpNotifications.getEntryValues();

            //Get the current values that have been selected
            Set<String> currentEntryValues = mslpNotifications.getValues();

            StringBuilder stringBufferSummary = new StringBuilder();
            // The prefix is empty before the first match and ", " afterwards, so the labels are
            // joined with no leading or trailing separator. For example, if the values at indexes
            // 0 and 2 are selected, labels A and C give "Notify me A, C before every shift".
            String prefix = "";

            for(int i = 0; i < entries.length; i++) {
                if(currentEntryValues.contains(entryValues[i])) {
                    stringBufferSummary.append(prefix);
                    prefix = ", ";
                    stringBufferSummary.append(entries[i]);
                }
            }

            //Set the new summary if summary is not empty
            if(stringBufferSummary.length() > 0) {
                mslpNotifications.setSummary("Notify me " + stringBufferSummary + " before every shift");
            }
            else {
                mslpNotifications.setSummary("No notifications set");
            }
        }

        private void set24hrSummary() {
            // Shows a sample time in the chosen format. The default of false means 12-hour
            // display.
            if (sharedPreferences.getBoolean("swp24hr", false)) {
                swp24hr.setSummary("13:00");
            }
            else {
                swp24hr.setSummary("1:00 PM");
            }
        }

        private void setBreaksSummary() {
            //Get values of shift breaks
            String etBreakCutoff1 = sharedPreferences.getString("etBreakCutoff1", null);
            String etBreakCutoff2 = sharedPreferences.getString("etBreakCutoff2", null);
            String etBreakCutoff3 = sharedPreferences.getString("etBreakCutoff3", null);
            String etBreakTime1 = sharedPreferences.getString("etBreakTime1", null);
            String etBreakTime2 = sharedPreferences.getString("etBreakTime2", null);
            String etBreakTime3 = sharedPreferences.getString("etBreakTime3", null);

            String dpBreaksSummary;

            // The tiers are nested. The second break is shown only when the first is complete, and
            // the third only when the second is. A stored third break with an incomplete second
            // one is not shown.
            if(etBreakCutoff1 == null || etBreakTime1 == null) {
                //If the first cutoff and value is not set, there's no break summary to display
                dpBreaksSummary = "No breaks set";
            }
            else {
                //Create summaries parallel to the number of breaks the user has set
                dpBreaksSummary = "After " + etBreakCutoff1 + ", total unpaid break time is " + etBreakTime1;
                if(etBreakCutoff2 != null && etBreakTime2 != null) {
                    dpBreaksSummary += "\nAfter " + etBreakCutoff2 + ", total unpaid break time is " + etBreakTime2;
                    if (etBreakCutoff3 != null && etBreakTime3 != null) {
                        dpBreaksSummary += "\nAfter " + etBreakCutoff3 + ", total unpaid break time is " + etBreakTime3;
                    }
                }
            }

            dpBreaks.setSummary(dpBreaksSummary);
        }

        private void setTaxSummary() {
            //Get tax values
            String tax = sharedPreferences.getString("tax", "");
            String taxPercent = sharedPreferences.getString("taxPercent", "");

            //Split tax values
            String[] taxArray = tax.split(",");
            String[] taxPercentArray = taxPercent.split(",");

            //New summary string for the tax section
            StringBuilder dpTaxSummary = new StringBuilder();

            //Build new summary string
            for(int i = 0; i < taxArray.length; i++) {
                // An empty stored string splits into one empty element, which produces the "No tax
                // values set" text. For example, tax "100,500" with taxPercent "10,20" gives two
                // lines: "Pay over 100 is taxed at 10%" and "Pay over 500 is taxed at 20%", each
                // ending in a newline.
                if(taxArray[i].equals("")) {
                    dpTaxSummary.append("No tax values set");
                }
                else {
                    dpTaxSummary.append("Pay over " + taxArray[i] + " is taxed at " + taxPercentArray[i] + "%\n");
                }
            }

            //Set new summary string
            dpTax.setSummary(dpTaxSummary);
        }

        /**
         * Uses the application context for the helper and notifier, so neither holds the
         * fragment's activity. All rows are read into a list first, then each shift's
         * notifications are removed and set again with the same thirteen values.
         */
        private void resetNotifications() {
            //Create a new array list of shifts that will be populated by older data
            ArrayList<Shift> arrayOfShifts = new ArrayList<>();

            //Initialise database helper
            DatabaseHelper mDatabaseHelper = new DatabaseHelper(getActivity().getApplicationContext());

            //Initialise notifications class
            CreateNotifications mCreateNotifications = new CreateNotifications(getActivity().getApplicationContext());

            //Get data
            Cursor data = mDatabaseHelper.getData();
            //If there is no data, do not do anything
            if (data.getCount() != 0) {
                while(data.moveToNext()) {
                    // Reads columns 1 to 13 in order and never reads column 0. Columns 8 and 9 are
                    // parsed as doubles, so a non-numeric or null value there throws and ends the
                    // rebuild.
                    Shift shift = new Shift (data.getString(1),
                            data.getString(2),
                            data.getString(3),
                            data.getString(4),
                            data.getString(5),
                            data.getString(6),
                            data.getString(7),
                            Double.valueOf(data.getString(8)),
                            Double.valueOf(data.getString(9)),
                            data.getString(10),
                            data.getString(11),
                            data.getString(12),
                            data.getString(13));

                    //Add new shift to the array
                    arrayOfShifts.add(shift);
                }

                //Remove and re-add notifications for existing items
                for(int i = 0; i < arrayOfShifts.size(); i++) {
                    Shift newShift = arrayOfShifts.get(i);
                    //Get each value
                    String date = newShift.getDate();
                    String day = newShift.getDay();
                    String startTime = newShift.getStartTime();
                    String endTime = newShift.getEndTime();
                    String barAndRole = newShift.getBarAndRole();
                    String totalHours = newShift.getTotalHours();
                    String paidHours = newShift.getPaidHours();
                    Double rate = newShift.getRate();
                    Double pay = newShift.getPay();
                    String shiftType = newShift.getShiftType();
                    String notes = newShift.getNotes();
                    String secondRate = newShift.getSecondRate();
                    String selectedColour = newShift.getSelectedColour();

                    //Delete existing notifications and set up new ones
                    mCreateNotifications.removeNotifications(date, day, startTime, endTime, barAndRole, totalHours, paidHours, rate, pay, shiftType, notes, secondRate, selectedColour);
                    mCreateNotifications.setNotifications(date, day, startTime, endTime, barAndRole, totalHours, paidHours, rate, pay, shiftType, notes, secondRate, selectedColour);
                }
            }
            // Runs whether or not rows were found, which releases the cursor and the database
            // connection opened above.
            data.close();
            mDatabaseHelper.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow simply finishes this activity, which returns to whatever screen
            // launched it.
            case android.R.id.home:
                //Back button
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void toastMessage(String message) {
        Toast.makeText(SettingsActivity.this, message, Toast.LENGTH_SHORT).show();
    }
}
