/*
 * Shows the driver's offline collection QR code and an ad banner, opens collection history, and
 * lets the driver save the code as an image. onCreate reads the stored UserBean. Without one it
 * opens LoginActivity and removes itself; otherwise it requests the ad and the applyment state.
 * The applyment-state reply fills applymentState, which isUniPay checks before history or saving
 * is allowed. The same reply stores the merchant number and the code image URL in SysConfigs and
 * draws a QR bitmap of the pay URL into both the visible layout and the save layout. Once storage
 * permission is granted, saving downloads the stored image URL when there is one, or otherwise
 * captures ll_save_layout as a bitmap.
 */
package com.draratra.driver95128.collect_money;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zentenia.util.ActivityUtils;
import com.zentenia.util.DialogUtils;
import com.zentenia.util.ImageDownload;
import com.zentenia.util.JsonUtils;
import com.zentenia.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.CollectMoneyAdBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.model.QueryApplymentStateRSModel;
import com.draratra.driver95128.model.Response;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.sys.SysConfigs;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.QRCodeUtil;
import com.draratra.driver95128.utils.SaveBitmapToPhoto;
import com.draratra.driver95128.utils.SerializeUtils;
import com.draratra.driver95128.utils.WXUtils;
import com.draratra.driver95128.webview.MyWebActivity;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

import timber.log.Timber;

public class CollectMoneyActivity2 extends AppCompatActivity {

    private String tag = "CollectMoneyActivity";
    private String userToken;
    private ImageView iv_bottom_img, iv_save_ewm, iv_ewm;
    private TextView title_left, tv_set_money, tv_custom_money, tv_save_name, tv_save_img, tv_save_money;
    private View tv_zfb, tv_wx;
    private RelativeLayout rl_custom_money, rl_collect_money_history;
    private String cusMoney, adLink;
    private LinearLayout ll_save_layout;
    /**
     * QR bitmap built from the pay URL in initData; the tv_set_money handler reloads it into both
     * image views to drop a custom amount.
     */
    private Bitmap defaultEwm;
    private RequestOptions roundedOptions;
    private RelativeLayout rl_error_layout;
    /**
     * Null until the applyment-state reply parses; isUniPay reads it, so clicks made before then
     * get the bind-account dialog.
     */
    QueryApplymentStateRSModel applymentState;

    /**
     * One listener handles every clickable view of this screen, told apart by view id.
     */
    private MyNoDoubleClickListener onclick = new MyNoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.iv_bottom_img:
                    // adLink stays null until the ad reply supplies a link, so a tap on the banner
                    // before then does nothing.
                    if (!TextUtils.isEmpty(adLink)) {
                        Intent intent = new Intent(CollectMoneyActivity2.this, MyWebActivity.class);
                        intent.putExtra("webview_url", adLink);
                        startActivity(intent);
                    }
                    break;
                case R.id.rl_collect_money_history:
                    // Until the applyment state is ready, the dialog replaces the navigation.
                    if (!isUniPay()) {
                        showBindAccountDialog();
                        return;
                    }
                    Intent intent = new Intent(CollectMoneyActivity2.this, CollectMoneyHistoryActivity2.class);
                    startActivity(intent);
                    break;
                case R.id.rl_error_layout:
                    rl_error_layout.setVisibility(View.GONE);
                    break;
                case R.id.title_left:
                    // Closes through the same manager this activity registered with in onCreate.
                    MyActivityManager.getInstance().removeActivity(CollectMoneyActivity2.this);
                    break;
                case R.id.tv_save_img:
                    if (!isUniPay()) {
                        showBindAccountDialog();
                        return;
                    }
                    checkPermission();
                    break;
                case R.id.tv_set_money:
                    // The label has this text only when no custom amount is set, so there is
                    // nothing to reset.
                    if (tv_set_money.getText().equals("设置金额")) {
                        return;
                    }
                    // Both the shown code and its copy in the save layout return to defaultEwm,
                    // which keeps the saved image the same as the screen.
                    Glide.with(CollectMoneyActivity2.this).load(defaultEwm).into(iv_ewm);
                    Glide.with(CollectMoneyActivity2.this).load(defaultEwm).into(iv_save_ewm);
                    tv_set_money.setText("设置金额");
                    rl_custom_money.setVisibility(View.GONE);
                    tv_custom_money.setText("");
                    tv_save_money.setVisibility(View.GONE);
                    tv_save_money.setText("");
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Failures are ignored, which leaves the banner empty and adLink unset.
     */
    private OkCallBack adCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception ex, int errorType) {

        }

        @Override
        public void onResponse(int returnCode, String jsonString) {
            Log.e(tag, "ad-result=" + jsonString);

            CollectMoneyAdBean collectMoneyAdBean;
            Gson gson = new Gson();
            collectMoneyAdBean = gson.fromJson(jsonString, new com.google.gson.reflect.TypeToken<CollectMoneyAdBean>() {
            }.getType());

            // An empty reply parses to null, and then there is no ad to show.
            if (collectMoneyAdBean == null) {
                return;
            }
            if (collectMoneyAdBean.getRet() == 200) {
                if (collectMoneyAdBean.getData() != null && collectMoneyAdBean.getData().getImgUrl() != null & !TextUtils.isEmpty(collectMoneyAdBean.getData().getImgUrl())) {
                    // The reply can arrive after the activity has been destroyed, which Glide
                    // rejects.
                    if (!ActivityUtils.isDestroyed(CollectMoneyActivity2.this)) {
                        Glide.with(CollectMoneyActivity2.this).load(collectMoneyAdBean.getData().getImgUrl()).apply(roundedOptions).into(iv_bottom_img);
                    }
                    // The link is stored only when an image URL is present, so a link that comes
                    // without an image is ignored.
                    adLink = collectMoneyAdBean.getData().getLink();
                }
            } else {
                // Non-200 codes go to checkRet, and the server message is shown.
                MyUtils.checkRet(CollectMoneyActivity2.this, collectMoneyAdBean.getRet());
                MyUtils.showErrorMsg(collectMoneyAdBean.getMsg());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.transparent));
        QMUIStatusBarHelper.setStatusBarDarkMode(this);
        MyActivityManager.getInstance().addActivity(CollectMoneyActivity2.this);
        setContentView(R.layout.activity_collect_money2);
        rl_error_layout = findViewById(R.id.rl_error_layout);
        iv_ewm = findViewById(R.id.iv_ewm);
        title_left = findViewById(R.id.title_left);
        tv_set_money = findViewById(R.id.tv_set_money);
        iv_save_ewm = findViewById(R.id.iv_save_ewm);
        tv_custom_money = findViewById(R.id.tv_custom_money);
        tv_save_name = findViewById(R.id.tv_save_name);
        ll_save_layout = findViewById(R.id.ll_save_layout);
        tv_save_img = findViewById(R.id.tv_save_img);
        iv_bottom_img = findViewById(R.id.iv_bottom_img);
        tv_save_money = findViewById(R.id.tv_save_money);
        rl_collect_money_history = findViewById(R.id.rl_collect_money_history);
        rl_custom_money = findViewById(R.id.rl_custom_money);
        tv_zfb = findViewById(R.id.tv_zfb);
        tv_wx = findViewById(R.id.tv_wx);
        tv_set_money.setOnClickListener(onclick);
        rl_error_layout.setOnClickListener(onclick);
        title_left.setOnClickListener(onclick);
        tv_save_img.setOnClickListener(onclick);
        iv_bottom_img.setOnClickListener(onclick);
        rl_collect_money_history.setOnClickListener(onclick);
        // Whether this serialized user bean exists decides whether the screen can continue at all.
        Object o = SerializeUtils.readServiceListFromFile("user_bean");
        if (o != null) {
            UserBean userBean = (UserBean) o;
            userToken = userBean.getToken();
            // Must be set before initAdData, because adCallBack applies these options to the
            // banner image.
            roundedOptions = RequestOptions.bitmapTransform(new RoundedCorners(MyUtils.dip2px(this, 3)));
            //获取广告
            initAdData();

            // The applyment-state callback dismisses this progress in both its error path and its
            // response path.
            MyUtils.showProgress();
            initData();
        } else {
            // With no stored user, login opens and this screen removes itself without sending any
            // request.
            startActivity(new Intent(this, LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(CollectMoneyActivity2.this);
        }
    }


    /**
     * Only applyment state 8 unlocks history and saving; a null state counts as not ready.
     */
    private boolean isUniPay() {
        return applymentState != null && applymentState.getState() == 8;
    }


    /**
     * 检查读写手机文件的权限
     */
    private void checkPermission() {
        // With the permission granted, saveEWM runs at once. Otherwise the request uses code 1546,
        // which onRequestPermissionsResult matches before it calls saveEWM.
        Boolean permission = MyUtils.hasPermission(CollectMoneyActivity2.this, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (permission) {
            saveEWM();
        } else {
            MyUtils.requestPermissions(CollectMoneyActivity2.this, 1546, "android.permission.WRITE_EXTERNAL_STORAGE");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1546) {
            // An empty result array, as happens when the request is interrupted, counts as denied.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                MyUtils.showToast("需要文件存储权限");
            } else {
                //获得了权限，调保存二维码的方法
                saveEWM();
            }
        }
    }


    /**
     * 保存二维码图片
     */
    private void saveEWM() {
        // This is the URL initData stored from the applyment reply; when it is empty, the
        // on-screen save layout is captured instead.
        String ewm = SysConfigs.getString("uniPayCodeUrlJuhe", null);
        if (StringUtils.isEmpty(ewm)) {
            Bitmap shareBitmap = generateShareBitmap((LinearLayout) findViewById(R.id.ll_save_layout));
            if (shareBitmap == null) {
                MyUtils.showToast("图片保存失败，请重试");
                return;
            }
            // The file name is the app name followed by the current time in milliseconds, so each
            // save gets a new name.
            boolean isSaved = SaveBitmapToPhoto.saveImageToGallery(this, shareBitmap, getString(R.string.app_name) + System.currentTimeMillis() + ".png");
            if (isSaved) {
                MyUtils.showToast("图片已保存成功");
            } else {
                MyUtils.showToast("图片保存失败，请重试");
            }
        } else {
            downloadEWM(ewm);
        }
    }

    private void downloadEWM(String ewm) {
        MyUtils.showProgress();
        // The file goes to a folder under external storage; the callback closes the progress
        // opened here on either outcome.
        ImageDownload.download(this, ewm, Environment.getExternalStorageDirectory() + "/payapp.driver/qrcode", (result, message) -> {
            MyUtils.dismissProgress();
            if (result) {
                MyUtils.showToast("图片已保存成功");
            } else {
                MyUtils.showToast("图片保存失败，请重试");
            }
        });
    }


    /**
     * Copies the view's drawing cache into a new bitmap before the cache is turned off, because
     * turning it off discards the cached image. Returns null when the view gives no cache, and the
     * caller then reports a failed save.
     */
    private Bitmap generateShareBitmap(LinearLayout viewShared) {
        viewShared.setDrawingCacheEnabled(true);
        Bitmap bitmap = viewShared.getDrawingCache();
        if (bitmap == null) {
            return null;
        }
        // Same width, height and config as the cache, drawn at 0,0, so the copy matches the cache
        // pixel for pixel.
        Bitmap bm = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(bm);
        canvas.drawBitmap(bitmap, 0, 0, new Paint());
        viewShared.setDrawingCacheEnabled(false);
        return bm;
    }


    private void initAdData() {
        // The payment-channel marks follow SysConfigs switches; they are set before the ad request
        // and do not depend on its reply.
        tv_zfb.setVisibility(SysConfigs.enableOfflineUniAlipay() ? View.VISIBLE : View.GONE);
        tv_wx.setVisibility(SysConfigs.enableOfflineUniWx() ? View.VISIBLE : View.GONE);
        RequestManager.getInstance().requestGetCollectAd(adCallBack, userToken);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initData() {

        Map<String, Object> params = new HashMap<>();
        // The business code is the driver id with a D in front; for example, driver 123 becomes
        // D123.
        params.put("businessCode", "D" + MyApplication.getInstance().getDriverId());

        RequestManager.getInstance().postV2("https://manager.pay.example/api/anon/plugin/micro/query/applyment/state", params, new OkCallBack() {
            @Override
            public void onError(Call call, Exception ex, int errorType) {
                Timber.e(ex);
                MyUtils.dismissProgress();
            }

            @Override
            public void onResponse(int returnCode, String jsonString) {
                MyUtils.dismissProgress();
                // A reply that reaches a finishing activity is dropped, but only after the
                // progress has been closed.
                if (isFinishing()) {
                    return;
                }
                Response<QueryApplymentStateRSModel> response = JsonUtils.toResponse(jsonString, new com.google.gson.reflect.TypeToken<Response<QueryApplymentStateRSModel>>() {
                }.getType());
                // Any exception in this block, for example from a null response or state, stops at
                // the failing step and is logged with the raw reply.
                try {
                    applymentState = response.getData();
                    // Showing the dialog does not stop the steps below, so the merchant number and
                    // the code are still stored and drawn.
                    if (!isUniPay()) {
                        showBindAccountDialog();
                    }
                    // CollectDayFragment2 sends this merchant number with its history requests,
                    // and saveEWM downloads this image URL.
                    SysConfigs.setMchNo(applymentState.getMchNo());
                    SysConfigs.setProperty("uniPayCodeUrlJuhe", applymentState.getImgUrl());
                    String qrCodeImageUrl = applymentState.getImgUrl();
                    String qecodeUrl = applymentState.getPayUrl();
                    // The check is made on the image URL, but the drawn code encodes the pay URL;
                    // an empty image URL leaves the save button as it was.
                    if (!TextUtils.isEmpty(qrCodeImageUrl)) {
                        tv_save_img.setVisibility(View.VISIBLE);
                        // 230 dp in pixels is used for both width and height, so the code is
                        // square; at density 3 that is 690 px.
                        int ewmSize = MyUtils.dip2px(CollectMoneyActivity2.this, 230);
                        defaultEwm = QRCodeUtil.createQRCodeBitmap(qecodeUrl, ewmSize, ewmSize, null, null, "0", Color.BLACK, Color.WHITE);
                        Glide.with(CollectMoneyActivity2.this).load(defaultEwm).into(iv_ewm);
                        Glide.with(CollectMoneyActivity2.this).load(defaultEwm).into(iv_save_ewm);
                    } else {
                        MyUtils.showToast("获取二维码失败");
                    }
                } catch (Exception e) {
                    Timber.e(e, "%s", jsonString);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returning result, whatever its request or result code, queries the state again,
        // and with it the QR code and the merchant number.
        initData();

    }

    public void showBindAccountDialog() {
        // A choice of 0 finishes this screen; a choice of 1 dismisses the dialog and calls
        // WXUtils.openMiniMerchant.
        DialogUtils.showComfirmDialog(this, "返回", "前往完成", "您尚未设置收款账号,暂时不能使用线下收款", false, (dialog, which) -> {
            if (which == 0) {
                finish();
            } else if (which == 1) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {

                }
                JSONObject extInfo = new JSONObject();
                try {
                    extInfo.putOpt("token", userToken);
                } catch (Exception e) {

                }
                WXUtils.openMiniMerchant(this);
            }
        });
    }

}
