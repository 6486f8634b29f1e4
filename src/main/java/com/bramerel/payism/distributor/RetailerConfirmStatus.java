/*
 * Shows the result of a retailer action as a frameless dialog. onCreate copies four strings from
 * the fragment arguments, and onCreateView uses them to show either the success panel or the
 * failure panel of one layout, depending on the status string. The done button, the ok button and
 * the close icon all just dismiss the dialog. If building the view throws, the error is logged and
 * the superclass's view is returned instead.
 */
package com.bramerel.payism.distributor;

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

public class RetailerConfirmStatus extends DialogFragment {
    /**
     * The log tag comes from the runtime class name, so a subclass logs under its own name.
     */
    String TAG= this.getClass().getSimpleName();
    /**
     * These are filled in onCreate and read in onCreateView, which the fragment lifecycle always
     * runs after onCreate.
     */
    private String RechargeStatus,ResponseResult,Name,Mobile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME leaves out the dialog's own frame, so the layout and its own close icon
        // make up the whole window.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme);
        // The expected keys are RechargeStatus, ResponseResult, Mobile and Name; a missing key
        // leaves that field null.
        Bundle bundle = this.getArguments();
        RechargeStatus = bundle.getString("RechargeStatus");
        ResponseResult =  bundle.getString("ResponseResult");
        Mobile =  bundle.getString("Mobile");
        Name =  bundle.getString("Name");

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View rootView = inflater.inflate(R.layout.create_retailer_status_layout,container, false);
            LinearLayout success  = (LinearLayout) rootView.findViewById(R.id.recharge_success);
            LinearLayout failure  = (LinearLayout)  rootView.findViewById(R.id.recharge_failure);

            ImageView close = (ImageView) rootView.findViewById(R.id.dialog_close);



            // The match is exact and case-sensitive, so "Success" or any other value takes the
            // failure branch. A null status throws here, and the catch below handles it.
            if (RechargeStatus.equals("success")){
                success.setVisibility(View.VISIBLE);
                failure.setVisibility(View.GONE);
                TextView dmob = (TextView) rootView.findViewById(R.id.dialog_mobile);
                TextView dname =(TextView) rootView.findViewById(R.id.dialog_name);
                TextView drem =(TextView) rootView.findViewById(R.id.dialog_messages);
                Button done =(Button) rootView.findViewById(R.id.done);
                done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });

                // Mobile and name appear only on success; the failure panel shows only
                // ResponseResult.
                dmob.setText(Mobile);
                dname.setText(Name);
                drem.setText(ResponseResult);
            }else {
                failure.setVisibility(View.VISIBLE);
                success.setVisibility(View.GONE);
                TextView mes =(TextView) rootView.findViewById(R.id.dialog_message);
                Button ok =(Button) rootView.findViewById(R.id.ok);
                mes.setText(ResponseResult);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
            }
            // The close icon is wired in both branches, so either panel can be dismissed from it.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            return rootView;

        }
        catch (Exception e){
            Log.e(TAG," RechargeStatus Dialog Box : "+e.toString());
        }
        // This is reached only after an exception, when no inflated layout was returned.
        return super.onCreateView(inflater, container, savedInstanceState);

    }
}
