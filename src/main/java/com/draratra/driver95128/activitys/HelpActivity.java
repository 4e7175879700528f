/*
 * Emergency help screen that shows the last known address and offers two actions: an SMS alert to
 * 12110 with the vehicle details and coordinates, or a direct call to 110. Each action first
 * checks its runtime permission. When the permission is missing, it requests it with a code that
 * onRequestPermissionsResult maps back to the same action once the user grants it. Sending
 * registers receivers for the sent and delivered broadcasts and keeps them in smsReceivers, so
 * they can be unregistered before the next send and in onDestroy.
 */
package com.draratra.driver95128.activitys;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends BaseActivity {
    TextView tvCurrentLoc, tvAlarmSms, tvCall110;
    private ImageView iv_finish;
    private LinearLayout ll_sms_alarm, ll_call_110;
    /**
     * Receivers registered by the latest sendMessage call; keeping them here lets
     * unregisterSmsReceivers undo every registerReceiver call so none outlive the activity.
     */
    private final List<BroadcastReceiver> smsReceivers = new ArrayList<>();

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_help);

        tvCurrentLoc = findViewById(R.id.tv_current_loc);
        tvAlarmSms = findViewById(R.id.tv_alarm_sms);
        tvCall110 = findViewById(R.id.tv_call_110);

        tvAlarmSms.setTypeface(MyApplication.getInstance().font_middle);
        tvCall110.setTypeface(MyApplication.getInstance().font_middle);


        iv_finish = findViewById(R.id.iv_finish);
        ll_sms_alarm = findViewById(R.id.ll_sms_alarm);
        ll_call_110 = findViewById(R.id.ll_call_110);
        // nowAddress is read once when the view is built, so the label does not follow later
        // changes while this screen stays open; a null address shows as empty text.
        tvCurrentLoc.setText(MyApplication.getInstance().nowAddress == null ? "" : MyApplication.getInstance().nowAddress);
    }

    @Override
    protected void initClick() {
        iv_finish.setOnClickListener(onclick);
        ll_sms_alarm.setOnClickListener(onclick);
        ll_call_110.setOnClickListener(onclick);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Codes 457 and 465 are the ones the click handler passes for CALL_PHONE and SEND_SMS;
        // only the first result is read because each request asks for a single permission.
        switch (requestCode) {
            case 457:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone();
                } else {
                    MyUtils.showToast("请开启拨打电话权限");
                }
                break;
            case 465:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendMessage();
                } else {
                    MyUtils.showToast("请开启发送短信权限");
                }
                break;
        }

    }

    /**
     * One listener is shared by the close button and both action rows, and it dispatches on the
     * clicked view's id.
     */
    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_finish:
                    //结束当前界面
                    MyActivityManager.getInstance().removeActivity(HelpActivity.this);
                    break;
                case R.id.ll_sms_alarm:
                    //短信报警
                    if (!MyUtils.hasPermission(HelpActivity.this, Manifest.permission.SEND_SMS)) {
                        MyUtils.requestPermissions(HelpActivity.this, 465, Manifest.permission.SEND_SMS);
                    } else {
                        sendMessage();
                    }
                    break;
                case R.id.ll_call_110:
                    //拨打110
                    if (!MyUtils.hasPermission(HelpActivity.this, Manifest.permission.CALL_PHONE)) {
                        MyUtils.requestPermissions(HelpActivity.this, 457, Manifest.permission.CALL_PHONE);
                    } else {
                        callPhone();
                    }
                    break;
            }
        }
    };


    /**
     * 短信发送
     */
    private void sendMessage() {
        // The text joins the Constants vehicle fields with the application's current latitude and
        // longitude; by Java string concatenation any null field appears literally as "null".
        String msg = "我正在驾驶" + getString(R.string.app_name) + "平台网约车，" + "车牌号为：" + Constants.CARE_NUM + "的" + Constants.CARE_BRAND + Constants.CARE_COLOR + Constants.CARE_TYPE + "当前地址为：(纬度为:" + MyApplication.getInstance().latitude + " 经度为:" + MyApplication.getInstance().longitude + "),当前遇到紧急情况(危险)需要求助!";

        // 获取短信管理器
        android.telephony.SmsManager smsManager = android.telephony.SmsManager.getDefault();
        //按长度拆分短信
        List<String> divideMessages = smsManager.divideMessage(msg);
        //短信发送广播
        Intent sentIntent = new Intent("SENT_SMS_ACTION");
        //短信接收广播
        PendingIntent deliverPI = PendingIntent.getBroadcast(this, 0, new Intent("DELIVERED_SMS_ACTION"), PendingIntent.FLAG_IMMUTABLE);
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, sentIntent, PendingIntent.FLAG_IMMUTABLE);

        // 发送短信
        for (String text : divideMessages) {
            // Sending starts before the receivers below are registered, so the result broadcasts
            // are heard only if they arrive after registration.
            smsManager.sendTextMessage("12110", null, text, sentPI, deliverPI);
        }
        //注册广播接收者
        // The receivers of an earlier tap are dropped first, so one pair hears every message.
        unregisterSmsReceivers();
        registerSmsReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The result code is set by the SMS framework: RESULT_OK shows success, generic
                // failure shows failure, and any other error code is ignored without a toast.
                int resultCode = getResultCode();
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        MyUtils.showToast("短信发送成功");
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE://发送失败
                        MyUtils.showToast("短信发送失败");
                        break;
                    default:
                        break;
                }
            }
        }, "SENT_SMS_ACTION");

        registerSmsReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                MyUtils.showToast("信息已经成功接收");
            }
        }, "DELIVERED_SMS_ACTION");

    }

    /**
     * The SMS results come only from this app's own PendingIntents, which Android 14 requires a
     * receiver to declare.
     */
    private void registerSmsReceiver(BroadcastReceiver receiver, String action) {
        // The flag overload with RECEIVER_NOT_EXPORTED exists from API 33 (TIRAMISU); older
        // versions fall back to the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, new IntentFilter(action));
        }
        // A receiver is recorded only after registerReceiver returns, so unregisterSmsReceivers
        // touches only receivers that really were registered.
        smsReceivers.add(receiver);
    }

    private void unregisterSmsReceivers() {
        // Clearing the list after unregistering makes a second call, such as onDestroy after a
        // send, a no-op rather than a second unregister of the same receiver.
        for (BroadcastReceiver receiver : smsReceivers) {
            unregisterReceiver(receiver);
        }
        smsReceivers.clear();
    }

    @Override
    protected void onDestroy() {
        // The SMS receivers are registered on this activity's context, so they are released here
        // before the activity goes away.
        unregisterSmsReceivers();
        super.onDestroy();
    }

    /**
     * 拨打电话
     */
    private void callPhone() {
        // ACTION_CALL places the call without a dialer confirmation and needs CALL_PHONE, which is
        // why both paths into this method check or obtain that permission first.
        Intent intent = new Intent(Intent.ACTION_CALL);//创建电话拨号意向
        Uri data = Uri.parse("tel:" + "110");//设置想要拨的数据
        intent.setData(data);//设置拨打电话号码 动作
        startActivity(intent);//打电话
    }
}
