/*
 * Shows a paged list of collection-history records (PayOrder), fetched with the user token from
 * the fragment arguments and the merchant number held in SysConfigs. onCreateView wires the views,
 * the pull listeners and the adapter, then loads page 1. Pull-to-refresh reloads from page 1, and
 * load-more advances the page only while the last reply reported more data. Every request answers
 * through historyCallBack, which appends records to dayList, the list the adapter displays. On a
 * failure or a non-200 reply it steps page back, so the next load-more asks for the same page
 * again.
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
import com.draratra.driver95128.adapters.CollectHistoryDaylAdapter2;
import com.draratra.driver95128.beans.CollectHistoryItemBean2;
import com.draratra.driver95128.beans.PayOrder;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.sys.SysConfigs;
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

public class CollectDayFragment2 extends Fragment {

    /**
     * Read from the fragment arguments; while it is null, loadHistoryData sends no request at all.
     */
    private String userToken;
    private SmartRefreshLayout refresh_layout;
    private RecyclerView recy_history;
    private TextView tv_empty;
    /**
     * The adapter is built on this same list instance in initRecy, so the list is changed in place
     * and the adapter is notified after each change.
     */
    private List<PayOrder> dayList;
    private CollectHistoryDaylAdapter2 collectHistoryDaylAdapter;
    private String tag="CollectDayFragment2";
    /**
     * 1-based number of the last requested page; it moves forward before a load-more request and
     * moves back when that request fails.
     */
    private int page=1;
    /**
     * Copied from the hasNext flag of the last successful reply; a reset sets it back to true.
     */
    private Boolean isHasMore =true;


    public CollectDayFragment2() {
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_collect_history_item, container, false);
        userToken = getArguments().getString("userToken");
        initView(view);
        initClick();
        // The order matters: initRecy needs dayList from initView, and loadHistoryData needs the
        // adapter from initRecy.
        initRecy();
        loadHistoryData(false);
        return view ;
    }
    private void initView(View view) {
        refresh_layout = view.findViewById(R.id.refresh_layout);
        recy_history = view.findViewById(R.id.recy_history);
        tv_empty = view.findViewById(R.id.tv_empty);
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
                // When the last reply said there is no next page, no request is sent and the
                // layout switches to its no-more-data state.
                if (isHasMore) {
                    // For example, after page 1 is shown, page becomes 2; if that request fails,
                    // the callback sets it back to 1.
                    page++;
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
        collectHistoryDaylAdapter = new CollectHistoryDaylAdapter2(getActivity(), dayList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recy_history.setLayoutManager(linearLayoutManager);
        recy_history.setAdapter(collectHistoryDaylAdapter);
    }

    private void loadHistoryData(Boolean reset) {
        if (userToken != null) {

            // Clearing before the request empties the list at once, and resetting page and
            // isHasMore makes the reply arrive as page 1.
            if (reset) {
                dayList.clear();
                collectHistoryDaylAdapter.notifyDataSetChanged();
                page = 1;
                isHasMore = true;
            }
            Log.e(tag, "page=" + page);
            RequestManager.getInstance().requestGetCollectHistory2(historyCallBack, page, SysConfigs.getMchNo());
        }
    }
    private OkCallBack historyCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception ex, int errorType) {
            // Undoes the increment from onLoadMore so the same page is retried; page never drops
            // below 1.
            if (page > 1) {
                page--;
            }
            // Ends whichever indicator is running, refresh or load-more, because the callback does
            // not know which one started the request.
            refresh_layout.finishRefresh();
            refresh_layout.finishLoadMore();
        }

        @Override
        public void onResponse(int returnCode, String jsonString) {
            refresh_layout.finishRefresh();
            refresh_layout.finishLoadMore();

            CollectHistoryItemBean2 historyBean;
            try {

                Gson gson = new Gson();
                historyBean = gson.fromJson(jsonString, new com.google.gson.reflect.TypeToken<CollectHistoryItemBean2>() {
                }.getType());
            } catch (Exception ex) {
                Timber.e(ex, "history-result=%s", jsonString);
                MyUtils.showErrorMsg("数据异常,请稍后重试");
                return;
            }
            // 200 is treated as success; any other code keeps the list as it is.
            if (historyBean.getRet() == 200) {
                CollectHistoryItemBean2.DataBean data = historyBean.getData();
                isHasMore = data.isHasNext();
                if (data.getRecords() != null) {
                    // Records are appended, so page 2 follows page 1 in order; a reset has already
                    // cleared the earlier pages.
                    dayList.addAll(data.getRecords());
                }

                // The empty view depends on the whole accumulated list, not only on this page.
                if (dayList.size() > 0) {
                    tv_empty.setVisibility(View.GONE);
                    recy_history.setVisibility(View.VISIBLE);
                    collectHistoryDaylAdapter.notifyDataSetChanged();
                } else {
                    tv_empty.setVisibility(View.VISIBLE);
                    recy_history.setVisibility(View.GONE);
                }


            } else {
                if (page > 1) {
                    page--;
                }
                // checkRet receives the raw code to act on it, and the server message is shown as
                // well.
                MyUtils.checkRet(getActivity(), historyBean.getRet());
                MyUtils.showErrorMsg(historyBean.getMsg());
            }
        }
    };



}
