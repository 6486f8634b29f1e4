/*
 * Shows the result of a kit transfer as a frameless dialog. onCreate reads the status, message,
 * distributor and kit count from the fragment's arguments. onCreateView shows the success panel
 * only when the status is exactly "success", otherwise the failure panel, and every close button
 * dismisses the dialog. On dismissal the event is passed to the host activity when it implements
 * DialogInterface.OnDismissListener, which is how KitManagementActivity resets its form.
 */
package com.bramerel.payism.superdist;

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

public class SDKitManageStatus extends DialogFragment {

    private String Distributor, Kit, RechargeStatus, ResponseResult;

    String TAG = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme);
        // Arguments must be set before the fragment is added, as KitManagementActivity.Transfer
        // does.
        Bundle bundle = getArguments();
        RechargeStatus = bundle.getString("RechargeStatus");
        ResponseResult = bundle.getString("ResponseResult");
        Distributor = bundle.getString("Distributor");
        Kit = bundle.getString("Kit");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View view = inflater.inflate(R.layout.kit_managment_status_layout, container, false);
            LinearLayout success = view.findViewById(R.id.recharge_success);
            LinearLayout failure = view.findViewById(R.id.recharge_failure);
            ImageView dialog_close = view.findViewById(R.id.dialog_close);
            if (RechargeStatus.equals("success")) {
                success.setVisibility(View.VISIBLE);
                failure.setVisibility(View.GONE);
                TextView dialog_distributor = view.findViewById(R.id.dialog_distributor);
                TextView dialog_kit = view.findViewById(R.id.dialog_kit);
                TextView dialog_messages = view.findViewById(R.id.dialog_messages);
                Button done = view.findViewById(R.id.done);
                ImageView dialog_typeImage = view.findViewById(R.id.dialog_typeImage);
                TextView dialog_type = view.findViewById(R.id.dialog_type);
                dialog_typeImage.setImageResource(R.drawable.dth);
                dialog_type.setText(getString(R.string.hint_customer_id));
                done.setOnClickListener(v -> dismiss());
                dialog_distributor.setText(Distributor);
                dialog_kit.setText(Kit);
                // Only the text "100Recharge" is shortened: "100Recharge done" becomes "Recharge
                // done", while "100 kits" stays unchanged.
                if(ResponseResult.startsWith("100")) {
                    ResponseResult = ResponseResult.replace("100Recharge", "Recharge");
                }
                dialog_messages.setText(ResponseResult);
            } else {
                failure.setVisibility(View.VISIBLE);
                success.setVisibility(View.GONE);
                TextView dialog_message = view.findViewById(R.id.dialog_message);
                Button ok = view.findViewById(R.id.ok);
                dialog_message.setText(ResponseResult);
                ok.setOnClickListener(v -> dismiss());
            }
            dialog_close.setOnClickListener(v -> dismiss());
            return view;
        } catch (Exception e) {
            Log.e(TAG, " RechargeStatus Dialog Box : " + e.toString());
            // If inflating or binding fails, the error is logged and the default DialogFragment
            // view is returned.
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        final FragmentActivity activity = getActivity();
        // Activities that do not implement the listener are simply not notified.
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }
}
