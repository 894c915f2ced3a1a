/*
 * Builds a time-picker dialog starting at the "defaultStartTime" argument, or "defaultEndTime"
 * when no start is given, each parsed as 24-hour "HH:mm". The chosen time goes to the hosting
 * activity as the OnTimeSetListener.
 */
package com.ralvevio.workroster.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimePickerFragment extends DialogFragment
{
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

        // get default start/end times
        final String defaultStartTime = getArguments().getString("defaultStartTime");
        final String defaultEndTime = getArguments().getString("defaultEndTime");
        // Noon is used when neither argument is present or the chosen one fails to parse; a bad
        // start time does not fall back to the end time.
        int defaultHour = 12;
        int defaultMinute = 0;

        if (defaultStartTime != null) {
            try {
                final Calendar c = Calendar.getInstance();
                Date defaultTime = timeFormat.parse(defaultStartTime);
                // "07:45" gives HOUR_OF_DAY 7 and MINUTE 45.
                c.setTime(defaultTime);
                defaultHour = c.get(Calendar.HOUR_OF_DAY);
                defaultMinute = c.get(Calendar.MINUTE);
            } catch (ParseException e) {}

        } else if (defaultEndTime != null) {
            try {
                final Calendar c = Calendar.getInstance();
                Date defaultTime = timeFormat.parse(defaultEndTime);
                c.setTime(defaultTime);
                defaultHour = c.get(Calendar.HOUR_OF_DAY);
                defaultMinute = c.get(Calendar.MINUTE);
            } catch (ParseException e) {}
        }

        // The cast throws ClassCastException unless the activity implements the listener; 12- or
        // 24-hour display follows the device setting.
        return new TimePickerDialog(getActivity(), (TimePickerDialog.OnTimeSetListener) getActivity(), defaultHour, defaultMinute, DateFormat.is24HourFormat(getActivity()));
    }
}
