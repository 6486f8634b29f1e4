/*
 * Confirmation dialog for a value request that shows the amount, payment mode, reference, date and
 * bank passed in its arguments and asks for the TPIN. Confirm checks that a TPIN was entered, that
 * the network is up and that the TPIN matches the stored one. It then dismisses and passes all six
 * values to the parent fragment, whose type depends on the user's role. Cancel and the close icon
 * only dismiss. The dialog has to be shown through that parent's child fragment manager, or
 * getParentFragment returns null and nothing is forwarded.
 */
package com.bramerel.payism.distributor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.superdist.SuperRequestValueFragment;

public class RequestValueConfirmDialog extends DialogFragment {
    String TAG = this.getClass().getSimpleName();
    /**
     * Filled from the argument bundle in onCreate. BankValue is never displayed, but it is
     * forwarded on confirm along with BankName.
     */
    String Amount, PaymentMode, RefrenceNumber, PaymentDate, BankValue, BankName;
    /**
     * Set in onAttach when the context is an Activity; used to hide the keyboard once four TPIN
     * characters are typed.
     */
    Activity activity;
    AppManager appManager;
    Context mContext;
    LoadingDialog loadingDialog;

    public RequestValueConfirmDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme);

        // Without arguments there is nothing to confirm, so the dialog dismisses itself at once.
        Bundle bundle = getArguments();

        try {
            if (bundle != null) {
                Amount = bundle.getString("Amount");
                PaymentMode = bundle.getString("PaymentMode");
                RefrenceNumber = bundle.getString("RefrenceNumber");
                PaymentDate = bundle.getString("PaymentDate");
                BankName = bundle.getString("BankName");
                BankValue = bundle.getString("BankValue");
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
            View view = inflater.inflate(R.layout.request_value_confirm_layout, container, false);
            LinearLayout cancel = (LinearLayout) view.findViewById(R.id.cancel);
            cancel.setOnClickListener(v -> dismiss());

            appManager = new AppManager(getActivity());
            appManager.disableAutoFill(getActivity());
            loadingDialog = new LoadingDialog(getContext(), R.style.ThemeDialogCustom);
            TextView dialog_amount = (TextView) view.findViewById(R.id.dialog_amount);
            TextView dialog_paymentMode = (TextView) view.findViewById(R.id.dialog_paymentMode);
            TextView dialog_referenceNumber = (TextView) view.findViewById(R.id.dialog_referenceNumber);
            TextView dialog_paymentDate = (TextView) view.findViewById(R.id.dialog_paymentDate);
            TextView dialog_bank = (TextView) view.findViewById(R.id.dialog_bank);
            EditText dialog_tpin = (EditText) view.findViewById(R.id.dialog_tpin);
            ImageView dialog_close = (ImageView) view.findViewById(R.id.dialog_close);

            // Shows the amount after the rs string and a space, for example "<rs> 500".
            dialog_amount.setText(String.format("%s %s", getString(R.string.rs), Amount));
            dialog_paymentMode.setText(PaymentMode);
            dialog_referenceNumber.setText(RefrenceNumber);
            dialog_paymentDate.setText(PaymentDate);
            dialog_bank.setText(BankName);
            dialog_tpin.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Reads the field's current length rather than the callback's arguments. The
                    // keyboard hides each time an edit leaves exactly four characters.
                    if (dialog_tpin.getText().toString().length() == 4) {
                        appManager.hideSoftKeyBoard(activity);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
            LinearLayout confirm = (LinearLayout) view.findViewById(R.id.confirm);
            confirm.setOnClickListener(v -> {
                // Checks run in order: empty TPIN, then network, then a match with the stored
                // TPIN. Each failure only shows a toast and keeps the dialog open.
                if (dialog_tpin.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.please_enter_tpin_to_confirmation), Toast.LENGTH_SHORT).show();
                } else {

                    if (appManager.isNetworkAvailable()) {
                        if (dialog_tpin.getText().toString().equals(appManager.getTPin())) {
                            // The dialog is dismissed before the values are forwarded to the
                            // parent.
                            dismiss();
                            // The role comparison is case-insensitive: "distributor" routes to
                            // RequestValueFragment and every other role to
                            // SuperRequestValueFragment. The parent must be of that type for the
                            // cast to succeed.
                            if (appManager.getUserRole().toLowerCase().equals("distributor")) {
                                RequestValueFragment fr = (RequestValueFragment) getParentFragment();
                                if (fr != null) {
                                    fr.confirmRequestValue(Amount, PaymentMode, RefrenceNumber, PaymentDate, BankValue, BankName);
                                }
                            } else {
                                SuperRequestValueFragment fr = (SuperRequestValueFragment) getParentFragment();
                                if (fr != null) {
                                    fr.confirmRequestValue(Amount, PaymentMode, RefrenceNumber, PaymentDate, BankValue, BankName);
                                }
                            }
                        } else {
                            Toast.makeText(getActivity(), "Wrong Tpin", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(getActivity(), getString(R.string.No_any_internet_connection_found), Toast.LENGTH_SHORT).show();
                    }

                }
            });
            dialog_close.setOnClickListener(v -> dismiss());

            return view;
        } catch (Exception e) {
            Log.e(TAG, " ShowConfirmMessage Dialog Box : " + e.toString());
            // If any setup step throws, the exception is logged and DialogFragment's default view
            // is returned instead of the inflated layout.
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (context instanceof Activity)
            activity = (Activity) context;
    }

}
