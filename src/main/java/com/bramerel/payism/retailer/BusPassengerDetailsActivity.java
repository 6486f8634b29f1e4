/*
 * Collects contact and passenger details for a chosen set of bus seats and submits the booking.
 * onCreate reads the trip, seat and fare extras from the launching Intent, then addPassengerView
 * fills the summary and inflates one name, age and gender row per seat. Pressing Continue checks
 * the contact fields and the rows through formIsValid, joins the row values into comma lists kept
 * in fields, and opens a confirmation dialog. Its callback, OnBusConfirmListener, sends those
 * fields to the booking web service on a background task. The agent markup panel can change the
 * total before confirming.
 */
package com.bramerel.payism.retailer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.Sql;
import com.bramerel.payism.WebServices;
import com.bramerel.payism.app.ShowBusTicketConfirmDialog;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BusPassengerDetailsActivity extends AppCompatActivity implements View.OnClickListener, ShowBusTicketConfirmDialog.BusConfirmListener {
    private String TAG = "BusPassengerDetails ";
    /**
     * Root view of each inflated passenger row, in seat order; formIsValid walks these to read
     * names, ages and genders.
     */
    List<View> InflaterViews;
    private AppManager appManager;
    private  LoadingDialog loadingDialog;
    private Snackbar snackbar;
    private Sql sql;
    private Toolbar myToolbar;
    /**
     * Becomes true once a markup has been applied, so reopening the markup panel keeps the edited
     * value instead of resetting it to totalMargin.
     */
    boolean setUpMargin;
    private LinearLayout mainLayout, contactDetailsLayout,journeyContactlayout,addPassengerLayout,agentMarkupDetailsLayout;
    private TextView journeyFromTo, busTypeName, travelerAgentName,showAgentMarkUp,boardingTextPoint,droppingTextPoint,seatTextFare,journeyServiceFee,totalTextAmount,journeyTextDate,seatTextumber;
    public static String BroadCastAction = "com.bramerel.payism.retailer.BusPassengerDetailsActivity";
    String operatorId,serviceId,sourceStationID,destStationID,journeyDate,sourceLocation,destLocation;
    Context mContext;
    /**
     * Decoded once in onCreate; formIsValid finds the chosen gender by comparing a row's current
     * bitmap against these exact instances.
     */
    Bitmap selectedFemale,selectedMale,unSelectMale,unSelectFemale;
    /**
     * Rebuilt by each formIsValid call, one entry per passenger row, so a retried Continue does
     * not pile up entries from earlier attempts.
     */
    List<String> namesArrayList,genderArrayList,ageArrayList;
    /**
     * Comma-joined forms of the three lists, built on Continue and read later by the background
     * booking task, so Continue must run before the confirm callback.
     */
    StringBuilder namesListBuilder,ageListBuilder,gendersListBuilder;
    AvailableBusesActivity.BusAvailModel busAvailModel;
    /**
     * All but isAcSeat, selectedNoOfSeats and seatLayoutUniqueId are sections of the
     * bookTicketDetail extra, split apart in addPassengerView and forwarded unchanged to the
     * booking call.
     */
    String seatNumbersList, bookTicketDetail, seatFareList,seatTypeIds,seatTypesList,isAcSeat = "",selectedNoOfSeats,serviceTaxList,seatLayoutUniqueId;
    Button buttonContinue;
    String boardingPointID,boardingPoint,droppingPointID,droppingPoint,seatGendersList;
    /**
     * totalAmount is always recomputed as seat fare plus service fee plus markup whenever the
     * markup changes.
     */
    Double totalSeatFareAmount,totalServiceFee,totalAmount,totalMargin;
    EditText marginEditValue,textEmailID,textmobileNumber,textConfirmAddress;
    TextView setAgentMarkUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passenger_details_layout);

        myToolbar = findViewById(R.id.my_toolbar);
        buttonContinue = findViewById(R.id.button_Continue);
        setSupportActionBar(myToolbar);
        mContext = getApplicationContext();

        if (getSupportActionBar()!= null){
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Both the Up arrow and the hidden title rely on the toolbar set as the action bar a few
        // lines above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mainLayout = findViewById(R.id.activity_bus_ticket);
        contactDetailsLayout = findViewById(R.id.contact_details_layout);
        journeyFromTo =  findViewById(R.id.journey_from_to);
        busTypeName = findViewById(R.id.bus_type_name);
        travelerAgentName =  findViewById(R.id.traveler_agent_name);
        showAgentMarkUp = findViewById(R.id.show_agent_mark_up);
        boardingTextPoint = findViewById(R.id.boarding_point);
        droppingTextPoint = findViewById(R.id.dropping_point);
        seatTextFare = findViewById(R.id.seat_fare);
        journeyServiceFee = findViewById(R.id.journey_service_fee);
        totalTextAmount = findViewById(R.id.total_amount);
        textEmailID = findViewById(R.id.emailID);
        marginEditValue = findViewById(R.id.mark_up_value);
        setAgentMarkUp = findViewById(R.id.set_agent_mark_up);
        textmobileNumber = findViewById(R.id.mobileNumber);
        textConfirmAddress = findViewById(R.id.confirm_address);
        journeyTextDate = findViewById(R.id.journey_date);
        agentMarkupDetailsLayout = findViewById(R.id.agent_markup_details_layout);
        seatTextumber = findViewById(R.id.seat_number);
        addPassengerLayout = findViewById(R.id.add_passenger_layout);
        journeyContactlayout = findViewById(R.id.journey_contact_layout);

        appManager = new AppManager(getApplicationContext());
        // Autofill is turned off for this screen before any field is used.
        appManager.disableAutoFill(BusPassengerDetailsActivity.this);
        sql = new Sql(getApplicationContext());
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);

        buttonContinue.setOnClickListener(this);
        showAgentMarkUp.setOnClickListener(this);
        setAgentMarkUp.setOnClickListener(this);

        showAgentMarkUp.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The markup editor starts collapsed; the show_agent_mark_up link toggles it.
        agentMarkupDetailsLayout.setVisibility(View.GONE);

        selectedMale = BitmapFactory.decodeResource(getResources(), R.drawable.ic_person_selected_male);
        selectedFemale = BitmapFactory.decodeResource(getResources(), R.drawable.ic_person_selected_female);
        unSelectMale = BitmapFactory.decodeResource(getResources(), R.drawable.ic_person_male);
        unSelectFemale = BitmapFactory.decodeResource(getResources(), R.drawable.ic_person_female);

            // Without this model the screen cannot work, so the else branch closes it at once.
            busAvailModel = getIntent().getParcelableExtra("aBusAvailModel");
            try {
                if (busAvailModel != null) {
                    // The loading dialog stays up until addPassengerView has finished building the
                    // rows, which dismisses it.
                    loadingDialog.show();
                    operatorId = busAvailModel.getOperatorId();
                    serviceId = busAvailModel.getServiceKey();
                    sourceStationID = busAvailModel.getSourceID();
                    destStationID = busAvailModel.getDestinationID();
                    journeyDate = busAvailModel.getJdate();
                    sourceLocation = getIntent().getStringExtra("sourceLocation");
                    destLocation = getIntent().getStringExtra("destLocation");
                    bookTicketDetail = getIntent().getStringExtra("bookTicketDetail");
                    Log.d("bookTicketDetail", bookTicketDetail);
                    selectedNoOfSeats = getIntent().getStringExtra("selectedNoOfSeats");
                    seatLayoutUniqueId = getIntent().getStringExtra("seatLayoutUniqueId");
                    isAcSeat = getIntent().getStringExtra("isAcSeat");
                    boardingPointID = getIntent().getStringExtra("boardingPointID");
                    boardingPoint = getIntent().getStringExtra("intentOperatorName");
                    droppingPointID = getIntent().getStringExtra("droppingPointID");
                    droppingPoint = getIntent().getStringExtra("droppingPoint");
                    // The three amounts arrive as strings; a missing or non-numeric extra makes
                    // parseDouble throw, and the catch below closes the screen.
                    totalSeatFareAmount = Double.parseDouble(getIntent().getStringExtra("totalSeatFareAmount"));
                    totalMargin = Double.parseDouble(getIntent().getStringExtra("totalMargin"));
                    totalServiceFee = Double.parseDouble(getIntent().getStringExtra("totalServiceFee"));
                    // The seat count is trimmed before parsing, so " 2" gives two passenger rows.
                    addPassengerView(Integer.valueOf(selectedNoOfSeats.trim()));

                } else {
                    Log.e(TAG,"Extras not found");
                    finish();
                }
            }catch (Exception e){
                finish();
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
                Log.d(TAG, e.getMessage());
                e.printStackTrace();
            }
    }

    private void addPassengerView(int number_of_passengers){
        try {
            // Fills the trip summary from the extras, then builds one input row per seat.
            journeyFromTo.setText(String.format("%s To %s", sourceLocation, destLocation));
            travelerAgentName.setText(busAvailModel.getTravelerAgentName());
            journeyTextDate.setText(journeyDate);
            boardingTextPoint.setText(boardingPoint);
            droppingTextPoint.setText(droppingPoint);
            marginEditValue.setText(String.valueOf(totalMargin));
            seatTextFare.setText(String.valueOf(getString(R.string.rs)+" "+ totalSeatFareAmount));
            journeyServiceFee.setText(String.valueOf(getString(R.string.rs)+" "+ totalServiceFee));
            // Example: fare 1000.0, fee 50.0, markup 25.5 gives 1075.5, shown rounded as 1076,
            // while the unrounded value is kept for the booking call.
            totalAmount = totalSeatFareAmount+totalServiceFee+totalMargin;
            totalTextAmount.setText(String.valueOf(getString(R.string.rs)+" "+ Math.round(totalAmount)));
            busTypeName.setText(busAvailModel.getBusTypeName());
            // The detail string holds six sections joined by the literal "#*#*": seat numbers,
            // fares, seat type ids, seat types, service tax and genders. Fewer than six throws an
            // index error, which is caught below, so no rows appear.
            String[] bookTicketDetailList = bookTicketDetail.split("\\#\\*\\#\\*");
            Log.d("bookTicketDetailList", Arrays.toString(bookTicketDetailList));
            seatNumbersList = bookTicketDetailList[0];
            seatFareList = bookTicketDetailList[1];
            seatTypeIds = bookTicketDetailList[2];
            seatTypesList = bookTicketDetailList[3];
            serviceTaxList = bookTicketDetailList[4];
            seatGendersList = bookTicketDetailList[5];
            seatTextumber.setText(seatNumbersList);
            // One comma-separated gender entry per seat, matched to rows by index.
            final String[] genders = seatGendersList.split(",");
            InflaterViews = new ArrayList<>();

            for (int i = 0; i < number_of_passengers; i++) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    final boolean[] selected = {false};
                    // Inflated without a parent, then added to addPassengerLayout, so each row
                    // becomes a child of that container.
                    View view = inflater.inflate(R.layout.add_passenger_content_layout, null);
                    //fetch the input fields of this passenger row
                    EditText name = view.findViewById(R.id.person_name);
                    EditText age = view.findViewById(R.id.person_age);
                    ImageView male = view.findViewById(R.id.person_male);
                    ImageView female = view.findViewById(R.id.person_female);
                    addPassengerLayout.setId(i);
                    addPassengerLayout.addView(view);
                    // A seat marked "F" fixes the row to female and disables both icons; any other
                    // value leaves both unselected and clickable.
                    if (genders[i].trim().equals("F")) {
                        female.setImageBitmap(selectedFemale);
                        male.setImageBitmap(unSelectMale);
                        male.setEnabled(false);
                        female.setEnabled(false);
                    }
                    // Tapping an icon swaps the two images; formIsValid later reads the gender
                    // from whichever selected bitmap is showing.
                    male.setOnClickListener(v -> {
                        selected[0] = !selected[0];
                        female.setImageBitmap(unSelectFemale);
                        male.setImageBitmap(selectedMale);
                    });
                    female.setOnClickListener(v -> {
                        selected[0] = !selected[0];
                        male.setImageBitmap(unSelectMale);
                        female.setImageBitmap(selectedFemale);
                    });
                    InflaterViews.add(view);
                }
            }
        }catch (Exception e){
            // Any failure while building rows is only printed; the dismiss below still runs
            // because it sits outside the try.
            e.printStackTrace();
        }
        loadingDialog.dismiss();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow hides the keyboard before closing so it does not stay on screen over the
        // previous activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                appManager.hideSoftKeyBoard(BusPassengerDetailsActivity.this);
                finish();
                return true;
            default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows a long snackbar on the main layout with its message text recolored to the accent
     * color; each call replaces the stored snackbar.
     */
    private void ShowSnackBar(String Message) {
        snackbar = Snackbar
                .make(mainLayout,Message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));

        snackbar.show();
    }

    private void hideSoftKeyBoard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            // The window token of the focused view is needed to close the keyboard, which is why
            // nothing is done without focus.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View view) {
        // Continue runs checks in a fixed order and stops at the first failure: email empty, email
        // format, mobile empty, mobile format, address empty, address shorter than five
        // characters, then every passenger row.
        switch (view.getId()){
            case R.id.button_Continue:
                if (textEmailID.getText().toString().equals("")) {
                    ShowSnackBar("Please Enter EmailId");
                }else if (!isValidEmail(textEmailID.getText().toString())) {
                    ShowSnackBar("Please Enter Valid EmailId");
                }
                else if (textmobileNumber.getText().toString().equals("")) {
                    ShowSnackBar("Please Enter Mobile number");
                } else if (!appManager.MobileValidate(textmobileNumber.getText().toString())) {
                    ShowSnackBar("Please Enter Valid Mobile number");
                }
                else if(textConfirmAddress.getText().toString().equals("")){
                    ShowSnackBar("Please Enter Address");
                }
                else if(textConfirmAddress.getText().toString().length() < 5){
                    ShowSnackBar("Please Enter Valid Address");
                } else if (formIsValid(InflaterViews)) {
                    // Joins the lists collected by formIsValid with commas and no trailing comma;
                    // e.g. names "A" and "B" become "A,B" and ages "30" and "4" become "30,4".
                    namesListBuilder = new StringBuilder();
                    ageListBuilder = new StringBuilder();
                    gendersListBuilder = new StringBuilder();
                    if (namesArrayList != null && namesArrayList.size() > 0) {
                        for (int i = 0; i < namesArrayList.size(); i++) {
                            namesListBuilder.append(namesArrayList.get(i));
                            ageListBuilder.append(ageArrayList.get(i));
                            gendersListBuilder.append(genderArrayList.get(i));
                            if (i != namesArrayList.size() - 1) {
                                namesListBuilder.append(",");
                                ageListBuilder.append(",");
                                gendersListBuilder.append(",");
                            }

                        }
                    }

                    appManager.hideSoftKeyBoard(BusPassengerDetailsActivity.this);

                    // The dialog only displays these values; the amount passed is the on-screen
                    // text, currency symbol and rounding included.
                    Bundle bundle= new Bundle();
                    bundle.putString("seatNumbers", seatNumbersList);
                    bundle.putString("travelers", busAvailModel.getTravelerAgentName());
                    bundle.putString("journeyDate", journeyDate);
                    bundle.putString("email", textEmailID.getText().toString());
                    bundle.putString("amount", totalTextAmount.getText().toString());
                    bundle.putString("mobile", textmobileNumber.getText().toString());

                    ShowBusTicketConfirmDialog obj = new ShowBusTicketConfirmDialog();
                    obj.setArguments(bundle);
                     // Confirming in this dialog calls OnBusConfirmListener on this activity,
                     // which then makes the booking.
                     obj.show(this.getSupportFragmentManager(),
                "confirmStatus");
                    }

                break;
            // Applies the markup: an empty field means 0.00, while non-numeric text shows an error
            // and leaves markup and total unchanged.
            case R.id.set_agent_mark_up:
                agentMarkupDetailsLayout.setVisibility(View.GONE);
                showAgentMarkUp.setText("Show");
                if (marginEditValue.getText().toString().equals("")){
                    totalMargin = 0.00;
                }else {
                    try {
                        totalMargin = Double.parseDouble(marginEditValue.getText().toString());
                    } catch (NumberFormatException e) {
                        ShowSnackBar("Please enter a valid markup value");
                        break;
                    }
                }
                // Recomputes the total exactly as addPassengerView does, so the shown rounded
                // total follows the new markup.
                totalAmount = totalSeatFareAmount+totalServiceFee+totalMargin;
                Log.d("totalAmount_Seat", String.valueOf(totalSeatFareAmount+totalServiceFee+totalMargin));
                totalTextAmount.setText(String.valueOf(getString(R.string.rs)+" "+ Math.round(totalAmount)));
               setUpMargin = true;
                break;
            case  R.id.show_agent_mark_up:
                // Toggles the markup panel and flips the link text between Show and Hide.
                if (agentMarkupDetailsLayout.getVisibility() == View.VISIBLE){
                    agentMarkupDetailsLayout.setVisibility(View.GONE);
                    showAgentMarkUp.setText("Show");
                }else {
                    agentMarkupDetailsLayout.setVisibility(View.VISIBLE);
                    showAgentMarkUp.setText("Hide");
                    // Until a markup has been applied, reopening the panel refills the field with
                    // the current totalMargin, dropping any unapplied edit.
                    if (!setUpMargin){
                        marginEditValue.setText(String.valueOf(totalMargin));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Parses a booking reply and logs its ReferenceNo when status equals "success"; a missing key
     * or malformed text raises JSONException, which is printed and otherwise ignored.
     */
    private void GetJSONFromBookTicket(String resultFromServer) {
        try {
            JSONObject Jobject = new JSONObject(resultFromServer);
            if (!(Jobject.getString("status") == null ) && Jobject.getString("status").equals("success") && !(Jobject.getString("ReferenceNo") == null)) {
                Jobject.getString("status");
                String ticketNo = Jobject.getString("ReferenceNo");
                Log.d("reference_number", ticketNo);

            } else {
                Jobject.getString("status");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Walks each row's view tree: RelativeLayout children of the row root hold the name and age
     * EditTexts, found by id, and a LinearLayout whose first two children are the male and female
     * icons. Returns false at the first empty field or unset gender, after focusing that field or
     * showing a message.
     */
    private boolean formIsValid(List<View> addPassengerView) {
        try {
            namesArrayList = new ArrayList<>();
            genderArrayList = new ArrayList<>();
            ageArrayList = new ArrayList<>();
            for (View elementView : addPassengerView) {
                // Rows whose root is not a ViewGroup, and children of other types, are skipped
                // rather than treated as errors.
                if (elementView instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) elementView;
                    for (int i = 0; i < viewGroup.getChildCount(); i++) {
                        Log.d(TAG, String.valueOf(viewGroup.getChildCount()));
                        View childElementView = viewGroup.getChildAt(i);
                        if (childElementView instanceof RelativeLayout) {
                            ViewGroup ChildViewGroup = (ViewGroup) childElementView;
                            Log.d(TAG, String.valueOf(ChildViewGroup.getChildCount()));
                            for (int k = 0; k < ChildViewGroup.getChildCount(); k++) {
                                View childChildElementView = ChildViewGroup.getChildAt(k);
                                if (childChildElementView instanceof EditText) {
                                    EditText testElementEdiTextNmae = (EditText) childChildElementView;
                                    Log.d(TAG + "person", testElementEdiTextNmae.getText().toString());
                                    if (childChildElementView.getId() == R.id.person_name) {
                                        if (testElementEdiTextNmae.getText().toString().equals("")) {
                                            ShowSnackBar("Please Enter Person Name");
                                            testElementEdiTextNmae.requestFocus();
                                            testElementEdiTextNmae.setCursorVisible(true);
                                            return false;
                                        } else {
                                            namesArrayList.add(testElementEdiTextNmae.getText().toString());
                                            testElementEdiTextNmae.clearFocus();
                                            testElementEdiTextNmae.setCursorVisible(false);
                                        }
                                    } else if (childChildElementView.getId() == R.id.person_age) {
                                        if (testElementEdiTextNmae.getText().toString().equals("")) {
                                            ShowSnackBar("Please Enter Person Age");
                                            testElementEdiTextNmae.requestFocus();
                                            testElementEdiTextNmae.setCursorVisible(true);

                                            return false;
                                        } else {
                                            ageArrayList.add(testElementEdiTextNmae.getText().toString());
                                            testElementEdiTextNmae.clearFocus();
                                            testElementEdiTextNmae.setCursorVisible(false);
                                        }
                                    }
                                } else if (childChildElementView instanceof LinearLayout) {
                                    LinearLayout testElementRadioGroup = (LinearLayout) childChildElementView;
                                    View ChildOfRadioGroup = ((ViewGroup) childChildElementView)
                                            .getChildAt(0);
                                    View ChildsOfRadioGroup = ((ViewGroup) childChildElementView)
                                            .getChildAt(1);
                                    if (ChildOfRadioGroup instanceof ImageView && ChildsOfRadioGroup instanceof ImageView) {
                                        ImageView male = (ImageView) ChildOfRadioGroup;
                                        ImageView female = (ImageView) ChildsOfRadioGroup;
                                        // Casting the drawables to BitmapDrawable throws if an
                                        // icon holds another drawable type; the outer catch then
                                        // reports the form as invalid.
                                        Bitmap maleBitmap = ((BitmapDrawable) male.getDrawable()).getBitmap();
                                        Bitmap femaleBitmap = ((BitmapDrawable) female.getDrawable()).getBitmap();
                                        // Comparing references, not pixels, works because the
                                        // click listeners and addPassengerView only ever set these
                                        // exact Bitmap objects.
                                        if (maleBitmap == selectedMale) {
                                            genderArrayList.add("M");
                                        } else if (femaleBitmap == selectedFemale) {
                                            genderArrayList.add("F");
                                        } else {
                                            ShowSnackBar("Please select gender.");
                                            return false;
                                        }
                                    }


                                }

                            }
                        }

                    }

                }
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * On a completed booking, asks the main activity to refresh balance and charts, then opens the
     * ticket view with the ticket number and mobile number, clearing activities above it, and
     * closes this screen.
     */
    private void broadcastMainActivity(String ticketNo) {
        Intent broadcastMainActivity = new Intent(RetailerMainActivity.BroadCastAction);
        broadcastMainActivity.putExtra("flag", "refreshBalanceAndCharts");
        sendBroadcast(broadcastMainActivity);
        Intent onSuccessBusTicketIntent = new Intent(this, BusTicketViewOrCancelActivity.class);
        onSuccessBusTicketIntent.putExtra("ticketNumber",ticketNo);
        onSuccessBusTicketIntent.putExtra("phoneNumber",textmobileNumber.getText().toString());
        onSuccessBusTicketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(onSuccessBusTicketIntent);
        finish();
    }


    /**
     * method is used for checking valid email id format.
     *
     * @param email
     * @return boolean true for valid false for invalid
     */
    public static boolean isValidEmail(String email) {
        // The whole string must match the platform email pattern; partial matches fail.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public void OnBusConfirmListener() {
        // Without a network only a message is shown and no task starts.
        if (!appManager.isNetworkAvailable())
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
        else {
            /*
             * Execute the query in another thread so the UI Thread is not blocked
             */
            new AsyncTask<String, Integer, String>() {
                String result, emailId, mobileNumber, address;
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    loadingDialog.show();
                    emailId = textEmailID.getText().toString();
                    mobileNumber = textmobileNumber.getText().toString();
                    address = textConfirmAddress.getText().toString();
                }
                @Override
                protected String doInBackground(String... params) {
                    try {
                        WebServices webServices = new WebServices(mContext);
                        // Sends the user key, transaction PIN, trip ids, contact details, the
                        // comma-joined passenger lists and the seat sections split in
                        // addPassengerView, plus the unrounded total, fare and fee.
                        result = webServices.AbhiBusBookTicket(appManager.getUserKey(), appManager.getTPin(),operatorId,journeyDate,serviceId,busAvailModel.getLayoutId(),sourceStationID,destStationID,
                                boardingPointID,droppingPointID,address,mobileNumber,emailId,namesListBuilder.toString(),
                                gendersListBuilder.toString(),ageListBuilder.toString(),seatNumbersList, seatFareList,seatTypeIds,seatTypesList,isAcSeat,
                                seatLayoutUniqueId,serviceTaxList,String.valueOf(totalAmount),String.valueOf(totalSeatFareAmount),String.valueOf(totalServiceFee));
                    } catch (Exception e) {
                        // A thrown exception is turned into its text, such as a class name
                        // followed by its message; that text does not begin with "Error", so it is
                        // saved to the app log and shown to the user below.
                        result = e.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String Result) {
                    loadingDialog.dismiss();

                    Log.e(TAG, "Result from GetBusList : " + result);
                    // The background task stores the reply in the field result and returns null,
                    // so this reads the field and not the Result parameter. A null reply shows
                    // nothing; one that starts with "Error" is shown, and neither is logged.
                    if (!(result == null) && !result.startsWith("Error")) {

                        // Every reply that reaches this branch is saved in the local app log with
                        // mobile, operator, amount and current time before it is classified.
                        sql.InsertInAppLog(mobileNumber, "Book Bus Ticket", operatorId, "Bus Booking", String.valueOf(totalAmount),
                                result, AppManager.getCurrentMilli());
                        if (result.startsWith("COMMERROR")) {
                            ShowSnackBar("Unable to Complete Bus Booking");
                        } else if (result.equals("Invalid Input")) {
                            ShowSnackBar("Invalid Input");
                        } else if (result.equals("Invalid TPin")) {
                            ShowSnackBar("Invalid TPin");
                        } else {
                            // A reply starting with "100" is a success: e.g. "100XYZ" leaves the
                            // ticket number "XYZ", which is passed on to open the ticket screen.
                            if (result.startsWith("100")) {

                                result = result.substring(3);
                                Toast.makeText(mContext, "Successfully booked Your Ticket.", Toast.LENGTH_SHORT).show();
                                broadcastMainActivity(result);

                            } else {
                                ShowSnackBar(result);
                                super.onPostExecute(Result);
                            }
                        }
                    } else if (result != null) {
                        // Replies starting with "Error" show this generic message rather than the
                        // server text.
                        ShowSnackBar("Unable to Complete Bus Booking");
                    }
                }
            }.execute();
        }
    }
}
