/*
 * Feeds a ViewPager from a caller-supplied list of fragments and a matching array of tab titles. A
 * null fragment list is treated as zero pages.
 */
package com.draratra.driver95128.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class BudgetDetailViewPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private String[] title;

    public BudgetDetailViewPagerAdapter(FragmentManager fm, String[] title, List<Fragment> fragments) {
        super(fm);
        this.title = title;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int i) {       //获得每一项的fragment
        return fragments == null ? null : fragments.get(i);

    }
    /**
     * With this empty body, a page's fragment that leaves the kept range is not detached the way
     * the base class would detach it.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
    @Override
    public int getCount() {                  //获得项数
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // title needs at least getCount() entries, because it is indexed by the same position as
        // the fragments.
        return title[position];
    }
}
