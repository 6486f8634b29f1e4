/*
 * Shows the details of an AEPS transaction as a frameless dialog built from string arguments.
 * onCreate copies nine keys from the argument bundle into fields. onCreateView gives each field
 * one row and hides the row when its value is null, so callers pass only the keys they have. The
 * confirm button and the close icon both hide the keyboard and dismiss the dialog.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.content.Context;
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

import com.bramerel.payism.AppManager;
import com.bramerel.payism.R;

public class AepsConfirmDialog extends DialogFragment {

    /**
     * Each field is null when its key is missing from the arguments, and null is what hides its
     * row.
     */
    String message, bankName, bankrefrenceNo, service, stanNo, transactionAmount, transactionId, transactionNO, uidNo;

    Context mContext;
    AppManager appManager;
    Activity activity;
    String TAG = getClass().getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme);
        // Without arguments the dialog dismisses itself during onCreate, and every field stays
        // null.
        Bundle bundle = getArguments();
        try {
            if (bundle != null) {
                message = bundle.getString("message");
                bankName = bundle.getString("bankName");
                bankrefrenceNo = bundle.getString("bankrefrenceNo");
                service = bundle.getString("service");
                stanNo = bundle.getString("stanNo");
                transactionAmount = bundle.getString("transactionAmount");
                transactionId = bundle.getString("transactionId");
                transactionNO = bundle.getString("transactionNO");
                uidNo = bundle.getString("uidNo");
            } else {
                dismiss();
            }
        } catch (Exception ex) {
            Log.d(TAG, ex.getMessage());
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {

            View rootView = inflater.inflate(R.layout.fragment_aeps_confirm_dialog, container, false);
            appManager = new AppManager(mContext);
            ImageView iv_dialogClose = rootView.findViewById(R.id.dialog_close);
            TextView bank = rootView.findViewById(R.id.bank);
            TextView bankRef = rootView.findViewById(R.id.bankRef);
            TextView service1 = rootView.findViewById(R.id.service);
            TextView stanNo1 = rootView.findViewById(R.id.stanNo);
            TextView txnAmount = rootView.findViewById(R.id.txnAmount);
            TextView txnID = rootView.findViewById(R.id.txnID);
            TextView txnNo = rootView.findViewById(R.id.txnNo);
            TextView uidNo1 = rootView.findViewById(R.id.uidNo);
            TextView msg = rootView.findViewById(R.id.msg);


            Button confirm = (Button) rootView.findViewById(R.id.confirm);

            // Confirm and the close icon behave the same way; the dialog returns no choice to its
            // caller.
            confirm.setOnClickListener((view) -> {
                appManager.hideSoftKeyBoard(getActivity());
                dismiss();
            });

            iv_dialogClose.setOnClickListener((view) -> {
                appManager.hideSoftKeyBoard(getActivity());
                dismiss();
            });

            // Rows without a value are hidden
            if(bankName == null){
                ((LinearLayout)bank.getParent()).setVisibility(View.GONE);
            } else {
                // Only null hides a row; an empty string still shows the row with a blank value.
                bank.setText(bankName);
            }

            if(bankrefrenceNo == null){
                ((LinearLayout)bankRef.getParent()).setVisibility(View.GONE);
            } else {
                bankRef.setText(bankrefrenceNo);
            }

            if(service == null){
                ((LinearLayout)service1.getParent()).setVisibility(View.GONE);
            } else {
                service1.setText(service);
            }

            if(stanNo == null){
                ((LinearLayout)stanNo1.getParent()).setVisibility(View.GONE);
            } else {
                stanNo1.setText(stanNo);
            }

            if(transactionAmount == null){
                ((LinearLayout)txnAmount.getParent()).setVisibility(View.GONE);
            } else {
                txnAmount.setText(transactionAmount);
            }

            if(transactionId == null){
                ((LinearLayout)txnID.getParent()).setVisibility(View.GONE);
            } else {
                txnID.setText(transactionId);
            }

            if(transactionNO == null){
                ((LinearLayout)txnNo.getParent()).setVisibility(View.GONE);
            } else {
                txnNo.setText(transactionNO);
            }

            if(uidNo == null){
                ((LinearLayout)uidNo1.getParent()).setVisibility(View.GONE);
            } else {
                uidNo1.setText(uidNo);
            }

            // Each row is hidden through its parent, which the cast requires to be a LinearLayout.
            if(message == null){
                ((LinearLayout)msg.getParent()).setVisibility(View.GONE);
            } else {
                msg.setText(message);
            }

            return rootView;
        } catch (Exception ex) {
            // Any exception while building the view is logged, and the superclass view is used
            // instead of this layout.
            Log.e(TAG, " ShowConfirmMessage Dialog Box : " + ex.toString());
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
