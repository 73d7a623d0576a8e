package com.briledex.ecentm.consumer.core.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.briledex.ecentm.consumer.AppTest;
import com.briledex.ecentm.consumer.R;
import com.briledex.ecentm.consumer.Router;
import com.briledex.ecentm.consumer.UserRepertory;
import com.briledex.ecentm.consumer.model.pojo.HomeLifeBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.AppBackend;

/** P1–P3: quick-pay collection from the home item 银联快捷, each channel's pages, the result pages. */
public class PayJobsTest extends AppTest {

    private AppBackend.User user;
    private String cardId;
    private BPayActivityV2 pay;
    private ActivityController<BPayActivityV2> screen;

    @Before
    public void account() {
        server.pay.accounts.clear();
        user = signedIn("13800000015", "pw");
        user.debitCardStatus = "S";
        server.pay.account(user).payPwd = "135790";
        cardId = server.pay.addCard(user, "招商银行", "6225880012345678");
        UserRepertory.INSTANCE.refreshUser();
        waitFor(() -> "S".equals(UserRepertory.getUser().debitCardStatus));
    }

    @After
    public void close() {
        if (screen != null) {
            pay.finish();
            screen.pause().stop().destroy();
        }
        screen = null;
    }

    /** Runs the main looper with the clock moving (the screens post delayed steps) until the condition holds. */
    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The row at the position, after laying the list out. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first view under root showing the text. */
    static View text(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the digits on the page's number pad. */
    static void keys(Fragment page, String digits) {
        for (char d : digits.toCharArray()) text(page.getView().findViewById(R.id.view_keyboard), String.valueOf(d)).performClick();
    }

    static void type(Fragment page, int id, String text) {
        ((EditText) page.getView().findViewById(id)).setText(text);
    }

    static void click(Fragment page, int id) {
        page.getView().findViewById(id).performClick();
    }

    /** The page the pay screen shows. */
    Fragment shown() {
        for (Fragment f : pay.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.card_view && f.isAdded() && !f.isHidden() && f.getView() != null) return f;
        }
        return null;
    }

    <T extends Fragment> T shown(Class<T> page) {
        until(() -> page.isInstance(shown()));
        return page.cast(shown());
    }

    /** From the home item to the channel list: amount typed, the card picked. */
    ChannelFragmentV2 toChannels(String amount) {
        Activity home = Robolectric.setupActivity(Activity.class);
        Router.INSTANCE.skipLife(home, new HomeLifeBean("银联快捷"));
        close();
        screen = Robolectric.buildActivity(BPayActivityV2.class, shadowOf(home).getNextStartedActivity()).setup();
        pay = screen.get();
        PayCardFragmentV2 cards = shown(PayCardFragmentV2.class);
        ((EditText) pay.findViewById(R.id.to_edit_gold)).setText(amount);
        RecyclerView list = cards.getView().findViewById(R.id.card_list);
        until(() -> list.getAdapter().getItemCount() == 2);
        row(list, 0).findViewById(R.id.card_content).performClick();
        return shown(ChannelFragmentV2.class);
    }

    /** Picks the channel of the code and starts the payment: the page its answer names is shown. */
    Fragment start(String amount, String code) {
        RecyclerView list = toChannels(amount).getView().findViewById(R.id.card_list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (((TextView) row.findViewById(R.id.tv_card_name)).getText().toString().endsWith(code.toUpperCase())) {
                row.findViewById(R.id.root_layout).performClick();
            }
        }
        pay.findViewById(R.id.btn_pay).performClick();
        until(() -> !(shown() instanceof ChannelFragmentV2));
        return shown();
    }

    String sms() {
        return server.app.smsCodes.get(user.mobile);
    }

    @Test
    public void quickPayShowsFeeAndStartsTheChannelPage() {
        user.userLv = "B";
        UserRepertory.INSTANCE.refreshUser();
        waitFor(() -> "B".equals(UserRepertory.getUser().userLv));
        toChannels("1000");
        // hk1 first: 0.57% + 2.00 of 1000 yuan is 7.70, so 992.30 arrives
        assertEquals("快捷通道 HK1", ((TextView) pay.findViewById(R.id.channel_name)).getText().toString());
        assertEquals("7.70元", ((TextView) pay.findViewById(R.id.tv_my_fee)).getText().toString());
        assertTrue(((TextView) pay.findViewById(R.id.gold_can_get)).getText().toString().contains("992.30"));
        pay.findViewById(R.id.btn_pay).performClick();
        shown(Tohk1PayFragment.class);
        assertTrue(server.calls.contains("POST /cashout/hk1/start"));
    }

    @Test
    public void eachChannelCodeOpensItsPage() {
        String[][] walk = {{"hk1", "Tohk1Pay"}, {"wc13", "Tohk1Pay"}, {"hsb2", "Tohsb2Pay"}, {"xm1", "Toxm1First"},
                {"zm1", "Tozm1First"}, {"hm1", "Tohm1First"}, {"hs1", "Tohs1First"}, {"hsc4", "Tohsc4First"},
                {"wf1", "Towf1First"}, {"hm1", "Tohm1Again"}, {"hs1", "Tohs1Again"}, {"hsc4", "Tohsc4Again"}, {"wf1", "Towf1Again"}};
        for (String[] w : walk) {
            if (w[1].endsWith("Again")) server.pay.account(user).opened.add(cardId + ":" + w[0]);
            assertEquals(w[0], w[1] + "Fragment", start("1000", w[0]).getClass().getSimpleName());
        }
        // pages no answer names: the activity's own dispatch opens them by position and code
        String[][] direct = {{"210", "hk1", "Tohk1First"}, {"220", "hk1", "Tohk1Again"}, {"210", "wc13", "Towc13First"}, {"290", "wc13", "Towc13Pay"}};
        for (String[] d : direct) {
            pay.addFragments(Integer.parseInt(d[0]), d[1]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(d[2] + "Fragment", shown().getClass().getSimpleName());
        }
    }
}
