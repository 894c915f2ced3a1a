package com.ralvevio.workroster.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Shows a date picker preset from the "defaultDate" argument ("dd/MM/yyyy"), or today when it
 * does not parse. The chosen date goes to the host activity.
 */
public class DatePickerFragment extends DialogFragment
{
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        final Calendar c = Calendar.getInstance();

        final String defaultDate = getArguments().getString("defaultDate");
        if (defaultDate != null) {
            try {
                c.setTime(dateFormat.parse(defaultDate));
            } catch (ParseException e) {}
        }

        // The host activity must implement OnDateSetListener, or this cast fails.
        return new DatePickerDialog(getActivity(), (DatePickerDialog.OnDateSetListener) getActivity(),
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }
}
