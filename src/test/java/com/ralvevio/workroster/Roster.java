package com.ralvevio.workroster;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.widget.Button;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: shifts stored through the app's own DatabaseHelper, dates, typing. */
public final class Roster {
    private Roster() {}

    /** Stores a shift as the editor does: rate 20, pay 20 per paid hour, type Casual, red. */
    public static void add(String date, String day, String start, String end, String role, String paidHours, double pay) {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.addData(date, day, start, end, role, paidHours, paidHours, 20.0, pay, "Casual", "", "", "red");
        db.close();
    }

    /** The date this many days from today, "dd/MM/yyyy", and its day "EEE" after a space. */
    public static String[] dateAndDay(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return new String[] {new SimpleDateFormat("dd/MM/yyyy").format(c.getTime()),
                new SimpleDateFormat("EEE").format(c.getTime())};
    }

    /** The intent as another screen receives it: written to a parcel and read back, as the system does. */
    public static Intent delivered(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    public static int rows() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        int n = db.getData().getCount();
        db.close();
        return n;
    }

    /** Types the text one character at a time, so the fields' watchers see each key. */
    public static void type(EditText field, String text) {
        for (char c : text.toCharArray()) field.getText().append(c);
    }

    public static <T extends Dialog> T dialog() {
        ShadowLooper.idleMainLooper();
        @SuppressWarnings("unchecked") T d = (T) ShadowDialog.getLatestDialog();
        return d;
    }

    /** Presses a dialog's button, and runs the handler that the dialog posts. */
    public static void press(Dialog dialog, int which) {
        Button button = dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getButton(which) : ((AlertDialog) dialog).getButton(which);
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Runs what the app posted to its own background threads. */
    public static void idleBackground() {
        for (Looper l : ShadowLooper.getAllLoopers()) {
            if (l != Looper.getMainLooper()) shadowOf(l).idle();
        }
        ShadowLooper.idleMainLooper();
    }
}
