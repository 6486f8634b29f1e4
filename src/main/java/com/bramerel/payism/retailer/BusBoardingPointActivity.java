/*
 * Shows the boarding points of one bus and lets the user search them and pick one to continue
 * booking. onCreate reads the chosen bus and fare details from the launching Intent, then starts
 * BusBoardingList, which fetches the points in the background. JsonBusBoardingPoints and
 * addViewBoardingPoint turn the reply into BusBoardingModel rows in busBoardingModelArrayList,
 * which the inner adapter shows. filter rebuilds that list from the full copy in
 * sBoardingArrayList as the search text changes. Tapping a row forwards the booking extras plus
 * the chosen point to BusDroppingPointActivity.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BusBoardingPointActivity extends AppCompatActivity  {

    private static String TAG = "BusBoardingPointActivity";
    private AppManager appManager;
    Context mContext;
    Activity activity;
    private LinearLayout mainLayout;
    private LoadingDialog loadingDialog;
    private ListView boardingPointListView;
    public BusAvailabilityAdapter adapter;
    /**
     * Parcelable bus chosen on the previous screen; its ids feed the server request and it is
     * passed on unchanged to the dropping-point screen.
     */
    AvailableBusesActivity.BusAvailModel busAvailModel;
    String bookTicketDetail;
    /**
     * These totals start empty but are replaced in onCreate by getStringExtra, which yields null
     * when an extra is absent.
     */
    String totalFareAmount ="";
    String totalMargin ="";
    String totalServiceFee ="";
    String totalAmount = "";
    /**
     * List the adapter reads directly; filter clears and refills it, so it holds only the rows
     * that match the current search.
     */
    public ArrayList<BusBoardingModel> busBoardingModelArrayList;
    /**
     * Full set of parsed rows, captured once after parsing; filter always rebuilds the visible
     * list from this copy.
     */
    private ArrayList<BusBoardingModel> sBoardingArrayList;
    String operatorId, serviceId, sourceStationID, destStationID, journeyDate;
    String sourceLocation, destLocation, selectedNoOfSeats, seatLayoutUniqueId;
    String isAcSeat = "";
    List<String> boardingPoints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_boarding_point_layout);
        final Toolbar toolbar = findViewById(R.id.my_toolbar);
        EditText searchBoarding = toolbar.findViewById(R.id.search_boarding);
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);
        mainLayout = findViewById(R.id.activity_money_transfer);
        boardingPointListView = findViewById(R.id.boarding_point_list);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);
        mContext  = getApplicationContext();
        activity = this;
        try {
            // All booking details depend on this extra, so the other extras are read only when it
            // is present.
            busAvailModel = (AvailableBusesActivity.BusAvailModel) getIntent().getParcelableExtra("aBusAvailModel");
            if (busAvailModel != null) {
                operatorId = busAvailModel.getOperatorId();
                serviceId = busAvailModel.getServiceKey();
                sourceStationID = busAvailModel.getSourceID();
                destStationID = busAvailModel.getDestinationID();
                journeyDate = busAvailModel.getJdate();
                sourceLocation = getIntent().getStringExtra("sourceLocation");
                destLocation = getIntent().getStringExtra("destLocation");
                bookTicketDetail = getIntent().getStringExtra("bookTicketDetail");
                selectedNoOfSeats = getIntent().getStringExtra("selectedNoOfSeats");
                seatLayoutUniqueId = getIntent().getStringExtra("seatLayoutUniqueId");
                isAcSeat = getIntent().getStringExtra("isAcSeat");
                totalFareAmount = getIntent().getStringExtra("totalSeatFareAmount");
                totalMargin = getIntent().getStringExtra("totalMargin");
                totalServiceFee = getIntent().getStringExtra("totalServiceFee");
            } else {
                Log.e(TAG , "Extras not found");
                // finish only schedules the close, so the code below still runs and the adapter
                // and request are still set up.
                finish();
            }
            adapter = new BusAvailabilityAdapter(getApplicationContext());
            // The list must exist before the adapter is attached, because getCount reads its size
            // as soon as the ListView asks.
            busBoardingModelArrayList = new ArrayList<BusBoardingModel>();
            boardingPointListView.setAdapter(adapter);
            if (appManager.isNetworkAvailable()) {
                BusBoardingList();
            } else {
                ShowSnackBar("No any internet connection found!");
            }
            searchBoarding.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The search is lowercased here and again in filter, so matching ignores case
                    // on both sides.
                    String text = searchBoarding.getText().toString().toLowerCase(Locale.getDefault());
                    filter(text);
                }
            });
        }catch (Exception e){
            finish();
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    // Requests the boarding points of the selected bus from the server
    private void BusBoardingList(){
        // The network call runs off the UI thread, and the reply is stored in the task's result
        // field rather than returned, which is why doInBackground returns null.
        new AsyncTask<String, Integer, String>() {
            String result;
            @Override
            protected void onPreExecute(){
                super.onPreExecute();
                loadingDialog.show();
            }
            @Override
            protected String doInBackground(String... param) {
                try {
                    WebServices retailerServices = new WebServices(mContext);
                    result = retailerServices.AbhiBusBoardingPoints(appManager.getUserKey(),appManager.getTPin(), sourceStationID,
                            destStationID, journeyDate, operatorId, serviceId);
                } catch (Exception e) {
                    // A thrown exception becomes its toString text, which onPostExecute then sorts
                    // through the same checks as a server reply.
                    result = e.toString();
                }
                return null;
            }
            @Override
            protected void onPostExecute(String strFromDoInBg) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from GetBusList : " + result);
                // These error replies leave the list as it was and show a message.
                if(result.startsWith("Error")){
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    return;
                }else if(result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    return;
                }
                else if(result.equals("Invalid Input")) {
                    ShowSnackBar(result);
                    return;
                }
                else if(result.equals("Invalid TPin")) {
                    ShowSnackBar(result);
                    return;
                }
                else if(result.startsWith("100")) {
                    boardingPointListView.setVisibility(View.VISIBLE);
                    JsonBusBoardingPoints(result.substring(3));
                    return;
                }
                else {
                    // Any reply not matched above hides the list and shows a message.
                    boardingPointListView.setVisibility(View.GONE);
                    ShowSnackBar("Not Available Boarding Points");
                }
                // Only reached from the final else branch; every earlier branch returns first.
                super.onPostExecute(strFromDoInBg);
            }
        }.execute();
    }

    /**
     * Parses the JSON reply into the boardingPoints list of raw strings and hands off to
     * addViewBoardingPoint to build rows.
     */
    private void JsonBusBoardingPoints(String result) {
        try {
            boardingPoints = new ArrayList<>();
            JSONObject objStr = new JSONObject(result);
            // getString throws JSONException when a key is missing, so a reply without these keys
            // ends in the catch below without any message to the user.
            if(objStr.getString("status") != null && objStr.getString("status").equals("success")
                    && objStr.getString("boarding_info") != null) {
                // boarding_info holds a JSON object as a string, whose own boarding_info key holds
                // a JSON array of strings that Gson reads into a List.
                JSONObject objInfo = new JSONObject(objStr.getString("boarding_info"));
                Gson gson2 = new Gson();
                Type type2 = new TypeToken<List<String>>() {}.getType();
                boardingPoints = gson2.fromJson(objInfo.getString("boarding_info"), type2);
                addViewBoardingPoint();
            }
            else {
                ShowSnackBar("Not Available Boarding Points");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits each raw entry into a BusBoardingModel, appends it to the visible list, then
     * snapshots that list for searching.
     */
    private void addViewBoardingPoint(){
        try {
            if(boardingPoints != null && boardingPoints.size() > 0){
                boardingPointListView.setVisibility(View.VISIBLE);
                for (String boardingInfo : boardingPoints) {
                    // Entry format: point^time^id[^near]
                    String[] boardingDetails = boardingInfo.split("\\^");
                    Log.d("boardingDetails", String.valueOf(boardingDetails.length));
                    // An entry with fewer than three parts is skipped; later entries are still
                    // added and the adapter is notified.
                    if (boardingDetails.length < 3) {
                        continue;
                    }
                    BusBoardingModel boardingPointModel = new BusBoardingModel();
                    if(boardingDetails[0] != null) {
                        boardingPointModel.setBoardingPoint(boardingDetails[0]);
                    }
                    if(boardingDetails[1] != null) {
                        boardingPointModel.setBoardingTime(boardingDetails[1]);
                    }
                    if(boardingDetails[2] != null) {
                        boardingPointModel.setBoardingId(boardingDetails[2]);
                    }
                    // Only an entry with exactly four parts sets the near text; with five or more
                    // parts it stays null.
                    if(boardingDetails.length  == 4 && boardingDetails[3] != null) {
                        boardingPointModel.setBoardingNear(boardingDetails[3]);
                    }
                    // Rows are appended without clearing first, so each parsed reply adds to
                    // whatever the list already holds.
                    busBoardingModelArrayList.add(boardingPointModel);
                }
                // The copy is taken before any search, so an empty search restores every parsed
                // row.
                sBoardingArrayList = new ArrayList<BusBoardingModel>();
                sBoardingArrayList.addAll(busBoardingModelArrayList);
                adapter.notifyDataSetChanged();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home; it hides the keyboard and closes
        // the screen, while other items go to the default handling.
        int id = item.getItemId();
        if( id == android.R.id.home){
            appManager.hideSoftKeyBoard(this);
            finish();
            return  true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adapter over busBoardingModelArrayList; each row shows point, near text and time, and opens
     * the dropping-point screen when tapped.
     */
    public class BusAvailabilityAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        /**
         * These view fields are reassigned on every getView call, so they only refer to the row
         * most recently bound.
         */
        TextView boardingPoint, boardingNear;
        TextView boardingTime;
        BusAvailabilityAdapter(Context context){
            this.context = context;
            inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            // Reads the shared list live, so the count follows filter and parsing after
            // notifyDataSetChanged.
            return busBoardingModelArrayList.size();
        }
        @Override
        public Object getItem(int position) {
            return busBoardingModelArrayList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try{
                View v = convertView;
                if (convertView == null)
                    v = inflater.inflate(R.layout.bus_boarding_item_list_layout, null);
                BusBoardingModel boardingModel =  busBoardingModelArrayList.get(position);
                // The model is stored as the row's tag so the click handler reads the row's
                // current model instead of a captured position.
                v.setTag(boardingModel);
                boardingPoint = v.findViewById(R.id.boarding_point);
                boardingNear = v.findViewById(R.id.boarding_near);
                boardingTime = v.findViewById(R.id.boarding_time);
                boardingPoint.setText(boardingModel.getBoardingPoint());
                boardingNear.setText(boardingModel.getBoardingNear());
                boardingTime.setText(boardingModel.getBoardingTime());
                v.setOnClickListener(v1 -> {
                    BusBoardingModel boardingPoint1 = new BusBoardingModel();
                    // Reads the model from the tapped view's tag, which getView set when the row
                    // was last bound.
                    BusBoardingModel boardingPoint = (BusBoardingModel) v1.getTag();
                    Intent droppingPage = new Intent(BusBoardingPointActivity.this, BusDroppingPointActivity.class);
                    droppingPage.putExtra("bookTicketDetail", bookTicketDetail);
                    droppingPage.putExtra("selectedNoOfSeats", selectedNoOfSeats);
                    droppingPage.putExtra("seatLayoutUniqueId", seatLayoutUniqueId);
                    droppingPage.putExtra("isAcSeat", isAcSeat);
                    // The bus model is passed back as the same Parcelable extra this screen read,
                    // so the next screen can read it the same way.
                    droppingPage.putExtra("aBusAvailModel", busAvailModel);
                    droppingPage.putExtra("sourceLocation", sourceLocation);
                    droppingPage.putExtra("destLocation", destLocation);
                    // The chosen point's id goes under boardingPointID and its name under
                    // intentOperatorName, while the booking and fare extras are forwarded as
                    // received.
                    droppingPage.putExtra("boardingPointID", boardingPoint.getBoardingId());
                    droppingPage.putExtra("intentOperatorName", boardingPoint.getBoardingPoint());
                    droppingPage.putExtra("totalSeatFareAmount", totalFareAmount);
                    droppingPage.putExtra("totalMargin", totalMargin);
                    droppingPage.putExtra("totalServiceFee", totalServiceFee);
                    startActivity(droppingPage);
                });
                return v;
            }catch (Exception e){
                // Any failure while binding makes this method return null instead of a row.
                return null;
            }
        }

    }
    /**
     * One boarding point from the server entry: name, time, id and optional near text, all kept as
     * strings.
     */
    private class  BusBoardingModel{
        String boardingPoint;
        String boardingTime;
        String boardingId;
        String boardingNear;

        public String getBoardingId() {
            return boardingId;
        }

        public void setBoardingId(String boardingId) {
            this.boardingId = boardingId;
        }

        public String getBoardingPoint() {
            return boardingPoint;
        }

        public void setBoardingPoint(String boardingPoint) {
            this.boardingPoint = boardingPoint;
        }

        public String getBoardingTime() {
            return boardingTime;
        }

        public void setBoardingTime(String boardingTime) {
            this.boardingTime = boardingTime;
        }

        public String getBoardingNear() {
            return boardingNear;
        }

        public void setBoardingNear(String boardingNear) {
            this.boardingNear = boardingNear;
        }

    }
    /**
     * Rebuilds the visible list from sBoardingArrayList, keeping rows whose point name contains
     * the text, ignoring case. For example, "cen" keeps "Central" and "Old Central Stand" but not
     * "Bypass".
     */
    public void filter(String charText) {
        try {
            charText = charText.toLowerCase(Locale.getDefault());
            // The visible list is cleared first; if sBoardingArrayList is still null because no
            // reply has been parsed, the loop throws, the catch prints it and the list stays
            // empty.
            busBoardingModelArrayList.clear();
            // An empty search restores every parsed row in their original order.
            if (charText.length() == 0) {
                busBoardingModelArrayList.addAll(sBoardingArrayList);
            } else {
                for (BusBoardingModel wp : sBoardingArrayList) {
                    // Matching only looks at the point name, not at the near text or the time.
                    if (wp.getBoardingPoint().toLowerCase(Locale.getDefault()).contains(charText)) {
                        busBoardingModelArrayList.add(wp);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    // To display snack bar
    private void ShowSnackBar(String message){
        // Anchored to the screen's root layout, and shown for the long duration with its text in
        // the accent color.
        Snackbar snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        View snackBarView = snackbar.getView();
        TextView tv =  snackBarView.findViewById(R.id.snackbar_text);
        tv.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }
    // To hide soft key board
    private void hideSoftKeyBoard() {
        // Uses whichever view has focus, because the window token for hiding the keyboard comes
        // from that view.
        View view = activity.getCurrentFocus();
        if (view != null)
        {
            final InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
