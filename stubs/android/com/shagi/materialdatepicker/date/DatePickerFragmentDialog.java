/*
 * Stands in for com.shagi.materialdatepicker.date.DatePickerFragmentDialog (the
 * material-datepicker library), which no registry serves. A small replacement written for this
 * project; it holds only what the app calls. It wraps Android's own DatePickerDialog.
 */
package com.shagi.materialdatepicker.date;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * A date picker dialog that reports the picked date to an {@link OnDateSetListener}. Months are
 * zero-based (0-11), as in Calendar.
 */
public class DatePickerFragmentDialog extends DialogFragment {

    private static final String KEY_YEAR = "year";
    private static final String KEY_MONTH = "month";
    private static final String KEY_DAY = "day";
    private static final String KEY_MIN_DATE = "minDate";
    private static final String KEY_MAX_DATE = "maxDate";

    /**
     * Not kept across a re-creation of the fragment, so it is checked before use.
     */
    private OnDateSetListener listener;

    public interface OnDateSetListener {
        /**
         * @param view        the dialog the date was picked in
         * @param year        the picked year
         * @param monthOfYear the picked month (0-11)
         * @param dayOfMonth  the picked day of the month
         */
        void onDateSet(DatePickerFragmentDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    /**
     * The picker opens on the given date (month 0-11).
     */
    public static DatePickerFragmentDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerFragmentDialog dialog = new DatePickerFragmentDialog();
        Bundle args = new Bundle();
        args.putInt(KEY_YEAR, year);
        args.putInt(KEY_MONTH, monthOfYear);
        args.putInt(KEY_DAY, dayOfMonth);
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    /**
     * Days before this one cannot be picked.
     */
    public void setMinDate(Calendar calendar) {
        setMinDate(calendar.getTimeInMillis());
    }

    /**
     * Days before this time (milliseconds since the epoch) cannot be picked.
     */
    public void setMinDate(long millis) {
        getArguments().putLong(KEY_MIN_DATE, millis);
    }

    /**
     * Days after this one cannot be picked.
     */
    public void setMaxDate(Calendar calendar) {
        getArguments().putLong(KEY_MAX_DATE, calendar.getTimeInMillis());
    }

    /**
     * Every caller passes true: the dialog closes once the date is set. Android's
     * DatePickerDialog always closes when OK sets the date, so there is nothing more to do.
     */
    public void autoDismiss(boolean autoDismiss) {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        DatePickerDialog dialog = new DatePickerDialog(requireContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                if (listener != null) {
                    listener.onDateSet(DatePickerFragmentDialog.this, year, month, dayOfMonth);
                }
            }
        }, args.getInt(KEY_YEAR), args.getInt(KEY_MONTH), args.getInt(KEY_DAY));

        // Min before max, so a min later than the opening date moves the picker forward first.
        if (args.containsKey(KEY_MIN_DATE)) {
            dialog.getDatePicker().setMinDate(args.getLong(KEY_MIN_DATE));
        }
        if (args.containsKey(KEY_MAX_DATE)) {
            dialog.getDatePicker().setMaxDate(args.getLong(KEY_MAX_DATE));
        }
        return dialog;
    }
}
