package com.ralvevio.workroster.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvevio.workroster.DatabaseHelper;
import com.ralvevio.workroster.R;
import com.ralvevio.workroster.adapters.ShiftListAdapter;
import com.ralvevio.workroster.model.Shift;
import com.ralvevio.workroster.model.ShiftHeader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "TAG";

    private Toolbar mToolbar;
    private ActionBarDrawerToggle mToggle;
    private DrawerLayout mDrawerLayout;
    public static Context contextOfApplication;

    NavigationView navigationView;
    ExpandableListView lvShifts;
    FloatingActionButton fabAddShift;
    TextView tvPlaceholder;

    DatabaseHelper mDatabaseHelper;

    private ShiftListAdapter adapter;
    ArrayList<Shift> arrayOfShifts = new ArrayList<>();
    ArrayList<ShiftHeader> shiftHeaders = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {   // ON CREATE
        // The locale is forced to English before setContentView, so the layout inflates with
        // English resources and later SimpleDateFormat instances use English by default.
        super.onCreate(savedInstanceState);

        // Set the locale for the app to English
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        Configuration config = getApplicationContext().getResources().getConfiguration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_main);
        setTitle("My Work Roster");

        contextOfApplication = getApplicationContext();  // Get the application context

        mDatabaseHelper = new DatabaseHelper(this);

        // Initialize views
        tvPlaceholder = findViewById(R.id.tvPlaceholder);

        /////////////////////////////////////////////////////////
        //            HANDLE SHARED PREFERENCES                // /////
        /////////////////////////////////////////////////////////
        SharedPreferences sharedPref = getSharedPreferences("Settings", MODE_PRIVATE);
        // Pay rates and break times are stored as strings. Defaults are written once; after that,
        // only the settings screen changes them.
        boolean firstRun = sharedPref.getBoolean("firstRun", true);

        if (firstRun){
            SharedPreferences.Editor editor = sharedPref.edit();
            // Set-up the default pay settings
            editor.putString("weekdayCasual", "29.49");
            editor.putString("saturdayCasual", "34.50");
            editor.putString("sundayCasual", "39.70");
            editor.putString("weekdayPartTime", "22.80");
            editor.putString("saturdayPartTime", "27.10");
            editor.putString("sundayPartTime", "32.29");
            editor.putString("etBreakCutoff1", "05:00");
            editor.putString("etBreakTime1", "00:30");
            // Set-up the default switch states
            editor.putBoolean("swp24hr", true);
            editor.putBoolean("displayCurrent", false);

            editor.putBoolean("firstRun", false);

            editor.commit();                    // Commit the edits!
        }

        // Tax defaults have their own flag, so they are written even where the pay defaults were
        // already written.
        boolean firstTaxRun = sharedPref.getBoolean("firstTaxRun", true);

        if (firstTaxRun){
            SharedPreferences.Editor editor = sharedPref.edit();
            // Set-up the initial Tax Bracket and Percentage settings
            editor.putString("tax", "355,416,520,711,1282,1673,3461");   // dollar amounts separated by commas
            editor.putString("taxPercent", "19,29,21,34.77,34.5,39,47");    // percentages separated by commas

            editor.putBoolean("firstTaxRun", false);

            editor.commit();  // Commit the edits!
        }

        mToolbar = findViewById(R.id.nav_toolbar_main);
        setSupportActionBar(mToolbar);

        mDrawerLayout = findViewById(R.id.drawerLayout);
        mToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.open, R.string.close);
        mDrawerLayout.addDrawerListener(mToggle);
        mToggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        // Returning false leaves the tapped drawer item unchecked.
        navigationView.setNavigationItemSelectedListener(item -> {
            int id = item.getItemId();
            Intent intent;

            switch (id) {
                case R.id.nav_add_shift: {
                    intent = new Intent(this, UpdateOrAddShiftActivity.class);
                    intent.putExtra("type", "add");
                    startActivity(intent);
                    break;
                }
                case R.id.nav_settings: {
                    intent = new Intent(this, SettingsActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.nav_about: {
                    intent = new Intent(this, AboutActivity.class);
                    startActivity(intent);
                    break;
                }
            }
            return false;
        });

        ActionBar actionBar = getSupportActionBar();    // Get handle to the actionbar
        actionBar.setDisplayHomeAsUpEnabled(true);      // Put your logo or menu toggle on the actionbar

        // Create the adapter to convert the array to views
        adapter = new ShiftListAdapter(this, shiftHeaders);
        // Attach the adapter to the ListView
        lvShifts = findViewById(R.id.lvShifts);
        lvShifts.setAdapter(adapter);

        // Opens the shift details when a list item is clicked
        lvShifts.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            Shift shift = shiftHeaders.get(groupPosition).getArrayChildren().get(childPosition);   // Gets shift object on the click position of the listview

            Log.d(TAG, shift.toString());

            /* This code figures out the item (shift) that was clicked and takes the data from that shift
            and assigns it to variables. Those variables are then compared to the shift ID's in the SQL database
            and the correct ID gets assigned to the variable "shiftIDInt". The shift details can then be opened.
             */
            String tDate = shift.getDate();
            String tDay = shift.getDay();
            String tStartTime = shift.getStartTime();
            String tEndTime = shift.getEndTime();
            String tBarAndRole = shift.getBarAndRole();
            String tTotalHours = shift.getTotalHours();
            String tPaidHours = shift.getPaidHours();
            Double tRate = shift.getRate();
            Double tPay = shift.getPay();
            String tShiftType = shift.getShiftType();
            String tNotes = shift.getNotes();
            String tSecondRate = shift.getSecondRate();
            String tSelectedColour = shift.getSelectedColour();

            int shiftIDInt = -1;
            // The row is found by matching every stored field except notes. If several rows match,
            // the loop keeps the last ID; if none match, it stays -1.
            Cursor data = mDatabaseHelper.getItemID(tDate, tDay, tStartTime, tEndTime, tBarAndRole, tTotalHours,
                    tPaidHours, tRate, tPay, tShiftType, tSecondRate, tSelectedColour);

            while(data.moveToNext()){
                shiftIDInt = data.getInt(0);
            }
            data.close();

            if (shiftIDInt > -1){
                Intent intent = new Intent(this, ShiftDetailsActivity.class);
                Shift s = new Shift(tDate, tDay, tStartTime, tEndTime, tBarAndRole, tTotalHours, tPaidHours, tRate, tPay, tShiftType, tNotes, tSecondRate, tSelectedColour);
                intent.putExtra("shift", s);
                startActivity(intent);

            } else {
                toastMessage("No shift ID associated with those values");
            }

            // The helper is closed after each lookup. getData and getItemID are expected to reopen
            // it on the next call.
            mDatabaseHelper.close();
            return false;
        });

        // Long click listener for the group header
        lvShifts.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The flat list position is converted to a packed position to tell a group header
                // from a child.
                long pos = lvShifts.getExpandableListPosition(position);
                int itemType = ExpandableListView.getPackedPositionType(pos);
                int groupPosition = ExpandableListView.getPackedPositionGroup(pos);

                // Long click on heading (header)
                if (itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                    ShiftHeader sw = shiftHeaders.get(groupPosition);

                    Intent intent = new Intent(MainActivity.this, WeekDetailsActivity.class);
                    intent.putExtra("shiftHeader", sw);
                    startActivity(intent);
                }
                // The long click is always consumed, even on a child row, so a normal child click
                // does not also fire.
                return true;
            }
        });

        // Listen for scrolling to hide/show the FAB
        lvShifts.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // The FAB is assigned further down in onCreate. Scroll callbacks only arrive
                    // after onCreate returns, so it is set by then.
                    if(scrollState == SCROLL_STATE_TOUCH_SCROLL) {  // the list is being scrolled by touch
                        fabAddShift.hide();
                    } else {
                        fabAddShift.show();
                    }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
        });

        // Setup the floating action button to open 'Add Shift' activity when clicked
        fabAddShift = findViewById(R.id.fabAddShift);
        fabAddShift.setOnClickListener(view -> {
            Intent intent = new Intent(this, UpdateOrAddShiftActivity.class);
            intent.putExtra("type", "add");
            startActivity(intent);
        });
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.change_list_view_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)){
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This rebuild runs in a fixed order. Shifts are reloaded, then sorted, and only then
        // grouped. createHeaders compares each shift with the one before it, so it needs date
        // order. Clearing first stops rows being duplicated each time the activity resumes.
        arrayOfShifts.clear();
        shiftHeaders.clear();
        populateListView();
        sortArrayOfShifts();

        createHeaders();
        createHeaderLists();
        adapter.notifyDataSetChanged();

        // The empty-list prompt follows the adapter's group count, not the shift count. When only
        // upcoming weeks are shown, shifts can exist while the prompt is still visible.
        if (adapter.getGroupCount() == 0){
            tvPlaceholder.setVisibility(View.VISIBLE);
        } else {
            tvPlaceholder.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case R.id.action_switch:    // When the current view button is pressed in the options menu
                SharedPreferences sharedPref = getSharedPreferences("Settings", MODE_PRIVATE);
                boolean displayCurrent = sharedPref.getBoolean("displayCurrent", false);

                if (displayCurrent){    // If displayCurrent is true, switch it to false
                    toastMessage("Show all shifts");
                    // Call an editor and save the edited shared pref data
                    sharedPref.edit().putBoolean("displayCurrent", false).commit();

                    // Groups are collapsed while the old headers are still in place, so expanded
                    // positions do not carry over to a different week. Only the headers are
                    // rebuilt here; arrayOfShifts keeps the already-sorted shifts.
                    collapseHeaders();
                    shiftHeaders.clear();
                    createHeaders();
                    createHeaderLists();
                    adapter.notifyDataSetChanged();

                    if (adapter.getGroupCount() == 0){  // If the list view is empty, show a prompt saying so
                        tvPlaceholder.setVisibility(View.VISIBLE);
                    } else {
                        tvPlaceholder.setVisibility(View.GONE);
                    }
                    handled = true;
                } else {                // If displayCurrent is false, switch it to true
                    toastMessage("Show upcoming shifts");
                    // Call an editor and save the edited shared pref data
                    sharedPref.edit().putBoolean("displayCurrent", true).commit();

                    collapseHeaders();
                    shiftHeaders.clear();
                    createHeaders();
                    createHeaderLists();
                    adapter.notifyDataSetChanged();

                    if (adapter.getGroupCount() == 0){  // If the list view is empty, show a prompt saying so
                        tvPlaceholder.setVisibility(View.VISIBLE);
                    } else {
                        tvPlaceholder.setVisibility(View.GONE);
                    }
                    handled = true;
                }
                break;
            case android.R.id.home:
                // The drawer toggle opens or closes the drawer when the home button is pressed.
                handled = mToggle.onOptionsItemSelected(item); // Pass menu actions to nav draw
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * This holds the application context, not the activity. It is null until onCreate has run.
     */
    public static Context getContextOfApplication()  // Helper to obtain application context elsewhere in the app
    {
        return contextOfApplication;
    }

    public void collapseHeaders() {
        for (int i = 0; i < adapter.getGroupCount(); i++){
            lvShifts.collapseGroup(i);
        }
    }

    // In order to populate the ListView when the activity first opens, and whenever updates of the shift list are made, this method is called
    private void populateListView() {

        // Get the shift details from the SQL database
        Cursor data = mDatabaseHelper.getData();

        // If local variable data gets a value (it will be zero if empty)
        if (data.getCount() != 0) {
            // Columns are read out; rate and pay are parsed into Double values
            while (data.moveToNext()) {
                // Get the value and set this value
                Shift s = new Shift(
                        data.getString(1),      // tDate
                        data.getString(2),      // tDay
                        data.getString(3),      // tStartTime
                        data.getString(4),      // tEndTime
                        data.getString(5),      // tBarAndRole
                        data.getString(6),      // tTotalHours
                        data.getString(7),      // tPaidHours
                        Double.valueOf(data.getString(8)),      // tRate
                        Double.valueOf(data.getString(9)),      // tPay
                        data.getString(10),     // tShiftType
                        data.getString(11),     // tNotes
                        data.getString(12),     // tSecondRate
                        data.getString(13)      // tSelectedColour
                );
                // Add shift details to the arrayOfShifts array list
                arrayOfShifts.add(s);
            }
        }
        data.close();
        mDatabaseHelper.close();
    }

    private void sortArrayOfShifts() {
        Collections.sort(arrayOfShifts, new Comparator<Shift>() {
            // Shifts are ordered by date, then start time, in 24-hour form. For example,
            // "05/03/2021 09:00" sorts before "05/03/2021 17:30".
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            Date date1, date2;

            @Override
            public int compare(Shift o1, Shift o2) {
                String dateString1 = o1.getDate() + " " + o1.getStartTime();
                String dateString2 = o2.getDate() + " " + o2.getStartTime();

                try {
                    date1 = formatter.parse(dateString1);
                    date2 = formatter.parse(dateString2);

                } catch (ParseException e) {

                }
                if(date1 !=null && date2 !=null) {
                    return date1.compareTo(date2);
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Each time the ISO-style week or its week-based year changes between neighbouring shifts, a
     * header is added. This only works on the sorted list. Locale.UK gives weeks that start on Monday.
     */
    private void createHeaders() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        // These hold the week and year of the shift being checked. Each of them keeps its last
        // value when a date fails to parse.
        int calWeekOfYear = -1;
        int calYear = 0;
        int cal2WeekOfYear = -1;
        int cal2Year = 0;

        for (int i = 0; i < arrayOfShifts.size(); i++) {
            boolean newWeek = false;
            Shift s = arrayOfShifts.get(i);

            // The first shift always starts a week. Its week and year are only worked out in the
            // newWeek block below, because the else branch is skipped for it.
            if (i == 0){
                newWeek = true;
            } else {
                Shift s2 = arrayOfShifts.get(i - 1);

                try {
                    Calendar cal = Calendar.getInstance(Locale.UK);
                    Date date = dateFormat.parse(s.getDate());
                    cal.setTime(date);
                    calWeekOfYear = cal.get(Calendar.WEEK_OF_YEAR);
                    calYear = cal.getWeekYear();
                } catch (ParseException pe) {

                }

                try {
                    Calendar cal2 = Calendar.getInstance(Locale.UK);
                    Date date = dateFormat.parse(s2.getDate());
                    cal2.setTime(date);
                    cal2WeekOfYear = cal2.get(Calendar.WEEK_OF_YEAR);
                    cal2Year = cal2.getWeekYear();
                } catch (ParseException pe) {

                }

                // A week number on its own repeats every year, so the year is compared too.
                if (calWeekOfYear != cal2WeekOfYear || calYear != cal2Year) {
                    newWeek = true;
                }
            }

            if (newWeek){
                try {
                    // The current shift's week is worked out again here, because the first shift
                    // never went through the comparison above.
                    Calendar cal = Calendar.getInstance(Locale.UK);
                    Date date = dateFormat.parse(s.getDate());
                    cal.setTime(date);
                    calWeekOfYear = cal.get(Calendar.WEEK_OF_YEAR);
                    calYear = cal.getWeekYear();
                } catch (ParseException pe) {

                }

                SharedPreferences sharedPref = getSharedPreferences("Settings", MODE_PRIVATE);
                boolean displayCurrent = sharedPref.getBoolean("displayCurrent", false);

                if (displayCurrent) {
                    // A week is kept when it is the current week or later. For example, in week 10
                    // of 2021, week 9 of 2021 is dropped, while week 2 of 2022 is kept.
                    Calendar calCurrent = Calendar.getInstance(Locale.UK);
                    int calCurrentWeekOfYear = calCurrent.get(Calendar.WEEK_OF_YEAR);
                    int calCurrentYear = calCurrent.getWeekYear();

                    // Only keep weeks from the current week onwards, including later years
                    if (calYear > calCurrentYear
                            || (calYear == calCurrentYear && calWeekOfYear >= calCurrentWeekOfYear)) {
                        ShiftHeader sh = new ShiftHeader();
                        sh.setWeekOfYear(calWeekOfYear);
                        sh.setYear(calYear);
                        shiftHeaders.add(sh);
                    }
                } else {
                    ShiftHeader sh = new ShiftHeader();
                    sh.setWeekOfYear(calWeekOfYear);
                    sh.setYear(calYear);
                    shiftHeaders.add(sh);
                }
            }

        }
    }

    /**
     * Shifts are matched to headers by week and year, taking shifts in list order, so each group's
     * children stay in date order. This loops over every shift for every header. Shifts in weeks
     * that were filtered out by displayCurrent get no group.
     */
    private void createHeaderLists() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        int calWeekOfYear = -1;
        int calYear = 0;

        for (int x = 0; x < shiftHeaders.size(); x++){
            ShiftHeader sh = shiftHeaders.get(x);
            ArrayList<Shift> listDataChild = new ArrayList<>();

            for (int i = 0; i < arrayOfShifts.size(); i++){
                Shift s = arrayOfShifts.get(i);

                // If a date fails to parse, the week and year from the shift before are kept, so
                // that shift lands in the same group.
                try {
                    Calendar cal = Calendar.getInstance(Locale.UK);
                    Date date = dateFormat.parse(s.getDate());
                    cal.setTime(date);
                    calWeekOfYear = cal.get(Calendar.WEEK_OF_YEAR);
                    calYear = cal.getWeekYear();
                } catch (ParseException pe) {

                }

                if (calWeekOfYear == sh.getWeekOfYear() && calYear == sh.getYear()){
                    listDataChild.add(s);
                }
            }
            sh.setArrayChildren(listDataChild);
        }
    }

    private void toastMessage(String message){
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

}
