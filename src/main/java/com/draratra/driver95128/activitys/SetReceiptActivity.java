/*
 * Shows the settings screen as two swipeable tab pages, with order-taking settings first and other
 * settings second. The fragment list and the titles go to BudgetDetailViewPagerAdapter. TabLayout
 * is then linked to the pager, so the tabs come from the adapter's pages.
 */
package com.draratra.driver95128.activitys;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.adapters.BudgetDetailViewPagerAdapter;
import com.draratra.driver95128.fragments.SetOtherFragment;
import com.draratra.driver95128.fragments.SetReceiptFragment;
import com.draratra.driver95128.utils.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置: hosts the order-listening settings (SetReceiptFragment) and the other settings
 * (SetOtherFragment) as two tab pages.
 */
public class SetReceiptActivity extends BaseActivity {

    private TextView title_left;
    private TextView title_center;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Filled once in initView, and the pager adapter receives this list.
     */
    private List<Fragment> mList = new ArrayList<>();

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_set_receipt);

        title_left = findViewById(R.id.title_left);
        title_center = findViewById(R.id.title_center);
        title_center.setText("设置");

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        // Page order matches the tab titles by index.
        mList.add(new SetReceiptFragment());
        mList.add(new SetOtherFragment());
        String[] title = new String[]{"接单设置", "其他设置"};
        // Uses the support fragment manager because the pages are androidx fragments.
        viewPager.setAdapter(new BudgetDetailViewPagerAdapter(getSupportFragmentManager(), title, mList));
        // Runs after setAdapter so that the tabs are built from the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void initClick() {
        title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivityManager.getInstance().removeActivity(SetReceiptActivity.this);
            }
        });
    }
}
