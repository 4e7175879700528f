/*
 * Runs an SVIP fare meter screen for several passenger seats: seat 1 has fixed views at the top
 * and the other seats sit in a three-column grid. On creation it reads the stored user's token and
 * uid, fetches seat info, and builds placeholder seats that the server's list then overwrites.
 * Tapping a seat's button picks an action from the button's current text: a start request, a price
 * query that opens a confirm dialog, or a stop request that may open a QR-code payment dialog.
 * Request callbacks and EventBus events update the views, keep allSeatList and recySeatList in
 * step, and call checkOrderType to publish an order type to OrderManager.
 */
package com.draratra.driver95128.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.WorkManages.OrderManager;
import com.draratra.driver95128.adapters.SvipSeatAdapter;
import com.draratra.driver95128.beans.FinishOrderBean;
import com.draratra.driver95128.beans.SvipSeatBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.services.LocationManager;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.QRCodeUtil;
import com.draratra.driver95128.utils.SerializeUtils;
import com.draratra.driver95128.webview.MyWebActivity;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SVIPActivity extends AppCompatActivity {

    private TextView title_left, title_center, title_right;
    private TextView tv_seat_one_price, tv_mileage_one, tv_drive_time_one, tv_seat_one_price_decimal, tv_valuation_one;
    /**
     * These are not bound in bindView. They point at the views of the seat tapped last, set by the
     * seat-1 click or the grid item click, and SetTextType writes seat 1 results through them. A
     * tap must set them before a seat 1 response reaches SetTextType.
     */
    private TextView tv_valuation, tv_mileage, tv_drive_time, tv_seat_price, tv_seat_price_decimal;
    private RecyclerView recy_seat;
    private RelativeLayout rl_error_layout;
    private ScrollView scrollView;
    private SvipSeatAdapter svipSeatAdapter;

    /**
     * Holds seats 2 to max_num and backs the grid adapter. Entries are replaced in place by seat
     * number, so the grid shows a change only after notifyDataSetChanged.
     */
    private List<SvipSeatBean.DataBean.ListBean> recySeatList = new ArrayList<>();
    /**
     * Both values come from the serialized user_bean in initView. Every request sends userToken,
     * and uid is put into the pricing-rule URL.
     */
    private String userToken;
    private int uid;
    private String tag = "SVIPActivity";

    /**
     * Holds every seat from 1 to max_num at index seat-1 when built. Seat 1's entry supplies the
     * id for the end-pricing query from the top card.
     */
    private List<SvipSeatBean.DataBean.ListBean> allSeatList = new ArrayList<>();

    /**
     * It is created while the activity is constructed, so it binds to that thread's looper, which
     * is the main thread for activities. onEventMainThred posts its work here.
     */
    private Handler manHandler = new Handler(Looper.myLooper());

    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Handles the title buttons, the error layout and the seat-1 button. Grid seats go
            // through the adapter's item listener instead.
            switch (view.getId()) {

                // Tapping the error layout retries the seat-info request.
                case R.id.rl_error_layout:
                    initData();
                    break;

                case R.id.title_left:
                    MyActivityManager.getInstance().removeActivity(SVIPActivity.this);
                    break;

                case R.id.title_right:
                    // The rule URL's {:DRIVER_ID} placeholder is replaced with the uid, and the
                    // URL is opened in MyWebActivity under the webview_url extra. A null or empty
                    // URL shows a link error instead.
                    String svip_pricing_rule = Constants.WEB_URLS.getSvip_pricing_rule();
                    if (svip_pricing_rule != null && !TextUtils.isEmpty(svip_pricing_rule)) {
                        Intent i = new Intent(SVIPActivity.this, MyWebActivity.class);
                        i.putExtra("webview_url", svip_pricing_rule.replace("{:DRIVER_ID}", "" + uid));
                        SVIPActivity.this.startActivity(i);
                    } else {
                        MyUtils.showErrorMsg("SVIP计价规则链接异常");
                    }
                    break;

                case R.id.tv_valuation_one:
                    // Points the current-seat views at the seat-1 card, so SetTextType updates the
                    // top card when the response arrives.
                    tv_valuation = tv_valuation_one;
                    tv_mileage = tv_mileage_one;
                    tv_drive_time = tv_drive_time_one;
                    tv_seat_price = tv_seat_one_price;
                    tv_seat_price_decimal = tv_seat_one_price_decimal;

                    // The button text stands for the seat's state. 开始计价 sends a start request for
                    // seat "1". 结束计价 first queries the price, so the driver can confirm in a
                    // dialog. Any other text, such as 待付款, goes straight to the stop request,
                    // which can open the payment dialog.
                    if (tv_valuation_one.getText().equals("开始计价")) {
                        MyUtils.showProgress(SVIPActivity.this, null);
                        RequestManager.getInstance().requestStartvaluation(startValuation, userToken, "1");

                    } else if (tv_valuation_one.getText().equals("结束计价")) {
                        String packId = "";
                        // allSeatList[0] holds seat 1 as the server sent it. Its id names the
                        // running pricing and is sent as a string.
                        packId += allSeatList.get(0).getId();
                        querySvipPrice(packId);

                    } else {
                        queryConnectMoney(allSeatList.get(0).getId());
                    }
                    break;

                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* 沉浸式状态栏 */
        QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.transparent));
        QMUIStatusBarHelper.setStatusBarDarkMode(this);
        MyActivityManager.getInstance().addActivity(this);

        // Registration comes before any request, so seat events reach onEventMainThred. onDestroy
        // undoes it.
        EventBus.getDefault().register(this);

        // initView must run first because it sets the content view and reads the token that
        // initData sends. bindView must come before initClick and initRecycler, which use the
        // views it finds.
        initView();
        bindView();
        initClick();
        initRecycler();
        initData();

    }

    private void initView() {

        setContentView(R.layout.activity_svip);
        // With no stored user, the driver is sent to login and this activity is handed to
        // MyActivityManager for removal. The rest of onCreate still runs, with userToken null and
        // uid 0.
        Object server_object = SerializeUtils.readServiceListFromFile("user_bean");
        if (server_object != null) {
            UserBean userBean = (UserBean) server_object;
            userToken = userBean.getToken();
            uid = userBean.getUid();
        } else {
            startActivity(new Intent(SVIPActivity.this, LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(this);
        }
    }

    private void bindView() {

        title_left = findViewById(R.id.title_left);
        title_center = findViewById(R.id.title_center);
        title_center.setText("SVIP计价器");
        title_right = findViewById(R.id.title_right);
        title_right.setText("计价规则");
        title_right.setVisibility(View.VISIBLE);

        // Only seat 1's price, mileage and time views get the app's middle font here.
        tv_seat_one_price = findViewById(R.id.tv_seat_one_price);
        tv_seat_one_price.setTypeface(MyApplication.getInstance().font_middle);
        tv_mileage_one = findViewById(R.id.tv_mileage_one);
        tv_mileage_one.setTypeface(MyApplication.getInstance().font_middle);
        tv_drive_time_one = findViewById(R.id.tv_drive_time_one);
        tv_drive_time_one.setTypeface(MyApplication.getInstance().font_middle);

        tv_seat_one_price_decimal = findViewById(R.id.tv_seat_one_price_decimal);
        tv_valuation_one = findViewById(R.id.tv_valuation_one);
        recy_seat = findViewById(R.id.recy_seat);
        rl_error_layout = findViewById(R.id.rl_error_layout);
        scrollView = findViewById(R.id.scrollView);
    }

    protected void initClick() {
        title_left.setOnClickListener(onclick);
        rl_error_layout.setOnClickListener(onclick);
        tv_valuation_one.setOnClickListener(onclick);
        title_right.setOnClickListener(onclick);

    }

    private void initRecycler() {
        // The adapter shares the recySeatList instance, so replacing entries and calling
        // notifyDataSetChanged redraws the grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recy_seat.setLayoutManager(gridLayoutManager);
        svipSeatAdapter = new SvipSeatAdapter(this, recySeatList);
        recy_seat.setAdapter(svipSeatAdapter);

        // The adapter passes the tapped cell's own views, which become the current-seat views. The
        // seat number is sent on start, and the seat's id on the price query or stop, using the
        // same three-way choice as the seat-1 button.
        svipSeatAdapter.setOnItemClickListener(new SvipSeatAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int seat, int id, TextView tv_mile, TextView tv_time,
                                    TextView tv_price, TextView tv_price_dec, TextView tv_value) {
                tv_valuation = tv_value;
                tv_mileage = tv_mile;
                tv_drive_time = tv_time;
                tv_seat_price = tv_price;
                tv_seat_price_decimal = tv_price_dec;

                if (tv_value.getText().equals("开始计价")) {
                    MyUtils.showProgress(SVIPActivity.this, null);
                    RequestManager.getInstance().requestStartvaluation(startValuation, userToken, seat + "");
                } else if (tv_value.getText().equals("结束计价")) {
                    querySvipPrice(id + "");
                } else {
                    queryConnectMoney(id);
                }
            }
        });
    }

    private void initData() {
        // The progress indicator is dismissed by okCallBack on both outcomes. okCallBack also
        // switches between the scroll content and the retry error layout.
        MyUtils.showProgress(SVIPActivity.this, null);
        RequestManager.getInstance().requestGetSvipInfo(okCallBack, userToken);
    }

    /* 获取座位详情 */
    private OkCallBack okCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            rl_error_layout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            MyUtils.dismissProgress();
        }

        @Override
        public void onResponse(int id, String response) {
            MyUtils.dismissProgress();
            Log.e(tag, "result=" + response);

            Gson gson = new Gson();
            SvipSeatBean seatBean = gson.fromJson(response, new TypeToken<SvipSeatBean>() {
            }.getType());
            // A ret other than 200 is passed to MyUtils.checkRet, and the error layout shows with
            // the server's msg.
            if (seatBean.getRet() == 200) {
                SvipSeatBean.DataBean dataBean = seatBean.getData();
                // Builds max_num empty seats numbered from 1, each with id 0 and zero amount,
                // mileage and time. Seat 1 goes only into allSeatList; the rest go into both
                // lists. For max_num 4, allSeatList holds seats 1–4 and recySeatList holds seats
                // 2–4.
                int max_num = dataBean.getMax_num();
                /* 生成全部座位 */
                for (int i = 0; i < max_num; i++) {
                    SvipSeatBean.DataBean.ListBean listBean = new SvipSeatBean.DataBean.ListBean();
                    listBean.setId(0);
                    listBean.setSeat(i + 1);
                    listBean.setAmount(0);
                    listBean.setDrive_mile(0);
                    listBean.setDrive_time(0);

                    allSeatList.add(listBean);
                    if (i > 0) {
                        recySeatList.add(listBean);
                    }
                }

                // Server entries replace placeholders by seat number, and seats missing from the
                // response keep their zeros. Seat 1 is drawn into the top card here; other seats
                // are drawn by the adapter.
                for (int i = 0; i < dataBean.getList().size(); i++) {
                    SvipSeatBean.DataBean.ListBean listBean = dataBean.getList().get(i);
                    int seat = listBean.getSeat();
                    if (seat == 1) {
                        double drive_mile = listBean.getDrive_mile();
                        tv_mileage_one.setText(getTwoDec(drive_mile / 1000) + "");
                        int drive_time = listBean.getDrive_time();
                        tv_drive_time_one.setText(initTime(drive_time));
                        String yuan = MyUtils.minuteToYuan(listBean.getAmount());
                        // The minuteToYuan text is split at the dot. The whole part goes to the
                        // large price view, and the fraction goes through initDesc to the decimal
                        // view. Without a dot, the decimal view keeps its previous text.
                        if (yuan.contains(".")) {
                            String[] split = yuan.split("\\.");
                            tv_seat_one_price.setText(split[0]);
                            tv_seat_one_price_decimal.setText(initDesc(split[1]));
                        } else {
                            tv_seat_one_price.setText(yuan);
                        }
                        // State 1 shows 结束计价 and state 2 shows 待付款, both in the warm colour. Any
                        // other state shows 开始计价 in the main colour.
                        if (dataBean.getList().get(i).getState() == 1) {
                            tv_valuation_one.setText("结束计价");
                            tv_valuation_one.setBackgroundResource(R.color.warm_color);
                        } else if (dataBean.getList().get(i).getState() == 2) {
                            tv_valuation_one.setText("待付款");
                            tv_valuation_one.setBackgroundResource(R.color.warm_color);
                        } else {
                            tv_valuation_one.setText("开始计价");
                            tv_valuation_one.setBackgroundResource(R.color.main_color);
                        }
                        allSeatList.set(0, listBean);
                    } else {
                        // The seat number is used as an index, so it must lie between 1 and
                        // max_num, or set throws IndexOutOfBoundsException.
                        allSeatList.set(seat - 1, listBean);
                        for (int j = 0; j < recySeatList.size(); j++) {
                            if (recySeatList.get(j).getSeat() == seat) {
                                recySeatList.set(j, listBean);
                            }
                        }
                    }
                }
                svipSeatAdapter.notifyDataSetChanged();
                scrollView.setVisibility(View.VISIBLE);
                rl_error_layout.setVisibility(View.GONE);
                // Runs after notifyDataSetChanged; checkOrderType reads the seat list, not the
                // grid cells.
                checkOrderType();
            } else {
                MyUtils.checkRet(SVIPActivity.this, seatBean.getRet());
                rl_error_layout.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
                MyUtils.showErrorMsg(seatBean.getMsg());
            }
        }
    };

    /* 开始计价回调 */
    private OkCallBack startValuation = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            MyUtils.dismissProgress();
        }

        @Override
        public void onResponse(int id, String response) {
            MyUtils.dismissProgress();
            Log.e(tag, "startValuation=" + response);
            try {
                // The data object is parsed as a single seat and given to SetTextType, which
                // updates whichever seat the tap selected. A non-200 ret shows msg and goes to
                // checkRet; malformed JSON is only logged.
                JSONObject object = new JSONObject(response);
                int ret = object.getInt("ret");
                if (ret == 200) {
                    String data = object.getJSONObject("data").toString();
                    Gson gson = new Gson();
                    SvipSeatBean.DataBean.ListBean listBean = gson.fromJson(data, new TypeToken<SvipSeatBean.DataBean.ListBean>() {
                    }.getType());

                    SetTextType(listBean);
                } else {
                    MyUtils.showErrorMsg(object.getString("msg"));
                    MyUtils.checkRet(SVIPActivity.this, ret);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /* 停止计价回调 */
    private OkCallBack stopValuation = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            MyUtils.dismissProgress();
        }

        @Override
        public void onResponse(int id, String response) {
            MyUtils.dismissProgress();
            Log.e(tag, "stopValuation_result=" + response);

            try {
                JSONObject object = new JSONObject(response);
                int ret = object.getInt("ret");
                if (ret == 200) {
                    String data = object.getJSONObject("data").toString();
                    Gson gson = new Gson();
                    SvipSeatBean.DataBean.ListBean listBean = gson.fromJson(data, new TypeToken<SvipSeatBean.DataBean.ListBean>() {
                    }.getType());

                    // Closes the end-pricing confirm dialog. That dialog was never opened when the
                    // stop came straight from a 待付款 tap.
                    if (closeSvipDialog != null) {
                        closeSvipDialog.dismiss();
                    }

                    // When is_pay is 0, the payment dialog opens for this seat. The seat's views
                    // are then updated to the returned state.
                    if (listBean.getIs_pay() == 0) {
                        showCollectMoneyDialog(listBean);
                    }

                    SetTextType(listBean);

                } else {
                    MyUtils.showErrorMsg(object.getString("msg"));
                    MyUtils.checkRet(SVIPActivity.this, ret);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Applies one seat's returned state. For seat 1 it writes through the current-seat views:
     * state 1 fills mileage, time and price and shows 结束计价; state 2 shows 待付款 and leaves the
     * figures as they are; any other state zeroes the figures and shows 开始计价. Other seats only
     * replace their grid entry. Every seat then replaces its allSeatList entry, and the order type
     * is computed again.
     */
    private void SetTextType(SvipSeatBean.DataBean.ListBean listBean) {
        Log.e(tag, "SetTextType");
        int state = listBean.getState();
        Log.e(tag, "seat=" + listBean.getSeat());
        Log.e(tag, "state=" + listBean.getState());

        int seat = listBean.getSeat();
        if (seat == 1) {
            if (state == 1) {
                double drive_mile = listBean.getDrive_mile();
                tv_mileage.setText(getTwoDec(drive_mile / 1000) + "");
                int drive_time = listBean.getDrive_time();
                tv_drive_time.setText(initTime(drive_time));
                String yuan = MyUtils.minuteToYuan(listBean.getAmount());
                if (yuan.contains(".")) {
                    String[] split = yuan.split("\\.");
                    tv_seat_price.setText(split[0]);
                    tv_seat_price_decimal.setText(initDesc(split[1]));
                } else {
                    tv_seat_price.setText(yuan);
                }
                tv_valuation.setBackgroundResource(R.color.warm_color);
                tv_valuation.setText("结束计价");
            } else if (state == 2) {
                tv_valuation.setBackgroundResource(R.color.warm_color);
                tv_valuation.setText("待付款");
            } else {
                // The mileage view shows kilometres, reset as the seat list resets it.
                tv_mileage.setText("0.0");
                tv_drive_time.setText("00:00");
                tv_seat_price.setText("0");
                tv_seat_price_decimal.setText(".00");
                tv_valuation.setBackgroundResource(R.color.main_color);
                tv_valuation.setText("开始计价");
            }
        } else {
            for (int i = 0; i < recySeatList.size(); i++) {
                if (recySeatList.get(i).getSeat() == listBean.getSeat()) {
                    recySeatList.set(i, listBean);
                    svipSeatAdapter.notifyDataSetChanged();
                }
            }
        }

        // Matching by seat number rather than by index also covers seat 1, which is absent from
        // recySeatList.
        int seat_1 = listBean.getSeat();
        for (int i = 0; i < allSeatList.size(); i++) {
            if (seat_1 == allSeatList.get(i).getSeat()) {
                allSeatList.set(i, listBean);
            }
        }

        checkOrderType();
    }


    /**
     * Receives seat events from EventBus on the main thread. Events with getUpPrice true are live
     * meter readings: seat 1 updates its fixed views, other seats replace their grid entry, and
     * allSeatList is updated in both cases. Any other event runs checkOrderType, and may first
     * close the payment dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(final SvipSeatBean.DataBean.ListBean listBean) {
        if (listBean == null) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (listBean.getUpPrice()) {
                    int seat = listBean.getSeat();
                    if (seat == 1) {
                        double drive_mile = listBean.getDrive_mile();
                        // Live readings for seat 1 go to the fixed seat-1 views, not the
                        // current-seat views, so they land on the top card whichever seat was
                        // tapped last.
                        tv_mileage_one.setText(getTwoDec(drive_mile / 1000) + "");
                        int drive_time = listBean.getDrive_time();
                        tv_drive_time_one.setText(initTime(drive_time));
                        String yuan = MyUtils.minuteToYuan(listBean.getAmount());
                        if (yuan.contains(".")) {
                            String[] split = yuan.split("\\.");
                            for (int i = 0; i < split.length; i++) {
                                Log.e(tag, "split" + i + "=" + split[i]);
                            }
                            tv_seat_one_price.setText(split[0]);
                            tv_seat_one_price_decimal.setText(initDesc(split[1]));
                        } else {
                            tv_seat_one_price.setText(yuan);
                        }

                    } else {
                        for (int j = 0; j < recySeatList.size(); j++) {
                            if (recySeatList.get(j).getSeat() == listBean.getSeat()) {
                                recySeatList.set(j, listBean);
                                svipSeatAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    for (int j = 0; j < allSeatList.size(); j++) {
                        if (seat == allSeatList.get(j).getSeat()) {
                            allSeatList.set(j, listBean);
                        }
                    }

                } else {
                    // 收款成功后关闭收款弹窗并通知结束订单
                    if (listBean.getSeat() == showCollectMoneySeat && listBean.getIs_pay() != 0) {
                        // The event must be for the seat whose payment dialog opened last, with
                        // is_pay nonzero, and that dialog must still be showing. If the driver
                        // already closed the dialog, SetTextType and the FinishOrderBean post are
                        // skipped.
                        if (collectDialog != null && collectDialog.isShowing()) {
                            collectDialog.dismiss();
                            SetTextType(listBean);
                            EventBus.getDefault().post(new FinishOrderBean());
                        }
                    }

                    // 更新订单类型
                    checkOrderType();
                }
            }
        };

        // The work runs on a later pass of manHandler's looper, not inside the EventBus delivery.
        manHandler.post(task);
    }


    /**
     * Turns the digits after the dot into a leading dot plus at least two digits: "35" gives .35,
     * and "07" parses to 7 and gives .07. Text that is not a number throws NumberFormatException.
     */
    private String initDesc(String s) {
        int i = Integer.parseInt(s);
        if (i >= 10) {
            return "." + i;
        } else {
            return ".0" + i;
        }
    }


    /* 请求计价 */
    private void querySvipPrice(String packIds) {
        MyUtils.showProgress(SVIPActivity.this, null);
        RequestManager.getInstance().requestGetQuerySvipPrice(querySvipCallBack, userToken, packIds);
    }


    /**
     * On failure OkCallBack dismisses the progress indicator and shows the error.
     */
    private OkCallBack querySvipCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "onFailure");
        }

        @Override
        public void onResponse(int id, String response) {
            // A successful price query only opens the confirm dialog. The stop request is sent
            // when the driver confirms.
            Log.e(tag, "resule=" + response);
            MyUtils.dismissProgress();
            try {
                JSONObject object = new JSONObject(response);
                int ret = object.getInt("ret");
                if (ret == 200) {
                    String data = object.getJSONObject("data").toString();
                    Gson gson = new Gson();
                    SvipSeatBean.DataBean.ListBean listBean = gson.fromJson(data, new TypeToken<SvipSeatBean.DataBean.ListBean>() {
                    }.getType());
                    showCloseSvipDialog(listBean);
                } else {
                    MyUtils.showErrorMsg(object.getString("msg"));
                    MyUtils.checkRet(SVIPActivity.this, ret);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Kept as a field so stopValuation can close it after a successful stop. Each
     * showCloseSvipDialog call replaces it with a new dialog.
     */
    private Dialog closeSvipDialog;

    private void showCloseSvipDialog(SvipSeatBean.DataBean.ListBean listBean) {

        LocationManager.upLocation(uid, userToken, true);

        closeSvipDialog = new Dialog(SVIPActivity.this, R.style.Theme_Light_Dialog);
        View view = LayoutInflater.from(SVIPActivity.this).inflate(R.layout.layout_close_svip, null);
        Window win = closeSvipDialog.getWindow();
        win.setGravity(Gravity.CENTER);
        closeSvipDialog.setContentView(view);
        // Taps outside are ignored here, unlike the payment dialog, so only cancel or a successful
        // stop closes it.
        closeSvipDialog.setCanceledOnTouchOutside(false);
        closeSvipDialog.show();
        // The window attributes are set after show(), giving full screen width and content height.
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);

        TextView tv_mileage_1 = closeSvipDialog.findViewById(R.id.tv_mileage);
        TextView tv_drive_time_1 = closeSvipDialog.findViewById(R.id.tv_drive_time);
        TextView tv_seat_price_1 = closeSvipDialog.findViewById(R.id.tv_seat_price);
        TextView tv_order_start = closeSvipDialog.findViewById(R.id.tv_order_start);

        tv_seat_price_1.setTypeface(MyApplication.getInstance().font_middle);

        double drive_mile_1 = listBean.getDrive_mile();
        // Uses the same rounded kilometre figure as the seat views, followed by 公里. The price
        // shows the whole minuteToYuan text followed by 元, without the whole/fraction split.
        tv_mileage_1.setText(getTwoDec(drive_mile_1 / 1000) + "公里");
        tv_drive_time_1.setText(initTime(listBean.getDrive_time()));
        String yuan = MyUtils.minuteToYuan(listBean.getAmount());
        tv_seat_price_1.setText(yuan + "元");
        tv_order_start.setText("起点:" + listBean.getStart_addr());

        closeSvipDialog.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            /* 点击结束计价 */
            @Override
            public void onClick(View view) {
                // Confirming sends the stop request for this seat's id. The dialog stays open
                // until stopValuation succeeds.
                queryConnectMoney(listBean.getId());
            }
        });

        closeSvipDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (closeSvipDialog != null) {
                    closeSvipDialog.dismiss();
                }
            }
        });
    }

    /**
     * Sends the stop-pricing request for the given seat id. stopValuation handles the result and
     * opens the payment dialog when is_pay is 0.
     */
    private void queryConnectMoney(int packId) {
        MyUtils.showProgress(SVIPActivity.this, null);
        RequestManager.getInstance().requestStopvaluation(stopValuation, userToken, packId + "");
    }

    /**
     * Rounds half-up to two places with BigDecimal, then returns the double's string form, so
     * trailing zeros drop: 1.234 gives "1.23", 1.5 stays "1.5", and 0 gives "0.0".
     */
    private String getTwoDec(double s) {
        Log.e(tag, "getTwoDec=" + s);
        BigDecimal d = new BigDecimal(s);
        double f = d.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        Log.e(tag, "getTwoDec-f=" + f);
        return f + "";
    }

    /**
     * Formats seconds as HH:MM and drops leftover seconds. Hours have no cap: 3725 gives 01:02,
     * and 360000 gives 100:00.
     */
    private String initTime(int second) {
        int hour = second / 3600;
        int min = (second / 60) % 60;
        StringBuilder sb = new StringBuilder();
        if (hour < 10) {
            sb.append("0");
        }
        sb.append(hour);
        sb.append(":");
        if (min < 10) {
            sb.append("0");
        }
        sb.append(min);
        return sb.toString();
    }

    /*  检查所有SVIP通道，是否有开启通道 */
    private void checkOrderType() {
        // Seat 1 is judged by its button text and counts as closed only while it shows 开始计价. Grid
        // seats are judged by state 1 or 2 in recySeatList. Any open seat gives order type 2; none
        // gives 0.
        Boolean isCloseAllOrder = tv_valuation_one.getText().toString().equals("开始计价");
        if (isCloseAllOrder) {
            /* 遍历判断是否有订单 */
            for (int i = 0; i < recySeatList.size(); i++) {
                int itemState = recySeatList.get(i).getState();
                Log.e("OrderManager", "itemState=" + itemState);
                if (itemState == 1 || itemState == 2) {
                    isCloseAllOrder = false;
                    break;
                }
            }
        }
        Log.e("OrderManager", "isCloseAllOrder=" + isCloseAllOrder);
        // 保存全部订单状态
        if (isCloseAllOrder) {
            OrderManager.getInstance().setOrderType(0);
        } else {
            OrderManager.getInstance().setOrderType(2);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so later events no longer reach this activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Kept so onEventMainThred can close it when the matching seat reports payment.
     */
    private Dialog collectDialog;

    private void showCollectMoneyDialog(final SvipSeatBean.DataBean.ListBean listBean) {

        String pay_uri = listBean.getPay_uri();
        int is_cash = listBean.getIs_cash();
        int cash = listBean.getAmount();
        // Remembered so a later paid event for this seat closes the dialog. It is never reset, so
        // it keeps the last seat shown.
        showCollectMoneySeat = listBean.getSeat();

        collectDialog = new Dialog(SVIPActivity.this, R.style.Theme_Light_Dialog);
        View view = LayoutInflater.from(SVIPActivity.this).inflate(R.layout.layout_svip_collect_money, null);
        Window win = collectDialog.getWindow();
        win.setGravity(Gravity.CENTER);
        collectDialog.setContentView(view);
        // Taps outside close it, unlike the end-pricing dialog. Once closed, it no longer matches
        // in onEventMainThred.
        collectDialog.setCanceledOnTouchOutside(true);
        collectDialog.show();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);

        ImageView iv_ewm = collectDialog.findViewById(R.id.iv_ewm);
        TextView tv_money = collectDialog.findViewById(R.id.tv_money);
        TextView tv_payed = collectDialog.findViewById(R.id.tv_payed);

        // An empty pay_uri shows a toast asking for offline payment and hides the QR image.
        // Otherwise pay_uri is encoded into a 240dp square bitmap that Glide loads into the image
        // view.
        if (TextUtils.isEmpty(pay_uri)) {
            MyUtils.showToast("获取二维码异常,请线下支付");
            iv_ewm.setVisibility(View.GONE);
        } else {
            iv_ewm.setVisibility(View.VISIBLE);
            int qrSize = MyUtils.dip2px(this, 240);
            Bitmap qrCode = QRCodeUtil.createQRCodeBitmap(pay_uri, qrSize, qrSize);
            Glide.with(this).load(qrCode).into(iv_ewm);
        }

        // The cash-payment button appears only when is_cash is nonzero.
        if (is_cash != 0) {
            tv_payed.setVisibility(View.VISIBLE);
        } else {
            tv_payed.setVisibility(View.GONE);
        }

        tv_money.setText(MyUtils.minuteToYuan(cash));

        tv_payed.setOnClickListener(new View.OnClickListener() {
            /* 点击现金支付 */
            @Override
            public void onClick(View view) {
                if (collectDialog != null) {
                    collectDialog.dismiss();
                }
                // The dialog is dismissed before the cash request, so a failed request leaves no
                // dialog open; on failure OkCallBack dismisses the progress indicator and reports it.
                MyUtils.showProgress(SVIPActivity.this, null);
                // cashCallBack gives the returned seat to SetTextType, which uses the current-seat
                // views set by the last tap.
                RequestManager.getInstance().requestSvipCashPay(cashCallBack, userToken, listBean.getId() + "");
            }
        });
    }


    /**
     * Stays -1 until a payment dialog opens. Seats are numbered from 1, so -1 matches no event
     * before then.
     */
    private int showCollectMoneySeat = -1;
    /**
     * A 200 response applies the returned seat through SetTextType. Other codes show msg and go to
     * checkRet, and malformed JSON is only logged.
     */
    private OkCallBack cashCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
        }

        @Override
        public void onResponse(int id, String response) {

            MyUtils.dismissProgress();
            Log.e(tag, "cash_result=" + response);
            try {
                JSONObject object = new JSONObject(response);
                int ret = object.getInt("ret");
                if (ret == 200) {
                    String data = object.getJSONObject("data").toString();
                    Gson gson = new Gson();
                    SvipSeatBean.DataBean.ListBean listBean = gson.fromJson(data, new TypeToken<SvipSeatBean.DataBean.ListBean>() {
                    }.getType());

                    SetTextType(listBean);
                } else {
                    MyUtils.showErrorMsg(object.getString("msg"));
                    MyUtils.checkRet(SVIPActivity.this, ret);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

}
