/*
 * Shows the outcome of a value request as a frameless dialog. onCreate reads the status, message,
 * amount, date and bank label from the arguments, and onCreateView picks the success or failure
 * layout from them. A status of exactly "success" shows the details panel, and any other non-null
 * status shows only the message. The done button, the ok button and the close icon each dismiss
 * the dialog.
 */
package com.bramerel.payism.distributor;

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

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.bramerel.payism.R;

public class RequestValueStatus extends DialogFragment {
    private String TAG = this.getClass().getSimpleName();
    private String RechargeStatus;
    private String ResponseResult;
    private String Amount;
    private String Date;
    private String BankName;

    Context mContext;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless style with the app's dialog theme. It is set in onCreate so it takes effect
        // before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme);
        Bundle bundle = getArguments();
        try {
            // Without arguments there is nothing to show, so the dialog dismisses itself.
            if (bundle != null) {
                RechargeStatus = bundle.getString("RechargeStatus");
                ResponseResult = bundle.getString("ResponseResult");
                Amount = bundle.getString("Amount");
                Date = bundle.getString("PaymentDate");
                bundle.getString("PaymentMode");
                BankName = bundle.getString("BankName");

            } else {
                dismiss();
            }
        } catch (Exception e) {
            dismiss();
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View view = inflater.inflate(R.layout.request_value_status_layout, container, false);
            LinearLayout successLayout = view.findViewById(R.id.recharge_success);
            LinearLayout failLayout = view.findViewById(R.id.recharge_failure);
            ImageView dialogImageView = view.findViewById(R.id.dialog_close);
            ImageView dialog_bankImage = view.findViewById(R.id.dialog_bankImage);
            dialog_bankImage.setImageResource(R.drawable.ic_payment_mode);

            // A null status makes this call throw; the catch below logs it, and the base class
            // view is returned instead.
            if (RechargeStatus.equals("success")) {
                successLayout.setVisibility(View.VISIBLE);
                failLayout.setVisibility(View.GONE);

                TextView dialogBankName, dialogAmount, dialogDate, dialogMessage;
                Button done;
                dialogBankName = view.findViewById(R.id.dialog_bank);
                dialogAmount = view.findViewById(R.id.dialog_amount);
                dialogDate = view.findViewById(R.id.dialog_date);
                dialogMessage = view.findViewById(R.id.dialog_messages);
                done = view.findViewById(R.id.done);

                done.setOnClickListener(v -> {
                    dismiss();
                });

                dialogBankName.setText(BankName);
                // The currency string comes first, so an Amount of 500 appears as that string, a
                // space, then 500.
                dialogAmount.setText(String.format("%s %s", getString(R.string.rs), Amount));
                dialogDate.setText(Date);
                // On success RequestValueFragment sets this message to "success".
                dialogMessage.setText(ResponseResult);

            } else {
                failLayout.setVisibility(View.VISIBLE);
                successLayout.setVisibility(View.GONE);

                TextView txtMessage = view.findViewById(R.id.dialog_message);
                // The failure panel shows the raw message, such as the server's reply text.
                txtMessage.setText(ResponseResult);

                Button ok = view.findViewById(R.id.ok);
                ok.setOnClickListener(v -> {
                    dismiss();
                });
            }
            dialogImageView.setOnClickListener(v -> {
                dismiss();
            });
            return view;
        } catch (Exception e) {
            Log.e(TAG, " RechargeStatus Dialog Box : " + e.toString());
        }
        // Reached only when building the view threw.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.mContext = context;
    }
}
