/*
 * Runs a value-request form: the user enters an amount, payment mode, bank, reference number and
 * payment date. Choosing a payment mode replaces the paired bank name and value lists with arrays
 * from ApiUtils and rebuilds the bank spinner. The mode and bank choices then set what the
 * reference field accepts. Submitting validates the fields in a fixed order, looks up the selected
 * bank's value by list index, and passes everything in a Bundle to RequestValueConfirmDialog. The
 * public confirmRequestValue, not called within this file, sends the request on an AsyncTask
 * through WebServices and shows the reply as a toast or a RequestValueStatus dialog.
 */
package com.bramerel.payism.superdist;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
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

import androidx.fragment.app.Fragment;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;
import com.bramerel.payism.app.ApiUtils;
import com.bramerel.payism.distributor.RequestValueConfirmDialog;
import com.bramerel.payism.distributor.RequestValueStatus;
import com.google.android.material.snackbar.Snackbar;
import com.shagi.materialdatepicker.date.DatePickerFragmentDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class SuperRequestValueFragment extends Fragment {

    private Spinner paymentMode;
    private EditText refrenceNumber;
    private EditText amount,paymentDate;
    private Spinner bank;
    private LoadingDialog loadingDialog;
    private AppManager appManager;
    Context mContext;
    ApiUtils apiUtils;
    private ScrollView mainLayout;
    ArrayAdapter<String> banksAdapter;
    /**
     * Parallel to superBankValues: the entry at index i here is the display name for the value at
     * index i there, so both lists are always replaced together.
     */
    List<String> superBankNames;
    List<String> superBankValues;

    /**
     * Last chosen date, used to reopen the picker on that date; the month is zero-based, as in
     * Calendar.
     */
    int dialogYear,dialogMonth,dialogDay;
    /**
     * Holds the date as dd/MM/yyyy and is empty until a date is picked; this, not the field's
     * text, is what the form submits.
     */
    private String paymentDateString ="";
    private String TAG = "SuperRequestValueFragment";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_super_request_value, container, false);
        paymentDate = root.findViewById(R.id.paymentDate);
        amount = root.findViewById(R.id.amount);
        paymentMode = root.findViewById(R.id.paymentMode);
        refrenceNumber = root.findViewById(R.id.referenceNumber);
        bank = root.findViewById(R.id.banks);
        Button submit = root.findViewById(R.id.button_submit);
        apiUtils = new ApiUtils();
        appManager = new AppManager(getContext());
        appManager.disableAutoFill(getActivity());

        loadingDialog = new LoadingDialog(getContext(), R.style.ThemeDialogCustom);
        mainLayout = root.findViewById(R.id.fragment_super_request_value);
        // Before any mode is chosen, the bank spinner shows the full super bank list.
        superBankNames = Arrays.asList(apiUtils.super_bank_name);
        superBankValues = Arrays.asList(apiUtils.super_bank_name_value);

        Calendar calendar = Calendar.getInstance();

        // The picker first opens on today's date.
        dialogYear = calendar.get(Calendar.YEAR);
        dialogMonth = calendar.get(Calendar.MONTH);
        dialogDay = calendar.get(Calendar.DAY_OF_MONTH);

        paymentDate.setOnClickListener(v->{
            try{

                DatePickerFragmentDialog datePickerDialog = DatePickerFragmentDialog.newInstance(
                        (view, year, monthOfYear, dayOfMonth) -> {

                            paymentDateString = makeDate(dayOfMonth,monthOfYear,year);
                            dialogYear = year;
                            dialogMonth = monthOfYear;
                            dialogDay = dayOfMonth;
                            paymentDate.setText(paymentDateString);
                        }, dialogYear, dialogMonth, dialogDay);

                // Capping at today keeps future payment dates from being picked.
                datePickerDialog.setMaxDate(Calendar.getInstance());
                datePickerDialog.autoDismiss(true);
                datePickerDialog.show(getChildFragmentManager(), "tag");

            }catch (Exception e){
                // If the picker fails to open, the error is only printed and the field stays
                // unchanged.
                e.printStackTrace();
            }
        });

        submit.setOnClickListener(v-> RequestValidate());


        mContext = getContext();
        apiUtils = new ApiUtils();

        // Validation treats position 0 of this list as "nothing chosen".
        ArrayAdapter paymentModeAdapter = new ArrayAdapter(mContext, android.R.layout.simple_spinner_item, apiUtils.payment_mode);
        paymentModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paymentMode.setAdapter(paymentModeAdapter);

        setBankSpinner();

        paymentMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder, so choosing it leaves the current bank lists as
                // they are.
                if(position>0){
                    String mode = paymentMode.getSelectedItem().toString();

                    // New lists are built each time rather than mutating the old ones. A mode that
                    // matches none of the branches below leaves both lists empty.
                    superBankNames = new ArrayList<>();
                    superBankValues = new ArrayList<>();

                    if (mode.equals("CASH")){

                        superBankNames.addAll(Arrays.asList(apiUtils.cash_super_bank_name));
                        superBankValues.addAll(Arrays.asList(apiUtils.cash_super_bank_name_value));

                    }else if (mode.equals("BANK TRANSFER") || mode.equals("RTGS") || mode.equals("NEFT")
                            || mode.equals("Cheque") || mode.equals(apiUtils.imps_upi)){

                        // IMPS/UPI is matched by the value held in ApiUtils.imps_upi, not by a
                        // literal.
                        superBankNames.addAll(Arrays.asList(apiUtils.BNRIC_super_bank_name));
                        superBankValues.addAll(Arrays.asList(apiUtils.BNRIC_super_bank_name_value));

                    }else if (mode.equals("CAPITAL FLOAT")){

                        superBankNames.addAll(Arrays.asList(apiUtils.capital_float_super_bank_name));
                        superBankValues.addAll(Arrays.asList(apiUtils.capital_float_bank_name_value));
                    }

                    // The bank list is rebuilt first so that setRefNumberType reads the new
                    // selection at index 0.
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
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Skips the placeholder at index 0.
                if (i > 0){
                    setRefNumberType();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        return root;
    }

    /**
     * Builds a new adapter over whatever superBankNames holds now, so call it after each
     * reassignment of that list.
     */
    private void setBankSpinner() {

        banksAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, superBankNames);
        banksAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bank.setAdapter(banksAdapter);
        // Resets to the first entry so a bank chosen under the old mode does not stay selected.
        bank.setSelection(0);
    }

    /**
     * Sets the reference field's keyboard type and maximum length from the current mode and bank,
     * clearing any typed text.
     */
    private void setRefNumberType() {

        String mode = paymentMode.getSelectedItem().toString();
        String selectedBankName = bank.getSelectedItem().toString();

        // The default limit of 30 is applied on every call, which lifts the 12-character limit set
        // for IMPS/UPI when the mode changes.
        refrenceNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        // Cleared so text typed under a different type or limit does not remain.
        refrenceNumber.setText("");

        // For cash at these banks the reference is numeric; for cash at the banks in the next
        // branch it is free text.
        if ((selectedBankName.equals("SBI Branch") || selectedBankName.equals("KVB Branch")
                || selectedBankName.equals("KVB CDM") || selectedBankName.equals("AXIS CDM"))
                && paymentMode.getSelectedItem().toString().equals("CASH")) {
            refrenceNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if ((selectedBankName.equals("SBI CDM") || selectedBankName.equals("AXIS Branch")
                || selectedBankName.equals("ICICI CDM") || selectedBankName.equals("ICICI Branch")
                || selectedBankName.equals("Indusind Bank")
                ) && paymentMode.getSelectedItem().toString().equals("CASH")) {
            refrenceNumber.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (superBankNames.contains(selectedBankName) && mode.equals("CAPITAL FLOAT")) {
            refrenceNumber.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (superBankNames.contains(selectedBankName) && (mode.equals("BANK TRANSFER") || mode.equals("RTGS")
                || mode.equals("NEFT") || mode.equals("Cheque") || mode.equals(apiUtils.imps_upi))) {

            // IMPS/UPI references are numeric and at most 12 digits, which matches the
            // exact-length check in RequestValidate.
            if (mode.equals(apiUtils.imps_upi)) {
                refrenceNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
                refrenceNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});

            } else {
                refrenceNumber.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        } else {
            refrenceNumber.setInputType(InputType.TYPE_CLASS_TEXT);
        }


    }

    /**
     * Runs the checks in order and shows only the first failing message; the confirm dialog opens
     * only when all of them pass.
     */
    private void RequestValidate() {

        String amountValue = amount.getText().toString();
        String bankValue = "";

        // Only emptiness is checked here; the amount is passed on as typed.
        if (amountValue.equals("")) {
            ShowSnackBar("Please enter amount!");
        } else if (paymentMode.getSelectedItemPosition() == 0) {
            ShowSnackBar("Please choose payment mode!");
        }  else if (refrenceNumber.getText().toString().equals("")) {
            ShowSnackBar(getString(R.string.please_enter_reference_number));
        } else if (bank.getSelectedItemPosition() == 0) {
            ShowSnackBar(getString(R.string.please_choose_bank));
        } else if (paymentMode.getSelectedItem().toString().equals(apiUtils.imps_upi) &&
                (refrenceNumber.getText().toString().length() != 12)) {
            ShowSnackBar(getString(R.string.hint_referenceNumber));
        } else if (paymentDate.getText().toString().equals("")) {
            ShowSnackBar(getString(R.string.please_choose_payment_date));
        } else if (appManager.isNetworkAvailable() == false) {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
        } else {

            String[] bankNames = apiUtils.super_bank_name;
            String[] bankValues = apiUtils.super_bank_name_value;
            // Finds the selected name in superBankNames and takes the value at the same index; the
            // first match wins, and bankValue stays empty if there is none.
            for (int i = 0; i < superBankNames.size(); i++) {
                if (bank.getSelectedItem().toString().equals(superBankNames.get(i))) {
                    bankValue = superBankValues.get(i);
                    Log.e(TAG,"Selected bank value " + bankValue);
                    break;
                }
            }


            Bundle bundle = new Bundle();
            bundle.putString("Amount",amount.getText().toString());
            bundle.putString("PaymentMode",paymentMode.getSelectedItem().toString());
            bundle.putString("RefrenceNumber",refrenceNumber.getText().toString());
            bundle.putString("PaymentDate",paymentDateString);
            bundle.putString("BankName",bank.getSelectedItem().toString());
            bundle.putString("BankValue",bankValue);

            RequestValueConfirmDialog confirmDialog = new RequestValueConfirmDialog();
            confirmDialog.setArguments(bundle);

            confirmDialog.show(getChildFragmentManager(),"Payism");

        }

    }

    /**
     * Sends the request in the background and reports the reply; the parameters are captured by
     * the anonymous AsyncTask, so they must not change.
     */
    public void confirmRequestValue(final String amount, final String paymentMode, final String refrenceNumber,
                              final String paymentDate, String bankvalue, final String bankName){


        try {
            new AsyncTask<String,Integer,String>(){

                // Written in doInBackground and read in onPostExecute. Because doInBackground
                // returns null, the s argument is always null and this field carries the reply.
                String result = "";
                @Override
                protected void onPreExecute() {
                    // The loading dialog is shown before the network call and dismissed when it
                    // ends.
                    loadingDialog.show();
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... strings) {

                    try{

                        // The user key and TPin come from AppManager. Note the argument order
                        // here: bankvalue comes before paymentDate.
                        result = new WebServices(getActivity()).SuperDistributorRequestValueFromAccounts(appManager.getUserKey(), appManager.getTPin(),
                                amount, paymentMode, refrenceNumber, bankvalue, paymentDate);


                    }catch(Exception ex){
                        // The exception text becomes the reply; unless it matches one of the
                        // checks below, it is shown as a failed status with that text.
                        result = ex.toString();
                    }


                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    // Dismissed before the isAdded check so it does not stay on screen.
                    loadingDialog.dismiss();

                    Log.e(TAG, "Result from RequestValue : " + result);
                    // A screen left or rotated while the request ran no longer holds this form.
                    if (!isAdded()) {
                        return;
                    }


                    // The replies "Error…", "Invalid TPin", "COMMERROR…" and "Invalid Input" each
                    // end in a toast, with no status dialog.
                    if (result.startsWith("Error")) {

                        Toast.makeText(getActivity(), getString(R.string.Unable_to_complete_your_transactions), Toast.LENGTH_SHORT).show();
                    } else if (result.equals("Invalid TPin")) {
                        Toast.makeText(getActivity(), getString(R.string.Invalid_TPin), Toast.LENGTH_SHORT).show();
                    } else if (result.startsWith("COMMERROR")) {
                        Toast.makeText(getActivity(), getString(R.string.Unable_to_communicate_with_server), Toast.LENGTH_SHORT).show();
                    }  else if (result.equals("Invalid Input")){
                        Toast.makeText(getActivity(),getString(R.string.Invalid_Input),Toast.LENGTH_SHORT).show();
                    } else {

                        Bundle bundle = new Bundle();
                        // Only the exact reply "1" counts as success, and it is then reported as
                        // "success". Any other reply is shown as failed with its raw text.
                        if(result.equals("1")){
                            result = "success";
                            bundle.putString("RechargeStatus","success");
                            // The form is cleared and the main activity notified only after a
                            // successful request.
                            resetForm();
                            appManager.broadcastMainActivity(getActivity());
                        }else
                            bundle.putString("RechargeStatus","failed");

                        bundle.putString("ResponseResult",result);
                        bundle.putString("PaymentMode",paymentMode);
                        bundle.putString("Amount",amount);
                        bundle.putString("PaymentDate",paymentDate);
                        bundle.putString("BankName",bankName);

                        RequestValueStatus valueStatus = new RequestValueStatus();
                        valueStatus.setCancelable(false);
                        valueStatus.setArguments(bundle);
                        // The dialog cannot be dismissed by the user, and commitAllowingStateLoss
                        // lets it be added even after the fragment's state was saved.
                        getChildFragmentManager().beginTransaction().add(valueStatus, "status").commitAllowingStateLoss();

                    }

                    super.onPostExecute(s);
                }
            }.execute();

        }catch (Exception e){
            // Only failures in starting the task land here, and they are only logged.
            Log.e(TAG,"error from RequestValue : " + e.toString());
        }

    }

    /**
     * Setting the payment mode to 0 hits the placeholder branch of its listener, so the bank lists
     * keep the last mode's entries.
     */
    private void resetForm() {
        amount.getText().clear();
        refrenceNumber.getText().clear();
        paymentDate.getText().clear();
        paymentDateString = "";
        paymentMode.setSelection(0);
        bank.setSelection(0);
    }

    private String makeDate(int dayOfMonth, int monthOfYear, int year) {
        // Day and month are zero-padded and the month is made one-based; for example, day 5 with
        // monthOfYear 2 gives "05/03/" followed by the year.
        return String.format("%02d", dayOfMonth) + "/"
                + String.format("%02d", (monthOfYear + 1)) + "/"
                + String.format("%02d", year) ;
    }

    private void ShowSnackBar(String message) {
        // Shown on the form's scroll view, with the message text recoloured to the primary colour.
        Snackbar snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        TextView snackBarText = snackbar.getView().findViewById(R.id.snackbar_text);
        snackBarText.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

}
