package com.briledex.ecentm.consumer.core.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.briledex.ecentm.consumer.AppTest;
import com.briledex.ecentm.consumer.R;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.function.Supplier;

/** I1–I4: the insurance hub, product pages, my policies and the legacy insurance screens. */
public class InsuranceJobsTest extends AppTest {

    /** The system WebView the X5 view falls back to here, as Robolectric records it. */
    public static ShadowWebView web(View root) {
        WebView x5 = root.findViewById(R.id.webView);
        return shadowOf((android.webkit.WebView) x5.getView());
    }

    static <T extends Activity> T open(Class<T> cls) {
        return start(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** The list's row at index, laid out. */
    static View row(RecyclerView list, int index) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.getChildAt(index);
    }

    @Test
    public void hubShowsTypesAndRecommendedProducts() {
        signedIn("13800000001", "pw");
        Activity hub = open(InsuranceTabMainActivity.class);
        TabLayout tabs = hub.findViewById(R.id.tabs);
        waitFor(() -> tabs.getTabCount() == 4);
        assertEquals("健康险", tabs.getTabAt(1).getText());
        assertEquals("佣金", tabs.getTabAt(3).getText());
        RecyclerView list = hub.findViewById(R.id.content_list);
        waitFor(() -> list.getAdapter().getItemCount() == 2 && row(list, 0) != null);
        assertEquals("尊享e生", ((TextView) row(list, 0).findViewById(R.id.tv_itemName)).getText().toString());
        assertEquals("136.00", ((TextView) row(list, 0).findViewById(R.id.tv_itemMinPrice)).getText().toString());
        assertTrue(server.calls.contains("GET /za/list"));
        // the commission tab shows its fixed page
        ((android.support.v4.view.ViewPager) hub.findViewById(R.id.vp_content)).setCurrentItem(3, false);
        waitFor(() -> true);
        View commission = ((InsuranceTabMainActivity) hub).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_content + ":3").getView();
        assertEquals("http://wap.insurance.example:8500/code/zhonganintro", web(commission).getLastLoadedUrl());
    }

    @Test
    public void productOpensItsPageWithTheToken() {
        signedIn("13800000002", "pw");
        Activity hub = open(InsuranceTabMainActivity.class);
        RecyclerView list = hub.findViewById(R.id.content_list);
        waitFor(() -> list.getAdapter().getItemCount() == 2 && row(list, 1) != null);
        row(list, 1).performClick();
        waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);
        Activity page = next(hub);
        ShadowWebView web = web(page.getWindow().getDecorView());
        assertEquals("http://127.0.0.1:18543/za/page/2001", web.getLastLoadedUrl());
        assertTrue(web.getLastAdditionalHttpHeaders().containsValue(com.briledex.ecentm.consumer.utils.PreUtils.INSTANCE.getString("token")));
        assertEquals("境内旅行意外险", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
    }
}
