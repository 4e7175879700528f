/*
 * Sets up one greenDAO session that owns a DAO for each of four entities: orders, chat history,
 * local system messages and location records. The constructor clones each shared DaoConfig from
 * the given map, gives the copy an identity scope of the requested type, builds the DAO on it and
 * registers the DAO under its entity class. The getters hand out these fixed DAOs. clear() empties
 * the four identity scopes without touching the database.
 */
package com.draratra.driver95128.green_dao;

import com.draratra.driver95128.beans.OrderingBean;
import com.draratra.driver95128.chat_messages.chat_beans.MsgHistoryBean;
import com.draratra.driver95128.services.LocalSystemMsg;
import com.draratra.driver95128.services.LocateRecords;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Master of all DAOs for all entities. Holds DAO objects and depends on their scope.
 * Makes using DAOs a breeze without manually instantiating them yourself. Also makes entities database-aware (active entities; see wiki documentation for details).
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * These are per-session copies of the configs, so identity scopes are not shared with other
     * sessions.
     */
    private final DaoConfig orderingBeanDaoConfig;
    private final DaoConfig msgHistoryBeanDaoConfig;
    private final DaoConfig localSystemMsgDaoConfig;
    private final DaoConfig locateRecordsDaoConfig;

    private final OrderingBeanDao orderingBeanDao;
    private final MsgHistoryBeanDao msgHistoryBeanDao;
    private final LocalSystemMsgDao localSystemMsgDao;
    private final LocateRecordsDao locateRecordsDao;

    /**
     * The map must hold a config for each of the four DAO classes. Otherwise get returns null and
     * the clone call throws.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope keeps the scope on this session's copy rather than on
        // the shared config in the map.
        orderingBeanDaoConfig = daoConfigMap.get(OrderingBeanDao.class).clone();
        orderingBeanDaoConfig.initIdentityScope(type);

        msgHistoryBeanDaoConfig = daoConfigMap.get(MsgHistoryBeanDao.class).clone();
        msgHistoryBeanDaoConfig.initIdentityScope(type);

        localSystemMsgDaoConfig = daoConfigMap.get(LocalSystemMsgDao.class).clone();
        localSystemMsgDaoConfig.initIdentityScope(type);

        locateRecordsDaoConfig = daoConfigMap.get(LocateRecordsDao.class).clone();
        locateRecordsDaoConfig.initIdentityScope(type);

        orderingBeanDao = new OrderingBeanDao(orderingBeanDaoConfig, this);
        msgHistoryBeanDao = new MsgHistoryBeanDao(msgHistoryBeanDaoConfig, this);
        localSystemMsgDao = new LocalSystemMsgDao(localSystemMsgDaoConfig, this);
        locateRecordsDao = new LocateRecordsDao(locateRecordsDaoConfig, this);

        // Registration lets the base session's generic entity operations find the DAO by entity
        // class.
        registerDao(OrderingBean.class, orderingBeanDao);
        registerDao(MsgHistoryBean.class, msgHistoryBeanDao);
        registerDao(LocalSystemMsg.class, localSystemMsgDao);
        registerDao(LocateRecords.class, locateRecordsDao);
    }
    
    /**
     * Drops the cached entity instances of all four DAOs. Later loads read fresh objects from the
     * database.
     */
    public void clear() {
        orderingBeanDaoConfig.clearIdentityScope();
        msgHistoryBeanDaoConfig.clearIdentityScope();
        localSystemMsgDaoConfig.clearIdentityScope();
        locateRecordsDaoConfig.clearIdentityScope();
    }

    public OrderingBeanDao getOrderingBeanDao() {
        return orderingBeanDao;
    }

    public MsgHistoryBeanDao getMsgHistoryBeanDao() {
        return msgHistoryBeanDao;
    }

    public LocalSystemMsgDao getLocalSystemMsgDao() {
        return localSystemMsgDao;
    }

    public LocateRecordsDao getLocateRecordsDao() {
        return locateRecordsDao;
    }

}
