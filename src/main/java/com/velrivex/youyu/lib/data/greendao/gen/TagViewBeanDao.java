/*
 * Stores TagViewBean objects in TAG_VIEW_BEAN. Each row has an auto-increment _id plus text ids
 * and messages, a picture index, x and y floats, direction, width, height, an image path and a
 * flag. greenDAO's AbstractDao calls bindValues for inserts and updates, readEntity or readKey for
 * cursor rows, and updateKeyAfterInsert to store the new rowid on the object. Each column's
 * Properties ordinal is also its CREATE position and cursor offset, and its bind index is one
 * higher. Several Properties constants are named differently from the fields they map to.
 */
package com.velrivex.youyu.lib.data.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.velrivex.youyu.lib.data.table.TagViewBean;

/**
 * DAO for table "TAG_VIEW_BEAN" (greenDAO 3 generated form).
 */
public class TagViewBeanDao extends AbstractDao<TagViewBean, Long> {

    public static final String TABLENAME = "TAG_VIEW_BEAN";

    /**
     * Properties of entity TagViewBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the primary-key flag true make _id the key for load, update and delete.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The constant Key maps the field freshId to column FRESH_ID, so queries on FRESH_ID go
         * through Properties.Key.
         */
        public final static Property Key = new Property(1, String.class, "freshId", false, "FRESH_ID");
        /**
         * Category maps the field noveltyBeanType and Index maps picIndex; look up columns by the
         * third and fifth arguments, not by the constant name.
         */
        public final static Property Category = new Property(2, String.class, "noveltyBeanType", false, "NOVELTY_BEAN_TYPE");
        public final static Property Index = new Property(3, int.class, "picIndex", false, "PIC_INDEX");
        public final static Property TabId = new Property(4, String.class, "tabId", false, "TAB_ID");
        public final static Property TabMessage = new Property(5, String.class, "tabMessage", false, "TAB_MESSAGE");
        /**
         * Java float fields stored in REAL columns; they are bound as double and read back with
         * getFloat.
         */
        public final static Property XFloat = new Property(6, float.class, "xFloat", false, "X_FLOAT");
        public final static Property YFloat = new Property(7, float.class, "yFloat", false, "Y_FLOAT");
        public final static Property Direction = new Property(8, int.class, "direction", false, "DIRECTION");
        public final static Property Width = new Property(9, int.class, "width", false, "WIDTH");
        public final static Property Height = new Property(10, int.class, "height", false, "HEIGHT");
        public final static Property ImagePath = new Property(11, String.class, "imagePath", false, "IMAGE_PATH");
        public final static Property TagViewFlag = new Property(12, int.class, "tagViewFlag", false, "TAG_VIEW_FLAG");
    }


    public TagViewBeanDao(DaoConfig config) {
        super(config);
    }
    
    public TagViewBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every primitive field has a NOT NULL column; the five text columns and the id are the
        // only nullable ones.
        db.execSQL("CREATE TABLE " + constraint + "\"TAG_VIEW_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FRESH_ID\" TEXT ," + // 1: freshId
                "\"NOVELTY_BEAN_TYPE\" TEXT ," + // 2: noveltyBeanType
                "\"PIC_INDEX\" INTEGER NOT NULL ," + // 3: picIndex
                "\"TAB_ID\" TEXT ," + // 4: tabId
                "\"TAB_MESSAGE\" TEXT ," + // 5: tabMessage
                "\"X_FLOAT\" REAL NOT NULL ," + // 6: xFloat
                "\"Y_FLOAT\" REAL NOT NULL ," + // 7: yFloat
                "\"DIRECTION\" INTEGER NOT NULL ," + // 8: direction
                "\"WIDTH\" INTEGER NOT NULL ," + // 9: width
                "\"HEIGHT\" INTEGER NOT NULL ," + // 10: height
                "\"IMAGE_PATH\" TEXT ," + // 11: imagePath
                "\"TAG_VIEW_FLAG\" INTEGER NOT NULL );"); // 12: tagViewFlag
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TAG_VIEW_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TagViewBean entity) {
        // Bindings persist on a reused statement. Since null strings are skipped below, clearing
        // first makes them go in as NULL rather than keeping the previous entity's values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String freshId = entity.getFreshId();
        if (freshId != null) {
            stmt.bindString(2, freshId);
        }
 
        String noveltyBeanType = entity.getNoveltyBeanType();
        if (noveltyBeanType != null) {
            stmt.bindString(3, noveltyBeanType);
        }
 
        stmt.bindLong(4, entity.getPicIndex());
 
        String tabId = entity.getTabId();
        if (tabId != null) {
            stmt.bindString(5, tabId);
        }
 
        String tabMessage = entity.getTabMessage();
        if (tabMessage != null) {
            stmt.bindString(6, tabMessage);
        }
 
        // The float is widened to double for the REAL column. For example, 0.1f is stored as
        // 0.10000000149011612, and getFloat in readEntity narrows it back to exactly 0.1f.
        stmt.bindDouble(7, entity.getXFloat());
 
        stmt.bindDouble(8, entity.getYFloat());
 
        stmt.bindLong(9, entity.getDirection());
 
        stmt.bindLong(10, entity.getWidth());
 
        stmt.bindLong(11, entity.getHeight());
 
        String imagePath = entity.getImagePath();
        if (imagePath != null) {
            stmt.bindString(12, imagePath);
        }
 
        // tagViewFlag has ordinal 12 and is therefore bound at index 13, the last parameter.
        stmt.bindLong(13, entity.getTagViewFlag());
    }

    /**
     * Identical bindings for the raw Android statement type; any change to the overload above must
     * be repeated here.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TagViewBean entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String freshId = entity.getFreshId();
        if (freshId != null) {
            stmt.bindString(2, freshId);
        }
 
        String noveltyBeanType = entity.getNoveltyBeanType();
        if (noveltyBeanType != null) {
            stmt.bindString(3, noveltyBeanType);
        }
 
        stmt.bindLong(4, entity.getPicIndex());
 
        String tabId = entity.getTabId();
        if (tabId != null) {
            stmt.bindString(5, tabId);
        }
 
        String tabMessage = entity.getTabMessage();
        if (tabMessage != null) {
            stmt.bindString(6, tabMessage);
        }
 
        stmt.bindDouble(7, entity.getXFloat());
 
        stmt.bindDouble(8, entity.getYFloat());
 
        stmt.bindLong(9, entity.getDirection());
 
        stmt.bindLong(10, entity.getWidth());
 
        stmt.bindLong(11, entity.getHeight());
 
        String imagePath = entity.getImagePath();
        if (imagePath != null) {
            stmt.bindString(12, imagePath);
        }
 
        stmt.bindLong(13, entity.getTagViewFlag());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks the start of this table's columns in the cursor, which lets rows from a
        // query with leading extra columns be read.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public TagViewBean readEntity(Cursor cursor, int offset) {
        // Thirteen arguments in constructor order. With offset 1, for example, xFloat comes from
        // cursor column 7 and tagViewFlag from column 13. Only the id and text columns are checked
        // with isNull.
        TagViewBean entity = new TagViewBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // freshId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // noveltyBeanType
            cursor.getInt(offset + 3), // picIndex
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // tabId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // tabMessage
            cursor.getFloat(offset + 6), // xFloat
            cursor.getFloat(offset + 7), // yFloat
            cursor.getInt(offset + 8), // direction
            cursor.getInt(offset + 9), // width
            cursor.getInt(offset + 10), // height
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // imagePath
            cursor.getInt(offset + 12) // tagViewFlag
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, TagViewBean entity, int offset) {
        // Rewrites all thirteen fields of an existing instance using the same offsets as the
        // constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFreshId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNoveltyBeanType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPicIndex(cursor.getInt(offset + 3));
        entity.setTabId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTabMessage(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setXFloat(cursor.getFloat(offset + 6));
        entity.setYFloat(cursor.getFloat(offset + 7));
        entity.setDirection(cursor.getInt(offset + 8));
        entity.setWidth(cursor.getInt(offset + 9));
        entity.setHeight(cursor.getInt(offset + 10));
        entity.setImagePath(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTagViewFlag(cursor.getInt(offset + 12));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(TagViewBean entity, long rowId) {
        // Saves the rowid SQLite assigned on the entity, so later calls that act by key address
        // the inserted row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(TagViewBean entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TagViewBean entity) {
        // Needs a non-null entity; false means no id has been set or assigned yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Always true; the setters let the base class write values into an existing instance, as
        // the three-argument readEntity and updateKeyAfterInsert do.
        return true;
    }
    
}
