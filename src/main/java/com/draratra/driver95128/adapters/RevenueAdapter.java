/*
 * Supplies a FragmentPagerAdapter with pages from a list given at construction: position N shows
 * the list's Nth fragment, and the page count follows the list's size.
 */
package com.draratra.driver95128.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragment pages (no titles).
 */
public class RevenueAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public RevenueAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of a crash, so getItem is never asked for a page.
        return fragments == null ? 0 : fragments.size();
    }
}
