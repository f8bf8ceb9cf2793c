/*
 * Shows a doctor screen with a banner, a doctor list that can be sorted and paged, a city picker
 * and a grid of service categories. The base activity's constructor gets the layout, and findView
 * then initViews bind the views and adapters and fire the first banner and doctor requests. Every
 * network reply comes back through onTaskSuccess, which uses the request code to update the
 * matching list and notify its adapter. The tab handlers, the pull refresh callbacks and
 * onTaskSuccess all share the page counter and filter fields, so a reply is read against whatever
 * page value is current when it arrives.
 */
package com.zenmelia.yimei.activity.doctor;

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
import com.zenmelia.yimei.model.DoctorInfo;
import com.zenmelia.yimei.net.BaseModel;
import com.zenmelia.yimei.net.ProtocolBill;
import com.zenmelia.yimei.widgets.MenuBar;
import com.zenmelia.yimei.widgets.PullToRefreshView;
import com.zenmelia.yimei.widgets.adapter.CityOneListAdapter;
import com.zenmelia.yimei.widgets.adapter.CityTwoListAdapter;
import com.zenmelia.yimei.widgets.adapter.DoctorListAdapter;
import com.zenmelia.yimei.widgets.adapter.OnCustomListener;

import java.util.ArrayList;
import java.util.HashMap;

public class DoctorActivity extends BaseProtocolActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    public DoctorActivity() {
        super(R.layout.act_doctor);
    }

    private ImageView im_banner, im_case, im_comment, im_area, im_service;
    private RelativeLayout rl_case, rl_comment, rl_area, rl_service;
    private ListView lv_doctor, lv_area_left, lv_area_right;
    private PullToRefreshView pull;
    private DoctorListAdapter adapter_doctor;
    private ArrayList<DoctorInfo> list_doctor;
    /**
     * One-based page number sent to doctorSift. Tab switches and pull-down set it back to 1, and
     * pull-up advances it. onTaskSuccess treats page 1 as "replace the list" and any higher page
     * as "append".
     */
    private int page = 1;
    /**
     * Filter values passed with each doctorSift call. initParams blanks all four, so a tab that
     * needs a sort order must set orderby after calling it.
     */
    private String orderby = "salesCount", city = "", area = "", serviceId = "";
    private TextView tv_eye, tv_mini, tv_nose, tv_chest, tv_face, tv_body, tv_eyebrow, tv_laser, tv_other;
    /**
     * First entry of the getBanner reply, and null until that reply arrives.
     */
    private BannerInfo banner;
    // 左右城市Adapter
    private CityOneListAdapter adapter_cityleft;
    private CityTwoListAdapter adapter_cityright;
    // 右边城市数据
    private ArrayList<String> list_city_right;
    // 左边城市数据
    private ArrayList<CityListInfo> list_city;
    // 服务类型list
    private String[] service_ids, service_names;
    private LinearLayout ll_area, ll_service;

    @Override
    public void onTaskSuccess(BaseModel result) {
        // Request codes route each reply to its own list. A code that matches no branch is
        // ignored.
        if ("getBanner".equals(result.getRequestCode())) {
            ArrayList<BannerInfo> list_temp = (ArrayList<BannerInfo>) result.getResult();
            if (list_temp == null || list_temp.size() == 0)
                return;
            banner = list_temp.get(0);
            // The image URL is a fixed prefix plus the banner's image path. The default banner
            // drawable is shown while it loads.
            ImageLoader.getInstance().displayImage("http://www.clinic-portal.example/imageUpload/large"+banner.getImage(), im_banner, getImageloaderOptions(R.drawable.default_banner, 0));
        } else if ("doctorSift".equals(result.getRequestCode())) {
            ArrayList<DoctorInfo> list_temp = (ArrayList<DoctorInfo>) result.getResult();
            // Clearing only on page 1 makes a fresh query replace the rows while later pages are
            // appended below them.
            if (page == 1)
                list_doctor.clear();
            if (list_temp != null && list_temp.size() != 0) {
                list_doctor.addAll(list_temp);
            } else {
                // The toast appears for any empty reply, including pull-up past the last page. On
                // later pages the rows already loaded stay in place.
                showToast("暂无数据");
            }
            adapter_doctor.notifyDataSetChanged();
        } else if ("getCityData".equals(result.getRequestCode())) {
            ArrayList<CityListInfo> list_temp = (ArrayList<CityListInfo>) result.getResult();
            if (list_temp == null || list_temp.size() == 0 || list_city.size() > 0)
                return;
            // list_city is only filled here, and a second reply (rl_area tapped again before the
            // first came back) is dropped, so this addAll runs once per screen instance.
            list_city.addAll(list_temp);
            // Selecting the first entry and loading its cities into the right list gives the same
            // state a tap on that left row would produce.
            list_city.get(0).setSelect(true);
            adapter_cityleft.notifyDataSetChanged();
            if (list_city.get(0).getCityData() != null)
                list_city_right.addAll(list_city.get(0).getCityData());
            adapter_cityright.notifyDataSetChanged();
        }
    }

    @Override
    public void findView() {
        initTitleBar("医生");
        initMenuBar(MenuBar.MENU_3);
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
        lv_doctor = (ListView) findViewById(R.id.lv_doctor);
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
        // The banner height is the screen width scaled by 105/720, using integer division. For
        // example, 720 px wide gives 105 and 1080 gives 157.
        im_banner.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ApplicationEx.getInstance().getmWidth() * 105 / 720));
        im_banner.setOnClickListener(this);
        list_doctor = new ArrayList<DoctorInfo>();
        adapter_doctor = new DoctorListAdapter(this, list_doctor, false);
        lv_doctor.setAdapter(adapter_doctor);
        pull.setOnHeaderRefreshListener(this);
        pull.setOnFooterRefreshListener(this);
        lv_doctor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The row position is used directly as the index into list_doctor, so rows must
                // match list entries one to one.
                JumpToActivity(DoctorDetailActivity.class, list_doctor.get(arg2));
            }
        });
        rl_case.setOnClickListener(this);
        rl_comment.setOnClickListener(this);
        rl_area.setOnClickListener(this);
        rl_service.setOnClickListener(this);
        // The adapters keep these list objects. All later updates change the same lists in place
        // and then call notifyDataSetChanged, so the lists must never be reassigned.
        list_city_right = new ArrayList<String>();
        list_city=new ArrayList<CityListInfo>();
        adapter_cityleft = new CityOneListAdapter(this, list_city);
        adapter_cityright = new CityTwoListAdapter(this, list_city_right);
        lv_area_left.setAdapter(adapter_cityleft);
        lv_area_right.setAdapter(adapter_cityright);
        adapter_cityleft.setListener(new OnCustomListener() {
            @Override
            public void onCustomerListener(View v, int position) {
                // Tapping a left row refills the right list with that entry's cities. A null city
                // list leaves the right list empty. Then every selection flag is cleared and only
                // the tapped row is marked, so exactly one row is selected.
                list_city_right.clear();
                if (list_city.get(position).getCityData() != null)
                    list_city_right.addAll(list_city.get(position).getCityData());
                adapter_cityright.notifyDataSetChanged();
                for (int i = 0; i < list_city.size(); i++) {
                    list_city.get(i).setSelect(false);
                }
                list_city.get(position).setSelect(true);
                adapter_cityleft.notifyDataSetChanged();
            }
        });
        lv_area_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // A city tap opens the doctor list filtered only by that city name, with category
                // and service sent as blank strings.
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("city", list_city_right.get(position));
                data.put("categoryId", "");
                data.put("serviceId", "");
                JumpToActivity(DoctorListActivity.class, data);
            }
        });
        // These two arrays are parallel, and jumpToService reads both at indexes 0 to 8, so each
        // needs at least nine entries.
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
        // Both requests run without waiting, and their replies can arrive in either order through
        // onTaskSuccess.
        getBanner();
        getDoctorList();
    }

    private void getDoctorList() {
        // The page number is sent as a string, for example "3" on the third pull-up of a non-empty
        // list.
        ProtocolBill.getInstance().doctorSift(this, orderby, city, area, serviceId, page + "");
    }

    private void getBanner() {
        ProtocolBill.getInstance().getBanner(this, "doctor");
    }

    private void getCityData() {
        ProtocolBill.getInstance().getCityData(this);
    }

    /**
     * Hides every tab indicator and every content panel, so each tab branch in onClick only has to
     * show its own pieces.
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
            case R.id.rl_case:
                initOption();
                im_case.setVisibility(View.VISIBLE);
                pull.setVisibility(View.VISIBLE);
                // Filters are blanked before orderby is set, so this tab always queries page 1
                // sorted by salesCount with no city, area or service.
                initParams();
                orderby = "salesCount";
                page = 1;
                getDoctorList();
                break;
            case R.id.im_banner:
                try {
                    // The banner's url is opened with ACTION_VIEW. Any exception thrown while
                    // parsing it or starting the activity is caught and reported as a toast
                    // instead of ending the screen.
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
                // Same flow as the case tab, but sorted by schemeAvg.
                orderby = "schemeAvg";
                page = 1;
                getDoctorList();
                break;
            case R.id.rl_area:
                initOption();
                im_area.setVisibility(View.VISIBLE);
                ll_area.setVisibility(View.VISIBLE);
                // The area tab shows the city panel and sends no doctor request. City data is
                // fetched only while list_city is still empty, so returning to this tab reuses the
                // loaded cities.
                initParams();
                if (list_city.size() == 0)
                    getCityData();
                break;
            case R.id.rl_service:
                initOption();
                im_service.setVisibility(View.VISIBLE);
                ll_service.setVisibility(View.VISIBLE);
                // The service tab only reveals the category grid. Its text views handle navigation
                // themselves through jumpToService.
                initParams();
                break;
            // Each category view maps to a fixed index into service_ids and service_names, from
            // eye at 0 to other at 8.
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
            default:
                break;
        }
    }

    private void jumpToService(int position) {
        HashMap<String, String> data = new HashMap<String, String>();
        // The category id and name come from the same index of the two resource arrays, and
        // "doctor" tells ServiceActivity which kind of listing was picked.
        data.put("cate_id", service_ids[position]);
        data.put("cate_name", service_names[position]);
        data.put("type", "doctor");
        JumpToActivity(ServiceActivity.class, data);
    }

    private void initParams() {
        // The chained assignment sets all four filters to the empty string in one statement.
        orderby = city = area = serviceId = "";
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The footer indicator closes right away, before the reply arrives, so the spinner does
        // not wait for the network.
        view.onFooterRefreshComplete();
        // An empty list restarts at page 1; otherwise the next page is requested. For example,
        // after page 1 has rows, pull-up asks for page 2, and that reply is appended.
        if (list_doctor.size() == 0)
            page = 1;
        else
            page++;
        getDoctorList();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        view.onHeaderRefreshComplete();
        // Resetting to page 1 makes onTaskSuccess clear the list before adding the reply, and the
        // current orderby and filters are kept.
        page = 1;
        getDoctorList();
    }
}
