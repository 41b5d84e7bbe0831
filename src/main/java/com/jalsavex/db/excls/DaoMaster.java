/*
 * Sets up the greenDAO schema at version 1 for two tables, handled by InfoDao and ExDataDao. The
 * constructors register both DAO classes so that sessions from newSession can reach them, and the
 * static helpers create or drop both tables together. The nested OpenHelper creates the tables
 * when the database file is first made, and DevOpenHelper handles a version change by dropping and
 * recreating everything.
 */
package com.jalsavex.db.excls;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalsavex.utils.MLog;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of schema version 1: creates and drops the INFO and EX_DATA tables and opens sessions.
 */
public class DaoMaster extends AbstractDaoMaster {
    private static final String TAG = DaoMaster.class.getSimpleName();
    /**
     * Passed both to the base master and to the open helper. Raising it makes SQLiteOpenHelper
     * call onUpgrade on existing files, and for DevOpenHelper that wipes every row.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        InfoDao.createTable(db, ifNotExists);
        ExDataDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        InfoDao.dropTable(db, ifExists);
        ExDataDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the Android database in greenDAO's StandardDatabase, so both constructors share
        // one path.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(InfoDao.class);
        registerDaoClass(ExDataDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The default session uses session identity scope, so within one session the same row id
        // loads to the same entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates all tables when the database file is new.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            MLog.d(TAG, "Creating tables for schema version " + SCHEMA_VERSION);
            // false: the tables are new here, so they are created without IF NOT EXISTS.
            createAllTables(db, false);
        }
    }

    /**
     * Drops and recreates all tables on a schema upgrade, so stored rows are lost.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            MLog.d(TAG, "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // true: each table is dropped only if present, so an upgrade from a file that lacks a
            // table does not fail.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
