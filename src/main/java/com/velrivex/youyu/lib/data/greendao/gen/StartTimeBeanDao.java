/*
 * Persists StartTimeBean objects in START_TIME_BEAN, a table that holds nothing but an
 * auto-incremented _id. greenDAO's AbstractDao drives all the work: bindValues fills insert and
 * update statements from the entity, and readEntity or readKey rebuild objects from cursor rows.
 * updateKeyAfterInsert records the generated id on the object after an insert. The key's
 * Properties ordinal 0, statement bind index 1 and cursor offset + 0 all point at the same column.
 */
package com.velrivex.youyu.lib.data.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.velrivex.youyu.lib.data.table.StartTimeBean;

/**
 * DAO for table "START_TIME_BEAN" (greenDAO 3 generated form).
 */
public class StartTimeBeanDao extends AbstractDao<StartTimeBean, Long> {

    /**
     * Has to agree with the table name quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "START_TIME_BEAN";

    /**
     * Properties of entity StartTimeBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }


    public StartTimeBeanDao(DaoConfig config) {
        super(config);
    }
    
    public StartTimeBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"START_TIME_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT );"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"START_TIME_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, StartTimeBean entity) {
        // Clearing first stops a reused statement from keeping the previous entity's id. When the
        // id is null nothing is bound, NULL is inserted, and SQLite picks the next rowid.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    /**
     * Same binding as the overload above, for the plain Android statement type; keep the two
     * identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, StartTimeBean entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from column offset, where offset is the first column of this table within
        // the cursor; NULL becomes a null Long.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public StartTimeBean readEntity(Cursor cursor, int offset) {
        StartTimeBean entity = new StartTimeBean(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, StartTimeBean entity, int offset) {
        // Fills an existing instance in place instead of creating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(StartTimeBean entity, long rowId) {
        // Stores the assigned rowid on the entity and returns it as the key for the base class.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(StartTimeBean entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(StartTimeBean entity) {
        // Requires a non-null entity; true once an id was set by hand or by updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
