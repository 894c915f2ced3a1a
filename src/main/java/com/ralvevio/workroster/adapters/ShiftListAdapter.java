/*
 * Feeds an ExpandableListView with weeks as groups and each week's shifts as children, reading
 * both straight from the ShiftHeader list given to the constructor. The adapter keeps a reference
 * to that list rather than a copy. getGroupView draws a week header with its total hours and taxed
 * pay and bolds the current week. getChildView draws one shift row: it formats the times by the
 * saved 24-hour setting, colours the day badge and bolds today's shifts. Both methods reuse
 * recycled views, so each sets its typefaces in both the bold and the normal branch.
 */
package com.ralvevio.workroster.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ralvevio.workroster.R;
import com.ralvevio.workroster.model.Shift;
import com.ralvevio.workroster.model.ShiftHeader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ShiftListAdapter extends BaseExpandableListAdapter {

    /**
     * Group positions index straight into this list, and child positions index into each header's
     * own children list.
     */
    private ArrayList<ShiftHeader> mShiftHeaders;
    private LayoutInflater inflater; //Inflate parent views
    Context mContext;

    public ShiftListAdapter(Context context, ArrayList<ShiftHeader> shiftHeaders) {
        inflater = LayoutInflater.from(context);
        mShiftHeaders = shiftHeaders;
        mContext = context; // Set the context
    }

    @Override
    public int getGroupCount() {
        return mShiftHeaders.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mShiftHeaders.get(groupPosition).getArrayChildren().size();
    }

    @Override
    public ShiftHeader getGroup(int groupPosition) {
        return mShiftHeaders.get(groupPosition);
    }

    @Override
    public Shift getChild(int groupPosition, int childPosition) {
        return mShiftHeaders.get(groupPosition).getArrayChildren().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // A group's ID is its week, so an expanded week stays expanded when weeks are added or
        // removed before it. Child IDs are positions within their group.
        return getGroup(groupPosition).getYear() * 100L + getGroup(groupPosition).getWeekOfYear();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ShiftHeader shiftHeader = getGroup(groupPosition);
        // A new header view is inflated only when the list has no recycled view to reuse.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.shift_seperator, parent, false);
        }
        TextView tvWeekSeparatorDates = convertView.findViewById(R.id.tvWeekSeparatorDates);
        TextView tvWeekHoursHeader = convertView.findViewById(R.id.tvWeekHoursHeader);
        TextView tvWeekPayHeader = convertView.findViewById(R.id.tvWeekPayHeader);
        String header = shiftHeader.getStartAndEndDays();
        tvWeekSeparatorDates.setText(header);
        // Add hours and pay
        tvWeekHoursHeader.setText("hrs: " + shiftHeader.getWeekTotalHours());
        // %.2f rounds to two decimals using the device's default locale, so the decimal separator
        // follows that locale.
        tvWeekPayHeader.setText("pay: $" + String.format("%.2f", shiftHeader.getWeekTaxedPay()));

        // Set text to bold if dates is current week
        // Get current date
        Calendar currentTime = Calendar.getInstance(Locale.UK); // Pass UK locale
        // A UK calendar starts its weeks on Monday. The header matches only if its week number was
        // computed under the same week rules.
        int cWeekOfYear = currentTime.get(Calendar.WEEK_OF_YEAR);
        // The week-based year, which the headers hold too: around New Year it can differ from YEAR.
        int cYear = currentTime.getWeekYear();
        // Check that the header's week and year match the current week and year
        if(shiftHeader.getWeekOfYear() == cWeekOfYear && shiftHeader.getYear() == cYear) {
            tvWeekSeparatorDates.setTypeface(null, Typeface.BOLD);
            tvWeekHoursHeader.setTypeface(null, Typeface.BOLD);
            tvWeekPayHeader.setTypeface(null, Typeface.BOLD);
        } else {
            tvWeekSeparatorDates.setTypeface(null, Typeface.NORMAL);
            tvWeekHoursHeader.setTypeface(null, Typeface.NORMAL);
            tvWeekPayHeader.setTypeface(null, Typeface.NORMAL);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final Shift shift = getChild(groupPosition, childPosition);
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.shift_row, parent, false);
        }
        TextView tvTimes = convertView.findViewById(R.id.tvTimes);
        TextView tvDate = convertView.findViewById(R.id.tvDate);
        TextView tvBarAndRole = convertView.findViewById(R.id.tvBarAndRole);
        final TextView tvPay = convertView.findViewById(R.id.tvSelectedPay);
        TextView tvDay = convertView.findViewById(R.id.tvDay);

        // Set times according to 24hr setting
        final SimpleDateFormat sdf12hrs = new SimpleDateFormat("h:mm"); // Date is ignored because not included in pattern
        final SimpleDateFormat sdf24hrs = new SimpleDateFormat("HH:mm");
        // For accessing sharedPreferences in another class
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // The setting is read on every row bind, so a change applies as rows are redrawn. The
        // default of false means 12-hour times.
        boolean is24hrSwitchSet = sharedPreferences.getBoolean("swp24hr", false);
        if(is24hrSwitchSet) {
            // Set to 24hr format
            tvTimes.setText(shift.getStartTime() + " - " + shift.getEndTime());
        } else {
            // Set to 12hr format
            try {
                // If either time fails to parse, the catch sets no times text for this row.
                Date startTimeDate = sdf24hrs.parse(shift.getStartTime());
                Date endTimeDate = sdf24hrs.parse(shift.getEndTime());
                tvTimes.setText(sdf12hrs.format(startTimeDate) + " - " + sdf12hrs.format(endTimeDate));
            } catch (ParseException ignored) { /* Cannot set time */ }
        }
        tvDate.setText(shift.getDate());
        tvBarAndRole.setText(shift.getBarAndRole());
        tvPay.setText("$" + String.format("%.2f", shift.getPay()));
        tvDay.setText(shift.getDay().substring(0, 3)); // Monday -> Mon, Tuesday -> Tue, etc..

        // Set background color according to selected color
        String colour = shift.getSelectedColour();
        // A colour not listed here sets no background, so the view keeps whatever background it
        // already had.
        switch (colour) {
            case "red":
                tvDay.setBackgroundResource(R.drawable.red_circle);
                break;
            case "dark red":
                tvDay.setBackgroundResource(R.drawable.dark_red_circle);
                break;
            case "orange":
                tvDay.setBackgroundResource(R.drawable.orange_circle);
                break;
            case "yellow":
                tvDay.setBackgroundResource(R.drawable.yellow_circle);
                break;
            case "green":
                tvDay.setBackgroundResource(R.drawable.green_circle);
                break;
            case "dark green":
                tvDay.setBackgroundResource(R.drawable.dark_green_circle);
                break;
            case "blue":
                tvDay.setBackgroundResource(R.drawable.blue_circle);
                break;
            case "dark blue":
                tvDay.setBackgroundResource(R.drawable.dark_blue_circle);
                break;
            case "pink":
                tvDay.setBackgroundResource(R.drawable.pink_circle);
                break;
            case "dark purple":
                tvDay.setBackgroundResource(R.drawable.dark_purple_circle);
                break;
            case "brown":
                tvDay.setBackgroundResource(R.drawable.brown_circle);
                break;
            case "grey":
                tvDay.setBackgroundResource(R.drawable.grey_circle);
                break;
        }

        // Set text to bold for today's shifts
        // Get today's date
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        // This uses the default-locale calendar. Day of year together with year identifies a
        // single calendar day, so no week rules are involved.
        Calendar currentTime = Calendar.getInstance();
        int cDayOfYear = currentTime.get(Calendar.DAY_OF_YEAR);
        int cYear = currentTime.get(Calendar.YEAR);
        // Get child's day of year
        try {
            // The date is expected as dd/MM/yyyy. A parse failure skips both typeface branches,
            // leaving the typefaces from the view's previous use.
            Date dateAsDate = sdf.parse(shift.getDate());
            Calendar shiftCal = Calendar.getInstance();
            shiftCal.setTime(dateAsDate);
            int shiftCalDayOfYear = shiftCal.get(Calendar.DAY_OF_YEAR);
            int shiftCalYear = shiftCal.get(Calendar.YEAR);

            if(shiftCalDayOfYear == cDayOfYear && shiftCalYear == cYear) {
                tvTimes.setTypeface(null, Typeface.BOLD);
                tvDate.setTypeface(null, Typeface.BOLD);
                tvBarAndRole.setTypeface(null, Typeface.BOLD);
                tvPay.setTypeface(null, Typeface.BOLD);
                tvDay.setTypeface(null, Typeface.BOLD);
            } else {
                tvTimes.setTypeface(null, Typeface.NORMAL);
                tvDate.setTypeface(null, Typeface.NORMAL);
                tvBarAndRole.setTypeface(null, Typeface.NORMAL);
                tvPay.setTypeface(null, Typeface.NORMAL);
                tvDay.setTypeface(null, Typeface.NORMAL);
            }
        } catch (ParseException ignored) { }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets every child row receive clicks.
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Only delegates to the superclass, which keeps the observer so that data-change
        // notifications reach it.
        super.registerDataSetObserver(observer);
    }
}
