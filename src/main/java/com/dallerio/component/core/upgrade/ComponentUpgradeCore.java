/*
 * Runs a background thread that asks a server for a component list, compares each entry with the
 * installed component of the same package, downloads the ones that are missing or newer, and
 * passes each downloaded APK to Components to upgrade. Each step hands off to the next by posting
 * a message to the thread's own Handler: the pull response posts a version check, every component
 * that needs an update posts a download, and a finished download posts an upgrade. init must run
 * before onInWorkThread, because the pull that starts once the looper is ready reads the host
 * context through the stored Components. Failures are logged on this thread and not thrown back to
 * the caller.
 */
package com.dallerio.component.core.upgrade;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dallerio.component.Components;
import com.dallerio.component.core.io.HttpResource;
import com.dallerio.component.core.net.DownloadRequest;
import com.dallerio.component.core.net.JsonRequest;
import com.dallerio.component.core.upgrade.model.ApkComponent;
import com.dallerio.component.core.upgrade.model.Device;
import com.dallerio.component.core.upgrade.model.User;
import com.dallerio.component.internal.Component;
import com.dallerio.component.internal.exception.ComponentException;
import com.dallerio.component.internal.utils.ComponentUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as a delegate and as the looper thread at once, so the Components callbacks and all queued
 * upgrade work happen in one object.
 */
class ComponentUpgradeCore extends HandlerThread implements Components.Delegate, Handler.Callback {

    public static final String LOG_TAG = "UpgradeDelegate";

    /**
     * The codes are 1000, 1010, 1020 and 1030, and each one carries a different payload type in
     * msg.obj.
     */
    public final static int MSG_CHECK_VERSION = 1000;
    public final static int MSG_COMPONENT_DOWNLOAD = MSG_CHECK_VERSION + 10;
    public final static int MSG_COMPONENT_UPGRADE = MSG_CHECK_VERSION + 20;
    public final static int MSG_COMPONENT_INSTALL = MSG_CHECK_VERSION + 30;

    private Components mComponents;
    private String mHost;
    /**
     * Filled once from the constructor map and sent as the "user" parameter of the pull.
     */
    private User mUser = new User();
    /**
     * Stays null until getThreadHandler first creates it on this thread's looper.
     */
    private Handler mHandler;


    public ComponentUpgradeCore(String host, Map<String, Object> user) {
        super("UpgradeHandlerThread");
        this.mHost = host;
        // A null map leaves mUser empty instead of failing.
        if (null != user) {
            mUser.putAll(user);
        }
    }

    @Override
    public void init(Components components) throws ComponentException {
        this.mComponents = components;
    }

    @Override
    public void onInWorkThread() throws ComponentException {
        // Starting the thread leads to onLooperPrepared on the new thread. Calling start a second
        // time on the same Thread throws IllegalThreadStateException.
        this.start();
    }

    @Override
    protected void onLooperPrepared() {

        // Runs on the new thread once its looper exists, so every message posted from here on is
        // handled on this same thread.
        try {
            pullComponents();
        } catch (Exception e) {
            Log.e(LOG_TAG, "pullComponents", e);
        }
    }

    /**
     * Callback interface you can use when instantiating a Handler to avoid
     * having to implement your own subclass of Handler.
     *
     * @param msg A {@link Message Message} object
     * @return True if no further handling is desired
     */
    @Override
    public boolean handleMessage(Message msg) {
        try {
            return handleComponentMessage(msg);
        } catch (UpgradeException e) {
            Log.e(LOG_TAG, "handleComponentMessage", e);
        } catch (Exception e) {
            Log.e(LOG_TAG, "handleComponentMessage", e);
        }
        // Reached only after a logged exception, which marks the message as not handled.
        return false;
    }


    /**
     * 接收插件管理消息
     *
     * @param msg
     * @return 是否处理
     */
    protected boolean handleComponentMessage(Message msg)
            throws UpgradeException, Exception {
        // Each case casts msg.obj to the type its sender posted. A payload of the wrong type
        // throws ClassCastException, which handleMessage logs.
        switch (msg.what) {
            case MSG_CHECK_VERSION:
                // 检查升级
                checkUpgrade((List<ApkComponent>) msg.obj);
                return true;
            case MSG_COMPONENT_DOWNLOAD:
                // 下载
                downloadComponent((ApkComponent) msg.obj);
                return true;
            case MSG_COMPONENT_UPGRADE:
                ApkComponent apkComponent = (ApkComponent) msg.obj;
                // The path was set by the download progress callback before this message was
                // posted.
                File apk = new File(apkComponent.getPath());
                upgrade(apk);
                return true;
            case MSG_COMPONENT_INSTALL:
                File apkInstall = (File) msg.obj;
                install(apkInstall);
                return true;
            default:
                break;
        }
        return false;
    }


    public Handler getThreadHandler() {
        // getLooper blocks until the looper is prepared, and it returns null if the thread has not
        // been started.
        if (mHandler == null) {
            mHandler = new Handler(getLooper(), this);
        }
        return mHandler;
    }


    public Device getDevice() {
        return new Device();
    }

    public User getUser() {
        return mUser;

    }

    public Map<String, Object> getHost() {
        // Requires init to have stored mComponents first.
        Context hostContext = mComponents.getHostContext();
        Map<String, Object> model = new HashMap<>();
        model.put("pkg", ComponentUtil.getPackageName(hostContext));
        model.put("vcode", ComponentUtil.getAppVersionCode(hostContext));
        return model;
    }


    protected void pullComponents() throws Exception {
        // With no host URL, nothing is requested and no message is ever posted.
        if (TextUtils.isEmpty(mHost)) {
            Log.w(LOG_TAG, "同步插件失败 mHost is null");
            return;
        }

        Map<String, String> headers = new HashMap<>();
        Map<String, Object> params = new HashMap<>();
        params.put("parent", getHost());
        params.put("device", getDevice());
        params.put("user", getUser());
        // One timestamp goes into both the header and the signature, so the two describe the same
        // request.
        long timestamp = System.currentTimeMillis();
        headers.put("timestamp", String.valueOf(timestamp));
        headers.put("sign", sign(timestamp, params));

        JsonRequest.newRequest(mHost + "/component/pull")
                .headers(headers)
                .params(params).call((code, msg, data) -> {
                    Log.d(LOG_TAG, "更新组件信息 code:" + code + " msg: " + data);
                    // A non-200 response ends the cycle here and is not retried.
                    if (code != 200) {
                        Log.e(LOG_TAG, "更新组件信息错误 error code:" + code + " msg: " + msg);
                        return;
                    }
                    List<ApkComponent> components;
                    try {
                        components = new ArrayList<>();
                        // The cast expects the response data to be an array. The surrounding catch
                        // covers only JSONException.
                        JSONArray list = ((JSONArray) data);
                        int length = list.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject item = list.getJSONObject(i);
                            ApkComponent component = ApkComponent.fromJson(item);
                            components.add(component);
                        }
                        // An empty list posts nothing, so the chain stops at this point.
                        if (!components.isEmpty()) {
                            getThreadHandler()
                                    .obtainMessage(MSG_CHECK_VERSION, components)
                                    .sendToTarget();
                        }
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "更新组件信息错误", e);
                    }
                });

    }

    protected void checkUpgrade(List<ApkComponent> components) {
        Log.d(LOG_TAG, "checkUpgrade");
        boolean isUpgrade;
        // Components are checked one at a time. An exception for one entry is logged and the loop
        // goes on to the next.
        for (ApkComponent component : components) {
            try {
                isUpgrade = isUpgrade(component);
                Log.d(LOG_TAG, "checkUpgrade isUpgrade:" + isUpgrade + " component:" + component.toString());
                if (isUpgrade) {
                    getThreadHandler()
                            .obtainMessage(MSG_COMPONENT_DOWNLOAD, component)
                            .sendToTarget();
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "error: checkUpgrade", e);
            }
        }
    }

    /**
     * A package with no installed component counts as needing an update. Otherwise only a strictly
     * greater vcode does: server 5 against installed 4 gives true, while 5 against 5 gives false.
     */
    protected boolean isUpgrade(ApkComponent component) throws Exception {
        Component target = mComponents.getComponent(component.getPkg());
        if (null == target) {
            return true;
        }
        return component.getVcode() > target.getVersionCode();
    }

    protected int install(File apk) {
        Log.d(LOG_TAG, "install. apk " + apk.getAbsolutePath());
        // The result code comes straight from Components and is logged and returned unchanged.
        int ret = mComponents.install(apk);
        Log.d(LOG_TAG, "install ret:" + ret);
        return ret;
    }

    protected int upgrade(File apk) throws Exception {
        Log.d(LOG_TAG, "upgrade. apk:" + apk.getAbsolutePath());
        // Components receives the APK as a file Uri, not as a File.
        int ret = mComponents.upgrade(Uri.fromFile(apk));
        Log.d(LOG_TAG, "upgrade. ret:" + ret);
        return ret;
    }

    protected void downloadComponent(ApkComponent component) throws UpgradeException {
        Log.d(LOG_TAG, "downloadComponent: " + component);
        // A null component or an empty URL throws before any file is touched, and handleMessage
        // logs the exception.
        if (null == component || TextUtils.isEmpty(component.getUrl())) {
            throw new UpgradeException("error:  invalid component");
        }

        String url = component.getUrl();
        // The file name is the text after the last '/', so "x/y/a.apk" gives "a.apk". A URL with
        // no '/' keeps the whole string.
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        File downDir = getDownloadDir(mComponents.getHostContext());

        File file = new File(downDir, fileName);
        // A file left from an earlier download with the same name is removed first. If the delete
        // fails, that is only logged.
        if (file.exists()) {
            boolean delete = file.delete();
            Log.d(LOG_TAG, "delete: path:" + file.getAbsolutePath() + " ret:" + delete);
        }
        try {
            Log.d(LOG_TAG, "download url:" + url);
            DownloadRequest.newRequest(new HttpResource(url))
                    .progress((written, total) -> {
                        // Float division is truncated to a whole percent: 512 of 1024 gives 50.
                        int progress = (int) ((float) written / (float) total * 100);
                        Log.d(LOG_TAG, "written: " + file + " " + written + "/" + total + " progress " + progress);
                        // At 100 percent the component records where its file is and posts the
                        // upgrade message, which is the link from download to upgrade.
                        if (progress >= 100) {
                            component.setPath(file.getAbsolutePath());

                            Log.d(LOG_TAG, "download success... " + component);
                            getThreadHandler()
                                    .obtainMessage(MSG_COMPONENT_UPGRADE, component)
                                    .sendToTarget();

                        }
                    })
                    .receive(file);
        } catch (Exception e) {
            Log.e(LOG_TAG, "error: download " + url, e);
            // Wrapped so that handleComponentMessage declares a single exception type, which
            // handleMessage then logs.
            throw new UpgradeException(e);
        }
    }


    @Override
    public void onLoadComponent(Component component) {
        // Load and unload events are only logged here. They do not change any state.
        Log.d(LOG_TAG, "load. pkg:" + component.getPackageName() + " file:" + component.getLocation());
    }

    @Override
    public void onUnloadComponent(Component component) {
        Log.d(LOG_TAG, "unload. pkg:" + component.getPackageName() + " file:" + component.getLocation());

    }

    protected String sign(long timestamp, Map<String, Object> parameters) {
        return "";
    }

    public File getDownloadDir(Context context) {
        // The private "tmp" app directory, which getDir creates if it is absent. Downloads are
        // saved here, and isDownload checks here.
        return context.getDir("tmp", Context.MODE_PRIVATE);
    }

    public boolean isDownload(Context context, String name) {
        // True when a file with exactly this name exists in the download directory.
        File downDir = getDownloadDir(context);
        return new File(downDir.getAbsolutePath(), name).exists();
    }

    public boolean delete(String name) {
        return false;
    }
}
