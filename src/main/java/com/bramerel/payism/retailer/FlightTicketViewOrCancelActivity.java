/*
 * Shows a ticket summary for a booked flight, built entirely from the launching intent's extras.
 * InItViews binds the views and creates the adapter; if the extras contain "flightFrom" it calls
 * setFlightAdapter, otherwise the screen closes. setFlightAdapter reads the route, date, passenger
 * counts, fare and the serialized "mylist" passenger list. It then builds one TicketDetailsModel
 * per passenger in ticketDetailsModelArrayList, which FlightAdapter binds row by row. The invoice
 * and cancel buttons only show snackbar messages, and back navigation returns to
 * RetailerMainActivity.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.app.FooterLoaderAdapter;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class FlightTicketViewOrCancelActivity extends AppCompatActivity implements View.OnClickListener {
    private FlightAdapter mAdapter;
    Bundle bundle;
    Toolbar myToolbar;
    Context mContext;
    Activity activity;
    CoordinatorLayout mainLayout;
    String emailID, mobileNumber, fareAmount, flightFrom, flightTo, journeyDate, classType, city, confirm_address;
    TextView button_invoice, meals_platter, baggage, fareAmountView, flightFromView, flightToView, journey_status, button_cancel;
    Integer noOfAdults, noOfChild, noOfInfants, totalPersons;
    private RecyclerView mRecyclerView;
    /**
     * Passenger list from the "mylist" extra. Its entries determine how many ticket rows are
     * built, and its size decides whether rows are bound at all.
     */
    private ArrayList<PassengersItemModel> passengerItemModelList = new ArrayList<>();
    /**
     * One entry per passenger, built in setFlightAdapter and indexed by adapter position in
     * bindYourViewHolder.
     */
    private ArrayList<TicketDetailsModel> ticketDetailsModelArrayList = new ArrayList<>();
    AppManager appManager;
    LoadingDialog loadingDialog;
    String TAG = this.getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flight_ticket_view_or_cancel_activity);
        InItViews();
    }

    private void InItViews() {
        myToolbar = findViewById(R.id.my_toolbar);
        mainLayout = findViewById(R.id.flight_activity_layout);
        button_invoice = findViewById(R.id.button_invoice);
        meals_platter = findViewById(R.id.meals_platter);
        fareAmountView = findViewById(R.id.fare_amount);
        baggage = findViewById(R.id.baggage);
        flightFromView = findViewById(R.id.flight_from_view);
        flightToView = findViewById(R.id.flight_to_view);
        journey_status = findViewById(R.id.journey_status);
        button_cancel = findViewById(R.id.button_cancel);
        mContext = getApplicationContext();
        bundle = new Bundle();
        loadingDialog = new LoadingDialog(mContext, R.style.ThemeDialogCustom);
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);
        setSupportActionBar(myToolbar);
        mRecyclerView = findViewById(R.id.main_recycler);
        button_cancel.setOnClickListener(this);
        button_invoice.setOnClickListener(this);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);
        mContext = getApplicationContext();
        activity = this;
        // Vertical scrolling is disabled for the recycler itself.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new FlightAdapter(mContext);
        // Set before setAdapter, because RecyclerView rejects a change to stable IDs once the
        // adapter has observers; getYourItemId supplies the position as the ID.
        mAdapter.setHasStableIds(true);

        bundle = getIntent().getExtras();

        // "flightFrom" serves as the marker that the ticket extras are present; without it nothing
        // is shown and the activity finishes.
        if (bundle != null && bundle.containsKey("flightFrom")) {
            setFlightAdapter();
        } else {
            finish();
        }
    }

    private void setFlightAdapter() {
        flightTo = getIntent().getStringExtra("flightTo");
        flightFrom = getIntent().getStringExtra("flightFrom");
        journeyDate = getIntent().getStringExtra("journeyDate");
        // Missing counts default to 0. For example, 2 adults, 1 child and 0 infants give
        // totalPersons 3 and a subtitle of "Journey <date> | 3 Traveller's".
        noOfAdults = getIntent().getIntExtra("noOfAdults", 0);
        noOfChild = getIntent().getIntExtra("noOfChild", 0);
        noOfInfants = getIntent().getIntExtra("noOfInfants", 0);
        classType = getIntent().getStringExtra("classType");

        TextView passengerName = myToolbar.findViewById(R.id.flight_title);
        TextView passengersCount = myToolbar.findViewById(R.id.flight_sub_title);
        totalPersons = noOfAdults + noOfChild + noOfInfants;
        flightFromView.setText(flightFrom);
        flightToView.setText(flightTo);
        passengerName.setText(getString(R.string.passenger_details));
        passengersCount.setText(Html.fromHtml("Journey " + journeyDate + " | " + totalPersons + " Traveller's"));
        passengerItemModelList = new ArrayList<>();
        // Replaces the empty list with the deserialized one; if "mylist" is absent this yields
        // null and the size() call in the loop below throws.
        passengerItemModelList = (ArrayList<PassengersItemModel>) bundle.getSerializable("mylist");
        mAdapter.notifyDataSetChanged();
        emailID = bundle.getString("emailID");
        mobileNumber = bundle.getString("mobileNumber");
        city = bundle.getString("city");
        confirm_address = bundle.getString("address");
        fareAmount = getIntent().getStringExtra("fareAmount");
        fareAmountView.setText(String.format("%s %s", getString(R.string.rs), fareAmount));

        for (int i = 0; i < passengerItemModelList.size(); i++) {
            PassengersItemModel passengersItemModel = passengerItemModelList.get(i);
            String passGender;
            // Only "M" maps to "MR."; any other gender code gets "MS.". The index is 1-based, so
            // the first male passenger reads "1. MR.First Last".
            if (passengersItemModel.getPassGender().equals("M"))
                passGender = (i + 1) + ". MR.";
            else
                passGender = (i + 1) + ". MS.";
            String passengerFullName = passGender + passengersItemModel.getPassFirstName() + " " + passengersItemModel.getPassLastName();
            // Arguments follow the constructor order (name, status, seat, PNR, ticket). For i = 0
            // this gives seat "A1", PNR "XD6LKW" and ticket "XD3LKW1"; for i = 1 it gives "A2",
            // "XD7LKW" and "XD4LKW2".
            TicketDetailsModel ticketDetailsModel = new TicketDetailsModel(passengerFullName, "OK", "A" + (i + 1), "XD" + (i + 6) + "LKW", "XD" + (i + 3) + "LKW" + (i + 1));
            ticketDetailsModelArrayList.add(ticketDetailsModel);
        }

        // Both summary lines use the passenger count; with 2 passengers they read "2Platter" and
        // "2 KG.".
        meals_platter.setText(GetHtmlForm("Total Meals", passengerItemModelList.size() + "Platter"));
        baggage.setText(GetHtmlForm("Excess Baggage", passengerItemModelList.size() + " KG."));
        journey_status.setText(GetHtmlForm("Status", "Confirmed"));

        // The items are given to the adapter, its loading footer is turned off, and only then is
        // it attached to the recycler.
        mAdapter.setItems(ticketDetailsModelArrayList);
        mAdapter.showLoading(false);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        // Each button only shows its own snackbar message.
        switch (v.getId()) {
            case R.id.button_invoice:
                ShowSnackBar("Successfully sent Invoice.");
                break;
            case R.id.button_cancel:
                ShowSnackBar("Successfully cancelled ticket.");
                break;
        }
    }

    /**
     * Recycler adapter over ticketDetailsModelArrayList, built on FooterLoaderAdapter, which
     * supplies mInflater and the footer loading state.
     */
    public class FlightAdapter extends FooterLoaderAdapter<TicketDetailsModel> {
        FlightAdapter(Context context) {
            super(context);
        }

        class DemoViewHolder extends RecyclerView.ViewHolder {
            TextView passengerName, passStatus, passPnr, passTicketNo, passSeatNo;

            DemoViewHolder(View itemView) {
                super(itemView);
                passengerName = itemView.findViewById(R.id.passenger_name);
                passStatus = itemView.findViewById(R.id.pass_status);
                passPnr = itemView.findViewById(R.id.pass_pnr);
                passTicketNo = itemView.findViewById(R.id.pass_ticket_no);
                passSeatNo = itemView.findViewById(R.id.pass_seat_no);
            }
        }

        @Override
        public RecyclerView.ViewHolder getYourItemViewHolder(ViewGroup parent) {
            View view = mInflater.inflate(R.layout.flight_passenger_ticket_item_list, parent, false);
            return new DemoViewHolder(view);
        }

        @Override
        public void bindYourViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only DemoViewHolder rows are filled; any other holder type the base adapter creates
            // is left untouched.
            if (holder instanceof DemoViewHolder) {
                DemoViewHolder demoViewHolder = (DemoViewHolder) holder;

                // The position indexes ticketDetailsModelArrayList, which setFlightAdapter fills
                // with one entry per passenger, so both lists have the same length.
                if (passengerItemModelList.size() > 0) {
                    TicketDetailsModel ticketDetailsModel = ticketDetailsModelArrayList.get(position);
                    demoViewHolder.passengerName.setText(ticketDetailsModel.getPassengerName());
                    // Each optional field is set only when non-null, so a row with a null value
                    // keeps the layout's existing text.
                    if (ticketDetailsModel.getPnr() != null)
                        demoViewHolder.passPnr.setText(GetHtmlForm("PNR", ticketDetailsModel.getPnr()));
                    if (ticketDetailsModel.getTicketNo() != null)
                        demoViewHolder.passTicketNo.setText(GetHtmlForm("Ticket Number", ticketDetailsModel.getTicketNo()));
                    if (ticketDetailsModel.getSeatNo() != null)
                        demoViewHolder.passSeatNo.setText(GetHtmlForm("Seat Number", ticketDetailsModel.getSeatNo()));
                    demoViewHolder.passStatus.setText(String.format("Status:%s", ticketDetailsModel.getPassengerStatus()));
                }
            }
        }

        @Override
        public long getYourItemId(int position) {
            return position;
        }
    }

    /**
     * Display values for one passenger's ticket row. It is an inner class, so each instance holds
     * a reference to the activity.
     */
    public class TicketDetailsModel {
        String passengerName, passengerStatus, seatNo, pnr, ticketNo;

        public String getPassengerName() {
            return passengerName;
        }

        public TicketDetailsModel(String passengerName, String passengerStatus, String seatNo, String pnr, String ticketNo) {
            this.passengerName = passengerName;
            this.passengerStatus = passengerStatus;
            this.seatNo = seatNo;
            this.pnr = pnr;
            this.ticketNo = ticketNo;
        }

        public void setPassengerName(String passengerName) {
            this.passengerName = passengerName;
        }

        public String getPassengerStatus() {
            return passengerStatus;
        }

        public void setPassengerStatus(String passengerStatus) {
            this.passengerStatus = passengerStatus;
        }

        public String getSeatNo() {
            return seatNo;
        }

        public void setSeatNo(String seatNo) {
            this.seatNo = seatNo;
        }

        public String getPnr() {
            return pnr;
        }

        public void setPnr(String pnr) {
            this.pnr = pnr;
        }

        public String getTicketNo() {
            return ticketNo;
        }

        public void setTicketNo(String ticketNo) {
            this.ticketNo = ticketNo;
        }
    }

    /**
     * Returns a two-line span: the label coloured black through AppManager, then a line break,
     * then the value. For example, ("Status", "Confirmed") shows the label above "Confirmed".
     */
    private Spanned GetHtmlForm(String value1, String value2) {
        String lineBreak = "<br/>";
        String formData1 = appManager.getColoredSpanned(value1, "#000000");
        String formData2 = formData1 + lineBreak + value2;
        return Html.fromHtml(formData2);
    }

    private void ShowSnackBar(String text) {
        Snackbar snackbar = Snackbar.make(mainLayout, text, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        // setElevation exists only from Lollipop on, so older devices show the snackbar at its
        // default elevation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sbView.setElevation(30);
        }

        snackbar.show();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(activity, RetailerMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
