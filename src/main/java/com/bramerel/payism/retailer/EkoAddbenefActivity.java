/*
 * Hosts two swipeable tabs for adding a beneficiary: one for a new beneficiary and one for other
 * beneficiaries. Both receive the sender mobile number that this activity was started with. The
 * toolbar shows an up arrow that hides the keyboard and goes back. The inner adapter builds the
 * tab fragments on demand and records each one's view id by position, so `getFragment` can look it
 * up again later through the fragment manager.
 */
package com.bramerel.payism.retailer;

import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.R;

import java.util.Map;

public class EkoAddbenefActivity extends AppCompatActivity {
    private String TAG = "EkoAddbenefActivity ";
    private Toolbar myToolbar;
    private CharSequence Titles[];
    private ViewPager pager;
    private ViewPagerAdapter tabAdapter;
    private SlidingTabLayout tabs;
    AppManager appManager;
    String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_add_benef_layout);

        myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        appManager = new AppManager(getApplicationContext());

        // The order of these titles must match the positions handled in `getItem`: 0 is the
        // new-beneficiary tab and 1 is the other tab. Their count also sets how many pages the
        // adapter reports.
        Titles = new CharSequence[] { "New Beneficiary", "Other Beneficiaries" };

        tabAdapter = new ViewPagerAdapter(getSupportFragmentManager(), Titles, Titles.length);
        pager = findViewById(R.id.pager);
        pager.setAdapter(tabAdapter);
        tabs = findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true);
        // The colorizer returns the same primary colour for every tab position, so all tab
        // indicators look alike.
        tabs.setCustomTabColorizer(position -> getResources().getColor(R.color.colorPrimary));
        tabs.setViewPager(pager);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            appManager.hideSoftKeyBoard(EkoAddbenefActivity.this);
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The tab count is fixed at construction. Fragment ids are cached per position in
     * `sparseArray` as pages are instantiated.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {
        CharSequence[] Titles;
        int NumbOfTabs;
        private FragmentManager mFragmentManager;
        private Map<Integer, Integer> mFragmentTags;
        SparseIntArray sparseArray;

        public ViewPagerAdapter(FragmentManager frag, CharSequence[] titles, int nNumbOfTabs) {
            super(frag);
            Titles = titles;
            NumbOfTabs = nNumbOfTabs;
            mFragmentManager = frag;
            sparseArray = new SparseIntArray();
        }

        @Override
        public Fragment getItem(int position) {
            // The extra is read again on each page creation and only overwrites `mobile` when
            // present; otherwise the value already held by the activity field is passed on.
            if (getIntent().getStringExtra("SenderMobile") != null)
                mobile = getIntent().getStringExtra("SenderMobile");

            switch (position) {
                case 0:
                    return EkoAddNewBenefFragment.newInstance(mobile);
                case 1:
                    return EkoAddOtherDMRBenefFragment.newInstance(mobile);
                // Only positions 0 and 1 occur while `getCount` returns 2, so this fallback
                // repeats the first tab.
                default:
                    return EkoAddNewBenefFragment.newInstance(mobile);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Titles[position];
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {

            // The superclass returns either a fragment restored from saved state or one freshly
            // made by `getItem`. Recording here catches both cases, whereas `getItem` alone would
            // miss restored pages.
            Object obj = super.instantiateItem(container, position);

            if (obj instanceof Fragment) {
                // record the fragment id here.

                Fragment f = (Fragment) obj;
                int tabtag = f.getId();
                sparseArray.put(position, tabtag);
            }

            return obj;
        }

        @Override
        public int getCount() {
            return NumbOfTabs;
        }

        /**
         * `SparseIntArray.get` returns 0 for a position that was never instantiated, and that 0 is
         * then passed to `findFragmentById`.
         */
        public Fragment getFragment(int key) {
            int myKey = sparseArray.get(key);
            return mFragmentManager.findFragmentById(myKey);
        }
    }
}
