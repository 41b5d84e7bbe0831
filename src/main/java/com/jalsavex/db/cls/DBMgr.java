/*
 * Stores key/value rows (ExData) and key/time-stamp rows (Info) in one SQLite file, exdata.db,
 * through greenDAO, behind a process-wide singleton. Every operation uses the writable session of
 * a single GreenDaoDB. Once release() closes it and nulls the field, each method returns early or
 * returns null instead of touching the closed database. Inserts try a batch first; if that throws,
 * for example when a unique index rejects a row, they fall back to per-row handling. In that
 * fallback, ExData rows for a key are replaced, and stored Info rows keep their id but take the
 * new time stamp.
 */
package com.jalsavex.db.cls;

import android.content.Context;
import android.text.TextUtils;

import com.jalsavex.db.datas.ExData;
import com.jalsavex.db.datas.Info;
import com.jalsavex.db.excls.ExDataDao;
import com.jalsavex.db.excls.InfoDao;
import com.jalsavex.utils.MLog;

import java.util.List;

import org.greenrobot.greendao.query.Query;

public class DBMgr {
    private static final String TAG = DBMgr.class.getSimpleName();
    public static volatile DBMgr ins = null;
    private GreenDaoDB exDataDB;

    private DBMgr(Context context){
        this.exDataDB = new GreenDaoDB(context, "exdata.db");
    }

    /**
     * The first Context passed wins; later arguments are ignored until release() clears ins.
     */
    public static DBMgr Ins(Context context){
        if(ins == null){
            synchronized (DBMgr.class){
                if(ins == null){
                    ins = new DBMgr(context);
                }
            }
        }
        return ins;
    }

    public void release(){
        if(this.exDataDB!=null){
            this.exDataDB.release();
            this.exDataDB = null;
        }
        ins = null;
    }

    public void insertExDatas(List<ExData> ls){
        if(this.exDataDB==null)return;
        int ct = ls==null?0:ls.size();
        if(ct<=0)return;
        ExDataDao dataDao = this.exDataDB.getWDaoSession().getExDataDao();
        // insertInTx writes the whole list in one transaction. If it throws, each entry is retried
        // through insertExData, which replaces stored rows of the same key. The retry loop stops
        // at the first entry that still fails, so later entries are not written.
        try{
            dataDao.insertInTx(ls);
        }catch (Exception e){
            e.printStackTrace();
            try{
                for(int i=0; i<ct; i++){
                    this.insertExData(ls.get(i));
                }
            }catch (Exception ex){
                // stop at the first entry that cannot be inserted
            }
        }
    }

    public void insertExData(ExData data){
        if(this.exDataDB==null)return;
        if(data==null)return;
        MLog.dWithLog(TAG, "insertExData "+data);
        ExDataDao dataDao = this.exDataDB.getWDaoSession().getExDataDao();
        // Deleting every row with this key first leaves the key with only the new row: with (k,a)
        // and (k,b) stored, insertExData(k,c) ends with just (k,c).
        this.delExDatasForKey(data.getKey());
        long rowId = dataDao.insert(data);
        MLog.dWithLog(TAG, "insertExData "+rowId);
    }

    /**
     * Returns null for a closed store or a null or empty key; otherwise returns a possibly empty
     * list of all matching rows.
     */
    public List<ExData> queryExDatasForKey(String key){
        if(this.exDataDB==null)return null;
        if(TextUtils.isEmpty(key)){
            return null;
        }
        ExDataDao dataDao = this.exDataDB.getWDaoSession().getExDataDao();
        return dataDao.queryBuilder().where(ExDataDao.Properties.Key.eq(key)).list();
    }

    public ExData queryExDataForKey(String key){
        if(this.exDataDB==null)return null;
        if(TextUtils.isEmpty(key)){
            return null;
        }
        List<ExData> ls = this.queryExDatasForKey(key);
        ExData data = null;
        // No ordering is set, so when several rows share the key the result is whichever row the
        // query lists first.
        if(ls!=null && ls.size()>0){
            data = ls.get(0);
        }
        return data;
    }

    /**
     * Unlike the other lookups, this one does not reject an empty key.
     */
    public Query<ExData> getExDataQuery(String key){
        if(this.exDataDB==null)return null;
        final ExDataDao dataDao = this.exDataDB.getWDaoSession().getExDataDao();
        return dataDao.queryBuilder().where(ExDataDao.Properties.Key.eq(key)).build();
    }

    /**
     * Needs no closed-store check: queryExDatasForKey then returns null, so ct is 0 and nothing is
     * deleted; an empty key also deletes nothing.
     */
    public void delExDatasForKey(String key){
        List<ExData> ls = queryExDatasForKey(key);
        int ct = ls==null?0:ls.size();
        if(ct>0){
            this.exDataDB.getWDaoSession().getExDataDao().deleteInTx(ls);
        }
    }

    public void insertInfos(List<Info> ls){
        if(this.exDataDB==null)return;
        int ct = ls==null?0:ls.size();
        if(ct<=0)return;
        InfoDao infoDao = this.exDataDB.getWDaoSession().getInfoDao();
        // If the batch throws, entries are inserted one by one. Each entry that fails has its
        // stored row's time stamp overwritten: stored (k, 100) plus new (k, 250) leaves (k, 250)
        // under the old id.
        try{
            infoDao.insertInTx(ls);
        }catch (Exception e){
            Info newInfo;
            for(int i=0; i<ct; i++){
                newInfo = ls.get(i);
                try{
                    infoDao.insert(newInfo);
                }catch (Exception ex){
                    // key already stored: only refresh its time stamp
                    try{
                        Info storedInfo = infoDao.queryBuilder().where(InfoDao.Properties.Key.eq(newInfo.getKey())).unique();
                        if(storedInfo!=null){
                            storedInfo.setTimeStamp(newInfo.getTimeStamp());
                            this.exDataDB.getWDaoSession().getInfoDao().update(storedInfo);
                        }
                    }catch (Exception exx){
                        // skip entries that cannot be updated
                    }
                }
            }
        }
    }

    /**
     * Any failed insert is treated as an existing key and handed to updateInfo.
     */
    public void insertInfo(Info info){
        if(this.exDataDB==null || info==null)return;
        try{
            this.exDataDB.getWDaoSession().getInfoDao().insert(info);
        }catch (Exception e){
            this.updateInfo(info);
        }
    }

    public void updateInfo(Info info){
        if(this.exDataDB==null || info==null)return;
        // Only the time stamp is copied; if no row has this key, nothing is written.
        Info storedInfo = queryInfoForKey(info.getKey());
        if(storedInfo!=null){
            storedInfo.setTimeStamp(info.getTimeStamp());
            this.exDataDB.getWDaoSession().getInfoDao().update(storedInfo);
        }
    }

    public Info queryInfoForKey(String key){
        if(this.exDataDB==null)return null;
        if(TextUtils.isEmpty(key)){
            return null;
        }
        InfoDao infoDao = this.exDataDB.getWDaoSession().getInfoDao();
        // unique() expects at most one row, which the unique index on KEY guarantees.
        return infoDao.queryBuilder().where(InfoDao.Properties.Key.eq(key)).unique();
    }

    public void clearExDatasCache(){
        if(this.exDataDB!=null){
            // detachAll only empties greenDAO's in-memory identity scope; stored rows stay, unlike
            // clearExDatasData, which deletes them.
            this.exDataDB.getWDaoSession().getExDataDao().detachAll();
        }
    }

    public void clearExDatasData(){
        if(this.exDataDB!=null){
            this.exDataDB.getWDaoSession().getExDataDao().deleteAll();
        }
    }

    public void clearInfosCache(){
        if(this.exDataDB!=null){
            this.exDataDB.getWDaoSession().getInfoDao().detachAll();
        }
    }

    public void clearInfosData(){
        if(this.exDataDB!=null){
            this.exDataDB.getWDaoSession().getInfoDao().deleteAll();
        }
    }

    public void clearCaches(){
        clearExDatasCache();
        clearInfosCache();
    }

    public void clearDatas(){
        clearExDatasData();
        clearInfosData();
    }
}
