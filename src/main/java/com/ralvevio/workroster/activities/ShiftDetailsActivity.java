package com.ralvevio.workroster.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvevio.workroster.DatabaseHelper;
import com.ralvevio.workroster.R;
import com.ralvevio.workroster.model.Shift;
import com.ralvevio.workroster.notifications.CreateNotifications;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Shows the shift passed in the "shift" extra, with actions to edit, duplicate, delete, copy and
 * edit notes.
 */
public class ShiftDetailsActivity extends AppCompatActivity {
    String TAG = "TAG";

    //Initialise variables
    private String date, day, startTime, endTime, barAndRole, totalHours, paidHours, shiftType, time, dayPrefix, notes, secondRate, selectedColour;
    private double rate, pay;
    private TextView tvDate, tvTime, tvBarAndRole, tvTotalHours, tvPaidHours, tvRate, tvPay, tvShiftType, tvNotes, tvSecondRate;
    private Button btnEdit, btnDelete, btnCopy, btnAddNotes;
    CreateNotifications mCreateNotifications = new CreateNotifications(this);
    private int ID;
    DatabaseHelper mDatabaseHelper;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shift_details);
        setTitle("Shift Details");

        //Back arrow button in title bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Initialise matching database helper class
        mDatabaseHelper = new DatabaseHelper(this);

        //Call method to initiate views
        initiateViews();

        //Get information from intent
        final Shift newShift = getIntent().getParcelableExtra("shift");

        //Get information from Shift now stored in newShift
        day = newShift.getDay();
        date = newShift.getDate();
        startTime = newShift.getStartTime();
        endTime = newShift.getEndTime();
        barAndRole = newShift.getBarAndRole();
        totalHours = newShift.getTotalHours();
        paidHours = newShift.getPaidHours();
        rate = newShift.getRate();
        pay = newShift.getPay();
        shiftType = newShift.getShiftType();
        notes = newShift.getNotes();
        secondRate = newShift.getSecondRate();
        selectedColour = newShift.getSelectedColour();

        //Calculate the prefix of the day the shift is on
        dayPrefix = calculateDayPrefix(date);

        //Set time details, checking for 12/24 hr option
        SimpleDateFormat sdf12hrs = new SimpleDateFormat("hh:mm a");
        SimpleDateFormat sdf24hrs = new SimpleDateFormat("HH:mm");

        //Get shared preferences
        SharedPreferences sharedPreferences = getSharedPreferences("Settings", MODE_PRIVATE);

        //Check 24hr SwitchPreference
        if (sharedPreferences.getBoolean("swp24hr", false)) {
            // With the 24-hour switch on, the stored strings are shown unchanged.
            time = startTime + " - " + endTime;
        }
        else {
            try {
                // Stored times must be 24-hour "HH:mm", so "13:00" is shown as "01:00 PM". If
                // parsing fails, time keeps its previous value.
                Date startTimeDate = sdf24hrs.parse(startTime);
                Date endTimeDate = sdf24hrs.parse(endTime);

                //Store new time details
                time = sdf12hrs.format(startTimeDate) + " - " + sdf12hrs.format(endTimeDate);
            }
            catch (ParseException e) {}
        }

        //Get ID for the shift
        ID = getShiftID();

        //Set the date, day, time, barAndRole, totalHours, paidHours, rate and shiftType views
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
        String dayString = "";

        try {
            // The round trip through "EEEE" writes the weekday in the default locale's full form.
            // If parsing fails, dayString stays empty and the day name is left out.
            Date dayDate = dayFormat.parse(day);
            dayString = dayFormat.format(dayDate);
        }
        catch (ParseException e) {}

        tvDate.setText(dayPrefix + " " + dayString + ", \n" + date);
        tvTime.setText(time);
        tvBarAndRole.setText(barAndRole);
        tvTotalHours.setText(totalHours);
        tvPaidHours.setText(paidHours);
        tvRate.setText("$" + String.format("%.2f", rate));

        //Check if a second rate is present to display that
        if (!secondRate.equals("")) {
            String secondRateString = String.format("%.2f", Double.parseDouble(secondRate));
            //Only set second rate if it is not the same as the first rate displayed
            if(!String.format("%.2f", rate).equals(secondRateString.trim())) {
                tvSecondRate.setText("$" + secondRateString);
            }
        }

        tvPay.setText("$" + String.format("%.2f", pay));
        tvShiftType.setText(shiftType);
        tvNotes.setText(notes);

        //Text changed listener for notes
        notesAddOrEdit();
        // Keeps the button label in step with the notes, including after the dialog writes new
        // text.
        tvNotes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                notesAddOrEdit();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //Edit button
        btnEdit.setOnClickListener(view -> {
            //Open Shift Editor activity
            Intent editIntent = new Intent(ShiftDetailsActivity.this, UpdateOrAddShiftActivity.class);
            editIntent.putExtra("shift", newShift);
            editIntent.putExtra("id", getShiftID());
            editIntent.putExtra("type", "edit");  //Send type edit so the new shift editor knows how to work
            // Notes are passed separately because they may have been edited on this screen, while
            // newShift still carries the notes it arrived with.
            editIntent.putExtra("notes", tvNotes.getText().toString());
            startActivity(editIntent);
            finish();
        });

        //Edit button long click listener to open shift editor with duplicate option
        btnEdit.setOnLongClickListener(view -> {
            toastMessage("Edit duplicate");
            Intent editIntent = new Intent(ShiftDetailsActivity.this, UpdateOrAddShiftActivity.class);
            editIntent.putExtra("shift", newShift);
            // Uses the ID fetched in onCreate, whereas the plain click looks the ID up again.
            editIntent.putExtra("id", ID);
            editIntent.putExtra("type", "duplicate");
            editIntent.putExtra("notes", tvNotes.getText().toString());
            startActivity(editIntent);
            finish();
            return true;
        });

        //Delete button
        btnDelete.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(ShiftDetailsActivity.this);
            builder.setCancelable(true);
            builder.setTitle("Delete Shift");
            builder.setMessage("Are you sure you want to delete this shift?");

            builder.setPositiveButton("Yes", (dialogInterface, i) -> {
                //Delete the shift
                mDatabaseHelper.deleteData(getShiftID());
                mDatabaseHelper.close();

                //Open roster activity
                Intent intent = new Intent(ShiftDetailsActivity.this, MainActivity.class);
                toastMessage("Shift Deleted");
                startActivity(intent);
                finish();
            });

            builder.setNegativeButton("Cancel", (dialogInterface, i) -> {

            });

            AlertDialog dialog = builder.create();
            dialog.show();

        });

        btnCopy.setOnClickListener(view -> {
            //Create copy string based on details that need to be copied
            String copyString = dayPrefix + " " + day + ", " + date.substring(0, 5) + ", " + time + ", " + barAndRole;

            //Copy copy string to clipboard
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", copyString);
            clipboard.setPrimaryClip(clip);

            toastMessage("Shift copied to clipboard");
        });

        //Copy shift with message
        btnCopy.setOnLongClickListener(v -> {
            //Create copy string based on details that need to be copied with a message
            String copyString = "Hey, could someone please take my shift " + dayPrefix + " " + day + ", " + date.substring(0, 5) + ", " + time + ", " + barAndRole + "? Thanks";

            //Copy copy string to clipboard
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", copyString);
            clipboard.setPrimaryClip(clip);

            toastMessage("Shift with message copied to clipboard");
            return true;
        });

        //Add/Edit Note btn
        btnAddNotes.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(ShiftDetailsActivity.this);
            //Inflater to get view from "alert_add_notes"
            View dialogView = getLayoutInflater().inflate(R.layout.alert_add_notes, null);
            builder.setView(dialogView);
            builder.setCancelable(true);

            //Set the title of the alert dialog as the button
            builder.setTitle(btnAddNotes.getText().toString());

            //EditText tied to alertdialog to add note
            final EditText etAddNotes = dialogView.findViewById(R.id.etAddNotes);
            etAddNotes.setText(tvNotes.getText().toString());

            builder.setPositiveButton("Add", (dialogInterface, i) -> {
                //Set the tvNotes TextView with whatever is written to etAddNotes
                String newNotes = etAddNotes.getText().toString();
                tvNotes.setText(newNotes);

                // Notes are saved only when a matching row exists, by deleting that row and adding
                // a copy with the new notes. Otherwise only the on-screen text changes.
                if (getShiftID() > -1) {
                    //Delete previous shift and add slightly modified shift
                    mDatabaseHelper.deleteData(getShiftID());
                    mDatabaseHelper.addData(date, day, startTime, endTime, barAndRole, totalHours, paidHours, rate, pay, shiftType, newNotes, secondRate, selectedColour);
                    toastMessage("Note Added");
                }
                mDatabaseHelper.close();
            });

            builder.setNegativeButton("Cancel", (dialogInterface, i) -> {

            });

            //Call method to edit button text
            notesAddOrEdit();

            //Show alert dialog with the keyboard visible
            AlertDialog dialog = builder.create();
            // Set before show so the keyboard opens together with the dialog.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            dialog.show();
        });

        //Notes long click to copy to clipboard
        tvNotes.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View v) {
                // Empty notes copy nothing, but the long click is still consumed.
                if (tvNotes.getText().length() > 0) {
                    //Copy copy string to clipboard
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("label", tvNotes.getText().toString());
                    clipboard.setPrimaryClip(clip);

                    toastMessage("Notes copied to clipboard");

                }
                return true;
            }
        });
    }

    private void initiateViews() {
        tvDate = findViewById(R.id.tvDate);
        tvTime = findViewById(R.id.tvTime);
        tvBarAndRole = findViewById(R.id.tvBarAndRole);
        tvTotalHours = findViewById(R.id.tvTotalHours);
        tvPaidHours= findViewById(R.id.tvPaidHours);
        tvRate = findViewById(R.id.tvRate);
        tvPay = findViewById(R.id.tvPay);
        tvShiftType = findViewById(R.id.tvShiftType);
        tvNotes= findViewById(R.id.tvNotes);
        tvSecondRate = findViewById(R.id.tvSecondRate);

        btnEdit = findViewById(R.id.btnEdit);
        btnDelete = findViewById(R.id.btnDelete);
        btnCopy= findViewById(R.id.btnCopy);
        btnAddNotes= findViewById(R.id.btnAddNotes);
    }

    /**
     * Finds the shift by its fields, not by a stored ID. Notes are not part of the match, so the
     * row is still found after its notes change. If several rows match, the last one's ID wins,
     * and if none match the result is -1. This also overwrites the ID field and closes the helper.
     */
    private int getShiftID() {
        //Get data using helper method: retrieves an ID provided there is an instance of the shift
        Cursor data = mDatabaseHelper.getItemID(date, day, startTime, endTime, barAndRole, totalHours, paidHours, rate, pay, shiftType, secondRate, selectedColour);
        ID = -1;
        while(data.moveToNext()) {
            ID = data.getInt(0);
        }
        data.close();
        mDatabaseHelper.close();
        return ID;
    }

    private void notesAddOrEdit() {
        if(tvNotes.getText().length() == 0) {
            btnAddNotes.setText("Add Notes");
        }
        else {
            btnAddNotes.setText("Edit Notes");
        }
    }

    private String calculateDayPrefix(String dateString) {
        //Date format and declaration of current date
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Calendar currentTime = Calendar.getInstance();

        String dayPrefix = "";
        Date dateAsDate;

        try {
            dateAsDate = sdf.parse(dateString);
            Calendar shiftCal = Calendar.getInstance();
            shiftCal.setTime(dateAsDate);

            //If it is the same year, get the day difference between dates
            int daysDiff = (shiftCal.get(shiftCal.DAY_OF_YEAR) - currentTime.get(currentTime.DAY_OF_YEAR));
            //Adds extra days if the year is different
            int yearsDiff = shiftCal.get(shiftCal.YEAR) -  currentTime.get(currentTime.YEAR);

            // The day difference between the shift and today, counting the earlier year's days.
            // Example: today is day 365 of a 365-day year and the shift is on day 2 of the next
            // year, so daysDiff = 2 - 365 = -363, yearsDiff = 1, and diff = -363 + 365 = 2,
            // giving "This".
            int diff = daysDiff + yearsDiff * (yearsDiff > 0 ? currentTime : shiftCal).getActualMaximum(Calendar.DAY_OF_YEAR);

            //Depending on the difference of days, set the dayPrefix
            if (diff == -1) {
                dayPrefix = "Yesterday -";
            }
            else if (diff == 0) {
                dayPrefix = "Today -";
            }
            else if (diff == 1) {
                dayPrefix = "Tomorrow -";
            }
            else if (diff >= 2 && diff <= 6) {
                dayPrefix = "This";
            }
            else if (diff >= 7 && diff <= 13) {
                dayPrefix = "Next";
            }
            else if (diff <= -2 && diff >= -6) {
                dayPrefix = "Last";
            }
        }
        catch (ParseException e) {}


        return dayPrefix;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                //Back button
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void toastMessage(String message) {
        Toast.makeText(ShiftDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
    }
}
