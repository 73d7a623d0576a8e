/*
 * Tests of the message centre and the saved push messages. The centre counts unread messages per
 * type from the backend, lists them, and marks a message read when it is opened. Saved push
 * messages are kept in the local database, and each row opens the screen its type names. The tests
 * reuse HomeJobsTest's find and text helpers, and close frees the database manager and clears
 * sticky events after each test.
 */
package com.briledex.ecentm.consumer.core.message;

import static com.briledex.ecentm.consumer.core.home.HomeJobsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.briledex.ecentm.consumer.AppTest;
import com.briledex.ecentm.consumer.R;
import com.briledex.ecentm.consumer.core.home.HomeJobsTest;
import com.briledex.ecentm.consumer.core.card.ReceivablesCardActivity;
import com.briledex.ecentm.consumer.core.wallet.GoldStreamActivity;
import com.briledex.ecentm.consumer.core.wallet.GoldStreamDetailActivity;
import com.briledex.ecentm.consumer.db.DBManager;
import com.briledex.ecentm.consumer.model.api.NotificationBean;
import com.briledex.ecentm.consumer.model.save.SaveMessage;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** MS1 the message centre, MS2 the saved push messages. */
public class MessageJobsTest extends AppTest {

    static final String PHONE = "13800000001";

    @After
    public void close() {
        DBManager.colseManager();
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Climbs from a view through its parents to the row root with id layout_root and clicks it
     * there, because that root is where the row's click is handled.
     */
    private static void clickRow(View inRow) {
        while (inRow.getId() != R.id.layout_root) inRow = (View) inRow.getParent();
        inRow.performClick();
    }

    /**
     * Reads a count badge; a hidden badge reads as the empty string.
     */
    private static String count(Activity centre, int id) {
        TextView count = centre.findViewById(id);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    @Test
    public void messageCentreCountsListsAndReadsMessages() {
        signedIn(PHONE, "pw123456");
        // Two type-1 messages and one type-2 message: badge 1 shows "2", badge 2 shows "1", and
        // badge 0 stays hidden.
        server.home.addMessage(PHONE, 1, "系统将于今晚升级");
        server.home.addMessage(PHONE, 1, "新版本已发布");
        server.home.addMessage(PHONE, 2, "您的提现已到账");
        ActivityController<MsgMainActivity> controller = Robolectric.buildActivity(MsgMainActivity.class).setup();
        MsgMainActivity centre = controller.get();
        waitFor(() -> "2".equals(count(centre, R.id.msg_count_1)));
        assertEquals("1", count(centre, R.id.msg_count_2));
        assertEquals("", count(centre, R.id.msg_count_0));

        centre.findViewById(R.id.msg_type_1).performClick();
        NewMsgListActivity list = next(centre);
        assertEquals("系统消息", ((TextView) list.findViewById(R.id.tab_tv)).getText().toString());
        HomeJobsTest.text(list, "系统将于今晚升级");
        // Opening the second message shows it in a dialog and marks it read on the backend, where
        // it sits at index 1 of the user's messages.
        clickRow(HomeJobsTest.text(list, "新版本已发布"));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                v -> v instanceof TextView && "新版本已发布".contentEquals(((TextView) v).getText())) != null);
        assertTrue((Boolean) server.app.users.get(PHONE).messages.get(1).get("isRead"));

        // Pausing and resuming the centre reloads its counts, so type 1 now shows "1".
        controller.pause().resume();
        waitFor(() -> "1".equals(count(centre, R.id.msg_count_1)));
    }

    @Test
    public void savedPushMessagesListAndOpenWhatTheyTellOf() {
        String phone = "13800000072"; // the local database outlives a test: a phone of its own
        signedIn(phone, "pw123456");
        Context app = RuntimeEnvironment.getApplication();
        DBManager db = DBManager.getInstance(app);
        // Two unread saved messages: a cashout-profit one with biz id b7, and a consumer-real one
        // with no biz id.
        db.saveMessage(new SaveMessage(null, phone, "cashout-profit", "main", "cashout", "系统", "分润到账", "分润10元已到账",
                "2026-01-02 10:00:00", "b7", 1L, "0"));
        db.saveMessage(new SaveMessage(null, phone, "consumer-real", "main", "", "系统", "绑卡提醒", "请绑定收款卡",
                "2026-01-03 10:00:00", "", 2L, "0"));
        MsgListActivity list = start(new Intent(app, MsgListActivity.class));

        // The profit row starts two activities, first the detail and then the flow list with type
        // cashout, and it leaves a sticky NotificationBean carrying b7.
        clickRow(HomeJobsTest.text(list, "分润10元已到账"));
        Intent detail = shadowOf(list).getNextStartedActivity();
        Intent flow = shadowOf(list).getNextStartedActivity();
        assertEquals(GoldStreamDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(GoldStreamActivity.class.getName(), flow.getComponent().getClassName());
        assertEquals("cashout", flow.getStringExtra("type"));
        assertEquals("b7", EventBus.getDefault().getStickyEvent(NotificationBean.class).bizId);

        // The bind-card row opens the receivables-card screen. After both clicks no unread ("0")
        // message is left for this phone, and no red dot is shown.
        clickRow(HomeJobsTest.text(list, "请绑定收款卡"));
        assertEquals(ReceivablesCardActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, db.loadMessageCount(phone, "0"));
        assertFalse(find(list.getWindow().getDecorView(), v -> v.getId() == R.id.img_red && v.isShown()) != null);
    }
}
