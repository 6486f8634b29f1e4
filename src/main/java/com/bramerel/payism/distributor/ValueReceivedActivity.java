/*
 * Screen for choosing a start and an end date for a value-received report. Each date field opens a
 * material date picker seeded with the last date picked for that field, or today. The chosen date
 * is saved both as day/month/year text and as separate parts for the next opening. Future dates
 * cannot be picked.
 */
package com.bramerel.payism.distributor;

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

public class ValueReceivedActivity extends AppCompatActivity {
    private String TAG="ValueReceivedActivity ";
    private Toolbar myToolbar;
    private AppManager appManager;
    private Sql sql;
    /**
     * "0" until a date is picked, then text such as "05/03/" followed by the year.
     */
    private String startDateString = "0";
    private String endDateString = "0";
    private TextView startDate,endDate;
    /**
     * These hold the last picked date parts and are passed to the picker as its initial date. They
     * start at today.
     */
    int startYear,startMonth,startDay;
    int endYear,endMonth,endDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_value_received);
        myToolbar = (Toolbar)findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        appManager = new AppManager(getApplicationContext());
        sql = new Sql(getApplicationContext());
        startDate = (TextView)findViewById(R.id.startDate);
        endDate = (TextView)findViewById(R.id.endDate);
        Calendar c = Calendar.getInstance();
        startYear = endYear = c.get(Calendar.YEAR);
        startMonth = endMonth = c.get(Calendar.MONTH);
        startDay = endDay = c.get(Calendar.DAY_OF_MONTH);
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The callback runs when a date is confirmed. It updates the text and the
                    // parts together so the next opening starts on this date.
                    DatePickerFragmentDialog dialog = DatePickerFragmentDialog.newInstance((dialog1, year, monthOfYear, dayOfMonth) -> {
                        startDateString = makeDate(dayOfMonth, monthOfYear, year);
                        startYear = year;
                        startMonth = monthOfYear;
                        startDay = dayOfMonth;
                        startDate.setText(startDateString);
                    }, startYear, startMonth, startDay);
                    // The limit is the current moment, taken when the picker opens.
                    dialog.setMaxDate(Calendar.getInstance());
                    // Closes the picker as soon as a date is chosen.
                    dialog.autoDismiss(true);
                dialog.show(getSupportFragmentManager(), "tag");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same flow as the start field, but it keeps its own parts so the two fields
                    // remember their dates separately.
                    DatePickerFragmentDialog dialog = DatePickerFragmentDialog.newInstance((dialog1, year, monthOfYear, dayOfMonth) -> {
                        endDateString = makeDate(dayOfMonth, monthOfYear, year);
                        endYear = year;
                        endMonth = monthOfYear;
                        endDay = dayOfMonth;
                        endDate.setText(endDateString);
                    }, endYear, endMonth, endDay);
                    dialog.setMaxDate(Calendar.getInstance());
                    dialog.autoDismiss(true);
                dialog.show(getSupportFragmentManager(), "tag");
                }catch (Exception e){
                    e.printStackTrace();
                }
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
     * Gets zero-based months from the picker and adds one for display: day 5 and monthOfYear 2
     * give "05/03/" followed by the year.
     */
    private String makeDate(int day,int month,int year){
        String str = String.format("%02d", day)+"/"+String.format("%02d", month+1)+"/"+String.format("%02d", year);
        return str;
    }
}
