/*
 * Shows the driver recruitment menus fetched from the server with the token passed in the intent.
 * initView builds the views and the list adapter, then starts the request. The response callback
 * fills the list and stores an optional rule link, which title_right opens. Tapping a menu first
 * tries the WeChat mini program registration and otherwise opens RegisterDirverActivity with the
 * menu id. Both title_left and the back key return to LoginActivity, starting it only if it is not
 * already running.
 */
package com.draratra.driver95128.login_moudle;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentenia.util.ActivityUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.adapters.DriverRecruitAdapter;
import com.draratra.driver95128.beans.DriverRecruitBean;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.WXUtils;
import com.draratra.driver95128.webview.MyWebActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class DriverRecruitActivity extends BaseActivity {

    private RecyclerView recy_driver_recruit;
    private TextView title_left, title_right;
    private DriverRecruitAdapter driverRecruitAdapter;
    private String user_token;
    /**
     * The adapter gets this same list instance, so filling it and calling notifyDataSetChanged is
     * how rows appear; the field must not be reassigned.
     */
    private List<DriverRecruitBean.DataBean.OrderMenusBean> driveList = new ArrayList<>();
    /**
     * Set in initView, so it refers to the most recently initialized instance.
     */
    public static DriverRecruitActivity driverRecruitActivity;
    /**
     * Null until a successful response; title_right's click opens it in MyWebActivity.
     */
    private String rule;

    @Override
    protected void initView() {
        driverRecruitActivity = this;
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_driver_recruit);
        // Null if the extra is missing; it is passed to the request as is.
        user_token = getIntent().getStringExtra("user_token");

        recy_driver_recruit = findViewById(R.id.recy_driver_recruit);
        title_left = findViewById(R.id.title_left);
        title_right = findViewById(R.id.title_right);
        // The adapter must exist before initData, since the response callback notifies it.
        initRecy();
        initData();
    }

    private void initRecy() {
        recy_driver_recruit.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        driverRecruitAdapter = new DriverRecruitAdapter(this, driveList);
        recy_driver_recruit.setAdapter(driverRecruitAdapter);
        driverRecruitAdapter.setOnItemClickListener(new DriverRecruitAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Ignores taps whose position is beyond the current list, for example position 3
                // when only 3 items are loaded.
                if (driveList == null || driveList.size() <= position) {
                    return;
                }
                String regtype = driveList.get(position).getRegtype();
                // no regtype defaults to the WeChat mini program registration
                if (regtype == null || "wxmini".equalsIgnoreCase(regtype)) {
                    // A false result means the mini program could not be opened, and the code
                    // falls through to the native registration screen; any other non-null regtype
                    // goes straight there.
                    boolean b = WXUtils.openMiniDriverRegister(DriverRecruitActivity.this);
                    if (b) {
                        return;
                    }
                }
                Intent intent = new Intent(DriverRecruitActivity.this, RegisterDirverActivity.class);
                intent.putExtra("menuId", driveList.get(position).getId());
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    @Override
    protected void initClick() {
        title_left.setOnClickListener(onclick);
        title_right.setOnClickListener(onclick);
    }

    private void initData() {
        MyUtils.showProgress(this, null);
        RequestManager.getInstance().requestGetDriverRecruit(okCallBack, user_token);
    }


    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.title_left:
                    // LoginActivity is started only when it is not already running, so going back
                    // does not stack a second login screen; this activity is then removed through
                    // MyActivityManager.
                    if (!MyActivityManager.getInstance().activityIsRunning(LoginActivity.class)) {
                        intent = new Intent(DriverRecruitActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                    MyActivityManager.getInstance().removeActivity(DriverRecruitActivity.this);
                    break;
                case R.id.title_right:
                    // Before any response, rule is null and the error message shows; after a
                    // response with an empty rule, title_right is hidden anyway.
                    if (rule != null && !TextUtils.isEmpty(rule)) {
                        intent = new Intent(DriverRecruitActivity.this, MyWebActivity.class);
                        intent.putExtra("webview_url", rule);
                        startActivity(intent);
                    } else {
                        MyUtils.showErrorMsg("\u94fe\u63a5\u4fe1\u606f\u9519\u8bef");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The progress dialog is shown in initData and dismissed in onResponse; on a failure
     * OkCallBack dismisses it before onFailure.
     */
    private OkCallBack okCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            // The progress dialog is dismissed by OkCallBack before this runs, so only the error
            // is logged.
            Log.e("tyl", "recruit_onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e("tyl", "recruit_result=" + result);
            // Skips all UI work once the activity is destroyed.
            if (ActivityUtils.isDestroyed(DriverRecruitActivity.this)) {
                return;
            }

            MyUtils.dismissProgress();
            // A ret of 200 means success; any other code goes to checkRet and the server message
            // is shown.
            DriverRecruitBean bean = new Gson().fromJson(result, new TypeToken<DriverRecruitBean>() {
            }.getType());
            if (bean.getRet() == 200) {
                DriverRecruitBean.DataBean data = bean.getData();
                if (data != null) {
                    rule = data.getRule();
                    // Hides the rule button when the link is null or empty.
                    title_right.setVisibility(TextUtils.isEmpty(rule) ? View.GONE : View.VISIBLE);
                    // Appends to the list the adapter holds; initData runs only from initView, so
                    // the menus are added once per created activity.
                    driveList.addAll(data.getOrderMenus());
                    driverRecruitAdapter.notifyDataSetChanged();
                }
            } else {
                MyUtils.checkRet(DriverRecruitActivity.this, bean.getRet());
                MyUtils.showErrorMsg(bean.getMsg());
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same path as title_left, and returning true consumes it so the
        // default back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!MyActivityManager.getInstance().activityIsRunning(LoginActivity.class)) {
                Intent intent = new Intent(DriverRecruitActivity.this, LoginActivity.class);
                startActivity(intent);
            }
            MyActivityManager.getInstance().removeActivity(DriverRecruitActivity.this);
            return true;
        }
        // Every other key gets the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
