/*
 * Dialog that collects a transaction number and the user's T-PIN and passes both to the host
 * activity through CheckTransactionStatus. onAttach stores the context and the listener before
 * onCreateView builds AppManager from that context. Submitting hides the keyboard first and then
 * runs the checks in a fixed order, showing a toast on the first failure. The typed T-PIN is
 * compared with the one AppManager holds. When every check passes, the listener is called and the
 * dialog stays open. Cancel and the close icon only dismiss.
 */
package com.bramerel.payism.retailer;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.R;

public class CheckTransStatusDialog extends DialogFragment {
    AppManager appManager;
    //Context
    Context mContext;

    //Interface Object
    CheckTransactionStatus checkTransactionStatus;

    //Interface implemented by the host activity
    public interface CheckTransactionStatus {
        /**
         * Receives the confirmed T-PIN and the transaction number, in that order.
         */
        void onCheckTransStatus(String tpin, String transNumber);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the standard dialog frame; DialogTheme styles what is left.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme); //No Frame
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // AppManager is built from mContext, which onAttach has already set.
            appManager = new AppManager(mContext);
            View view = inflater.inflate(R.layout.ultima_transation_status, container, false);
            //Button Cancel
            Button cancel = view.findViewById(R.id.cancel);
            cancel.setOnClickListener(view1 -> dismiss());

            EditText confirm_tpin = view.findViewById(R.id.confirm_tpin);
            Button button_submit = view.findViewById(R.id.button_submit);

            final EditText transNumber = view.findViewById(R.id.transNumber);

            //Text Change Listener for Confirm Tpin
            confirm_tpin.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Once exactly four characters are typed, the keypad is hidden automatically.
                    // Adding a fifth character hides it again.
                    if (confirm_tpin.getText().toString().length() == 4) {
                        appManager.hideKeyPad(mContext, confirm_tpin);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            //Check Transction Dialog Box

            button_submit.setOnClickListener(view12 -> {
                // The keyboard is hidden on every submit, before any check runs, so toasts are not
                // covered.
                appManager.hideSoftKeyBoard(getActivity());
                if (appManager.isNetworkAvailable()) {
                    // Order of checks: network, empty number, number shorter than five, empty
                    // T-PIN, T-PIN different from AppManager's. For example, number "123456" with
                    // an empty PIN stops at the T-PIN message.
                    if (transNumber.getText().toString().equals("")) {
                        Toast.makeText(mContext, getString(R.string.enter_transaction_number), Toast.LENGTH_SHORT).show();
                    } else if (transNumber.getText().length() < 5) {
                        Toast.makeText(mContext, getString(R.string.Invalid_Transaction_Number), Toast.LENGTH_SHORT).show();
                    } else if (confirm_tpin.getText().toString().equals("")) {
                        Toast.makeText(mContext, getString(R.string.enter_t_pin), Toast.LENGTH_SHORT).show();
                    } else if (!appManager.getTPin().equals(confirm_tpin.getText().toString())) {
                        Toast.makeText(mContext, getString(R.string.Invalid_TPin), Toast.LENGTH_SHORT).show();
                    } else {
                        // The dialog is not dismissed here, so closing it after a successful check
                        // is left to the host.
                        checkTransactionStatus.onCheckTransStatus(confirm_tpin.getText().toString(), transNumber.getText().toString());
                    }
                } else {
                    Toast.makeText(mContext, getString(R.string.No_any_internet_connection_found), Toast.LENGTH_SHORT).show();
                }
            });

            ImageView dialog_close = view.findViewById(R.id.dialog_close);
            dialog_close.setOnClickListener(view13 -> {
                appManager.hideSoftKeyBoard(getActivity());
                dismiss();
            });

            return view;
        } catch (Exception e) {
            // Any failure while building the view is only logged, and the superclass's default
            // view is returned instead.
            Log.e(this.getClass().getSimpleName(), " AddBeneficiary Dialog Box : " + e.toString());
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            super.onAttach(context);
            this.mContext = context;
            // If the host does not implement CheckTransactionStatus, the exception is only printed
            // and this field stays null.
            checkTransactionStatus = (CheckTransactionStatus) context;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
