/*
 * Dialog that asks for a transaction number and passes it to the host activity through
 * CheckStatusListener. onAttach runs before the view is built; it stores the context used for
 * AppManager and the toasts and casts the host to the listener. The submit button checks the
 * network, then an empty field, then a length under five. Only when all three pass does it dismiss
 * the dialog and call the listener with the typed text. Cancel and the close icon dismiss without
 * calling it.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.R;

public class CheckRefundStatus extends DialogFragment {
    String TAG = this.getClass().getSimpleName();
    Context mContext;
    Activity activity;

    //Interface Object
    CheckStatusListener checkStatusListener;

    /**
     * Implemented by the host activity; receives the validated transaction number.
     */
    public interface CheckStatusListener {
        void OnCheckStatusListener(String transNumber);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the standard dialog frame, so the layout's own views supply all the
        // chrome.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme); //No Frame
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View view = inflater.inflate(R.layout.pipe_refund_dialog, container, false);
            //Button Cancel
            Button cancel = view.findViewById(R.id.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            Button button_submit = view.findViewById(R.id.button_submit);

            final TextView transNumber = view.findViewById(R.id.transNumber);
            // mContext is already set here, because onAttach runs before onCreateView.
            final AppManager appManager = new AppManager(mContext);
            //Check Transction Dialog Box
            button_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (appManager.isNetworkAvailable()) {
                        // Checks are ordered: empty input gets its own message before the length
                        // rule. For example, "1234" passes the first check and fails the second.
                        if (transNumber.getText().toString().equals("")) {
                            Toast.makeText(mContext, getString(R.string.enter_transaction_number), Toast.LENGTH_SHORT).show();
                        } else if (transNumber.getText().length() < 5) {
                            Toast.makeText(mContext, R.string.Invalid_Transaction_Number, Toast.LENGTH_SHORT).show();
                        } else {

                            //Dismiss Popup
                            dismiss();
                            // The dialog is dismissed before the listener runs, so the host's
                            // handling happens with the dialog already closing.
                            checkStatusListener.OnCheckStatusListener(transNumber.getText().toString());

                        }
                    } else {
                        Toast.makeText(mContext, getString(R.string.No_any_internet_connection_found), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            ImageView dialog_close = view.findViewById(R.id.dialog_close);
            dialog_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keyboard is hidden through the host activity before the dialog closes.
                    appManager.hideSoftKeyBoard(activity);
                    dismiss();
                }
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
        super.onAttach(context);
        this.mContext = context;

        // The host context must implement CheckStatusListener; otherwise this cast throws
        // ClassCastException during attach.
        checkStatusListener = (CheckStatusListener) context;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }
}
