package com.zenmelia.yimei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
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
        assertTrue(idleUntil(() -> grid.getChildCount() == 9));
        assertEquals(9, grid.getAdapter().getCount());
        for (int id : new int[]{R.id.im_menu1, R.id.im_menu2, R.id.im_menu3, R.id.im_menu4}) {
            assertTrue(home.findViewById(id).isShown());
        }
        assertTrue(home.findViewById(R.id.im_menu1).isSelected());
        // The banner arrives from the server.
        assertTrue(idleUntil(() -> ((ViewPager) home.findViewById(R.id.vp_home)).getAdapter() != null));
    }

    @Test
    public void tabsOpenHospitalDoctorAndConsult() {
        HomeActivity home = launch();
        assertTabOpens(home, R.id.im_menu2, HospitalActivity.class);
        assertTabOpens(home, R.id.im_menu3, DoctorActivity.class);
        assertTabOpens(home, R.id.im_menu4, ConsultActivity.class);
    }

    private static void assertTabOpens(HomeActivity home, int tab, Class<?> screen) {
        home.findViewById(tab).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }
}
