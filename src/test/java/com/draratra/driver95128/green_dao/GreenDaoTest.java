/*
 * Runs each of DBManager's four tables through its insert, query, update and delete methods, as
 * the app calls them. Where a stored row is compared, it is turned into Gson JSON, so every field
 * is checked at once. session is used to clear the identity scope and to load rows by key
 * directly. sysMsg and order build their beans from JSON, so the beans' Gson field names and
 * nested objects are exercised too.
 */
package com.draratra.driver95128.green_dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.beans.OrderingBean;
import com.draratra.driver95128.beans.SysMsgBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.chat_messages.chat_beans.MsgHistoryBean;
import com.draratra.driver95128.services.LocalSystemMsg;
import com.draratra.driver95128.services.LocateRecords;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The four tables as the app uses them: through DBManager on the database MyApplication.initDB
 * opened. Rows are read back after session.clear(), so they come from the database, not the
 * identity scope.
 */
@RunWith(RobolectricTestRunner.class)
public class GreenDaoTest {

    private final Gson gson = new Gson();
    private DBManager db;
    private DaoSession session;

    @Before
    public void setUp() {
        // The same DBManager and DaoSession that the app uses, taken from the application
        // instance.
        db = MyApplication.getInstance().getDbManager();
        session = MyApplication.getInstance().daoSession;
    }

    @Test
    public void systemMessages_pagedNewestFirst_markedReadAndDeletedByMsgId() {
        UserBean user = new UserBean();
        user.setUid(7);
        UserBean other = new UserBean();
        other.setUid(8);
        // Seven messages for uid 7, with times 100 to 700, plus one for uid 8 at 650, which must
        // never appear in uid 7's queries.
        for (int i = 1; i <= 7; i++) {
            db.insertSystemMsg(sysMsg("m" + i, i * 100L), user);
        }
        db.insertSystemMsg(sysMsg("x", 650L), other);

        // With 0, query returns the first page of five, newest first: m7 down to m3, the last one
        // at time 300.
        List<LocalSystemMsg> page = db.query("7", 0);
        assertEquals(5, page.size());
        assertEquals("m7", page.get(0).getMsgId());
        assertEquals(300L, page.get(4).getAuto_time());
        // Passing the last time seen returns only older rows: m2 and m1, with m1 last.
        List<LocalSystemMsg> more = db.query("7", 300L);
        assertEquals(2, more.size());
        assertEquals("m1", more.get(1).getMsgId());
        // Nothing is older than 100, and query returns null here rather than an empty list.
        assertNull(db.query("7", 100L));

        // The row key for msgId m3; it is used to load the row directly after the identity scope
        // is cleared.
        long key = db.querySysMsgId("m3");
        db.upDateLocalSysMsg("m3");
        session.clear();
        LocalSystemMsg read = session.getLocalSystemMsgDao().load(key);
        // The update sets the read flag to 1. The title comes from the top level, while content,
        // image and uri come from the nested content object.
        assertEquals(1, read.getIsReadEd());
        assertEquals("t-m3", read.getTitle());
        assertEquals("c-m3", read.getContent());
        assertEquals("i-m3", read.getImage());
        assertEquals("u-m3", read.getUri());

        assertTrue(db.queryHasSysMsg("m3"));
        db.deleteSystemMsg("m3");
        assertFalse(db.queryHasSysMsg("m3"));
        // Seven messages minus the deleted m3 leaves six; the uid 8 message is not counted.
        assertEquals(6, db.queryAllSysMsg("7").size());
    }

    @Test
    public void locationRecords_readTenAtATime_deletedByUploadedIds() {
        // The second constructor argument is the value getLocateRecords filters on: 6 here and 5
        // for the eleven rows below.
        LocateRecords stored = new LocateRecords(null, 6, 30.123456, 120.654321, 12, 40, 90, 1700000000L, 1, 8, 330106);
        // Written through DBManager with a token; the other eleven rows go through the DAO
        // directly.
        db.insertLocateRecords(stored, "token");
        for (int i = 0; i < 11; i++) {
            session.getLocateRecordsDao().insert(new LocateRecords(null, 5, 30.2, 120.2, 0, 0, 0, 1700000001L + i, 1, 8, 0));
        }
        session.clear();
        assertEquals(gson.toJson(stored), gson.toJson(db.getLocateRecords(6).get(0)));

        // Eleven matching rows, but one call returns at most ten.
        List<LocateRecords> batch = db.getLocateRecords(5);
        assertEquals(10, batch.size());
        List<Long> successIds = new ArrayList<>();
        for (LocateRecords record : batch) {
            successIds.add(record.getId());
        }
        db.deleteLocateRecords(successIds);
        // One row remains after the ten ids are deleted. Once it is gone too, the method returns
        // null, and the type-6 row is untouched.
        assertEquals(1, db.getLocateRecords(5).size());
        db.deleteLocateRecords(Arrays.asList(db.getLocateRecords(5).get(0).getId()));
        assertNull(db.getLocateRecords(5));
        assertEquals(1, db.getLocateRecords(6).size());
    }

    @Test
    public void chatMessages_repeatByOrderAndTime_unreadCount() {
        // A message for order 43; it must survive the deletion of order 42's history.
        MsgHistoryBean other = new MsgHistoryBean(null, 43L, 2, 1000L, "other", 0, "title");
        db.insertChatMsg(new MsgHistoryBean(null, 42L, 1, 1000L, "hello", 0, null));
        db.insertChatMsg(new MsgHistoryBean(null, 42L, 1, 2000L, "again", 0, null));
        db.insertChatMsg(other);

        // A repeat is matched on order id and time, whatever the text: time 1000 matches, while
        // time 3000 does not, even with the same text.
        assertTrue(db.queryRepeatMessage(42L, "any text", 1000L));
        assertFalse(db.queryRepeatMessage(42L, "hello", 3000L));
        // Both order-42 messages were inserted with unread flag 0, so both count as unread.
        assertEquals(2, db.queryChatMsgUnReadNum(42L));

        // Opening the chat writes every message back as read (MyChatActivity.loadHistoryMessage).
        for (MsgHistoryBean msg : db.queryChatMsg(42L)) {
            msg.setUnReaded(1);
            db.upChatMsg(msg);
        }
        assertEquals(0, db.queryChatMsgUnReadNum(42L));
        // Deleting by order id removes only order 42's rows, after which its query returns null.
        db.deleteMsgHistory(42L);
        assertNull(db.queryChatMsg(42L));
        session.clear();
        // Order 43's row is unchanged after the reload and still counts as unread.
        assertEquals(gson.toJson(other), gson.toJson(db.queryChatMsg(43L).get(0)));
        assertEquals(1, db.queryChatMsgUnReadNum(43L));
    }

    @Test
    public void orders_repeatSkipped_grabsRotateNewestFirst_dispatchGoesFirst() {
        // The second insert with id 10 is skipped as a repeat, so three orders remain and order 10
        // keeps its first departure name, "A".
        OrderingBean first = order(10, 1, "A");
        db.insertOrder(first);
        db.insertOrder(order(10, 1, "B"));
        db.insertOrder(order(20, 1, "C"));
        db.insertOrder(order(30, 1, "D"));
        session.clear();
        assertEquals(3, db.queryAllOrder().size());
        assertEquals(gson.toJson(first), gson.toJson(db.queryOrder(10)));

        // Each call returns the next order, newest first: 30, 20, 10. The fourth call returns 30
        // again, and afterwards only 30 is marked played while 20 is back to 0, so a full round
        // clears the marks before starting over.
        assertEquals(30, db.queryLastOrder().getId());
        assertEquals(20, db.queryLastOrder().getId());
        assertEquals(10, db.queryLastOrder().getId());
        assertEquals(30, db.queryLastOrder().getId());
        session.clear();
        assertEquals(1, db.queryOrder(30).getIsPlayed());
        assertEquals(0, db.queryOrder(20).getIsPlayed());

        // ORDER_DISPATCH stores receiptOrder 0: it is announced before the next grab order.
        db.insertOrder(order(5, 0, "E"));
        // Although 5 is the lowest id, the order with receiptOrder 0 is returned before the grab
        // orders.
        assertEquals(5, db.queryLastOrder().getId());
        db.deleteOrder(5);
        assertFalse(db.queryHasOrder(5));
    }

    private SysMsgBean sysMsg(String id, long insertTime) {
        // Title, content, image and uri get the prefixes t-, c-, i- and u- plus the id, so each
        // assertion can tell which field was mapped where.
        return gson.fromJson("{\"id\":\"" + id + "\",\"title\":\"t-" + id + "\",\"insert_time\":" + insertTime
                + ",\"content\":{\"content\":\"c-" + id + "\",\"image\":\"i-" + id + "\",\"uri\":\"u-" + id + "\"}}",
                SysMsgBean.class);
    }

    private OrderingBean order(long id, int receiptOrder, String depName) {
        OrderingBean order = gson.fromJson("{\"id\":" + id + ",\"order_num\":\"N" + id + "\",\"dep_name\":\"" + depName
                + "\",\"dep_latitude\":30.5,\"order_time\":1700000000,\"envelope\":{\"grant_total\":5,\"grant_num\":2}}",
                OrderingBean.class);
        // receiptOrder is set after parsing; 1 makes a grab order and 0 a dispatch order in these
        // tests.
        order.setReceiptOrder(receiptOrder);
        return order;
    }
}
