/*
 * Exercises the messaging paths of a driver who is logged in and connected to the message broker.
 * These cover system messages pushed by the BackendServer, tip messages, passenger chat on a
 * running order, and the time-management screen fed by recorded shifts. onTheTripOf puts the
 * driver on an order's trip screen and stores that order in a field. driverMessages then uses the
 * field to read what the driver published on the order's passenger topic. tearDown clears the
 * app's activity stack before the base teardown runs.
 */
package com.draratra.driver95128.activitys;

import static com.draratra.driver95128.Host.await;
import static com.draratra.driver95128.Host.dialogWith;
import static com.draratra.driver95128.Host.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draratra.driver95128.Host;
import com.draratra.driver95128.JobsTestBase;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.chat_messages.MyChatActivity;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;
import com.draratra.driver95128.webview.MyWebActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;

/**
 * Messages of a logged-in driver whose app is on the broker: system messages from the stand-in on the work tab and in
 * the message center, the passenger chat of a running order, and time management from the shifts the stand-in kept.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest extends JobsTestBase {
    private static final String PHONE = "13912345678";
    private static final String PASSWORD = "abc12345";

    /**
     * Set by onTheTripOf; driverMessages and the chat tests read its id, so they rely on that call
     * having run first.
     */
    private BackendServer.Order order;

    @Before
    public void setUp() {
        server.addDriver(PHONE, PASSWORD, 4);
    }

    @After
    @Override
    public void tearDown() throws Exception {
        // An open chat screen left in the app's stack would keep the next test's passenger messages from notifying.
        MyActivityManager.getInstance().removeALLActivity();
        super.tearDown();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Counts the system messages in the app's local database, so tests can check that list changes
     * also reach storage.
     */
    private static long storedSystemMessages() {
        return MyApplication.getInstance().daoSession.getLocalSystemMsgDao().count();
    }

    @Test
    public void aSystemMessageReachesTheWorkTabAndTheMessageCenterWhereOpeningItMarksItRead() throws Exception {
        Activity main = Host.openMainConnected(server, PHONE, PASSWORD);
        server.systemMessage(PHONE, "路况提醒", "今晚暴雨，注意安全", "https://app.example/notice/1.html", 1);
        // The pushed message appears both as an in-app card and as system notification 987, whose
        // title extra carries the message title.
        TextView card = await(() -> dialogWith(R.id.card_notification_layout)).findViewById(R.id.tv_notifaction_value);
        assertEquals("今晚暴雨，注意安全", card.getText().toString());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("路况提醒", shadowOf(notifications).getNotification(987).extras.getString("android.title"));

        main.findViewById(R.id.rb_work).performClick();
        // The work tab's list shows the stored system message, and tapping its row opens the
        // message center.
        RecyclerView list = main.findViewById(R.id.recy_work);
        View row = await(() -> list.getChildAt(0));
        assertEquals("路况提醒", text(row, R.id.tv_title));
        row.performClick();
        Activity center = next(main, MessageCenterActivity.class);
        View item = await(() -> ((RecyclerView) center.findViewById(R.id.recy_message)).getChildAt(0));
        assertEquals("今晚暴雨，注意安全", text(item, R.id.tv_value));
        item.findViewById(R.id.rl_details).performClick();
        Activity web = next(center, MyWebActivity.class);
        assertEquals("https://app.example/notice/1.html", web.getIntent().getStringExtra("webview_url"));
        // Opening the details marks the stored message read, so getIsReadEd becomes 1.
        assertEquals(1, MyApplication.getInstance().daoSession.getLocalSystemMsgDao().loadAll().get(0).getIsReadEd());
    }

    @Test
    public void theWorkTabDeletesOneSystemMessageAndClearsAll() throws Exception {
        Activity main = Host.openMainConnected(server, PHONE, PASSWORD);
        server.systemMessage(PHONE, "通知一", "第一条", null, 0);
        server.systemMessage(PHONE, "通知二", "第二条", null, 0);
        RecyclerView list = main.findViewById(R.id.recy_work);
        // Both counts are awaited, because the list and the database are updated separately.
        await(() -> list.getChildCount() == 2 && storedSystemMessages() == 2);
        // Deleting the first row removes one row and one stored message.
        list.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        await(() -> list.getChildCount() == 1);
        assertEquals(1, storedSystemMessages());

        // The clear control empties both the list and the database, and shows the empty-list
        // placeholder.
        main.findViewById(R.id.tv_clear_title).performClick();
        await(() -> list.getChildCount() == 0);
        assertEquals(0, storedSystemMessages());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_default_sysmsg).getVisibility());
    }

    @Test
    public void aTipFromTheDispatchServerShowsAsADialogOrAToastAsItsWindowSays() throws Exception {
        Host.openMainConnected(server, PHONE, PASSWORD);
        // A window of "dialog" shows the reason in a dialog. The second tip has no window field
        // and shows as a toast.
        server.publishToDriver(PHONE, "DRIVER_TIP_MESSAGE", "{\"title\":\"提示\",\"reason\":\"前方拥堵\",\"window\":\"dialog\"}");
        TextView tip = await(() -> dialogWith(R.id.tv_desc)).findViewById(R.id.tv_desc);
        assertEquals("前方拥堵", tip.getText().toString());
        server.publishToDriver(PHONE, "DRIVER_TIP_MESSAGE", "{\"title\":\"提示\",\"reason\":\"请系好安全带\"}");
        await(() -> "请系好安全带".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** On work, the driver grabs the passenger's order and is on its trip screen, which has loaded it. */
    private Activity onTheTripOf(String passenger) throws Exception {
        Activity main = Host.openMainConnected(server, PHONE, PASSWORD);
        Host.goOnWork(server, main, PHONE);
        // The order starts 0.01 and ends 0.04 degrees of latitude north of the Host position, so
        // it lies near the driver who is on work.
        order = server.placeOrder("王府井", Host.LATITUDE + 0.01, Host.LONGITUDE, "北京西站", Host.LATITUDE + 0.04,
                Host.LONGITUDE);
        order.passengerName = passenger;
        // Offered as a grab order stamped with the current epoch second.
        server.sendOrder(PHONE, order, "ORDER_ROB", System.currentTimeMillis() / 1000);
        await(() -> main.findViewById(R.id.rl_order_Layout).isShown());
        // Tapping the card's work button takes the order and opens ReceiptingActivity. The start
        // address shows once that screen has loaded the order.
        main.findViewById(R.id.rl_order_Layout).findViewById(R.id.tv_work).performClick();
        Activity trip = next(main, ReceiptingActivity.class);
        await(() -> "王府井".equals(text(trip, R.id.tv_address_start)));
        return trip;
    }

    private static RecyclerView messages(Activity chat) {
        return chat.findViewById(R.id.recy_message);
    }

    private List<String> driverMessages() {
        List<String> texts = new ArrayList<>();
        // Every payload the driver published on the order's passenger topic must be a DRIVER_MSG,
        // or the assertion fails. The text of each is taken from data.textMsg.
        for (String payload : server.mqttReceived(PHONE, server.passengerTopic(order.id))) {
            JsonObject message = JsonParser.parseString(payload).getAsJsonObject();
            assertEquals("DRIVER_MSG", message.get("msg_type").getAsString());
            texts.add(message.getAsJsonObject("data").get("textMsg").getAsString());
        }
        return texts;
    }

    /**
     * Taps send directly without any wait, so a caller that sends twice must wait out the
     * double-tap guard itself.
     */
    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.edit_message)).setText(text);
        chat.findViewById(R.id.tv_send_message).performClick();
    }

    @Test
    public void theDriversChatMessageReachesThePassengerAndTheReplyShowsAndIsKept() throws Exception {
        Activity trip = onTheTripOf("张女士");
        server.passengerSays(order.id, "我在小区门口");
        await(() -> {
            // Each poll advances the main looper by 200 ms, so delayed UI work posted after the
            // message can run before the unread badge is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return "1".equals(text(trip, R.id.tv_unread_num)) && trip.findViewById(R.id.tv_unread_num).isShown();
        });
        trip.findViewById(R.id.rl_message).performClick();
        Activity chat = next(trip, MyChatActivity.class);
        // The chat title is the passenger's name, and the passenger's message sits on the left
        // side.
        await(() -> "张女士".equals(text(chat, R.id.title_center)) && messages(chat).getChildCount() == 1);
        assertEquals("我在小区门口", text(messages(chat).getChildAt(0), R.id.tv_left_message));

        send(chat, "马上到");
        // Waits until the server has received the driver's message on the passenger topic.
        await(() -> driverMessages().contains("马上到"));
        // The app drops a passenger's message stamped in the same second as the last one of the order.
        Thread.sleep(1000);
        server.passengerSays(order.id, "好的");
        // The list then holds passenger, driver, passenger, which puts the reply at index 2.
        await(() -> messages(chat).getChildCount() == 3);
        assertEquals("好的", text(messages(chat).getChildAt(2), R.id.tv_left_message));

        // A new chat screen for the same order reloads all three messages, with the driver's on
        // the right at index 1, which shows the conversation is kept.
        Activity again = Host.start(new Intent(chat, MyChatActivity.class).putExtra("orderId", order.id));
        await(() -> messages(again).getChildCount() == 3);
        assertEquals("马上到", text(messages(again).getChildAt(1), R.id.tv_right_message));
    }

    @Test
    public void theChatOpensFromThePassengersCardAndNotificationAndSendsNoEmptyMessage() throws Exception {
        Activity trip = onTheTripOf("李先生");
        server.passengerSays(order.id, "请快点");
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A passenger message raises notification 988 and an in-app card, and tapping the card
        // opens the chat with the order's id.
        Notification notification = await(() -> shadowOf(notifications).getNotification(988));
        await(() -> dialogWith(R.id.card_notification_layout)).findViewById(R.id.card_notification_layout)
                .performClick();
        Activity fromCard = next(trip, MyChatActivity.class);
        assertEquals(order.id, fromCard.getIntent().getLongExtra("orderId", 0));

        // The notification's content intent, started directly, also opens the chat.
        Activity chat = Host.start(shadowOf(notification.contentIntent).getSavedIntent());
        await(() -> "李先生".equals(text(chat, R.id.title_center)));
        // An empty send is tried first. The sleep keeps the guard from dropping the next tap, and
        // a single received text then proves the empty one was not sent.
        send(chat, "");
        Thread.sleep(MyNoDoubleClickListener.MIN_CLICK_DELAY_TIME);
        send(chat, "好的");
        await(() -> !driverMessages().isEmpty());
        assertEquals(Collections.singletonList("好的"), driverMessages());
    }

    @Test
    public void aPassengersMessageWithNoScreenOpenIsStillNotified() throws Exception {
        onTheTripOf("李先生");
        // After Host.closeScreens, the passenger's message must still raise notification 988.
        Host.closeScreens();
        server.passengerSays(order.id, "请快点");
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(notifications).getNotification(988));
    }

    @Test
    public void timeManagementShowsTheHoursOfAShiftTheStandInRecorded() throws Exception {
        // Midnight today in the system zone, as epoch seconds.
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        // A shift from 01:00 lasting 9000 seconds: 9000 = 2 × 3600 + 30 × 60. That gives 2小时30分钟
        // both for today's total and for the first history row.
        server.recordShift(PHONE, today + 3600, today + 3600 + 9000);
        Activity main = Host.openMain(server, PHONE, PASSWORD, 4);
        main.findViewById(R.id.rb_my).performClick();
        main.findViewById(R.id.rl_time).performClick();
        Activity time = next(main, TimeManagementActivity.class);
        await(() -> "2小时30分钟".equals(text(time, R.id.tv_today_time)));
        View day = await(() -> ((RecyclerView) time.findViewById(R.id.recy_history)).getChildAt(0));
        assertEquals("2小时30分钟", text(day, R.id.tv_hour_minute));
    }
}
