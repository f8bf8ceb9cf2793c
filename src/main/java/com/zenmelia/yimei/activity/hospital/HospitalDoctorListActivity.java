/*
 * Shows the doctors of one hospital, whose id arrives as the "data" string extra, in a
 * pull-to-refresh list that pages through the "getDoctors" request. initViews builds the list and
 * adapter, then asks for page 1. Pulling the header resets to page 1 and pulling the footer moves
 * to the next page. Each reply lands in onTaskSuccess, which replaces the list on page 1 and
 * appends otherwise. The page field is the shared state: it still has to hold the requested page
 * when the reply arrives, because it decides whether the list is cleared.
 */
package com.zenmelia.yimei.activity.hospital;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseProtocolActivity;
import com.zenmelia.yimei.activity.doctor.DoctorDetailActivity;
import com.zenmelia.yimei.model.DoctorInfo;
import com.zenmelia.yimei.net.BaseModel;
import com.zenmelia.yimei.net.ProtocolBill;
import com.zenmelia.yimei.widgets.PullToRefreshView;
import com.zenmelia.yimei.widgets.adapter.DoctorListAdapter;

import java.util.ArrayList;

/**
 * 医生列表
 */
public class HospitalDoctorListActivity extends BaseProtocolActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    private String hospitalId;
    private PullToRefreshView pull;
    private ListView lv_doctor;
    private DoctorListAdapter adapter_doctor;
    private ArrayList<DoctorInfo> list_doctor;

    /**
     * Page number sent to the server as a string; 1 means the list is rebuilt rather than
     * extended.
     */
    private int page = 1;

    public HospitalDoctorListActivity() {
        super(R.layout.act_doctor_list);
    }

    @Override
    public void onTaskSuccess(BaseModel result) {
        if ("getDoctors".equals(result.getRequestCode())) {
            ArrayList<DoctorInfo> list_temp = (ArrayList<DoctorInfo>) result.getResult();

            // Clearing only on page 1 lets footer loads append: if page 1 brings 10 doctors and
            // page 2 brings 10 more, the list holds 20.
            if (page == 1) {
                list_doctor.clear();
            }
            // An empty or null page still reaches notifyDataSetChanged, so a page-1 refresh with
            // no results shows an empty list and a toast.
            if (list_temp == null || list_temp.size() == 0) {
                showToast("暂无数据");
            } else {
                list_doctor.addAll(list_temp);
            }
            adapter_doctor.notifyDataSetChanged();
        }
    }

    @Override
    public void findView() {
        initTitleBar("医生");
        pull = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        lv_doctor = (ListView) findViewById(R.id.lv_doctor);
    }

    @Override
    public void initViews() {

        hospitalId = getIntent().getStringExtra("data");
        list_doctor = new ArrayList<>();
        adapter_doctor = new DoctorListAdapter(this, list_doctor, false);
        lv_doctor.setAdapter(adapter_doctor);
        lv_doctor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's DoctorInfo is handed to the detail screen; position indexes
                // list_doctor because the adapter was built on that same list.
                JumpToActivity(DoctorDetailActivity.class, list_doctor.get(position));
            }
        });
        pull.setOnHeaderRefreshListener(this);
        pull.setOnFooterRefreshListener(this);
        getDoctorList();
    }

    private void getDoctorList() {
        ProtocolBill.getInstance().getDoctors(this, hospitalId, page + "");
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The refresh indicator is closed at once, before the request is sent, so it does not wait
        // on the reply.
        view.onFooterRefreshComplete();
        // With nothing loaded yet, the footer acts as a first load and asks for page 1 again
        // instead of page 2.
        if(list_doctor.size() == 0){
            page = 1;
        }else{
            page ++;
        }
        getDoctorList();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        view.onHeaderRefreshComplete();
        page = 1;
        getDoctorList();
    }

}
