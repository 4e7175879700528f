/*
 * Sends a driver's stored location points to the server over MQTT. upLocation reads the driver's
 * records from the local database and may publish only the newest point to a per-driver topic.
 * Once enough points have built up, or a forced upload is configured, it publishes the whole batch
 * to the configured send topic and deletes those records after the publish succeeds. Both
 * publishes go through sendMqttLocation, which publishes only while the MQTT service is running
 * and otherwise asks the application to start it, so that message is not sent.
 */
package com.draratra.driver95128.services;

import android.text.TextUtils;
import android.util.Log;

import com.dallerio.component.utils.ThreadUtil;
import com.zentenia.util.JsonUtils;
import com.google.gson.Gson;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.green_dao.DBManager;
import com.draratra.driver95128.sys.SysConfigs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class LocationManager implements LocationImp {

    private static String tag = "LocationManager";

    private static List<Long> pointList = new ArrayList<>();

    /**
     * Each call reads the database fresh, so points that have not been deleted are read and sent
     * again; userToken goes into the batch message only.
     */
    public static void upLocation(int driverId, String userToken, Boolean isDUser) {
        Log.e("LocationManager", "upLocation");
        try {
            final List<LocateRecords> locateRecordsList = DBManager.getInstance().getLocateRecords(driverId);

            // A null or empty result means nothing is sent on this call.
            if (locateRecordsList != null && locateRecordsList.size() > 0) {

                // 使用MQTT 发送到服务器 发送driver_v2
                if (SysConfigs.enableDriverPointV2()) {
                    Timber.d("开始推送MQTT /dache/position/d/%s", driverId);
                    // 获取最新的一个点
                    LocateRecords lastLocateRecords = getLastLocateRecords(locateRecordsList);
                    if (lastLocateRecords != null) {
                        Map<String, Object> param = new HashMap<>();
                        // Seconds since the epoch by integer division, e.g. 12345 ms becomes 12.
                        param.put("timestamp", System.currentTimeMillis() / 1000);
                        param.put("msg_type", "DRIVER_POINT_V2");
                        param.put("data", lastLocateRecords);
                        String content = JsonUtils.toJson(param);
                        String topic = "/dache/position/d/" + driverId;
                        Timber.d("DRIVER_POINT_V2 %s", content);
                        // An MqttException thrown here jumps to the outer catch, so the batch
                        // upload below is skipped on this call.
                        sendMqttLocation(topic, content);
                    }
                }

                // 满足上传数量 或者 配置了强制上传时才进行上传
                if (locateRecordsList.size() >= Constants.UPLOCATION_COUNT || SysConfigs.forceUplocation()) {
                    try {
                        Timber.d("开始上传服务器 上传数量 %s 采集时长 %s 上传时长 %s", Constants.UPLOCATION_COUNT, Constants.COLLECTION_TIME, Constants.UPLOCATION_TIME);
                        String upLoations = new Gson().toJson(locateRecordsList);

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
                        jsonObject.put("msg_type", "UPSTREAM_POINT");
                        jsonObject.put("userToken", userToken);

                        JSONObject jsonObject1 = new JSONObject();
                        // Wraps the Gson array text in an object so org.json can parse it back as
                        // a JSONArray, which then becomes the message's data field.
                        String collectArr = "{positionList:" + upLoations + "}";
                        JSONArray jsonArray = new JSONObject(collectArr).getJSONArray("positionList");
                        jsonObject1.put("positionList", jsonArray);

                        jsonObject.put("data", jsonArray);

                        // With no send topic configured nothing is published and the records are
                        // kept.
                        if (!TextUtils.isEmpty(Constants.LOCATION_SEND_TOPIC)) {
                            String content = jsonObject.toString();
                            Timber.d("UPSTREAM_POINT %s", content);
                            // Deletes only the records sent here, and only once the publish has
                            // succeeded; otherwise the points stay for the next attempt.
                            sendMqttLocation(Constants.LOCATION_SEND_TOPIC, content, new Runnable() {
                                @Override
                                public void run() {
                                    MyApplication.getInstance().daoSession.getLocateRecordsDao().deleteInTx(locateRecordsList);
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Failures while building or publishing the batch are only logged, and the
                        // records stay in the database.
                        Timber.e(e, "发送MQTT给服务器失败");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Picks the record with the largest positionTime; because the comparison is strict, a tie
     * keeps the earlier record, e.g. times 5, 9, 9 return the first 9.
     */
    private static LocateRecords getLastLocateRecords(List<LocateRecords> locateRecordsList) {
        LocateRecords lastLocateRecords = null;
        if (locateRecordsList != null && locateRecordsList.size() > 0) {
            for (LocateRecords entity : locateRecordsList) {
                if (lastLocateRecords == null || lastLocateRecords.getPositionTime() < entity.getPositionTime()) {
                    lastLocateRecords = entity;
                }
            }
        }
        return lastLocateRecords;
    }

    private static void sendMqttLocation(String topic, String content) throws MqttException {
        sendMqttLocation(topic, content, null);
    }

    private static void sendMqttLocation(String topic, String content, final Runnable onSent) throws MqttException {
        // When the service is down the message is not queued; starting the service is posted to
        // the main thread, and because nothing was deleted, the next upLocation call sends the
        // same records again.
        if (MyMqttService.isRunning()) {
            // QoS 1 (at least once), not retained. The listener logs the result and runs onSent on success.
            MyMqttService.publish(topic, content, 1, false, MyApplication.getInstance().getApplication(), new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.e(tag, "消息发送成功");
                    // onSent is null for the newest-point message, so only the batch path deletes
                    // records.
                    if (onSent != null) {
                        onSent.run();
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.e(tag, "消息发送失败");
                }
            });
        } else {
            ThreadUtil.executeInMainThread(new Runnable() {
                @Override
                public void run() {
                    // 启动服务
                    MyApplication.getInstance().startService();
                }
            });
        }
    }
}
