/*
 * Maps CommentTableBean objects to rows of the COMMENT_TABLE_BEAN SQLite table through greenDAO's
 * AbstractDao, keyed by a Long row id. The Properties ordinals, the column order in createTable,
 * the 1-based bind indexes in both bindValues overloads and the cursor positions in readEntity all
 * describe one fifteen-column layout, so a column added or moved must change in all four places.
 * Writes pass through bindValues, then updateKeyAfterInsert copies the new row id back into the
 * entity. Reads pass through readKey and the two readEntity methods. createTable must have run
 * before any insert or query.
 */
package com.velrivex.youyu.lib.data.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.velrivex.youyu.lib.data.table.CommentTableBean;

/**
 * DAO for table "COMMENT_TABLE_BEAN" (greenDAO 3 generated form).
 */
public class CommentTableBeanDao extends AbstractDao<CommentTableBean, Long> {

    /**
     * createTable and dropTable spell this same name as literals rather than using the constant,
     * so a rename must touch all three.
     */
    public static final String TABLENAME = "COMMENT_TABLE_BEAN";

    /**
     * Properties of entity CommentTableBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the column's position in a cursor row and, plus one, its bind index; the
         * true flag marks it as the primary key, stored in the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The constant is named Key but refers to the freshId field and the FRESH_ID column, so
         * queries built with it filter on FRESH_ID.
         */
        public final static Property Key = new Property(1, String.class, "freshId", false, "FRESH_ID");
        /**
         * Likewise ItemKey refers to the otherId field and the OTHER_ID column.
         */
        public final static Property ItemKey = new Property(2, String.class, "otherId", false, "OTHER_ID");
        public final static Property UserId = new Property(3, String.class, "userId", false, "USER_ID");
        public final static Property NiceName = new Property(4, String.class, "niceName", false, "NICE_NAME");
        public final static Property Message = new Property(5, String.class, "message", false, "MESSAGE");
        public final static Property Time = new Property(6, String.class, "time", false, "TIME");
        public final static Property ReplyId = new Property(7, String.class, "replyId", false, "REPLY_ID");
        public final static Property ReplyUserId = new Property(8, String.class, "replyUserId", false, "REPLY_USER_ID");
        public final static Property RepUserNickName = new Property(9, String.class, "repUserNickName", false, "REP_USER_NICK_NAME");
        public final static Property ReplyContent = new Property(10, String.class, "replyContent", false, "REPLY_CONTENT");
        public final static Property HeadUrl = new Property(11, String.class, "headUrl", false, "HEAD_URL");
        public final static Property ReplyHeadUrl = new Property(12, String.class, "replyHeadUrl", false, "REPLY_HEAD_URL");
        /**
         * commentType and userType use int.class, so their columns are NOT NULL and both
         * bindValues overloads bind them with no null check.
         */
        public final static Property CommentType = new Property(13, int.class, "commentType", false, "COMMENT_TYPE");
        public final static Property UserType = new Property(14, int.class, "userType", false, "USER_TYPE");
    }


    public CommentTableBeanDao(DaoConfig config) {
        super(config);
    }
    
    public CommentTableBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement is CREATE TABLE IF NOT EXISTS and does nothing on an
        // existing table; with false, execSQL fails if the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is column 0 and USER_TYPE column 14, the positions readEntity reads at offset + 0
        // through offset + 14. AUTOINCREMENT on the INTEGER PRIMARY KEY lets SQLite assign a row
        // id when none is bound.
        db.execSQL("CREATE TABLE " + constraint + "\"COMMENT_TABLE_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FRESH_ID\" TEXT ," + // 1: freshId
                "\"OTHER_ID\" TEXT ," + // 2: otherId
                "\"USER_ID\" TEXT ," + // 3: userId
                "\"NICE_NAME\" TEXT ," + // 4: niceName
                "\"MESSAGE\" TEXT ," + // 5: message
                "\"TIME\" TEXT ," + // 6: time
                "\"REPLY_ID\" TEXT ," + // 7: replyId
                "\"REPLY_USER_ID\" TEXT ," + // 8: replyUserId
                "\"REP_USER_NICK_NAME\" TEXT ," + // 9: repUserNickName
                "\"REPLY_CONTENT\" TEXT ," + // 10: replyContent
                "\"HEAD_URL\" TEXT ," + // 11: headUrl
                "\"REPLY_HEAD_URL\" TEXT ," + // 12: replyHeadUrl
                "\"COMMENT_TYPE\" INTEGER NOT NULL ," + // 13: commentType
                "\"USER_TYPE\" INTEGER NOT NULL );"); // 14: userType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists true gives DROP TABLE IF EXISTS, which succeeds on a missing table; false makes
        // the drop fail in that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COMMENT_TABLE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CommentTableBean entity) {
        // The compiled statement is reused for every entity, so clearing first makes a field
        // skipped below as null bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so on insert SQLite picks the row id, which
        // updateKeyAfterInsert then stores in the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Each string is bound at its Property ordinal plus one, here freshId with ordinal 1 at
        // index 2; a null string is skipped and so stored as NULL.
        String freshId = entity.getFreshId();
        if (freshId != null) {
            stmt.bindString(2, freshId);
        }
 
        String otherId = entity.getOtherId();
        if (otherId != null) {
            stmt.bindString(3, otherId);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(4, userId);
        }
 
        String niceName = entity.getNiceName();
        if (niceName != null) {
            stmt.bindString(5, niceName);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(6, message);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(7, time);
        }
 
        String replyId = entity.getReplyId();
        if (replyId != null) {
            stmt.bindString(8, replyId);
        }
 
        String replyUserId = entity.getReplyUserId();
        if (replyUserId != null) {
            stmt.bindString(9, replyUserId);
        }
 
        String repUserNickName = entity.getRepUserNickName();
        if (repUserNickName != null) {
            stmt.bindString(10, repUserNickName);
        }
 
        String replyContent = entity.getReplyContent();
        if (replyContent != null) {
            stmt.bindString(11, replyContent);
        }
 
        String headUrl = entity.getHeadUrl();
        if (headUrl != null) {
            stmt.bindString(12, headUrl);
        }
 
        String replyHeadUrl = entity.getReplyHeadUrl();
        if (replyHeadUrl != null) {
            stmt.bindString(13, replyHeadUrl);
        }
 
        // The primitive ints cannot be null and are always bound: commentType, ordinal 13, at
        // index 14, and userType, ordinal 14, at index 15, the last parameter.
        stmt.bindLong(14, entity.getCommentType());
 
        stmt.bindLong(15, entity.getUserType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CommentTableBean entity) {
        // Same binding for a raw Android SQLiteStatement; indexes and null handling must stay
        // identical to the DatabaseStatement overload, or rows written through one path would
        // differ from the other.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String freshId = entity.getFreshId();
        if (freshId != null) {
            stmt.bindString(2, freshId);
        }
 
        String otherId = entity.getOtherId();
        if (otherId != null) {
            stmt.bindString(3, otherId);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(4, userId);
        }
 
        String niceName = entity.getNiceName();
        if (niceName != null) {
            stmt.bindString(5, niceName);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(6, message);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(7, time);
        }
 
        String replyId = entity.getReplyId();
        if (replyId != null) {
            stmt.bindString(8, replyId);
        }
 
        String replyUserId = entity.getReplyUserId();
        if (replyUserId != null) {
            stmt.bindString(9, replyUserId);
        }
 
        String repUserNickName = entity.getRepUserNickName();
        if (repUserNickName != null) {
            stmt.bindString(10, repUserNickName);
        }
 
        String replyContent = entity.getReplyContent();
        if (replyContent != null) {
            stmt.bindString(11, replyContent);
        }
 
        String headUrl = entity.getHeadUrl();
        if (headUrl != null) {
            stmt.bindString(12, headUrl);
        }
 
        String replyHeadUrl = entity.getReplyHeadUrl();
        if (replyHeadUrl != null) {
            stmt.bindString(13, replyHeadUrl);
        }
 
        stmt.bindLong(14, entity.getCommentType());
 
        stmt.bindLong(15, entity.getUserType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key at column offset + 0, checking isNull first so a NULL key comes back
        // as null rather than as a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public CommentTableBean readEntity(Cursor cursor, int offset) {
        // offset is the column where this entity's data starts, so the same row may carry other
        // columns before it. Arguments follow the entity constructor's parameter order, and only
        // the two NOT NULL int columns are read without an isNull check.
        CommentTableBean entity = new CommentTableBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // freshId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // otherId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // niceName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // message
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // time
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // replyId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // replyUserId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // repUserNickName
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // replyContent
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // headUrl
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // replyHeadUrl
            cursor.getInt(offset + 13), // commentType
            cursor.getInt(offset + 14) // userType
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, CommentTableBean entity, int offset) {
        // Overwrites every field of an existing object from the row, in the same column order as
        // the constructor path, so the caller's instance is refreshed rather than replaced.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFreshId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOtherId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNiceName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMessage(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setReplyId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setReplyUserId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setRepUserNickName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setReplyContent(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setHeadUrl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setReplyHeadUrl(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setCommentType(cursor.getInt(offset + 13));
        entity.setUserType(cursor.getInt(offset + 14));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(CommentTableBean entity, long rowId) {
        // Stores the row id assigned by the insert so hasKey turns true and later updates and
        // deletes address that row; the same id is returned as a Long.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(CommentTableBean entity) {
        // A null entity yields null instead of an exception; an entity not yet inserted also
        // yields null through getId.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CommentTableBean entity) {
        // Requires a non-null entity, unlike getKey; true means the entity already holds a row id.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Always true, declaring this entity type updateable to AbstractDao; the setter-based
        // readEntity above gives it a way to refresh an existing object.
        return true;
    }
    
}
