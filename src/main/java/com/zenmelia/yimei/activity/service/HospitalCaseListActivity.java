/*
 * Shows a paged, pull-to-refresh list of hospitals returned by the hospitalCaseSift request,
 * filtered by the city, serviceId and orderby values read from the "data" map extra. A pull from
 * the top reloads page 1 and a pull from the bottom asks for the next page. onTaskSuccess clears
 * the list only for page 1 and otherwise appends. Tapping a hospital opens CaseDetailActivity for
 * its linked case.
 */
package com.zenmelia.yimei.activity.service;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseProtocolActivity;
import com.zenmelia.yimei.activity.caseinfo.CaseDetailActivity;
import com.zenmelia.yimei.model.CaseInfo;
import com.zenmelia.yimei.model.HospitalInfo;
import com.zenmelia.yimei.net.BaseModel;
import com.zenmelia.yimei.net.ProtocolBill;
import com.zenmelia.yimei.widgets.PullToRefreshView;
import com.zenmelia.yimei.widgets.adapter.HospitalCaseListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 类描述：医院界面
 */
public class HospitalCaseListActivity extends BaseProtocolActivity implements PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {
    private ListView lv_hospital;
    private PullToRefreshView pull;
    private HospitalCaseListAdapter adapter_hospital;
    private ArrayList<HospitalInfo> list_hospital;
    /**
     * 1-based page sent with each request; page 1 also tells onTaskSuccess to drop the rows
     * already shown.
     */
    private int page = 1;
    private HashMap<String, String> data;
    /**
     * These defaults are overwritten in initViews by the values in the intent map.
     */
    private String orderby = "salesCount";
    private String city = "", serviceId = "";

    public HospitalCaseListActivity() {
        super(R.layout.act_doctor_list);
    }

    @Override
    public void onTaskSuccess(BaseModel bm) {
        if ("hospitalCaseSift".equals(bm.getRequestCode())) {
            ArrayList<HospitalInfo> list_temp = (ArrayList<HospitalInfo>) bm.getResult();
            // Because the list is cleared even when the result is empty, a page-1 refresh that
            // returns no data empties the list.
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
        data = (HashMap<String, String>) getIntent().getExtras().get("data");
        city = data.get("city");
        serviceId = data.get("serviceId");
        orderby = data.get("orderby");
        list_hospital = new ArrayList<HospitalInfo>();
        adapter_hospital = new HospitalCaseListAdapter(this, list_hospital);
        lv_hospital.setAdapter(adapter_hospital);
        lv_hospital.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A hospital with no case id gets a message instead of opening an empty case page.
                if (TextUtils.isEmpty(list_hospital.get(position).getCaseId())) {
                    showToast("该医院暂无相关案例");
                } else {
                    // Only the case id and name are put into a new CaseInfo, and that object is
                    // what the detail screen receives.
                    CaseInfo caseinfo = new CaseInfo();
                    caseinfo.set_id(list_hospital.get(position).getCaseId());
                    caseinfo.setCaseName(list_hospital.get(position).getCaseName());
                    JumpToActivity(CaseDetailActivity.class, caseinfo);
                }

            }
        });
        pull.setOnHeaderRefreshListener(this);
        pull.setOnFooterRefreshListener(this);
        getHospitalList();
    }

    private void getHospitalList() {
        // page is sent as a string, so page 2 becomes "2".
        ProtocolBill.getInstance().hospitalCaseSift(this, orderby, city, "", serviceId, page + "");
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The refresh indicator is dismissed at once, before the request is sent, not when the
        // data arrives.
        view.onFooterRefreshComplete();

        // With nothing loaded, a bottom pull starts again at page 1; otherwise it moves on, so
        // after page 1 it asks for page 2.
        if (list_hospital.size() == 0) {
            page = 1;
        } else {
            page++;
        }
        getHospitalList();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        view.onHeaderRefreshComplete();
        // Resetting to 1 makes onTaskSuccess replace the list instead of appending to it.
        page = 1;
        getHospitalList();
    }
}
