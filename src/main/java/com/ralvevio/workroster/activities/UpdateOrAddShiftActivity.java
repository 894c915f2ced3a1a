/*
 * Screen for entering one work shift (date, start and end time, department/role, casual or
 * part-time type, hourly rates, colour and an optional weekly repeat), which is then written
 * through DatabaseHelper with notifications scheduled for it. Text watchers chain the derived
 * values: the date sets the weekday and both rates from the "Settings" preferences, the times set
 * total hours, total hours set paid hours after a break deduction, and paid hours or any rate
 * change recompute pay. The launching Intent's "type" extra picks the mode: "add" inserts,
 * "duplicate" prefills from a parcelled Shift and inserts, and "edit" prefills, deletes the row
 * named by the "id" extra, then inserts the new version. Saving validates the fields, adds one row
 * per week up to the repeat end date while skipping exact duplicates, and opens MainActivity.
 */
package com.ralvevio.workroster.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ralvevio.workroster.DatabaseHelper;
import com.ralvevio.workroster.R;
import com.ralvevio.workroster.fragments.DatePickerFragment;
import com.ralvevio.workroster.fragments.TimePickerFragment;
import com.ralvevio.workroster.model.Shift;
import com.ralvevio.workroster.notifications.CreateNotifications;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements both picker listener interfaces so the chosen values arrive in onDateSet and
 * onTimeSet; one time callback serves two fields, so startOrEnd records which field a result
 * belongs to.
 */
public class UpdateOrAddShiftActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {
    /**
     * Log tag used only for the debug line written when a department/role is added.
     */
    private static final String TAG = "TAG";
    private RelativeLayout pageLayout;
    /**
     * etSelectedSecondRate holds the rate for the part of a shift after midnight; it stays hidden
     * until calculatePay finds such a part.
     */
    private EditText etDate,etStartTime,etEndTime,etSelectedRate,etSelectedSecondRate;
    /**
     * tvRepeat holds either a valid end date, which makes createShift add weekly copies, or any
     * other text, which means a single shift; tvRepeatWeeks shows "(N time)" or "(N times)" next
     * to it.
     */
    private TextView tvSelectedDay,tvSelectedTotalHours,tvSelectedPaidHours,tvSelectedPay,tvPerHour2,tvDash,tvRepeat,
            tvRepeatWeeks;
    private Button btnDatePicker,btnStartTimePicker,btnEndTimePicker,btnAddBarAndRole,btnDelBarAndRole,btnColour;
    private LinearLayout llRepeat;
    private Spinner spBarAndRole,spShiftType;
    private Toolbar mToolbar;
    /**
     * Used for every lookup, insert and delete on this screen; it is closed at the end of
     * populateBarAndRoleArray and addData.
     */
    DatabaseHelper mDatabaseHelper;
    CreateNotifications mCreateNotifications;
    private Shift shift;
    /**
     * Stays false until the first shift-type selection callback in edit mode has passed; after
     * that each new selection recalculates both rates.
     */
    private boolean changeRates = false;

    /**
     * Set by the picker buttons; onTimeSet fills the start field for "Start" and the end field for
     * "End", then clears it. The date button's lowercase "start" matches neither value.
     */
    String startOrEnd = "";
    /**
     * Mode from the launching Intent: "add", "edit" or "duplicate". It is read with equals in
     * several places, so the extra has to be present.
     */
    String type;
    /**
     * Colour name saved with the shift. A value outside the twelve names handled by the tick
     * switch and setCircleColour gets no tick and no change of the button background.
     */
    String selectedColour = "red";
    /**
     * Backing list of the department/role spinner adapter; it is cleared and refilled in place so
     * the adapter keeps pointing at the same list.
     */
    ArrayList<String> barAndRoleArray = new ArrayList<>();
    ArrayList<String> shiftTypeArray = new ArrayList<>();
    /**
     * Set by calculatePay to whether the current start and end times run past midnight.
     */
    private boolean secondRateNeeded;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_or_add_shift);

        mToolbar = findViewById(R.id.nav_toolbar);
        setSupportActionBar(mToolbar);
        setTitle("Add Shift");
        // The home arrow shown here is handled in onOptionsItemSelected, where it discards the
        // draft.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mCreateNotifications = new CreateNotifications(this);
        mDatabaseHelper = new DatabaseHelper(this);

        //initiate views
        initiateViews();

        //populate bar and role array and add values to the spinner
        populateBarAndRoleArray();
        // Sorted by String natural order, which is case-sensitive, so for example "Zebra" sorts
        // before "bar". Positions change with each sort, which is why later code looks entries up
        // by text rather than index.
        Collections.sort(barAndRoleArray);
        final ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,
                barAndRoleArray);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spBarAndRole.setAdapter(spinnerAdapter);

        //populate shift type array and add values to the spinner
        shiftTypeArray.add("Casual");
        // These two strings are compared literally in calculateRate and calculateTomorrowsRate, so
        // renaming one here requires the same change there.
        shiftTypeArray.add("Part Time");
        final ArrayAdapter<String> shiftTypeSpinnerAdapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,
                shiftTypeArray);
        shiftTypeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spShiftType.setAdapter(shiftTypeSpinnerAdapter);

        //check if activity was called to add, edit or duplicate a shift
        type = getIntent().getStringExtra("type");
        // Edit and duplicate prefill the same way from the parcelled Shift; only saveShift treats
        // them differently.
        if(type.equals("edit") || type.equals("duplicate")) {
            shift = getIntent().getParcelableExtra("shift");
            populateViews();
            // populateViews sets the date text, which fires the date watcher and overwrites the
            // rate from settings; setting the stored rate afterwards restores it and, through the
            // rate watcher, recomputes pay.
            etSelectedRate.setText(""+shift.getRate());
        }

        // The current field text is handed to the date picker under "defaultDate" as its starting
        // value.
        btnDatePicker.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("defaultDate",etDate.getText().toString());
            DialogFragment datePicker = new DatePickerFragment();
            datePicker.setArguments(bundle);
            datePicker.show(getSupportFragmentManager(), "date picker");
            startOrEnd = "start";
        });

        // Both time buttons show a TimePickerFragment under the same tag and share onTimeSet;
        // startOrEnd is set here, before the user can pick, so the callback knows the target
        // field.
        btnStartTimePicker.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("defaultStartTime",etStartTime.getText().toString());
            DialogFragment timePicker = new TimePickerFragment();
            timePicker.setArguments(bundle);
            timePicker.show(getSupportFragmentManager(), "time picker");
            startOrEnd = "Start";
        });

        btnEndTimePicker.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("defaultEndTime",etEndTime.getText().toString());
            DialogFragment timePicker = new TimePickerFragment();
            timePicker.setArguments(bundle);
            timePicker.show(getSupportFragmentManager(), "time picker");
            startOrEnd = "End";
        });

        //add a new types of departments/roles to spinner using an alert
        btnAddBarAndRole.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(UpdateOrAddShiftActivity.this);
            View dialogView =getLayoutInflater().inflate(R.layout.alert_add_bar_and_role,null);
            builder.setView(dialogView);
            builder.setCancelable(true);
            builder.setTitle("Add Department and Role");
            EditText etAddBarAndRole = dialogView.findViewById(R.id.etAddBarAndRole);
            final TextView tvRemainingCharacters = dialogView.findViewById(R.id.tvRemainingCharacters);

            etAddBarAndRole.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Shows the current length against 20 while typing, for example "Bar Staff"
                    // gives "9/20".
                    tvRemainingCharacters.setText(String.valueOf(s.length()) + "/20");
                }
                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            builder.setPositiveButton("Add",(dialogInterface, which) -> {
                String newBarAndRole = etAddBarAndRole.getText().toString();
                Log.d(TAG,"newBarAndRole "+newBarAndRole);
                // Input that is empty or only spaces is rejected with a toast; otherwise the text
                // goes to addBarAndRoleData untrimmed.
                if(newBarAndRole.trim().length()>0) {
                    mDatabaseHelper.addBarAndRoleData(newBarAndRole);
                    // Clearing first matters because populateBarAndRoleArray only appends; the
                    // list is then re-sorted and the adapter notified so the spinner shows the
                    // current database contents.
                    barAndRoleArray.clear();
                    populateBarAndRoleArray();
                    Collections.sort(barAndRoleArray);
                    spinnerAdapter.notifyDataSetChanged();
                    // The new entry's position is looked up after sorting, because the sort can
                    // move it anywhere in the list.
                    int spinnerPosition = spinnerAdapter.getPosition(newBarAndRole);
                    spBarAndRole.setSelection(spinnerPosition);
                } else {
                    toastMessage("cannot add an empty value");
                }
            });
            builder.setNegativeButton("Cancel",(dialogInterface, which) -> {
                hideKeyboard(view);
            });
            AlertDialog dialog = builder.create();
            // Opens the soft keyboard together with the dialog so typing can start at once.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            dialog.show();
        });

        //delete a selected type of department/role using an alert
        btnDelBarAndRole.setOnClickListener(view -> {
            // A null selection means the spinner holds no entries, so there is nothing to delete.
            if(spBarAndRole.getSelectedItem()!=null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(UpdateOrAddShiftActivity.this);
                builder.setCancelable(true);
                builder.setTitle("Delete Item");
                builder.setMessage("Are you sure you want to delete " + spBarAndRole.getSelectedItem().toString().trim() + "?");
                builder.setPositiveButton("Yes", (dialogInterface, which) -> {
                    //delete
                    String addBarAndRole = spBarAndRole.getSelectedItem().toString();
                    mDatabaseHelper.deleteBarAndRoleData(addBarAndRole);
                    barAndRoleArray.clear();
                    populateBarAndRoleArray();
                    Collections.sort(barAndRoleArray);
                    spinnerAdapter.notifyDataSetChanged();
                });
                builder.setNegativeButton("Cancel", (dialogInterface, which) -> {
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                toastMessage("Nothing to delete!");
            }
        });

        //display a choice of different colours, set the selected colour to the button
        btnColour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(UpdateOrAddShiftActivity.this);
                    View dialogView = getLayoutInflater().inflate(R.layout.alert_select_colour, null);
                    builder.setView(dialogView);
                    builder.setCancelable(true);
                    builder.setTitle("Select Colour");
                    builder.setNegativeButton("Cancel", (dialogInterface, which) -> {
                    });
                    AlertDialog dialog = builder.create();

                    Button btnRed = dialogView.findViewById(R.id.btnRed);
                    Button btnDarkRed = dialogView.findViewById(R.id.btnDarkRed);
                    Button btnOrange = dialogView.findViewById(R.id.btnOrange);
                    Button btnYellow = dialogView.findViewById(R.id.btnYellow);
                    Button btnGreen = dialogView.findViewById(R.id.btnGreen);
                    Button btnDarkGreen = dialogView.findViewById(R.id.btnDarkGreen);
                    Button btnBlue = dialogView.findViewById(R.id.btnBlue);
                    Button btnDarkBlue = dialogView.findViewById(R.id.btnDarkBlue);
                    Button btnPink = dialogView.findViewById(R.id.btnPink);
                    Button btnDarkPurple = dialogView.findViewById(R.id.btnDarkPurple);
                    Button btnBrown = dialogView.findViewById(R.id.btnBrown);
                    Button btnGrey = dialogView.findViewById(R.id.btnGrey);

                    //mark the currently selected colour with a tick
                    switch (selectedColour) {
                        case "red":
                            btnRed.setText("\u2713");
                            break;
                        case "dark red":
                            btnDarkRed.setText("\u2713");
                            break;
                        case "orange":
                            btnOrange.setText("\u2713");
                            break;
                        case "yellow":
                            btnYellow.setText("\u2713");
                            break;
                        case "green":
                            btnGreen.setText("\u2713");
                            break;
                        case "dark green":
                            btnDarkGreen.setText("\u2713");
                            break;
                        case "blue":
                            btnBlue.setText("\u2713");
                            break;
                        case "dark blue":
                            btnDarkBlue.setText("\u2713");
                            break;
                        case "pink":
                            btnPink.setText("\u2713");
                            break;
                        case "dark purple":
                            btnDarkPurple.setText("\u2713");
                            break;
                        case "brown":
                            btnBrown.setText("\u2713");
                            break;
                        case "grey":
                            btnGrey.setText("\u2713");
                            break;
                    }

                    // Each colour button stores its name, repaints btnColour through
                    // setCircleColour and closes the dialog; saveShift later passes the name on
                    // with the shift.
                    btnRed.setOnClickListener(view -> {
                        selectedColour = "red";
                        setCircleColour(selectedColour);
                        dialog.dismiss();
                    });
                    btnDarkRed.setOnClickListener(view -> {
                        selectedColour = "dark red";
                        setCircleColour(selectedColour);
                        dialog.dismiss();
                    });
                    btnOrange.setOnClickListener(view -> {
                        selectedColour = "orange";
                        setCircleColour(selectedColour);
                        dialog.dismiss();
                    });
                    btnYellow.setOnClickListener(view -> {
                        selectedColour = "yellow";
                        setCircleColour(selectedColour);
                        dialog.dismiss();
                    });
                    btnGreen.setOnClickListener(view -> {
                        selectedColour = "green";
                        setCircleColour(selectedColour);
                        dialog.dismiss();
                    });
                    btnDarkGreen.setOnClickListener(view -> {
                        selectedColour = "dark green";
                        setCircleColour(selectedColour);
                        dialog.dismiss();
                    });
                    btnBlue.setOnClickListener(view -> {
                        selectedColour = "blue";
                        setCircleColour(selectedColour);
                        dialog.dismiss();
                    });
                    btnDarkBlue.setOnClickListener(view -> {
                        selectedColour = "dark blue";
                        setCircleColour(selectedColour);
                        dialog.dismiss();
                    });
                    btnPink.setOnClickListener(view -> {
                        selectedColour = "pink";
                        setCircleColour(selectedColour);
                        dialog.dismiss();
                    });
                    btnDarkPurple.setOnClickListener(view -> {
                        selectedColour = "dark purple";
                        setCircleColour(selectedColour);
                        dialog.dismiss();
                    });
                    btnBrown.setOnClickListener(view -> {
                        selectedColour = "brown";
                        setCircleColour(selectedColour);
                        dialog.dismiss();
                    });
                    btnGrey.setOnClickListener(view -> {
                        selectedColour = "grey";
                        setCircleColour(selectedColour);
                        dialog.dismiss();
                    });
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    dialog.show();
                }
        });

        //check if the entered date is valid, if so then display a dialog where the user can enter the end repeat date
        //display error if date is invalid
        llRepeat.setOnClickListener(v -> {
            String currentDateString = etDate.getText().toString();
            // A repeat can only be set against a valid shift date, because both the weekly count
            // and the six-week cap are computed from it.
            if(dateIsValid(currentDateString)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(UpdateOrAddShiftActivity.this);
                    View dialogView = getLayoutInflater().inflate(R.layout.alert_repeat_shift,null);
                    builder.setView(dialogView);
                    builder.setCancelable(true);
                    builder.setTitle("Repeat shift weekly");
                    EditText etFutureDate = dialogView.findViewById(R.id.etFutureDate);
                    TextView tvRepetitions = dialogView.findViewById(R.id.tvRepetitions);
                    TextView tvCurrentDate = dialogView.findViewById(R.id.tvCurrentDate);
                    tvCurrentDate.setText(currentDateString);
                    // tvRepeatWeeks reads "(N time)" or "(N times)", so characters 1 to 2 are the
                    // digit N; the six-week cap applied on Add keeps N to one digit.
                    if(!tvRepeatWeeks.getText().toString().equals("")) {
                        tvRepetitions.setText(tvRepeatWeeks.getText().toString().substring(1, 2));
                    }
                    // Reopening the dialog shows the previously accepted end date, which also
                    // fires the watcher below and recounts the repetitions.
                    if(dateIsValid(tvRepeat.getText().toString())){
                        etFutureDate.setText(tvRepeat.getText().toString());
                    }

                    etFutureDate.addTextChangedListener(new TextWatcher() {
                        private boolean textGrew;
                        private int previousLength;
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                            previousLength = charSequence.length();
                        }
                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                            String futureDateString = etFutureDate.getText().toString();
                            // Starts at -1 so the shift date itself is not counted: 01/03/2024 to
                            // 15/03/2024 visits 01, 08 and 15 and ends at 2, the number of extra
                            // weekly copies. An end date before the shift date leaves -1.
                            int repetitions = -1;
                            if(dateIsValid(futureDateString)) {
                                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                                try {
                                    Calendar cal = Calendar.getInstance();
                                    Date shiftDate = dateFormat.parse(tvCurrentDate.getText().toString());
                                    cal.setTime(shiftDate);
                                    Calendar cal2 = Calendar.getInstance();
                                    Date repeatDate = dateFormat.parse(futureDateString);
                                    cal2.setTime(repeatDate);

                                    while(cal.getTimeInMillis()<=cal2.getTimeInMillis()) {
                                        repetitions++;
                                        cal.add(Calendar.DATE,7);
                                    }
                                    // A parse failure skips this, so the previous count stays on
                                    // screen.
                                    tvRepetitions.setText(""+repetitions);
                                } catch (ParseException ignored) {
                                 }
                            }
                        }
                        @Override
                        public void afterTextChanged(Editable editable) {
                            // Slashes are appended only while typing forward and never while
                            // deleting.
                            textGrew = previousLength < editable.length();

                            Calendar calendar = Calendar.getInstance();
                            int year = calendar.get(Calendar.YEAR);

                            if(textGrew){
                                if(matchesPattern(etFutureDate.getText().toString(),
                                        "(0[1-9]|[12][0-9]|3[01])")) {
                                    // matchesPattern needs the whole text to match. A lone
                                    // two-digit day like "05" gets "/" added, and "05/03" gets "/"
                                    // plus the current year. Each append re-enters this watcher,
                                    // but the appended text matches neither pattern, so the
                                    // recursion stops.
                                    etFutureDate.append("/");
                                }
                                if(matchesPattern(etFutureDate.getText().toString(),
                                        "(0[1-9]|[12][0-9]|3[01])/(0[1-9]|1[012])")){
                                    etFutureDate.append("/"+year);
                                }
                            }
                        }
                    });

                    builder.setPositiveButton("Add", (dialogInterface, which) -> {
                        String futureDateString = etFutureDate.getText().toString();
                        if(dateIsValid(futureDateString)) {
                            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                            // Stays 0 when parsing fails, which is then reported as the end date
                            // not being after the start date.
                            int larger = 0;
                            try {
                                Calendar cal = Calendar.getInstance();
                                Date currentDate = dateFormat.parse(currentDateString);
                                cal.setTime(currentDate);
                                // 42 days is six weekly copies after the shift date. A later end
                                // date is rewritten to this cap; that setText runs the watcher
                                // synchronously, so tvRepetitions already reads 6 when it is used
                                // below. Example: shift 01/03/2024 with end 30/04/2024 becomes
                                // 12/04/2024 and "(6 times)".
                                cal.add(Calendar.DATE,42);
                                Calendar cal2 = Calendar.getInstance();
                                Date futureDate = dateFormat.parse(futureDateString);
                                cal2.setTime(futureDate);
                                // Compared with the end date as typed, before any capping; only a
                                // strictly later date is accepted.
                                larger = futureDate.compareTo(currentDate);

                                if(cal2.getTimeInMillis()>cal.getTimeInMillis()) {
                                    etFutureDate.setText(dateFormat.format(cal.getTime()));
                                    toastMessage("Maximum repetitions - 6 weeks");
                                }
                            } catch (ParseException ignored) {
                            }
                            if(larger > 0) {
                                tvRepeat.setText(etFutureDate.getText().toString());
                                // Only a count of exactly "1" gets the singular wording.
                                if(tvRepetitions.getText().toString().equals("1")){
                                    tvRepeatWeeks.setText("("+tvRepetitions.getText().toString()+" time)");
                                } else {
                                    tvRepeatWeeks.setText("("+tvRepetitions.getText().toString()+" times)");
                                }
                            } else {
                                toastMessage("End date must be larger than start date");
                            }
                        } else if(futureDateString.length()==0) {
                            tvRepeat.setText("One-time event");
                            tvRepeatWeeks.setText("");
                        } else {
                            toastMessage("End date entered incorrectly");
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else if (etDate.getText().toString().trim().length()>0) {
                        etDate.setError("Invalid");
                    } else {
                        etDate.setError("Required");
                }
        });

        //on touch of the page layout hide the keyboard
        pageLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(v);
                // Returning false leaves the touch unconsumed, so the layout's own touch handling
                // still runs after the keyboard is hidden.
                return false;
            }
        });

        //automatically put a slash after 2 digits
        //if the entire date is inputted manually, check if it's valid
        //if valid - display the day
        //else - reset the rate and the displayed day
        etDate.addTextChangedListener(new TextWatcher() {
            private boolean textGrew;
            private int previousLength;
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // Recorded before each change so afterTextChanged can tell typing forward from
                // deleting.
                previousLength = charSequence.length();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                // "EEE" gives the short day name of the default locale; calculateRate and
                // calculateTomorrowsRate only recognise the texts Mon to Sun.
                SimpleDateFormat dayFormat = new SimpleDateFormat("EEE");
                // Runs on every edit, including the appended slashes and year. A partial date
                // clears the day and sets the rate to "0", which recomputes pay through the rate
                // watcher. calculateRate must run before calculateTomorrowsRate, because on Monday
                // to Thursday the second rate copies the first rate's text.
                if(dateIsValid(etDate.getText().toString())) {
                    try {
                        Calendar cal = Calendar.getInstance();
                        Date currentDate = dateFormat.parse(etDate.getText().toString());
                        cal.setTime(currentDate);
                        String day = dayFormat.format(cal.getTime());
                        tvSelectedDay.setText(day);
                        calculateRate();
                        calculateTomorrowsRate();
                    } catch (ParseException ignored) {
                    }
                } else {
                    tvSelectedDay.setText("");
                    etSelectedRate.setText("0");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                textGrew = previousLength < editable.length();

                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);

                if(textGrew){
                    // Because the appended year completes the date, typing "05/03" yields a full
                    // date that passes dateIsValid at once and fills in the day and rates.
                    if(matchesPattern(etDate.getText().toString(),"(0[1-9]|[12][0-9]|3[01])")) {
                        etDate.append("/");
                    }
                    if(matchesPattern(etDate.getText().toString(),
                            "(0[1-9]|[12][0-9]|3[01])/(0[1-9]|1[012])")){
                        etDate.append("/"+year);
                    }
                }
            }
        });

        //automatically place the colon sign after 2 digits
        //when a field loses focus
        //if "10:" make it "10:00"
        //if "1:3" make it "1:30"
        //if "5" make it "5:00"
        etStartTime.addTextChangedListener(new TextWatcher() {
            private boolean textGrew;
            private int previousLength;
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                previousLength = charSequence.length();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Runs on each keystroke; incomplete times fail to parse in calculateTotalHours
                // and show 0:00 until both times are complete.
                calculateTotalHours();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                textGrew = previousLength < editable.length();
                // Only a lone two-digit hour from 00 to 23 gets the colon, for example "14"
                // becomes "14:"; a single digit such as "9" is left for the focus handler, and
                // deleting back past the colon does not add it again.
                if(textGrew){
                    if(matchesPattern(etStartTime.getText().toString(),
                            "(0[0-9]|1[0-9]|2[0-3])")) {
                        etStartTime.append(":");
                    }
                }
            }
        });
        etStartTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Each append fires the text watcher, so total hours are recalculated with the
                // completed time. Text matching none of the three patterns, such as "15" without a
                // colon, is left as it is.
                if (!hasFocus) {
                    if(matchesPattern(etStartTime.getText().toString(),
                            "([01]?[0-9]|2[0-3]):")) {
                        etStartTime.append("00");
                    } else if(matchesPattern(etStartTime.getText().toString(),
                            "([01]?[0-9]|2[0-3]):[0-5]")) {
                        etStartTime.append("0");
                    } else if(matchesPattern(etStartTime.getText().toString(),
                            "([0-9])")) {
                        etStartTime.append(":00");
                    }
                }
            }
        });

        //automatically place the colon sign after 2 digits
        //when a field loses focus
        //if "10:" make it "10:00"
        //if "1:3" make it "1:30"
        //if "5" make it "5:00"
        etEndTime.addTextChangedListener(new TextWatcher() {
            private boolean textGrew;
            private int previousLength;
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                previousLength = charSequence.length();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Same as the start field: any change to the end time recomputes total hours, paid
                // hours and pay.
                calculateTotalHours();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                textGrew = previousLength < editable.length();
                if(textGrew){
                    if(matchesPattern(etEndTime.getText().toString(),
                            "(0[0-9]|1[0-9]|2[0-3])")) {
                        etEndTime.append(":");
                    }
                }
            }
        });
        etEndTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Completes partial end times on focus loss with the same three rules as the start
                // field.
                if (!hasFocus) {
                    if(matchesPattern(etEndTime.getText().toString(),
                            "([01]?[0-9]|2[0-3]):")) {
                        etEndTime.append("00");
                    } else if(matchesPattern(etEndTime.getText().toString(),
                            "([01]?[0-9]|2[0-3]):[0-5]")) {
                        etEndTime.append("0");
                    } else if(matchesPattern(etEndTime.getText().toString(),
                            "([0-9])")) {
                        etEndTime.append(":00");
                    }
                }
            }
        });

        //if the paid hours text view text has been changed run calculate pay method
        tvSelectedPaidHours.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Paid hours are rewritten whenever calculateTotalHours runs, so pay follows every
            // edit of either time.
            calculatePay();
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        //if the rate edit text has been changed run calculate pay method
        etSelectedRate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // An empty rate does not recompute pay, so the old pay stays until the field loses
                // focus and is filled with "0".
                if (etSelectedRate.getText().toString().length()>0) {
                    calculatePay();
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        //on focus loss set text to 0 if field is empty
        etSelectedRate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus) {
                    if (etSelectedRate.getText().toString().length() == 0) {
                        etSelectedRate.setText("0");
                    }
                }
            }
        });

        //if the 2nd rate edit text has been changed run calculate pay method
        etSelectedSecondRate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Same rule as the first rate: only non-empty text recomputes pay.
                if (etSelectedSecondRate.getText().toString().length()>0) {
                    calculatePay();
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        spShiftType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode the first selection callback only sets changeRates, keeping the
                // rates restored from the edited shift; each later selection, and every selection
                // in the other modes, reloads both rates from settings.
                if(!type.equals("edit") || changeRates) {
                    calculateRate();
                    calculateTomorrowsRate();
                } else {
                    changeRates = true;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    //find if the string matches the pattern
    public boolean matchesPattern(String str, String timePattern) {
        // Compiles the pattern on every call; matches() needs the whole string to match, so "05/"
        // does not match the day pattern "(0[1-9]|[12][0-9]|3[01])".
        Pattern pattern = Pattern.compile(timePattern);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    //set the circle colour of the colour selector button
    public void setCircleColour(String selectedColour) {
        // A name outside these twelve cases leaves the button background as it was.
        switch (selectedColour) {
            case "red":
                btnColour.setBackgroundResource(R.drawable.red_circle);
                break;
            case "dark red":
                btnColour.setBackgroundResource(R.drawable.dark_red_circle);
                break;
            case "orange":
                btnColour.setBackgroundResource(R.drawable.orange_circle);
                break;
            case "yellow":
                btnColour.setBackgroundResource(R.drawable.yellow_circle);
                break;
            case "green":
                btnColour.setBackgroundResource(R.drawable.green_circle);
                break;
            case "dark green":
                btnColour.setBackgroundResource(R.drawable.dark_green_circle);
                break;
            case "blue":
                btnColour.setBackgroundResource(R.drawable.blue_circle);
                break;
            case "dark blue":
                btnColour.setBackgroundResource(R.drawable.dark_blue_circle);
                break;
            case "pink":
                btnColour.setBackgroundResource(R.drawable.pink_circle);
                break;
            case "dark purple":
                btnColour.setBackgroundResource(R.drawable.dark_purple_circle);
                break;
            case "brown":
                btnColour.setBackgroundResource(R.drawable.brown_circle);
                break;
            case "grey":
                btnColour.setBackgroundResource(R.drawable.grey_circle);
                break;
        }
    }

    //hide keyboard
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Needs a view attached to the window, since the keyboard is hidden through that view's
        // window token.
        imm.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
    }

    //set the selected date to the date edit text
    //and display the day that the date falls on
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        // The month arrives zero-based, which is also what Calendar.MONTH takes, so it is passed
        // straight through: (2024, 2, 5) formats as "05/03/2024". Setting the text already fires
        // the date watcher, so the day and rates are set a second time here.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String currentDateString = dateFormat.format(c.getTime());
        etDate.setText(currentDateString);
        etDate.setError(null);

        SimpleDateFormat dayFormat = new SimpleDateFormat("EEE");
        String currentDayString = dayFormat.format(c.getTime());
        tvSelectedDay.setText(currentDayString);
        calculateRate();
        calculateTomorrowsRate();
    }

    //assign the start and end edit text values from time picker dialogue
    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        if(startOrEnd.equals("Start")) {
            // Hour 9 and minute 5 give "09:05"; the text change fires the field's watcher, which
            // recomputes total hours.
            etStartTime.setText(String.format("%02d:%02d",hour, minute));
            etStartTime.setError(null);
            startOrEnd ="";
        } else if(startOrEnd.equals("End")) {
            etEndTime.setText(String.format("%02d:%02d",hour, minute));
            etEndTime.setError(null);
            startOrEnd ="";
        }
    }

    //create a toolbar with action create and home
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.toolbar_add_shift_menu, menu);
        return true;
    }

    //home discards the draft, create saves the shift
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Returns RESULT_CANCELED to the caller and closes without saving anything.
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_CANCELED, returnIntent);
                toastMessage("Draft Deleted");
                finish();
                handled = true;
                break;
            case R.id.action_create:
                // Moving focus first makes the focused field's focus-loss handler run, completing
                // a partial time or filling an empty rate with "0" before allFieldsFilled checks
                // the fields.
                pageLayout.requestFocus();
                saveShift();
                handled = true;
                break;
            default:
                handled = false;
        }
        return handled;
    }

    //assign views to view types
    private void initiateViews() {
        pageLayout = findViewById(R.id.pageLayout);
        llRepeat = findViewById(R.id.llRepeat);
        tvSelectedDay = findViewById(R.id.tvSelectedDay);
        tvSelectedTotalHours = findViewById(R.id.tvSelectedTotalHours);
        tvSelectedPaidHours = findViewById(R.id.tvSelectedPaidHours);
        tvSelectedPay = findViewById(R.id.tvSelectedPay);
        tvPerHour2 = findViewById(R.id.tvPerHour2);
        tvDash = findViewById(R.id.tvDash);
        tvRepeat = findViewById(R.id.tvRepeat);
        tvRepeatWeeks = findViewById(R.id.tvRepeatWeeks);
        etDate = findViewById(R.id.etDate);
        etStartTime = findViewById(R.id.etStartTime);
        etEndTime = findViewById(R.id.etEndTime);
        etSelectedRate = findViewById(R.id.etSelectedRate);
        etSelectedSecondRate = findViewById(R.id.etSelectedSecondRate);
        spBarAndRole = findViewById(R.id.spBarAndRole);
        spShiftType = findViewById(R.id.spShiftType);
        btnDatePicker = findViewById(R.id.btnDatePicker);
        btnStartTimePicker = findViewById(R.id.btnStartTimePicker);
        btnEndTimePicker = findViewById(R.id.btnEndTimePicker);
        btnAddBarAndRole = findViewById(R.id.btnAddBarAndRole);
        btnDelBarAndRole = findViewById(R.id.btnDelBarAndRole);
        btnColour = findViewById(R.id.btnColour);
        // Second-rate views start hidden; calculatePay shows them when the shift passes midnight,
        // and saveShift saves a second rate only while they are shown.
        tvPerHour2.setVisibility(View.GONE);
        tvDash.setVisibility(View.GONE);
        etSelectedSecondRate.setVisibility(View.GONE);
    }

    //if the activity is launched to edit or duplicate a shift, set the shift details
    private void populateViews() {
        // Each setText fires the matching watcher, so totals, paid hours, rates and pay are
        // recomputed along the way and then partly replaced by the stored values set after them.
        etDate.setText(shift.getDate());
        // The stored day is cut to its first three characters to match the texts that
        // calculateRate and calculateTomorrowsRate compare.
        tvSelectedDay.setText(shift.getDay().substring(0, 3));
        etStartTime.setText(shift.getStartTime());
        etEndTime.setText(shift.getEndTime());
        selectSpinnerValue(spBarAndRole,shift.getBarAndRole());
        tvSelectedTotalHours.setText(shift.getTotalHours());
        tvSelectedPaidHours.setText(shift.getPaidHours());
        tvSelectedPay.setText(""+shift.getPay());
        selectShiftTypeSpinnerValue(spShiftType,shift.getShiftType());
        // An empty stored second rate means the shift did not need one; otherwise the stored value
        // is shown together with its views.
        if(!shift.getSecondRate().equals("")) {
            etSelectedSecondRate.setText(shift.getSecondRate());
            tvPerHour2.setVisibility(View.VISIBLE);
            tvDash.setVisibility(View.VISIBLE);
            etSelectedSecondRate.setVisibility(View.VISIBLE);
        }
        selectedColour = shift.getSelectedColour();
        setCircleColour(selectedColour);
    }

    //set the department and role value in the spinner
    private void selectSpinnerValue(Spinner spBarAndRole,String value) {
        // barAndRoleArray was already sorted in onCreate, so this sort does not move entries. The
        // loop compares each spinner item with the stored text and leaves the selection unchanged
        // when none matches.
        Collections.sort(barAndRoleArray);
        for(int i = 0;i<spBarAndRole.getCount();i++){
            if(spBarAndRole.getItemAtPosition(i).equals(value)){
                spBarAndRole.setSelection(i);
                break;
            }
        }
    }

    //set the shift type value in the shift type spinner
    private void selectShiftTypeSpinnerValue(Spinner spShiftType,String value) {
        // "Casual" already sorts before "Part Time", so this sort leaves positions as they are.
        Collections.sort(shiftTypeArray);
        for(int i = 0;i<spShiftType.getCount();i++){
            if(spShiftType.getItemAtPosition(i).equals(value)){
                spShiftType.setSelection(i);
                break;
            }
        }
    }

    //populate bar and role array with items from database
    private void populateBarAndRoleArray() {
        // Column 1 holds the department/role text. Callers must clear barAndRoleArray first, or
        // existing entries are added again.
        Cursor data = mDatabaseHelper.getBarAndRoleData();
        if(data.getCount() != 0){
            while (data.moveToNext()) {
                // Reads column 1 of each row; an empty cursor simply leaves the list empty, which
                // the delete and save paths detect through a null selection.
                String barAndRoleItem = data.getString(1);
                barAndRoleArray.add(barAndRoleItem);
            }
        }
        data.close();
        mDatabaseHelper.close();
    }

    //save the entered shift and go back to the main activity
    private void saveShift() {
        if(allFieldsFilled()) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            String date = etDate.getText().toString();
            try {
                // Parsing and reformatting normalises the text, so "1/3/2024" is stored as
                // "01/03/2024", the same form createShift uses for weekly copies.
                Date dateDate = dateFormat.parse(date);
                date = dateFormat.format(dateDate);
            } catch (ParseException ignored) {
            }

            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            String startTime = etStartTime.getText().toString();
            String endTime = etEndTime.getText().toString();
            try {
                Date startTimeDate = timeFormat.parse(startTime);
                Date endTimeDate = timeFormat.parse(endTime);
                // Normalises the times the same way, so "9:05" is stored as "09:05".
                startTime = timeFormat.format(startTimeDate);
                endTime = timeFormat.format(endTimeDate);
            } catch (ParseException ignored) {
            }

            String secondRate = "";

            // isShown is true only while the field and its ancestors are visible, which
            // calculatePay arranges when the shift passes midnight; otherwise an empty second rate
            // is stored.
            if(etSelectedSecondRate.isShown()) {
                secondRate = etSelectedSecondRate.getText().toString();
            }
            String day = tvSelectedDay.getText().toString();
            String barAndRole = spBarAndRole.getSelectedItem().toString();
            String totalHours = tvSelectedTotalHours.getText().toString();
            String paidHours = tvSelectedPaidHours.getText().toString();
            // allFieldsFilled has already replaced an unparseable rate with "0", and calculatePay
            // writes pay with Locale.US, so its decimal separator is a dot for the parseDouble
            // calls below.
            String rate = etSelectedRate.getText().toString();
            String pay = tvSelectedPay.getText().toString();
            String shiftType = spShiftType.getSelectedItem().toString();
            // Notes start empty here; editShift replaces them with the notes passed in the Intent.
            String notes = "";
            if (type.equals("edit")) {
                editShift(date, day, startTime, endTime, barAndRole, totalHours, paidHours, Double.parseDouble(rate),
                        Double.parseDouble(pay), shiftType, notes, secondRate, selectedColour);
            } else if(type.equals("add") || type.equals("duplicate")) {
                createShift(date, day, startTime, endTime, barAndRole, totalHours, paidHours, Double.parseDouble(rate),
                    Double.parseDouble(pay), shiftType, notes, secondRate, selectedColour);
            }
            // Opens MainActivity once validation has passed, whatever the result of the inserts;
            // success or a duplicate is reported by addData's toasts.
            Intent addShiftIntent = new Intent(this, MainActivity.class);
            startActivity(addShiftIntent);
        }
    }

    //if editing, delete the shift from database and then use create shift method
    private void editShift(String date,String day,String startTime,String endTime,String barAndRole,String totalHours,String paidHours,
                           double rate, double pay,String shiftType, String notes,String secondRate,String selectedColour) {
        // Notes cannot be edited on this screen, so the edited shift keeps the notes passed in the
        // "notes" extra. The old row is deleted by the "id" extra, -1 when absent, before the
        // replacement is inserted.
        notes = getIntent().getStringExtra("notes");
        int ID = getIntent().getIntExtra("id", -1);
        mDatabaseHelper.deleteData(ID);
        createShift(date,day,startTime,endTime,barAndRole,totalHours,paidHours,rate,pay,shiftType,notes,secondRate,selectedColour);
    }

    //if the repeat date is set, then populate the database with multiple shifts on the days which lie between the current date and repeat date
    //otherwise just add a single shift to the database
    private void createShift(String date,String day,String startTime,String endTime,String barAndRole,String totalHours,String paidHours,
                             double rate, double pay,String shiftType, String notes,String secondRate,String selectedColour) {

        // tvRepeat holds a valid date only after the repeat dialog has accepted one; "One-time
        // event" or any other text means a single shift.
        String dateRepeatString = tvRepeat.getText().toString();
        if (dateIsValid(dateRepeatString)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            try {
                Calendar cal = Calendar.getInstance();
                Date shiftDate = dateFormat.parse(date);
                cal.setTime(shiftDate);
                Calendar cal2 = Calendar.getInstance();
                Date repeatDate = dateFormat.parse(dateRepeatString);
                cal2.setTime(repeatDate);

                // The loop is inclusive of the repeat date and steps 7 days at a time, so every
                // copy falls on the same weekday and reuses the same day text. For example,
                // 01/03/2024 to 15/03/2024 adds three shifts: 01, 08 and 15 March. The shift's own
                // date is always saved, even when it was moved past the repeat date.
                do {
                    addData(dateFormat.format(cal.getTime()), day, startTime, endTime, barAndRole, totalHours, paidHours,
                            rate, pay, shiftType, notes, secondRate, selectedColour);
                    cal.add(Calendar.DATE, 7);
                } while (cal.getTimeInMillis() <= cal2.getTimeInMillis());
            } catch (ParseException ignored) {
            }
        } else {
            addData(date, day, startTime, endTime, barAndRole, totalHours, paidHours, rate, pay,
                    shiftType, notes, secondRate, selectedColour);
        }
    }

    //find out if the same shift already exists in database, if not then insert the shift into database
    //and set the notifications associated with the shift
    public void addData(String date,String day,String startTime,String endTime,String barAndRole,String totalHours,String paidHours,
                        double rate, double pay,String shiftType, String notes,String secondRate,String selectedColour)  {
        // -1 means no identical row was found. Notes are not part of the lookup, so shifts that
        // differ only in their notes count as identical.
        int itemID = -1;
        try {
            Cursor data = mDatabaseHelper.getItemID(date, day, startTime, endTime, barAndRole, totalHours, paidHours,
                    rate, pay, shiftType, secondRate, selectedColour);
            // When several rows match, the last id read is kept; any match at all blocks the
            // insert.
            while (data.moveToNext()) {
                itemID = data.getInt(0);
            }
            data.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(itemID== -1) {
            boolean insertData = mDatabaseHelper.addData(date, day, startTime, endTime, barAndRole, totalHours, paidHours,
                    rate, pay, shiftType, notes, secondRate, selectedColour);
            if (insertData) {
                // Notifications are scheduled only for rows actually inserted, one call per weekly
                // copy.
                mCreateNotifications.setNotifications(date,day,startTime,endTime,barAndRole,totalHours,paidHours,rate,pay,shiftType,notes,secondRate,selectedColour);
                toastMessage("Data successfully inserted!");
            } else {
                toastMessage("Something went wrong");
            }
        } else {
            toastMessage("Exact shift already created");
        }
        mDatabaseHelper.close();
    }

    //based on the selected day and shift type set the first rate to the appropriate value
    public void calculateRate() {
        boolean isWeekday = false;
        SharedPreferences sharedPreferences = getSharedPreferences("Settings", MODE_PRIVATE);
        // The rate field is left unchanged when the day text is not Mon to Sun or the shift type
        // is neither string; a preference that was never saved gives "0". Setting the field
        // recomputes pay through the rate watcher.
        boolean isSaturday = tvSelectedDay.getText().equals("Sat");
        boolean isSunday = tvSelectedDay.getText().equals("Sun");
        if (tvSelectedDay.getText().equals("Mon") || tvSelectedDay.getText().equals("Tue") ||
                tvSelectedDay.getText().equals("Wed") || tvSelectedDay.getText().equals("Thu") ||
                tvSelectedDay.getText().equals("Fri")) {
            isWeekday = true;
        }
        if(spShiftType.getSelectedItem().equals("Casual")) {
            if (isSaturday) {
                etSelectedRate.setText(sharedPreferences.getString("saturdayCasual", "0"));
            } else if (isSunday) {
                etSelectedRate.setText(sharedPreferences.getString("sundayCasual", "0"));
            } else if (isWeekday) {
                etSelectedRate.setText(sharedPreferences.getString("weekdayCasual", "0"));
            }
        } else if(spShiftType.getSelectedItem().equals("Part Time")) {
            if (isSaturday) {
                etSelectedRate.setText(sharedPreferences.getString("saturdayPartTime", "0"));
            } else if (isSunday) {
                etSelectedRate.setText(sharedPreferences.getString("sundayPartTime", "0"));
            } else if (isWeekday) {
                etSelectedRate.setText(sharedPreferences.getString("weekdayPartTime", "0"));
            }
        }
    }

    //calculate the total hours based on the start and end times entered
    public void calculateTotalHours() {
        long difference=0;
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        try {
            String startString = etStartTime.getText().toString();
            Date startTime = timeFormat.parse(startString);
            String endString = etEndTime.getText().toString();
            Date endTime = timeFormat.parse(endString);
            // Both times are parsed against the same base day, so the difference is their gap in
            // milliseconds.
            difference = endTime.getTime() - startTime.getTime();
            // A negative difference means the shift crosses midnight: 22:00 to 02:00 gives (24:00
            // - 22:00) + (02:00 - 00:00) = 4:00. The lenient default parser reads "24:00" as
            // midnight of the following day.
            if (difference <0) {
                Date dateMax = timeFormat.parse("24:00");
                Date dateMin = timeFormat.parse("00:00");
                difference=(dateMax.getTime() -startTime.getTime() )+(endTime.getTime() -dateMin.getTime());
            }
            // The difference is always under a day, so diffDays is 0 and hours and minutes come
            // straight from it: 30,600,000 ms gives 8 and 30, shown as "8:30". Equal times give
            // "0:00", which endTimeIsValid rejects.
            int diffDays = (int) (difference / (1000 * 60 * 60 * 24));
            int diffHours = (int) ((difference-(1000*60*60*24*diffDays)) / (1000*60*60));
            int diffMinutes = (int) (difference-(1000*60*60*24*diffDays)-(1000*60*60*diffHours)) / (1000*60);
            tvSelectedTotalHours.setText(diffHours+":"+(String.format("%02d", diffMinutes)));
            calculatePaidHours(diffHours,diffMinutes);
        } catch (ParseException e) {
            // Empty or incomplete times land here, and paid hours are then zeroed as well.
            tvSelectedTotalHours.setText("0:00");
            calculatePaidHours(0,0);
        }
    }

    //calculate paid hours by subtracting the break time of the first break cutoff (checked from 3 down to 1)
    //that the total time exceeds
    public void calculatePaidHours(int hours, int minutes) {
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        SharedPreferences sharedPreferences = getSharedPreferences("Settings", MODE_PRIVATE);
        List<Date> breakCutoffDates = new ArrayList<>();
        List<Date> breakTimeDates = new ArrayList<>();

        int totalMinutes = hours*60+minutes;

        // Missing settings give null, and a tier is used only when both its cutoff and its break
        // time are saved.
        String breakCutoffString1 = sharedPreferences.getString("etBreakCutoff1",null);
        String breakCutoffString2 = sharedPreferences.getString("etBreakCutoff2",null);
        String breakCutoffString3 = sharedPreferences.getString("etBreakCutoff3",null);

        String breakTimeString1 = sharedPreferences.getString("etBreakTime1",null);
        String breakTimeString2 = sharedPreferences.getString("etBreakTime2",null);
        String breakTimeString3 = sharedPreferences.getString("etBreakTime3",null);
        try {
            Date breakCutoff;
            Date breakTime;

            // Tiers are added in the order 3, 2, 1, and the loop below takes the first whose
            // cutoff the total strictly exceeds. Example: cutoff 3 of 10:00 with a 1:00 break and
            // cutoff 1 of 05:00 with a 0:30 break: an 8:00 shift (480 minutes) fails 600, passes
            // 300, and is paid 7:30.
            if(breakCutoffString3!=null && breakTimeString3!=null) {
                breakCutoff = timeFormat.parse(breakCutoffString3);
                breakTime = timeFormat.parse(breakTimeString3);
                breakCutoffDates.add(breakCutoff);
                breakTimeDates.add(breakTime);
            }

            if(breakCutoffString2!=null && breakTimeString2!=null) {
                breakCutoff = timeFormat.parse(breakCutoffString2);
                breakTime = timeFormat.parse(breakTimeString2);
                breakCutoffDates.add(breakCutoff);
                breakTimeDates.add(breakTime);
            }

            if(breakCutoffString1!=null && breakTimeString1!=null) {
                breakCutoff = timeFormat.parse(breakCutoffString1);
                breakTime = timeFormat.parse(breakTimeString1);
                breakCutoffDates.add(breakCutoff);
                breakTimeDates.add(breakTime);
            }

            for(int i=0;i<breakCutoffDates.size();i++) {
                Calendar c = Calendar.getInstance();
                c.setTime(breakCutoffDates.get(i));
                int breakCutoffHours = c.get(Calendar.HOUR_OF_DAY);
                int breakCutoffMinutes = c.get(Calendar.MINUTE);
                int breakCutoffTotalMinutes = breakCutoffHours*60+breakCutoffMinutes;

                Calendar c2 = Calendar.getInstance();
                c2.setTime(breakTimeDates.get(i));
                int breakTimeHours = c2.get(Calendar.HOUR_OF_DAY);
                int breakTimeMinutes = c2.get(Calendar.MINUTE);
                int breakTimeTotalMinutes = breakTimeHours*60+breakTimeMinutes;

                // Only one break is ever subtracted, and a total equal to the cutoff does not
                // count: a 5:00 shift against a 05:00 cutoff keeps 5:00.
                if(totalMinutes>breakCutoffTotalMinutes) {
                    totalMinutes = totalMinutes-breakTimeTotalMinutes;
                    break;
                }
            }

            // 450 minutes gives "7:30". Setting the text fires the paid-hours watcher, which
            // recomputes pay.
            int paidHours = totalMinutes/60;
            int paidMinutes = totalMinutes%60;
            tvSelectedPaidHours.setText(paidHours+":"+(String.format("%02d", paidMinutes)));
        } catch (ParseException e) {
            // A saved cutoff or break time that does not parse as HH:mm makes paid hours 0:00.
            tvSelectedPaidHours.setText("0:00");
        }
    }

    //calculate the time for which shift extends to the next day
    public long calculateTimeInNextDay() {
        // Returns the milliseconds after midnight for an overnight shift and 0 otherwise,
        // including when either time fails to parse: 22:00 to 02:30 gives 9,000,000.
        long timeInNextDay = 0;
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        try {
            String startString = etStartTime.getText().toString();
            Date startTime = timeFormat.parse(startString);
            String endString = etEndTime.getText().toString();
            Date endTime = timeFormat.parse(endString);
            long difference = endTime.getTime() - startTime.getTime();
            if (difference <0) {
                Date midnight = timeFormat.parse("00:00");
                timeInNextDay = endTime.getTime() -midnight.getTime();
            }
        } catch (ParseException ignored) {
        }
        return timeInNextDay;
    }

    //calculate what tomorrow's rate would be
    private void calculateTomorrowsRate() {
        SharedPreferences sharedPreferences = getSharedPreferences("Settings", MODE_PRIVATE);
        boolean isFriday = tvSelectedDay.getText().equals("Fri");
        boolean isSaturday = tvSelectedDay.getText().equals("Sat");
        boolean isSunday = tvSelectedDay.getText().equals("Sun");

        // The second rate is the rate of the following day: Friday takes Saturday's, Saturday
        // takes Sunday's, Sunday takes the weekday rate, and other days copy the first rate's
        // current text. "0.0" remains when the shift type is neither string; setting the field
        // recomputes pay through its watcher.
        String secondRate = "0.0";
        if(spShiftType.getSelectedItem().equals("Casual")) {
            if (isSaturday) {
                secondRate = sharedPreferences.getString("sundayCasual","0");
            } else if(isSunday) {
                secondRate = sharedPreferences.getString("weekdayCasual","0");
            } else if (isFriday) {
                secondRate = sharedPreferences.getString("saturdayCasual","0");
            } else {
                secondRate = etSelectedRate.getText().toString();
            }
        } else if(spShiftType.getSelectedItem().equals("Part Time")) {
            if (isSaturday) {
                secondRate = sharedPreferences.getString("sundayPartTime","0");
            } else if(isSunday) {
                secondRate = sharedPreferences.getString("weekdayPartTime","0");
            } else if (isFriday) {
                secondRate = sharedPreferences.getString("saturdayPartTime","0");
            } else {
                secondRate = etSelectedRate.getText().toString();
            }
        }
        etSelectedSecondRate.setText(secondRate);
    }

    //calculate total pay based on the first and second rate, shift duration and a duration which goes into the next day
    public void calculatePay() {
        SimpleDateFormat sdfHours = new SimpleDateFormat("HH:mm");
        String paidHoursString = tvSelectedPaidHours.getText().toString();
        String rateString = etSelectedRate.getText().toString();
        double rate = 0;
        try {
            rate = Double.parseDouble(rateString);
        } catch (NumberFormatException ignored){
        }
        try {
            Calendar cal = Calendar.getInstance();
            // Paid hours in "H:mm" form are read through an HH:mm parse; text that does not parse
            // leaves the displayed pay unchanged.
            Date hoursDate = sdfHours.parse(paidHoursString);
            cal.setTime(hoursDate);
            double hours = cal.get(Calendar.HOUR_OF_DAY);
            double mins = cal.get(Calendar.MINUTE);
            // Whole hours after midnight by long division; the next line adds the remaining
            // minutes as a fraction, so 150 minutes gives 2 + 30/60.0 = 2.5.
            double diffHours = calculateTimeInNextDay() / (60 * 1000) / 60;
            double diffTotal = diffHours+(calculateTimeInNextDay() / (60 * 1000) % 60)/60.0;
            double pay;

            // Any time after midnight shows the second-rate views, which is also what makes
            // saveShift store the second rate.
            if (diffTotal>0) {
                secondRateNeeded = true;
                tvDash.setVisibility(View.VISIBLE);
                tvPerHour2.setVisibility(View.VISIBLE);
                etSelectedSecondRate.setVisibility(View.VISIBLE);
                String secondRateString = etSelectedSecondRate.getText().toString();
                double secondRate = 0;
                try {
                    // An empty or unparseable second rate counts as 0 in the pay.
                    secondRate = Double.parseDouble(secondRateString);
                } catch (NumberFormatException ignored) {
                }
                // The after-midnight part is taken out of paid hours and paid at the second rate,
                // so breaks come out of the hours before midnight. Example: 22:00 to 02:30 with
                // 4:30 paid, rate 20 and second rate 25 gives (4.5 - 2.5) × 20 + 2.5 × 25 =
                // 102.50.
                pay = ((hours + (mins/60.0)-diffTotal) * rate) + (diffTotal * secondRate);
            }  else {
                secondRateNeeded = false;
                tvPerHour2.setVisibility(View.GONE);
                tvDash.setVisibility(View.GONE);
                etSelectedSecondRate.setVisibility(View.GONE);
                pay = (hours+(mins/60.0)) * rate;
            }
            // Locale.US keeps a dot as decimal separator, so saveShift can read the pay back with
            // parseDouble.
            tvSelectedPay.setText(String.format(Locale.US, "%.2f",pay));
        } catch (ParseException ignored) {
        }
    }

    //check if all the fields are valid before inserting the shift into database
    public boolean allFieldsFilled() {
        boolean valid = true;
        String date = etDate.getText().toString();
        String startTime = etStartTime.getText().toString();
        String endTime = etEndTime.getText().toString();

        // Each field gets its own error mark first, so every problem is shown in one pass; the
        // nested checks below decide the result.
        if(!dateIsValid(date)) {
            if(date.trim().length()>0) {
                etDate.setError("Invalid");
            } else {
                etDate.setError("Required");
            }
        }

        if(!timeIsValid(startTime)) {
            if(startTime.trim().length()>0) {
                etStartTime.setError("Invalid");
            } else {
                etStartTime.setError("Required");
            }
        }

        // endTimeIsValid reads tvSelectedTotalHours, so it relies on the totals already computed
        // by the time watchers.
        if(!endTimeIsValid(endTime)) {
            if(endTime.trim().length()>0) {
                etEndTime.setError("Invalid");
            } else {
                etEndTime.setError("Required");
            }
        }

        if (dateIsValid(date)) {
            if (timeIsValid(startTime)) {
                if (endTimeIsValid(endTime)) {
                    if(spBarAndRole.getSelectedItem()!=null) {
                        //reset the rates to 0 if they can't be parsed
                        try {
                            Double.parseDouble(etSelectedRate.getText().toString());
                            try {
                                Double.parseDouble(etSelectedSecondRate.getText().toString());
                            } catch (Exception e) {
                                etSelectedSecondRate.setText("0");
                            }
                        } catch (Exception e) {
                            etSelectedRate.setText("0");
                            try {
                                Double.parseDouble(etSelectedSecondRate.getText().toString());
                            } catch (Exception f) {
                                etSelectedSecondRate.setText("0");
                            }
                        }
                    } else {
                        toastMessage("Select a department & role");
                        valid = false;
                    }
                } else {
                    valid = false;
                }
            } else {
                valid = false;
            }
        } else {
            valid = false;
        }
        return valid;
    }

    //determine if the date entered is valid
    public boolean dateIsValid(String date) {
        boolean ok = true;
        boolean valid = false;
        String datePattern =
                "(0?[1-9]|[12][0-9]|3[01])/(0?[1-9]|1[012])/((19|20)\\d\\d)";
        Pattern pattern = Pattern.compile(datePattern);
        Matcher matcher = pattern.matcher(date);
        String day;
        String month;
        int year;

        if (matcher.matches()){
            // reset and find rerun the match so groups 1 to 3 give day, month and year as typed,
            // which is why months are compared both with and without a leading zero.
            matcher.reset();
            if (matcher.find()){
                day = matcher.group(1);
                month = matcher.group(2);
                year = Integer.parseInt(matcher.group(3));
                if (day.equals("31") &&
                        (month.equals("4") || month.equals("6") || month.equals("9") ||
                                month.equals("11") || month.equals("04")  || month.equals("06") ||
                                month.equals("09"))) {
                    ok = false;
                } else if (month.equals("2") || month.equals("02")) {
                    // Any year divisible by 4 allows 29 February: "29/02/2024" is valid while
                    // "29/02/2023" is not.
                    if(year % 4==0){
                        if(day.equals("30") || day.equals("31")) {
                            ok = false;
                        }
                    } else {
                        if(day.equals("29") || day.equals("30") || day.equals("31")) {
                            ok = false;
                        }
                    }
                }
                if(ok){
                    valid = true;
                }
            }
        }
        return valid;
    }

    //determine if the time entered is valid
    public boolean timeIsValid(String time) {
        // Hour 0 to 23 with an optional leading zero and minutes of exactly two digits: "9:05" and
        // "09:05" pass, "9:5" and "24:00" fail.
        String timePattern = "([01]?[0-9]|2[0-3]):[0-5][0-9]";
        Pattern pattern = Pattern.compile(timePattern);
        Matcher matcher = pattern.matcher(time);
        return matcher.matches();
    }

    //determine if end time entered is valid
    public boolean endTimeIsValid(String time) {
        boolean valid = false;
        if (timeIsValid(time)) {
            // "0:00" appears when start and end are equal or the start time does not parse; the
            // end time is then rejected with a toast.
            if (tvSelectedTotalHours.getText().toString().equals("0:00")) {
                toastMessage("Start and end time must be different");
            } else {
                valid = true;
            }
        }
        return valid;
    }

    //make a toast message
    private void toastMessage(String message){
        // Short toast on this activity, used for every status and error message on the screen.
        Toast.makeText(this,message, Toast.LENGTH_SHORT).show();
    }
}
