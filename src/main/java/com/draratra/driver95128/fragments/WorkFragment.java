/*
 * Runs the driver's work screen: a system-message list loaded in pages from the local database, a
 * summary of the driver's order-taking settings, online time and today's income, and the
 * start/stop work controls. Start and stop clicks go to WorkManager; the visible work state
 * changes only in the WorkListener callbacks, and this fragment registers itself as that listener
 * in onResume. Most other updates arrive as EventBus events, which are registered once in bindView
 * and unregistered in onDestroy. sysMsgBeanList is shared by reference with SystemMessageAdapter,
 * so every change to it is followed by notifyDataSetChanged. While working, a system overlay
 * window is positioned over the off-work button. A row of app menu entries is built from a JSON
 * property.
 */
package com.draratra.driver95128.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentenia.alertwindow.SystemAlertWindow;
import com.zentenia.common.ActivityMgr;
import com.zentenia.util.ActivityUtils;
import com.zentenia.util.ImageUtil;
import com.zentenia.util.JsonUtils;
import com.zentenia.util.Resources;
import com.zentenia.util.SharePrefsUtil;
import com.zentenia.util.StringUtils;
import com.zentenia.util.permission.PermissionCompat;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MainActivity;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.WorkManages.OrderManager;
import com.draratra.driver95128.WorkManages.WorkListener;
import com.draratra.driver95128.WorkManages.WorkManager;
import com.draratra.driver95128.activitys.ExpressedActivity;
import com.draratra.driver95128.activitys.MessageCenterActivity;
import com.draratra.driver95128.adapters.SystemMessageAdapter;
import com.draratra.driver95128.alertwindow.SystemAlertWindowHandler;
import com.draratra.driver95128.beans.ChangeClorBean;
import com.draratra.driver95128.beans.ClearOnLineTimeBean;
import com.draratra.driver95128.beans.ClearSysMsgBean;
import com.draratra.driver95128.beans.DriverWorkTimeBean;
import com.draratra.driver95128.beans.EventBusChangeCareType;
import com.draratra.driver95128.beans.EventBusInitDriverState;
import com.draratra.driver95128.beans.EventBusInitDriverType;
import com.draratra.driver95128.beans.ExanineTypeChangeBean;
import com.draratra.driver95128.beans.InitWorkFragmentBean;
import com.draratra.driver95128.beans.OffWorkBean;
import com.draratra.driver95128.beans.SaveReceiptBean;
import com.draratra.driver95128.beans.SysMsgBean;
import com.draratra.driver95128.beans.TodayIncomeBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.event.DriverBaseInfoEvent;
import com.draratra.driver95128.event.PropertiesEvent;
import com.draratra.driver95128.green_dao.DBManager;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.services.LocalSystemMsg;
import com.draratra.driver95128.sys.AppMenu;
import com.draratra.driver95128.sys.SysConfigs;
import com.draratra.driver95128.utils.APKVersionCodeUtils;
import com.draratra.driver95128.utils.CountLnglatListener;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.PointWaitBar;
import com.draratra.driver95128.utils.SerializeUtils;
import com.draratra.driver95128.webview.MyWebActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import io.sentry.Sentry;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * 司机工作界面
 */
public class WorkFragment extends Fragment implements WorkListener {
    /**
     * Cached root view. It is inflated only on the first onCreateView and reused when the view is
     * created again, so every bound field below keeps pointing at the same widgets for the whole
     * life of the fragment.
     */
    private View                            fragment_work;
    private RecyclerView                    recy_work;          //消息列表
    private TextView                        tv_receipt_range;   //接单范围
    private TextView                        tv_service_time_slot;//服务时段
    private TextView                        tv_work;            //工作内容
    private TextView                        tv_service_time_value;//服务时长
    private TextView                        tv_service_time;    //服务时长标题
    private TextView                        tv_off_work;        //下班
    private TextView                        tv_clear_title;     //清空消息
    private TextView                        tv_sysmsg_title;    //系统消息标题
    private TextView                        tv_receipt_set_value;   //接单设置值
    private TextView                        tv_receipt_set;     //接单设置标题
    private TextView                        tv_receipt_range_value; //接单范围值
    private TextView                        tv_service_time_slot_value; //服务时段值
    private SmartRefreshLayout              refresh_layout;     //刷新布局
    private RelativeLayout                  rl_work;            //接单
    private RelativeLayout                  rl_sysmsg_title;    //系统消息的标题布局
    private RelativeLayout                  rl_card_type;       //空车/载客切换布局
    private LinearLayout                    ll_service_time;    //服务时长布局
    private LinearLayout                    ll_bottom_layout;   //底部布局
    private LinearLayout                    ll_driver_type;     //驾驶类型布局
    private LinearLayout                    rl_work_top;        //系统消息的顶部背景
    private RelativeLayout                  rl_off_work;        //下班布局
    private RelativeLayout                  rl_default_sysmsg;  //默认值布局
    private RelativeLayout                  rl_top_layout;      //顶部布局
    private RelativeLayout                  rl_main_layout;     //主布局
    private RelativeLayout                  rl_expressed;       //快报布局按钮
    private SystemMessageAdapter            systemMessageAdapter;
    private HorizontalScrollView            horScollView;       //水平滚动布局
    private ImageButton                     ib_care_type;       //空车/载客切换按钮
    private ImageButton                     ib_expressed;       //快报按钮
    private TextView                        tv_line_three;      //第三条线布局
    private TextView                        tv_today_value;     //今日收入值
    private TextView                        tv_top_line_one;    //第一个分割线
    private TextView                        tv_value;           //分割线文字的值
    private TextView                        tv_title;         //分割线文字
    private TextView                        tv_today_title;     //今日收入标题
    private TextView                        tv_line_two;        //第二条线布局
    private TextView                        tv_expressed_num;   //快报数量
    private LinearLayout                    ll_default_msg;     //默认消息（加号）
    private LinearLayout                    ll_expressed_layout;   //快报布局
    private ImageView                       iv_app_name;        //应用名称类型
    private TextView                        tvAppInfo;        //应用信息(版本号)
    private PointWaitBar                    wait_progress;      //等待条
    private LinearLayout.LayoutParams       driverTypeParams;   //驾驶类型params
    /**
     * This same list instance is handed to SystemMessageAdapter in initRecy. Code here only clears
     * and refills it and never replaces it, so the adapter keeps seeing the current data. Each
     * change is followed by notifyDataSetChanged.
     */
    private List<SysMsgBean>                sysMsgBeanList=new ArrayList<>();   //系统消息列表
    /**
     * Read from the serialized file only in the first onCreateView. A null value means no
     * logged-in user: message loading, paging and the reload handlers then do nothing, and the
     * driver-state event opens the login screen instead.
     */
    private UserBean                        userBean;       //用户信息
    private String tag  = "WorkFragment";
    /**
     * Container that updateAppMenus fills with one inflated item per AppMenu entry. hs_app_menus
     * below only gets a theme background in initNightColor.
     */
    private LinearLayout ll_app_menus;
    private View hs_app_menus;

    /**
     * One shared listener for the five views wired in initClick, dispatched by view id. The start
     * and end work cases only ask WorkManager to act; no view changes here. The screen changes in
     * startWorkListener and endWorkListener.
     */
    private MyNoDoubleClickListener onclick = new MyNoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()){
                case R.id.ib_care_type:     //切换空车/载客
                    WorkManager.getInstance().changeCareType();
                    break;
                case R.id.ib_expressed:         //快报
                    startActivity(new Intent(getActivity(), ExpressedActivity.class));
                    break;
                case R.id.tv_clear_title:   //删除所有的系统消息
                    // Clearing goes through EventBus rather than a direct call. This fragment's
                    // ClearSysMsgBean subscriber receives it and runs deleteAllSystemMsg, and any
                    // other subscriber to that event type receives it too.
                    EventBus.getDefault().post(new ClearSysMsgBean());
                    break;
                case R.id.tv_off_work:      //点击下班
                    WorkManager.getInstance().endWork();
                    break;
                case R.id.rl_work:          //点击接单
                    WorkManager.getInstance().startWork();
                    break;
            }
        }
    };

    /**
     * Builds the view once and returns the cached one afterwards. Only the first call reads the
     * user, sets up Sentry tags, binds views, registers for events, applies the theme and loads
     * the message list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (fragment_work == null) {
            fragment_work = inflater.inflate(R.layout.fragment_work, container, false);
            // The serialized object stored under the key "user_bean" is cast to UserBean. If it is
            // missing, userBean stays null and the driver-state initialisation and Sentry tags
            // below are skipped.
            userBean = (UserBean) SerializeUtils.readServiceListFromFile("user_bean");
            if (userBean != null) {
                // Passes this fragment as the WorkListener together with the stored token and uid.
                // The same call is repeated whenever an EventBusInitDriverState event arrives.
                WorkManager.getInstance().initDriverState(this,userBean.getToken(),userBean.getUid());
                Sentry.setTag("userName", userBean.getPhone() + "");
                Sentry.setTag("uid", userBean.getUid() + "");
            }
            //驾驶类型的布局
            driverTypeParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A single LayoutParams object with an 8dp right margin is reused by every driver-type
            // chip that refreshDriverType creates.
            driverTypeParams.rightMargin = MyUtils.dip2px(getActivity(), 8);
            // The order matters. bindView must fill the view fields before initClick,
            // initNightColor and initRecy use them, and initRecy must create the adapter before
            // its own initial load calls notifyDataSetChanged.
            bindView(fragment_work);
            initClick();
            initNightColor();
            initRecy();
        } else {
            // A View can have only one parent, and adding a view that still has one throws
            // IllegalStateException. The cached view is therefore detached from the container it
            // was last placed in before it is returned for reuse.
            ViewGroup parent = (ViewGroup) fragment_work.getParent();
            if (parent != null) {
                parent.removeView(fragment_work);
            }
        }
        return fragment_work;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, not only the first. The menu row is rebuilt from the
        // current properties each time the fragment's view comes back.
        refreshAppMenu();
    }

    /**
     * Looks up every widget, then registers for events, installs the load-more handler and fills
     * the debug label. Because it runs only on first inflation, EventBus registration happens once
     * per fragment instance; a second register of the same subscriber would throw.
     */
    private void bindView(View view){
        horScollView = (HorizontalScrollView)view.findViewById(R.id.horScollView);
        recy_work = (RecyclerView)view.findViewById(R.id.recy_work);
        tv_receipt_range = (TextView)view.findViewById(R.id.tv_receipt_range);
        tv_service_time_slot = (TextView)view.findViewById(R.id.tv_service_time_slot);
        tv_service_time = (TextView)view.findViewById(R.id.tv_service_time);
        tv_service_time_value = (TextView)view.findViewById(R.id.tv_service_time_value);
        tv_receipt_set_value = (TextView)view.findViewById(R.id.tv_receipt_set_value);
        tv_receipt_set = (TextView)view.findViewById(R.id.tv_receipt_set);
        tv_receipt_range_value = (TextView)view.findViewById(R.id.tv_receipt_range_value);
        tv_service_time_slot_value = (TextView)view.findViewById(R.id.tv_service_time_slot_value);
        refresh_layout = (SmartRefreshLayout)view.findViewById(R.id.refresh_layout);
        rl_work_top = (LinearLayout)view.findViewById(R.id.rl_work_top);
        rl_main_layout = (RelativeLayout)view.findViewById(R.id.rl_main_layout);
        tv_today_title = (TextView)view.findViewById(R.id.tv_today_title);
        rl_card_type = (RelativeLayout)view.findViewById(R.id.rl_card_type);
        tv_today_value = (TextView)view.findViewById(R.id.tv_today_value);
        ib_care_type = (ImageButton)view.findViewById(R.id.ib_care_type);
        ll_expressed_layout = (LinearLayout)view.findViewById(R.id.ll_expressed_layout);
        rl_off_work = (RelativeLayout)view.findViewById(R.id.rl_off_work);
        tv_off_work = (TextView)view.findViewById(R.id.tv_off_work);
        tv_top_line_one = (TextView)view.findViewById(R.id.tv_top_line_one);
        rl_default_sysmsg = (RelativeLayout)view.findViewById(R.id.rl_default_sysmsg);
        rl_top_layout = (RelativeLayout)view.findViewById(R.id.rl_top_layout);
        tv_value = (TextView)view.findViewById(R.id.tv_value);
        ll_default_msg = (LinearLayout)view.findViewById(R.id.ll_default_msg);
        tv_expressed_num = (TextView)view.findViewById(R.id.tv_expressed_num);
        tv_line_two = (TextView)view.findViewById(R.id.tv_line_two);
        tv_work = (TextView)view.findViewById(R.id.tv_work);
        ib_expressed = (ImageButton)view.findViewById(R.id.ib_expressed);
        tv_line_three = (TextView)view.findViewById(R.id.tv_line_three);
        ll_service_time = (LinearLayout)view.findViewById(R.id.ll_service_time);
        rl_work = (RelativeLayout)view.findViewById(R.id.rl_work);
        tv_sysmsg_title = (TextView)view.findViewById(R.id.tv_sysmsg_title);
        tv_clear_title = (TextView)view.findViewById(R.id.tv_clear_title);
        ll_bottom_layout = (LinearLayout)view.findViewById(R.id.ll_bottom_layout);
        iv_app_name = (ImageView)view.findViewById(R.id.iv_app_name);
        tvAppInfo = view.findViewById(R.id.tv_app_version);
        rl_sysmsg_title = (RelativeLayout)view.findViewById(R.id.rl_sysmsg_title);
        tv_title = (TextView)view.findViewById(R.id.tv_title);
        wait_progress = (PointWaitBar)view.findViewById(R.id.wait_progress);
        ll_driver_type = (LinearLayout)view.findViewById(R.id.ll_driver_type);
        rl_expressed = (RelativeLayout)view.findViewById(R.id.rl_expressed);
        ll_app_menus = view.findViewById(R.id.ll_app_menus);
        hs_app_menus = view.findViewById(R.id.hs_app_menus);
        // Registration comes after all lookups because the subscriber methods below write straight
        // into these fields. It stays active until onDestroy, not just while the view is attached.
        EventBus.getDefault().register(this);
        // Loads the next page of stored messages and appends it to the shared list. Every branch
        // finishes both refresh and load-more so the footer spinner always stops.
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (userBean != null && !sysMsgBeanList.isEmpty()) {
                    Log.e(tag,"加载更多系统消息");
                    // Paging key is the auto_time of the last loaded message, so the list must
                    // already hold at least one entry; an empty list takes the branch below and
                    // only finishes loading.
                    long autoTime=sysMsgBeanList.get(sysMsgBeanList.size()-1).getAuto_time();
                    // The uid is passed as a string together with the paging key. A null result is
                    // treated as the end of the data; a non-null list, even an empty one, is
                    // treated as a successful page.
                    List<LocalSystemMsg> localSystemList=DBManager.getInstance().query(""+ userBean.getUid(),autoTime);
                    if (localSystemList!=null){
                        Log.e(tag,"loadMoreQuery!=null"+"&&size="+localSystemList.size());
                        for (int i = 0; i < localSystemList.size(); i++) {
                            SysMsgBean sysMsgBean=new SysMsgBean();
                            // Rows without a positive auto_time get the current time in seconds
                            // (currentTimeMillis()/1000). The last appended item supplies the key
                            // for the next page, so that key is never zero or negative.
                            if (localSystemList.get(i).getAuto_time()>0){
                                sysMsgBean.setAuto_time(localSystemList.get(i).getAuto_time());
                            }else {
                                sysMsgBean.setAuto_time(System.currentTimeMillis()/1000);
                            }
                            SysMsgBean.ContentBean contentBean=new SysMsgBean.ContentBean();
                            contentBean.setContent(localSystemList.get(i).getContent());
                            sysMsgBean.setContent(contentBean);
                            sysMsgBean.setTitle(localSystemList.get(i).getTitle());
                            // Each row keeps two ids: daoId holds the local row id and id holds
                            // the message id. Single deletion in onDeleteClick passes getId, the
                            // message id, to the database.
                            sysMsgBean.setDaoId(localSystemList.get(i).getId());
                            sysMsgBean.setId(localSystemList.get(i).getMsgId());
                            sysMsgBeanList.add(sysMsgBean);
                        }
                        // A whole-list refresh is used even though rows were only appended at the
                        // end.
                        systemMessageAdapter.notifyDataSetChanged();
                        // REFRESH_FOOTER_FINISH is read through the class, so this text is shared
                        // by every ClassicsFooter instance, not just this screen's footer.
                        ClassicsFooter.REFRESH_FOOTER_FINISH = "加载完成";
                    }else {
                        Log.e(tag,"loadMoreQuery=null");
                        ClassicsFooter.REFRESH_FOOTER_FINISH = "没有更多数据了";
                        // Only a null query result marks the list as having no more data. After
                        // that the layout stops triggering load-more until it is reset.
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    Log.e(tag,"finishRefresh");
                    // The finish calls run after the no-more-data call in the null case too, so
                    // the refresh header and the load-more footer are both closed whatever the
                    // query returned.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }else {
                    Log.e(tag,"finishRefresh2");
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }
        });
        fullDebugInfo();
    }

    /**
     * Shows "<phone> V<version name>" in the small info label when the driver's phone field is
     * non-empty and the "debugPhone" config is enabled. Otherwise the label is hidden. It runs
     * again on every DriverBaseInfoEvent, so the label follows later changes to driver info.
     */
    public void fullDebugInfo() {
        String version = APKVersionCodeUtils.getVerName(getActivity());
        // getDriverField returns an untyped value that is cast to String here, so the "phone"
        // field must hold a String or be null.
        String phone = (String) WorkManager.getInstance().getInitDriverManager().getDriverField("phone");

        if (!StringUtils.isEmpty(phone) && SysConfigs.enable("debugPhone", true)) {
            tvAppInfo.setVisibility(View.VISIBLE);
            tvAppInfo.setText(phone + " V" + version);
        }
        else {
            tvAppInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Every clickable control shares the single debounced listener, which decides the action by
     * view id.
     */
    private void initClick(){
        ib_care_type.setOnClickListener(onclick);
        tv_off_work.setOnClickListener(onclick);
        rl_work.setOnClickListener(onclick);
        ib_expressed.setOnClickListener(onclick);
        tv_clear_title.setOnClickListener(onclick);
    }

    /**
     * 删除所有的系统消息
     */
    private void deleteAllSystemMsg(){
        // The database delete runs first. If it throws, the in-memory list, the placeholder and
        // the clear button are all left as they were.
        try {
            DBManager.getInstance().deleteAllSystemMsg();
            sysMsgBeanList.clear();
            // With no messages left, the empty placeholder is shown and the clear button is
            // hidden. initSysMsgBeanList keeps the same pair of visibilities.
            rl_default_sysmsg.setVisibility(View.VISIBLE);
            tv_clear_title.setVisibility(View.GONE);
            systemMessageAdapter.notifyDataSetChanged();
        }catch (Exception e){
        }
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecy(){
        // The clear button stays hidden until initSysMsgBeanList finds at least one stored
        // message.
        tv_clear_title.setVisibility(View.GONE);
        recy_work.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL
                ,false));
        // The adapter is given the shared list by reference. Later clear and add calls on
        // sysMsgBeanList show up after notifyDataSetChanged without creating a new adapter.
        systemMessageAdapter = new SystemMessageAdapter(getActivity(),sysMsgBeanList);
        recy_work.setAdapter(systemMessageAdapter);
        //设置监听器
        systemMessageAdapter.setOnItemClickListener(new SystemMessageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opens the message center only when getOrderType() is 0, the same value
                // initNightColor shows with the empty-car icon. For any other order type the tap
                // does nothing.
                if(OrderManager.getInstance().getOrderType() == 0) {
                    startActivity(new Intent(getActivity(), MessageCenterActivity.class));
                }
            }

            @Override
            public void onDeleteClick(View view, int position) {
                // The position bound check skips taps that refer to rows already removed. Deletion
                // uses the message id, not the local row id.
                if (sysMsgBeanList.size()>position) {
                    DBManager.getInstance().deleteSystemMsg(sysMsgBeanList.get(position).getId());
                    sysMsgBeanList.remove(position);
                    systemMessageAdapter.notifyDataSetChanged();
                    // Only the placeholder is restored when the last row goes. The clear button's
                    // visibility is not changed on this path.
                    if (sysMsgBeanList.size()==0){
                        rl_default_sysmsg.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // The first page is loaded after the adapter and listeners exist, so its
        // notifyDataSetChanged reaches a live adapter.
        initSysMsgBeanList();
    }

    /**
     * Reloads the first page from scratch by clearing the list and querying with key 0. It runs
     * from initRecy and on every SysMsgBean event, so a new message resets any pages already
     * loaded rather than appending. With no user, nothing changes, including the list.
     */
    public void initSysMsgBeanList(){
        if (userBean!=null){
            sysMsgBeanList.clear();
            Log.e(tag,"初始化系统消息");
            //获取本地消息并显示
            List<LocalSystemMsg> localSystemList=DBManager.getInstance().query(""+ userBean.getUid(),0);
            if (localSystemList!=null){
                Log.e(tag,"query=" +localSystemList.size());
            }else {
                Log.e(tag,"query=null");
            }
            // Both null and empty results take the else branch, which shows the placeholder. The
            // list was already cleared above, but on that branch the adapter is not notified.
            if (localSystemList!=null&&localSystemList.size()!=0){
                for (int i = 0; i < localSystemList.size(); i++) {
                    SysMsgBean sysMsgBean=new SysMsgBean();
                    // Unlike the load-more path, auto_time is copied here as stored, even when it
                    // is zero or negative.
                    sysMsgBean.setAuto_time(localSystemList.get(i).getAuto_time());
                    SysMsgBean.ContentBean contentBean=new SysMsgBean.ContentBean();
                    contentBean.setContent(localSystemList.get(i).getContent());
                    sysMsgBean.setContent(contentBean);
                    sysMsgBean.setTitle(localSystemList.get(i).getTitle());
                    sysMsgBean.setDaoId(localSystemList.get(i).getId());
                    sysMsgBean.setId(localSystemList.get(i).getMsgId());
                    sysMsgBeanList.add(sysMsgBean);
                }
                // With at least one message, the clear button is shown and the empty placeholder
                // is hidden before the adapter refreshes.
                tv_clear_title.setVisibility(View.VISIBLE);
                rl_default_sysmsg.setVisibility(View.GONE);
                systemMessageAdapter.notifyDataSetChanged();
            }else {
                rl_default_sysmsg.setVisibility(View.VISIBLE);
                tv_clear_title.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 获取我的的设置情况回调
     * @param settingBean
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(UserBean.DriverStateBean.SettingBean settingBean) {
        // Applies the driver's settings to the summary card: driver-type chips, preference text,
        // range and time slot. Null fields are handled per row, and a null bean is ignored.
        if (settingBean!=null){
            //驾驶类型
            refreshDriverType(settingBean.getTake_types_str());
            //接单设置
            tv_receipt_set_value.setText(settingBean.getPreference_str());
            //接单范围
            tv_receipt_range_value.setText(settingBean.getRanges() + "公里");
            // The preference label is made visible only for a non-empty preference_str. An empty
            // or null value leaves the label's visibility as it was.
            String hotName = settingBean.getPreference_str();
            if(hotName != null && !TextUtils.isEmpty(hotName)){
                tv_receipt_set.setVisibility(View.VISIBLE);
                tv_receipt_set_value.setText(hotName);
            }
            // The range label is always shown and the value gets the unit suffix appended, for
            // example a range of 5 is displayed as "5公里".
            int range = settingBean.getRanges();
            tv_receipt_range.setVisibility(View.VISIBLE);
            tv_receipt_range_value.setText(range + "公里");
            //服务时长
            getServierTime(settingBean.getService_time());
            //服务时段
            int preference = settingBean.getPreference();
            // A non-zero preference shows the time-slot row only if yy_time_str is non-empty;
            // otherwise the row keeps its previous state. A preference of 0 always hides the row
            // and blanks its value.
            if(preference != 0){
                String name = settingBean.getYy_time_str();
                if(name != null && !TextUtils.isEmpty(name)){
                    tv_service_time_slot.setVisibility(View.VISIBLE);
                    tv_service_time_slot_value.setText(name);
                }
            }else{
                tv_service_time_slot.setVisibility(View.GONE);
                tv_service_time_slot_value.setText("");
            }
        }
    }

    /**
     * 初始化驾驶类型
     * @param take_types_str
     */
    private void refreshDriverType(String take_types_str){
        // Rebuilds the chips from nothing each time, so repeated calls never stack old chips. An
        // empty or null string leaves the container empty.
        ll_driver_type.removeAllViews();
        //驾驶类型
        Log.e(tag,"driverType=" +take_types_str);
        if (!TextUtils.isEmpty(take_types_str)){
            // Values are comma-separated, one chip per piece. String.split drops trailing empty
            // pieces, so "A,B," gives two chips, while "A,,B" gives three, the middle one with
            // empty text.
            String [] split = take_types_str.split(",");
            Log.e(tag,"split="+split.length);
            int dip_10 = MyUtils.dip2px(getActivity(),10);
            int dip_3 = MyUtils.dip2px(getActivity(),3);
            for (int i = 0; i < split.length; i++) {
                TextView textView = new TextView(getActivity());
                // Colors are fixed when each chip is created. initNightColor does not restyle
                // ll_driver_type, so chips switch theme only when this method runs again.
                if (!Constants.isNinghtColor){
                    textView.setTextColor(getResources().getColor(R.color.background_color));
                    textView.setBackgroundResource(R.drawable.shape_white_12dp);
                }else {
                    textView.setTextColor(getResources().getColor(R.color.night_717F8D));
                    textView.setBackgroundResource(R.drawable.shape_white_12dp_night);
                }
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(14);
                textView.setText(split[i]);
                textView.setPadding(dip_10,dip_3,dip_10,dip_3);
                Log.e(tag,"split[]="+split[i]);
                // Every chip gets the same shared params object from onCreateView, which carries
                // the 8dp right margin.
                textView.setLayoutParams(driverTypeParams);
                ll_driver_type.addView(textView);
            }
        }
    }

    /**
     * Multiplies the seconds value by 0.0002778, rounds half-up to one decimal place and returns
     * it as text. For example, 7200 gives 2.0016 and returns "2.0", 1800 gives 0.50004 and returns
     * "0.5", and 0 returns "0.0", the same text the ClearOnLineTimeBean handler writes.
     */
    private String getServierTime(long seconds) {
        return "" + BigDecimal.valueOf(seconds * 0.0002778).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }


    /**
     * 上线计时时长回调
     * @param driverWorkTimeBean
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(DriverWorkTimeBean driverWorkTimeBean) {
        // Null events are ignored. getActivity() is null once the fragment is detached, in which
        // case the update is dropped.
        if (driverWorkTimeBean==null){
            return;
        }
        if (getActivity()==null){
            return;
        }
        // The update is posted through the activity's runOnUiThread. The duration is read only
        // when the Runnable runs.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long duration = driverWorkTimeBean.getDuration();
                String serviceTime = getServierTime(duration);
                // The field is checked for null before use, so the update is also skipped if the
                // view fields were never bound.
                if(tv_service_time_value != null){
                    tv_service_time_value.setText(serviceTime);
                }
            }
        });
    }

    /**
     * 保存接单设置回调
     * @param dataBean
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(SaveReceiptBean.DataBean dataBean) {
       // Handles the result of saving settings the same way as the SettingBean handler. The
       // difference is that it also makes the online-time title visible.
       if(dataBean !=null){
           //驾驶类型
           refreshDriverType(dataBean.getTake_types_str());
           //接单设置
           tv_receipt_set_value.setText(dataBean.getPreference_str());
           //接单范围
           tv_receipt_range_value.setText(dataBean.getRanges() + "公里");
           String hotName = dataBean.getPreference_str();
           if(hotName != null && !TextUtils.isEmpty(hotName)){
               tv_receipt_set.setVisibility(View.VISIBLE);
               tv_receipt_set_value.setText(hotName);
           }
           int range = dataBean.getRanges();
           tv_receipt_range.setVisibility(View.VISIBLE);
           tv_receipt_range_value.setText(range + "公里");
           //服务时长
           int service_time = dataBean.getService_time();
           // Shows the online-time title that initial settings loading leaves untouched.
           tv_service_time.setVisibility(View.VISIBLE);
           getServierTime(service_time);
           //服务时段
           int preference = dataBean.getPreference();
           // Same time-slot rule as the SettingBean handler: a non-zero preference with a
           // non-empty name shows the row, and 0 hides and clears it.
           if(preference != 0){
               String name = dataBean.getYy_time_str();
               if(name != null && !TextUtils.isEmpty(name)){
                   tv_service_time_slot.setVisibility(View.VISIBLE);
                   tv_service_time_slot_value.setText(name);
               }
           }else{
               tv_service_time_slot.setVisibility(View.GONE);
               tv_service_time_slot_value.setText("");
           }
        }
    }

    /**
     * 系统消息回调
     * @param sysMsgBean
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(SysMsgBean sysMsgBean) {
        // The event's content is not read. Any non-null SysMsgBean triggers a full reload of the
        // first page from the database, which assumes the message has already been stored there.
        if(sysMsgBean !=null){
            if (userBean!=null) {
                initSysMsgBeanList();
            }
        }
    }

    /**
     * 驾驶类型改变
     * @param examineBean
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(ExanineTypeChangeBean examineBean) {
        // takeType uses the same comma-separated format that refreshDriverType splits into chips.
        if (examineBean!=null&&examineBean.getTakeType()!=null) {
                refreshDriverType(examineBean.getTakeType());   //刷新驾驶类型
        }
    }

    /**
     * 清空在线时长和当前收入
     * @param clearOnLineTimeBean
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(ClearOnLineTimeBean clearOnLineTimeBean) {
        // Resets both counters to the formats they are normally shown in: one decimal place for
        // online time and two for income.
        tv_service_time_value.setText("0.0");
        tv_today_value.setText("0.00");

    }

    /**
     * 刷新消息回调
     * @param workFragmentBean
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(InitWorkFragmentBean workFragmentBean) {
        // Only ever shows the message list and never hides it. Nothing happens when no user is
        // loaded.
        if (workFragmentBean!=null) {
            if (userBean != null) {
                recy_work.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Clears the work listener before unregistering. This ends the link to WorkManager and the
     * EventBus subscription that bindView set up on first inflation.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        WorkManager.getInstance().setWorkListener(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * The listener is set on every resume but cleared only in onDestroy, so WorkManager callbacks
     * can still reach this fragment while it is paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        WorkManager.getInstance().setWorkListener(this);
    }

    /**
     * 切换主题的回调
     * @param clorBean
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(ChangeClorBean clorBean) {
        // Re-applies theme colors to the bound views and rebinds every row, so the list is redrawn
        // with the current theme.
        if (clorBean!=null) {
            initNightColor();
            systemMessageAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 判断初始化是否成功，控制上下班和接单的布局隐藏显示
     * @param eventBusInitDriverType
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(EventBusInitDriverType eventBusInitDriverType) {
        // Shows or hides the same six blocks depending on whether driver initialisation succeeded.
        // The work button, the app menus and the message list itself are not touched here.
        if (eventBusInitDriverType!=null) {
            if (eventBusInitDriverType.getSuccess()) {
                iv_app_name.setVisibility(View.VISIBLE);
                ll_bottom_layout.setVisibility(View.VISIBLE);
                ll_default_msg.setVisibility(View.VISIBLE);
                tv_sysmsg_title.setVisibility(View.VISIBLE);    //系统信息
                ll_service_time.setVisibility(View.VISIBLE);    //接单设置
                ll_expressed_layout.setVisibility(View.VISIBLE);//快报布局

            } else {
                // On failure, the app name image, bottom controls, placeholder content, bulletin
                // entry, message title and service info are all hidden together.
                iv_app_name.setVisibility(View.GONE);
                ll_bottom_layout.setVisibility(View.GONE);
                ll_default_msg.setVisibility(View.GONE);
                ll_expressed_layout.setVisibility(View.GONE);//快报布局
                tv_sysmsg_title.setVisibility(View.GONE);
                ll_service_time.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 消息中心删除所有的系统消息回调
     *
     * @param clearSysMsgBean
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(ClearSysMsgBean clearSysMsgBean) {
        // Fired by the clear button's own post as well as by other senders. In either case the
        // database rows, the list and the placeholder are reset together.
        if (clearSysMsgBean != null) {
            deleteAllSystemMsg();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(EventBusInitDriverState eventBusInitDriverState) {
        // Re-runs driver initialisation with the stored token and uid. userBean is not re-read
        // from the file here, so while it is null every such event opens the login screen.
        if (userBean != null) {
            WorkManager.getInstance().initDriverState(this, userBean.getToken(), userBean.getUid());
        } else {
            // Login is launched first and the log line written after. No other state in this
            // fragment changes on this path.
            startActivity(new Intent(getActivity(), LoginActivity.class));
            Log.e(tag, "未登录");
        }
    }

    /**
     * Each branch sets the same set of views, one for the day theme and one for the night theme. A
     * view added to theming must go into both branches, or it keeps the other theme's colors after
     * a switch.
     */
    private void initNightColor() {
        if (!Constants.isNinghtColor) {
            rl_work_top.setBackgroundResource(R.drawable.shape_gradient_top_bg);
            tv_receipt_set.setTextColor(getResources().getColor(R.color.third_title_color));
            tv_receipt_range.setTextColor(getResources().getColor(R.color.third_title_color));
            tv_service_time.setTextColor(getResources().getColor(R.color.third_title_color));
            tv_service_time_slot.setTextColor(getResources().getColor(R.color.third_title_color));
            rl_main_layout.setBackgroundResource(R.color.white);
            iv_app_name.setImageResource(R.mipmap.icon_app_name);
            rl_top_layout.setBackgroundResource(R.drawable.shape_white_4dp);
            tv_today_title.setTextColor(getResources().getColor(R.color.second_title_color));
            tv_today_value.setTextColor(getResources().getColor(R.color.main_title_color));
            // tv_service_time was already colored a few lines above. This later call wins, so its
            // day color is second_title_color.
            tv_service_time.setTextColor(getResources().getColor(R.color.second_title_color));
            tv_service_time_value.setTextColor(getResources().getColor(R.color.main_title_color));
            tv_top_line_one.setBackgroundResource(R.color.ling_gray_bg);
            tv_line_two.setBackgroundResource(R.color.ling_gray_bg);
            tv_receipt_range_value.setTextColor(getResources().getColor(R.color.main_color));
            tv_receipt_set_value.setTextColor(getResources().getColor(R.color.main_color));
            tv_service_time_slot_value.setTextColor(getResources().getColor(R.color.main_color));
            rl_sysmsg_title.setBackgroundResource(R.drawable.shape_white_topleft_topright_6dp);
            tv_sysmsg_title.setTextColor(getResources().getColor(R.color.main_title_color));
            tv_work.setTextColor(getResources().getColor(R.color.white));
            tv_off_work.setTextColor(getResources().getColor(R.color.white));
            tv_line_three.setBackgroundResource(R.color.ling_gray_bg);
            tv_title.setTextColor(getResources().getColor(R.color.main_title_color));
            tv_value.setTextColor(getResources().getColor(R.color.second_title_color));
            // The car-state icon follows the current order type: 0 shows the empty-car image and
            // any other value shows the carrying image, each in the variant for the active theme.
            if (OrderManager.getInstance().getOrderType() == 0) {
                ib_care_type.setImageResource(R.mipmap.icon_empty_care);
            } else {
                ib_care_type.setImageResource(R.mipmap.icon_carrying);
            }
            // Only the scroll container of the app menus is themed. Menu items built in
            // updateAppMenus are not recolored here.
            hs_app_menus.setBackgroundResource(R.drawable.shape_white_4dp);
        } else {
            rl_work_top.setBackgroundResource(R.drawable.shape_gradient_top_bg_night);
            tv_receipt_set.setTextColor(getResources().getColor(R.color.night_364757));
            tv_receipt_range.setTextColor(getResources().getColor(R.color.night_364757));
            tv_service_time.setTextColor(getResources().getColor(R.color.night_364757));
            tv_service_time_slot.setTextColor(getResources().getColor(R.color.night_364757));
            iv_app_name.setImageResource(R.mipmap.icon_app_name_night);
            rl_main_layout.setBackgroundResource(R.color.night_13212E);
            rl_top_layout.setBackgroundResource(R.drawable.shape_white_4dp_night);
            tv_today_title.setTextColor(getResources().getColor(R.color.night_717F8D));
            tv_today_value.setTextColor(getResources().getColor(R.color.main_color));
            tv_service_time.setTextColor(getResources().getColor(R.color.night_717F8D));
            tv_service_time_value.setTextColor(getResources().getColor(R.color.main_color));
            tv_top_line_one.setBackgroundResource(R.color.night_line);
            tv_line_two.setBackgroundResource(R.color.night_line);
            tv_receipt_range_value.setTextColor(getResources().getColor(R.color.night_717F8D));
            tv_receipt_set_value.setTextColor(getResources().getColor(R.color.night_717F8D));
            tv_service_time_slot_value.setTextColor(getResources().getColor(R.color.night_717F8D));
            rl_sysmsg_title.setBackgroundResource(R.drawable.shape_white_topleft_topright_6dp_night);
            tv_sysmsg_title.setTextColor(getResources().getColor(R.color.white));
            tv_work.setTextColor(getResources().getColor(R.color.night_C3D5E6));
            tv_off_work.setTextColor(getResources().getColor(R.color.night_C3D5E6));
            tv_line_three.setBackgroundResource(R.color.night_line);
            tv_title.setTextColor(getResources().getColor(R.color.white));
            tv_value.setTextColor(getResources().getColor(R.color.night_C3D5E6));
            if (OrderManager.getInstance().getOrderType() == 0) {
                ib_care_type.setImageResource(R.mipmap.icon_empty_care_night);
            } else {
                ib_care_type.setImageResource(R.mipmap.icon_carrying_night);
            }
            hs_app_menus.setBackgroundResource(R.drawable.shape_white_4dp_night);
        }
    }

    /**
     * 今日收入
     * @param todayIncomeBean
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(TodayIncomeBean todayIncomeBean) {
        // A null income value leaves the displayed amount unchanged rather than clearing it.
        if (todayIncomeBean!=null&&todayIncomeBean.getTodayIncome()!=null) {
            tv_today_value.setText(todayIncomeBean.getTodayIncome());
        }
    }

    /**
     * Switches the screen into working mode. cardsShow decides whether the empty/carrying toggle
     * appears, and keepalive is passed through to the overlay permission check.
     */
    @Override
    public void startWorkListener(Boolean cardsShow, boolean keepalive) {
        // The toggle is hidden again in endWorkListener, so each start decides its visibility
        // afresh.
        if (cardsShow) {
            rl_card_type.setVisibility(View.VISIBLE);
        }
        else {
            rl_card_type.setVisibility(View.GONE);
        }

        // Shows the order-taking text and the waiting animation. initEmptyCareListener and
        // initCarryingListener later change this text while working.
        tv_work.setText("接单中");
        wait_progress.setVisibility(View.VISIBLE);
        rl_off_work.setVisibility(View.VISIBLE);
        // Disabling the start control blocks repeated start clicks. endWorkListener enables it
        // again.
        rl_work.setEnabled(false);
        rl_expressed.setVisibility(View.VISIBLE);    //显示快报按钮

        // When the screen-on option is set, the wake lock is applied to every activity ActivityMgr
        // tracks, not just this one. endWorkListener clears it the same way.
        if (Constants.IS_SCREENT_LIGHT) {
            List<Activity> activitys = ActivityMgr.getInstance().getActivities();
            for (Activity activity : activitys) {
                ActivityUtils.keepWakeLock(activity);
            }
        }

        // A one-shot listener: it removes itself on the first callback, whatever the error code. A
        // locationType of 0 also turns on background location.
        MyApplication.getInstance().startLocation(new CountLnglatListener() {
            @Override
            public void onLocationChanged(int errorCode, int locationType, double lng, double lat) {
                if (locationType == 0) {
                    MyApplication.getInstance().enableBackgroundLocation();
                }
                MyApplication.getInstance().removeLnglatListener(this);
            }
        });

        // rl_off_work was GONE until just above. Its measured width and screen position, used in
        // showSystemWindow, are only current after a layout pass, and the 200ms delay leaves room
        // for that. new Handler() binds to the calling thread's looper.
        new Handler().postDelayed(() -> showSystemWindow(keepalive), 200);
    }

    @Override
    public void endWorkListener() {
        // Reverses startWorkListener: the off-work button, toggle and bulletin entry are hidden,
        // the start control is enabled again, and the text and waiting animation are reset.
        rl_off_work.setVisibility(View.GONE);   //隐藏下班按钮
        rl_card_type.setVisibility(View.GONE);  //隐藏空车/载客切换
        tv_work.setText("接单上班");
        wait_progress.setVisibility(View.GONE);
        rl_work.setEnabled(true);
        rl_expressed.setVisibility(View.GONE);    //隐藏快报按钮
        // Clears wake locks on every tracked activity, matching the set that startWorkListener
        // locked.
        if(Constants.IS_SCREENT_LIGHT) {
            List<Activity> activitys = ActivityMgr.getInstance().getActivities();
            for (Activity activity : activitys) {
                ActivityUtils.clearWakeLock(activity);
            }
        }
        // Closes the overlay regardless of whether showSystemWindow actually opened one.
        closeSystemWindow();
    }

    /**
     * Opens the floating overlay positioned above the off-work button and saves its parameters. It
     * does nothing if neither the keep-alive check nor the overlay permission passes.
     */
    private void showSystemWindow(boolean keepalive) {
        try {
            // checkKeepAlivePermission is called first and gets the keepalive flag. If it returns
            // false, the overlay can still be shown when drawing over other apps is allowed.
            if (WorkManager.getInstance().checkKeepAlivePermission(getActivity(), keepalive) || PermissionCompat.canDrawOverlays(getActivity())) {
                int[] location = new int[2];
                rl_off_work.getLocationOnScreen(location);

                // x centres a 74dp span on the button's horizontal midpoint. At density 2 with the
                // button at x=100 and 200px wide, x = 100 + 100 - 74 = 126.
                int x = location[0] + rl_off_work.getMeasuredWidth() /2 - Resources.dip2px(getActivity(), 74) / 2;
                // y sits 83dp plus 16dp above the button's top edge. At density 2 with the
                // button's top at 1500, y = 1500 - 166 - 32 = 1302.
                int y = location[1] - Resources.dip2px(getActivity(), 83) - Resources.dip2px(getActivity(), 16);

                // Keys read by SystemAlertWindow: the layout to inflate, a tag, the activity class
                // name and the callback handler class name, all passed as strings or a resource
                // id.
                HashMap<String, Object> params = new HashMap<>();
                params.put("body", R.layout.system_alert_window);
                params.put("tag", "work_on");
                params.put("activity", MainActivity.class.getName());
                params.put("invoke_callback_class", SystemAlertWindowHandler.class.getName());

                // The margin map is put into params before it is filled. Because the same map
                // object is stored, the left and top entries added next are still part of params.
                Map<String, Integer> margin = new HashMap<>();
                params.put("margin", margin);
                margin.put("left", x);
                margin.put("top", y);

                SystemAlertWindow.getInstance().showSystemWindow(params);

                // The same parameter map, margins included, is saved as JSON under
                // "system_alert_window_params" after the window is shown.
                SharePrefsUtil.setString("system_alert_window_params", JsonUtils.toJson(params));
            }
        }
        catch (Exception e) {

        }
    }

    /**
     * Closes the overlay through the same SystemAlertWindow singleton that showSystemWindow used.
     */
    private void closeSystemWindow() {
        SystemAlertWindow.getInstance().closeSystemWindow();
    }

    /**
     * 切换空车和载客状态
     * @param changeCareType
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(EventBusChangeCareType changeCareType) {
        // Routes the toggle result to the matching WorkListener method: true means empty car and
        // false means carrying.
        if (changeCareType!=null) {
            if (changeCareType.getEmptyCare()) {
                initEmptyCareListener();
            }else {
                initCarryingListener();
            }
        }
    }

    /**
     * Ending work through this event runs the same UI teardown as the WorkManager callback,
     * including wake locks and the overlay.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(OffWorkBean offWorkBean) {
        // endWorkListener is called directly with no check of the event, so even a null payload
        // triggers the teardown.
        endWorkListener();
    }

    @Override
    public void initEmptyCareListener() {
        if (!Constants.isNinghtColor) {
            ib_care_type.setImageResource(R.mipmap.icon_empty_care);
        }else {
            ib_care_type.setImageResource(R.mipmap.icon_empty_care_night);
        }
        // Same text that startWorkListener sets, so returning to empty car restores the
        // start-of-work wording.
        tv_work.setText("接单中");
        wait_progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void initCarryingListener() {
        if (!Constants.isNinghtColor) {
            ib_care_type.setImageResource(R.mipmap.icon_carrying);
        }else {
            ib_care_type.setImageResource(R.mipmap.icon_carrying_night);
        }
        tv_work.setText("载客中");
        wait_progress.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the menu row from the given list. A missing container or a null list leaves the
     * current items untouched, while an empty list clears them.
     */
    private void updateAppMenus(List<AppMenu> list) {
        if (ll_app_menus == null) {
            return;
        }

        // A null list is ignored here; refreshAppMenu reaches this method only after parsing a
        // non-empty JSON string.
        if (list == null) {
            return;
        }

        // Old items are removed first so repeated refreshes never duplicate entries.
        ll_app_menus.removeAllViews();

        // Each entry gets its own inflated item view, which is attached only by the addView call
        // at the end of the loop.
        for (AppMenu item : list) {
            View view = getLayoutInflater().inflate(R.layout.item_app_menu_work, ll_app_menus, false);
            view.setClickable(true);

            TextView textView = view.findViewById(R.id.title);
            textView.setText(item.getTitle());
            // The click handler captures the item. Only entries of type "html" react, by opening
            // their uri in the web activity; any other type does nothing.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The type comparison is written with the literal first, so a null type counts
                    // as a non-match instead of throwing.
                    if ("html".equals(item.getType())) {
                        MyWebActivity.start(item.getUri());
                    }
                }
            });

            // Icon loading errors are contained per item. A failing icon is logged and the item is
            // still added, just without its image.
            try {
                ImageView iv = view.findViewById(R.id.icon);
                String icon = item.getIcon();
                // The icon string selects how the image is loaded: anything starting with "http"
                // goes through Glide, a "data:image" URI is decoded into a Bitmap, and anything
                // else is looked up as a resource name. A null icon throws here and lands in the
                // catch.
                if (icon.startsWith("http")) {
                    Glide.with(getActivity())
                            .load(icon)
                            .into(iv);
                }
                else if (icon.startsWith("data:image")) {
                    Bitmap bitmap = ImageUtil.decode(icon);
                    iv.setImageBitmap(bitmap);
                }
                else {
                    // An id of 0 means the resource name was not found, and the image the layout
                    // defines is kept.
                    int id = ImageUtil.getResourceId(getActivity(), icon);
                    if (id != 0) {
                        iv.setImageResource(id);
                    }
                }
            }
            catch (Exception e) {
                // The icon string itself is logged with the exception to identify which entry
                // failed.
                Timber.e(e, item.getIcon());
            }
            // The view is added even after an icon error, so the menu keeps the same number and
            // order of entries as the list.
            ll_app_menus.addView(view);
        }
    }

    /**
     * Two independent steps, each with its own catch. The first rebuilds the items from the
     * "workMenu" JSON property; the second shows or hides the row according to the "workAppMenu"
     * config. A parse failure therefore does not stop the visibility update.
     */
    public void refreshAppMenu() {
        try {
            // A missing property gives null, and an empty or null value skips the rebuild, leaving
            // any items already shown.
            String json = MyApplication.getInstance().getProperties().getProperty("workMenu", null);
            Timber.d("refreshAppMenu %s", json);
            if (!TextUtils.isEmpty(json)) {
                // The JSON must be an array of AppMenu objects. The result is cast without a
                // check, so a different shape fails during parsing or later when items are read,
                // and the failure is caught below.
                List<AppMenu> list = (List<AppMenu>) JsonUtils.fromJson(json, new TypeToken<List<AppMenu>>() {}.getType());
                updateAppMenus(list);
            }
        }
        catch (Exception e) {
            Timber.e(e);
        }

        try {
            // Visibility comes only from the config flag, so items can be built but stay hidden,
            // or the row can be shown while still empty.
            if (SysConfigs.enable("workAppMenu")) {
                ll_app_menus.setVisibility(View.VISIBLE);
            }
            else {
                ll_app_menus.setVisibility(View.GONE);
            }
        }
        catch (Exception e) {
            Timber.e(e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(PropertiesEvent event) {
        // Any properties change rebuilds the menu, whether or not "workMenu" itself changed.
        refreshAppMenu();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(DriverBaseInfoEvent event) {
        // Re-evaluates the debug label when driver info changes, since the phone number it shows
        // comes from that info.
        fullDebugInfo();
    }
}
