/*
 * Shows a driver's revenue dashboard: today's and yesterday's income, grab counts, ranking,
 * monthly counts, scores and deal rate, plus a two-tab pager of order lists. onCreateView loads
 * the saved UserBean and binds the views, and initData sends the business request whose callback
 * parses a RevenueBean and fills the views. EventBus events drive three things: a finished order
 * reloads the data, an unfinished-order count updates a badge, and a day/night switch recolours
 * the screen. Each view-touching path checks a view for null first, because the views stay null
 * when no login token was found.
 */
package com.draratra.driver95128.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zentenia.util.StringUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.adapters.BudgetDetailViewPagerAdapter;
import com.draratra.driver95128.adapters.RevenueAdapter;
import com.draratra.driver95128.beans.ChangeClorBean;
import com.draratra.driver95128.beans.FinishOrderBean;
import com.draratra.driver95128.beans.RevenueBean;
import com.draratra.driver95128.beans.TodayIncomeBean;
import com.draratra.driver95128.beans.UnFinishSizeBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RevenueFragment extends Fragment {

    private static final String TAG = "RevenueFragment";

    private TextView title_center;
    private TextView tv_revenue_single_num;
    private TextView tv_grab_sheet;
    private TextView tv_revenue_frequency;
    private TextView tv_revenue_fraction;
    private TextView tv_revenue_turnover_rate;
    private TextView tv_revenue_income;
    private TextView tv_yestday_income;
    private TextView tv_yestday_rob_num;
    private TextView tv_last_month_count;
    private ViewPager view_pager;
    /**
     * Login token read from the serialized "user_bean" file; it is sent with each business request
     * and handed to both child list fragments.
     */
    private String userToken;
    /**
     * Last parsed response. It stays null until a response parses, and onResume uses that to
     * decide whether to request again.
     */
    private RevenueBean revenueBean;
    private TabLayout tabLayout;
    /**
     * Child pages in tab order: index 0 is the unfinished list, index 1 is the full list; it lines
     * up with the title array.
     */
    private List<Fragment> mViewList;
    private TextView tv_last_month_branch;
    private TextView tv_last_month_deal;
    private RelativeLayout rl_top_layout;
    private TextView tv_revenue_desc;
    private TextView tv_revenue_single_desc;
    private TextView tv_recenue_desc;
    private TextView tv_revenue_fraction_desc;
    private TextView tv_grab_sheet_desc;
    private LinearLayout ll_top_one;
    private LinearLayout ll_top_two;
    private LinearLayout ll_top_three;
    private LinearLayout ll_top_four;
    private LinearLayout ll_top_five;
    private TextView tv_bottom_line;
    private LinearLayout ll_top_six;
    private TextView tv_turnover_desc;
    private RelativeLayout rl_main_layout;
    /**
     * Tab captions matched by position to mViewList.
     */
    private String[] title;
    /**
     * Badge for the unfinished-order count; it is hidden when the count is zero.
     */
    private TextView tv_unfinish_num;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is always returned, even on the login-redirect paths, so the host gets a layout
        // whose fields stay unbound.
        View inflate = inflater.inflate(R.layout.fragment_revenue, container, false);
        // Registered before the login check, so events still arrive when binding is skipped; the
        // handlers guard against unbound views, and onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A missing file or a null token both send the user to LoginActivity without binding views
        // or requesting data.
        Object objBean = SerializeUtils.readServiceListFromFile("user_bean");
        if (objBean != null) {
            UserBean userbean = (UserBean) objBean;
            userToken = userbean.getToken();
            if (userToken == null) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
                return inflate;
            }
            // The order matters: bindView must set every view before initNightColor styles them,
            // and userToken must already be set because bindView copies it into the child
            // fragments' arguments.
            bindView(inflate);
            initNightColor();
            initData();
        } else {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
        return inflate;
    }

    /**
     * Issues the revenue request; the result arrives in okCallBack, and the same method serves
     * refreshes after finished-order events and on resume.
     */
    private void initData() {
        Log.e(TAG, "RevenueFragment");
        // Re-reads the token only when it is empty. When there is no saved user it falls back to
        // an empty string, so the request is still sent.
        if(StringUtils.isEmpty(userToken)) {
            Object sectionRet = SerializeUtils.readServiceListFromFile("user_bean");
            if (null != sectionRet) {
                UserBean userBean = (UserBean) sectionRet;
                userToken = userBean.getToken();
            }else{
                userToken="";
            }
        }
        RequestManager.getInstance().requestBusiness(okCallBack, userToken);
    }

    private void bindView(View inflate) {
        title_center = inflate.findViewById(R.id.title_center);
        // Sets the screen title in the app's display language.
        title_center.setText("营收中心");

        tv_revenue_income = inflate.findViewById(R.id.tv_revenue_income);
        tv_revenue_income.setTypeface(MyApplication.getInstance().font_middle);
        tv_revenue_single_num = inflate.findViewById(R.id.tv_revenue_single_num);
        tv_revenue_single_num.setTypeface(MyApplication.getInstance().font_middle);
        tv_grab_sheet = inflate.findViewById(R.id.tv_grab_sheet);
        tv_grab_sheet.setTypeface(MyApplication.getInstance().font_middle);
        tv_revenue_frequency = inflate.findViewById(R.id.tv_revenue_frequency);
        tv_revenue_frequency.setTypeface(MyApplication.getInstance().font_middle);
        tv_revenue_fraction = inflate.findViewById(R.id.tv_revenue_fraction);
        tv_revenue_fraction.setTypeface(MyApplication.getInstance().font_middle);
        tv_revenue_turnover_rate = inflate.findViewById(R.id.tv_revenue_turnover_rate);

        //根据不同的背景切换不同背景
        ll_top_two = inflate.findViewById(R.id.ll_top_two);
        ll_top_three = inflate.findViewById(R.id.ll_top_three);
        ll_top_four = inflate.findViewById(R.id.ll_top_four);
        ll_top_five = inflate.findViewById(R.id.ll_top_five);
        tv_bottom_line = inflate.findViewById(R.id.tv_bottom_line);
        ll_top_six = inflate.findViewById(R.id.ll_top_six);

        tv_grab_sheet_desc = inflate.findViewById(R.id.tv_grab_sheet_desc);
        tv_recenue_desc = inflate.findViewById(R.id.tv_recenue_desc);
        tv_revenue_single_desc = inflate.findViewById(R.id.tv_revenue_single_desc);
        tv_revenue_turnover_rate.setTypeface(MyApplication.getInstance().font_middle);
        tv_yestday_income = inflate.findViewById(R.id.tv_yestday_income);
        tv_yestday_rob_num = inflate.findViewById(R.id.tv_yestday_rob_num);
        tv_last_month_count = inflate.findViewById(R.id.tv_last_month_count);
        tv_last_month_branch = inflate.findViewById(R.id.tv_last_month_branch);
        ll_top_one = inflate.findViewById(R.id.ll_top_one);
        tv_last_month_deal = inflate.findViewById(R.id.tv_last_month_deal);
        rl_top_layout = inflate.findViewById(R.id.rl_top_layout);
        tv_revenue_desc = inflate.findViewById(R.id.tv_revenue_desc);
        tv_revenue_fraction_desc = inflate.findViewById(R.id.tv_revenue_fraction_desc);

        view_pager = inflate.findViewById(R.id.view_pager);

        rl_main_layout = inflate.findViewById(R.id.rl_main_layout);

        tv_unfinish_num = inflate.findViewById(R.id.tv_unfinish_num);
        tv_turnover_desc = inflate.findViewById(R.id.tv_turnover_desc);

        tabLayout = inflate.findViewById(R.id.tabLayout);
        // Both child fragments get the same Bundle carrying the current token, so a token that
        // changes later does not reach them.
        mViewList = new ArrayList<>();
        Bundle bundle = new Bundle();
        bundle.putString("userToken", userToken);
        RevenueUnFinishFragment revenueUnFinishFragment = new RevenueUnFinishFragment();
        RevenueAllFragment allOrderFragment = new RevenueAllFragment();
        revenueUnFinishFragment.setArguments(bundle);
        allOrderFragment.setArguments(bundle);
        mViewList.add(revenueUnFinishFragment);
        mViewList.add(allOrderFragment);
        //对ViewPager进行设置适配器
        RevenueAdapter revenueAdapter = new RevenueAdapter(getActivity().getSupportFragmentManager(), mViewList);
        view_pager.setAdapter(revenueAdapter);

        title=new String[]{"未完成","全部"};

        // Pages come from the activity's fragment manager together with the tab captions, and the
        // TabLayout builds its tabs from this adapter.
        BudgetDetailViewPagerAdapter mAdapter = new BudgetDetailViewPagerAdapter(getActivity().getSupportFragmentManager(), title,mViewList);
        //ViewPager与TabLayout绑定
        tabLayout.setTabsFromPagerAdapter(mAdapter);
        // Two-way sync: selecting a tab turns the pager, and swiping the pager selects the
        // matching tab.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(view_pager));
        view_pager.setOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        view_pager.setAdapter(mAdapter);

        // Moves to page 1 before the custom listener is attached, so the move back to page 0 below
        // is a real page change.
        view_pager.setCurrentItem(1);

        // One shared TextView is used as the custom view of whichever tab is selected. Only one
        // tab holds it at a time, because onTabUnselected clears it from the old tab.
        final TextView inflate1 = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.layout_tab_middle_font,null);

        // Added alongside the pager listener above, so each selection both turns the page and
        // swaps in the styled caption view.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabSelected(TabLayout.Tab tab) {
                //选中了tab的逻辑
                view_pager.setCurrentItem(tab.getPosition());
                inflate1.setText(tab.getText());
                tab.setCustomView(inflate1);
            }
            // Removing the custom view returns the tab to its default caption and frees the shared
            // TextView for the next selected tab.
            public void onTabUnselected(TabLayout.Tab tab) {
                //未选中tab的逻辑
                tab.setCustomView(null);
            }
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Going from page 1 back to page 0 selects tab 0 through TabLayoutOnPageChangeListener,
        // which fires onTabSelected and gives the first tab the styled caption from the start.
        view_pager.setCurrentItem(0);
    }

    /**
     * Rounds to two decimals with HALF_UP. BigDecimal.valueOf starts from the shortest decimal
     * string of the double, so 1.005 rounds to 1.01, and 123.467 becomes 123.47.
     */
    private double getTwoDec(double value) {
        value = BigDecimal.valueOf(value)
                .setScale(2, BigDecimal.ROUND_HALF_UP)
                .doubleValue();
        return value;
    }

    //回调对象
    private OkCallBack okCallBack = new OkCallBack() {
        // Handles the business response: it parses the JSON into revenueBean, and on ret 200 fills
        // every figure; any other ret goes to the shared ret check and error message.
        @Override
        public void onResponse(int code, String result) {
            MyUtils.dismissProgress();
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<RevenueBean>() {
                }.getType();
                // A parse exception is logged and ends the call, leaving revenueBean as it was and
                // every view unchanged.
                revenueBean = gson.fromJson(result, type);
            } catch (Exception e) {
                Log.e(TAG, "onResponse: ", e);
                return;
            }

            if (revenueBean.getRet() == 200) {
                RevenueBean.DataBean data = revenueBean.getData();

                // Income is divided by 100 and then rounded to two places, so a raw 12345 shows as
                // "123.45元" and 12346.7 shows as "123.47元".
                double todayIncome = data.getToday_income();
                todayIncome = todayIncome / 100d;
                todayIncome = getTwoDec(todayIncome);
                TodayIncomeBean todayIncomeBean = new TodayIncomeBean();
                todayIncomeBean.setTodayIncome(""+todayIncome);
                // Today's income is posted to other subscribers before the view check, so they
                // still receive it when this fragment's views were never bound.
                EventBus.getDefault().post(todayIncomeBean);
                // One check on the first income view stands for all the views, since bindView sets
                // them together.
                if (tv_revenue_income == null) {
                    return;
                }
                tv_revenue_income.setText(todayIncome + "元");
                // Same scaling as today's income, and it shows inside the "(昨日:…元)" bracket; 5000
                // becomes "(昨日:50.0元)".
                double yesterday_income = data.getYesterday_income();
                yesterday_income = yesterday_income / 100;
                yesterday_income = getTwoDec(yesterday_income);
                tv_yestday_income.setText("(昨日:" + yesterday_income + "元)");
                tv_revenue_single_num.setText(data.getToday_rob_num() + "单");
                tv_yestday_rob_num.setText("(昨日:" + data.getYesterday_rob_num() + "单)");
                tv_grab_sheet.setText(data.getRob_sort() + "名");
                tv_revenue_frequency.setText((data.getMonth_count() + "次"));
                tv_last_month_count.setText("(上月:" + data.getLast_month_count() + "次" + ")");

                // Builds the score text: when its string form holds a decimal point, the int cast
                // drops the fraction, so 95.7 shows as "95分" and 88.0 as "88分". Text without a
                // point is shown as it is.
                String month_score ="" + data.getMonth_score();
                if (!month_score.contains(".")) {
                    tv_revenue_fraction.setText(month_score + "分");
                } else {
                    int month_score1 = (int) data.getMonth_score();
                    tv_revenue_fraction.setText(month_score1 + "分");
                }

                // The same truncation applied to last month's score inside the "(上月:…分)" bracket.
                String last_month_score = "" + data.getLast_month_score();
                if (!last_month_score.contains(".")) {
                    tv_last_month_branch.setText("(上月:" + last_month_score + "分)");
                } else {
                    int last_month_score1 = (int) data.getLast_month_score();
                    tv_last_month_branch.setText("(上月:" + last_month_score1 + "分)");
                }
                // The deal rate is shown exactly as received, with a percent sign, and is not
                // rounded here.
                tv_revenue_turnover_rate.setText(data.getMonth_deal() + "%");
                tv_last_month_deal.setText("(上月:" + data.getLast_month_deal() + "%)");
            } else {
                // MyUtils.checkRet receives the non-200 code before the server message is shown.
                // revenueBean still keeps this response, so onResume will not request again.
                MyUtils.checkRet(getActivity(), revenueBean.getRet());
                MyUtils.showErrorMsg(revenueBean.getMsg());
            }
        }

        @Override
        public void onFailure(Call call, Exception e, int code) {
        }
    };

    /**
     * 接收订单结束的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(FinishOrderBean bean) {
        // A finished order changes the income and counts, so the whole dashboard is requested
        // again.
        if (bean != null) {
            initData();
        }
    }

    /**
     * 接收未完成订单数量的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(UnFinishSizeBean bean) {
        // Skipped when the views were never bound. A count of zero hides the badge, and any other
        // count, negative included, is shown as text.
        if (bean != null && tv_unfinish_num != null) {
            int unfinishSize = bean.getUnFinishSize();
            if (unfinishSize != 0) {
                tv_unfinish_num.setVisibility(View.VISIBLE);
                tv_unfinish_num.setText(unfinishSize + "");
            } else {
                tv_unfinish_num.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreateView, so this destroyed fragment receives no
        // further events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 收到切换日夜间模式事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(ChangeClorBean changeClollorEvent) {
        // Re-applies the colours after a day/night switch, reading the current global
        // Constants.isNinghtColor flag.
        if (changeClollorEvent != null) {
            initNightColor();
        }
    }

    private void initNightColor() {
        // This null check means bindView never ran (the login redirect case), so there is nothing
        // to style; one view stands for all, since bindView sets them together.
        if (rl_top_layout == null) {
            return;
        }
        // Day branch: gradient header, light card shapes, main-title figures with third-title
        // captions, a white badge text and white pager.
        if (!Constants.isNinghtColor) {
            rl_top_layout.setBackgroundResource(R.drawable.shape_gradient_top_bg);
            rl_main_layout.setBackgroundResource(R.color.white);
            ll_top_one.setBackgroundResource(R.drawable.shape_revenue_top_left_bg);
            ll_top_two.setBackgroundResource(R.drawable.shape_revenue_top_bg);
            ll_top_three.setBackgroundResource(R.drawable.shape_revenue_top_right_bg);
            ll_top_four.setBackgroundResource(R.drawable.shape_revenue_bottom_left_bg);
            ll_top_five.setBackgroundResource(R.drawable.shape_revenue_top_bg);
            ll_top_six.setBackgroundResource(R.drawable.shape_revenue_bottom_right_bg);

            tv_revenue_income.setTextColor(getResources().getColor(R.color.main_title_color));
            tv_recenue_desc.setTextColor(getResources().getColor(R.color.third_title_color));
            tv_yestday_income.setTextColor(getResources().getColor(R.color.third_title_color));

            tv_revenue_single_num.setTextColor(getResources().getColor(R.color.main_title_color));
            tv_revenue_single_desc.setTextColor(getResources().getColor(R.color.third_title_color));
            tv_yestday_rob_num.setTextColor(getResources().getColor(R.color.third_title_color));

            tv_grab_sheet.setTextColor(getResources().getColor(R.color.main_title_color));
            tv_grab_sheet_desc.setTextColor(getResources().getColor(R.color.third_title_color));

            tv_revenue_frequency.setTextColor(getResources().getColor(R.color.main_title_color));
            tv_revenue_desc.setTextColor(getResources().getColor(R.color.third_title_color));
            tv_last_month_count.setTextColor(getResources().getColor(R.color.third_title_color));

            tv_revenue_fraction.setTextColor(getResources().getColor(R.color.main_title_color));
            tv_revenue_fraction_desc.setTextColor(getResources().getColor(R.color.third_title_color));
            tv_last_month_branch.setTextColor(getResources().getColor(R.color.third_title_color));

            tv_revenue_turnover_rate.setTextColor(getResources().getColor(R.color.main_title_color));
            tv_turnover_desc.setTextColor(getResources().getColor(R.color.third_title_color));
            tv_last_month_deal.setTextColor(getResources().getColor(R.color.third_title_color));

            tv_bottom_line.setBackgroundResource(R.color.background_gray);

            tv_unfinish_num.setBackgroundResource(R.drawable.shape_offword_bg);
            tv_unfinish_num.setTextColor(getResources().getColor(R.color.white));
            tabLayout.setBackgroundResource(R.drawable.tablayout_top_white_6dp);
            view_pager.setBackgroundResource(R.color.white);

        } else {
            // Night branch: the same views switch to the _night drawables and night colour
            // resources, white figures and muted captions, so any view added must be styled in
            // both branches.
            rl_top_layout.setBackgroundResource(R.color.night_13212E);
            rl_main_layout.setBackgroundResource(R.color.night_13212E);
            ll_top_one.setBackgroundResource(R.drawable.shape_revenue_top_left_bg_night);
            ll_top_two.setBackgroundResource(R.drawable.shape_revenue_top_bg_night);
            ll_top_three.setBackgroundResource(R.drawable.shape_revenue_top_right_bg_night);
            ll_top_four.setBackgroundResource(R.drawable.shape_revenue_bottom_left_bg_night);
            ll_top_five.setBackgroundResource(R.drawable.shape_revenue_top_bg_night);
            ll_top_six.setBackgroundResource(R.drawable.shape_revenue_bottom_right_bg_night);

            tv_revenue_income.setTextColor(getResources().getColor(R.color.white));
            tv_recenue_desc.setTextColor(getResources().getColor(R.color.night_717F8D));
            tv_yestday_income.setTextColor(getResources().getColor(R.color.night_717F8D));

            tv_revenue_single_num.setTextColor(getResources().getColor(R.color.white));
            tv_revenue_single_desc.setTextColor(getResources().getColor(R.color.night_717F8D));
            tv_yestday_rob_num.setTextColor(getResources().getColor(R.color.night_717F8D));

            tv_grab_sheet.setTextColor(getResources().getColor(R.color.white));
            tv_grab_sheet_desc.setTextColor(getResources().getColor(R.color.night_717F8D));

            tv_revenue_frequency.setTextColor(getResources().getColor(R.color.white));
            tv_revenue_desc.setTextColor(getResources().getColor(R.color.night_717F8D));
            tv_last_month_count.setTextColor(getResources().getColor(R.color.night_717F8D));

            tv_revenue_fraction.setTextColor(getResources().getColor(R.color.white));
            tv_revenue_fraction_desc.setTextColor(getResources().getColor(R.color.night_717F8D));
            tv_last_month_branch.setTextColor(getResources().getColor(R.color.night_717F8D));

            tv_revenue_turnover_rate.setTextColor(getResources().getColor(R.color.white));
            tv_turnover_desc.setTextColor(getResources().getColor(R.color.night_717F8D));
            tv_last_month_deal.setTextColor(getResources().getColor(R.color.night_717F8D));

            tv_bottom_line.setBackgroundResource(R.color.night_13212E);

            tv_unfinish_num.setBackgroundResource(R.drawable.shape_offword_bg_night);
            tv_unfinish_num.setTextColor(getResources().getColor(R.color.night_13212E));
            tabLayout.setBackgroundResource(R.drawable.tablayout_top_night_6dp);
            view_pager.setBackgroundResource(R.color.night_1F2E3D);

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests only when no response has parsed yet; after that, refreshes come from
        // finished-order events.
        if (revenueBean == null) {
            initData();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saved only once the pager exists; on the login-redirect path there is nothing to save.
        if (view_pager != null) {
            outState.putInt("currentItem", view_pager.getCurrentItem());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Defaults to page 0 when no page was saved. This runs after onCreateView, so it
            // overrides the page chosen at the end of bindView.
            int currentItem = savedInstanceState.getInt("currentItem", 0);
            if (view_pager != null) {
                try {
                    // Without animation, the restored page appears directly. Any exception from
                    // the pager is printed rather than thrown, so restoring cannot crash the
                    // screen.
                    view_pager.setCurrentItem(currentItem, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
