package com.draratra.driver95128.green_dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draratra.driver95128.beans.OrderingBean;
import com.draratra.driver95128.chat_messages.chat_beans.MsgHistoryBean;
import com.draratra.driver95128.services.LocalSystemMsg;
import com.draratra.driver95128.services.LocateRecords;

import org.greenrobot.greendao.database.Database;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The four tables through DaoMaster/DaoSession, opened the way MyApplication.initDB opens them. */
@RunWith(RobolectricTestRunner.class)
public class GreenDaoTest {

    private DaoMaster.DevOpenHelper helper;
    private DaoSession session;

    @Before
    public void setUp() {
        helper = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "driver_db");
        Database db = helper.getWritableDb();
        session = new DaoMaster(db).newSession();
    }

    @After
    public void tearDown() {
        helper.close();
    }

    @Test
    public void localSystemMsg_insertQueryUpdateDelete() {
        LocalSystemMsgDao dao = session.getLocalSystemMsgDao();
        dao.insert(new LocalSystemMsg(null, "7", "t1", "c1", 100L, "m1", "i1", "u1", 0));
        dao.insert(new LocalSystemMsg(null, "7", "t2", "c2", 200L, "m2", null, null, 0));
        dao.insert(new LocalSystemMsg(null, "8", "t3", "c3", 300L, "m3", null, null, 0));
        session.clear();

        List<LocalSystemMsg> list = dao.queryBuilder()
                .where(LocalSystemMsgDao.Properties.UserId.eq("7"))
                .where(LocalSystemMsgDao.Properties.Auto_time.lt(300L))
                .orderDesc(LocalSystemMsgDao.Properties.Auto_time).list();
        assertEquals(2, list.size());
        assertEquals("m2", list.get(0).getMsgId());
        LocalSystemMsg first = list.get(1);
        assertEquals("t1", first.getTitle());
        assertEquals("c1", first.getContent());
        assertEquals("i1", first.getImage());
        assertEquals("u1", first.getUri());

        first.setIsReadEd(1);
        dao.update(first);
        session.clear();
        assertEquals(1, dao.load(first.getId()).getIsReadEd());

        dao.deleteByKeyInTx(new Long[]{first.getId()});
        assertNull(dao.load(first.getId()));
        assertEquals(2, dao.count());
    }

    @Test
    public void locateRecords_insertQueryUpdateDeleteByUploadedIds() {
        LocateRecordsDao dao = session.getLocateRecordsDao();
        LocateRecords a = new LocateRecords(null, 5, 30.123456, 120.654321, 12, 40, 90, 1700000000L, 1, 8, 330106);
        LocateRecords b = new LocateRecords(null, 5, 30.2, 120.2, 0, 0, 0, 1700000005L, 1, 8, 330106);
        dao.insert(a);
        dao.insert(b);
        dao.insert(new LocateRecords(null, 6, 31.0, 121.0, 0, 0, 0, 1700000009L, 1, 8, 0));
        session.clear();

        List<LocateRecords> list = dao.queryBuilder()
                .where(LocateRecordsDao.Properties.Uid.eq(5)).limit(10).list();
        assertEquals(2, list.size());
        LocateRecords read = dao.load(a.getId());
        assertEquals(30.123456, read.getLatitude(), 0);
        assertEquals(120.654321, read.getLongitude(), 0);
        assertEquals(12, read.getElevation());
        assertEquals(40, read.getSpeed());
        assertEquals(90, read.getDirection());
        assertEquals(1700000000L, read.getPositionTime());
        assertEquals(330106, read.getRegioncode());

        read.setBizStatus(2);
        dao.update(read);
        session.clear();
        assertEquals(2, dao.load(a.getId()).getBizStatus());

        dao.deleteByKeyInTx(Arrays.asList(a.getId(), b.getId()));
        assertEquals(1, dao.count());
        assertEquals(6, dao.loadAll().get(0).getUid());
    }

    @Test
    public void msgHistory_insertQueryUpdateDelete() {
        MsgHistoryBeanDao dao = session.getMsgHistoryBeanDao();
        MsgHistoryBean msg = new MsgHistoryBean(null, 42L, 1, 1700000000123L, "hello", 0, "title");
        dao.insert(msg);
        dao.insert(new MsgHistoryBean(null, 42L, 2, 1700000000456L, "read", 1, null));
        dao.insert(new MsgHistoryBean(null, 43L, 2, 1700000000123L, "other", 0, null));
        session.clear();

        List<MsgHistoryBean> unread = dao.queryBuilder()
                .where(MsgHistoryBeanDao.Properties.OrderId.eq(42L))
                .where(MsgHistoryBeanDao.Properties.UnReaded.eq(0)).list();
        assertEquals(1, unread.size());
        MsgHistoryBean read = unread.get(0);
        assertEquals("hello", read.getMsgValue());
        assertEquals("title", read.getMsgTitle());
        assertEquals(1, read.getSendUser());
        assertEquals(1, dao.queryBuilder()
                .where(MsgHistoryBeanDao.Properties.OrderId.eq(42L))
                .where(MsgHistoryBeanDao.Properties.Timestamp.eq(1700000000123L)).count());

        read.setUnReaded(1);
        dao.update(read);
        session.clear();
        assertEquals(1, dao.load(msg.getId()).getUnReaded());

        dao.delete(read);
        assertNull(dao.load(msg.getId()));
        assertEquals(2, dao.count());
    }

    @Test
    public void orderingBean_insertQueryUpdateDelete() {
        OrderingBeanDao dao = session.getOrderingBeanDao();
        OrderingBean order = new OrderingBean();
        order.setId(1001L);
        order.setOrder_num("N1001");
        order.setDep_name("A");
        order.setDep_latitude(30.5);
        order.setMsgType("ORDER");
        order.setInsertTime(1700000000000L);
        dao.insert(order);
        session.clear();

        OrderingBean read = dao.queryBuilder().where(OrderingBeanDao.Properties.Id.eq(1001L)).unique();
        assertEquals("N1001", read.getOrder_num());
        assertEquals("A", read.getDep_name());
        assertEquals(30.5, read.getDep_latitude(), 0);
        assertEquals(1700000000000L, read.getInsertTime());
        assertNull(read.getEnvelope());

        read.setIsPlayed(1);
        dao.update(read);
        session.clear();
        assertTrue(dao.queryBuilder().where(OrderingBeanDao.Properties.IsPlayed.eq(1)).count() == 1);

        dao.deleteByKey(1001L);
        assertEquals(0, dao.count());
    }
}
