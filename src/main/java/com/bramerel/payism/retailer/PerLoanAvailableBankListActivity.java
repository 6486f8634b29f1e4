/*
 * Turns a JSON array of loan offers, passed in the launching intent under "AvailableBank", into a
 * scrolling list of bank cards and lets the user apply for one. onCreate parses every entry into a
 * BankItemModel and hands the shared list to BankperloanAdapter, which binds text and a Glide
 * image per row. An apply tap runs an AsyncTask that calls WebServices.ApplyLead with the user's
 * key and TPin, then shows a snackbar for known error replies or adds a ConfirmStatus dialog. Both
 * ConfirmStatus callbacks lead to finishPersonLoan, which returns to RetailerMainActivity.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.Sql;
import com.bramerel.payism.WebServices;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PerLoanAvailableBankListActivity extends AppCompatActivity implements ConfirmStatus.MakeDialogListener  {

    BankItemModel bankItemModel;
    /**
     * The same list object is handed to the adapter, so rows reflect whatever onCreate added here.
     */
    public List<BankItemModel> bankItemModelList;
    public Sql sql;
    AppManager appManager;
    String TAG = this.getClass().getSimpleName();
    public LoadingDialog loadingDialog;
    ProgressBar mProgress;
    RecyclerView rv;
    public BankperloanAdapter mAdapter;

    Activity activity;

    Toolbar myToolbar;
    private LinearLayout mainLayout;
    Context mContext;

    ImageView mBankImage;
    private Snackbar snackbar;


    /**
     * Overwritten on every loop pass, so after parsing these hold the last entry's values only.
     */
    String prodeuctname , processingfee , productid, bankImage,intrestrate,leadid , tenure;
    /**
     * Filled from the "displayMsg" field of a successful apply reply.
     */
    String LoanApproved;

    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_perloan_banklist);
        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        loadingDialog = new LoadingDialog(this,R.style.ThemeDialogCustom);
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);

        rv = (RecyclerView) findViewById(R.id.main_recycler);
        mContext = getApplicationContext();

        appManager = new AppManager(getApplicationContext());
        sql = new Sql(getApplicationContext());

        bankItemModelList = new ArrayList<>();

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        activity = this;
        // Expected to be a JSON array of objects, each with the keys read in the loop below.
        String loanDetails = getIntent().getStringExtra("AvailableBank");

        // A missing or empty extra calls finish(), but onCreate still runs on, so the adapter is
        // set up over an empty list before the activity closes.
        if (loanDetails != null && loanDetails.length() > 0)
        {
            try{
                JSONArray jsonArray = new JSONArray(loanDetails);

                // getString throws on any missing key, ending the loop: with three entries and the
                // second lacking "tenure", only the first reaches the list.
                for (int i=0;i<jsonArray.length();i++){


                    bankItemModel = new BankItemModel();
                    JSONObject bankObject = jsonArray.getJSONObject(i);
                    prodeuctname = bankObject.getString("prodeuctname");
                    processingfee = bankObject.getString("processingfee");
                    productid = bankObject.getString("productid");
                    bankImage = bankObject.getString("imageurl");
                    intrestrate = bankObject.getString("intrestrate");
                    leadid = bankObject.getString("leadid");
                    tenure = bankObject.getString("tenure");

                    bankItemModel.setTitle(prodeuctname);
                    bankItemModel.setProcessingFee(processingfee);
                    bankItemModel.setProductid(productid);
                    bankItemModel.setImageLink(bankImage);
                    bankItemModel.setBestRate(intrestrate);
                    bankItemModel.setLeadid(leadid);
                    bankItemModel.setTenure(tenure);
                    bankItemModelList.add(bankItemModel);
                }
            } catch (Exception e) {
                // Parse failures are only logged; the list keeps the entries added before the
                // failure.
                Log.e(TAG, " Error while GetJSONFromInsertApplicationFillStageDetails "+e.toString());
            }
        }
        else
            finish();

        mAdapter = new BankperloanAdapter(mContext, bankItemModelList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());

        rv.setLayoutManager(mLayoutManager);
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Glide.with on the application context ties requests to the app's lifetime rather than this
     * activity's; ALL caches both the downloaded and the cropped image on disk.
     */
    private DrawableRequestBuilder<String> loadImage(String url){
        return Glide.with(mContext)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .crossFade();
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The keyboard is hidden before finishing so it does not linger over the previous
                // screen.
                appManager.hideSoftKeyBoard(this);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * An inner class, so it reaches the activity's loadingDialog, appManager, TAG and ShowSnackBar
     * directly.
     */
    private class BankperloanAdapter extends RecyclerView.Adapter<BankperloanAdapter.MyViewHolder> {

        List<BankItemModel> bankItemModelList = new ArrayList<>();
        Context mContext;

        private BankperloanAdapter(Context mContext, List<BankItemModel> bankItemModelList) {
            // Replaces the empty list from the field initializer with the caller's list, sharing
            // it rather than copying it.
            this.bankItemModelList = bankItemModelList;
            this.mContext = mContext;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            private ImageView mPosterImg;
            private Button button_apply;
            private TextView best_Rate;
            private TextView proceesing_fee;
            private CardView mHotelCardView;
            private TextView RequiredTenureMonths;
            private TextView textBankName;


            private MyViewHolder(View view) {
                super(view);
                mPosterImg = (ImageView) itemView.findViewById(R.id.movie_poster);
                button_apply = (Button) itemView.findViewById(R.id.button_apply);
                best_Rate = (TextView) itemView.findViewById(R.id.best_Rate);
                proceesing_fee = (TextView) itemView.findViewById(R.id.proceesing_fee);
                mHotelCardView = (CardView) itemView.findViewById(R.id.hotel_card_view);
                RequiredTenureMonths = (TextView) itemView.findViewById(R.id.RequiredTenureMonths);
                textBankName = (TextView) itemView.findViewById(R.id.textBankName);
                button_apply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // NO_POSITION is returned while the row is not bound to data, such as
                        // during removal, so the tap is ignored.
                        int position = getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        BankItemModel model = bankItemModelList.get(position);
                        // Appending "" turns a null id into the text "null" rather than passing
                        // null.
                        ApplyLead(model.getProductid()+"",model.getLeadid()+"");
                    }
                });

            }
        }


        /**
         * Each call builds a new AsyncTask, since one task instance can run only once.
         */
        private void ApplyLead(String productid, String leadID)
        {
            try {
                AsyncTask<String, Integer, String> getapplyLead = new AsyncTask<String, Integer, String>() {

                    // The reply is carried in this field, not through doInBackground's return
                    // value, so onPostExecute reads the field and its Result parameter is null.
                    String result = "";
                    @Override
                    protected void onPreExecute() {
                        // Runs on the UI thread before the network call; onPostExecute always
                        // dismisses it.
                        loadingDialog.show();
                        super.onPreExecute();
                    }

                    @Override
                    protected String doInBackground(String... params) {

                        try {
                            result = new WebServices(getApplicationContext()).ApplyLead(productid,leadID,appManager.getUserKey(),appManager.getTPin());
                        }catch (Exception e) {
                            // An exception's text becomes the result; it matches none of the known
                            // prefixes below, so it reaches the status dialog as a failed message.
                            result = e.toString();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String Result) {
                        loadingDialog.dismiss();
                        try {
                            Log.e(TAG, "Result from ConfirmApplyLead : " + result);

                            // Checked in order: any "Error" prefix, then the exact texts "Invalid
                            // TPin" and "Invalid Input", then a "COMMERROR" prefix; anything else
                            // opens the status dialog.
                            if (result.startsWith("Error")) {
                                ShowSnackBar("ApplyLead not found.");
                            } else if (result.equals("Invalid TPin")) {
                                ShowSnackBar(getString(R.string.Invalid_TPin));
                            } else if (result.equals("Invalid Input")) {
                                ShowSnackBar(getString(R.string.Invalid_Input));
                            } else if (result.startsWith("COMMERROR")) {
                                ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                            }else {


                                Bundle confirmStatusBund = new Bundle();
                                // A "100" prefix marks success; the rest is the JSON response
                                if (result.startsWith("100")) {
                                    // For example "100{\"displayMsg\":\"Approved\"}" becomes the
                                    // JSON object text, and LoanApproved becomes "Approved".
                                    result = result.substring(3);

                                    // A body that isn't valid JSON, or has no "displayMsg", throws
                                    // into the catch below. The loading dialog is already
                                    // dismissed, and a snackbar is shown instead of the status
                                    // dialog.
                                    JSONObject rechargeRespObj = new JSONObject(result);
                                    LoanApproved = rechargeRespObj.getString("displayMsg");

                                    Log.e(" confirmStatus--------",LoanApproved);

                                    confirmStatusBund.putString("RechargeStatus", "success");
                                    confirmStatusBund.putString("ResponseResult", LoanApproved);

                                } else {
                                    // Any other reply, such as a server message without the "100"
                                    // prefix, is passed whole as the message.
                                    confirmStatusBund.putString("RechargeStatus", "failed");
                                    confirmStatusBund.putString("ResponseResult", result);
                                }
                                FragmentManager fm = getSupportFragmentManager();
                                ConfirmStatus confirmStatus = new ConfirmStatus();
                                confirmStatus.setArguments(confirmStatusBund);
                                // Not cancelable, so the dialog is closed through its own controls
                                // rather than back or an outside tap.
                                confirmStatus.setCancelable(false);
                                // Allowing state loss lets the dialog be added even when the reply
                                // arrives after the activity's state was saved, where a plain
                                // commit would throw.
                                fm.beginTransaction().add(confirmStatus, "confirmStatus").commitAllowingStateLoss();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Reached when the success body is not valid JSON or has no
                            // "displayMsg".
                            ShowSnackBar("Unable to read the loan application response.");
                        }
                        super.onPostExecute(Result);
                    }
                };
                getapplyLead.execute();
            }catch (Exception e) {
                // Catches failures while building or starting the task; they are only logged and
                // no dialog is shown.
                Log.e(TAG, " Error ApplyLead  "+e.toString());
            }
        }

        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.perloanbank_item_list, parent, false);
            return new MyViewHolder(itemView);
        }

        public void onBindViewHolder(final MyViewHolder holder, int position) {
            final BankItemModel movie = bankItemModelList.get(position);
            // Tags the card with its model so a view handler can get the item from the view.
            holder.mHotelCardView.setTag(movie);


            holder.best_Rate.setText(bankItemModelList.get(position).getBestRate());
            holder.proceesing_fee.setText(bankItemModelList.get(position).getProcessingFee());
            holder.RequiredTenureMonths.setText(bankItemModelList.get(position).getTenure());
            holder.textBankName.setText(bankItemModelList.get(position).getTitle());

            // Uses the activity's loadImage builder, so every row shares its caching, crop and
            // fade settings.
            loadImage(bankItemModelList.get(position).getImageLink())
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false leaves Glide's default handling in place, on failure
                            // and on success alike.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(holder.mPosterImg);
        }

        /**
         * Read from the shared list, so it counts the entries parsed in onCreate.
         */
        public int getItemCount() {
            return bankItemModelList.size();
        }
    }

    /**
     * A non-static inner class; its private accessors are reachable from the activity and adapter
     * because all sit in one top-level class.
     */
    public class BankItemModel {
        String title,processingFee,ImageLink,tenure,bestRate,productid,leadid;

        /**
         * All values are kept as the strings read from the JSON, with no number parsing.
         */
        private String getLeadid() {
            return leadid;
        }

        private void setLeadid(String leadid) {
            this.leadid = leadid;
        }

        private String getProductid() {
            return productid;
        }

        private void setProductid(String productid) {
            this.productid = productid;
        }

        private String getImageLink() {
            return ImageLink;
        }

        private void setImageLink(String ImageLink) {
            this.ImageLink = ImageLink;
        }

        private String getBestRate() {
            return bestRate;
        }

        private void setBestRate(String bestRate) {
            this.bestRate = bestRate;
        }

        private String getProcessingFee() {
            return processingFee;
        }

        private void setProcessingFee(String processingFee) {
            this.processingFee = processingFee;
        }

        private String getTenure() {
            return tenure;
        }

        private void setTenure(String tenure) {
            this.tenure = tenure;
        }

        private String getTitle() {
            return title;
        }

        private void setTitle(String title) {
            this.title = title;
        }
    }


    /**
     * Anchored to mainLayout; each call replaces the stored snackbar with a new one.
     */
    private void ShowSnackBar(String Message)
    {
        snackbar = Snackbar.make(mainLayout,Message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        // Recolors the snackbar's own message view, found through the material library's
        // snackbar_text id.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    /**
     * Both ConfirmStatus outcomes end the same way, returning the user to the main screen.
     */
    @Override
    public void OnSuccessListener() {
        finishPersonLoan();
    }

    @Override
    public void OnFailureListener() {
        finishPersonLoan();
    }


    /**
     * Broadcasts to the main activity through AppManager before navigating, then finishes this
     * screen.
     */
    public void finishPersonLoan() {
            appManager.broadcastMainActivity(this);
            Intent intent = new Intent(this, RetailerMainActivity.class);
            // With CLEAR_TOP, an existing RetailerMainActivity in the task is brought forward and
            // the screens above it are closed.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
    }
}
