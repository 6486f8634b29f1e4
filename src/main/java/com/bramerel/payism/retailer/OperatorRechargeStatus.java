/*
 * Shows the result of a recharge as a frameless dialog. onCreate reads the status, message,
 * number, title and amount from the argument bundle into fields. onCreateView then shows either
 * the success or the failure panel of one layout, based on those fields. The success panel also
 * picks a label and icon by title and prints the amount after the rupee string. Every close
 * control dismisses the dialog, and onDismiss passes the event to the host activity when that
 * activity listens for dismissals.
 */
package com.bramerel.payism.retailer;

import android.content.DialogInterface;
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
import androidx.fragment.app.FragmentActivity;

import com.bramerel.payism.R;

public class OperatorRechargeStatus extends DialogFragment {
    /**
     * Server message text; the failure panel shows it unchanged, and the success panel shows it
     * after the prefix trim below.
     */
    private String responseResult;
    /**
     * Only the exact string "success" selects the success panel; any other value, including a
     * different letter case, shows the failure panel.
     */
    private String rechargeStatus;
    /**
     * operator comes from the operatorNumber key and is the number shown on success; title selects
     * the label and icon.
     */
    private String operator, title, amount;


    String TAG = getClass().getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set here because it must be in place before the dialog is built;
        // STYLE_NO_FRAME with the app theme drops the default window frame.
        setStyle(DialogFragment.STYLE_NO_FRAME, com.bramerel.payism.R.style.DialogTheme);
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                rechargeStatus = bundle.getString("rechargeStatus");
                responseResult = bundle.getString("responseResult");
                operator = bundle.getString("operatorNumber");
                title = bundle.getString("title");
                amount = bundle.getString("amount");
            } else {
                // Without arguments there is nothing to show, so the dialog closes itself straight
                // away.
                Log.d(TAG, "not found");
                dismiss();
            }
        } catch (Exception ex) {
            // Any failure while reading the bundle is logged and also closes the dialog.
            Log.d(TAG, ex.getMessage());
            dismiss();
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View view = inflater.inflate(com.bramerel.payism.R.layout.recharge_status_layout, container, false);
            LinearLayout recharge_success = view.findViewById(com.bramerel.payism.R.id.recharge_success);
            LinearLayout recharge_failure = view.findViewById(com.bramerel.payism.R.id.recharge_failure);
            ImageView dialog_close = view.findViewById(com.bramerel.payism.R.id.dialog_close);
            // A null status throws here, and the catch at the end logs it and falls back to the
            // superclass view.
            if (rechargeStatus.equals("success")) {
                recharge_success.setVisibility(View.VISIBLE);
                recharge_failure.setVisibility(View.GONE);
                TextView dialog_mobile = view.findViewById(com.bramerel.payism.R.id.dialog_mobile);
                TextView dialog_amount = view.findViewById(com.bramerel.payism.R.id.dialog_amount);
                TextView dialog_messages = view.findViewById(com.bramerel.payism.R.id.dialog_messages);
                Button done = view.findViewById(com.bramerel.payism.R.id.done);
                ImageView dialog_typeImage = view.findViewById(com.bramerel.payism.R.id.dialog_typeImage);
                TextView dialog_type = view.findViewById(com.bramerel.payism.R.id.dialog_type);
                // A title not listed keeps the label and icon the layout defines; a null title
                // throws and ends in the same catch.
                switch (title) {
                    case "Data Card":
                        dialog_typeImage.setImageResource(com.bramerel.payism.R.drawable.ic_data_card);
                        dialog_type.setText(getString(com.bramerel.payism.R.string.hint_data_card));
                        break;
                    case "DTH":
                        dialog_type.setText(getString(com.bramerel.payism.R.string.hint_customer_id));
                        dialog_typeImage.setImageResource(com.bramerel.payism.R.drawable.dth);
                        break;
                    case "Insurance":
                        dialog_type.setText(getString(com.bramerel.payism.R.string.hint_policy_number));
                        dialog_typeImage.setImageDrawable(getResources().getDrawable(com.bramerel.payism.R.drawable.ic_insurance));
                        break;
                    case "Electric":
                        dialog_type.setText("CA Number");
                        dialog_typeImage.setImageDrawable(getResources().getDrawable(com.bramerel.payism.R.drawable.electricity));
                        break;
                    case "Internet":
                        dialog_type.setText(getString(com.bramerel.payism.R.string.hint_customer_id));
                        dialog_typeImage.setImageDrawable(getResources().getDrawable(com.bramerel.payism.R.drawable.internet));
                        break;
                    case "Landline":
                        dialog_typeImage.setImageResource(com.bramerel.payism.R.drawable.ic_telephone);
                        dialog_type.setText("Landline Number");
                        break;
                }
                done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

                dialog_mobile.setText(operator);
                // Example: an amount of "179" is shown as the rs string, a space, then 179.
                dialog_amount.setText(String.format("%s %s", getString(com.bramerel.payism.R.string.rs), amount));
                // A message such as "100Recharge successful" becomes "Recharge successful"; one
                // that starts with 100 but is not followed by Recharge is left unchanged, and
                // replace removes the prefix from every occurrence.
                if (responseResult.startsWith("100")) {
                    responseResult = responseResult.replace("100Recharge", "Recharge");
                }
                dialog_messages.setText(responseResult);
            } else {
                recharge_failure.setVisibility(View.VISIBLE);
                recharge_success.setVisibility(View.GONE);
                TextView dialog_message = view.findViewById(com.bramerel.payism.R.id.dialog_message);
                dialog_message.setText(responseResult);

                Button ok = view.findViewById(com.bramerel.payism.R.id.ok);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }

            // The close icon sits outside both panels, so it is wired whichever outcome is shown.
            dialog_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            return view;
        } catch (Exception e) {
            // If building the view fails, the error is logged and the superclass view is returned
            // instead of the inflated one.
            Log.e(TAG, " RechargeStatus Dialog Box : " + e.toString());
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        FragmentActivity activity = getActivity();
        // The dismissal reaches the activity only if it implements
        // DialogInterface.OnDismissListener; otherwise it stops here.
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }


}
