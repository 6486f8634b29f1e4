/*
 * Shows the bank branch details for an IFSC code in a frameless dialog, and tells a
 * ConfirmIfscListener when the user confirms. onAttach stores the host context, onCreate copies
 * six strings out of the arguments, and onCreateView chooses the listener, binds the texts and
 * wires the buttons. The listener is the parent fragment when there is one; otherwise it is the
 * context saved in onAttach.
 */
package com.bramerel.payism.retailer;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bramerel.payism.R;
import com.bramerel.payism.app.ConfirmIfscListener;

public class ShowConfirmIfsc extends DialogFragment {

    String TAG = getClass().getSimpleName();
    ConfirmIfscListener confirmIfscListener;
    Context mContext;
    String BranchName;
    String IfscCode;
    String BankName;
    String CityName;
    String StateName;
    String Address;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.DialogTheme);
        try {
            // If the bundle is missing, the getString call that follows throws inside this try,
            // and the catch dismisses the dialog. A missing key simply leaves its field null.
            assert getArguments() != null;
            BranchName = getArguments().getString("branchName");
            IfscCode = getArguments().getString("ifscCode");
            BankName = getArguments().getString("bankName");
            CityName = getArguments().getString("cityName");
            StateName = getArguments().getString("stateName");
            Address = getArguments().getString("address");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, e.getMessage());
            this.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View view = inflater.inflate(R.layout.ifsc_confirm_layout, container, false);
            Button button = view.findViewById(R.id.cancel);
            try {
                // The parent fragment takes priority over the host context. A failed cast is
                // rethrown with a new message, which the outer catch logs before falling back to
                // super.onCreateView, so the dialog's own layout is not returned.
                if (getParentFragment() != null) {
                    confirmIfscListener = (ConfirmIfscListener) getParentFragment();
                } else {
                    confirmIfscListener = (ConfirmIfscListener) mContext;
                }
            } catch (ClassCastException e) {
                throw new ClassCastException(" must implement OnPlayerSelectionSetListener");
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cancel button, and the close image below, only dismiss the dialog; the
                    // listener is not told.
                    ShowConfirmIfsc.this.dismiss();
                }
            });

            TextView branch = view.findViewById(R.id.confirm_branch);
            TextView ifsc = view.findViewById(R.id.confirm_ifsc);
            TextView bank = view.findViewById(R.id.confirm_bank);
            TextView city = view.findViewById(R.id.confirm_city);
            TextView state = view.findViewById(R.id.confirm_state);
            TextView address = view.findViewById(R.id.confirm_address);
            ImageView cancelImage = view.findViewById(R.id.dialog_close);
            branch.setText(BranchName);
            ifsc.setText(IfscCode);
            bank.setText(BankName);
            city.setText(CityName);
            state.setText(StateName);
            address.setText(Address);

            Button addBenf = view.findViewById(R.id.addBeneficiary);
            // Confirming calls the listener first and then dismisses the dialog.
            addBenf.setOnClickListener(v -> {
                confirmIfscListener.onConfirmIfscListener();
                this.dismiss();
            });
            cancelImage.setOnClickListener(v -> this.dismiss());
            return view;
        } catch (Exception e) {
            Log.e(TAG, " ShowConfirmMessage Dialog Box : " + e.toString());
        }
        // Reached only after an exception in the try above.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        try {
            super.onAttach(context);
            // Kept for onCreateView, which uses it as the listener when there is no parent
            // fragment.
            mContext = context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
