package com.draratra.driver95128;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.login_moudle.PasswordActivity;
import com.draratra.driver95128.login_moudle.RegisterVerficationActivity;

/**
 * The README's Start command (not a test: surefire runs it only when named with -Dtest=StartApp).
 * Starts the backend stand-in and the broker, starts the app from its manifest (application class,
 * then the launcher activity), follows the screens it opens while the main looper runs, then prints
 * the texts that the current screen shows and writes target/start.png of its window.
 * With -Dstart.phone=... and -Dstart.password=... it logs in as the tests do: agrees to the privacy terms, enters the
 * phone, types the captcha and SMS codes the stand-in sent, then the password (set for a new number). With
 * -Dstart.status=N the number is one the stand-in knows already, with that password and login state (4: approved).
 * On the main screen it also prints whether the app's MQTT client is connected to the broker.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start();
        String phone = System.getProperty("start.phone");
        String password = System.getProperty("start.password");
        // Without start.status the number is unknown to BackendServer, and the app goes through
        // registration.
        if (phone != null && System.getProperty("start.status") != null) {
            server.addDriver(phone, password, Integer.getInteger("start.status"));
        }
        Activity activity = Host.launch();
        // Polls every 50 ms: 60 times (about 3 s) to follow screens, 200 times (about 10 s) when
        // logging in, which takes more steps.
        for (int i = 0; i < (phone == null ? 60 : 200); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            Host.runServices();
            if (phone != null) {
                // Runs on every poll; each step checks that its field is still empty, so none is
                // repeated.
                logIn(activity, server, phone, password);
            }
            // One started intent per poll. The new activity becomes the one followed; the old one
            // is not destroyed.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                activity = Robolectric.buildActivity(cls, next).setup().get();
            }
        }
        if (activity instanceof MainActivity) {
            // Waits up to 200 × 50 ms for the MQTT client to connect.
            for (int i = 0; i < 200 && !MyApplication.getInstance().getMqttClient().isConnected(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                Host.runServices();
            }
            System.out.println("=== MQTT client " + (MyApplication.getInstance().getMqttClient().isConnected()
                    ? "connected to the broker" : "not connected"));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is printed and drawn instead of the activity's window.
        View window = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        System.out.println("=== " + activity.getClass().getName() + (window != activity.getWindow().getDecorView() ? " + " + dialog.getClass().getName() : ""));
        printTexts(window);
        // At least 1×1, because Bitmap.createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== window written to " + png.getAbsolutePath());
    }

    /** The user's next login step on what is showing, each done once (while its field is empty). */
    private static void logIn(Activity activity, BackendServer server, String phone, String password) {
        // The agree button is clicked whenever the privacy dialog shows; the captcha field is
        // filled once.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.tv_manual_scheduling) != null) {
                d.findViewById(R.id.tv_manual_scheduling).performClick();
            }
            EditText captcha = d.isShowing() ? d.findViewById(R.id.edit_verfication) : null;
            // Waits until BackendServer has handed out a captcha code.
            if (captcha != null && captcha.length() == 0 && server.lastCaptchaCode() != null) {
                captcha.setText(server.lastCaptchaCode());
            }
        }
        // The privacy box is checked before the phone is entered and Next is clicked.
        if (activity instanceof LoginActivity && ((EditText) activity.findViewById(R.id.et_input_phone)).length() == 0) {
            ((CheckBox) activity.findViewById(R.id.cb_privacy)).setChecked(true);
            ((EditText) activity.findViewById(R.id.et_input_phone)).setText(phone);
            activity.findViewById(R.id.tv_next_step).performClick();
        } else if (activity instanceof RegisterVerficationActivity && server.lastSmsCode(phone) != null
                && ((EditText) activity.findViewById(R.id.edit_verification)).length() == 0) {
            ((EditText) activity.findViewById(R.id.edit_verification)).setText(server.lastSmsCode(phone));
        } else if (activity instanceof PasswordActivity && password != null
                && ((EditText) activity.findViewById(R.id.et_input_password)).length() == 0) {
            ((EditText) activity.findViewById(R.id.et_input_password)).setText(password);
            activity.findViewById(R.id.tv_next_step).performClick();
        }
    }

    private static void printTexts(View view) {
        // Hidden views are skipped along with all their children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
