/*
 * Lets the user pick a start date and an end date, each shown in its own text view and kept as a
 * dd/MM/yyyy string. Tapping either text view opens a DatePickerFragment labelled with the date it
 * sets. The fragment preselects that date's current value and blocks future dates. It then writes
 * the chosen date back into the host's string field and text view. A value of "0" in either string
 * means no date has been chosen yet.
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

public class MarginReceivedActivity extends AppCompatActivity {

    private Toolbar myToolbar;
    private String TAG = "SuperMarginReceivedActivity ";

    private AppManager appManager;
    private TextView startDate;
    /**
     * "0" is the unset marker that DatePickerFragment checks before parsing; any other value must
     * be in the makeDate format.
     */
    private String startDateString = "0";
    private String endDateString = "0";
    private TextView endDate;
    private Sql sql;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_margin_received);
        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        appManager = new AppManager(getApplicationContext());

        sql = new Sql(getApplicationContext());

        startDate = (TextView) findViewById(R.id.startDate);
        endDate = (TextView) findViewById(R.id.endDate);

        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label decides which field onDateSet writes: only "startDate" selects the
                // start date, and anything else selects the end date.
                DialogFragment newFragment = new DatePickerFragment("startDate");
                newFragment.show(getFragmentManager(), "datePicker");
            }
        });

        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newFragment = new DatePickerFragment("endDate");
                newFragment.show(getFragmentManager(), "datePicker");
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        if(id==android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Receives the picker's 0-based month and adds one, so day 5 and month 0 give "05/01/"
     * followed by the year. The year's %02d only pads values below 10.
     */
    private String makeDate(int dayOfMonth, int month, int year) {
        String day = String.format("%02d", dayOfMonth);
        String mm = String.format("%02d", (month + 1));
        String yy = String.format("%02d", year);
        return day + "/" + mm + "/" + yy;
    }

    /**
     * Static with a public no-arg constructor so the framework can recreate it. whichDate is also
     * stored in the arguments bundle, which survives that recreation while the field does not.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        String whichDate;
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
            // Reread from the arguments because a recreated fragment was built through the no-arg
            // constructor.
            whichDate = getArguments().getString("whichDate");
            // Assumes the hosting activity is a MarginReceivedActivity, since it reads that
            // class's private date strings.
            MarginReceivedActivity host = (MarginReceivedActivity) getActivity();

            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            if (whichDate.equals("startDate")) {
                if (!host.startDateString.equals("0")) {
                    // Reverses makeDate: the parts split on "/" give day, month and year, and one
                    // is subtracted from the month to match Calendar's 0-based months.
                    String[] sss = host.startDateString.split("/");
                    day = Integer.parseInt(sss[0]);
                    month = Integer.parseInt(sss[1]) - 1;
                    year = Integer.parseInt(sss[2]);
                }
            } else {
                if (!host.endDateString.equals("0")) {
                    String[] sss = host.endDateString.split("/");
                    day = Integer.parseInt(sss[0]);
                    month = Integer.parseInt(sss[1]) - 1;
                    year = Integer.parseInt(sss[2]);
                }
            }
            DatePickerDialog datePickerDialog =  new DatePickerDialog(getActivity(),R.style.AppTheme_MyDialogTheme,this, year, month, day);
            // Caps the picker at the current moment, so only today or earlier can be chosen.
            datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            MarginReceivedActivity host = (MarginReceivedActivity) getActivity();
            if (whichDate.equals("startDate")) {
                host.startDateString = host.makeDate(day, month, year);
                host.startDate.setText(host.startDateString);
            } else {
                host.endDateString = host.makeDate(day, month, year);
                host.endDate.setText(host.endDateString);
            }
        }

    }
}
