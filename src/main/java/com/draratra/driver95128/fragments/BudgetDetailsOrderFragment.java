/*
 * Shows a paged list of budget details in a pull-to-refresh list, requesting pages with the saved
 * user's token and "1" as the third argument. onCreateView sets up the list and listeners, then
 * requests page 1 when a saved user exists and opens the login screen when none does. Refresh
 * empties the list and resets page to 1. Load-more raises page only while the last successful
 * response said more data exists. A single callback appends each good page, rolls page back when a
 * request fails or ret is not 200, and switches between the list and the empty text.
 */
package com.draratra.driver95128.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.R;
import com.draratra.driver95128.adapters.BudgetDetailsAdapter;
import com.draratra.driver95128.beans.BudgetDetailsBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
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

public class BudgetDetailsOrderFragment extends Fragment {
    private String tag = "BudgetDetails";
    private TextView tv_empty;
    private SmartRefreshLayout refresh_layout;
    private RecyclerView recy_budget;
    private BudgetDetailsAdapter budgetDetailsAdapter;
    /**
     * The adapter receives this list in initRecy. The field is only cleared or appended to, never
     * reassigned, so the adapter and this fragment work on one list.
     */
    private List<BudgetDetailsBean.DataBean.ListBean> budgetList = new ArrayList<>();
    private String userToken;
    /**
     * The 1-based page for the next request. It is reset to 1, raised by load-more, and lowered
     * only while above 1, so it never drops below 1.
     */
    private int page = 1;
    /**
     * Copied from has_next after each successful response. It starts true so the first load-more
     * goes out.
     */
    private Boolean isHasMore = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.frament_budget_details_all, container, false);
        tv_empty = inflate.findViewById(R.id.tv_empty);
        refresh_layout = inflate.findViewById(R.id.refresh_layout);
        recy_budget = inflate.findViewById(R.id.recy_budget);
        // A saved user leads to a page-1 request with its token; with no saved user the login
        // screen opens and nothing is requested.
        UserBean userBean = (UserBean) SerializeUtils.readServiceListFromFile("user_bean");
        // Runs before initData so the adapter is already set when the callback calls
        // notifyDataSetChanged.
        initRecy();
        if (userBean != null) {
            userToken = userBean.getToken();
            // Fields survive when only the view is rebuilt, so the list and page are reset here to
            // avoid showing earlier rows twice.
            budgetList.clear();
            page = 1;
            initData();
        } else {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
        return inflate;
    }

    private OkCallBack okCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            // Reverts the load-more increment. For example, failing on page 4 leaves page at 3.
            if (page > 1) {
                page --;
            }
            // Both finish calls are made because either a refresh or a load-more may have started
            // this request.
            refresh_layout.finishRefresh();
            refresh_layout.finishLoadMore();
            Log.e(tag,"All_onFailure=" + e.getMessage());
            // Visibility is changed only when the list is empty; when rows exist, the current
            // visibility is left as it is.
            if (budgetList.isEmpty()) {
                recy_budget.setVisibility(View.GONE);
                tv_empty.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onResponse(int id, String response) {
            refresh_layout.finishRefresh();
            refresh_layout.finishLoadMore();
            Log.e(tag,"All_onResponse=" + response);
            Gson gson = new Gson();
            BudgetDetailsBean budgetDetailsBean = gson.fromJson(response, new TypeToken<BudgetDetailsBean>(){}.getType());
            // A ret of 200 appends rows. Any other ret leaves the list alone, reverts page, passes
            // the code to MyUtils.checkRet with the activity, and then shows the server's msg.
            if (budgetDetailsBean.getRet() == 200) {
                BudgetDetailsBean.DataBean data = budgetDetailsBean.getData();
                if (data != null) {
                    budgetList.addAll(data.getList());
                    budgetDetailsAdapter.notifyDataSetChanged();
                    // A has_next of 0 blocks later load-more requests, and any other value permits
                    // them.
                    if (data.getHas_next() == 0) {
                        isHasMore = false;
                    } else {
                        isHasMore = true;
                    }
                }
            } else {
                if (page > 1) {
                    page --;
                }
                MyUtils.checkRet(getActivity(), budgetDetailsBean.getRet());
                MyUtils.showErrorMsg(budgetDetailsBean.getMsg());
            }
            // The list shows when it holds at least one row after this response; otherwise the
            // empty text shows.
            if (budgetList.size() > 0) {
                recy_budget.setVisibility(View.VISIBLE);
                tv_empty.setVisibility(View.GONE);
            } else {
                recy_budget.setVisibility(View.GONE);
                tv_empty.setVisibility(View.VISIBLE);
            }
        }
    };

    private void initRecy() {
        recy_budget.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        budgetDetailsAdapter = new BudgetDetailsAdapter(getActivity(), budgetList);
        recy_budget.setAdapter(budgetDetailsAdapter);
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Removes old rows and notifies the adapter before asking for page 1 again.
                budgetList.clear();
                budgetDetailsAdapter.notifyDataSetChanged();
                page = 1;
                initData();
            }
        });
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (isHasMore) {
                    // page is rolled back when a request fails, so the next attempt asks for the
                    // same page.
                    page ++;
                    // This static footer label is shared across the process, so whichever fragment
                    // set it last decides the text.
                    ClassicsFooter.REFRESH_FOOTER_FINISH = "加载完成";
                    initData();
                } else {
                    ClassicsFooter.REFRESH_FOOTER_FINISH = "没有更多数据了";
                    // Marks the layout as having no more data, and no request is sent.
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
    }
    private void initData() {
        // Passes "1" as the third argument, where the all-details fragment passes an empty string
        // and the red packet fragment passes "3,4".
        RequestManager.getInstance().requestGetBudget(okCallBack, userToken, "1", page);
    }
}
