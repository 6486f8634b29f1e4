/*
 * Lets the user pick a start date and an end date, each through a date-picker dialog, and shows
 * the chosen dates as text. Each date view opens a DatePickerFragment tagged "startDate" or
 * "endDate". The fragment seeds its picker from the activity's current date string, or from today
 * when that string is still "0". It writes the chosen date back into the activity's string and
 * view. The fragment reads and writes the activity's fields directly, so it only works while
 * hosted by this activity.
 */
package com.bramerel.payism.superdist;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.R;
import com.bramerel.payism.Sql;

import java.util.Calendar;
import java.util.Date;

public class SuperMarginReceivedActivity extends AppCompatActivity {
    //variables
    private String TAG = "SuperMarginReceivedActivity ";

    // objects
    private TextView startDate, endDate;
    private Toolbar myToolbar;
    private AppManager appManager;
    private Sql sql;

    //flags
    private String startDateString = "0", endDateString = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_margin_received);

        //toolbar
        myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();
        // Enable the Up button
        ab.setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //objects
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);
        sql = new Sql(getApplicationContext());
        startDate = findViewById(R.id.startDate);
        endDate = findViewById(R.id.endDate);

        //set click listeners

        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag passed here picks which of the two date strings and views the fragment
                // will read and update.
                DialogFragment newFragment = new DatePickerFragment("startDate");
                newFragment.show(getFragmentManager(), "datePicker");
            }
        });

        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new DatePickerFragment("endDate");
                newFragment.show(getFragmentManager(), "datePicker");
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds 1 because DatePicker and Calendar months run from 0 (January) to 11. Day and month are
     * padded to two digits, so makeDate(5, 0, 2024) gives "05/01/2024". The dd/MM/yyyy layout is
     * what onCreateDialog splits back apart.
     */
    private String makeDate(int day, int month, int year) {
        return String.format("%02d", day)
                + "/" + String.format("%02d",(month + 1)) + "/" + String.format("%02d",year);
    }

    /**
     * onDateSet writes the activity's date strings and views through getActivity().
     * Any whichDate other than "startDate" is treated as the end date.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        String whichDate = "";
        /**
         * The framework needs this empty constructor to rebuild the fragment after the activity is
         * recreated. whichDate then comes back from the arguments bundle.
         */
        public DatePickerFragment() { }
        public DatePickerFragment(String date) {
            whichDate  = date;
            // Storing the tag in the arguments as well as the field lets onCreateDialog recover it
            // after recreation.
            Bundle args = new Bundle();
            args.putString("whichDate", date);
            setArguments(args);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            whichDate = getArguments().getString("whichDate");
            SuperMarginReceivedActivity host = (SuperMarginReceivedActivity) getActivity();
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Once a date has been chosen, the picker reopens on it. "05/01/2024" splits into day
            // 5, month 0 and year 2024. While the string is still "0", the picker keeps today's
            // date.
            if(whichDate.equals("startDate")) {
                if(!host.startDateString.equals("0")) {
                    String[] date = host.startDateString.split("/");
                    day = Integer.parseInt(date[0]);
                    month = Integer.parseInt(date[1]) - 1;
                    year = Integer.parseInt(date[2]);
                }
            } else {
                if(!host.endDateString.equals("0")) {
                    String[] date = host.endDateString.split("/");
                    day = Integer.parseInt(date[0]);
                    month = Integer.parseInt(date[1]) - 1;
                    year = Integer.parseInt(date[2]);
                }
            }

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.AppTheme_MyDialogTheme,this, year, month, day);
            // Sets today as the latest date the picker allows, so neither date can be in the
            // future.
            datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Casts the host, so a host of another activity class throws ClassCastException.
            SuperMarginReceivedActivity host = (SuperMarginReceivedActivity) getActivity();
            if(whichDate.equals("startDate")) {
                host.startDateString = host.makeDate(day, month, year);
                host.startDate.setText(host.startDateString);
            } else {
                host.endDateString = host.makeDate(day, month, year);
                host.endDate.setText(host.endDateString);
            }
        }
    }


}
