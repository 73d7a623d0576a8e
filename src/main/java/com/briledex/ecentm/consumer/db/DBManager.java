/*
 * Stores per-user data in the local greenDAO database named ecentm. User, wallet and circle beans
 * are turned into JSON with Gson and stored under the phone number read from PreUtils. Loads
 * therefore return the record of whichever phone is current and fall back to an empty bean when
 * nothing matches. Messages are stored as entity rows and can be counted, paged and trimmed per
 * mobile. A process-wide singleton shares one helper that is created on first use; colseManager
 * closes it and clears it, so the next access reopens it.
 */
package com.briledex.ecentm.consumer.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.briledex.ecentm.consumer.core.message.MessageListBean;
import com.briledex.ecentm.consumer.model.pojo.CircleBean;
import com.briledex.ecentm.consumer.model.pojo.UserBean;
import com.briledex.ecentm.consumer.model.pojo.WalletBean;
import com.briledex.ecentm.consumer.model.save.DaoMaster;
import com.briledex.ecentm.consumer.model.save.DaoSession;
import com.briledex.ecentm.consumer.model.save.SaveCircle;
import com.briledex.ecentm.consumer.model.save.SaveCircleDao;
import com.briledex.ecentm.consumer.model.save.SaveMessage;
import com.briledex.ecentm.consumer.model.save.SaveMessageDao;
import com.briledex.ecentm.consumer.model.save.SaveUser;
import com.briledex.ecentm.consumer.model.save.SaveUserDao;
import com.briledex.ecentm.consumer.model.save.SaveWallet;
import com.briledex.ecentm.consumer.model.save.SaveWalletDao;
import com.briledex.ecentm.consumer.utils.PreUtils;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class DBManager {
    /**
     * Static, so every call shares one helper and one open database.
     */
    @SuppressLint("StaticFieldLeak")
    private static DaoMaster.OpenHelper openHelper;
    private final Context context;
    @SuppressLint("StaticFieldLeak")
    private static DBManager mInstance;

    private DBManager(Context context) {
        this.context = context;
    }

    /**
     * 获取单例引用
     */
    public static DBManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (DBManager.class) {
                if (mInstance == null) {
                    mInstance = new DBManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Both getters create the shared helper lazily, so after colseManager either one reopens the
     * database.
     */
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

    /**
     * Static, so it closes the helper for every caller. The singleton itself stays and reopens the
     * database on its next use.
     */
    public static void colseManager() {
        if (openHelper != null) {
            openHelper.close();
            openHelper = null;
        }
    }

    /**
     * Each call opens a new DaoSession, and the bean goes into the data column as JSON.
     */
    public void saveUser(UserBean userBean) {
        DaoSession session = new DaoMaster(getReadableDatabase()).newSession();
        SaveUserDao saveUserDao = session.getSaveUserDao();
        saveUserDao.insertOrReplace(new SaveUser(PreUtils.getString("phone"), new Gson().toJson(userBean)));
    }

    public UserBean loadUser() {
        DaoSession session = new DaoMaster(getReadableDatabase()).newSession();
        SaveUserDao saveUserDao = session.getSaveUserDao();
        // The phone is read again at load time, so data saved under one phone is not returned once
        // the stored phone changes.
        QueryBuilder<SaveUser> builder = saveUserDao.queryBuilder().where(SaveUserDao.Properties.Phone.eq(PreUtils.getString("phone")));
        SaveUser saveUser = null;
        // unique() throws when more than one row matches. The exception is only printed, and the
        // method falls through to an empty UserBean.
        try {
            saveUser = builder.unique();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Callers always get a non-null bean. An empty one means no row was found or the lookup
        // failed.
        if (saveUser == null || saveUser.data == null) {
            return new UserBean();
        }
        return new Gson().fromJson(saveUser.data, UserBean.class);
    }

    public void saveWallet(WalletBean walletBean) {
        DaoSession session = new DaoMaster(getReadableDatabase()).newSession();
        SaveWalletDao dao = session.getSaveWalletDao();
        dao.insertOrReplace(new SaveWallet(PreUtils.getString("phone"), new Gson().toJson(walletBean)));
    }

    public WalletBean loadWallet() {
        DaoSession session = new DaoMaster(getReadableDatabase()).newSession();
        SaveWalletDao dao = session.getSaveWalletDao();
        QueryBuilder<SaveWallet> builder = dao.queryBuilder().where(SaveWalletDao.Properties.Phone.eq(PreUtils.getString("phone")));
        SaveWallet saveWallet = null;
        try {
            // uniqueOrThrow also throws when no row exists, and the catch turns that into an empty
            // WalletBean.
            saveWallet = builder.uniqueOrThrow();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (saveWallet == null || saveWallet.data == null) {
            return new WalletBean();
        }
        return new Gson().fromJson(saveWallet.data, WalletBean.class);
    }

    public void saveCircle(CircleBean circleBean) {
        DaoSession session = new DaoMaster(getReadableDatabase()).newSession();
        SaveCircleDao dao = session.getSaveCircleDao();
        dao.insertOrReplace(new SaveCircle(PreUtils.getString("phone"), new Gson().toJson(circleBean)));
    }

    public CircleBean loadCircle() {
        DaoSession session = new DaoMaster(getReadableDatabase()).newSession();
        SaveCircleDao dao = session.getSaveCircleDao();
        QueryBuilder<SaveCircle> builder = dao.queryBuilder().where(SaveCircleDao.Properties.Phone.eq(PreUtils.getString("phone")));
        SaveCircle saveCircle = null;
        try {
            // As in loadWallet, a missing row throws here and ends as an empty CircleBean.
            saveCircle = builder.uniqueOrThrow();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (saveCircle == null || saveCircle.data == null) {
            return new CircleBean();
        }
        return new Gson().fromJson(saveCircle.data, CircleBean.class);
    }

    public void saveMessage(SaveMessage saveMessage) {
        DaoSession session = new DaoMaster(getReadableDatabase()).newSession();
        SaveMessageDao dao = session.getSaveMessageDao();
        dao.insertOrReplace(saveMessage);
    }

    public int loadMessageCount(String mobile, String readFlag) {
        DaoSession session = new DaoMaster(getReadableDatabase()).newSession();
        SaveMessageDao dao = session.getSaveMessageDao();
        // readFlag is matched against the Status column as a string, and the long count is cast to
        // int.
        return (int) dao.queryBuilder().where(SaveMessageDao.Properties.Mobile.eq(mobile), SaveMessageDao.Properties.Status.eq(readFlag)).count();
    }

    public MessageListBean loadMessageList(String mobile, int pageIndex, int pageSize, boolean countOnly) {
        DaoSession session = new DaoMaster(getReadableDatabase()).newSession();
        SaveMessageDao dao = session.getSaveMessageDao();
        MessageListBean bean = new MessageListBean();
        // The count is the total for this mobile, whatever the paging. countOnly skips the list
        // query.
        bean.setCount((int) dao.queryBuilder().where(SaveMessageDao.Properties.Mobile.eq(mobile)).count());
        if (countOnly) {
            return bean;
        }
        // pageIndex starts at 0 and rows come newest Tbid first. For example, pageIndex 2 with
        // pageSize 10 gives offset 20 and returns the 21st to 30th rows.
        bean.setList(dao.queryBuilder().where(SaveMessageDao.Properties.Mobile.eq(mobile))
                .offset(pageIndex * pageSize)
                .limit(pageSize)
                .orderDesc(SaveMessageDao.Properties.Tbid).list());
        return bean;
    }

    // Trims the messages of a mobile number down to countLeft rows
    public void deleteMessage(String mobile, int countLeft) {
        DaoSession session = new DaoMaster(getReadableDatabase()).newSession();
        SaveMessageDao dao = session.getSaveMessageDao();
        long count = dao.queryBuilder().where(SaveMessageDao.Properties.Mobile.eq(mobile)).count();
        if (count <= countLeft) {
            return;
        }
        // Example: 120 stored rows and countLeft 100 give countDelete 20. The row at offset 20 of
        // this query, which has no ORDER BY, is read, and every row of this mobile with a smaller
        // Tbid is deleted. Only if the rows come back in ascending Tbid order does that remove
        // exactly the 20 lowest.
        int countDelete = (int) count - countLeft;
        String deleteSql;
        Log.e("deleteMessage", String.format("删除%d条数据", countDelete));
        List<SaveMessage> saveMessageList = dao.queryBuilder().where(SaveMessageDao.Properties.Mobile.eq(mobile))
                .offset(countDelete)
                .limit(1).list();
        if (saveMessageList != null) {
            long tbid = saveMessageList.get(0).getTbid();
            // Mobile and Tbid are bound through the ? placeholders.
            deleteSql = String.format("delete from %s where %s=? and %s < ?", SaveMessageDao.TABLENAME,
                    SaveMessageDao.Properties.Mobile.columnName,
                    SaveMessageDao.Properties.Tbid.columnName);
            Log.e("deleteMessage", "deleteSql=" + deleteSql);
            // One raw statement deletes the rows without loading them as entities.
            session.getDatabase().execSQL(deleteSql, new Object[]{mobile, tbid});
        }
    }

    /**
     * DictManager returns the same name, so both classes open the same database file.
     */
    private String getDbName() {
        return "ecentm";
    }
}
