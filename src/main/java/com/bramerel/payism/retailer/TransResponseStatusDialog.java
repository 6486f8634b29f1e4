/*
 * Shows a transaction result passed as the "ResponseResult" argument in a frameless dialog.
 * onCreateView picks one of two panels from the text: a success panel when it contains "Success",
 * "Process" or "Hold", otherwise a failure panel. Every button and the close icon dismiss the
 * dialog.
 */
package com.bramerel.payism.retailer;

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

public class TransResponseStatusDialog extends DialogFragment {


    String ResponseResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme);

        Bundle bundle = getArguments();
        if (bundle != null) {
            ResponseResult = bundle.getString("ResponseResult");
        } else {
            // Without arguments the dialog dismisses itself and ResponseResult stays null.
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            View root = inflater.inflate(R.layout.ultima_transaction_status_dialog, container, false);
            LinearLayout recharge_success = (LinearLayout) root.findViewById(R.id.recharge_success);
            LinearLayout recharge_failure = (LinearLayout) root.findViewById(R.id.recharge_failure);
            ImageView dialog_close = (ImageView) root.findViewById(R.id.dialog_close);
            final TextView title_failed = (TextView) root.findViewById(R.id.title_failed);

            // Case-sensitive substring matches, e.g. "Recharge in Process" selects the success
            // panel and "success" does not.
            if (ResponseResult.contains("Success") || ResponseResult.contains("Process") || ResponseResult.contains("Hold")) {
                recharge_success.setVisibility(View.VISIBLE);
                recharge_failure.setVisibility(View.GONE);

                TextView dialog_messages = (TextView) root.findViewById(R.id.dialog_messages);
                final Button btnDone = root.findViewById(R.id.done);

                btnDone.setOnClickListener(v -> dismiss());
                dialog_messages.setText(ResponseResult);

            } else if (!ResponseResult.contains("Success") || !ResponseResult.contains("Process") || !ResponseResult.contains("Hold")) {
                recharge_failure.setVisibility(View.VISIBLE);
                recharge_success.setVisibility(View.GONE);

                // For texts containing "not found" the failed title is hidden and only the message
                // shows.
                if (ResponseResult.contains("not found")) {
                    title_failed.setVisibility(View.GONE);
                }

                final TextView dialog_message = (TextView) root.findViewById(R.id.dialog_message);

                final Button ok = root.findViewById(R.id.ok);
                ok.setOnClickListener(v -> dismiss());

                dialog_message.setText(ResponseResult);
            }
            dialog_close.setOnClickListener(v -> dismiss());
            return root;

        } catch (Exception e) {
            // Any error while inflating or filling the layout is logged, and the superclass view
            // is returned instead.
            Log.e(getClass().getSimpleName(), " RechargeStatus Dialog Box : " + e.toString());
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
