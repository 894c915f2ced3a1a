/*
 * Edits three break slots, each a cutoff time and a break time in H:mm or HH:mm form, stored as
 * strings in the "Settings" shared preferences under keys named after the fields. onBindDialogView
 * fills the six fields from storage and gives each one a watcher that inserts the colon after a
 * two-digit hour. Each field also gets a focus listener that pads partial entries and shows errors
 * inline. onDialogClosed checks every slot again on confirm, normalises the times through a strict
 * HH:mm format, clears empty slots, writes the slots that pass and reports the rest by toast.
 * Slots are checked in order, because each later cutoff must come after the earlier ones.
 */
package com.ralvevio.workroster.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralvevio.workroster.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BreaksDialog extends DialogPreference {

    /**
     * Only read, to fill the fields at bind time; saving goes through getEditor() instead.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Root of the dialog page: touches on it hide the keyboard, and it is asked to take focus
     * before saving.
     */
    private LinearLayout llBreakPage;

    /**
     * Slot N pairs etBreakCutoffN with etBreakTimeN; slots 2 and 3 are checked against the cutoffs
     * before them.
     */
    private EditText etBreakCutoff1;
    private EditText etBreakCutoff2;
    private EditText etBreakCutoff3;
    private EditText etBreakTime1;
    private EditText etBreakTime2;
    private EditText etBreakTime3;

    public BreaksDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The application context keeps this long-lived reference from holding the hosting
        // activity.
        sharedPreferences = getContext().getApplicationContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // With persistence off, the base class's persist methods store nothing for this
        // preference; the six keys are written by hand in onDialogClosed.
        setPersistent(false);
        setDialogLayoutResource(R.layout.alert_break_times);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        llBreakPage = view.findViewById(R.id.llBreakPage);

        etBreakCutoff1 = view.findViewById(R.id.etBreakCutoff1);
        etBreakCutoff2 = view.findViewById(R.id.etBreakCutoff2);
        etBreakCutoff3 = view.findViewById(R.id.etBreakCutoff3);
        etBreakTime1 = view.findViewById(R.id.etBreakTime1);
        etBreakTime2 = view.findViewById(R.id.etBreakTime2);
        etBreakTime3 = view.findViewById(R.id.etBreakTime3);

        // Load break times from sharedPreferences
        etBreakCutoff1.setText(sharedPreferences.getString("etBreakCutoff1", null));
        // A missing key yields null, which setText shows as an empty field.
        etBreakCutoff2.setText(sharedPreferences.getString("etBreakCutoff2", null));
        etBreakCutoff3.setText(sharedPreferences.getString("etBreakCutoff3", null));
        etBreakTime1.setText(sharedPreferences.getString("etBreakTime1", null));
        etBreakTime2.setText(sharedPreferences.getString("etBreakTime2", null));
        etBreakTime3.setText(sharedPreferences.getString("etBreakTime3", null));

        // Returning false leaves the touch unconsumed, so the event is still handled normally
        // after the keyboard is hidden.
        llBreakPage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(v);
                return false;
            }
        });

        // previousLength is taken before each edit, and ':' is appended only when the text grew
        // and is now exactly a two-digit hour from 00 to 23. Typing "0" then "9" gives "09:",
        // while deleting back to "09" adds nothing because the text shrank. The append fires this
        // watcher again, but "09:" no longer matches, so it stops after one round.
        etBreakCutoff1.addTextChangedListener(new TextWatcher() {
            private int previousLength;
            private boolean textGrew;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousLength = s.length();
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                textGrew = previousLength < s.length();
                if (textGrew && matchesPattern(etBreakCutoff1.getText().toString(), "(0[0-9]|1[0-9]|2[0-3])")) {
                    etBreakCutoff1.append(":");
                }
            }
        });

        // On losing focus, partial input is completed by the first branch that matches: "9:"
        // becomes "9:00", "9:3" becomes "9:30" and a lone "9" becomes "9:00". The result is then
        // checked with timeIsValid, and an empty field gets no error.
        etBreakCutoff1.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (matchesPattern(etBreakCutoff1.getText().toString(), "([01]?[0-9]|2[0-3]):")) {
                    etBreakCutoff1.append("00");
                } else if (matchesPattern(etBreakCutoff1.getText().toString(), "([01]?[0-9]|2[0-3]):[0-5]")) {
                    etBreakCutoff1.append("0");
                } else if (matchesPattern(etBreakCutoff1.getText().toString(), "([0-9])")) {
                    etBreakCutoff1.append(":00");
                }

                if (!etBreakCutoff1.getText().toString().equals("") && !timeIsValid(etBreakCutoff1.getText().toString())) {
                    etBreakCutoff1.setError("Invalid");
                }
            }
        });

        // Same colon insertion as the first cutoff.
        etBreakCutoff2.addTextChangedListener(new TextWatcher() {
            private int previousLength;
            private boolean textGrew;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousLength = s.length();
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                textGrew = previousLength < s.length();
                if (textGrew && matchesPattern(etBreakCutoff2.getText().toString(), "(0[0-9]|1[0-9]|2[0-3])")) {
                    etBreakCutoff2.append(":");
                }
            }
        });

        etBreakCutoff2.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (matchesPattern(etBreakCutoff2.getText().toString(), "([01]?[0-9]|2[0-3]):")) {
                    etBreakCutoff2.append("00");
                } else if (matchesPattern(etBreakCutoff2.getText().toString(), "([01]?[0-9]|2[0-3]):[0-5]")) {
                    etBreakCutoff2.append("0");
                } else if (matchesPattern(etBreakCutoff2.getText().toString(), "([0-9])")) {
                    etBreakCutoff2.append(":00");
                }

                if (!etBreakCutoff2.getText().toString().equals("")) {
                    // Cutoff 2 must be strictly later than cutoff 1. setError replaces any earlier
                    // message, so when both checks fail the user sees "Invalid".
                    if (!isGreater(etBreakCutoff2.getText().toString(), etBreakCutoff1.getText().toString())) {
                        etBreakCutoff2.setError("Too small");
                    }

                    if (!etBreakCutoff2.getText().toString().equals("") && !timeIsValid(etBreakCutoff2.getText().toString())) {
                        etBreakCutoff2.setError("Invalid");
                    }
                }
            }
        });

        // Same colon insertion as the first cutoff.
        etBreakCutoff3.addTextChangedListener(new TextWatcher() {
            private int previousLength;
            private boolean textGrew;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousLength = s.length();
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                textGrew = previousLength < s.length();
                if (textGrew && matchesPattern(etBreakCutoff3.getText().toString(), "(0[0-9]|1[0-9]|2[0-3])")) {
                    etBreakCutoff3.append(":");
                }
            }
        });

        etBreakCutoff3.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (matchesPattern(etBreakCutoff3.getText().toString(), "([01]?[0-9]|2[0-3]):")) {
                    etBreakCutoff3.append("00");
                } else if (matchesPattern(etBreakCutoff3.getText().toString(), "([01]?[0-9]|2[0-3]):[0-5]")) {
                    etBreakCutoff3.append("0");
                } else if (matchesPattern(etBreakCutoff3.getText().toString(), "([0-9])")) {
                    etBreakCutoff3.append(":00");
                }

                if (!etBreakCutoff3.getText().toString().equals("")) {
                    // Cutoff 3 is compared only with cutoff 2 here; the save step also compares it
                    // with cutoff 1.
                    if (!isGreater(etBreakCutoff3.getText().toString(), etBreakCutoff2.getText().toString())) {
                        etBreakCutoff3.setError("Too small");
                    }

                    if (!timeIsValid(etBreakCutoff3.getText().toString())) {
                        etBreakCutoff3.setError("Invalid");
                    }
                }
            }
        });

        // Same colon insertion as the cutoffs.
        etBreakTime1.addTextChangedListener(new TextWatcher() {
            private int previousLength;
            private boolean textGrew;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousLength = s.length();
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                textGrew = previousLength < s.length();
                if (textGrew && matchesPattern(etBreakTime1.getText().toString(), "(0[0-9]|1[0-9]|2[0-3])")) {
                    etBreakTime1.append(":");
                }
            }
        });

        etBreakTime1.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (matchesPattern(etBreakTime1.getText().toString(), "([01]?[0-9]|2[0-3]):")) {
                    etBreakTime1.append("00");
                } else if (matchesPattern(etBreakTime1.getText().toString(), "([01]?[0-9]|2[0-3]):[0-5]")) {
                    etBreakTime1.append("0");
                } else if (matchesPattern(etBreakTime1.getText().toString(), "([0-9])")) {
                    etBreakTime1.append(":00");
                }

                if (!etBreakTime1.getText().toString().equals("")) {
                    if (!timeIsValid(etBreakTime1.getText().toString())) {
                        etBreakTime1.setError("Invalid");
                    }

                    // The break time must be strictly earlier than its own cutoff, so cutoff
                    // "12:00" with break "12:00" gets "too large". This check runs last, so its
                    // message replaces "Invalid" when both fail.
                    if (!isGreater(etBreakCutoff1.getText().toString(), etBreakTime1.getText().toString())) {
                        etBreakTime1.setError("too large");
                    }
                }
            }
        });



        // Same colon insertion as the cutoffs.
        etBreakTime2.addTextChangedListener(new TextWatcher() {
            private int previousLength;
            private boolean textGrew;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousLength = s.length();
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                textGrew = previousLength < s.length();
                if (textGrew && matchesPattern(etBreakTime2.getText().toString(), "(0[0-9]|1[0-9]|2[0-3])")) {
                    etBreakTime2.append(":");
                }
            }
        });

        etBreakTime2.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (matchesPattern(etBreakTime2.getText().toString(), "([01]?[0-9]|2[0-3]):")) {
                    etBreakTime2.append("00");
                } else if (matchesPattern(etBreakTime2.getText().toString(), "([01]?[0-9]|2[0-3]):[0-5]")) {
                    etBreakTime2.append("0");
                } else if (matchesPattern(etBreakTime2.getText().toString(), "([0-9])")) {
                    etBreakTime2.append(":00");
                }

                if (!etBreakTime2.getText().toString().equals("")) {
                    // Same rule as slot 1, with the checks in the other order, so "Invalid" wins
                    // when both fail.
                    if (!isGreater(etBreakCutoff2.getText().toString(), etBreakTime2.getText().toString())) {
                        etBreakTime2.setError("too large");
                    }

                    if (!timeIsValid(etBreakTime2.getText().toString())) {
                        etBreakTime2.setError("Invalid");
                    }
                }
            }
        });



        // Same colon insertion as the cutoffs.
        etBreakTime3.addTextChangedListener(new TextWatcher() {
            private int previousLength;
            private boolean textGrew;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousLength = s.length();
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                textGrew = previousLength < s.length();
                if (textGrew && matchesPattern(etBreakTime3.getText().toString(), "(0[0-9]|1[0-9]|2[0-3])")) {
                    etBreakTime3.append(":");
                }
            }
        });

        etBreakTime3.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (matchesPattern(etBreakTime3.getText().toString(), "([01]?[0-9]|2[0-3]):")) {
                    etBreakTime3.append("00");
                } else if (matchesPattern(etBreakTime3.getText().toString(), "([01]?[0-9]|2[0-3]):[0-5]")) {
                    etBreakTime3.append("0");
                } else if (matchesPattern(etBreakTime3.getText().toString(), "([0-9])")) {
                    etBreakTime3.append(":00");
                }

                if (!etBreakTime3.getText().toString().equals("")) {
                    // Slot 3 break time must be strictly earlier than cutoff 3.
                    if (!isGreater(etBreakCutoff3.getText().toString(), etBreakTime3.getText().toString())) {
                        etBreakTime3.setError("too large");
                    }

                    if (!timeIsValid(etBreakTime3.getText().toString())) {
                        etBreakTime3.setError("Invalid");
                    }
                }
            }
        });
    }

    /**
     * matches() must cover the whole string, so "09" matches the hour pattern but "091" does not.
     */
    private boolean matchesPattern(String time, String timePattern) {
        Pattern pattern = Pattern.compile(timePattern);
        Matcher matcher = pattern.matcher(time);
        return matcher.matches();
    }

    /**
     * HIDE_NOT_ALWAYS leaves the keyboard up if it was shown by a forced request.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =(InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {

        // A cancelled dialog saves nothing and skips the base close call.
        if (positiveResult) {
            // If the layout can take focus, the focused field loses it first, so its padding and
            // error marking run before the texts are read below.
            llBreakPage.requestFocus();

            SharedPreferences.Editor editor =  getEditor();
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            // Strict, so "24:00" or "9:75" stays as typed and fails timeIsValid instead of rolling
            // over to another time.
            timeFormat.setLenient(false);

            String breakCutoff1 = etBreakCutoff1.getText().toString();
            String breakCutoff2 = etBreakCutoff2.getText().toString();
            String breakCutoff3 = etBreakCutoff3.getText().toString();
            String breakTime1 = etBreakTime1.getText().toString();
            String breakTime2 = etBreakTime2.getText().toString();
            String breakTime3 = etBreakTime3.getText().toString();

            // Each slot's two values are parsed together. If either fails, for example because it
            // is empty, both keep their typed text and the checks below decide. On success both
            // are reformatted, so "9:05" becomes "09:05".
            try {
                Date breakCutoff1Date = timeFormat.parse(breakCutoff1);
                Date breakTime1Date = timeFormat.parse(breakTime1);

                breakCutoff1 = timeFormat.format(breakCutoff1Date);
                breakTime1 = timeFormat.format(breakTime1Date);

            } catch (ParseException pe) {}

            try {
                Date breakCutoff2Date = timeFormat.parse(breakCutoff2);
                Date breakTime2Date = timeFormat.parse(breakTime2);

                breakCutoff2 = timeFormat.format(breakCutoff2Date);
                breakTime2 = timeFormat.format(breakTime2Date);

            } catch (ParseException pe) {}

            try {
                Date breakCutoff3Date = timeFormat.parse(breakCutoff3);
                Date breakTime3Date = timeFormat.parse(breakTime3);

                breakCutoff3 = timeFormat.format(breakCutoff3Date);
                breakTime3 = timeFormat.format(breakTime3Date);

            } catch (ParseException pe) {}


            // Both fields empty clears the slot, since putString with null removes the key. A slot
            // that fails any check keeps its stored values and is only reported by toast.
            if (breakCutoff1.equals("") && breakTime1.equals("")) {
                editor.putString("etBreakCutoff1", null);
                editor.putString("etBreakTime1", null);

            } else if (timeIsValid(breakCutoff1) && timeIsValid(breakTime1)) {

                // The cutoff must be strictly later than the break time: "12:00" with "00:30"
                // passes, "00:30" with "00:30" does not.
                if (isGreater(breakCutoff1, breakTime1)) {
                    editor.putString("etBreakCutoff1", breakCutoff1);
                    editor.putString("etBreakTime1", breakTime1);
                } else {
                    toastMessage("1st: Break time is too large");
                }

            } else {
                toastMessage("1st: Times are not valid");
            }

            if (breakCutoff2.equals("") && breakTime2.equals("")) {
                editor.putString("etBreakCutoff2", null);
                editor.putString("etBreakTime2", null);

            } else if (timeIsValid(breakCutoff2) && timeIsValid(breakTime2)) {

                if (isGreater(breakCutoff2, breakTime2)) {
                    // Slot 2 must also come after slot 1. isGreater returns false when cutoff 1 is
                    // empty or unparsable, so slot 2 is then not saved.
                    if (isGreater(breakCutoff2, breakCutoff1)) {
                        editor.putString("etBreakCutoff2", breakCutoff2);
                        editor.putString("etBreakTime2", breakTime2);
                    } else {
                        toastMessage("1st & 2nd: Break cutoff is too small");
                    }

                } else {
                    toastMessage("2nd: Break time is too large");
                }

            } else {
                toastMessage("2nd: Times are not valid");
            }

            if (breakCutoff3.equals("") && breakTime3.equals("")) {
                editor.putString("etBreakCutoff3", null);
                editor.putString("etBreakTime3", null);

            } else if (timeIsValid(breakCutoff3) && timeIsValid(breakTime3)) {

                if (isGreater(breakCutoff3, breakTime3)) {
                    // Slot 3's cutoff must be later than both earlier cutoffs.
                    if (isGreater(breakCutoff3, breakCutoff2) && isGreater(breakCutoff3, breakCutoff1)) {
                        editor.putString("etBreakCutoff3", breakCutoff3);
                        editor.putString("etBreakTime3", breakTime3);
                    } else {
                        toastMessage("2nd & 3rd: Break cutoff is too small");
                    }

                } else {
                    toastMessage("3rd: Break time is too large");
                }

            } else {
                toastMessage("3nd: Times are not valid");
            }

            // commit writes every put and removal above in one synchronous write.
            editor.commit();
            super.onDialogClosed(true);
        }

    }

    /**
     * The builder is left entirely to the base class.
     */
    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
    }

    // Returns true if the time string is a valid H:mm / HH:mm time
    private boolean timeIsValid(String time) {
        // The hour is one or two digits from 0 to 23 and the minutes exactly two digits, so "9:05"
        // and "23:59" pass while "24:00", "9:5" and "" fail.
        String timePattern = "([01]?[0-9]|2[0-3]):[0-5][0-9]";
        Pattern pattern = Pattern.compile(timePattern);
        Matcher matcher = pattern.matcher(time);
        return matcher.matches();
    }

    // Returns true if startTime is later than endTime
    private boolean isGreater(String startTime, String endTime) {
        // This format keeps the default lenient parsing. Both times land on the same epoch day, so
        // comparing milliseconds compares times of day: "12:00" against "11:30" gives true, and
        // equal times give false.
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

        Date startDate = null;
        Date endDate = null;

        try {
            startDate = timeFormat.parse(startTime);
            endDate = timeFormat.parse(endTime);
        } catch (ParseException pe) {}

        // A parse failure on either side leaves a null and returns false, the same as "not later".
        if (startDate != null && endDate != null && startDate.getTime() > endDate.getTime()) {
            return true;
        } else {
            return false;
        }
    }

    private void toastMessage(String message) {
        // Each failing slot in onDialogClosed shows its own toast, so several may show one after
        // another.
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
