package com.bramerel.payism.distributor;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.Menu;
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
import com.bramerel.payism.retailer.SlidingTabLayout;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.Map;

/**
 * Two-tab screen for transferring and requesting value. The toolbar search sends its text by
 * broadcast to TransferValueFragment.
 */
public class DistValueTransferActivity extends AppCompatActivity {


    private AppManager appManager;
    private ViewPagerAdapter tabAdapter;
    private CharSequence Titles[];
    private ViewPager pager;
    private Toolbar myToolbar;
    private SlidingTabLayout tabs;
    private MaterialSearchView searchView;

    private String TAG = "DistValueTransferActivity ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dist_value_transfer);

        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        appManager = new AppManager(getApplicationContext());
        // The title order must match getItem: position 0 is transfer and position 1 is request.
        // The tab count is taken from Titles.length, which is 2.
        Titles = new CharSequence[]{getString(R.string.Transfer_Value), getString(R.string.Request_Value)};

        // Creating The ViewPagerAdapter and Passing Fragment Manager, Titles fot the Tabs and Number Of Tabs.
        tabAdapter = new DistValueTransferActivity.ViewPagerAdapter(getSupportFragmentManager(), Titles, Titles.length);

        // Assigning ViewPager View and setting the adapter
        pager = (ViewPager) findViewById(R.id.pager);
        // The adapter must be set before tabs.setViewPager so the strip can build one tab per
        // page.
        pager.setAdapter(tabAdapter);

        // Assiging the Sliding Tab Layout View
        tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true); // To make the Tabs Fixed set this true, This makes the tabs Space Evenly in Available width

        // Setting Custom Color for the Scroll bar indicator of the Tab View
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.colorPrimary);
            }
        });

        // Setting the ViewPager For the SlidingTabsLayout
        tabs.setViewPager(pager);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The search only feeds the transfer tab, so it closes when the request tab is
                // selected. searchView stays null until the options menu is created.
                if (position == 1 && (searchView != null && searchView.isSearchOpen()))
                    searchView.closeSearch();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dist_value_transfer, menu);

        MenuItem item = menu.findItem(R.id.navi_searchRetailer);
        // The search view comes from the activity layout, not the menu. The menu item only opens
        // and closes it.
        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        searchView.setMenuItem(item);

        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every text change is broadcast with FLAG "SEARCH" and the new text. Receivers
                // must listen on TransferValueFragment.BroadCastString. Returning false keeps the
                // view's default handling.
                Intent searchIntent = new Intent(TransferValueFragment.BroadCastString);
                searchIntent.putExtra("FLAG", "SEARCH");
                searchIntent.putExtra("TEXT", newText);
                sendBroadcast(searchIntent);
                return false;
            }
        });

        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {

            @Override
            public void onSearchViewShown() {

            }

            @Override
            public void onSearchViewClosed() {
                // Closing sends FLAG "CLOSED" with no TEXT extra, so receivers must not expect it.
                Intent searchIntent = new Intent(TransferValueFragment.BroadCastString);
                searchIntent.putExtra("FLAG", "CLOSED");
                sendBroadcast(searchIntent);
            }
        });


        searchView.setVoiceSearch(false);
        searchView.setHint("Search Retailer");

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The keyboard is hidden before leaving so it does not stay open over the previous screen.
        if (id == android.R.id.home) {
            appManager.hideSoftKeyBoard(this);
            onBackPressed();
            return true;
        } else if (id == R.id.navi_lastTranfers) {
            startActivity(new Intent(this, LastTransferActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class ViewPagerAdapter extends FragmentStatePagerAdapter {

        CharSequence Titles[]; // This will Store the Titles of the Tabs which are Going to be passed when ViewPagerAdapter is created
        int NumbOfTabs; // Store the number of tabs, this will also be passed when the ViewPagerAdapter is created
        private FragmentManager mFragmentManager;
        SparseIntArray sparseArray;
        private Map<Integer, Integer> mFragmentTags;


        // Constructor to the class
        public ViewPagerAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabsumb) {
            super(fm);
            this.Titles = mTitles;
            this.NumbOfTabs = mNumbOfTabsumb;
            mFragmentManager = fm;
            sparseArray = new SparseIntArray();
        }

        // This method return the fragment for the every position in the View Pager
        @Override
        public Fragment getItem(int position) {

            // The default returns the transfer page too, which is reached only if the count ever
            // exceeds 2.
            switch (position) {
                case 0:
                    return TransferValueFragment.newInstance();
                case 1:
                    return RequestValueFragment.newInstance();
                default:
                    return TransferValueFragment.newInstance();
            }
        }

        // This method return the titles for the Tabs in the Tab Strip
        @Override
        public CharSequence getPageTitle(int position) {
            return Titles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Records the id each instantiated fragment reports, keyed by position, so getFragment
            // can find it later.
            Object instantiateItem = (Object) super.instantiateItem(container, position);
            if (instantiateItem instanceof Fragment) {
                Fragment f = (Fragment) instantiateItem;
                int id = f.getId();
                sparseArray.put(position, id);
            }
            return instantiateItem;
        }

        // This method return the Number of tabs for the tabs Strip
        @Override
        public int getCount() {
            return NumbOfTabs;
        }

        /**
         * A position not yet instantiated gets id 0 from the sparse array before the lookup.
         */
        public Fragment getFragment(int position) {
            int id = sparseArray.get(position);
            return mFragmentManager.findFragmentById(id);
        }
    }
}
