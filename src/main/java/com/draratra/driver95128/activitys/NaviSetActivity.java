/*
 * Shows and edits the driver's route preferences and voice broadcast mode. On start it reads the
 * saved user's token, fetches the current settings from the server, and paints four route tiles
 * and three voice radio buttons from them. Each tile's on/off state is held only by the visibility
 * of its check-mark image. The open/close helpers keep "priority high speed" exclusive of "avoid
 * charges" and "no low speed". Any edit reveals the save button, and a successful save updates the
 * shared Constants flags, posts the new data on EventBus and closes the screen.
 */
package com.draratra.driver95128.activitys;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.NaviSetBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * @description : 导航设置
 */
public class NaviSetActivity extends BaseActivity {

    private TextView title_left, tv_save, tv_wall, tv_low_speed, tv_charge, tv_hight_speed;
    private RelativeLayout rl_error_layout, rl_low_speed, rl_wall, rl_hight_speed, rl_charge;
    /**
     * The *_checked images are the tiles' only on/off state: the tile click handler and
     * saveNaviSet read their visibility rather than a separate flag, so any code that shows or
     * hides them changes what gets saved.
     */
    private ImageView iv_wall_checked, iv_wall, iv_charge_checked, iv_charge, iv_hight_checked;
    private ImageView iv_hight_speed, iv_low_checked, iv_low_speed;
    private RadioButton rb_voice_detailed, rb_voice_concise, rb_voice_close;
    private ImageView iv_voice_detailed, iv_voice_concise, iv_voice_close;
    /**
     * Set in initView from the saved user, then sent with both the fetch and the save requests.
     */
    private String userToken;
    /** 初始化数据是否成功 */
    private Boolean isInitSuccess = false;
    /**
     * Handles the settings fetch started by initData. A ret of 200 copies the values into
     * Constants and onto the screen; any other ret, or a failed request, shows the error layout,
     * which retries the fetch when tapped.
     */
    private OkCallBack naviCallBack = new OkCallBack() {
        @Override
        public void onResponse(int statusCode, String result) {
            MyUtils.dismissProgress();
            Log.e(tag, "getNaviSet-result=" + result);
            Gson gson = new Gson();
            NaviSetBean bean = gson.fromJson(result, new TypeToken<NaviSetBean>(){}.getType());
            if (bean.getRet() == 200){
                NaviSetBean.DataBean data = bean.getData();
                int evade_congestion = data.getEvade_congestion();
                int avoid_charges = data.getAvoid_charges();
                int no_high_speed = data.getNo_high_speed();
                int priority_high_speed = data.getPriority_high_speed();
                int broadcast = data.getBroadcast();
                // Constants take the raw server flags (any non-zero value means on), even where
                // the tile helpers below then display a different combination.
                Constants.isWall = evade_congestion != 0;
                Constants.isCharge = avoid_charges != 0;
                Constants.isLowSpeed = no_high_speed != 0;
                Constants.isHightSpeed = priority_high_speed != 0;
                Constants.naviVoiceType = broadcast;
                // Voice codes map 0 to close, 1 to concise and 2 to detailed; any other value
                // leaves the radio buttons and their indicator images as they were.
                if (Constants.naviVoiceType == 0){
                    rb_voice_detailed.setChecked(false);
                    rb_voice_concise.setChecked(false);
                    rb_voice_close.setChecked(true);
                    iv_voice_detailed.setVisibility(View.GONE);
                    iv_voice_concise.setVisibility(View.GONE);
                    iv_voice_close.setVisibility(View.VISIBLE);
                }
                if (Constants.naviVoiceType == 1){
                    rb_voice_detailed.setChecked(false);
                    rb_voice_concise.setChecked(true);
                    rb_voice_close.setChecked(false);
                    iv_voice_detailed.setVisibility(View.GONE);
                    iv_voice_concise.setVisibility(View.VISIBLE);
                    iv_voice_close.setVisibility(View.GONE);
                }
                if (Constants.naviVoiceType == 2){
                    rb_voice_detailed.setChecked(true);
                    rb_voice_concise.setChecked(false);
                    rb_voice_close.setChecked(false);
                    iv_voice_detailed.setVisibility(View.VISIBLE);
                    iv_voice_concise.setVisibility(View.GONE);
                    iv_voice_close.setVisibility(View.GONE);
                }
                // Tiles are applied in this order, so exclusivity resolves toward the later ones.
                // For example, flags 1,0,1,1 turn on wall, turn off charge, turn on low speed
                // (which closes high speed), then turn on high speed (which closes charge and low
                // speed). The screen ends with wall and high speed on, while Constants.isLowSpeed
                // stays true.
                if (Constants.isWall){
                    openWall();
                }else {
                    closeWall();
                }
                if (Constants.isCharge){
                    openCharge();
                }else {
                    closeCharge();
                }
                if (Constants.isLowSpeed){
                    openLowSpeed();
                }else {
                    closeLowSpeed();
                }
                if (Constants.isHightSpeed){
                    openHightSpeed();
                }else {
                    closeHightSpeed();
                }
                // Set only after the screen is filled. If the checked-change listener is already
                // registered, the setChecked calls above reach it while this is still false, so
                // loading alone does not reveal the save button.
                isInitSuccess = true;
                rl_error_layout.setVisibility(View.GONE);
            }else {
                // The ret code goes on to MyUtils.checkRet after the server message is shown.
                rl_error_layout.setVisibility(View.VISIBLE);
                MyUtils.showErrorMsg(bean.getMsg());
                MyUtils.checkRet(NaviSetActivity.this,bean.getRet());
            }
        }

        @Override
        public void onFailure(Call call, Exception e, int id) {
            // No bean exists here, so only the retry layout is shown.
            rl_error_layout.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Handles back, save and retry taps. Back removes this activity through MyActivityManager
     * without saving.
     */
    private MyNoDoubleClickListener noDoubleClickListener = new MyNoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()){
                case R.id.title_left:
                    MyActivityManager.getInstance().removeActivity(NaviSetActivity.this);
                    break;
                case R.id.tv_save://保存
                    saveNaviSet();
                    break;
                // Retry reruns the whole fetch, including the progress dialog, and the response
                // repaints every tile and voice option.
                case R.id.rl_error_layout:
                    initData();
                    break;
            }
        }
    };
    /**
     * Toggles a route tile by its current check-mark visibility. Opening a tile may also close
     * others through the exclusivity rules in the open helpers.
     */
    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.rl_wall:
                    if (iv_wall_checked.getVisibility() == View.VISIBLE){
                        closeWall();
                    }else {
                        openWall();
                    }
                    break;
                case R.id.rl_charge:
                    if (iv_charge_checked.getVisibility() == View.VISIBLE){
                        closeCharge();
                    }else {
                        openCharge();
                    }
                    break;
                case R.id.rl_low_speed:
                    if (iv_low_checked.getVisibility() == View.VISIBLE){
                        closeLowSpeed();
                    }else {
                        openLowSpeed();
                    }
                    break;
                case R.id.rl_hight_speed:
                    if (iv_hight_checked.getVisibility() == View.VISIBLE){
                        closeHightSpeed();
                    }else {
                        openHightSpeed();
                    }
                    break;
            }
            // Runs for every tile tap. Unlike the voice listener, this does not check
            // isInitSuccess, so tapping a tile before the fetch succeeds also reveals save.
            tv_save.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Keeps the three voice buttons mutually exclusive by hand: the newly checked button unchecks
     * the other two and shows only its own indicator image. The resulting unchecked events arrive
     * with isChecked false and are ignored, so the cascade stops after one level.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked){
                switch (buttonView.getId()){
                    case R.id.rb_voice_detailed://详尽播报
                        rb_voice_concise.setChecked(false);
                        rb_voice_close.setChecked(false);
                        iv_voice_detailed.setVisibility(View.VISIBLE);
                        iv_voice_concise.setVisibility(View.GONE);
                        iv_voice_close.setVisibility(View.GONE);
                        break;
                    case R.id.rb_voice_concise://简洁播报
                        rb_voice_detailed.setChecked(false);
                        rb_voice_close.setChecked(false);
                        iv_voice_detailed.setVisibility(View.GONE);
                        iv_voice_concise.setVisibility(View.VISIBLE);
                        iv_voice_close.setVisibility(View.GONE);
                        break;
                    case R.id.rb_voice_close://关闭声音
                        rb_voice_detailed.setChecked(false);
                        rb_voice_concise.setChecked(false);
                        iv_voice_detailed.setVisibility(View.GONE);
                        iv_voice_concise.setVisibility(View.GONE);
                        iv_voice_close.setVisibility(View.VISIBLE);
                        break;
                }
                // Save appears only for changes made after a successful load, and only on the
                // checking event.
                if (isInitSuccess){
                    tv_save.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    /**
     * Declared after the callbacks that log with it. They only read it when a response arrives,
     * and field initialisation has finished by then.
     */
    private String tag = "NaviSetActivity";
    /**
     * Handles the reply to saveNaviSet. On ret 200 it stores the saved values in Constants,
     * broadcasts them and leaves the screen; on any other ret the screen stays open with the
     * user's edits intact.
     */
    private OkCallBack okCallBack = new OkCallBack() {
        @Override
        public void onResponse(int statusCode, String result) {
            Log.e(tag, "result=" + result);
            MyUtils.dismissProgress();
            Gson gson = new Gson();
            NaviSetBean bean = gson.fromJson(result, new TypeToken<NaviSetBean>(){}.getType());
            // The server message is shown for success and failure alike.
            MyUtils.showErrorMsg(bean.getMsg());
            if (bean.getRet() == 200){
                NaviSetBean.DataBean data = bean.getData();
                int evade_congestion = data.getEvade_congestion();
                int avoid_charges = data.getAvoid_charges();
                int no_high_speed = data.getNo_high_speed();
                int priority_high_speed = data.getPriority_high_speed();
                int broadcast = data.getBroadcast();
                Constants.isWall = evade_congestion != 0;
                Constants.isCharge = avoid_charges != 0;
                Constants.isLowSpeed = no_high_speed != 0;
                Constants.isHightSpeed = priority_high_speed != 0;
                Constants.naviVoiceType = broadcast;
                // The DataBean is posted before the activity is removed, so subscribers elsewhere
                // see the new settings as this screen closes.
                EventBus.getDefault().post(bean.getData());
                MyActivityManager.getInstance().removeActivity(NaviSetActivity.this);
            }else {
                MyUtils.checkRet(NaviSetActivity.this,bean.getRet());
            }
        }

        @Override
        public void onFailure(Call call, Exception e, int id) {

        }
    };

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_navi_set);
        title_left = (TextView) findViewById(R.id.title_left);
        rl_wall = (RelativeLayout) findViewById(R.id.rl_wall);
        iv_wall_checked = (ImageView) findViewById(R.id.iv_wall_checked);
        iv_wall = (ImageView) findViewById(R.id.iv_wall);
        tv_wall = (TextView) findViewById(R.id.tv_wall);
        rl_charge = (RelativeLayout) findViewById(R.id.rl_charge);
        iv_charge_checked = (ImageView) findViewById(R.id.iv_charge_checked);
        iv_charge = (ImageView) findViewById(R.id.iv_charge);
        tv_charge = (TextView) findViewById(R.id.tv_charge);
        rl_low_speed = (RelativeLayout) findViewById(R.id.rl_low_speed);
        iv_low_checked = (ImageView) findViewById(R.id.iv_low_checked);
        iv_low_speed = (ImageView) findViewById(R.id.iv_low_speed);
        tv_low_speed = (TextView) findViewById(R.id.tv_low_speed);
        rl_hight_speed = (RelativeLayout) findViewById(R.id.rl_hight_speed);
        iv_hight_checked = (ImageView) findViewById(R.id.iv_hight_checked);
        iv_hight_speed = (ImageView) findViewById(R.id.iv_hight_speed);
        tv_hight_speed = (TextView) findViewById(R.id.tv_hight_speed);
        rb_voice_detailed = (RadioButton) findViewById(R.id.rb_voice_detailed);
        iv_voice_detailed = (ImageView) findViewById(R.id.iv_voice_detailed);
        rb_voice_concise = (RadioButton) findViewById(R.id.rb_voice_concise);
        iv_voice_concise = (ImageView) findViewById(R.id.iv_voice_concise);
        rb_voice_close = (RadioButton) findViewById(R.id.rb_voice_close);
        iv_voice_close = (ImageView) findViewById(R.id.iv_voice_close);
        tv_save = (TextView) findViewById(R.id.tv_save);
        rl_error_layout = (RelativeLayout) findViewById(R.id.rl_error_layout);

        // Without a saved user there is no token for the requests, so the screen sends the user to
        // login and removes itself instead of fetching.
        Object user = SerializeUtils.readServiceListFromFile("user_bean");
        if (user != null){
            userToken = ((UserBean) user).getToken();
            initData();
        }else {
            startActivity(new Intent(this, LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(NaviSetActivity.this);
        }

    }
    private void initData() {

        // The progress dialog is closed in naviCallBack.onResponse, and by OkCallBack before
        // onFailure, which also shows the error layout.
        MyUtils.showProgress(this, null);
        //查询导航设置
        RequestManager.getInstance().requestGetNaviSet(naviCallBack, userToken);

    }

    @Override
    protected void initClick() {
        // Back, save and retry go through the no-double-click listener, while the four tiles use
        // the plain click listener.
        title_left.setOnClickListener(noDoubleClickListener);
        rb_voice_detailed.setOnCheckedChangeListener(onCheckedChangeListener);
        rb_voice_concise.setOnCheckedChangeListener(onCheckedChangeListener);
        rb_voice_close.setOnCheckedChangeListener(onCheckedChangeListener);
        tv_save.setOnClickListener(noDoubleClickListener);
        rl_wall.setOnClickListener(onclick);
        rl_charge.setOnClickListener(onclick);
        rl_low_speed.setOnClickListener(onclick);
        rl_hight_speed.setOnClickListener(onclick);
        rl_error_layout.setOnClickListener(noDoubleClickListener);
    }

    /** 开启避开拥堵 */
    private void openWall() {
        // Avoid congestion is independent of the other tiles; opening or closing it only restyles
        // its own tile.
        rl_wall.setBackgroundResource(R.drawable.shape_navi_set_checked);
        iv_wall_checked.setVisibility(View.VISIBLE);
        iv_wall.setImageResource(R.mipmap.icon_wall);
        tv_wall.setTextColor(getResources().getColor(R.color.white));
    }

    /** 关闭避开拥堵 */
    private void closeWall() {
        rl_wall.setBackgroundResource(R.drawable.shape_navi_set_unchecked);
        iv_wall_checked.setVisibility(View.GONE);
        iv_wall.setImageResource(R.mipmap.icon_wall_unchecned);
        tv_wall.setTextColor(getResources().getColor(R.color.main_title_color));
    }

    /** 避免收费 */
    private void openCharge() {
        rl_charge.setBackgroundResource(R.drawable.shape_navi_set_checked);
        iv_charge_checked.setVisibility(View.VISIBLE);
        iv_charge.setImageResource(R.mipmap.icon_charge_checked);
        tv_charge.setTextColor(getResources().getColor(R.color.white));
        // Avoid charges and priority high speed cannot both be on, so turning this on forces high
        // speed off.
        closeHightSpeed();
    }

    /** 关闭避免收费 */
    private void closeCharge() {
        rl_charge.setBackgroundResource(R.drawable.shape_navi_set_unchecked);
        iv_charge_checked.setVisibility(View.GONE);
        iv_charge.setImageResource(R.mipmap.icon_charge_unchecked);
        tv_charge.setTextColor(getResources().getColor(R.color.main_title_color));
    }

    /** 不走低速*/
    private void openLowSpeed() {
        rl_low_speed.setBackgroundResource(R.drawable.shape_navi_set_checked);
        iv_low_checked.setVisibility(View.VISIBLE);
        iv_low_speed.setImageResource(R.mipmap.icon_low_speed_checked);
        tv_low_speed.setTextColor(getResources().getColor(R.color.white));
        // No low speed also excludes priority high speed.
        closeHightSpeed();
    }

    /** 关闭不走低速 */
    private void closeLowSpeed() {
        rl_low_speed.setBackgroundResource(R.drawable.shape_navi_set_unchecked);
        iv_low_checked.setVisibility(View.GONE);
        iv_low_speed.setImageResource(R.mipmap.icon_low_speed_unchecked);
        tv_low_speed.setTextColor(getResources().getColor(R.color.main_title_color));
    }

    /** 优先高速*/
    private void openHightSpeed() {
        rl_hight_speed.setBackgroundResource(R.drawable.shape_navi_set_checked);
        iv_hight_checked.setVisibility(View.VISIBLE);
        iv_hight_speed.setImageResource(R.mipmap.icon_hight_speed_checked);
        tv_hight_speed.setTextColor(getResources().getColor(R.color.white));
        // Turning high speed on clears both conflicting tiles. The close helpers never call an
        // open helper, so these calls cannot recurse back here.
        closeCharge();
        closeLowSpeed();
    }

    /** 关闭优先高速 */
    private void closeHightSpeed() {
        rl_hight_speed.setBackgroundResource(R.drawable.shape_navi_set_unchecked);
        iv_hight_checked.setVisibility(View.GONE);
        iv_hight_speed.setImageResource(R.mipmap.icon_hight_speed_unchecked);
        tv_hight_speed.setTextColor(getResources().getColor(R.color.main_title_color));
    }

    /**
     * 保存导航界面设置
     */
    private void saveNaviSet() {
        // Starts at 1 (concise), which is also what is sent if no voice button is checked. The
        // checks run in order, so if several buttons were somehow checked, the later one wins,
        // with close overriding the others.
        int naviType = 1;
        if (rb_voice_detailed.isChecked()){
            naviType = 2;
        }
        if (rb_voice_concise.isChecked()){
            naviType = 1;
        }
        if (rb_voice_close.isChecked()){
            naviType = 0;
        }
        Log.e(tag, "naviType=" + naviType);
        MyUtils.showProgress(NaviSetActivity.this,null);
        // The four booleans are the check-mark visibilities in the order wall, charge, low speed,
        // high speed. They reflect exactly what the tiles show after the exclusivity rules, not
        // the values last stored in Constants.
        RequestManager.getInstance().requestSetNavi(okCallBack,userToken,
                iv_wall_checked.getVisibility() == View.VISIBLE,
                iv_charge_checked.getVisibility() == View.VISIBLE,
                iv_low_checked.getVisibility() == View.VISIBLE,
                iv_hight_checked.getVisibility() == View.VISIBLE,
                naviType);

    }

}
