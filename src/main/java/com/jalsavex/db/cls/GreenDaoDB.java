/*
 * Opens a named SQLite database through greenDAO's generated DevOpenHelper and keeps two
 * master/session pairs: one on the writable handle and one on the readable handle. The sessions
 * hand out the DAOs. release() closes both databases and nulls every reference, so any getter
 * called afterwards returns null.
 */
package com.jalsavex.db.cls;

import android.content.Context;

import com.jalsavex.db.excls.DaoMaster;
import com.jalsavex.db.excls.DaoSession;

public class GreenDaoDB implements GreenDaoOpCls{
    private static final String TAG = GreenDaoDB.class.getSimpleName();
    private DaoSession mWDaoSession;
    private DaoSession mRDaoSession;
    private DaoMaster mWDaoMaster;
    private DaoMaster mRDaoMaster;
    private String dbName;

    public GreenDaoDB(Context context, String dbName){
        this.dbName = dbName;
        DaoMaster.DevOpenHelper openHelper = new DaoMaster.DevOpenHelper(context, dbName, null);
        this.mWDaoMaster = new DaoMaster(openHelper.getWritableDatabase());
        // Android's SQLiteOpenHelper returns the same object here as getWritableDatabase unless
        // the database has to be opened read-only.
        this.mRDaoMaster = new DaoMaster(openHelper.getReadableDatabase());
        this.mWDaoSession = mWDaoMaster.newSession();
        this.mRDaoSession = mRDaoMaster.newSession();
    }

    @Override
    public DaoMaster getWDaoMaster(){
        return this.mWDaoMaster;
    }

    @Override
    public DaoMaster getRDaoMaster(){
        return this.mRDaoMaster;
    }

    @Override
    public DaoSession getWDaoSession(){
        return this.mWDaoSession;
    }

    @Override
    public DaoSession getRDaoSession(){
        return this.mRDaoSession;
    }

    @Override
    public void release() {
        if(this.mRDaoMaster !=null){
            this.mRDaoMaster.getDatabase().close();
        }
        if(this.mWDaoMaster !=null){
            this.mWDaoMaster.getDatabase().close();
        }
        this.mWDaoMaster =null;
        this.mRDaoMaster =null;
        this.mWDaoSession =null;
        this.mRDaoSession =null;
    }

    @Override
    public String toString() {
        return String.format("GreenDaoDB[%s]", this.dbName);
    }
}
