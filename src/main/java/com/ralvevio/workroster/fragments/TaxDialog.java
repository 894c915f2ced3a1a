/*
 * Lets the user edit up to seven income-tax brackets, each a threshold paired with a percentage,
 * in a preference dialog. When the dialog view is bound, the saved comma-separated "tax" and
 * "taxPercent" strings are split and copied into the bracket and percentage fields in order.
 * Focus-change listeners then flag out-of-order thresholds and percentages above 100 as the user
 * moves between fields. On a positive close each row is parsed, rows that fail the ordering or
 * percentage tests are dropped with a toast, and the accepted rows are joined back into the two
 * strings and committed together, so entry i of one matches entry i of the other.
 */
package com.ralvevio.workroster.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralvevio.workroster.R;

/**
 * Add/edit tax brackets and rates for income tax calculation
 */

public class TaxDialog extends DialogPreference {
    /**
     * Root layout of the dialog; tapping it hides the keyboard, and onDialogClosed gives it focus
     * before reading the fields.
     */
    private LinearLayout llTaxPage;
    /**
     * Row i of the dialog is etTaxBracketi with etTaxPercentagei; these are looked up again each
     * time onBindDialogView runs, so they refer to the current dialog view only.
     */
    private EditText etTaxBracket1, etTaxBracket2, etTaxBracket3, etTaxBracket4, etTaxBracket5, etTaxBracket6, etTaxBracket7, etTaxPercentage1, etTaxPercentage2,
                     etTaxPercentage3, etTaxPercentage4, etTaxPercentage5, etTaxPercentage6, etTaxPercentage7;

    /**
     * Field initialisers run after the DialogPreference constructor has set the context, so
     * getContext() is usable here; saved brackets are read from the "Settings" file.
     */
    private SharedPreferences sharedPreferences = this.getContext().getApplicationContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);

    /**
     * Takes the attribute set supplied when the preference is inflated from XML.
     */
    public TaxDialog(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Stops the base class persisting a value of its own; this class reads and writes the two
        // tax strings itself.
        setPersistent(false);
        setDialogLayoutResource(R.layout.alert_tax);
    }

    /**
     * Runs each time the dialog is shown, so the fields are refilled from the saved strings and
     * edits from an earlier cancelled dialog do not carry over.
     */
    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        llTaxPage = view.findViewById(R.id.llTaxPage);
        etTaxBracket1 = view.findViewById(R.id.etTaxBracket1);
        etTaxBracket2 = view.findViewById(R.id.etTaxBracket2);
        etTaxBracket3 = view.findViewById(R.id.etTaxBracket3);
        etTaxBracket4 = view.findViewById(R.id.etTaxBracket4);
        etTaxBracket5 = view.findViewById(R.id.etTaxBracket5);
        etTaxBracket6 = view.findViewById(R.id.etTaxBracket6);
        etTaxBracket7 = view.findViewById(R.id.etTaxBracket7);
        etTaxPercentage1 = view.findViewById(R.id.etTaxPercentage1);
        etTaxPercentage2 = view.findViewById(R.id.etTaxPercentage2);
        etTaxPercentage3 = view.findViewById(R.id.etTaxPercentage3);
        etTaxPercentage4 = view.findViewById(R.id.etTaxPercentage4);
        etTaxPercentage5 = view.findViewById(R.id.etTaxPercentage5);
        etTaxPercentage6 = view.findViewById(R.id.etTaxPercentage6);
        etTaxPercentage7 = view.findViewById(R.id.etTaxPercentage7);


        // A missing key falls back to "", which leaves every field at its layout text.
        String tax = this.sharedPreferences.getString("tax", "");
        String percent = this.sharedPreferences.getString("taxPercent", "");

        // Splitting "" yields one empty element rather than an empty array, hence the extra
        // taxArray[0] test below; trailing empty entries are dropped, so "10000,30000" gives two
        // rows and fields 3 to 7 are left untouched.
        String[] taxArray =  tax.split(",");
        String[] percentArray = percent.split(",");


        // Each level only goes deeper while more entries exist, so at most seven rows are filled
        // and any entries past the seventh are ignored.
        if (taxArray.length > 0 && !taxArray[0].equals("")) {
            etTaxBracket1.setText(taxArray[0]);
            // Indexes percentArray at the same position as taxArray, relying on both strings
            // holding the same number of entries, as onDialogClosed writes them.
            etTaxPercentage1.setText(percentArray[0]);

            if (taxArray.length > 1) {
                etTaxBracket2.setText(taxArray[1]);
                etTaxPercentage2.setText(percentArray[1]);

                if (taxArray.length > 2) {
                    etTaxBracket3.setText(taxArray[2]);
                    etTaxPercentage3.setText(percentArray[2]);

                    if (taxArray.length > 3) {
                        etTaxBracket4.setText(taxArray[3]);
                        etTaxPercentage4.setText(percentArray[3]);

                        if (taxArray.length > 4) {
                            etTaxBracket5.setText(taxArray[4]);
                            etTaxPercentage5.setText(percentArray[4]);

                            if (taxArray.length > 5) {
                                etTaxBracket6.setText(taxArray[5]);
                                etTaxPercentage6.setText(percentArray[5]);

                                if (taxArray.length > 6) {
                                    etTaxBracket7.setText(taxArray[6]);
                                    etTaxPercentage7.setText(percentArray[6]);
                                }
                            }

                        }

                    }

                }
            }
        }


        llTaxPage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyboard(view);
                // Returning false leaves the touch unconsumed, so normal handling of the tap
                // continues after the keyboard is hidden.
                return false;
            }
        });

        // Bracket checks run only when a field loses focus; each compares the field with its
        // neighbours, and any parse failure, including an empty neighbour, skips the check
        // silently. For example 8000 in bracket 1 with 5000 in bracket 2 marks bracket 1 "Too
        // large".
        etTaxBracket1.setOnFocusChangeListener((view1, hasFocus) -> {
            if (!hasFocus) {
                try {
                    double tax1 = Double.parseDouble(etTaxBracket1.getText().toString());
                    double tax2 = Double.parseDouble(etTaxBracket2.getText().toString());

                    if (tax1 >= tax2) {
                        etTaxBracket1.setError("Too large");
                    }

                } catch (Exception e) {
                }
            }
        });

        etTaxBracket2.setOnFocusChangeListener((view1, hasFocus) -> {
            if (!hasFocus) {
                try {
                    double tax1 = Double.parseDouble(etTaxBracket1.getText().toString());
                    double tax2 = Double.parseDouble(etTaxBracket2.getText().toString());
                    double tax3 = Double.parseDouble(etTaxBracket3.getText().toString());

                    // Both tests can pass at once, e.g. 5000 with 8000 before it and 4000 after;
                    // the "Too large" error set next then replaces "Too small".
                    if (tax2 <= tax1) {
                        etTaxBracket2.setError("Too small");
                    }
                    if (tax2 >= tax3) {
                        etTaxBracket2.setError("Too large");
                    }

                } catch (Exception e) {
                }
            }
        });

        etTaxBracket3.setOnFocusChangeListener((view1, hasFocus) -> {
            if (!hasFocus) {
                try {
                    double tax2 = Double.parseDouble(etTaxBracket2.getText().toString());
                    double tax3 = Double.parseDouble(etTaxBracket3.getText().toString());
                    double tax4 = Double.parseDouble(etTaxBracket4.getText().toString());

                    if (tax3 <= tax2) {
                        etTaxBracket3.setError("Too small");
                    }
                    if (tax3 >= tax4) {
                        etTaxBracket3.setError("Too large");
                    }

                } catch (Exception e) {
                }
            }
        });

        etTaxBracket4.setOnFocusChangeListener((view1, hasFocus) -> {
            if (!hasFocus) {
                try {
                    double tax3 = Double.parseDouble(etTaxBracket3.getText().toString());
                    double tax4 = Double.parseDouble(etTaxBracket4.getText().toString());
                    double tax5 = Double.parseDouble(etTaxBracket5.getText().toString());

                    if (tax4 <= tax3) {
                        etTaxBracket4.setError("Too small");
                    }
                    if (tax4 >= tax5) {
                        etTaxBracket4.setError("Too large");
                    }

                } catch (Exception e) {
                }
            }
        });

        etTaxBracket5.setOnFocusChangeListener((view1, hasFocus) -> {
            if (!hasFocus) {
                try {
                    double tax4 = Double.parseDouble(etTaxBracket4.getText().toString());
                    double tax5 = Double.parseDouble(etTaxBracket5.getText().toString());
                    double tax6 = Double.parseDouble(etTaxBracket6.getText().toString());

                    if (tax5 <= tax4) {
                        etTaxBracket5.setError("Too small");
                    }
                    if (tax5 >= tax6) {
                        etTaxBracket5.setError("Too large");
                    }

                } catch (Exception e) {
                }
            }
        });

        etTaxBracket6.setOnFocusChangeListener((view1, hasFocus) -> {
            if (!hasFocus) {
                try {
                    double tax5 = Double.parseDouble(etTaxBracket5.getText().toString());
                    double tax6 = Double.parseDouble(etTaxBracket6.getText().toString());
                    double tax7 = Double.parseDouble(etTaxBracket7.getText().toString());

                    if (tax6 <= tax5) {
                        etTaxBracket6.setError("Too small");
                    }
                    if (tax6 >= tax7) {
                        etTaxBracket6.setError("Too large");
                    }

                } catch (Exception e) {
                }
            }
        });

        // The last bracket has no following field, so it is only checked against bracket 6.
        etTaxBracket7.setOnFocusChangeListener((view1, hasFocus) -> {
            if (!hasFocus) {
                try {
                    double tax6 = Double.parseDouble(etTaxBracket6.getText().toString());
                    double tax7 = Double.parseDouble(etTaxBracket7.getText().toString());

                    if (tax7 <= tax6) {
                        etTaxBracket7.setError("Too small");
                    }

                } catch (Exception e) {
                }
            }
        });

        // The try encloses the hasFocus test, but parsing only happens on focus loss, so the catch
        // runs only for text that cannot be read as a double.
        etTaxPercentage1.setOnFocusChangeListener((view1, hasFocus) -> {
            try {
                if (!hasFocus){
                    double taxPercentage1 = Double.parseDouble(etTaxPercentage1.getText().toString());

                    // Exactly 100 passes here although onDialogClosed keeps only percentages below
                    // 100; negative values are not flagged.
                    if (taxPercentage1 > 100)
                        etTaxPercentage1.setError("Too large");
                }

            } catch (Exception e) {
                // An empty field also fails to parse, but gets no error so a row can be left
                // blank.
                if (etTaxPercentage1.getText().toString().length() != 0){
                    etTaxPercentage1.setError("Invalid");
                }
            }
        });

        etTaxPercentage2.setOnFocusChangeListener((view1, hasFocus) -> {
            try {
                if (!hasFocus){
                    double taxPercentage2 = Double.parseDouble(etTaxPercentage2.getText().toString());

                    if (taxPercentage2 > 100)
                        etTaxPercentage2.setError("Too large");
                }

            } catch (Exception e) {
                if (etTaxPercentage2.getText().toString().length() != 0){
                    etTaxPercentage2.setError("Invalid");
                }
            }
        });

        etTaxPercentage3.setOnFocusChangeListener((view1, hasFocus) -> {
            try {
                if (!hasFocus){
                    double taxPercentage3 = Double.parseDouble(etTaxPercentage3.getText().toString());

                    if (taxPercentage3 > 100)
                        etTaxPercentage3.setError("Too large");
                }

            } catch (Exception e) {
                if (etTaxPercentage3.getText().toString().length() != 0){
                    etTaxPercentage3.setError("Invalid");
                }
            }
        });

        etTaxPercentage4.setOnFocusChangeListener((view1, hasFocus) -> {
            try {
                if (!hasFocus){
                    double taxPercentage4 = Double.parseDouble(etTaxPercentage4.getText().toString());

                    if (taxPercentage4 > 100)
                        etTaxPercentage4.setError("Too large");
                }

            } catch (Exception e) {
                if (etTaxPercentage4.getText().toString().length() != 0){
                    etTaxPercentage4.setError("Invalid");
                }
            }
        });

        etTaxPercentage5.setOnFocusChangeListener((view1, hasFocus) -> {
            try {
                if (!hasFocus){
                    double taxPercentage5 = Double.parseDouble(etTaxPercentage5.getText().toString());

                    if (taxPercentage5 > 100)
                        etTaxPercentage5.setError("Too large");
                }

            } catch (Exception e) {
                if (etTaxPercentage5.getText().toString().length() != 0){
                    etTaxPercentage5.setError("Invalid");
                }
            }
        });

        etTaxPercentage6.setOnFocusChangeListener((view1, hasFocus) -> {
            try {
                if (!hasFocus){
                    double taxPercentage6 = Double.parseDouble(etTaxPercentage6.getText().toString());

                    if (taxPercentage6 > 100)
                        etTaxPercentage6.setError("Too large");
                }

            } catch (Exception e) {
                if (etTaxPercentage6.getText().toString().length() != 0){
                    etTaxPercentage6.setError("Invalid");
                }
            }
        });

        etTaxPercentage7.setOnFocusChangeListener((view1, hasFocus) -> {
            try {
                if (!hasFocus){
                    double taxPercentage7 = Double.parseDouble(etTaxPercentage7.getText().toString());

                    if (taxPercentage7 > 100)
                        etTaxPercentage7.setError("Too large");
                }

            } catch (Exception e) {
                if (etTaxPercentage7.getText().toString().length() != 0){
                    etTaxPercentage7.setError("Invalid");
                }
            }
        });
    }

    /**
     * Runs when the dialog is dismissed; on a negative result nothing is written and the saved
     * strings stay as they were.
     */
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // Requests focus for the page layout, away from the field being edited, before the
            // values are read.
            llTaxPage.requestFocus();

            SharedPreferences.Editor editor = getEditor();

            StringBuilder sbTax = new StringBuilder();
            StringBuilder sbPercent = new StringBuilder();

            // A bracket that fails to parse stays 0; its percentage is then never parsed and keeps
            // the default 100, so the row is dropped by the percentage test.
            double tax1 = 0;
            double tax2 = 0;
            double tax3 = 0;
            double tax4 = 0;
            double tax5 = 0;
            double tax6 = 0;
            double tax7 = 0;

            // 100 acts as the rejection value: a row is kept only with a percentage below 100, so
            // a missing or unparseable percentage drops the row even when its bracket parsed.
            double taxPercent1 = 100;
            double taxPercent2 = 100;
            double taxPercent3 = 100;
            double taxPercent4 = 100;
            double taxPercent5 = 100;
            double taxPercent6 = 100;
            double taxPercent7 = 100;

            // The bracket is parsed before the percentage, so a bad bracket leaves the percentage
            // unparsed too, while a bad percentage still leaves the parsed bracket in place for
            // comparison with later rows.
            try {
                tax1 = Double.parseDouble(etTaxBracket1.getText().toString());
                taxPercent1 = Double.parseDouble(etTaxPercentage1.getText().toString());
            } catch (Exception e) {

            }

            try {
                tax2 = Double.parseDouble(etTaxBracket2.getText().toString());
                taxPercent2 = Double.parseDouble(etTaxPercentage2.getText().toString());
            } catch (Exception e) {
            }

            try {
                tax3 = Double.parseDouble(etTaxBracket3.getText().toString());
                taxPercent3 = Double.parseDouble(etTaxPercentage3.getText().toString());
            } catch (Exception e) {
            }

            try {
                tax4 = Double.parseDouble(etTaxBracket4.getText().toString());
                taxPercent4 = Double.parseDouble(etTaxPercentage4.getText().toString());
            } catch (Exception e) {
            }

            try {
                tax5 = Double.parseDouble(etTaxBracket5.getText().toString());
                taxPercent5 = Double.parseDouble(etTaxPercentage5.getText().toString());
            } catch (Exception e) {
            }

            try {
                tax6 = Double.parseDouble(etTaxBracket6.getText().toString());
                taxPercent6 = Double.parseDouble(etTaxPercentage6.getText().toString());
            } catch (Exception e) {
            }

            try {
                tax7 = Double.parseDouble(etTaxBracket7.getText().toString());
                taxPercent7 = Double.parseDouble(etTaxPercentage7.getText().toString());
            } catch (Exception e) {
            }

            // bracket 1
            if (tax1 != 0 && taxPercent1 < 100) {
                // Row 1 is kept when its bracket is non-zero and its percentage is below 100; the
                // field text as typed, not the parsed number, is appended with a trailing comma to
                // each builder.
                sbTax.append(etTaxBracket1.getText().toString());
                sbTax.append(",");
                sbPercent.append(etTaxPercentage1.getText().toString());
                sbPercent.append(',');
            } else if (!(etTaxBracket1.getText().toString().equals("")) && !(etTaxPercentage1.getText().toString().equals(""))) {
                // A rejected row is reported only when both of its fields hold text; a row with
                // either field empty is dropped without a message.
                toastMessage("1st - Invalid");
            }

            // bracket 2
            if (tax2 > tax1 && taxPercent2 < 100) {
                // Each later row must be strictly greater than every earlier bracket value,
                // including values from rejected rows, so an equal threshold is dropped.
                sbTax.append(etTaxBracket2.getText().toString());
                sbTax.append(",");
                sbPercent.append(etTaxPercentage2.getText().toString());
                sbPercent.append(',');
            } else if (!(etTaxBracket2.getText().toString().equals("")) && !(etTaxPercentage2.getText().toString().equals(""))) {
                toastMessage("2nd - Invalid");
            }

            // bracket 3
            if (tax3 > tax2 && tax3 > tax1 && taxPercent3 < 100) {
                // Brackets 10000, blank, 30000 with percentages 10, blank, 20: row 2 stays at 0
                // and 100 and is dropped silently, row 3 exceeds both 0 and 10000, giving
                // "10000,30000" and "10,20".
                sbTax.append(etTaxBracket3.getText().toString());
                sbTax.append(",");
                sbPercent.append(etTaxPercentage3.getText().toString());
                sbPercent.append(',');
            } else if (!(etTaxBracket3.getText().toString().equals("")) && !(etTaxPercentage3.getText().toString().equals(""))) {
                toastMessage("3rd - Invalid");
            }

            // bracket 4
            if (tax4 > tax3 && tax4 > tax2 && tax4 > tax1 && taxPercent4 < 100) {
                sbTax.append(etTaxBracket4.getText().toString());
                sbTax.append(",");
                sbPercent.append(etTaxPercentage4.getText().toString());
                sbPercent.append(',');
            } else if (!(etTaxBracket4.getText().toString().equals("")) && !(etTaxPercentage4.getText().toString().equals(""))) {
                // Row 4 also toasts its raw bracket and percentage text before the message, so
                // three toasts appear for it.
                toastMessage(etTaxBracket4.getText().toString());
                toastMessage(etTaxPercentage4.getText().toString());
                toastMessage("4th - Invalid");
            }

            //bracket 5
            if (tax5 > tax4 && tax5 > tax3 && tax5 > tax2 && tax5 > tax1 && taxPercent5 < 100) {
                sbTax.append(etTaxBracket5.getText().toString());
                sbTax.append(",");
                sbPercent.append(etTaxPercentage5.getText().toString());
                sbPercent.append(',');
            } else if (!(etTaxBracket5.getText().toString().equals("")) && !(etTaxPercentage5.getText().toString().equals(""))) {
                toastMessage("5th - Invalid");
            }

            //bracket 6
            if (tax6 > tax5 && tax6 > tax4 && tax6 > tax3 && tax6 > tax2 && tax6 > tax1 && taxPercent6 < 100) {
                sbTax.append(etTaxBracket6.getText().toString());
                sbTax.append(",");
                sbPercent.append(etTaxPercentage6.getText().toString());
                sbPercent.append(',');
            } else if (!(etTaxBracket6.getText().toString().equals("")) && !(etTaxPercentage6.getText().toString().equals(""))) {
                toastMessage("6th - Invalid");
            }

            //bracket 7
            if (tax7 > tax6 && tax7 > tax5 && tax7 > tax4 && tax7 > tax3 && tax7 > tax2 && tax7 > tax1 && taxPercent7 < 100) {
                sbTax.append(etTaxBracket7.getText().toString());
                sbTax.append(",");
                sbPercent.append(etTaxPercentage7.getText().toString());
                sbPercent.append(',');
            } else if (!(etTaxBracket7.getText().toString().equals("")) && !(etTaxPercentage7.getText().toString().equals(""))) {
                toastMessage("7th - Invalid");
            }


            // Both builders gain one entry per accepted row, so when sbTax is non-empty sbPercent
            // is too, and each loses only its final comma.
            if (!(sbTax.length() == 0)) {
                sbTax.deleteCharAt(sbTax.length() - 1);
                sbPercent.deleteCharAt(sbPercent.length() - 1);
            }


            // With no accepted rows both keys are stored as "", which onBindDialogView treats as
            // no saved brackets.
            editor.putString("tax", sbTax + "");
            editor.putString("taxPercent", sbPercent + "");
            // commit() writes synchronously on the calling thread, unlike apply().
            editor.commit();
        }
    }

    /**
     * Hides the keyboard if the page is tapped
     */
    public void hideKeyboard(View view) {
        // Uses the window token of the touched view; HIDE_NOT_ALWAYS leaves the keyboard up if it
        // was shown with SHOW_FORCED.
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Short toast in the preference's context; several rejected rows queue several toasts.
     */
    private void toastMessage(String msg){
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
