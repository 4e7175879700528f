/*
 * Shows the driver's service score and the table of score levels, fetched by two separate requests
 * that initView starts together. Both answers pass through checkResult, which returns the parsed
 * envelope only for ret 200. baseCallBack fills in the score text, and listCallBack rebuilds the
 * level rows from scratch. Each callback touches only its own views, so the answers may arrive in
 * either order. Only the score answer closes the progress dialog.
 */
package com.draratra.driver95128.activitys;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentenia.util.ActivityUtils;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.okhttps.UrlConstants;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import okhttp3.Call;
import timber.log.Timber;

/**
 * 服务分: the driver's base service score (DRIVER_SERVICE_SCORE_BASE, data.score) and the table of
 * score levels (DRIVER_SERVICE_SCORE_LIST, data = [{level, score}]).
 */
public class ServiceScoreActivity extends BaseActivity {

    private TextView title_left;
    private TextView title_center;
    private TextView tv_score;
    private LinearLayout ll_score_list;
    private TextView tv_empty;

    /**
     * A static entry point; the screen needs no extras.
     */
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, ServiceScoreActivity.class));
    }

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_service_score);

        title_left = findViewById(R.id.title_left);
        title_center = findViewById(R.id.title_center);
        title_center.setText("服务分");
        tv_score = findViewById(R.id.tv_score);
        ll_score_list = findViewById(R.id.ll_score_list);
        tv_empty = findViewById(R.id.tv_empty);

        // post() sends the stored driver's token with each request.
        MyUtils.showProgress(this, null);
        // Both requests go out at once with empty parameter maps, and neither waits for the other.
        RequestManager.getInstance().post(UrlConstants.DRIVER_SERVICE_SCORE_BASE, new HashMap<String, Object>(), baseCallBack);
        RequestManager.getInstance().post(UrlConstants.DRIVER_SERVICE_SCORE_LIST, new HashMap<String, Object>(), listCallBack);
    }

    @Override
    protected void initClick() {
        title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivityManager.getInstance().removeActivity(ServiceScoreActivity.this);
            }
        });
    }

    /**
     * Parses the common envelope; answers with a ret other than 200 are reported and give null.
     */
    private JSONObject checkResult(String result) throws JSONException {
        JSONObject object = new JSONObject(result);
        int ret = object.getInt("ret");
        // Any ret other than 200 is reported here, so callers only need to check for null.
        if (ret != 200) {
            MyUtils.checkRet(this, ret);
            MyUtils.showErrorMsg(object.optString("msg"));
            return null;
        }
        return object;
    }

    private OkCallBack baseCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Timber.e(e, "service score base onFailure");
        }

        @Override
        public void onResponse(int id, String result) {
            Timber.d("service score base=%s", result);
            if (ActivityUtils.isDestroyed(ServiceScoreActivity.this)) {
                return;
            }
            // Only this answer dismisses the progress dialog shown in initView.
            MyUtils.dismissProgress();
            try {
                JSONObject object = checkResult(result);
                // A null envelope or missing data leaves the score as the layout set it.
                JSONObject data = object == null ? null : object.optJSONObject("data");
                // isNull is true both for a missing score and for a JSON-null score, so neither
                // one overwrites the text.
                if (data != null && !data.isNull("score")) {
                    tv_score.setText(data.optString("score"));
                }
            } catch (JSONException e) {
                Timber.e(e);
            }
        }
    };

    private OkCallBack listCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Timber.e(e, "service score list onFailure");
        }

        @Override
        public void onResponse(int id, String result) {
            Timber.d("service score list=%s", result);
            if (ActivityUtils.isDestroyed(ServiceScoreActivity.this)) {
                return;
            }
            try {
                JSONObject object = checkResult(result);
                JSONArray list = object == null ? null : object.optJSONArray("data");
                // Rows are cleared before the check, so an error or an empty answer also removes
                // any earlier rows.
                ll_score_list.removeAllViews();
                if (list == null || list.length() == 0) {
                    tv_empty.setVisibility(View.VISIBLE);
                    return;
                }
                tv_empty.setVisibility(View.GONE);
                LayoutInflater inflater = LayoutInflater.from(ServiceScoreActivity.this);
                for (int i = 0; i < list.length(); i++) {
                    // getJSONObject throws when an element is not an object; that ends the loop
                    // and keeps the rows already added.
                    JSONObject item = list.getJSONObject(i);
                    // Inflating with attachToRoot false gives the row the parent's layout params
                    // while leaving the attaching to addView.
                    View row = inflater.inflate(R.layout.item_service_score, ll_score_list, false);
                    ((TextView) row.findViewById(R.id.tv_level)).setText(item.optString("level"));
                    ((TextView) row.findViewById(R.id.tv_level_score)).setText(item.optString("score"));
                    ll_score_list.addView(row);
                }
            } catch (JSONException e) {
                Timber.e(e);
            }
        }
    };
}
