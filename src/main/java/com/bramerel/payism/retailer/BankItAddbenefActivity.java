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
 * Hosts two tabs for the sender mobile taken from the intent's "SenderMobile" extra. Tab 0 adds a
 * new beneficiary, and tab 1 lists beneficiaries from the other services.
 */
public class BankItAddbenefActivity extends AppCompatActivity {
    private String TAG = this.getClass().getSimpleName();
    String mobile;
    AppManager appManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_it_add_benef_layout);


        Toolbar mToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(BankItAddbenefActivity.this);
        // Get the ViewPager and set it's PagerAdapter so that it can display items
        CharSequence Titles[] = {"New Beneficiary", "Other Beneficiaries"};
        // Must equal Titles.length and the cases handled in getItem. getPageTitle indexes Titles
        // directly, so a larger count would go out of bounds.
        int Numboftabs = 2;

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), Titles, Numboftabs);

        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(adapter);

        SlidingTabLayout tabs = findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true); // To make the Tabs Fixed set this true, This makes the tabs Space Evenly in Available width

        // Setting Custom Color for the Scroll bar indicator of the Tab View
        tabs.setCustomTabColorizer(position -> getResources().getColor(R.color.colorPrimary));
        tabs.setViewPager(pager);
    }

    @Override

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                appManager.hideSoftKeyBoard(this);
                onBackPressed();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    public class ViewPagerAdapter extends FragmentStatePagerAdapter {

        CharSequence Titles[]; // This will Store the Titles of the Tabs which are Going to be passed when ViewPagerAdapter is created
        int NumbOfTabs;


        private Map<Integer, Integer> mFragmentTags;
        private FragmentManager mFragmentManager;

        SparseIntArray sparseArray;

        // Build a Constructor and assign the passed Values to appropriate values in the class
        public ViewPagerAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabsumb) {
            super(fm);

            this.Titles = mTitles;
            this.NumbOfTabs = mNumbOfTabsumb;

            this.mFragmentManager = fm;
            this.sparseArray = new SparseIntArray();
        }

        // This method return the fragment for the every position in the View Pager
        @Override
        public Fragment getItem(int position) {
            // The intent is read every time a page is created. When the extra is absent, the last
            // stored value is passed, which is null if none was ever stored.
            if (getIntent().getStringExtra("SenderMobile") != null ) {
                mobile = getIntent().getStringExtra("SenderMobile");
            }
            switch (position) {
                case 0:
                    return BankItAddNewBenefFragment.newInstance(mobile);
                case 1:
                    return BankItAddOtherDMRBenefFragment.newInstance(mobile);
            }

            // Any position outside 0 and 1 falls back to the new-beneficiary tab.
            return BankItAddNewBenefFragment.newInstance(mobile);
        }

        // This method return the titles for the Tabs in the Tab Strip
        @Override
        public CharSequence getPageTitle(int position) {
            return Titles[position];
        }

        // Remembers the container id of the fragment created for each position
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);
            if (obj instanceof Fragment) {
                // record the fragment id here.
                Fragment f = (Fragment) obj;
                // getFragment uses this id to look the fragment up again in the FragmentManager.
                int tag = f.getId();
                sparseArray.put(position, tag);
            }
            return obj;
        }

        // This method return the Number of tabs for the tabs Strip
        @Override
        public int getCount() {
            return NumbOfTabs;
        }


        public Fragment getFragment(int position) {

            // A position that was never instantiated gives 0, the default value of SparseIntArray.
            int tag = sparseArray.get(position);
            return mFragmentManager.findFragmentById(tag);
        }


    }

}
