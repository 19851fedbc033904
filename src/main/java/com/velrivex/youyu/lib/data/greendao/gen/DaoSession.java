/*
 * Builds the per-session set of DAOs from the configs a DaoMaster registered. For each entity the
 * constructor clones the shared DaoConfig and gives the clone an identity scope of the requested
 * type. It then creates the DAO over that clone with this session as owner. Finally it registers
 * the DAO under its entity class, so the inherited generic insert, load and delete methods can
 * route an entity to its DAO. Each session therefore keeps its own configs and scopes while all
 * sessions share the one database, and the getters simply return the DAOs built here.
 */
package com.velrivex.youyu.lib.data.greendao.gen;

import com.velrivex.youyu.lib.data.table.BannerDataBean;
import com.velrivex.youyu.lib.data.table.CommentTableBean;
import com.velrivex.youyu.lib.data.table.ConfigBean;
import com.velrivex.youyu.lib.data.table.LoginBean;
import com.velrivex.youyu.lib.data.table.NewsListBean;
import com.velrivex.youyu.lib.data.table.NoticeMessageBean;
import com.velrivex.youyu.lib.data.table.NoveltyImageBean;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.lib.data.table.SeminarBean;
import com.velrivex.youyu.lib.data.table.StartTimeBean;
import com.velrivex.youyu.lib.data.table.StickerSaveBean;
import com.velrivex.youyu.lib.data.table.TagMessageBean;
import com.velrivex.youyu.lib.data.table.TagViewBean;
import com.velrivex.youyu.lib.data.table.UserHomeImageBean;
import com.velrivex.youyu.lib.data.table.UserInfoTableBean;
import com.velrivex.youyu.lib.data.table.YunXinUserInfo;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Holds no state besides the configs and DAOs below; all of them are final and assigned once in
 * the constructor.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * One config per entity, each a clone owned by this session, carrying the table and column
     * metadata plus the identity scope set up in the constructor.
     */
    private final DaoConfig bannerDataBeanConfig;
    private final DaoConfig commentTableBeanConfig;
    private final DaoConfig configBeanConfig;
    private final DaoConfig loginBeanConfig;
    private final DaoConfig newsListBeanConfig;
    private final DaoConfig noticeMessageBeanConfig;
    private final DaoConfig noveltyImageBeanConfig;
    private final DaoConfig noveltyTableBeanConfig;
    private final DaoConfig seminarBeanConfig;
    private final DaoConfig startTimeBeanConfig;
    private final DaoConfig stickerSaveBeanConfig;
    private final DaoConfig tagMessageBeanConfig;
    private final DaoConfig tagViewBeanConfig;
    private final DaoConfig userHomeImageTableBeanConfig;
    private final DaoConfig userInfoTableBeanConfig;
    private final DaoConfig yunXinUserInfoConfig;

    /**
     * DAOs created once per session and reused for its whole life; each is bound to the matching
     * config above and to this session.
     */
    private final BannerDataBeanDao bannerDataBeanDao;
    private final CommentTableBeanDao commentTableBeanDao;
    private final ConfigBeanDao configBeanDao;
    private final LoginBeanDao loginBeanDao;
    private final NewsListBeanDao newsListBeanDao;
    private final NoticeMessageBeanDao noticeMessageBeanDao;
    private final NoveltyImageBeanDao noveltyImageBeanDao;
    private final NoveltyTableBeanDao noveltyTableBeanDao;
    private final SeminarBeanDao seminarBeanDao;
    private final StartTimeBeanDao startTimeBeanDao;
    private final StickerSaveBeanDao stickerSaveBeanDao;
    private final TagMessageBeanDao tagMessageBeanDao;
    private final TagViewBeanDao tagViewBeanDao;
    private final UserHomeImageTableBeanDao userHomeImageTableBeanDao;
    private final UserInfoTableBeanDao userInfoTableBeanDao;
    private final YunXinUserInfoDao yunXinUserInfoDao;

    /**
     * daoConfigMap must hold an entry for every DAO class used below; a missing key makes get
     * return null, and the following clone call throws NullPointerException.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base class keeps the database, so every DAO of this session, and any transaction run
        // through the session, works on the same database.
        super(db);

        // Cloning leaves the master's map untouched, so initIdentityScope affects only this
        // session. With IdentityScopeType.Session the clone gets its own cache of loaded entities
        // keyed by primary key; with None it gets no cache.
        bannerDataBeanConfig = daoConfigMap.get(BannerDataBeanDao.class).clone();
        bannerDataBeanConfig.initIdentityScope(type);

        commentTableBeanConfig = daoConfigMap.get(CommentTableBeanDao.class).clone();
        commentTableBeanConfig.initIdentityScope(type);

        configBeanConfig = daoConfigMap.get(ConfigBeanDao.class).clone();
        configBeanConfig.initIdentityScope(type);

        loginBeanConfig = daoConfigMap.get(LoginBeanDao.class).clone();
        loginBeanConfig.initIdentityScope(type);

        newsListBeanConfig = daoConfigMap.get(NewsListBeanDao.class).clone();
        newsListBeanConfig.initIdentityScope(type);

        noticeMessageBeanConfig = daoConfigMap.get(NoticeMessageBeanDao.class).clone();
        noticeMessageBeanConfig.initIdentityScope(type);

        noveltyImageBeanConfig = daoConfigMap.get(NoveltyImageBeanDao.class).clone();
        noveltyImageBeanConfig.initIdentityScope(type);

        noveltyTableBeanConfig = daoConfigMap.get(NoveltyTableBeanDao.class).clone();
        noveltyTableBeanConfig.initIdentityScope(type);

        seminarBeanConfig = daoConfigMap.get(SeminarBeanDao.class).clone();
        seminarBeanConfig.initIdentityScope(type);

        startTimeBeanConfig = daoConfigMap.get(StartTimeBeanDao.class).clone();
        startTimeBeanConfig.initIdentityScope(type);

        stickerSaveBeanConfig = daoConfigMap.get(StickerSaveBeanDao.class).clone();
        stickerSaveBeanConfig.initIdentityScope(type);

        tagMessageBeanConfig = daoConfigMap.get(TagMessageBeanDao.class).clone();
        tagMessageBeanConfig.initIdentityScope(type);

        tagViewBeanConfig = daoConfigMap.get(TagViewBeanDao.class).clone();
        tagViewBeanConfig.initIdentityScope(type);

        userHomeImageTableBeanConfig = daoConfigMap.get(UserHomeImageTableBeanDao.class).clone();
        userHomeImageTableBeanConfig.initIdentityScope(type);

        userInfoTableBeanConfig = daoConfigMap.get(UserInfoTableBeanDao.class).clone();
        userInfoTableBeanConfig.initIdentityScope(type);

        yunXinUserInfoConfig = daoConfigMap.get(YunXinUserInfoDao.class).clone();
        yunXinUserInfoConfig.initIdentityScope(type);

        // Every config must be cloned and scoped before this point, because each DAO takes its
        // table info and identity scope from the config passed in.
        bannerDataBeanDao = new BannerDataBeanDao(bannerDataBeanConfig, this);
        commentTableBeanDao = new CommentTableBeanDao(commentTableBeanConfig, this);
        configBeanDao = new ConfigBeanDao(configBeanConfig, this);
        loginBeanDao = new LoginBeanDao(loginBeanConfig, this);
        newsListBeanDao = new NewsListBeanDao(newsListBeanConfig, this);
        noticeMessageBeanDao = new NoticeMessageBeanDao(noticeMessageBeanConfig, this);
        noveltyImageBeanDao = new NoveltyImageBeanDao(noveltyImageBeanConfig, this);
        noveltyTableBeanDao = new NoveltyTableBeanDao(noveltyTableBeanConfig, this);
        seminarBeanDao = new SeminarBeanDao(seminarBeanConfig, this);
        startTimeBeanDao = new StartTimeBeanDao(startTimeBeanConfig, this);
        stickerSaveBeanDao = new StickerSaveBeanDao(stickerSaveBeanConfig, this);
        tagMessageBeanDao = new TagMessageBeanDao(tagMessageBeanConfig, this);
        tagViewBeanDao = new TagViewBeanDao(tagViewBeanConfig, this);
        userHomeImageTableBeanDao = new UserHomeImageTableBeanDao(userHomeImageTableBeanConfig, this);
        userInfoTableBeanDao = new UserInfoTableBeanDao(userInfoTableBeanConfig, this);
        yunXinUserInfoDao = new YunXinUserInfoDao(yunXinUserInfoConfig, this);

        // The class used as key is what the generic session methods look up for an entity object;
        // UserHomeImageBean entities, for instance, are routed to userHomeImageTableBeanDao.
        registerDao(BannerDataBean.class, bannerDataBeanDao);
        registerDao(CommentTableBean.class, commentTableBeanDao);
        registerDao(ConfigBean.class, configBeanDao);
        registerDao(LoginBean.class, loginBeanDao);
        registerDao(NewsListBean.class, newsListBeanDao);
        registerDao(NoticeMessageBean.class, noticeMessageBeanDao);
        registerDao(NoveltyImageBean.class, noveltyImageBeanDao);
        registerDao(NoveltyTableBean.class, noveltyTableBeanDao);
        registerDao(SeminarBean.class, seminarBeanDao);
        registerDao(StartTimeBean.class, startTimeBeanDao);
        registerDao(StickerSaveBean.class, stickerSaveBeanDao);
        registerDao(TagMessageBean.class, tagMessageBeanDao);
        registerDao(TagViewBean.class, tagViewBeanDao);
        registerDao(UserHomeImageBean.class, userHomeImageTableBeanDao);
        registerDao(UserInfoTableBean.class, userInfoTableBeanDao);
        registerDao(YunXinUserInfo.class, yunXinUserInfoDao);
    }

    /**
     * Each getter returns the DAO built in the constructor, the same instance on every call.
     * Writes through it reach the shared database, while cached objects stay within this session's
     * identity scope.
     */
    public BannerDataBeanDao getBannerDataBeanDao() {
        return bannerDataBeanDao;
    }

    public CommentTableBeanDao getCommentTableBeanDao() {
        return commentTableBeanDao;
    }

    public ConfigBeanDao getConfigBeanDao() {
        return configBeanDao;
    }

    public NoticeMessageBeanDao getNoticeMessageBeanDao() {
        return noticeMessageBeanDao;
    }

    public NoveltyImageBeanDao getNoveltyImageBeanDao() {
        return noveltyImageBeanDao;
    }

    public NoveltyTableBeanDao getNoveltyTableBeanDao() {
        return noveltyTableBeanDao;
    }

    public SeminarBeanDao getSeminarBeanDao() {
        return seminarBeanDao;
    }

    public StickerSaveBeanDao getStickerSaveBeanDao() {
        return stickerSaveBeanDao;
    }

    public TagMessageBeanDao getTagMessageBeanDao() {
        return tagMessageBeanDao;
    }

    public TagViewBeanDao getTagViewBeanDao() {
        return tagViewBeanDao;
    }

    public UserHomeImageTableBeanDao getUserHomeImageTableBeanDao() {
        return userHomeImageTableBeanDao;
    }

    public UserInfoTableBeanDao getUserInfoTableBeanDao() {
        return userInfoTableBeanDao;
    }

    public YunXinUserInfoDao getYunXinUserInfoDao() {
        return yunXinUserInfoDao;
    }

}
