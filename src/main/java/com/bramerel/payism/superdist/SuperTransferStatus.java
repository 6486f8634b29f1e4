/*
 * A frameless dialog showing a pending value transfer request (user name, mobile, amount) and
 * letting the user approve it with remarks or reject it. Request details come from the fragment
 * arguments in onCreate. Both actions need a typed T-PIN equal to the one AppManager holds and an
 * available network, and each then hands the RequestId and list Position to the parent
 * SuperTransferValueFragment, which performs the request.
 */
package com.bramerel.payism.superdist;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.R;

public class SuperTransferStatus extends DialogFragment {


    /**
     * Filled from the arguments in onCreate; without a bundle the strings stay null and Position
     * stays 0.
     */
    private String Amount, RequestId, Mobile, UserName;
    private int Position;
    AppManager appManager;
    Context mContext;
    String TAG = this.getClass().getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set before the dialog is created, which happens after onCreate.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme);
        Bundle bundle = getArguments();
        if (bundle != null) {
            RequestId = bundle.getString("RequestId");
            UserName = bundle.getString("UserName");
            Mobile = bundle.getString("Mobile");
            Amount = bundle.getString("Amount");
            Position = bundle.getInt("Position");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View view = inflater.inflate(R.layout.transfer_value_status_layout, container, false);
            // mContext was set in onAttach, which the fragment lifecycle runs before onCreateView.
            appManager = new AppManager(mContext);
            LinearLayout transfer = view.findViewById(R.id.transfer);
            LinearLayout reject = view.findViewById(R.id.reject);
            TextView dialog_userName = view.findViewById(R.id.dialog_userName);
            TextView dialog_mobile = view.findViewById(R.id.dialog_mobile);
            TextView dialog_amount = view.findViewById(R.id.dialog_amount);
            EditText dialog_remarks = view.findViewById(R.id.dialog_remarks);
            EditText dialog_tPin = view.findViewById(R.id.dialog_tpin);
            ImageView dialog_close = view.findViewById(R.id.dialog_close);
            // The parent must be a SuperTransferValueFragment: any other type throws here and the
            // catch below falls back to the superclass view, while no parent gives null and both
            // buttons then do nothing after validation.
            SuperTransferValueFragment superTransferValueFragment = (SuperTransferValueFragment) getParentFragment();

            dialog_close.setOnClickListener(view5 -> dismiss());
            dialog_userName.setText(UserName);
            dialog_mobile.setText(Mobile);
            dialog_amount.setText(Amount);

            transfer.setOnClickListener(view1 -> {
                // Checks run in order: remarks, then a non-empty T-PIN, then a T-PIN equal to the
                // stored one, then the network; only the first failure is reported.
                if (dialog_remarks.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.Please_enter_remarks), Toast.LENGTH_SHORT).show();
                } else if (dialog_tPin.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.TPin_required_to_comfirmation), Toast.LENGTH_SHORT).show();
                } else if (!dialog_tPin.getText().toString().equals(appManager.getTPin())) {
                    Toast.makeText(getActivity(), getString(R.string.Invalid_TPin), Toast.LENGTH_SHORT).show();
                } else {
                    if (!appManager.isNetworkAvailable()) {
                        Toast.makeText(getActivity(), getString(R.string.No_any_internet_connection_found), Toast.LENGTH_SHORT).show();
                    } else {
                        if (superTransferValueFragment != null) {
                            // The dialog is not dismissed here; closing it after the call is left
                            // to the parent fragment.
                            superTransferValueFragment.superDistTransValue(RequestId, dialog_remarks.getText().toString(), Position);
                        }
                    }
                }
            });

            // Rejecting needs no remarks, only a valid T-PIN and a connection.
            reject.setOnClickListener(v -> {

                if (dialog_tPin.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), R.string.TPin_required_to_comfirmation, Toast.LENGTH_SHORT).show();
                } else if (!dialog_tPin.getText().toString().equals(appManager.getTPin())) {
                    Toast.makeText(getActivity(), "Invalid T-Pin", Toast.LENGTH_SHORT).show();
                } else {
                    if (!appManager.isNetworkAvailable()) {
                        Toast.makeText(getActivity(), "No any internet connection found!", Toast.LENGTH_SHORT).show();
                    } else {
                        if (superTransferValueFragment != null) {
                            superTransferValueFragment.superDistRejectTransValue(RequestId, Position);
                        }
                    }
                }
            });


            return view;

        } catch (Exception e) {
            Log.e(TAG, " TransferStatus Dialog Box : " + e.toString());
        }

        // Reached only when building the view threw an exception.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }
}
