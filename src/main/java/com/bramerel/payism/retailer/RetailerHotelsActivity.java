package com.bramerel.payism.retailer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.bramerel.payism.R;

/**
 * Hosts two tabs, new bookings and past bookings, in a ViewPager. It restarts itself when the
 * confirm dialog reports success.
 */
public class RetailerHotelsActivity extends AppCompatActivity implements
        ConfirmStatus.MakeDialogListener{

    private String TAG = "DistHotelBookingActivity ";
    private Toolbar myToolbar;

    private SlidingTabLayout tabs;
    private CharSequence Titles[];

    private ViewPager pager;
    private ViewPagerAdapter tabAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retailer_hotel);

        myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Creating The ViewPagerAdapter and Passing Fragment Manager, Titles for the Tabs and Number Of Tabs.
        Titles = new CharSequence[]{"Hotel Booking", "My Bookings"};
        // The tab count is taken from Titles.length, so the page count and the title count stay
        // the same size.
        tabAdapter = new ViewPagerAdapter(getSupportFragmentManager(),Titles,Titles.length);

        // Assigning ViewPager View and setting the adapter
        pager = findViewById(R.id.pager);
        pager.setAdapter(tabAdapter);

        // Assiging the Sliding Tab Layout View
        tabs = findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true); // To make the Tabs Fixed set this true, This makes the tabs Space Evenly in Available width

        // Setting Custom Color for the Scroll bar indicator of the Tab View
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // The indicator uses the same colour whatever the tab position.
                return RetailerHotelsActivity.this.getResources().getColor(R.color.colorPrimary);
            }
        });

        // Setting the ViewPager For the SlidingTabsLayout
        tabs.setViewPager(pager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            // The keyboard is hidden before finish(), while the focused view still has a window
            // token to pass.
            hideSoftKeyBoard();
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void hideSoftKeyBoard(){
        View view = this.getCurrentFocus();
        if(view != null){
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),0);
        }
    }


    @Override
    public void OnSuccessListener() {
        // Restart the activity with the same intent to reload its content
        Intent intent = getIntent();

        // The intent is taken before finish(), so the new instance starts with the same extras as
        // this one.
        finish();
        startActivity(intent);
    }

    /**
     * On failure the screen is left as it is.
     */
    @Override
    public void OnFailureListener() {

    }

}
