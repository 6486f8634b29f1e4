/*
 * Lets the user pick a start date and an end date by tapping two text views, each of which opens a
 * date picker dialog fragment. The fragment reads the host activity's stored date text to preset
 * the picker. On confirmation it writes a dd/MM/yyyy string back into the host's field and into
 * the tapped view. The string "0" marks a date not yet chosen, and in that case the picker opens
 * on today.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.R;
import com.bramerel.payism.Sql;

import java.util.Calendar;
import java.util.Date;

public class SuperValueReceivedActivity extends AppCompatActivity {
    private String TAG = "SuperValueReceivedActivity ";
    private TextView startDate , endDate;
    /**
     * Hold the chosen dates as day/month/year text, and stay "0" until a date is set, which
     * DatePickerFragment takes to mean "start from today".
     */
    private String startDateString = "0" , endDateString = "0" ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_value_received);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        new AppManager(getApplicationContext());
        new Sql(getApplicationContext());

        startDate = findViewById(R.id.startDate);
        endDate = findViewById(R.id.endDate);

        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This tag decides which of the two fields onDateSet updates; any value other than
                // "startDate" is treated as the end date.
                DatePickerFragment dialog = new DatePickerFragment("startDate");
                dialog.show(getFragmentManager(), "datePicker");
            }
        });

        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerFragment dialog = new DatePickerFragment("endDate");
                dialog.show(getFragmentManager(), "datePicker");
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
     * Static so the framework can recreate it through the no-argument constructor; the target name
     * is also put in the arguments bundle, which survives that recreation while the plain field
     * does not.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        String whichDate = "";

        public DatePickerFragment() {
        }
        public DatePickerFragment(String thatDate){
            whichDate = thatDate;
            Bundle args = new Bundle();
            args.putString("whichDate", thatDate);
            setArguments(args);
        }
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Reloading whichDate from the arguments is what restores it after the fragment was
            // recreated with the empty constructor.
            whichDate = getArguments().getString("whichDate");
            // Assumes the fragment is shown from this activity; the cast gives access to its
            // private date fields and views.
            SuperValueReceivedActivity host = (SuperValueReceivedActivity) getActivity();
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);


            if(whichDate.equals("startDate")){
                if(!host.startDateString.equals("0")){
                    // Parses the stored text back into picker values: "05/03/" plus a year gives
                    // day 5 and month index 2, because DatePickerDialog counts months from zero.
                    String[] parts = host.startDateString.split("/");
                    day = Integer.parseInt(parts[0]);
                    month = Integer.parseInt(parts[1])-1;
                    year = Integer.parseInt(parts[2]);
                }
            } else {
                if(!host.endDateString.equals("0")){
                    String[] parts = host.endDateString.split("/");
                    day = Integer.parseInt(parts[0]);
                    month = Integer.parseInt(parts[1])-1;
                    year = Integer.parseInt(parts[2]);
                }
            }

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                    R.style.AppTheme_MyDialogTheme, this, year, month, day);
            // Caps the picker at the current moment so no future date can be chosen.
            datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Both the stored string, which later dialogs read to preset themselves, and the
            // visible text are updated.
            SuperValueReceivedActivity host = (SuperValueReceivedActivity) getActivity();
            // Do something with the date chosen by the user
            if(whichDate.equals("startDate")){
                host.startDateString = makeDate(day , month , year);
                host.startDate.setText(host.startDateString);
            } else {
                host.endDateString = makeDate(day , month , year);
                host.endDate.setText(host.endDateString);
            }

        }

        /**
         * Turns the picker's zero-based month back into a calendar month and pads day and month to
         * two digits, so makeDate(5, 2, y) yields "05/03/" followed by y.
         */
        private String makeDate(int day,int month,int year){
            return  String.format("%02d",day)
                    +"/"
                    +String.format("%02d",month+1)
                    +"/"
                    +String.format("%02d",year);
        }
    }
}
