/*
 * Holds one greenDAO session over a SQLite database. It builds a DAO for chat users and one for
 * system messages, each from this session's own copy of its config, and registers each DAO under
 * its entity class.
 */
package com.evvivo.h1h.dao;

import android.database.sqlite.SQLiteDatabase;

import com.evvivo.h1h.model.ChatUserInfo;
import com.evvivo.h1h.model.SystemMessage;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig chatUserInfoConfig;
    private final DaoConfig systemMessageConfig;

    private final ChatUserInfoDao chatUserInfoDao;
    private final SystemMessageDao systemMessageDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up on the next line private to this session and
        // leaves the shared config in the map untouched. The map must hold an entry for each DAO
        // class, or get returns null and the clone call throws.
        chatUserInfoConfig = daoConfigMap.get(ChatUserInfoDao.class).clone();
        chatUserInfoConfig.initIdentityScope(type);

        systemMessageConfig = daoConfigMap.get(SystemMessageDao.class).clone();
        systemMessageConfig.initIdentityScope(type);

        chatUserInfoDao = new ChatUserInfoDao(chatUserInfoConfig, this);
        systemMessageDao = new SystemMessageDao(systemMessageConfig, this);

        // Registering each DAO under its entity class lets the base session's generic entity
        // methods look up the right DAO from an entity's class.
        registerDao(ChatUserInfo.class, chatUserInfoDao);
        registerDao(SystemMessage.class, systemMessageDao);
    }
    
    public ChatUserInfoDao getChatUserInfoDao() {
        return chatUserInfoDao;
    }

    public SystemMessageDao getSystemMessageDao() {
        return systemMessageDao;
    }

}
