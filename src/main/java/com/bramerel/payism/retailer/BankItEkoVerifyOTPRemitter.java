/*
 * Dialog that asks for the OTP sent to a mobile number and reports the outcome to its host
 * activity through EkoAddSenderInEKo. onAttach takes the host as the listener, and onCreate reads
 * "mobileNumber" from the arguments or dismisses the dialog. Submit checks the OTP and passes it
 * to onVerifyAddBenef without closing the dialog. Cancel and the close icon call onDismissListener
 * and then dismiss.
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

public class BankItEkoVerifyOTPRemitter extends DialogFragment {
    String mobileNumber;
    /**
     * Set only in onAttach by casting the host context, so the host activity must implement
     * EkoAddSenderInEKo.
     */
    EkoAddSenderInEKo ekoAddSenderInEKo;
    String TAG = this.getClass().getSimpleName();

    public BankItEkoVerifyOTPRemitter() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the app's DialogTheme with no frame around the dialog layout.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme);
        try {
            // getting extras from bundle
            Bundle mArgs = getArguments();
            if (mArgs != null) {
                mobileNumber = mArgs.getString("mobileNumber");
            } else {
                // Without arguments there is no number to show, so the dialog closes itself.
                dismiss();
            }
        } catch (Exception e) {
            dismiss();
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View view = inflater.inflate(R.layout.bankit_eko_verifiy_otp_remittance, container, false);
            Button button_cancel = view.findViewById(R.id.cancel);
            button_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ekoAddSenderInEKo.onDismissListener();
                    dismiss();
                }
            });
            EditText BeneficiaryOTP = view.findViewById(R.id.remitterOtp);
            Button button_submitOtp = view.findViewById(R.id.button_submitOtp);
            TextView subtitle_1 = view.findViewById(R.id.subtitle1);

            // Shows the number taken from the arguments in onCreate.
            subtitle_1.setText("Please Enter OTP sent to " + mobileNumber);

            // Submit leaves the dialog open; the host receives the OTP and decides when to close
            // it. The length check counts raw characters, so spaces count too.
            button_submitOtp.setOnClickListener(view1 -> {
                if (BeneficiaryOTP.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), "Enter OTP", Toast.LENGTH_SHORT).show();
                } else if (BeneficiaryOTP.getText().length() < 3) {
                    Toast.makeText(getActivity(), "Invalid OTP", Toast.LENGTH_SHORT).show();
                } else {
                    ekoAddSenderInEKo.onVerifyAddBenef(BeneficiaryOTP.getText().toString());
                }
            });


            ImageView dialog_close = view.findViewById(R.id.dialog_close);
            dialog_close.setOnClickListener(view12 -> {
                ekoAddSenderInEKo.onDismissListener();
                dismiss();
            });
            return view;
        } catch (Exception e) {
            // If building the view fails, the error is logged and the superclass view is returned
            // instead of this layout.
            Log.e(TAG, " AddBeneficiary Dialog Box : " + e.toString());
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    // Method to pass selection to Activity:
    public interface EkoAddSenderInEKo {
        /**
         * Called with the OTP text once it passes the empty and length checks.
         */
        void onVerifyAddBenef(String beneficical_OTP);

        /**
         * Called just before the dialog dismisses itself from cancel or the close icon.
         */
        void onDismissListener();
    }

    // Make sure that Container Activity implement the callback interface
    @Override
    public void onAttach(Context context) {
        // The cast runs after super.onAttach; if it fails, the exception is printed and the
        // listener stays unset.
        try {
            super.onAttach(context);
            ekoAddSenderInEKo = (EkoAddSenderInEKo) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
