/*
 * Maps UserHomeImageBean objects to rows of the USER_HOME_IMAGE_TABLE_BEAN SQLite table for
 * greenDAO's AbstractDao. createTable and dropTable manage the schema. bindValues copies an
 * entity's eleven fields into a prepared statement's 1-based parameters, and readKey and the
 * readEntity overloads read them back from a Cursor starting at a column offset. All of these rely
 * on one fixed column order, the ordinals in Properties, so the field with ordinal N is bind index
 * N+1 and cursor column offset+N. After an insert, updateKeyAfterInsert stores the new row id in
 * the entity, and from then on hasKey reports true for it.
 */
package com.velrivex.youyu.lib.data.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.velrivex.youyu.lib.data.table.UserHomeImageBean;

/**
 * DAO for table "USER_HOME_IMAGE_TABLE_BEAN" (greenDAO 3 generated form).
 */
public class UserHomeImageTableBeanDao extends AbstractDao<UserHomeImageBean, Long> {

    /**
     * The same quoted name is written into the CREATE and DROP statements below, so a rename has
     * to change all three places together.
     */
    public static final String TABLENAME = "USER_HOME_IMAGE_TABLE_BEAN";

    /**
     * Properties of entity UserHomeImageBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 carries the primary-key flag (the true argument) and maps the id field to the
         * _id column; for every property the ordinal is also its column position in the table.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Although the constant is called Key, it refers to the userId field and the USER_ID
         * column, which is an ordinary nullable text column and not the primary key.
         */
        public final static Property Key = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property NoveltyId = new Property(2, String.class, "noveltyId", false, "NOVELTY_ID");
        public final static Property PriType = new Property(3, String.class, "priType", false, "PRI_TYPE");
        public final static Property PriUserIds = new Property(4, String.class, "priUserIds", false, "PRI_USER_IDS");
        public final static Property PublishType = new Property(5, String.class, "publishType", false, "PUBLISH_TYPE");
        public final static Property PublishTime = new Property(6, String.class, "publishTime", false, "PUBLISH_TIME");
        public final static Property Remark = new Property(7, String.class, "remark", false, "REMARK");
        /**
         * Status and ImageNum are the only primitive int properties, matching the two NOT NULL
         * INTEGER columns; every other non-key column is nullable text.
         */
        public final static Property Status = new Property(8, int.class, "status", false, "STATUS");
        public final static Property ImageNum = new Property(9, int.class, "imageNum", false, "IMAGE_NUM");
        public final static Property ImageUrl = new Property(10, String.class, "imageUrl", false, "IMAGE_URL");
    }


    public UserHomeImageTableBeanDao(DaoConfig config) {
        super(config);
    }
    
    public UserHomeImageTableBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS
        // "USER_HOME_IMAGE_TABLE_BEAN" (...), so calling it when the table already exists does
        // nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here fixes ordinals 0 to 10, which the Properties, the bind indices and
        // the cursor offsets all share; moving one column without the others would shift every
        // field. AUTOINCREMENT on _id lets SQLite assign the key when none is bound.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_HOME_IMAGE_TABLE_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" TEXT ," + // 1: userId
                "\"NOVELTY_ID\" TEXT ," + // 2: noveltyId
                "\"PRI_TYPE\" TEXT ," + // 3: priType
                "\"PRI_USER_IDS\" TEXT ," + // 4: priUserIds
                "\"PUBLISH_TYPE\" TEXT ," + // 5: publishType
                "\"PUBLISH_TIME\" TEXT ," + // 6: publishTime
                "\"REMARK\" TEXT ," + // 7: remark
                "\"STATUS\" INTEGER NOT NULL ," + // 8: status
                "\"IMAGE_NUM\" INTEGER NOT NULL ," + // 9: imageNum
                "\"IMAGE_URL\" TEXT );"); // 10: imageUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes SQLite report an error
        // through execSQL.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_HOME_IMAGE_TABLE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserHomeImageBean entity) {
        // The statement can be reused for several entities, so old values are cleared first; any
        // parameter skipped below because its field is null is then left as SQL NULL and does not
        // keep the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indices are 1-based, one above the Properties ordinal, so id (ordinal 0) goes
            // to parameter 1. A null id leaves parameter 1 NULL, and SQLite then picks a new row
            // id on insert.
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String noveltyId = entity.getNoveltyId();
        if (noveltyId != null) {
            stmt.bindString(3, noveltyId);
        }
 
        String priType = entity.getPriType();
        if (priType != null) {
            stmt.bindString(4, priType);
        }
 
        String priUserIds = entity.getPriUserIds();
        if (priUserIds != null) {
            stmt.bindString(5, priUserIds);
        }
 
        String publishType = entity.getPublishType();
        if (publishType != null) {
            stmt.bindString(6, publishType);
        }
 
        String publishTime = entity.getPublishTime();
        if (publishTime != null) {
            stmt.bindString(7, publishTime);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(8, remark);
        }
 
        // Status and imageNum are primitives and so are always bound, which keeps their NOT NULL
        // columns satisfied; an unset field is stored as 0.
        stmt.bindLong(9, entity.getStatus());
 
        stmt.bindLong(10, entity.getImageNum());
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(11, imageUrl);
        }
    }

    /**
     * Binds the same values as the DatabaseStatement overload, but to Android's SQLiteStatement
     * directly; both overloads must keep identical indices.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UserHomeImageBean entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String noveltyId = entity.getNoveltyId();
        if (noveltyId != null) {
            stmt.bindString(3, noveltyId);
        }
 
        String priType = entity.getPriType();
        if (priType != null) {
            stmt.bindString(4, priType);
        }
 
        String priUserIds = entity.getPriUserIds();
        if (priUserIds != null) {
            stmt.bindString(5, priUserIds);
        }
 
        String publishType = entity.getPublishType();
        if (publishType != null) {
            stmt.bindString(6, publishType);
        }
 
        String publishTime = entity.getPublishTime();
        if (publishTime != null) {
            stmt.bindString(7, publishTime);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(8, remark);
        }
 
        stmt.bindLong(9, entity.getStatus());
 
        stmt.bindLong(10, entity.getImageNum());
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(11, imageUrl);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the key column is read. offset is where this entity's columns begin in the cursor
        // row, so with offset 3 the id comes from column 3, and a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public UserHomeImageBean readEntity(Cursor cursor, int offset) {
        // Builds a new entity from columns offset+0 to offset+10, passing them to the constructor
        // in ordinal order. SQL NULL becomes Java null for the object fields, while status and
        // imageNum are read with getInt and no null check because their columns are NOT NULL.
        UserHomeImageBean entity = new UserHomeImageBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // noveltyId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // priType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // priUserIds
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // publishType
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // publishTime
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // remark
            cursor.getInt(offset + 8), // status
            cursor.getInt(offset + 9), // imageNum
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // imageUrl
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, UserHomeImageBean entity, int offset) {
        // Refreshes an existing entity in place using the same column layout as the constructor
        // path, and overwrites every field, the id included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNoveltyId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPriType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPriUserIds(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPublishType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPublishTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRemark(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // No isNull check is made for these two ints because the table declares their columns NOT
        // NULL.
        entity.setStatus(cursor.getInt(offset + 8));
        entity.setImageNum(cursor.getInt(offset + 9));
        entity.setImageUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(UserHomeImageBean entity, long rowId) {
        // Copies the row id SQLite assigned into the entity. Because _id is an INTEGER PRIMARY
        // KEY, the row id and the key are the same value; for example, an insert that returns
        // rowId 7 leaves getId() returning 7.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(UserHomeImageBean entity) {
        // A null entity gives a null key here rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserHomeImageBean entity) {
        // Reports true once an id is present, for example after updateKeyAfterInsert;
        // AbstractDao's save uses this to choose between an update and an insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the DAO change entities it handles, such as writing the key back
        // after an insert and refreshing fields in place through the three-argument readEntity.
        return true;
    }
    
}
