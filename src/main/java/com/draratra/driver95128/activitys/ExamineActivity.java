/*
 * Shows the review state of the driver's registration or of one service type, and moves the driver
 * on when that state allows it. initView finds a token in the intent or the stored login and shows
 * the state the caller passed in. It then subscribes to EventBus and calls initData to send the
 * request. okCallBack hands the answer to showStatus, which also records it in the status field.
 * The button and back handlers read that field together with takeId to decide whether to refresh,
 * close, resubmit or open the main screen through enterMain.
 */
package com.draratra.driver95128.activitys;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zentenia.util.ActivityUtils;
import com.draratra.driver95128.MainActivity;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.ExanineTypeChangeBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.login_moudle.DriverRecruitActivity;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import timber.log.Timber;

/**
 * 审核进度: the review progress of a registration (login states 2 and 3), or of one service type
 * when a "takeId" is given. EXAMINE_SPEED answers data.status with the service-type codes:
 * 1 passed, 2 waiting for review, 3 review failed (data.reason says why). A passed registration
 * goes on to the main screen; MQTT APPROVED_REVIEW (ExanineTypeChangeBean) asks the server again.
 */
public class ExamineActivity extends BaseActivity {

    /**
     * These are the server's data.status values and also this screen's own state; any other value
     * falls into the waiting branch of showStatus.
     */
    public static final int STATUS_PASSED = 1;
    public static final int STATUS_EXAMINEING = 2;
    public static final int STATUS_FAILED = 3;

    private TextView title_left;
    private TextView title_center;
    private TextView tv_examine_state;
    private TextView tv_examine_desc;
    private TextView tv_examine_btn;

    private String userToken;
    /** The service type under review; 0 for the driver's own registration. */
    private int takeId;
    /**
     * Starts as waiting. showStatus overwrites it, and both the button handler and onResponse read
     * it back.
     */
    private int status = STATUS_EXAMINEING;

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_examine);

        title_left = findViewById(R.id.title_left);
        title_center = findViewById(R.id.title_center);
        title_center.setText("审核进度");
        tv_examine_state = findViewById(R.id.tv_examine_state);
        tv_examine_desc = findViewById(R.id.tv_examine_desc);
        tv_examine_btn = findViewById(R.id.tv_examine_btn);

        Intent intent = getIntent();
        // A missing extra gives 0, which means the driver's own registration.
        takeId = intent.getIntExtra("takeId", 0);
        userToken = intent.getStringExtra("user_token");
        // When the caller passed no token, the token of the stored login is used.
        if (TextUtils.isEmpty(userToken)) {
            Object bean = SerializeUtils.readServiceListFromFile("user_bean");
            if (bean != null) {
                userToken = ((UserBean) bean).getToken();
            }
        }
        // Until the server answers, the state the caller knows is shown (login state 3 = failed).
        showStatus(intent.getBooleanExtra("isExamineing", true) ? STATUS_EXAMINEING : STATUS_FAILED, null);

        // With no token the request cannot be made, so login opens and this screen closes before
        // it subscribes to EventBus.
        if (TextUtils.isEmpty(userToken)) {
            startActivity(new Intent(this, LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(this);
            return;
        }
        // Subscribing comes only after a token is known, because each event sends a new request
        // with it.
        EventBus.getDefault().register(this);
        initData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, so initData can show its progress dialog directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExamineTypeChange(ExanineTypeChangeBean bean) {
        initData();
    }

    private void initData() {
        // onResponse dismisses this dialog.
        MyUtils.showProgress(this, null);
        RequestManager.getInstance().requestExanineing(okCallBack, userToken, takeId);
    }

    @Override
    protected void initClick() {
        title_left.setOnClickListener(onclick);
        tv_examine_btn.setOnClickListener(onclick);
    }

    private void showStatus(int status, String reason) {
        this.status = status;
        // The labels depend on both values: with takeId 0, status 3 shows 重新提交资料, while with
        // takeId 5 the same status shows 返回.
        switch (status) {
            case STATUS_PASSED:
                tv_examine_state.setText("审核已通过");
                tv_examine_btn.setText(takeId == 0 ? "进入首页" : "返回");
                break;
            case STATUS_FAILED:
                tv_examine_state.setText("审核未通过");
                tv_examine_btn.setText(takeId == 0 ? "重新提交资料" : "返回");
                break;
            default:
                tv_examine_state.setText("资料审核中");
                tv_examine_btn.setText("刷新");
                break;
        }
        // A non-empty reason from the server replaces the default texts. A passed or failed state
        // that has no reason clears the description.
        if (reason != null && !TextUtils.isEmpty(reason)) {
            tv_examine_desc.setText(reason);
        } else if (status == STATUS_EXAMINEING) {
            tv_examine_desc.setText("您的资料已提交，请耐心等待审核");
        } else {
            tv_examine_desc.setText("");
        }
    }

    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    back();
                    break;
                case R.id.tv_examine_btn:
                    // The order of checks matters: a waiting state always refreshes, any other
                    // state of a service type just closes, and only the driver's own registration
                    // can reach resubmit or the main screen.
                    if (status == STATUS_EXAMINEING) {
                        initData();
                    } else if (takeId != 0) {
                        MyActivityManager.getInstance().removeActivity(ExamineActivity.this);
                    } else if (status == STATUS_FAILED) {
                        // A failed registration is filled in again from the recruit menu.
                        Intent intent = new Intent(ExamineActivity.this, DriverRecruitActivity.class);
                        intent.putExtra("user_token", userToken);
                        startActivity(intent);
                        MyActivityManager.getInstance().removeActivity(ExamineActivity.this);
                    } else {
                        enterMain();
                    }
                    break;
            }
        }
    };

    /**
     * The registration passed: the stored login becomes approved (login state 4) and the main
     * screen opens as after a password login.
     */
    private void enterMain() {
        // Without a stored login there is nothing to mark as approved, so the driver goes to login
        // instead.
        Object bean = SerializeUtils.readServiceListFromFile("user_bean");
        Intent intent = new Intent(this, bean == null ? LoginActivity.class : MainActivity.class);
        if (bean != null) {
            ((UserBean) bean).setLoginState(4);
            // The changed bean is written back so that later starts read the approved state.
            SerializeUtils.writeToFile("user_bean", bean);
            intent.putExtra("isLogin", true);
        }
        startActivity(intent);
        MyActivityManager.getInstance().removeActivity(this);
    }

    /**
     * The driver's own review screen is a start screen: back leads to login, as on the recruit
     * screen. A service type's review just closes.
     */
    private void back() {
        // Login opens only when MyActivityManager does not report one as running already.
        if (takeId == 0 && !MyActivityManager.getInstance().activityIsRunning(LoginActivity.class)) {
            startActivity(new Intent(this, LoginActivity.class));
        }
        MyActivityManager.getInstance().removeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same route as the title arrow and is consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private OkCallBack okCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Timber.e(e, "examine onFailure");
        }

        @Override
        public void onResponse(int id, String result) {
            Timber.d("examine result=%s", result);
            // An answer that arrives after the screen is gone is dropped before any view is
            // touched.
            if (ActivityUtils.isDestroyed(ExamineActivity.this)) {
                return;
            }
            MyUtils.dismissProgress();
            try {
                JSONObject object = new JSONObject(result);
                int ret = object.getInt("ret");
                if (ret == 200) {
                    JSONObject data = object.optJSONObject("data");
                    if (data != null) {
                        // A JSON null is turned into Java null here, so it does not reach
                        // showStatus as text.
                        String reason = data.isNull("reason") ? null : data.optString("reason");
                        // A missing status counts as waiting.
                        showStatus(data.optInt("status", STATUS_EXAMINEING), reason);
                        // Reads the field that showStatus has just set; a passed service type only
                        // changes the labels.
                        if (status == STATUS_PASSED && takeId == 0) {
                            enterMain();
                        }
                    }
                } else {
                    // Every ret other than 200 goes to checkRet, and then the server's msg is
                    // shown.
                    MyUtils.checkRet(ExamineActivity.this, ret);
                    MyUtils.showErrorMsg(object.optString("msg"));
                }
            } catch (JSONException e) {
                Timber.e(e);
            }
        }
    };
}
