/*
 * Shows a collection summary of today's amount, today's order count and the total amount, with a
 * pager that holds only a day fragment. initView reads the saved user, builds the pager and calls
 * initData, which requests the summary keyed by the merchant number from SysConfigs rather than by
 * the user token; okCallBack writes the result into the three text fields. A
 * CollectMoneyFinishBean event repeats that request. The account-type change through
 * TakeChangeActivity and settingWithdrawAccount uses chooseAccountType, which starts at 0 here
 * because no query loads it.
 */
package com.draratra.driver95128.collect_money;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zentenia.util.JsonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.activitys.AddBankActivity;
import com.draratra.driver95128.activitys.TakeChangeActivity;
import com.draratra.driver95128.adapters.RevenueAdapter;
import com.draratra.driver95128.beans.CollectMoneyFinishBean;
import com.draratra.driver95128.beans.CollectMoneyHistoryMoneyBean2;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.model.Response;
import com.draratra.driver95128.model.ResponseMap;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.sys.SysConfigs;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class CollectMoneyHistoryActivity2 extends BaseActivity {
    private String tag = "CollectMoneyHistoryActivity";


    private TextView tv_balance, tv_total_collect, tv_today_collect, title_left;

    private RadioButton radio_month, radio_week, radio_day;
    private int page = 1;

    private String userToken;
    private ViewPager viewpager_history;
    private List<Fragment> mViewList;
    /**
     * Dispatches on view id; initClick attaches it to the back button and the three radio buttons.
     */
    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    MyActivityManager.getInstance().removeActivity(CollectMoneyHistoryActivity2.this);
                    break;
                case R.id.card_bind_bank:
                    startActivity(new Intent(CollectMoneyHistoryActivity2.this, AddBankActivity.class));
                    break;
                // The pager holds a single page, and ViewPager clamps setCurrentItem to the last
                // valid index, so every radio leads to that page at index 0.
                case R.id.radio_month:
                    viewpager_history.setCurrentItem(0);
                    break;
                case R.id.radio_week:
                    viewpager_history.setCurrentItem(1);
                    break;
                case R.id.radio_day:
                    viewpager_history.setCurrentItem(2);
                    break;
                case R.id.setting_pay: {//修改支出账户类型
                    //设置默认账户类型。
                    Intent intent = new Intent(CollectMoneyHistoryActivity2.this, TakeChangeActivity.class);
                    // The current type travels as default_type; a reply with result code 1000 and
                    // a choose_type extra is handled in onActivityResult.
                    intent.putExtra("default_type", chooseAccountType);
                    startActivityForResult(intent, 1000);

                }
                break;
                case R.id.tv_arrive_history:
                    startActivity(new Intent(CollectMoneyHistoryActivity2.this, CollectArrivlActivity.class));
                    break;
            }
        }
    };
    /**
     * Starts at 0 and changes only after a successful settingWithdrawAccount, since initData does
     * not query the account type.
     */
    private int chooseAccountType = 0;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_collectmonney_history2);
        tv_today_collect = (TextView) findViewById(R.id.tv_today_collect);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        tv_total_collect = (TextView) findViewById(R.id.tv_total_collect);
        title_left = (TextView) findViewById(R.id.title_left);
        viewpager_history = (ViewPager) findViewById(R.id.viewpager_history);

        radio_month = findViewById(R.id.radio_month);
        radio_week = findViewById(R.id.radio_week);
        radio_day = findViewById(R.id.radio_day);


        mViewList = new ArrayList<>();

        // Registered before the login check, so the subscriber is on the bus even without a saved
        // user; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // A missing saved user sends the driver to login instead of building the pager.
        final Object serializable = SerializeUtils.readServiceListFromFile("user_bean");
        if (serializable != null) {
            UserBean userBean = (UserBean) serializable;
            userToken = userBean.getToken();
            //2.创建Bundle
            Bundle bundle1 = new Bundle();
            //3.往Bundle中放置数据
            bundle1.putString("userToken", userToken);
            //1.创建Fragment
            CollectMonthFragment fragment1 = new CollectMonthFragment();
            CollectWeekFragment fragment2 = new CollectWeekFragment();
            CollectDayFragment2 fragment3 = new CollectDayFragment2();
            //5.为Fragment设置Bundle
            fragment1.setArguments(bundle1);
            fragment2.setArguments(bundle1);
            fragment3.setArguments(bundle1);

            // Only the day fragment is added, so the pager has one page at index 0.
            mViewList.add(fragment3);

            viewpager_history.setAdapter(new RevenueAdapter(getSupportFragmentManager(), mViewList));

            // The day radio is checked to match the day page shown.
            radio_day.setChecked(true);

            initData();
        } else {
            MyActivityManager.getInstance().removeActivity(CollectMoneyHistoryActivity2.this);
            startActivity(new Intent(CollectMoneyHistoryActivity2.this, LoginActivity.class));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initClick() {
        title_left.setOnClickListener(onclick);
        radio_day.setOnClickListener(onclick);
        radio_week.setOnClickListener(onclick);
        radio_month.setOnClickListener(onclick);
        // With one page in the adapter, onPageSelected can only report position 0.
        viewpager_history.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        radio_month.setChecked(true);
                        break;
                    case 1:
                        radio_week.setChecked(true);
                        break;
                    case 2:
                        radio_day.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理返回值
        if (resultCode == 1000) {
            if (null != data) {
                // choose_type defaults to 0 when absent, and 0 or the current type sends nothing.
                // For example, with chooseAccountType still 0, a returned 2 calls
                // settingWithdrawAccount(2).
                int choose_type = data.getIntExtra("choose_type", 0);
                if (choose_type > 0 && choose_type != this.chooseAccountType) {
                    //修改支出账户类型
                    settingWithdrawAccount(choose_type);
                }
            }
        }
    }

    /**
     * Sends the chosen type to the server behind a progress indicator and stores it in
     * chooseAccountType only when the response reports success; errors and failed responses show a
     * toast and keep the old type.
     */
    private void settingWithdrawAccount(int type) {
        final int atype = type;
        //参数不一致，进行修改提交
        MyUtils.showProgress(this);
        RequestManager.getInstance().requestWithdrawAccount(atype, new OkCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Exceptions thrown while dismissing or toasting are caught and ignored here.
                try {
                    MyUtils.dismissProgress();
                    MyUtils.showToast("设置失败");
                } catch (Exception e2) {
                }
            }

            @Override
            public void onResponse(int id, String response) {
                MyUtils.dismissProgress();
                // Progress is dismissed before this check, so it closes even when the result is
                // dropped because the activity is finishing.
                if (CollectMoneyHistoryActivity2.this.isFinishing()) {
                    return;
                }

                Response r = JsonUtils.toResponse(response, new TypeToken<Response<ResponseMap>>() {
                }.getType());
                if (r.isSuccess()) {
                    //查询设置当前的账户类型   给体现界面参考
                    chooseAccountType = atype;
                    Timber.d("设置成功 atype:" + atype);
                    MyUtils.showToast("设置成功");
                } else {
                    MyUtils.showToast("设置失败");
                }
            }
        });
    }


    /**
     * Handles the summary request from initData: ret 200 fills the three fields, and any other ret
     * goes to checkRet with this activity before the server message is shown. The failure callback
     * is empty, so a failed request leaves the fields unchanged.
     */
    private OkCallBack okCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {

        }

        @Override
        public void onResponse(int id, String response) {
            MyUtils.dismissProgress();
            Gson gson = new Gson();
            CollectMoneyHistoryMoneyBean2 bean = gson.fromJson(response, new TypeToken<CollectMoneyHistoryMoneyBean2>() {
            }.getType());
            if (bean.getRet() == 200) {
                CollectMoneyHistoryMoneyBean2.DataBean mDataBean = bean.getData();

                tv_today_collect.setText(MyUtils.minuteToYuan((int) mDataBean.getTodayAmount()));
                // tv_balance receives the order count as a plain number, while the two amounts go
                // through minuteToYuan.
                tv_balance.setText(mDataBean.getTodayCount()+"");
                tv_total_collect.setText(MyUtils.minuteToYuan((int) mDataBean.getTotalAmount()));
            } else {
                MyUtils.checkRet(CollectMoneyHistoryActivity2.this, bean.getRet());
                MyUtils.showErrorMsg(bean.getMsg());
            }
        }
    };

    /**
     * Keyed by SysConfigs.getMchNo() instead of userToken; the progress shown here is dismissed in
     * okCallBack.onResponse.
     */
    private void initData() {
        MyUtils.showProgress(CollectMoneyHistoryActivity2.this, null);
        RequestManager.getInstance().requestCollectHistoryMoney2(okCallBack, SysConfigs.getMchNo());

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /*
    同单成功之后，刷新界面
    * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(CollectMoneyFinishBean event) {
        // Delivered on the main thread per ThreadMode.MAIN; it reruns the summary request so the
        // fields refresh.
        initData();
    }


}
