/*
 * Collects a new beneficiary for the sender mobile given to newInstance and sends it to the
 * server. Choosing a bank maps its display name to a code in BankCode[0] and asks the server
 * (GetBank) whether the IFSC field is needed and which of the two add buttons to show. Each button
 * checks the fields in a fixed order and then opens a dialog under dialogTag in the child fragment
 * manager. The fragment implements both listener interfaces; their methods send the form in a
 * background task. A reply of "1" returns RESULT_OK and finishes the host activity, and any other
 * reply is shown in a snackbar.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;
import com.bramerel.payism.app.AddBenefWithoutVerify;
import com.bramerel.payism.app.AddBeneficiaryWithVerify;
import com.bramerel.payism.app.ApiUtils;
import com.bramerel.payism.app.SearchableSpinner;
import com.google.android.material.snackbar.Snackbar;

public class EkoAddNewBenefFragment extends Fragment implements AddBenefWithoutVerify, AddBeneficiaryWithVerify {

    Context mContext;
    /**
     * Set only when the attached context is an Activity. The adapter uses it, and both add paths
     * call setResult and finish on it.
     */
    Activity activity;
    LoadingDialog loadingDialog;
    AppManager appManager;
    ScrollView mainLayout;
    Snackbar snackbar;
    EditText editName;
    EditText editMobileNumber;
    EditText editAccount;
    EditText editIfsc;
    SearchableSpinner banksSpinner;
    /**
     * Read back from the "SenderMobile" argument in onCreate and sent with both add requests; it
     * stays null when no argument was given.
     */
    String senderMobile;
    ApiUtils apiUtils;
    String TAG = getClass().getSimpleName();
    /**
     * A one-element array so the spinner listener and the tasks share the current bank code. It
     * holds "" when the selected name has no match.
     */
    String[] BankCode = new String[1];
    /**
     * Both dialogs are shown under this same tag; onAddBenefWithoutVerifyListener finds its dialog
     * by this tag.
     */
    String dialogTag = "AddBeneficiary";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (context instanceof Activity)
            activity = (Activity) context;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //retrieve arguments
        try {
            if (getArguments() != null) {
                // The field is only overwritten when the argument is present.
                if (getArguments().getString("SenderMobile") != null)
                    senderMobile = getArguments().getString("SenderMobile");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Arguments are stored in the Bundle rather than the constructor, so onCreate can read them
     * again when the fragment is recreated.
     */
    public static EkoAddNewBenefFragment newInstance(String senderMobile) {
        Bundle args = new Bundle();
        args.putString("SenderMobile", senderMobile);
        EkoAddNewBenefFragment myFragment = new EkoAddNewBenefFragment();
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.add_beneficiary_layout, container, false);
        editMobileNumber = rootView.findViewById(R.id.mobileNumber);
        editName = rootView.findViewById(R.id.name);
        mainLayout = rootView.findViewById(R.id.main_add_beneficiary_layout);
        banksSpinner = rootView.findViewById(R.id.banks);
        editAccount = rootView.findViewById(R.id.account);
        editIfsc = rootView.findViewById(R.id.ifsc);
        loadingDialog = new LoadingDialog(mContext, R.style.ThemeDialogCustom);
        final Button addBeneficiary = rootView.findViewById(R.id.addBeneficiary);
        // The no-verify button starts hidden and is shown only when a GetBank reply says
        // verification is not "Yes".
        addBeneficiary.setVisibility(View.GONE);
        final Button addBeneficiaryWithVerify = rootView.findViewById(R.id.addBeneficiaryWithVerify);

        appManager = new AppManager(mContext);
        appManager.disableAutoFill(getActivity());

        apiUtils = new ApiUtils();
        try {
            // Both overrides just defer to super, so this behaves as a plain ArrayAdapter.
            ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    return v;
                }

                @Override
                public int getCount() {
                    return (super.getCount());
                }
            };
            dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Adapter positions follow the order of banks_name. The listener and both validators
            // treat position 0 as "no bank chosen".
            dataAdapter2.addAll(apiUtils.banks_name);
            banksSpinner.setAdapter(dataAdapter2);
            banksSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The code lookup runs before the position check, so selecting position 0
                        // still stores the code matched for that entry.
                        BankCode[0] = GetBankValueByBankName(banksSpinner.getSelectedItem().toString());
                        Log.i(TAG, " Bank Value : " + BankCode[0]);
                        // Position 0 only hides IFSC and sends no request; the add buttons keep
                        // their current visibility.
                        if (banksSpinner.getSelectedItemPosition() == 0) {
                            editIfsc.setVisibility(View.GONE);
                        } else {
                            // Without a network connection the previous IFSC and button states are
                            // kept.
                            if (!appManager.isNetworkAvailable()) {
                                ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                                return;
                            }
                            appManager.hideSoftKeyBoard(getActivity());
                            new AsyncTask<String, Integer, String>() {
                                String result;

                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    loadingDialog.show();
                                }

                                @Override
                                protected String doInBackground(String... arg) {
                                    try {
                                        WebServices webServices = new WebServices(mContext);
                                        result = webServices.GetBank(appManager.getUserKey(), appManager.getTPin(), BankCode[0]);
                                    } catch (Exception ex) {
                                        result = "Error " + ex.toString();
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(String s) {
                                    loadingDialog.dismiss();
                                    // The loading dialog is dismissed first. If the fragment was
                                    // detached while the request ran, getString would throw, so
                                    // the result is dropped.
                                    if (!isAdded()) {
                                        return;
                                    }
                                    Log.e(TAG, "Result from Bank Spinner On Change : " + result);
                                    // An "Error" result shows the IFSC field and a message.
                                    if (result.startsWith("Error")) {
                                        editIfsc.setVisibility(View.VISIBLE);
                                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                                    } else if (result.equals("Invalid TPin")) {
                                        ShowSnackBar(getString(R.string.Invalid_TPin));
                                    } else if (result.startsWith("COMMERROR")) {
                                        editIfsc.setVisibility(View.VISIBLE);
                                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                                    } else {
                                        editAccount.requestFocus();
                                        // For example, "4_SEP_Yes" splits into ["4","Yes"]: IFSC
                                        // is shown and only the verify button is visible.
                                        // "2_SEP_No" hides IFSC and shows only the no-verify
                                        // button; any first value other than "4" hides IFSC.
                                        if (result.contains("_SEP_")) {
                                            String[] data = result.split("_SEP_");
                                            if (data[0].equals("4")) {
                                                editIfsc.setVisibility(View.VISIBLE);
                                            } else {
                                                editIfsc.setVisibility(View.GONE);
                                            }
                                            if (data[1].equals("Yes")) {
                                                addBeneficiary.setVisibility(View.GONE);
                                                addBeneficiaryWithVerify.setVisibility(View.VISIBLE);
                                            } else {
                                                addBeneficiary.setVisibility(View.VISIBLE);
                                                addBeneficiaryWithVerify.setVisibility(View.GONE);
                                            }
                                        } else {
                                            // A reply without the separator hides IFSC but leaves
                                            // the button choice unchanged.
                                            editIfsc.setVisibility(View.GONE);
                                        }
                                    }
                                    super.onPostExecute(s);
                                }
                            }.execute();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            banksSpinner.setTitle("Select bank");

            // The first failing check shows its message and focuses that field. The mobile must be
            // exactly 10 characters (digits are not checked), the name at least 3, and the bank
            // must not be at position 0. IFSC is required only while it is visible.
            addBeneficiary.setOnClickListener(view -> {
                if (editMobileNumber.getText().toString().equals("")) {
                    ShowSnackBar(getString(R.string.hint_mobile_number));
                    editMobileNumber.requestFocus();
                } else if (editMobileNumber.getText().toString().length() != 10) {
                    ShowSnackBar(getString(R.string.Invalid_mobile_number));
                    editMobileNumber.requestFocus();
                } else if (editName.getText().toString().equals("")) {
                    ShowSnackBar(getString(R.string.hint_fullName));
                    editName.requestFocus();
                } else if (editName.getText().toString().length() < 3) {
                    ShowSnackBar(getString(R.string.Invalid_name));
                    editName.requestFocus();
                } else if (banksSpinner.getSelectedItemPosition() == 0) {
                    ShowSnackBar(getString(R.string.please_choose_bank));
                    banksSpinner.requestFocus();
                } else if (editAccount.getText().toString().equals("")) {
                    ShowSnackBar(getString(R.string.enter_account_number));
                    editAccount.requestFocus();
                } else if (editIfsc.getVisibility() == View.VISIBLE && editIfsc.getText().toString().equals("")) {
                    ShowSnackBar(getString(R.string.hint_IFSC_code));
                    editIfsc.requestFocus();
                } else {
                    // The network is checked here before the dialog opens, and again in
                    // onAddBenefWithoutVerifyListener.
                    if (!appManager.isNetworkAvailable()) {
                        ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                        return;
                    }
                    appManager.hideSoftKeyBoard(getActivity());
                    MaxWithoutVerifyBenefDialog maxWithoutVerifyBenef = new MaxWithoutVerifyBenefDialog();
                    maxWithoutVerifyBenef.show(getChildFragmentManager(), dialogTag);
                }
            });
            // Same checks and order as the other button, with different wording for the empty
            // mobile and name messages. No network check is made here; onAddBeneficiaryWithVerify
            // does it.
            addBeneficiaryWithVerify.setOnClickListener(view -> {
                if (editMobileNumber.getText().toString().equals("")) {
                    ShowSnackBar(getString(R.string.Please_enter_mobile_number));
                    editMobileNumber.requestFocus();
                } else if (editMobileNumber.getText().toString().length() != 10) {
                    ShowSnackBar(getString(R.string.Invalid_mobile_number));
                    editMobileNumber.requestFocus();
                } else if (editName.getText().toString().equals("")) {
                    ShowSnackBar(getString(R.string.hint_full_name));
                    editName.requestFocus();
                } else if (editName.getText().toString().length() < 3) {
                    ShowSnackBar(getString(R.string.Invalid_name));
                    editName.requestFocus();
                } else if (banksSpinner.getSelectedItemPosition() == 0) {
                    ShowSnackBar(getString(R.string.please_choose_bank));
                    banksSpinner.requestFocus();
                } else if (editAccount.getText().toString().equals("")) {
                    ShowSnackBar(getString(R.string.enter_account_number));
                    editAccount.requestFocus();
                } else if (editIfsc.getVisibility() == View.VISIBLE && editIfsc.getText().toString().equals("")) {
                    ShowSnackBar(getString(R.string.hint_IFSC_code));
                    editIfsc.requestFocus();
                } else {
                    appManager.hideSoftKeyBoard(getActivity());
                    MaxVerifyBeneficiary maxVerifyBenef = new MaxVerifyBeneficiary();
                    maxVerifyBenef.show(getChildFragmentManager(), dialogTag);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Each call replaces the snackbar field with a new one anchored to mainLayout. It recolours
     * the text through the Material library's R.id.snackbar_text view.
     */
    private void ShowSnackBar(String message) {
        snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        // get snackbar view
        View snackBarView = snackbar.getView();
        // change snackbar text color
        int snackbarTextId = R.id.snackbar_text;
        TextView textView = snackBarView.findViewById(snackbarTextId);
        textView.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            appManager.hideSoftKeyBoard(getActivity());
            activity.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Linear scan over two index-aligned arrays that returns the value at the first matching name,
     * or "" when none matches. For example, a name at index 3 of banks_name yields banks_value[3].
     */
    private String GetBankValueByBankName(String bankName) {
        String SelectedBankValue = "";
        String[] banksName = apiUtils.banks_name;
        String[] banksValue = apiUtils.banks_value;
        int count = banksName.length;
        for (int i = 0; i < count; i++) {
            if (bankName.equals(banksName[i])) {
                SelectedBankValue = banksValue[i];
                break;
            }
        }
        return SelectedBankValue;
    }

    @Override
    public void onAddBenefWithoutVerifyListener() {
        // This first network check runs before the dialog lookup; the check inside the if repeats
        // it.
        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            return;
        }
        // Nothing is sent unless a fragment is registered under dialogTag in this fragment's child
        // manager.
        MaxWithoutVerifyBenefDialog fragment = (MaxWithoutVerifyBenefDialog) getChildFragmentManager().findFragmentByTag(dialogTag);
        if (fragment != null) {
            if (!appManager.isNetworkAvailable()) {
                ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                return;
            }
            new AsyncTask<String, Integer, String>() {
                String Name;
                String Mobile;
                String Account;
                String IFSC;
                String bankCode;
                String result;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    loadingDialog.show();
                    // The field values are copied on the UI thread before the request starts, so
                    // edits made during the request are not sent.
                    Name = editName.getText().toString();
                    Mobile = editMobileNumber.getText().toString();
                    Account = editAccount.getText().toString();
                    IFSC = editIfsc.getText().toString();
                    bankCode = BankCode[0];
                }

                @Override
                protected String doInBackground(String... arg) {
                    try {
                        WebServices webServices = new WebServices(mContext);
                        // The argument order is name, beneficiary mobile, bank code, IFSC,
                        // account, and finally senderMobile. IFSC text is sent even while the
                        // field is hidden.
                        result = webServices.AddRecepient(appManager.getUserKey(), appManager.getTPin(),  Name, Mobile, bankCode, IFSC, Account, senderMobile);
                    } catch (Exception ex) {
                        result = "Error " + ex.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    if (!isAdded()) {
                        return;
                    }
                    Log.e(TAG, "Result from when click on add : " + result);
                    // Prefix checks come before the exact matches. For example, "Error java.io..."
                    // shows the generic failure message, and any reply that matches nothing is
                    // shown as it is.
                    if (result.startsWith("Error"))
                        ShowSnackBar(getString(R.string.Unable_to_create_add_beneficiary));
                    else if (result.equals("Invalid TPin"))
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    else if (result.startsWith("COMMERROR"))
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    else if (result.equals("Invalid Input"))
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    else if (result.equals("1")) {
                        Toast.makeText(mContext, "Added Successfully!", Toast.LENGTH_SHORT).show();
                        // RESULT_OK lets the activity that started the host know that a
                        // beneficiary was added before the host closes.
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    } else
                        ShowSnackBar(result);
                    super.onPostExecute(s);
                }
            }.execute();
        }
    }

    @Override
    public void onAddBeneficiaryWithVerify() {
        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            return;
        }
        // Unlike the no-verify path, this does not look up the dialog before sending.
        new AsyncTask<String, Integer, String>() {
            // Starts as "", so if the fragment is still attached afterwards, the null-safe checks
            // below always see a string.
            String result = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }

            @Override
            protected String doInBackground(String... arg) {
                try {
                    WebServices webServices = new WebServices(mContext);
                    // The EditTexts are read here on the background thread, not snapshotted in
                    // onPreExecute. The argument order also differs from AddRecepient:
                    // senderMobile comes second and the beneficiary mobile last.
                    result = webServices.EkoAddRecepientWithVerification(appManager.getUserKey(), appManager.getTPin(),
                            editName.getText().toString(), senderMobile, BankCode[0], editIfsc.getText().toString(),
                            editAccount.getText().toString(), editMobileNumber.getText().toString());
                } catch (Exception ex) {
                    result = "Error " + ex.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                if (!isAdded()) {
                    return;
                }
                Log.e(TAG, "Result from AddBeneficiaryWithVerify : " + result);
                // An "Error" result dismisses the dialog and shows a message.
                if (result.startsWith("Error")) {
                    ShowSnackBar(getString(R.string.Unable_to_create_add_beneficiary));
                } else if (result.equals("Invalid TPin")) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                } else if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                } else if (result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                } else if (result.equals("1")) {
                    // On success the message comes from a string resource, whereas the no-verify
                    // path uses a literal.
                    Toast.makeText(mContext, getString(R.string.beneficiary_added_successfully), Toast.LENGTH_SHORT).show();
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                } else {
                    ShowSnackBar(result);
                }
                super.onPostExecute(s);
            }
        }.execute();
    }
}
