/*
 * Runs the launch screen. It restores a saved night-colour flag, then reads saved app info from
 * disk off the main thread to choose between a first-launch privacy consent dialog and a splash
 * that shows either a banner of unexpired ad images or a default layout. On the splash path it
 * checks the saved user's token over the network, and only after that check, or after finding no
 * saved user, starts a countdown whose end or a skip tap calls startActivity. startActivity picks
 * login, recruitment, examination or the main screen from isOverdue, loginState and userToken,
 * which background and callback code write before the countdown reads them, and a counter lets it
 * navigate at most once. A three-page guide pager with permission cards, a permission dialog and a
 * reflective pager-speed helper live here too.
 */
package com.draratra.driver95128.login_moudle;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.zentenia.common.ActivityMgr;
import com.zentenia.util.SharePrefsUtil;
import com.zentenia.util.TaskExecutors;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MainActivity;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.activitys.ExamineActivity;
import com.draratra.driver95128.adapters.SplashAdatper;
import com.draratra.driver95128.beans.AdDateBean;
import com.draratra.driver95128.beans.AppInfoBean;
import com.draratra.driver95128.beans.ChangeClorBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.fragments.PrivacyDialog;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.ControlScrollViewPager;
import com.draratra.driver95128.utils.FixedSpeedScroller;
import com.draratra.driver95128.utils.GlideImageNoRadiusLoader;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;
import com.draratra.driver95128.utils.TimeUtil;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * Root containers; each show method makes one of them visible and hides the other two.
     */
    private RelativeLayout rl_default_layout, rl_advertis_layout, rl_guidance;
    private Banner banner;
    /**
     * Built on the disk-IO thread from the ad entries that pass the time check, then read on the
     * UI thread in the posted Runnable.
     */
    private List<String> mImageList;
    private TextView time_skip;
    private ImageView bottom_img;
    private ControlScrollViewPager splash_viewpager;
    private List<View> mViewList;
    private RadioButton rb_dot_one, rb_dot_two, rb_dot_three;
    private AppInfoBean appInfoBean;
    /**
     * Starts true, so when no "app_info" object is saved the privacy dialog path is taken.
     */
    private Boolean isFirtOpen = true;
    private String tag = "SplashActivity";
    /**
     * Stays 0 unless a saved user is found; on the consent path, with isOverdue still false,
     * startActivity takes case 0 and opens LoginActivity with a null token extra.
     */
    private int loginState;
    private String  userToken;
    /**
     * Starts false. It is set true by a failed or rejected token check, by a missing saved user,
     * or by the phone-permission result, and any of these sends startActivity to LoginActivity.
     */
    private Boolean  isOverdue = false;
    /**
     * Both callbacks post countDown to the UI thread, because the timer touches views and its
     * handler needs a looper; a failed request also counts down and then routes to login.
     */
    private  OkCallBack checkToken = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int tag) {
            Log.e(SplashActivity.this.tag,"checkToken_fail"+e.getMessage());
            isOverdue = true;
            Log.e(SplashActivity.this.tag,"checkToken_failed");
            runOnUiThread(() -> countDown());
        }

        @Override
        public void onResponse(int tag, String result) {
            Log.e(SplashActivity.this.tag,"checkToken_sucess="+result);
            try {
                // A missing "ret" or a non-JSON body throws here and is only printed, which leaves
                // isOverdue unchanged; the countdown below still starts.
                int ret = new JSONObject(result).getInt("ret");
                if(ret == 200){
                    Log.e(SplashActivity.this.tag,"checkToken_sucess=未过期");
                    isOverdue = false;
                }else {
                    // Any code other than 200 is handed, with the top activity from ActivityMgr,
                    // to MyUtils.checkRet before the token is treated as expired.
                    MyUtils.checkRet(ActivityMgr.getInstance().getLastActivity(),ret);
                    Log.e(SplashActivity.this.tag,"checkToken_sucess=过期");
                    isOverdue = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            runOnUiThread(() -> countDown());

        }
    };

    /**
     * -1 means no ad display time was read; countDown then falls back to
     * Constants.SPLASH_DOWN_TIME.
     */
    private int displayCountDownTime = -1;

    private ViewPager.OnPageChangeListener pagerLister = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Dots fill cumulatively, so page index 1 checks the first two; any position past 2
            // leaves them as they are.
            switch (position) {
                case 0:
                    rb_dot_one.setChecked(true);
                    rb_dot_two.setChecked(false);
                    rb_dot_three.setChecked(false);
                    break;
                case 1:
                    rb_dot_one.setChecked(true);
                    rb_dot_two.setChecked(true);
                    rb_dot_three.setChecked(false);
                    break;
                case 2:
                    rb_dot_one.setChecked(true);
                    rb_dot_two.setChecked(true);
                    rb_dot_three.setChecked(true);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.transparent));
        QMUIStatusBarHelper.setStatusBarDarkMode(this);
        // Registered so that removeActivity in startActivity and removeALLActivity in the
        // permission dialog can act on this screen.
        MyActivityManager.getInstance().addActivity(SplashActivity.this);
        setContentView(R.layout.activity_splash);
        // onCreate is already on the main thread, so this Runnable runs at once and the views are
        // bound before either background read starts.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initView();
            }
        });
        // This read runs on the disk-IO executor alongside initView's read, with no order between
        // the two.
        executeOnBackgroundThread();

    }

    private void executeOnBackgroundThread() {
        TaskExecutors.getInstance().executeOnDiskIO(new Runnable() {
            @Override
            public void run() {
                Object in = SerializeUtils.readServiceListFromFile("color_type");
                if (in != null) {
                    // The flag is copied only when a saved colour object exists; otherwise
                    // Constants.isNinghtColor keeps its current value.
                    Constants.isNinghtColor=((ChangeClorBean) in).getIsNinght();
                }
            }
        });
    }

    private void initView() {
        rl_default_layout = findViewById(R.id.rl_default_layout);
        rl_advertis_layout = findViewById(R.id.rl_advertis_layout);
        rl_guidance = findViewById(R.id.rl_guidance);
        time_skip = findViewById(R.id.time_skip);
        bottom_img = findViewById(R.id.bottom_img);
        // The disk reads happen off the main thread; every view change inside this block is posted
        // back with runOnUiThread.
        TaskExecutors.getInstance().executeOnDiskIO(new Runnable() {
            @Override
            public void run() {
                Object in = SerializeUtils.readServiceListFromFile("app_info");
                if (in != null) {
                    appInfoBean = (AppInfoBean) in;
                    isFirtOpen = appInfoBean.getFirst();
                }
                Log.e(tag,"isFirtOpen="+isFirtOpen);
                // The first-launch path shows the consent dialog only; it neither checks the token
                // nor starts the countdown.
                if (isFirtOpen) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PrivacyDialog.create(SplashActivity.this).callback(new PrivacyDialog.Callback() {
                                @Override
                                public void onResult(PrivacyDialog dialog, boolean agree) {
                                    if (agree) {
                                        // Consent is stored under "privacy" before navigating.
                                        // Declining ends the process outright.
                                        SharePrefsUtil.setBoolean("privacy", true);
                                        dialog.dismiss();
                                        startActivity();
                                    } else {
                                        System.exit(0);
                                    }
                                }
                            }).show();
                        }
                    });

                } else {
                    //广告数据
                    Object adInfo = SerializeUtils.readServiceListFromFile("ad_info");
                    if (adInfo != null) {
                        AdDateBean adDateBean = (AdDateBean) adInfo;
                        if (adDateBean != null &&
                                adDateBean.getData() != null &&
                                adDateBean.getData().getStart() != null &&
                                adDateBean.getData().getStart().size() > 0) {
                            List<AdDateBean.DataBean.StartBean> date = adDateBean.getData().getStart();
                            // Now and each end time are formatted with the same pattern, so
                            // compareTwoTime gets strings of the same shape at one-second
                            // resolution.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String currentTime = format.format(new Date(System.currentTimeMillis()));
                            mImageList = new ArrayList<>();
                            TimeUtil timeUtil = new TimeUtil();
                            for (int i = 0; i < date.size(); i++) {
                                String endTime = format.format(new Date(date.get(i).getEndTime()));
                                // Only entries for which compareTwoTime(now, end) returns true
                                // contribute an image.
                                if (timeUtil.compareTwoTime(currentTime, endTime)) {
                                    mImageList.add(date.get(i).getImg());
                                }
                                // The maximum is taken over every entry, kept or not. For example,
                                // display times 3 and 5 give 5, which is a five-second countdown.
                                displayCountDownTime = Math.max(displayCountDownTime, date.get(i).getDisplaytime());
                            }
                            Log.e(tag,"mImageList="+mImageList.size());
                            // The list is complete before this is posted, so the UI thread reads a
                            // finished list.
                            runOnUiThread(() -> {
                                if (mImageList.size() != 0) {
                                    showAdvertisLayout(mImageList);
                                } else {
                                    showDefaultLayout();
                                }
                            });
                        } else {
                            runOnUiThread(() -> showDefaultLayout());
                        }
                    } else {
                        runOnUiThread(() -> showDefaultLayout());
                    }
                    // Called on this disk-IO thread after the layout is chosen, whatever the ad
                    // outcome, because checkToken also reads from disk.
                    checkToken();
                }
            }
        });
    }

    /**
     * The countdown starts once the token request returns. startActivity uses whatever isOverdue
     * holds when it runs, and isOverdue starts as false. With no saved user, isOverdue is set to
     * true, so the route is always LoginActivity.
     */
    private void checkToken() {
        // The saved user object is cast to UserBean; its absence is the only case that skips the
        // network check.
        Object in = SerializeUtils.readServiceListFromFile("user_bean");
        Log.e(tag,"userBean=null: "+(in == null) );
        if(in != null){
            UserBean userBean = (UserBean) in;
            loginState = userBean.getLoginState();
            userToken = userBean.getToken();
            // loginState and userToken are stored before the request, so they are set by the time
            // the callback starts the countdown that leads to startActivity.
            RequestManager.getInstance().requestCheckToken(checkToken,userBean.getToken());
        }else{
            isOverdue = true;
            runOnUiThread(() -> countDown());
        }

    }


    /**
     * Hides the other containers and the skip text, then binds the pager to three inflated pages
     * and speeds up paging. It wires each page's card to onclick, whose permission request result
     * moves the pager forward.
     */
    private void showGuide() {
        rl_default_layout.setVisibility(View.GONE);
        rl_guidance.setVisibility(View.VISIBLE);
        rl_advertis_layout.setVisibility(View.GONE);
        time_skip.setVisibility(View.GONE);
        splash_viewpager = findViewById(R.id.splash_viewpager);
        splash_viewpager.setScanScroll(true);
        rb_dot_one = findViewById(R.id.rb_dot_one);
        rb_dot_two = findViewById(R.id.rb_dot_two);
        rb_dot_three = findViewById(R.id.rb_dot_three);

        mViewList = new ArrayList<>();
        LayoutInflater mLayoutInflater = getLayoutInflater();
        LayoutInflater mLinflater = LayoutInflater.from(this);
        View oneView = mLinflater.inflate(R.layout.layout_splash_one, null);
        View twoView = mLinflater.inflate(R.layout.layout_splash_two, null);
        View threeView = mLinflater.inflate(R.layout.layout_splash_three, null);

        mViewList.add(oneView);
        mViewList.add(twoView);
        mViewList.add(threeView);

        splash_viewpager.addOnPageChangeListener(pagerLister);
        splash_viewpager.setAdapter(new SplashAdatper(mViewList));
        // Page changes take 300 ms through the replaced scroller.
        controlViewPagerSpeed(SplashActivity.this, splash_viewpager, 300);
        View card_open_location = oneView.findViewById(R.id.card_open_location);
        View card_open_file = twoView.findViewById(R.id.card_open_file);
        View card_open_phone = threeView.findViewById(R.id.card_open_phone);
        card_open_location.setOnClickListener(onclick);
        card_open_file.setOnClickListener(onclick);
        card_open_phone.setOnClickListener(onclick);
        Log.e(tag,"引导页");
    }



    /**
     * Used when there is no ad file, no start entries, or no entry passes the time check. The skip
     * text is hidden here, but the countdown still updates it.
     */
    private void showDefaultLayout() {
        Log.e(tag,"默认页");
        rl_default_layout.setVisibility(View.VISIBLE);
        rl_guidance.setVisibility(View.GONE);
        rl_advertis_layout.setVisibility(View.GONE);
        time_skip.setVisibility(View.GONE);
    }

    private void showAdvertisLayout(List<String> images) {
        Log.e(tag,"广告页");
        rl_default_layout.setVisibility(View.GONE);
        rl_guidance.setVisibility(View.GONE);
        rl_advertis_layout.setVisibility(View.VISIBLE);
        // Each image stays 3000 ms and changes with the Stack transformer; the skip text is shown
        // only together with the ads.
        banner = (Banner) findViewById(R.id.banner);
        banner.setImages(images);
        banner.setImageLoader(new GlideImageNoRadiusLoader());
        banner.setDelayTime(3000);
        banner.setBannerAnimation(Transformer.Stack);
        banner.start();
        time_skip.setVisibility(View.VISIBLE);
    }

    private void countDown() {
        // If no ad time was read, the value is -1 and the default is used. With a time of 5, the
        // timer runs 5000 ms and ticks each 1000 ms.
        displayCountDownTime = (displayCountDownTime == -1) ? Constants.SPLASH_DOWN_TIME : displayCountDownTime;
        CountDownTimer countDownTimer = new CountDownTimer(displayCountDownTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The +1 makes the label count 5 down to 1 rather than 4 to 0; the first tick at
                // about 4999 ms gives 4 + 1 = 5.
                time_skip.setText(getString(R.string.skip) + " " + (millisUntilFinished / 1000 + 1));
            }

            @Override
            public void onFinish() {
                startActivity();
            }
        }.start();
        // A tap cancels the timer and calls onFinish directly, so navigation happens at once;
        // startIndex stops a second navigation if the timer had already finished.
        time_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countDownTimer.cancel();
                countDownTimer.onFinish();
            }
        });
    }


    /**
     * Each guide card asks for one permission, with request codes 456, 459 and 460 that
     * onRequestPermissionsResult switches on.
     */
    private MyNoDoubleClickListener onclick = new MyNoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.card_open_location:
                    MyUtils.requestPermissions(SplashActivity.this, 456, Manifest.permission.ACCESS_COARSE_LOCATION);
                    break;
                case R.id.card_open_file:
                    MyUtils.requestPermissions(SplashActivity.this, 459, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    break;
                case R.id.card_open_phone:
                    MyUtils.requestPermissions(SplashActivity.this, 460, Manifest.permission.READ_PHONE_STATE);
                    break;
                case R.id.time_skip:
                    startActivity();
                    break;
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e(tag, "requestCode=" + requestCode);
        Log.e(tag, "grantResults=" + grantResults);
        // Routing depends only on requestCode, not on grantResults, so a denial moves the pager
        // exactly as a grant does.
        switch (requestCode) {
            case 456:
                splash_viewpager.setCurrentItem(1);
                break;
            case 459:
                splash_viewpager.setCurrentItem(2);
                break;
            case 460:
                // Forcing isOverdue sends the user to LoginActivity without a token extra,
                // whatever loginState holds.
                isOverdue = true;
                startActivity();
                break;
        }
    }


    /**
     * Shows a non-cancellable dialog whose title and tip are chosen by the request code. Confirm
     * asks again for the matching permission; cancel dismisses it and removes every activity
     * through MyActivityManager.
     */
    private void showPermissionDialog(final int permission) {
        //弹窗
        final Dialog PermissionDialog = new Dialog(this, R.style.Theme_Light_Dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_permission, null);
        Window dialogWindow = PermissionDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        PermissionDialog.setContentView(view);
        PermissionDialog.setCanceledOnTouchOutside(false);
        PermissionDialog.setCancelable(false);
        PermissionDialog.show();
        // Sizes the shown dialog window to full width and content height.
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(params);
        TextView tv_permission_title = PermissionDialog.findViewById(R.id.tv_permission_title);
        TextView tv_permission_tip = PermissionDialog.findViewById(R.id.tv_permission_tip);


        //动态赋值
        switch (permission) {
            case 456:
                tv_permission_title.setText("请开启定位权限");
                tv_permission_tip.setText(R.string.open_location_tip);
                break;
            case 459:
                tv_permission_title.setText("请开启文件存储权限");
                tv_permission_tip.setText(R.string.open_file_tip);
                break;
            case 460:
                tv_permission_title.setText("请开启定位权限");
                tv_permission_tip.setText("缺少定位权限,软件将无法获取您的位置信息");
                break;
        }

        TextView tv_confirm = PermissionDialog.findViewById(R.id.tv_confirm);
        // Uses the medium typeface held by MyApplication.
        tv_confirm.setTypeface(MyApplication.getInstance().font_middle);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (permission) {
                    case 456:
                        MyUtils.requestPermissions(SplashActivity.this, 456, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
                        break;
                    case 459:
                        MyUtils.requestPermissions(SplashActivity.this, 459, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        break;
                    case 460:
                        MyUtils.requestPermissions(SplashActivity.this, 459, Manifest.permission.READ_PHONE_STATE);
                        break;
                }
                if (PermissionDialog != null) PermissionDialog.dismiss();
            }
        });
        PermissionDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionDialog != null) PermissionDialog.dismiss();
                MyActivityManager.getInstance().removeALLActivity();
            }
        });

    }

    /**
     * Counts calls to startActivity. Only the first call gets past the guard, so the timer finish,
     * a skip tap, consent and the permission result together open at most one screen.
     */
    private int startIndex = 0;
    private void startActivity() {
        if (startIndex > 0 ) {
            return;
        }
        startIndex++;
        Intent intent ;
        // An expired or missing token always goes to LoginActivity, with no token attached.
        if(isOverdue){
            intent = new Intent(SplashActivity.this, LoginActivity.class);

        }else {
            // States 0, 1, 2 and 3 and any unknown value pass the token on: 0 and unknown go to
            // login, 1 to recruitment, 2 and 3 to examination. States 4 to 6 open MainActivity
            // without it.
            switch (loginState){
                case 0:
                    intent = new Intent(SplashActivity.this, LoginActivity.class);
                    intent.putExtra("user_token",userToken);
                    break;
                case 1:
                    intent = new Intent(SplashActivity.this, DriverRecruitActivity.class);
                    intent.putExtra("user_token",userToken);
                    break;
                case 2:
                    intent = new Intent(SplashActivity.this, ExamineActivity.class);
                    intent.putExtra("user_token",userToken);
                    break;
                case 3:
                    intent = new Intent(SplashActivity.this, ExamineActivity.class);
                    intent.putExtra("user_token",userToken);
                    break;
                case 4:
                    intent = new Intent(SplashActivity.this,MainActivity.class);
                    break;
                case 5:
                    intent = new Intent(SplashActivity.this,MainActivity.class);
                    break;
                case 6:
                    intent = new Intent(SplashActivity.this,MainActivity.class);
                    break;
                default:
                    intent = new Intent(SplashActivity.this, LoginActivity.class);
                    intent.putExtra("user_token",userToken);
                    break;
            }
        }
        // The start is skipped if this screen is already finishing, but the removal from
        // MyActivityManager below still happens.
        if(!isFinishing()){
            startActivity(intent);
        }
        MyActivityManager.getInstance().removeActivity(SplashActivity.this);
    }

    /**
     * Replaces ViewPager's private mScroller field by reflection with a FixedSpeedScroller that
     * uses the given duration and an accelerating interpolator. Any failure, such as a missing
     * field or denied access, is printed, and the pager keeps its own scroller.
     */
    private void controlViewPagerSpeed(Context context, ViewPager mViewPager, int duration) {
        //控制viewpager切换的速度
        try {

            Field mScroller;

            mScroller = ViewPager.class.getDeclaredField("mScroller");

            mScroller.setAccessible(true);

            FixedSpeedScroller scroller = new FixedSpeedScroller(context, new AccelerateInterpolator());

            scroller.setmDuration(duration);//duration的值就是你想要设置的切换值

            mScroller.set(mViewPager, scroller);

        } catch (Exception e) {

            e.printStackTrace();

        }

    }
}
