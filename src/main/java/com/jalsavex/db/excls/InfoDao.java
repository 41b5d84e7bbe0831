/*
 * Maps Info objects to the INFO table for greenDAO, with columns _id, KEY and TIME_STAMP in that
 * order; the Properties ordinals, the 1-based bind positions and the cursor offsets all follow
 * that order. The unique index on KEY alone permits one row per key, so inserting a key that is
 * already stored fails, and DBMgr turns that failure into a time-stamp update. TIME_STAMP is a
 * primitive long, bound with bindLong and read with getLong, so the entity never holds a null
 * stamp.
 */
package com.jalsavex.db.excls;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.jalsavex.db.datas.Info;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class InfoDao extends AbstractDao<Info, Long> {

    public static final String TABLENAME = "INFO";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        /**
         * long.class marks the property as primitive, matching the NOT NULL INTEGER column.
         */
        public final static Property TimeStamp = new Property(2, long.class, "timeStamp", false, "TIME_STAMP");
    }


    public InfoDao(DaoConfig config) {
        super(config);
    }
    
    public InfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When requested, both the table and the index statement get IF NOT EXISTS, so running
        // this against an existing schema does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"KEY\" TEXT NOT NULL ," + // 1: key
                "\"TIME_STAMP\" INTEGER NOT NULL );"); // 2: timeStamp
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_INFO_KEY" +
                " ON \"INFO\"" +
                " (\"KEY\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Info entity) {
        // Clearing first stops a previous entity's id from staying bound when this entity has
        // none.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // With no id, slot 1 stays NULL and SQLite assigns the next rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getKey());
        stmt.bindLong(3, entity.getTimeStamp());
    }

    /**
     * Raw Android statement variant; it must bind the same slots as the overload above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Info entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getKey());
        stmt.bindLong(3, entity.getTimeStamp());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Info readEntity(Cursor cursor, int offset) {
        Info entity = new Info( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // key
            cursor.getLong(offset + 2) // timeStamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Info entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.getString(offset + 1));
        entity.setTimeStamp(cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Info entity, long rowId) {
        // Copies the rowid into the entity so later update() calls, such as the one in
        // DBMgr.updateInfo, find the row by id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Info entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Info entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update(), which DBMgr uses to change only the stored time stamp.
        return true;
    }
    
}
