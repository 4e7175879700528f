/*
 * Supplies a ViewPager with three fixed pages: a WorkFragment, a RevenueFragment and a MyFragment,
 * each created once in the constructor. getItem maps positions 0 to 2 onto those instances and
 * getCount reports three, so the switch and PAGER_COUNT must stay in step.
 */
package com.draratra.driver95128.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.draratra.driver95128.fragments.MyFragment;
import com.draratra.driver95128.fragments.RevenueFragment;
import com.draratra.driver95128.fragments.WorkFragment;

public class FragmentChangeAdapter extends FragmentPagerAdapter {
    private final int PAGER_COUNT = 3;
    private WorkFragment workFragment = null;
    private RevenueFragment revenueFragment = null;
    private MyFragment myFragment = null;

    public FragmentChangeAdapter(FragmentManager fm) {
        super(fm);
        // FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment for
        // that position, so after a restore these instances may not be the ones shown.
        workFragment = new WorkFragment();
        revenueFragment = new RevenueFragment();
        myFragment = new MyFragment();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Both overrides only delegate to FragmentPagerAdapter, whose destroyItem detaches the
        // page rather than removing it.
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = workFragment;
                break;
            case 1:
                fragment = revenueFragment;
                break;
            case 2:
                fragment = myFragment;
                break;
        }
        // A position outside 0 to 2 matches no case and returns null.
        return fragment;
    }

    @Override
    public int getCount() {
        return PAGER_COUNT;
    }
}
