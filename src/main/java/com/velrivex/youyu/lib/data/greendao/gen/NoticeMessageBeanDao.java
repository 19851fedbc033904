/*
 * Maps NoticeMessageBean objects to rows of the NOTICE_MESSAGE_BEAN table through greenDAO's
 * AbstractDao, keyed by a Long row id. Of the eighteen columns, TIME, ID_FLAG, USER_TYPE and
 * POINT_TYPE are primitive and NOT NULL and are always bound and read directly; the rest are
 * nullable TEXT. Property ordinals, createTable column order, bind indexes and cursor offsets
 * describe the same layout and must change together. After an insert, updateKeyAfterInsert writes
 * the assigned row id into the entity. Several Properties constants carry names that differ from
 * the fields they point at, so queries must be checked against the column each constant names.
 */
package com.velrivex.youyu.lib.data.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.velrivex.youyu.lib.data.table.NoticeMessageBean;

/**
 * DAO for table "NOTICE_MESSAGE_BEAN" (greenDAO 3 generated form).
 */
public class NoticeMessageBeanDao extends AbstractDao<NoticeMessageBean, Long> {

    /**
     * createTable and dropTable repeat this name as literals.
     */
    public static final String TABLENAME = "NOTICE_MESSAGE_BEAN";

    /**
     * Properties of entity NoticeMessageBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the "_id" primary key, read at offset + 0 and bound at index 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The constant SenderId refers to the userId field and the USER_ID column.
         */
        public final static Property SenderId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property UserYXId = new Property(2, String.class, "userYXId", false, "USER_YX_ID");
        public final static Property UserName = new Property(3, String.class, "userName", false, "USER_NAME");
        public final static Property HeadPath = new Property(4, String.class, "headPath", false, "HEAD_PATH");
        public final static Property FreshId = new Property(5, String.class, "freshId", false, "FRESH_ID");
        public final static Property FreshImagePath = new Property(6, String.class, "freshImagePath", false, "FRESH_IMAGE_PATH");
        public final static Property Type = new Property(7, String.class, "type", false, "TYPE");
        public final static Property Content = new Property(8, String.class, "content", false, "CONTENT");
        /**
         * The constant MsgId refers to the long time field and the TIME column, so ordering or
         * filtering on MsgId works on TIME values.
         */
        public final static Property MsgId = new Property(9, long.class, "time", false, "TIME");
        public final static Property ReadFlag = new Property(10, String.class, "readFlag", false, "READ_FLAG");
        /**
         * idFlag is a primitive long, so ID_FLAG is NOT NULL and always bound.
         */
        public final static Property IdFlag = new Property(11, long.class, "idFlag", false, "ID_FLAG");
        /**
         * The constant UserId refers to the receiveId field and the RECEIVE_ID column, not
         * USER_ID; filter on SenderId to reach USER_ID.
         */
        public final static Property UserId = new Property(12, String.class, "receiveId", false, "RECEIVE_ID");
        public final static Property FreshType = new Property(13, String.class, "freshType", false, "FRESH_TYPE");
        /**
         * userType and pointType are int.class, so their columns are NOT NULL and are bound and
         * read with no null check.
         */
        public final static Property UserType = new Property(14, int.class, "userType", false, "USER_TYPE");
        public final static Property PointType = new Property(15, int.class, "pointType", false, "POINT_TYPE");
        public final static Property ShipData = new Property(16, String.class, "shipData", false, "SHIP_DATA");
        public final static Property SpecialImage = new Property(17, String.class, "specialImage", false, "SPECIAL_IMAGE");
    }


    public NoticeMessageBeanDao(DaoConfig config) {
        super(config);
    }
    
    public NoticeMessageBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists true adds IF NOT EXISTS so a second call does nothing; false makes execSQL
        // fail when the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order must equal the ordinals: _id is 0 and SPECIAL_IMAGE is 17, so readEntity
        // reads offset + 0 through offset + 17. AUTOINCREMENT lets SQLite assign the id when none
        // is bound.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTICE_MESSAGE_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" TEXT ," + // 1: userId
                "\"USER_YX_ID\" TEXT ," + // 2: userYXId
                "\"USER_NAME\" TEXT ," + // 3: userName
                "\"HEAD_PATH\" TEXT ," + // 4: headPath
                "\"FRESH_ID\" TEXT ," + // 5: freshId
                "\"FRESH_IMAGE_PATH\" TEXT ," + // 6: freshImagePath
                "\"TYPE\" TEXT ," + // 7: type
                "\"CONTENT\" TEXT ," + // 8: content
                "\"TIME\" INTEGER NOT NULL ," + // 9: time
                "\"READ_FLAG\" TEXT ," + // 10: readFlag
                "\"ID_FLAG\" INTEGER NOT NULL ," + // 11: idFlag
                "\"RECEIVE_ID\" TEXT ," + // 12: receiveId
                "\"FRESH_TYPE\" TEXT ," + // 13: freshType
                "\"USER_TYPE\" INTEGER NOT NULL ," + // 14: userType
                "\"POINT_TYPE\" INTEGER NOT NULL ," + // 15: pointType
                "\"SHIP_DATA\" TEXT ," + // 16: shipData
                "\"SPECIAL_IMAGE\" TEXT );"); // 17: specialImage
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists false makes the drop fail when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTICE_MESSAGE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NoticeMessageBean entity) {
        // The statement is reused across entities, so clearing makes every nullable field skipped
        // below bind as NULL instead of a previous value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Left unbound when null, so SQLite assigns the row id on insert.
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            // userId, ordinal 1, binds at index 2 and so fills USER_ID, the column the SenderId
            // constant names.
            stmt.bindString(2, userId);
        }
 
        String userYXId = entity.getUserYXId();
        if (userYXId != null) {
            stmt.bindString(3, userYXId);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(4, userName);
        }
 
        String headPath = entity.getHeadPath();
        if (headPath != null) {
            stmt.bindString(5, headPath);
        }
 
        String freshId = entity.getFreshId();
        if (freshId != null) {
            stmt.bindString(6, freshId);
        }
 
        String freshImagePath = entity.getFreshImagePath();
        if (freshImagePath != null) {
            stmt.bindString(7, freshImagePath);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(8, type);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(9, content);
        }
 
        // time is a primitive long, bound unconditionally: ordinal 9 gives index 10.
        stmt.bindLong(10, entity.getTime());
 
        String readFlag = entity.getReadFlag();
        if (readFlag != null) {
            stmt.bindString(11, readFlag);
        }
 
        // idFlag, ordinal 11, binds at index 12 with no null check.
        stmt.bindLong(12, entity.getIdFlag());
 
        String receiveId = entity.getReceiveId();
        if (receiveId != null) {
            // receiveId, ordinal 12, fills RECEIVE_ID at index 13, the column the UserId constant
            // names.
            stmt.bindString(13, receiveId);
        }
 
        String freshType = entity.getFreshType();
        if (freshType != null) {
            stmt.bindString(14, freshType);
        }
 
        // userType at index 15 and pointType at index 16 are ints and always bound.
        stmt.bindLong(15, entity.getUserType());
 
        stmt.bindLong(16, entity.getPointType());
 
        String shipData = entity.getShipData();
        if (shipData != null) {
            stmt.bindString(17, shipData);
        }
 
        String specialImage = entity.getSpecialImage();
        if (specialImage != null) {
            // specialImage, ordinal 17, takes index 18, the last parameter; a new column would
            // take index 19.
            stmt.bindString(18, specialImage);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NoticeMessageBean entity) {
        // Repeats the DatabaseStatement binding for a raw Android SQLiteStatement; both overloads
        // must keep the same indexes and null checks.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String userYXId = entity.getUserYXId();
        if (userYXId != null) {
            stmt.bindString(3, userYXId);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(4, userName);
        }
 
        String headPath = entity.getHeadPath();
        if (headPath != null) {
            stmt.bindString(5, headPath);
        }
 
        String freshId = entity.getFreshId();
        if (freshId != null) {
            stmt.bindString(6, freshId);
        }
 
        String freshImagePath = entity.getFreshImagePath();
        if (freshImagePath != null) {
            stmt.bindString(7, freshImagePath);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(8, type);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(9, content);
        }
 
        stmt.bindLong(10, entity.getTime());
 
        String readFlag = entity.getReadFlag();
        if (readFlag != null) {
            stmt.bindString(11, readFlag);
        }
 
        stmt.bindLong(12, entity.getIdFlag());
 
        String receiveId = entity.getReceiveId();
        if (receiveId != null) {
            stmt.bindString(13, receiveId);
        }
 
        String freshType = entity.getFreshType();
        if (freshType != null) {
            stmt.bindString(14, freshType);
        }
 
        stmt.bindLong(15, entity.getUserType());
 
        stmt.bindLong(16, entity.getPointType());
 
        String shipData = entity.getShipData();
        if (shipData != null) {
            stmt.bindString(17, shipData);
        }
 
        String specialImage = entity.getSpecialImage();
        if (specialImage != null) {
            stmt.bindString(18, specialImage);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key at offset + 0, giving null for a NULL column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public NoticeMessageBean readEntity(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the row. Arguments follow the
        // NoticeMessageBean constructor's order; the four NOT NULL columns at offsets 9, 11, 14
        // and 15 are read directly with getLong or getInt, all others become null when NULL.
        NoticeMessageBean entity = new NoticeMessageBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userYXId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // headPath
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // freshId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // freshImagePath
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // type
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // content
            cursor.getLong(offset + 9), // time
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // readFlag
            cursor.getLong(offset + 11), // idFlag
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // receiveId
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // freshType
            cursor.getInt(offset + 14), // userType
            cursor.getInt(offset + 15), // pointType
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // shipData
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17) // specialImage
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, NoticeMessageBean entity, int offset) {
        // Refreshes an existing object through its setters in column order, so the caller keeps
        // the same instance.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserYXId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setHeadPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFreshId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFreshImagePath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setContent(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // time and idFlag are read with getLong without an isNull check, matching their NOT NULL
        // columns.
        entity.setTime(cursor.getLong(offset + 9));
        entity.setReadFlag(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIdFlag(cursor.getLong(offset + 11));
        // RECEIVE_ID at offset + 12 goes to setReceiveId, while USER_ID at offset + 1 went to
        // setUserId.
        entity.setReceiveId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setFreshType(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setUserType(cursor.getInt(offset + 14));
        entity.setPointType(cursor.getInt(offset + 15));
        entity.setShipData(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setSpecialImage(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(NoticeMessageBean entity, long rowId) {
        // Stores the row id chosen by the insert and returns it, so hasKey becomes true and later
        // updates and deletes reach this row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(NoticeMessageBean entity) {
        // Returns null for a null entity and for an entity that has no id yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NoticeMessageBean entity) {
        // Requires a non-null entity; true means the entity already has a row id.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Always true, so the setter-based readEntity overload can refresh existing
        // NoticeMessageBean objects.
        return true;
    }
    
}
