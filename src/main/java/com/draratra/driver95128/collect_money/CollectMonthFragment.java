/*
 * Shows a paged, pull-to-refresh list of monthly collection history, requested with the "month"
 * period. onCreateView binds the views, builds the adapter over dayList, sets the listeners, reads
 * the token and asks for the first page. Refresh and load-more both go through loadHistoryData,
 * and historyCallBack appends each result to dayList. The listeners and the callback share page
 * and isHasMore: load-more raises page before requesting, and both failure paths lower it again so
 * the next attempt asks for the same page.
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
import com.draratra.driver95128.adapters.CollectHistoryMonthlAdapter;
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

public class CollectMonthFragment extends Fragment {
    /**
     * 1-based page sent with each request; set back to 1 on refresh and never taken below 1 by the
     * callback.
     */
    private int page = 1;
    /**
     * Decided by the last successful response; while false, load-more shows the no-more-data
     * footer instead of requesting.
     */
    private Boolean isHasMore = true;
    /**
     * The adapter is built on this same instance, so it is only cleared or appended to, never
     * reassigned.
     */
    private List<CollectHistoryItemBean.DataBean.DayListBean> dayList;
    private String tag = "CollectMoneyHistoryActivity";
    private SmartRefreshLayout refresh_layout;
    private RecyclerView recy_history;
    private TextView tv_empty;
    private OrderInfoBean orderInfoBean;
    private CollectHistoryMonthlAdapter collectHistoryMonthlAdapter;
    private String userToken;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.layout_collect_history_item, container, false);
        initView(inflate);
        initRecy();
        initClick();
        // Read before the first request; loadHistoryData requests nothing while this is null.
        userToken = getArguments().getString("userToken");
        loadHistoryData(false);

        return inflate;
    }

    private void initView(View view) {
        refresh_layout = view.findViewById(R.id.refresh_layout);
        recy_history = view.findViewById(R.id.recy_history);
        tv_empty = view.findViewById(R.id.tv_empty);
        // Must exist before initRecy runs, because the adapter is constructed around this list.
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
                    // Raised before the request is sent; onFailure or a non-200 ret lowers it
                    // again.
                    page++;
                    // Sets the footer's finish text to "loading complete"; the field is static, so
                    // the text applies to every ClassicsFooter, not just this one.
                    ClassicsFooter.REFRESH_FOOTER_FINISH = "加载完成";
                    loadHistoryData(false);
                } else {
                    // Switches the finish text to "no more data" and closes load-more without a
                    // request.
                    ClassicsFooter.REFRESH_FOOTER_FINISH = "没有更多数据了";
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
    }

    private void initRecy() {
        collectHistoryMonthlAdapter = new CollectHistoryMonthlAdapter(getActivity(), dayList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recy_history.setLayoutManager(linearLayoutManager);
        recy_history.setAdapter(collectHistoryMonthlAdapter);
    }

    /**
     * A refresh first empties the list, resets page and isHasMore and requests page 1; otherwise
     * the current page is requested and its rows are appended.
     */
    private void loadHistoryData(Boolean isRefresh) {
        if (userToken != null) {
            if (isRefresh) {
                dayList.clear();
                collectHistoryMonthlAdapter.notifyDataSetChanged();
                page = 1;
                isHasMore = true;
            }
            Log.e(tag, "page=" + page);
            RequestManager.getInstance().requestGetCollectHistory(historyCallBack, userToken, page, "month");
        }
    }

    private OkCallBack historyCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            // Undoes the load-more increment so the same page is retried; a failed first page
            // stays at 1.
            if (page > 1) {
                page--;
            }
            refresh_layout.finishRefresh();
            refresh_layout.finishLoadMore();
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag, "history-result=" + result);
            // Both indicators are finished before parsing, so they stop whether or not ret is 200.
            refresh_layout.finishRefresh();
            refresh_layout.finishLoadMore();
            CollectHistoryItemBean collectHistoryItemBean = new Gson().fromJson(result, new TypeToken<CollectHistoryItemBean>() {
            }.getType());
            if (collectHistoryItemBean.getRet() == 200) {
                CollectHistoryItemBean.DataBean historyItemBean = collectHistoryItemBean.getData();
                int count = historyItemBean.getCount();
                // Takes ten rows per page: with count 25, page 2 gives 20 < 25 so more remain, and
                // page 3 gives 30 >= 25 so load-more stops.
                if (page * 10 >= count) {
                    isHasMore = false;
                } else {
                    isHasMore = true;
                }
                // Appends; earlier pages stay unless a refresh cleared them in loadHistoryData.
                dayList.addAll(historyItemBean.getDayList());
                // The empty text appears only when nothing has been loaded at all, not when a
                // later page comes back empty.
                if (dayList.size() > 0) {
                    tv_empty.setVisibility(View.GONE);
                    recy_history.setVisibility(View.VISIBLE);
                    collectHistoryMonthlAdapter.notifyDataSetChanged();
                } else {
                    tv_empty.setVisibility(View.VISIBLE);
                    recy_history.setVisibility(View.GONE);
                }


            } else {
                // A non-200 ret leaves the list as it was and moves page back.
                if (page > 1) {
                    page--;
                }
                // The ret code goes to checkRet before the server's message is shown.
                MyUtils.checkRet(getActivity(), collectHistoryItemBean.getRet());
                MyUtils.showErrorMsg(collectHistoryItemBean.getMsg());
            }


        }
    };
}
