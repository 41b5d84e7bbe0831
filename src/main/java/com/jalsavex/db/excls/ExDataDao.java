/*
 * Maps ExData objects to the EX_DATA table for greenDAO: it creates and drops the table, binds
 * entity fields into statements and rebuilds entities from cursor rows. The column order is fixed
 * as _id, KEY, VALUE. The Properties ordinals, the 1-based bind positions (ordinal + 1) and the
 * cursor offsets (offset + ordinal) all depend on that order. The unique index on (KEY, VALUE)
 * allows many values per key but rejects a repeated pair, which is what makes DBMgr's batch insert
 * fall back to row-by-row.
 */
package com.jalsavex.db.excls;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.jalsavex.db.datas.ExData;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ExDataDao extends AbstractDao<ExData, Long> {

    public static final String TABLENAME = "EX_DATA";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property Value = new Property(2, String.class, "value", false, "VALUE");
    }


    public ExDataDao(DaoConfig config) {
        super(config);
    }
    
    public ExDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When requested, IF NOT EXISTS goes into both the table and the index statement, so
        // running this on an existing schema does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"EX_DATA\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"KEY\" TEXT NOT NULL ," + // 1: key
                "\"VALUE\" TEXT NOT NULL );"); // 2: value
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_EX_DATA_KEY_VALUE" +
                " ON \"EX_DATA\"" +
                " (\"KEY\" ASC,\"VALUE\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EX_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ExData entity) {
        // Statements are reused, so earlier bindings are cleared first; otherwise a previous
        // entity's id would stay bound when this entity's id is null.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves slot 1 NULL, so SQLite assigns the rowid of the INTEGER PRIMARY KEY
        // column.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Android's bindString rejects null, and both columns are NOT NULL, so key and value must
        // be set before inserting.
        stmt.bindString(2, entity.getKey());
        stmt.bindString(3, entity.getValue());
    }

    /**
     * Same binding for a raw Android statement; both overloads must bind the same slots in the
     * same order.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ExData entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getKey());
        stmt.bindString(3, entity.getValue());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset + 0 is the _id column; a NULL id maps to a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ExData readEntity(Cursor cursor, int offset) {
        ExData entity = new ExData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // key
            cursor.getString(offset + 2) // value
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ExData entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.getString(offset + 1));
        entity.setValue(cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ExData entity, long rowId) {
        // Writes the new rowid back so the entity can later be updated or deleted by its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ExData entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(ExData entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
