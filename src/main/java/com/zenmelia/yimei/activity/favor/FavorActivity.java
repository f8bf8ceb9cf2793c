/*
 * Shows a screen of group-purchase offers with four tabs: two sort the offer list by sales count
 * or by price, one opens a two-level city picker, and one opens a grid of service categories.
 * findView binds the views, then initViews wires the adapters and listeners and sends the first
 * offer request and the city request. Replies arrive in onTaskSuccess, which tells them apart by
 * request code. The offer query is built from the shared fields orderby, city, area, serviceId and
 * page, which tab clicks and pull-to-refresh callbacks change before each getlist call. Picking a
 * city or a service category leaves this screen for another activity, passing the chosen values in
 * a map.
 */
package com.zenmelia.yimei.activity.favor;

import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseProtocolActivity;
import com.zenmelia.yimei.activity.service.ServiceActivity;
import com.zenmelia.yimei.model.CaseInfo;
import com.zenmelia.yimei.model.CityListInfo;
import com.zenmelia.yimei.model.UserInfo;
import com.zenmelia.yimei.net.BaseModel;
import com.zenmelia.yimei.net.ProtocolBill;
import com.zenmelia.yimei.widgets.PullToRefreshView;
import com.zenmelia.yimei.widgets.PullToRefreshView.OnFooterRefreshListener;
import com.zenmelia.yimei.widgets.PullToRefreshView.OnHeaderRefreshListener;
import com.zenmelia.yimei.widgets.adapter.CityOneListAdapter;
import com.zenmelia.yimei.widgets.adapter.CityTwoListAdapter;
import com.zenmelia.yimei.widgets.adapter.FavorListAdapter;
import com.zenmelia.yimei.widgets.adapter.OnCustomListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own click and refresh listener, so onClick switches on the view id to tell the tabs
 * and the nine category labels apart.
 */
public class FavorActivity extends BaseProtocolActivity implements OnClickListener, OnHeaderRefreshListener, OnFooterRefreshListener {

    private ImageView im_case, im_comment, im_area, im_service;

    private PullToRefreshView pull;

    private RelativeLayout rl_case, rl_comment, rl_area, rl_service;

    private LinearLayout ll_area, ll_service;

    private ListView lv_favor, lv_area_left, lv_area_right;

    private ArrayList<CaseInfo> list_favor;

    private FavorListAdapter adapter_favor;

    /**
     * Page number of the offer list, starting at 1; getlist sends it as a string, and a value of 1
     * makes onTaskSuccess clear the list before adding the reply.
     */
    private int page = 1;

    /**
     * Every tab click calls initParams, which sets these four fields back to empty; only the two
     * sort tabs set orderby again afterwards.
     */
    private String orderby = "salesCount";// 排序，默认销量，price-价格|salesCount-销量
    private String city = "";// 城市
    private String area = "";// 地区
    private String serviceId = "";// 服务id

    /**
     * District names of the city selected in list_city, shown in the right-hand list; refilled
     * each time a left-hand row is tapped.
     */
    private ArrayList<String> list_city_right;

    /**
     * Cities from the getCityData reply, in the left-hand list; an empty list means no usable
     * reply has arrived yet.
     */
    private ArrayList<CityListInfo> list_city;

    private CityTwoListAdapter adapter_cityright;

    private CityOneListAdapter adapter_cityleft;

    private TextView tv_eye, tv_mini, tv_nose, tv_chest, tv_face, tv_body, tv_eyebrow, tv_laser, tv_other;

    /**
     * Parallel arrays from resources; jumpToService reads both at the same index, 0 to 8, one for
     * each category label.
     */
    private String[] service_ids;
    private String[] service_names;

    private UserInfo user;

    private String userId;

    /**
     * Passes the screen's layout resource to BaseProtocolActivity.
     */
    public FavorActivity() {
        super(R.layout.act_favor);
    }

    @Override
    public void onTaskSuccess(BaseModel result) {
        // Replies are matched by request code; a code that fits neither branch is ignored.
        if ("getCityData".equals(result.getRequestCode())) {
            ArrayList<CityListInfo> list_temp = (ArrayList<CityListInfo>) result.getResult();
            // An empty or null city result leaves both city lists untouched, so the area tab's
            // check for an empty list will fetch again next time. A second reply, for a request
            // sent before the first one came back, is dropped.
            if (list_temp == null || list_temp.size() == 0 || list_city.size() > 0) {
                return;
            }
            list_city.addAll(list_temp);
            // The first city starts selected, and its districts fill the right list so the right
            // side matches the highlighted row.
            list_city.get(0).setSelect(true);
            adapter_cityleft.notifyDataSetChanged();
            if (list_city.get(0).getCityData() != null) {
                list_city_right.addAll(list_city.get(0).getCityData());
            }
            adapter_cityright.notifyDataSetChanged();
        } else if ("getGroupPurchase".equals(result.getRequestCode())) {
            ArrayList<CaseInfo> temp = (ArrayList<CaseInfo>) result.getResult();
            // Page 1 replaces the list and later pages append. For example, a header refresh sets
            // page to 1, so the old rows are cleared even when the reply is empty.
            if (page == 1) {
                list_favor.clear();
            }
            if (temp != null && temp.size() != 0) {
                list_favor.addAll(temp);
            }
            adapter_favor.notifyDataSetChanged();
        }
    }

    @Override
    public void findView() {
        initTitleBar("聚优惠");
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
        lv_favor = (ListView) findViewById(R.id.lv_favor);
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
        // userId falls back to an empty string when there is no user or the user has no id, so
        // getlist never sends null for it.
        user = getNowUser();
        if (user != null && !TextUtils.isEmpty(user.get_id())) {
            userId = user.get_id();
        } else
            userId = "";
        list_favor = new ArrayList<CaseInfo>();
        adapter_favor = new FavorListAdapter(this, list_favor);
        lv_favor.setAdapter(adapter_favor);
        pull.setOnHeaderRefreshListener(this);
        pull.setOnFooterRefreshListener(this);
        lv_favor.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped CaseInfo is handed whole to the detail screen.
                JumpToActivity(FavorDetailActivity.class, list_favor.get(position));
            }
        });
        rl_case.setOnClickListener(this);
        rl_comment.setOnClickListener(this);
        rl_area.setOnClickListener(this);
        rl_service.setOnClickListener(this);
        list_city_right = new ArrayList<String>();
        list_city = new ArrayList<CityListInfo>();
        adapter_cityleft = new CityOneListAdapter(this, list_city);
        adapter_cityright = new CityTwoListAdapter(this, list_city_right);
        lv_area_left.setAdapter(adapter_cityleft);
        lv_area_right.setAdapter(adapter_cityright);
        adapter_cityleft.setListener(new OnCustomListener() {

            @Override
            public void onCustomerListener(View v, int position) {
                // Cleared before refilling so the previous city's districts don't pile up; a city
                // with null data leaves the right list empty.
                list_city_right.clear();
                if (list_city.get(position).getCityData() != null) {
                    list_city_right.addAll(list_city.get(position).getCityData());
                }
                adapter_cityright.notifyDataSetChanged();
                // Every flag is cleared first so only the tapped row stays highlighted.
                for (int i = 0; i < list_city.size(); i++) {
                    list_city.get(i).setSelect(false);
                }
                list_city.get(position).setSelect(true);
                adapter_cityleft.notifyDataSetChanged();
            }
        });
        lv_area_right.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Only the city key carries a value; both id keys are sent empty.
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("city", list_city_right.get(position));
                data.put("categoryId", "");
                data.put("serviceId", "");
                JumpToActivity(FavorListActivity.class, data);
            }
        });
        // Loaded before the label listeners are set, so jumpToService can index them from the
        // first tap.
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
        // Both requests start here. onTaskSuccess handles each code on its own, so their replies
        // may come back in either order.
        getlist();
        getCityData();
    }

    private void getCityData() {
        ProtocolBill.getInstance().getCityData(this);
    }

    private void getlist() {
        ProtocolBill.getInstance().getGroupPurchase(this, userId, orderby, city, area, serviceId, page + "");
    }

    /**
     * Hides every tab indicator and all three content panes, so each tab click can then show just
     * its own.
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
        // Tab cases reset the filters and switch panes. The nine label cases map each label to its
        // index in service_ids and service_names.
        switch (v.getId()) {
            case R.id.rl_case:
                initOption();
                im_case.setVisibility(View.VISIBLE);
                pull.setVisibility(View.VISIBLE);
                initParams();
                // Set after initParams, which would otherwise leave orderby empty. page goes back
                // to 1 so the reply replaces the current rows.
                orderby = "salesCount";
                page = 1;
                getlist();
                break;
            case R.id.rl_comment:
                initOption();
                im_comment.setVisibility(View.VISIBLE);
                pull.setVisibility(View.VISIBLE);
                initParams();
                orderby = "price";
                page = 1;
                getlist();
                break;
            case R.id.rl_area:
                initOption();
                im_area.setVisibility(View.VISIBLE);
                ll_area.setVisibility(View.VISIBLE);
                initParams();
                // The city list is requested again only while it is still empty, for example when
                // the first request returned nothing.
                if (list_city.size() == 0)
                    getCityData();
                break;
            case R.id.rl_service:
                initOption();
                initParams();
                im_service.setVisibility(View.VISIBLE);
                ll_service.setVisibility(View.VISIBLE);
                break;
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

    /**
     * Empties the query filters but leaves page unchanged; callers that reload set page
     * themselves.
     */
    private void initParams() {
        orderby = "";
        city = "";
        area = "";
        serviceId = "";
    }

    /**
     * position must be 0 to 8, a valid index into both resource arrays; an array shorter than that
     * would throw here.
     */
    private void jumpToService(int position) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("cate_id", service_ids[position]);
        data.put("cate_name", service_names[position]);
        data.put("type", "favor");
        JumpToActivity(ServiceActivity.class, data);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Stops the footer spinner at once instead of waiting for the reply. With no rows yet
        // there is nothing to continue from, so page 1 is loaded; otherwise page 3 becomes 4 and
        // the reply is appended.
        view.onFooterRefreshComplete();
        if (list_favor.size() == 0)
            page = 1;
        else
            page += 1;
        getlist();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Resets to page 1 so the reply replaces the whole list.
        view.onHeaderRefreshComplete();
        page = 1;
        getlist();
    }

}
