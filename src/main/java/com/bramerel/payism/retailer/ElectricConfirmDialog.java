/*
 * Asks the user to confirm an electricity bill payment by entering their transaction PIN. The bill
 * details arrive as fragment arguments and are shown read-only, with the billing-unit and
 * cycle-number rows hidden when they are empty. Confirm checks three things in turn: that a PIN
 * was typed, that a network is available, and that the PIN equals the one `AppManager` stores.
 * Only then does the dialog close and hand the bill details to the host through
 * `ElectricConfirmListener`. The host is captured in `onAttach`, so it must implement that
 * interface.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.OperatorImageSwitcher;
import com.bramerel.payism.R;

public class ElectricConfirmDialog extends DialogFragment {

    String TAG = getClass().getSimpleName();
    AppManager appManager;
    ElectricConfirmListener electricConfirmListener;
    String CaNumber, BillingUnit, CycleNumber, BillAmount, Operator;
    Activity activity;
    Context mContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This sets a frameless style with the app's dialog theme. It has to run in `onCreate`,
        // before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme);

        Bundle bundle = getArguments();

        try {
            if (bundle != null) {

                // These keys mirror the ones `ElectricityActivity` puts in the bundle. A key
                // missing from the bundle leaves its field null.
                CaNumber = bundle.getString("CaNumber");
                BillingUnit = bundle.getString("BillingUnit");
                CycleNumber = bundle.getString("CycleNumber");
                BillAmount = bundle.getString("BillAmount");
                Operator = bundle.getString("Operator");

            } else {
                // Without arguments there is nothing to confirm, so the dialog closes itself
                // straight away.
                dismiss();
            }

        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View view = inflater.inflate(R.layout.electricity_confirm_layout, container, false);
            // `mContext` is assigned in `onAttach`, which the fragment lifecycle runs before
            // `onCreateView`.
            appManager = new AppManager(mContext);


            Button cancel = view.findViewById(R.id.cancel);
            cancel.setOnClickListener((v) -> {
                appManager.hideSoftKeyBoard(getActivity());
                dismiss();
            });

            TextView caNumber = view.findViewById(R.id.dialog_caNumber);
            TextView billingUnit = view.findViewById(R.id.dialog_billingUnit);
            TextView cycleNumber = view.findViewById(R.id.dialog_cycleNumber);
            TextView billAmount = view.findViewById(R.id.dialog_billAmount);
            ImageView image = view.findViewById(R.id.operator_image);
            TextView operator = view.findViewById(R.id.dialog_operator);
            EditText dialog_tpin = view.findViewById(R.id.dialog_tpin);
            ImageView Close = view.findViewById(R.id.dialog_close);

            caNumber.setText(CaNumber);
            billingUnit.setText(BillingUnit);
            cycleNumber.setText(CycleNumber);
            billAmount.setText(BillAmount);
            operator.setText(Operator);

            // `ElectricityActivity` always sends the raw field text, so an untouched optional
            // field arrives as an empty string. In that case both its row and its divider view are
            // removed.
            if (BillingUnit.equals("")) {
                view.findViewById(R.id.layout_billingUnit).setVisibility(View.GONE);
                view.findViewById(R.id.view_billingUnit).setVisibility(View.GONE);
            }
            if (CycleNumber.equals("")) {
                view.findViewById(R.id.layout_cycleNumber).setVisibility(View.GONE);
                view.findViewById(R.id.view_cycleNumber).setVisibility(View.GONE);
            }

            dialog_tpin.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Reaching four characters only hides the keyboard. It does not cap the
                    // length, and the length is not checked again on confirm.
                    if (dialog_tpin.getText().toString().length() == 4) {
                        appManager.hideSoftKeyBoard(getActivity());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            Button confirm = view.findViewById(R.id.confirm);
            confirm.setOnClickListener((v) -> {

                // An empty PIN is rejected before the network check. This way the user gets the
                // more specific message first.
                if (dialog_tpin.getText().toString().equals("")) {
                    Toast.makeText(mContext, getString(R.string.please_enter_tpin_to_confirmation), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!appManager.isNetworkAvailable()) {
                    Toast.makeText(mContext, R.string.No_any_internet_connection_found, Toast.LENGTH_SHORT).show();
                    return;

                }
                // The dialog is dismissed before the listener runs, so the host's payment flow
                // starts with the dialog already closed. A wrong PIN leaves the dialog open for
                // another try.
                if (dialog_tpin.getText().toString().equals(appManager.getTPin())) {
                    dismiss();
                    electricConfirmListener.OnElectricConfirmListener(CaNumber, BillAmount, BillingUnit, CycleNumber);
                } else {
                    Toast.makeText(mContext, getString(R.string.wrong_tpin), Toast.LENGTH_SHORT).show();
                }

            });
            OperatorImageSwitcher imageSwitcher = new OperatorImageSwitcher(mContext);
            // The operator's display name picks the logo shown next to the bill details.
            Drawable Operator_Image = imageSwitcher.GetOperatorImage(Operator);
            image.setImageDrawable(Operator_Image);

            Close.setOnClickListener((v) -> {
                appManager.hideSoftKeyBoard(getActivity());
                dismiss();
            });


            return view;

        } catch (Exception ex) {
            Log.e(TAG, " ShowConfirmMessage Dialog Box : " + ex.toString());
            return super.onCreateView(inflater, container, savedInstanceState);
        }

    }

    public interface ElectricConfirmListener {
        /**
         * The argument order (CA number, amount, billing unit, cycle number) differs from the
         * field order shown in the dialog. Implementations must follow this signature.
         */
        void OnElectricConfirmListener(String CaNumber, String BillAmount, String BillingUnit, String CycleNumber);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
        // The unchecked cast throws `ClassCastException` when the hosting context does not
        // implement `ElectricConfirmListener`.
        electricConfirmListener = (ElectricConfirmListener) context;

        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

}
