/*
 * Pager adapter that builds a new PlansFragment for each page and passes the page index as
 * "position" and that page's title as "name" in its arguments. The titles and the page count come
 * from the constructor, and the count is returned as given, so it must not exceed the titles array
 * length or getItem and getPageTitle index past it.
 */
package com.bramerel.payism.retailer;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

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
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("name", Titles[position].toString());
        PlansFragment plansFragment = new PlansFragment();
        plansFragment.setArguments(args);
        return plansFragment;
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
