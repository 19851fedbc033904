/*
 * Maps NewsListBean objects to the NEWS_LIST_BEAN table through greenDAO's AbstractDao, where the
 * only column is the auto-assigned Long row id. An insert binds the id or leaves it NULL for
 * SQLite to choose, and updateKeyAfterInsert copies the chosen id into the entity. Reading
 * rebuilds or refreshes an entity from that one column.
 */
package com.velrivex.youyu.lib.data.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.velrivex.youyu.lib.data.table.NewsListBean;

/**
 * DAO for table "NEWS_LIST_BEAN" (greenDAO 3 generated form).
 */
public class NewsListBeanDao extends AbstractDao<NewsListBean, Long> {

    public static final String TABLENAME = "NEWS_LIST_BEAN";

    /**
     * Properties of entity NewsListBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 sets the cursor position offset + 0 and bind index 1; the true flag makes
         * "_id" the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }


    public NewsListBeanDao(DaoConfig config) {
        super(config);
    }
    
    public NewsListBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With only the AUTOINCREMENT key as a column, a row carries nothing but its id.
        db.execSQL("CREATE TABLE " + constraint + "\"NEWS_LIST_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT );"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NEWS_LIST_BEAN\"";
        // With ifExists false the drop fails when the table is missing.
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NewsListBean entity) {
        // Clearing the reused statement makes a null id bind as NULL instead of a stale value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left unbound so SQLite assigns one on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NewsListBean entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public NewsListBean readEntity(Cursor cursor, int offset) {
        // The single constructor argument is the id, null when the column is NULL.
        NewsListBean entity = new NewsListBean(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, NewsListBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(NewsListBean entity, long rowId) {
        // Stores the inserted row id in the entity and returns it, so later updates and deletes
        // target that row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(NewsListBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NewsListBean entity) {
        // Requires a non-null entity; false means the entity has not been inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
