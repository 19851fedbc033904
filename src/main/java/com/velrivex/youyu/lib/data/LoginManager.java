/*
 * Lazily created singleton with no state of its own: reset clears GreenDaoHelper's cached session,
 * and isLoggedIn looks at the name of that session. The answer therefore follows whichever
 * database was opened last, not a login flag.
 */
package com.velrivex.youyu.lib.data;

/**
 * Tells whether the local data layer is open for a signed-in user, that is whether the cached
 * database session belongs to a user rather than to the guest ("circle_t") or to the shared "ALL"
 * database.
 */
public class LoginManager {
    private static LoginManager instance = null;

    public static LoginManager getInstance(){
        if (instance == null){
            synchronized(LoginManager.class){
                if (instance == null){
                    instance = new LoginManager();
                }
            }
        }

        return instance;
    }

    private LoginManager() {
    }

    /**
     * Forgets the open session; the next repository init opens the database of the user then
     * current.
     */
    public void reset(){
        GreenDaoHelper.clearSession();
    }

    public boolean isLoggedIn(){
        String dbName = GreenDaoHelper.sessionName();
        // False when no session is cached, for example right after reset and before any database
        // is opened again.
        return dbName != null && !"circle_t".equals(dbName) && !"ALL".equals(dbName);
    }
}
