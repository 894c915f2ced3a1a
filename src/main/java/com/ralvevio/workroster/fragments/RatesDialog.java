/*
 * Edits three pay rates (weekday, Saturday, Sunday) kept as text in the "Settings" shared
 * preferences, with one dialog class serving two sets of keys. The preference title picks the set,
 * both when the fields are filled and when they are saved: "Casual Rates" uses the ...Casual keys
 * and "Part Time Rates" the ...PartTime keys. Values are stored as typed, with no checks, and only
 * when the dialog is confirmed.
 */
package com.ralvevio.workroster.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.ralvevio.workroster.R;

public class RatesDialog extends DialogPreference {

    private SharedPreferences sharedPreferences;

    /**
     * The same three fields serve both key sets; only the title decides which keys they map to.
     */
    private EditText etWeekday;
    private EditText etSaturday;
    private EditText etSunday;

    public RatesDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        sharedPreferences = getContext().getApplicationContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        setPersistent(false);
        setDialogLayoutResource(R.layout.alert_casual_rates);
    }

    @Override
    protected void onBindDialogView(View view) {

        etWeekday = view.findViewById(R.id.etWeekdayCasual);
        etSaturday = view.findViewById(R.id.etSaturdayCasual);
        etSunday = view.findViewById(R.id.etSundayCasual);

        // Missing keys show "0.00". Any other title leaves the fields as the layout defines them,
        // and closing saves nothing.
        if (getTitle().equals("Casual Rates")) {
            etWeekday.setText(sharedPreferences.getString("weekdayCasual", "0.00"));
            etSaturday.setText(sharedPreferences.getString("saturdayCasual", "0.00"));
            etSunday.setText(sharedPreferences.getString("sundayCasual", "0.00"));

        } else if (getTitle().equals("Part Time Rates")) {
            etWeekday.setText(sharedPreferences.getString("weekdayPartTime", "0.00"));
            etSaturday.setText(sharedPreferences.getString("saturdayPartTime", "0.00"));
            etSunday.setText(sharedPreferences.getString("sundayPartTime", "0.00"));
        }

        super.onBindDialogView(view);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {

            SharedPreferences.Editor editor = getEditor();

            if (getTitle().equals("Casual Rates")) {
                editor.putString("weekdayCasual", etWeekday.getText().toString());
                editor.putString("saturdayCasual", etSaturday.getText().toString());
                editor.putString("sundayCasual", etSunday.getText().toString());
                editor.commit();

            } else if (getTitle().equals("Part Time Rates")) {
                editor.putString("weekdayPartTime", etWeekday.getText().toString());
                editor.putString("saturdayPartTime", etSaturday.getText().toString());
                editor.putString("sundayPartTime", etSunday.getText().toString());
                editor.commit();
            }
        }
        // Called whether or not the dialog was confirmed, so the base class always finishes its
        // own close handling.
        super.onDialogClosed(positiveResult);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

    }
}
