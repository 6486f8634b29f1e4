/*
 * Collects the details of each passenger and one contact for a flight booking, then hands
 * everything to the ticket screen. onCreate reads the route, date, fare and passenger counts from
 * the launching intent, builds one unfilled entry per traveller, and shows them in a list whose
 * rows open the passenger editor. Contact details and edited passenger lists come back as
 * broadcasts carrying this activity's action string; these replace the contact bundle or the list
 * and refresh the views. Submit requires every entry to be filled and an email to be present, then
 * forwards the original extras, the contact bundle and the list, and closes.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.app.FooterLoaderAdapter;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Objects;

/**
 * One onClick handles both the contact card and the submit button, telling them apart by view id.
 */
public class FlightPassengerDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;

    AppManager appManager;
    Context mContext;
    Toolbar myToolbar;
    CardView contact_card_view;
    /**
     * Starts as an empty Bundle and is replaced by the extras of a contact broadcast; it is passed
     * to both the contact screen and the ticket screen.
     */
    Bundle bundle;
    TextView fareAmountView;
    TextView flightFromView;
    TextView flightToView;
    ImageView editContactDetails;
    TextView contact_mail;
    TextView contact_details;
    Activity activity;
    CoordinatorLayout mainLayout;
    private FlightAdapter mAdapter;
    /**
     * Shared by the adapter, the broadcast receiver and the submit check; bindYourViewHolder reads
     * this field, not the list given to setItems, so replacing the field and notifying the adapter
     * is what refreshes the rows.
     */
    private ArrayList<PassengersItemModel> passengerItemModelList = new ArrayList<>();
    /**
     * Stays null until a contact broadcast arrives; submit refuses to continue while it is null or
     * empty.
     */
    String emailID;
    String mobileNumber;
    String city;
    String classType;
    String confirm_address;
    View view_divider_layout;
    String fareAmount;
    String flightFrom;
    String flightTo;
    String journeyDate;
    /**
     * The counts default to 0 when the intent lacks the extra, so a missing count adds no rows.
     */
    Integer noOfAdults;
    Integer noOfChild;
    Integer noOfInfants;
    Integer totalPersons;
    String TAG = getClass().getSimpleName();

    /**
     * Broadcasts with this action feed contact and passenger updates back into this screen; the
     * receiver is registered as not exported, so it only gets broadcasts sent from within the app.
     */
    public static String BroadCastAction = "com.bramerel.payism.retailer.FlightPassengerDetailsActivity";
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flight_passenger_details_activity);
        InItViews();
        // Registration happens after InItViews even when that call has already invoked finish(),
        // so the unregister in onDestroy always has a matching registration.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(BroadCastAction),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void InItViews() {
        myToolbar = findViewById(R.id.my_toolbar);
        mainLayout = findViewById(R.id.flight_activity_layout);
        editContactDetails = findViewById(R.id.edit_contact_details);
        contact_card_view = findViewById(R.id.contact_card_view);
        view_divider_layout = findViewById(R.id.view_divider_layout);
        fareAmountView = findViewById(R.id.fare_amount);
        contact_mail = findViewById(R.id.contact_mail);
        contact_details = findViewById(R.id.contact_details);
        Button submit = findViewById(R.id.submit);
        flightFromView = findViewById(R.id.flight_from_view);
        flightToView = findViewById(R.id.flight_to_view);
        mContext = getApplicationContext();
        // An empty bundle lets the contact screen open before any contact exists.
        bundle = new Bundle();
        loadingDialog = new LoadingDialog(mContext, R.style.ThemeDialogCustom);
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);
        setSupportActionBar(myToolbar);
        mRecyclerView = findViewById(R.id.main_recycler);
        contact_card_view.setOnClickListener(this);
        submit.setOnClickListener(this);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        activity = this;
        editContactDetails.setVisibility(View.GONE);
        contact_details.setVisibility(View.GONE);
        view_divider_layout.setVisibility(View.GONE);
        // Vertical scrolling is refused here, and nested scrolling is turned off below, so the
        // list never scrolls on its own.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new FlightAdapter(mContext);
        // Stable ids come from getYourItemId, which returns the position itself.
        mAdapter.setHasStableIds(true);

        // flightFrom acts as the required extra: without it the activity finishes and none of the
        // other extras are read.
        flightFrom = getIntent().getStringExtra("flightFrom");
        if (flightFrom != null) {
            flightTo = getIntent().getStringExtra("flightTo");
            journeyDate = getIntent().getStringExtra("journeyDate");
            noOfAdults = getIntent().getIntExtra("noOfAdults", 0);
            noOfChild = getIntent().getIntExtra("noOfChild", 0);
            noOfInfants = getIntent().getIntExtra("noOfInfants", 0);
            classType = getIntent().getStringExtra("classType");
            fareAmount = getIntent().getStringExtra("fareAmount");

            fareAmountView.setText(String.format("%s %s", getString(R.string.rs), fareAmount));

            TextView title = myToolbar.findViewById(R.id.flight_title);
            TextView subTitle = myToolbar.findViewById(R.id.flight_sub_title);
            flightFromView.setText(flightFrom);
            flightToView.setText(flightTo);

            // For example, 2 adults, 1 child and 0 infants give 3, shown in the subtitle as "3
            // Traveller's".
            totalPersons = noOfAdults + noOfChild + noOfInfants;

            title.setText(getString(R.string.passenger_details));
            subTitle.setText(Html.fromHtml("Journey " + journeyDate + " | " + totalPersons + " Traveller's"));

            setFlightAdapter();
        } else {
            finish();
        }

    }

    /**
     * Builds the entries in a fixed order, adults then children then infants, each numbered from 1
     * within its type. For example, 2 adults and 1 child give Adult 1, Adult 2, Child 1, all
     * unfilled. Zero counts give an empty list, and the submit loop then has no entry to reject.
     */
    private void setFlightAdapter() {

        passengerItemModelList = new ArrayList<>();

        for (int i = 0; i < noOfAdults; i++) {
            PassengersItemModel passengersItemModel = new PassengersItemModel(false, "Adult", i + 1);
            passengerItemModelList.add(passengersItemModel);
        }

        for (int i = 0; i < noOfChild; i++) {
            PassengersItemModel passengersItemModel = new PassengersItemModel(false, "Child", i + 1);
            passengerItemModelList.add(passengersItemModel);
        }

        for (int i = 0; i < noOfInfants; i++) {
            PassengersItemModel passengersItemModel = new PassengersItemModel(false, "Infant", i + 1);
            passengerItemModelList.add(passengersItemModel);
        }

        mAdapter.setItems(passengerItemModelList);
        mAdapter.showLoading(false);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            appManager.hideSoftKeyBoard(this);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contact_card_view:
                // The contact screen receives the current contact bundle, which is still empty
                // before the first contact broadcast.
                startActivity(new Intent(activity, FlightAddContactActivity.class).putExtras(bundle));
                break;
            case R.id.submit:
                // Stops at the first unfilled entry and shows a single message, whatever its
                // position.
                for (int i = 0; i < passengerItemModelList.size(); i++) {
                    if (!passengerItemModelList.get(i).isFilled()) {
                        ShowSnackBar("Please Add Passenger Details");
                        return;
                    }
                }
                if (emailID == null || emailID.isEmpty()) {
                    ShowSnackBar("Please Add Contact Details");
                    return;
                }
                // Extras are layered in order: the launching intent's extras, then the contact
                // bundle, then the list, so a later key overrides an earlier one with the same
                // name. CLEAR_TOP is added, and this screen then finishes itself.
                startActivity(new Intent(activity, FlightTicketViewOrCancelActivity.class).putExtras(getIntent()).putExtras(bundle)
                        .putExtra("mylist", passengerItemModelList).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                break;
        }

    }

    /**
     * Supplies the passenger rows; it binds from the activity's passengerItemModelList field and
     * opens the passenger editor on a row tap.
     */
    public class FlightAdapter extends FooterLoaderAdapter<PassengersItemModel> {
        FlightAdapter(final Context context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder getYourItemViewHolder(final ViewGroup parent) {
            return new DemoViewHolder(mInflater.inflate(R.layout.flight_add_passenger_item_list, parent, false));
        }

        @Override
        public void bindYourViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof DemoViewHolder) {
                final DemoViewHolder demoViewHolder = (DemoViewHolder) holder;

                // Guards against an empty list, such as when every passenger count is zero.
                if (passengerItemModelList.size() > 0) {
                    PassengersItemModel model = passengerItemModelList.get(position);
                    // The position is stored on the card so the click listener reads it back from
                    // the view at click time.
                    demoViewHolder.mFlightCardView.setTag(position);

                    if (model.isFilled()) {
                        demoViewHolder.mEditPassenger.setVisibility(View.VISIBLE);
                        demoViewHolder.viewLayout.setVisibility(View.VISIBLE);
                        demoViewHolder.passengerDetails.setVisibility(View.VISIBLE);
                        // Only the exact value "M" picks the male icon; any other gender value
                        // shows the female icon.
                        demoViewHolder.gender_image.setImageDrawable(model.getPassGender().equals("M") ? getResources().getDrawable(R.drawable.ic_person_selected_male)
                                : getResources().getDrawable(R.drawable.ic_person_selected_female));

                        demoViewHolder.mAddPassengerName.setText(String.format("%s %s", model.getPassFirstName(), model.getPassLastName()));

                        StringBuilder passengerDetailsStr = new StringBuilder();
                        // Builds an HTML string with coloured labels from appManager and <br/>
                        // line breaks, which Html.fromHtml renders further down.
                        passengerDetailsStr.append(appManager.getColoredSpanned("Date Of birth:  ", "#212121"))
                                .append(model.getDob()).append(" ").append(appManager.getColoredSpanned(" Passport No: ", "#212121"))
                                .append(model.getPassportNo()).append("<br/>")
                                .append(appManager.getColoredSpanned("Passport Exp:  ", "#212121"))
                                .append(model.getPassportExp());


                        // Country, meal and seat are optional and are appended only when they are
                        // non-null and non-empty.
                        if (model.getCountry() != null && !model.getCountry().isEmpty()) {
                            passengerDetailsStr.append(" ").append(appManager.getColoredSpanned("Country: ", "#212121"))
                                    .append(model.getCountry());
                        }

                        if (model.getMealPref() != null && !model.getMealPref().isEmpty()) {
                            passengerDetailsStr.append("<br/>")
                                    .append(appManager.getColoredSpanned("Meals: ", "#212121"))
                                    .append(model.getMealPref());
                        }

                        if (model.getSeatPref() != null && !model.getSeatPref().isEmpty()) {
                            passengerDetailsStr.append(" ").append(appManager.getColoredSpanned(" Seat Type: ", "#212121"))
                                    .append(model.getSeatPref());
                        }


                        demoViewHolder.passengerDetails.setText(Html.fromHtml(passengerDetailsStr.toString()));

                    } else {
                        // Unfilled rows hide the edit icon, the divider and the details; the name
                        // and gender image are not touched in this branch.
                        demoViewHolder.mEditPassenger.setVisibility(View.GONE);
                        demoViewHolder.viewLayout.setVisibility(View.GONE);
                        demoViewHolder.passengerDetails.setVisibility(View.GONE);
                    }
                    // Shows the type and its number within that type, for example "(Adult 2)".
                    demoViewHolder.passenger_type.setText(String.valueOf("(" + model.getPassType() + " " + model.getPassPos() + ")"));
                    demoViewHolder.mFlightCardView.setOnClickListener(v -> {
                        Integer newPos = (Integer) v.getTag();
                        // The editor receives the whole list plus the tapped position; the
                        // receiver below accepts a returned list under the same "mylist" key.
                        startActivity(new Intent(activity, FlightAddPassengerActivity.class).putExtra("mylist", passengerItemModelList).putExtra("position", newPos));
                    });

                }
            }
        }


        @Override
        public long getYourItemId(final int position) {
            // The id equals the position, so ids stay stable only while the list keeps its order
            // and size.
            return position;
        }

        class DemoViewHolder extends RecyclerView.ViewHolder {
            private ImageView gender_image;
            private TextView mAddPassengerName;
            private TextView passenger_type;
            private ImageView mEditPassenger;
            private TextView passengerDetails;
            private CardView mFlightCardView;
            private View viewLayout;

            DemoViewHolder(final View itemView) {
                super(itemView);
                gender_image = itemView.findViewById(R.id.gender_image);
                mAddPassengerName = itemView.findViewById(R.id.add_passenger_name);
                passenger_type = itemView.findViewById(R.id.passenger_type);
                mEditPassenger = itemView.findViewById(R.id.edit_passenger);
                passengerDetails = itemView.findViewById(R.id.passenger_details);
                mFlightCardView = itemView.findViewById(R.id.flight_card_view);
                viewLayout = itemView.findViewById(R.id.view_layout);
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver that was registered in onCreate, before the activity is torn
        // down.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action != null) {
                if (action.equals(BroadCastAction)) {
                    // The "emailID" key marks a contact update, whose extras replace the bundle
                    // later passed to the contact screen and the ticket screen; anything else is
                    // treated as a passenger list update.
                    Bundle extras = intent.getExtras();
                    if (extras != null && extras.containsKey("emailID")) {
                        // The received extras become the bundle forwarded to the contact and
                        // ticket screens, replacing any earlier contact.
                        bundle = extras;
                        emailID = bundle.getString("emailID");
                        mobileNumber = bundle.getString("mobileNumber");
                        city = bundle.getString("city");
                        confirm_address = bundle.getString("address");
                        contact_mail.setText(emailID);
                        // Builds HTML with coloured labels for mobile, city and address; the <br/>
                        // puts the address on its own line.
                        final String contactAddress = appManager.getColoredSpanned("Mobile: ", "#212121") + mobileNumber
                                + appManager.getColoredSpanned(" City: ", "#212121")
                                + city + "<br/>" + appManager.getColoredSpanned("Address: ", "#212121") + confirm_address;
                        contact_details.setText(Html.fromHtml(contactAddress));
                        // The edit icon, contact details and divider stay hidden from InItViews
                        // until the first contact arrives.
                        editContactDetails.setVisibility(View.VISIBLE);
                        contact_details.setVisibility(View.VISIBLE);
                        view_divider_layout.setVisibility(View.VISIBLE);
                    } else {
                        // Replaces the whole list with the one sent in the broadcast; because the
                        // adapter binds from this field, notifyDataSetChanged is enough to show
                        // the new entries.
                        passengerItemModelList = (ArrayList<PassengersItemModel>) extras.getSerializable("mylist");
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Method to Show Snack  Bar
     */
    private void ShowSnackBar(String message) {
        // Anchored to the coordinator layout; the message text is tinted with colorPrimary, and
        // elevation is raised only on API 21 and above, where View.setElevation exists.
        Snackbar snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        TextView tv = snackbarView.findViewById(R.id.snackbar_text);
        tv.setTextColor(getResources().getColor(R.color.colorPrimary));
        if (Build.VERSION.SDK_INT >= 21)
            snackbarView.setElevation(30);
        snackbar.show();
    }
}
