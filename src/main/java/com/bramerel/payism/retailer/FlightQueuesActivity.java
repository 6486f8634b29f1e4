package com.bramerel.payism.retailer;

import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.R;

import java.util.Map;

/**
 * Description : To Maintain the Flight Hold and Booked Queues
 **/
public class FlightQueuesActivity extends AppCompatActivity {

    /**
     * Used only to hide the keyboard before leaving.
     */
    AppManager appManager;
    /**
     * Every tab's fragment is created with this value.
     */
    String mobile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flight_queues_activity);

        final Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        appManager = new AppManager(getApplicationContext());
        // getPageTitle indexes this array, so the tab count passed below must not exceed its
        // length.
        CharSequence[] Titles = {"Hold Tickets", "Booked Tickets", "Change Request"};
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(),
                Titles, 3);
        // Assigning ViewPager View and setting the adapter
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(adapter);

        // Assiging the Sliding Tab Layout View
        SlidingTabLayout tabs = findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true); // To make the Tabs Fixed set this true, This makes the tabs Space Evenly in Available width

        // Setting Custom Colors for the Scroll bar indicator of the Tab View
        tabs.setCustomTabColorizer(position -> getResources().getColor(R.color.colorPrimary));

        // Setting the ViewPager For the SlidingTabsLayout
        tabs.setViewPager(pager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            appManager.hideSoftKeyBoard(this);
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * FragmentStatePagerAdapter may destroy and recreate off-screen pages, so getItem must build a
     * fresh fragment every time it is called.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {

        CharSequence[] Titles; // This will Store the Titles of the Tabs which are Going to be passed when ViewPagerAdapter is created
        int NumbOfTabs; // Store the number of tabs, this will also be passed when the ViewPagerAdapter is created
        /**
         * Maps pager position to the id reported by the fragment placed there.
         */
        SparseIntArray sparseArray; // Store the ids of the fragment in given positions
        private FragmentManager mFragmentManager;
        private Map<Integer, Integer> mFragmentTags;

        // Build a Constructor and assign the passed Values to appropriate values in the class
        ViewPagerAdapter(FragmentManager fm, CharSequence[] mTitles, int mNumbOfTabsumb) {
            super(fm);
            this.Titles = mTitles;
            this.NumbOfTabs = mNumbOfTabsumb;
            mFragmentManager = fm;
            sparseArray = new SparseIntArray();
        }

        // This method return the fragment for the every position in the View Pager
        @Override
        public Fragment getItem(int position) {
            // Every position gets the same fragment type and argument, so the tabs differ only by
            // title.
            switch (position) {
                case 0:
                    return FlightHoldTicketFragment.newInstance(mobile);
                case 1:
                    return FlightHoldTicketFragment.newInstance(mobile);
                case 2:
                    return FlightHoldTicketFragment.newInstance(mobile);
                default:
                    return FlightHoldTicketFragment.newInstance(mobile);
            }
        }

        // This method return the titles for the Tabs in the Tab Strip
        @Override
        public CharSequence getPageTitle(int position) {
            return Titles[position];
        }

        // This method return the Number of tabs for the tabs Strip
        @Override
        public int getCount() {
            return NumbOfTabs;
        }

        /**
         * Records the fragment's id per position whenever a page is instantiated or restored, for
         * getFragment to look up.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // save the appropriate reference depending on position
            Object ret = super.instantiateItem(container, position);
            if (ret instanceof Fragment) {
                int id = ((Fragment) ret).getId();
                sparseArray.put(position, id);
            }
            return ret;
        }

        public Fragment getFragment(int position) {
            // A position never instantiated yields 0, the SparseIntArray default.
            int id = sparseArray.get(position);
            return mFragmentManager.findFragmentById(id);
        }
    }
}
