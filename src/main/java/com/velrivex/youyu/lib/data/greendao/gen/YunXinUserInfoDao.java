/*
 * Maps YunXinUserInfo objects to rows of a ten-column SQLite table and back for greenDAO's
 * AbstractDao, using the nullable Long _id as the key. createTable and dropTable manage the table.
 * The two bindValues overloads write an entity into an insert or update statement, readEntity and
 * readKey turn a cursor row into an entity or a key, and updateKeyAfterInsert copies the new row
 * id back onto the entity. All of them rely on one column order: the property with ordinal n is
 * column n of the CREATE statement, cursor column offset+n and statement bind index n+1.
 */
package com.velrivex.youyu.lib.data.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.velrivex.youyu.lib.data.table.YunXinUserInfo;

/**
 * DAO for table "YUN_XIN_USER_INFO" (greenDAO 3 generated form).
 */
public class YunXinUserInfoDao extends AbstractDao<YunXinUserInfo, Long> {

    public static final String TABLENAME = "YUN_XIN_USER_INFO";

    /**
     * Properties of entity YunXinUserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag makes _id the key column, so an entity whose id is
         * null gets its key from SQLite AUTOINCREMENT when inserted.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The table puts no uniqueness constraint on this column, so several rows may hold the
         * same account; the profile store looks rows up by account through this property.
         */
        public final static Property Account = new Property(1, String.class, "account", false, "ACCOUNT");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
        public final static Property Signature = new Property(4, String.class, "signature", false, "SIGNATURE");
        public final static Property GenderEnum = new Property(5, String.class, "genderEnum", false, "GENDER_ENUM");
        public final static Property Email = new Property(6, String.class, "email", false, "EMAIL");
        public final static Property Birthday = new Property(7, String.class, "birthday", false, "BIRTHDAY");
        public final static Property Mobile = new Property(8, String.class, "mobile", false, "MOBILE");
        public final static Property Extension = new Property(9, String.class, "extension", false, "EXTENSION");
    }


    public YunXinUserInfoDao(DaoConfig config) {
        super(config);
    }
    
    public YunXinUserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so running it
        // against a database that already holds the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here must stay aligned with the Properties ordinals and with the bind
        // and cursor indexes below, so adding a column means changing all of them together; every
        // data column is nullable TEXT.
        db.execSQL("CREATE TABLE " + constraint + "\"YUN_XIN_USER_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ACCOUNT\" TEXT ," + // 1: account
                "\"NAME\" TEXT ," + // 2: name
                "\"AVATAR\" TEXT ," + // 3: avatar
                "\"SIGNATURE\" TEXT ," + // 4: signature
                "\"GENDER_ENUM\" TEXT ," + // 5: genderEnum
                "\"EMAIL\" TEXT ," + // 6: email
                "\"BIRTHDAY\" TEXT ," + // 7: birthday
                "\"MOBILE\" TEXT ," + // 8: mobile
                "\"EXTENSION\" TEXT );"); // 9: extension
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true the statement reads DROP TABLE IF EXISTS, so dropping a table that is
        // not there is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"YUN_XIN_USER_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, YunXinUserInfo entity) {
        // Clearing first matters because null fields are skipped rather than bound: on a reused
        // statement a skipped index would keep the previous entity's value, while after clearing
        // it is bound as SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves index 1 unbound, so an insert receives a fresh AUTOINCREMENT key;
            // an id that is set targets that exact row.
            stmt.bindLong(1, id);
        }
 
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(2, account);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }
 
        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(5, signature);
        }
 
        String genderEnum = entity.getGenderEnum();
        if (genderEnum != null) {
            stmt.bindString(6, genderEnum);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            // Each bind index is the property ordinal plus one: Email has ordinal 6 and is bound
            // at 7.
            stmt.bindString(7, email);
        }
 
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(8, birthday);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(9, mobile);
        }
 
        String extension = entity.getExtension();
        if (extension != null) {
            stmt.bindString(10, extension);
        }
    }

    /**
     * Binds the same fields at the same indexes as the DatabaseStatement overload, for code paths
     * that hand over an Android SQLiteStatement directly, so the two methods must be changed
     * together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, YunXinUserInfo entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(2, account);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }
 
        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(5, signature);
        }
 
        String genderEnum = entity.getGenderEnum();
        if (genderEnum != null) {
            stmt.bindString(6, genderEnum);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(7, email);
        }
 
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(8, birthday);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(9, mobile);
        }
 
        String extension = entity.getExtension();
        if (extension != null) {
            stmt.bindString(10, extension);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of the entity's columns; offset lets the same code read an entity
        // that starts partway through a wider row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public YunXinUserInfo readEntity(Cursor cursor, int offset) {
        // Each column turns SQL NULL into a null field instead of letting getLong or getString
        // supply a value; with offset 3, email is read from cursor column 9.
        YunXinUserInfo entity = new YunXinUserInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // account
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // avatar
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // signature
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // genderEnum
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // email
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // birthday
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // mobile
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // extension
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, YunXinUserInfo entity, int offset) {
        // Fills an existing entity in place using the same column mapping as the constructing
        // form, overwriting every field, including with nulls.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccount(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSignature(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGenderEnum(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setEmail(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBirthday(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMobile(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setExtension(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(YunXinUserInfo entity, long rowId) {
        // After an insert the SQLite row id is the value of the INTEGER PRIMARY KEY _id, so
        // storing it on the entity lets later updates and replaces target the new row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(YunXinUserInfo entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(YunXinUserInfo entity) {
        // Unlike getKey this calls a method on the entity, so it must be given a non-null entity;
        // an entity without an id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
