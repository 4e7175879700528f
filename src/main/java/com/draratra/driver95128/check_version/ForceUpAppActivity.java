/*
 * Shows a blocking update screen whose version title, description and download URL come from
 * intent extras. The exit button clears all tracked activities and kills the process. The update
 * button starts the download with this activity as its UpdateListener, and those callbacks drive
 * the progress display. start opens a non-cancellable progress dialog, downloading writes the
 * percentage into it, and done, cancel or error close it. The back key is consumed, so leaving
 * means exiting or updating.
 */
package com.draratra.driver95128.check_version;

import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.utils.BaseActivity;

import java.io.File;

public class ForceUpAppActivity extends BaseActivity implements UpdateListener {


    private TextView tv_up_title;
    private TextView tv_up_value;
    private TextView tv_exit_app;
    private TextView tv_up_app;

    private String downUrl;
    /**
     * Starts as the bar in the activity layout; showUpDialogLoading replaces it with the bar
     * inside the dialog, so later progress goes to the dialog.
     */
    private UpdataAPPProgressBar pbar_update;
    private Dialog proDialog;
    private TextView tvLoadingValue;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_force_upapp);
        tv_up_title = (TextView) findViewById(R.id.tv_up_title);
        tv_up_value = (TextView) findViewById(R.id.tv_up_value);
        tv_exit_app = (TextView) findViewById(R.id.tv_exit_app);
        tv_up_app = (TextView) findViewById(R.id.tv_up_app);
        pbar_update = (UpdataAPPProgressBar) findViewById(R.id.pbar_update);
        Intent intent = getIntent();
        String versionNumber = intent.getStringExtra("versionNumber");
        String versionInfo = intent.getStringExtra("versionInfo");
        downUrl = intent.getStringExtra("downUrl");
        intent.getStringExtra("downUrl");

        tv_up_title.setText("新版本V" + versionNumber);
        tv_up_value.setText(versionInfo);

    }

    @Override
    protected void initClick() {
        tv_exit_app.setOnClickListener(onclick);
        tv_up_app.setOnClickListener(onclick);
    }

    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_exit_app:
                    // Exit finishes every tracked activity before killing the process; with back
                    // blocked, this is the only way off the screen besides updating.
                    MyActivityManager.getInstance().removeALLActivity();
                    Process.killProcess(Process.myPid());
                    break;
                case R.id.tv_up_app:
                    // Without a download URL the tap does nothing.
                    if (downUrl != null && !TextUtils.isEmpty(downUrl)) {
                        // Passing this activity as the listener routes download events back
                        // through start, downloading, done, cancel and error.
                        CheckVersionAndAdvert.getInstance().startDownLoad(ForceUpAppActivity.this, downUrl, ForceUpAppActivity.this);
                    }
                    break;
            }
        }
    };

    @Override
    public void start() {
        // Listener callbacks may arrive off the main thread, so each one posts its UI work through
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showUpDialogLoading();
            }
        });
    }

    @Override
    public void downloading(final int max, final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pbar_update != null) {
                    // Multiplying by 100L keeps the product in long before the division, so large
                    // files do not overflow int; for example, progress 30,000,000 of max
                    // 60,000,000 gives 50.
                    int i = (int) (progress * 100L / max);
                    pbar_update.setProgress(i);
                }
                if (tvLoadingValue != null) {
                    int i = (int) (progress * 100L / max);
                    String t = i + "%";
                    tvLoadingValue.setText(t);
                }
            }
        });
    }

    @Override
    public void done(File apk) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Done, cancel and error all only close the progress dialog; the activity itself
                // stays open.
                dismissProDialog();
            }
        });
    }

    @Override
    public void cancel() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProDialog();
            }
        });
    }

    @Override
    public void error() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProDialog();
            }
        });
    }


    /**
     * 关闭dialog
     */
    private void dismissProDialog() {
        // Exceptions from dismiss are ignored so that a late callback cannot crash the activity.
        try {
            if (proDialog != null) {
                proDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * 显示下载进度
     */
    private void showUpDialogLoading() {
        // Returning while a dialog is already showing stops repeated start callbacks from stacking
        // dialogs.
        if (proDialog != null && proDialog.isShowing()) {
            return;
        }

        proDialog = new Dialog(this, R.style.Theme_Light_Dialog);
        View mView = LayoutInflater.from(this).inflate(R.layout.layout_upapp_progress, null);
        Window window = proDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        proDialog.setContentView(mView);
        proDialog.setCanceledOnTouchOutside(false);
        // Neither back nor an outside tap can cancel the dialog, so it stays open until a listener
        // callback dismisses it.
        proDialog.setCancelable(false);
        proDialog.show();

        // The size is applied after show, making the dialog full screen width and as tall as its
        // content.
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);

        tvLoadingValue = (TextView) proDialog.findViewById(R.id.tv_loading_value);
        pbar_update = (UpdataAPPProgressBar) proDialog.findViewById(R.id.pbar_update);
        // The range 0 to 100 matches the percentage computed in downloading.
        pbar_update.setMax(100);//最大100
        pbar_update.setProgress(0.0F);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press, back included, is consumed, so the back key cannot close this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return true;
    }
}
