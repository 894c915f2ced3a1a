/*
 * Holds one stored shift as a Parcelable, so a whole shift can ride in an Intent extra and be
 * rebuilt on the receiving screen. The public constructor takes every value in table column order,
 * writeToParcel writes them in that order, and CREATOR rebuilds a Shift through the private Parcel
 * constructor, which reads them back in turn. Fields are private with no setters, so after
 * construction a Shift is only read.
 */
package com.ralvevio.workroster.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One shift, holding the columns of the shifts table in their order; rate and pay as numbers, the
 * rest as the texts stored.
 */
public class Shift implements Parcelable {

    /**
     * Times and hour counts stay as the stored texts, such as "09:00" or "7:30", and are not
     * parsed here.
     */
    private String date, day, startTime, endTime, barAndRole, totalHours, paidHours;
    /**
     * Boxed, yet writeToParcel passes both to writeDouble, which takes a primitive, so a null here
     * throws when the shift is parcelled; after a parcel round trip both are always set.
     */
    private Double rate, pay;
    /**
     * secondRate is kept as text, unlike rate, so parcelling writes it with writeString next to
     * the other texts.
     */
    private String shiftType, notes, secondRate, selectedColour;

    public Shift(String date, String day, String startTime, String endTime, String barAndRole, String totalHours,
                 String paidHours, Double rate, Double pay, String shiftType, String notes, String secondRate,
                 String selectedColour) {
        this.date = date;
        this.day = day;
        this.startTime = startTime;
        this.endTime = endTime;
        this.barAndRole = barAndRole;
        this.totalHours = totalHours;
        this.paidHours = paidHours;
        this.rate = rate;
        this.pay = pay;
        this.shiftType = shiftType;
        this.notes = notes;
        this.secondRate = secondRate;
        this.selectedColour = selectedColour;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; the two must stay in step.
     */
    private Shift(Parcel in) {
        date = in.readString();
        day = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        barAndRole = in.readString();
        totalHours = in.readString();
        paidHours = in.readString();
        rate = in.readDouble();
        pay = in.readDouble();
        shiftType = in.readString();
        notes = in.readString();
        secondRate = in.readString();
        selectedColour = in.readString();
    }

    /**
     * Returns 0 because the parcel holds only strings and doubles, no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(day);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(barAndRole);
        dest.writeString(totalHours);
        dest.writeString(paidHours);
        dest.writeDouble(rate);
        dest.writeDouble(pay);
        dest.writeString(shiftType);
        dest.writeString(notes);
        dest.writeString(secondRate);
        dest.writeString(selectedColour);
    }

    /**
     * Required by the Parcelable contract: Intent extras and Bundles call createFromParcel to
     * rebuild a Shift and newArray for arrays of them.
     */
    public static final Parcelable.Creator<Shift> CREATOR = new Parcelable.Creator<Shift>() {
        @Override
        public Shift createFromParcel(Parcel in) {
            return new Shift(in);
        }

        @Override
        public Shift[] newArray(int size) {
            return new Shift[size];
        }
    };

    public String getDate() {
        return date;
    }

    public String getDay() {
        return day;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getBarAndRole() {
        return barAndRole;
    }

    public String getTotalHours() {
        return totalHours;
    }

    public String getPaidHours() {
        return paidHours;
    }

    public Double getRate() {
        return rate;
    }

    public Double getPay() {
        return pay;
    }

    public String getShiftType() {
        return shiftType;
    }

    public String getNotes() {
        return notes;
    }

    public String getSecondRate() {
        return secondRate;
    }

    public String getSelectedColour() {
        return selectedColour;
    }
}
