/*
 * Shows the logged-in driver's profile and service types, and lets the driver replace the head
 * image or close or reopen a service type. initView reads the saved user for its token, then sends
 * three requests whose callbacks fill the screen: the profile, the service-type list (only when
 * that section is visible) and the upload keys. A picked image comes back through onActivityResult
 * into uploadHead, which uploads on a worker thread and then calls saveHead on the UI thread to
 * send the new address and post an EventBus event. The adapter and the callbacks share one
 * takeList instance, refilled in place on each reload.
 */
package com.draratra.driver95128.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidubce.BceClientException;
import com.baidubce.BceServiceException;
import com.baidubce.auth.DefaultBceCredentials;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.BosClientConfiguration;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zentenia.util.ActivityUtils;
import com.zentenia.util.JsonUtils;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.adapters.DriverServiceTypeAdapter;
import com.draratra.driver95128.beans.ChangeHeadImageBean;
import com.draratra.driver95128.beans.DriverInfoBean;
import com.draratra.driver95128.beans.DriverServiceTypeBean;
import com.draratra.driver95128.beans.ServiceTypeChangeBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.login_moudle.RegisterDirverActivity;
import com.draratra.driver95128.model.Response;
import com.draratra.driver95128.model.SimpleUserinfo;
import com.draratra.driver95128.okhttps.NoTipOkCallBack;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.sys.SysConfigs;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.GlideCircleTransform;
import com.draratra.driver95128.utils.GlideEngine;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import timber.log.Timber;

/**
 * 个人信息: the driver's profile (GET_USER_CENTER_INFO: head image, name, plate, company, service
 * score), the head image change (picked image uploaded to BOS with the BAIDU_KEY credentials, then
 * UP_DRIVER_INFO "headImg") and the driver's service types (GET_DRIVER_TYPE) with their review
 * status: an enabled type can be closed (GET_CLOSE_TYPE), a waiting one shows its review progress,
 * a failed or closed one is registered again (GET_OPEN_TYPE form into RegisterDirverActivity).
 */
public class UserInfoActivity extends BaseActivity {

    /**
     * Request code for the image picker; onActivityResult drops results that carry any other code.
     */
    private static final int CHOOSE_HEAD_IMAGE = 741;

    private TextView title_left;
    private TextView title_center;
    private View rl_head;
    private ImageView iv_user_head;
    private TextView tv_user_name;
    private TextView tv_user_phone;
    private TextView tv_user_plate;
    private TextView tv_company;
    private TextView tv_service_score;
    private View ll_service_type;
    private RecyclerView recy_service_type;

    /**
     * Read once from the saved UserBean; every request on this screen passes it.
     */
    private String userToken;
    private RequestOptions options;
    private DriverServiceTypeAdapter serviceTypeAdapter;
    /**
     * The adapter is built on this same instance, so reloads clear and refill it and then notify
     * the adapter rather than replacing the list.
     */
    private List<DriverServiceTypeBean.DataBean.TakeListBean> takeList = new ArrayList<>();

    // BOS upload credentials from BAIDU_KEY
    private String access, bucket, imgurl, key, url, endpoint;

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_user_info);

        title_left = findViewById(R.id.title_left);
        title_center = findViewById(R.id.title_center);
        title_center.setText("个人信息");
        rl_head = findViewById(R.id.rl_head);
        iv_user_head = findViewById(R.id.iv_user_head);
        tv_user_name = findViewById(R.id.tv_user_name);
        tv_user_phone = findViewById(R.id.tv_user_phone);
        tv_user_plate = findViewById(R.id.tv_user_plate);
        tv_company = findViewById(R.id.tv_company);
        tv_service_score = findViewById(R.id.tv_service_score);
        ll_service_type = findViewById(R.id.ll_service_type);
        recy_service_type = findViewById(R.id.recy_service_type);

        // One set of options, a default placeholder plus a circular crop, serves both the first
        // load and the image shown after an upload.
        options = new RequestOptions()
                .placeholder(R.mipmap.icon_default_diver_head)
                .transform(new GlideCircleTransform(this));

        recy_service_type.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Turned off so the list doesn't take nested scroll gestures of its own.
        recy_service_type.setNestedScrollingEnabled(false);
        serviceTypeAdapter = new DriverServiceTypeAdapter(this, takeList);
        recy_service_type.setAdapter(serviceTypeAdapter);
        // initServiceType reads this visibility, so this line also decides whether the
        // service-type list is ever requested.
        ll_service_type.setVisibility(SysConfigs.isVisibilityServiceType() ? View.VISIBLE : View.GONE);

        // With no saved user there is no token: the login screen opens and this one is removed
        // before any EventBus registration or request happens.
        Object bean = SerializeUtils.readServiceListFromFile("user_bean");
        if (bean == null) {
            startActivity(new Intent(this, LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(this);
            return;
        }
        UserBean userBean = (UserBean) bean;
        userToken = userBean.getToken();
        tv_user_phone.setText(userBean.getPhone() == null ? "" : userBean.getPhone());

        EventBus.getDefault().register(this);
        initData();
        initServiceType();
        // Asks for the upload keys ahead of time so they are usually set by the time the driver
        // picks an image; uploadHead asks again when they are missing.
        RequestManager.getInstance().getBaiduKey(keyCallBack, userToken);
    }

    private void initData() {
        RequestManager.getInstance().requestGetUserHead(userCallBack, userToken);
    }

    /**
     * Also called after a type was closed and on a ServiceTypeChangeBean event, to reload the
     * list; while the section is hidden nothing is requested.
     */
    private void initServiceType() {
        if (ll_service_type.getVisibility() == View.VISIBLE) {
            RequestManager.getInstance().requestGetServiceType(serviceTypeCallBack, userToken);
        }
    }

    @Override
    protected void initClick() {
        title_left.setOnClickListener(onclick);
        rl_head.setOnClickListener(onclick);
        serviceTypeAdapter.setOnItemClickListener(new DriverServiceTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A click whose position no longer fits the list, such as one arriving just after
                // a reload cleared it, is ignored.
                if (position < 0 || position >= takeList.size()) {
                    return;
                }
                onServiceTypeClick(takeList.get(position));
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    MyActivityManager.getInstance().removeActivity(UserInfoActivity.this);
                    break;
                case R.id.rl_head:
                    // Opens the gallery for images with compression on; the pick returns in
                    // onActivityResult under CHOOSE_HEAD_IMAGE.
                    PictureSelector.create(UserInfoActivity.this)
                            .openGallery(PictureMimeType.ofImage())
                            .imageEngine(GlideEngine.createGlideEngine())
                            .selectionMode(1)
                            .compress(true)
                            .forResult(CHOOSE_HEAD_IMAGE);
                    break;
            }
        }
    };

    /**
     * Status codes as in DriverServiceTypeAdapter: 1 enabled, 2 waiting for review, 3 review
     * failed, 4 disabled.
     */
    private void onServiceTypeClick(final DriverServiceTypeBean.DataBean.TakeListBean take) {
        // Closing asks for confirmation first, a waiting type opens its review screen, and a
        // failed or disabled type fetches its filled-in form; any other status does nothing.
        switch (take.getStatus()) {
            case 1:
                new AlertDialog.Builder(this)
                        .setMessage("确定关闭" + take.getName() + "吗？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // closeTypeCallBack dismisses this spinner when the answer
                                // arrives.
                                MyUtils.showProgress(UserInfoActivity.this, null);
                                RequestManager.getInstance().requestCloseType(closeTypeCallBack, userToken, take.getTakeId());
                            }
                        })
                        .show();
                break;
            case 2:
                // ExamineActivity gets the type id and the token to show that type's review
                // progress.
                Intent intent = new Intent(this, ExamineActivity.class);
                intent.putExtra("takeId", take.getTakeId());
                intent.putExtra("user_token", userToken);
                startActivity(intent);
                break;
            case 3:
            case 4:
                // openTypeCallBack dismisses this spinner.
                MyUtils.showProgress(this, null);
                // A new callback on each click carries the clicked type, since the result needs
                // its id and status.
                RequestManager.getInstance().requestOpenType(openTypeCallBack(take), userToken, take.getTakeId());
                break;
        }
    }

    private OkCallBack openTypeCallBack(final DriverServiceTypeBean.DataBean.TakeListBean take) {
        return new OkCallBack() {
            @Override
            public void onResponse(int id, String result) {
                Timber.d("open type result=%s", result);
                // The spinner is dismissed before the destroyed check, so it goes away even when
                // the screen is already gone.
                MyUtils.dismissProgress();
                if (ActivityUtils.isDestroyed(UserInfoActivity.this)) {
                    return;
                }
                DriverInfoBean driverInfoBean = new Gson().fromJson(result, DriverInfoBean.class);
                // A success code with no data counts as a failure.
                if (driverInfoBean.getRet() == 200 && driverInfoBean.getData() != null) {
                    // The form comes filled in; a failed review is sent for examination again.
                    Intent intent = new Intent(UserInfoActivity.this, RegisterDirverActivity.class);
                    intent.putExtra("toExpand", driverInfoBean.getData());
                    intent.putExtra("menuId", driverInfoBean.getData().getMenuId());
                    intent.putExtra("takeId", take.getTakeId());
                    // Only status 3 (review failed) is flagged for examination again; status 4
                    // reopens without the flag.
                    intent.putExtra("againExamine", take.getStatus() == 3);
                    startActivity(intent);
                } else {
                    MyUtils.checkRet(UserInfoActivity.this, driverInfoBean.getRet());
                    MyUtils.showErrorMsg("获取资料失败");
                }
            }
        };
    }

    private OkCallBack closeTypeCallBack = new OkCallBack() {
        @Override
        public void onResponse(int id, String result) {
            Timber.d("close type result=%s", result);
            MyUtils.dismissProgress();
            if (ActivityUtils.isDestroyed(UserInfoActivity.this)) {
                return;
            }
            try {
                JSONObject object = new JSONObject(result);
                int ret = object.getInt("ret");
                // The server's message is shown on success and on failure alike.
                MyUtils.showErrorMsg(object.optString("msg"));
                if (ret == 200) {
                    // After a close the list is requested again, so the closed type shows its new
                    // status.
                    initServiceType();
                } else {
                    MyUtils.checkRet(UserInfoActivity.this, ret);
                }
            } catch (JSONException e) {
                // An unreadable answer is only logged; the spinner is already gone.
                Timber.e(e);
            }
        }
    };

    private NoTipOkCallBack userCallBack = new NoTipOkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Timber.e(e, "user info onFailure");
        }

        @Override
        public void onResponse(int id, String result) {
            Timber.d("user info result=%s", result);
            if (ActivityUtils.isDestroyed(UserInfoActivity.this)) {
                return;
            }
            // Parsed into the generic Response wrapper, where the other callbacks use Gson beans
            // or a raw JSONObject.
            Response<SimpleUserinfo> response = JsonUtils.toResponse(result, new TypeToken<Response<SimpleUserinfo>>() {
            }.getType());
            // A failed answer, or one without data, leaves the fields untouched and shows the
            // server's message.
            if (!response.isSuccess() || response.getData() == null) {
                MyUtils.checkRet(UserInfoActivity.this, response.getRet());
                MyUtils.showErrorMsg(response.getMsg());
                return;
            }
            SimpleUserinfo info = response.getData();
            // With no image address nothing loads, so the layout's own image stays.
            if (info.getHeadImg() != null && !TextUtils.isEmpty(info.getHeadImg())) {
                Glide.with(UserInfoActivity.this).load(info.getHeadImg()).apply(options).into(iv_user_head);
            }
            tv_user_name.setText(info.getRealName() == null ? "" : info.getRealName());
            tv_user_plate.setText(info.getVehicleNo() == null ? "" : info.getVehicleNo());
            tv_company.setText(info.getCompanyName() == null ? "" : info.getCompanyName());
            tv_service_score.setText(info.getServiceScore() == null ? "" : info.getServiceScore());
        }
    };

    private OkCallBack serviceTypeCallBack = new OkCallBack() {
        @Override
        public void onResponse(int id, String result) {
            Timber.d("service type result=%s", result);
            if (ActivityUtils.isDestroyed(UserInfoActivity.this)) {
                return;
            }
            DriverServiceTypeBean bean = new Gson().fromJson(result, DriverServiceTypeBean.class);
            if (bean.getRet() == 200) {
                // Cleared on every success, so a reply without a list empties the section instead
                // of keeping stale rows.
                takeList.clear();
                if (bean.getData() != null && bean.getData().getTakeList() != null) {
                    takeList.addAll(bean.getData().getTakeList());
                }
                // The whole list changed in place, so the adapter is told to redraw all rows.
                serviceTypeAdapter.notifyDataSetChanged();
            } else {
                MyUtils.checkRet(UserInfoActivity.this, bean.getRet());
                MyUtils.showErrorMsg(bean.getMsg());
            }
        }
    };

    /**
     * Only stores the six values; a non-200 answer keeps earlier ones, and since they are read in
     * order, a missing field keeps the value held before for that field and for every field read
     * after it.
     */
    private OkCallBack keyCallBack = new OkCallBack() {
        @Override
        public void onResponse(int id, String result) {
            // 返回内容含存储密钥，不写入日志
            try {
                JSONObject object = new JSONObject(result);
                if (object.getInt("ret") == 200) {
                    JSONObject data = object.getJSONObject("data");
                    access = data.getString("access");
                    bucket = data.getString("bucket");
                    imgurl = data.getString("imgurl");
                    key = data.getString("key");
                    url = data.getString("url");
                    endpoint = data.getString("endpoint");
                }
            } catch (JSONException e) {
                Timber.e(e);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled pick and a missing intent all end here.
        if (requestCode != CHOOSE_HEAD_IMAGE || resultCode != RESULT_OK || data == null) {
            return;
        }
        List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
        if (selectList == null || selectList.isEmpty()) {
            return;
        }
        LocalMedia media = selectList.get(0);
        // Compression was asked for, so the compressed copy is preferred; otherwise the original
        // file's path is used.
        String path = media.isCompressed() ? media.getCompressPath() : media.getRealPath();
        if (path != null && !TextUtils.isEmpty(path)) {
            uploadHead(path);
        }
    }

    /**
     * Uploads the picked image as imgurl/yyyyMMdd/uuid.ext (as the registration images are) and
     * saves url/key as the driver's head image.
     */
    private void uploadHead(final String path) {
        // Without keys nothing is uploaded: the driver is asked to retry and the keys are
        // requested again, so a later pick can go through.
        if (TextUtils.isEmpty(access) || TextUtils.isEmpty(bucket) || TextUtils.isEmpty(key) || TextUtils.isEmpty(url)) {
            MyUtils.showToast("数据异常,请稍后重试");
            RequestManager.getInstance().getBaiduKey(keyCallBack, userToken);
            return;
        }
        final File file = new File(path);
        if (!file.exists()) {
            MyUtils.showToast("未找到图片文件");
            return;
        }
        // Stays up through the upload; after a successful one, saveHead's callback dismisses it.
        MyUtils.showProgress(this, "头像上传中");
        String name = file.getName();
        // The extension is the text after the last dot, e.g. "IMG_1.jpg" gives "jpg"; a name
        // without a dot gives an empty one, leaving the key ending in a bare dot.
        String ext = name.contains(".") ? name.substring(name.lastIndexOf(".") + 1) : "";
        // Gives "<imgurl>/<yyyyMMdd>/<uuid>.jpg" for a jpg; the random UUID keeps two images with
        // the same file name from landing on one key.
        final String objectKey = imgurl + "/" + new SimpleDateFormat("yyyyMMdd").format(new Date())
                + "/" + UUID.randomUUID().toString() + "." + ext;
        final BosClientConfiguration conf = new BosClientConfiguration();
        // DefaultBceCredentials takes the access key id first and the secret key second; the
        // server's values are passed as key, then access.
        conf.setCredentials(new DefaultBceCredentials(key, access));
        conf.setEndpoint(endpoint);
        // Network calls can't run on the main thread, so the upload runs on a plain thread and
        // posts each outcome back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BosClient client = new BosClient(conf);
                    // The bucket is created when missing, so the first upload to a new bucket
                    // doesn't fail.
                    if (!client.doesBucketExist(bucket)) {
                        client.createBucket(bucket);
                    }
                    client.putObject(bucket, objectKey, file);
                    // The public address is the server-given base url joined to the same object
                    // key.
                    final String headUrl = url + "/" + objectKey;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Back on the UI thread before the new address is sent to the server.
                            saveHead(headUrl);
                        }
                    });
                } catch (BceClientException e) {
                    Timber.e(e);
                    // A service error carries the storage server's own message; any other client
                    // error gets a generic retry text.
                    final String msg = e instanceof BceServiceException
                            ? ((BceServiceException) e).getErrorMessage() : "上传图片失败,请重试";
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MyUtils.showErrorMsg(msg);
                        }
                    });
                }
            }
        }).start();
    }

    private void saveHead(final String headUrl) {
        // The update carries only the headImg field.
        Map<String, Object> map = new HashMap<>();
        map.put("headImg", headUrl);
        RequestManager.getInstance().requestUpDateDriverInfo(new OkCallBack() {
            @Override
            public void onResponse(int id, String result) {
                Timber.d("update head result=%s", result);
                // Ends the spinner uploadHead showed.
                MyUtils.dismissProgress();
                if (ActivityUtils.isDestroyed(UserInfoActivity.this)) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(result);
                    int ret = object.getInt("ret");
                    if (ret == 200) {
                        // The new image replaces the old one on screen only once the server has
                        // accepted it.
                        Glide.with(UserInfoActivity.this).load(headUrl).apply(options).into(iv_user_head);
                        // MyFragment reloads the head image on this event.
                        ChangeHeadImageBean event = new ChangeHeadImageBean();
                        event.setChangeHeadImag(true);
                        EventBus.getDefault().post(event);
                    } else {
                        MyUtils.checkRet(UserInfoActivity.this, ret);
                        MyUtils.showErrorMsg(object.optString("msg"));
                    }
                } catch (JSONException e) {
                    Timber.e(e);
                }
            }
        }, userToken, map);
    }

    /**
     * RegisterDirverActivity posts this after a service type was submitted again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(ServiceTypeChangeBean event) {
        // Reloads the list, which initServiceType skips while the section is hidden.
        initServiceType();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registration happens only after initView's user check, so the early return there leaves
        // nothing to unregister.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
