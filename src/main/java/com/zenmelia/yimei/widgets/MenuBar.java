/*
 * Controller for a four-item menu in a BaseActivity's layout. Construction looks up the container
 * and the four images and registers itself as their click listener, so the activity's content view
 * must already be set. When a click targets an item whose screen is not the current activity, it
 * calls finishOthers with HomeActivity. Items two to four then open their own activity, and
 * showMenu marks the item selected and shows the bar.
 */
package com.zenmelia.yimei.widgets;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseActivity;
import com.zenmelia.yimei.activity.HomeActivity;
import com.zenmelia.yimei.activity.consult.ConsultActivity;
import com.zenmelia.yimei.activity.doctor.DoctorActivity;
import com.zenmelia.yimei.activity.hospital.HospitalActivity;
import com.zenmelia.yimei.activity.service.ServiceActivity;
import com.zenmelia.yimei.activity.service.ServiceSecondActivity;

public class MenuBar implements View.OnClickListener {

    /**
     * Identifiers passed to showMenu(int) to choose the selected item.
     */
    public static final int MENU_1 = 1;
    public static final int MENU_2 = 2;
    public static final int MENU_3 = 3;
    public static final int MENU_4 = 4;

    private BaseActivity activity;

    public MenuBar(Activity activity) {
        // The activity must be a BaseActivity, otherwise this cast throws ClassCastException.
        this.activity = (BaseActivity) activity;
        initViews();
        initEvents();
    }

    private LinearLayout ll_menu_bar;
    private ImageView im_menu1;
    private ImageView im_menu2;
    private ImageView im_menu3;
    private ImageView im_menu4;

    private void initViews() {
        ll_menu_bar = (LinearLayout) activity.findViewById(R.id.ll_menu_bar);
        im_menu1 = (ImageView) activity.findViewById(R.id.im_menu1);
        im_menu2 = (ImageView) activity.findViewById(R.id.im_menu2);
        im_menu3 = (ImageView) activity.findViewById(R.id.im_menu3);
        im_menu4 = (ImageView) activity.findViewById(R.id.im_menu4);
    }

    private void initEvents() {
        im_menu1.setOnClickListener(this);
        im_menu2.setOnClickListener(this);
        im_menu3.setOnClickListener(this);
        im_menu4.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_menu1:
                // Item one opens no activity here; it only calls finishOthers and reselects
                // itself. It does nothing when the current screen is a ServiceActivity,
                // HomeActivity or ServiceSecondActivity.
                if (!(activity instanceof ServiceActivity) && !(activity instanceof HomeActivity) && !(activity instanceof
                        ServiceSecondActivity)) {
                    activity.finishOthers(HomeActivity.class);
                    showMenu(MENU_1);
                }
                break;
            case R.id.im_menu2:
                // The guard keeps a click on the current screen's own item from finishing and
                // reopening that screen.
                if (!(activity instanceof HospitalActivity)) {
                    activity.finishOthers(HomeActivity.class);
                    activity.JumpToActivity(HospitalActivity.class);
                    showMenu(MENU_2);
                }
                break;
            case R.id.im_menu3:
                if (!(activity instanceof DoctorActivity)) {
                    activity.finishOthers(HomeActivity.class);
                    activity.JumpToActivity(DoctorActivity.class);
                    showMenu(MENU_3);
                }
                break;
            case R.id.im_menu4:
                if (!(activity instanceof ConsultActivity)) {
                    activity.finishOthers(HomeActivity.class);
                    activity.JumpToActivity(ConsultActivity.class);
                    showMenu(MENU_4);
                }
                break;
        }
    }

    /**
     * All four items are cleared first, so at most one stays selected. An unknown type leaves none
     * selected but still makes the bar visible.
     */
    public void showMenu(int type) {
        showMenu();
        im_menu1.setSelected(false);
        im_menu2.setSelected(false);
        im_menu3.setSelected(false);
        im_menu4.setSelected(false);
        switch (type) {
            case MENU_1:
                im_menu1.setSelected(true);
                break;
            case MENU_2:
                im_menu2.setSelected(true);
                break;
            case MENU_3:
                im_menu3.setSelected(true);
                break;
            case MENU_4:
                im_menu4.setSelected(true);
                break;
        }
    }

    /**
     * GONE removes the bar from layout, so it takes no space until showMenu is called.
     */
    public void hideMenu() {
        ll_menu_bar.setVisibility(View.GONE);
    }

    public void showMenu() {
        ll_menu_bar.setVisibility(View.VISIBLE);
    }
}
