package com.draratra.driver95128;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Service;
import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;

import com.draratra.driver95128.beans.AppInfoBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.WorkManages.WorkManager;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.services.MyMqttService;
import com.draratra.driver95128.utils.SerializeUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.melsaria.driver.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zentenia.util.SharePrefsUtil;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.poisearch.PoiSearch;
import com.zhy.http.okhttp.OkHttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import backend.BackendServer;

/**
 * The host's and the user's part, shared by the tests and the Start command: starts the app from its manifest,
 * follows the screens it opens, waits on the main looper, taps, and logs in as the user would.
 */
public final class Host {
    private static final String WECHAT = "com.tencent.mm";
    /**
     * Set once next() has opened MainActivity; quiet() then waits out that screen's resume thread
     * and clears it.
     */
    private static boolean mainOpened;
    /** The screens started since the last quiet(), for closeScreens(). */
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    private Host() {
    }

    /** The launcher activity, started from the manifest's launch intent. */
    public static Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        // The services must exist before the launch, so the app's bindService during startup gets
        // a binder.
        provideBoundServices();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** A later run: privacy agreed and app_info written, as after the first run. */
    public static Activity launchAfterConsent() {
        SharePrefsUtil.setBoolean("privacy", true);
        AppInfoBean info = new AppInfoBean();
        info.setFirst(false);
        SerializeUtils.writeToFile("app_info", info);
        return launch();
    }

    /** Fresh install: the launcher activity shows the privacy dialog; agreeing opens the login screen. */
    public static Activity startAndAgreeToPrivacy() throws Exception {
        Activity splash = launch();
        // The dialog is shown asynchronously, so this polls until a showing dialog holds the agree
        // view.
        await(() -> dialogWith(R.id.tv_manual_scheduling)).findViewById(R.id.tv_manual_scheduling).performClick();
        return next(splash, LoginActivity.class);
    }

    /** A driver the stand-in knows (loginState status) with a stored login: the app starts on the main screen. */
    public static Activity openMain(BackendServer server, String phone, String password, int status) throws Exception {
        server.addDriver(phone, password, status);
        storeLoggedInUser(server, phone);
        return next(launchAfterConsent(), MainActivity.class);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            // The phone's task list: the activity started last is on top (MainActivity asks whether it is).
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            // Set before setup(), so the activity already sees itself on top while it is created
            // and resumed. The single-entry list replaces the previous screen.
            task.topActivity = intent.getComponent();
            shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                    .setTasks(Collections.singletonList(task));
            // setup() drives the activity through create, start and resume.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity((Class<? extends Activity>)
                    Class.forName(intent.getComponent().getClassName()), intent).setup();
            // Recorded so that closeScreens() destroys it after the test.
            screens.add(screen);
            return screen.get();
        } catch (ClassNotFoundException e) {
            // A component class missing from the classpath fails the test instead of becoming a
            // checked exception.
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper (clock included, for count-downs) until from starts an activity of cls; starts it. */
    public static Activity next(Activity from, Class<? extends Activity> cls) throws Exception {
        Intent intent = nextIntent(from, cls);
        // |= keeps the flag set across later calls until quiet() clears it.
        mainOpened |= cls == MainActivity.class;
        return start(intent);
    }

    /** Runs the main looper until from starts an activity of cls; its intent (the activity is not started). */
    public static Intent nextIntent(Activity from, Class<? extends Activity> cls) throws Exception {
        return await(() -> {
            // idleFor moves the looper's clock 200 ms on each poll, so count-downs and delayed
            // posts progress within await's 10 s of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            runServices();
            Intent started = shadowOf(from).getNextStartedActivity();
            // Started intents that are not for cls, including implicit ones with no component, are
            // taken off the list and dropped, so later calls never see them.
            while (started != null && (started.getComponent() == null
                    || !cls.getName().equals(started.getComponent().getClassName()))) {
                started = shadowOf(from).getNextStartedActivity();
            }
            return started;
        });
    }

    /** Lets the main looper run until condition gives a value that is non-null and not false (10 s at most). */
    public static <T> T await(Callable<T> condition) throws Exception {
        // The deadline is in real time, not looper time; a condition that never holds ends in
        // about 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
            T value = condition.call();
            // Only null and Boolean.FALSE mean "not yet"; any other value, Boolean.TRUE included,
            // is returned.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                // The message lists what BackendServer received and the last toast, which shows
                // the step where the app stalled.
                throw new AssertionError("timed out; stand-in received " + BackendServer.start().received()
                        + ", last toast " + ShadowToast.getTextOfLatestToast());
            }
            // The pause lets background threads (HTTP calls, service threads) move on between
            // polls.
            Thread.sleep(20);
        }
    }

    /**
     * No answer to a test's requests lands in the next test: waits until none is running and its callback ran,
     * and until the main screen's resume thread (which waits Constants.DELAYED_TIME) is done.
     */
    public static void quiet() throws Exception {
        // Services are destroyed first so none keeps sending. MyMqttService's work thread is
        // joined for up to 10 s so it cannot run on into the next test.
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
            if (service.get() instanceof MyMqttService) {
                ((MyMqttService) service.get()).mWorkThread.join(10000);
            }
        }
        // Cleared so the next launch builds new services instead of reusing destroyed ones.
        services.clear();
        AMapLocationClient.clearTestLocation();
        PoiSearch.clearTestPlaces();
        if (mainOpened) {
            mainOpened = false;
            // A real-time sleep, since the resume thread waits on the wall clock and not the
            // looper; 200 ms is margin.
            Thread.sleep(Constants.DELAYED_TIME + 200);
        }
        answered();
        closeScreens();
        // Checked again because screens being destroyed can start requests whose callbacks must
        // run before the next test.
        answered();
    }

    /** Waits until no request is running and the answers' callbacks have run on the main looper. */
    public static void answered() throws Exception {
        await(() -> {
            // Counted before and after idling: a callback run by idle() may start a new call.
            // Quiet only when both counts are zero.
            boolean quiet = OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0;
            shadowOf(Looper.getMainLooper()).idle();
            return quiet && OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0;
        });
    }

    /**
     * The app's process ends with the test: each screen started since the last quiet() is destroyed, so none of them
     * takes the next test's EventBus events (the bus outlives the test in this JVM). quiet() calls it.
     */
    public static void closeScreens() {
        for (ActivityController<? extends Activity> screen : screens) {
            // Screens the app already finished and destroyed are skipped.
            if (!screen.get().isDestroyed()) {
                screen.destroy();
            }
        }
        screens.clear();
    }

    /** Android hands the result of the finished activity, started with request, back to the caller. */
    public static void returnResult(Activity caller, Intent request, Activity finished) {
        // Result code and data come from the finished activity's shadow; idling runs the work that
        // onActivityResult posts.
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The phone's window manager tells the activity's views that its window is shown (Robolectric keeps windows
     * hidden, and views that run only while shown, such as a Chronometer, stay still).
     */
    public static void showWindow(Activity activity) {
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
    }

    /** The phone can send text messages: its SMS service answers (Robolectric has none). */
    @SuppressWarnings("unchecked")
    public static void provideSmsService() throws ClassNotFoundException {
        // ISms is internal to the platform, so it is looked up by name.
        ShadowServiceManager.addBinderService("isms", (Class<? extends IInterface>) Class.forName(
                "com.android.internal.telephony.ISms"), () -> null);
    }

    /** The showing dialog that holds the view id, or null. */
    public static Dialog dialogWith(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also lists dismissed dialogs, so isShowing is checked.
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    /** A finger's tap (down and up on the view), which a disabled view ignores. */
    public static void tap(View view) {
        // Down and up at (1,1), 50 ms apart, make a short tap. Unlike performClick, dispatched
        // touch events go through onTouchEvent, which ignores a disabled view.
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        // Events from obtain() are recycled once dispatched.
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user_bean a password login stores, with a token the stand-in handed out. */
    public static void storeLoggedInUser(BackendServer server, String phone) throws Exception {
        BackendServer.Driver driver = server.driver(phone);
        UserBean user = new UserBean();
        user.setUid(driver.id);
        user.setPhone(phone);
        // A token issued by BackendServer.login, so requests the app makes with it are accepted.
        user.setToken(server.login(phone));
        user.setLoginState(driver.status);
        SerializeUtils.writeToFile("user_bean", user);
    }

    /** WeChat is on the phone: its package, signed with the certificate that the WeChat SDK checks for. */
    public static void installWeChat() throws Exception {
        // The signature the SDK compares against is read from its private field, so the installed
        // package passes its check.
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = WECHAT;
        weChat.signatures = new Signature[]{new Signature((String) certificate.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /**
     * WeChat's part after the app sent its SendAuth request to WeChat: the user agrees, and WeChat calls the app's
     * WXEntryActivity with the auth response (the code, the request's state and transaction) through the SDK's
     * message channel. Returns the started WXEntryActivity.
     */
    public static Activity answerWeChatAuth(String code) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent sent = await(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // WeChat's activity is started from the application context; other started activities
            // are skipped and dropped.
            while (started != null && !WECHAT.equals(started.getComponent().getPackageName())) {
                started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            return started;
        });
        SendAuth.Req request = new SendAuth.Req(sent.getExtras());
        SendAuth.Resp response = new SendAuth.Resp();
        response.errCode = BaseResp.ErrCode.ERR_OK;
        response.code = code;
        // State and transaction are copied from the request so the app can match the response to
        // what it sent.
        response.state = request.state;
        response.transaction = request.transaction;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = new Bundle();
        response.toBundle(args.bundle);
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        // The sender reports com.tencent.mm as its package, so the message reads as coming from
        // WeChat.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return WECHAT;
            }
        }, args);
        // send() starts WXEntryActivity from the application context; that intent is picked up
        // here and the activity created.
        return start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The user allows these permissions in the system's dialog. */
    public static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** The gallery that activity opened for a result hands back one picture (a new PNG photo) as its choice. */
    public static File pickPicture(Activity activity) throws Exception {
        // The gallery's request, past the screens started without one (request code -1) on the same list.
        ShadowActivity.IntentForResult request = await(() -> {
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            return next != null && next.requestCode >= 0 ? next : null;
        });
        // The timestamp gives distinct files when several pictures are picked.
        File picture = new File(activity.getExternalFilesDir("Pictures"), "IMG_" + System.currentTimeMillis() + ".png");
        picture.getParentFile().mkdirs();
        // A blank 64×48 RGB image is enough for a valid PNG.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
        LocalMedia media = new LocalMedia();
        media.setPath(picture.getPath());
        media.setRealPath(picture.getPath());
        media.setMimeType("image/png");
        // The user picks once the screen has its answers (the storage key among them).
        answered();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        return picture;
    }

    public static UserBean storedUser() {
        // Fails the test when no user_bean was stored.
        Object user = SerializeUtils.readServiceListFromFile("user_bean");
        assertNotNull(user);
        return (UserBean) user;
    }

    // ---- the phone's part for services, MQTT and going on work ----

    /** A position in the driver's region (adcode 110101), as the AMap stand-in reports it. */
    public static final double LATITUDE = 39.9087;
    public static final double LONGITUDE = 116.3975;
    public static final String ADCODE = "110101";

    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static int startId;

    /**
     * Creates MyMqttService, which the app binds, and hands its binder to bindService, as the phone does when the app
     * binds it (Robolectric creates no service and gives bindService no binder).
     */
    private static void provideBoundServices() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MyMqttService.class);
        // create() only runs onCreate; starts come later through runServices. It is stored by
        // class name so runServices reuses this instance instead of building a second.
        ServiceController<MyMqttService> mqtt = Robolectric.buildService(MyMqttService.class, intent).create();
        services.put(MyMqttService.class.getName(), mqtt);
        // Registers the binder for this component, so the app's bindService connects to this
        // instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(intent.getComponent(),
                mqtt.get().onBind(intent));
    }

    /** Hands each start of a service that the app made (startService, startForegroundService) to that service. */
    @SuppressWarnings("unchecked")
    public static void runServices() throws ClassNotFoundException {
        answerSpeechEngine();
        Intent last = null;
        // Drains every service start recorded since the previous call.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;
             last = intent) {
            // bindService records its intent as a start too: MyMqttService.Client starts and binds the same intent.
            if (intent == last || intent.getComponent() == null) {
                continue;
            }
            ServiceController<? extends Service> service = services.get(intent.getComponent().getClassName());
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(
                        intent.getComponent().getClassName()), intent).create();
                services.put(intent.getComponent().getClassName(), service);
            }
            // startId counts up from 1 across all services and calls; flags are 0.
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    private static TextToSpeech speechEngine;
    /** Every TextToSpeech that the app made and the phone's engine answered (the app keeps some for good). */
    private static final List<TextToSpeech> speechEngines = new ArrayList<>();

    /**
     * The phone's speech engine, with a Chinese voice, tells each TextToSpeech that the app made that it is ready, as
     * the engine's service does once bound (Robolectric's never does).
     */
    private static void answerSpeechEngine() {
        // Chinese is declared available on every call, so the app's language check succeeds.
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINESE);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // speechEngine holds the last instance answered, so each instance gets onInit once.
        if (tts != null && tts != speechEngine) {
            speechEngine = tts;
            speechEngines.add(tts);
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
    }

    /** Whether one of the app's TextToSpeech objects said the text last, whichever engine the app spoke through. */
    public static boolean saidLast(String text) {
        for (TextToSpeech tts : speechEngines) {
            if (text.equals(shadowOf(tts).getLastSpokenText())) {
                return true;
            }
        }
        return false;
    }

    /** What the phone's speech engine said last, or null. */
    public static String spoken() {
        // Only the most recently answered engine is consulted here.
        return speechEngine == null ? null : shadowOf(speechEngine).getLastSpokenText();
    }

    /** The rate, in percent of the normal one, at which the app told the TextToSpeech that said the text last to speak. */
    public static int speechRate(String text) {
        for (TextToSpeech tts : speechEngines) {
            if (text.equals(shadowOf(tts).getLastSpokenText())) {
                // The rate is read from TextToSpeech's private mParams bundle; 0 means no engine
                // said the text.
                return ReflectionHelpers.<Bundle>getField(tts, "mParams").getInt("rate");
            }
        }
        return 0;
    }

    /** An approved driver's main screen, once the app's MQTT client is connected to the broker and subscribed. */
    public static Activity openMainConnected(BackendServer server, String phone, String password) throws Exception {
        // Login state 4: approved.
        Activity main = openMain(server, phone, password, 4);
        // Both sides must agree: BackendServer sees the connection, and the app's client reports
        // connected.
        await(() -> server.mqttConnected(phone) && MyApplication.getInstance().getMqttClient().isConnected());
        return main;
    }

    /** The user's and the phone's part for work: location permission, overlay, a position in the region. */
    public static void allowWork() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowSettings.setCanDrawOverlays(true);
        AMapLocationClient.setTestLocation(LATITUDE, LONGITUDE, "天安门", "北京市", ADCODE, 0, 0);
    }

    /** A paid driver taps "接单上班" on the work tab and is on work (the stand-in holds work_on=1). */
    public static void goOnWork(BackendServer server, Activity main, String phone) throws Exception {
        // Paid and allowed before the tap, so the app sees both while handling it.
        server.markPaid(phone);
        allowWork();
        main.findViewById(R.id.rl_work).performClick();
        // Done only when BackendServer holds work_on=1 and WorkManager reports working.
        await(() -> server.driver(phone).workOn == 1 && WorkManager.getInstance().isWorking());
    }
}
