/*
 * Maps LoginBean objects to rows of the LOGIN_BEAN table through greenDAO's AbstractDao, keyed by
 * a Long row id. All six data columns are TEXT and nullable, so every field is bound only when
 * non-null and read back as null for a NULL column. The Property ordinals, the createTable column
 * order, the 1-based bind indexes and the cursor offsets must stay in step. After an insert,
 * updateKeyAfterInsert puts the assigned row id into the entity.
 */
package com.velrivex.youyu.lib.data.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.velrivex.youyu.lib.data.table.LoginBean;

/**
 * DAO for table "LOGIN_BEAN" (greenDAO 3 generated form).
 */
public class LoginBeanDao extends AbstractDao<LoginBean, Long> {

    /**
     * createTable and dropTable use the same name as literals, so a rename must change them too.
     */
    public static final String TABLENAME = "LOGIN_BEAN";

    /**
     * Properties of entity LoginBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        /**
         * The property is named accessToken, but the bind and read code reaches it through
         * getAccess_token and setAccess_token; AccId and AccToken follow the same pattern with
         * getAcc_id and getAcc_token.
         */
        public final static Property AccessToken = new Property(2, String.class, "accessToken", false, "ACCESS_TOKEN");
        public final static Property AccId = new Property(3, String.class, "accId", false, "ACC_ID");
        public final static Property AccToken = new Property(4, String.class, "accToken", false, "ACC_TOKEN");
        /**
         * IsWechat and IsActive are String-typed, so whatever text the entity holds is stored as
         * is, and NULL comes back as null.
         */
        public final static Property IsWechat = new Property(5, String.class, "isWechat", false, "IS_WECHAT");
        public final static Property IsActive = new Property(6, String.class, "isActive", false, "IS_ACTIVE");
    }


    public LoginBeanDao(DaoConfig config) {
        super(config);
    }
    
    public LoginBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order must match the ordinals: _id is 0 and IS_ACTIVE is 6, so readEntity reads
        // offset + 0 through offset + 6.
        db.execSQL("CREATE TABLE " + constraint + "\"LOGIN_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" TEXT ," + // 1: userId
                "\"ACCESS_TOKEN\" TEXT ," + // 2: accessToken
                "\"ACC_ID\" TEXT ," + // 3: accId
                "\"ACC_TOKEN\" TEXT ," + // 4: accToken
                "\"IS_WECHAT\" TEXT ," + // 5: isWechat
                "\"IS_ACTIVE\" TEXT );"); // 6: isActive
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOGIN_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LoginBean entity) {
        // The statement is reused, so clearing stops a field left unbound as null from inheriting
        // the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL and SQLite assigns the row id on insert.
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        // Bind index is the Property ordinal plus one: accessToken, ordinal 2, goes to index 3.
        String accessToken = entity.getAccess_token();
        if (accessToken != null) {
            stmt.bindString(3, accessToken);
        }
 
        String accId = entity.getAcc_id();
        if (accId != null) {
            stmt.bindString(4, accId);
        }
 
        String accToken = entity.getAcc_token();
        if (accToken != null) {
            stmt.bindString(5, accToken);
        }
 
        String isWechat = entity.getIsWechat();
        if (isWechat != null) {
            stmt.bindString(6, isWechat);
        }
 
        String isActive = entity.getIsActive();
        if (isActive != null) {
            // isActive, ordinal 6, takes index 7, the last parameter; a new column would take
            // index 8.
            stmt.bindString(7, isActive);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LoginBean entity) {
        // Mirrors the DatabaseStatement overload for a raw Android SQLiteStatement; both must keep
        // the same indexes and null checks.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String accessToken = entity.getAccess_token();
        if (accessToken != null) {
            stmt.bindString(3, accessToken);
        }
 
        String accId = entity.getAcc_id();
        if (accId != null) {
            stmt.bindString(4, accId);
        }
 
        String accToken = entity.getAcc_token();
        if (accToken != null) {
            stmt.bindString(5, accToken);
        }
 
        String isWechat = entity.getIsWechat();
        if (isWechat != null) {
            stmt.bindString(6, isWechat);
        }
 
        String isActive = entity.getIsActive();
        if (isActive != null) {
            stmt.bindString(7, isActive);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key at offset + 0, giving null for a NULL column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public LoginBean readEntity(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the row; arguments follow the
        // LoginBean constructor's order, each NULL column becoming null.
        LoginBean entity = new LoginBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // accessToken
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // accId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // accToken
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // isWechat
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // isActive
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, LoginBean entity, int offset) {
        // Refreshes an existing object through its setters in the same column order, keeping the
        // caller's instance.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAccess_token(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAcc_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAcc_token(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIsWechat(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsActive(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(LoginBean entity, long rowId) {
        // The row id produced by the insert is stored in the entity and returned, so hasKey
        // becomes true for it.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(LoginBean entity) {
        if(entity != null) {
            // Returns null both for a null entity and for an entity without an id yet.
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LoginBean entity) {
        // Requires a non-null entity; true means it already has a row id.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Always true, so the setter-based readEntity overload can refresh existing LoginBean
        // objects.
        return true;
    }
    
}
