/*
 * Confirms a balance transfer to the user and mobile passed as arguments. It collects amount,
 * transfer type, remarks and a four-digit PIN, checks them locally, then hands the values to the
 * parent fragment picked by the user's role. The context saved in onAttach feeds AppManager and
 * the spinner adapter. The dialog makes no network call itself and does not dismiss itself after
 * the hand-off.
 */
package com.bramerel.payism.distributor;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.R;
import com.bramerel.payism.app.ApiUtils;
import com.bramerel.payism.superdist.SuperTransferNumberFragment;

public class TransferConfirmDialog extends DialogFragment {
    String TAG= this.getClass().getSimpleName();
    private String UserName,Mobile;
    AppManager appManager;
    /**
     * Set in onAttach, which the lifecycle runs before onCreate and onCreateView use it.
     */
    Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme);
        Bundle bundle = this.getArguments();
        // Without arguments both fields stay null and the two text views are left blank.
        if (bundle!=null){
            UserName = bundle.getString("UserName");
            Mobile = bundle.getString("Mobile");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View rootView = inflater.inflate(R.layout.dist_transfer_value_status_layout,container, false);

            appManager = new AppManager(mContext);
            LinearLayout transfer  = (LinearLayout) rootView.findViewById(R.id.transfer);
            LinearLayout reject  = (LinearLayout)  rootView.findViewById(R.id.reject);
            TextView dUserName =(TextView) rootView.findViewById(R.id.dialog_userName);
            TextView dmob = (TextView) rootView.findViewById(R.id.dialog_mobile);
            EditText dAmount =(EditText)rootView.findViewById(R.id.dialog_amount);
            Spinner type =(Spinner)rootView.findViewById(R.id.type);
            EditText dRem =(EditText)rootView.findViewById(R.id.dialog_remarks);
            EditText tPin =(EditText)rootView.findViewById(R.id.dialog_tpin);

            ImageView close = (ImageView) rootView.findViewById(R.id.dialog_close);
            close.setOnClickListener(v -> dismiss());
            tPin.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // onTextChanged fires on every edit, so the keyboard hides whenever the length
                    // becomes exactly 4, including after deleting back down from 5.
                    if (tPin.getText().toString().length()==4){
                        appManager.hideSoftKeyBoard(getActivity());
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            // Both overrides only call super, so this behaves as a plain ArrayAdapter.
            ArrayAdapter<String> type_adpater = new ArrayAdapter<String>(mContext,android.R.layout.simple_spinner_item){
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);

                    return view;
                }
                @Override
                public int getCount() {
                    int count = super.getCount();
                    return count;
                }

            };
            type_adpater.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ApiUtils  apiUtils = new ApiUtils();
            // The spinner items come from ApiUtils.type_value; the selected item's text is later
            // passed on as the transfer type.
            type_adpater.addAll(apiUtils.type_value);
            type.setAdapter(type_adpater);

            dUserName.setText(UserName);
            dmob.setText(Mobile);

            transfer.setOnClickListener(v -> {
                // The first failing check shows its toast and stops the rest. For example, amount
                // "500" with empty remarks gives Please_enter_remarks.
                if (dAmount.getText().toString().equals("")){
                    Toast.makeText(getActivity(), getString(R.string.Please_enter_amount),Toast.LENGTH_SHORT).show();
                }else if (dRem.getText().toString().equals("")){
                    Toast.makeText(getActivity(), getString(R.string.Please_enter_remarks),Toast.LENGTH_SHORT).show();
                }else if (tPin.getText().toString().equals("")){
                    Toast.makeText(getActivity(), getString(R.string.TPin_required_to_comfirmation),Toast.LENGTH_SHORT).show();
                }else if (!tPin.getText().toString().equals(appManager.getTPin())){
                    Toast.makeText(getActivity(), getString(R.string.Invalid_TPin),Toast.LENGTH_SHORT).show();
                }else if (appManager.isNetworkAvailable()){
                    // The role is lowercased, so "Distributor" also matches; any other role takes
                    // the super-distributor path. The dialog must be shown from the child fragment
                    // manager of the matching parent type, or the cast fails.
                    if (appManager.getUserRole().toLowerCase().equals("distributor")){
                        TransferValueFragment transferValueFragment = (TransferValueFragment) getParentFragment();
                        if (transferValueFragment != null) {
                            // Arguments are passed in the order name, mobile, remarks, type,
                            // amount, with the amount as raw text.
                            transferValueFragment.distTransValue(UserName,Mobile,dRem.getText().toString(),type.getSelectedItem().toString(),dAmount.getText().toString());
                        }
                    }else  {
                        SuperTransferNumberFragment superTransferNumberFragment = (SuperTransferNumberFragment) getParentFragment();
                        if (superTransferNumberFragment!=null){
                            superTransferNumberFragment.superDistTransValue(UserName,Mobile,dRem.getText().toString(),type.getSelectedItem().toString(),dAmount.getText().toString());
                        }
                    }
                }else {
                    Toast.makeText(getActivity(), getString(R.string.No_any_internet_connection_found),Toast.LENGTH_SHORT).show();
                }
            });
            reject.setOnClickListener(v -> {
                dismiss();
            });
            return rootView;
        }
        catch (Exception e){
            Log.e(TAG," TransferStatus Dialog Box : "+e.toString());
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }
}
