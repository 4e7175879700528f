/*
 * Shows a screen of four fragments in a ViewPager kept in step with a TabLayout, so that choosing
 * a tab or swiping a page moves the other. initView sets the layout, then initData fills mList,
 * then bindView builds the adapter from the title array and mList and wires the listeners. The
 * selected tab gets a custom inflated TextView, which moves from tab to tab as the selection
 * changes. The back control closes the screen through MyActivityManager.
 */
package com.draratra.driver95128.activitys;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.adapters.BudgetDetailViewPagerAdapter;
import com.draratra.driver95128.fragments.BudgetDetailsAllFragment;
import com.draratra.driver95128.fragments.BudgetDetailsOrderFragment;
import com.draratra.driver95128.fragments.BudgetDetailsRedPacketFragment;
import com.draratra.driver95128.fragments.BudgetDetailsTakeFragment;
import com.draratra.driver95128.utils.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class BudgetDetailsActivity extends BaseActivity {
    private TextView title_left;
    private TextView title_center;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String[] title;
    /**
     * Filled by initData before bindView hands it to the adapter; index i here pairs with
     * title[i].
     */
    private List<Fragment> mList = new ArrayList<Fragment>();
    private View.OnClickListener onclick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.title_left:
                    MyActivityManager.getInstance().removeActivity(BudgetDetailsActivity.this);
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_budget_details);

        // initData must come first so mList already holds all four fragments when bindView passes
        // it to the adapter.
        initData();
        bindView();
    }

    @Override
    protected void initClick() {
        // title_left is assigned in bindView, so this needs initView to have run first or it would
        // throw a NullPointerException.
        title_left.setOnClickListener(onclick);
    }

    private void initData() {
        mList.add(new BudgetDetailsAllFragment());
        mList.add(new BudgetDetailsTakeFragment());
        mList.add(new BudgetDetailsOrderFragment());
        mList.add(new BudgetDetailsRedPacketFragment());

    }

    private void bindView() {
        title_left = findViewById(R.id.title_left);
        title_center = findViewById(R.id.title_center);
        title_center.setText("收支明细");

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        // Four labels in the same order as the fragments added in initData.
        title = new String[]{"全部", "提现", "订单收入", "红包收入"};
        BudgetDetailViewPagerAdapter adapter = new BudgetDetailViewPagerAdapter(getSupportFragmentManager(), title, mList);

        // Two-way sync: a tab selection moves the pager, and a page change selects the matching
        // tab.
        tabLayout.setTabsFromPagerAdapter(adapter);
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        viewPager.setOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(1);

        // One shared TextView is moved between tabs: it is attached to the newly selected tab and
        // detached from the old one in onTabUnselected, so it never sits in two tabs at once.
        final TextView inflate = (TextView) LayoutInflater.from(this).inflate(R.layout.layout_tab_middle_font, null);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());

                inflate.setText(tab.getText());
                tab.setCustomView(inflate);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.setCustomView(null);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The page was set to 1 before this listener existed, so moving back to 0 now makes tab 0
        // pass through onTabSelected and get the custom view.
        viewPager.setCurrentItem(0);
    }
}
