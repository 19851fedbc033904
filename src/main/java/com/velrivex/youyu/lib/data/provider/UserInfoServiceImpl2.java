/*
 * Implements the profile store on greenDAO. bindDatabase opens the per-user session through
 * GreenDaoHelper and keeps its YunXinUserInfoDao in a field that every other method reads. Until a
 * session has been opened that field stays null, and each call then returns early with null or
 * does nothing. Saves and updates pass through takeStoredId, which looks up the row holding the
 * same account, so that insert-or-replace overwrites that row instead of adding a second one.
 */
package com.velrivex.youyu.lib.data.provider;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.velrivex.youyu.lib.data.GreenDaoHelper;
import com.velrivex.youyu.lib.data.greendao.gen.DaoSession;
import com.velrivex.youyu.lib.data.greendao.gen.YunXinUserInfoDao;
import com.velrivex.youyu.lib.data.table.YunXinUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Looked up through ARouter by this path (YunXinUserInfoRepository).
 */
@Route(path = "/data/YunXinUserInfoService")
public class UserInfoServiceImpl2 implements UserInfoService {

    /**
     * Null until bindDatabase succeeds; a later bind with another user id replaces it with that
     * user's DAO.
     */
    private YunXinUserInfoDao yunXinUserInfoDao=null;

    @Override
    public void bindDatabase(Context context, String userId) {
        DaoSession daoSession= GreenDaoHelper.openDatabase( context,  userId);
        // When no session can be opened, any DAO bound earlier stays bound.
        if( daoSession==null ) return;
        yunXinUserInfoDao = daoSession.getYunXinUserInfoDao();
    }

    @Override
    public void saveUserInfos(List<YunXinUserInfo> list) {
        // A null or empty list writes nothing.
        if( list==null || list.size()<=0 ) return;
        if( yunXinUserInfoDao ==null  ) return;
        List<YunXinUserInfo> rows = new ArrayList<>();
        for( YunXinUserInfo userInfo : list ){
            // Null entries are dropped, so the batch holds only real profiles.
            if( userInfo==null ) continue;
            takeStoredId( userInfo );
            rows.add( userInfo );
        }
        // The whole batch is written in one transaction: rows that received a stored id replace
        // their row, and the others are inserted under a new key.
        yunXinUserInfoDao.insertOrReplaceInTx( rows );
    }

    @Override
    public YunXinUserInfo findUserInfo(String account) {
        if( account ==null || account.length()<=0 ) return null;
        if( yunXinUserInfoDao ==null  ) return null;
        List<YunXinUserInfo> list = yunXinUserInfoDao.queryBuilder()
            .where( YunXinUserInfoDao.Properties.Account.eq( account ) )
            .build()
            .list();
        if( list==null || list.size()<=0 ) return null;
        // If several rows share the account, the first row the query returns is used.
        return list.get(0);
    }

    @Override
    public List<YunXinUserInfo> findUserInfos(List<String> accounts) {
        // Empty input returns null rather than an empty list, so callers have to check for null.
        if( accounts==null || accounts.size()<=0 ) return null;
        if( yunXinUserInfoDao ==null  ) return null;
        // Accounts with no stored row are simply missing from the result, and the result is not
        // necessarily in the order of the input list.
        return yunXinUserInfoDao.queryBuilder()
            .where( YunXinUserInfoDao.Properties.Account.in( accounts ) )
            .build()
            .list();
    }

    @Override
    public void updateUserInfo(YunXinUserInfo userInfo) {
        if( userInfo==null ) return;
        if( yunXinUserInfoDao ==null  ) return;
        takeStoredId( userInfo );
        yunXinUserInfoDao.insertOrReplace( userInfo );
    }

    /**
     * Gives a profile without a key the key of the stored row of the same account, so that saving
     * it replaces that row.
     */
    private void takeStoredId(YunXinUserInfo userInfo) {
        // An id that is already set is kept, so a profile loaded from the table stays on its own
        // row; a null account finds nothing, and the profile is then inserted as a new row.
        if( userInfo.getId()!=null ) return;
        YunXinUserInfo stored = findUserInfo( userInfo.getAccount() );
        if( stored!=null ) userInfo.setId( stored.getId() );
    }

    @Override
    public void init(Context context) {

    }
}
