/*
 * Contract for a database holder that exposes write and read greenDAO sessions and masters, plus
 * release().
 */
package com.jalsavex.db.cls;

import com.jalsavex.db.excls.DaoMaster;
import com.jalsavex.db.excls.DaoSession;

public interface GreenDaoOpCls {
    DaoSession getWDaoSession();
    DaoSession getRDaoSession();
    DaoMaster getWDaoMaster();
    DaoMaster getRDaoMaster();
    void release();
}
