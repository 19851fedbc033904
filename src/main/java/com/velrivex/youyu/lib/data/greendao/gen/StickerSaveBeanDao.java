/*
 * Stores StickerSaveBean objects in STICKER_SAVE_BEAN: an auto-increment _id plus sticker id,
 * index, name, type, type name and URL columns. createTable defines the schema, and greenDAO's
 * AbstractDao does the rest. On insert or update it calls bindValues, on query readEntity or
 * readKey, and after an insert updateKeyAfterInsert. Each column's Properties ordinal, its
 * position in the CREATE statement and its cursor offset are the same number, and its bind index
 * is that number plus one. Adding or reordering a column means changing all of these places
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

import com.velrivex.youyu.lib.data.table.StickerSaveBean;

/**
 * DAO for table "STICKER_SAVE_BEAN" (greenDAO 3 generated form).
 */
public class StickerSaveBeanDao extends AbstractDao<StickerSaveBean, Long> {

    public static final String TABLENAME = "STICKER_SAVE_BEAN";

    /**
     * Properties of entity StickerSaveBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only the id property passes true as the primary-key flag. The class type tells the base
         * class how each value is held: Long and String may be null, while int is always present.
         */
        public final static Property idProperty = new Property(0, Long.class, "id", true, "_id");
        public final static Property stickerIdProperty = new Property(1, String.class, "stickerId", false, "STICKER_ID");
        public final static Property stickerIndexProperty = new Property(2, int.class, "stickerIndex", false, "STICKER_INDEX");
        public final static Property stickerNameProperty = new Property(3, String.class, "stickerName", false, "STICKER_NAME");
        public final static Property stickerTypeProperty = new Property(4, int.class, "stickerType", false, "STICKER_TYPE");
        public final static Property stickerTypeNameProperty = new Property(5, String.class, "stickerTypeName", false, "STICKER_TYPE_NAME");
        public final static Property stickerUrlProperty = new Property(6, String.class, "stickerUrl", false, "STICKER_URL");
    }


    public StickerSaveBeanDao(DaoConfig config) {
        super(config);
    }
    
    public StickerSaveBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Text columns accept NULL, while STICKER_INDEX and STICKER_TYPE are NOT NULL because they
        // back int fields that always carry a value.
        db.execSQL("CREATE TABLE " + constraint + "\"STICKER_SAVE_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"STICKER_ID\" TEXT ," + // 1: stickerId
                "\"STICKER_INDEX\" INTEGER NOT NULL ," + // 2: stickerIndex
                "\"STICKER_NAME\" TEXT ," + // 3: stickerName
                "\"STICKER_TYPE\" INTEGER NOT NULL ," + // 4: stickerType
                "\"STICKER_TYPE_NAME\" TEXT ," + // 5: stickerTypeName
                "\"STICKER_URL\" TEXT );"); // 6: stickerUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STICKER_SAVE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, StickerSaveBean entity) {
        // Clearing matters because null strings are skipped below. Without it, a reused statement
        // would keep the previous entity's stickerId, stickerName, stickerTypeName or stickerUrl
        // in that slot instead of writing NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String stickerId = entity.getStickerId();
        if (stickerId != null) {
            stmt.bindString(2, stickerId);
        }
 
        // int fields are bound unconditionally, matching their NOT NULL columns; bind index 3 is
        // ordinal 2 plus one.
        stmt.bindLong(3, entity.getStickerIndex());
 
        String stickerName = entity.getStickerName();
        if (stickerName != null) {
            stmt.bindString(4, stickerName);
        }
 
        stmt.bindLong(5, entity.getStickerType());
 
        String stickerTypeName = entity.getStickerTypeName();
        if (stickerTypeName != null) {
            stmt.bindString(6, stickerTypeName);
        }
 
        String stickerUrl = entity.getStickerUrl();
        if (stickerUrl != null) {
            // stickerUrl has ordinal 6, so it is bound at index 7, the last parameter.
            stmt.bindString(7, stickerUrl);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for the raw Android statement; any change to one must
     * be made in the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, StickerSaveBean entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String stickerId = entity.getStickerId();
        if (stickerId != null) {
            stmt.bindString(2, stickerId);
        }
 
        stmt.bindLong(3, entity.getStickerIndex());
 
        String stickerName = entity.getStickerName();
        if (stickerName != null) {
            stmt.bindString(4, stickerName);
        }
 
        stmt.bindLong(5, entity.getStickerType());
 
        String stickerTypeName = entity.getStickerTypeName();
        if (stickerTypeName != null) {
            stmt.bindString(6, stickerTypeName);
        }
 
        String stickerUrl = entity.getStickerUrl();
        if (stickerUrl != null) {
            stmt.bindString(7, stickerUrl);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at the first column of this table's block in the cursor, so offset shifts
        // it when other columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public StickerSaveBean readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order. For example, with offset 2 the
        // stickerIndex is read from cursor column 4 and stickerUrl from column 8. Only the
        // nullable text columns and the id are checked with isNull.
        StickerSaveBean entity = new StickerSaveBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // stickerId
            cursor.getInt(offset + 2), // stickerIndex
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // stickerName
            cursor.getInt(offset + 4), // stickerType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // stickerTypeName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // stickerUrl
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, StickerSaveBean entity, int offset) {
        // Overwrites every field of an existing instance from the row, reading the same columns in
        // the same order as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStickerId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStickerIndex(cursor.getInt(offset + 2));
        entity.setStickerName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStickerType(cursor.getInt(offset + 4));
        entity.setStickerTypeName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStickerUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(StickerSaveBean entity, long rowId) {
        // Puts the SQLite rowid on the entity so that later update or delete calls address the new
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(StickerSaveBean entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(StickerSaveBean entity) {
        // Needs a non-null entity; false means the row has not been inserted yet or the id was
        // cleared.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
