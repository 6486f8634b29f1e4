/*
 * Hosts a pager whose three tabs show SuperTransferValueFragment, SuperTransferNumberFragment and
 * SuperRequestValueFragment, with a sliding tab strip bound to it. Each time the activity is
 * created it resets a public static distributor list and two result strings, which other classes
 * can read or write. Switching tabs shows the recent-request menu item only on the third tab and
 * closes the soft keyboard. The toolbar menu opens the recent-request or last-transfer screens.
 */
package com.bramerel.payism.superdist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.R;
import com.bramerel.payism.retailer.SlidingTabLayout;

import java.util.ArrayList;

public class SuperValueTransferActivity extends AppCompatActivity {
    private String TAG = "SuperValueTransferActivity ";
    /**
     * Static, so these belong to the class rather than to this instance; onCreate replaces them so
     * nothing from an earlier visit carries over.
     */
    public static ArrayList<SuperTransferValueFragment.DistributorDetails> distributorDetailsArrayList;
    public static String TransferValue_Result = "",TransferNumber_Result = "";
    private Toolbar myToolbar;
    private ViewPagerAdapter tabAdapter;
    private ViewPager pager;
    private CharSequence[] Titles;
    private SlidingTabLayout tabs;
    private Menu myMenu;
    AppManager appManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_value_transfer);
        myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        appManager = new AppManager(this);
        appManager.disableAutoFill(this);

        // Creating The ViewPagerAdapter and Passing Fragment Manager, Titles and
        // NumbOfTabs.
        Titles = new CharSequence[]{getString(R.string.Transfer_Value),getString(R.string.transfer_by_distributor),getString(R.string.request_value)};
        // The tab count comes from the title array, so adding a tab needs both a title here and a
        // matching case in getItem.
        tabAdapter = new ViewPagerAdapter(getSupportFragmentManager(), Titles, Titles.length);
        // Assigning ViewPager View And Setting the tabAdapter
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(tabAdapter);
        // Assiging the Sliding Tab Layout View
        tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true);
        // Every tab uses the same primary colour for its selection indicator, whatever its
        // position.
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.colorPrimary);
            }

        });
        tabs.setViewPager(pager);

        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }
            @Override
            public void onPageSelected(int i) {
                // Relies on myMenu having been set in onCreateOptionsMenu; position 2 is the third
                // title, the request tab, so the recent-request item is shown there and hidden on
                // the other two.
                MenuItem showRecentRequest = myMenu.findItem(R.id.navi_recentRequest);
                if(i == 2)
                    showRecentRequest.setVisible(true);
                else
                    showRecentRequest.setVisible(false);
                // Runs on every page change, so a keyboard opened on one tab is closed when moving
                // to another.
                appManager.hideSoftKeyBoard(SuperValueTransferActivity.this);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        distributorDetailsArrayList = new ArrayList<>();
        TransferValue_Result = "";
        TransferNumber_Result = "";
    }

    /**
     * A state pager adapter: fragments for pages away from the current one can be destroyed with
     * their state saved, and getItem is called again for a fresh instance when the page comes
     * back.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {

        CharSequence Titles[];
        int NumbOfTabs;

        public ViewPagerAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabsumb) {
            super(fm);
            this.Titles = mTitles;
            this.NumbOfTabs = mNumbOfTabsumb;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position){
                case 0:
                    return new SuperTransferValueFragment();
                case 1:
                    return new SuperTransferNumberFragment();
                case 2:
                    return new SuperRequestValueFragment();
                // Not reached while getCount is 3, but falls back to the first tab's fragment
                // instead of returning null.
                default:
                    return new SuperTransferValueFragment();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Titles[position];
        }

        @Override
        public int getCount() {
            return NumbOfTabs;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.super_value_transfer, menu);
        myMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Closes the keyboard before finishing so it does not stay open over the previous
            // screen.
            hideSoftKeyBoard();
            finish();
            return true;
        }

        // This item's visibility is switched by onPageSelected.
        if (id == R.id.navi_recentRequest) {
            Intent switchIntent = new Intent(this, SuperRecentRequestActivity.class);
            startActivity(switchIntent);
            return true;
        }

        if (id == R.id.navi_lastTranfers) {
            Intent switchIntent = new Intent(this, SuperLastTransfersActivity.class);
            startActivity(switchIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing when no view has focus, because the window token is taken from the focused
     * view.
     */
    private void hideSoftKeyBoard() {
        Log.e(TAG, "hide soft keypad");
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
