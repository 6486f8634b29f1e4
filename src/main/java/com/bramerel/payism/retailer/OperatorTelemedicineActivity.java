/*
 * Lists the telemedicine products a retailer can sell and sends the chosen one back to the
 * telemedicine screen by broadcast. onCreate builds a fixed list of plans and parses the product
 * JSON in AppManager.Products. It then copies the entries in the Telemedicine category into the
 * list the adapter shows. Rows and selections are joined to their plan by ProdKey. Tapping a row
 * broadcasts the product and plan and closes the screen. Leaving by back or up instead broadcasts
 * a destroy flag, but only when the Direct extra is "Yes".
 */
package com.bramerel.payism.retailer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OperatorTelemedicineActivity extends AppCompatActivity {

    private Toolbar myToolbar;
    private AppManager appManager;
    private ListView operatorListView;
    private OperatorAdapter adapter;
    private String TAG="OperatorActivity ";
    /**
     * productArrayList holds every parsed product; arrayList holds only the Telemedicine subset,
     * and both the rows and the click positions index into it.
     */
    private ArrayList<Products> arrayList,productArrayList;
    /**
     * Fixed plan details keyed by ProdKey, filled once in onCreate.
     */
    private ArrayList<Plans> manualPlans;
    /**
     * Starts empty so that the equals check in finishPrevious has a non-null value when no Direct
     * extra was sent.
     */
    private String direct="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.bramerel.payism.R.layout.activity_operator_telemedicine);
        myToolbar = (Toolbar) findViewById(com.bramerel.payism.R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The extra is read only when present, so direct keeps its empty default instead of
        // becoming null.
        if(getIntent().getStringExtra("Direct")!=null) {
            direct = getIntent().getStringExtra("Direct");
        }
        operatorListView = (ListView) findViewById(com.bramerel.payism.R.id.operatorList);
        appManager = new AppManager(getApplicationContext());
        // Plans are built before the adapter exists so that every row lookup can find them.
        manualPlans = new ArrayList<>();
        setPlansByManual();
        // Both product lists must exist before the parsing and filtering below add to them.
        arrayList = new ArrayList<>();
        productArrayList = new ArrayList<>();
        adapter = new OperatorAdapter(getApplicationContext());
        operatorListView.setAdapter(adapter);
        operatorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row position is used directly as an index into arrayList, which is the
                // adapter's data.
                broadCastActivityBySwitch(i);
            }
        });
        // Parsing must run before filtering, because the filter reads productArrayList and then
        // tells the adapter to redraw.
        GetOperatorsFromJSON(AppManager.Products);
        setTelemedicineOperators();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen like back does and sends the destroy broadcast
        // when direct is "Yes".
        if (item.getItemId() == android.R.id.home) {
            finish();
            finishPrevious();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Appends one Products object per array element, copying nine string fields. getString coerces
     * numbers, so a ProdKey of 7108 is stored as "7108". A missing key or malformed JSON throws,
     * the error is logged, and entries parsed before the failure stay in the list.
     */
    private void GetOperatorsFromJSON(String json) {
        try {
            Log.w(TAG, "GetOperatorsFromJSON " + json);
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Products prodes = new Products();
                prodes.setProdKey(jsonObject.getString("ProdKey"));
                prodes.setOurProdCode(jsonObject.getString("OurProdCode"));
                prodes.setProdName(jsonObject.getString("ProdName"));
                prodes.setProdSource(jsonObject.getString("ProdSource"));
                prodes.setAddedOn(jsonObject.getString("AddedOn"));
                prodes.setIsActive(jsonObject.getString("IsActive"));
                prodes.setProdType(jsonObject.getString("ProdType"));
                prodes.setProdCategory(jsonObject.getString("ProdCategory"));
                prodes.setProductMajor(jsonObject.getString("ProductMajor"));
                productArrayList.add(prodes);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error when GetOperatorsFromJSON " + e.toString());

        }
    }


    /**
     * Rows come from arrayList. Price, earnings, description, validity and type are joined by
     * ProdKey against manualPlans. A product with no matching plan shows only its name.
     */
    private class OperatorAdapter extends BaseAdapter {
        /**
         * These fields are reassigned on every getView call, so they always refer to the views of
         * the row drawn last.
         */
        TextView mrp,earnings,planName,planDesc,validity,planType;
        LayoutInflater inflater;
        public OperatorAdapter(Context context) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int pos) {
            return arrayList.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            // Every row reports the same id, 0.
            return 0;
        }

        @Override
        public View getView(int pos, View child, ViewGroup parent) {
            try {
                if (child == null) {
                    // A recycled row is reused as is; only a missing view is inflated, and it is
                    // not attached to a parent.
                    child = inflater.inflate(com.bramerel.payism.R.layout.operator_telemedicine_item_layout, null);
                }
                mrp = (TextView) child.findViewById(com.bramerel.payism.R.id.mrp);
                earnings = (TextView) child.findViewById(com.bramerel.payism.R.id.earnings);
                planName = (TextView) child.findViewById(com.bramerel.payism.R.id.planName);
                planDesc = (TextView) child.findViewById(com.bramerel.payism.R.id.planDesc);
                validity = (TextView) child.findViewById(com.bramerel.payism.R.id.validity);
                planType = (TextView) child.findViewById(com.bramerel.payism.R.id.planType);
                planName.setText(arrayList.get(pos).getProdName());
                // All plan fields are cleared first, because a recycled row may still show the
                // previous product's plan.
                mrp.setText("");
                earnings.setText("");
                planDesc.setText("");
                validity.setText("");
                planType.setText("");
                // Linear search in which the first plan with an equal ProdKey fills the row.
                // Example: product key "7109" matches the second plan, which shows the rs string
                // with 525 and earnings of 100.
                for (int i = 0; i < manualPlans.size(); i++) {
                    if (manualPlans.get(i).getProdKey().equals(arrayList.get(pos).getProdKey())) {
                        mrp.setText(getString(com.bramerel.payism.R.string.rs) + " " + manualPlans.get(i).getPlanRate());
                        earnings.setText("Earnings:" + getString(com.bramerel.payism.R.string.rs) + " " + manualPlans.get(i).getEarnings());
                        planDesc.setText(manualPlans.get(i).getDesc());
                        // Html.fromHtml renders the markup, so the row reads "Validity - 12
                        // Months" with the label in bold.
                        validity.setText(Html.fromHtml("<b>Validity</b> - " + manualPlans.get(i).getValidity()));
                        planType.setText(Html.fromHtml("<b>Plan Type</b> - " + manualPlans.get(i).getPlanType()));
                        break;
                    }
                }
                return  child;
            } catch (Exception e) {
                // If drawing a row fails, the error is logged and null is returned for that row.
                Log.e(TAG, "Error in Operator Adpater - getView : " + e.toString());
               
            }
            return null;
        }
    }

    /**
     * Sends the chosen product's name and key to the TelemedicineActivity broadcast action, then
     * closes this screen. If a plan matches the key, its earnings, rate, description, validity and
     * type are added as well. With no match, only operatorName and prodKey are sent.
     */
    private void broadCastActivityBySwitch(int position) {
        Intent intentBroadCast = new Intent(TelemedicineActivity.BroadCastAction);
        intentBroadCast.putExtra("operatorName", arrayList.get(position).getProdName());
        intentBroadCast.putExtra("prodKey", arrayList.get(position).getProdKey());
        for (int i = 0; i < manualPlans.size(); i++) {
            if (manualPlans.get(i).getProdKey().equals(arrayList.get(position).getProdKey())) {
                Plans planSelected = manualPlans.get(i);
                intentBroadCast.putExtra("Earnings", planSelected.getEarnings());
                intentBroadCast.putExtra("PlanRate", planSelected.getPlanRate());
                intentBroadCast.putExtra("Desc", planSelected.getDesc());
                intentBroadCast.putExtra("Validity", planSelected.getValidity());
                intentBroadCast.putExtra("PlanType",planSelected.getPlanType());
                break;
            }
        }
        sendBroadcast(intentBroadCast);
        finish();
    }

    private void setTelemedicineOperators() {
        for (int j = 0; j < productArrayList.size(); j++) {
            Products prodes = productArrayList.get(j);
            // Only the exact category string "Telemedicine" passes this check.
            if (prodes.getProdCategory().equals("Telemedicine")) {
                arrayList.add(prodes);
            }
        }
        // The adapter is told to redraw because arrayList changed after the adapter was attached.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // The destroy broadcast goes out before the default back handling finishes the activity.
        finishPrevious();
        super.onBackPressed();
    }

    private void finishPrevious() {
        if (!direct.equals("Yes")) {
            return;
        }
        // This uses the same action as a selection but carries only the flag extra "destroy", with
        // no product fields.
        Intent intentBroadCast = new Intent(TelemedicineActivity.BroadCastAction);
        intentBroadCast.putExtra("flag", "destroy");
        sendBroadcast(intentBroadCast);
    }

    /**
     * Holder for one plan's display text; every value is a string, including rate and earnings.
     */
    private class Plans{
        String ProdKey, PlanName, Earnings, PlanRate, Desc, Validity,PlanType;

        public void setDesc(String desc) {
            Desc = desc;
        }

        public void setEarnings(String earnings) {
            Earnings = earnings;
        }

        public void setPlanName(String planName) {
            PlanName = planName;
        }

        public void setPlanRate(String planRate) {
            PlanRate = planRate;
        }

        public void setPlanType(String planType){
            PlanType=planType;
        }

        public void setProdKey(String prodKey) {
            ProdKey = prodKey;
        }

        public void setValidity(String validity) {
            Validity = validity;
        }

        public String getDesc() {
            return Desc;
        }

        public String getEarnings() {
            return Earnings;
        }

        public String getPlanName() {
            return PlanName;
        }

        public String getPlanRate() {
            return PlanRate;
        }

        public String getPlanType(){
            return PlanType;
        }

        public String getProdKey() {
            return ProdKey;
        }

        public String getValidity() {
            return Validity;
        }
    }

    private void setPlansByManual() {
        // Fills manualPlans with three plans, for product keys 7108, 7109 and 7110. A new Plans
        // object is created before each set of values because the list keeps references. Reusing
        // one object would make every entry show the last plan.
        Plans plansBean = new Plans();
        plansBean.setProdKey("7108");
        plansBean.setPlanName("Health Guard 1");
        plansBean.setEarnings("50");
        plansBean.setPlanRate("179");
        plansBean.setDesc("Unlimited teleconsultation by Swiss Certified doctors for ONE member.\n" +
                "Save Upto INR 1000/- on health expenses.");
        plansBean.setValidity("12 Months");
        plansBean.setPlanType("Individual");
        manualPlans.add(plansBean);

        plansBean = new Plans();
        plansBean.setProdKey("7109");
        plansBean.setPlanName("Health Guard 2");
        plansBean.setEarnings("100");
        plansBean.setPlanRate("525");
        plansBean.setDesc("Unlimited teleconsultation by Swiss Certified doctors for ONE member.\n" +
                "One FREE Health check-up covering 61 vitals tests/8 test profiles.\n" +
                "Save Upto INR 4,300/- on health expenses.");
        plansBean.setValidity("12 Months");
        plansBean.setPlanType("Individual");

        manualPlans.add(plansBean);

        plansBean = new Plans();
        plansBean.setProdKey("7110");
        plansBean.setPlanName("Health Guard 3");
        plansBean.setEarnings("125");
        plansBean.setPlanRate("600");
        plansBean.setDesc("Unlimited teleconsultation by Swiss Certified doctors for TWO members.\n" +
                "One FREE Health check-up covering 61 vitals tests/8 test profiles.\n" +
                "Save Upto INR 4,300/- on health expenses.");
        plansBean.setValidity("12 Months");
        plansBean.setPlanType("Individual");
        manualPlans.add(plansBean);
    }

}
