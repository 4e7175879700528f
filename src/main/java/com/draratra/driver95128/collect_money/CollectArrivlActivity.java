/*
 * Shows the account balance, an income-rule note and a paged list of arrival records fetched from
 * the server with the saved user's token. initView finds the views, hands itemList to the adapter,
 * then either loads page 1 or opens the login screen when no saved user exists. The refresh and
 * load-more listeners, initData and okCallBack share page, isHasMore and itemList. A listener
 * adjusts page and calls initData, which sends the request. The callback then appends records,
 * recomputes isHasMore from the server count, and switches between the empty text and the list.
 */
package com.draratra.driver95128.collect_money;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.adapters.CollectArrivlAdapter;
import com.draratra.driver95128.beans.CollectArrivlBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 账户明细界面
 */
public class CollectArrivlActivity extends BaseActivity {
    private TextView title_left;
    private TextView tv_arrive_balance;//账户余额
    private TextView tv_arrive_time;//到账时间描述
    private TextView tv_arrive_rule;//收入规则描述
    private RecyclerView recy_arrive_history;
    private SmartRefreshLayout refresh_layout;
    private TextView tv_empty;
    private RelativeLayout rl_bottom_tip;
    private CardView card_bind_bank;
    private CollectArrivlAdapter collectArrivlAdapter;
    /**
     * The adapter is built with this list, so it is only cleared and appended in place and never
     * reassigned after initView; each change is followed by notifyDataSetChanged.
     */
    private List<CollectArrivlBean.DataBean.RecordBean> itemList;
    private String userToken;
    private String tag = "CollectArrivlActivity";
    /**
     * 1-based number of the page last requested; load-more raises it before the request and
     * okCallBack.onFailure lowers it again.
     */
    private int page = 1;
    /**
     * Recomputed from the server's total count on each successful response and checked by
     * load-more before it asks for another page.
     */
    private Boolean isHasMore = true;

    @Override
    protected void initView() {
        setContentView(R.layout.my_card_records_activity);
        title_left = findViewById(R.id.title_left);
        tv_arrive_balance = findViewById(R.id.tv_arrive_balance);
        tv_arrive_time = findViewById(R.id.tv_arrive_time);
        tv_arrive_rule = findViewById(R.id.tv_arrive_rule);
        recy_arrive_history = findViewById(R.id.recy_arrive_history);
        refresh_layout = findViewById(R.id.refresh_layout);
        tv_empty = findViewById(R.id.tv_empty);
        rl_bottom_tip = findViewById(R.id.rl_bottom_tip);
        card_bind_bank = findViewById(R.id.card_bind_bank);
        itemList = new ArrayList<>();
        initRecy();
        // Without a saved user the token stays null and initData would send nothing, so the login
        // screen is opened instead and this activity is removed.
        UserBean user = (UserBean) SerializeUtils.readServiceListFromFile("user_bean");
        if (user != null) {
            userToken = user.getToken();
            initData(false);
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(this);
        }

    }

    private void initRecy() {
        // The adapter must exist before the first request, because onResponse calls
        // notifyDataSetChanged on it.
        collectArrivlAdapter = new CollectArrivlAdapter(this, itemList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                RecyclerView.VERTICAL, false);
        recy_arrive_history.setLayoutManager(linearLayoutManager);
        recy_arrive_history.setAdapter(collectArrivlAdapter);

    }

    /**
     * 加载历史记录
     */
    private void initData(Boolean isRefresh) {
        // A null token makes this a no-op, so no request goes out and the refresh indicators are
        // not finished here.
        if (userToken != null) {
            // A refresh clears the list and resets paging before the request, because onResponse
            // always appends; without the clear, page 1 would be added after the old rows.
            if (isRefresh) {
                itemList.clear();
                collectArrivlAdapter.notifyDataSetChanged();
                page = 1;
                isHasMore = true;
            }
            // The progress dialog is dismissed in onResponse, and by OkCallBack on a failure.
            MyUtils.showProgress(this, null);
            RequestManager.getInstance().requestGetArrivlHistory(okCallBack, userToken, page);
        }
    }

    @Override
    protected void initClick() {
        title_left.setOnClickListener(onclick);
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                initData(true);
            }
        });
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // After page 1 of a 25-record history, isHasMore is true, so page becomes 2 and
                // records 11 to 20 are requested.
                if (isHasMore) {
                    page++;
                    // REFRESH_FOOTER_FINISH is a static field, so this text applies to every
                    // ClassicsFooter read after this point, not only to this screen's footer.
                    ClassicsFooter.REFRESH_FOOTER_FINISH = "加载完成";
                    initData(false);
                } else {
                    ClassicsFooter.REFRESH_FOOTER_FINISH = "没有更多数据了";
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
    }
    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.title_left:
                    MyActivityManager.getInstance().removeActivity(CollectArrivlActivity.this);
                    break;
            }
        }
    };

    private OkCallBack okCallBack = new OkCallBack() {

        @Override
        public void onFailure(Call call, Exception e, int id) {
            // Both indicators are finished because the callback cannot tell whether the failed
            // request came from a refresh or a load-more.
            refresh_layout.finishRefresh();
            refresh_layout.finishLoadMore();
            // Undoing the increment lets the next load-more ask for the same page again; page 1 is
            // never lowered below 1.
            if (page > 1) {
                page--;
            }
        }

        @Override
        public void onResponse(int id, String result) {
            MyUtils.dismissProgress();
            refresh_layout.finishRefresh();
            refresh_layout.finishLoadMore();
            Log.e(tag, "result=" + result);
            Gson gson = new Gson();
            CollectArrivlBean collectArrivlBean = gson.fromJson(result, new TypeToken<CollectArrivlBean>() {
            }.getType());
            // Only ret 200 is handled as success; any other value goes to the error branch with
            // the server's message.
            if (collectArrivlBean.getRet() == 200) {
                CollectArrivlBean.DataBean data = collectArrivlBean.getData();
                int balance = data.getBalance();
                tv_arrive_balance.setText(MyUtils.minuteToYuan(balance));
                int count = data.getCount();
                // Ten records per page is assumed: with count 25, page 2 gives 20 < 25 so more
                // remain, and page 3 gives 30 >= 25 so loading stops.
                if (page * 10 >= count) {
                    isHasMore = false;
                } else {
                    isHasMore = true;
                }
                String note = data.getNote();
                // The part between the first "{" and the first "}" is highlighted with the braces
                // removed. For "Arrives in {2} days", start is 11 and end is 14, strStart has
                // length 11 and strEnd " days" has length 5. The result "Arrives in 2 days" has
                // length 17, so the span covers 11 to 12, which is "2".
                if (!TextUtils.isEmpty(note)) {
                    int start = note.indexOf("{");
                    int end = note.indexOf("}") + 1;
                    Log.e(tag, "start=" + start);
                    Log.e(tag, "end=" + end);
                    String strStart = note.substring(0, start);
                    String strEnd = note.substring(end, note.length());
                    Log.e(tag, "strStart=" + strStart);
                    Log.e(tag, "strEnd=" + strEnd);
                    String replaceNote = note.replace("{", "").replace("}", "");
                    SpannableStringBuilder style = new SpannableStringBuilder(replaceNote);
                    style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_color)), strStart.length(), replaceNote.length() - strEnd.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    tv_arrive_rule.setText(style);
                }


                // Records are appended to what earlier pages loaded, which is why a refresh clears
                // the list before its request.
                itemList.addAll(data.getRecord());
                if (itemList.size() == 0) {
                    tv_empty.setVisibility(View.VISIBLE);
                    recy_arrive_history.setVisibility(View.GONE);
                } else {
                    tv_empty.setVisibility(View.GONE);
                    recy_arrive_history.setVisibility(View.VISIBLE);
                    collectArrivlAdapter.notifyDataSetChanged();
                    // The bottom tip appears only once the last page is in the list.
                    if (isHasMore) {
                        rl_bottom_tip.setVisibility(View.GONE);
                    } else {
                        rl_bottom_tip.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // checkRet receives the non-200 code along with this activity, and the server
                // message is then shown to the user.
                MyUtils.checkRet(CollectArrivlActivity.this, collectArrivlBean.getRet());
                MyUtils.showErrorMsg(collectArrivlBean.getMsg());
            }

        }
    };

}
