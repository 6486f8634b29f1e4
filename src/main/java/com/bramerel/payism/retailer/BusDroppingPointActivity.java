/*
 * Loads the picked bus's dropping points once, shows them in a list that a search box narrows, and
 * passes the chosen point on with every booking extra it received. onCreate reads the extras and
 * starts BusDroppingList, whose AsyncTask reply goes through JsonBusDroppingPoints into
 * addViewDroppingPoint. That step turns each caret-separated entry into a BusDroppingModel and
 * fills two lists: the shown list, which the adapter reads, and a full snapshot. filter rebuilds
 * the shown list from the snapshot on each search edit. A row tap starts
 * BusPassengerDetailsActivity.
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
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

/**
 * Lists the dropping points of the bus picked on the seat screen, lets the user filter them by
 * name, and on a tap opens the passenger details screen with the booking extras, the boarding
 * point and the chosen dropping point.
 *
 * The points come from the same AbhiBusBoardingPoints reply the boarding screen reads: next to
 * "boarding_info" it carries "dropping_info":{"dropping_info":["id^point^time",...]}, the entry
 * format of the bus list's dropping_info (name at index 1).
 */
public class BusDroppingPointActivity extends AppCompatActivity {

    private static String TAG = "BusDroppingPointActivity";
    private AppManager appManager;
    Context mContext;
    Activity activity;
    private LinearLayout mainLayout;
    private LoadingDialog loadingDialog;
    private ListView droppingPointListView;
    public BusDroppingAdapter adapter;
    /**
     * Read from the parcelable extra and passed on unchanged to the passenger screen; its ids and
     * date are the parameters of the points request.
     */
    AvailableBusesActivity.BusAvailModel busAvailModel;
    String bookTicketDetail;
    /**
     * The "" defaults are replaced in onCreate by getStringExtra, so these hold null when the seat
     * screen did not send them.
     */
    String totalFareAmount = "";
    String totalMargin = "";
    String totalServiceFee = "";
    /**
     * The list the adapter shows; filter clears and refills it, so it always holds a subset of
     * sDroppingArrayList, made of the same model objects.
     */
    public ArrayList<BusDroppingModel> busDroppingModelArrayList;
    private ArrayList<BusDroppingModel> sDroppingArrayList;
    String operatorId, serviceId, sourceStationID, destStationID, journeyDate;
    String sourceLocation, destLocation, selectedNoOfSeats, seatLayoutUniqueId;
    String boardingPointID, boardingPoint;
    String isAcSeat = "";
    /**
     * Raw "id^point^time" strings parsed from the reply; null when the reply's array is JSON null.
     */
    List<String> droppingPoints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_dropping_point_layout);
        final Toolbar toolbar = findViewById(R.id.my_toolbar);
        // The search field keeps the boarding screen's view id; only its hint changes here.
        final EditText searchDropping = toolbar.findViewById(R.id.search_boarding);
        searchDropping.setHint("Search dropping point");
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);
        mainLayout = findViewById(R.id.activity_money_transfer);
        droppingPointListView = findViewById(R.id.beneficiaryList);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);
        mContext = getApplicationContext();
        activity = this;
        try {
            // A missing extra leaves busAvailModel null, and the screen closes at once because
            // every request parameter comes from it.
            busAvailModel = (AvailableBusesActivity.BusAvailModel) getIntent().getParcelableExtra("aBusAvailModel");
            if (busAvailModel == null) {
                Log.e(TAG, "Extras not found");
                finish();
                return;
            }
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
            boardingPointID = getIntent().getStringExtra("boardingPointID");
            // The boarding point's name arrives under "intentOperatorName" and is sent on under
            // the same key.
            boardingPoint = getIntent().getStringExtra("intentOperatorName");
            totalFareAmount = getIntent().getStringExtra("totalSeatFareAmount");
            totalMargin = getIntent().getStringExtra("totalMargin");
            totalServiceFee = getIntent().getStringExtra("totalServiceFee");

            // The lists and adapter are created before the request starts, so getCount never meets
            // a null list.
            busDroppingModelArrayList = new ArrayList<BusDroppingModel>();
            sDroppingArrayList = new ArrayList<BusDroppingModel>();
            adapter = new BusDroppingAdapter(getApplicationContext());
            droppingPointListView.setAdapter(adapter);
            // Without a network the request is not made and the list stays empty; the user has to
            // reopen the screen to retry.
            if (appManager.isNetworkAvailable()) {
                BusDroppingList();
            } else {
                ShowSnackBar("No any internet connection found!");
            }
            // The watcher is attached after the request starts, so a search typed before the reply
            // arrives filters an empty snapshot.
            searchDropping.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String text = searchDropping.getText().toString().toLowerCase(Locale.getDefault());
                    filter(text);
                }
            });
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            e.printStackTrace();
            finish();
        }
    }

    // Requests the boarding and dropping points of the selected bus from the server
    private void BusDroppingList() {
        // The reply is kept in the task's result field, and doInBackground returns null, so
        // onPostExecute reads the field and ignores its own parameter.
        new AsyncTask<String, Integer, String>() {
            String result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }

            @Override
            protected String doInBackground(String... param) {
                try {
                    WebServices retailerServices = new WebServices(mContext);
                    result = retailerServices.AbhiBusBoardingPoints(appManager.getUserKey(), appManager.getTPin(), sourceStationID,
                            destStationID, journeyDate, operatorId, serviceId);
                } catch (Exception e) {
                    // An exception's toString begins with its class name, so a failed call matches
                    // none of the prefixes below and ends in the "Not Available" branch.
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String strFromDoInBg) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from GetDroppingPoints : " + result);
                // Checked in this order: the failure replies first, then the "100" success prefix,
                // then anything else counts as no points.
                if (result.startsWith("Error")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    return;
                } else if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    return;
                } else if (result.equals("Invalid Input")) {
                    ShowSnackBar("Invalid Input");
                    return;
                } else if (result.equals("Invalid TPin")) {
                    ShowSnackBar("Invalid TPin");
                    return;
                } else if (result.startsWith("100")) {
                    droppingPointListView.setVisibility(View.VISIBLE);
                    // The three-character "100" prefix is dropped; for "100{...}" the parser gets
                    // "{...}".
                    JsonBusDroppingPoints(result.substring(3));
                    return;
                } else {
                    droppingPointListView.setVisibility(View.GONE);
                    ShowSnackBar("Not Available Dropping Points");
                }
                super.onPostExecute(strFromDoInBg);
            }
        }.execute();
    }

    private void JsonBusDroppingPoints(String result) {
        try {
            droppingPoints = new ArrayList<>();
            JSONObject objStr = new JSONObject(result);
            // A reply without "status" throws JSONException, which is caught below and gives the
            // same "Not Available" message.
            if (objStr.getString("status").equals("success") && objStr.has("dropping_info")) {
                // Nested like boarding_info: the outer value holds an object whose own
                // "dropping_info" is the array of caret-separated strings.
                JSONObject objInfo = new JSONObject(objStr.getString("dropping_info"));
                Gson gson = new Gson();
                Type type = new TypeToken<List<String>>() {}.getType();
                // A dropping_info object without its own "dropping_info" key also throws
                // JSONException and is handled by the catch.
                droppingPoints = gson.fromJson(objInfo.getString("dropping_info"), type);
                addViewDroppingPoint();
            } else {
                ShowSnackBar("Not Available Dropping Points");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ShowSnackBar("Not Available Dropping Points");
        }
    }

    private void addViewDroppingPoint() {
        // Covers a JSON null array, which Gson reads as null, and an empty array; in both cases
        // the list and its visibility stay as they were.
        if (droppingPoints == null || droppingPoints.size() == 0) {
            ShowSnackBar("Not Available Dropping Points");
            return;
        }
        // Cleared first so that a second reply replaces the rows instead of adding duplicates
        // after them.
        busDroppingModelArrayList.clear();
        for (String droppingInfo : droppingPoints) {
            // Entry format: id^point^time. An entry without an id and a name is skipped.
            String[] droppingDetails = droppingInfo.split("\\^");
            // The caret is escaped because split takes a regex. For "12^Central^10:30" the parts
            // are id 12, point Central and time 10:30. "12^Central" and "12^Central^" both give
            // two parts, since split drops trailing empty strings, so the time stays null.
            if (droppingDetails.length < 2) {
                continue;
            }
            BusDroppingModel droppingPointModel = new BusDroppingModel();
            droppingPointModel.setDroppingId(droppingDetails[0].trim());
            droppingPointModel.setDroppingPoint(droppingDetails[1].trim());
            if (droppingDetails.length > 2) {
                droppingPointModel.setDroppingTime(droppingDetails[2].trim());
            }
            busDroppingModelArrayList.add(droppingPointModel);
        }
        // Snapshot of the full list for filter()
        sDroppingArrayList.clear();
        // The snapshot is taken after the parse, so any search text typed earlier is not applied
        // to the new rows until the next edit.
        sDroppingArrayList.addAll(busDroppingModelArrayList);
        droppingPointListView.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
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

    /**
     * Reads busDroppingModelArrayList live, so each change to that list must be followed by
     * notifyDataSetChanged on the main thread.
     */
    public class BusDroppingAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;

        BusDroppingAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return busDroppingModelArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return busDroppingModelArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = inflater.inflate(R.layout.bus_dropping_item_list_layout, parent, false);
            }
            BusDroppingModel droppingModel = busDroppingModelArrayList.get(position);
            // The row's model is kept on the view so a recycled row opens the point it shows now.
            v.setTag(droppingModel);
            TextView droppingPointText = v.findViewById(R.id.dropping_point);
            TextView droppingTimeText = v.findViewById(R.id.dropping_time);
            droppingPointText.setText(droppingModel.getDroppingPoint());
            if (droppingModel.getDroppingTime() != null && !droppingModel.getDroppingTime().isEmpty()) {
                droppingTimeText.setVisibility(View.VISIBLE);
                droppingTimeText.setText(droppingModel.getDroppingTime());
            } else {
                droppingTimeText.setVisibility(View.GONE);
            }
            // The listener is set again on each bind, but it reads the model from the tag rather
            // than from position, so a recycled view opens its current point.
            v.setOnClickListener(v1 -> {
                BusDroppingModel dropping = (BusDroppingModel) v1.getTag();
                appManager.hideSoftKeyBoard(BusDroppingPointActivity.this);
                Intent passengerPage = new Intent(BusDroppingPointActivity.this, BusPassengerDetailsActivity.class);
                passengerPage.putExtra("bookTicketDetail", bookTicketDetail);
                passengerPage.putExtra("selectedNoOfSeats", selectedNoOfSeats);
                passengerPage.putExtra("seatLayoutUniqueId", seatLayoutUniqueId);
                passengerPage.putExtra("isAcSeat", isAcSeat);
                passengerPage.putExtra("aBusAvailModel", busAvailModel);
                passengerPage.putExtra("sourceLocation", sourceLocation);
                passengerPage.putExtra("destLocation", destLocation);
                passengerPage.putExtra("boardingPointID", boardingPointID);
                passengerPage.putExtra("intentOperatorName", boardingPoint);
                // The id and name come from the tapped model, next to the boarding point chosen on
                // the screen before.
                passengerPage.putExtra("droppingPointID", dropping.getDroppingId());
                passengerPage.putExtra("droppingPoint", dropping.getDroppingPoint());
                passengerPage.putExtra("totalSeatFareAmount", totalFareAmount);
                passengerPage.putExtra("totalMargin", totalMargin);
                passengerPage.putExtra("totalServiceFee", totalServiceFee);
                startActivity(passengerPage);
            });
            return v;
        }
    }

    /**
     * Built only by addViewDroppingPoint; id and point are always set and trimmed, while the time
     * stays null for two-part entries, which getView hides.
     */
    private class BusDroppingModel {
        String droppingPoint;
        String droppingTime;
        String droppingId;

        public String getDroppingId() {
            return droppingId;
        }

        public void setDroppingId(String droppingId) {
            this.droppingId = droppingId;
        }

        public String getDroppingPoint() {
            return droppingPoint;
        }

        public void setDroppingPoint(String droppingPoint) {
            this.droppingPoint = droppingPoint;
        }

        public String getDroppingTime() {
            return droppingTime;
        }

        public void setDroppingTime(String droppingTime) {
            this.droppingTime = droppingTime;
        }
    }

    /**
     * The match is case-insensitive, and the text is lowercased here as well, so callers can pass
     * raw text. Example: "cent" keeps "Central Bus Stand" and "Old Central" and drops "Airport".
     * An empty string restores every point from the snapshot in its original order.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        busDroppingModelArrayList.clear();
        if (charText.length() == 0) {
            busDroppingModelArrayList.addAll(sDroppingArrayList);
        } else {
            for (BusDroppingModel wp : sDroppingArrayList) {
                // getDroppingPoint is never null here, because each model gets a point from the
                // second part of its entry.
                if (wp.getDroppingPoint().toLowerCase(Locale.getDefault()).contains(charText)) {
                    busDroppingModelArrayList.add(wp);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    // To display snack bar
    private void ShowSnackBar(String message) {
        // Anchored to the root layout found in onCreate, so it must not run before setContentView
        // and the lookup of mainLayout.
        Snackbar snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        View snackBarView = snackbar.getView();
        TextView tv = snackBarView.findViewById(R.id.snackbar_text);
        tv.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }
}
