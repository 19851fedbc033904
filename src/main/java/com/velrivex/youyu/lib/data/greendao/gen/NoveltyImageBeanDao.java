/*
 * Maps NoveltyImageBean objects to rows of the NOVELTY_IMAGE_BEAN SQLite table for greenDAO's
 * AbstractDao, which calls these overrides when it inserts, updates, loads or refreshes rows.
 * bindValues writes an entity into a prepared statement's 1-based parameters in column order.
 * readKey and both readEntity methods read the same columns back from a cursor, starting at an
 * offset. Column order in createTable, the Property ordinals, the bind indexes and the cursor
 * offsets must stay aligned, so adding or moving a column means changing all of them together.
 */
package com.velrivex.youyu.lib.data.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.velrivex.youyu.lib.data.table.NoveltyImageBean;

/**
 * DAO for table "NOVELTY_IMAGE_BEAN" (greenDAO 3 generated form).
 */
public class NoveltyImageBeanDao extends AbstractDao<NoveltyImageBean, Long> {

    /**
     * createTable and dropTable repeat this name as a quoted literal instead of using the
     * constant, so a rename has to touch all three.
     */
    public static final String TABLENAME = "NOVELTY_IMAGE_BEAN";

    /**
     * Properties of entity NoveltyImageBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set: this is the nullable Long key that readKey
         * returns and updateKeyAfterInsert fills.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The constant name differs from the property it selects on: NoveltyKey refers to freshId,
         * stored in column FRESH_ID.
         */
        public final static Property NoveltyKey = new Property(1, String.class, "freshId", false, "FRESH_ID");
        /**
         * Likewise GroupKey refers to noveltyBeanType and column NOVELTY_BEAN_TYPE, so query code
         * must use this constant name.
         */
        public final static Property GroupKey = new Property(2, String.class, "noveltyBeanType", false, "NOVELTY_BEAN_TYPE");
        /**
         * Being a primitive int is why IMAGE_TAG is NOT NULL and is bound and read without null
         * checks; the same holds for ImageWidth and ImageHeight.
         */
        public final static Property ImageTag = new Property(3, int.class, "imageTag", false, "IMAGE_TAG");
        public final static Property InternetImageUrl = new Property(4, String.class, "internetImageUrl", false, "INTERNET_IMAGE_URL");
        public final static Property LocalImageUrl = new Property(5, String.class, "localImageUrl", false, "LOCAL_IMAGE_URL");
        public final static Property Type = new Property(6, String.class, "type", false, "TYPE");
        public final static Property ImageWidth = new Property(7, int.class, "imageWidth", false, "IMAGE_WIDTH");
        public final static Property ImageHeight = new Property(8, int.class, "imageHeight", false, "IMAGE_HEIGHT");
    }


    public NoveltyImageBeanDao(DaoConfig config) {
        super(config);
    }
    
    public NoveltyImageBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creation is a no-op on an existing table; with false, SQLite
        // raises an error in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT means a row inserted with a NULL _id gets a rowid larger than any used
        // before, so the ids of deleted rows are not handed out again.
        db.execSQL("CREATE TABLE " + constraint + "\"NOVELTY_IMAGE_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FRESH_ID\" TEXT ," + // 1: freshId
                "\"NOVELTY_BEAN_TYPE\" TEXT ," + // 2: noveltyBeanType
                "\"IMAGE_TAG\" INTEGER NOT NULL ," + // 3: imageTag
                "\"INTERNET_IMAGE_URL\" TEXT ," + // 4: internetImageUrl
                "\"LOCAL_IMAGE_URL\" TEXT ," + // 5: localImageUrl
                "\"TYPE\" TEXT ," + // 6: type
                "\"IMAGE_WIDTH\" INTEGER NOT NULL ," + // 7: imageWidth
                "\"IMAGE_HEIGHT\" INTEGER NOT NULL );"); // 8: imageHeight
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOVELTY_IMAGE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NoveltyImageBean entity) {
        // Clearing sets every parameter to NULL first, so each null field skipped below is stored
        // as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        // The bind index is the Property ordinal plus one, so id at ordinal 0 goes to parameter 1.
        // A null id leaves the parameter NULL, and SQLite then assigns the key.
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
 
        // Primitive ints are bound unconditionally and widened to long; for example, an imageTag
        // of 3 is stored as INTEGER 3 in parameter 4.
        stmt.bindLong(4, entity.getImageTag());
 
        String internetImageUrl = entity.getInternetImageUrl();
        if (internetImageUrl != null) {
            stmt.bindString(5, internetImageUrl);
        }
 
        String localImageUrl = entity.getLocalImageUrl();
        if (localImageUrl != null) {
            stmt.bindString(6, localImageUrl);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(7, type);
        }
 
        stmt.bindLong(8, entity.getImageWidth());
 
        stmt.bindLong(9, entity.getImageHeight());
    }

    /**
     * Same mapping for Android's SQLiteStatement; both overloads must stay identical in index
     * order and null handling.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, NoveltyImageBean entity) {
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
 
        stmt.bindLong(4, entity.getImageTag());
 
        String internetImageUrl = entity.getInternetImageUrl();
        if (internetImageUrl != null) {
            stmt.bindString(5, internetImageUrl);
        }
 
        String localImageUrl = entity.getLocalImageUrl();
        if (localImageUrl != null) {
            stmt.bindString(6, localImageUrl);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(7, type);
        }
 
        stmt.bindLong(8, entity.getImageWidth());
 
        stmt.bindLong(9, entity.getImageHeight());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, and _id is at offset + 0.
        // isNull is checked first so that a NULL key comes back as null, not as a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public NoveltyImageBean readEntity(Cursor cursor, int offset) {
        // Each field is read at offset plus its ordinal; with offset 4, for example, imageTag
        // comes from column 7 and imageHeight from column 12. The argument order must match the
        // entity constructor's parameter order.
        NoveltyImageBean entity = new NoveltyImageBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // freshId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // noveltyBeanType
            cursor.getInt(offset + 3), // imageTag
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // internetImageUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // localImageUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // type
            cursor.getInt(offset + 7), // imageWidth
            cursor.getInt(offset + 8) // imageHeight
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, NoveltyImageBean entity, int offset) {
        // Refreshes an existing instance in place using the same offsets as the constructor path,
        // so both methods must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFreshId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNoveltyBeanType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImageTag(cursor.getInt(offset + 3));
        entity.setInternetImageUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLocalImageUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setImageWidth(cursor.getInt(offset + 7));
        entity.setImageHeight(cursor.getInt(offset + 8));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(NoveltyImageBean entity, long rowId) {
        // rowId is the id SQLite assigned on insert; storing it gives the entity its key, so later
        // updates and deletes can find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(NoveltyImageBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NoveltyImageBean entity) {
        // Unlike getKey, this dereferences entity directly, so entity must be non-null. An entity
        // with no id set or assigned reports false.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true because the entity exposes setters, which updateKeyAfterInsert and the in-place
        // readEntity rely on.
        return true;
    }
    
}
