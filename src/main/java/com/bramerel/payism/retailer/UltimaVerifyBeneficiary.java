/*
 * A dialog that shows beneficiary details passed in its arguments and, when the user confirms,
 * hands them back to the host activity. onAttach casts the host context to
 * AddBeneficiaryWithVerify, onCreate reads the argument bundle, and onCreateView wires the cancel,
 * confirm and close controls. Cancel and close only dismiss the dialog; confirm calls the host
 * first and then dismisses.
 */
package com.bramerel.payism.retailer;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bramerel.payism.R;

public class UltimaVerifyBeneficiary extends DialogFragment {

    String TAG = getClass().getSimpleName();
    /**
     * Set in onAttach from the host context. If the host does not implement the interface, the
     * cast exception is caught and this field stays null.
     */
    AddBeneficiaryWithVerify addBeneficiaryWithVerify;

    //Acc Details
    String beneficiaryName, remitterNo, beneficiaryCode, ifscCode;
    String accountNumber;


    /**
     * The arguments come in this order: remitter number, beneficiary code, name, account number,
     * IFSC.
     */
    public interface AddBeneficiaryWithVerify {
        void onVerifyBenef(String remiterno, String beneficiaryCode, String name, String accnumber, String ifsc);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.DialogTheme);
        // The creator must supply arguments with the keys beneficiaryName, remitterNo,
        // beneficiaryCode, ifsc and accountNumber; any key that is missing reads as null.
        Bundle bundle = getArguments();
        beneficiaryName = bundle.getString("beneficiaryName");
        remitterNo = bundle.getString("remitterNo");
        beneficiaryCode = bundle.getString("beneficiaryCode");
        ifscCode = bundle.getString("ifsc");
        accountNumber = bundle.getString("accountNumber");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        try {
            View rootView = inflater.inflate(R.layout.verify_ultima_beneficiary_layout, container, false);
            Button cancel = rootView.findViewById(R.id.cancel);
            cancel.setOnClickListener(view -> {
                dismiss();
            });

            Button confiem =  rootView.findViewById(R.id.confirm);
            confiem.setOnClickListener(view -> {
                // The name is stored first but is passed third, to match the order in the
                // interface.
                addBeneficiaryWithVerify.onVerifyBenef(remitterNo, beneficiaryCode,beneficiaryName,accountNumber,ifscCode);
                dismiss();
            });

            ImageView dialog_close = rootView.findViewById(R.id.dialog_close);
            dialog_close.setOnClickListener(view -> {
                dismiss();
            });

            return rootView;
        } catch (Exception e) {
            Log.e(TAG, " VerifyBeneficiary Dialog Box : " + e.toString());
            // If inflating or wiring the layout fails, the error is logged and the superclass view
            // is used instead.
            return super.onCreateView(inflater, container, savedInstanceState);
        }

    }

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            super.onAttach(context);
            addBeneficiaryWithVerify = (AddBeneficiaryWithVerify) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
