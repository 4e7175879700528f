/*
 * Shows diagnostic values on a developer screen: the app version, the device id, the saved
 * driver's id and three server settings read from SysConfigs. The settings are drawn by
 * showConfigs. It runs once while the view is built and again after a successful pull started from
 * the pull button, so the screen shows what SysConfigs holds at that moment.
 */
package com.draratra.driver95128.activitys;

import android.view.View;
import android.widget.TextView;

import com.zentenia.util.ActivityUtils;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.sys.SysConfigs;
import com.draratra.driver95128.utils.APKVersionCodeUtils;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.Callback;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;

/**
 * 开发者工具: shows the app version, device id, driver id and the server settings the app runs
 * with, and pulls the server settings again on request.
 */
public class DevetoolsActivity extends BaseActivity {

    private TextView title_left;
    private TextView title_center;
    private TextView tv_version;
    private TextView tv_device_id;
    private TextView tv_driver_id;
    private TextView tv_debug;
    private TextView tv_tts_engine;
    private TextView tv_route_type;
    private TextView tv_pull_configs;

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_devetools);

        title_left = findViewById(R.id.title_left);
        title_center = findViewById(R.id.title_center);
        title_center.setText("开发者工具");
        tv_version = findViewById(R.id.tv_version);
        tv_device_id = findViewById(R.id.tv_device_id);
        tv_driver_id = findViewById(R.id.tv_driver_id);
        tv_debug = findViewById(R.id.tv_debug);
        tv_tts_engine = findViewById(R.id.tv_tts_engine);
        tv_route_type = findViewById(R.id.tv_route_type);
        tv_pull_configs = findViewById(R.id.tv_pull_configs);

        tv_version.setText("v" + APKVersionCodeUtils.getVerName(this));
        tv_device_id.setText(MyApplication.getInstance().getDeviceID());
        Object bean = SerializeUtils.readServiceListFromFile("user_bean");
        // A null read means no driver is saved, which is shown as 未登录. Otherwise the stored object
        // is cast to UserBean and its uid is shown.
        tv_driver_id.setText(bean != null ? "" + ((UserBean) bean).getUid() : "未登录");
        showConfigs();
    }

    /**
     * Reads the current SysConfigs values each time, so calling it again after a pull shows the
     * refreshed settings.
     */
    private void showConfigs() {
        tv_debug.setText(SysConfigs.isDebug() ? "开" : "关");
        tv_tts_engine.setText(SysConfigs.getTtsEngineV2());
        tv_route_type.setText(SysConfigs.getDriveRouteType());
    }

    @Override
    protected void initClick() {
        title_left.setOnClickListener(onclick);
        tv_pull_configs.setOnClickListener(onclick);
    }

    /**
     * The field is initialized when the activity is constructed, so the listener already exists
     * when initClick assigns it to both views.
     */
    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves the back button and the pull button and tells them apart by view
            // id.
            switch (v.getId()) {
                case R.id.title_left:
                    MyActivityManager.getInstance().removeActivity(DevetoolsActivity.this);
                    break;
                case R.id.tv_pull_configs:
                    // The callback only comes on success.
                    SysConfigs.pullSysConfigs(new Callback() {
                        @Override
                        public void onResult(Object... results) {
                            // The answer may arrive after the screen was closed, and then its
                            // views are left alone.
                            if (ActivityUtils.isDestroyed(DevetoolsActivity.this)) {
                                return;
                            }
                            showConfigs();
                            MyUtils.showToast("配置已更新");
                        }
                    });
                    break;
            }
        }
    };
}
