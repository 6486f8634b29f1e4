/*
 * Shows an OTP entry dialog for confirming a beneficiary deletion and hands the result to the host
 * activity through DeleteBenefListener. The caller must supply an arguments bundle holding
 * "benefID", and the bundle may also hold "mobile". onAttach takes the host as the listener. The
 * buttons then forward the beneficiary code, either with the typed OTP or as a resend request.
 */
package com.bramerel.payism.retailer;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.bramerel.payism.R;

public class VerifyDeleteBeneficiary extends DialogFragment {
    String TAG = getClass().getSimpleName();
    String benefCode;
    String benefMobile;
    String remitterOtp;
    DeleteBenefListener deleteBenefListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.DialogTheme);
        // If no arguments bundle was set, getString throws here, so the dialog must be created
        // with setArguments.
        Bundle bundle = this.getArguments();         //  GET BUNDLE
        benefCode = bundle.getString("benefID");
        benefMobile = bundle.getString("mobile");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        try {
            View v = inflater.inflate(R.layout.ultima_delete_verifiy_benificiary, container, false);
            Button cancel = v.findViewById(R.id.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            final EditText remitterOtp = (EditText) v.findViewById(R.id.remitterOtp);
            final Button submitOtp = (Button) v.findViewById(R.id.button_submitOtp);
            TextView resendOtp = v.findViewById(R.id.resendOtp);
            resendOtp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A resend passes only the beneficiary code, and the dialog stays open for the
                    // new OTP.
                    deleteBenefListener.onResendOTPListener(benefCode);
                }
            });
            submitOtp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Empty input and input shorter than three characters are rejected with a
                    // toast, so "12" fails. From "123" on, the OTP and beneficiary code go to the
                    // host, and the dialog stays open.
                    if (remitterOtp.getText().toString().equals("")) {
                        Toast.makeText(getActivity(), "Enter OTP", Toast.LENGTH_SHORT).show();
                    } else if (remitterOtp.getText().length() < 3) {
                        Toast.makeText(getActivity(), "Invalid OTP", Toast.LENGTH_SHORT).show();
                    } else {
                        deleteBenefListener.onDeleteVerifyBenefListener(remitterOtp.getText().toString(), benefCode);
                    }
                }
            });
            ImageView imageView = v.findViewById(R.id.dialog_close);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            return v;
        } catch (Exception e) {
            Log.e(TAG, " AddBeneficiary Dialog Box : "+e.toString());
        }
        // If inflating the layout or wiring the views fails, the error is logged and the default
        // fragment view is used instead.
        return super.onCreateView(inflater, container, savedInstanceState);

    }
    @Override
    public void onAttach(Context context) {
        try {
            super.onAttach(context);
            // The host activity must implement DeleteBenefListener. If it does not, the cast
            // fails, the exception is only printed and the listener stays null.
            deleteBenefListener = ((DeleteBenefListener) context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public interface DeleteBenefListener {
        void onDeleteVerifyBenefListener(String otp, String benefCode);
        void onResendOTPListener(String benefCode);
    }
}
