package com.bramerel.payism.retailer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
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
    private HotelTabsAdapter tabAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retailer_hotel);

        myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Creating The HotelTabsAdapter and Passing Fragment Manager and the Titles of the Tabs.
        Titles = new CharSequence[]{"Hotel Booking", "My Bookings"};
        tabAdapter = new HotelTabsAdapter(getSupportFragmentManager(),Titles);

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

    /**
     * One page per title. (The shared ViewPagerAdapter would show recharge plans.)
     */
    public static class HotelTabsAdapter extends FragmentStatePagerAdapter {
        CharSequence Titles[];

        HotelTabsAdapter(FragmentManager fm, CharSequence mTitles[]) {
            super(fm);
            this.Titles = mTitles;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            args.putInt("position", position);
            args.putString("name", Titles[position].toString());
            HotelTabFragment hotelTabFragment = new HotelTabFragment();
            hotelTabFragment.setArguments(args);
            return hotelTabFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Titles[position];
        }

        @Override
        public int getCount() {
            return Titles.length;
        }
    }

    /**
     * A page whose button opens its tab's hotel screen: the hotel search for position 0, the
     * booking lookup for position 1.
     */
    public static class HotelTabFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Class<?> screen = getArguments().getInt("position") == 0 ? SearchForHotelActivity.class : RetailerMyBookingsActivity.class;
            Button open = new Button(getContext());
            open.setText(getArguments().getString("name"));
            open.setOnClickListener(v -> startActivity(new Intent(getContext(), screen)));
            FrameLayout page = new FrameLayout(getContext());
            page.addView(open, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            return page;
        }
    }

}
