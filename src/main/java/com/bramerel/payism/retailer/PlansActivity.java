/*
 * Shows plans in a tabbed pager with one tab per distinct plan name found in
 * AppManager.planTypesList. onCreate collects the names in first-seen order, copies them into
 * Titles, and hands Titles to ViewPagerAdapter with its length as the tab count. It then links a
 * SlidingTabLayout to the pager. The shared list must be filled before this activity starts,
 * because it is read here without a null check.
 */
package com.bramerel.payism.retailer;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.R;

import java.util.ArrayList;

public class PlansActivity extends AppCompatActivity {

    private ViewPager pager;
    private ViewPagerAdapter tabAdapter;
    private SlidingTabLayout tabs;
    private Toolbar myToolbar;

    private ArrayList<PlanType> planTypeArrayList;
    private CharSequence Titles[];
    private String TAG = "PlansActivity ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plans);
        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The optional "Operator" extra supplies the toolbar title. Without extras the title is
        // left unchanged.
        if (getIntent().getExtras() != null) {
            Bundle bundle = new Bundle();
            bundle = getIntent().getExtras();
            getSupportActionBar().setTitle(bundle.getString("Operator"));
        }

        planTypeArrayList = AppManager.planTypesList;
        // one tab per distinct plan name
        ArrayList<String> strings = new ArrayList<>();
        // contains compares with equals, so names that differ only in letter case get separate
        // tabs. For example, "Topup", "Data", "Topup" gives the two tabs "Topup" and "Data".
        for (int i = 0; i < planTypeArrayList.size(); i++) {
            PlanType planType = planTypeArrayList.get(i);
            if (!strings.contains(planType.getPlanName()))
                strings.add(planType.getPlanName());
        }

        Titles = new CharSequence[strings.size()];
        for (int i = 0; i < strings.size(); i++) {
            Titles[i] = strings.get(i);
        }
        // Titles.length is passed as the page count, so the adapter has exactly one page per
        // title.
        tabAdapter = new ViewPagerAdapter(getSupportFragmentManager(), Titles, Titles.length);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(tabAdapter);
        tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        // Tabs share the strip width equally instead of sizing to their text.
        tabs.setDistributeEvenly(true);
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // Every tab position uses the same indicator color, colorPrimary.
                return getResources().getColor(R.color.colorPrimary);
            }
        });
        // Linked only after the pager has its adapter.
        tabs.setViewPager(pager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow simply closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
