/*
 * A frameless dialog that asks the user to confirm adding a beneficiary without verification.
 * Confirm calls onAddBenefWithoutVerifyListener on the parent fragment or, when there is none, on
 * the context saved in onAttach, then dismisses the dialog. Cancel and the close icon only dismiss
 * it.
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
import com.bramerel.payism.app.AddBenefWithoutVerify;

public class MaxWithoutVerifyBenefDialog extends DialogFragment {

    String TAG = getClass().getSimpleName();
    Context mContext;
    AddBenefWithoutVerify addBenefWithoutVerify;

    @Override
    public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {

            View root = inflater.inflate(R.layout.without_verify_beneficiary_layout, container, false);

            try {
                // The parent fragment takes priority over the attached context; whichever is used
                // must implement AddBenefWithoutVerify.
                if (getParentFragment() != null) {
                    addBenefWithoutVerify = (AddBenefWithoutVerify) getParentFragment();
                } else {
                    addBenefWithoutVerify = ((AddBenefWithoutVerify) mContext);
                }
            } catch (ClassCastException e) {
                // The outer catch takes this rethrow as well, logging it and returning the
                // superclass view instead of the inflated layout.
                throw new ClassCastException(" must implement OnPlayerSelectionSetListener");
            }

            Button btnCancel = root.findViewById(R.id.cancel);
            btnCancel.setOnClickListener(v -> {
                    dismiss();
            });

            Button btnConfirm = root.findViewById(R.id.confirm);
            btnConfirm.setOnClickListener(v -> {
                    // The listener is called before dismiss, while the dialog is still attached.
                    addBenefWithoutVerify.onAddBenefWithoutVerifyListener();
                    dismiss();
            });

            ImageView dialog_close = root.findViewById(R.id.dialog_close);
            dialog_close.setOnClickListener(v -> {
                    dismiss();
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
            // Kept for the listener fallback in onCreateView, which runs after attach; if the
            // superclass call throws, the context stays unset.
            mContext = context;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
