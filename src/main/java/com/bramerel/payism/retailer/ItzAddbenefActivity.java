/*
 * Shows a two-tab screen for adding a beneficiary: onCreate sets up the toolbar, builds a
 * ViewPagerAdapter over the support fragment manager and binds it to a ViewPager and a
 * SlidingTabLayout. The adapter builds each tab's fragment from the sender mobile and ID it reads
 * from the launching intent, and it stores those values in the activity's fields. As each page is
 * instantiated, its fragment id is recorded by position so that getFragment can look the fragment
 * up later.
 */
package com.bramerel.payism.retailer;

import android.os.Bundle;
import android.util.Log;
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

public class ItzAddbenefActivity extends AppCompatActivity {

    private String TAG = this.getClass().getSimpleName();
    AppManager appManager;
    /**
     * Filled by the adapter's getItem, not by onCreate; both stay null when the intent has no
     * "SenderMobile" extra.
     */
    String mobile,SenderID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itz_add_benef_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        appManager = new AppManager(getApplicationContext());

        appManager.disableAutoFill(this);

        // Titles must hold at least NumbOfTabs entries, because getPageTitle indexes Titles by
        // every position below getCount().
        CharSequence Titles[] = {"New Beneficiary", "Other Beneficiaries"};
        int NumbOfTabs = 2;
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), Titles, NumbOfTabs);

        // Assigning ViewPager View and setting the adapter
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(adapter);

        // Assiging the Sliding Tab Layout View
        SlidingTabLayout tabs = findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true);

        // Setting Custom Color for the Scroll bar indicator of the Tab View
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
                public int getIndicatorColor(int position) {
                    return getResources().getColor(R.color.colorPrimary);
                }
        });

        // Setting the ViewPager For the SlidingTabsLayout
        tabs.setViewPager(pager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar Up arrow hides the keyboard first and then goes through normal back
        // handling.
        if (id == android.R.id.home) {
            appManager.hideSoftKeyBoard(ItzAddbenefActivity.this);
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inner class, so getItem can read the activity's intent and write its mobile and SenderID
     * fields.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private Map<Integer,Integer> mFragmentTags;
        private FragmentManager mFragmentManager;
        /**
         * Maps page position to the id of the fragment instantiated there; only instantiateItem
         * fills it.
         */
        SparseIntArray sparseArray;
        CharSequence Titles[];
        int NumbOfTabs;

        public ViewPagerAdapter(FragmentManager fragmentManager, CharSequence mTitles[], int mNumbOfTabsumb) {
            super(fragmentManager);

            this.Titles = mTitles;
            this.NumbOfTabs = mNumbOfTabsumb;
            this.mFragmentManager = fragmentManager;
            this.sparseArray = new SparseIntArray();
        }

        @Override
        public Fragment getItem(int position) {
            // Runs on every getItem call; the fields are only overwritten when the "SenderMobile"
            // extra exists, so SenderID can still be null if only that extra is missing.
            try {
                if (getIntent().getStringExtra("SenderMobile") != null) {
                    mobile = getIntent().getStringExtra("SenderMobile");
                    SenderID = getIntent().getStringExtra("SenderID");
                }
            } catch (Exception se) {
                Log.d(TAG, se.getMessage());
                finish();
                se.printStackTrace();
            }
            // Position 0 is the new-beneficiary tab and 1 is the other-beneficiaries tab; any
            // other position falls back to the new-beneficiary fragment.
            switch (position) {
                case 0:
                    return ItzAddNewBenefFragment.newInstance(mobile,SenderID);
                case 1:
                    return ItzAddOtherDMRBenefFragment.newInstance(mobile,SenderID);
            }
            return ItzAddNewBenefFragment.newInstance(mobile,SenderID);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Titles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            if (fragment instanceof Fragment) {
                int viewId = ((Fragment) fragment).getId();
                sparseArray.put(position, viewId);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return NumbOfTabs;
        }

        public Fragment getFragment(int position){
            // A position that was never instantiated reads as 0 from the SparseIntArray, and that
            // 0 is what gets passed to findFragmentById.
            int viewId = sparseArray.get(position);
            return mFragmentManager.findFragmentById(viewId);
        }
    }


}
