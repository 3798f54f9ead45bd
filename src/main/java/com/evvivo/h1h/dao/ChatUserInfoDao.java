/*
 * Maps ChatUserInfo objects to rows of the CHAT_USER_INFO table through greenDAO. DaoMaster calls
 * createTable and dropTable. AbstractDao calls the other methods to bind an entity into a
 * statement, read an entity or its key from a cursor and store the row id after an insert. The
 * Properties indexes, the column order in createTable, the bind indexes and the cursor offsets
 * must all follow the same order: id, uid, nickname, avatar.
 */
package com.evvivo.h1h.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.evvivo.h1h.model.ChatUserInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CHAT_USER_INFO".
*/
public class ChatUserInfoDao extends AbstractDao<ChatUserInfo, Long> {

    public static final String TABLENAME = "CHAT_USER_INFO";

    /**
     * Properties of entity ChatUserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Index 0 is the primary key column _id; each Property index equals the cursor offset from
         * which readEntity reads that field.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Nickname = new Property(2, String.class, "nickname", false, "NICKNAME");
        public final static Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
    }


    public ChatUserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, calling this on an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so SQLite uses it as the rowid, and a row inserted with a
        // NULL id gets a new id from SQLite.
        db.execSQL("CREATE TABLE " + constraint + "'CHAT_USER_INFO' (" + //
                "'_id' INTEGER PRIMARY KEY ," + //0: id
                "'UID' TEXT," + // 1: uid
                "'NICKNAME' TEXT," + // 2: nickname
                "'AVATAR' TEXT);"); // 3: avatar
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CHAT_USER_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ChatUserInfo entity) {
        // The statement is reused across entities; without clearing, a null field would keep the
        // previous entity's value instead of binding NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes start at 1 while cursor offsets start at 0, so id is bound at 1 but
            // read at offset + 0.
            stmt.bindLong(1, id);
        }
 
        // Entity uid, nickname and avatar map to UID, NICKNAME and AVATAR. Keep this mapping the
        // same here and in both readEntity methods.
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(3, nickname);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ChatUserInfo entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public ChatUserInfo readEntity(Cursor cursor, int offset) {
        // offset lets this table's columns start past position 0 in the cursor; with offset 2, uid
        // is read from column 3 and avatar from column 5.
        ChatUserInfo entity = new ChatUserInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nickname
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // avatar
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ChatUserInfo entity, int offset) {
        // Fills an existing entity in the same order as the constructor above; a NULL column sets
        // the field to null rather than leaving its old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNickname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is always the first of this entity's columns, at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ChatUserInfo entity, long rowId) {
        // Writes SQLite's new row id back into the entity so later updates and deletes find the
        // row; inserting with a null id into an empty table gives rowId 1, which becomes getId().
        entity.setId(rowId);
        return rowId;
    }
}
