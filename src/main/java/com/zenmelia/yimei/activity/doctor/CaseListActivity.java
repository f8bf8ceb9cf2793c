/*
 * A paged list of cases is shown for either a hospital or a doctor, chosen by whether a hospital
 * id was passed in. The page counter is shared between the refresh callbacks and onTaskSuccess.
 * Page 1 replaces the list, and any later page is appended. Tapping a case opens
 * CaseDetailActivity with that case object.
 */
package com.zenmelia.yimei.activity.doctor;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseProtocolActivity;
import com.zenmelia.yimei.activity.caseinfo.CaseDetailActivity;
import com.zenmelia.yimei.model.CaseInfo;
import com.zenmelia.yimei.net.BaseModel;
import com.zenmelia.yimei.net.ProtocolBill;
import com.zenmelia.yimei.widgets.PullToRefreshView;
import com.zenmelia.yimei.widgets.adapter.CaseListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 案例列表
 */
public class CaseListActivity extends BaseProtocolActivity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{

    private PullToRefreshView pull;
    private ListView lv_case;

    private ArrayList<CaseInfo> list_case;
    private CaseListAdapter adapter_case;

    private String userId;
    private String hospitalId;
    private String doctorId;
    private String classId;

    private HashMap<String, String> data;

    /**
     * The counter is 1-based and sent as a string. It is changed only by the refresh callbacks.
     */
    private int page = 1;


    public CaseListActivity() {
        super(R.layout.act_doctor_list);
    }

    @Override
    public void onTaskSuccess(BaseModel result) {
        if ("getDoctorCase".equals(result.getRequestCode()) ||
                "getHospitalCase".equals(result.getRequestCode())) {
            ArrayList<CaseInfo> temp = (ArrayList<CaseInfo>) result.getResult();
            // A response for page 1 clears the old rows first, so a pull-down refresh replaces the
            // list. An empty later page adds nothing, but the adapter is still notified.
            if (page == 1) {
                list_case.clear();
            }
            if (temp != null && temp.size() != 0) {
                list_case.addAll(temp);
            }
            adapter_case.notifyDataSetChanged();
        }
    }

    @Override
    public void findView() {
        initTitleBar("案例");

        pull = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        lv_case = (ListView) findViewById(R.id.lv_doctor);
    }

    @Override
    public void initViews() {
        // With no logged-in user, an empty string is sent as the user id.
        if(getNowUser() == null){
            userId = "";
        } else{
            userId = getNowUser().get_id();
        }

        // Expects a HashMap under "data". Any of the three ids may be absent and then arrives as
        // null.
        data = (HashMap<String, String>) getIntent().getExtras().get("data");

        hospitalId = data.get("hospitalId");
        doctorId = data.get("doctorId");
        classId = data.get("classId");

        list_case = new ArrayList<CaseInfo>();
        adapter_case = new CaseListAdapter(this, list_case);
        lv_case.setAdapter(adapter_case);

        lv_case.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JumpToActivity(CaseDetailActivity.class, list_case.get(position));
            }
        });

        pull.setOnHeaderRefreshListener(this);
        pull.setOnFooterRefreshListener(this);

        getCaseList();
    }

    private void getCaseList(){
        // A null or empty hospitalId selects the doctor endpoint. For example, {doctorId: "7",
        // classId: "2"} on the first load sends getDoctorCase with page "1".
        if(TextUtils.isEmpty(hospitalId)){
            ProtocolBill.getInstance().getDoctorCase(this, userId, doctorId, classId, "" + page);
        } else{
            ProtocolBill.getInstance().getHospitalCase(this, userId, hospitalId, classId, "" + page);
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The footer spinner is closed before the request is sent, not when the response arrives.
        view.onFooterRefreshComplete();
        // An empty list restarts at page 1 instead of asking for page 2. For example, after ten
        // rows from page 1, a footer pull requests page 2 and appends its rows.
        if (list_case.size() == 0) {
            page = 1;
        } else {
            page++;
        }
        getCaseList();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        view.onHeaderRefreshComplete();
        // Resetting to 1 makes onTaskSuccess clear the list before adding the fresh rows.
        page = 1;
        getCaseList();
    }
}
