/*
 * Shows the driver's profile screen. It inflates the layout, looks up its widgets and wires one
 * shared click listener. It then restores a saved user object from a file, which decides whether
 * taps open their target screen or the login screen. Once the view exists, a menu list parsed from
 * the application properties adds dynamic rows and toggles some fixed rows, and two integer system
 * settings show or hide the svip and second collect-money entries. On resume, if the profile
 * summary is still missing, a network request fills the header and writes region values into
 * Constants. EventBus events re-run that load, the day/night colouring or the menu refresh.
 */
package com.draratra.driver95128.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.fragment.app.Fragment;

import com.zentenia.util.ActivityUtils;
import com.zentenia.util.ImageUtil;
import com.zentenia.util.JsonUtils;
import com.zentenia.util.Report;
import com.zentenia.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.WorkManages.InitDriverManager;
import com.draratra.driver95128.WorkManages.WorkManager;
import com.draratra.driver95128.activitys.DevetoolsActivity;
import com.draratra.driver95128.activitys.ErrorCheckActivity;
import com.draratra.driver95128.activitys.MessageCenterActivity;
import com.draratra.driver95128.activitys.SVIPActivity;
import com.draratra.driver95128.activitys.ServiceScoreActivity;
import com.draratra.driver95128.activitys.SetReceiptActivity;
import com.draratra.driver95128.activitys.TimeManagementActivity;
import com.draratra.driver95128.activitys.UserInfoActivity;
import com.draratra.driver95128.activitys.WalletActivity;
import com.draratra.driver95128.beans.ChangeClorBean;
import com.draratra.driver95128.beans.ChangeHeadImageBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.collect_money.CollectMoneyActivity;
import com.draratra.driver95128.collect_money.CollectMoneyActivity2;
import com.draratra.driver95128.event.PropertiesEvent;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.model.Response;
import com.draratra.driver95128.model.SimpleUserinfo;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.sys.AppMenu;
import com.draratra.driver95128.sys.SysConfigs;
import com.draratra.driver95128.utils.GlideCircleTransform;
import com.draratra.driver95128.utils.MyClickListener;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;
import com.draratra.driver95128.webview.MyWebActivity;

import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class MyFragment extends Fragment {
    /**
     * Row containers for the fixed entries. The clickable ones get the shared listener in
     * initClick, rl_time and rl_collect_money2 also have their visibility set from menu data and
     * settings, and rl_fraction_layout is made visible only after a successful profile load.
     */
    private RelativeLayout rl_fraction_layout, rl_head_layout, rl_time
            , rl_collect_money, rl_collect_money2
            , rl_set_receipt, rl_error_check, rl_message, rl_location_list;
    /**
     * Icons and arrows that initNightColor swaps between day and night images; iv_user_head and
     * iv_love_team are instead filled by Glide from a default resource or a server URL.
     */
    private ImageView iv_user_head, iv_love_team, iv_arrow_right_zero, iv_arrow_right_zero2,
            iv_message,
            iv_time, iv_location_list, iv_arrow_right_one, iv_arrow_right_two, iv_arrow_right_three, iv_arrow_right_four,
            iv_set_receipt, iv_error_check, iv_my_top_bg, iv_time_arrow_right;
    /**
     * An ImageView; in day mode it gets the white arrow while the other arrows get gray ones, and
     * in night mode it matches them.
     */
    private ImageView tv_arrow_right;
    /**
     * Header texts (plate, name, score, company) are written by initData; the rest are row labels
     * and divider lines recoloured for the current mode.
     */
    private TextView tv_user_plate, tv_user_name, tv_fraction, tv_time, tv_line_zero, tv_line_zero2,
            tv_my_line, tv_line_one, tv_line_two,
            tv_company, tv_message, tv_location_list, tv_error_check, tv_set_receipt,
            tv_collect_money, tv_collect_money2;
    private AppCompatRatingBar my_ratingbar;
    /**
     * Background containers whose resources initNightColor switches between the day and night
     * variants.
     */
    private LinearLayout  ll_my_bottom, ll_main_bg, ll_my_center;
    /**
     * 用户中心获取其它信息
     */
    private SimpleUserinfo userCenterInfo;
    /**
     * Glide options with the default head placeholder and a circle crop, built in bindView only
     * when an activity is attached, and reused by initData so the server image is cropped the same
     * way as the default one.
     */
    private RequestOptions options;
    /**
     * Logged-in user restored in onCreateView. While it is null, most click branches open
     * LoginActivity instead of their target, and the two web-page entries read its uid and token
     * to build their URLs.
     */
    private UserBean userBean;

    /**
     * Text entries in the top row; my_svip's visibility follows the svip system setting in
     * refreshAppMenu.
     */
    private TextView my_wallet, my_apprentice, my_passenger, my_svip;
    /**
     * Rows with line, text and arrow children, so initNightColor2 can colour them; menu entries of
     * type devetools and server_score set their visibility.
     */
    private View item_devetools, item_server_score;
    private TextView item_devetools_line;


    /**
     * Dispatches on the clicked view id. Most branches need a non-null userBean and otherwise open
     * LoginActivity, so a signed-out driver always lands on the login screen rather than on a
     * screen that needs the user.
     */
    private MyClickListener onclick = new MyClickListener() {
        @Override
        protected void onclick(View v) {
        // Returns early when the fragment is detached, because every branch builds an Intent or
        // starts a screen from the activity.
        if (getActivity()==null)
            return;
            switch (v.getId()) {
                case R.id.my_wallet://我的钱包
                    if (userBean != null) {
                        startActivity(new Intent(getActivity(), WalletActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                    break;
                case R.id.my_apprentice: {
                    // The URL template gets the driver id and JWT substituted in. A signed-out
                    // driver goes to the login page first.
                    if (userBean == null) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        break;
                    }
                    // The template comes from Constants.WEB_URLS; a null or empty template shows
                    // an error message instead of opening an empty page. String.replace swaps
                    // every occurrence, so with uid 42 each '{:DRIVER_ID}' becomes '42'.
                    String url = Constants.WEB_URLS.getDisciple();
                    if (url != null && !TextUtils.isEmpty(url)) {
                        Intent intent = new Intent(getActivity(), MyWebActivity.class);
                        // Concatenating with an empty string turns the uid into its text form
                        // before substitution.
                        url = url.replace("{:DRIVER_ID}", "" + userBean.getUid());
                        url = url.replace("{:JWT}", userBean.getToken());
                        intent.putExtra("webview_url", url);
                        startActivity(intent);
                    } else {
                        MyUtils.showErrorMsg("信息异常");
                    }
                    break;
                }
                // Depends on userCenterInfo from initData, not on userBean, so until the first
                // successful profile load this tap only shows a toast.
                case R.id.my_passenger://乘客下载APP
                    if (userCenterInfo != null && !StringUtils.isEmpty(userCenterInfo.getAppDownloadUrl())) {
                        MyWebActivity.start(userCenterInfo.getAppDownloadUrl());
                    } else {
                        MyUtils.showToast("暂停使用...");
                    }
                    break;
                case R.id.my_svip:
                    // Needs both a logged-in user and an active work state from the WorkManager
                    // singleton; a signed-in driver who is not working only gets a toast and stays
                    // here.
                    if (userBean != null) {
                        if (!WorkManager.getInstance().isWorking()) {
                            MyUtils.showToast("请上班后再开启svip接单");
                        } else {
                            startActivity(new Intent(getActivity(), SVIPActivity.class));
                        }
                    } else {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                    break;
                case R.id.rl_head_layout://用户信息页面
                    if (userBean != null) {
                        startActivity(new Intent(getActivity(), UserInfoActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                    break;
                case R.id.rl_set_receipt://设置到账类型
                    if (userBean != null) {
                        startActivity(new Intent(getActivity(), SetReceiptActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                    break;
                case R.id.rl_location_list: {
                    if (userBean == null) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        break;
                    }
                    // Same template substitution as the apprentice entry, but with a different URL
                    // taken from Constants.WEB_URLS.
                    String url = Constants.WEB_URLS.getGlory_local();
                    if (url != null && !TextUtils.isEmpty(url)) {
                        Intent intent = new Intent(getActivity(), MyWebActivity.class);
                        url = url.replace("{:DRIVER_ID}", "" + userBean.getUid());
                        url = url.replace("{:JWT}", userBean.getToken());
                        intent.putExtra("webview_url", url);
                        startActivity(intent);
                    } else {
                        MyUtils.showErrorMsg("信息异常");
                    }
                    break;
                }
                case R.id.rl_error_check://异常核查
                    if (userBean != null) {
                        startActivity(new Intent(getActivity(), ErrorCheckActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                    break;
                case R.id.rl_message://消息中心
                    if (userBean != null) {
                        startActivity(new Intent(getActivity(), MessageCenterActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                    break;
                case R.id.rl_time://排班管理
                    if (getActivity() == null) {
                        return;
                    }
                    if (userBean != null) {
                        startActivity(new Intent(getActivity(), TimeManagementActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                    break;
                case R.id.rl_collect_money://收款码
                    if (userBean != null) {
                        startActivity(new Intent(getActivity(), CollectMoneyActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                    break;
                case R.id.rl_collect_money2://收款码
                    if (userBean != null) {
                        startActivity(new Intent(getActivity(), CollectMoneyActivity2.class));
                    } else {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                    break;
                case R.id.item_server_score://服务分
                    if (userBean != null) {
                        // Opens through the activity's own launch helper instead of an explicit
                        // Intent built here.
                        ServiceScoreActivity.launch(getActivity());
                    } else {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                    break;
                case R.id.item_devetools://开发者工具
                    // The only branch with no login check; whether the row can be seen at all is
                    // decided by the devetools menu entry in updateAppMenus.
                    Intent intent = new Intent(getActivity(), DevetoolsActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        // bindView must run before initClick and before any colouring, since both read the fields
        // it fills; bindView ends by applying the day or night colours.
        bindView(view);
        initClick();
        // A null result leaves userBean as it was and labels the header as not logged in. A
        // non-null result is cast straight to UserBean, so only a UserBean may be stored under
        // this key.
        Object object = SerializeUtils.readServiceListFromFile("user_bean");
        if (object != null) {
            userBean = (UserBean) object;
        } else {
            tv_user_name.setText("未登陆");
        }
        // This pairs with unregister in onDestroy, not onDestroyView. A view recreated while the
        // fragment lives skips registering again on the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The menu refresh waits until the view exists because it changes rows and containers that
        // bindView has just bound.
        refreshAppMenu();
    }

    //初始化控件
    private void bindView(View view) {
        // Each lookup must match an id in fragment_my; a field left null by a missing id makes
        // initClick or initNightColor throw on first use.
        rl_fraction_layout = view.findViewById(R.id.rl_fraction_layout);
        rl_head_layout = view.findViewById(R.id.rl_head_layout);
        iv_user_head = view.findViewById(R.id.iv_user_head);
        iv_love_team = view.findViewById(R.id.iv_love_team);
        tv_company = view.findViewById(R.id.tv_company);
        iv_my_top_bg = view.findViewById(R.id.iv_my_top_bg);
        tv_fraction = view.findViewById(R.id.tv_fraction);
        tv_user_plate = view.findViewById(R.id.tv_user_plate);
        tv_user_name = view.findViewById(R.id.tv_user_name);
        my_ratingbar = view.findViewById(R.id.my_ratingbar);
        ll_my_center = view.findViewById(R.id.ll_my_center);
        ll_main_bg = view.findViewById(R.id.ll_main_bg);
        ll_my_bottom = view.findViewById(R.id.ll_my_bottom);
        tv_message = view.findViewById(R.id.tv_message);
        tv_location_list = view.findViewById(R.id.tv_location_list);
        tv_my_line = view.findViewById(R.id.tv_my_line);
        item_devetools_line = view.findViewById(R.id.item_devetools_line);
        tv_error_check = view.findViewById(R.id.tv_error_check);
        iv_arrow_right_zero = view.findViewById(R.id.iv_arrow_right_zero);
        iv_arrow_right_zero2 = view.findViewById(R.id.iv_arrow_right_zero2);
        tv_set_receipt = view.findViewById(R.id.tv_set_receipt);
        tv_line_zero = view.findViewById(R.id.tv_line_zero);
        tv_line_zero2 = view.findViewById(R.id.tv_line_zero2);
        iv_message = view.findViewById(R.id.iv_message);
        iv_location_list = view.findViewById(R.id.iv_location_list);
        tv_line_one = view.findViewById(R.id.tv_line_one);
        tv_line_two = view.findViewById(R.id.tv_line_two);
        tv_collect_money = view.findViewById(R.id.tv_collect_money);
        tv_collect_money2 = view.findViewById(R.id.tv_collect_money2);
        rl_time = view.findViewById(R.id.rl_time);
        iv_set_receipt = view.findViewById(R.id.iv_set_receipt);
        iv_error_check = view.findViewById(R.id.iv_error_check);
        iv_arrow_right_one = view.findViewById(R.id.iv_arrow_right_one);
        iv_arrow_right_two = view.findViewById(R.id.iv_arrow_right_two);
        iv_arrow_right_three = view.findViewById(R.id.iv_arrow_right_three);
        iv_arrow_right_four = view.findViewById(R.id.iv_arrow_right_four);
        tv_arrow_right = view.findViewById(R.id.tv_arrow_right);
        iv_time = view.findViewById(R.id.iv_time);
        tv_time = view.findViewById(R.id.tv_time);
        rl_collect_money = view.findViewById(R.id.rl_collect_money);
        rl_collect_money2 = view.findViewById(R.id.rl_collect_money2);
        iv_time_arrow_right = view.findViewById(R.id.iv_time_arrow_right);
        // The circle transform needs a context, so the options and the default head image are set
        // only while an activity is attached.
        if (getActivity() != null) {
            options = new RequestOptions()
                    .placeholder(R.mipmap.icon_default_diver_head)
                    .transform(new GlideCircleTransform(getActivity()));

            // Shows the default head at once; initData later loads the server image into the same
            // view with the same options.
            Glide.with(MyFragment.this).load(R.mipmap.icon_default_diver_head).apply(options).into(iv_user_head);
        }

        my_wallet = view.findViewById(R.id.my_wallet);
        my_apprentice = view.findViewById(R.id.my_apprentice);
        my_passenger = view.findViewById(R.id.my_passenger);
        my_svip = view.findViewById(R.id.my_svip);

        rl_set_receipt = view.findViewById(R.id.rl_set_receipt);
        rl_error_check = view.findViewById(R.id.rl_error_check);
        rl_message = view.findViewById(R.id.rl_message);
        rl_location_list = view.findViewById(R.id.rl_location_list);

        item_server_score = view.findViewById(R.id.item_server_score);
        item_devetools = view.findViewById(R.id.item_devetools);

        // The dynamic menu container and its divider are declared near updateAppMenus but have to
        // be bound here, because initNightColor, called just below, colours both.
        ll_app_menus = view.findViewById(R.id.ll_app_menus);
        ll_app_menus_divide = view.findViewById(R.id.ll_app_menus_divide);

        // Applies the day or night resources as soon as every view is bound, so the first frame
        // already uses the current mode.
        initNightColor();
    }

    //为控件绑定监听事件
    private void initClick() {
        // Every id handled by the listener's switch is registered here; a new fixed row needs both
        // a case there and a line here.
        my_wallet.setOnClickListener(onclick);
        my_apprentice.setOnClickListener(onclick);
        my_passenger.setOnClickListener(onclick);
        my_svip.setOnClickListener(onclick);
        rl_head_layout.setOnClickListener(onclick);
        rl_set_receipt.setOnClickListener(onclick);
        rl_error_check.setOnClickListener(onclick);
        rl_message.setOnClickListener(onclick);
        rl_location_list.setOnClickListener(onclick);
        rl_time.setOnClickListener(onclick);
        rl_collect_money.setOnClickListener(onclick);
        rl_collect_money2.setOnClickListener(onclick);
        item_server_score.setOnClickListener(onclick);
        item_devetools.setOnClickListener(onclick);
    }

    /**
     * 更新爱心车队
     */
    private void loadTeamImage() {
        // Team status comes from the shared WorkManager singleton, so this reflects whatever that
        // manager last holds, not the profile response.
        InitDriverManager initDriverManager = WorkManager.getInstance().getInitDriverManager();

        // A team driver gets the badge shown, and its image is loaded only for a non-empty URL,
        // otherwise the view keeps its current drawable; any other driver has the badge removed
        // from layout.
        if (initDriverManager.isTeam()) {
            iv_love_team.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(initDriverManager.getTeamUrl())) {
                Glide.with(MyFragment.this).load(initDriverManager.getTeamUrl()).into(iv_love_team);
            }
        } else {
            iv_love_team.setVisibility(View.GONE);
        }
    }

    /**
     * 用户中心获取其它信息
     */
    private void initData() {
        Log.e("RevenueFragment", "MyFragment");
        // The callback may arrive after the user has left this screen, so onResponse checks the
        // activity before touching any view.
        RequestManager.getInstance().requestSimpleUser(new OkCallBack() {
            @Override
            public void onFailure(Call call, Exception e, int id) {
                Timber.e(e);
            }

            @Override
            public void onResponse(int id, String response) {
                // Stops when the fragment is detached or its activity is finishing, so no view
                // update or Glide load runs for a screen that is going away.
                if (getActivity() == null|| getActivity().isFinishing()){
                    return;
                }
                // Parses the raw body into a generic Response wrapping SimpleUserinfo; the
                // anonymous TypeToken subclass keeps that generic type available to Gson at
                // runtime.
                Response<SimpleUserinfo> ret = JsonUtils.toResponse(response, new TypeToken<Response<SimpleUserinfo>>() {
                }.getType());
                // On failure the error is reported and shown as a toast, and the method returns
                // before loadTeamImage. userCenterInfo stays unchanged, so if it was null the next
                // onResume requests again.
                if (!ret.isSuccess()) {
                    Report.httpError(response, ret.getMsg());
                    MyUtils.showToast(ret.getMsg());
                    return;
                }
                // Storing the data makes later onResume calls skip the request and gives the
                // passenger entry its download URL.
                userCenterInfo = ret.getData();
                if (ret.isSuccess() == true) {
                    String head_img = userCenterInfo.getHeadImg();
                    // An empty or null head URL keeps the default head image already in the view.
                    if (head_img != null && !TextUtils.isEmpty(head_img)) {
                        if (getActivity() != null) {
                            Glide
                                    .with(getActivity())
                                    .load(head_img)
                                    .apply(options)
                                    .into(iv_user_head);
                        }
                    }
                    tv_user_name.setText(userCenterInfo.getRealName());
                    tv_user_plate.setText(userCenterInfo.getVehicleNo());
                    // The score gets a unit suffix appended as text; for example a score of 98 is
                    // shown as '98分'.
                    tv_fraction.setText(userCenterInfo.getServiceScore() + "分");
                    tv_company.setText(userCenterInfo.getCompanyName());
                    // The score block stays hidden until a successful response has filled it.
                    rl_fraction_layout.setVisibility(View.VISIBLE);
                    // These static values are written only after a successful response, so other
                    // readers of Constants see this driver's region code and overflow flag from
                    // then on.
                    Constants.adcode = userCenterInfo.getAdcode();
                    Constants.enableOfflineOverflowAdcode = userCenterInfo.isEnableOfflineOverflowAdcode();
                } else {
                    if (getActivity() != null) {
                        MyUtils.checkRet(getActivity(), ret.getRet());
                        MyUtils.showErrorMsg(ret.getMsg());
                    }
                }

                // Runs after every successful parse to show or hide the team badge with the
                // manager's current state.
                loadTeamImage();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //更换头像是同步到我的页面
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(ChangeHeadImageBean event) {
        // Any head-image change reloads the whole profile summary from the server, not just the
        // picture, so name, plate and score are refreshed too.
        if (event != null) {
            Log.e("UserInfoActivity", "更换头像");
            initData();
        }
    }

    //昼夜模式切换
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(ChangeClorBean event) {
        if (event != null) {
            // Re-applies all colours, reading Constants.isNinghtColor at this moment, so the flag
            // must already hold the new mode when the event is posted.
            initNightColor();
        }
    }

    //接收到配置文件更新的事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(PropertiesEvent event) {
        // Skips when the activity is gone, since refreshAppMenu inflates views and loadTeamImage
        // starts Glide loads.
        if (ActivityUtils.isDestroyed(getActivity())) {
            return;
        }
        // The subscriber already runs on the main thread, so runOnUiThread runs this block
        // immediately rather than queueing it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshAppMenu();
                loadTeamImage();
            }
        });
    }

    /**
     * Colours one menu-style row. The view must contain children with ids line, text and arrow, or
     * the cast or calls throw; the tv_my_line divider is optional and coloured only when present.
     */
    public void initNightColor2(View view) {
        View line = view.findViewById(R.id.line);
        TextView text = ((TextView) view.findViewById(R.id.text));
        ImageView arrow = (ImageView) view.findViewById(R.id.arrow);
        View ll_app_menus_divide = view.findViewById(R.id.tv_my_line);

        // The flag is read on each call, so every row coloured here matches the mode current at
        // that moment.
        if (Constants.isNinghtColor != true) {
            text.setTextColor(getResources().getColor(R.color.main_title_color));
            arrow.setImageResource(R.mipmap.icon_arrow_right_gray);
            line.setBackgroundResource(R.color.cut_up_color);

            if (ll_app_menus_divide != null) {
                ll_app_menus_divide.setBackgroundResource(R.color.background_gray);
            }
        } else {
            text.setTextColor(getResources().getColor(R.color.night_C3D5E6));
            arrow.setImageResource(R.mipmap.icon_arrow_right_gray_night);
            line.setBackgroundResource(R.color.night_line);
            if (ll_app_menus_divide != null) {
                ll_app_menus_divide.setBackgroundResource(R.color.night_111D29);
            }
        }
    }

    /**
     * Sets every fixed view for the current mode, then recolours the two fixed rows and each child
     * of the dynamic menu. All fields used here must already be bound, which is why bindView calls
     * this last.
     */
    private void initNightColor() {
        if (Constants.isNinghtColor != true) {
            iv_my_top_bg.setImageResource(R.mipmap.icon_my_top_bg);
            ll_main_bg.setBackgroundResource(R.color.background_gray);
            ll_my_center.setBackgroundResource(R.drawable.shape_white_4dp);
            ll_my_bottom.setBackgroundResource(R.color.white);

            //日间模式
            ll_app_menus.setBackgroundResource(R.color.white);
            my_wallet.setTextColor(getResources().getColor(R.color.main_title_color));
            my_apprentice.setTextColor(getResources().getColor(R.color.main_title_color));
            my_passenger.setTextColor(getResources().getColor(R.color.main_title_color));
            my_svip.setTextColor(getResources().getColor(R.color.main_title_color));

            tv_message.setTextColor(getResources().getColor(R.color.main_title_color));
            tv_location_list.setTextColor(getResources().getColor(R.color.main_title_color));
            tv_error_check.setTextColor(getResources().getColor(R.color.main_title_color));
            tv_set_receipt.setTextColor(getResources().getColor(R.color.main_title_color));
            tv_my_line.setBackgroundResource(R.color.background_gray);
            item_devetools_line.setBackgroundResource(R.color.background_gray);
            ll_app_menus_divide.setBackgroundResource(R.color.background_gray);
            tv_line_one.setBackgroundResource(R.color.cut_up_color);
            tv_line_two.setBackgroundResource(R.color.cut_up_color);

            iv_arrow_right_one.setImageResource(R.mipmap.icon_arrow_right_gray);
            iv_arrow_right_two.setImageResource(R.mipmap.icon_arrow_right_gray);
            iv_arrow_right_three.setImageResource(R.mipmap.icon_arrow_right_gray);
            iv_arrow_right_four.setImageResource(R.mipmap.icon_arrow_right_gray);
            tv_arrow_right.setImageResource(R.mipmap.icon_arrow_right_white);
            tv_user_plate.setTextColor(getResources().getColor(R.color.white));
            // Day mode uses a literal ARGB colour for the score text; night mode takes it from a
            // colour resource instead.
            tv_fraction.setTextColor(0xffdeaf4b);
            tv_company.setTextColor(getResources().getColor(R.color.white));

            tv_time.setTextColor(getResources().getColor(R.color.main_title_color));
            iv_time_arrow_right.setImageResource(R.mipmap.icon_arrow_right_gray);
            tv_collect_money.setTextColor(getResources().getColor(R.color.main_title_color));
            tv_collect_money2.setTextColor(getResources().getColor(R.color.main_title_color));
            tv_line_zero.setBackgroundResource(R.color.ling_gray_bg);
            tv_line_zero2.setBackgroundResource(R.color.ling_gray_bg);
            iv_arrow_right_zero.setImageResource(R.mipmap.icon_arrow_right_gray);
            iv_arrow_right_zero2.setImageResource(R.mipmap.icon_arrow_right_gray);
        } else {
            iv_my_top_bg.setImageResource(R.mipmap.icon_my_top_bg_night);
            ll_main_bg.setBackgroundResource(R.color.night_111D29);
            ll_my_center.setBackgroundResource(R.drawable.shape_night_4dp);
            ll_my_bottom.setBackgroundResource(R.color.night_13212E);
            ll_app_menus.setBackgroundResource(R.color.night_13212E);
            //夜间模式
            my_wallet.setTextColor(getResources().getColor(R.color.night_C3D5E6));
            my_apprentice.setTextColor(getResources().getColor(R.color.night_C3D5E6));
            my_passenger.setTextColor(getResources().getColor(R.color.night_C3D5E6));
            my_svip.setTextColor(getResources().getColor(R.color.night_C3D5E6));

            tv_message.setTextColor(getResources().getColor(R.color.night_C3D5E6));
            tv_location_list.setTextColor(getResources().getColor(R.color.night_C3D5E6));
            tv_error_check.setTextColor(getResources().getColor(R.color.night_C3D5E6));
            tv_set_receipt.setTextColor(getResources().getColor(R.color.night_C3D5E6));
            tv_my_line.setBackgroundResource(R.color.night_111D29);
            item_devetools_line.setBackgroundResource(R.color.night_111D29);
            ll_app_menus_divide.setBackgroundResource(R.color.night_111D29);
            tv_line_one.setBackgroundResource(R.color.night_line);
            tv_line_two.setBackgroundResource(R.color.night_line);

            tv_collect_money.setTextColor(getResources().getColor(R.color.night_C3D5E6));
            tv_collect_money2.setTextColor(getResources().getColor(R.color.night_C3D5E6));
            iv_arrow_right_one.setImageResource(R.mipmap.icon_arrow_right_gray_night);
            iv_arrow_right_two.setImageResource(R.mipmap.icon_arrow_right_gray_night);
            iv_arrow_right_three.setImageResource(R.mipmap.icon_arrow_right_gray_night);
            iv_arrow_right_four.setImageResource(R.mipmap.icon_arrow_right_gray_night);
            tv_arrow_right.setImageResource(R.mipmap.icon_arrow_right_gray_night);

            tv_user_plate.setTextColor(getResources().getColor(R.color.night_717F8D));
            tv_fraction.setTextColor(getResources().getColor(R.color.night_78838D));
            tv_company.setTextColor(getResources().getColor(R.color.night_717F8D));

            tv_time.setTextColor(getResources().getColor(R.color.night_C3D5E6));
            iv_time_arrow_right.setImageResource(R.mipmap.icon_arrow_right_gray_night);
            tv_line_zero.setBackgroundResource(R.color.night_line);
            tv_line_zero2.setBackgroundResource(R.color.night_line);
            iv_arrow_right_zero.setImageResource(R.mipmap.icon_arrow_right_gray_night);
            iv_arrow_right_zero2.setImageResource(R.mipmap.icon_arrow_right_gray_night);
        }

        // The two fixed rows share the menu-row structure, so the per-row helper colours their
        // text, arrow and line as well.
        initNightColor2(item_server_score);
        initNightColor2(item_devetools);

        // Dynamic rows are recoloured only while their container is shown. A child lacking the
        // expected ids throws, and the exception is swallowed so the remaining children are still
        // coloured.
        if (ll_app_menus.getVisibility() == View.VISIBLE) {
            int chlidCount = ll_app_menus.getChildCount();
            for (int i = 0; i < chlidCount; i++) {
                try {
                    initNightColor2(ll_app_menus.getChildAt(i));
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests only while no summary has been stored: after one successful response later
        // resumes skip the call, and a failed one is retried on the next resume. A non-null
        // iv_user_head means bindView has already run.
        if (userCenterInfo == null && iv_user_head != null) {
            initData();
        }
    }

    /**
     * Holds the rows built from the properties menu list; the divider is shown and hidden together
     * with it, and both are bound in bindView.
     */
    private LinearLayout ll_app_menus;
    private View ll_app_menus_divide;

    /**
     * Rebuilds the container from scratch: old rows are removed and container and divider hidden,
     * becoming visible only when an entry produces a row. Entries with an empty type are skipped,
     * and time, devetools and server_score only toggle their fixed rows. Example:
     * [{type:time,visable:false},{type:html,title:Help}] hides rl_time and adds one Help row.
     */
    private void updateAppMenus(List<AppMenu> list) {
        // A null list or an unbound container leaves the current menu and the fixed rows
        // untouched.
        if (ll_app_menus == null || list == null) return;
        ll_app_menus.removeAllViews();
        ll_app_menus.setVisibility(View.GONE);
        ll_app_menus_divide.setVisibility(View.GONE);
        for (final AppMenu menu : list) {
            if (TextUtils.isEmpty(menu.getType())) {
                continue;
            }
            if ("time".equals(menu.getType())) {
                // Any visable value other than exactly the text 'true', including null, hides the
                // fixed row.
                rl_time.setVisibility("true".equals(menu.getVisable()) ? View.VISIBLE : View.GONE);
                continue;
            }
            if ("devetools".equals(menu.getType())) {
                item_devetools.setVisibility("true".equals(menu.getVisable()) ? View.VISIBLE : View.GONE);
                continue;
            }
            if ("server_score".equals(menu.getType())) {
                item_server_score.setVisibility("true".equals(menu.getVisable()) ? View.VISIBLE : View.GONE);
                continue;
            }
            ll_app_menus.setVisibility(View.VISIBLE);
            ll_app_menus_divide.setVisibility(View.VISIBLE);
            // Inflated against the container so it gets matching layout params, but not attached,
            // because addView below adds it once it is fully set up.
            View itemView = getLayoutInflater().inflate(R.layout.item_my_menu, ll_app_menus, false);
            itemView.setTag(menu);
            itemView.setClickable(true);
            ((TextView) itemView.findViewById(R.id.text)).setText(menu.getTitle());
            // Only html entries act on a tap, opening their uri in the web screen; menu is final
            // so this listener can capture it.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("html".equals(menu.getType())) {
                        MyWebActivity.start(menu.getUri());
                    } else if ("activity".equals(menu.getType())) {
                    }
                }
            });

            // The icon source is chosen by prefix: an http or https URL goes through Glide, a
            // data:image URI is decoded to a bitmap, and anything else is looked up as a resource
            // name and ignored when it resolves to 0. A null icon throws here; the error is logged
            // and the row is still added.
            try {
                ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
                String icon_url = menu.getIcon();
                if (icon_url.startsWith("http")) {
                    Glide.with(getActivity()).load(icon_url).into(icon);
                } else if (icon_url.startsWith("data:image")) {
                    icon.setImageBitmap(ImageUtil.decode(icon_url));
                } else {
                    int id = ImageUtil.getResourceId(getActivity(), icon_url);
                    if (id != 0)
                        icon.setImageResource(id);
                }
            } catch (Exception e) {
                Timber.e(e, menu.getIcon());
            }

            ll_app_menus.addView(itemView);

            // A divide entry keeps its inflated row but hides the message section and thin line
            // and shows only the thick divider, so it appears as a gap between sections.
            if ("divide".equals(menu.getType())) {
                View rl_message = itemView.findViewById(R.id.rl_message);
                View line = itemView.findViewById(R.id.line);
                View divide = itemView.findViewById(R.id.tv_my_line);
                rl_message.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                divide.setVisibility(View.VISIBLE);
            }

            // Colours the new row now, because initNightColor only reaches rows that already exist
            // when it runs.
            initNightColor2(itemView);

        }
    }

    /**
     * Reads the menu JSON from the application properties under myMenu2; an empty value keeps the
     * current menu, and any parse or build failure is only logged so the svip and unipay toggles
     * below still run.
     */
    public void refreshAppMenu() {
        try {
            String jsonStr = MyApplication.getInstance().getProperties().getProperty("myMenu2");
            Timber.d("refreshMyMenu %s", jsonStr);
            if (!TextUtils.isEmpty(jsonStr)) {
                List<AppMenu> list = (List<AppMenu>) JsonUtils.fromJson(jsonStr, new TypeToken<List<AppMenu>>() {
                }.getType());
                updateAppMenus(list);
            }
        } catch (Exception e) {
            Timber.e(e);
        }

        {
            // A missing setting defaults to 0, which hides the entry; any non-zero value shows it.
            boolean b_int = SysConfigs.getInt("svip", 0) != 0;
            my_svip.setVisibility(b_int ? View.VISIBLE : View.GONE);
        }
        {
            // Same rule for the second collect-money row, keyed by unipay.
            boolean b_int = SysConfigs.getInt("unipay", 0) != 0;
            rl_collect_money2.setVisibility(b_int ? View.VISIBLE : View.GONE);
        }
    }
}
