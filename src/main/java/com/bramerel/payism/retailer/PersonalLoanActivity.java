/*
 * Lets the user pick a city, then open the referral screen or the application form for that city,
 * or open the lead status screen. The spinner is filled from ApiUtils.Available_CitiesName, and
 * each selection copies the entry at the same position in selected_city_value into cityType. Both
 * city buttons stop at position 0 with the city_empty message, otherwise call
 * broadcastMainActivity and start their screen with the selected item's text as the "cityName"
 * extra. The lead status link needs no city.
 */
package com.bramerel.payism.retailer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.R;
import com.bramerel.payism.Sql;
import com.bramerel.payism.app.ApiUtils;
import com.google.android.material.snackbar.Snackbar;

public class PersonalLoanActivity extends AppCompatActivity {

    private Toolbar myToolbar;
    Context mContext;

    private LinearLayout mainLayout;
    AppManager appManager;
    private Sql sql;
    private Snackbar snackbar;
    LinearLayout btnRefferal, btnApplicationfill;
    TextView ViewLeadStatus;

    Spinner citySpinner;
    ArrayAdapter<String> adapter;
    String cityType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_loan);

        myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        mContext = getApplicationContext();
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(PersonalLoanActivity.this);
        sql = new Sql(getApplicationContext());

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        appManager = new AppManager(mContext);
        appManager.disableAutoFill(PersonalLoanActivity.this);
        mainLayout = findViewById(R.id.mainLayout);

        final ApiUtils helper = new ApiUtils();
        citySpinner = (Spinner) findViewById(R.id.city);

        // Both overrides only call super, so the adapter behaves as a plain ArrayAdapter using the
        // simple spinner item layout.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }

            @Override
            public int getCount() {
                return super.getCount();
            }
        };

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(adapter);
        // Names are added after setAdapter; ArrayAdapter notifies its views on change by default,
        // so the spinner shows them at once.
        adapter.addAll(helper.Available_CitiesName);

        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The same position indexes both arrays, so selected_city_value must be in the
                // same order as Available_CitiesName and at least as long.
                cityType = helper.selected_city_value[position];

            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ViewLeadStatus = (TextView) findViewById(R.id.ViewLeadStatus);

        btnRefferal = findViewById(R.id.btnRefferal);
        btnRefferal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Position 0 counts as no city chosen, so the first list entry serves as a prompt
                // rather than a city.
                if (citySpinner.getSelectedItemPosition() == 0) {
                    ShowSnackBar(getString(R.string.city_empty));
                } else {
                    appManager.broadcastMainActivity(PersonalLoanActivity.this);

                    Intent intent = new Intent(PersonalLoanActivity.this, PerLoanRefferalActivity.class);
                    // The extra carries the display name, not cityType; PerLoanRefferalActivity
                    // maps that name to its own city ID.
                    intent.putExtra("cityName", citySpinner.getSelectedItem().toString());
                    startActivity(intent);
                }
            }
        });

        btnApplicationfill = findViewById(R.id.btnApplicationfill);
        btnApplicationfill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (citySpinner.getSelectedItemPosition() == 0) {
                    ShowSnackBar(getString(R.string.city_empty));
                } else {
                    appManager.broadcastMainActivity(PersonalLoanActivity.this);
                    Intent intent = new Intent(PersonalLoanActivity.this, PerLoanApplicationFillActivity.class);

                    intent.putExtra("cityName", citySpinner.getSelectedItem().toString());
                    startActivity(intent);
                }
            }
        });

        ViewLeadStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the two buttons, this link opens its screen without checking the city
                // spinner.
                appManager.broadcastMainActivity(PersonalLoanActivity.this);
                Intent intent = new Intent(PersonalLoanActivity.this, PersonalLoanLeadStausActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Does nothing when no view has focus, since getCurrentFocus then returns null and there is no
     * window token to use.
     */
    private void hideSoftKeyBoard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();
        if (itemID == android.R.id.home) {
            hideSoftKeyBoard();
            // The up arrow closes this screen with finish after hiding the keyboard.
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Same snackbar helper as the referral screen: long duration, anchored to mainLayout, text
     * coloured with colorAccent.
     */
    private void ShowSnackBar(String message) {
        snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        TextView snackbarText = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        snackbarText.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }
}
