/*
 * Shows a paged list of budget details in a pull-to-refresh list, requesting pages with the saved
 * user's token and an empty third argument. onCreateView wires the list and listeners first, then
 * requests page 1 if a saved user exists, and otherwise opens the login screen. Refresh clears the
 * list and resets page to 1. Load-more advances page only while the last successful response
 * reported more data. One shared callback appends each successful page, rolls page back on a
 * failure or a non-200 ret, and switches between the list and the empty text.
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

public class BudgetDetailsAllFragment extends Fragment {
    private String tag = "BudgetDetails";
    private TextView tv_empty;
    private SmartRefreshLayout refresh_layout;
    private RecyclerView recy_budget;
    private BudgetDetailsAdapter budgetDetailsAdapter;
    /**
     * Handed to the adapter in initRecy and never reassigned afterwards, only cleared or appended
     * to, so the adapter keeps pointing at the list being changed.
     */
    private List<BudgetDetailsBean.DataBean.ListBean> budgetList = new ArrayList<>();
    private String userToken;
    /**
     * This is the 1-based page number for the next request. It is never below 1, because it is
     * only reset to 1, raised by load-more, or lowered when it is above 1.
     */
    private int page = 1;
    /**
     * Updated from has_next on each successful response. It starts true so the first load-more is
     * allowed.
     */
    private Boolean isHasMore = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.frament_budget_details_all, container, false);
        tv_empty = inflate.findViewById(R.id.tv_empty);
        refresh_layout = inflate.findViewById(R.id.refresh_layout);
        recy_budget = inflate.findViewById(R.id.recy_budget);
        // With a saved user, the token is kept and page 1 is requested; without one, the login
        // screen opens and no request is made.
        UserBean userBean = (UserBean) SerializeUtils.readServiceListFromFile("user_bean");
        // Called before initData so budgetDetailsAdapter exists by the time the callback calls
        // notifyDataSetChanged on it.
        initRecy();
        if (userBean != null) {
            userToken = userBean.getToken();
            // The fragment's fields can outlive its view, so clearing here keeps a recreated view
            // from repeating rows loaded earlier.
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
            // Undoes the load-more increment. For example, a failed request for page 3 leaves page
            // at 2, and the next load-more asks for 3 again.
            if (page > 1) {
                page --;
            }
            // The same callback serves both refresh and load-more, so both finish calls are made.
            refresh_layout.finishRefresh();
            refresh_layout.finishLoadMore();
            Log.e(tag,"All_onFailure=" + e.getMessage());
            // Rows already loaded stay visible after a failure; the empty text shows only when
            // nothing has been loaded.
            recy_budget.setVisibility(budgetList.isEmpty() ? View.GONE : View.VISIBLE);
            tv_empty.setVisibility(budgetList.isEmpty() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onResponse(int id, String response) {
            refresh_layout.finishRefresh();
            refresh_layout.finishLoadMore();
            Log.e(tag,"All_onResponse=" + response);
            Gson gson = new Gson();
            BudgetDetailsBean budgetDetailsBean = gson.fromJson(response, new TypeToken<BudgetDetailsBean>(){}.getType());
            // Only ret 200 appends rows. Any other ret leaves the list unchanged, rolls page back
            // as onFailure does, and shows the server's msg.
            if (budgetDetailsBean.getRet() == 200) {
                BudgetDetailsBean.DataBean data = budgetDetailsBean.getData();
                if (data != null) {
                    budgetList.addAll(data.getList());
                    budgetDetailsAdapter.notifyDataSetChanged();
                    // has_next of 0 stops further load-more requests, and any other value allows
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
                MyUtils.showErrorMsg(budgetDetailsBean.getMsg());
            }
            // Visibility follows the list size after appending; for example, an empty first page
            // shows the empty text.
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
                // Clears the list and notifies the adapter before the request, so old rows
                // disappear while page 1 loads.
                budgetList.clear();
                budgetDetailsAdapter.notifyDataSetChanged();
                page = 1;
                initData();
            }
        });
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // page is raised before the request and is lowered again if it fails, so a retry
                // asks for the same page.
                if (isHasMore) {
                    page ++;
                    // REFRESH_FOOTER_FINISH is a static field shared across the process, so this
                    // label is the one seen by any footer that reads it.
                    ClassicsFooter.REFRESH_FOOTER_FINISH = "加载完成";
                    initData();
                } else {
                    ClassicsFooter.REFRESH_FOOTER_FINISH = "没有更多数据了";
                    // Puts the layout into its no-more-data state instead of sending a request.
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
    }
    private void initData() {
        // Sends the current page with an empty string as the third argument, where the sibling
        // fragments pass "1" and "3,4".
        RequestManager.getInstance().requestGetBudget(okCallBack, userToken, "", page);
    }
}
