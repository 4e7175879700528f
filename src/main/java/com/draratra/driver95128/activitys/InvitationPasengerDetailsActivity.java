/*
 * Paginated list of passengers the driver has invited. initView reads the saved token, sending the
 * user to login when none is stored, then shows a progress dialog and requests page 1. The adapter
 * wraps the shared list, so every response appends into that list and notifies the adapter.
 * Pull-to-refresh resets page to 1 and clears the list before reloading. Load-more increments page
 * only while isHasMore is true, and each response recomputes that flag from has_next.
 */
package com.draratra.driver95128.activitys;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.adapters.InvitationDetailsAdapter;
import com.draratra.driver95128.beans.InvitationDetailsBean;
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

public class InvitationPasengerDetailsActivity extends BaseActivity {
    private String tag = "InvitationPasengerDetailsActivity";
    private SmartRefreshLayout refresh_layout;
    private TextView title_left;
    private RecyclerView recy_invitation_details;
    private RelativeLayout rl_empty;

    private InvitationDetailsAdapter invitationDetailsAdapter;
    /**
     * Boxed Boolean, but only true or false is ever assigned, so unboxing it in onLoadMore never
     * meets null.
     */
    private Boolean isHasMore = true;
    /**
     * One-based page number sent with each request; it always names the page of the most recent
     * request.
     */
    private int page = 1;

    /**
     * This instance is handed to the adapter, so it must be changed in place (clear, addAll)
     * rather than replaced, or the adapter would keep showing the old list.
     */
    private List<InvitationDetailsBean.DataBean.ListBean> list = new ArrayList<>();
    private String userToken;


    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_invitation_passenger_details);
        title_left = findViewById(R.id.title_left);
        refresh_layout = findViewById(R.id.refresh_layout);
        rl_empty = findViewById(R.id.rl_empty);
        recy_invitation_details = findViewById(R.id.recy_invitation_details);


        Object object = SerializeUtils.readServiceListFromFile("user_bean");
        if (object != null) {
            UserBean userBean = (UserBean) object;
            userToken = userBean.getToken();
        } else {
            startActivity(new Intent(InvitationPasengerDetailsActivity.this, LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(this);
        }
        MyUtils.showProgress(this, null);
        initData();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recy_invitation_details.setLayoutManager(linearLayoutManager);

        invitationDetailsAdapter = new InvitationDetailsAdapter(this, list);
        recy_invitation_details.setAdapter(invitationDetailsAdapter);
    }

    private void initData() {
        // userToken may still be unset here when no user was stored, since initView continues
        // after starting the login screen.
        RequestManager.getInstance().requestInvitationDetails(okCallBack, userToken, page);
    }

    @Override
    protected void initClick() {
        title_left.setOnClickListener(onclick);
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The page is reset and the list cleared before the request so the page-1 reply is
                // not appended after old rows; notifying right away empties the visible list
                // during the reload.
                page = 1;
                list.clear();
                invitationDetailsAdapter.notifyDataSetChanged();
                initData();
            }
        });
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (isHasMore) {
                    // The page advances before the request: after page 1 has loaded, successive
                    // load-more gestures ask for page 2, then 3.
                    page++;
                    // REFRESH_FOOTER_FINISH is a static field of ClassicsFooter, so the text set
                    // here applies to every ClassicsFooter in the process, not just this screen.
                    ClassicsFooter.REFRESH_FOOTER_FINISH = "加载完成";
                    initData();
                } else {
                    ClassicsFooter.REFRESH_FOOTER_FINISH = "没有更多数据了";
                    // Finishes the pending load-more gesture without sending a request, marking
                    // the layout as having no more data.
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
    }

    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    MyActivityManager.getInstance().removeActivity(InvitationPasengerDetailsActivity.this);
                    break;
            }
        }
    };

    private OkCallBack okCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "onFailure=" + e.getMessage());
            // Both finish calls run because the callback cannot tell whether the request came from
            // refresh, load-more or the first load.
            refresh_layout.finishRefresh();
            refresh_layout.finishLoadMore();
        }

        @Override
        public void onResponse(int id, String json) {
            Log.e(tag, "onResponse=" + json);
            MyUtils.dismissProgress();
            refresh_layout.finishRefresh();
            refresh_layout.finishLoadMore();

            Gson gson = new Gson();
            InvitationDetailsBean invitationDetailsBean = gson.fromJson(json, new TypeToken<InvitationDetailsBean>() {
            }.getType());
            if (invitationDetailsBean.getRet() == 200) {
                // A missing or empty page list leaves the accumulated rows untouched and skips the
                // adapter notify.
                if (invitationDetailsBean.getData().getList() != null && invitationDetailsBean.getData().getList().size() > 0) {
                    list.addAll(invitationDetailsBean.getData().getList());
                    invitationDetailsAdapter.notifyDataSetChanged();
                }

                // Visibility depends on the whole accumulated list, not just this page: an empty
                // page 3 after rows from pages 1 and 2 keeps the list shown.
                if(list!=null && list.size()>0){
                    rl_empty.setVisibility(View.GONE);
                    recy_invitation_details.setVisibility(View.VISIBLE);
                }else {
                    rl_empty.setVisibility(View.VISIBLE);
                    recy_invitation_details.setVisibility(View.GONE);
                }
            } else {
                MyUtils.checkRet(InvitationPasengerDetailsActivity.this, invitationDetailsBean.getRet());
                MyUtils.showErrorMsg(invitationDetailsBean.getMsg());
            }

            // This runs for error responses too; when data is absent isHasMore becomes true, and
            // has_next 0 stops further page increments.
            if (invitationDetailsBean.getData() != null && invitationDetailsBean.getData().getHas_next() == 0) {
                isHasMore = false;
            } else {
                isHasMore = true;
            }
        }
    };
}
