/*
 * Shows the result of a transfer as a full-screen dialog built from four string arguments that
 * onCreate copies into fields. onCreateView uses those fields to fill either the success panel or
 * the failure panel, turning "_SEP_"-separated response text into HTML line breaks. The done, OK
 * and close controls all call broadcastMainActivity. That method relies on the activity field set
 * in onAttach, so the fragment must be attached to an Activity before any of them is tapped.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bramerel.payism.R;

import java.util.ArrayList;
import java.util.List;

public class PwTransferStatus extends DialogFragment {

    private String RechargeStatus, ResponseResult, AccountNumber, Amount;
    String TAG = getClass().getSimpleName();
    Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Drops the default dialog frame so the layout's own DialogTheme styling fills the window.
        setStyle(STYLE_NO_FRAME, R.style.DialogTheme);

        Bundle bundle = this.getArguments();

        try {

            if (bundle != null) {
                RechargeStatus = bundle.getString("RechargeStatus");
                ResponseResult = bundle.getString("ResponseResult");
                AccountNumber = bundle.getString("AccountNumber");
                Amount = bundle.getString("Amount");
            } else {
                // With no arguments the four fields stay null, so onCreateView's
                // RechargeStatus.equals call throws and goes to the catch block.
                dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {

            View rootView = inflater.inflate(R.layout.pw_recharge_status_layout, container, false);

            LinearLayout success_layout = (LinearLayout) rootView.findViewById(R.id.recharge_success);
            LinearLayout failure_layout = (LinearLayout) rootView.findViewById(R.id.recharge_failure);
            ImageView dialog_close = (ImageView) rootView.findViewById(R.id.dialog_close);

            // Only the exact lowercase string "success" selects the success panel; any other
            // value, including "Success", shows the failure panel.
            if (RechargeStatus.equals("success")) {
                success_layout.setVisibility(View.VISIBLE);
                failure_layout.setVisibility(View.GONE);

                TextView txt_mobileNumber = rootView.findViewById(R.id.dialog_mobile);

                TextView txt_amount = rootView.findViewById(R.id.dialog_amount);
                TextView txt_messages = rootView.findViewById(R.id.dialog_messages);
                TextView txt_status = rootView.findViewById(R.id.trans_status);

                Button b_done = rootView.findViewById(R.id.done);

                b_done.setOnClickListener(view -> broadcastMainActivity());

                txt_mobileNumber.setText(AccountNumber);

                txt_amount.setText(String.format("%s %s", getString(R.string.rs), Amount));

                // Reformatting runs only for responses that start with the "100" code or mention
                // "Transaction Successful"; any other text is rendered as HTML unchanged.
                if (ResponseResult.startsWith("100") || ResponseResult.contains("Transaction Successful")) {

                    // Empty segments from leading or doubled separators are dropped below. For
                    // example, "100Paid_SEP_100Fee" gives two items, so the "processed" text is
                    // used and the message becomes "<br/>Paid<br/>Fee".
                    String[] splitResponses = ResponseResult.split("_SEP_");

                    List<String> items = new ArrayList<>();

                    for (String splitResponse : splitResponses) {
                        if (splitResponse != null && splitResponse.length() > 0) {
                            items.add(splitResponse);
                        }
                    }

                    String[] strings = items.toArray(new String[items.size()]);

                    if (strings.length == 1) {
                        txt_status.setText(getString(R.string.transaction_successful));
                    } else {
                        txt_status.setText(getString(R.string.transaction_processed));
                    }

                    StringBuilder s = new StringBuilder();

                    for (String string : strings) {
                        // substring(3) strips the three-character "100" code from each segment
                        // that carries it, leaving only the readable text.
                        if (string.startsWith("100")) {
                            s.append("<br/>");
                            s.append(string.substring(3));
                        } else {
                            s.append("<br/>");
                            s.append(string);
                        }
                    }

                    // Overwrites the field, so the reformatted HTML replaces the raw response for
                    // the rest of this view's life.
                    ResponseResult = s.toString();
                }

                txt_messages.setText(Html.fromHtml(ResponseResult));

            } else {
                // The failure text swaps every separator for a line break but keeps any code
                // prefixes.
                if (ResponseResult.contains("_SEP_")) {
                    ResponseResult = ResponseResult.replace("_SEP_", "<br/>");
                }
                failure_layout.setVisibility(View.VISIBLE);
                success_layout.setVisibility(View.GONE);

                TextView dialog_message = (TextView) rootView.findViewById(R.id.dialog_message);

                dialog_message.setText(Html.fromHtml(ResponseResult));

                Button b_ok = rootView.findViewById(R.id.ok);
                b_ok.setOnClickListener(view -> broadcastMainActivity());
            }

            dialog_close.setOnClickListener(view -> broadcastMainActivity());

            return rootView;

        } catch (Exception e) {
            Log.e(TAG, " RechargeStatus Dialog Box : " + e.toString());
        }

        // Reached only when inflating or binding throws, for example when the status or response
        // argument is null.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A non-Activity context leaves the activity field null.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    /**
     * Dismisses the dialog, then broadcasts the "refreshBalanceAndCharts" flag to
     * RetailerMainActivity's receiver action. It then brings that activity to the front with
     * CLEAR_TOP so activities above it are removed, and finishes the host activity.
     */
    private void broadcastMainActivity() {
        dismiss();
        Intent intent = new Intent(RetailerMainActivity.BroadCastAction);
        intent.putExtra("flag", "refreshBalanceAndCharts");
        activity.sendBroadcast(intent);
        Intent i = new Intent(getActivity(), RetailerMainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        activity.finish();
    }
}
