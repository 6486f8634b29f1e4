/*
 * Shows the plans of one named group in a list and hands a tapped plan back through a broadcast.
 * onCreateView filters the shared AppManager.planTypesList down to entries whose plan name equals
 * the "name" argument and stores them in planTypeArrayList. It then binds that list to the inner
 * PlansAdapter, which reads it by index for every row. A tap takes the row's PlanType, trims a
 * trailing ".0" from the amount with removeDot, broadcasts the plan fields under
 * MobileRechargeActivity.BroadCastAction, then finishes the host activity. GetPlanDetailsFromJSON
 * separately turns JSON array text into PlanDetails objects.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlansFragment extends Fragment {

    private String TAG = "PlansFragment ";
    private ListView listView;
    Activity activity;

    private PlansAdapter adapter;
    /**
     * Rows the adapter shows, rebuilt in each onCreateView as a filtered list of references taken
     * from planTypeArrayListMain.
     */
    private ArrayList<PlanType> planTypeArrayList;
    /**
     * Holds a reference to the shared AppManager list itself, not a copy of it.
     */
    private ArrayList<PlanType> planTypeArrayListMain;
    private Integer mainPosition;
    private LinearLayout noPlansLayout;
    private String name;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            mainPosition = getArguments().getInt("position");
        }

        name = getArguments().getString("name");

        activity = getActivity();

        View layoutViewPager = inflater.inflate(R.layout.fragment_plans, container, false);
        noPlansLayout = layoutViewPager.findViewById(R.id.noPlans);
        listView = layoutViewPager.findViewById(R.id.plansListView);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes through the adapter, which indexes planTypeArrayList, so the
                // tapped position maps onto the filtered list rather than the shared one.
                PlanType planType = (PlanType) adapter.getItem(position);
                // Only the amount passes through removeDot; talktime is sent as stored, so a
                // talktime held as the text "null" is sent as "null" even though the row displays
                // it as 0.
                sendAmountToMobileActivity(removeDot(planType.getAmount()), planType.getPlanCode(), planType.getPlanDescription(), planType.getValidityInDays(), planType.getStringTalktime(), planType.getSpecial());
                // The broadcast goes out before finish, so the chosen plan is already sent when
                // this screen closes.
                activity.finish();
            }
        });


        planTypeArrayListMain = AppManager.planTypesList;
        planTypeArrayList = new ArrayList<>();

        // Exact, case-sensitive match on plan name; if name is null, String.equals returns false
        // for every entry and the list stays empty.
        for (int i = 0; i < planTypeArrayListMain.size(); i++) {
            if(planTypeArrayListMain.get(i).getPlanName().equals(name)){
                planTypeArrayList.add(planTypeArrayListMain.get(i));
            }
        }
        // The inflater is built from the application context, and getView then uses that inflater
        // for every row.
        adapter = new PlansAdapter(activity.getApplicationContext());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        return layoutViewPager;
    }

    /**
     * Parses JSON array text into PlanDetails. Every field is read with getString, which throws on
     * a missing key; the catch then logs the error and returns only the plans completed before the
     * failing element. Text that is not a JSON array yields an empty list.
     */
    private ArrayList<PlanDetails> GetPlanDetailsFromJSON(String result) {
        ArrayList<PlanDetails> planList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                PlanDetails planDetails = new PlanDetails();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                planDetails.setId(jsonObject.getString("id"));
                planDetails.setOperatorId(jsonObject.getString("operatorId"));
                planDetails.setCircleId(jsonObject.getString("circleId"));
                planDetails.setPlanType(jsonObject.getString("planType"));
                // A planCode that arrives as the text "null" is stored as an empty string, while
                // the other fields keep whatever text getString returns.
                if (jsonObject.getString("planCode").equals("null"))
                    planDetails.setPlanCode("");
                else
                    planDetails.setPlanCode(jsonObject.getString("planCode"));

                planDetails.setAmount(jsonObject.getString("amount"));
                planDetails.setTalktime(jsonObject.getString("talktime"));
                planDetails.setValidity(jsonObject.getString("validity"));
                planDetails.setPlanName(jsonObject.getString("planName"));
                planDetails.setPlanDescription(jsonObject.getString("planDescription"));
                planDetails.setIsPopular(jsonObject.getString("isPopular"));
                planDetails.setIsPromoted(jsonObject.getString("isPromoted"));
                planDetails.setIsHidden(jsonObject.getString("isHidden"));
                planList.add(planDetails);

            }
        } catch (Exception e) {
            Log.e(TAG, "Error while GetPlanDetailsFromJSON : " + e.toString());
        }
        return planList;
    }

    /**
     * Reads the outer planTypeArrayList on every call, so it always reflects the list the fragment
     * currently holds.
     */
    private class PlansAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        PlansAdapter(Context context) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return planTypeArrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return planTypeArrayList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so a row can only be identified by its position.
            return 0;
        }


        /**
         * These views are shared across calls and looked up again in each getView, so they refer
         * only to the row currently being filled.
         */
        TextView planCode, amount, description, validity, talktime;

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            try {
                PlanType planType = planTypeArrayList.get(i);
                // A recycled row view is reused as it is, and the findViewById lookups below run
                // on every call because no holder is attached to the view.
                if (view == null) {
                    view = inflater.inflate(R.layout.plans_layout, null);
                }
                planCode = view.findViewById(R.id.planCode);
                amount = view.findViewById(R.id.talk_amount);
                description = view.findViewById(R.id.talkDescription);
                validity = view.findViewById(R.id.validity);
                talktime = view.findViewById(R.id.talkTime);

                planCode.setText(planType.getPlanCode());
                // The amount follows the rs string resource, and a trailing ".0" is dropped first,
                // so an amount of "199.0" is shown as the rs text followed by 199.
                amount.setText(String.format("%s %s", getString(R.string.rs), removeDot(planType.getAmount())));
                description.setText(planType.getPlanDescription());
                validity.setText(String.format("Validity: %s day(s)", planType.getValidityInDays()));
                // A talktime stored as the text "null" is shown as 0; any other value goes through
                // removeDot, so "10.0" is shown as 10.
                if (planType.getStringTalktime().equals("null"))
                    talktime.setText(String.format("Talktime:  %s %s", getString(R.string.rs), "0"));
                else
                    talktime.setText(String.format("Talktime:  %s %s", getString(R.string.rs), removeDot(planType.getStringTalktime())));

                return view;
            } catch (Exception e) {
                Log.e(TAG, " Error while PlansAdapter (getView) : " + e.toString());
                return null;
            }
        }
    }

    /**
     * Drops the fraction only when the text after the last dot is exactly "0". "10.0" becomes
     * "10", but "10.00" and "10.5" stay unchanged, and text without a dot is returned as it is. A
     * null amount throws at contains.
     */
    private String removeDot(String amount) {
        if (amount.contains(".")) {
            if (amount.substring(amount.lastIndexOf(".") + 1).equals("0")) {
                amount = amount.substring(0, amount.lastIndexOf("."));
            }
        }
        return amount;
    }

    /**
     * Puts each plan field under a fixed extra key, such as "addAmount" for the amount, so a
     * receiver must read these exact key names.
     */
    private void sendAmountToMobileActivity(String amount, String planCode, String desc, String validity, String talkTime, String special) {
        Intent intent = new Intent(MobileRechargeActivity.BroadCastAction);
        intent.putExtra("addAmount", amount);
        intent.putExtra("plancode", planCode);
        intent.putExtra("desc", desc);
        intent.putExtra("validity", validity);
        intent.putExtra("talktime", talkTime);
        intent.putExtra("special", special);
        activity.sendBroadcast(intent);
    }
}
