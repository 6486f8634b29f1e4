/*
 * Collects a distributor's request for value: a payment date up to today, an amount, a payment
 * mode, a bank and a reference number. It validates them and passes them to
 * RequestValueConfirmDialog in a Bundle. The payment mode listener replaces the parallel
 * superBankNames and superBankValues lists and rebuilds the bank spinner. Both spinner listeners
 * call setRefNumberType, which empties the reference field and sets its keyboard and length limit.
 * confirmRequestValue sends the request on a background task, then shows either a toast or a
 * RequestValueStatus dialog, and on a reply of "1" resets the form through OnSuccessListener.
 */
package com.bramerel.payism.distributor;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;
import com.bramerel.payism.app.ApiUtils;
import com.google.android.material.snackbar.Snackbar;
import com.shagi.materialdatepicker.date.DatePickerFragmentDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class RequestValueFragment extends Fragment {
    /**
     * Date sent with the request. It is set together with the field's text when a date is picked,
     * and cleared with it after a successful submit.
     */
    private String paymentDateString = "";
    private String TAG = "RequestValueFragment ";
    private EditText paymentDate, amount, refrenceNumber;
    private Context context;
    private Spinner paymentMode, bank;
    private AppManager appManager;
    private LoadingDialog loadingDialog;
    ApiUtils apiUtils;
    private ScrollView mainLayout;
    /**
     * Bank labels and their server values as parallel lists: the value for the label at index i is
     * at index i of superBankValues. Both are replaced together on every payment mode change.
     */
    List<String> superBankNames;
    List<String> superBankValues;
    /**
     * Bound to whatever superBankNames held when setBankSpinner last ran, so it has to be rebuilt
     * whenever that list object is replaced.
     */
    ArrayAdapter<String> banksAdapter;
    /**
     * Date the picker opens at: today at first, then the last date chosen, so reopening the picker
     * shows the previous pick.
     */
    int dialogYear, dialogMonth, dialogDay;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_request_value, container, false);

        paymentDate = view.findViewById(R.id.paymentDate);
        amount = view.findViewById(R.id.amount);
        paymentMode = view.findViewById(R.id.paymentMode);
        refrenceNumber = view.findViewById(R.id.referenceNumber);
        bank = view.findViewById(R.id.bank);
        Button submit = view.findViewById(R.id.button_submit);
        context = getContext();
        apiUtils = new ApiUtils();
        appManager = new AppManager(getContext());
        loadingDialog = new LoadingDialog(getContext(), R.style.ThemeDialogCustom);
        mainLayout = view.findViewById(R.id.fragment_request_value);

        // Starting bank list before any payment mode is chosen. Arrays.asList gives fixed-size
        // lists, which is why the mode listener builds new ArrayLists rather than adding to these.
        superBankNames = Arrays.asList(apiUtils.super_bank_name);
        superBankValues = Arrays.asList(apiUtils.super_bank_name_value);

        Calendar c = Calendar.getInstance();
        dialogYear = c.get(Calendar.YEAR);
        dialogMonth = c.get(Calendar.MONTH);
        dialogDay = c.get(Calendar.DAY_OF_MONTH);

        //method for payment date generate
        paymentDate.setOnClickListener(v -> {
            try {
                // The picker's month is zero-based and makeDate adds one, so day 5, month 0 is
                // shown as 05/01 followed by the year.
                DatePickerFragmentDialog datePickerFragmentDialog = DatePickerFragmentDialog.newInstance((datePickerDialog, year, month, day) -> {
                    String selectedDate = makeDate(day, month, year);
                    paymentDateString = selectedDate;
                    dialogYear = year;
                    dialogMonth = month;
                    dialogDay = day;
                    paymentDate.setText(selectedDate);
                }, dialogYear, dialogMonth, dialogDay);
                // Today is the latest selectable date, so a payment cannot be dated in the future.
                datePickerFragmentDialog.setMaxDate(Calendar.getInstance());
                datePickerFragmentDialog.autoDismiss(true);
                datePickerFragmentDialog.show(getChildFragmentManager(), "tag");
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        //for request value confirm method
        submit.setOnClickListener(v -> RequestValidate());


        //for payment mode
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, apiUtils.payment_mode);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paymentMode.setAdapter(adapter);

        // Fills the bank spinner from the starting lists so it has items before any mode is
        // picked.
        setBankSpinner();

        paymentMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is treated as the unselected prompt; choosing it leaves the bank list
                // and the reference settings as they were.
                if (position > 0) {
                    String paymentString = paymentMode.getSelectedItem().toString();

                    // Fresh lists each time, so the previous mode's banks do not carry over; a
                    // mode matching none of the branches below leaves both lists empty.
                    superBankNames = new ArrayList<>();
                    superBankValues = new ArrayList<>();
                    if (paymentString.equals("CASH")) {
                        superBankNames.addAll(Arrays.asList(apiUtils.cash_super_bank_name));
                        superBankValues.addAll(Arrays.asList(apiUtils.cash_super_bank_name_value));
                    } else if (paymentString.equals("BANK TRANSFER")
                            || paymentString.equals("RTGS")
                            || paymentString.equals("NEFT")
                            || paymentString.equals("Cheque")
                            || paymentString.equals(apiUtils.imps_upi)) {
                        superBankNames.addAll(Arrays.asList(apiUtils.BNRIC_super_bank_name));
                        superBankValues.addAll(Arrays.asList(apiUtils.BNRIC_super_bank_name_value));
                    } else if (paymentString.equals("CAPITAL FLOAT")) {
                        superBankNames.addAll(Arrays.asList(apiUtils.capital_float_super_bank_name));
                        superBankValues.addAll(Arrays.asList(apiUtils.capital_float_bank_name_value));
                    }
                    // Rebuilding resets the bank to position 0, and setRefNumberType then empties
                    // any reference already typed.
                    setBankSpinner();
                    setRefNumberType();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        bank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // A different bank can change whether the reference is numeric, so the field is
                // reconfigured and emptied.
                if (position > 0) {

                    setRefNumberType();

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Needed for onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        return view;

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Hides the host's retailer search item while this form is shown; if the menu has no such
        // item, nothing changes.
        MenuItem searchRetailer = menu.findItem(R.id.navi_searchRetailer);
        if (searchRetailer != null) {
            searchRetailer.setVisible(false);
        }

    }

    private void setBankSpinner() {
        // Builds a new adapter instead of notifying the old one, because the mode listener swaps
        // in new list objects rather than changing the list that is bound.
        banksAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, superBankNames);
        banksAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bank.setAdapter(banksAdapter);
        bank.setSelection(0);
    }

    //for set reference number field require edittext or digits
    private void setRefNumberType() {
        String paymentString = paymentMode.getSelectedItem().toString();
        String bankString = bank.getSelectedItem().toString();

        // Each call first restores a 30-character limit and empties the field, so a 12-character
        // limit from an earlier IMPS/UPI choice does not carry over.
        refrenceNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        refrenceNumber.setText("");
        // For cash, the bank label decides the keyboard: these four banks take digits only, and
        // the five in the next branch take text.
        if ((bankString.equals("SBI Branch")
                || bankString.equals("KVB Branch")
                || bankString.equals("KVB CDM")
                || bankString.equals("AXIS CDM"))
                && paymentMode.getSelectedItem().toString().equals("CASH")) {
            refrenceNumber.setInputType(InputType.TYPE_CLASS_NUMBER);

        } else if ((bankString.equals("SBI CDM")
                || bankString.equals("AXIS Branch")
                || bankString.equals("ICICI CDM")
                || bankString.equals("ICICI Branch")
                || bankString.equals("Indusind Bank"))
                && paymentMode.getSelectedItem().toString().equals("CASH")) {
            refrenceNumber.setInputType(InputType.TYPE_CLASS_TEXT);

        } else if (superBankNames.contains(bankString)
                && paymentString.equals("CAPITAL FLOAT")) {
            // Capital float references are free text for any bank in the current list.
            refrenceNumber.setInputType(InputType.TYPE_CLASS_TEXT);

        } else if ((superBankNames.contains(bankString))
                && (paymentString.equals("BANK TRANSFER")
                || paymentString.equals("RTGS")
                || paymentString.equals("NEFT")
                || paymentString.equals("Cheque")
                || paymentString.equals(apiUtils.imps_upi))) {

            // IMPS/UPI references are numeric and capped at 12 characters.
            if (paymentString.equals(apiUtils.imps_upi)) {
                refrenceNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
                refrenceNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            } else {
                refrenceNumber.setInputType(InputType.TYPE_CLASS_TEXT);
            }

        } else {
            // Any other combination, including a bank label missing from the current list, falls
            // back to a text keyboard.
            refrenceNumber.setInputType(InputType.TYPE_CLASS_TEXT);

        }
    }

    //request value validation and alertDialog restrict condition
    private void RequestValidate() {
        // Checks run in a fixed order and only the first failure is shown: amount, payment mode,
        // bank, reference, IMPS/UPI length, date, then network.
        if (amount.getText().toString().equals("")) {
            ShowSnackBar(getString(R.string.Please_enter_amount));
        } else if (paymentMode.getSelectedItemPosition() == 0) {
            ShowSnackBar(getString(R.string.please_choose_payment_mode));
        } else {

            // Finds the server value for the selected label by matching it in superBankNames and
            // taking the same index from superBankValues. If no label matches, the text "Choose
            // Bank" stays.
            String selectedBankValue = "Choose Bank";
            for (int i = 0; i < superBankNames.size(); i++) {

                if (bank.getSelectedItem().toString().equals(superBankNames.get(i))) {
                    selectedBankValue = superBankValues.get(i);
                    Log.e(TAG, "Selected bank value " + selectedBankValue);
                    break;
                }
            }
            // Runs after the lookup, so position 0 is rejected even when its label matched a
            // value.
            if (bank.getSelectedItemPosition() == 0) {
                ShowSnackBar(getString(R.string.please_choose_bank));
            } else if (refrenceNumber.getText().toString().equals("")) {
                ShowSnackBar(getString(R.string.please_enter_reference_number));
            } else if (paymentMode.getSelectedItem().toString().equals("IMPS/UPI") && refrenceNumber.getText().toString().length() != 12) {
                ShowSnackBar(getString(R.string.hint_referenceNumber));
            } else if (paymentDate.getText().toString().equals("")) {
                ShowSnackBar(getString(R.string.please_choose_payment_date));
            } else {
                // The confirmation dialog opens only when a network is available; this method
                // sends nothing itself.
                if (appManager.isNetworkAvailable()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("Amount", amount.getText().toString());
                    bundle.putString("PaymentMode", paymentMode.getSelectedItem().toString());
                    bundle.putString("RefrenceNumber", refrenceNumber.getText().toString());
                    // The stored date string is passed, not the field text; both hold the same
                    // value because they are set together.
                    bundle.putString("PaymentDate", paymentDateString);
                    bundle.putString("BankName", bank.getSelectedItem().toString());
                    // BankValue is the bank's server value, and BankName is its label.
                    bundle.putString("BankValue", selectedBankValue);

                    RequestValueConfirmDialog confirmDialog = new RequestValueConfirmDialog();
                    confirmDialog.setArguments(bundle);
                    confirmDialog.show(getChildFragmentManager(), "Payism");
                } else {
                    ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                }
            }
        }
    }

    public static RequestValueFragment newInstance() {
        return new RequestValueFragment();
    }

    //Request Value Confirm button click event
    public void confirmRequestValue(String amountS,
                                    String paymentModeS,
                                    String refrenceNumberS,
                                    String paymentDateS,
                                    String bankS, String name) {
        try {
            // The request runs off the main thread, and loadingDialog covers the form from
            // onPreExecute until onPostExecute.
            new AsyncTask<String, Integer, String>() {

                // Holds the outcome for onPostExecute. It starts as "Error", which matches the
                // generic failure branch below.
                String result = "Error";

                @Override
                protected void onPreExecute() {
                    loadingDialog.show();
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... strings) {
                    try {
                        // Sends the stored user key and TPin along with the form values.
                        result = new WebServices(context).DistributorInsertValueRequestToSuperNew(appManager.getUserKey(), appManager.getTPin(), amountS, paymentModeS, refrenceNumberS, paymentDateS, bankS);
                    } catch (Exception ex) {
                        // The exception's text becomes the result. Unless it starts with one of
                        // the prefixes checked below, it reaches the failure status dialog as that
                        // dialog's message.
                        result = ex.toString();
                    }
                    // The outcome travels through the result field, so the null returned here is
                    // not read.
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    // Dismissed before the isAdded check, so the loading dialog does not stay up
                    // when the fragment is gone.
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from RequestValue : " + result);
                    // A screen left or rotated while the request ran no longer holds this form.
                    if (!isAdded()) {
                        return;
                    }
                    // Replies are matched in order: an "Error" or "COMMERROR" prefix, or the exact
                    // texts "Invalid TPin" and "Invalid Input", give a toast; any other reply
                    // opens the status dialog.
                    if (result.startsWith("Error")) {
                        Toast.makeText(context, getString(R.string.Unable_to_complete_your_transactions), Toast.LENGTH_SHORT).show();
                    } else if (result.equals("Invalid TPin")) {
                        Toast.makeText(context, getString(R.string.Invalid_TPin), Toast.LENGTH_SHORT).show();
                    } else if (result.startsWith("COMMERROR")) {
                        Toast.makeText(context, getString(R.string.Unable_to_communicate_with_server), Toast.LENGTH_SHORT).show();
                    } else if (result.equals("Invalid Input")) {
                        Toast.makeText(context, getString(R.string.Invalid_Input), Toast.LENGTH_SHORT).show();
                    } else {
                        Bundle bundle = new Bundle();
                        // Only the exact reply "1" counts as success, and the message shown is
                        // replaced with "success".
                        if(result.equals("1")) {

                            result = "success";
                            bundle.putString("RechargeStatus", "success");

                            //request value successfully submitted
                            OnSuccessListener();

                            //for update wallet amount in main activity
                            appManager.broadcastMainActivity(getActivity());

                        } else {
                            // Any other reply is shown word for word as the failure message.
                            bundle.putString("RechargeStatus", "failed");
                        }
                        bundle.putString("ResponseResult", result);

                        bundle.putString("PaymentMode", paymentModeS);
                        bundle.putString("Amount", amountS);
                        bundle.putString("PaymentDate",  paymentDateS);
                        // The status dialog shows the bank label, while the value sent to the
                        // server was bankS.
                        bundle.putString("BankName", name);

                        RequestValueStatus rechargeStatus = new RequestValueStatus();
                        // Not cancelable, so it closes only through its own buttons.
                        rechargeStatus.setCancelable(false);
                        rechargeStatus.setArguments(bundle);
                        // commitAllowingStateLoss lets the dialog be added even after the
                        // fragment's state was saved, but the dialog is then not part of that
                        // saved state.
                        getChildFragmentManager().beginTransaction().add(rechargeStatus, "status").commitAllowingStateLoss();
                    }
                    super.onPostExecute(s);
                }
            }.execute();
        } catch (Exception e) {
            // Only failures in creating or starting the task land here; errors in the request
            // itself are caught inside doInBackground.
            Log.e(TAG, "error from RequestValue : " + e.toString());
        }

    }

    //date picker
    private String makeDate(int day, int month, int year) {
        // Day and month are zero-padded to two digits; a four-digit year is already wider than the
        // width, so it prints whole.
        String m = String.format("%02d", (month + 1));
        String d = String.format("%02d", day);
        return d + "/" + m + "/" + String.format("%02d", year);
    }


    private void ShowSnackBar(String content) {
        // Attaches to the form's scroll view found in onCreateView, and shows its text in the
        // primary colour.
        Snackbar snackbar = Snackbar.make(mainLayout, content, Snackbar.LENGTH_LONG);
        TextView snackbarTextView = snackbar.getView().findViewById(R.id.snackbar_text);
        snackbarTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    /**
     * Setting the mode back to position 0 does not reload the bank list, because the listener
     * ignores position 0. The bank spinner keeps the previous mode's banks, set back to the first
     * entry.
     */
    public void OnSuccessListener() {
        amount.getText().clear();
        refrenceNumber.getText().clear();
        paymentDate.getText().clear();
        paymentDateString = "";
        paymentMode.setSelection(0);
        bank.setSelection(0);
    }


}
