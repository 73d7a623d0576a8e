/*
 * Robolectric tests for the circle screens, run against a four-person referral chain that `family`
 * builds on the server. Each test picks who is signed in, then calls `loaded`, which waits until
 * `UserRepertory` holds that user's mobile, level and real-name status. `circle` opens the circle
 * screen and waits for its header row. The test then clicks rows and buttons, checking dialogs,
 * started call or screen intents, and the level, name and resume written back on the server user.
 * `closeDb` closes the database manager after every test.
 */
package com.briledex.ecentm.consumer.core.circle;

import static com.briledex.ecentm.consumer.core.pay.PayJobsTest.dialogSays;
import static com.briledex.ecentm.consumer.core.pay.PayJobsTest.row;
import static com.briledex.ecentm.consumer.core.pay.PayJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briledex.ecentm.consumer.AppTest;
import com.briledex.ecentm.consumer.R;
import com.briledex.ecentm.consumer.Router;
import com.briledex.ecentm.consumer.UserRepertory;
import com.briledex.ecentm.consumer.core.realuser.NewRealUserActivity;
import com.briledex.ecentm.consumer.db.DBManager;
import com.briledex.ecentm.consumer.model.pojo.BannerBean;
import com.briledex.ecentm.consumer.model.pojo.UserBean;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Objects;

import standin.AppBackend;

/** CI1–CI6: the circle, free level-up, members and subordinates, editing the circle, member levels, the level-up statement. */
public class CircleJobsTest extends AppTest {

    /**
     * The four mobiles of the chain. The subordinate search types the last four digits of `SUB`.
     */
    static final String LEADER = "13800001911", MEMBER = "13800001912", SUB = "13800001913", SUB2 = "13800001914";

    /** A circle of four, each referred by the one before: 王圈主 (A) → 李会员 (D) → 赵一 (D) → 钱二 (C); the one named is signed in. */
    static AppBackend.User family(String me) {
        // Each row holds the mobile, the referrer's mobile, the level code and the name. Only the
        // person named by `me` is signed in, and the others are added as plain accounts.
        String[][] people = {{LEADER, null, "A", "王圈主"}, {MEMBER, LEADER, "D", "李会员"}, {SUB, MEMBER, "D", "赵一"}, {SUB2, SUB, "C", "钱二"}};
        AppBackend.User signed = null;
        for (int i = 0; i < people.length; i++) {
            AppBackend.User u = people[i][0].equals(me) ? signedIn(me, "pw") : server.app.addUser(people[i][0], "pw");
            u.parent = people[i][1];
            u.userLv = people[i][2];
            u.userName = people[i][3];
            // Index i gets creation day i+1, so `SUB` at index 2 gets day 3, which the subordinate
            // search test reads. The single-digit day only works for at most nine people.
            u.crtTime = "2026-01-0" + (i + 1) + " 10:00:00";
            if (u.mobile.equals(me)) signed = u;
        }
        // With `CALL_PHONE` granted, the call buttons start `ACTION_CALL` intents, which the tests
        // read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        return signed;
    }

    /** The app has loaded the signed-in user as the server now has it. */
    static void loaded(AppBackend.User u) {
        // The refresh is asynchronous, so the wait polls until mobile, level and real-name status
        // all match the server's copy. A null real-name status compares through `Objects.equals`.
        UserRepertory.INSTANCE.refreshUser();
        waitFor(() -> {
            UserBean b = UserRepertory.getUser();
            return u.mobile.equals(b.mobile) && u.userLv.equals(b.userLv) && Objects.equals(u.realVerifyStatus, b.realVerifyStatus);
        });
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The circle screen (as the member-info screen opens it) once the circle of 王圈主 is in, as its leader sees it or not. */
    static RecyclerView circle(boolean leader) {
        // The header row's member count reads "4" for the leader and "999+" for anyone else, and
        // the wait requires the one matching `leader`.
        CircleActivity circle = start(new Intent(RuntimeEnvironment.getApplication(), CircleActivity.class));
        RecyclerView list = circle.findViewById(R.id.frag_list);
        waitFor(() -> text(row(list, 0), R.id.circle_name).equals("王圈主的圈子")
                && text(row(list, 0), R.id.circle_man_name).equals("家族成员\n" + (leader ? "4" : "999+")));
        return list;
    }

    static Activity host(RecyclerView list) {
        // The list's context is the circle activity, whose started intents the tests read.
        return (Activity) list.getContext();
    }

    @After
    public void closeDb() {
        DBManager.colseManager();
    }

    @Test
    public void circleShowsItsPeopleAndCallsARecommender() {
        loaded(family(MEMBER));
        RecyclerView list = circle(false);
        // The member's own count is 2. Row 5 holds the subordinate level count and row 4 the
        // grandchild count, both 1.
        waitFor(() -> text(row(list, 0), R.id.my_total_num).equals("2"));
        assertEquals("1", text(row(list, 5), R.id.son_lv));
        assertEquals("1", text(row(list, 4), R.id.grandson_num));

        // The referrer button opens a dialog with the leader's name, and its phone button calls
        // the leader's number.
        row(list, 0).findViewById(R.id.layout_p_2_r).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.to_phone) != null);
        waitFor(() -> text(ShadowDialog.getLatestDialog().findViewById(R.id.user_name).getRootView(), R.id.user_name).equals("王圈主"));
        ShadowDialog.getLatestDialog().findViewById(R.id.to_phone).performClick();
        Intent call = shadowOf(host(list)).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + LEADER, call.getDataString());
        // The banner row opens the level screen.
        row(list, 0).findViewById(R.id.ad_bg).performClick();
        assertEquals(LevelUpActivity.class.getName(), shadowOf(host(list)).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void realNamedMemberLevelsUpForFree() {
        AppBackend.User me = family(MEMBER);
        // A real name plus `isLevelUp` "Y" shows the upgrade button. Pressing it raises the server
        // level to "C", and the row's level label then updates.
        me.realVerifyStatus = "S";
        me.isLevelUp = "Y";
        loaded(me);
        RecyclerView list = circle(false);
        waitFor(() -> row(list, 0).findViewById(R.id.user_up).getVisibility() == View.VISIBLE);
        row(list, 0).findViewById(R.id.user_up).performClick();
        waitFor(() -> host(list).findViewById(R.id.gif).getVisibility() == View.VISIBLE);
        assertEquals("C", me.userLv);
        waitFor(() -> text(row(list, 0), R.id.tv_level).equals("主管"));
    }

    @Test
    public void levelUpAsksForTheRealNameFirst() {
        AppBackend.User me = family(MEMBER);
        // Without a real name, the upgrade button asks for verification instead. No level-up
        // request reaches the server, as `server.calls` shows.
        me.isLevelUp = "Y";
        loaded(me);
        RecyclerView list = circle(false);
        waitFor(() -> row(list, 0).findViewById(R.id.user_up).getVisibility() == View.VISIBLE);
        row(list, 0).findViewById(R.id.user_up).performClick();
        dialogSays("您还没有实名认证，请先完成实名认证");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        assertEquals(NewRealUserActivity.class.getName(), shadowOf(host(list)).getNextStartedActivity().getComponent().getClassName());
        assertFalse(server.calls.contains("POST /circle/level-up"));
    }

    @Test
    public void leaderSeesMembersAndSubordinatesAndCallsThem() {
        loaded(family(LEADER));
        RecyclerView list = circle(true);
        row(list, 0).findViewById(R.id.layout_p_1_r).performClick();
        Activity members = next(host(list));
        RecyclerView rows = members.findViewById(R.id.content_list);
        // The members screen lists 5 rows: members sit at index 2 through 4, with 李会员 first and 钱二
        // last.
        waitFor(() -> rows.getAdapter().getItemCount() == 5);
        assertEquals("李会员", text(row(rows, 2), R.id.son_name));
        assertEquals("钱二", text(row(rows, 4), R.id.son_name));
        // Calling a member first asks for confirmation, and `btn2` confirms the call.
        row(rows, 2).findViewById(R.id.vatality_bar).performClick();
        dialogSays("你确定要拨打电话，联系该成员么？");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        assertEquals("tel:" + MEMBER, shadowOf(members).getNextStartedActivity().getDataString());

        // The subordinate row's count must be loaded before its click opens the subordinate
        // screen, whose tab shows 2.
        waitFor(() -> text(row(list, 5), R.id.son_lv).equals("1"));
        row(list, 5).findViewById(R.id.root_layout).performClick();
        Activity subs = next(host(list));
        waitFor(() -> text(subs.getWindow().getDecorView(), R.id.tab_tv).equals("贵宾会员(2)"));
        ((EditText) subs.findViewById(R.id.search_edit)).setText("1913");
        waitFor(() -> text(subs.getWindow().getDecorView(), R.id.tab_tv).equals("贵宾会员(1)"));
        RecyclerView found = subs.findViewById(R.id.content_list);
        waitFor(() -> found.getAdapter().getItemCount() == 1);
        assertEquals("注册时间：2026-01-03", text(row(found, 0), R.id.time));
        assertEquals("赵一", text(row(found, 0), R.id.user_name));
        row(found, 0).findViewById(R.id.user_call_bar).performClick();
        assertEquals("tel:" + SUB, shadowOf(subs).getNextStartedActivity().getDataString());
    }

    @Test
    public void leaderRenamesTheCircle() {
        AppBackend.User me = family(LEADER);
        loaded(me);
        RecyclerView list = circle(true);
        row(list, 0).findViewById(R.id.to_edit).performClick();
        Activity edit = next(host(list));
        EditText name = edit.findViewById(R.id.to_name);
        assertEquals("王圈主的圈子", name.getText().toString());
        // An empty name is refused with a prompt dialog, and nothing is saved.
        name.setText("");
        edit.findViewById(R.id.save).performClick();
        dialogSays("请输入圈子名称");

        name.setText("幸福一家");
        ((EditText) edit.findViewById(R.id.to_content)).setText("一起赚钱");
        // Moves the system clock three seconds past the first save click before the second save.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        edit.findViewById(R.id.save).performClick();
        // A successful save finishes the screen, and the new name and resume are written to the
        // server user.
        waitFor(edit::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("幸福一家", me.familyName);
        assertEquals("一起赚钱", me.resume);
    }

    @Test
    public void memberInfoShowsEachLevel() {
        AppBackend.User me = family(MEMBER);
        // Level "C" is shown as the supervisor level. The banner route built from `Router.BASE`
        // and `LEVEL_UP` opens the level screen.
        me.userLv = "C";
        loaded(me);
        Activity home = Robolectric.setupActivity(Activity.class);
        Router.INSTANCE.skipBanner(home, new BannerBean("晋升", Router.BASE + Router.LEVEL_UP));
        LevelUpActivity levels = next(home);
        View root = levels.getWindow().getDecorView();
        waitFor(() -> text(root, R.id.tv_remark).equals("直推满10人升级主管"));
        assertEquals("你已成为主管", text(root, R.id.tv_num));
        assertEquals("我的等级\n主管", text(root, R.id.user_lv));

        // Choosing the top level switches the texts to ask the user to contact customer service.
        levels.findViewById(R.id.up_a).performClick();
        assertEquals("欲升级城市服务商", text(root, R.id.tv_num));
        assertEquals("请联系客服", text(root, R.id.tv_a));
        assertEquals("请联系客服升级城市服务商", text(root, R.id.tv_remark));
        levels.findViewById(R.id.tv_my_family).performClick();
        assertEquals(CircleActivity.class.getName(), shadowOf(levels).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void levelUpStatementLevelsUpAndOpensTheCircle() {
        AppBackend.User me = family(MEMBER);
        me.realVerifyStatus = "S";
        me.isLevelUp = "Y";
        loaded(me);
        FragmentActivity home = Robolectric.setupActivity(FragmentActivity.class);
        NotifyLevelUpDialogFrag notice = new NotifyLevelUpDialogFrag();
        // The notice is told the next level is "C". Idling the main looper lets the fragment's
        // dialog show before its button is clicked.
        notice.setNextLevel("C");
        notice.show(home.getSupportFragmentManager(), "tagLevelup");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_1).performClick();
        Activity statement = next(home);
        // The statement screen counts as ready once its download image has a click listener.
        waitFor(() -> statement.findViewById(R.id.img_down).hasOnClickListeners());

        // Opening the level raises the server level to "C", finishes the statement and starts the
        // circle screen. `until` comes from the pay tests.
        statement.findViewById(R.id.btn_open).performClick();
        until(statement::isFinishing);
        assertEquals("C", me.userLv);
        assertEquals(CircleActivity.class.getName(), shadowOf(statement).getNextStartedActivity().getComponent().getClassName());
    }
}
