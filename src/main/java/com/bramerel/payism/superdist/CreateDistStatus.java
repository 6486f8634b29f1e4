/*
 * Dialog fragment that shows the outcome of creating a distributor from four string arguments: a
 * status, a response message, a mobile number and a name. onCreate reads the arguments and sets a
 * frameless style, then onCreateView picks the success or failure layout from the status. Every
 * button in either layout, plus the close icon, only dismisses the dialog.
 */
package com.bramerel.payism.superdist;

import android.app.Activity;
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

public class CreateDistStatus extends DialogFragment {
    String TAG = "CreateDistStatus";
    Activity activity;
    String RechargeStatus = "";
    String ResponseResult = "";
    String Mobile = "";
    String Name = "";

    public CreateDistStatus() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle takes effect only if it is called before the dialog is created, and onCreate
        // runs before that point.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme);

        // Arguments are expected under the keys RechargeStatus, ResponseResult, Mobile and Name. A
        // missing key yields null, which replaces the empty-string defaults.
        Bundle args = getArguments();
        RechargeStatus = args.getString("RechargeStatus");
        ResponseResult = args.getString("ResponseResult");
        Mobile = args.getString("Mobile");
        Name = args.getString("Name");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            View view = inflater.inflate(R.layout.create_distributor_status_layout, container, false);

            LinearLayout success_layout = (LinearLayout) view.findViewById(R.id.recharge_success);
            LinearLayout failure_layout = (LinearLayout) view.findViewById(R.id.recharge_failure);
            ImageView dialog_close = (ImageView) view.findViewById(R.id.dialog_close);

            // Only the exact lowercase string "success" selects the success layout. Any other
            // value, such as "Success" or "failed", shows the failure layout with ResponseResult
            // as its message.
            if (RechargeStatus.equals("success")) {
                success_layout.setVisibility(View.VISIBLE);
                failure_layout.setVisibility(View.GONE);

                TextView dialog_mobile = view.findViewById(R.id.dialog_mobile);
                TextView dialog_name = view.findViewById(R.id.dialog_name);
                // The success branch uses the id dialog_messages, while the failure branch below
                // uses dialog_message; these are two different view ids.
                TextView dialog_message = view.findViewById(R.id.dialog_messages);

                Button done = (Button) view.findViewById(R.id.done);

                done.setOnClickListener(v -> {
                    dismiss();
                });

                dialog_mobile.setText(Mobile);
                dialog_name.setText(Name);
                dialog_message.setText(ResponseResult);

            } else {
                failure_layout.setVisibility(View.VISIBLE);
                success_layout.setVisibility(View.GONE);

                TextView dialog_message = view.findViewById(R.id.dialog_message);
                Button ok_button = (Button) view.findViewById(R.id.ok);

                ok_button.setOnClickListener(v -> {
                    dismiss();
                });
                dialog_message.setText(ResponseResult);
            }

            dialog_close.setOnClickListener(v -> {
                dismiss();
            });
            return view;

        } catch (Exception e) {
            // Any exception while building the view, including a null RechargeStatus reaching
            // equals, is logged here. The superclass's default view is returned instead.
            Log.e(TAG, " RechargeStatus Dialog Box" + " : " + e.toString());
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
