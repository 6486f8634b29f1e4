/*
 * Takes a remitter's mobile number and an amount, asks the server which service pipe should carry
 * a transfer on the chosen channel, then asks that pipe whether the remitter is known and opens
 * either a registration screen or a money transfer screen. Each of the three channel buttons
 * checks the input and calls CheckTransPipeChannel. Its reply string selects one of five per-pipe
 * check methods. Every check runs its web call in an AsyncTask, shows the shared loading dialog
 * while it waits, and routes on the reply text. Both forward hops pass the same core extras and
 * finish this screen. A separate refund path starts from the CheckRefundStatus dialog callback,
 * asks the server which pipe owns the transaction and opens that pipe's refund screen without
 * finishing.
 */
package com.bramerel.payism.retailer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;
import com.bramerel.payism.app.ApiUtils;
import com.google.android.material.snackbar.Snackbar;

/**
 * Implements CheckRefundStatus.CheckStatusListener so that the refund dialog shown from
 * refundProcess can hand the entered transaction number back through OnCheckStatusListener.
 */
public class PipeTransferActivity extends AppCompatActivity implements CheckRefundStatus.CheckStatusListener {
	private String TAG = PipeTransferActivity.class.getSimpleName();
	/**
	 * Application context, set in onCreate; used for the snackbar text colour and for the
	 * WebServices instance in the refund task.
	 */
	Context mContext;
	/**
	 * Set to this in onCreate; the refund task uses it to build refund intents and to start them.
	 */
	Activity activity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pipe_transfer);
		Toolbar toolbar = findViewById(R.id.my_toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		mContext = getApplicationContext();
		apiUtils = new ApiUtils();
		activity = this;
		mainLayout = findViewById(R.id.activity_check_remitter);
		remitterMobileNumber = findViewById(R.id.remitterMobileNumber);
		remitterAmount = findViewById(R.id.remitterAmount);
		Button bankItButton = findViewById(R.id.button_IMPS);
		Button maxButton = findViewById(R.id.button_NEFT);
		Button primeButton = findViewById(R.id.button_REINIT);
		TextView ViewBeneficiary = findViewById(R.id.ViewBeneficiary);
		TextView refundProcess = findViewById(R.id.refundProcess);

		// One dialog shared by every AsyncTask here: each shows it in onPreExecute and dismisses
		// it first thing in onPostExecute.
		loadingDialog = new LoadingDialog(PipeTransferActivity.this,R.style.ThemeDialogCustom);
		appManager = new AppManager(getApplicationContext());
		appManager.disableAutoFill(PipeTransferActivity.this);

		remitterMobileNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Moves focus to the amount once the number reaches 10 characters. The channel
				// buttons also only proceed when the length is exactly 10.
				if (s.length() == 10){
					remitterAmount.requestFocus();
				}
			}
		});

		remitterAmount.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Stops a lone leading zero: typing "0" into the empty field clears it again, but
				// "10" has length 2 and is kept.
				if (s.length() == 1 && remitterAmount.getText().toString().equals("0")){
					remitterAmount.setText("");
				}
			}
		});

		ViewBeneficiary.setOnClickListener(v -> {
			ShowViewBenfDialog showViewBenfDialog = new ShowViewBenfDialog();
			showViewBenfDialog.show(getSupportFragmentManager(), "bingo");
		});

		refundProcess.setOnClickListener(v -> {
			CheckRefundStatus checkRefundStatus = new CheckRefundStatus();
			checkRefundStatus.show(getSupportFragmentManager(), "Beneficiary");
		});

		// Checks run in order: empty number, then AppManager.MobileValidate, then empty amount,
		// each with its own snackbar. A number that passes these but is not exactly 10 characters
		// long does nothing and shows no message. If all pass, the apiUtils.imps channel is sent.
		bankItButton.setOnClickListener(v -> {
			if (remitterMobileNumber.getText().toString().equals("")){
				ShowSnackBar(getString(R.string.hint_remitter_number));
				return;
			}

			if (!appManager.MobileValidate(remitterMobileNumber.getText().toString())){
				ShowSnackBar(getString(R.string.number_begin_with));
				return;
			}

			if (remitterAmount.getText().toString().equals("")){
				ShowSnackBar(getString(R.string.enter_amount));
				return;
			}

			if (remitterMobileNumber.getText().toString().length() == 10){
				CheckTransPipeChannel(apiUtils.imps);
			}
		});

		// Same checks as the IMPS button, but the apiUtils.neft channel is sent.
		maxButton.setOnClickListener(v -> {
			if (remitterMobileNumber.getText().toString().equals("")){
				ShowSnackBar(getString(R.string.hint_remitter_number));
				return;
			}

			if (!appManager.MobileValidate(remitterMobileNumber.getText().toString())){
				ShowSnackBar(getString(R.string.number_begin_with));
				return;
			}

			if (remitterAmount.getText().toString().equals("")){
				ShowSnackBar(getString(R.string.enter_amount));
				return;
			}

			if (remitterMobileNumber.getText().toString().length() == 10){
				CheckTransPipeChannel(apiUtils.neft);
			}
		});

		// Does not check the amount, so an empty amount is sent as "" with the
		// apiUtils.re_initiate channel.
		primeButton.setOnClickListener(v -> {
			if (remitterMobileNumber.getText().toString().equals("")){
				ShowSnackBar(getString(R.string.hint_remitter_number));
				return;
			}

			if (!appManager.MobileValidate(remitterMobileNumber.getText().toString())){
				ShowSnackBar(getString(R.string.number_begin_with));
				return;
			}

			if (remitterMobileNumber.getText().toString().length() == 10){
				CheckTransPipeChannel(apiUtils.re_initiate);
			}
		});
	}

	/**
	 * Fields below are assigned in onCreate and read by the click handlers and async tasks, so
	 * none of those may run before onCreate.
	 */
	private LoadingDialog loadingDialog;
	/**
	 * Supplies the channel strings imps, neft and re_initiate that the buttons pass to
	 * CheckTransPipeChannel.
	 */
	ApiUtils apiUtils;
	private LinearLayout mainLayout;
	private EditText remitterMobileNumber;
	private EditText remitterAmount;
	private AppManager appManager;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The keyboard is hidden before finish so it does not stay open over the previous screen.
		if (item.getItemId() == android.R.id.home) {
			hideSoftKeyBoard();
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The server reply names the pipe. That reply is passed on unchanged as ServiceResult, so it
	 * becomes the "service" extra of whatever screen opens next.
	 */
	private void CheckTransPipeChannel(final String channel) {
		// asks the server which service pipe handles this transfer

		if (!appManager.isNetworkAvailable()) {
			ShowSnackBar(getString(R.string.No_any_internet_connection_found));
			return;
		}

		// Number, amount and channel are copied in onPreExecute on the UI thread so that
		// doInBackground never reads the EditTexts.
		new AsyncTask<String, Integer, String>() {
			String result;
			String mobileString;
			String remitterChannel;
			String transAmount;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadingDialog.show();
				mobileString = remitterMobileNumber.getText().toString();
				transAmount = remitterAmount.getText().toString();
				remitterChannel = channel;
			}

			@SuppressLint("LongLogTag")
			@Override
			protected String doInBackground(String... params) {

				try {
					WebServices webServices = new WebServices(getApplicationContext());
					result = webServices.MoneyTransferPIPE(appManager.getUserKey(), appManager.getTPin(), mobileString,transAmount,remitterChannel);
				} catch (Exception e) {
					result = e.toString();
				}
				// The real reply travels in the result field, not in the return value. An
				// exception is turned into its toString text, such as "java.io.IOException: ...".
				// That text matches none of the error prefixes or pipe names, so it reaches the
				// last else and is shown raw.
				return null;
			}

			@SuppressLint("LongLogTag")
			@Override
			protected void onPostExecute(String s) {
				loadingDialog.dismiss();
				Log.e(TAG, "Result from MoneyTransferPIPE : " + result);
				// The same four checks come first in every task here: a reply starting "Error", a
				// reply starting "COMMERROR", or exactly "Invalid Input" or "Invalid TPin" each
				// show a fixed message and stop.
				if (result.startsWith("Error")) {
					ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
					return;
				}
				if (result.startsWith("COMMERROR")) {
					ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
					return;
				}
				if (result.equals("Invalid Input")) {
					ShowSnackBar(getString(R.string.Invalid_Input));
					return;
				}
				if (result.equals("Invalid TPin")) {
					ShowSnackBar(getString(R.string.Invalid_TPin));
					return;
				}
				// Branch mapping: SELECT goes to the Itz check, BANKIT to BankIt, MAXIMA to
				// Maxima, REINITIATE/PRIME/"1" to the wallet check, ULTIMA to Ultima.
				if (result.equals("SELECT")) {
					CheckItzRemitterNumber(mobileString,result,transAmount,remitterChannel);
				}else if (result.equals("BANKIT")) {
					CheckBankItRemitterNumber(mobileString,result,transAmount,remitterChannel);
				}else if (result.equals("MAXIMA")) {
					CheckMaxRemitterNumber(mobileString,result,transAmount,remitterChannel);
				}else if (result.equals("REINITIATE") || result.equals("PRIME") || result.equals("1")) {

					// A bare "1" is rewritten to "REINITIATE" before being passed on, so the next
					// screen sees REINITIATE as the service, not "1".
					if (result.equals("1")){
						result = "REINITIATE";
					}
					CheckPrimeRemitterNumber(mobileString,result,transAmount,remitterChannel);
				}else if (result.equals("ULTIMA")) {
					UltimaCheckRemitterNumber(mobileString,result,transAmount,remitterChannel);
				}
				else {
					// Any other reply is shown word for word in the snackbar.
					ShowSnackBar(result);
					super.onPostExecute(s);
				}
			}
		}.execute();
	}

	/**
	 * Asks the BankIt pipe about the remitter. A reply of "0" opens
	 * BankItCheckRemitterExistActivity to register. A reply starting with "1" is split on "_SEP_"
	 * and its second piece is used as the money limit: "1_SEP_25000" gives ["1","25000"] and
	 * moneyLimit "25000". Anything else is shown as text.
	 */
	private void CheckBankItRemitterNumber(String mobile,final String ServiceResult,String transAmount,String remitterChannel) {
		if (!appManager.isNetworkAvailable()) {
			ShowSnackBar(getString(R.string.No_any_internet_connection_found));
			return;
		}

		new AsyncTask<String, Integer, String>() {
			String result;
			String mobileString;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadingDialog.show();
				mobileString = mobile;
			}

			@SuppressLint("LongLogTag")
			@Override
			protected String doInBackground(String... params) {

				try {
					WebServices webServices = new WebServices(getApplicationContext());
					result = webServices.BankItCheckRemitter(appManager.getUserKey(), appManager.getTPin(), mobileString);
				} catch (Exception e) {
					result = e.toString();
				}
				return null;
			}

			@SuppressLint("LongLogTag")
			@Override
			protected void onPostExecute(String s) {
				loadingDialog.dismiss();
				Log.e(TAG, "Result from CheckItzRemitterNumber : " + result);
				if (result.startsWith("Error")) {
					ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
					return;
				}
				if (result.startsWith("COMMERROR")) {
					ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
					return;
				}
				if (result.equals("Invalid Input")) {
					ShowSnackBar(getString(R.string.Invalid_Input));
					return;
				}
				if (result.equals("Invalid TPin")) {
					ShowSnackBar(getString(R.string.Invalid_TPin));
					return;
				}

				if (result.equals("0")) {

					Intent intent = new Intent(PipeTransferActivity.this, BankItCheckRemitterExistActivity.class);
					OpenNewRemitterRegActivity(intent,mobileString,ServiceResult,transAmount,remitterChannel,"");
				} else if (result.startsWith("1")){
					// The senderId slot is passed empty. The money limit goes in as the
					// "moneyLimit" extra.
					String [] moneyLimits = result.split("_SEP_");
					Intent intent = new Intent(PipeTransferActivity.this, BankItMoneyTransferActivity.class);
					OpenMoneyTransferActivity(intent,mobileString,ServiceResult,transAmount,remitterChannel,"",moneyLimits[1]);
				}else {
					ShowSnackBar(result);
				}
				super.onPostExecute(s);
			}
		}.execute();
	}

	/**
	 * Asks the Maxima pipe with CheckRemitterNumber. Here "0" means the remitter can transfer,
	 * while "1" or "-1" open MaximaCheckRemitterActivity with the reply as remitterNumberStatus.
	 * The two ifs are independent and have no else, so any other reply just closes the dialog with
	 * no message.
	 */
	private void CheckMaxRemitterNumber(String mobile,final String ServiceResult,String transAmount,String remitterChannel) {
		// function to check remitter number is available or not......

		if (!appManager.isNetworkAvailable()) {
			ShowSnackBar(getString(R.string.No_any_internet_connection_found));
			return;
		}

		new AsyncTask<String, Integer, String>() {
			String result;
			String mobileString;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadingDialog.show();
				mobileString = mobile;
			}

			@SuppressLint("LongLogTag")
			@Override
			protected String doInBackground(String... params) {

				try {
					WebServices webServices = new WebServices(getApplicationContext());
					result = webServices.CheckRemitterNumber(appManager.getUserKey(), appManager.getTPin(), mobileString);
				} catch (Exception e) {
					result = e.toString();
				}
				return null;
			}

			@SuppressLint("LongLogTag")
			@Override
			protected void onPostExecute(String s) {
				loadingDialog.dismiss();
				Log.e(TAG, "Result from CheckRemitterNumber : " + result);
				if (result.startsWith("Error")) {
					ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
					return;
				}
				if (result.startsWith("COMMERROR")) {
					ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
					return;
				}
				if (result.equals("Invalid Input")) {
					ShowSnackBar(getString(R.string.Invalid_Input));
					return;
				}
				if (result.equals("Invalid TPin")) {
					ShowSnackBar(getString(R.string.Invalid_TPin));
					return;
				}

				if (result.equals("1") || result.equals("-1")) {

					Intent intent = new Intent(PipeTransferActivity.this, MaximaCheckRemitterActivity.class);
					// Only this path fills remitterNumberStatus; every other registration call
					// passes "".
					OpenNewRemitterRegActivity(intent,mobileString,ServiceResult,transAmount,remitterChannel,result);
				}
				if (result.equals("0")) {

					Intent intent = new Intent(PipeTransferActivity.this, MaxMoneyTransferActivity.class);
					OpenMoneyTransferActivity(intent,mobileString,ServiceResult,transAmount,remitterChannel,"","");
				}
				super.onPostExecute(s);
			}
		}.execute();
	}

	/**
	 * Asks the wallet pipe with PWCheckWalletExist. "Y" opens PwWalletMoneyTransferActivity, "N"
	 * opens PWCheckWalletExistActivity to register, and any other reply is shown as text.
	 * ServiceResult is REINITIATE or PRIME here.
	 */
	private void CheckPrimeRemitterNumber(String mobile,final String ServiceResult,String transAmount,String remitterChannel) {
		// function to check remitter number is available or not......

		if (!appManager.isNetworkAvailable()) {
			ShowSnackBar(getString(R.string.No_any_internet_connection_found));
			return;
		}

		new AsyncTask<String, Integer, String>() {
			String result;
			String mobileString;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadingDialog.show();
				mobileString = mobile;
			}

			@SuppressLint("LongLogTag")
			@Override
			protected String doInBackground(String... params) {

				try {
					WebServices webServices = new WebServices(getApplicationContext());
					result = webServices.PWCheckWalletExist(appManager.getUserKey(), appManager.getTPin(), mobileString);
				} catch (Exception e) {
					result = e.toString();
				}
				return null;
			}

			@SuppressLint("LongLogTag")
			@Override
			protected void onPostExecute(String s) {
				loadingDialog.dismiss();
				Log.e(TAG, "Result from CheckRemitterNumber : " + result);
				if (result.startsWith("Error")) {
					ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
					return;
				}
				if (result.startsWith("COMMERROR")) {
					ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
					return;
				}
				if (result.equals("Invalid Input")) {
					ShowSnackBar(getString(R.string.Invalid_Input));
					return;
				}
				if (result.equals("Invalid TPin")) {
					ShowSnackBar(getString(R.string.Invalid_TPin));
					return;
				}

				switch (result) {
					case "Y":
						Intent intent = new Intent(PipeTransferActivity.this, PwWalletMoneyTransferActivity.class);
						OpenMoneyTransferActivity(intent, mobileString, ServiceResult, transAmount, remitterChannel, "", "");
						break;
					case "N":
						Intent intent1 = new Intent(PipeTransferActivity.this, PWCheckWalletExistActivity.class);
						OpenNewRemitterRegActivity(intent1,mobileString,ServiceResult,transAmount,remitterChannel,"");
						break;
					default:
						ShowSnackBar(result);
						break;
				}
				super.onPostExecute(s);
			}
		}.execute();
	}

	/**
	 * Asks the Ultima pipe. "0" opens UltimaCheckRemitterExistActivity, and a reply starting with
	 * "1" is split on "_SEP_" the same way as BankIt, taking the second piece as moneyLimit. Other
	 * replies close the dialog with no message, because there is no else branch.
	 */
	private void UltimaCheckRemitterNumber(String mobile,final String ServiceResult,String transAmount,String remitterChannel) {
		if (!appManager.isNetworkAvailable()) {
			ShowSnackBar(getString(R.string.No_any_internet_connection_found));
			return;
		}

		new AsyncTask<String, Integer, String>() {
			String result;
			String mobileString;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadingDialog.show();
				mobileString = mobile;
			}

			@SuppressLint("LongLogTag")
			@Override
			protected String doInBackground(String... params) {

				try {
					WebServices webServices = new WebServices(getApplicationContext());
					result = webServices.UltimaCheckRemitter(appManager.getUserKey(), appManager.getTPin(), mobileString);
				} catch (Exception e) {
					result = e.toString();
				}
				return null;
			}

			@SuppressLint("LongLogTag")
			@Override
			protected void onPostExecute(String s) {
				loadingDialog.dismiss();
				Log.e(TAG, "Result from UltimaCheckRemitterNumber : " + result);
				if (result.startsWith("Error")) {
					ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
					return;
				}
				if (result.startsWith("COMMERROR")) {
					ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
					return;
				}
				if (result.equals("Invalid Input")) {
					ShowSnackBar(getString(R.string.Invalid_Input));
					return;
				}
				if (result.equals("Invalid TPin")) {
					ShowSnackBar(getString(R.string.Invalid_TPin));
					return;
				}
				if (result.equals("0")) {

					Intent intent = new Intent(PipeTransferActivity.this, UltimaCheckRemitterExistActivity.class);
					OpenNewRemitterRegActivity(intent,mobileString,ServiceResult,transAmount,remitterChannel,"");
				}
				if (result.startsWith("1")) {
					String [] moneyLimits = result.split("_SEP_");
					Intent intent = new Intent(PipeTransferActivity.this, UltimaMoneyTransferActivity.class);
					OpenMoneyTransferActivity(intent,mobileString,ServiceResult,transAmount,remitterChannel,"",moneyLimits[1]);
				}
				super.onPostExecute(s);
			}
		}.execute();
	}

	/**
	 * Asks the SELECT pipe with checkMobile. "0" opens ItzCheckRemitterActivity to register. Any
	 * other reply is treated as success.
	 */
	private void CheckItzRemitterNumber(String mobile, final String ServiceResult, String transAmount, String remitterChannel) {
		// function to check remitter number is available or not......

		if (!appManager.isNetworkAvailable()) {
			ShowSnackBar(getString(R.string.No_any_internet_connection_found));
			return;
		}

		new AsyncTask<String, Integer, String>() {
			String result;
			String mobileString;

			@Override
			protected void onPreExecute() {
				 super.onPreExecute();
				loadingDialog.show();
				 mobileString = mobile;
			}

			@SuppressLint("LongLogTag")
			@Override
			protected String doInBackground(String... params) {

				try {
					WebServices webServices = new WebServices(getApplicationContext());
					result = webServices.checkMobile(appManager.getUserKey(), appManager.getTPin(), mobileString);
				} catch (Exception e) {
					result = e.toString();
				}
				return null;
			}

			@SuppressLint("LongLogTag")
			@Override
			protected void onPostExecute(String s) {
				loadingDialog.dismiss();
				Log.e(TAG, "Result from CheckItzRemitterNumber : " + result);
				if (result.startsWith("Error")) {
					ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
					return;
				}
				if (result.startsWith("COMMERROR")) {
					ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
					return;
				}
				if (result.equals("Invalid Input")) {
					ShowSnackBar(getString(R.string.Invalid_Input));
					return;
				}
				if (result.equals("Invalid TPin")) {
					ShowSnackBar(getString(R.string.Invalid_TPin));
					return;
				}

				if (result.equals("0")) {
					Intent intent = new Intent(PipeTransferActivity.this, ItzCheckRemitterActivity.class);
					OpenNewRemitterRegActivity(intent,mobileString,ServiceResult,transAmount,remitterChannel,"");
				} else {
					// The whole reply is passed in the senderId position, so
					// ItzMoneyTransferActivity gets it as the "SenderID" extra, and the
					// "moneyLimit" extra is empty.
					String moneyLimit = result;
					Intent intent = new Intent(PipeTransferActivity.this, ItzMoneyTransferActivity.class);
					OpenMoneyTransferActivity(intent,mobileString,ServiceResult,transAmount,remitterChannel,moneyLimit,"");
				}
				super.onPostExecute(s);

			}
		}.execute();

	}

	/**
	 * Fills the extras the registration screens read and finishes this screen. The user therefore
	 * returns past it, and a new transfer starts the flow again.
	 */
	private void OpenNewRemitterRegActivity(Intent intent, String mobile, String service, String amount, String channel, String remitterNumberStatus) {
		intent.putExtra("service", service);
		intent.putExtra("amount", amount);
		intent.putExtra("SenderMobile", mobile);
		intent.putExtra("channel", channel);
		intent.putExtra("remitterNumberStatus", remitterNumberStatus);
		startActivity(intent);
		finish();
	}

	/**
	 * Same as the registration hop plus SenderID and moneyLimit, each given as "" by callers that
	 * have no value for it. This also finishes this screen.
	 */
	private void OpenMoneyTransferActivity(Intent intent, String mobile, String service, String amount, String channel, String senderId, String moneyLimit) {
		   intent.putExtra("service", service);
			intent.putExtra("amount", amount);
			intent.putExtra("SenderMobile", mobile);
		   intent.putExtra("SenderID", senderId);
		    intent.putExtra("channel", channel);
			intent.putExtra("moneyLimit", moneyLimit);
			startActivity(intent);
			finish();
	}

	/**
	 * Callback from the CheckRefundStatus dialog. It asks the server which pipe owns the
	 * transaction number and opens that pipe's refund screen. Unlike the transfer path, this
	 * screen is not finished, so back returns here.
	 */
	@Override
	public void OnCheckStatusListener(final String transNumber) {
		// function for refund process
		new AsyncTask<String, Integer, String>() {
			String result;
			String transCode;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadingDialog.show();
				transCode = transNumber;
			}

			@SuppressLint("LongLogTag")
			@Override
			protected String doInBackground(String... params) {

				try {
					// Built from the application context held in mContext, not from the activity.
					WebServices webServices = new WebServices(mContext);
					result = webServices.MTPProcessRefund(appManager.getUserKey(),appManager.getTPin(),transCode);
				} catch (Exception e) {
					result = e.toString();
				}
				return null;
			}

			@SuppressLint("LongLogTag")
			@Override
			protected void onPostExecute(String s) {
				loadingDialog.dismiss();
				Log.e(getClass().getSimpleName(), "Result from UltimaStatusCheck : " + result);
				// A reply that is the literal text "null" ends the task silently, with no
				// snackbar.
				if (result.equals("null")) {
					return;
				}
				if (result.startsWith("Error")) {
					ShowSnackBar(getString(R.string.Unable_to_check_your_refund_status));
					return;
				}
				if (result.startsWith("COMMERROR")) {
					ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
					return;
				}
				if (result.equals("Invalid Input")) {
					ShowSnackBar(getString(R.string.Invalid_Input));
					return;
				}
				if (result.equals("Invalid TPin")) {
					ShowSnackBar(getString(R.string.Invalid_TPin));
					return;
				}

				// The pipe name, not the transaction number, is what startRefundActivity stores as
				// TransactionResult. Only the MAXIMA screen also gets TransactionID and the
				// "Activity" flag "1". Any other pipe name is shown as text.
				switch (result){
					case "MAXIMA":
						Intent intent = new Intent(activity, MaxRefundProcessActivity.class);
						intent.putExtra("TransactionID", transCode);
						intent.putExtra("Activity", "1");
						startRefundActivity(intent,result);
						break;
					case "SELECT":
						Intent intent1 = new Intent(activity, ItzRefundProcess.class);
						startRefundActivity(intent1,result);
						break;
					case "ULTIMA":
						Intent intent2 = new Intent(activity, UltimaRefundProcess.class);
						startRefundActivity(intent2,result);
						break;
					default:
						ShowSnackBar(result);
						super.onPostExecute(s);
						break;
				}
			}
		}.execute();
	}

	/**
	 * Puts the given string into the "TransactionResult" extra and starts the screen through the
	 * activity field, leaving this screen open.
	 */
	public void startRefundActivity(Intent intent, String transNumber) {
		intent.putExtra("TransactionResult", transNumber);
		activity.startActivity(intent);
	}

	/**
	 * Anchored on mainLayout, so it needs onCreate to have run. The message colour is set by
	 * looking up the snackbar's own text view and applying colorAccent.
	 */
	private void ShowSnackBar(String text) {
		final Snackbar snackbar = Snackbar.make(mainLayout, text, Snackbar.LENGTH_SHORT);
		View snackView = snackbar.getView();
		TextView textView = snackView.findViewById(R.id.snackbar_text);
		textView.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
		snackbar.show();
	}

	/**
	 * Hides the keyboard only when some view has focus, because its window token is needed. If
	 * nothing has focus, nothing is done.
	 */
	private void hideSoftKeyBoard() {
		View view = this.getCurrentFocus();
		InputMethodManager imm;
		if (view != null) {
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}
}
