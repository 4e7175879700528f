/*
 * Shows a driver's online-time dashboard: today's online time, a reward preview, a reward rule, a
 * list of shared entries, and a month-filtered, paged history of online records. The activity
 * first reads the saved user token, then fires two independent requests: one for the summary,
 * handled by okCallBack, and one for the first history page, handled by historyCallBack. The
 * fields page, chooseTime, isHasMore and historyList hold the state for paging. Load-more
 * increments page and requests again. Picking a month resets page, clears the list and requests
 * from page one with the new time filter.
 */
package com.draratra.driver95128.activitys;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.adapters.TimeManageMentAdapter;
import com.draratra.driver95128.beans.TimeManageMentBean;
import com.draratra.driver95128.beans.TimeManageMentHistoeyBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.okhttps.NoTipOkCallBack;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.LoopRollRecycleView.MyLooperAdapter;
import com.draratra.driver95128.utils.LoopRollRecycleView.NoScrollRecyclerView;
import com.draratra.driver95128.utils.MyClickListener;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;
import com.draratra.driver95128.utils.TimeUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

/**
 * 上线时长管理
 */
public class TimeManagementActivity extends BaseActivity {

    private TextView title_left;
    private TextView tv_today_time;
    private TextView tv_time;
    private RecyclerView recy_history;
    private RelativeLayout rl_empty;
    private TextView tv_reward;
    private TextView tv_reward_rule;
    private SmartRefreshLayout refresh_layout;
    private TextView tv_today_invation;
    private TextView tv_total_time;
    private TextView tv_today_online;
    private TextView tv_rule;
    private String userToken;
    private TimeManageMentAdapter timeManageMentAdapter;
    private String tag = "TimeManagementActivity";
    /**
     * Set from the server's hasNext flag after each history page; when false, load-more stops
     * requesting and marks the footer as having no more data.
     */
    private Boolean isHasMore = true;
    /**
     * One-based page number sent with each history request; incremented by load-more and reset to
     * 1 when a new month is picked.
     */
    private int page =1;
    /**
     * Backing list shared with timeManageMentAdapter, which gets it in initRecy; responses append
     * to it and month changes clear it, so it must be changed in place and never reassigned.
     */
    private List<TimeManageMentHistoeyBean.DataBean.ParameterBean> historyList = new ArrayList<>();
    /**
     * Time filter for history requests; starts as the current epoch seconds and is replaced by the
     * TimeUtil.dataTwo result when a month is picked.
     */
    private String chooseTime = "";
    /**
     * Kept as a field because the confirm and cancel listeners built inside the picker's custom
     * layout must reach the picker after build() returns.
     */
    private TimePickerView pvTime;
    private NoScrollRecyclerView noscroll_rec;
    private TextView tv_unrecommend;
    /**
     * Kept from the last summary response so onResume can restart the looping list when it has
     * more than three entries.
     */
    private List<TimeManageMentBean.ShareList> shareList;

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_time_management);

        recy_history = (RecyclerView) findViewById(R.id.recy_history);
        title_left = (TextView) findViewById(R.id.title_left);
        tv_today_time = (TextView) findViewById(R.id.tv_today_time);
        tv_time = (TextView) findViewById(R.id.tv_time);
        rl_empty = (RelativeLayout) findViewById(R.id.rl_empty);
        tv_reward = (TextView) findViewById(R.id.tv_reward);
        tv_reward_rule = (TextView) findViewById(R.id.tv_reward_rule);
        refresh_layout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        tv_today_invation = (TextView) findViewById(R.id.tv_today_invation);
        tv_total_time = (TextView) findViewById(R.id.tv_total_time);
        tv_today_online = (TextView) findViewById(R.id.tv_today_online);
        tv_rule = (TextView) findViewById(R.id.tv_rule);
        tv_unrecommend = (TextView) findViewById(R.id.tv_unrecommend);
        noscroll_rec = (NoScrollRecyclerView) findViewById(R.id.noscroll_rec);

        // Loads the stored login data; when none exists, the login screen is opened and this
        // activity is removed, but setup below still runs, and initData repeats the token check.
        Object bean = SerializeUtils.readServiceListFromFile("user_bean");
        if (bean!=null){
            userToken = ((UserBean) bean).getToken();
        }else {
            startActivity(new Intent(this, LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(this);
        }

        // The adapter must be attached before initHistory, because the history callback only
        // appends to historyList and notifies the adapter.
        initRecy();

        initData();

        // Sets the history filter to the current time in seconds before the first history request,
        // for example 1700000000123 ms becomes "1700000000".
        chooseTime = System.currentTimeMillis()/1000+"";

        initHistory();

    }

    private void initData() {
        // Without a token neither request can be sent, so the login screen is opened and the
        // summary request is skipped; TextUtils.isEmpty also returns true for null, so the first
        // check is covered by it.
        if (userToken==null || TextUtils.isEmpty(userToken)){
            startActivity(new Intent(this, LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(this);
            return;
        }
        // The progress dialog is dismissed in okCallBack.onResponse, or by OkCallBack itself on
        // failure.
        MyUtils.showProgress(TimeManagementActivity.this,null);
        RequestManager.getInstance().requestGetTimeManageMent(okCallBack,userToken);
    }

    /**
     * MyClickListener delivers clicks through onclick(View); the back button removes this activity
     * and the date text opens the month picker.
     */
    private View.OnClickListener onclick = new MyClickListener() {
        @Override
        protected void onclick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    MyActivityManager.getInstance().removeActivity(TimeManagementActivity.this);
                    break;

                case R.id.tv_time:
                    chooseTime();

                    break;
            }
        }

    };

    @Override
    protected void initClick() {
        title_left.setOnClickListener(onclick);
        tv_time.setOnClickListener(onclick);

        // Each load-more gesture requests the next page only while the previous response reported
        // more data. Otherwise the footer text is switched and the layout is told no more data
        // exists, which stays in force until a month pick calls setNoMoreData(false).
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (isHasMore) {
                    page++;
                    // REFRESH_FOOTER_FINISH is a static field of the library footer, so this text
                    // applies to every ClassicsFooter, not only this screen's.
                    ClassicsFooter.REFRESH_FOOTER_FINISH="加载完成";
                    initHistory();
                } else {
                    ClassicsFooter.REFRESH_FOOTER_FINISH="没有更多数据了";
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });

    }



    private void initRecy() {

        recy_history.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        timeManageMentAdapter = new TimeManageMentAdapter(this, historyList);

        recy_history.setAdapter(timeManageMentAdapter);
    }

    private void initHistory() {
        // Uses the current values of page and chooseTime; callers set both before calling.
        RequestManager.getInstance().requestGetTimeHistory(historyCallBack,userToken,page,chooseTime);
    }

    /**
     * Handles each history page. Both refresh states are finished first so the footer never stays
     * spinning, and successful pages are appended rather than replacing earlier ones.
     */
    private NoTipOkCallBack historyCallBack = new NoTipOkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int requestCode) {
            // The history request shows no dialog of its own, but the summary dialog may still be
            // up, so it is dismissed here too.
            MyUtils.dismissProgress();

            refresh_layout.finishLoadMore();
            refresh_layout.finishRefresh();
        }

        @Override
        public void onResponse(int requestCode, String result) {
            Log.e(tag, "historyCallBack=" + result);

            refresh_layout.finishLoadMore();
            refresh_layout.finishRefresh();

            Gson gson = new Gson();
            TimeManageMentHistoeyBean timeManageMentHistoeyBean = gson.fromJson(result, new TypeToken<TimeManageMentHistoeyBean>() {
            }.getType());

            if (timeManageMentHistoeyBean.getRet() == 200) {
                if (timeManageMentHistoeyBean.getData()!=null && timeManageMentHistoeyBean.getData().getParameter()!=null){
                    // Appending keeps earlier pages. For example, page 1 with 10 items followed by
                    // page 2 with 5 items leaves 15 rows.
                    historyList.addAll(timeManageMentHistoeyBean.getData().getParameter());
                    timeManageMentAdapter.notifyDataSetChanged();
                    // Any non-zero hasNext, for example 1, allows another load-more; 0 stops
                    // paging.
                    isHasMore = timeManageMentHistoeyBean.getData().getHasNext()!=0;
                    // The empty view is chosen by the total list size, so an empty later page
                    // keeps earlier rows visible.
                    if (historyList.size()>0){
                        rl_empty.setVisibility(View.GONE);
                        recy_history.setVisibility(View.VISIBLE);
                    }else {
                        rl_empty.setVisibility(View.VISIBLE);
                        recy_history.setVisibility(View.GONE);
                    }
                }else{
                    MyUtils.showErrorMsg("数据异常");
                }
            } else {
                // checkRet receives the non-200 code first, then the server message is shown.
                MyUtils.checkRet(TimeManagementActivity.this, timeManageMentHistoeyBean.getRet());
                MyUtils.showErrorMsg(timeManageMentHistoeyBean.getMsg());
            }
        }
    };

    /**
     * Handles the summary request sent by initData and fills the summary views. The labels stay
     * hidden until a successful response makes them visible.
     */
    private OkCallBack okCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int requestCode) {
            Log.e(tag,"onFailure="+e.getMessage());

            // On failure OkCallBack has dismissed the progress dialog shown in initData; only the
            // load-more state is finished here.
            refresh_layout.finishLoadMore();
        }

        @Override
        public void onResponse(int requestCode, String result) {
            Log.e(tag,"result="+result);

            // The dialog opened in initData is closed before parsing, so it closes even when the
            // server returns an error code.
            MyUtils.dismissProgress();
            refresh_layout.finishLoadMore();

            Gson gson = new Gson();
            TimeManageMentBean timeManageMentBean = gson.fromJson(result, new TypeToken<TimeManageMentBean>() {
            }.getType());

            if (timeManageMentBean.getRet()==200){
                TimeManageMentBean.DataBean data = timeManageMentBean.getData();

                tv_today_invation.setVisibility(View.VISIBLE);
                tv_total_time.setVisibility(View.VISIBLE);
                tv_today_online.setVisibility(View.VISIBLE);
                tv_rule.setVisibility(View.VISIBLE);

                // driverTime is treated as seconds, and whole days are dropped by the modulo. For
                // example, 5430 gives 1 hour 30 minutes ("1小时30分钟"), 3000 gives "50分钟", and 90000
                // gives 1 hour 0 minutes.
                long time = data.getDriverTime();
                long hours = time % (24 * 3600) / 3600;
                long minute = time % 3600 / 60;
                String timeStr ="";
                if (hours>=1){
                    timeStr = hours+"小时"+minute+"分钟";
                }else{
                    timeStr = minute+"分钟";
                }
                tv_today_time.setText(timeStr);

                // The integer reward is formatted through MyUtils.minuteToYuan before the "元"
                // suffix is added.
                int reward = data.getReward();
                tv_reward.setText("预奖励 "+ MyUtils.minuteToYuan(reward)+"元");

                // A null rule clears the text instead of showing "null".
                tv_reward_rule.setText(data.getRule()==null?"":data.getRule());

                // A non-empty list replaces the "not recommended" text with the looping list; a
                // null or empty list does the reverse.
                shareList = data.getShareList();
                if ( shareList!= null && shareList.size()>0){
                    noscroll_rec.setVisibility(View.VISIBLE);
                    tv_unrecommend.setVisibility(View.GONE);

                    MyLooperAdapter myAdapter = new MyLooperAdapter(shareList);
                    noscroll_rec.setAdapter(myAdapter);

                    // Looping only starts with more than three entries. A delayed message carrying
                    // arg1 = 6 resumes the list one second later through mhandler.
                    if (shareList.size()>3) {
                        noscroll_rec.setNoScroll(true);
                        //设置滚动速度
                        noscroll_rec.setSpeed(15);
                        Message message = new Message();
                        message.arg1 = 6;
                        mhandler.sendMessageDelayed(message, 1000);
                    }
                }else{
                    noscroll_rec.setVisibility(View.GONE);
                    tv_unrecommend.setVisibility(View.VISIBLE);
                }

            }else{
                MyUtils.checkRet(TimeManagementActivity.this, timeManageMentBean.getRet());
                MyUtils.showErrorMsg(timeManageMentBean.getMsg());
            }
        }
    };

    /**
     * Created with the no-argument constructor during construction, so it posts to the thread that
     * built the activity. Only messages whose arg1 is 6 resume the looping list.
     */
    private Handler mhandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg!=null && msg.arg1==6){
                noscroll_rec.onResume();
            }
        }
    };

    /**
     * Builds and shows a year-and-month picker. Confirming a month relabels tv_time, converts the
     * picked date into the chooseTime filter, and reloads history from page one.
     */
    private void chooseTime() {
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The current year and month are read before setTime overwrites the calendar with
                // the picked date. Calendar months are zero-based, so both are shifted by one.
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH)+1;

                calendar.setTime(date);
                int choose_yesr = calendar.get(Calendar.YEAR);
                int choose_month = calendar.get(Calendar.MONTH)+1;

                String monthStr="";

                // Label rules, for example now in March 2024: picking March 2024 shows "本月",
                // January 2024 shows "1月", and December 2023 shows "2023年12月".
                if (choose_yesr == year){
                    if (choose_month==month){
                        monthStr = "本月";
                    }else {
                        monthStr = choose_month+"月";
                    }
                }else {
                    monthStr = choose_yesr + "年"+choose_month+"月";
                }

                tv_time.setText(monthStr);

                int day = calendar.get(Calendar.DATE);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute =calendar.get(Calendar.MINUTE);
                int second = calendar.get(Calendar.SECOND);

                // Assembles the picked date with unpadded fields, for example "2024:1:5 0:0:0",
                // which TimeUtil.dataTwo then converts for the history request.
                String mTime = choose_yesr+":"+choose_month+":"+day+" "+hour+":"+minute+":"+second;
                Log.e(tag,"time="+mTime);

                chooseTime = new TimeUtil().dataTwo(mTime);

                // The list is cleared and the page reset before the request, so results for the
                // new month are not appended to the old month's rows.
                historyList.clear();
                page = 1;
                // Clears any earlier no-more-data state so load-more works again for the new
                // month.
                refresh_layout.setNoMoreData(false);
                initHistory();

            }
        })
                .setType(new boolean[]{true, true, false, false, false, false})//只显示年月
                .setLayoutRes(R.layout.layout_picker_title, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        // Both buttons come from the custom title layout layout_picker_title; the
                        // picker relies on these handlers to close.
                        final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_confirm);
                        final TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData delivers the current selection to the
                                // OnTimeSelectListener above, and the picker is then closed.
                                pvTime.returnData();
                                pvTime.dismiss();
                            }
                        });
                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvTime.dismiss();
                            }
                        });
                    }
                })
                .build();
        pvTime.show();
    }


    /**
     * When the activity comes back to the foreground, the looping list is resumed under the same
     * more-than-three rule as the first start.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (shareList!=null && shareList.size()>3) {
            noscroll_rec.onResume();
        }
    }
}
