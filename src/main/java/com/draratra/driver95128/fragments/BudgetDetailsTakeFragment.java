/*
 * Shows a paged budget-details list with pull-to-refresh and load-more. The user token comes from
 * the saved "user_bean" file, and if there is no saved user the login screen opens instead.
 * initData requests the current page. The shared okCallBack appends each returned page to
 * budgetList, updates isHasMore, and switches between the list and the empty view. page is
 * advanced before a load-more request and rolled back when that request fails.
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class BudgetDetailsTakeFragment extends Fragment {
    private TextView tv_empty;
    private SmartRefreshLayout refresh_layout;
    private RecyclerView recy_budget;
    private String tag = "BudgetDetails";
    private BudgetDetailsAdapter budgetDetailsAdapter;
    /**
     * The adapter is built around this same list instance, so it must be changed in place
     * (clear/addAll) and never reassigned, or the adapter would keep showing the old list.
     */
    private List<BudgetDetailsBean.DataBean.ListBean> budgetList = new ArrayList<>();
    /**
     * 1-based page index sent with each request; refresh resets it to 1 and load-more increments
     * it before requesting.
     */
    private int page = 1;
    /**
     * Set from the last successful reply's has_next and checked by load-more; refresh does not
     * reset it.
     */
    private Boolean isHasMore = true;
    private String userToken;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frament_budget_details_all, container, false);
        initView(view);
        initRecy();
        // A null result means no user was saved, which sends the user to login; a non-null object
        // is assumed to be a UserBean.
        Object object = SerializeUtils.readServiceListFromFile("user_bean");
        if (object != null) {
            UserBean userBean = (UserBean) object;
            userToken = userBean.getToken();
            // Start from an empty list on page 1 so the first reply fills the list from the top.
            budgetList.clear();
            page = 1;
            initData();
        } else {
            // Without a saved user no request is sent, so the returned view stays empty behind the
            // login screen.
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }


        return view;
    }
    private void initView(View view){
        tv_empty = view.findViewById(R.id.tv_empty);
        refresh_layout = view.findViewById(R.id.refresh_layout);//页面刷新控件
        recy_budget = view.findViewById(R.id.recy_budget);
    }
    /**
     * 初始化列表
     */
    private void initRecy() {
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recy_budget.setLayoutManager(manager);
        budgetDetailsAdapter = new BudgetDetailsAdapter(getActivity(), budgetList);
        recy_budget.setAdapter(budgetDetailsAdapter);
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Rows are cleared and the adapter notified before the request, so old rows
                // disappear even if the reply fails.
                budgetList.clear();
                budgetDetailsAdapter.notifyDataSetChanged();
                page = 1;
                initData();

            }
        });

        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if(isHasMore){
                    page++;
                    // REFRESH_FOOTER_FINISH is a static field, so this text is shared by every
                    // ClassicsFooter that reads it, not only this fragment's footer.
                    ClassicsFooter.REFRESH_FOOTER_FINISH="加载完成";
                    initData();
                }else{
                    ClassicsFooter.REFRESH_FOOTER_FINISH="没有更多数据了";
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });

    }
    /**
     * One callback serves the first load, refresh and load-more, so it relies on page and
     * budgetList still holding the values set before the request.
     */
    private OkCallBack okCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            refresh_layout.finishRefresh();//结束刷新
            refresh_layout.finishLoadMore();
            // Roll back the page that failed so the next load-more asks for it again; e.g. page 3
            // fails, page returns to 2, and the next load-more requests 3.
            if (page > 1) {
                page--;
            }
            Log.e(tag, "All_onFailure=" + e.getMessage());
            recy_budget.setVisibility(budgetList.isEmpty() ? View.GONE : View.VISIBLE);
            tv_empty.setVisibility(budgetList.isEmpty() ? View.VISIBLE : View.GONE);

        }

        @Override
        public void onResponse(int id, String result) {
            refresh_layout.finishRefresh();//结束刷新
            refresh_layout.finishLoadMore();
            Log.e(tag, "All_onResponse=" + result);
            Gson gson = new Gson();
            Type type = new TypeToken<BudgetDetailsBean>() {
            }.getType();
            BudgetDetailsBean budgetDetailsBean = gson.fromJson(result, type);
            if (budgetDetailsBean.getRet() == 200) {
                BudgetDetailsBean.DataBean dataBean = budgetDetailsBean.getData();
                if(dataBean != null){
                    budgetList.addAll(dataBean.getList());
                    budgetDetailsAdapter.notifyDataSetChanged();
                    // has_next 0 ends paging; any other value allows more.
                    isHasMore = dataBean.getHas_next() == 0?false:true;
                }
            } else {
                // Same rollback as onFailure, applied when the server answers with a non-200 ret.
                if (page > 1) {
                    page--;
                }
                MyUtils.checkRet(getActivity(), budgetDetailsBean.getRet());
                MyUtils.showErrorMsg(budgetDetailsBean.getMsg());
            }
            if(budgetList.size() > 0){
                recy_budget.setVisibility(View.VISIBLE);
                tv_empty.setVisibility(View.GONE);
            }else{
                recy_budget.setVisibility(View.GONE);
                tv_empty.setVisibility(View.VISIBLE);
            }
        }
    };
    private void initData(){
        // The "2,5" argument is passed unchanged with the token and page on every request.
        RequestManager.getInstance().requestGetBudget(okCallBack, userToken,"2,5", page);

    }
}
