/*
 * Pages a fixed list of pre-built views in a ViewPager: each page key is the View itself, added to
 * and removed from the container by its position in the list.
 */
package com.draratra.driver95128.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class SplashAdatper extends PagerAdapter {
    private List<View> mViewList;
    public SplashAdatper(List<View> viewList){
        mViewList = viewList;
    }
    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Because instantiateItem returns the view as the page key, an identity comparison is
        // enough.
        return view==object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        container.addView(mViewList.get(position));
        return mViewList.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(mViewList.get(position));
    }
}
