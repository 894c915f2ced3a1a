/*
 * Groups one week's shifts under a week number and week-based year, and works out the week's
 * summary figures from them. Instances pass between Android components as Parcelables, with the
 * fields written and read in one fixed order. Hour totals are summed from each shift's "HH:mm"
 * strings and turned back into a short hours-and-minutes label, while pay is a plain sum of each
 * shift's pay. Tax applies the bracket cut-offs and percentages saved as comma-separated strings
 * in the "Settings" preferences, reached through MainActivity's application context, so that
 * context must exist before getTax or getWeekTaxedPay runs.
 */
package com.ralvevio.workroster.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.ralvevio.workroster.activities.MainActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ShiftHeader implements Parcelable {

    /**
     * The week's shifts. The no-argument constructor leaves this null, and every total method
     * calls size() on it, so it must be set before any of them is used.
     */
    private ArrayList<Shift> arrayChildren;
    private int weekOfYear;
    private int year;

    public ShiftHeader(){

    }

    /**
     * Reads in the same order writeToParcel writes: week, year, then the shift list. Changing one
     * order without the other would mix up the fields.
     */
    private ShiftHeader(Parcel in) {
        weekOfYear = in.readInt();
        year = in.readInt();
        arrayChildren = in.createTypedArrayList(Shift.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(weekOfYear);
        dest.writeInt(year);
        dest.writeTypedList(arrayChildren);
    }

    public static final Parcelable.Creator<ShiftHeader> CREATOR = new Parcelable.Creator<ShiftHeader>() {
        @Override
        public ShiftHeader createFromParcel(Parcel in) {
            return new ShiftHeader(in);
        }

        @Override
        public ShiftHeader[] newArray(int size) {
            return new ShiftHeader[size];
        }
    };

    public int getWeekOfYear() {
        return weekOfYear;
    }

    public void setWeekOfYear(int weekOfYear) {
        this.weekOfYear = weekOfYear;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public ArrayList<Shift> getArrayChildren() {
        return arrayChildren;
    }

    public void setArrayChildren(ArrayList<Shift> arrayChildren) {
        this.arrayChildren = arrayChildren;
    }

    public String getStartAndEndDays(){
        // Month names follow the default locale, giving labels such as "03 Jun - 09 Jun".
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM");
        Calendar cal = Calendar.getInstance(Locale.UK); // Weeks numbered as MainActivity groups them
        // Monday of the header's week in its week-based year, then six days on for the end label.
        cal.setWeekDate(getYear(), getWeekOfYear(), Calendar.MONDAY);
        String firstDay = dateFormat.format(cal.getTime());
        cal.add(Calendar.DATE, 6);
        String lastDay = dateFormat.format(cal.getTime());
        return firstDay + " - " + lastDay;
    }

    public String getWeekTotalHours(){
        double weekTotalHours = 0;
        SimpleDateFormat sdfHours = new SimpleDateFormat("HH:mm");

        // Each shift's total is parsed as a time of day and its hour and minute are read back, so
        // "07:30" adds 7.5. A string that doesn't parse is skipped and adds nothing.
        for(int i = 0; i < getArrayChildren().size(); i++) {
            Shift shift = getArrayChildren().get(i);
            Calendar cal = Calendar.getInstance();

            try {
                Date hoursDate = sdfHours.parse(shift.getTotalHours());
                cal.setTime(hoursDate);

                double hours = cal.get(Calendar.HOUR_OF_DAY);
                double mins = cal.get(Calendar.MINUTE);
                weekTotalHours = weekTotalHours + hours + (mins / 60);

            } catch (ParseException e) {

            }
        }

        // The fractional hour becomes minutes: 16.25 gives 15, so the result is "16:15". A whole
        // number gives "16" with no minutes, and an empty week gives "0". The sum is first put
        // back on whole minutes, so a 7:10 total isn't shown as 7:09.
        weekTotalHours = Math.round(weekTotalHours * 60) / 60.0;
        double decimal = (weekTotalHours - (int) weekTotalHours) * 60;
        String total;
        if(decimal != 0){
            // %02d pads the minutes, so five minutes past seven shows as "7:05" rather than "7:5".
            total = (int)weekTotalHours + ":" + String.format("%02d", Math.round(decimal));
        }
        else{
            total = "" + (int)weekTotalHours;
        }

        return total;
    }

    public String getWeekPaidHours(){
        double weekPaidHours = 0;
        SimpleDateFormat sdfHours = new SimpleDateFormat("HH:mm");

        for(int i = 0; i < getArrayChildren().size(); i++){
            Shift shift = getArrayChildren().get(i);
            Calendar cal = Calendar.getInstance();

            try {
                Date hoursDate = sdfHours.parse(shift.getPaidHours());
                cal.setTime(hoursDate);
                double hours = cal.get(Calendar.HOUR_OF_DAY);
                double mins = cal.get(Calendar.MINUTE);
                weekPaidHours = weekPaidHours + hours + (mins / 60);

            } catch (ParseException e) {

            }
        }
        // Uses the same rounding and labelling as getWeekTotalHours, here on paid hours. For
        // example, 3:45 and 4:30 sum to 8.25, which shows as "8:15".
        weekPaidHours = Math.round(weekPaidHours * 60) / 60.0;
        double decimal = (weekPaidHours - (int) weekPaidHours) * 60;
        String total;
        if(decimal != 0){
            total = (int)weekPaidHours + ":" + String.format("%02d", Math.round(decimal));
        }
        else{
            total = "" + (int)weekPaidHours;
        }

        return total;
    }

    /**
     * An empty shift list gives 0.
     */
    public double getWeekTotalPay(){
        double weekTotalPay = 0;
        for(int i = 0; i < getArrayChildren().size(); i++){
            Shift shift = getArrayChildren().get(i);
            weekTotalPay += shift.getPay();
        }
        return weekTotalPay;
    }

    /**
     * Works out progressive tax on the week's pay and rounds it to a whole number. "tax" holds the
     * bracket cut-offs and "taxPercent" the matching percentages, paired by position.
     */
    public int getTax(){
        Context context = MainActivity.getContextOfApplication();
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        String taxString = sharedPreferences.getString("tax", "");
        String percent = sharedPreferences.getString("taxPercent", "");
        // With no brackets saved there is nothing to tax.
        String[] taxArray = taxString.isEmpty() ? new String[0] : taxString.split(",");
        String[] percentArray = percent.split(",");
        double[] taxCutoff = new double[taxArray.length];
        double[] taxRates = new double[taxArray.length];
        double amountToBeTaxed;
        double tax = 0;
        boolean hitFirstBracket = false;

        for(int i = 0; i < taxArray.length; i++){
            taxCutoff[i] = Double.parseDouble(taxArray[i]);
            taxRates[i] = Double.parseDouble(percentArray[i]) / 100;
        }

        double weekPay = getWeekTotalPay();

        // Walks the brackets from the last one down. The first bracket the pay exceeds is taxed on
        // the pay above its cut-off, and each lower bracket is then taxed on its full width up to
        // the next cut-off. With cut-offs 0,300, rates 10,20 and pay 500, 200 at 20% is 40 and 300
        // at 10% is 30, so the tax is 70. With pay 200, only the 0 bracket applies and the tax is
        // 20.
        for(int i = taxCutoff.length - 1; i >= 0; i--){
            if(hitFirstBracket){
                amountToBeTaxed = taxCutoff[i + 1] - taxCutoff[i];
            }
            else{
                amountToBeTaxed = weekPay - taxCutoff[i];
            }

            if(amountToBeTaxed > 0) {
                tax += amountToBeTaxed * taxRates[i];
                hitFirstBracket = true;
            }
        }

        return (int) Math.round(tax);
    }

    /**
     * Only the tax is rounded, so pay of 512.40 with tax of 70 gives 442.40.
     */
    public double getWeekTaxedPay(){
        return getWeekTotalPay() - getTax();
    }
}
