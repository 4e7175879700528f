/*
 * Shows the details of one red packet from the RedDeatilsListBean passed as the serializable extra
 * "redInfo". initView binds the views and builds the Glide options, then calls initData. initData
 * fills the header, business name and description, the amount, and a "total / received" summary,
 * and lists the receivers in a RecyclerView. A scroll listener makes the title bar opaque once the
 * content scrolls past 260dp and transparent again above it.
 */
package com.draratra.driver95128.activitys;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.adapters.RedPacketDeatilListAdapter;
import com.draratra.driver95128.beans.RedDeatilsListBean;
import com.draratra.driver95128.beans.RedReceiveListBean;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.GlideCircleTransform;
import com.draratra.driver95128.utils.MyClickListener;
import com.draratra.driver95128.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

public class RedPacketDetailActivity extends BaseActivity {
    private ImageView iv_left,iv_head;
    private TextView tv_businesses_name,tv_businesses_desc,tv_money,tv_red_detail;
    private RecyclerView recy_red_details;

    /**
     * Starts as an empty list and is replaced by the bean's list in initData before the adapter is
     * created.
     */
    private List<RedReceiveListBean> red_receive_list = new ArrayList<>();
    private RedPacketDeatilListAdapter redPacketDeatilListAdapter;

    private RequestOptions glideOption;
    private RelativeLayout rl_title_layout;
    private TextView tv_head_name;
    private NestedScrollView scrollView;
    private TextView tv_title;
    private String tag = "RedPacketDetailActivity";

    /**
     * Only the iv_left id is handled; it closes the screen through MyActivityManager.
     */
    private View.OnClickListener onclick = new MyClickListener() {
        @Override
        protected void onclick(View v) {
            switch (v.getId()){
                case R.id.iv_left:
                    MyActivityManager.getInstance().removeActivity(RedPacketDetailActivity.this);
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_redpacket_detail);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        tv_businesses_name = (TextView) findViewById(R.id.tv_businesses_name);
        tv_businesses_desc = (TextView) findViewById(R.id.tv_businesses_desc);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_red_detail = (TextView) findViewById(R.id.tv_red_detail);
        recy_red_details = (RecyclerView) findViewById(R.id.recy_red_details);
        rl_title_layout = (RelativeLayout) findViewById(R.id.rl_title_layout);
        tv_head_name = (TextView) findViewById(R.id.tv_head_name);
        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        tv_title = (TextView) findViewById(R.id.tv_title);

        // The options must exist before initData runs, because initData may load the head image
        // with them: a transparent placeholder and a circular transform.
        glideOption = new RequestOptions()
                .placeholder(R.color.transparent)
                .transform(new GlideCircleTransform(this));
        initData();
        // Converted once to pixels and declared final so the anonymous listener can read it.
        final int mDistance=MyUtils.dip2px(this, 260);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The comparison is strict. If dip2px yields 780, a scrollY of 781 turns on the
                // elevation, the solid background and the white title. 780 or less gives zero
                // elevation and an 8-digit color with alpha 00, which makes both the bar and its
                // title text fully transparent.
                if (scrollY > mDistance) {
                    rl_title_layout.setElevation(getResources().getDimension(R.dimen.dp_2));
                    rl_title_layout.setBackgroundColor(Color.parseColor("#FFFF4F49"));
                    tv_title.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    rl_title_layout.setElevation(0f);
                    rl_title_layout.setBackgroundColor(Color.parseColor("#00000000"));
                    tv_title.setTextColor(Color.parseColor("#00000000"));
                }
            }
        });
    }

    private void initData() {
        RedDeatilsListBean redDeatilsListBean = (RedDeatilsListBean) getIntent().getSerializableExtra("redInfo");
        if (redDeatilsListBean!=null){
            String headName = redDeatilsListBean.getHeadName();
            // A non-empty head name is shown as text and no image is loaded. Otherwise the text
            // view is hidden and the head image is loaded into the circular ImageView.
            if (headName!=null&&!TextUtils.isEmpty(headName)){
                tv_head_name.setVisibility(View.VISIBLE);
                tv_head_name.setText(headName);
            }else{
                tv_head_name.setVisibility(View.GONE);
                Glide.with(this).load(redDeatilsListBean.getHeadImg()).apply(glideOption).into(iv_head);
            }

            tv_businesses_name.setText(redDeatilsListBean.getBussinessName()==null?"":redDeatilsListBean.getBussinessName());
            tv_businesses_desc.setText(redDeatilsListBean.getHeadDesc()!=null?redDeatilsListBean.getHeadDesc():"");
            tv_money.setText(redDeatilsListBean.getRedMoney());
            tv_red_detail.setText("共"+ redDeatilsListBean.getRedTotal()+ "个红包，已领取"+redDeatilsListBean.getAlreadyNum()+"个");
            // The list is assigned before initRecy because the adapter takes the list reference
            // when it is constructed.
            red_receive_list = redDeatilsListBean.getRed_receive_list();
            Log.e(tag,"red_receive_list="+red_receive_list.size());
            initRecy();
        }else{
            // Without the bean only a toast appears; the views keep their layout contents and the
            // RecyclerView gets no adapter.
            MyUtils.showToast("数据异常");
        }
    }

    private void initRecy() {
        // A vertical, non-reversed linear layout shows the receivers in list order.
        recy_red_details.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        redPacketDeatilListAdapter = new RedPacketDeatilListAdapter(this, red_receive_list);
        recy_red_details.setAdapter(redPacketDeatilListAdapter);
    }

    @Override
    protected void initClick() {
        iv_left.setOnClickListener(onclick);
    }
}
