/*
 * Shows a driver's collection totals and a month, week and day history pager, and lets the driver
 * change the withdrawal account type, bind a bank card or start a cash-out. initView reads the
 * saved user, builds three fragments that share its token, and calls initData. initData fires two
 * requests: one fills the balance and totals through okCallBack, and the other loads the current
 * account type into chooseAccountType. That field is passed to TakeChangeActivity as the default,
 * and onActivityResult sends a change to the server only when the returned type differs from it. A
 * CollectMoneyFinishBean event reruns initData so the totals refresh.
 */
package com.draratra.driver95128.collect_money;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zentenia.util.DialogUtils;
import com.zentenia.util.JsonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.activitys.AddBankActivity;
import com.draratra.driver95128.activitys.TakeChangeActivity;
import com.draratra.driver95128.adapters.RevenueAdapter;
import com.draratra.driver95128.beans.CollectMoneyFinishBean;
import com.draratra.driver95128.beans.CollectMoneyHistoryMoneyBean;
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
import com.draratra.driver95128.utils.WXUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class CollectMoneyHistoryActivity extends BaseActivity {
    private String tag = CollectMoneyHistoryActivity.class.getSimpleName();


    private TextView tv_balance, tv_total_collect, tv_today_collect, title_left, setting_pay;
    private TextView tv_arrive_history,tv_withdraw;
    private CardView card_bind_bank;

    private RadioButton radio_month, radio_week, radio_day;
    private int page = 1;

    private String userToken;
    private ViewPager viewpager_history;
    private List<Fragment> mViewList;
    /**
     * One listener serves every clickable view, and the view id selects the action; initClick
     * attaches it to each view handled here.
     */
    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    MyActivityManager.getInstance().removeActivity(CollectMoneyHistoryActivity.this);
                    break;
                case R.id.tv_withdraw:
                    // The confirm dialog reports the pressed button in which; only which == 1
                    // dismisses it and launches the cash-out, and any other value leaves the
                    // dialog to its default handling.
                    DialogUtils.showComfirmDialog(CollectMoneyHistoryActivity.this, "即将跳转微信小程序，如果遇到打不开的情况下请前往微信搜索“95128打车”小程序，进入页面个人信息->我是司机", (dialog, which) -> {
                        if (which == 1) {
                            dialog.dismiss();
                            MyUtils.showProgress();
                            // If the launch reports success, a second progress call with an empty
                            // message follows; onStop dismisses the indicator once this screen
                            // stops, for example when another app comes to the front.
                            boolean result = WXUtils.openMiniCashout(CollectMoneyHistoryActivity.this);
                            if(result){
                                MyUtils.showProgress("");
                            }

                        }
                    });
                    break;
                case R.id.card_bind_bank:
                    startActivity(new Intent(CollectMoneyHistoryActivity.this, AddBankActivity.class));
                    break;
                case R.id.radio_month:
                    // Radio indices must match the order mViewList is filled in initView: 0 month,
                    // 1 week, 2 day.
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
                    Intent intent = new Intent(CollectMoneyHistoryActivity.this, TakeChangeActivity.class);
                    // The current type travels as default_type; TakeChangeActivity has to reply
                    // with result code 1000 and a choose_type extra for onActivityResult to act on
                    // it.
                    intent.putExtra("default_type", chooseAccountType);
                    startActivityForResult(intent, 1000);

                }
                break;
                case R.id.tv_arrive_history:
                    startActivity(new Intent(CollectMoneyHistoryActivity.this, CollectArrivlActivity.class));
                    break;
            }
        }
    };
    /**
     * Withdrawal account type last confirmed by the server; it is 0 until the query in initData or
     * a successful settingWithdrawAccount sets it, and it decides whether a returned choice counts
     * as new.
     */
    private int chooseAccountType = 0;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_collectmonney_history);
        tv_today_collect = (TextView) findViewById(R.id.tv_today_collect);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        tv_total_collect = (TextView) findViewById(R.id.tv_total_collect);
        title_left = (TextView) findViewById(R.id.title_left);
        tv_arrive_history = (TextView) findViewById(R.id.tv_arrive_history);
        card_bind_bank = (CardView) findViewById(R.id.card_bind_bank);//绑定银行卡提示

        viewpager_history = (ViewPager) findViewById(R.id.viewpager_history);
        radio_month = findViewById(R.id.radio_month);
        radio_week = findViewById(R.id.radio_week);
        radio_day = findViewById(R.id.radio_day);
        setting_pay = (TextView) findViewById(R.id.setting_pay);
        tv_withdraw = (TextView) this.findViewById(R.id.tv_withdraw);


        mViewList = new ArrayList<>();

        // Registered before the login check, so the subscriber is on the bus even when no user is
        // saved; onDestroy unregisters it in both cases.
        EventBus.getDefault().register(this);
        // A missing saved user sends the driver to login instead of building the pager and loading
        // data.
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
            CollectDayFragment fragment3 = new CollectDayFragment();
            //5.为Fragment设置Bundle
            fragment1.setArguments(bundle1);
            // The same Bundle instance is given to all three fragments, so each reads the same
            // userToken argument.
            fragment2.setArguments(bundle1);
            fragment3.setArguments(bundle1);

            mViewList.add(fragment1);
            mViewList.add(fragment2);
            mViewList.add(fragment3);

            viewpager_history.setAdapter(new RevenueAdapter(getSupportFragmentManager(), mViewList));

            // Starts on the day page, index 2; the radio and the page are set as two separate
            // steps, and the listeners that keep them aligned afterwards are attached in
            // initClick.
            radio_day.setChecked(true);
            viewpager_history.setCurrentItem(2);

            //查看当前是否支持小程序提现
            boolean flag=SysConfigs.enableWithdrawWxmini();
            // The config flag shows exactly one of the two entries: cash-out through the mini
            // program when enabled, arrival history otherwise.
            if(flag){
                //支持小程序提现
                this.tv_arrive_history.setVisibility(View.GONE);
                this.tv_withdraw.setVisibility(View.VISIBLE);
            }else{
                //不支持小程序提现。
                this.tv_arrive_history.setVisibility(View.VISIBLE);
                this.tv_withdraw.setVisibility(View.GONE);
            }

            // Totals are requested only after a token has been read.
            initData();
        } else {
            MyActivityManager.getInstance().removeActivity(CollectMoneyHistoryActivity.this);
            startActivity(new Intent(CollectMoneyHistoryActivity.this, LoginActivity.class));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initClick() {
        title_left.setOnClickListener(onclick);
        setting_pay.setOnClickListener(onclick);
        tv_withdraw.setOnClickListener(this.onclick);
        tv_arrive_history.setOnClickListener(onclick);
        card_bind_bank.setOnClickListener(onclick);
        radio_day.setOnClickListener(onclick);
        radio_week.setOnClickListener(onclick);
        radio_month.setOnClickListener(onclick);
        // Keeps the radio group in step with swipes; positions follow the same 0 month, 1 week, 2
        // day order as the radio clicks.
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
    protected void onStop() {
        super.onStop();
        // Dismisses any progress still shown, including the one from the cash-out launch, when the
        // screen is no longer visible.
        MyUtils.dismissProgress();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理返回值
        if (resultCode == 1000) {
            if (null != data) {
                // Only resultCode 1000 is handled and requestCode is not checked; choose_type
                // defaults to 0 when absent, and 0 or the current type sends nothing. For example,
                // a current type of 1 and a returned 2 calls settingWithdrawAccount(2), while a
                // returned 1 does not.
                int choose_type = data.getIntExtra("choose_type", 0);
                if (choose_type > 0 && choose_type != this.chooseAccountType) {
                    //修改支出账户类型
                    settingWithdrawAccount(choose_type);
                }
            }
        }
    }

    /**
     * Sends the chosen type to the server behind a progress indicator and, only on success, stores
     * it in chooseAccountType so the next opening of TakeChangeActivity shows it as the default;
     * on error or a failed response the stored type is kept and a failure toast is shown.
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
                // Progress is dismissed before this check, so it closes even when the activity is
                // finishing and the result is dropped.
                if (CollectMoneyHistoryActivity.this.isFinishing()) {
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
     * Handles the totals request from initData: ret 200 fills today's, balance and total fields,
     * each converted by minuteToYuan; any other ret is passed to checkRet with this activity and
     * the server message is shown. The failure callback is empty, so a failed request leaves the
     * fields as they were.
     */
    private OkCallBack okCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {

        }

        @Override
        public void onResponse(int id, String response) {
            MyUtils.dismissProgress();
            Gson gson = new Gson();
            CollectMoneyHistoryMoneyBean bean = gson.fromJson(response, new TypeToken<CollectMoneyHistoryMoneyBean>() {
            }.getType());
            if (bean.getRet() == 200) {
                CollectMoneyHistoryMoneyBean.DataBean mDataBean = bean.getData();
                long balance=mDataBean.getBalance();

                tv_today_collect.setText(MyUtils.minuteToYuan((int) mDataBean.getTodaySum()));
                tv_balance.setText(MyUtils.minuteToYuan((int) balance));
                tv_total_collect.setText(MyUtils.minuteToYuan((int) mDataBean.getTotalSum()));
                // A nonzero bank flag hides the bind-bank card; zero leaves it as the layout shows
                // it.
                if(mDataBean.getBank()!=0){
                    //绑定银行卡提示
                    card_bind_bank.setVisibility(View.GONE);
                }
            } else {
                MyUtils.checkRet(CollectMoneyHistoryActivity.this, bean.getRet());
                MyUtils.showErrorMsg(bean.getMsg());
            }
        }
    };

    /**
     * Starts two independent requests. Only the first shows progress, which okCallBack later
     * dismisses. The account-type query runs without progress and logs any parse failure, leaving
     * chooseAccountType unchanged.
     */
    private void initData() {
        MyUtils.showProgress(CollectMoneyHistoryActivity.this, null);
        RequestManager.getInstance().requestCollectHistoryMoney(okCallBack, userToken);
        //查询支出账户类型
        RequestManager.getInstance().requestGetWithdrawAccount(new OkCallBack() {
            @Override
            public void onResponse(int id, String response) {
                Response r = null;
                try {
                    r = JsonUtils.toResponse(response, new TypeToken<Response<ResponseMap>>() {
                    }.getType());
                    if (r.isSuccess() && r.getData() != null) {
                        ResponseMap data = (ResponseMap) r.getData();
                        // atype falls back to 0 when the key is absent.
                        chooseAccountType = data.getIntValue("atype", 0);
                        Timber.d("chooseAccountType:" + chooseAccountType);
                    }
                } catch (Exception e) {
                    Timber.e(e);
                }
            }
        });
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
        // Delivered on the main thread per ThreadMode.MAIN, which initData needs for its progress
        // UI; it repeats both the totals and the account-type requests.
        initData();
    }


}
