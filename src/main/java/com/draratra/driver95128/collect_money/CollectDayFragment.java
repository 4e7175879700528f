/*
 * Fragment that lists day-grouped collection history, fetched page by page with the "day" period
 * and a token taken from its arguments. onCreateView finds the views and creates dayList, installs
 * the refresh and load-more listeners, attaches the adapter to dayList, and then requests page 1.
 * The listeners, loadHistoryData and historyCallBack share page, isHasMore and dayList. Listeners
 * set the page, the request goes out, and the callback appends the day entries, recomputes
 * isHasMore from the total count, and toggles the empty text.
 */
package com.draratra.driver95128.collect_money;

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
import com.draratra.driver95128.adapters.CollectHistoryDaylAdapter;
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

import timber.log.Timber;

public class CollectDayFragment extends Fragment {
    private SmartRefreshLayout refresh_layout;
    private RecyclerView recy_history;
    private TextView tv_empty;
    private CollectHistoryDaylAdapter collectHistoryDaylAdapter;
    /**
     * Owned by this fragment and handed to the adapter in initRecy; it is only cleared or
     * appended, never reassigned after initView.
     */
    private List<CollectHistoryItemBean.DataBean.DayListBean> dayList;

    private OrderInfoBean orderInfoBean;
    /**
     * 1-based page of the last request; raised by load-more and lowered again when a request fails
     * or the server returns an error.
     */
    private int page = 1;
    private Boolean isHasMore = true;
    private String userToken;
    private String tag = "CollectMoneyHistoryActivity";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_collect_history_item, container, false);
        // The creator must pass arguments with "userToken"; if that key is absent the token is
        // null and loadHistoryData sends nothing.
        userToken = getArguments().getString("userToken");
        // initView must come before initRecy because it creates dayList, which the adapter is
        // built with. The load comes last since its callback uses both the views and the adapter.
        initView(rootView);
        initClick();
        initRecy();
        loadHistoryData(false);
        return rootView;
    }

    private void initView(View rootView) {
        refresh_layout = rootView.findViewById(R.id.refresh_layout);
        recy_history = rootView.findViewById(R.id.recy_history);
        tv_empty = rootView.findViewById(R.id.tv_empty);
        dayList = new ArrayList<>();

    }

    private void initClick() {
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadHistoryData(true);
            }
        });
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // With isHasMore true after page 1, page becomes 2 before the request; otherwise
                // the footer is marked as having no more data.
                if (isHasMore) {
                    page++;
                    // REFRESH_FOOTER_FINISH is static, so this text affects every ClassicsFooter
                    // read afterwards.
                    ClassicsFooter.REFRESH_FOOTER_FINISH = "加载完成";
                    loadHistoryData(false);
                } else {
                    ClassicsFooter.REFRESH_FOOTER_FINISH = "没有更多数据了";
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
    }

    private void initRecy() {
        collectHistoryDaylAdapter = new CollectHistoryDaylAdapter(getActivity(), dayList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                RecyclerView.VERTICAL, false);
        recy_history.setLayoutManager(linearLayoutManager);
        recy_history.setAdapter(collectHistoryDaylAdapter);
    }

    /**
     * 加载历史记录
     */
    private void loadHistoryData(Boolean isRefresh) {
        if (userToken != null) {
            // A refresh empties the list and restarts at page 1 before requesting, because the
            // callback always appends.
            if (isRefresh) {
                dayList.clear();
                collectHistoryDaylAdapter.notifyDataSetChanged();
                page = 1;
                isHasMore = true;
            }
            Log.e(tag, "page=" + page);
            // The "day" argument selects day grouping for this fragment's history request.
            RequestManager.getInstance().requestGetCollectHistory(historyCallBack, userToken, page, "day");
        }
    }

    private OkCallBack historyCallBack = new OkCallBack() {

        @Override
        public void onFailure(Call call, Exception e, int id) {
            // The page is lowered first so a retry by load-more asks for the same page; page 1
            // stays at 1.
            if (page > 1) {
                page--;
            }
            // Both indicators are finished since the callback does not know which gesture started
            // the request.
            refresh_layout.finishRefresh();
            refresh_layout.finishLoadMore();
        }

        @Override
        public void onResponse(int id, String result) {

            CollectHistoryItemBean collectHistoryItemBean;
            refresh_layout.finishRefresh();
            refresh_layout.finishLoadMore();
            Gson gson = new Gson();
            try {
                // A response that Gson cannot parse is logged with its raw text, and a generic
                // message is shown; the method then returns before touching the list.
                collectHistoryItemBean = gson.fromJson(result, new TypeToken<CollectHistoryItemBean>() {
                }.getType());
            } catch (Exception e) {
                Timber.e(e, "history-result=%s", result);
                MyUtils.showErrorMsg("数据异常,请稍后重试");
                return;
            }

            if (collectHistoryItemBean.getRet() == 200) {
                CollectHistoryItemBean.DataBean data = collectHistoryItemBean.getData();
                int count = data.getCount();
                // Pages are assumed to hold ten entries: with count 12, page 1 gives 10 < 12 so
                // more remain, and page 2 gives 20 >= 12 so loading stops.
                if (page * 10 >= count) {
                    isHasMore = false;
                } else {
                    isHasMore = true;
                }
                // New day entries are added after those from earlier pages.
                dayList.addAll(data.getDayList());
                // The empty text is shown only when no page so far has returned any entries.
                if (dayList.size() > 0) {
                    tv_empty.setVisibility(View.GONE);
                    recy_history.setVisibility(View.VISIBLE);
                    collectHistoryDaylAdapter.notifyDataSetChanged();
                } else {
                    tv_empty.setVisibility(View.VISIBLE);
                    recy_history.setVisibility(View.GONE);
                }
            } else {
                // A non-200 reply is treated like a failure for paging, so the next load-more asks
                // for the same page again.
                if (page > 1) {
                    page--;
                }
                MyUtils.checkRet(getActivity(), collectHistoryItemBean.getRet());
                MyUtils.showErrorMsg(collectHistoryItemBean.getMsg());
            }
        }
    };
}
