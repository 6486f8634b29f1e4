/*
 * Lets the user pick an operator for one payment type and sends the choice back to the screen that
 * asked for it. onCreate reads the intent extras, picks a list or a grid, parses the product JSON
 * held in AppManager.Products into productArrayList, and then runs one set…Operators method chosen
 * by the "Paid" extra. That method copies the matching products into arrayList, which backs
 * OperatorAdapter. Tapping a row broadcasts the operator name and prodKey to the action of the
 * screen named by the "Activity" extra and closes this one. When "Direct" is "Yes", leaving by the
 * Up arrow or the back key instead broadcasts a "destroy" flag to that screen.
 */
package com.bramerel.payism.retailer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.OperatorImageSwitcher;
import com.bramerel.payism.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OperatorActivity extends AppCompatActivity {
    private String TAG = "OperatorActivity ";
    private GridView operatorGridView;
    private ListView operatorListView;
    /**
     * arrayList holds only the filtered products on screen, so row positions index it directly;
     * productArrayList holds every product parsed from the JSON.
     */
    private ArrayList<Products> arrayList, productArrayList;
    private OperatorAdapter adapter;
    private AppManager appManager;
    /**
     * Value of the "Paid" extra, which selects the filter in showOperatorBySwitch.
     */
    private String forWhat;
    /**
     * Value of the "Activity" extra, which selects the broadcast action used on selection and in
     * finishPrevious.
     */
    private String activityName;
    private Toolbar myToolbar;
    /**
     * Starts as an empty string rather than null, so the equals call in finishPrevious works when
     * no "Direct" extra was sent.
     */
    private String direct = "";
    /**
     * Stays "Grid" unless a "ListType" extra is supplied; getView compares against this value to
     * choose which half of the row layout to fill.
     */
    private String ListType = "Grid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operator);
        myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        if (getIntent().getExtras() != null) {
            activityName = getIntent().getStringExtra("Activity");
            forWhat = getIntent().getStringExtra("Paid");
            // Overwrites the default only when the extra exists, keeping direct non-null.
            if (getIntent().getStringExtra("Direct") != null) {
                direct = getIntent().getStringExtra("Direct");
            }
        }
        operatorGridView = findViewById(R.id.operatorGridList);
        operatorListView = findViewById(R.id.operatorList);
        appManager = new AppManager(getApplicationContext());
        arrayList = new ArrayList<>();
        productArrayList = new ArrayList<>();
        // One adapter serves whichever view is used below, and both read the same arrayList.
        adapter = new OperatorAdapter(getApplicationContext());
        // The presence of the extra, not its value, selects the ListView; without it the grid
        // stays visible and the list is hidden.
        if (getIntent().getStringExtra("ListType") != null) {
            ListType = getIntent().getStringExtra("ListType");
            operatorListView.setAdapter(adapter);
            operatorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position is passed straight through because it indexes arrayList, the
                    // same list the adapter draws.
                    broadCastActivityBySwitch(activityName, position);
                }
            });
            operatorGridView.setVisibility(View.GONE);
            operatorListView.setVisibility(View.VISIBLE);
        } else {
            operatorGridView.setAdapter(adapter);
            operatorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    broadCastActivityBySwitch(activityName, position);
                }
            });
            operatorListView.setVisibility(View.GONE);
        }
        Log.e(TAG, "onCreate: ListType " + ListType);
        // Parsing must come before the filter call, since every set…Operators method reads
        // productArrayList.
        GetOperatorsFromJSON(AppManager.Products);
        // A "Paid" value that matches no case leaves arrayList empty, so the screen shows no
        // operators.
        showOperatorBySwitch(forWhat);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes this screen and, when opened directly, also tells the previous
        // screen to close.
        if (item.getItemId() == android.R.id.home) {
            finish();
            finishPrevious();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each array element must carry all nine keys, because getString throws on a missing one. The
     * catch below then stops the loop, so products parsed before the bad element are kept and
     * later ones are dropped.
     */
    private void GetOperatorsFromJSON(String jsonData) {
        Products operatorsModal;
        try {
            JSONObject jsonObject;
            Log.w(TAG, "GetOperatorsFromJSON " + jsonData);
            JSONArray jsonArray = new JSONArray(jsonData);
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                operatorsModal = new Products();
                operatorsModal.setProdKey(jsonObject.getString("ProdKey"));
                operatorsModal.setOurProdCode(jsonObject.getString("OurProdCode"));
                operatorsModal.setProdName(jsonObject.getString("ProdName"));
                operatorsModal.setProdSource(jsonObject.getString("ProdSource"));
                operatorsModal.setAddedOn(jsonObject.getString("AddedOn"));
                operatorsModal.setIsActive(jsonObject.getString("IsActive"));
                operatorsModal.setProdType(jsonObject.getString("ProdType"));
                operatorsModal.setProdCategory(jsonObject.getString("ProdCategory"));
                operatorsModal.setProductMajor(jsonObject.getString("ProductMajor"));
                productArrayList.add(operatorsModal);
            }
        } catch (Exception ee) {
            Log.e(TAG, "Error when GetOperatorsFromJSON " + ee.toString());
        }
    }


    private void showOperatorBySwitch(String toWho) {
        Log.i(TAG, "showOperatorBySwitch: " + toWho);
        // Each case appends to arrayList, so the result depends on this running only once, from
        // onCreate.
        switch (toWho) {
            case "Prepaid-Topup":
                setPrepaidTopupOperators();
                break;
            case "Prepaid-Special":
                setPrepaidSpecialOperators();
                break;
            case "Postpaid":
                setPospaidOperators();
                break;
            case "DTH":
                setDTHOperators();
                break;
            case "Utility":
                setUtilitiesOperators();
                break;
            case "DataCard":
                setDataCardOperators();
                break;
            case "Landline":
                setLandlineOperators();
                break;
            case "GasBill":
                setGasBillOperators();
                break;
            case "WaterBill":
                setWaterBillOperators();
                break;
            case "Internet":
                setInternetOperators();
                break;
            case "Insurance":
                setInsuranceOperators();
                break;
            case "Telemedicine":
                setTelemedicineOperators();
                break;
        }
    }

    /**
     * The parameter receives activityName, not the "Paid" value held in the field of the same
     * name; it maps the requesting screen to the broadcast action that screen listens for.
     */
    private void broadCastActivityBySwitch(String forWhat, int selectedPos) {
        Intent intent = null;
        switch (forWhat) {
            case "Mobile":
                intent = new Intent(MobileRechargeActivity.BroadCastAction);
                break;
            case "DTH":
                intent = new Intent(DthRechargeActivity.BroadCastAction);
                break;
            case "Utility":
                intent = new Intent(ElectricityActivity.BroadCastAction);
                break;
            case "DataCard":
                intent = new Intent(DataCardActivity.BroadCastAction);
                break;
            case "Landline":
                intent = new Intent(LandlineActivity.BroadCastAction);
                break;
            case "GasBill":
                intent = new Intent(GasBillActivity.BroadCastAction);
                break;
            case "WaterBill":
                intent = new Intent(WaterBillActivity.BroadCastAction);
                break;
            case "Internet":
                intent = new Intent(InternetActivity.BroadCastAction);
                break;
            case "Insurance":
                intent = new Intent(InsuranceActivity.BroadCastAction);
                break;
            case "Telemedicine":
                intent = new Intent(TelemedicineActivity.BroadCastAction);
                break;
        }
        // selectedPos is a row position, so it indexes the filtered arrayList rather than
        // productArrayList.
        intent.putExtra("operatorName", arrayList.get(selectedPos).getProdName());
        intent.putExtra("prodKey", arrayList.get(selectedPos).getProdKey());
        sendBroadcast(intent);
        // Closes this screen after the broadcast so the user returns to the screen that received
        // the selection.
        finish();
    }

    private void setPrepaidTopupOperators() {
        for (int i = 0; i < productArrayList.size(); i++) {
            Products products = productArrayList.get(i);
            // All three fields must match exactly and case-sensitively; for example, ProdType
            // "topup" with ProdCategory "MobilePrepaid" and ProductMajor "Recharge" is listed, but
            // "Topup" is not.
            if (products.getProdType().equals("topup") && products.getProdCategory().equals("MobilePrepaid") && products.getProductMajor().equals("Recharge")) {
                arrayList.add(products);
            }
        }
        // Tells the bound view to reread arrayList now that it has been filled.
        adapter.notifyDataSetChanged();
    }

    private void setPrepaidSpecialOperators() {
        for (int i = 0; i < productArrayList.size(); i++) {
            Products products = productArrayList.get(i);
            if (products.getProdType().equals("special") && products.getProdCategory().equals("MobilePrepaid") && products.getProductMajor().equals("Recharge")) {
                arrayList.add(products);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void setPospaidOperators() {
        for (int i = 0; i < productArrayList.size(); i++) {
            Products products = productArrayList.get(i);
            if (products.getProdType().equals("bill") && products.getProdCategory().equals("MobilePostpaid") && products.getProductMajor().equals("Recharge")) {
                arrayList.add(products);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void setDTHOperators() {
        for (int i = 0; i < productArrayList.size(); i++) {
            Products products = productArrayList.get(i);
            if (products.getProdType().equals("dth") && products.getProdCategory().equals("DTH") && products.getProductMajor().equals("Recharge")) {
                arrayList.add(products);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void setUtilitiesOperators() {
        for (int i = 0; i < productArrayList.size(); i++) {
            Products products = productArrayList.get(i);
            // Electricity is the only filter that also checks IsActive: any value other than "0"
            // passes, including an empty string.
            if (products.getProdType().equals("electricity") && !products.getIsActive().equals("0")) {
                arrayList.add(products);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void setDataCardOperators() {
        for (int i = 0; i < productArrayList.size(); i++) {
            Products products = productArrayList.get(i);
            if (products.getProdType().equals("topup") && products.getProdCategory().equals("MobilePrepaid") && products.getProductMajor().equals("Recharge")) {
                arrayList.add(products);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void setLandlineOperators() {
        for (int i = 0; i < productArrayList.size(); i++) {
            Products products = productArrayList.get(i);
            // The landline, gas bill, water bill, internet and insurance filters test ProdType
            // alone.
            if (products.getProdType().equals("landline")) {
                arrayList.add(products);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void setGasBillOperators() {
        for (int i = 0; i < productArrayList.size(); i++) {
            Products products = productArrayList.get(i);
            if (products.getProdType().equals("gasbill")) {
                arrayList.add(products);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void setWaterBillOperators() {
        for (int i = 0; i < productArrayList.size(); i++) {
            Products products = productArrayList.get(i);
            if (products.getProdType().equals("waterbill")) {
                arrayList.add(products);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void setInternetOperators() {
        for (int i = 0; i < productArrayList.size(); i++) {
            Products products = productArrayList.get(i);
            if (products.getProdType().equals("internet")) {
                arrayList.add(products);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void setInsuranceOperators() {
        for (int i = 0; i < productArrayList.size(); i++) {
            Products products = productArrayList.get(i);
            if (products.getProdType().equals("insurance")) {
                arrayList.add(products);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void setTelemedicineOperators() {
        for (int i = 0; i < productArrayList.size(); i++) {
            Products products = productArrayList.get(i);
            // Telemedicine products are matched on ProdCategory rather than ProdType.
            if (products.getProdCategory().equals("Telemedicine")) {
                arrayList.add(products);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // The destroy broadcast is sent before the default back handling finishes this screen.
        finishPrevious();
        super.onBackPressed();
    }

    private void finishPrevious() {
        // Only screens opened with "Direct" set to "Yes" notify the previous screen; otherwise
        // leaving does nothing extra.
        if (!direct.equals("Yes")) {
            return;
        }
        Intent intent = null;
        switch (activityName) {

            case "DTH":
                intent = new Intent(DthRechargeActivity.BroadCastAction);
                break;
            case "Utility":
                intent = new Intent(ElectricityActivity.BroadCastAction);
                break;
            case "DataCard":
                intent = new Intent(DataCardActivity.BroadCastAction);
                break;
            case "Landline":
                intent = new Intent(LandlineActivity.BroadCastAction);
                break;
            case "GasBill":
                intent = new Intent(GasBillActivity.BroadCastAction);
                break;
            case "WaterBill":
                intent = new Intent(WaterBillActivity.BroadCastAction);
                break;
            case "Internet":
                intent = new Intent(InternetActivity.BroadCastAction);
                break;
            case "Insurance":
                intent = new Intent(InsuranceActivity.BroadCastAction);
                break;
            case "Telemedicine":
                intent = new Intent(TelemedicineActivity.BroadCastAction);
                break;
        }
        // The "flag" extra set to "destroy" separates this broadcast from a selection, which
        // carries operatorName and prodKey instead.
        intent.putExtra("flag", "destroy");
        sendBroadcast(intent);
    }

    /**
     * Reads the outer arrayList directly, so the row count always follows the current filter
     * result.
     */
    private class OperatorAdapter extends BaseAdapter {
        /**
         * These fields hold the views of whichever row is being bound and are reassigned on every
         * getView call.
         */
        TextView operatorName;
        ImageView operatroImage;
        LinearLayout gridTypeLayout, listTypeLayout;
        LayoutInflater inflater;

        public OperatorAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return arrayList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are not used here: the click listeners work from positions.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                View v = convertView;
                // A recycled row is reused as is; a new row is inflated only when none is offered.
                if (v == null) {
                    v = inflater.inflate(R.layout.operator_item_layout, null);
                }
                gridTypeLayout = v.findViewById(R.id.forGridLayout);
                listTypeLayout = v.findViewById(R.id.forListLayout);
                // The row layout holds both a grid section and a list section, and the unused one
                // is hidden. ListType does not change after onCreate, so a recycled row always has
                // the same section hidden.
                if (ListType.equals("Grid")) {
                    operatroImage = v.findViewById(R.id.operator_image);
                    operatorName = v.findViewById(R.id.operator_name);
                    listTypeLayout.setVisibility(View.GONE);
                } else {
                    operatroImage = v.findViewById(R.id.operator_image1);
                    operatorName = v.findViewById(R.id.operator_name1);
                    gridTypeLayout.setVisibility(View.GONE);
                }
                operatorName.setText(arrayList.get(position).getProdName());
                // The icon is looked up by the product name, the same text shown beside it.
                operatroImage.setImageDrawable(new OperatorImageSwitcher(getApplicationContext()).GetOperatorImage(arrayList.get(position).getProdName()));
                return v;
            } catch (Exception ee) {
                // If binding fails, the error is logged and the method falls through to return
                // null.
                Log.e(TAG, "Error in Operator Adpater - getView : " + ee.toString());
            }
            return null;
        }
    }

}
