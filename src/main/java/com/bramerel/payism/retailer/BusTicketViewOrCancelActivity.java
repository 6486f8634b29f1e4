/*
 * Screen for looking up a booked bus ticket by ticket number and mobile number, checking the
 * refund a cancellation would give, cancelling the whole ticket, or asking for the M-ticket to be
 * sent. Each action reads the input fields on the UI thread, calls one WebServices method in a
 * background AsyncTask, and passes the raw string reply through the same chain of prefix checks; a
 * reply starting with 100 carries JSON after those three characters. A successful lookup is parsed
 * into a TicketInfo with its TicketDetails passengers, kept in the ticketInfo field, and drawn by
 * viewTicketDetails and addPassengerView. Cancelling depends on that stored ticket and on the
 * ticket number field still matching the number on screen. After a cancellation, and when a screen
 * opened with a phone number extra is left, a broadcast asks RetailerMainActivity to refresh
 * balance and charts.
 */
package com.bramerel.payism.retailer;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.Sql;
import com.bramerel.payism.WebServices;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the four buttons. onCreate looks up every view once,
 * and each response handler reuses those references.
 */
public class BusTicketViewOrCancelActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Tag for the Log.e calls that record each raw server reply, together with the name of the
     * request that produced it.
     */
    private String TAG = "BusTicketViewOrCancelActivity ";
    private LoadingDialog loadingDialog;
    private TextView bookedOn, returnAmount, returnStatusTicketNo, enterTicketDetails, ticketCancelStatus;
    private LinearLayout mainLayout, viewPassengerLayout, ticketCancelStatusLayout, enterTicketDetailsLayout,
            returnAmountLayout, cancelPoliciesLayout, cacelPolicyHeadLayout;
    Button buttonCancel, checkApprRefundAmount, sendMTicket, showDetails;
    TextView journeyFromTo, serviceNo, serviceName, travelerAgentName, journeyDate, busTypeName, boardingPoint,
            droppingPoint, landmark, seatFare, journeyTicketNumber, operatorPnr, textSuccessfullyBooked;
    EditText ticketNumber, mobileNumber;
    LinearLayout journeyDetailsLayout;
    /**
     * Holds the last ticket parsed by BookedTicketDetails. It is null until the first successful
     * lookup, and AbhiBusCancelTicket reads its adult seats, operator PNR and fare.
     */
    TicketInfo ticketInfo;
    private Toolbar myToolbar;
    private Snackbar snackbar;
    Context mContext;
    private AppManager appManager;
    private Sql sql;
    /**
     * Public action string named after this screen. None of the code shown here sends or registers
     * for it; the broadcasts here use RetailerMainActivity.BroadCastAction instead.
     */
    public static String BroadCastAction = "com.bramerel.payism.retailer.BusTicketViewOrCancelActivity";
    /**
     * Phone number passed in the launching intent. When it is non-null the screen looks up the
     * ticket at once, and onBackPressed returns through broadcastMainActivity instead of only
     * finishing.
     */
    String intentPhoneNumber;
    /**
     * One-shot flag set only on the intent path of onCreate. The next ticketDetailsByTicketNumber
     * call uses it to keep the booked-success text visible and then clears it, so later manual
     * lookups hide that text.
     */
    boolean fromIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_ticket_view_or_cancel);
        myToolbar = findViewById(R.id.my_toolbar);
        buttonCancel = findViewById(R.id.button_cancel);
        checkApprRefundAmount = findViewById(R.id.check_appr_refund_amount);
        sendMTicket = findViewById(R.id.send_m_ticket);
        showDetails = findViewById(R.id.show_details);
        ticketNumber = findViewById(R.id.ticket_number);
        mobileNumber = findViewById(R.id.mobile_number);
        journeyDetailsLayout = findViewById(R.id.journey_details_layout);
        setSupportActionBar(myToolbar);
        mContext = getApplicationContext();
        appManager = new AppManager(getApplicationContext());
        // Called before any field is filled, so the ticket and mobile inputs take no system
        // autofill suggestions from the start.
        appManager.disableAutoFill(this);
        sql = new Sql(getApplicationContext());
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mainLayout = findViewById(R.id.activity_bus_ticket);
        viewPassengerLayout = findViewById(R.id.view_passenger_layout);
        ticketCancelStatusLayout = findViewById(R.id.ticket_cancel_status_layout);
        enterTicketDetailsLayout = findViewById(R.id.enter_ticket_details_layout);
        returnAmountLayout = findViewById(R.id.return_amount_layout);
        ticketCancelStatus = findViewById(R.id.ticket_cancel_status);
        cancelPoliciesLayout = findViewById(R.id.cancel_policies_text);
        cacelPolicyHeadLayout = findViewById(R.id.cacel_policy_head_layout);
        bookedOn = findViewById(R.id.booked_on);
        returnAmount = findViewById(R.id.return_amount);
        returnStatusTicketNo = findViewById(R.id.return_status_ticket_no);
        enterTicketDetails = findViewById(R.id.enter_ticket_details);
        journeyFromTo = findViewById(R.id.journey_from_to);
        serviceNo = findViewById(R.id.service_no);
        serviceName = findViewById(R.id.service_name);
        travelerAgentName = findViewById(R.id.traveler_agent_name);
        journeyDate = findViewById(R.id.journey_date);
        busTypeName = findViewById(R.id.bus_type_name);
        boardingPoint = findViewById(R.id.boarding_point);
        droppingPoint = findViewById(R.id.dropping_point);
        landmark = findViewById(R.id.landmark);
        textSuccessfullyBooked = findViewById(R.id.text_successfully_booked);
        seatFare = findViewById(R.id.seat_fare);
        journeyTicketNumber = findViewById(R.id.journey_ticket_number);
        operatorPnr = findViewById(R.id.operator_pnr);
        // One dialog instance is shared by all four background requests. Each shows it in
        // onPreExecute and dismisses it in onPostExecute.
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);
        buttonCancel.setOnClickListener(this);
        sendMTicket.setOnClickListener(this);
        showDetails.setOnClickListener(this);
        checkApprRefundAmount.setOnClickListener(this);
        // The embedded newline splits the prompt over two lines in the TextView.
        enterTicketDetails.setText("Enter Ticket Details for\nTicket details/Cancellation");
        // The journey details, cancel status and success banner stay hidden until a matching
        // server reply fills them.
        journeyDetailsLayout.setVisibility(View.GONE);
        ticketCancelStatusLayout.setVisibility(View.GONE);
        textSuccessfullyBooked.setVisibility(View.GONE);

        // Only a launch that carries this extra runs the automatic lookup. A normal launch waits
        // for the user to press show details.
        intentPhoneNumber = getIntent().getStringExtra("phoneNumber");
        if (intentPhoneNumber != null) {
            try {
                textSuccessfullyBooked.setVisibility(View.VISIBLE);
                fromIntent = true;
                mobileNumber.setText(intentPhoneNumber);
                // The ticket number also comes from the intent. This path skips the length and
                // mobile checks that the show details button applies.
                ticketNumber.setText(getIntent().getStringExtra("ticketNumber"));
                ticketDetailsByTicketNumber(ticketNumber.getText().toString());
            } catch (Exception e) {
                // If pre-filling or starting the lookup throws, the screen refreshes the main
                // activity and returns to BusTicketActivity instead of staying half filled.
                broadcastMainActivity();
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow hides the keyboard and then runs the same back handling as the
        // system back key, including the intent-path redirect.
        if (item.getItemId() == android.R.id.home) {
            appManager.hideSoftKeyBoard(this);
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a new long snackbar anchored to mainLayout for each message and recolours its text
     * view with the accent colour. The snackbar field always holds the most recent one.
     */
    private void ShowSnackBar(String message) {
        snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    /**
     * The keyboard is hidden only when some view has focus, because the window token is taken from
     * that focused view.
     */
    private void hideSoftKeyBoard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Any exception thrown while dispatching a click is printed and swallowed, so a failed
            // action leaves the screen as it was.
            switch (v.getId()) {
                case R.id.check_appr_refund_amount:
                    BusPreCancellation();
                    break;
                case R.id.button_cancel:
                    // Cancellation runs its own guard in AbhiBusCancelTicket instead of the field
                    // checks below.
                    AbhiBusCancelTicket();
                    break;
                case R.id.send_m_ticket:
                    // Sends whatever the ticket field holds, even when empty; only the network
                    // check in sendMTicketDetails stands in front of the request.
                    sendMTicketDetails(ticketNumber.getText().toString());
                    break;
                case R.id.show_details:
                    // The checks run in order, so only the first failure is reported. For example,
                    // "ABC123" has 6 characters, fails the length check and gives the valid-ticket
                    // message before the mobile number is checked at all.
                    if (ticketNumber.getText().toString().equals("")) {
                        ShowSnackBar("Please enter ticket no.");
                    } else if (ticketNumber.getText().toString().length() < 8) {
                        ShowSnackBar("Please enter valid ticket no.");
                    } else if (mobileNumber.getText().toString().equals("")) {
                        ShowSnackBar("Please enter Mobile no.");
                    } else if (!appManager.MobileValidate(mobileNumber.getText().toString())) {
                        ShowSnackBar("Please enter Valid Mobile no.");
                    } else {
                        ticketDetailsByTicketNumber(ticketNumber.getText().toString());
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server what refund a cancellation would give, using the current text of the ticket
     * and mobile fields. A 100 reply is turned into a dialog by TicketPreRefundResult.
     */
    private void BusPreCancellation() {
        try {
            if (!appManager.isNetworkAvailable()) {
                ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            } else {
                // The reply travels through the anonymous task's result field. doInBackground
                // always returns null, so the s passed to onPostExecute is always null.
                new AsyncTask<String, Integer, String>() {

                    String result, ticketNo, phoneNumber;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        loadingDialog.show();
                        // The fields are read in onPreExecute because it runs on the UI thread;
                        // doInBackground must not touch views.
                        ticketNo = ticketNumber.getText().toString();
                        phoneNumber = mobileNumber.getText().toString();
                    }

                    @Override
                    protected String doInBackground(String... strings) {
                        try {
                            WebServices webServices = new WebServices(mContext);
                            result = webServices.AbhiBusPreCancellation(appManager.getUserKey(), appManager.getTPin(),
                                    ticketNo, phoneNumber);
                        } catch (Exception e) {
                            // A thrown exception becomes its toString text, such as a class name
                            // followed by a message. That text does not start with Error, so it
                            // falls to the last else below and is shown to the user as it is.
                            result = e.toString();
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        loadingDialog.dismiss();
                        Log.e(TAG, "Result from GetPreCancellation : " + result);
                        // A null result shows nothing to the user, and a result starting with
                        // "Error" shows a snackbar. The dialog is still dismissed.
                        if (result != null) {
                            if (!result.startsWith("Error")) {
                                // The order matters: the Error prefix is handled first, then
                                // COMMERROR, then the two exact messages, and only then the 100
                                // success prefix.
                                if (result.startsWith("COMMERROR")) {
                                    ShowSnackBar("Unable to Complete Ticket Details");
                                } else if (result.equals("Invalid Input")) {
                                    ShowSnackBar("Invalid Input");
                                } else if (result.equals("Invalid TPin")) {
                                    ShowSnackBar("Invalid TPin");
                                } else if (result.startsWith("100")) {
                                    // Removes the three-character status code. For example, 100
                                    // followed by {"status":"success",...} leaves only the JSON
                                    // object text for the parser.
                                    result = result.substring(3);
                                    TicketPreRefundResult(result);
                                } else {
                                    ShowSnackBar(result);
                                    super.onPostExecute(s);
                                }
                            } else {
                                ShowSnackBar("Unable to Complete Ticket Details");
                            }
                        }
                    }
                }.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the pre-cancellation JSON. When status is success it opens BusPreCancelDialog with
     * the four amounts passed as strings, and any other status gives a no-records snackbar.
     */
    private void TicketPreRefundResult(String s) {
        try {
            // JSONObject.getString throws JSONException when a key is missing. The catch below
            // then only prints it, so neither the dialog nor a snackbar appears.
            JSONObject jsonObject = new JSONObject(s);
            if (jsonObject.getString("status") != null && jsonObject.getString("status").equals("success")) {
                String canRetAmtPercentage = jsonObject.getString("can_ret_amt");
                String CollectAmt = jsonObject.getString("Collect_amt");
                String cancellationCharges = jsonObject.getString("canncellation_charges");
                String returnAmount = jsonObject.getString("return_amount");
                Bundle bundle = new Bundle();
                bundle.putString("canRetAmtPercentage", canRetAmtPercentage);
                bundle.putString("CollectAmt", CollectAmt);
                bundle.putString("cancellationCharges", cancellationCharges);
                bundle.putString("returnAmount", returnAmount);
                BusPreCancelDialog dialogFragment = new BusPreCancelDialog();
                // The dialog cannot be dismissed by tapping outside or pressing back; it has to
                // close itself.
                dialogFragment.setCancelable(false);
                dialogFragment.setArguments(bundle);
                // commitAllowingStateLoss lets the dialog be added even if the activity has
                // already saved its state while the request was running; in that case the dialog
                // can be lost on restore instead of throwing.
                getSupportFragmentManager().beginTransaction().add(dialogFragment, "TransactionStatus").commitAllowingStateLoss();
            } else {
                ShowSnackBar("No records found");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches a ticket by number and, on a 100 reply, hands the JSON to BookedTicketDetails.
     * Earlier journey and cancel results are hidden first, so a failed lookup never leaves an
     * older ticket on screen.
     */
    private void ticketDetailsByTicketNumber(String ticketNumber) {
        try {
            journeyDetailsLayout.setVisibility(View.GONE);
            ticketCancelStatusLayout.setVisibility(View.GONE);
            // Keeps the success banner only for the first lookup after an intent launch, then
            // clears the flag so later lookups hide it.
            if (fromIntent) {
                textSuccessfullyBooked.setVisibility(View.VISIBLE);
                fromIntent = false;
            } else {
                textSuccessfullyBooked.setVisibility(View.GONE);
            }
            if (!appManager.isNetworkAvailable()) {
                ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            } else {
                new AsyncTask<String, Integer, String>() {

                    String result, ticketNo;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        loadingDialog.show();
                        // The method parameter is captured here instead of re-reading the field.
                        // On the intent path it is the value set in onCreate.
                        ticketNo = ticketNumber;
                    }

                    @Override
                    protected String doInBackground(String... strings) {
                        try {
                            WebServices webServices1 = new WebServices(mContext);
                            // The user key and TPin come from AppManager on the background thread,
                            // together with the ticket number. The mobile number is not part of
                            // this request.
                            result = webServices1.AbhiBusGetTicketDetailsByTicketNumber(appManager.getUserKey(),
                                    appManager.getTPin(), ticketNo);

                        } catch (Exception e) {
                            result = e.toString();
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        loadingDialog.dismiss();
                        Log.e(TAG, "Result from GetTicketDetails : " + result);
                        if (result != null) {
                            if (!result.startsWith("Error")) {
                                // COMMERROR is matched as a prefix, so any text after it is
                                // dropped in favour of the fixed message.
                                if (result.startsWith("COMMERROR")) {
                                    ShowSnackBar("Unable to Complete Ticket Details");
                                } else if (result.equals("Invalid Input")) {
                                    ShowSnackBar("Invalid Input");
                                } else if (result.equals("Invalid TPin")) {
                                    ShowSnackBar("Invalid TPin");
                                } else if (result.startsWith("100")) {
                                    result = result.substring(3);
                                    BookedTicketDetails(result);
                                } else {
                                    ShowSnackBar(result);
                                    super.onPostExecute(s);
                                }
                            } else {
                                ShowSnackBar("Unable to Complete Ticket Details");
                            }
                        }
                    }
                }.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the M-ticket for the given number. Only the status prefix of the reply is used, and
     * a 100 reply shows a success snackbar without parsing or redrawing anything.
     */
    private void sendMTicketDetails(String ticketNumber) {
        try {
            // Both result layouts are hidden before the request and nothing here shows them again,
            // so a ticket shown earlier disappears after sending.
            journeyDetailsLayout.setVisibility(View.GONE);
            ticketCancelStatusLayout.setVisibility(View.GONE);
            if (!appManager.isNetworkAvailable()) {
                ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            } else {
                new AsyncTask<String, Integer, String>() {

                    String result, ticketNo;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        loadingDialog.show();
                        ticketNo = ticketNumber;
                    }

                    @Override
                    protected String doInBackground(String... strings) {
                        try {
                            WebServices webServices1 = new WebServices(mContext);
                            result = webServices1.AbhiBusGetTicketDetailsByTicketNumber(appManager.getUserKey(),
                                    appManager.getTPin(), ticketNo);

                        } catch (Exception e) {
                            result = e.toString();
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        loadingDialog.dismiss();
                        Log.e(TAG, "Result from sendMTicketDetails : " + result);
                        if (result != null) {
                            if (!result.startsWith("Error")) {
                                if (result.startsWith("COMMERROR")) {
                                    ShowSnackBar("Unable to Complete Ticket Details");
                                } else if (result.equals("Invalid Input")) {
                                    ShowSnackBar("Invalid Input");
                                } else if (result.equals("Invalid TPin")) {
                                    ShowSnackBar("Invalid TPin");
                                } else if (result.startsWith("100")) {
                                    // The text after the 100 prefix is ignored on this path.
                                    ShowSnackBar("Successfully Sent M-Ticket Details.");
                                } else {
                                    ShowSnackBar(result);
                                    super.onPostExecute(s);
                                }
                            } else {
                                ShowSnackBar("Unable to Complete Ticket Details");
                            }
                        }
                    }
                }.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the ticket JSON into a fresh TicketInfo and calls viewTicketDetails. A status other
     * than success gives a not-found snackbar, and a missing key ends the parse through the
     * JSONException catch.
     */
    private void BookedTicketDetails(String s) {
        try {
            // The stored ticket is replaced before parsing starts. If parsing throws partway, the
            // field keeps a partly filled object and the details layout stays hidden.
            ticketInfo = new TicketInfo();
            JSONObject jsonObject = new JSONObject(s);
            if (jsonObject.getString("status") != null) {
                if (jsonObject.getString("status").equals("success")) {
                    if (jsonObject.getString("ticketInfo") != null) {
                        // The nested value is read as a string and parsed again. This works
                        // whether the server sends ticketInfo as an object or as JSON-encoded
                        // text, because getString returns an object's JSON text.
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("ticketInfo"));
                        ticketInfo.setCreatedTime(jsonObject1.getString("CreatedTime"));
                        ticketInfo.setBustype(jsonObject1.getString("bustype"));
                        ticketInfo.setBoardingPlaceName(jsonObject1.getString("Boarding_Place_Name"));
                        ticketInfo.setArrTime(jsonObject1.getString("Arr_Time"));
                        ticketInfo.setAdultSeats(jsonObject1.getString("Adult_Seats"));
                        ticketInfo.setBoardHaltTime(jsonObject1.getString("Board_Halt_Time"));
                        ticketInfo.setCancellationString(jsonObject1.getString("CancellationString"));
                        ticketInfo.setBookedStatus(jsonObject1.getString("BookedStatus"));
                        ticketInfo.setCreatedOn(jsonObject1.getString("CreatedOn"));
                        ticketInfo.setReportingTime(jsonObject1.getString("Reporting_Time"));
                        ticketInfo.setJourneyDate(jsonObject1.getString("Journey_Date"));
                        ticketInfo.setGenderType(jsonObject1.getString("GenderType"));
                        ticketInfo.setName(jsonObject1.getString("Name"));
                        ticketInfo.setTicketFare(jsonObject1.getString("TicketFare"));
                        ticketInfo.setStartTime(jsonObject1.getString("Start_Time"));
                        ticketInfo.setTicketNo(jsonObject1.getString("Ticket_no"));
                        ticketInfo.setOperatorPnr(jsonObject1.getString("operator_pnr"));
                        ticketInfo.setDestName(jsonObject1.getString("dest_name"));
                        ticketInfo.setLandmark(jsonObject1.getString("landmark"));
                        ticketInfo.setServiceName(jsonObject1.getString("servicename"));
                        ticketInfo.setSourceName(jsonObject1.getString("source_name"));
                        ticketInfo.setOperatorName(jsonObject1.getString("operatorname"));
                        ticketInfo.setServiceNo(jsonObject1.getString("serviceno"));
                        // Passengers arrive in ticket_det, read the same string-then-parse way.
                        // Each element becomes one TicketDetails in the same order, and an empty
                        // array gives an empty list.
                        JSONArray jsonArray = new JSONArray(jsonObject1.getString("ticket_det"));
                        TicketDetails ticketDetails;
                        List<TicketDetails> ticketDetailsList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ticketDetails = new TicketDetails();
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            ticketDetails.setGenderTypeName(jsonObject2.getString("GENDER_TYPE"));
                            ticketDetails.setAge(jsonObject2.getString("Age"));
                            ticketDetails.setPassengerName(jsonObject2.getString("Passenger_Name"));
                            ticketDetails.setSeatNum(jsonObject2.getString("Seat_Num"));
                            ticketDetailsList.add(ticketDetails);
                        }
                        ticketInfo.setTicketDetails(ticketDetailsList);
                        // Drawing happens only after every field and passenger has parsed, so the
                        // screen is filled from a complete TicketInfo.
                        viewTicketDetails();
                    }
                } else {
                    ShowSnackBar("Ticket details are not found");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the whole ticket shown on screen. A 100 reply goes to TicketCancelStatus; other
     * replies follow the same message chain as the other requests.
     */
    private void AbhiBusCancelTicket() {
        try {
            // Three checks must pass: a ticket has been loaded, it has an adult seat value, and
            // the typed ticket number equals the one displayed. For example, after viewing
            // ABC12345 and then typing ABC12346, the texts differ and the user is asked to view
            // details again.
            if (ticketInfo == null || ticketInfo.getAdultSeats() == null
                    || !ticketNumber.getText().toString().equals(journeyTicketNumber.getText().toString())) {
                ShowSnackBar("Please view ticket details first");
            } else if (!appManager.isNetworkAvailable()) {
                ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            } else {
                new AsyncTask<String, Integer, String>() {

                    String result, ticketNo, phoneNumber, partialCancellation;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        loadingDialog.show();
                        ticketNo = ticketNumber.getText().toString();
                        phoneNumber = mobileNumber.getText().toString();
                        // Always 0 here, and all adult seats from the loaded ticket are sent with
                        // it.
                        partialCancellation = "0";
                    }

                    @Override
                    protected String doInBackground(String... strings) {
                        try {
                            WebServices webServices = new WebServices(mContext);
                            result = webServices.AbhiBusCancelTicket(appManager.getUserKey(), appManager.getTPin(),
                                    ticketNo, phoneNumber, ticketInfo.getAdultSeats(), partialCancellation);
                        } catch (Exception e) {
                            result = e.toString();
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        loadingDialog.dismiss();
                        Log.e(TAG, "Result from GetCancelTicket : " + result);
                        if (result != null) {
                            if (!result.startsWith("Error")) {
                                if (result.startsWith("COMMERROR")) {
                                    ShowSnackBar("Unable to Complete Ticket Details");
                                } else if (result.equals("Invalid Input")) {
                                    ShowSnackBar("Invalid Input");
                                } else if (result.equals("Invalid TPin")) {
                                    ShowSnackBar("Invalid TPin");
                                } else if (result.startsWith("100")) {
                                    result = result.substring(3);
                                    TicketCancelStatus(result);
                                } else {
                                    ShowSnackBar(result);
                                    super.onPostExecute(s);
                                }
                            } else {
                                ShowSnackBar("Unable to Complete Ticket Details");
                            }
                        }
                    }
                }.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the cancel reply. On success with a message it swaps the details panel for the
     * cancel status panel, records an app log row and asks the main activity to refresh; any other
     * status shows a failure snackbar.
     */
    private void TicketCancelStatus(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            if (jsonObject.getString("status") != null) {
                if (jsonObject.getString("status").equals("success")) {
                    if (jsonObject.getString("message") != null) {
                        journeyDetailsLayout.setVisibility(View.GONE);
                        ticketCancelStatusLayout.setVisibility(View.VISIBLE);
                        ticketCancelStatus.setText(jsonObject.getString("message"));
                        // Uses the input field. The cancel guard required it to match the
                        // displayed ticket number when the request was made.
                        returnStatusTicketNo.setText(ticketNumber.getText().toString());
                        // A missing return_amount key reaches the else branch, and the log entry
                        // and the balance refresh still run.
                        if (jsonObject.has("return_amount")) {
                            returnAmountLayout.setVisibility(View.VISIBLE);
                            // Joins the rs string resource and the amount with a colon and a
                            // space. For example, an amount of 450 shows as that label followed by
                            // ": 450".
                            returnAmount.setText(String.format("%s: %s", getString(R.string.rs),
                                    jsonObject.getString("return_amount")));
                        } else {
                            returnAmountLayout.setVisibility(View.GONE);
                        }
                        // optString gives an empty string when return_amount is absent, so the log
                        // row is still written for a cancellation without a refund figure. The PNR
                        // and fare come from the ticket loaded before cancelling.
                        sql.InsertInAppLog(mobileNumber.getText().toString(), "Bus Cancel Ticket",
                                ticketInfo.getOperatorPnr(), "Bus Ticket Cancel", ticketInfo.getTicketFare(),
                                jsonObject.optString("return_amount"), AppManager.getCurrentMilli());
                        // Same flag that broadcastMainActivity sends, so the main activity
                        // refreshes balance and charts after a cancellation.
                        Intent intent = new Intent(RetailerMainActivity.BroadCastAction);
                        intent.putExtra("flag", "refreshBalanceAndCharts");
                        sendBroadcast(intent);
                    }
                } else {
                    ShowSnackBar("Ticket Cancellation Failed");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        if (intentPhoneNumber != null && intentPhoneNumber.length() > 0) {
            broadcastMainActivity();
        } else {
            finish();
        }
        super.onBackPressed();
    }

    /**
     * Fills the journey panel from ticketInfo, rebuilds the cancellation policy rows and then the
     * passenger table. Any exception is printed and leaves the panel partly filled.
     */
    private void viewTicketDetails() {
        try {
            journeyDetailsLayout.setVisibility(View.VISIBLE);
            // Old policy rows are removed first, so a second lookup does not add its rows under
            // the previous ticket's rows.
            if (cancelPoliciesLayout.getChildCount() > 0) {
                cancelPoliciesLayout.removeAllViewsInLayout();
            }
            // Spaces are added around "To". For example, source A and destination B gives
            // "A To B".
            journeyFromTo.setText(String.format("%s To %s", ticketInfo.getSourceName(), ticketInfo.getDestName()));
            // Shows the typed ticket number, not the Ticket_no field from the reply.
            // AbhiBusCancelTicket compares the input field against this text.
            journeyTicketNumber.setText(ticketNumber.getText().toString());
            operatorPnr.setText(ticketInfo.getOperatorPnr());
            serviceNo.setText(ticketInfo.getServiceNo());
            serviceName.setText(ticketInfo.getServiceName());
            travelerAgentName.setText(ticketInfo.getOperatorName());
            journeyDate.setText(ticketInfo.getJourneyDate());
            busTypeName.setText(ticketInfo.getBustype());
            // Date and time are joined by one space. For example, a created-on value D and a
            // created-time value T show as "D T".
            bookedOn.setText(String.format("%s %s", ticketInfo.getCreatedOn(), ticketInfo.getCreatedTime()));
            boardingPoint.setText(ticketInfo.getBoardingPlaceName());
            droppingPoint.setText(ticketInfo.getDestName());
            landmark.setText(ticketInfo.getLandmark());
            // The rs label and the fare are joined with no separator, unlike the ": " used for the
            // return amount.
            seatFare.setText(String.format("%s%s", getString(R.string.rs), ticketInfo.getTicketFare()));

            List<TicketDetails> ticketDetailsList = ticketInfo.getTicketDetails();

            if (ticketInfo.getCancellationString() != null) {
                // The policy text is split on "--". The first segment holds the headings and the
                // second holds the matching values.
                String[] cancellationSplitString = ticketInfo.getCancellationString().split("--");

                // The "#*#*" marker inside the first segment chooses the two-column table. For
                // example, "A#*#*B--C#*#*D" gives headings [A, B] and values [C, D], so the rows
                // are A|C and B|D.
                if (cancellationSplitString[0].contains("#*#*")) {
                    // The split pattern is a regular expression, so # and * are escaped to match
                    // the literal four-character marker.
                    String[] cancellationSplitStringHead = cancellationSplitString[0].split("\\#\\*\\#\\*");
                    // The second segment must exist and hold at least as many entries as there are
                    // headings. Otherwise the index throws, and the outer catch stops drawing
                    // before the passengers are added.
                    String[] cancellationSplitStringChild = cancellationSplitString[1].split("\\#\\*\\#\\*");
                    cacelPolicyHeadLayout.setVisibility(View.VISIBLE);
                    for (int x = 0; x < cancellationSplitStringHead.length; x++) {
                        LinearLayout linearLayout = new LinearLayout(mContext);
                        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                        linearLayout.setLayoutParams(
                                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                        TextView textView = new TextView(mContext);
                        TextView textView1 = new TextView(mContext);
                        textView.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryText));
                        textView1.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryText));
                        // The weights 0.5 and 1.0 give the heading about one third and the centred
                        // value about two thirds of the row width.
                        textView.setLayoutParams(new LinearLayout.LayoutParams(0,
                                ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f));
                        textView1.setLayoutParams(new LinearLayout.LayoutParams(0,
                                ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                        textView1.setGravity(Gravity.CENTER);
                        textView.setText(cancellationSplitStringHead[x]);
                        textView1.setText(cancellationSplitStringChild[x]);
                        linearLayout.addView(textView);
                        linearLayout.addView(textView1);
                        cancelPoliciesLayout.addView(linearLayout);
                    }
                } else {
                    // Without the marker, the heading row is hidden and the whole first segment is
                    // shown as one plain text row. Anything after "--" is not shown.
                    cacelPolicyHeadLayout.setVisibility(View.GONE);
                    TableLayout.LayoutParams params = new TableLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                    LinearLayout linearLayout = new LinearLayout(mContext);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    TextView textView = new TextView(mContext);
                    textView.setLayoutParams(params);
                    textView.setText(cancellationSplitString[0]);
                    linearLayout.addView(textView);
                    cancelPoliciesLayout.addView(linearLayout);
                }
            }
            // The passenger table is redrawn only when the parsed list has entries.
            if (ticketDetailsList != null && ticketDetailsList.size() > 0) {
                addPassengerView(ticketDetailsList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the passenger table: the first pass adds a label row and then the first passenger,
     * and every later pass adds one passenger row. For example, two passengers give three
     * children: labels, passenger one, passenger two.
     */
    private void addPassengerView(List<TicketDetails> ticketDetailsList) {
        // Clearing first keeps a repeated lookup from adding rows under those of the previous
        // ticket.
        if (viewPassengerLayout.getChildCount() > 0) {
            viewPassengerLayout.removeAllViewsInLayout();
        }
        try {
            for (int i = 0; i < ticketDetailsList.size(); i++) {
                LayoutInflater minflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    LayoutInflater finalInflater = inflater;
                    // Inflated with a null parent, so each row gets default layout params when
                    // added to viewPassengerLayout.
                    View view = finalInflater.inflate(R.layout.view_passenger_content_layout, null);
                    TextView personName = view.findViewById(R.id.person_name);
                    TextView personAge = view.findViewById(R.id.person_age);
                    TextView gender = view.findViewById(R.id.gender);
                    TextView seatNumber = view.findViewById(R.id.seat_number);
                    // A second copy of the same row layout is inflated on every pass but attached
                    // only when i is 0, where it becomes the label row.
                    View view2 = minflater.inflate(R.layout.view_passenger_content_layout, null);
                    TextView personName2 = view2.findViewById(R.id.person_name);
                    TextView personAge2 = view2.findViewById(R.id.person_age);
                    TextView gender2 = view2.findViewById(R.id.gender);
                    TextView seatNumber2 = view2.findViewById(R.id.seat_number);
                    // The label row is added before the first passenger's row so it appears at the
                    // top.
                    if (i == 0) {
                        personName2.setText("Name");
                        personAge2.setText("Age");
                        gender2.setText("Gender");
                        seatNumber2.setText("Seat no.");
                        viewPassengerLayout.addView(view2);
                        personName.setText(ticketDetailsList.get(i).getPassengerName());
                        personAge.setText(ticketDetailsList.get(i).getAge());
                        gender.setText(ticketDetailsList.get(i).getGenderTypeName());
                        seatNumber.setText(ticketDetailsList.get(i).getSeatNum());
                        viewPassengerLayout.addView(view);
                    } else {
                        personName.setText(ticketDetailsList.get(i).getPassengerName());
                        personAge.setText(ticketDetailsList.get(i).getAge());
                        gender.setText(ticketDetailsList.get(i).getGenderTypeName());
                        seatNumber.setText(ticketDetailsList.get(i).getSeatNum());
                        viewPassengerLayout.addView(view);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the refresh broadcast, then opens BusTicketActivity and finishes this screen.
     */
    private void broadcastMainActivity() {
        Intent intent = new Intent(RetailerMainActivity.BroadCastAction);
        intent.putExtra("flag", "refreshBalanceAndCharts");
        sendBroadcast(intent);
        Intent intent1 = new Intent(BusTicketViewOrCancelActivity.this, BusTicketActivity.class);
        // CLEAR_TOP makes an existing BusTicketActivity in the task come to the front and removes
        // the activities above it, instead of stacking a new copy.
        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent1);
        finish();
    }

    /**
     * Non-static holder for one parsed ticket, so each instance keeps a reference to the activity.
     * BookedTicketDetails fills it, and viewTicketDetails, the cancel request and the app log read
     * from it.
     */
    public class TicketInfo {
        String createdTime, bustype, boardingPlaceName, arrTime, adultSeats, boardHaltTime, cancellationString,
                BookedStatus, CreatedOn, Reporting_Time, Journey_Date, GenderType, Name, TicketFare, Start_Time, Ticket_no,
                OperatorPnr, destName, cancelpolicy, Landmark, servicename, source_name, operatorname, serviceno,
                concession, cancellationCutoffTime, bookingDays, cancellationReturnAmt, serviceTaxRefundType,
                serviceTaxRefundStatus, serviceTaxRounding;

        /**
         * Stays null until BookedTicketDetails sets it; viewTicketDetails checks for null before
         * drawing passengers.
         */
        List<TicketDetails> ticketDetails = null;

        public List<TicketDetails> getTicketDetails() {
            return ticketDetails;
        }

        public void setTicketDetails(List<TicketDetails> ticketDetails) {
            this.ticketDetails = ticketDetails;
        }

        public String getConcession() {
            return concession;
        }

        public void setConcession(String concession) {
            this.concession = concession;
        }

        public String getCancellationCutoffTime() {
            return cancellationCutoffTime;
        }

        public void setCancellationCutoffTime(String cancellationCutoffTime) {
            this.cancellationCutoffTime = cancellationCutoffTime;
        }

        public String getBookingDays() {
            return bookingDays;
        }

        public void setBookingDays(String bookingDays) {
            this.bookingDays = bookingDays;
        }

        public String getCancellationReturnAmt() {
            return cancellationReturnAmt;
        }

        public void setCancellationReturnAmt(String cancellationReturnAmt) {
            this.cancellationReturnAmt = cancellationReturnAmt;
        }

        public String getServiceTaxRefundType() {
            return serviceTaxRefundType;
        }

        public void setServiceTaxRefundType(String serviceTaxRefundType) {
            this.serviceTaxRefundType = serviceTaxRefundType;
        }

        public String getServiceTaxRefundStatus() {
            return serviceTaxRefundStatus;
        }

        public void setServiceTaxRefundStatus(String serviceTaxRefundStatus) {
            this.serviceTaxRefundStatus = serviceTaxRefundStatus;
        }

        public String getServiceTaxRounding() {
            return serviceTaxRounding;
        }

        public void setServiceTaxRounding(String serviceTaxRounding) {
            this.serviceTaxRounding = serviceTaxRounding;
        }

        public String getCreatedTime() {
            return createdTime;
        }

        public void setCreatedTime(String createdTime) {
            this.createdTime = createdTime;
        }

        public String getBustype() {
            return bustype;
        }

        public void setBustype(String bustype) {
            this.bustype = bustype;
        }

        public String getBoardingPlaceName() {
            return boardingPlaceName;
        }

        public void setBoardingPlaceName(String boardingPlaceName) {
            this.boardingPlaceName = boardingPlaceName;
        }

        public String getArrTime() {
            return arrTime;
        }

        public void setArrTime(String arrTime) {
            this.arrTime = arrTime;
        }

        /**
         * Sent unchanged as the seat argument of the cancel request. The cancel guard also refuses
         * to run while it is null.
         */
        public String getAdultSeats() {
            return adultSeats;
        }

        public void setAdultSeats(String adultSeats) {
            this.adultSeats = adultSeats;
        }

        public String getBoardHaltTime() {
            return boardHaltTime;
        }

        public void setBoardHaltTime(String boardHaltTime) {
            this.boardHaltTime = boardHaltTime;
        }

        /**
         * Raw policy text split by viewTicketDetails on "--" and "#*#*". A null value skips the
         * policy section altogether.
         */
        public String getCancellationString() {
            return cancellationString;
        }

        public void setCancellationString(String cancellationString) {
            this.cancellationString = cancellationString;
        }

        public String getBookedStatus() {
            return BookedStatus;
        }

        public void setBookedStatus(String bookedStatus) {
            BookedStatus = bookedStatus;
        }

        public String getCreatedOn() {
            return CreatedOn;
        }

        public void setCreatedOn(String createdOn) {
            CreatedOn = createdOn;
        }

        public String getReportingTime() {
            return Reporting_Time;
        }

        public void setReportingTime(String reporting_Time) {
            Reporting_Time = reporting_Time;
        }

        public String getJourneyDate() {
            return Journey_Date;
        }

        public void setJourneyDate(String journey_Date) {
            Journey_Date = journey_Date;
        }

        public String getGenderType() {
            return GenderType;
        }

        public void setGenderType(String genderType) {
            GenderType = genderType;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        /**
         * Shown after the rs label in the fare field and logged as the amount of the cancelled
         * ticket.
         */
        public String getTicketFare() {
            return TicketFare;
        }

        public void setTicketFare(String ticketFare) {
            TicketFare = ticketFare;
        }

        public String getStartTime() {
            return Start_Time;
        }

        public void setStartTime(String start_Time) {
            Start_Time = start_Time;
        }

        public String getTicketNo() {
            return Ticket_no;
        }

        public void setTicketNo(String ticket_no) {
            Ticket_no = ticket_no;
        }

        /**
         * Passed to the app log as the reference for a cancellation as well as being shown on
         * screen.
         */
        public String getOperatorPnr() {
            return OperatorPnr;
        }

        public void setOperatorPnr(String operatorPnr) {
            OperatorPnr = operatorPnr;
        }

        public String getDestName() {
            return destName;
        }

        public void setDestName(String destName) {
            this.destName = destName;
        }

        public String getCancelpolicy() {
            return cancelpolicy;
        }

        public void setCancelpolicy(String cancelpolicy) {
            this.cancelpolicy = cancelpolicy;
        }

        public String getLandmark() {
            return Landmark;
        }

        public void setLandmark(String landmark) {
            Landmark = landmark;
        }

        public String getServiceName() {
            return servicename;
        }

        public void setServiceName(String servicename) {
            this.servicename = servicename;
        }

        public String getSourceName() {
            return source_name;
        }

        public void setSourceName(String source_name) {
            this.source_name = source_name;
        }

        public String getOperatorName() {
            return operatorname;
        }

        public void setOperatorName(String operatorname) {
            this.operatorname = operatorname;
        }

        public String getServiceNo() {
            return serviceno;
        }

        public void setServiceNo(String serviceno) {
            this.serviceno = serviceno;
        }
    }

    /**
     * One passenger row parsed from a ticket_det element. All four values are kept as the strings
     * the server sent, including age and seat number.
     */
    public class TicketDetails {

        String genderTypeName, age, passengerName, seatNum;

        public String getGenderTypeName() {
            return genderTypeName;
        }

        public void setGenderTypeName(String genderTypeName) {
            this.genderTypeName = genderTypeName;
        }

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public String getPassengerName() {
            return passengerName;
        }

        public void setPassengerName(String passengerName) {
            this.passengerName = passengerName;
        }

        public String getSeatNum() {
            return seatNum;
        }

        public void setSeatNum(String seatNum) {
            this.seatNum = seatNum;
        }
    }
}
