/*
 * Maps UserInfoTableBean objects to rows of the USER_INFO_TABLE_BEAN SQLite table for greenDAO's
 * AbstractDao; the table has one integer key column and twenty-five nullable text columns.
 * createTable and dropTable manage the schema. The two bindValues overloads write an entity into a
 * statement's 1-based parameters, and readKey and the two readEntity overloads read it back from a
 * Cursor starting at a column offset. Every step relies on the column order fixed by the
 * Properties ordinals, so the field with ordinal N is bind index N+1 and cursor column offset+N.
 * Inserting an entity with no id lets SQLite assign one, and updateKeyAfterInsert then stores it
 * in the entity.
 */
package com.velrivex.youyu.lib.data.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.velrivex.youyu.lib.data.table.UserInfoTableBean;

/**
 * DAO for table "USER_INFO_TABLE_BEAN" (greenDAO 3 generated form).
 */
public class UserInfoTableBeanDao extends AbstractDao<UserInfoTableBean, Long> {

    /**
     * The same quoted name appears in the CREATE and DROP statements below, so a rename has to
     * change all three places together.
     */
    public static final String TABLENAME = "USER_INFO_TABLE_BEAN";

    /**
     * Properties of entity UserInfoTableBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 carries the primary-key flag and maps the id field to the _id column; for
         * every property the ordinal is also the column position that createTable, bindValues and
         * readEntity use.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Although the constant is called Key, it refers to the userId field and the USER_ID
         * column, an ordinary nullable text column; queries that need the primary key must use Id
         * instead.
         */
        public final static Property Key = new Property(1, String.class, "userId", false, "USER_ID");
        /**
         * Like every non-key property here, YxId is a String stored in a TEXT column; its ordinal
         * 2 is both its column position and one less than its bind index 3.
         */
        public final static Property YxId = new Property(2, String.class, "yxId", false, "YX_ID");
        public final static Property UserName = new Property(3, String.class, "userName", false, "USER_NAME");
        public final static Property BigHeadUrl = new Property(4, String.class, "bigHeadUrl", false, "BIG_HEAD_URL");
        public final static Property SmallHeadUrl = new Property(5, String.class, "smallHeadUrl", false, "SMALL_HEAD_URL");
        public final static Property Sex = new Property(6, String.class, "sex", false, "SEX");
        public final static Property Year = new Property(7, String.class, "year", false, "YEAR");
        public final static Property SignMessage = new Property(8, String.class, "signMessage", false, "SIGN_MESSAGE");
        public final static Property BirthYear = new Property(9, String.class, "birthYear", false, "BIRTH_YEAR");
        public final static Property Country = new Property(10, String.class, "country", false, "COUNTRY");
        public final static Property Province = new Property(11, String.class, "province", false, "PROVINCE");
        public final static Property Address = new Property(12, String.class, "address", false, "ADDRESS");
        public final static Property UserEmail = new Property(13, String.class, "userEmail", false, "USER_EMAIL");
        public final static Property UserType = new Property(14, String.class, "userType", false, "USER_TYPE");
        /**
         * The count-like properties TabNum, AttentionNum, FaceNum, LoveNum and NoveltyNum are
         * Strings stored as TEXT, so ordering or comparing on them in a query is textual: "10"
         * sorts before "9".
         */
        public final static Property TabNum = new Property(15, String.class, "tabNum", false, "TAB_NUM");
        public final static Property AttentionNum = new Property(16, String.class, "attentionNum", false, "ATTENTION_NUM");
        public final static Property FaceNum = new Property(17, String.class, "faceNum", false, "FACE_NUM");
        public final static Property LoveNum = new Property(18, String.class, "loveNum", false, "LOVE_NUM");
        public final static Property NoveltyNum = new Property(19, String.class, "noveltyNum", false, "NOVELTY_NUM");
        public final static Property Classify = new Property(20, String.class, "classify", false, "CLASSIFY");
        public final static Property ClassifyName = new Property(21, String.class, "classifyName", false, "CLASSIFY_NAME");
        public final static Property AttentionType = new Property(22, String.class, "attentionType", false, "ATTENTION_TYPE");
        public final static Property Weibo = new Property(23, String.class, "weibo", false, "WEIBO");
        public final static Property WeiboName = new Property(24, String.class, "weiboName", false, "WEIBO_NAME");
        public final static Property WeiboId = new Property(25, String.class, "weiboId", false, "WEIBO_ID");
    }


    public UserInfoTableBeanDao(DaoConfig config) {
        super(config);
    }
    
    public UserInfoTableBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS
        // "USER_INFO_TABLE_BEAN" (...), so repeating the call on an existing table does nothing
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only _id has a constraint; no text column is NOT NULL, so every field other than the key
        // may be stored as NULL. This column order fixes ordinals 0 to 25 for Properties, the bind
        // indices and the cursor offsets, and moving one column without the others would shift
        // every field after it.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_INFO_TABLE_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" TEXT ," + // 1: userId
                "\"YX_ID\" TEXT ," + // 2: yxId
                "\"USER_NAME\" TEXT ," + // 3: userName
                "\"BIG_HEAD_URL\" TEXT ," + // 4: bigHeadUrl
                "\"SMALL_HEAD_URL\" TEXT ," + // 5: smallHeadUrl
                "\"SEX\" TEXT ," + // 6: sex
                "\"YEAR\" TEXT ," + // 7: year
                "\"SIGN_MESSAGE\" TEXT ," + // 8: signMessage
                "\"BIRTH_YEAR\" TEXT ," + // 9: birthYear
                "\"COUNTRY\" TEXT ," + // 10: country
                "\"PROVINCE\" TEXT ," + // 11: province
                "\"ADDRESS\" TEXT ," + // 12: address
                "\"USER_EMAIL\" TEXT ," + // 13: userEmail
                "\"USER_TYPE\" TEXT ," + // 14: userType
                "\"TAB_NUM\" TEXT ," + // 15: tabNum
                "\"ATTENTION_NUM\" TEXT ," + // 16: attentionNum
                "\"FACE_NUM\" TEXT ," + // 17: faceNum
                "\"LOVE_NUM\" TEXT ," + // 18: loveNum
                "\"NOVELTY_NUM\" TEXT ," + // 19: noveltyNum
                "\"CLASSIFY\" TEXT ," + // 20: classify
                "\"CLASSIFY_NAME\" TEXT ," + // 21: classifyName
                "\"ATTENTION_TYPE\" TEXT ," + // 22: attentionType
                "\"WEIBO\" TEXT ," + // 23: weibo
                "\"WEIBO_NAME\" TEXT ," + // 24: weiboName
                "\"WEIBO_ID\" TEXT );"); // 25: weiboId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes SQLite report an error
        // through execSQL.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_INFO_TABLE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserInfoTableBean entity) {
        // The statement can be reused for several entities, so earlier values are cleared first;
        // each parameter skipped below because its field is null then stays SQL NULL and does not
        // keep the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indices are 1-based, one above the ordinal, so id (ordinal 0) goes to parameter
            // 1. A null id leaves the parameter NULL, so SQLite assigns a new row id on insert.
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            // userId always binds to parameter 2, and queries built from Properties.Key target the
            // same USER_ID column.
            stmt.bindString(2, userId);
        }
 
        String yxId = entity.getYxId();
        if (yxId != null) {
            stmt.bindString(3, yxId);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(4, userName);
        }
 
        String bigHeadUrl = entity.getBigHeadUrl();
        if (bigHeadUrl != null) {
            stmt.bindString(5, bigHeadUrl);
        }
 
        String smallHeadUrl = entity.getSmallHeadUrl();
        if (smallHeadUrl != null) {
            stmt.bindString(6, smallHeadUrl);
        }
 
        String sex = entity.getSex();
        if (sex != null) {
            // The remaining fields follow one pattern: a null getter result skips the bind, so the
            // column gets SQL NULL and never an empty string, and reading it back gives null
            // again.
            stmt.bindString(7, sex);
        }
 
        String year = entity.getYear();
        if (year != null) {
            stmt.bindString(8, year);
        }
 
        String signMessage = entity.getSignMessage();
        if (signMessage != null) {
            stmt.bindString(9, signMessage);
        }
 
        String birthYear = entity.getBirthYear();
        if (birthYear != null) {
            stmt.bindString(10, birthYear);
        }
 
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(11, country);
        }
 
        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(12, province);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(13, address);
        }
 
        String userEmail = entity.getUserEmail();
        if (userEmail != null) {
            stmt.bindString(14, userEmail);
        }
 
        String userType = entity.getUserType();
        if (userType != null) {
            stmt.bindString(15, userType);
        }
 
        String tabNum = entity.getTabNum();
        if (tabNum != null) {
            // The count-like fields are bound as strings, so whatever text the entity holds is
            // stored unchanged and is never checked to be numeric.
            stmt.bindString(16, tabNum);
        }
 
        String attentionNum = entity.getAttentionNum();
        if (attentionNum != null) {
            stmt.bindString(17, attentionNum);
        }
 
        String faceNum = entity.getFaceNum();
        if (faceNum != null) {
            stmt.bindString(18, faceNum);
        }
 
        String loveNum = entity.getLoveNum();
        if (loveNum != null) {
            stmt.bindString(19, loveNum);
        }
 
        String noveltyNum = entity.getNoveltyNum();
        if (noveltyNum != null) {
            stmt.bindString(20, noveltyNum);
        }
 
        String classify = entity.getClassify();
        if (classify != null) {
            stmt.bindString(21, classify);
        }
 
        String classifyName = entity.getClassifyName();
        if (classifyName != null) {
            stmt.bindString(22, classifyName);
        }
 
        String attentionType = entity.getAttentionType();
        if (attentionType != null) {
            // Each index is the ordinal plus one; attentionType has ordinal 22 and binds to
            // parameter 23, and skipping or repeating a number would put every later value in the
            // wrong column.
            stmt.bindString(23, attentionType);
        }
 
        String weibo = entity.getWeibo();
        if (weibo != null) {
            stmt.bindString(24, weibo);
        }
 
        String weiboName = entity.getWeiboName();
        if (weiboName != null) {
            stmt.bindString(25, weiboName);
        }
 
        String weiboId = entity.getWeiboId();
        if (weiboId != null) {
            // The last field has ordinal 25 and binds to parameter 26. A new column means
            // extending this chain, the other bindValues overload, both readEntity methods,
            // Properties and the CREATE statement together.
            stmt.bindString(26, weiboId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserInfoTableBean entity) {
        // Binds the same values as the DatabaseStatement overload, but to Android's
        // SQLiteStatement directly; both overloads write the same columns, so their index order
        // must stay identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // As in the other overload, a null id leaves parameter 1 NULL so that SQLite generates
            // the key.
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String yxId = entity.getYxId();
        if (yxId != null) {
            stmt.bindString(3, yxId);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(4, userName);
        }
 
        String bigHeadUrl = entity.getBigHeadUrl();
        if (bigHeadUrl != null) {
            stmt.bindString(5, bigHeadUrl);
        }
 
        String smallHeadUrl = entity.getSmallHeadUrl();
        if (smallHeadUrl != null) {
            stmt.bindString(6, smallHeadUrl);
        }
 
        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(7, sex);
        }
 
        String year = entity.getYear();
        if (year != null) {
            stmt.bindString(8, year);
        }
 
        String signMessage = entity.getSignMessage();
        if (signMessage != null) {
            stmt.bindString(9, signMessage);
        }
 
        String birthYear = entity.getBirthYear();
        if (birthYear != null) {
            stmt.bindString(10, birthYear);
        }
 
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(11, country);
        }
 
        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(12, province);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(13, address);
        }
 
        String userEmail = entity.getUserEmail();
        if (userEmail != null) {
            stmt.bindString(14, userEmail);
        }
 
        String userType = entity.getUserType();
        if (userType != null) {
            // userType goes to parameter 15 (ordinal 14); like every text field it is written as
            // is, with no mapping of values.
            stmt.bindString(15, userType);
        }
 
        String tabNum = entity.getTabNum();
        if (tabNum != null) {
            stmt.bindString(16, tabNum);
        }
 
        String attentionNum = entity.getAttentionNum();
        if (attentionNum != null) {
            stmt.bindString(17, attentionNum);
        }
 
        String faceNum = entity.getFaceNum();
        if (faceNum != null) {
            stmt.bindString(18, faceNum);
        }
 
        String loveNum = entity.getLoveNum();
        if (loveNum != null) {
            stmt.bindString(19, loveNum);
        }
 
        String noveltyNum = entity.getNoveltyNum();
        if (noveltyNum != null) {
            stmt.bindString(20, noveltyNum);
        }
 
        String classify = entity.getClassify();
        if (classify != null) {
            stmt.bindString(21, classify);
        }
 
        String classifyName = entity.getClassifyName();
        if (classifyName != null) {
            stmt.bindString(22, classifyName);
        }
 
        String attentionType = entity.getAttentionType();
        if (attentionType != null) {
            stmt.bindString(23, attentionType);
        }
 
        String weibo = entity.getWeibo();
        if (weibo != null) {
            stmt.bindString(24, weibo);
        }
 
        String weiboName = entity.getWeiboName();
        if (weiboName != null) {
            stmt.bindString(25, weiboName);
        }
 
        String weiboId = entity.getWeiboId();
        if (weiboId != null) {
            // Same final index as the other overload, 26 for ordinal 25; the two lists must end on
            // the same number.
            stmt.bindString(26, weiboId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the key column is read. offset is where this entity's columns begin in the row, so
        // with offset 4 the id comes from column 4, and a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public UserInfoTableBean readEntity(Cursor cursor, int offset) {
        // Builds a new entity from columns offset+0 to offset+25, passing them to the constructor
        // in ordinal order. Every column is checked with isNull first, so SQL NULL becomes Java
        // null and not an empty string.
        UserInfoTableBean entity = new UserInfoTableBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // yxId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // bigHeadUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // smallHeadUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // sex
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // year
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // signMessage
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // birthYear
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // country
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // province
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // address
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // userEmail
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // userType
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // tabNum
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // attentionNum
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // faceNum
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // loveNum
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // noveltyNum
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // classify
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // classifyName
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // attentionType
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // weibo
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // weiboName
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25) // weiboId
        );
        // The caller receives a fresh object holding every column of the current cursor row; the
        // cursor's position is left unchanged.
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, UserInfoTableBean entity, int offset) {
        // Refreshes an existing entity in place using the same column layout as the constructor
        // path. Every field is overwritten, so a NULL column clears a value the entity held
        // before.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setYxId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBigHeadUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSmallHeadUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSex(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setYear(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSignMessage(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setBirthYear(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCountry(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setProvince(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAddress(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUserEmail(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setUserType(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        // The count-like fields come back exactly as the text that was stored, with no numeric
        // conversion.
        entity.setTabNum(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setAttentionNum(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setFaceNum(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setLoveNum(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setNoveltyNum(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setClassify(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setClassifyName(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setAttentionType(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setWeibo(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setWeiboName(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        // The last column read is offset+25, matching ordinal 25 and bind index 26 in bindValues.
        entity.setWeiboId(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(UserInfoTableBean entity, long rowId) {
        // Copies the row id SQLite assigned into the entity. Since _id is an INTEGER PRIMARY KEY,
        // the row id and the key are the same value; an insert that returns rowId 12 leaves
        // getId() returning 12.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(UserInfoTableBean entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserInfoTableBean entity) {
        // Reports true once an id is present, for example after updateKeyAfterInsert;
        // AbstractDao's save uses this to choose between an update and an insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the DAO change entities it handles, such as writing the key back
        // after an insert and refreshing fields through the three-argument readEntity.
        return true;
    }
    
}
