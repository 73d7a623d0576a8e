/*
 * Keeps the bank dictionary in the same ecentm database that DBManager uses, through its own
 * singleton and its own static helper. saveBank replaces the whole table with a new list, and
 * getBankInfoByCode looks up one bank by code and never returns null. colseManager closes only
 * this class's helper.
 */
package com.briledex.ecentm.consumer.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.briledex.ecentm.consumer.model.save.DaoMaster;
import com.briledex.ecentm.consumer.model.save.DaoSession;
import com.briledex.ecentm.consumer.model.save.SaveBank;
import com.briledex.ecentm.consumer.model.save.SaveBankDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.jetbrains.annotations.NotNull;

public class DictManager {
    /**
     * Separate from DBManager's static helper, so each class can hold its own open helper on the
     * same file at once.
     */
    @SuppressLint("StaticFieldLeak")
    private static DaoMaster.OpenHelper openHelper;
    private final Context context;
    @SuppressLint("StaticFieldLeak")
    private static DictManager mInstance;

    private DictManager(Context context) {
        this.context = context;
    }

    /**
     * 获取单例引用
     */
    public static DictManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (DictManager.class) {
                if (mInstance == null) {
                    mInstance = new DictManager(context);
                }
            }
        }
        return mInstance;
    }

    private SQLiteDatabase getReadableDatabase() {
        if (openHelper == null) {
            openHelper = new HMROpenHelper(context, getDbName(), null);
        }
        SQLiteDatabase db = openHelper.getReadableDatabase();
        return db;
    }

    private SQLiteDatabase getWritableDatabase() {
        if (openHelper == null) {
            openHelper = new HMROpenHelper(context, getDbName(), null);
        }
        SQLiteDatabase db = openHelper.getWritableDatabase();
        return db;
    }

    public static void colseManager() {
        if (openHelper != null) {
            openHelper.close();
            openHelper = null;
        }
    }

    /**
     * Clears every row first, so the table holds only the passed list afterwards. The insert runs
     * in its own transaction, apart from the delete.
     */
    public void saveBank(List<SaveBank> saveBankList) {
        DaoSession session = new DaoMaster(getReadableDatabase()).newSession();
        SaveBankDao saveBankDao = session.getSaveBankDao();
        saveBankDao.deleteAll();
        saveBankDao.insertOrReplaceInTx(saveBankList);

    }

    @NotNull
    public SaveBank getBankInfoByCode(String code) {
        DaoSession session = new DaoMaster(getReadableDatabase()).newSession();
        SaveBankDao saveBankDao = session.getSaveBankDao();
        QueryBuilder<SaveBank> builder = saveBankDao.queryBuilder().where(SaveBankDao.Properties.Code.eq(code));
        SaveBank saveBank = null;
        try {
            saveBank = builder.unique();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (saveBank == null) {
            return new SaveBank();
        }
        return saveBank;
    }

    private String getDbName() {
        return "ecentm";
    }
}
