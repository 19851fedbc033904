/*
 * Maps BannerDataBean objects to and from rows of BANNER_DATA_BEAN for greenDAO. Properties gives
 * each column's ordinal and name, and createTable and dropTable manage the table. bindValues fills
 * insert and update statements, and readKey and readEntity build objects from a cursor. Every part
 * uses the same order: property ordinal n is bind index n + 1 and cursor column offset + n, so
 * adding or moving a column means changing all of them together. The row id is the key, and SQLite
 * assigns it on insert when it is null.
 */
package com.velrivex.youyu.lib.data.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.velrivex.youyu.lib.data.table.BannerDataBean;

/**
 * DAO for table "BANNER_DATA_BEAN" (greenDAO 3 generated form).
 */
public class BannerDataBeanDao extends AbstractDao<BannerDataBean, Long> {

    public static final String TABLENAME = "BANNER_DATA_BEAN";

    /**
     * Properties of entity BannerDataBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is _id, and the true flag marks it as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Content = new Property(1, String.class, "content", false, "CONTENT");
        /**
         * Stored as BANNER_INDEX rather than INDEX, which is an SQL keyword.
         */
        public final static Property Index = new Property(2, String.class, "index", false, "BANNER_INDEX");
        public final static Property ImageUrl = new Property(3, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property LinkUrl = new Property(4, String.class, "linkUrl", false, "LINK_URL");
        public final static Property RouteJson = new Property(5, String.class, "routeJson", false, "ROUTE_JSON");
    }


    public BannerDataBeanDao(DaoConfig config) {
        super(config);
    }
    
    public BannerDataBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on an existing table does nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BANNER_DATA_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CONTENT\" TEXT ," + // 1: content
                "\"BANNER_INDEX\" TEXT ," + // 2: index
                "\"IMAGE_URL\" TEXT ," + // 3: imageUrl
                "\"LINK_URL\" TEXT ," + // 4: linkUrl
                "\"ROUTE_JSON\" TEXT );"); // 5: routeJson
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BANNER_DATA_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BannerDataBean entity) {
        // Cleared first because greenDAO reuses statements; a null field must stay NULL rather
        // than keep the value bound for an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes start at 1, so the column with ordinal 0 is bound at 1.
            stmt.bindLong(1, id);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }
 
        String index = entity.getIndex();
        if (index != null) {
            stmt.bindString(3, index);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(4, imageUrl);
        }
 
        String linkUrl = entity.getLinkUrl();
        if (linkUrl != null) {
            stmt.bindString(5, linkUrl);
        }
 
        String routeJson = entity.getRouteJson();
        if (routeJson != null) {
            stmt.bindString(6, routeJson);
        }
    }

    /**
     * The same binding for the platform statement type; keep it in step with the DatabaseStatement
     * version.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BannerDataBean entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }
 
        String index = entity.getIndex();
        if (index != null) {
            stmt.bindString(3, index);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(4, imageUrl);
        }
 
        String linkUrl = entity.getLinkUrl();
        if (linkUrl != null) {
            stmt.bindString(5, linkUrl);
        }
 
        String routeJson = entity.getRouteJson();
        if (routeJson != null) {
            stmt.bindString(6, routeJson);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns a null key when _id is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public BannerDataBean readEntity(Cursor cursor, int offset) {
        // offset lets these columns start partway into a cursor row; a NULL column becomes a null
        // field.
        BannerDataBean entity = new BannerDataBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // content
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // index
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // imageUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // linkUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // routeJson
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, BannerDataBean entity, int offset) {
        // Overwrites every field of an existing object, including fields that become null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIndex(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImageUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLinkUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRouteJson(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(BannerDataBean entity, long rowId) {
        // Copies the new row id from SQLite into the entity, so later updates and deletes find the
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(BannerDataBean entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BannerDataBean entity) {
        // An entity without an id has no key, so greenDAO inserts it rather than updating a row.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows greenDAO to update rows of this entity in place.
        return true;
    }
    
}
