/*
 * Shows the totals of one week, received as a ShiftHeader under the intent extra "shiftHeader",
 * and offers two actions on that week's shifts. onCreate fills the text views from the header. It
 * then wires the delete button to a confirmation dialog that removes each child shift from the
 * database through DatabaseHelper and opens MainActivity. The copy button puts a plain-text
 * summary of the shifts on the clipboard. initiateViews must run before any view field is used,
 * because those fields stay null until it looks them up.
 */
package com.ralvevio.workroster.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvevio.workroster.DatabaseHelper;
import com.ralvevio.workroster.R;
import com.ralvevio.workroster.model.Shift;
import com.ralvevio.workroster.model.ShiftHeader;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class WeekDetailsActivity extends AppCompatActivity {

    private TextView tvDuration, tvWeekTotalHours, tvWeekPaidHours, tvGrossPay, tvTax, tvWeekPay;
    private Button btnWeekDelete, btnWeekCopy;

    DatabaseHelper mDatabaseHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_week_details);

        // Set the title
        setTitle("Week Details");

        mDatabaseHelper = new DatabaseHelper(this);

        // Must come before the setText calls below, which would otherwise dereference null view
        // fields.
        initiateViews();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Receiving shiftHeader object
        ShiftHeader shiftHeader = getIntent().getParcelableExtra("shiftHeader");

        // Both anonymous listeners below capture duration and shiftHeader, so these locals must
        // stay final or effectively final.
        final String duration = shiftHeader.getStartAndEndDays();
        String weekTotalHours = shiftHeader.getWeekTotalHours();
        String weekPaidHours = shiftHeader.getWeekPaidHours();
        int tax = shiftHeader.getTax();

        // "#0.00" always gives two decimals, at least one integer digit and no grouping: 7.5
        // becomes "7.50", 0.5 becomes "0.50" and 1234.567 becomes "1234.57".
        NumberFormat formatter = new DecimalFormat("#0.00");

        tvDuration.setText(duration);
        tvWeekTotalHours.setText(weekTotalHours);
        tvWeekPaidHours.setText(weekPaidHours);
        tvGrossPay.setText("$" + formatter.format(shiftHeader.getWeekTotalPay()));
        // Tax is an int, so it is shown without the two-decimal formatting used for the pay
        // values: 45 gives "$45".
        tvTax.setText("$" + tax);
        tvWeekPay.setText("$" + formatter.format(shiftHeader.getWeekTaxedPay()));

        // Delete week shifts
        btnWeekDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(WeekDetailsActivity.this);
                builder.setCancelable(true);
                builder.setTitle("Delete Shifts");

                // Display the number of shifts to be deleted
                int size = shiftHeader.getArrayChildren().size();
                // The count only changes the noun: a size of 1 gives "(1 shift)", and any other
                // size, including 0, gives "(n shifts)".
                if(size == 1) {
                    builder.setMessage("Are you sure you want to delete all shifts from " + duration + "? \n(" + size + " shift)");
                } else {
                    builder.setMessage("Are you sure you want to delete all shifts from " + duration + "? \n(" + size + " shifts)");
                }

                builder.setPositiveButton("Yes",
                        (dialogInterface, i) -> {

                            // User clicked "Yes" button
                            // Loop all children of shiftHeader and delete from database
                            for(Shift shift : shiftHeader.getArrayChildren()) {
                                // Fetch un-parcelled item's ID
                                Cursor data = mDatabaseHelper.getItemID(shift.getDate(), shift.getDay(), shift.getStartTime(), shift.getEndTime(), shift.getBarAndRole(), shift.getTotalHours(), shift.getPaidHours(), shift.getRate(), shift.getPay(), shift.getShiftType(), shift.getSecondRate(), shift.getSelectedColour());
                                // Each shift is looked up by matching all of its stored fields,
                                // and -1 means no row matched. The loop keeps the ID of the last
                                // matching row, so each shift deletes at most one row even when
                                // several rows are identical.
                                int itemID = -1;
                                // If item exists with ID > -1
                                while(data.moveToNext()) {
                                    itemID = data.getInt(0);
                                }
                                // Each iteration opens a new cursor, so it is closed here before
                                // the next lookup.
                                data.close();
                                if(itemID > -1) {
                                    // Delete shift by ID
                                    mDatabaseHelper.deleteData(itemID);
                                }
                            }

                            // MainActivity is launched only after the loop has issued a delete for
                            // every shift that was found.
                            Intent intent = new Intent(WeekDetailsActivity.this, MainActivity.class);
                            toastMessage("Shifts Deleted");
                            startActivity(intent);
                        });

                // Cancel only dismisses the dialog. Because setCancelable(true) is set, Back or a
                // touch outside the dialog also dismisses it without deleting anything.
                builder.setNegativeButton("Cancel", (dialogInterface, i) -> {
                    // User clicked "No" button - nothing happens
                });
                // Display the alert dialog
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        btnWeekCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a string to be copied to clipboard
                String copyString = "My shifts from " + duration;
                for(Shift shift : shiftHeader.getArrayChildren()) {
                    // Each shift adds one line in the form "Day, dd/MM, start - end, bar and
                    // role". It takes the first five characters of the date, which in the
                    // dd/MM/yyyy form parsed by the adapter are the day and month. A date shorter
                    // than five characters throws here.
                    copyString += "\n" + shift.getDay() + ", " + shift.getDate().substring(0, 5) + ", " + shift.getStartTime() + " - " + shift.getEndTime() + ", " + shift.getBarAndRole();
                }
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // "label" is only the clip's description; copyString is the content that gets
                // pasted.
                ClipData clip = ClipData.newPlainText("label", copyString);
                clipboard.setPrimaryClip(clip);
                toastMessage("Week shifts copied to clipboard");
            }
        });

    }

    private void initiateViews() {
        tvDuration = findViewById(R.id.tvDuration);
        tvWeekTotalHours = findViewById(R.id.tvWeekTotalHours);
        tvWeekPaidHours = findViewById(R.id.tvWeekPaidHours);
        tvGrossPay = findViewById(R.id.tvGrossPay);
        tvTax = findViewById(R.id.tvTax);
        tvWeekPay = findViewById(R.id.tvWeekPay);
        btnWeekDelete = findViewById(R.id.btnWeekDelete);
        btnWeekCopy = findViewById(R.id.btnWeekCopy);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // This is the up arrow enabled in onCreate; finishing returns to the screen that
            // started this one. Any other item goes to the superclass.
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    // Shows a short toast with the given message
    private void toastMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
