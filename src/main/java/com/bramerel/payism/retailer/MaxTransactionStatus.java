/*
 * Shows a recharge result as a frameless dialog, filled from the RechargeStatus, ResponseResult,
 * Mobile and Amount arguments read in onCreate. A status of exactly "success" shows the success
 * layout with a formatted message list, and closing it returns the user to RetailerMainActivity.
 * Any other status shows the failure layout, and closing it only dismisses the dialog. The host
 * activity captured in onAttach is needed for the return path.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bramerel.payism.R;

import java.util.ArrayList;
import java.util.List;

public class MaxTransactionStatus extends DialogFragment {

    String TAG = getClass().getSimpleName();

    private String RechargeStatus, ResponseResult, Mobile, Amount;
    Activity activity;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme);

        // Without arguments the dialog dismisses itself; with arguments, any missing key leaves
        // its field null.
        Bundle args = getArguments();

        try {
            if (args != null) {
                RechargeStatus = args.getString("RechargeStatus");
                ResponseResult = args.getString("ResponseResult");
                Mobile = args.getString("Mobile");
                Amount = args.getString("Amount");
            } else {
                dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View view = inflater.inflate(R.layout.max_recharge_status_layout, container, false);

            LinearLayout successLayout = view.findViewById(R.id.recharge_success);
            LinearLayout failureLayout = view.findViewById(R.id.recharge_failure);
            ImageView closeDialog = view.findViewById(R.id.dialog_close);

            // The comparison is case-sensitive, so "Success" takes the failure branch. A null
            // status throws and lands in the catch below.
            if (RechargeStatus.equals("success")) {

                successLayout.setVisibility(View.VISIBLE);
                failureLayout.setVisibility(View.GONE);

                TextView mobileText = view.findViewById(R.id.dialog_mobile);
                TextView amountText = view.findViewById(R.id.dialog_amount);
                TextView messagesText = view.findViewById(R.id.dialog_messages);
                TextView transStatusText = view.findViewById(R.id.trans_status);
                Button done = view.findViewById(R.id.done);

                done.setOnClickListener(v -> broadcastMainActivity());

                mobileText.setText(Mobile);
                amountText.setText(String.format("%s %s", getString(R.string.rs), Amount));

                // Response Message Formatting

                if (ResponseResult.startsWith("100")) {
                    // Example: "100OK_SEP__SEP_100Done" splits into "100OK", "" and "100Done". The
                    // empty piece is dropped, leaving two entries, so the processed text is used
                    // rather than the successful one.
                    String[] rechargeResultsArray = ResponseResult.split("_SEP_");

                    // Remove blank index from result array...
                    List<String> finalResArray = new ArrayList<>();

                    for (String str : rechargeResultsArray) {
                        if (str != null && str.length() > 0)
                            finalResArray.add(str);
                    }
                    String[] mFinalResArray = finalResArray.toArray(new String[finalResArray.size()]);

                    if (mFinalResArray.length == 1) {
                        transStatusText.setText(getString(R.string.transaction_successful));
                    } else {
                        transStatusText.setText(getString(R.string.transaction_processed));
                    }

                    // Prepare whole message string including each message details
                    StringBuilder messageSb = new StringBuilder();
                    // Each entry is preceded by two line breaks and loses a leading "100", so the
                    // example becomes "\n\nOK\n\nDone".
                    for (String individualRes : mFinalResArray) {
                        messageSb.append("\n\n");
                        if (individualRes.startsWith("100"))
                            individualRes = individualRes.substring(3);
                        messageSb.append(individualRes);
                    }

                    ResponseResult = messageSb.toString();
                }
                messagesText.setText(ResponseResult);
            } else {
                failureLayout.setVisibility(View.VISIBLE);
                successLayout.setVisibility(View.GONE);

                // Failure text keeps every piece, with each separator turned into a space; for
                // example, "Low_SEP_balance" becomes "Low balance".
                ResponseResult = ResponseResult.replaceAll("_SEP_", " ");

                TextView messageText = view.findViewById(R.id.dialog_message);
                messageText.setText(ResponseResult);

                Button ok = view.findViewById(R.id.ok);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }

            // The close icon follows the same split as the buttons: on success it returns to the
            // main screen, and otherwise it just dismisses.
            closeDialog.setOnClickListener(v -> {

                if (RechargeStatus.equals("success")) {
                    broadcastMainActivity();
                } else {
                    dismiss();
                }
            });
            return view;
        } catch (Exception e) {
            Log.e(TAG, " RechargeStatus Dialog Box : " + e.toString());
        }
        // Reached only when building the view threw; the error is logged and the superclass view
        // is returned instead.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for broadcastMainActivity, which sends the broadcast and finishes the host
        // through it.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    /**
     * Dismisses the dialog, broadcasts the refreshBalanceAndCharts flag on RetailerMainActivity's
     * action, then starts RetailerMainActivity with CLEAR_TOP and finishes the host activity.
     */
    private void broadcastMainActivity() {
        dismiss();
        Intent actionIntent = new Intent(RetailerMainActivity.BroadCastAction);
        actionIntent.putExtra("flag", "refreshBalanceAndCharts");
        activity.sendBroadcast(actionIntent);

        Intent intent = new Intent(getActivity(), RetailerMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        activity.finish();
    }
}
