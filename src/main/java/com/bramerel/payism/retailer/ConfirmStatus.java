/*
 * Shows the outcome of a recharge in a frameless dialog and reports the user's choice back to the
 * hosting activity. onCreate reads the status and the message from the fragment arguments.
 * onCreateView shows either the success panel or the failure panel with that message. onAttach
 * takes the activity as the MakeDialogListener that the buttons call. The arguments must be set
 * before the dialog is shown, and the activity must implement MakeDialogListener.
 */
package com.bramerel.payism.retailer;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bramerel.payism.R;

public class ConfirmStatus extends DialogFragment {

    String TAG= this.getClass().getSimpleName();

    Context mContext;
    MakeDialogListener makeDialogListener;

    private String RechargeStatus,ResponseResult;

    LinearLayout buyFailure,buyKit_success;

    /**
     * Implemented by the host activity; each of the three buttons calls one of these methods and
     * then dismisses the dialog.
     */
    public interface MakeDialogListener {
        void OnSuccessListener();
        void OnFailureListener();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.DialogTheme);
        try{
            Bundle mArgs = getArguments();
            // The keys "RechargeStatus" and "ResponseResult" are case-sensitive. If getArguments()
            // returns null, the lookup throws and the dialog dismisses itself.
            RechargeStatus = mArgs.getString("RechargeStatus");
            ResponseResult = mArgs.getString("ResponseResult");
        } catch (Exception e) {
            dismiss();
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.confirm_status, container, false);
        try{
            buyFailure=(LinearLayout)view.findViewById(R.id.buyFailure);
            buyKit_success=(LinearLayout)view.findViewById(R.id.buyKit_success);

            ImageView dialogClose = (ImageView) view.findViewById(R.id.dialog_close);
            TextView textview_fails =view.findViewById(R.id.textview_fails);
            TextView textview_success =view.findViewById(R.id.textview_success);
            Button done = (Button) view.findViewById(R.id.done);
            Button ok = (Button) view.findViewById(R.id.ok);

            // Only the exact string "success" selects the success panel. Any other value, such as
            // "Success" or "failure", shows the failure panel.
            if(RechargeStatus.equals("success")){
                buyFailure.setVisibility(View.GONE);
                textview_success.setText(ResponseResult);
                buyKit_success.setVisibility(View.VISIBLE);
            }else{
                textview_fails.setText(ResponseResult);
                buyFailure.setVisibility(View.VISIBLE);
                buyKit_success.setVisibility(View.GONE);
            }
            // ok always reports failure and done always reports success, whatever the status. Only
            // the close icon follows RechargeStatus.
            ok.setOnClickListener(v -> {
                makeDialogListener.OnFailureListener();
                dismiss();
            });

            dialogClose.setOnClickListener(v -> {
                if(RechargeStatus.equals("success")){
                    makeDialogListener.OnSuccessListener();
                }else{
                    makeDialogListener.OnFailureListener();
                }
                dismiss();
            });
            done.setOnClickListener(v -> {
                makeDialogListener.OnSuccessListener();
                dismiss();
            });
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return view;
    }


    @Override
    public void onAttach(Context context) {
        try {
            super.onAttach(context);
            mContext = context;
            // The cast requires the host to implement MakeDialogListener. If it does not, the
            // ClassCastException is caught and printed, and makeDialogListener is left unset.
            makeDialogListener = (MakeDialogListener) context;
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
