/*
 * Maps NoveltyTableBean objects to rows of the 36-column NOVELTY_TABLE_BEAN SQLite table through
 * greenDAO's AbstractDao, which invokes these overrides when it inserts, updates, loads or
 * refreshes rows. bindValues writes an entity into a prepared statement's 1-based parameters in
 * column order. readKey and both readEntity methods read the same columns back from a cursor,
 * starting at a caller-given offset. Each column appears in five places that must agree: its
 * Property ordinal, the createTable column list, the two bindValues overloads and the two
 * readEntity methods. Apart from the Long id and two int counters, every field is a nullable
 * String stored as TEXT, so a missing value round-trips as null.
 */
package com.velrivex.youyu.lib.data.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.velrivex.youyu.lib.data.table.NoveltyTableBean;

/**
 * DAO for table "NOVELTY_TABLE_BEAN" (greenDAO 3 generated form).
 */
public class NoveltyTableBeanDao extends AbstractDao<NoveltyTableBean, Long> {

    /**
     * createTable and dropTable spell this name out as a quoted literal rather than using the
     * constant, so a rename has to touch all three.
     */
    public static final String TABLENAME = "NOVELTY_TABLE_BEAN";

    /**
     * Properties of entity NoveltyTableBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set: this is the nullable Long that readKey returns
         * and updateKeyAfterInsert fills after an insert.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The constant name does not follow the property: Key selects on noveltyId, stored in
         * column NOVELTY_ID.
         */
        public final static Property Key = new Property(1, String.class, "noveltyId", false, "NOVELTY_ID");
        /**
         * Tag selects on beanType, stored in column BEAN_TYPE.
         */
        public final static Property Tag = new Property(2, String.class, "beanType", false, "BEAN_TYPE");
        /**
         * Unit selects on sendState, stored in column SEND_STATE. The value is a String, so
         * conditions on it compare text.
         */
        public final static Property Unit = new Property(3, String.class, "sendState", false, "SEND_STATE");
        public final static Property Uuid = new Property(4, String.class, "uuid", false, "UUID");
        /**
         * GroupKey here refers to userId and USER_ID, while the same constant name in
         * NoveltyImageBeanDao refers to noveltyBeanType, so the two constants are not
         * interchangeable.
         */
        public final static Property GroupKey = new Property(5, String.class, "userId", false, "USER_ID");
        public final static Property UserNickName = new Property(6, String.class, "userNickName", false, "USER_NICK_NAME");
        public final static Property UserHeadUrl = new Property(7, String.class, "userHeadUrl", false, "USER_HEAD_URL");
        public final static Property UserType = new Property(8, String.class, "userType", false, "USER_TYPE");
        public final static Property UserRemarkName = new Property(9, String.class, "userRemarkName", false, "USER_REMARK_NAME");
        public final static Property UserClassify = new Property(10, String.class, "userClassify", false, "USER_CLASSIFY");
        public final static Property PriType = new Property(11, String.class, "priType", false, "PRI_TYPE");
        public final static Property PriUserIds = new Property(12, String.class, "priUserIds", false, "PRI_USER_IDS");
        public final static Property PublishType = new Property(13, String.class, "publishType", false, "PUBLISH_TYPE");
        /**
         * publishTime is a String, so ordering by it follows text order. That matches time order
         * only when every stored value has the same fixed-width format.
         */
        public final static Property PublishTime = new Property(14, String.class, "publishTime", false, "PUBLISH_TIME");
        public final static Property PublishMessage = new Property(15, String.class, "publishMessage", false, "PUBLISH_MESSAGE");
        /**
         * QueryKey selects on freshContent, stored in column FRESH_CONTENT.
         */
        public final static Property QueryKey = new Property(16, String.class, "freshContent", false, "FRESH_CONTENT");
        public final static Property ContentType = new Property(17, String.class, "contentType", false, "CONTENT_TYPE");
        public final static Property NoveltyFlag = new Property(18, String.class, "noveltyFlag", false, "NOVELTY_FLAG");
        /**
         * Counters such as fabulousNum, commentNum and viewNumber are Strings stored as TEXT, so
         * sorting by them is textual: "10" orders before "9".
         */
        public final static Property FabulousNum = new Property(19, String.class, "fabulousNum", false, "FABULOUS_NUM");
        public final static Property CommentNum = new Property(20, String.class, "commentNum", false, "COMMENT_NUM");
        public final static Property HotTip = new Property(21, String.class, "hotTip", false, "HOT_TIP");
        public final static Property ViewNumber = new Property(22, String.class, "viewNumber", false, "VIEW_NUMBER");
        public final static Property Choiceness = new Property(23, String.class, "choiceness", false, "CHOICENESS");
        public final static Property PrintFoot = new Property(24, String.class, "printFoot", false, "PRINT_FOOT");
        public final static Property RewardTopicName = new Property(25, String.class, "rewardTopicName", false, "REWARD_TOPIC_NAME");
        public final static Property RewardTopicId = new Property(26, String.class, "rewardTopicId", false, "REWARD_TOPIC_ID");
        /**
         * Coordinates are text as well. Because the column has TEXT affinity, SQLite evaluates a
         * greater-than condition on it as a string comparison, not a numeric one.
         */
        public final static Property Longitude = new Property(27, String.class, "longitude", false, "LONGITUDE");
        public final static Property Latitude = new Property(28, String.class, "latitude", false, "LATITUDE");
        public final static Property Geographic = new Property(29, String.class, "geographic", false, "GEOGRAPHIC");
        /**
         * A second longitude, latitude and geographic trio occupies ordinals 30 to 32. It is
         * stored, bound and read exactly like the first, and nothing in this class links the two.
         */
        public final static Property LongitudeU = new Property(30, String.class, "longitudeU", false, "LONGITUDE_U");
        public final static Property LatitudeU = new Property(31, String.class, "latitudeU", false, "LATITUDE_U");
        public final static Property GeographicU = new Property(32, String.class, "geographicU", false, "GEOGRAPHIC_U");
        /**
         * isTopicRecommend is a String, not a boolean, so whatever text the entity holds is stored
         * as is.
         */
        public final static Property IsTopicRecommend = new Property(33, String.class, "isTopicRecommend", false, "IS_TOPIC_RECOMMEND");
        /**
         * The only primitive fields sit at ordinals 34 and 35. They map to NOT NULL INTEGER
         * columns and skip null handling in every method below.
         */
        public final static Property CollectionFlag = new Property(34, int.class, "collectionFlag", false, "COLLECTION_FLAG");
        public final static Property CollectNum = new Property(35, int.class, "collectNum", false, "COLLECT_NUM");
    }


    public NoveltyTableBeanDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Takes a DaoSession in addition to the config; the one-argument constructor builds the DAO
     * without one.
     */
    public NoveltyTableBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creation is a no-op when the table already exists; with false,
        // SQLite raises an error in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are listed in ordinal order, numbered 0 to 35 by the trailing comments. A NULL
        // _id on insert makes AUTOINCREMENT pick a rowid higher than any used before, so ids of
        // deleted rows are never reused.
        db.execSQL("CREATE TABLE " + constraint + "\"NOVELTY_TABLE_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NOVELTY_ID\" TEXT ," + // 1: noveltyId
                "\"BEAN_TYPE\" TEXT ," + // 2: beanType
                "\"SEND_STATE\" TEXT ," + // 3: sendState
                "\"UUID\" TEXT ," + // 4: uuid
                "\"USER_ID\" TEXT ," + // 5: userId
                "\"USER_NICK_NAME\" TEXT ," + // 6: userNickName
                "\"USER_HEAD_URL\" TEXT ," + // 7: userHeadUrl
                "\"USER_TYPE\" TEXT ," + // 8: userType
                "\"USER_REMARK_NAME\" TEXT ," + // 9: userRemarkName
                "\"USER_CLASSIFY\" TEXT ," + // 10: userClassify
                "\"PRI_TYPE\" TEXT ," + // 11: priType
                "\"PRI_USER_IDS\" TEXT ," + // 12: priUserIds
                "\"PUBLISH_TYPE\" TEXT ," + // 13: publishType
                "\"PUBLISH_TIME\" TEXT ," + // 14: publishTime
                "\"PUBLISH_MESSAGE\" TEXT ," + // 15: publishMessage
                "\"FRESH_CONTENT\" TEXT ," + // 16: freshContent
                "\"CONTENT_TYPE\" TEXT ," + // 17: contentType
                "\"NOVELTY_FLAG\" TEXT ," + // 18: noveltyFlag
                "\"FABULOUS_NUM\" TEXT ," + // 19: fabulousNum
                "\"COMMENT_NUM\" TEXT ," + // 20: commentNum
                "\"HOT_TIP\" TEXT ," + // 21: hotTip
                "\"VIEW_NUMBER\" TEXT ," + // 22: viewNumber
                "\"CHOICENESS\" TEXT ," + // 23: choiceness
                "\"PRINT_FOOT\" TEXT ," + // 24: printFoot
                "\"REWARD_TOPIC_NAME\" TEXT ," + // 25: rewardTopicName
                "\"REWARD_TOPIC_ID\" TEXT ," + // 26: rewardTopicId
                "\"LONGITUDE\" TEXT ," + // 27: longitude
                "\"LATITUDE\" TEXT ," + // 28: latitude
                "\"GEOGRAPHIC\" TEXT ," + // 29: geographic
                "\"LONGITUDE_U\" TEXT ," + // 30: longitudeU
                "\"LATITUDE_U\" TEXT ," + // 31: latitudeU
                "\"GEOGRAPHIC_U\" TEXT ," + // 32: geographicU
                "\"IS_TOPIC_RECOMMEND\" TEXT ," + // 33: isTopicRecommend
                "\"COLLECTION_FLAG\" INTEGER NOT NULL ," + // 34: collectionFlag
                "\"COLLECT_NUM\" INTEGER NOT NULL );"); // 35: collectNum
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, SQLite skips the error it would otherwise raise when the table is
        // absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOVELTY_TABLE_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * Fills 36 parameters for an insert or update; parameter n holds the column whose Property
     * ordinal is n - 1.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, NoveltyTableBean entity) {
        // The statement may still carry the previous entity's bindings. Clearing sets them all to
        // NULL, and every null field skipped below relies on that to store NULL.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, which lets SQLite choose the key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // noveltyId has ordinal 1 and goes to parameter 2; this off-by-one between ordinal and
        // parameter holds for every field in this method.
        String noveltyId = entity.getNoveltyId();
        if (noveltyId != null) {
            stmt.bindString(2, noveltyId);
        }
 
        String beanType = entity.getBeanType();
        if (beanType != null) {
            stmt.bindString(3, beanType);
        }
 
        // sendState goes to parameter 4. A null state is skipped and stored as NULL, not as any
        // default text.
        String sendState = entity.getSendState();
        if (sendState != null) {
            stmt.bindString(4, sendState);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(5, uuid);
        }
 
        // userId goes to parameter 6, the USER_ID column that Properties.GroupKey queries.
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(6, userId);
        }
 
        String userNickName = entity.getUserNickName();
        if (userNickName != null) {
            stmt.bindString(7, userNickName);
        }
 
        String userHeadUrl = entity.getUserHeadUrl();
        if (userHeadUrl != null) {
            stmt.bindString(8, userHeadUrl);
        }
 
        String userType = entity.getUserType();
        if (userType != null) {
            stmt.bindString(9, userType);
        }
 
        String userRemarkName = entity.getUserRemarkName();
        if (userRemarkName != null) {
            stmt.bindString(10, userRemarkName);
        }
 
        String userClassify = entity.getUserClassify();
        if (userClassify != null) {
            stmt.bindString(11, userClassify);
        }
 
        String priType = entity.getPriType();
        if (priType != null) {
            stmt.bindString(12, priType);
        }
 
        // priUserIds is bound as one string exactly as the entity holds it; no splitting or
        // joining happens here.
        String priUserIds = entity.getPriUserIds();
        if (priUserIds != null) {
            stmt.bindString(13, priUserIds);
        }
 
        String publishType = entity.getPublishType();
        if (publishType != null) {
            stmt.bindString(14, publishType);
        }
 
        String publishTime = entity.getPublishTime();
        if (publishTime != null) {
            stmt.bindString(15, publishTime);
        }
 
        String publishMessage = entity.getPublishMessage();
        if (publishMessage != null) {
            stmt.bindString(16, publishMessage);
        }
 
        // freshContent has ordinal 16 and goes to parameter 17, the FRESH_CONTENT column behind
        // Properties.QueryKey.
        String freshContent = entity.getFreshContent();
        if (freshContent != null) {
            stmt.bindString(17, freshContent);
        }
 
        String contentType = entity.getContentType();
        if (contentType != null) {
            stmt.bindString(18, contentType);
        }
 
        String noveltyFlag = entity.getNoveltyFlag();
        if (noveltyFlag != null) {
            stmt.bindString(19, noveltyFlag);
        }
 
        // Only null is skipped, so any non-null string, even one that is not a number, is stored
        // as given in this count column.
        String fabulousNum = entity.getFabulousNum();
        if (fabulousNum != null) {
            stmt.bindString(20, fabulousNum);
        }
 
        String commentNum = entity.getCommentNum();
        if (commentNum != null) {
            stmt.bindString(21, commentNum);
        }
 
        String hotTip = entity.getHotTip();
        if (hotTip != null) {
            stmt.bindString(22, hotTip);
        }
 
        String viewNumber = entity.getViewNumber();
        if (viewNumber != null) {
            stmt.bindString(23, viewNumber);
        }
 
        // choiceness goes to parameter 24 as text, whatever value the entity carries.
        String choiceness = entity.getChoiceness();
        if (choiceness != null) {
            stmt.bindString(24, choiceness);
        }
 
        String printFoot = entity.getPrintFoot();
        if (printFoot != null) {
            stmt.bindString(25, printFoot);
        }
 
        String rewardTopicName = entity.getRewardTopicName();
        if (rewardTopicName != null) {
            stmt.bindString(26, rewardTopicName);
        }
 
        String rewardTopicId = entity.getRewardTopicId();
        if (rewardTopicId != null) {
            stmt.bindString(27, rewardTopicId);
        }
 
        // Coordinates are bound with bindString, so they keep the exact text form the entity gives
        // them, including sign and number of decimals.
        String longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindString(28, longitude);
        }
 
        String latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindString(29, latitude);
        }
 
        String geographic = entity.getGeographic();
        if (geographic != null) {
            stmt.bindString(30, geographic);
        }
 
        String longitudeU = entity.getLongitudeU();
        if (longitudeU != null) {
            stmt.bindString(31, longitudeU);
        }
 
        String latitudeU = entity.getLatitudeU();
        if (latitudeU != null) {
            stmt.bindString(32, latitudeU);
        }
 
        String geographicU = entity.getGeographicU();
        if (geographicU != null) {
            stmt.bindString(33, geographicU);
        }
 
        // isTopicRecommend is the last nullable field and goes to parameter 34.
        String isTopicRecommend = entity.getIsTopicRecommend();
        if (isTopicRecommend != null) {
            stmt.bindString(34, isTopicRecommend);
        }
 
        // Primitive, so bound with no null check and widened to long; for example, a
        // collectionFlag of 1 is stored as INTEGER 1 in parameter 35.
        stmt.bindLong(35, entity.getCollectionFlag());
 
        // Parameter 36 is the last, matching the 36 columns. Without this bind, clearBindings
        // would leave COLLECT_NUM NULL and the insert would break its NOT NULL constraint.
        stmt.bindLong(36, entity.getCollectNum());
    }

    /**
     * Same mapping for Android's SQLiteStatement. Any change to the DatabaseStatement overload has
     * to be mirrored here field for field and index for index, or the two statement types would
     * store different rows.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, NoveltyTableBean entity) {
        // Bindings are reset to NULL before binding, for the same reason as in the other overload.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String noveltyId = entity.getNoveltyId();
        if (noveltyId != null) {
            stmt.bindString(2, noveltyId);
        }
 
        String beanType = entity.getBeanType();
        if (beanType != null) {
            stmt.bindString(3, beanType);
        }
 
        String sendState = entity.getSendState();
        if (sendState != null) {
            stmt.bindString(4, sendState);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(5, uuid);
        }
 
        // userId again goes to parameter 6; both overloads skip nulls in the same way.
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(6, userId);
        }
 
        String userNickName = entity.getUserNickName();
        if (userNickName != null) {
            stmt.bindString(7, userNickName);
        }
 
        String userHeadUrl = entity.getUserHeadUrl();
        if (userHeadUrl != null) {
            stmt.bindString(8, userHeadUrl);
        }
 
        String userType = entity.getUserType();
        if (userType != null) {
            stmt.bindString(9, userType);
        }
 
        String userRemarkName = entity.getUserRemarkName();
        if (userRemarkName != null) {
            stmt.bindString(10, userRemarkName);
        }
 
        String userClassify = entity.getUserClassify();
        if (userClassify != null) {
            stmt.bindString(11, userClassify);
        }
 
        String priType = entity.getPriType();
        if (priType != null) {
            stmt.bindString(12, priType);
        }
 
        String priUserIds = entity.getPriUserIds();
        if (priUserIds != null) {
            stmt.bindString(13, priUserIds);
        }
 
        String publishType = entity.getPublishType();
        if (publishType != null) {
            stmt.bindString(14, publishType);
        }
 
        String publishTime = entity.getPublishTime();
        if (publishTime != null) {
            stmt.bindString(15, publishTime);
        }
 
        String publishMessage = entity.getPublishMessage();
        if (publishMessage != null) {
            stmt.bindString(16, publishMessage);
        }
 
        String freshContent = entity.getFreshContent();
        if (freshContent != null) {
            stmt.bindString(17, freshContent);
        }
 
        String contentType = entity.getContentType();
        if (contentType != null) {
            stmt.bindString(18, contentType);
        }
 
        String noveltyFlag = entity.getNoveltyFlag();
        if (noveltyFlag != null) {
            stmt.bindString(19, noveltyFlag);
        }
 
        String fabulousNum = entity.getFabulousNum();
        if (fabulousNum != null) {
            stmt.bindString(20, fabulousNum);
        }
 
        String commentNum = entity.getCommentNum();
        if (commentNum != null) {
            stmt.bindString(21, commentNum);
        }
 
        String hotTip = entity.getHotTip();
        if (hotTip != null) {
            stmt.bindString(22, hotTip);
        }
 
        String viewNumber = entity.getViewNumber();
        if (viewNumber != null) {
            stmt.bindString(23, viewNumber);
        }
 
        String choiceness = entity.getChoiceness();
        if (choiceness != null) {
            stmt.bindString(24, choiceness);
        }
 
        String printFoot = entity.getPrintFoot();
        if (printFoot != null) {
            stmt.bindString(25, printFoot);
        }
 
        String rewardTopicName = entity.getRewardTopicName();
        if (rewardTopicName != null) {
            stmt.bindString(26, rewardTopicName);
        }
 
        String rewardTopicId = entity.getRewardTopicId();
        if (rewardTopicId != null) {
            stmt.bindString(27, rewardTopicId);
        }
 
        String longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindString(28, longitude);
        }
 
        String latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindString(29, latitude);
        }
 
        String geographic = entity.getGeographic();
        if (geographic != null) {
            stmt.bindString(30, geographic);
        }
 
        String longitudeU = entity.getLongitudeU();
        if (longitudeU != null) {
            stmt.bindString(31, longitudeU);
        }
 
        String latitudeU = entity.getLatitudeU();
        if (latitudeU != null) {
            stmt.bindString(32, latitudeU);
        }
 
        String geographicU = entity.getGeographicU();
        if (geographicU != null) {
            stmt.bindString(33, geographicU);
        }
 
        String isTopicRecommend = entity.getIsTopicRecommend();
        if (isTopicRecommend != null) {
            stmt.bindString(34, isTopicRecommend);
        }
 
        stmt.bindLong(35, entity.getCollectionFlag());
 
        // The last bind again uses parameter 36, keeping both overloads aligned with the column
        // count.
        stmt.bindLong(36, entity.getCollectNum());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at offset + 0. isNull is checked first, so a NULL key comes
        // back as null rather than as a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public NoveltyTableBean readEntity(Cursor cursor, int offset) {
        // Arguments are passed to the NoveltyTableBean constructor in column order, each read at
        // offset plus ordinal; with offset 10, for example, userId comes from column 15 and
        // collectNum from column 45. The order must match the constructor's parameter list.
        NoveltyTableBean entity = new NoveltyTableBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // noveltyId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // beanType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // sendState
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // uuid
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // userId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // userNickName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // userHeadUrl
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // userType
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // userRemarkName
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // userClassify
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // priType
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // priUserIds
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // publishType
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // publishTime
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // publishMessage
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // freshContent
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // contentType
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // noveltyFlag
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // fabulousNum
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // commentNum
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // hotTip
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // viewNumber
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // choiceness
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // printFoot
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // rewardTopicName
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // rewardTopicId
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // longitude
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // latitude
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // geographic
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // longitudeU
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // latitudeU
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // geographicU
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // isTopicRecommend
            cursor.getInt(offset + 34), // collectionFlag
            cursor.getInt(offset + 35) // collectNum
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, NoveltyTableBean entity, int offset) {
        // Overwrites every field of an existing instance using the same offsets as the constructor
        // path; no field keeps an old value, since a NULL column sets the field to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNoveltyId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBeanType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSendState(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUuid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUserId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUserNickName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUserHeadUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUserType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUserRemarkName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUserClassify(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPriType(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPriUserIds(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPublishType(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setPublishTime(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setPublishMessage(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        // freshContent is read from offset + 16, the same position the constructor path uses.
        entity.setFreshContent(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setContentType(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setNoveltyFlag(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setFabulousNum(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setCommentNum(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setHotTip(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setViewNumber(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setChoiceness(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setPrintFoot(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setRewardTopicName(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setRewardTopicId(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setLongitude(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setLatitude(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setGeographic(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setLongitudeU(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setLatitudeU(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setGeographicU(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setIsTopicRecommend(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        // The two counters are read without null checks, matching their NOT NULL INTEGER columns.
        entity.setCollectionFlag(cursor.getInt(offset + 34));
        entity.setCollectNum(cursor.getInt(offset + 35));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(NoveltyTableBean entity, long rowId) {
        // Copies the new row id into the entity so its key matches the stored row, and returns the
        // same value to AbstractDao.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(NoveltyTableBean entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NoveltyTableBean entity) {
        // Unlike getKey, this dereferences entity directly, so entity must be non-null. An entity
        // whose id was never set or assigned reports false.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true because the entity exposes setters, which this DAO uses to store the insert id and
        // to refresh fields in place.
        return true;
    }
    
}
