/*
 * Asks for a sender's mobile number in a frameless dialog, then opens ViewOldBeneficiaryActivity
 * in one of two modes. The "select" and "maxima" buttons run the same steps: reject an empty
 * field, reject a number that fails AppManager.MobileValidate, then check connectivity. When a
 * network is found, they start the activity with the extras SenderMobile and ViewBenefService, the
 * latter set to "SELECT" or "MAXIMA". The context saved in onAttach drives the AppManager and
 * every Toast, so onAttach must run before onCreateView.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import androidx.fragment.app.DialogFragment;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.R;

public class ShowViewBenfDialog extends DialogFragment {

    String TAG = getClass().getSimpleName();
    Context mContext;
    Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.DialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View view = inflater.inflate(R.layout.pipe_view_benef_dialog_layout, container, false);
            Button cancel = view.findViewById(R.id.cancel_view);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            final EditText dialogMobile = view.findViewById(R.id.dialog_mobile);
            ImageView dialogClose = view.findViewById(R.id.dialog_close);
            Button select = view.findViewById(R.id.select_view_benef);
            Button maxima = view.findViewById(R.id.maxima_view_benef);
            // Built from the context stored in onAttach. Autofill is turned off on the host
            // activity before the field is used.
            final AppManager appManager = new AppManager(mContext);
            appManager.disableAutoFill(getActivity());
            dialogMobile.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Hides the keyboard once the field holds exactly ten characters.
                    if (s.length() == 10) {
                        appManager.hideSoftKeyBoard(getActivity());
                    }
                }
            });
            select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The two validation failures show a Toast and return early, so the dialog
                    // stays open for the user to correct the number.
                    if (dialogMobile.getText().toString().equals("")) {
                        Toast.makeText(mContext, getString(R.string.Please_enter_mobile_number), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!appManager.MobileValidate(dialogMobile.getText().toString())) {
                        Toast.makeText(mContext, getString(R.string.number_begin_with), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (appManager.isNetworkAvailable()) {
                        // The typed number and the mode string are what the next screen receives.
                        // "SELECT" here and "MAXIMA" in the other button are the only difference
                        // between the two paths.
                        Intent intent = new Intent(mContext, ViewOldBeneficiaryActivity.class);
                        intent.putExtra("SenderMobile", dialogMobile.getText().toString());
                        intent.putExtra("ViewBenefService", "SELECT");
                        startActivity(intent);
                    } else {
                        Toast.makeText(mContext, "No any internet connection found!", Toast.LENGTH_SHORT).show();
                    }
                    // Reached whether or not a network was found, so an offline attempt still
                    // closes the dialog after its Toast.
                    dismiss();
                }
            });

            // Same steps as the select button, except that the service extra is "MAXIMA" and the
            // empty-field message is fixed text rather than a string resource.
            maxima.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialogMobile.getText().toString().equals("")) {
                        Toast.makeText(mContext, "Please enter Mobile number", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!appManager.MobileValidate(dialogMobile.getText().toString())) {
                        Toast.makeText(mContext, getString(R.string.number_begin_with), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (appManager.isNetworkAvailable()) {
                        Intent intent = new Intent(mContext, ViewOldBeneficiaryActivity.class);
                        intent.putExtra("SenderMobile", dialogMobile.getText().toString());
                        intent.putExtra("ViewBenefService", "MAXIMA");
                        startActivity(intent);
                    } else {
                        Toast.makeText(mContext, "No any internet connection found!", Toast.LENGTH_SHORT).show();
                    }
                    dismiss();
                }
            });

            dialogClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            return view;
        } catch (Exception e) {
            Log.e(TAG, " ShowTransIdDialog Dialog Box : " + e.toString());
        }
        // Reached only when building the layout threw above.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored here because onAttach runs before onCreateView, which needs it for the AppManager
        // and the Toasts.
        mContext = context;
        // The activity field is set only when the host context actually is an Activity; otherwise
        // it stays null.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

}
