/*
 * Shows the driver's unfinished orders in a paged, pull-to-refresh list and sends a tap on an
 * order either to receipt handling or to the order detail screen. Each page is fetched with the
 * user token passed in the arguments. The shared callback appends results to orderList, which the
 * adapter renders directly, so the list, the adapter and the page counter must change together.
 * Refresh clears the list and resets page to 1, and load-more advances page only while the server
 * reported another page. EventBus carries the server's total count out as an UnFinishSizeBean and
 * brings in order-completion and redraw events.
 */
package com.draratra.driver95128.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentenia.util.ActivityUtils;
import com.zentenia.util.Report;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.R;
import com.draratra.driver95128.WorkManages.OrderManager;
import com.draratra.driver95128.WorkManages.WorkManager;
import com.draratra.driver95128.activitys.OrderDetailActivity;
import com.draratra.driver95128.activitys.ReceiptingActivity;
import com.draratra.driver95128.adapters.RevenueAllAdapter;
import com.draratra.driver95128.beans.ChangeClorBean;
import com.draratra.driver95128.beans.FinishOrderBean;
import com.draratra.driver95128.beans.OrderInfoBean;
import com.draratra.driver95128.beans.UnFinishSizeBean;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RevenueUnFinishFragment extends Fragment {

    /**
     * Built over orderList itself, so every change to orderList must be followed by
     * notifyDataSetChanged on this adapter.
     */
    private RevenueAllAdapter revenueAllAdapter;

    private RecyclerView recy_all;
    private String userToken;
    /**
     * 1-based page number sent with each request.
     */
    private int page = 1;
    /**
     * Set from the has_next flag of the last successful response and read by the load-more
     * listener.
     */
    private Boolean isHasMore = true;
    private OrderInfoBean orderInfoBean;//订单数据
    private SmartRefreshLayout refresh_layout;
    /**
     * Accumulates orders across pages and is cleared only on refresh.
     */
    private List<OrderInfoBean.DataBean.ListBean> orderList = new ArrayList<>();
    private TextView tv_empty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_revenue_unfinish, container, false);
        initView(view);
        // Must be set before iniData below, which sends no request while the token is null.
        userToken = getArguments().getString("userToken");
        // Registered in onCreateView but unregistered in onDestroy, so registering is skipped when
        // a view recreated without the fragment being destroyed finds it still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initClick();
        // Creates the adapter before the first request, because both the response callback and a
        // refresh call notifyDataSetChanged on it.
        initAllRecy();
        iniData(false);
        return view;
    }

    private void initView(View view) {
        refresh_layout = view.findViewById(R.id.refresh_layout);
        recy_all = view.findViewById(R.id.recy_all);
        tv_empty = view.findViewById(R.id.tv_empty);
    }

    private void iniData(Boolean isRefresh) {
        // With a null token no request is sent, so the callback that finishes the refresh and
        // load-more animations does not run.
        if (userToken != null) {
            if (isRefresh) {
                // Clears and notifies before the request so the adapter drops stale rows while
                // page 1 reloads; for example, after page 3 was loaded, a refresh empties the list
                // and asks for page 1 again.
                orderList.clear();
                revenueAllAdapter.notifyDataSetChanged();
                page = 1;
                isHasMore = true;
            }
            RequestManager.getInstance().requestGetUnfinishOrder(unFinishCallBack, userToken, page);
        }
    }

    private void initAllRecy() {
        revenueAllAdapter = new RevenueAllAdapter(getActivity(), orderList);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recy_all.setLayoutManager(manager);
        recy_all.setAdapter(revenueAllAdapter);

        revenueAllAdapter.setOnItemClickListener(new RevenueAllAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Ignores a tap on a position that a refresh has already cleared.
                if (orderList.size() > position) {
                    int state = orderList.get(position).getState();
                    // Orders in state 4, 5 or 6 go on to receipt handling, and only while the
                    // driver is working; any other state opens the detail screen.
                    if (state == 4 || state == 5 || state == 6) {
                        if (WorkManager.getInstance().isWorking()) {
                            // A non-zero has_reserve opens ReceiptingActivity directly with the
                            // order id; otherwise OrderManager is only called with false.
                            if (orderList.get(position).getHas_reserve() != 0) {
                                OrderManager.getInstance().jumpReceiptActivity(true);
                                Intent intent = new Intent(getActivity(), ReceiptingActivity.class);
                                intent.putExtra("isReserve", true);
                                intent.putExtra("orderId", orderList.get(position).getId());
                                startActivity(intent);
                            } else {
                                OrderManager.getInstance().jumpReceiptActivity(false);
                            }
                        } else {
                            MyUtils.showToast("请开始上班后,再继续订单");
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                        // The detail screen receives the id as a String, whereas
                        // ReceiptingActivity above receives the value returned by getId unchanged.
                        intent.putExtra("orderId", "" + orderList.get(position).getId());
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    private void initClick() {
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                iniData(true);
            }
        });
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // page is only advanced while the last response said has_next == 1; a failed load
                // moves it back, so the next load-more asks for the same page.
                if (isHasMore) {
                    page++;
                    // The footer finish text is a static field, so it is set before each load to
                    // match the outcome being shown.
                    ClassicsFooter.REFRESH_FOOTER_FINISH = "加载完成";
                    iniData(false);
                } else {
                    ClassicsFooter.REFRESH_FOOTER_FINISH = "没有更多数据了";
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
    }

    //拉取订单列表数据
    private OkCallBack unFinishCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int errorCode) {
            // Skips all view work once the hosting activity is gone.
            if (ActivityUtils.isDestroyed(getActivity())) return;
            // Both indicators are finished because one callback serves refresh and load-more, and
            // it cannot tell which one started the request.
            refresh_layout.finishRefresh();
            refresh_layout.finishLoadMore();
            // Undoes the load-more increment; for example, if page 3 fails, page goes back to 2,
            // and page 1 is never lowered.
            if (page > 1) {
                page--;
            }
        }

        @Override
        public void onResponse(int code, String message) {
            if (ActivityUtils.isDestroyed(getActivity())) return;
            refresh_layout.finishRefresh();
            refresh_layout.finishLoadMore();
            // A body that is not valid JSON is reported with its raw text, and the method returns
            // before the empty-state views are updated.
            try {
                orderInfoBean = (OrderInfoBean) new Gson().fromJson(message, new TypeToken<OrderInfoBean>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                Report.error("[JsonSyntaxException] " + message);
                return;
            }
            // For any ret other than 200 nothing is appended and isHasMore keeps its old value,
            // but the empty-state check below still runs.
            if (orderInfoBean.getRet() == 200) {
                List<OrderInfoBean.DataBean.ListBean> data = orderInfoBean.getData().getList();
                if (data.size() != 0) {
                    for (int i = 0; i < data.size(); i++) {
                        orderList.add(data.get(i));
                    }
                }
                revenueAllAdapter.notifyDataSetChanged();
                // Only has_next == 1 allows another page; a response with has_next 0 makes the
                // next load-more show the no-more-data footer.
                isHasMore = orderInfoBean.getData().getHas_next() == 1 ? true : false;

                //更新未处理订单数量
                int total = orderInfoBean.getData().getTotal();
                UnFinishSizeBean unFinishSizeBean = new UnFinishSizeBean();
                unFinishSizeBean.setUnFinishSize(total);
                EventBus.getDefault().post(unFinishSizeBean);
            }
            Log.e("revenutFragment", "page=" + page);
            Log.e("revenutFragment", "orderList=" + orderList.size());

            // An empty list swaps the RecyclerView for the empty-state text, which also covers a
            // first page that returns no orders.
            if (orderList.size() == 0) {
                tv_empty.setVisibility(View.VISIBLE);
                recy_all.setVisibility(View.GONE);
            } else {
                tv_empty.setVisibility(View.GONE);
                recy_all.setVisibility(View.VISIBLE);
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(FinishOrderBean finishOrderBean) {//订单完成后刷新列表
        if (finishOrderBean != null) {
            Log.e("revenutFragment", "订单完成后刷新营收统计数据");
            // A completed order reloads the list from page 1 instead of removing a single row.
            iniData(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // From here on neither subscriber below receives events, so no reload is started for a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(ChangeClorBean changeClorBean) {//刷新列表显示
        if (changeClorBean != null) {
            // Only redraws the existing rows; the list and the page stay unchanged.
            revenueAllAdapter.notifyDataSetChanged();
        }
    }
}
