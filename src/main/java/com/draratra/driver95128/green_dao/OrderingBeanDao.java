/*
 * Maps OrderingBean objects to rows of the ORDERING_BEAN SQLite table through greenDAO's
 * AbstractDao base class. createTable and dropTable manage the schema. bindValues copies an
 * entity's fields into statement parameters 1 to 42, and the two readEntity methods copy cursor
 * columns offset+0 to offset+41 back into an entity. All of these rely on one shared column order:
 * the Properties ordinal, the CREATE TABLE column position, the bind index (ordinal + 1) and the
 * cursor offset (ordinal). The envelope field is the only one that is not stored directly; it goes
 * through envelopeConverter as TEXT in both directions.
 */
package com.draratra.driver95128.green_dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.draratra.driver95128.beans.OrderingBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ORDERING_BEAN".
*/
public class OrderingBeanDao extends AbstractDao<OrderingBean, Long> {

    /**
     * The same table name also appears as quoted literals inside createTable and dropTable rather
     * than through this constant, so renaming the table means changing all three places.
     */
    public static final String TABLENAME = "ORDERING_BEAN";

    /**
     * Properties of entity OrderingBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, mapped to the "_id" column. Its type is primitive long, so
         * the key can never be null on the entity side.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        /**
         * Ordinals here must match the column order in createTable and the offsets in readEntity.
         * This one is bound at parameter index 2 and read at offset + 1.
         */
        public final static Property Order_num = new Property(1, String.class, "order_num", false, "ORDER_NUM");
        public final static Property City = new Property(2, int.class, "city", false, "CITY");
        /**
         * Unlike most numeric columns, which are int, this one is long. It is read back with
         * getLong so values beyond the int range survive.
         */
        public final static Property Order_time = new Property(3, long.class, "order_time", false, "ORDER_TIME");
        public final static Property Service_type = new Property(4, int.class, "service_type", false, "SERVICE_TYPE");
        public final static Property Publish_type = new Property(5, int.class, "publish_type", false, "PUBLISH_TYPE");
        public final static Property Take_id = new Property(6, int.class, "take_id", false, "TAKE_ID");
        public final static Property State = new Property(7, int.class, "state", false, "STATE");
        public final static Property Passenger_id = new Property(8, int.class, "passenger_id", false, "PASSENGER_ID");
        public final static Property Passenger_tid = new Property(9, String.class, "passenger_tid", false, "PASSENGER_TID");
        public final static Property Passenger_note = new Property(10, String.class, "passenger_note", false, "PASSENGER_NOTE");
        public final static Property Dep_name = new Property(11, String.class, "dep_name", false, "DEP_NAME");
        /**
         * The two coordinate pairs are the only double-typed properties, stored as REAL NOT NULL
         * and bound with bindDouble.
         */
        public final static Property Dep_longitude = new Property(12, double.class, "dep_longitude", false, "DEP_LONGITUDE");
        public final static Property Dep_latitude = new Property(13, double.class, "dep_latitude", false, "DEP_LATITUDE");
        public final static Property Destination = new Property(14, String.class, "destination", false, "DESTINATION");
        public final static Property Dest_longitude = new Property(15, double.class, "dest_longitude", false, "DEST_LONGITUDE");
        public final static Property Dest_latitude = new Property(16, double.class, "dest_latitude", false, "DEST_LATITUDE");
        public final static Property Distance = new Property(17, int.class, "distance", false, "DISTANCE");
        public final static Property Num = new Property(18, int.class, "num", false, "NUM");
        public final static Property Gratuity = new Property(19, int.class, "gratuity", false, "GRATUITY");
        public final static Property Sys_gratuity = new Property(20, int.class, "sys_gratuity", false, "SYS_GRATUITY");
        public final static Property Send_time = new Property(21, int.class, "send_time", false, "SEND_TIME");
        public final static Property Note_num = new Property(22, int.class, "note_num", false, "NOTE_NUM");
        public final static Property State_str = new Property(23, String.class, "state_str", false, "STATE_STR");
        public final static Property Shorthand = new Property(24, String.class, "shorthand", false, "SHORTHAND");
        public final static Property Estimate = new Property(25, int.class, "estimate", false, "ESTIMATE");
        public final static Property Has_svip = new Property(26, int.class, "has_svip", false, "HAS_SVIP");
        public final static Property Is_cash = new Property(27, int.class, "is_cash", false, "IS_CASH");
        public final static Property Arrive_time = new Property(28, int.class, "arrive_time", false, "ARRIVE_TIME");
        public final static Property Voice = new Property(29, String.class, "voice", false, "VOICE");
        public final static Property ReceiptOrder = new Property(30, int.class, "receiptOrder", false, "RECEIPT_ORDER");
        public final static Property ChangeWay = new Property(31, int.class, "changeWay", false, "CHANGE_WAY");
        public final static Property MsgType = new Property(32, String.class, "msgType", false, "MSG_TYPE");

        /**
         * Ordinals continue without a gap from MSG_TYPE at 32. The blank line above does not shift
         * any index, so this is bound at 34 and read at offset + 33.
         */
        public final static Property InsertTime = new Property(33, long.class, "insertTime", false, "INSERT_TIME");
        public final static Property IsPlayed = new Property(34, int.class, "isPlayed", false, "IS_PLAYED");
        public final static Property IsFictitious = new Property(35, int.class, "isFictitious", false, "IS_FICTITIOUS");
        public final static Property Strategy = new Property(36, int.class, "strategy", false, "STRATEGY");
        public final static Property Avoid_charges = new Property(37, int.class, "avoid_charges", false, "AVOID_CHARGES");
        public final static Property No_high_speed = new Property(38, int.class, "no_high_speed", false, "NO_HIGH_SPEED");
        public final static Property Evade_congestion = new Property(39, int.class, "evade_congestion", false, "EVADE_CONGESTION");
        public final static Property Priority_high_speed = new Property(40, int.class, "priority_high_speed", false, "PRIORITY_HIGH_SPEED");
        /**
         * Declared as String because the column holds text, while the entity holds an
         * OrderingBean.EnvelopeBean; the conversion happens in bindValues and readEntity through
         * envelopeConverter.
         */
        public final static Property Envelope = new Property(41, String.class, "envelope", false, "ENVELOPE");

    }

    /**
     * A single EnvelopeBean instance is used only as a converter: convertToDatabaseValue turns an
     * entity's envelope into the TEXT value, and convertToEntityProperty turns stored text back
     * into an EnvelopeBean. Both bindValues overloads and both readEntity methods use this same
     * instance.
     */
    private final OrderingBean.EnvelopeBean envelopeConverter = new OrderingBean.EnvelopeBean();

    /**
     * Builds the DAO from the table configuration alone, with no session attached.
     */
    public OrderingBeanDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the one-argument form but also attaches the DaoSession that owns this DAO.
     */
    public OrderingBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement begins "CREATE TABLE IF NOT EXISTS \"ORDERING_BEAN\"
        // (", so calling it on an existing table is a no-op. With false it begins "CREATE TABLE
        // \"ORDERING_BEAN\" (" and fails if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every primitive property gets a NOT NULL column, while String properties and ENVELOPE
        // are nullable TEXT. This is why bindValues and readEntity null-check only the text
        // columns.
        db.execSQL("CREATE TABLE " + constraint + "\"ORDERING_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"ORDER_NUM\" TEXT," + // 1: order_num
                "\"CITY\" INTEGER NOT NULL ," + // 2: city
                "\"ORDER_TIME\" INTEGER NOT NULL ," + // 3: order_time
                "\"SERVICE_TYPE\" INTEGER NOT NULL ," + // 4: service_type
                "\"PUBLISH_TYPE\" INTEGER NOT NULL ," + // 5: publish_type
                "\"TAKE_ID\" INTEGER NOT NULL ," + // 6: take_id
                "\"STATE\" INTEGER NOT NULL ," + // 7: state
                "\"PASSENGER_ID\" INTEGER NOT NULL ," + // 8: passenger_id
                "\"PASSENGER_TID\" TEXT," + // 9: passenger_tid
                "\"PASSENGER_NOTE\" TEXT," + // 10: passenger_note
                "\"DEP_NAME\" TEXT," + // 11: dep_name
                "\"DEP_LONGITUDE\" REAL NOT NULL ," + // 12: dep_longitude
                "\"DEP_LATITUDE\" REAL NOT NULL ," + // 13: dep_latitude
                "\"DESTINATION\" TEXT," + // 14: destination
                "\"DEST_LONGITUDE\" REAL NOT NULL ," + // 15: dest_longitude
                "\"DEST_LATITUDE\" REAL NOT NULL ," + // 16: dest_latitude
                "\"DISTANCE\" INTEGER NOT NULL ," + // 17: distance
                "\"NUM\" INTEGER NOT NULL ," + // 18: num
                "\"GRATUITY\" INTEGER NOT NULL ," + // 19: gratuity
                "\"SYS_GRATUITY\" INTEGER NOT NULL ," + // 20: sys_gratuity
                "\"SEND_TIME\" INTEGER NOT NULL ," + // 21: send_time
                "\"NOTE_NUM\" INTEGER NOT NULL ," + // 22: note_num
                "\"STATE_STR\" TEXT," + // 23: state_str
                "\"SHORTHAND\" TEXT," + // 24: shorthand
                "\"ESTIMATE\" INTEGER NOT NULL ," + // 25: estimate
                "\"HAS_SVIP\" INTEGER NOT NULL ," + // 26: has_svip
                "\"IS_CASH\" INTEGER NOT NULL ," + // 27: is_cash
                "\"ARRIVE_TIME\" INTEGER NOT NULL ," + // 28: arrive_time
                "\"VOICE\" TEXT," + // 29: voice
                "\"RECEIPT_ORDER\" INTEGER NOT NULL ," + // 30: receiptOrder
                "\"CHANGE_WAY\" INTEGER NOT NULL ," + // 31: changeWay
                "\"MSG_TYPE\" TEXT," + // 32: msgType
                "\"INSERT_TIME\" INTEGER NOT NULL ," + // 33: insertTime
                "\"IS_PLAYED\" INTEGER NOT NULL ," + // 34: isPlayed
                "\"IS_FICTITIOUS\" INTEGER NOT NULL ," + // 35: isFictitious
                "\"STRATEGY\" INTEGER NOT NULL ," + // 36: strategy
                "\"AVOID_CHARGES\" INTEGER NOT NULL ," + // 37: avoid_charges
                "\"NO_HIGH_SPEED\" INTEGER NOT NULL ," + // 38: no_high_speed
                "\"EVADE_CONGESTION\" INTEGER NOT NULL ," + // 39: evade_congestion
                "\"PRIORITY_HIGH_SPEED\" INTEGER NOT NULL ," + // 40: priority_high_speed
                "\"ENVELOPE\" TEXT);"); // 41: envelope
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true this yields DROP TABLE IF EXISTS "ORDERING_BEAN", which is harmless
        // when the table is missing. With false, dropping a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ORDERING_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * Writes one entity into a greenDAO statement. Parameter i holds the property with ordinal i -
     * 1, so the insert or update SQL built by the base class must list columns in Properties
     * order.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, OrderingBean entity) {
        // The statement is reused between entities, and null text fields are skipped rather than
        // bound. Clearing first makes each skipped parameter NULL instead of leaving the previous
        // entity's value in place.
        stmt.clearBindings();
        // The id is always bound, even when it is 0, because a primitive long has no null state to
        // skip.
        stmt.bindLong(1, entity.getId());
 
        // The same pattern repeats for every String field: a null value is left unbound, so the
        // cleared parameter stores SQL NULL.
        String order_num = entity.getOrder_num();
        if (order_num != null) {
            stmt.bindString(2, order_num);
        }
        // Int fields are widened to long for binding. SQLite stores them as INTEGER, and
        // readEntity narrows them back with getInt.
        stmt.bindLong(3, entity.getCity());
        stmt.bindLong(4, entity.getOrder_time());
        stmt.bindLong(5, entity.getService_type());
        stmt.bindLong(6, entity.getPublish_type());
        stmt.bindLong(7, entity.getTake_id());
        stmt.bindLong(8, entity.getState());
        stmt.bindLong(9, entity.getPassenger_id());
 
        String passenger_tid = entity.getPassenger_tid();
        if (passenger_tid != null) {
            stmt.bindString(10, passenger_tid);
        }
 
        String passenger_note = entity.getPassenger_note();
        if (passenger_note != null) {
            stmt.bindString(11, passenger_note);
        }
 
        String dep_name = entity.getDep_name();
        if (dep_name != null) {
            stmt.bindString(12, dep_name);
        }
        // Departure coordinates go to parameters 13 and 14, matching ordinals 12 and 13 in
        // Properties.
        stmt.bindDouble(13, entity.getDep_longitude());
        stmt.bindDouble(14, entity.getDep_latitude());
 
        String destination = entity.getDestination();
        if (destination != null) {
            stmt.bindString(15, destination);
        }
        stmt.bindDouble(16, entity.getDest_longitude());
        stmt.bindDouble(17, entity.getDest_latitude());
        // From here on, parameters 18 to 23 are plain ints taken in ordinal order 17 to 22.
        // Reordering these lines without reordering the columns would write values into the wrong
        // fields.
        stmt.bindLong(18, entity.getDistance());
        stmt.bindLong(19, entity.getNum());
        stmt.bindLong(20, entity.getGratuity());
        stmt.bindLong(21, entity.getSys_gratuity());
        stmt.bindLong(22, entity.getSend_time());
        stmt.bindLong(23, entity.getNote_num());
 
        String state_str = entity.getState_str();
        if (state_str != null) {
            stmt.bindString(24, state_str);
        }
 
        String shorthand = entity.getShorthand();
        if (shorthand != null) {
            stmt.bindString(25, shorthand);
        }
        stmt.bindLong(26, entity.getEstimate());
        stmt.bindLong(27, entity.getHas_svip());
        stmt.bindLong(28, entity.getIs_cash());
        stmt.bindLong(29, entity.getArrive_time());
 
        String voice = entity.getVoice();
        if (voice != null) {
            stmt.bindString(30, voice);
        }
        stmt.bindLong(31, entity.getReceiptOrder());
        stmt.bindLong(32, entity.getChangeWay());
 
        String msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindString(33, msgType);
        }
        // insertTime is bound from a long, matching its getLong read at offset + 33.
        stmt.bindLong(34, entity.getInsertTime());
        stmt.bindLong(35, entity.getIsPlayed());
        stmt.bindLong(36, entity.getIsFictitious());
        stmt.bindLong(37, entity.getStrategy());
        stmt.bindLong(38, entity.getAvoid_charges());
        stmt.bindLong(39, entity.getNo_high_speed());
        stmt.bindLong(40, entity.getEvade_congestion());
        stmt.bindLong(41, entity.getPriority_high_speed());
 
        // A null envelope is skipped like the String fields. A non-null one is turned into text by
        // the shared converter before binding to the last parameter, 42.
        OrderingBean.EnvelopeBean envelope = entity.getEnvelope();
        if (envelope != null) {
            stmt.bindString(42, envelopeConverter.convertToDatabaseValue(envelope));
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, but for Android's SQLiteStatement. Both must
     * be kept identical, field by field, or rows would differ depending on which statement type
     * the base class uses.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, OrderingBean entity) {
        // Clearing is needed here for the same reason as in the other overload: skipped nulls
        // would otherwise keep a stale binding.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String order_num = entity.getOrder_num();
        if (order_num != null) {
            stmt.bindString(2, order_num);
        }
        stmt.bindLong(3, entity.getCity());
        stmt.bindLong(4, entity.getOrder_time());
        stmt.bindLong(5, entity.getService_type());
        stmt.bindLong(6, entity.getPublish_type());
        stmt.bindLong(7, entity.getTake_id());
        stmt.bindLong(8, entity.getState());
        stmt.bindLong(9, entity.getPassenger_id());
 
        String passenger_tid = entity.getPassenger_tid();
        if (passenger_tid != null) {
            stmt.bindString(10, passenger_tid);
        }
 
        String passenger_note = entity.getPassenger_note();
        if (passenger_note != null) {
            stmt.bindString(11, passenger_note);
        }
 
        String dep_name = entity.getDep_name();
        if (dep_name != null) {
            stmt.bindString(12, dep_name);
        }
        stmt.bindDouble(13, entity.getDep_longitude());
        stmt.bindDouble(14, entity.getDep_latitude());
 
        String destination = entity.getDestination();
        if (destination != null) {
            stmt.bindString(15, destination);
        }
        stmt.bindDouble(16, entity.getDest_longitude());
        stmt.bindDouble(17, entity.getDest_latitude());
        stmt.bindLong(18, entity.getDistance());
        stmt.bindLong(19, entity.getNum());
        stmt.bindLong(20, entity.getGratuity());
        stmt.bindLong(21, entity.getSys_gratuity());
        stmt.bindLong(22, entity.getSend_time());
        stmt.bindLong(23, entity.getNote_num());
 
        String state_str = entity.getState_str();
        if (state_str != null) {
            stmt.bindString(24, state_str);
        }
 
        String shorthand = entity.getShorthand();
        if (shorthand != null) {
            stmt.bindString(25, shorthand);
        }
        stmt.bindLong(26, entity.getEstimate());
        stmt.bindLong(27, entity.getHas_svip());
        stmt.bindLong(28, entity.getIs_cash());
        stmt.bindLong(29, entity.getArrive_time());
 
        String voice = entity.getVoice();
        if (voice != null) {
            stmt.bindString(30, voice);
        }
        stmt.bindLong(31, entity.getReceiptOrder());
        stmt.bindLong(32, entity.getChangeWay());
 
        String msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindString(33, msgType);
        }
        stmt.bindLong(34, entity.getInsertTime());
        stmt.bindLong(35, entity.getIsPlayed());
        stmt.bindLong(36, entity.getIsFictitious());
        stmt.bindLong(37, entity.getStrategy());
        stmt.bindLong(38, entity.getAvoid_charges());
        stmt.bindLong(39, entity.getNo_high_speed());
        stmt.bindLong(40, entity.getEvade_congestion());
        stmt.bindLong(41, entity.getPriority_high_speed());
 
        // Envelope handling matches the other overload: skip when null, otherwise store the
        // converter's text at parameter 42.
        OrderingBean.EnvelopeBean envelope = entity.getEnvelope();
        if (envelope != null) {
            stmt.bindString(42, envelopeConverter.convertToDatabaseValue(envelope));
        }
    }

    /**
     * The key is the first column of the entity's block in the cursor, so it is read at offset + 0
     * with no null check.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new entity by passing every column to the OrderingBean constructor in ordinal
     * order. offset is the cursor column where this entity's block starts; with offset 5, for
     * example, id is read from column 5 and envelope from column 46.
     */
    @Override
    public OrderingBean readEntity(Cursor cursor, int offset) {
        // Only text columns are checked with isNull and turned into Java null. Numeric columns are
        // declared NOT NULL, so they are read directly.
        OrderingBean entity = new OrderingBean( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // order_num
            cursor.getInt(offset + 2), // city
            cursor.getLong(offset + 3), // order_time
            cursor.getInt(offset + 4), // service_type
            cursor.getInt(offset + 5), // publish_type
            cursor.getInt(offset + 6), // take_id
            cursor.getInt(offset + 7), // state
            cursor.getInt(offset + 8), // passenger_id
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // passenger_tid
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // passenger_note
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // dep_name
            cursor.getDouble(offset + 12), // dep_longitude
            cursor.getDouble(offset + 13), // dep_latitude
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // destination
            cursor.getDouble(offset + 15), // dest_longitude
            cursor.getDouble(offset + 16), // dest_latitude
            cursor.getInt(offset + 17), // distance
            cursor.getInt(offset + 18), // num
            cursor.getInt(offset + 19), // gratuity
            cursor.getInt(offset + 20), // sys_gratuity
            cursor.getInt(offset + 21), // send_time
            cursor.getInt(offset + 22), // note_num
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // state_str
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // shorthand
            cursor.getInt(offset + 25), // estimate
            cursor.getInt(offset + 26), // has_svip
            cursor.getInt(offset + 27), // is_cash
            cursor.getInt(offset + 28), // arrive_time
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // voice
            cursor.getInt(offset + 30), // receiptOrder
            cursor.getInt(offset + 31), // changeWay
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // msgType
            cursor.getLong(offset + 33), // insertTime
            cursor.getInt(offset + 34), // isPlayed
            cursor.getInt(offset + 35), // isFictitious
            cursor.getInt(offset + 36), // strategy
            cursor.getInt(offset + 37), // avoid_charges
            cursor.getInt(offset + 38), // no_high_speed
            cursor.getInt(offset + 39), // evade_congestion
            cursor.getInt(offset + 40), // priority_high_speed
            cursor.isNull(offset + 41) ? null : envelopeConverter.convertToEntityProperty(cursor.getString(offset + 41)) // envelope
        );
        // The returned entity holds the converted EnvelopeBean, not the raw stored text.
        return entity;
    }
     
    /**
     * Overwrites every field of an existing entity from the cursor instead of allocating a new
     * one. It reads the same offsets as the constructor-based version, so both must change
     * together.
     */
    @Override
    public void readEntity(Cursor cursor, OrderingBean entity, int offset) {
        // The id is overwritten as well, so after this call the entity carries whatever key the
        // cursor row holds.
        entity.setId(cursor.getLong(offset + 0));
        entity.setOrder_num(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCity(cursor.getInt(offset + 2));
        entity.setOrder_time(cursor.getLong(offset + 3));
        entity.setService_type(cursor.getInt(offset + 4));
        entity.setPublish_type(cursor.getInt(offset + 5));
        entity.setTake_id(cursor.getInt(offset + 6));
        entity.setState(cursor.getInt(offset + 7));
        entity.setPassenger_id(cursor.getInt(offset + 8));
        entity.setPassenger_tid(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPassenger_note(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDep_name(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDep_longitude(cursor.getDouble(offset + 12));
        entity.setDep_latitude(cursor.getDouble(offset + 13));
        entity.setDestination(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setDest_longitude(cursor.getDouble(offset + 15));
        entity.setDest_latitude(cursor.getDouble(offset + 16));
        entity.setDistance(cursor.getInt(offset + 17));
        entity.setNum(cursor.getInt(offset + 18));
        entity.setGratuity(cursor.getInt(offset + 19));
        entity.setSys_gratuity(cursor.getInt(offset + 20));
        entity.setSend_time(cursor.getInt(offset + 21));
        entity.setNote_num(cursor.getInt(offset + 22));
        entity.setState_str(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setShorthand(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setEstimate(cursor.getInt(offset + 25));
        entity.setHas_svip(cursor.getInt(offset + 26));
        entity.setIs_cash(cursor.getInt(offset + 27));
        entity.setArrive_time(cursor.getInt(offset + 28));
        entity.setVoice(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setReceiptOrder(cursor.getInt(offset + 30));
        entity.setChangeWay(cursor.getInt(offset + 31));
        entity.setMsgType(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        // Read with getLong to keep the full width that bindValues wrote with bindLong.
        entity.setInsertTime(cursor.getLong(offset + 33));
        entity.setIsPlayed(cursor.getInt(offset + 34));
        entity.setIsFictitious(cursor.getInt(offset + 35));
        entity.setStrategy(cursor.getInt(offset + 36));
        entity.setAvoid_charges(cursor.getInt(offset + 37));
        entity.setNo_high_speed(cursor.getInt(offset + 38));
        entity.setEvade_congestion(cursor.getInt(offset + 39));
        entity.setPriority_high_speed(cursor.getInt(offset + 40));
        // A NULL column clears the entity's envelope; otherwise the stored text is handed to the
        // shared converter to rebuild an EnvelopeBean.
        entity.setEnvelope(cursor.isNull(offset + 41) ? null : envelopeConverter.convertToEntityProperty(cursor.getString(offset + 41)));
     }
    
    /**
     * After an insert, the row id returned by SQLite is copied into the entity and also returned
     * as the key. For example, if rowId is 17, then getId() yields 17 from then on.
     */
    @Override
    protected final Long updateKeyAfterInsert(OrderingBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * A null entity yields a null key. Otherwise the primitive id is boxed into a Long.
     */
    @Override
    public Long getKey(OrderingBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Every call to this method throws, whatever the entity.
     */
    @Override
    public boolean hasKey(OrderingBean entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /**
     * Tells the AbstractDao base that entities of this type may be updated. This is consistent
     * with the in-place readEntity and the setters it calls.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
