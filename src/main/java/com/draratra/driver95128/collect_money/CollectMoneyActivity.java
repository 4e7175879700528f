/*
 * Shows a driver's payment QR code, lets the driver set a custom amount that fetches an
 * amount-specific code, saves the code as an image, shows a bottom ad and checks for a bound
 * payout account. onCreate reads the stored user. When one exists, its token drives three
 * requests: the default code through okCallBack, the ad through adCallBack and the account list
 * through getTakeOkCallBack. defaultEwm is filled only by okCallBack, and the clear action and the
 * finish event reload it into both QR views. cusMoney carries the typed amount from the dialog
 * into amountCallBack.
 */
package com.draratra.driver95128.collect_money;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zentenia.util.ActivityUtils;
import com.zentenia.util.DialogUtils;
import com.zentenia.util.ImageDownload;
import com.zentenia.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.WorkManages.WorkManager;
import com.draratra.driver95128.activitys.TakeChangeActivity;
import com.draratra.driver95128.beans.CollectMoneyAdBean;
import com.draratra.driver95128.beans.CollectMoneyEwmBean;
import com.draratra.driver95128.beans.CollectMoneyFinishBean;
import com.draratra.driver95128.beans.RevenueTakeBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.sys.SysConfigs;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.QRCodeUtil;
import com.draratra.driver95128.utils.SaveBitmapToPhoto;
import com.draratra.driver95128.utils.SerializeUtils;
import com.draratra.driver95128.webview.MyWebActivity;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CollectMoneyActivity extends AppCompatActivity {
    private String tag = CollectMoneyActivity.class.getSimpleName();
    private ImageView iv_ewm, iv_save_ewm, iv_bottom_img;
    private TextView title_left, tv_set_money, tv_custom_money, tv_save_name, tv_save_img, tv_save_money;
    /**
     * userToken comes from the stored user bean and is sent with every request. cusMoney keeps the
     * yuan text typed in the dialog, and amountCallBack rewrites it to two decimals.
     */
    private String userToken, cusMoney;
    /**
     * The amount-free QR bitmap set by okCallBack. It is null until that reply arrives, and it is
     * reloaded whenever the custom amount is cleared.
     */
    private Bitmap defaultEwm;
    private RelativeLayout rl_error_layout, rl_collect_money_history, rl_custom_money;
    private LinearLayout ll_save_layout;
    /**
     * Set by the ad reply. A tap on the bottom image opens it in the web activity only when it is
     * non-empty.
     */
    private String adLink;
    /**
     * Built in onCreate before initAdData runs, so the ad callback can apply the 3dp rounded
     * corners.
     */
    private RequestOptions roundedOptions;
    private View tv_zfb, tv_wx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.transparent));
        QMUIStatusBarHelper.setStatusBarDarkMode(this);
        // The activity is tracked by the manager because closing it through title_left goes
        // through removeActivity rather than finish.
        MyActivityManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_collect_money);
        // Registers for onEventMainThred. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        rl_error_layout = (RelativeLayout) findViewById(R.id.rl_error_layout);
        iv_ewm = (ImageView) findViewById(R.id.iv_ewm);
        title_left = (TextView) findViewById(R.id.title_left);
        tv_set_money = (TextView) findViewById(R.id.tv_set_money);
        iv_save_ewm = (ImageView) findViewById(R.id.iv_save_ewm);
        tv_custom_money = (TextView) findViewById(R.id.tv_custom_money);
        tv_save_name = (TextView) findViewById(R.id.tv_save_name);
        ll_save_layout = (LinearLayout) findViewById(R.id.ll_save_layout);
        tv_save_img = (TextView) findViewById(R.id.tv_save_img);
        iv_bottom_img = (ImageView) findViewById(R.id.iv_bottom_img);
        tv_save_money = (TextView) findViewById(R.id.tv_save_money);
        rl_collect_money_history = (RelativeLayout) findViewById(R.id.rl_collect_money_history);
        rl_custom_money = (RelativeLayout) findViewById(R.id.rl_custom_money);
        tv_zfb = findViewById(R.id.tv_zfb);
        tv_wx = findViewById(R.id.tv_wx);
        tv_set_money.setOnClickListener(onclick);
        rl_error_layout.setOnClickListener(onclick);
        title_left.setOnClickListener(onclick);
        tv_save_img.setOnClickListener(onclick);
        iv_bottom_img.setOnClickListener(onclick);
        rl_collect_money_history.setOnClickListener(onclick);
        // A null bean means no saved login, and the else branch handles that case.
        UserBean userBean = (UserBean) SerializeUtils.readServiceListFromFile("user_bean");
        if (userBean != null) {
            userToken = userBean.getToken();
            //设置圆角
            roundedOptions = RequestOptions.bitmapTransform(new RoundedCorners(MyUtils.dip2px(this, 3)));
            // Amount 0 selects okCallBack, which fills defaultEwm and the masked driver name.
            getEwmImg(0);
            initAdData();
            requestGetTake();
        } else {
            // Without a user, no request is sent and userToken stays null; the login screen opens
            // and this activity is removed.
            startActivity(new Intent(this, LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(this);
        }
    }

    /**
     * @param amount 0=获取默认的二维码
     **/
    private void getEwmImg(long amount) {
        // amount is in fen. A positive value routes the reply to amountCallBack, and zero or less
        // routes it to okCallBack. Each callback's onResponse dismisses the progress shown here.
        MyUtils.showProgress(this, null);
        if (amount > 0) {
            // Example: typing 12.5 reaches here as 1250.
            RequestManager.getInstance().requestGetCollectEwm(amountCallBack, userToken, amount);
        } else {
            RequestManager.getInstance().requestGetCollectEwm(okCallBack, userToken, amount);
        }
    }

    /**
     * Ceiling in yuan checked by the text watcher. The toast message states the same limit as
     * fixed text, so both must change together.
     */
    private double maxInputMoney = 5000;

    /**
     * 自定义金额
     **/
    private void showCustomMoney() {
        // A new dialog is built on each call, so each opening starts with an empty field and a new
        // watcher.
        Dialog customMoneyDialog = new Dialog(this, R.style.Theme_Light_Dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_custom_money, null);
        Window window = customMoneyDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        customMoneyDialog.setContentView(view);
        customMoneyDialog.setCanceledOnTouchOutside(true);
        customMoneyDialog.setCancelable(true);
        customMoneyDialog.show();

        // Stretches the dialog to full width, and its height follows the inflated layout.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        TextView tv_confirm = customMoneyDialog.findViewById(R.id.tv_confirm);
        final EditText edit_custom_money = customMoneyDialog.findViewById(R.id.edit_custom_money);
        edit_custom_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                //小数点后最大位数
                if (s.toString().contains(".")) {
                    // Keeps at most two digits after the point. Example: 12.345 has 3 digits after
                    // the point at index 2 (6-1-2), so it is cut to index+3 and becomes 12.34.
                    // setText fires the watcher again with the shortened text.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        edit_custom_money.setText(s);
                        edit_custom_money.setSelection(s.length());
                    }
                }
                //以小数点开头，默认加0
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    edit_custom_money.setText(s);
                    edit_custom_money.setSelection(2);
                }
                //以0开头，[0]只能开头且第二位对应.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    // Example: 05 has a second character that is not a point, so the text drops
                    // back to 0. The early return skips the limit and enable checks. 0.5 passes
                    // this test.
                    if (!s.toString().substring(1, 2).equals(".")) {
                        edit_custom_money.setText(s.subSequence(0, 1));
                        edit_custom_money.setSelection(1);
                        return;
                    }
                }
                //总价格输入限制
                if (!TextUtils.isEmpty(s.toString())) {
                    if (!s.equals("0") && !s.equals("0.")) {
                        // Parses the text as yuan. Example: 6000 is over 5000, so confirm is
                        // greyed and disabled and a toast is shown. The return keeps the enable
                        // branch below from turning it back on.
                        double inputMoney = Double.parseDouble(s.toString());
                        Log.e(tag, "inputMoney=" + inputMoney);
                        Log.e(tag, "maxInputMoney=" + maxInputMoney);
                        if (inputMoney > maxInputMoney) {
                            tv_confirm.setBackgroundResource(R.drawable.shape_gray_4dp);
                            tv_confirm.setEnabled(false);
                            edit_custom_money.setSelection(edit_custom_money.getText().length());
                            MyUtils.showToast("最大输入金额为5000元");
                            return;
                        }
                    }
                }

                // Input that got here is under the limit, and the non-empty case turns confirm
                // orange and enables it.
                if (s.length() > 0 && !s.equals(".") && !s.equals("0") && !s.equals("0.")) {
                    tv_confirm.setBackgroundResource(R.drawable.shape_orange_4dp);
                    tv_confirm.setEnabled(true);
                } else {
                    tv_confirm.setBackgroundResource(R.drawable.shape_gray_4dp);
                    tv_confirm.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored in the field so amountCallBack can format the same text for the labels
                // after the reply.
                cusMoney = edit_custom_money.getText().toString();
                if (!TextUtils.isEmpty(cusMoney)) {
                    // changeY2F turns yuan text into fen. Example: 12.5 becomes 1250.
                    long amount = Long.parseLong(changeY2F(cusMoney));
                    Log.e(tag, "amount=" + amount);
                    getEwmImg(amount);
                }
                // The dialog closes on confirm whether or not a request was sent.
                if (customMoneyDialog != null) {
                    customMoneyDialog.dismiss();
                }
            }
        });
    }

    private void checkPermission() {
        // Writing the image needs storage permission. Without it, a request is made, and
        // onRequestPermissionsResult resumes the save.
        Boolean isCheck = MyUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (isCheck) {
            saveEWM();
        } else {
            MyUtils.requestPermissions(this, 0x60a, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The same request code as in checkPermission, so only that request triggers a save.
        if (requestCode == 0x60a) {
            // An empty result array means the request was interrupted. It is treated like a
            // denial.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                MyUtils.showToast("需要文件存储权限");
            } else {
                saveEWM();
            }
        }
    }

    private void saveEWM() {
        // Driver field from WorkManager. When it is empty, the on-screen layout is rendered to a
        // bitmap; otherwise the image at that URL is downloaded.
        String url = (String) WorkManager.getInstance().getInitDriverManager().getDriverField("payCodeUrlJuhe");
        if (StringUtils.isEmpty(url)) {
            // ll_save_layout holds iv_save_ewm, the masked name and the amount, so the saved
            // picture matches what is shown.
            Bitmap shareBmp = generateShareBitmap(findViewById(R.id.ll_save_layout));
            if (shareBmp == null) {
                MyUtils.showToast("图片保存失败，请重试");
                return;
            }
            // The current time in milliseconds is added to the file name so repeated saves make
            // separate files.
            boolean success = SaveBitmapToPhoto.saveImageToGallery(this, shareBmp, getString(R.string.app_name) + System.currentTimeMillis() + ".png");
            if (success) {
                MyUtils.showToast("图片已保存成功");
            } else {
                MyUtils.showToast("图片保存失败，请重试");
            }
        } else {
            downloadEWM(url);
        }
    }

    private void downloadEWM(String url) {
        // Shows progress until the download callback dismisses it and reports success or failure
        // with a toast.
        MyUtils.showProgress();
        // Target is the public Pictures directory, with a qrcode_ prefix, a millisecond timestamp
        // and a .jpg extension.
        ImageDownload.download(this, url, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/qrcode_" + System.currentTimeMillis() + ".jpg", new ImageDownload.ImageDownloadCallback() {
            @Override
            public void onResult(boolean success, String message) {
                MyUtils.dismissProgress();
                if (success) {
                    MyUtils.showToast("图片已保存成功");
                } else {
                    MyUtils.showToast("图片保存失败，请重试");
                }
            }
        });
    }

    /**
     * 利用缓存生成图片
     */
    private Bitmap generateShareBitmap(LinearLayout v) {
        Bitmap bitmap = null;
        // The drawing cache gives a bitmap of the view as laid out. A null cache returns null, and
        // saveEWM reports that as failure.
        v.setDrawingCacheEnabled(true);
        bitmap = v.getDrawingCache();
        if (null == bitmap) {
            return null;
        }
        // The cache is copied into a new bitmap of the same size and config before the cache is
        // turned off, so the returned image stays usable after the cache is dropped.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(bitmap, 0, 0, new Paint());
        v.setDrawingCacheEnabled(false);
        return newBitmap;
    }

    private void initAdData() {

        // The Alipay and WeChat labels are shown or hidden from SysConfigs before the ad request
        // starts.
        tv_zfb.setVisibility(SysConfigs.enableOfflineAlipay() ? View.VISIBLE : View.GONE);

        tv_wx.setVisibility(SysConfigs.enableOfflineWx() ? View.VISIBLE : View.GONE);

        RequestManager.getInstance().requestGetCollectAd(adCallBack, userToken);

    }

    private OkCallBack adCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
        }

        @Override
        public void onResponse(int i, String s) {
            Log.e(tag, "ad-result=" + s);
            // Parses the reply. A null result returns early below.
            CollectMoneyAdBean collectMoneyAdBean = new Gson().fromJson(s, new TypeToken<CollectMoneyAdBean>() {
            }.getType());
            // An empty reply parses to null, and then there is no ad to show.
            if (collectMoneyAdBean == null) {
                return;
            }
            // Only ret 200 counts as success. Any other code goes to checkRet and then the server
            // message is shown.
            if (collectMoneyAdBean.getRet() == 200) {
                // The image and adLink are set together, so a reply without an image URL leaves
                // adLink unchanged.
                if (collectMoneyAdBean.getData() != null && collectMoneyAdBean.getData().getImgUrl() != null & !TextUtils.isEmpty(collectMoneyAdBean.getData().getImgUrl())) {
                    // Glide is skipped once the activity is destroyed, but adLink is still stored.
                    if (!ActivityUtils.isDestroyed(CollectMoneyActivity.this)) {
                        Glide.with(CollectMoneyActivity.this).load(collectMoneyAdBean.getData().getImgUrl()).apply(roundedOptions).into(iv_bottom_img);
                    }
                    adLink = collectMoneyAdBean.getData().getLink();
                }
            } else {
                MyUtils.checkRet(CollectMoneyActivity.this, collectMoneyAdBean.getRet());
                MyUtils.showErrorMsg(collectMoneyAdBean.getMsg());
            }
        }
    };

    /**
     * Converts yuan text to fen after removing $, ￥ and commas. No point: 12 becomes 1200. Two or
     * more decimals: 12.345 is cut to 12.34 and becomes 1234. One decimal: 12.5 becomes 125 plus a
     * 0, giving 1250. Trailing point: 12. becomes 12 plus 00, giving 1200.
     */
    private String changeY2F(String amount) {
        String currency = amount.replaceAll("\\$|\\￥|\\,", "");  //处理包含, ￥ 或者$的金额
        int index = currency.indexOf(".");
        int length = currency.length();
        Long amLong = 0l;
        if (index == -1) {
            amLong = Long.valueOf(currency + "00");
        } else if (length - index >= 3) {
            amLong = Long.valueOf((currency.substring(0, index + 3)).replace(".", ""));
        } else if (length - index == 2) {
            amLong = Long.valueOf((currency.substring(0, index + 2)).replace(".", "") + 0);
        } else {
            amLong = Long.valueOf((currency.substring(0, index + 1)).replace(".", "") + "00");
        }
        return amLong.toString();
    }

    private OkCallBack amountCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
        }

        @Override
        public void onResponse(int i, String s) {
            // Ends the progress that getEwmImg showed.
            MyUtils.dismissProgress();
            Log.e(tag, "result=" + s);
            // Returns before touching views once the activity is destroyed.
            if (ActivityUtils.isDestroyed(CollectMoneyActivity.this)) return;
            CollectMoneyEwmBean ewmBean = new Gson().fromJson(s, new TypeToken<CollectMoneyEwmBean>() {
            }.getType());
            if (ewmBean.getRet() == 200) {
                // A non-empty cusMoney switches the button to its clear label and shows both
                // amount rows.
                if (!TextUtils.isEmpty(cusMoney)) {
                    tv_set_money.setText("清除金额");
                    rl_custom_money.setVisibility(View.VISIBLE);
                    tv_save_money.setVisibility(View.VISIBLE);
                    if (cusMoney.contains(".")) {
                        // The -1 limit keeps a trailing empty part, so 12. splits into 12 and an
                        // empty string and becomes 12.00. 12.5 gets padded to 12.50, and 12 gets
                        // .00 added.
                        String[] x = cusMoney.split("\\.", -1);
                        if (x[1].length() < 2) {
                            cusMoney = x[0] + "." + (x[1] + "00").substring(0, 2);
                        }
                    } else {
                        cusMoney = cusMoney + ".00";
                    }
                    tv_custom_money.setText(cusMoney);
                    tv_save_money.setText("￥" + cusMoney);
                }
                // The returned URL is encoded locally into a 230dp square QR code and shown in
                // both image views. It is not kept in defaultEwm, so clearing returns to the
                // default code.
                String imgUrl = ewmBean.getData().getImgUrl();
                if (!TextUtils.isEmpty(imgUrl)) {
                    int wh = MyUtils.dip2px(CollectMoneyActivity.this, 230f);
                    Bitmap qrCodeBitmap = QRCodeUtil.createQRCodeBitmap(imgUrl, wh, wh, null, null, "0", Color.BLACK, Color.WHITE);
                    Glide.with(CollectMoneyActivity.this).load(qrCodeBitmap).into(iv_ewm);
                    Glide.with(CollectMoneyActivity.this).load(qrCodeBitmap).into(iv_save_ewm);
                } else {
                    MyUtils.showToast("获取二维码失败");
                }
            } else {
                MyUtils.checkRet(CollectMoneyActivity.this, ewmBean.getRet());
                MyUtils.showErrorMsg(ewmBean.getMsg());
            }
        }
    };
    private OkCallBack okCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
        }

        @Override
        public void onResponse(int i, String s) {
            Log.e(tag, "result=" + s);
            if (ActivityUtils.isDestroyed(CollectMoneyActivity.this)) return;
            MyUtils.dismissProgress();
            CollectMoneyEwmBean ewmBean = new Gson().fromJson(s, new TypeToken<CollectMoneyEwmBean>() {
            }.getType());
            // Only ret 200 counts as success; other codes go to checkRet and the server message.
            if (ewmBean.getRet() == 200) {
                String imgUrl = ewmBean.getData().getImgUrl();
                String imgResult = ewmBean.getData().getImgResult();
                // imgUrl is tried first and encoded as a QR code. Otherwise imgResult is turned
                // into a bitmap. The result becomes defaultEwm in either case.
                if (!TextUtils.isEmpty(imgUrl)) {
                    int wh = MyUtils.dip2px(CollectMoneyActivity.this, 230f);
                    defaultEwm = QRCodeUtil.createQRCodeBitmap(imgUrl, wh, wh, null, null, "0", Color.BLACK, Color.WHITE);
                    Glide.with(CollectMoneyActivity.this).load(defaultEwm).into(iv_ewm);
                    Glide.with(CollectMoneyActivity.this).load(defaultEwm).into(iv_save_ewm);
                } else if (!TextUtils.isEmpty(imgResult)) {
                    defaultEwm = QRCodeUtil.stringToBitmap(imgResult);
                    Glide.with(CollectMoneyActivity.this).load(defaultEwm).into(iv_ewm);
                    Glide.with(CollectMoneyActivity.this).load(defaultEwm).into(iv_save_ewm);
                } else {
                    MyUtils.showToast("获取二维码失败");
                }

                String driverName = ewmBean.getData().getDriverName();
                if (!TextUtils.isEmpty(driverName)) {
                    // Names shorter than 3 characters are shown unchanged. Longer ones become a
                    // star plus the last two characters, so ABCD shows as *CD.
                    if (driverName.length() < 3) {
                        ;
                    } else {
                        driverName = "*" + driverName.substring(driverName.length() - 2, driverName.length());
                    }
                    tv_save_name.setText(driverName);
                }
            } else {
                MyUtils.checkRet(CollectMoneyActivity.this, ewmBean.getRet());
                MyUtils.showErrorMsg(ewmBean.getMsg());
            }
        }
    };
    /**
     * Clicks are routed by view id through the double-click guard of MyNoDoubleClickListener.
     */
    private MyNoDoubleClickListener onclick = new MyNoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    MyActivityManager.getInstance().removeActivity(CollectMoneyActivity.this);
                    break;
                case R.id.rl_error_layout:
                    rl_error_layout.setVisibility(View.GONE);
                    break;
                case R.id.tv_set_money:
                    // The button label picks the action. The set-amount label opens the dialog.
                    // Any other label restores defaultEwm and hides and empties the amount rows.
                    if (tv_set_money.getText().equals("设置金额")) {
                        showCustomMoney();
                    } else {
                        Glide.with(CollectMoneyActivity.this).load(defaultEwm).into(iv_ewm);
                        Glide.with(CollectMoneyActivity.this).load(defaultEwm).into(iv_save_ewm);
                        tv_set_money.setText("设置金额");
                        rl_custom_money.setVisibility(View.GONE);
                        tv_custom_money.setText("");
                        tv_save_money.setVisibility(View.GONE);
                        tv_save_money.setText("");
                    }
                    break;
                case R.id.tv_save_img:
                    // Saving starts with the storage permission check.
                    checkPermission();
                    break;
                case R.id.iv_bottom_img:
                    // Nothing opens until an ad reply has supplied a link.
                    if (!TextUtils.isEmpty(adLink)) {
                        Intent adIntent = new Intent(CollectMoneyActivity.this, MyWebActivity.class);
                        adIntent.putExtra("webview_url", adLink);
                        startActivity(adIntent);
                    }
                    break;
                case R.id.rl_collect_money_history:
                    startActivity(new Intent(CollectMoneyActivity.this, CollectMoneyHistoryActivity.class));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Resets the screen to the default code in the same way as the clear branch of tv_set_money.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(CollectMoneyFinishBean cb) {
        Glide.with(this).load(defaultEwm).into(iv_ewm);
        Glide.with(this).load(defaultEwm).into(iv_save_ewm);
        tv_set_money.setText("设置金额");
        rl_custom_money.setVisibility(View.GONE);
        tv_custom_money.setText("");
        tv_save_money.setVisibility(View.GONE);
        tv_save_money.setText("");
    }

    private void requestGetTake() {
        // The reply goes to getTakeOkCallBack, which decides whether to show the bind-account
        // dialog.
        RequestManager.getInstance().requestGetTake(getTakeOkCallBack, userToken, true);
    }

    private OkCallBack getTakeOkCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int i, String s) {
            Log.e(tag, "onResponse=" + s);
            MyUtils.dismissProgress();
            RevenueTakeBean revenueTakeBean = new Gson().fromJson(s, new TypeToken<RevenueTakeBean>() {
            }.getType());
            if (revenueTakeBean.getRet() == 200) {
                // Account types 1, 2 and 3 map to the WeChat, Alipay and bank-card switches in
                // SysConfigs. The loop stops at the first account whose switch is on.
                List<RevenueTakeBean.DataBean.AccountsBean> accounts = revenueTakeBean.getData().getAccounts();
                boolean isBound = false;
                // An empty or null account list leaves isBound false, so the dialog is shown.
                if (accounts != null && accounts.size() > 0) {
                    for (int j = 0; j < accounts.size(); j++) {
                        int tp = accounts.get(j).getAtype();
                        if (tp == 1) {//微信
                            isBound = SysConfigs.enableWithdrawMenuWx();
                        } else if (tp == 2) {
                            isBound = SysConfigs.enableWithdrawMenuAlipay(); //支付宝
                        } else if (tp == 3) {
                            isBound = SysConfigs.enableWithdrawMenuUnionpay(); //银行卡
                        }

                        if (isBound) {
                            break;
                        }
                    }

                }

                // Unbound, or bound only through disabled types, leads to the same dialog.
                if (!isBound) {
                    showBindAccountDialog();
                }
            } else {
                MyUtils.checkRet(CollectMoneyActivity.this, revenueTakeBean.getRet());
                MyUtils.showErrorMsg(revenueTakeBean.getMsg());
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Matches the request code used in showBindAccountDialog. Accounts are fetched again
            // whatever the result code, so the dialog comes back if still unbound.
            case 464:
                requestGetTake();
                break;
        }
    }

    public void showBindAccountDialog() {
        // The code treats i 0 as the back button, which closes this screen. It treats i 1 as the
        // bind button, which opens TakeChangeActivity.
        DialogUtils.showComfirmDialog(this, "返回", "前往绑定", "你尚未绑定收款账号,暂时不能使用线下收款", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                    finish();
                } else if (i == 1) {
                    try {
                        // Any exception from dismiss is ignored so the bind screen still opens.
                        dialogInterface.dismiss();
                    } catch (Exception e) {

                    }
                    Intent intent = new Intent(CollectMoneyActivity.this, TakeChangeActivity.class);
                    // The result comes back in onActivityResult under the same code.
                    startActivityForResult(intent, 464);
                }
            }
        });
    }

}
