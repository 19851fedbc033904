/*
 * Persists TagMessageBean objects in TAG_MESSAGE_BEAN: an auto-increment _id, nullable tag message
 * text, an int tag number and a long add time. greenDAO's AbstractDao calls bindValues to write an
 * entity into insert and update statements, readEntity or readKey to read rows back from a cursor,
 * and updateKeyAfterInsert to store the new rowid on the object. Column ordinals in Properties
 * equal cursor offsets and the CREATE order, and bind indexes are one higher; all must change
 * together.
 */
package com.velrivex.youyu.lib.data.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.velrivex.youyu.lib.data.table.TagMessageBean;

/**
 * DAO for table "TAG_MESSAGE_BEAN" (greenDAO 3 generated form).
 */
public class TagMessageBeanDao extends AbstractDao<TagMessageBean, Long> {

    public static final String TABLENAME = "TAG_MESSAGE_BEAN";

    /**
     * Properties of entity TagMessageBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag true makes _id the entity key used by load, update
         * and delete.
         */
        public final static Property idProperty = new Property(0, Long.class, "id", true, "_id");
        public final static Property tagMessageProperty = new Property(1, String.class, "tagMessage", false, "TAG_MESSAGE");
        public final static Property tagNumProperty = new Property(2, int.class, "tagNum", false, "TAG_NUM");
        /**
         * Typed as primitive long, so this column never maps to null and is NOT NULL in the
         * schema.
         */
        public final static Property addTimeProperty = new Property(3, long.class, "addTime", false, "ADD_TIME");
    }


    public TagMessageBeanDao(DaoConfig config) {
        super(config);
    }
    
    public TagMessageBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TAG_NUM and ADD_TIME are NOT NULL because they back primitive fields; only TAG_MESSAGE
        // may hold NULL besides a not-yet-assigned id.
        db.execSQL("CREATE TABLE " + constraint + "\"TAG_MESSAGE_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TAG_MESSAGE\" TEXT ," + // 1: tagMessage
                "\"TAG_NUM\" INTEGER NOT NULL ," + // 2: tagNum
                "\"ADD_TIME\" INTEGER NOT NULL );"); // 3: addTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TAG_MESSAGE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TagMessageBean entity) {
        // Bindings persist on a reused statement, so they are cleared first. A null tagMessage is
        // skipped and stored as NULL rather than keeping the previous entity's text.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String tagMessage = entity.getTagMessage();
        if (tagMessage != null) {
            stmt.bindString(2, tagMessage);
        }
 
        stmt.bindLong(3, entity.getTagNum());
 
        // addTime is bound as a full 64-bit value, and readEntity reads it back with getLong, so
        // no range is lost.
        stmt.bindLong(4, entity.getAddTime());
    }

    /**
     * Same bindings as the DatabaseStatement version, for the raw Android statement; keep both in
     * step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TagMessageBean entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String tagMessage = entity.getTagMessage();
        if (tagMessage != null) {
            stmt.bindString(2, tagMessage);
        }
 
        stmt.bindLong(3, entity.getTagNum());
 
        stmt.bindLong(4, entity.getAddTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public TagMessageBean readEntity(Cursor cursor, int offset) {
        // For example, with offset 3 the tagNum comes from cursor column 5 and addTime from column
        // 6. Only id and tagMessage are guarded with isNull.
        TagMessageBean entity = new TagMessageBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // tagMessage
            cursor.getInt(offset + 2), // tagNum
            cursor.getLong(offset + 3) // addTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, TagMessageBean entity, int offset) {
        // Refreshes an existing instance from the row with the same column mapping as the
        // constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTagMessage(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTagNum(cursor.getInt(offset + 2));
        entity.setAddTime(cursor.getLong(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(TagMessageBean entity, long rowId) {
        // Copies the rowid assigned by SQLite into the entity so it can be updated or deleted by
        // key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(TagMessageBean entity) {
        // Tolerates a null entity by returning null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TagMessageBean entity) {
        // Dereferences entity, so callers must pass a non-null one.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
