/*
 * Shows a paged list of budget details in a pull-to-refresh list, requesting pages with the saved
 * user's token and "3,4" as the third argument. onCreateView sets up the list and both listeners,
 * then either requests page 1 for a saved user or opens the login screen when none is stored.
 * Refresh clears rows and resets page to 1. Load-more logs isHasMore and advances page only when
 * the last successful response reported more data. One callback appends successful pages, moves
 * page back on a failure or a non-200 ret, and switches between the list and the empty text.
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

public class BudgetDetailsRedPacketFragment extends Fragment {
    private String tag = "BudgetDetails";
    private TextView tv_empty;
    private SmartRefreshLayout refresh_layout;
    private RecyclerView recy_budget;
    private BudgetDetailsAdapter budgetDetailsAdapter;
    /**
     * Given to the adapter in initRecy and only cleared or appended to afterwards, so the adapter
     * always sees the same list object.
     */
    private List<BudgetDetailsBean.DataBean.ListBean> budgetList = new ArrayList<>();
    private String userToken;
    /**
     * The 1-based page for the next request. It is reset to 1, incremented by load-more, and
     * decremented only while above 1.
     */
    private int page = 1;
    /**
     * Set from has_next on each successful response. It starts true so that the first load-more
     * sends a request.
     */
    private Boolean isHasMore = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.frament_budget_details_all, container, false);
        tv_empty = inflate.findViewById(R.id.tv_empty);
        refresh_layout = inflate.findViewById(R.id.refresh_layout);
        recy_budget = inflate.findViewById(R.id.recy_budget);
        // With a saved user, the token is stored and page 1 is fetched; without one, the login
        // screen opens and no request is made.
        UserBean userBean = (UserBean) SerializeUtils.readServiceListFromFile("user_bean");
        // Sets up the adapter before initData, so the callback never reaches a null adapter when
        // it notifies.
        initRecy();
        if (userBean != null) {
            userToken = userBean.getToken();
            // The fragment instance can keep its fields across view recreation, so this reset
            // stops earlier rows from being appended again.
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
            // Takes back the load-more step. For example, a failure while fetching page 2 returns
            // page to 1.
            if (page > 1) {
                page --;
            }
            // Ends whichever of refresh or load-more started this request; calling both is
            // harmless to the one not running.
            refresh_layout.finishRefresh();
            refresh_layout.finishLoadMore();
            Log.e(tag,"All_onFailure=" + e.getMessage());
            // Keeps loaded rows on screen after a failure and shows the empty text only when the
            // list has no rows.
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
            // Rows are added only for ret 200. For other codes, page is reverted, MyUtils.checkRet
            // gets the activity and the code, and then the msg is shown.
            if (budgetDetailsBean.getRet() == 200) {
                BudgetDetailsBean.DataBean data = budgetDetailsBean.getData();
                if (data != null) {
                    budgetList.addAll(data.getList());
                    budgetDetailsAdapter.notifyDataSetChanged();
                    // When has_next is 0, later load-more requests stop; any other value keeps
                    // them going.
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
            // Chooses the list or the empty text by the row count after this response; for
            // example, a first page with no rows shows the empty text.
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
                // Drops old rows and notifies the adapter before page 1 is requested again.
                budgetList.clear();
                budgetDetailsAdapter.notifyDataSetChanged();
                page = 1;
                initData();
            }
        });
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                Log.e(tag,"isHasMore=" + String.valueOf(isHasMore));
                if (isHasMore) {
                    // The page number moves ahead before the request and goes back if the
                    // request fails.
                    page ++;
                    // The footer label is a static field shared by every fragment here, so the one
                    // written most recently wins.
                    ClassicsFooter.REFRESH_FOOTER_FINISH = "加载完成";
                    initData();
                } else {
                    ClassicsFooter.REFRESH_FOOTER_FINISH = "没有更多数据了";
                    // Switches the layout to its no-more-data state without sending a request.
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
    }
    private void initData() {
        // The third argument "3,4" is the only difference in the request from the sibling
        // fragments, which pass an empty string and "1".
        RequestManager.getInstance().requestGetBudget(okCallBack, userToken, "3,4", page);
    }
}
