/*
 * Dialog that shows a pending payment, with its number, amount and operator, and asks for a TPIN
 * before the host activity goes ahead. The fragment lifecycle calls onAttach first, which stores
 * the context and casts it to MakeTransListener. onCreate then reads the arguments bundle, and
 * onCreateView builds the view and wires its controls. Confirm checks, in order, that a TPIN was
 * entered, that a network is available, and that it equals appManager.getTPin(). Only when all
 * three pass does it dismiss the dialog and hand the TPIN to the listener.
 */
package com.bramerel.payism.retailer;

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
import com.bramerel.payism.OperatorImageSwitcher;
import com.bramerel.payism.R;

public class OperatorConfirmDialog extends DialogFragment {
    Activity activity;
    String operatorName;
    String operatorNumber;
    String title;
    String amount;
    String TAG = getClass().getSimpleName();
    AppManager appManager;
    Context mContext;
    MakeTransListener makeTransListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless dialog styled by R.style.DialogTheme.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme);
        // Expects the keys operatorName, operatorNumber, title and amount; when there are no
        // arguments all four fields stay null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            operatorName = bundle.getString("operatorName");
            operatorNumber = bundle.getString("operatorNumber");
            title = bundle.getString("title");
            amount = bundle.getString("amount");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View view = inflater.inflate(R.layout.recharge_confirm_layout, container, false);
            // mContext is already set here, because onAttach runs before onCreateView.
            appManager = new AppManager(mContext);
            appManager.disableAutoFill(getActivity());
            LinearLayout cancelBtn = view.findViewById(R.id.cancel);
            cancelBtn.setOnClickListener(view1 -> {
                dismiss();
                appManager.hideSoftKeyBoard(activity);
            });

            TextView dialog_mobile = view.findViewById(R.id.dialog_mobile);
            TextView dialog_amount = view.findViewById(R.id.dialog_amount);
            TextView dialog_operator = view.findViewById(R.id.dialog_operator);
            ImageView operator_image = view.findViewById(R.id.operator_image);
            final EditText dialog_tpin = view.findViewById(R.id.dialog_tpin);
            ImageView dialog_close = view.findViewById(R.id.dialog_close);
            final ImageView dialog_typeImage = view.findViewById(R.id.dialog_typeImage);
            final TextView dialog_type = view.findViewById(R.id.dialog_type);

            // The title picks the icon and the label for the number field; titles not listed keep
            // the layout's defaults. "Data Card" must include the space to match.
            switch (title) {
                case "DTH":
                    dialog_typeImage.setImageResource(R.drawable.dth);
                    dialog_type.setText(getString(R.string.hint_customer_id));
                    break;
                case "Data Card":
                    dialog_typeImage.setImageResource(R.drawable.ic_data_card);
                    dialog_type.setText(getString(R.string.hint_data_card));
                    break;
                case "Landline":
                    dialog_typeImage.setImageResource(R.drawable.ic_telephone);
                    dialog_type.setText("LandLine Number");
                    break;
                case "Internet":
                    dialog_typeImage.setImageResource(R.drawable.internet);
                    dialog_type.setText(getString(R.string.hint_customer_id));
                    break;
                case "Insurance":
                    dialog_typeImage.setImageResource(R.drawable.ic_insurance);
                    dialog_type.setText(getString(R.string.hint_policy_number));
                    break;
            }
            dialog_mobile.setText(operatorNumber);
            // Shows the rs string, a space, then the amount; for example, an amount of "100" is
            // shown as the rs text followed by " 100".
            dialog_amount.setText(String.format("%s %s", getString(R.string.rs), amount));
            dialog_operator.setText(operatorName);
            dialog_tpin.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Hides the keyboard when the field holds exactly four characters, so typing a
                    // fifth does not trigger it again.
                    if (dialog_tpin.getText().toString().length() == 4) {
                        appManager.hideSoftKeyBoard(activity);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            LinearLayout confirm = view.findViewById(R.id.confirm);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each failed check only shows a toast, so the dialog stays open for another
                    // attempt.
                    if (dialog_tpin.getText().toString().equals("")) {
                        Toast.makeText(mContext, getString(R.string.please_enter_tpin_to_confirmation), Toast.LENGTH_SHORT).show();
                    } else if (!appManager.isNetworkAvailable()) {
                        Toast.makeText(mContext, getString(R.string.No_any_internet_connection_found), Toast.LENGTH_SHORT).show();
                    } else {
                        if (dialog_tpin.getText().toString().equals(appManager.getTPin())) {
                            // The dialog is dismissed before the host is called back with the
                            // matching TPIN.
                            dismiss();
                            makeTransListener.OnMakeTransListener(dialog_tpin.getText().toString());
                        } else {
                            Toast.makeText(mContext, getString(R.string.wrong_tpin), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            operator_image.setImageDrawable(new OperatorImageSwitcher(mContext).GetOperatorImage(operatorName));
            dialog_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    appManager.hideSoftKeyBoard(activity);
                }
            });
            return view;
        } catch (Exception ee) {
            Log.e(TAG, " ShowConfirmMessage Dialog Box : " + ee.toString());
            // If building the view throws, the error is logged and the default DialogFragment view
            // is used instead.
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The host context must implement MakeTransListener; otherwise this cast throws when the
        // dialog attaches.
        makeTransListener = (MakeTransListener) context;
        // activity is set only for an Activity context, and it is passed to hideSoftKeyBoard by
        // the close, cancel and TPIN handlers.
        if (context instanceof Activity) activity = (Activity) context;
    }

    /**
     * Implemented by the host; it receives the entered TPIN only after it matched the stored one.
     */
    public interface MakeTransListener {
        void OnMakeTransListener(String tpin);
    }
}
