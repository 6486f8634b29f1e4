/*
 * A borderless dialog fragment that reports the outcome of a money transfer. onCreate copies four
 * string arguments, and onCreateView shows either a success panel or a failure panel depending on
 * whether RechargeStatus is exactly "success". On success, the done button and the close icon both
 * go through broadcastMainActivity. That method asks RetailerMainActivity to refresh its balance
 * and charts, brings it to the front and finishes the host activity. On failure, the ok button and
 * the close icon only dismiss the dialog. broadcastMainActivity relies on the host stored by
 * onAttach.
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

public class PwReInitiateTransferStatus extends DialogFragment {

    /**
     * Copied from the fragment arguments in onCreate; all four stay null when no arguments were
     * set.
     */
    private String AccountNumber;
    private String Amount;
    private String RechargeStatus;
    private String ResponseResult;

    /**
     * Host captured in onAttach; broadcastMainActivity sends the broadcast through it and finishes
     * it.
     */
    Activity activity;

    String TAG = getClass().getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme);

        // Without arguments the dialog dismisses itself straight away.
        Bundle bundle = getArguments();
        try {
            if (bundle != null) {
                RechargeStatus = bundle.getString("RechargeStatus");
                ResponseResult = bundle.getString("ResponseResult");
                AccountNumber = bundle.getString("AccountNumber");
                Amount = bundle.getString("Amount");
            } else
                dismiss();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            View RootView = inflater.inflate(R.layout.pw_recharge_status_layout, container, false);

            LinearLayout Success = (LinearLayout) RootView.findViewById(R.id.recharge_success);
            LinearLayout failure = (LinearLayout) RootView.findViewById(R.id.recharge_failure);
            ImageView close = (ImageView) RootView.findViewById(R.id.dialog_close);


            // The comparison is exact and case-sensitive, so any other value, such as "failure" or
            // "Success", takes the failure panel. A null status throws here, and the catch below
            // logs it and falls back to the default view.
            if (RechargeStatus.equals("success")) {
                Success.setVisibility(View.VISIBLE);
                failure.setVisibility(View.GONE);

                TextView Mobile = (TextView) RootView.findViewById(R.id.dialog_mobile);
                TextView Amount1 = (TextView) RootView.findViewById(R.id.dialog_amount);
                TextView messages = (TextView) RootView.findViewById(R.id.dialog_messages);
                TextView status = (TextView) RootView.findViewById(R.id.trans_status);

                Button done = (Button) RootView.findViewById(R.id.done);

                done.setOnClickListener(view -> broadcastMainActivity());
                Mobile.setText(AccountNumber);
                // Puts the rs string resource, a space and the amount into the text; with Amount
                // "500" it shows that resource followed by " 500".
                Amount1.setText(String.format("%s %s", getString(R.string.rs), Amount));
                messages.setText(ResponseResult);

            } else {

                failure.setVisibility(View.VISIBLE);
                Success.setVisibility(View.GONE);

                TextView Message = (TextView) RootView.findViewById(R.id.dialog_message);
                Button ok = (Button) RootView.findViewById(R.id.ok);

                Message.setText(ResponseResult);
                ok.setOnClickListener(view -> dismiss());
            }


            // The close icon follows the same split as the two panel buttons, so a success always
            // ends by refreshing the main screen.
            close.setOnClickListener(view -> {

                if (RechargeStatus.equals("success"))
                    broadcastMainActivity();
                else dismiss();
            });


            return RootView;

        } catch (Exception e) {

            Log.e(TAG, " RechargeStatus Dialog Box : " + e.toString());
        }

        // Reached only when inflating or binding the layout threw.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity)
            activity = (Activity) context;
    }

    private void broadcastMainActivity() {

        // The dialog is dismissed before the broadcast and navigation, so it does not stay over
        // the activity being finished.
        dismiss();

        Intent intent = new Intent(RetailerMainActivity.BroadCastAction);
        intent.putExtra("flag", "refreshBalanceAndCharts");
        activity.sendBroadcast(intent);


        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing RetailerMainActivity,
        // and the host is then finished as well.
        Intent intent2 = new Intent(getActivity(), RetailerMainActivity.class);
        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent2);
        activity.finish();
    }

}
