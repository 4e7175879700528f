package com.draratra.driver95128.utils;

import android.content.Context;

import com.draratra.driver95128.Constants;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import timber.log.Timber;

/**
 * Opens the company's WeChat mini program (driver registration, cash-out, merchant pages) through
 * the WeChat SDK. Each open returns whether the request was handed to WeChat.
 */
public class WXUtils {

    /** Original id (gh_...) of the mini program; placeholder like Constants.wx_appId. */
    private static final String MINI_PROGRAM_ID = "gh_YOUR_MINI_PROGRAM_ID";

    /**
     * Page paths inside the mini program, relative to its root.
     */
    private static final String PATH_DRIVER_REGISTER = "pages/driver/register";
    private static final String PATH_CASHOUT = "pages/driver/cashout";
    private static final String PATH_MERCHANT = "pages/merchant/index";

    public static boolean openMiniDriverRegister(Context context) {
        return openMiniProgram(context, PATH_DRIVER_REGISTER);
    }

    public static boolean openMiniCashout(Context context) {
        return openMiniProgram(context, PATH_CASHOUT);
    }

    public static boolean openMiniMerchant(Context context) {
        return openMiniProgram(context, PATH_MERCHANT);
    }

    private static boolean openMiniProgram(Context context, String path) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, Constants.wx_appId);
        // Without WeChat the user gets a toast and no request is sent.
        if (!api.isWXAppInstalled()) {
            MyUtils.showToast("请先安装微信");
            return false;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = MINI_PROGRAM_ID;
        req.path = path;
        // Opens the published release of the mini program.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        // true only means WeChat accepted the request, not that the page opened.
        boolean sent = api.sendReq(req);
        Timber.d("open mini program %s: %s", path, sent);
        return sent;
    }
}
