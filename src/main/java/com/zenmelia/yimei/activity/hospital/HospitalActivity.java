/*
 * Lists hospitals and lets the user switch between four tabs: two sorted hospital lists, an area
 * picker and a service category grid. Each tab click hides every panel and marker through
 * initOption, shows its own, and clears the query fields with initParams; the two list tabs then
 * set orderby and reload page 1 through getHospitalList. Replies arrive in onTaskSuccess keyed by
 * request code: the banner image, a page of hospitals, or the city tree. Pull-to-refresh reloads
 * page 1 from the header or asks for the next page from the footer. Tapping a hospital, an area or
 * a category opens another screen with the matching data.
 */
package com.zenmelia.yimei.activity.hospital;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmelia.yimei.ApplicationEx;
import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseProtocolActivity;
import com.zenmelia.yimei.activity.service.ServiceActivity;
import com.zenmelia.yimei.model.BannerInfo;
import com.zenmelia.yimei.model.CityListInfo;
import com.zenmelia.yimei.model.HospitalInfo;
import com.zenmelia.yimei.net.BaseModel;
import com.zenmelia.yimei.net.ProtocolBill;
import com.zenmelia.yimei.widgets.MenuBar;
import com.zenmelia.yimei.widgets.PullToRefreshView;
import com.zenmelia.yimei.widgets.adapter.CityOneListAdapter;
import com.zenmelia.yimei.widgets.adapter.CityTwoListAdapter;
import com.zenmelia.yimei.widgets.adapter.HospitalListAdapter;
import com.zenmelia.yimei.widgets.adapter.OnCustomListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 医院
 */
public class HospitalActivity extends BaseProtocolActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, AdapterView.OnItemClickListener {

    private ImageView im_banner, im_case, im_comment, im_area, im_service;
    private RelativeLayout rl_case, rl_comment, rl_area, rl_service;
    private PullToRefreshView pull;
    private LinearLayout ll_area, ll_service;
    private HospitalListAdapter adapter_hospital;
    private ListView lv_hospital, lv_area_left, lv_area_right;
    private TextView tv_eye, tv_mini, tv_nose, tv_chest, tv_face, tv_body, tv_eyebrow, tv_laser, tv_other;
    /**
     * Backing list shared with adapter_hospital. It is cleared and appended in place, so the
     * adapter keeps seeing the same object.
     */
    private ArrayList<HospitalInfo> list_hospital;
    // 翻页
    private int page = 1;

    /**
     * Query fields sent by getHospitalList. orderby starts as "salesCount", so the first load
     * matches the sales tab, and initParams resets all four to empty strings.
     */
    private String orderby = "salesCount";
    private String city = "";
    private String area = "";
    private String serviceId = "";

    /**
     * Right-hand area list holding the sub-entries of the city selected on the left. Like
     * list_city, it is shared with its adapter and changed in place.
     */
    private ArrayList<String> list_city_right;
    private ArrayList<CityListInfo> list_city;
    private CityOneListAdapter adapter_cityleft;
    private CityTwoListAdapter adapter_cityright;

    /**
     * Parallel arrays from resources that jumpToService reads at the same index, so both need at
     * least nine entries (positions 0 to 8) in matching order.
     */
    private String[] service_ids;
    private String[] service_names;
    /**
     * Stays null until a getBanner reply with at least one entry arrives; only the first entry is
     * used.
     */
    private BannerInfo banner;

    public HospitalActivity() {
        super(R.layout.act_hospital);
    }

    @Override
    public void onTaskSuccess(BaseModel result) {
        if ("getBanner".equals(result.getRequestCode())) {
            ArrayList<BannerInfo> list_temp = (ArrayList<BannerInfo>) result.getResult();
            if (list_temp != null && list_temp.size() != 0) {
                banner = list_temp.get(0);
                // The image path is appended to a fixed base address, and
                // R.drawable.default_banner is passed in as the placeholder options.
                ImageLoader.getInstance().displayImage("http://www.clinic-portal.example/imageUpload/large" + banner.getImage(), im_banner, getImageloaderOptions(R.drawable.default_banner, 0));
            }
        } else if ("hospitalSift".equals(result.getRequestCode())) {
            ArrayList<HospitalInfo> list_temp = (ArrayList<HospitalInfo>) result.getResult();
            // Page 1 replaces the list and later pages append to it. A null or empty page still
            // refreshes the adapter and shows a no-data toast, so an empty page 1 leaves an empty
            // list.
            if (page == 1) {
                list_hospital.clear();
            }
            if (list_temp != null && list_temp.size() != 0) {
                list_hospital.addAll(list_temp);
            } else {
                showToast("暂无数据");
            }
            adapter_hospital.notifyDataSetChanged();
        } else if ("getCityData".equals(result.getRequestCode())) {
            ArrayList<CityListInfo> list_temp = (ArrayList<CityListInfo>) result.getResult();

            if (list_temp != null && list_temp.size() != 0 && list_city.size() == 0) {
                // The city list is only appended to here, and only while empty (a second request
                // may go out before the first reply), so it is not duplicated.
                list_city.addAll(list_temp);
                list_city.get(0).setSelect(true);
                adapter_cityleft.notifyDataSetChanged();

                if (list_city.get(0).getCityData() != null) {
                    list_city_right.addAll(list_city.get(0).getCityData());
                }
                adapter_cityright.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void findView() {
        initTitleBar("医院");
        initMenuBar(MenuBar.MENU_2);

        im_banner = (ImageView) findViewById(R.id.im_banner);
        rl_case = (RelativeLayout) findViewById(R.id.rl_case);
        rl_comment = (RelativeLayout) findViewById(R.id.rl_comment);
        rl_area = (RelativeLayout) findViewById(R.id.rl_area);
        rl_service = (RelativeLayout) findViewById(R.id.rl_service);

        im_case = (ImageView) findViewById(R.id.im_case);
        im_comment = (ImageView) findViewById(R.id.im_comment);
        im_area = (ImageView) findViewById(R.id.im_area);
        im_service = (ImageView) findViewById(R.id.im_service);

        pull = (PullToRefreshView) findViewById(R.id.pull_refresh_view);

        ll_area = (LinearLayout) findViewById(R.id.ll_area);
        ll_service = (LinearLayout) findViewById(R.id.ll_service);

        lv_hospital = (ListView) findViewById(R.id.lv_hospital);
        lv_area_left = (ListView) findViewById(R.id.lv_area_left);
        lv_area_right = (ListView) findViewById(R.id.lv_area_right);

        tv_eye = (TextView) findViewById(R.id.tv_eye);
        tv_mini = (TextView) findViewById(R.id.tv_mini);
        tv_nose = (TextView) findViewById(R.id.tv_nose);
        tv_chest = (TextView) findViewById(R.id.tv_chest);
        tv_face = (TextView) findViewById(R.id.tv_face);
        tv_body = (TextView) findViewById(R.id.tv_body);

        tv_eyebrow = (TextView) findViewById(R.id.tv_eyebrow);
        tv_laser = (TextView) findViewById(R.id.tv_laser);
        tv_other = (TextView) findViewById(R.id.tv_other);
    }

    @Override
    public void initViews() {
        // The banner height is the screen width times 105 / 720 in integer division, e.g. a width
        // of 1080 gives 113400 / 720 = 157.
        im_banner.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ApplicationEx.getInstance().getmWidth() * 105 / 720));
        im_banner.setOnClickListener(this);

        list_hospital = new ArrayList<HospitalInfo>();

        adapter_hospital = new HospitalListAdapter(this, list_hospital, false, false);
        lv_hospital.setAdapter(adapter_hospital);
        lv_hospital.setOnItemClickListener(this);

        pull.setOnHeaderRefreshListener(this);
        pull.setOnFooterRefreshListener(this);

        rl_case.setOnClickListener(this);
        rl_comment.setOnClickListener(this);
        rl_area.setOnClickListener(this);
        rl_service.setOnClickListener(this);

        service_ids = getResources().getStringArray(R.array.service_ids);
        service_names = getResources().getStringArray(R.array.service_names);

        tv_eye.setOnClickListener(this);
        tv_mini.setOnClickListener(this);
        tv_nose.setOnClickListener(this);
        tv_chest.setOnClickListener(this);
        tv_face.setOnClickListener(this);
        tv_body.setOnClickListener(this);
        tv_eyebrow.setOnClickListener(this);
        tv_laser.setOnClickListener(this);
        tv_other.setOnClickListener(this);


        list_city_right = new ArrayList<String>();
        list_city = new ArrayList<CityListInfo>();

        adapter_cityleft = new CityOneListAdapter(this, list_city);
        adapter_cityright = new CityTwoListAdapter(this, list_city_right);

        lv_area_left.setAdapter(adapter_cityleft);
        lv_area_right.setAdapter(adapter_cityright);

        // Tapping a city on the left swaps the right list to that city's sub-entries and moves the
        // single selection flag to the tapped city.
        adapter_cityleft.setListener(new OnCustomListener() {
            @Override
            public void onCustomerListener(View v, int position) {
                list_city_right.clear();
                if (list_city.get(position).getCityData() != null) {
                    list_city_right.addAll(list_city.get(position).getCityData());
                }
                adapter_cityright.notifyDataSetChanged();
                for (int i = 0; i < list_city.size(); i++) {
                    list_city.get(i).setSelect(false);
                }
                list_city.get(position).setSelect(true);
                adapter_cityleft.notifyDataSetChanged();
            }
        });
        // Picking an area opens the hospital list for that entry name, with an empty service
        // filter and sales ordering. The query fields of this screen stay as they are.
        lv_area_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> data = new HashMap<>();
                data.put("city", list_city_right.get(position));
                data.put("serviceId", "");
                data.put("orderby", "salesCount");
                JumpToActivity(HospitalListActivity.class, data);
            }
        });

        // Both requests go out at start-up with the default sales ordering and page 1. The city
        // data is only fetched when the area tab is opened.
        getBanner();
        getHospitalList();
    }

    /**
     * The page number is sent as a string, and the reply comes back to onTaskSuccess under the
     * "hospitalSift" request code.
     */
    private void getHospitalList() {
        ProtocolBill.getInstance().hospitalSift(this, orderby, city, area, serviceId, page + "");
    }

    private void getBanner() {
        ProtocolBill.getInstance().getBanner(this, "hospital");
    }

    private void getCityData() {
        ProtocolBill.getInstance().getCityData(this);
    }

    /**
     * Hides all four tab markers and the three content panels, so each tab handler can then show
     * just its own marker and panel.
     */
    private void initOption() {
        im_case.setVisibility(View.GONE);
        im_comment.setVisibility(View.GONE);
        im_area.setVisibility(View.GONE);
        im_service.setVisibility(View.GONE);

        pull.setVisibility(View.GONE);
        ll_area.setVisibility(View.GONE);
        ll_service.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each list tab resets the filters, sets its own sort key and reloads from page 1, and
            // the reply replaces the list because page is 1.
            case R.id.rl_case:
                initOption();
                im_case.setVisibility(View.VISIBLE);
                pull.setVisibility(View.VISIBLE);
                initParams();
                orderby = "salesCount";
                page = 1;
                getHospitalList();
                break;
            case R.id.im_banner:
                // A banner that has not loaded yet, or a link no app can open, ends in the catch,
                // which shows a toast instead of crashing.
                try {
                    Uri uri = Uri.parse(banner.getUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("该地址无法打开");
                }
                break;
            case R.id.rl_comment:
                initOption();
                im_comment.setVisibility(View.VISIBLE);
                pull.setVisibility(View.VISIBLE);
                initParams();
                orderby = "schemeAvg";
                page = 1;
                getHospitalList();
                break;
            // Cities are fetched only while list_city is empty, and the reply handler also refuses
            // to append to a filled list, so repeated taps do not duplicate entries.
            case R.id.rl_area:
                initOption();
                im_area.setVisibility(View.VISIBLE);
                ll_area.setVisibility(View.VISIBLE);
                initParams();

                if (list_city.size() == 0) {
                    getCityData();
                }
                break;
            // The service tab only shows the category grid and sends no request.
            case R.id.rl_service:
                initOption();
                im_service.setVisibility(View.VISIBLE);
                ll_service.setVisibility(View.VISIBLE);
                initParams();
                break;
            // Each category view maps to a fixed index into service_ids and service_names, from 0
            // for tv_eye to 8 for tv_other.
            case R.id.tv_eye:
                jumpToService(0);
                break;
            case R.id.tv_mini:
                jumpToService(1);
                break;
            case R.id.tv_nose:
                jumpToService(2);
                break;
            case R.id.tv_chest:
                jumpToService(3);
                break;
            case R.id.tv_face:
                jumpToService(4);
                break;
            case R.id.tv_body:
                jumpToService(5);
                break;
            case R.id.tv_eyebrow:
                jumpToService(6);
                break;
            case R.id.tv_laser:
                jumpToService(7);
                break;
            case R.id.tv_other:
                jumpToService(8);
                break;
        }
    }

    /**
     * Opens ServiceActivity with the category id, the category name and the type value "hospital".
     */
    private void jumpToService(int position) {
        HashMap<String, String> data = new HashMap<>();
        data.put("cate_id", service_ids[position]);
        data.put("cate_name", service_names[position]);
        data.put("type", "hospital");
        JumpToActivity(ServiceActivity.class, data);
    }

    /**
     * Clears every query field; the list tabs then set orderby again before reloading.
     */
    private void initParams() {
        orderby = "";
        city = "";
        area = "";
        serviceId = "";
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The footer animation is ended at once, not after the reply. With an empty list page 1 is
        // requested again; otherwise the next page is requested, e.g. hospitals shown from page 1
        // lead to a request for page 2, which is appended.
        view.onFooterRefreshComplete();
        if (list_hospital.size() == 0) {
            page = 1;
        } else {
            page++;
        }
        getHospitalList();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Reloads from page 1, so the reply replaces the whole list.
        view.onHeaderRefreshComplete();
        page = 1;
        getHospitalList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped HospitalInfo itself is passed as the data for HospitalDetailActivity.
        JumpToActivity(HospitalDetailActivity.class, list_hospital.get(position));
    }
}
