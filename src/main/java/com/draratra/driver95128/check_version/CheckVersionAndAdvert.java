/*
 * Runs a startup sequence against the server. initVersion requests the latest version, and
 * versionCallBack compares it with the installed version name; it then opens a forced-update
 * screen, shows an optional update dialog, or falls through to initAdDate. The ad response is
 * cached, start-ad images that are still valid are preloaded, and unexpired home ads appear in a
 * banner dialog after a 3-second delay unless Constants.isClicked is set. The singleton shares
 * state between these steps: link carries the download URL from the version response to
 * startDownLoad, and mImageList/mLinkList hold parallel ad images and targets. Every dialog
 * attaches to the last activity reported by ActivityMgr.
 */
package com.draratra.driver95128.check_version;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentenia.common.ActivityMgr;
import com.zentenia.util.ActivityUtils;
import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.listener.OnButtonClickListener;
import com.azhon.appupdate.listener.OnDownloadListener;
import com.azhon.appupdate.manager.DownloadManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.AdDateBean;
import com.draratra.driver95128.beans.GetVersionBean;
import com.draratra.driver95128.okhttps.NoTipOkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.APKVersionCodeUtils;
import com.draratra.driver95128.utils.GlideImageLoader;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;
import com.draratra.driver95128.utils.TimeUtil;
import com.draratra.driver95128.webview.MyWebActivity;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import timber.log.Timber;

public class CheckVersionAndAdvert {

    /**
     * Log tag shared by every message this class writes.
     */
    private String tag = "WorkManager";

    private List<String> mImageList;
    private List<String> mLinkList;
    /**
     * Download URL from the latest successful version response. setUpdateAppDialog shows a toast
     * instead of an update when it is null or empty, and the optional dialog's button passes it to
     * startDownLoad.
     */
    private String link = "";

    /**
     * Set to true when the server marks a newer version as forced; nothing in this class sets it
     * back to false.
     */
    public static Boolean isUpApp = false;
    private Dialog advertisDialog;
    private Dialog updateDialog;
    /**
     * Lazily created single instance. The constructor is private, so getInstance is the only way
     * in, and the fields here persist across every check and download.
     */
    private static CheckVersionAndAdvert checkVersionAndAdvert;

    public static CheckVersionAndAdvert getInstance(){
        if (checkVersionAndAdvert == null){
            checkVersionAndAdvert = new CheckVersionAndAdvert();
        }
        return checkVersionAndAdvert;
    }

    /**
     * Compares dot-separated numeric versions part by part as longs and pads the shorter one with
     * zeros. For example, "1.2.10" vs "1.2.9" returns positive at the third part (10 > 9), and
     * "1.2" vs "1.2.0" returns 0. A part that is not a number makes Long.parseLong throw
     * NumberFormatException.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long x = i < pa.length ? Long.parseLong(pa[i]) : 0;
            long y = i < pb.length ? Long.parseLong(pb[i]) : 0;
            if (x != y) return Long.compare(x, y);
        }
        return 0;
    }
    private CheckVersionAndAdvert(){

    }
    /**
     * Handles the version request. A failure or a non-200 ret goes straight to the ad request, so
     * ads are only fetched when no update is offered.
     */
    private NoTipOkCallBack versionCallBack = new NoTipOkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag,"versionCallBack_onFailure="+e.getMessage());
            initAdDate();
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag, "versionCallBack_result=" + result);
            MyUtils.dismissProgress();
            GetVersionBean getVersionBean = new Gson().fromJson(result, new TypeToken<GetVersionBean>() {
            }.getType());
            if (getVersionBean.getRet() == 200) {
                final GetVersionBean.DataBean mData = getVersionBean.getData();
                String versionNumber = mData.getVersion().getVersionNumber();
                // The installed version name is read again from the current last activity, not
                // taken from the value sent in initVersion.
                String appVersionName =APKVersionCodeUtils.getVerName(ActivityMgr.getInstance().getLastActivity());
                // Stored before the comparison so the URL is available to setUpdateAppDialog and
                // later to the update button's download.
                link = mData.getVersion().getUrl();

                // Only a strictly newer server version triggers an update; an equal or older one
                // moves on to ads.
                if (compareVersion(versionNumber, appVersionName) > 0) {
                    Constants.HASNEWVERSION = true;
                    // Only the exact string "1" means forced; any other value shows the optional
                    // dialog.
                    if (mData.getVersion().getIsForce().equals("1")) {
                        isUpApp = true;
                        //当前版本过低，请更新
                        setUpdateAppDialog(mData.getVersion().getContent(), versionNumber,true);
                    } else {
                        //非强制更新
                        setUpdateAppDialog(mData.getVersion().getContent(), versionNumber,false);
                    }
                } else {
                    initAdDate();
                }
            } else {
                initAdDate();
            }
        }
    };

    /**
     * Handles the ad request; failures are only logged and nothing is shown.
     */
    private NoTipOkCallBack adOkCallBack = new NoTipOkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "adOkCallBackFailed="+e.getMessage());
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag, "adOkCallBackSuccess="+result);
            final AdDateBean adDateBean = new Gson().fromJson(result, new TypeToken<AdDateBean>() {}.getType());
            if (adDateBean.getRet() == 200) {
                // The full response is written under "ad_info" before any filtering, so the cached
                // copy still holds expired entries.
                SerializeUtils.writeToFile("ad_info",adDateBean);
                // One formatter produces both the current time and the home ads' end times in the
                // same pattern, and compareTwoTime receives them as strings.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String systemTime = sdf.format(new Date(System.currentTimeMillis()));
                mImageList = new ArrayList<>();
                mLinkList = new ArrayList<>();
                final TimeUtil timeUtil = new TimeUtil();

                List<AdDateBean.DataBean.StartBean> start = adDateBean.getData().getStart();
                if (start != null && adDateBean.getData().getStart().size() > 0){
                    RequestOptions options = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                    for (int i = 0 ; i < adDateBean.getData().getStart().size() ; i ++){
                        // Start-ad end times become strings through +"" rather than the formatter,
                        // so their text is whatever getEndTime's value prints as.
                        String end_time = adDateBean.getData().getStart().get(i).getEndTime()+"";
                        boolean start_advert = timeUtil.compareTwoTime(systemTime, end_time);
                        if (start_advert){
                            // Matching start-ad images are only preloaded into Glide's cache,
                            // where DiskCacheStrategy.RESOURCE keeps the decoded resource on disk;
                            // nothing is displayed here.
                            Glide.with(ActivityMgr.getInstance().getLastActivity()).load(adDateBean.getData().getStart().get(i).getImg())
                                    .apply(options)
                                    .preload();
                        }
                    }
                }
                if (adDateBean.getData().getHome() != null && adDateBean.getData().getHome().size() > 0) {
                    for (int i = 0; i < adDateBean.getData().getHome().size(); i++) {
                        // Home-ad end times are epoch milliseconds, wrapped in a Date and
                        // formatted in the same pattern as systemTime.
                        String end_time = sdf.format(new Date(adDateBean.getData().getHome().get(i).getEndTime()));

                        Log.e(tag, "now_time=" + systemTime);
                        Log.e(tag, "end_time=" + end_time);
                        boolean flag = timeUtil.compareTwoTime(systemTime, end_time);
                        Log.e(tag, "主页广告b=" + flag);
                        if (flag) {
                            // Image and link are added together, so index i means the same ad in
                            // both lists; the banner's click position relies on this.
                            mImageList.add(adDateBean.getData().getHome().get(i).getImg());
                            mLinkList.add(adDateBean.getData().getHome().get(i).getLink());
                        }
                    }
                    Log.e(tag, "mImageList=" + mImageList.size());
                    // isClicked is checked before scheduling and again when the 3000 ms delay
                    // ends, so a click during the wait cancels the dialog. new Handler() binds to
                    // the calling thread's Looper, so this callback has to run on a thread that
                    // has one.
                    if (mImageList.size() != 0 && !Constants.isClicked) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!Constants.isClicked) {
                                    showAdvertisDialog(mImageList,adDateBean);
                                }
                            }
                        },3000);
                    }
                }
            }
        }
    };

    /**
     * 检测版本
     */
    public void initVersion() {
        // The whole chain starts here. If the last activity is already destroyed, nothing is
        // requested, not even ads.
        Activity activity = ActivityMgr.getInstance().getLastActivity();
        if (ActivityUtils.isDestroyed(activity)) return;
        String verName = APKVersionCodeUtils.getVerName(activity);
        Log.e(tag,"verName="+verName);
        RequestManager.getInstance().requestVersion(versionCallBack,verName);
    }

    /**
     * 获取广告信息
     */
    private void initAdDate() {
        Log.e(tag,"adCode="+MyApplication.getInstance().adCode);
        // Skips the ad request entirely once Constants.isClicked is true.
        if (!Constants.isClicked) {
            RequestManager.getInstance().requestAd(adOkCallBack);
        }
    }


    private Banner banner;
    /**
     * 显示广告图片
     */
    private void showAdvertisDialog(List<String> images, final AdDateBean adDateBean) {
        final Activity mContent = ActivityMgr.getInstance().getLastActivity();
        if (ActivityUtils.isDestroyed(mContent)) return;
        // mLinkList is read at show time, the same moment the images argument was read from
        // mImageList, so positions in both lists line up.
        final List<String> links = mLinkList;

        try {
            View advertisView = LayoutInflater.from(mContent).inflate(R.layout.layout_acvertis, null);
            // Kept in a field so the close and click handlers can stop its autoplay when the
            // dialog goes away.
            banner = advertisView.findViewById(R.id.banner);
            banner.setBannerStyle(1);
            banner.setImages(images);
            banner.setIndicatorGravity(6);
            banner.setImageLoader(new GlideImageLoader());
            banner.setDelayTime(3000);
            banner.setBannerAnimation(Transformer.Stack);
            banner.start();
            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    Log.e(tag, "position=" + position);
                    if (advertisDialog != null) {
                        advertisDialog.dismiss();
                        banner.stopAutoPlay();
                    }
                    // position indexes links the same way it indexes images; a null link only
                    // closes the dialog without opening the web page.
                    if (adDateBean != null && links.get(position) != null) {
                        Intent intent = new Intent(mContent, MyWebActivity.class);
                        intent.putExtra("webview_url", links.get(position));
                        mContent.startActivity(intent);
                    }
                }
            });

            ImageView close = advertisView.findViewById(R.id.advertis_close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (advertisDialog != null) {
                        advertisDialog.dismiss();
                        banner.stopAutoPlay();
                    }
                }
            });
            advertisDialog = new Dialog(ActivityMgr.getInstance().getLastActivity(), R.style.Theme_Light_Dialog);
            // Outside touches do not close it. The close icon and a banner click dismiss it and
            // stop autoplay.
            advertisDialog.setCanceledOnTouchOutside(false);
            Window window = advertisDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.dialogStyle);
            window.getDecorView().setPadding(0, 0, 0, 0);
            advertisDialog.setContentView(advertisView);
            advertisDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Closes any earlier update dialog first so repeated checks do not stack dialogs, then
     * branches on isForce. A null or empty link only shows an error toast.
     */
    private void setUpdateAppDialog(final String version_info, final String versionNumber,final Boolean isForce) {
        final Activity mContent = ActivityMgr.getInstance().getLastActivity();

        if (updateDialog != null) {
            updateDialog.dismiss();
        }

        if (link != null && !TextUtils.isEmpty(link)) {
            Log.e(tag,"isForce="+isForce);
            if (isForce){
                //强制更新
                Intent intent = new Intent(mContent, ForceUpAppActivity.class);
                // The forced path hands the version, text and URL to ForceUpAppActivity, then
                // removes the current activity from MyActivityManager's list.
                intent.putExtra("versionNumber",versionNumber);
                intent.putExtra("versionInfo", version_info);
                intent.putExtra("downUrl", link);
                mContent.startActivity(intent);
                MyActivityManager.getInstance().removeActivity(mContent);
            }else {
                //非强制更新
               showUpDataDialog(version_info,versionNumber);
            }
        } else {
            MyUtils.showToast(mContent.getString(R.string.data_error)+" down_url is null");
        }
    }

    /**
     * 显示非强制更新的dialog
     */
    private void showUpDataDialog(final String version_info, final String versionNumber) {
        Activity mContent = ActivityMgr.getInstance().getLastActivity();
        // Returns without a dialog when there is no live activity to attach to.
        if (mContent == null || mContent.isDestroyed()) return;

        updateDialog = new Dialog(mContent, R.style.Theme_Light_Dialog);
        View updateView = LayoutInflater.from(mContent)
                .inflate(R.layout.view_updateapp_dialog, null);
        Window window = updateDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        updateDialog.setContentView(updateView);
        // Unlike the advert dialog, this one can be dismissed by an outside touch or a back press.
        updateDialog.setCanceledOnTouchOutside(true);
        updateDialog.setCancelable(true);
        updateDialog.show();

        // Applied after show so the dialog spans the screen width and wraps its content height.
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);

        TextView tv_version_info = updateDialog.findViewById(R.id.tv_updateapp_info);
        TextView tv_confirm_updateapp = updateDialog.findViewById(R.id.tv_updateapp_btn);
        TextView tv_versionCode = updateDialog.findViewById(R.id.tv_version_number);
        // An empty version number hides the prompt line instead of showing "V" with no number.
        if (versionNumber != null && !TextUtils.isEmpty(versionNumber)) {
            tv_versionCode.setText("是否升级到V"+versionNumber+"版本?");
        }else {
            tv_versionCode.setVisibility(View.GONE);
        }
        // Blank release notes leave whatever text the layout already holds.
        if (version_info != null && !version_info.equals("")) {
            tv_version_info.setText(version_info);
        }

        tv_confirm_updateapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared so the next setUpdateAppDialog does not dismiss a closed dialog. The
                // download uses the application object and no listener, so it does not depend on
                // this activity.
                if (updateDialog != null) {
                    updateDialog.dismiss();
                    updateDialog = null;
                }
                startDownLoad(MyApplication.getInstance().getApplication(),link,null);
            }
        });
    }

    private int downCount = 0;
    /**
     * 下载更新
     */
    public void startDownLoad(Context context, String update_url,final UpdateListener updateListener){
        // A null or empty URL only shows a toast and leaves downCount untouched.
        if (update_url == null || update_url.equals("")) {
            MyUtils.showToast(context.getString(R.string.down_error));
            return;
        }

        DownloadManager manager = DownloadManager.getInstance(MyApplication.getInstance().getApplication());
        // downCount belongs to the singleton and counts this call plus every retry over the
        // instance's whole life. On a fresh instance, the first call sets it to 1; errors then
        // retry at 1 and 2 and stop once it reaches 3, which gives up to two retries.
        downCount++;
        Timber.i("开始下载"+update_url);
        UpdateConfiguration configuration = new UpdateConfiguration()
                //输出错误日志
                .setEnableLog(true)
                //下载完成自动跳动安装界面
                .setJumpInstallPage(true)
                //设置按钮的文字颜色
                .setDialogButtonTextColor(Color.WHITE)
                //设置是否显示通知栏进度
                .setShowNotification(true)
                //设置是否提示后台下载toast
                .setShowBgdToast(true)
                //设置是否是强制更新
                .setForcedUpgrade(false)
                //设置对话框按钮的点击事件监听
                .setButtonClickListener(new OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int id) {
                    }
                })
                //设置下载过程的监听
                .setOnDownloadListener(new OnDownloadListener() {
                    @Override
                    public void start() {
                        if (updateListener != null){
                            updateListener.start();
                        }
                    }

                    @Override
                    public void downloading(int max, int progress) {
                        if (updateListener != null){
                            updateListener.downloading(max,progress);
                        }
                    }

                    @Override
                    public void done(File apk) {
                        if (updateListener != null){
                            updateListener.done(apk);
                        }
                    }

                    @Override
                    public void cancel() {
                        if (updateListener != null){
                            updateListener.cancel();
                        }
                    }

                    @Override
                    public void error(Exception e) {
                        // The error is reported to the caller's listener before any retry, and the
                        // retry reuses the same manager and configuration.
                        Log.e(tag,"error="+e.getMessage());
                        if (updateListener != null){
                            updateListener.error();
                        }
                        if (manager != null && downCount < 3) {
                            downCount++;
                            manager.download();
                        }
                    }
                });

        //避免重复下载的问题
        if (manager != null && manager.isDownloading()) {
            manager.cancel();
            manager.release();
        }

        if (manager != null){
            // The APK file is named after the app_name string plus ".apk".
            manager.setApkName(context.getString(R.string.app_name)+".apk")
                    .setApkUrl(update_url)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setConfiguration(configuration)
                    .download();
        }
    }




    /**
     * Shows a dialog that neither a back press nor an outside touch can cancel, so the user must
     * pick confirm or cancel.
     */
    public void showPermissionDialog(){
        final Activity mContent = ActivityMgr.getInstance().getLastActivity();
        if (mContent == null || mContent.isDestroyed()) return;

        final Dialog PermissionDialog = new Dialog(mContent, R.style.Theme_Light_Dialog);
        View updateView = LayoutInflater.from(mContent)
                .inflate(R.layout.layout_permission, null);
        Window window = PermissionDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        PermissionDialog.setContentView(updateView);
        PermissionDialog.setCanceledOnTouchOutside(false);
        PermissionDialog.setCancelable(false);
        PermissionDialog.show();

        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);

        TextView tv_permission_title = PermissionDialog.findViewById(R.id.tv_permission_title);
        TextView tv_permission_info = PermissionDialog.findViewById(R.id.tv_permission_tip);
        tv_permission_title.setText("缺少关键权限");
        tv_permission_info.setText("请打开对应权限,软件无法正常运行");

        TextView tv_confirm = PermissionDialog.findViewById(R.id.tv_confirm);
        tv_confirm.setTypeface(MyApplication.getInstance().font_middle);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the five location, storage and phone-state permissions with request
                // code 463, then closes the dialog without waiting for the result.
                MyUtils.requestPermissions(mContent, 463,
                        new String[]{
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        });
                if (PermissionDialog != null) {
                    PermissionDialog.dismiss();
                }
            }
        });
        PermissionDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionDialog != null) {
                    PermissionDialog.dismiss();
                }
                // Cancel closes the dialog and then removes every activity through
                // MyActivityManager.
                MyActivityManager.getInstance().removeALLActivity();
            }
        });

    }
}
