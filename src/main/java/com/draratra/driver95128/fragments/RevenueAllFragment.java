/*
 * Shows the driver's orders as a paged list with pull-to-refresh and load-more. It reads its token
 * from the fragment arguments and listens on EventBus from onCreateView until onDestroy. iniData
 * sends a request for the current page, and unFinishCallBack appends the reply to orderList. A
 * FinishOrderBean event reloads the list from page 1, and a ChangeClorBean event only redraws it.
 * Tapping a row either resumes the order through OrderManager or opens its details, depending on
 * the order's state.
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
import com.draratra.driver95128.WorkManages.OrderManager;
import com.draratra.driver95128.WorkManages.WorkManager;
import com.draratra.driver95128.activitys.OrderDetailActivity;
import com.draratra.driver95128.activitys.ReceiptingActivity;
import com.draratra.driver95128.adapters.RevenueAllAdapter;
import com.draratra.driver95128.beans.ChangeClorBean;
import com.draratra.driver95128.beans.FinishOrderBean;
import com.draratra.driver95128.beans.OrderInfoBean;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.MyUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RevenueAllFragment extends Fragment {

    private SmartRefreshLayout refresh_layout;
    private RecyclerView recy_all;
    private RevenueAllAdapter revenueAllAdapter;
    private TextView tv_empty;
    private String userToken;
    /**
     * Advanced before a load-more request and rolled back by onFailure.
     */
    private int page = 1;
    private Boolean isHasMore = true;
    /**
     * Shared with revenueAllAdapter by reference, so it is only ever cleared or appended to.
     */
    private List<OrderInfoBean.DataBean.ListBean> orderList = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_revenue_all, container, false);
         initView(view);
        // The fragment must be created with an arguments bundle; with no "userToken" the token is
        // null and iniData sends nothing.
        userToken = getArguments().getString("userToken");
         // onCreateView can run again when the view is recreated while the fragment stays
         // registered, and EventBus rejects a second registration, so it is checked first.
         if(!EventBus.getDefault().isRegistered(this)){
             EventBus.getDefault().register(this);
         }
        initClick();
        initAllRecy();
        iniData(false);
        return view;
    }
    private void initView(View view) {
        refresh_layout = view.findViewById(R.id.refresh_layout);
        recy_all = view.findViewById(R.id.recy_all);
        tv_empty = view.findViewById(R.id.tv_empty);
    }
    /**
     * isRefresh=true resets the list, page and isHasMore before requesting, so the reply becomes
     * page 1; false requests whatever page is current.
     */
    private void iniData(Boolean isRefresh){
        if(userToken != null){
            if(isRefresh){
                orderList.clear();
                revenueAllAdapter.notifyDataSetChanged();
                page = 1;
                isHasMore = true;
            }
            RequestManager.getInstance().requestGetAllfinishOrder(unFinishCallBack,userToken,page);
        }
    }
    /**全部**/
    private void initAllRecy() {
        revenueAllAdapter = new RevenueAllAdapter(getActivity(), orderList);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recy_all.setLayoutManager(manager);
        recy_all.setAdapter(revenueAllAdapter);
        revenueAllAdapter.setOnItemClickListener(new RevenueAllAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view,int postiton) {
                // Guards against a click on a row whose position no longer exists in orderList
                // after a refresh cleared it.
                if(orderList.size() > postiton){
                    int status = orderList.get(postiton).getState();
                    // States 4, 5 and 6 take the resume path, which needs the driver to be
                    // working; any other state opens the read-only detail screen.
                    if(status == 4 || status == 5 || status == 6 ){
                        if(WorkManager.getInstance().isWorking()){
                            int has_reserve = orderList.get(postiton).getHas_reserve();
                            Log.e("ReceiptingActivity", "has_reserve="+has_reserve);
                            if(has_reserve != 0){
                                OrderManager.getInstance().jumpReceiptActivity(true);
                                Intent intent = new Intent(getActivity(), ReceiptingActivity.class);
                                intent.putExtra("isReserve", true);
                                // ReceiptingActivity gets the id as returned by getId(), while
                                // OrderDetailActivity gets it as a String, so each receiver must
                                // read its own type.
                                intent.putExtra("orderId", orderList.get(postiton).getId());
                                startActivity(intent);
                            }else{
                                // Without a reservation no activity is started here;
                                // OrderManager.jumpReceiptActivity(false) is the only action.
                                OrderManager.getInstance().jumpReceiptActivity(false);
                            }
                        }else{
                            MyUtils.showToast("请开始上班后,再继续订单");
                        }
                    }else{
                        Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                        intent.putExtra("orderId",orderList.get(postiton).getId()+"");
                        startActivity(intent);
                    }
                }
            }

            // Long clicks are ignored.
            @Override
            public void onItemLongClick(View view,int postiton) {

            }
        });
    }
    private void initClick(){
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                 iniData(true);
            }
        });

        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if(isHasMore){
                    // Page advances before the request; e.g. from 2 to 3, and if that request
                    // fails onFailure brings it back to 2.
                    page++;
                    ClassicsFooter.REFRESH_FOOTER_FINISH="加载完成";
                    iniData(false);
                }else{
                    ClassicsFooter.REFRESH_FOOTER_FINISH="没有更多数据了";
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(FinishOrderBean event) {
        if(event != null){
            iniData(true);
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreateView, so events stop once the fragment is destroyed.
        EventBus.getDefault().unregister(this);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(ChangeClorBean event) {
        if(event != null){
            revenueAllAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Used for both refresh and load-more replies, so it appends to whatever orderList holds when
     * the reply arrives.
     */
    private OkCallBack unFinishCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            // Rolls back only pages above 1; the empty view is not updated on failure.
            if(page > 1){
                page--;
            }
            refresh_layout.finishRefresh();//结束刷新
            refresh_layout.finishLoadMore();
        }
        @Override
        public void onResponse(int id, String result) {
            Log.e("revenutFragment", "revenueAllFragment_result="+result);
            refresh_layout.finishRefresh();//结束刷新
            refresh_layout.finishLoadMore();
            Gson gson = new Gson();
            Type type = new TypeToken<OrderInfoBean>() {
            }.getType();
            OrderInfoBean orderInfoBean = gson.fromJson(result, type);
            // Other ret values change neither orderList nor page.
            if (orderInfoBean.getRet() == 200) {
                List<OrderInfoBean.DataBean.ListBean> lists = orderInfoBean.getData().getList();
                if (lists.size() != 0) {
                    for (int i = 0; i < lists.size(); i++) {
                        orderList.add(lists.get(i));
                    }
                    revenueAllAdapter.notifyDataSetChanged();
                }
                // Paging continues only when has_next is exactly 1; 0 or any other value stops
                // load-more.
                isHasMore = orderInfoBean.getData().getHas_next() == 1;
            }
            /**显示暂无订单**/
            Log.e("revenutFragment", "orderList="+orderList.size());
            // Runs for every reply, so an empty first page shows tv_empty and hides the list.
            if (orderList.size() == 0) {
                tv_empty.setVisibility(View.VISIBLE);
                recy_all.setVisibility(View.GONE);
            } else {
                tv_empty.setVisibility(View.GONE);
                recy_all.setVisibility(View.VISIBLE);
            }
        }
    };


}
