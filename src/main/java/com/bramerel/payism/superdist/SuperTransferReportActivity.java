/*
 * Lets the user pick a start date and an end date for a transfer report with date picker dialogs.
 * Both dates begin at today, and each picker reopens on the date last chosen for its field and
 * cannot go past the moment it was opened. A chosen date is kept as separate year, month and day
 * ints for reopening and as a "dd/MM/yyyy" string in startDateString or endDateString, which stays
 * "0" until a date is picked; the same string is shown in the tapped TextView.
 */
package com.bramerel.payism.superdist;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.R;
import com.bramerel.payism.Sql;
import com.shagi.materialdatepicker.date.DatePickerFragmentDialog;

import java.util.Calendar;

public class SuperTransferReportActivity extends AppCompatActivity {


    private Sql sql;
    private AppManager appManager;
    private String TAG = "SuperTransferReportActivity ";
    private Toolbar myToolbar;
    private TextView startDate, endDate;
    private String startDateString = "0";
    private String endDateString = "0";
    /**
     * Months here are zero-based as Calendar returns them; makeDate adds one only when formatting.
     */
    int startYear, startDay, startMonth, endYear, endDay, endMonth;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_transfer_report);
        myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);
        sql = new Sql(getApplicationContext());

        startDate = findViewById(R.id.startDate);
        endDate = findViewById(R.id.endDate);

        Calendar mCalendar = Calendar.getInstance();
        endYear = mCalendar.get(Calendar.YEAR); // current year
        endMonth = mCalendar.get(Calendar.MONTH); // current month
        endDay = mCalendar.get(Calendar.DAY_OF_MONTH); // current day

        startYear = mCalendar.get(Calendar.YEAR); // current year
        startMonth = mCalendar.get(Calendar.MONTH); // current month
        startDay = mCalendar.get(Calendar.DAY_OF_MONTH); // current day
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The callback writes the chosen values back to the start fields so the next
                    // opening of this picker begins on that date.
                    DatePickerFragmentDialog datePickerFragmentDialog = DatePickerFragmentDialog.newInstance((view, year, month, day) -> {
                        startDateString = makeDate(day, month, year);
                        startYear = year;
                        startMonth = month;
                        startDay = day;
                        startDate.setText(startDateString);
                    }, startYear, startMonth, startDay);
                    // The cap is read each time the picker opens, so it is the current moment
                    // rather than the time the activity was created.
                    datePickerFragmentDialog.setMaxDate(Calendar.getInstance());
                    datePickerFragmentDialog.autoDismiss(true);
                    datePickerFragmentDialog.show(getSupportFragmentManager(), "tag");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same as the start picker but for the end fields; neither picker checks the
                    // date against the other, so start may be after end.
                    DatePickerFragmentDialog datePickerFragmentDialog = DatePickerFragmentDialog.newInstance((view, year, month, day) -> {
                        endDateString = makeDate(day, month, year);
                        endYear = year;
                        endMonth = month;
                        endDay = day;
                        endDate.setText(endDateString);
                    }, endYear, endMonth, endDay);
                    datePickerFragmentDialog.setMaxDate(Calendar.getInstance());
                    datePickerFragmentDialog.autoDismiss(true);
                    datePickerFragmentDialog.show(getSupportFragmentManager(), "tag");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Pads day and month to two digits and adds one to the zero-based month, so day 5 with month 0
     * gives "05/01/" followed by the year; %02d leaves four-digit years unchanged.
     */
    private String makeDate(int chosenDate, int chosenMonth, int chosenYear) {
        return String.format("%02d", chosenDate) + '/' + String.format("%02d", (chosenMonth + 1)) + '/' + String.format("%02d", chosenYear);
    }
}
