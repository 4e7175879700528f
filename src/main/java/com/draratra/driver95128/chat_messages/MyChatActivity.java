/*
 * Runs the driver's side of a per-order chat with a passenger. On start it reads the saved user,
 * fetches the chat's setup for the order id from the intent, and only when that reply succeeds
 * builds the message and quick-reply lists and loads stored history. Messages are published
 * through the MQTT service to the passenger's topic; each publish that succeeds is added to the
 * list and saved to the database, and incoming messages arrive as EventBus events. The flags
 * isSend, isScrolled and isQuickClick are shared between the input listeners, the send path and
 * the scroll listener to decide when the keyboard is hidden and which input icons show.
 */
package com.draratra.driver95128.chat_messages;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.adapters.ChatMessageAdapter;
import com.draratra.driver95128.adapters.ChatQuickEditAdapter;
import com.draratra.driver95128.beans.ChatUserInfoBean;
import com.draratra.driver95128.beans.ClearChatMsgNumBean;
import com.draratra.driver95128.beans.OffWorkBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.chat_messages.chat_beans.MsgHistoryBean;
import com.draratra.driver95128.green_dao.DBManager;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.services.MyMqttService;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.KeyboardUtil;
import com.draratra.driver95128.utils.MyClickListener;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 司机聊天
 */
public class MyChatActivity extends BaseActivity {
    private TextView title_left, title_center, tv_send_message;
    private ImageView iv_keyboard, iv_quick_edit;
    private EditText edit_message;
    private RecyclerView recy_message, recy_quick_edit;
    private ChatMessageAdapter chatMessageAdapter;
    private ChatQuickEditAdapter chatQuickEditAdapter;
    /**
     * Stays 0 when the intent carries no "orderId" extra; loadHistoryMessage then loads nothing.
     */
    private long orderId = 0;
    /**
     * MQTT topic for the passenger, built from psId in the chat-info reply; sendMessage publishes
     * to it, so it is empty until that reply succeeds.
     */
    private String passengerId = "";
    private String tag = "MyChatActivity";
    private List<String> quickList = new ArrayList<>();
    /**
     * Avatar addresses handed to the message adapter when initRecy creates it; they keep the empty
     * default if the reply gives none.
     */
    private String passenger_head = "";
    private String driver_head = "";
    /**
     * Backing list of the message adapter; history, sent and received messages are all appended to
     * it, then the adapter is notified.
     */
    private List<MsgHistoryBean> messageList = new ArrayList<>();
    /**
     * Set just before a quick reply is sent so that the next text change in the input box skips
     * the icon toggling once.
     */
    private Boolean isQuickClick = false;
    /**
     * uid comes from the saved user and is sent as fromId; psId comes from the chat-info reply and
     * is sent as toId.
     */
    private int uid, psId;
    //聊天列表累计滚动距离
    private int scrollY = 0;
    //下一次滚动停止时是否跳过收起键盘
    private Boolean isSend = false;
    //是否滚动了列表
    private Boolean isScrolled = false;
    /**
     * Driver nickname from the chat-info reply, sent as the message title; sendMessage turns null
     * into an empty string.
     */
    private String driverName;

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Asks for the navigation bar to be hidden in immersive mode before the content view is
        // set.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        getWindow().setAttributes(params);
        /** 隐藏虚拟按键
         */
        View decorView = getLayoutInflater().inflate(R.layout.activity_chatview, null);
        setContentView(decorView);
        new KeyboardUtil(MyChatActivity.this, decorView);
        title_left = findViewById(R.id.title_left);
        title_center = findViewById(R.id.title_center);
        iv_quick_edit = findViewById(R.id.iv_quick_edit);
        iv_keyboard = findViewById(R.id.iv_keyboard);
        tv_send_message = findViewById(R.id.tv_send_message);
        edit_message = findViewById(R.id.edit_message);
        recy_message = findViewById(R.id.recy_message);
        recy_quick_edit = findViewById(R.id.recy_quick_edit);
        // Registered here and unregistered in onDestroy; the two @Subscribe methods below only get
        // events between those calls.
        EventBus.getDefault().register(this);
        orderId = getIntent().getLongExtra("orderId", 0);
        // Starts the network request; the lists are built later, from the callback.
        initData();
    }

    @Override
    protected void initClick() {
        title_left.setOnClickListener(onclick);
        tv_send_message.setOnClickListener(noDoubleClickListener);
        iv_keyboard.setOnClickListener(onclick);
        iv_quick_edit.setOnClickListener(onclick);
        edit_message.setOnClickListener(onclick);
        // Focus on the input sets isSend so the next scroll stop does not close the keyboard that
        // is being opened here.
        edit_message.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    isSend = true;
                    recy_quick_edit.setVisibility(View.GONE);
                    showSoftInputFromWindow(edit_message);
                }
            }
        });
        edit_message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Returning early leaves the icon state unchanged for that one change and clears
                // the flag.
                if (isQuickClick) {
                    isQuickClick = false;
                    return;
                }
                String temp = edit_message.getText().toString();
                // Non-empty text shows the send button; empty text brings back the quick-reply
                // icon. The keyboard icon is hidden in both cases.
                if (temp != null && temp.length() > 0) {
                    //显示发送
                    iv_keyboard.setVisibility(View.GONE);
                    iv_quick_edit.setVisibility(View.GONE);
                    tv_send_message.setVisibility(View.VISIBLE);
                } else {
                    //显示快速编辑
                    iv_keyboard.setVisibility(View.GONE);
                    iv_quick_edit.setVisibility(View.VISIBLE);
                    tv_send_message.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edit_message.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false for a null event or any key other than Enter lets the editor
                // handle that action itself.
                if (event == null || KeyEvent.KEYCODE_ENTER != event.getKeyCode()) {
                    return false;
                }
                // The ACTION_DOWN half of Enter is consumed without sending, so one press sends
                // once, on ACTION_UP.
                if (event.getAction() != KeyEvent.ACTION_UP) {
                    return true;
                }
                String temp = edit_message.getText().toString();
                if (temp != null && !TextUtils.isEmpty(temp)) {
                    sendMessage(temp);
                }
                return true;
            }
        });
    }

    //初始化聊天列表和快速编辑列表，并加载历史记录
    private void initRecy(ChatUserInfoBean.DataBean data) {
        recy_message.setLayoutManager(new LinearLayoutManager(MyChatActivity.this, RecyclerView.VERTICAL, false));
        recy_quick_edit.setLayoutManager(new LinearLayoutManager(MyChatActivity.this, RecyclerView.VERTICAL, false));
        chatQuickEditAdapter = new ChatQuickEditAdapter(MyChatActivity.this, quickList);
        recy_quick_edit.setAdapter(chatQuickEditAdapter);
        // The avatars are passed now, so the reply must have filled them before this method runs;
        // okCallBack calls it only after doing so.
        chatMessageAdapter = new ChatMessageAdapter(MyChatActivity.this, R.layout.item_chat_message, messageList, driver_head, passenger_head);
        String remind = data.getRemind();
        String remind_title = data.getTitle();
        // The header with the reminder text is added only when the reply has a non-empty remind; a
        // null title shows as empty text.
        if (remind != null && !TextUtils.isEmpty(remind)) {
            Log.e(tag, "addHeadView");
            // 添加顶部提示
            final View headView = getLayoutInflater().inflate(R.layout.layout_chat_headview, null);
            TextView tv_remind = headView.findViewById(R.id.tv_redmind_value);
            TextView tv_remind_title = headView.findViewById(R.id.tv_remind_title);
            tv_remind.setText(remind);
            tv_remind_title.setText(remind_title == null ? "" : remind_title);
            chatMessageAdapter.addHeaderView(headView);
        }
        recy_message.setAdapter(chatMessageAdapter);
        final List<String> tempList = data.getQuick_input();
        // Server quick replies replace the built-in list when at least one is given; otherwise the
        // defaults are used.
        if (tempList != null && tempList.size() > 0) {
            quickList.addAll(tempList);
        } else {
            quickList.addAll(getDefaultQuickEdit());
        }
        chatQuickEditAdapter.notifyDataSetChanged();
        // Runs after setAdapter, since loading history notifies the adapter and scrolls to its
        // last item.
        loadHistoryMessage();
        chatQuickEditAdapter.setOnItemClickListener(new ChatQuickEditAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.e(tag, "sendMessage");
                String message = quickList.get(position);
                if (message == null || TextUtils.isEmpty(message)) {
                    return;
                }
                // Lets the input-box clear done after a successful send skip the icon toggling.
                isQuickClick = true;
                sendMessage(message);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        recy_message.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //下滑
                if (scrollY - (scrollY + dy) > 30) {
                    isScrolled = true;
                }
                //上滑
                if (scrollY + dy - scrollY > 30) {
                    isScrolled = true;
                }
                // Running total of vertical scroll; only dy itself matters for the checks above.
                scrollY = scrollY + dy;
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // When the scroll was started by sending, receiving or focusing the input,
                        // one stop is let through without closing the keyboard and the flag is
                        // cleared.
                        if (isSend) {
                            isSend = false;
                            isScrolled = false;
                        } else if (isScrolled) {
                            //直接隐藏键盘
                            KeyboardUtil.hideKeyboard(MyChatActivity.this);
                            recy_quick_edit.setVisibility(View.GONE);
                            iv_keyboard.setVisibility(View.GONE);
                            iv_quick_edit.setVisibility(View.VISIBLE);
                            tv_send_message.setVisibility(View.GONE);
                            edit_message.setText("");
                        }
                        // Cleared at every stop, so only movement since the last stop counts.
                        isScrolled = false;
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        break;
                }
            }
        });
    }

    private void initData() {
        // No saved user means no token, so the activity opens the login screen and removes itself
        // instead of making the request.
        UserBean user = (UserBean) SerializeUtils.readServiceListFromFile("user_bean");
        if (user != null) {
            uid = user.getUid();
            String token = user.getToken();
            // The progress shown here is dismissed in okCallBack.onResponse.
            MyUtils.showProgress(MyChatActivity.this, null);
            RequestManager.getInstance().requestChatInfo(okCallBack, token, orderId);
        } else {
            startActivity(new Intent(MyChatActivity.this, LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(MyChatActivity.this);
        }
    }

    private void sendMessage(final String value) {
        try {
            // Keeps "msgTitle" from being null in the JSON and in the stored bean.
            if (TextUtils.isEmpty(driverName)) {
                driverName = "";
            }
            JSONObject request = new JSONObject();
            // Seconds rather than milliseconds: 12,345 ms gives 12 after integer division. The
            // stored bean below uses the same unit.
            request.put("timestamp", System.currentTimeMillis() / 1000);
            request.put("msg_type", "DRIVER_MSG");
            JSONObject data = new JSONObject();
            data.put("textMsg", value);
            data.put("orderId", orderId);
            data.put("fromId", uid);
            data.put("toId", psId);
            data.put("msgTitle", driverName);
            request.put("data", data);
            Log.e(tag, "message=" + request.toString());
            // The message is shown and saved only in onSuccess, so a failed publish leaves the
            // list and database unchanged.
            MyMqttService.publish(passengerId, request.toString(), 2, false, MyChatActivity.this,
                    new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {
                            Log.e(tag, "onSuccess");
                            MsgHistoryBean msgHistoryBean = new MsgHistoryBean();
                            msgHistoryBean.setOrderId(orderId);
                            // Marks the entry as sent by the driver, so the adapter can lay it out
                            // that way.
                            msgHistoryBean.setSendUser(1);
                            msgHistoryBean.setTimestamp(System.currentTimeMillis() / 1000);
                            msgHistoryBean.setMsgValue(value);
                            msgHistoryBean.setUnReaded(1);
                            msgHistoryBean.setMsgTitle(driverName);
                            messageList.add(msgHistoryBean);
                            chatMessageAdapter.notifyDataSetChanged();
                            DBManager.getInstance().insertChatMsg(msgHistoryBean);
                            // The smooth scroll on the next line ends in an idle state; this flag
                            // stops that stop from closing the keyboard.
                            isSend = true;
                            recy_message.smoothScrollToPosition(chatMessageAdapter.getItemCount() - 1);
                            edit_message.setText("");
                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            MyUtils.showErrorMsg("消息发送失败");
                        }
                    });
        } catch (Exception e) {
            MyUtils.showErrorMsg("消息发送失败");
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opening the chat clears the chat notification and posts an event so other screens can
        // reset their unread count.
        MyMqttService.cancelChatMSgNotification(MyChatActivity.this);
        EventBus.getDefault().post(new ClearChatMsgNumBean());
    }

    private MyClickListener onclick = new MyClickListener() {
        @Override
        protected void onclick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    // The back arrow closes the activity through the activity manager rather than
                    // a plain finish call.
                    MyActivityManager.getInstance().removeActivity(MyChatActivity.this);
                    break;
                case R.id.iv_keyboard:
                    //立即隐藏快速编辑栏，显示键盘
                    recy_quick_edit.setVisibility(View.GONE);
                    showSoftInputFromWindow(edit_message);
                    iv_keyboard.setVisibility(View.GONE);
                    iv_quick_edit.setVisibility(View.VISIBLE);
                    break;
                case R.id.edit_message:
                    //立即隐藏快速编辑，显示键盘
                    recy_quick_edit.setVisibility(View.GONE);
                    showSoftInputFromWindow(edit_message);
                    break;
                case R.id.iv_quick_edit:
                    //立即隐藏软键盘，延时显示快速编辑栏
                    KeyboardUtil.hideKeyboard(MyChatActivity.this);
                    // The 200 ms delay shows the quick-reply list only after the keyboard has been
                    // asked to close, not at the same moment.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recy_quick_edit.setVisibility(View.VISIBLE);
                        }
                    }, 200);
                    iv_quick_edit.setVisibility(View.GONE);
                    iv_keyboard.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * The send button uses the no-double-click listener, so repeated taps do not publish the same
     * text twice.
     */
    private MyNoDoubleClickListener noDoubleClickListener = new MyNoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.tv_send_message:
                    String temp = edit_message.getText().toString();
                    if (temp != null && !TextUtils.isEmpty(temp)) {
                        sendMessage(temp);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private OkCallBack okCallBack = new OkCallBack() {

        @Override
        public void onResponse(int requstCode, String result) {
            Log.e(tag, "result=" + result);
            MyUtils.dismissProgress();
            // The whole reply is parsed into ChatUserInfoBean; only ret 200 goes on to read data,
            // passenger and driver.
            ChatUserInfoBean userInfoBean = new Gson().fromJson(result, new TypeToken<ChatUserInfoBean>() {
            }.getType());
            int ret = userInfoBean.getRet();
            if (ret == 200) {
                ChatUserInfoBean.DataBean data = userInfoBean.getData();
                // A missing or empty nickname shows the generic passenger label in the title.
                String nickName = data.getPassenger().getNickname();
                if (nickName != null && !TextUtils.isEmpty(nickName)) {
                    title_center.setText(nickName);
                } else {
                    title_center.setText("乘客");
                }
                psId = data.getPassenger().getId();
                // The topic is built from the numeric passenger id, e.g. id 42 gives
                // "/dache/p/42".
                passengerId = "/dache/p/" + psId;
                String head_img_passenger = data.getPassenger().getHead_img();
                if (head_img_passenger != null && !TextUtils.isEmpty(head_img_passenger)) {
                    passenger_head = head_img_passenger;
                }
                String head_img_driver = data.getDriver().getHead_img();
                driverName = data.getDriver().getNickname();
                if (head_img_driver != null && !TextUtils.isEmpty(head_img_driver)) {
                    driver_head = head_img_driver;
                }
                // The lists and history are set up only here, so before a successful reply
                // chatMessageAdapter stays null.
                initRecy(data);
            } else {
                // Any other ret is handed to checkRet and its msg is shown as an error.
                MyUtils.checkRet(MyChatActivity.this, ret);
                MyUtils.showErrorMsg(userInfoBean.getMsg());
            }
        }

        @Override
        public void onFailure(Call call, Exception e, int id) {
        }
    };

    /**
     * 收到消息后滑到底部
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(MsgHistoryBean chatMessage) {
        // Events for other orders, or those arriving before initRecy has created the adapter, are
        // dropped.
        if (chatMessage == null) {
            return;
        }
        if (orderId == chatMessage.getOrderId() && chatMessageAdapter != null) {
            // Keeps the scroll to the new message from closing the keyboard when it stops.
            isSend = true;
            messageList.add(chatMessage);
            chatMessageAdapter.notifyDataSetChanged();
            recy_message.smoothScrollToPosition(chatMessageAdapter.getItemCount() - 1);
        }
    }

    /**
     * Built-in quick replies, used when the chat-info reply lists none.
     */
    private List<String> getDefaultQuickEdit() {
        List<String> tempList = new ArrayList<>();
        tempList.add("您好，我的定位准确，请按导航来接我吧 ");
        tempList.add("我会准时到上车点，现在不方便接电话");
        tempList.add("我已到达上车点，希望您及时赶到哦");
        tempList.add("我马上到，请您稍等一下");
        tempList.add("对不起，我可能晚点到，请您稍等一下");
        return tempList;
    }

    /**
     * Called from initRecy after the adapter exists.
     */
    private void loadHistoryMessage() {
        if (orderId == 0) {
            return;
        }
        try {
            List<MsgHistoryBean> messageList1 = DBManager.getInstance().queryChatMsg(orderId);
            if (messageList1 != null && messageList1.size() > 0) {
                // Each stored message for this order gets its flag set to 1 and written back
                // before being shown; 1 is the same value set on sent messages.
                for (int i = 0; i < messageList1.size(); i++) {
                    MsgHistoryBean temp = messageList1.get(i);
                    temp.setUnReaded(1);
                    DBManager.getInstance().upChatMsg(temp);
                }
                // History is appended after any header, then the list scrolls to its last item.
                messageList.addAll(messageList1);
                chatMessageAdapter.notifyDataSetChanged();
                recy_message.smoothScrollToPosition(chatMessageAdapter.getItemCount() - 1);
            }
        } catch (Exception e) {
        }
    }

    //强制弹出键盘
    private void showSoftInputFromWindow(final EditText editText) {
        // Runs after 100 ms on the view's own queue; the field is made focusable in touch mode and
        // focused again before the input method is asked to show.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Skips showing the keyboard if the system service is not available.
                if (imm != null) {
                    imm.showSoftInput(editText, 0);
                }
            }
        }, 100);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView so the destroyed activity stops receiving
        // events.
        EventBus.getDefault().unregister(MyChatActivity.this);
    }
    /**
     * An OffWorkBean event closes the chat whatever its contents.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(OffWorkBean offWorkBean) {
        MyActivityManager.getInstance().removeActivity(MyChatActivity.this);
    }
}
