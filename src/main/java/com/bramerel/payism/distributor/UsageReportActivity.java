/*
 * Usage report screen that lets the user pick a start and an end date. Each date field opens a
 * DatePickerFragment that starts on the date chosen before, or today, and writes the picked date
 * back into the activity's string field and text view. The two strings use "0" to mean not yet
 * picked and otherwise hold day/month/year text built by makeDate.
 */
package com.bramerel.payism.distributor;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.R;
import com.bramerel.payism.Sql;

import java.util.Calendar;
import java.util.Date;

public class UsageReportActivity extends AppCompatActivity {
    private String TAG = "UsageReportActivity ";
    private Toolbar myToolbar;
    private AppManager appManager;
    private Sql sql;
    private TextView startDate,endDate;
    /**
     * "0" marks no date picked. The picker checks for it before parsing the string back into
     * parts.
     */
    private String startDateString = "0";
    private String endDateString = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usage_report);
        myToolbar = (Toolbar)findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        appManager = new AppManager(getApplicationContext());
        sql = new Sql(getApplicationContext());
        startDate = (TextView)findViewById(R.id.startDate);
        endDate = (TextView)findViewById(R.id.endDate);
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag passed here decides which field the picked date fills.
                DatePickerFragment fragment = new DatePickerFragment("startDate");
                fragment.show(getFragmentManager(), "datePicker");
            }
        });
        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment fragment = new DatePickerFragment("endDate");
                fragment.show(getFragmentManager(), "datePicker");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Writes the screen's date fields through getActivity(). whichDate "startDate" selects the start
     * field, and any other value selects the end field.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        /**
         * Set from the constructor and read again from the arguments in onCreateDialog.
         */
        String whichDate;
        /**
         * The framework needs an empty constructor to recreate the fragment; whichDate then comes
         * only from the saved arguments.
         */
        public DatePickerFragment() {
        }
        public DatePickerFragment(String whichDate){
            this.whichDate = whichDate;
            Bundle args = new Bundle();
            args.putString("whichDate", whichDate);
            setArguments(args);
        }
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Reading the argument back makes recreated instances, built with the empty
            // constructor, know which field they fill.
            whichDate = getArguments().getString("whichDate");
            UsageReportActivity host = (UsageReportActivity) getActivity();
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            if(whichDate.equals("startDate")){
                if (!host.startDateString.equals("0")) {
                    // Reverses makeDate: "05/03/" plus a year gives day 5 and month 3 minus 1 = 2,
                    // since the picker counts months from 0.
                    String[] str = host.startDateString.split("/");
                    day = Integer.parseInt(str[0]);
                    month = Integer.parseInt(str[1])-1;
                    year = Integer.parseInt(str[2]);
                }
            }else {
                if (!host.endDateString.equals("0")) {
                    String[] str = host.endDateString.split("/");
                    day = Integer.parseInt(str[0]);
                    month = Integer.parseInt(str[1])-1;
                    year = Integer.parseInt(str[2]);
                }
            }



            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog datePicker = new DatePickerDialog(getActivity(), R.style.AppTheme_MyDialogTheme, this, year, month, day);
            // Dates after the current moment cannot be chosen.
            datePicker.getDatePicker().setMaxDate(new Date().getTime());
            return datePicker;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Writes straight into the host activity's fields, so the host must be a
            // UsageReportActivity.
            UsageReportActivity host = (UsageReportActivity) getActivity();
            if (whichDate.equals("startDate")){
                host.startDateString = host.makeDate(day,month,year);
                host.startDate.setText(host.startDateString);
            }else {
                host.endDateString = host.makeDate(day,month,year);
                host.endDate.setText(host.endDateString);
            }
        }
    }
    /**
     * Zero-pads day and month and shifts the zero-based month up by one: day 5 and month 2 give
     * "05/03/" then the year. The year's two-digit padding changes nothing for four-digit years.
     */
    private String makeDate(int day,int month,int year){
        String str = String.format("%02d", day)+"/"+String.format("%02d", month+1)+"/"+String.format("%02d", year);
        return str;
    }
}
