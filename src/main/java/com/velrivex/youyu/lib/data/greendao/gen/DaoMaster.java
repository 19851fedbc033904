/*
 * Ties the app's greenDAO entity tables to one SQLite schema. The static create and drop helpers
 * make the same sequence of per-table DAO calls. SchemaOpenHelper runs createAllTables when
 * Android opens a database file that does not exist yet. A DaoMaster built over an open database
 * registers each DAO class, so newSession can hand out DaoSession objects that share that database
 * and the registered configs. The order of use is: open the database, build one DaoMaster over it,
 * then create sessions from it.
 */
package com.velrivex.youyu.lib.data.greendao.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both the open helper and the master; Android compares it with the version stored
     * in the database file, so changing it is what sends an existing file down the upgrade path
     * instead of onCreate.
     */
    public static final int SCHEMA_VERSION = 19;

    /**
     * 创建对应的数据库表
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Tables are created one after another with no transaction here; with ifNotExists true an
        // existing table is skipped, so the call can be repeated against a database that already
        // holds some of the tables.
        BannerDataBeanDao.createTable(db, ifNotExists);
        CommentTableBeanDao.createTable(db, ifNotExists);
        ConfigBeanDao.createTable(db, ifNotExists);
        LoginBeanDao.createTable(db, ifNotExists);
        NewsListBeanDao.createTable(db, ifNotExists);
        NoticeMessageBeanDao.createTable(db, ifNotExists);
        NoveltyImageBeanDao.createTable(db, ifNotExists);
        NoveltyTableBeanDao.createTable(db, ifNotExists);
        SeminarBeanDao.createTable(db, ifNotExists);
        StartTimeBeanDao.createTable(db, ifNotExists);
        StickerSaveBeanDao.createTable(db, ifNotExists);
        TagMessageBeanDao.createTable(db, ifNotExists);
        TagViewBeanDao.createTable(db, ifNotExists);
        UserHomeImageTableBeanDao.createTable(db, ifNotExists);
        UserInfoTableBeanDao.createTable(db, ifNotExists);
        YunXinUserInfoDao.createTable(db, ifNotExists);
    }

    /**
     * 删除数据库表
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        // Covers the same tables as createAllTables; every row in them is lost, and calling
        // createAllTables afterwards gives empty tables again.
        BannerDataBeanDao.dropTable(db, ifExists);
        CommentTableBeanDao.dropTable(db, ifExists);
        ConfigBeanDao.dropTable(db, ifExists);
        LoginBeanDao.dropTable(db, ifExists);
        NewsListBeanDao.dropTable(db, ifExists);
        NoticeMessageBeanDao.dropTable(db, ifExists);
        NoveltyImageBeanDao.dropTable(db, ifExists);
        NoveltyTableBeanDao.dropTable(db, ifExists);
        SeminarBeanDao.dropTable(db, ifExists);
        StartTimeBeanDao.dropTable(db, ifExists);
        StickerSaveBeanDao.dropTable(db, ifExists);
        TagMessageBeanDao.dropTable(db, ifExists);
        TagViewBeanDao.dropTable(db, ifExists);
        UserHomeImageTableBeanDao.dropTable(db, ifExists);
        UserInfoTableBeanDao.dropTable(db, ifExists);
        YunXinUserInfoDao.dropTable(db, ifExists);
    }

    /**
     * 数据库辅助类
     */
    public static abstract class SchemaOpenHelper extends DatabaseOpenHelper {
        /**
         * Fixes the version to SCHEMA_VERSION, so every helper built from this class opens the
         * file against the same schema number.
         */
        public SchemaOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        /**
         * Runs only when the file is first created, so no table can exist yet and ifNotExists is
         * passed as false.
         */
        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /**
     * Wraps a raw Android SQLiteDatabase in greenDAO's Database interface and reuses the main
     * constructor.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    /**
     * registerDaoClass fills daoConfigMap with one config per DAO class; DaoSession later looks
     * each class up in that map and clones the entry, so a DAO left out here would fail there.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(BannerDataBeanDao.class);
        registerDaoClass(CommentTableBeanDao.class);
        registerDaoClass(ConfigBeanDao.class);
        registerDaoClass(LoginBeanDao.class);
        registerDaoClass(NewsListBeanDao.class);
        registerDaoClass(NoticeMessageBeanDao.class);
        registerDaoClass(NoveltyImageBeanDao.class);
        registerDaoClass(NoveltyTableBeanDao.class);
        registerDaoClass(SeminarBeanDao.class);
        registerDaoClass(StartTimeBeanDao.class);
        registerDaoClass(StickerSaveBeanDao.class);
        registerDaoClass(TagMessageBeanDao.class);
        registerDaoClass(TagViewBeanDao.class);
        registerDaoClass(UserHomeImageTableBeanDao.class);
        registerDaoClass(UserInfoTableBeanDao.class);
        registerDaoClass(YunXinUserInfoDao.class);
    }

    /**
     * Session identity scope: within one session, loading the same key twice returns the same
     * object rather than a fresh copy.
     */
    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /**
     * Lets the caller pick the identity scope, for example None to get a new object on every load.
     */
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
