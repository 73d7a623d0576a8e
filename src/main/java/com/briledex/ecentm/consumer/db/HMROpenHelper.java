/*
 * Opens the greenDAO database and handles schema upgrades. When the stored version differs from
 * the new one, it logs the change. Only a database at version 1 has its SaveUser and SaveMessage
 * tables migrated through MigrationHelper; other versions are left as they are.
 */
package com.briledex.ecentm.consumer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.briledex.ecentm.consumer.model.save.DaoMaster;
import com.briledex.ecentm.consumer.model.save.SaveMessageDao;
import com.briledex.ecentm.consumer.model.save.SaveUserDao;

import org.greenrobot.greendao.database.Database;

public class HMROpenHelper extends DaoMaster.OpenHelper {
    public HMROpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    /**
     * super.onUpgrade is not called, so no other upgrade step runs. For example, a move from
     * version 2 to 3 only logs.
     */
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {

        if (oldVersion == newVersion) {
            //不需要升级
            Log.e("onUpgrade", "数据库是最新版本" + oldVersion + "，不需要升级");
            return;
        }
        Log.e("onUpgrade", "数据库从版本" + oldVersion + "升级到版本" + newVersion);
        if (oldVersion == 1) {
            MigrationHelper.migrate(db, SaveUserDao.class, SaveMessageDao.class);
        }
    }
}
