/*
 * Exercises DBManager and DictManager directly on Robolectric's application, with no server.
 * DBManager stores the user and wallet under the phone that PreUtils holds at save and load time.
 * Messages carry their own mobile and are counted, paged and trimmed per mobile. DictManager keeps
 * the bank list by code, and each save replaces the whole list. Both managers are closed after
 * each test.
 */
package com.briledex.ecentm.consumer.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.briledex.ecentm.consumer.model.pojo.UserBean;
import com.briledex.ecentm.consumer.model.pojo.WalletBean;
import com.briledex.ecentm.consumer.model.save.SaveBank;
import com.briledex.ecentm.consumer.model.save.SaveMessage;
import com.briledex.ecentm.consumer.utils.PreUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The local cache keeps the signed-in phone's user, wallet and messages, and the bank dictionary. */
@RunWith(RobolectricTestRunner.class)
public class LocalCacheTest {

    @After
    public void close() {
        DBManager.colseManager();
        DictManager.colseManager();
    }

    private static SaveMessage message(String mobile, String title, String status) {
        // Builds a message for the given mobile, title and status. Its content is the title plus a
        // fixed suffix.
        return new SaveMessage(null, mobile, "main", "notice", "1", "系统", title, title + "内容", "2026-12-15", "b", 0L, status);
    }

    @Test
    public void userWalletAndMessagesAreKeptPerPhone() {
        Context context = RuntimeEnvironment.getApplication();
        DBManager db = DBManager.getInstance(context);
        // The phone must be set before saving, since the user and wallet are stored under the
        // current phone.
        PreUtils.INSTANCE.putString("phone", "13800000001");
        UserBean user = new UserBean();
        user.userName = "张三";
        user.realVerifyStatus = "S";
        db.saveUser(user);
        WalletBean wallet = new WalletBean();
        wallet.usebleGold = 1250;
        db.saveWallet(wallet);
        // Five messages go to the first phone: 消息1 and 消息2 get status "0", and the rest "1".
        for (int i = 1; i <= 5; i++) db.saveMessage(message("13800000001", "消息" + i, i <= 2 ? "0" : "1"));
        db.saveMessage(message("13900000002", "别人的消息", "0"));

        assertEquals("张三", db.loadUser().userName);
        assertEquals(Integer.valueOf(1250), db.loadWallet().usebleGold);
        // Only the two messages with status "0" are counted.
        assertEquals(2, db.loadMessageCount("13800000001", "0"));
        // Offset 0 with page size 3 returns the newest three, newest first.
        List<SaveMessage> page = db.loadMessageList("13800000001", 0, 3, false).getList();
        assertEquals(Arrays.asList("消息5", "消息4", "消息3"), Arrays.asList(page.get(0).title, page.get(1).title, page.get(2).title));

        // trimming keeps the newest rows of that phone only
        db.deleteMessage("13800000001", 2);
        // Five rows trimmed to 2 leave 2, while the other phone's single row is untouched.
        assertEquals(2, db.loadMessageList("13800000001", 0, 10, true).getCount());
        assertEquals(1, db.loadMessageList("13900000002", 0, 10, true).getCount());

        // another phone sees no user of its own
        PreUtils.INSTANCE.putString("phone", "13900000002");
        // For a phone with nothing saved, `loadUser` returns an empty bean rather than null.
        assertNull(db.loadUser().userName);
    }

    @Test
    public void bankDictionaryIsReplacedWhole() {
        DictManager dict = DictManager.getInstance(RuntimeEnvironment.getApplication());
        dict.saveBank(Arrays.asList(new SaveBank("ICBC", "工商银行"), new SaveBank("CCB", "建设银行")));
        dict.saveBank(Arrays.asList(new SaveBank("ABC", "农业银行")));
        assertEquals("农业银行", dict.getBankInfoByCode("ABC").name);
        // A code from the replaced list gives a bean with a null name, not null.
        assertNull(dict.getBankInfoByCode("ICBC").name);
    }
}
