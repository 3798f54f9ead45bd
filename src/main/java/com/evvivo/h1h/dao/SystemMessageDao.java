/*
 * Maps SystemMessage objects to rows of the SYSTEM_MESSAGE table through greenDAO, with one Long
 * key and six text columns. DaoMaster calls createTable and dropTable. AbstractDao calls the other
 * methods to bind an entity into a statement, read an entity or its key from a cursor and store
 * the new row id after an insert. The Properties index, the column order in createTable, the bind
 * index minus one and the cursor offset must name the same field for all seven positions.
 */
package com.evvivo.h1h.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.evvivo.h1h.model.SystemMessage;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "SYSTEM_MESSAGE".
*/
public class SystemMessageDao extends AbstractDao<SystemMessage, Long> {

    public static final String TABLENAME = "SYSTEM_MESSAGE";

    /**
     * Properties of entity SystemMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property order equals column order; the entity names keep their underscores, as in
         * Create_time and Redirect_url.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        /**
         * create_time is stored as a String, so ordering by it sorts as text: "10" comes before
         * "9".
         */
        public final static Property Create_time = new Property(3, String.class, "create_time", false, "CREATE_TIME");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property Redirect_url = new Property(5, String.class, "redirect_url", false, "REDIRECT_URL");
        public final static Property Data = new Property(6, String.class, "data", false, "DATA");
    }


    public SystemMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, calling this on an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column except _id allows NULL, which the isNull checks in both readEntity methods
        // rely on when reading rows back.
        db.execSQL("CREATE TABLE " + constraint + "'SYSTEM_MESSAGE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + //0: id
                "'TITLE' TEXT," + // 1: title
                "'TYPE' TEXT," + // 2: type
                "'CREATE_TIME' TEXT," + // 3: create_time
                "'CONTENT' TEXT," + // 4: content
                "'REDIRECT_URL' TEXT," + // 5: redirect_url
                "'DATA' TEXT);"); // 6: data
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SYSTEM_MESSAGE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SystemMessage entity) {
        // The statement is reused across entities; clearing makes each null field bind NULL
        // instead of the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves position 1 unbound, so SQLite assigns a new row id on insert.
            stmt.bindLong(1, id);
        }
 
        // Each field maps to the column of its name: title to TITLE, type to TYPE, create_time
        // to CREATE_TIME, content to CONTENT, redirect_url to REDIRECT_URL, data to DATA. Any
        // change must be made in the same way here and in both readEntity methods.
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
 
        String create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindString(4, create_time);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
 
        String redirect_url = entity.getRedirect_url();
        if (redirect_url != null) {
            stmt.bindString(6, redirect_url);
        }
 
        String data = entity.getData();
        if (data != null) {
            // data is the seventh bind, at index 7, and is read back at offset + 6.
            stmt.bindString(7, data);
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(SystemMessage entity) {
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
        // Returning true tells AbstractDao that entities of this type can be updated in place,
        // using bindValues for the new values.
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public SystemMessage readEntity(Cursor cursor, int offset) {
        // Reads seven columns starting at offset; with offset 0 they map in table order, and with
        // offset 3 data comes from column 9.
        SystemMessage entity = new SystemMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // create_time
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // redirect_url
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // data
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SystemMessage entity, int offset) {
        // Fills an existing entity in the same order as the constructor above; a NULL column sets
        // the field to null rather than leaving its old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreate_time(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRedirect_url(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setData(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is always the first of this entity's columns, at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SystemMessage entity, long rowId) {
        // Writes SQLite's new row id back into the entity so later updates and deletes find the
        // row; rowId 5 becomes getId() == 5.
        entity.setId(rowId);
        return rowId;
    }
}
