/*
 * Shows a paged, pull-to-refresh list of weekly collection history, requested with the "week"
 * period. onCreateView inflates the layout, binds the views, attaches the adapter to dayList,
 * registers the listeners, takes the token from the arguments and loads the first page.
 * loadHistoryData sends each request, and historyCallBack merges the result into dayList. page and
 * isHasMore are shared state: a load-more raises page first, and any failed or non-200 reply
 * lowers it, so paging never skips a page.
 */
package com.draratra.driver95128.collect_money;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.R;
import com.draratra.driver95128.adapters.CollectHistoryWeekAdapter;
import com.draratra.driver95128.beans.CollectHistoryItemBean;
import com.draratra.driver95128.beans.OrderInfoBean;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.MyUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class CollectWeekFragment extends Fragment {
    /**
     * Page number starting at 1; refresh resets it and failures never take it below 1.
     */
    private int page = 1;
    /**
     * Updated only by successful replies; gates whether load-more sends another request.
     */
    private Boolean isHasMore = true;
    /**
     * Shared with the adapter by reference, so updates are made in place followed by
     * notifyDataSetChanged.
     */
    private List<CollectHistoryItemBean.DataBean.DayListBean> dayList;
    private String tag = "CollectMoneyHistoryActivity";
    private SmartRefreshLayout refresh_layout;
    private RecyclerView recy_history;
    private TextView tv_empty;
    private OrderInfoBean orderInfoBean;
    private CollectHistoryWeekAdapter collectHistoryWeekAdapter;
    private String userToken;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.layout_collect_history_item, container, false);
        initView(inflate);
        initRecy();
        initClick();
        // The token is needed before loadHistoryData, which skips the request while it is null.
        userToken = getArguments().getString("userToken");
        loadHistoryData(false);
        return inflate;
    }

    private void initView(View view) {
        refresh_layout = view.findViewById(R.id.refresh_layout);
        recy_history = view.findViewById(R.id.recy_history);
        tv_empty = view.findViewById(R.id.tv_empty);
        // Created ahead of initRecy, which passes this instance to the adapter.
        dayList = new ArrayList<>();
    }

    private void initClick() {
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadHistoryData(true);
            }
        });
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (isHasMore) {
                    // The next page is chosen here; the callback reverses this step if the request
                    // does not succeed.
                    page++;
                    // Static field, so the "loading complete" text is shared by all ClassicsFooter
                    // instances.
                    ClassicsFooter.REFRESH_FOOTER_FINISH = "加载完成";
                    loadHistoryData(false);
                } else {
                    // With no pages left the footer reads "no more data" and load-more is finished
                    // at once.
                    ClassicsFooter.REFRESH_FOOTER_FINISH = "没有更多数据了";
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });

    }

    private void initRecy() {
        collectHistoryWeekAdapter = new CollectHistoryWeekAdapter(getActivity(), dayList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recy_history.setLayoutManager(linearLayoutManager);
        recy_history.setAdapter(collectHistoryWeekAdapter);
    }

    /**
     * Refresh clears the rows and restarts paging at 1 before requesting; a plain load requests
     * the current page for appending.
     */
    private void loadHistoryData(Boolean isRefresh) {

        if (userToken != null) {
            if (isRefresh) {
                dayList.clear();
                collectHistoryWeekAdapter.notifyDataSetChanged();
                page = 1;
                isHasMore = true;
            }
            Log.e(tag, "page=" + page);
            RequestManager.getInstance().requestGetCollectHistory(historyCallBack, userToken, page, "week");
        }
    }

    private OkCallBack historyCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            // Reverses the page step taken by load-more; page 1 is left alone.
            if (page > 1) {
                page--;
            }
            refresh_layout.finishRefresh();
            refresh_layout.finishLoadMore();
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag, "history-result=" + result);
            // Indicators stop first, independent of the parsed ret.
            refresh_layout.finishRefresh();
            refresh_layout.finishLoadMore();
            CollectHistoryItemBean collectHistoryItemBean = new Gson().fromJson(result, new TypeToken<CollectHistoryItemBean>() {
            }.getType());
            if (collectHistoryItemBean.getRet() == 200) {
                CollectHistoryItemBean.DataBean historyItemBean = collectHistoryItemBean.getData();
                int count = historyItemBean.getCount();
                // Pages hold ten rows: count 12 on page 1 gives 10 < 12, so more remain; on page
                // 2, 20 >= 12 ends paging.
                if (page * 10 >=count) {
                    isHasMore = false;
                } else {
                    isHasMore = true;
                }
                // New rows go after the existing ones; only a refresh empties the list first.
                dayList.addAll(historyItemBean.getDayList());
                // The empty view is shown only if the list is still empty after this page.
                if (dayList.size() > 0) {
                    tv_empty.setVisibility(View.GONE);
                    recy_history.setVisibility(View.VISIBLE);
                    collectHistoryWeekAdapter.notifyDataSetChanged();
                } else {
                    tv_empty.setVisibility(View.VISIBLE);
                    recy_history.setVisibility(View.GONE);
                }


            } else {
                // On a non-200 ret the list is left unchanged and page goes back.
                if (page > 1) {
                    page--;
                }
                // checkRet gets the ret code, then the reply's message is displayed.
                MyUtils.checkRet(getActivity(), collectHistoryItemBean.getRet());
                MyUtils.showErrorMsg(collectHistoryItemBean.getMsg());
            }


        }
    };
}
