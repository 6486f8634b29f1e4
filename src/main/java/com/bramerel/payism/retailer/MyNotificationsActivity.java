/*
 * Loads the signed-in user's push notifications once the screen is created and shows them in a
 * list, each with an optional poster image. GetMyNotifications sends the user key and TPin to the
 * web service off the main thread. A reply starting with "100" has that prefix removed and is
 * parsed by GetJSONFromResult into the shared myNotificationLists, which RecipientAdapter reads on
 * each call. Error replies and a missing network end in a snackbar instead. broadcastMainActivity
 * sends a broadcast with a refresh flag through the activity reference stored in onCreate.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyNotificationsActivity extends AppCompatActivity {
    /**
     * Application context, used for the web service call and for resource lookups in ShowSnackBar.
     */
    public Context mContext;
    public String TAG = getClass().getSimpleName(), mobile;
    public AppManager appManager;
    private LoadingDialog loadingDialog;
    private RecipientAdapter adapter;
    private LinearLayout mainLayout;
    /**
     * Shared by the request callback, the parser and RecipientAdapter, and filled only by
     * GetJSONFromResult.
     */
    private ArrayList<MyNotificationList> myNotificationLists;
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_notifications);
        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        mainLayout = findViewById(R.id.activity_my_notify);
        ListView listViewRecipients = findViewById(R.id.myNotifyList);
        loadingDialog = new LoadingDialog(MyNotificationsActivity.this, R.style.ThemeDialogCustom);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        appManager = new AppManager(getApplicationContext());
        mContext = getApplicationContext();
        // Stored for broadcastMainActivity, which sends its broadcast through this reference.
        activity = MyNotificationsActivity.this;

        adapter = new RecipientAdapter(getApplicationContext());
        myNotificationLists = new ArrayList<>();
        listViewRecipients.setAdapter(adapter);

        // Notifications load once, when the screen is created; nothing in this class reloads them
        // later.
        if (appManager.isNetworkAvailable()) {
            GetMyNotifications();
        } else
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            appManager.hideSoftKeyBoard(MyNotificationsActivity.this);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void GetMyNotifications() {
        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
        } else {
            // Emptied before each load so that a repeated call does not append duplicates.
            if (myNotificationLists.size() > 0)
                myNotificationLists.clear();
            new AsyncTask<String, Integer, String>() {
                String result;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    loadingDialog.show();
                }

                @Override
                protected String doInBackground(String... params) {
                    try {
                        // Runs off the main thread. The reply goes into result, and the task's
                        // return value stays null.
                        result = new WebServices(mContext).GetPushNotifications(appManager.getUserKey(), appManager.getTPin());
                    } catch (Exception e) {
                        result = e.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    // Any reply other than one starting with "100" leaves the list empty. Only the
                    // four error replies below show a message; exception text shows nothing.
                    Log.e(TAG, "Result from GetRecepients : " + result);
                    // Error responses are shown in a snackbar
                    if (result.startsWith("Error")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    } else if (result.startsWith("COMMERROR")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    } else if (result.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    } else if (result.equals("Invalid TPin")) {
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    } else if (result.startsWith("100")) {
                        // Drops the three-character status code, so "100[{...}]" leaves the JSON
                        // array text.
                        result = result.substring(3);
                        GetJSONFromResult(result);
                        super.onPostExecute(s);
                    }
                }
            }.execute();

        }

    }

    /**
     * Turns each array element into a MyNotificationList with five string fields, and every key
     * must be present because getString throws on a missing one. On such an error or on bad JSON,
     * the elements parsed before it stay in the list and the adapter is still notified.
     */
    private void GetJSONFromResult(String result) {
        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject tempObj = jsonArray.getJSONObject(i);
                MyNotificationList myNotificationList = new MyNotificationList();
                myNotificationList.setTitle(tempObj.getString("title"));
                myNotificationList.setMessage(tempObj.getString("message"));
                myNotificationList.setImageUrl(tempObj.getString("imageUrl"));
                myNotificationList.setTimestamp(tempObj.getString("timestamp"));
                myNotificationList.setMultiCastId(tempObj.getString("multiCastId"));
                myNotificationLists.add(myNotificationList);

            }
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            Log.e(TAG, " Error while GetJSONFromResult " + e.toString());
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Reads myNotificationLists directly rather than holding a copy. Every item id is 0.
     */
    private class RecipientAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        TextView notifyTitle, notifyMessage, notifyDate;
        ImageView notifyPoster;
        ProgressBar notifyProgress;
        RelativeLayout notifyPosterLayout;

        RecipientAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return myNotificationLists.size();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return myNotificationLists.get(position);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            try {
                MyNotificationList myNotificationList = myNotificationLists.get(i);
                // Reuses the recycled row when one is given. The child views are looked up again
                // each time because the fields are shared across all rows.
                if (view == null)
                    view = inflater.inflate(R.layout.notify_list_item, null);
                notifyTitle = view.findViewById(R.id.notify_title);
                notifyMessage = view.findViewById(R.id.notify_message);
                notifyDate = view.findViewById(R.id.notify_date);
                notifyPoster = view.findViewById(R.id.notify_poster);
                notifyProgress = view.findViewById(R.id.notify_progress);
                notifyPosterLayout = view.findViewById(R.id.notify_poster_layout);
                notifyTitle.setText(myNotificationList.getTitle());
                notifyDate.setText(myNotificationList.getTimestamp());
                notifyMessage.setText(myNotificationList.getMessage());
                // A null or empty image URL hides the poster area. Otherwise the image loads
                // asynchronously into notifyPoster while the progress bar shows.
                if (myNotificationList.getImageUrl() != null && myNotificationList.getImageUrl().length() > 0) {
                    notifyPosterLayout.setVisibility(View.VISIBLE);
                    // Kept in a final local because the notifyProgress field is overwritten by the
                    // next getView call before the image has finished loading.
                    final ProgressBar progress = notifyProgress;
                    appManager.loadImage(myNotificationList.getImageUrl()).listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            progress.setVisibility(View.GONE);
                            // Returning false from either callback leaves the image library's
                            // default handling in place. Both outcomes only hide the progress bar.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            progress.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(notifyPoster);


                } else
                    notifyPosterLayout.setVisibility(View.GONE);
                return view;
            } catch (Exception e) {
                e.printStackTrace();
                // Any binding error is printed, and null is returned for that row.
                return null;
            }
        }
    }

    private void ShowSnackBar(String message) {
        // Skips both null and the literal text "null", so no such message is shown.
        if (message != null && !message.equals("null")) {
            Snackbar snackBar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
            TextView textView = snackBar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
            textView.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
            snackBar.show();
        }

    }

    /**
     * Holds one notification as raw strings. GetJSONFromResult never sets messageId or
     * notifyActivity, so they stay null.
     */
    private class MyNotificationList {

        String title, message, imageUrl, timestamp, multiCastId, messageId, notifyActivity;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getNotifyActivity() {
            return notifyActivity;
        }

        public void setNotifyActivity(String notifyActivity) {
            this.notifyActivity = notifyActivity;
        }

        String getImageUrl() {
            return imageUrl;
        }

        void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public String getMultiCastId() {
            return multiCastId;
        }

        void setMultiCastId(String multiCastId) {
            this.multiCastId = multiCastId;
        }

        public String getMessageId() {
            return messageId;
        }

        public void setMessageId(String messageId) {
            this.messageId = messageId;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Hides the keyboard for the given activity only when it has a focused view and the input
     * service is available.
     */
    public void hideSoftKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && inputManager != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Sends a broadcast with RetailerMainActivity.BroadCastAction and a "flag" extra of
     * "refreshBalanceAndCharts". It goes through the activity field set in onCreate, so it must
     * run after onCreate.
     */
    public void broadcastMainActivity() {
        Intent intent = new Intent(RetailerMainActivity.BroadCastAction);
        intent.putExtra("flag", "refreshBalanceAndCharts");
        activity.sendBroadcast(intent);
    }
}
