/*
 * An OTP entry dialog used when adding or deleting a beneficiary; it checks the input only locally
 * and forwards every action to the host activity through UltimaVerifyAddBenef. onAttach binds the
 * host, onCreate reads verifyStatus from the arguments, and onCreateView switches the subtitles
 * and wires the buttons. Submit and resend leave the dialog open, so the host decides when it
 * closes; cancel and close tell the host, then dismiss.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bramerel.payism.R;

public class UltimaVerifyOTPBeneficiary extends DialogFragment {

    String TAG=getClass().getSimpleName();
    /**
     * A value of 0 switches the subtitles to delete wording. Bundle.getInt returns 0 for a missing
     * key, so a bundle without "verifyStatus" also shows delete wording.
     */
    int verifyStatus;
    UltimaVerifyAddBenef ultimaVerifyAddBenef;




    /**
     * The host gets a call on dismissal, on a resend request, and with the entered OTP text when
     * the user submits.
     */
    public interface UltimaVerifyAddBenef{
        void onDismissListener();
        void onResendOTPListener();
        void onVerifyAddBenef(String otpString);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.DialogTheme);
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                verifyStatus = bundle.getInt("verifyStatus");

            } else {
                // With no arguments there is no status to read, so the dialog is dismissed
                // straight away.
                dismiss();
            }
        } catch (Exception e) {
            dismiss();
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try{
        View rootView = inflater.inflate(R.layout.ultima_verifiy_otp_benificiary, container, false);
            Button cancel = rootView.findViewById(R.id.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The host is told before the dialog goes away, so it can react to the cancel.
                    ultimaVerifyAddBenef.onDismissListener();
                    dismiss();
                }
            });


        EditText remitterOtp = rootView.findViewById(R.id.remitterOtp);
        Button submitOtp = rootView.findViewById(R.id.button_submitOtp);
        TextView resend = rootView.findViewById(R.id.resendOtp);
        TextView subtitle1Text = rootView.findViewById(R.id.subtitle1);
        TextView subtitle2Text = rootView.findViewById(R.id.subtitle2);

        if (verifyStatus == 0){
            subtitle1Text.setText(getString(R.string.confirm_delete_beneficiary));
            subtitle2Text.setText(getString(R.string.enter_otp_to_delete_this_beneficiary));
        }

       // Resend only calls the host; the dialog itself sends nothing and stays open.
       resend.setOnClickListener(view->{
           ultimaVerifyAddBenef.onResendOTPListener();
        });

        submitOtp.setOnClickListener(view->{
            // These checks match the activity's OTP checks but without the network check. For
            // example, "ab" shows "Invalid OTP", while "123" is passed to the host as it was
            // typed.
            if (remitterOtp.getText().toString().equals("")) {
                Toast.makeText(getActivity(), "Enter OTP" , Toast.LENGTH_SHORT).show();
            } else if (remitterOtp.getText().length() < 3) {
                Toast.makeText(getActivity(), "Invalid OTP", Toast.LENGTH_SHORT).show();
            } else {
                ultimaVerifyAddBenef.onVerifyAddBenef(remitterOtp.getText().toString());
            }
        });
            ImageView dialog_close = rootView.findViewById(R.id.dialog_close);
            dialog_close.setOnClickListener(view -> {
                ultimaVerifyAddBenef.onDismissListener();
                dismiss();
            });
        return rootView;
        }catch(Exception e){
        Log.e(TAG," AddBeneficiary Dialog Box : "+  e.toString());
        return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            super.onAttach(context);
            // A host that does not implement UltimaVerifyAddBenef causes a cast exception here,
            // which is caught, and the callback field stays null.
            ultimaVerifyAddBenef = (UltimaVerifyAddBenef) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
