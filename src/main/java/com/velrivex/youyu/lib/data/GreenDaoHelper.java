/*
 * Opens greenDAO databases by name and keeps one DaoMaster and DaoSession pair for the name asked
 * for last. The public static fields and sessionDbName are the shared state, and every method that
 * touches them is synchronized on the class. openDatabase reuses the pair while the name matches.
 * Otherwise it builds a new pair over the file's open helper, which stays open across switches. A
 * change of application context closes every helper and starts again.
 */
package com.velrivex.youyu.lib.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velrivex.youyu.lib.data.greendao.gen.DaoMaster;
import com.velrivex.youyu.lib.data.greendao.gen.DaoSession;

import org.greenrobot.greendao.database.Database;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the greenDAO database of one user and caches its session. Each user has a database file
 * named by the user id ("circle_t" for the guest, "ALL" for the shared configuration). The cached
 * session is handed out until a different name is asked for, or until a caller clears daoMaster and
 * daoSession (as NavigationActivity does on a user switch).
 */
public class GreenDaoHelper {

    /**
     * Public and static, so other code can read or clear it; the session counts as cached only
     * while this field and daoSession are both non-null.
     */
    public static DaoMaster daoMaster;

    public static DaoSession daoSession;

    /** Name of the database the cached session belongs to. */
    private static String sessionDbName;

    /** One open helper per database file, so a file is never opened twice. */
    private static final Map<String, DbOpenHelper> helpers = new HashMap<>();

    /** The application the helpers were made for; another one (a new process state) starts afresh. */
    private static Context helpersContext;

    /**
     * Returns the session of database dbName, opening the file (and creating its tables) on first
     * use. Null when context or dbName is missing.
     */
    public static synchronized DaoSession openDatabase(Context context, String dbName) {
        if (context == null || dbName == null || dbName.length() == 0) {
            return null;
        }
        // Compared by identity; helpers made under another context are closed and forgotten before
        // anything is opened.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (appContext != helpersContext) {
            for (DbOpenHelper oldHelper : helpers.values()) {
                oldHelper.close();
            }
            helpers.clear();
            clearSession();
            helpersContext = appContext;
        }
        // Reuse needs both fields set, so clearing either one from outside forces a rebuild.
        if (daoSession != null && daoMaster != null && dbName.equals(sessionDbName)) {
            return daoSession;
        }
        // One helper per file name; switching from "a" to "b" and back to "a" reuses a's helper.
        DbOpenHelper helper = helpers.get(dbName);
        if (helper == null) {
            helper = new DbOpenHelper(appContext, dbName, null);
            helpers.put(dbName, helper);
        }
        // A new DaoMaster and session are built even when the helper already existed, so objects
        // cached in the old session are not carried over.
        daoMaster = new DaoMaster(helper.getWritableDb());
        daoSession = daoMaster.newSession();
        sessionDbName = dbName;
        return daoSession;
    }

    /**
     * Name of the database the cached session belongs to, or null when no session is cached.
     */
    static synchronized String sessionName() {
        // Null also when sessionDbName is set but one of the public fields was cleared from
        // outside.
        return daoSession != null && daoMaster != null ? sessionDbName : null;
    }

    /**
     * Drops the cached session, so the next openDatabase builds a new one.
     */
    static synchronized void clearSession() {
        daoSession = null;
        daoMaster = null;
        sessionDbName = null;
    }

    /**
     * Same as openDatabase.
     */
    public static DaoSession getDaoSession(Context context, String dbName) {
        return openDatabase(context, dbName);
    }

    /**
     * The schema helper of the app's databases. The tables only hold local copies and pending
     * items, so an older schema is dropped and built again.
     */
    static class DbOpenHelper extends DaoMaster.SchemaOpenHelper {

        DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Every version change drops all tables that exist and recreates them through
            // onCreate, so stored rows are lost.
            DaoMaster.dropAllTables(db, true);
            onCreate(db);
        }
    }
}
