/*
 * Lists hospitals filtered by city and service and sorted by an order key, all read from a HashMap
 * passed as the "data" extra. It pages through the "hospitalSift" request with pull-to-refresh.
 * Depending on the map's "isConsult" entry, tapping a hospital either returns its id and name to
 * the calling screen or opens its detail page. Paging works as in the doctor list: when
 * onTaskSuccess receives the reply, the page field decides between replacing the list on page 1
 * and appending later pages.
 */
package com.zenmelia.yimei.activity.hospital;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseProtocolActivity;
import com.zenmelia.yimei.model.HospitalInfo;
import com.zenmelia.yimei.net.BaseModel;
import com.zenmelia.yimei.net.ProtocolBill;
import com.zenmelia.yimei.widgets.PullToRefreshView;
import com.zenmelia.yimei.widgets.adapter.HospitalListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 医院列表
 */
public class HospitalListActivity extends BaseProtocolActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    private PullToRefreshView pull;
    private ListView lv_hospital;
    private HospitalListAdapter adapter_hospital;
    private ArrayList<HospitalInfo> list_hospital;
    /**
     * Caller's filter map, kept as a field because the click handler reads "isConsult" from it
     * long after initViews.
     */
    private HashMap<String, String> data;

    private int page = 1;
    /**
     * Overwritten in initViews by the map's "orderby" entry, so this default only holds until
     * then.
     */
    private String orderby = "salesCount";
    private String city = "";
    private String serviceId = "";

    public HospitalListActivity() {
        // Reuses the doctor-list layout, which is why the list view is looked up by
        // R.id.lv_doctor.
        super(R.layout.act_doctor_list);
    }

    @Override
    public void onTaskSuccess(BaseModel result) {
        if ("hospitalSift".equals(result.getRequestCode())) {
            ArrayList<HospitalInfo> list_temp = (ArrayList<HospitalInfo>) result.getResult();


            if (page == 1) {
                list_hospital.clear();
            }
            if (list_temp == null || list_temp.size() == 0) {
                showToast("暂无数据");
            } else {
                list_hospital.addAll(list_temp);
            }
            adapter_hospital.notifyDataSetChanged();
        }
    }

    @Override
    public void findView() {
        initTitleBar("医院");
        pull = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        lv_hospital = (ListView) findViewById(R.id.lv_doctor);
    }

    @Override
    public void initViews() {

        // Expects the "data" extra to be a HashMap with the keys city, serviceId and orderby, and
        // optionally isConsult.
        data = (HashMap<String, String>) getIntent().getExtras().get("data");
        city = data.get("city");
        serviceId = data.get("serviceId");
        orderby = data.get("orderby");
        list_hospital = new ArrayList<>();
        // The third adapter flag is true only when a service filter is given, so rows are built
        // differently for service-filtered lists.
        if (TextUtils.isEmpty(serviceId))
            adapter_hospital = new HospitalListAdapter(this, list_hospital, false, false);
        else
            adapter_hospital = new HospitalListAdapter(this, list_hospital, true, false);
        lv_hospital.setAdapter(adapter_hospital);
        lv_hospital.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // "isConsult" equal to "true" turns this screen into a picker: the result intent
                // carries hospitalId and hospitalName, and the activity closes. Any other value,
                // including a missing key, opens HospitalDetailActivity.
                if ("true".equals(data.get("isConsult"))) {
                    Intent intent = new Intent();
                    intent.putExtra("hospitalId", list_hospital.get(position).get_id());
                    intent.putExtra("hospitalName", list_hospital.get(position).getHospitalName());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    JumpToActivity(HospitalDetailActivity.class, list_hospital.get(position));
                }
            }
        });
        pull.setOnHeaderRefreshListener(this);
        pull.setOnFooterRefreshListener(this);
        getHospitalList();
    }

    private void getHospitalList() {
        // The fourth argument is always an empty string; only the order, city, service and page
        // vary between calls.
        ProtocolBill.getInstance().hospitalSift(this, orderby, city, "", serviceId, page + "");
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        view.onFooterRefreshComplete();
        // Same rule as the doctor list: an empty list restarts at page 1, otherwise the next page
        // is requested.
        if(list_hospital.size() == 0){
            page = 1;
        }else{
            page ++;
        }
        getHospitalList();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        view.onHeaderRefreshComplete();
        page = 1;
        getHospitalList();
    }

}
