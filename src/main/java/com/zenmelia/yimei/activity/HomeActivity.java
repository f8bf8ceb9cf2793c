/*
 * Builds the home screen. findView sets up the title and the bottom menu and takes the title bar's
 * two side texts. initViews wires the search and user entries, the category grid and the banner
 * pager, then requests banners. The banner answer comes back through onTaskSuccess, which fills
 * the pager and its dot indicator. A grid tap sends the category id and name found at the same
 * index in two resource arrays.
 */
package com.zenmelia.yimei.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.search.SearchServiceActivity;
import com.zenmelia.yimei.activity.service.ServiceActivity;
import com.zenmelia.yimei.activity.user.LoginActivity;
import com.zenmelia.yimei.activity.user.UserCenterActivity;
import com.zenmelia.yimei.model.BannerInfo;
import com.zenmelia.yimei.net.BaseModel;
import com.zenmelia.yimei.net.ProtocolBill;
import com.zenmelia.yimei.widgets.ImageCountView;
import com.zenmelia.yimei.widgets.MenuBar;
import com.zenmelia.yimei.widgets.adapter.HomeGridAdapter;
import com.zenmelia.yimei.widgets.adapter.HomePageAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页：横幅、九个项目分类、搜索和个人中心入口，底部菜单第一项。
 */
public class HomeActivity extends BaseProtocolActivity {

    private ViewPager vp_home;
    private ImageCountView ll_countview;
    private GridView gv_menu;
    private TextView tv_search, tv_user;
    // 服务类型list
    private String[] service_ids, service_names;

    public HomeActivity() {
        super(R.layout.act_home);
    }

    @Override
    public void onTaskSuccess(BaseModel result) {
        // Only the "getBanner" answer is handled; answers with any other request code are ignored.
        if ("getBanner".equals(result.getRequestCode())) {
            ArrayList<BannerInfo> list_temp = (ArrayList<BannerInfo>) result.getResult();
            // A missing or empty list returns early, leaving the pager without an adapter and the
            // indicator unset.
            if (list_temp == null || list_temp.size() == 0)
                return;
            HomePageAdapter adapter = new HomePageAdapter(this, list_temp);
            vp_home.setAdapter(adapter);
            // The number of dots follows the adapter's page count, and the first dot is marked
            // because the pager starts on page 0.
            ll_countview.setCountNum(adapter.getCount());
            ll_countview.setSelectOrder(0);
        }
    }

    @Override
    public void findView() {
        // Must run before titlebar is read below.
        initTitleBar("医美");
        initMenuBar(MenuBar.MENU_1);
        vp_home = (ViewPager) findViewById(R.id.vp_home);
        ll_countview = (ImageCountView) findViewById(R.id.ll_countview);
        gv_menu = (GridView) findViewById(R.id.gv_menu);
        // The title bar's side texts serve as the search and user entries.
        tv_search = titlebar.getLeftText();
        tv_user = titlebar.getRightText();
    }

    @Override
    public void initViews() {
        tv_search.setText("搜索");
        // Replaces TitleBar's own listener, which would close the home screen.
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpToActivity(SearchServiceActivity.class);
            }
        });
        tv_user.setText("我的");
        tv_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked on every tap, so a login or logout that happens while this screen is
                // alive takes effect on the next tap.
                if (getNowUser() != null) {
                    JumpToActivity(UserCenterActivity.class);
                } else {
                    JumpToActivity(LoginActivity.class);
                }
            }
        });
        vp_home.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ll_countview.setSelectOrder(position);
            }
        });
        // Both arrays are read with the grid position as index, so each must hold at least as many
        // entries as the grid has cells, in the same order.
        service_ids = getResources().getStringArray(R.array.service_ids);
        service_names = getResources().getStringArray(R.array.service_names);
        // The adapter draws its nine fixed images whatever list it is given.
        gv_menu.setAdapter(new HomeGridAdapter(this, null));
        gv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: tapping the third cell sends service_ids[2] and service_names[2] with
                // type "service". A HashMap is Serializable, so intentWithData stores it as a
                // serializable extra.
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("cate_id", service_ids[position]);
                data.put("cate_name", service_names[position]);
                data.put("type", "service");
                JumpToActivity(ServiceActivity.class, data);
            }
        });
        // Sent last, after the pager listener is in place. The answer arrives later through
        // onTaskSuccess.
        ProtocolBill.getInstance().getBanner(this, "home");
    }
}
