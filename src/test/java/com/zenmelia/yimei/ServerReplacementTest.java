package com.zenmelia.yimei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenmelia.yimei.activity.HomeActivity;
import com.zenmelia.yimei.activity.favor.FavorActivity;
import com.zenmelia.yimei.net.BaseModel;
import com.zenmelia.yimei.net.ProtocolBill;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The app talks to the server replacement through its own addresses (the JVM's proxy points
 * them at it): the home banner comes from the server's data, and a request the server refuses shows
 * the server's message as a toast without reaching onTaskSuccess.
 */
public class ServerReplacementTest extends AppTest {

    /** Home screen that records which answers reach onTaskSuccess. */
    public static class ProbeHome extends HomeActivity {
        final List<String> reached = new ArrayList<>();

        @Override
        public void onTaskSuccess(BaseModel result) {
            // The request code is recorded before the home handles the result.
            reached.add(result.getRequestCode());
            super.onTaskSuccess(result);
        }
    }

    @Test
    public void homeBannerComesFromTheServerAndItsTapOpensGroupDeals() {
        HomeActivity home = launch();
        ViewPager pager = (ViewPager) home.findViewById(R.id.vp_home);
        assertTrue(idleUntil(() -> pager.getAdapter() != null && pager.getChildCount() > 0));

        View banner = pager.getChildAt(0);
        // performClick returns true only if the banner has a click listener.
        assertTrue(banner.performClick());
        Activity next = follow(home);
        assertTrue(next instanceof FavorActivity);
    }

    @Test
    public void refusedRequestShowsTheServersMessageAndSkipsOnTaskSuccess() {
        ProbeHome home = Robolectric.buildActivity(ProbeHome.class).setup().get();
        // This waits for home's own first request, so the probes below are not mixed with it and
        // recording is known to work.
        assertTrue(idleUntil(() -> home.reached.contains("getBanner")));

        // An unknown category and a missing one are refused by the server with its own message.
        ProtocolBill.getInstance().getPlasticService(home, "99");
        awaitToast("服务分类不存在：99");
        // The toast alone shows the failure path ran; the result must not also reach
        // onTaskSuccess.
        assertFalse(home.reached.contains("getPlasticService"));

        ProtocolBill.getInstance().getPlasticService(home, null);
        awaitToast("缺少参数：classId");
        assertFalse(home.reached.contains("getPlasticService"));

        // A category the server knows is answered and reaches onTaskSuccess.
        ProtocolBill.getInstance().getPlasticService(home, "1");
        assertTrue(idleUntil(() -> home.reached.contains("getPlasticService")));
    }
}
