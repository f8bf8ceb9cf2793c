/*
 * Launches the app's launcher activity, assumed to be Home, against the server's freshly reset
 * store, then checks its menu grid and four tab images. It also checks that the banner pager fills
 * in once the server's reply is handled on the main looper, with one dot per banner. Finally it
 * checks which screen each of the three other tabs starts.
 */
package com.zenmelia.yimei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;

import com.zenmelia.yimei.AppTest;
import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.consult.ConsultActivity;
import com.zenmelia.yimei.activity.doctor.DoctorActivity;
import com.zenmelia.yimei.activity.hospital.HospitalActivity;

import org.junit.Test;

public class HomeActivityTest extends AppTest {

    @Test
    public void startShowsHome() {
        final HomeActivity home = launch();
        GridView grid = (GridView) home.findViewById(R.id.gv_menu);
        // The grid's children exist only after layout runs on the idled looper, so the test waits
        // for them before comparing against the adapter's count of 9.
        assertTrue(idleUntil(() -> grid.getChildCount() == 9));
        assertEquals(9, grid.getAdapter().getCount());
        for (int id : new int[]{R.id.im_menu1, R.id.im_menu2, R.id.im_menu3, R.id.im_menu4}) {
            assertTrue(home.findViewById(id).isShown());
        }
        // Home's own tab, the first one, is the selected one.
        assertTrue(home.findViewById(R.id.im_menu1).isSelected());
        // The banner arrives from the server.
        assertTrue(idleUntil(() -> ((ViewPager) home.findViewById(R.id.vp_home)).getAdapter() != null));
    }

    @Test
    public void homeShowsEveryBannerWithItsDot() {
        HomeActivity home = launch();
        ViewPager pager = (ViewPager) home.findViewById(R.id.vp_home);
        assertTrue(idleUntil(() -> pager.getAdapter() != null));
        // Both counts come from the server's data file: three banners, and one dot view in
        // ll_countview for each.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) home.findViewById(R.id.ll_countview)).getChildCount());
    }

    @Test
    public void tabsOpenHospitalDoctorAndConsult() {
        HomeActivity home = launch();
        // started() takes each intent off the record, so every check sees only the start made by
        // the click just before it.
        click(home, R.id.im_menu2);
        started(home, HospitalActivity.class);
        click(home, R.id.im_menu3);
        started(home, DoctorActivity.class);
        click(home, R.id.im_menu4);
        started(home, ConsultActivity.class);
    }
}
