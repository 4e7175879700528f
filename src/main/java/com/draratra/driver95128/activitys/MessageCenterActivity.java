/*
 * Shows the signed-in user's system messages, read from the local greenDAO database rather than
 * the network. initView creates the RecyclerView adapter over messageList, then loads rows for the
 * saved user's uid. Pull-to-refresh clears the list and reloads it from the database. Load-more at
 * once reports that there is no more data. The clear button deletes the stored messages, empties
 * the list and posts a ClearSysMsgBean on EventBus.
 */
package com.draratra.driver95128.activitys;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.adapters.MessageCenterAdapter;
import com.draratra.driver95128.beans.ClearSysMsgBean;
import com.draratra.driver95128.beans.SysMsgBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.green_dao.DBManager;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.services.LocalSystemMsg;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.SerializeUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 消息中心
 */
public class MessageCenterActivity extends BaseActivity {
    private TextView title_left;
    private RecyclerView recy_message;
    private MessageCenterAdapter messageCenterAdapter;
    private SmartRefreshLayout refresh_layout;
    /**
     * The empty view and the list are toggled together, so exactly one of them is visible after
     * each load or clear.
     */
    private RelativeLayout rl_empty;
    private TextView title_right;

    private int page = 1; // 当前请求的页数

    private Boolean isHasMore = true; // 列表是否还有更多的条目数据
    private UserBean userBean;
    private String tag = "MessageCenterActivity";

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_message_center);

        title_left = findViewById(R.id.title_left);
        recy_message = findViewById(R.id.recy_message);
        refresh_layout = findViewById(R.id.refresh_layout);
        rl_empty = findViewById(R.id.rl_empty);
        title_right = findViewById(R.id.title_right);

        // initRecy must run before initData, because initData notifies the adapter that it
        // creates.
        initRecy();

        // Without the saved "user_bean" the activity removes itself and opens login, and no
        // messages are loaded.
        Object serviceListObject = SerializeUtils.readServiceListFromFile("user_bean");
        if (null != serviceListObject) {
            userBean = (UserBean)serviceListObject;
            userToken = userBean.getToken();

            initData();
        } else {
            MyActivityManager.getInstance().removeActivity(this);
            startActivity(new Intent(this,LoginActivity.class));
        }

    }

    private void initRecy() {
        recy_message.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter holds messageList itself. Screen updates work by clearing or adding to that
        // same list and calling notifyDataSetChanged; assigning a new list object would leave the
        // adapter on the old one.
        messageCenterAdapter = new MessageCenterAdapter(this, messageList);
        recy_message.setAdapter(messageCenterAdapter);
    }


    @Override
    protected void initClick() {
        title_left.setOnClickListener(onclick);
        title_right.setOnClickListener(onclick);

        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

                //从本地数据库重新加载消息
                if (null != userBean) {
                    // Clearing first keeps a refresh from duplicating rows already shown.
                    messageList.clear();
                    // Messages are queried by the user's uid, turned into a string.
                    List<LocalSystemMsg> systemMsgList = DBManager.getInstance().queryAllSysMsg("" + userBean.getUid());
                    if (systemMsgList != null && systemMsgList.size() != 0) {
                        for (int i = 0; i < systemMsgList.size(); i++) {
                            SysMsgBean sysMsgBean = new SysMsgBean();
                            sysMsgBean.setAuto_time(systemMsgList.get(i).getAuto_time());
                            SysMsgBean.ContentBean contentBean = new SysMsgBean.ContentBean();
                            contentBean.setImage(systemMsgList.get(i).getImage());
                            contentBean.setUri(systemMsgList.get(i).getUri());
                            contentBean.setContent(systemMsgList.get(i).getContent());
                            sysMsgBean.setContent(contentBean);
                            sysMsgBean.setTitle(systemMsgList.get(i).getTitle());
                            // The database row id goes to daoId, while the stored msgId becomes
                            // the bean's id.
                            sysMsgBean.setDaoId(systemMsgList.get(i).getId());
                            sysMsgBean.setId(systemMsgList.get(i).getMsgId());
                            sysMsgBean.setIsReadEd(systemMsgList.get(i).getIsReadEd());
                            messageList.add(sysMsgBean);
                        }

                        messageCenterAdapter.notifyDataSetChanged();
                    }

                    if (messageList.size() == 0) {  // 告诉用户没有消息
                        rl_empty.setVisibility(View.VISIBLE);
                        recy_message.setVisibility(View.GONE);
                    } else {
                        rl_empty.setVisibility(View.GONE);
                        recy_message.setVisibility(View.VISIBLE);
                    }

                    // This second notify also covers a database that returned nothing after the
                    // clear, so the emptied list is drawn.
                    messageCenterAdapter.notifyDataSetChanged();
                }

                // Runs even when userBean is null, so the refresh indicator always stops.
                refreshLayout.finishRefresh();
            }
        });

        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // There is no paging: this sets the static ClassicsFooter finish text and at once
                // ends load-more with no more data.
                ClassicsFooter.REFRESH_FOOTER_FINISH = "没有更多数据了";
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        });
    }

    private String userToken;

    private List<SysMsgBean> messageList = new ArrayList<>();

    // 从本地数据库加载系统消息
    private void initData() {

        // Adds rows without clearing the list; it is called once, from initView, while the list is
        // still empty.
        if (null != userBean) {
            Log.e(tag, "初始化系统消息");
            List<LocalSystemMsg> systemMsgList = DBManager.getInstance().queryAllSysMsg("" + userBean.getUid());
            if (systemMsgList != null && systemMsgList.size() != 0) {

                for (int i = 0; i < systemMsgList.size(); i++) {
                    SysMsgBean sysMsgBean = new SysMsgBean();
                    sysMsgBean.setAuto_time(systemMsgList.get(i).getAuto_time());
                    SysMsgBean.ContentBean contentBean = new SysMsgBean.ContentBean();
                    contentBean.setContent(systemMsgList.get(i).getContent());
                    contentBean.setUri(systemMsgList.get(i).getUri());
                    contentBean.setImage(systemMsgList.get(i).getImage());
                    sysMsgBean.setContent(contentBean);
                    sysMsgBean.setTitle(systemMsgList.get(i).getTitle());
                    sysMsgBean.setDaoId(systemMsgList.get(i).getId());
                    sysMsgBean.setId(systemMsgList.get(i).getMsgId());
                    sysMsgBean.setIsReadEd(systemMsgList.get(i).getIsReadEd());
                    messageList.add(sysMsgBean);
                }

                messageCenterAdapter.notifyDataSetChanged();
            }

            if (messageList.size() == 0) {  // 告诉用户没有消息
                rl_empty.setVisibility(View.VISIBLE);
                recy_message.setVisibility(View.GONE);
            } else {
                rl_empty.setVisibility(View.GONE);
                recy_message.setVisibility(View.VISIBLE);
            }
        }

    }

    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    MyActivityManager.getInstance().removeActivity(MessageCenterActivity.this);
                    break;
                case R.id.title_right: //清空数据

                    // The delete call is given no uid. The local list and the view are then
                    // emptied to match.
                    DBManager.getInstance().deleteAllSystemMsg();
                    messageList.clear();
                    messageCenterAdapter.notifyDataSetChanged();

                    rl_empty.setVisibility(View.VISIBLE);
                    recy_message.setVisibility(View.GONE);


                    // 发送消息
                    ClearSysMsgBean bean = new ClearSysMsgBean();
                    EventBus.getDefault().post(bean);
                    break;
            }
        }
    };
}
