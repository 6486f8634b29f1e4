/*
 * A frameless dialog that asks the user to confirm adding a beneficiary with verification. Confirm
 * calls onAddBeneficiaryWithVerify on the parent fragment or, when there is none, on the context
 * stored by onAttach, then closes the dialog. Cancel and the close icon only dismiss it. onAttach
 * has to run before onCreateView, which the fragment lifecycle provides.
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

import androidx.fragment.app.DialogFragment;

import com.bramerel.payism.R;
import com.bramerel.payism.app.AddBeneficiaryWithVerify;

public class MaxVerifyBeneficiary extends DialogFragment {

    String TAG = getClass().getSimpleName();
    Context mContext;
    AddBeneficiaryWithVerify addBeneficiaryWithVerify;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {

            View root = inflater.inflate(R.layout.verify_beneficiary_layout, container, false);

            try {
                // The listener is the parent fragment when the dialog is shown from one, otherwise
                // the attached context; either must implement AddBeneficiaryWithVerify.
                if (getParentFragment() != null) {
                    addBeneficiaryWithVerify = (AddBeneficiaryWithVerify) getParentFragment();
                } else {
                    addBeneficiaryWithVerify = ((AddBeneficiaryWithVerify) mContext);
                }
            } catch (ClassCastException e) {
                // This rethrow happens inside the outer try, so the outer catch logs it and the
                // method returns the superclass view instead of the inflated layout.
                throw new ClassCastException(" must implement OnPlayerSelectionSetListener");
            }

            Button btnCancel = root.findViewById(R.id.cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            Button btnConfirm = root.findViewById(R.id.confirm);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // The callback runs before dismiss, so the listener acts while the dialog
                        // is still attached.
                        addBeneficiaryWithVerify.onAddBeneficiaryWithVerify();
                        dismiss();
                }
            });

            ImageView dialog_close = root.findViewById(R.id.dialog_close);
            dialog_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            return root;
        } catch (Exception e) {
            Log.e(TAG, " VerifyBeneficiary Dialog Box : " + e.toString());
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onAttach(Context context) {
        try {
            super.onAttach(context);
            // Stores the context for the listener fallback in onCreateView; any exception from the
            // superclass call is printed, and the context is then left unset.
            mContext = context;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
