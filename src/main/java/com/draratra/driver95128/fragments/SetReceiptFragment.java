/*
 * Lets a driver view and edit order-listening settings and send them to the server. The settings
 * are route mode, real-time and booked order types, the booking time window, listening range,
 * screen light, voice, background voice, automatic call and day/night colors. The view is first
 * filled from static fields in Constants, and every control click goes through one shared listener
 * that keeps paired buttons exclusive and reveals the save button. Range and order type are
 * written to Constants as soon as they change, while automatic call and background voice are
 * stored locally at save time. The remaining values reach Constants only when the save response
 * succeeds. The booking window travels as seconds since midnight and is shown as HH:mm, with
 * initTime and timeToSecond converting between the two.
 */
package com.draratra.driver95128.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.zentenia.util.SharePrefsUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.activitys.NaviSetActivity;
import com.draratra.driver95128.beans.ChangeClorBean;
import com.draratra.driver95128.beans.SaveReceiptBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.sys.SysConfigs;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;
import com.xw.repo.BubbleSeekBar;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class SetReceiptFragment extends Fragment {

    private RadioButton rb_plan, rb_straight;
    private CheckBox rb_lietening_real_time, rb_lietening_order;
    private RadioButton rb_screen_open, rb_screen_close;
    private RadioButton rb_automatic_call_open, rb_automatic_call_close;
    private RadioButton rb_voice_open, rb_voice_close;
    private RadioButton rb_bg_voice_open, rb_bg_voice_close;
    private BubbleSeekBar buddle_seekbar;
    private ScrollView scrollView;
    private RadioButton rb_distance_one, rb_distance_two, rb_distance_three, rb_distance_four, rb_distance_five;
    private TextView tv_custom_distance, tv_distance_kilometre, tv_save;
    private RelativeLayout rl_lister_order_time;
    private TextView tv_lister_start, tv_lister_end;

    //声明日间模式，夜间模式
    private RadioButton rb_color_day, rb_color_night;
    //选择地图
    private RelativeLayout rl_navi_set;
    private View rb_straight_tips;

    /**
     * Current listening range in kilometres. Values 1 to 5 match the preset buttons and larger
     * values come from the custom dialog. It is the distance sent on save and the guard that makes
     * setBuddle_seekbar skip a repeated value.
     */
    private int now_progress = 1;
    private String tag = SetReceiptFragment.class.getSimpleName();

    /**
     * Token of the stored user, read in onCreateView and sent with the save request; it stays null
     * when no user bean is stored.
     */
    private String userToken;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound and filled from Constants before initClick attaches listeners.
        // setChecked does not fire click listeners, so the initial fill does not reveal the save
        // button.
        View view = inflater.inflate(R.layout.layout_receipt_layout, container, false);
        initView(view);
        initClick();
        UserBean userBean = (UserBean) SerializeUtils.readServiceListFromFile("user_bean");
        if (userBean != null) {
            userToken = userBean.getToken();
        } else {
            // With no stored user the login screen is started and this activity is removed from
            // MyActivityManager, but the inflated view is still returned to the caller.
            startActivity(new Intent(getActivity(), LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(getActivity());
        }
        return view;
    }

    private void initView(View view) {
        rb_plan = (RadioButton) view.findViewById(R.id.rb_plan);
        rb_straight = (RadioButton) view.findViewById(R.id.rb_straight);
        rb_lietening_real_time = (CheckBox) view.findViewById(R.id.rb_lietening_real_time);
        rb_lietening_order = (CheckBox) view.findViewById(R.id.rb_lietening_order);
        rb_screen_open = (RadioButton) view.findViewById(R.id.rb_screen_open);
        rb_screen_close = (RadioButton) view.findViewById(R.id.rb_screen_close);
        rb_automatic_call_open = (RadioButton) view.findViewById(R.id.rb_automatic_call_open);
        rb_automatic_call_close = (RadioButton) view.findViewById(R.id.rb_automatic_call_close);
        rb_voice_open = (RadioButton) view.findViewById(R.id.rb_voice_open);
        rb_voice_close = (RadioButton) view.findViewById(R.id.rb_voice_close);
        rb_bg_voice_open = (RadioButton) view.findViewById(R.id.rb_bg_voice_open);
        rb_bg_voice_close = (RadioButton) view.findViewById(R.id.rb_bg_voice_close);
        buddle_seekbar = (BubbleSeekBar) view.findViewById(R.id.buddle_seekbar);
        rb_distance_one = (RadioButton) view.findViewById(R.id.rb_distance_one);
        rb_distance_two = (RadioButton) view.findViewById(R.id.rb_distance_two);
        rb_distance_three = (RadioButton) view.findViewById(R.id.rb_distance_three);
        rb_distance_four = (RadioButton) view.findViewById(R.id.rb_distance_four);
        rb_distance_five = (RadioButton) view.findViewById(R.id.rb_distance_five);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        tv_custom_distance = (TextView) view.findViewById(R.id.tv_custom_distance);
        tv_distance_kilometre = (TextView) view.findViewById(R.id.tv_distance_kilometre);

        rl_lister_order_time = (RelativeLayout) view.findViewById(R.id.rl_lister_order_time);
        tv_lister_start = (TextView) view.findViewById(R.id.tv_lister_start);
        tv_lister_end = (TextView) view.findViewById(R.id.tv_lister_end);

        tv_save = (TextView) view.findViewById(R.id.tv_save);

        rb_color_day = (RadioButton) view.findViewById(R.id.rb_color_day);
        rb_color_night = (RadioButton) view.findViewById(R.id.rb_color_night);

        rl_navi_set = (RelativeLayout) view.findViewById(R.id.rl_navi_set);

        rb_straight_tips = view.findViewById(R.id.rb_straight_tips);

        //线路模式和计划模式
        if (Constants.WAY_TYPE_IS_LINE) {
            // Straight is checked when WAY_TYPE_IS_LINE is set, which is the flag the save
            // response sets for route 1.
            rb_straight.setChecked(true);
            rb_plan.setChecked(false);
        } else {
            rb_plan.setChecked(true);
            rb_straight.setChecked(false);
        }
        //是否开启语音
        if (Constants.isOpenVoice) {
            rb_voice_open.setChecked(true);
        } else {
            rb_voice_close.setChecked(true);
        }

        //是否开启后台语音
        if (Constants.isBgOpenVoice) {
            rb_bg_voice_open.setChecked(true);
        } else {
            rb_bg_voice_close.setChecked(true);
        }

        //是否开启常亮屏幕
        if (Constants.IS_SCREENT_LIGHT) {
            rb_screen_open.setChecked(true);
        } else {
            rb_screen_close.setChecked(true);
        }
        //是否开启自动呼叫
        if (Constants.AUTOMATIC_CALL) {
            rb_automatic_call_open.setChecked(true);
        } else {
            rb_automatic_call_close.setChecked(true);
        }
        //接单类型
        switch (Constants.LISTER_ORDER_TYPE) {
            // Order type 0 is real-time only, 1 is booked only and 2 is both, and the booking time
            // row is shown only when booked orders are included. Any other value leaves the check
            // boxes and the row as the layout defines them.
            case 0:
                rb_lietening_real_time.setChecked(true);
                rb_lietening_order.setChecked(false);
                rl_lister_order_time.setVisibility(View.GONE);
                break;
            case 1:
                rb_lietening_real_time.setChecked(false);
                rb_lietening_order.setChecked(true);
                rl_lister_order_time.setVisibility(View.VISIBLE);
                break;
            case 2:
                rb_lietening_real_time.setChecked(true);
                rb_lietening_order.setChecked(true);
                rl_lister_order_time.setVisibility(View.VISIBLE);
                break;
        }
        //日间夜间模式UI
        if (!Constants.isNinghtColor) {
            rb_color_day.setChecked(true);
        } else {
            rb_color_night.setChecked(true);
        }
        //接单时间段
        tv_lister_start.setText(initTime(Constants.LISTER_ORDER_START_TIME));
        tv_lister_end.setText(initTime(Constants.LISTER_ORDER_END_TIME));
        //默认状态
        if (Constants.isNinghtColor) {
            rb_color_night.setChecked(true);
        } else {
            rb_color_day.setChecked(true);
        }
        //接单范围
        setBuddle_seekbar(Constants.LISTER_ORDER_DISTANCE);

        // Whether the straight option is offered comes from SysConfigs, and its tip view copies
        // its visibility. If the lookup throws, the error is logged and both keep their layout
        // visibility. Before this, setBuddle_seekbar applies the stored range, and a stored range
        // of 1 equals the initial now_progress and so changes nothing.
        try{

            boolean isShowStraightTag = SysConfigs.isVisibilityListeningModeStraight();
            rb_straight.setVisibility(isShowStraightTag ? View.VISIBLE : View.GONE);
            rb_straight_tips.setVisibility(rb_straight.getVisibility());
        }catch (Exception e){
            Timber.e(e);
        }


    }

    private void initClick() {
        rb_plan.setOnClickListener(onclick);
        rb_straight.setOnClickListener(onclick);
        rb_lietening_real_time.setOnClickListener(onclick);
        rb_lietening_order.setOnClickListener(onclick);
        rb_screen_open.setOnClickListener(onclick);
        rb_screen_close.setOnClickListener(onclick);
        rb_automatic_call_open.setOnClickListener(onclick);
        rb_automatic_call_close.setOnClickListener(onclick);
        rb_voice_open.setOnClickListener(onclick);
        rb_voice_close.setOnClickListener(onclick);
        rb_bg_voice_open.setOnClickListener(onclick);
        rb_bg_voice_close.setOnClickListener(onclick);
        rb_distance_one.setOnClickListener(onclick);
        rb_distance_two.setOnClickListener(onclick);
        rb_distance_three.setOnClickListener(onclick);
        rb_distance_four.setOnClickListener(onclick);
        rb_distance_five.setOnClickListener(onclick);
        tv_custom_distance.setOnClickListener(onclick);
        rl_lister_order_time.setOnClickListener(onclick);
        rb_color_day.setOnClickListener(onclick);
        rb_color_night.setOnClickListener(onclick);
        tv_save.setOnClickListener(onclick);
        rl_navi_set.setOnClickListener(onclick);
        // Only lifting the finger applies a new range: it reveals the save button and routes the
        // value through setBuddle_seekbar, which updates the buttons, label and Constants. Drag
        // updates themselves are ignored.
        buddle_seekbar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                showSaveButton();
                setBuddle_seekbar(progress);
            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                Log.e("tyl", "getProgressOnFinally");
            }
        });
    }

    /**
     * Shared handler for every form control. Each click except the navigation entry marks the form
     * as changed by showing the save button. The switch then keeps paired radio buttons exclusive
     * by setting both states explicitly.
     */
    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (R.id.rl_navi_set != view.getId())
                showSaveButton();

            switch (view.getId()) {
                case R.id.rb_plan:
                    rb_straight.setChecked(false);
                    rb_plan.setChecked(true);
                    break;
                case R.id.rb_straight:
                    rb_straight.setChecked(true);
                    rb_plan.setChecked(false);
                    break;
                // The check box has already toggled when the click arrives, so these reads are its
                // new state. If the user clears the last box it is re-checked, but initReceiptType
                // receives false and false, matches no branch and leaves LISTER_ORDER_TYPE as it
                // was. This case never changes the booking time row.
                case R.id.rb_lietening_real_time:
                    boolean isl_real_time = rb_lietening_real_time.isChecked();
                    boolean isl_order = rb_lietening_order.isChecked();
                    //设置不能全不选
                    if (!isl_order && !isl_real_time) {
                        rb_lietening_real_time.setChecked(true);
                    }

                    initReceiptType(isl_real_time, isl_order);
                    break;
                case R.id.rb_lietening_order:
                    // Same rule for the booked box. Here the booking time row also follows the
                    // booked box, and when the last box is re-checked the row keeps its current
                    // visibility.
                    isl_real_time = rb_lietening_real_time.isChecked();
                    isl_order = rb_lietening_order.isChecked();
                    //设置不能全不选
                    if (!isl_real_time && !isl_order) {
                        rb_lietening_order.setChecked(true);
                    } else if (isl_order) {
                        rl_lister_order_time.setVisibility(View.VISIBLE);
                    } else {
                        rl_lister_order_time.setVisibility(View.GONE);
                    }

                    initReceiptType(isl_real_time, isl_order);
                    break;
                case R.id.rb_screen_open:
                    rb_screen_open.setChecked(true);
                    rb_screen_close.setChecked(false);
                    break;
                case R.id.rb_screen_close:
                    rb_screen_open.setChecked(false);
                    rb_screen_close.setChecked(true);
                    break;
                case R.id.rb_automatic_call_open:
                    rb_automatic_call_open.setChecked(true);
                    rb_automatic_call_close.setChecked(false);
                    break;
                case R.id.rb_automatic_call_close:
                    rb_automatic_call_open.setChecked(false);
                    rb_automatic_call_close.setChecked(true);
                    break;
                case R.id.rb_voice_open:
                    rb_voice_open.setChecked(true);
                    rb_voice_close.setChecked(false);
                    break;
                case R.id.rb_voice_close:
                    rb_voice_open.setChecked(false);
                    rb_voice_close.setChecked(true);
                    break;
                case R.id.rb_bg_voice_open:
                    rb_bg_voice_open.setChecked(true);
                    rb_bg_voice_close.setChecked(false);
                    break;

                case R.id.rb_bg_voice_close:
                    rb_bg_voice_open.setChecked(false);
                    rb_bg_voice_close.setChecked(true);
                    break;
                // The preset buttons select 1 to 5 km, and setBuddle_seekbar checks every button
                // up to the chosen one.
                case R.id.rb_distance_one:
                    setBuddle_seekbar(1);
                    break;
                case R.id.rb_distance_two:
                    setBuddle_seekbar(2);
                    break;
                case R.id.rb_distance_three:
                    setBuddle_seekbar(3);
                    break;
                case R.id.rb_distance_four:
                    setBuddle_seekbar(4);
                    break;
                case R.id.rb_distance_five:
                    setBuddle_seekbar(5);
                    break;
                case R.id.tv_custom_distance:
                    setCustomDistanceDialog();
                    break;
                case R.id.rl_lister_order_time:
                    showTimePickerDialog();
                    break;
                case R.id.rb_color_day:
                    rb_color_day.setChecked(true);
                    rb_color_night.setChecked(false);
                    break;
                case R.id.rb_color_night:
                    rb_color_day.setChecked(false);
                    rb_color_night.setChecked(true);
                    break;
                case R.id.tv_save:
                    // The progress dialog is closed in onResponse, and by OkCallBack on a failure.
                    MyUtils.showProgress(getActivity(), null);
                    // The request is built from the current controls. Distance is now_progress,
                    // type is 0 for real-time only, 1 for booked only and 2 for both, route is 2
                    // for plan and 1 for straight, and candela and voice are 1 when their open
                    // button is checked. For example, both boxes checked with plan mode and screen
                    // on gives type 2, route 2 and candela 1.
                    int distance = now_progress;
                    //获取接单类型
                    boolean listenRealTime = rb_lietening_real_time.isChecked();
                    boolean listenOrder = rb_lietening_order.isChecked();
                    int type = 0;
                    if (listenRealTime && !listenOrder) {
                        type = 0;
                    } else if (!listenRealTime && listenOrder) {
                        type = 1;
                    } else {
                        type = 2;
                    }
                    int route = rb_plan.isChecked() ? 2 : 1;
                    int candela = rb_screen_open.isChecked() ? 1 : 0;
                    int voice = rb_voice_open.isChecked() ? 1 : 0;
                    String voice_time_on = tv_lister_start.getText().toString();
                    String voice_time_off = tv_lister_end.getText().toString();
                    // The time labels are converted back to seconds since midnight, so 21:00 is
                    // sent as 75600.
                    String start = timeToSecond(voice_time_on);
                    String end = timeToSecond(voice_time_off);
                    // Automatic call and background voice are not part of the request. Each
                    // assignment first updates Constants, and its value is then written to shared
                    // preferences before the server answers.
                    SharePrefsUtil.setBoolean("automatic_call",
                            Constants.AUTOMATIC_CALL = rb_automatic_call_open.isChecked());

                    SharePrefsUtil.setBoolean("is_bg_open_voice",
                            Constants.isBgOpenVoice = rb_bg_voice_open.isChecked());

                    // The reply goes to okCallBack. The day/night choice is applied only there, so
                    // it takes effect only after a save returns ret 200 with data.
                    RequestManager
                            .getInstance()
                            .requestSaveReceiptSet(okCallBack, userToken, distance, type, start, end, route,
                                    candela, voice);
                    break;
                case R.id.rl_navi_set:
                    startActivity(new Intent(getActivity(), NaviSetActivity.class));
                    break;
            }
        }
    };

    /**
     * Start hour and minute from the first step of the time dialog are held here until the second
     * step writes both labels; every part is zero-padded to two digits.
     */
    private String startHour = "", startMinute = "", endHour = "", endMinute = "";
    /**
     * showTimePickerDialog resets this to true on each opening, so a dialog closed after the first
     * step starts again from the start time.
     */
    private Boolean isStartTime = true;//true 表示正在选择开始时间，false 表示正在选择结束时间

    /**
     * 提交保存数据回调
     */
    private OkCallBack okCallBack = new OkCallBack() {
        // On failure only the message is logged, and no setting or Constants value changes.
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "save_onFailure=" + e.getMessage());
        }

        // On ret 200 with data, the server's values replace the listening settings in Constants
        // and now_progress. The day/night choice from the radio buttons is then saved to the
        // color_type file and posted on EventBus together with the server data. Any other ret goes
        // to MyUtils.checkRet, and the server message is shown in both cases.
        @Override
        public void onResponse(int id, String response) {
            Log.e(tag, "save_onResponse=" + response);
            // The progress is closed before parsing, so it is gone even if a later step throws.
            MyUtils.dismissProgress();
            //获取DataBean
            Gson gson = new Gson();
            // getRet is read without a null check.
            SaveReceiptBean receiptBean = gson.fromJson(response, new TypeToken<SaveReceiptBean>() {
            }.getType());
            if (receiptBean.getRet() == 200) {
                SaveReceiptBean.DataBean dataBean = receiptBean.getData();
                if (dataBean != null) {
                    int ranges = dataBean.getRanges();
                    int type = dataBean.getPreference();
                    int start = dataBean.getYy_time_on();
                    int end = dataBean.getYy_time_off();
                    // Pattern, candela and voice arrive as strings, so a non-numeric value makes
                    // Integer.parseInt throw NumberFormatException.
                    int route = Integer.parseInt(dataBean.getPattern());
                    int candela = Integer.parseInt(dataBean.getCandela());
                    int voice = Integer.parseInt(dataBean.getVoice());
                    //赋值给全局变量
                    Constants.LISTER_ORDER_DISTANCE = ranges;
                    Constants.LISTER_ORDER_TYPE = type;
                    // Route 1 means straight mode, matching the 1 sent for rb_straight; any other
                    // route value selects plan mode.
                    Constants.WAY_TYPE_IS_LINE = (route == 1) ? true : false;
                    Constants.IS_SCREENT_LIGHT = (candela == 1) ? true : false;
                    Constants.isOpenVoice = (voice == 1) ? true : false;
                    Constants.LISTER_ORDER_START_TIME = start;
                    Constants.LISTER_ORDER_END_TIME = end;
                    // Keeping now_progress equal to the server range means a later
                    // setBuddle_seekbar call with that same range is skipped.
                    now_progress = ranges;
                    // Night mode comes from the local radio buttons, not from the server data. The
                    // bean is written to file so the choice persists, and then posted so
                    // subscribers can recolor.
                    ChangeClorBean clorBean = new ChangeClorBean();
                    clorBean.setIsNinght(rb_color_night.isChecked());
                    Constants.isNinghtColor = rb_color_night.isChecked();
                    //保存最后状态
                    SerializeUtils.writeToFile("color_type", clorBean);
                    //发送颜色模式改变通知
                    EventBus.getDefault().post(clorBean);
                    EventBus.getDefault().post(dataBean);
                }
            } else {
                MyUtils.checkRet(getActivity(), receiptBean.getRet());
            }
            MyUtils.showErrorMsg(receiptBean.getMsg());
        }

    };

    /**
     * 根据返回值不同，设置UI
     *
     * @param progress 滑动控件的刻度
     */
    private void setBuddle_seekbar(int progress) {
        // Shows a range of progress kilometres: the buttons up to progress are checked, the label
        // shows the number followed by 公里, and LISTER_ORDER_DISTANCE is set. Above 5, all five
        // buttons are checked and the exact number is shown, so 8 gives the label 8公里. A value of
        // 0 or below also takes the last branch. Nothing happens when progress equals
        // now_progress.
        if (progress != now_progress) {
            if (progress == 1) {
                rb_distance_one.setChecked(true);
                rb_distance_two.setChecked(false);
                rb_distance_three.setChecked(false);
                rb_distance_four.setChecked(false);
                rb_distance_five.setChecked(false);
                tv_distance_kilometre.setText("1公里");
                Constants.LISTER_ORDER_DISTANCE = 1;
            } else if (progress == 2) {
                rb_distance_one.setChecked(true);
                rb_distance_two.setChecked(true);
                rb_distance_three.setChecked(false);
                rb_distance_four.setChecked(false);
                rb_distance_five.setChecked(false);
                tv_distance_kilometre.setText("2公里");
                Constants.LISTER_ORDER_DISTANCE = 2;
            } else if (progress == 3) {
                rb_distance_one.setChecked(true);
                rb_distance_two.setChecked(true);
                rb_distance_three.setChecked(true);
                rb_distance_four.setChecked(false);
                rb_distance_five.setChecked(false);
                tv_distance_kilometre.setText("3公里");
                Constants.LISTER_ORDER_DISTANCE = 3;
            } else if (progress == 4) {
                rb_distance_one.setChecked(true);
                rb_distance_two.setChecked(true);
                rb_distance_three.setChecked(true);
                rb_distance_four.setChecked(true);
                rb_distance_five.setChecked(false);
                tv_distance_kilometre.setText("4公里");
                Constants.LISTER_ORDER_DISTANCE = 4;
            } else if (progress == 5) {
                rb_distance_one.setChecked(true);
                rb_distance_two.setChecked(true);
                rb_distance_three.setChecked(true);
                rb_distance_four.setChecked(true);
                rb_distance_five.setChecked(true);
                tv_distance_kilometre.setText("5公里");
                Constants.LISTER_ORDER_DISTANCE = 5;
            } else {
                rb_distance_one.setChecked(true);
                rb_distance_two.setChecked(true);
                rb_distance_three.setChecked(true);
                rb_distance_four.setChecked(true);
                rb_distance_five.setChecked(true);
                tv_distance_kilometre.setText(progress + "公里");
                Constants.LISTER_ORDER_DISTANCE = progress;
            }
            //调用UI更新
            if (progress <= 5) {
                // The bar receives the value itself up to 5 and 6 for anything larger, so one
                // position stands for every custom range.
                buddle_seekbar.setProgress(progress);
            } else {
                buddle_seekbar.setProgress(6);
            }
            // Recorded last, so a lift on 3 right after pressing the button for 3 is skipped by
            // the guard at the top.
            now_progress = progress;
        }
    }

    /**
     * 设置接单类型
     *
     * @param isl_real_time 是否监听实时订单
     * @param isl_order     是否监听预约订单
     */
    private void initReceiptType(Boolean isl_real_time, Boolean isl_order) {
        // Maps the two check box states to LISTER_ORDER_TYPE: both gives 2, real-time only gives 0
        // and booked only gives 1. With both false no branch matches and the value is kept, which
        // the click handler relies on when it re-checks the last box.
        if (isl_real_time && isl_order) {
            Constants.LISTER_ORDER_TYPE = 2;
        } else if (isl_real_time && !isl_order) {
            Constants.LISTER_ORDER_TYPE = 0;
        } else if (!isl_real_time && isl_order) {
            Constants.LISTER_ORDER_TYPE = 1;
        }
    }

    /**
     * 自定义接单范围弹框
     */
    private void setCustomDistanceDialog() {
        // Opens the dialog for a range outside the presets. The dialog is shown before its window
        // is sized to full width and content height, centered.
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Light_Dialog);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.dialog_edit_distance, null);
        dialog.setContentView(view);
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        View tv_cancel = dialog.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView tv_confirm = (TextView) dialog.findViewById(R.id.tv_confirm);
        final EditText edit_distance = (EditText) dialog.findViewById(R.id.edit_distance);
        // The hint divides TRAVEL_MAX_RECEIPT_RANGE by 1000 with integer division, so the limit is
        // stated in whole kilometres. The text watcher below compares typed kilometres times 1000
        // with the same limit.
        edit_distance.setHint(String.format("最大听单范围为%s公里", Constants.TRAVEL_MAX_RECEIPT_RANGE / 1000));
        edit_distance.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Typed digits whose value times 1000 exceeds the limit clear the field at once.
                // With a limit of 10000, typing 12 gives 12000 and empties the field, while 10 is
                // kept. An empty field or text with non-digits is left alone here.
                if (edit_distance.getText().length() > 0 && TextUtils.isDigitsOnly(edit_distance.getText())
                        && Integer.parseInt(edit_distance.getText()
                        .toString()) * 1000 > Constants.TRAVEL_MAX_RECEIPT_RANGE) {
                    edit_distance.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm with empty text does nothing and keeps the dialog open. Otherwise the
                // label, all five buttons and a seek bar pinned at 6 are set directly rather than
                // through setBuddle_seekbar, so even a number from 1 to 5 is shown in this custom
                // form. Integer.parseInt throws on text it cannot parse.
                String distance = edit_distance.getText().toString();
                if (distance != null && distance.length() > 0) {
                    tv_distance_kilometre.setText(distance + "公里");
                    //修改seekbar
                    buddle_seekbar.setProgress(6);
                    rb_distance_one.setChecked(true);
                    rb_distance_two.setChecked(true);
                    rb_distance_three.setChecked(true);
                    rb_distance_four.setChecked(true);
                    rb_distance_five.setChecked(true);
                    dialog.dismiss();
                    //赋值给全局变量
                    now_progress = Integer.parseInt(distance);
                    Constants.LISTER_ORDER_DISTANCE = Integer.parseInt(distance);
                }
            }
        });
    }


    /**
     * 显示时间选择
     */
    private void showTimePickerDialog() {
        // A two-step picker in one dialog. The first confirm records the start time and resets the
        // picker for the end time; the second records the end time, writes both labels and closes
        // the dialog. Cancelling after the first step changes no label.
        // setCanceledOnTouchOutside(false) stops outside touches from closing it.
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Light_Dialog);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.layout_time_picker_dialog, null);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        // TimePicker.setHour, setMinute, getHour and getMinute exist from API level 23. The picker
        // opens at 09:00 in 24-hour form, and at 21:00 for the end time.
        final TimePicker time_picker = (TimePicker) view.findViewById(R.id.time_picker);
        time_picker.setIs24HourView(true);
        time_picker.setHour(9);
        time_picker.setMinute(0);
        final TextView tv_time_title = (TextView) view.findViewById(R.id.tv_time_title);
        final TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        final TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        isStartTime = true;

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int hour = time_picker.getHour();
                int minute = time_picker.getMinute();
                if (isStartTime) {
                    tv_time_title.setText("结束时间");
                    tv_confirm.setText("确认");
                    time_picker.setHour(21);
                    time_picker.setMinute(0);
                    // Hours and minutes below 10 get a leading zero, so 9:05 becomes 09 and 05 and
                    // is shown as 09:05, the HH:mm form that timeToSecond splits on the colon.
                    if (hour >= 10) {
                        startHour = hour + "";
                    } else {
                        startHour = "0" + hour;
                    }
                    if (minute >= 10) {
                        startMinute = minute + "";
                    } else {
                        startMinute = "0" + minute;
                    }
                    isStartTime = false;
                } else {
                    if (hour >= 10) {
                        endHour = hour + "";
                    } else {
                        endHour = "0" + hour;
                    }
                    if (minute >= 10) {
                        endMinute = minute + "";
                    } else {
                        endMinute = "0" + minute;
                    }
                    // The labels change only here and always together, so both come from the same
                    // dialog.
                    tv_lister_start.setText(startHour + ":" + startMinute);
                    tv_lister_end.setText(endHour + ":" + endMinute);
                    if (dialog != null)
                        dialog.dismiss();
                }
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
    }

    /**
     * 设置保存按钮隐藏，显示
     */
    private void showSaveButton() {
        // Reveals the save button on the first change only; later calls find it visible and do
        // nothing. After 500 ms the scroll view scrolls down by its own height.
        if (tv_save.getVisibility() != View.VISIBLE) {
            tv_save.setVisibility(View.VISIBLE);
            // Handler() without a looper binds to the calling thread's looper. Its callers here
            // are click and seek bar touch callbacks.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, scrollView.getHeight());
                }
            }, 500);
        }
    }

    /**
     * 初始化时间
     *
     * @param time 秒数
     * @return 格式化时间
     */
    private String initTime(final int time) {
        // Converts seconds since midnight into HH:mm, dropping leftover seconds. For 34200, the
        // hour is 9 with 1800 left, and 1800 / 60 = 30 gives 09:30. A value of 1800 alone takes
        // the under-one-hour branch and gives 00:30. For 3630 the remainder is 30, below 60, so
        // minutes are 0 and the result is 01:00.
        int start_hour = 0;
        //余数
        int start_minute = (time % 3600);
        if (time >= 3600) {
            start_hour = time / 3600;
            if (start_minute != 0 && start_minute >= 60) {
                start_minute = start_minute / 60;
            } else {
                start_minute = 0;
            }
        } else {
            start_minute = start_minute / 60;
        }
        String start_h = "";
        // Every part below 10 gets a leading zero, and hours of 24 or more are printed as they
        // are, so 90000 gives 25:00.
        if (start_hour < 10) {
            start_h = "0" + start_hour;
        } else {
            start_h = start_hour + "";
        }
        String start_m = "";
        if (start_minute < 10) {
            start_m = "0" + start_minute;
        } else {
            start_m = start_minute + "";
        }
        return start_h + ":" + start_m;
    }

    /**
     * 时间转秒
     *
     * @param time 时间格式：00：00
     * @return 秒
     */
    private String timeToSecond(String time) {
        // Reverses initTime for HH:mm text: 09:30 gives 9 * 3600 + 30 * 60 = 34200, returned as a
        // String for the request. Text without a colon makes values[1] throw
        // ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
        // Seconds are never added, so initTime of the result reproduces the label.
        String[] values = time.split(":");
        String hour = values[0];
        String minute = values[1];
        //获取秒
        int currentTime = Integer.parseInt(hour) * 60 * 60 + Integer.parseInt(minute) * 60;
        return "" + currentTime;
    }
}
