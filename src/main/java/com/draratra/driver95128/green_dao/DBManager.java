/*
 * Local SQLite storage, through greenDAO, for location records, system messages, order records and
 * chat history, reached as a single instance held by the application object. Every method takes
 * its DAO from the application's daoSession and runs one query, insert or delete. Several updates
 * are done by deleting a row and inserting the entity again. queryLastOrder keeps state across
 * calls in lastOrderId and in each order's played flag, so it cycles through unplayed orders one
 * per call and resets all flags once none are left. Many list queries return null rather than an
 * empty list, and several deletes swallow every exception.
 */
package com.draratra.driver95128.green_dao;

import android.util.Log;

import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.beans.OrderingBean;
import com.draratra.driver95128.beans.SysMsgBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.chat_messages.chat_beans.MsgHistoryBean;
import com.draratra.driver95128.services.LocalSystemMsg;
import com.draratra.driver95128.services.LocateRecords;
import com.draratra.driver95128.services.LocationManager;

import java.util.List;

public class DBManager {
    /**
     * Id of the order that queryLastOrder returned last. The next call searches only at or below
     * this id. It starts at 0, so with positive ids the first call finds nothing below it and goes
     * to the reset branch.
     */
    private long lastOrderId = 0;

    //仅持有application中,DBManager静态引用
    public static DBManager getInstance() {
        // Returns the instance the application already holds rather than creating one, so every
        // caller shares lastOrderId.
        return MyApplication.getInstance().getDbManager();
    }


    //定位信息------------------------------------------------
    //插入定位信息
    public void insertLocateRecords(LocateRecords locateRecords, String token) {
        Log.e("MyApplication", "插入经纬度");
        int uid = locateRecords.getUid();
        // The record is stored first, and only then is its uid handed to
        // LocationManager.upLocation with the token.
        MyApplication.getInstance().daoSession.getLocateRecordsDao().insert(locateRecords);
        LocationManager.upLocation(uid, token, false);
    }

    //查询定位信息
    public List<LocateRecords> getLocateRecords(int uid) {
        // At most 10 rows for the uid, in no explicit order. An empty result becomes null, so
        // callers must check for null and not for size.
        List<LocateRecords> list = MyApplication.getInstance().daoSession.getLocateRecordsDao().queryBuilder()
                .where(LocateRecordsDao.Properties.Uid.eq(uid)).limit(10).list();
        if (list != null && list.size() > 0) {
            return list;
        }
        return null;
    }

    //删除定位信息
    public void deleteLocateRecords(List<Long> deleteIds) {
        try {
            // Deletes all the given primary keys in one transaction. Any exception, including one
            // from a null list, is swallowed.
            MyApplication.getInstance().daoSession.getLocateRecordsDao().deleteByKeyInTx(deleteIds);
        } catch (Exception e) {
        }
    }


    //System Msg--------------------------------------------------------------
    //插入系统消息
    public void insertSystemMsg(SysMsgBean msgBean, UserBean userBean) {
        LocalSystemMsg localSystemMsg = new LocalSystemMsg();
        localSystemMsg.setAuto_time(msgBean.getInsert_time());
        // Content, image and uri all come from the nested content object. The message is stored as
        // unread (0) and tied to the user's uid, turned into a string.
        localSystemMsg.setContent(msgBean.getContent().getContent());
        localSystemMsg.setTitle(msgBean.getTitle());
        localSystemMsg.setMsgId(msgBean.getId());
        localSystemMsg.setImage(msgBean.getContent().getImage());
        localSystemMsg.setUri(msgBean.getContent().getUri());
        localSystemMsg.setIsReadEd(0);
        localSystemMsg.setUserId(userBean.getUid() + "");
        MyApplication.getInstance().daoSession.getLocalSystemMsgDao().insert(localSystemMsg);
    }

    //查询系统消息是否存在
    public Boolean queryHasSysMsg(String id) {
        List<LocalSystemMsg> list = MyApplication.getInstance().daoSession.getLocalSystemMsgDao().queryBuilder()
                .where(LocalSystemMsgDao.Properties.MsgId.eq(id)).list();
        if (list != null && list.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    //查询系统消息,lastSysMsgTime是最后一条消息的时间,用来处理查询更多
    public List<LocalSystemMsg> query(String userId, long lastSysMsgTime) {
        List<LocalSystemMsg> list;
        // A lastSysMsgTime of 0 means the first page. For example, with times 100, 90, 80 and so
        // on, the first call returns 100 to 60. Passing 60 then returns the five rows strictly
        // older, 50 to 10.
        if (lastSysMsgTime != 0) {
            list = MyApplication.getInstance().daoSession.getLocalSystemMsgDao().queryBuilder()
                    .where(LocalSystemMsgDao.Properties.UserId.eq(userId))
                    .where(LocalSystemMsgDao.Properties.Auto_time.lt(lastSysMsgTime))
                    .orderDesc(LocalSystemMsgDao.Properties.Auto_time)
                    .limit(5).list();
            Log.e("sysmsg", "查询更多=" + list.size());
        } else {
            list = MyApplication.getInstance().daoSession.getLocalSystemMsgDao().queryBuilder()
                    .where(LocalSystemMsgDao.Properties.UserId.eq(userId))
                    .orderDesc(LocalSystemMsgDao.Properties.Auto_time).limit(5).list();
            Log.e("sysmsg", "初始化查询=" + list.size());
        }
        if (list != null && list.size() > 0) {
            return list;
        }
        return null;
    }

    //更新消息设置已读标志位 IsReadEd=1
    public void upDateLocalSysMsg(String msgId) {
        if (msgId != null) {
            // Only the first row with this msgId is marked read. Deleting it before the insert
            // frees its key, so inserting the same entity again does not collide with the old row.
            List<LocalSystemMsg> list = MyApplication.getInstance().daoSession.getLocalSystemMsgDao().queryBuilder()
                    .where(LocalSystemMsgDao.Properties.MsgId.eq(msgId)).list();
            if (list != null && list.size() > 0) {
                LocalSystemMsg localBean = list.get(0);
                localBean.setIsReadEd(1);
                getInstance().deleteSystemMsg(msgId);
                MyApplication.getInstance().daoSession.getLocalSystemMsgDao().insert(localBean);
            }
        }
    }

    //查询所有系统消息
    public List<LocalSystemMsg> queryAllSysMsg(String userId) {
        List<LocalSystemMsg> list = MyApplication.getInstance().daoSession.getLocalSystemMsgDao().queryBuilder()
                .where(LocalSystemMsgDao.Properties.UserId.eq(userId))
                .orderDesc(LocalSystemMsgDao.Properties.Auto_time).list();
        if (list != null && list.size() > 0) {
            return list;
        }
        return null;
    }

    //查询系统消息Id
    public long querySysMsgId(String msgId) {
        List<LocalSystemMsg> localSystemMsgs = MyApplication.getInstance().daoSession.getLocalSystemMsgDao().queryBuilder()
                .where(LocalSystemMsgDao.Properties.MsgId.eq(msgId)).list();
        if (localSystemMsgs == null || localSystemMsgs.size() == 0) {
            return 0;
        } else {
            return localSystemMsgs.get(0).getId();
        }
    }

    //删除系统消息
    public void deleteSystemMsg(String msgId) {
        try {
            // When the msgId is not found, key 0 is passed to the delete. Failures are swallowed.
            MyApplication.getInstance().daoSession.getLocalSystemMsgDao().deleteByKeyInTx(new Long[]{querySysMsgId(msgId)});
        } catch (Exception e) {
        }
    }

    //删除所有系统消息
    public void deleteAllSystemMsg() {
        try {
            // Clears the whole table, whatever the user.
            MyApplication.getInstance().daoSession.getLocalSystemMsgDao().deleteAll();
        } catch (Exception e) {
        }
    }


    //Order Msg--------------------------------------------------------------
    //插入订单
    public void insertOrder(OrderingBean orderingBean) {
        // Inserts only when no row has this id yet, so a duplicate order is logged and dropped.
        Boolean b = queryHasOrder(orderingBean.getId());
        if (!b) {
            MyApplication.getInstance().daoSession.getOrderingBeanDao().insert(orderingBean);
            Log.e("OrderManager", "插入订单消息");
        } else {
            Log.e("OrderManager", "插入订单失败,数据库中已有该订单");
        }
    }

    //获取单个订单信息
    public OrderingBean queryOrder(long orderId) {
        List<OrderingBean> list = MyApplication.getInstance().daoSession.getOrderingBeanDao().queryBuilder()
                .where(OrderingBeanDao.Properties.Id.eq(orderId)).list();
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    //查询订单。每次从数据库中查询一个订单返回
    public synchronized OrderingBean queryLastOrder() {
        List<OrderingBean> list;

        list = MyApplication.getInstance().daoSession.getOrderingBeanDao().queryBuilder()
                .where(OrderingBeanDao.Properties.ReceiptOrder.eq(0)).list();
        if (list != null && list.size() > 0) {
            Log.e("OrderManager", "DBManger-派单");
        } else {
            Log.e("OrderManager", "DBManger-抢单");
            list = MyApplication.getInstance().daoSession.getOrderingBeanDao().queryBuilder()
                    .where(OrderingBeanDao.Properties.Id.le(lastOrderId), OrderingBeanDao.Properties.IsPlayed.eq(0))
                    .orderDesc(OrderingBeanDao.Properties.Id).limit(1).list();
        }

        if (list != null && list.size() > 0) {
            // The order is marked played and persisted by delete-and-insert before it is returned,
            // so the next call skips it.
            list.get(0).setPlayed(1);
            lastOrderId = list.get(0).getId();
            upDateOrder(list.get(0));
            return list.get(0);
        } else {
            Log.e("OrderManager", "全部已读-全部重置已读状态");
            // queryAllOrder sorts by id in descending order, so after the reset index 0 is the
            // highest id, which starts the new cycle.
            List<OrderingBean> orderingBeans = queryAllOrder();
            Log.e("OrderManager", "orderingBeans=" + orderingBeans);
            if (orderingBeans != null && orderingBeans.size() > 0) {
                for (int i = 0; i < orderingBeans.size(); i++) {
                    orderingBeans.get(i).setPlayed(0);
                }
                // The flags are persisted in one batch before the first order is marked played
                // again.
                upDateAllOrder(orderingBeans);//全部更新已读标志
                orderingBeans.get(0).setPlayed(1);
                lastOrderId = orderingBeans.get(0).getId();
                upDateOrder(orderingBeans.get(0));
                return orderingBeans.get(0);
            } else {
                return null;
            }
        }
    }

    //查询所有订单
    public List<OrderingBean> queryAllOrder() {
        List<OrderingBean> list = MyApplication.getInstance().daoSession.getOrderingBeanDao().queryBuilder()
                .orderDesc(OrderingBeanDao.Properties.Id).list();
        if (list != null && list.size() > 0) {
            return list;
        }
        return null;
    }

    //删除订单
    public void deleteOrder(long orderId) {
        try {
            // queryOrder returns null for an unknown id. Any exception from the delete is
            // swallowed.
            MyApplication.getInstance().daoSession.getOrderingBeanDao().delete(queryOrder(orderId));
        } catch (Exception e) {
        }
    }

    //更新某个订单，删除后重新插入实现更新
    public void upDateOrder(OrderingBean orderingBean) {
        // This is an update done as a delete and then an insert under the same id. A null order is
        // ignored.
        if (orderingBean != null) {
            getInstance().deleteOrder(orderingBean.getId());
            MyApplication.getInstance().daoSession.getOrderingBeanDao().insert(orderingBean);
        }
    }

    //批量更新订单
    private void upDateAllOrder(List<OrderingBean> orderingBeans) {
        MyApplication.getInstance().daoSession.getOrderingBeanDao().updateInTx(orderingBeans);
    }

    //查询订单是否存在
    public Boolean queryHasOrder(long orderId) {
        List<OrderingBean> list = MyApplication.getInstance().daoSession.getOrderingBeanDao().queryBuilder()
                .where(OrderingBeanDao.Properties.Id.eq(orderId)).list();
        if (list != null && list.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    //Chat Msg--------------------------------------------------------------
    //插入聊天消息
    public void insertChatMsg(MsgHistoryBean bean) {
        if (bean != null) {
            MyApplication.getInstance().daoSession.getMsgHistoryBeanDao().insert(bean);
            Log.e("ChatActivity", "插入聊天消息");
        } else {
            Log.e("ChatActivity", "插入聊天消息失败");
        }
    }

    //查询聊天消息
    public List<MsgHistoryBean> queryChatMsg(long orderId) {
        List<MsgHistoryBean> list = MyApplication.getInstance().daoSession.getMsgHistoryBeanDao().queryBuilder()
                .where(MsgHistoryBeanDao.Properties.OrderId.eq(orderId)).list();
        if (list != null && list.size() > 0) {
            return list;
        } else {
            return null;
        }
    }

    /**
     * 查询重复聊天消息
     *
     * @return true 表示重复
     */
    public Boolean queryRepeatMessage(long orderId, String message, long sendTime) {
        // Counts a message as a repeat when the order id and the timestamp both match. The message
        // text plays no part in the query.
        List<MsgHistoryBean> list = MyApplication.getInstance().daoSession
                .getMsgHistoryBeanDao()
                .queryBuilder()
                .where(MsgHistoryBeanDao.Properties.OrderId.eq(orderId))
                .where(MsgHistoryBeanDao.Properties.Timestamp.eq(sendTime))
                .list();
        if (list != null && list.size() > 0) {
            Log.e("MyMqttService", "orderId=" + orderId);
            Log.e("MyMqttService", "sendTime=" + sendTime);
            return true;
        } else {
            //不重复
            return false;
        }
    }

    //查询聊天消息未读数量
    public int queryChatMsgUnReadNum(long orderId) {
        List<MsgHistoryBean> list = MyApplication.getInstance().daoSession.getMsgHistoryBeanDao().queryBuilder()
                .where(MsgHistoryBeanDao.Properties.OrderId.eq(orderId)).where(MsgHistoryBeanDao.Properties.UnReaded.eq(0)).list();
        if (list != null && list.size() > 0) {
            return list.size();
        } else {
            return 0;
        }
    }

    /**
     * Replaces the stored row by deleting the entity and inserting it again.
     */
    public void upChatMsg(MsgHistoryBean bean) {
        MyApplication.getInstance().daoSession.getMsgHistoryBeanDao().delete(bean);
        MyApplication.getInstance().daoSession.getMsgHistoryBeanDao().insert(bean);
    }

    //删除聊天信息
    public void deleteMsgHistory(long orderId) {
        try {
            // queryChatMsg returns null when the order has no messages. The size call then throws,
            // and the catch turns that into a no-op. Each message is deleted one at a time,
            // outside a transaction.
            List<MsgHistoryBean> list = queryChatMsg(orderId);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null) {
                    MyApplication.getInstance().daoSession.getMsgHistoryBeanDao().delete(list.get(i));
                }
            }
        } catch (Exception e) {
        }
    }

}
