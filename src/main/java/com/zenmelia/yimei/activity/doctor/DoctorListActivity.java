/*
 * Shows a paged, pull-to-refresh list of doctors, filtered by city and service id from the
 * launching intent and ordered by "salesCount". Each doctorSift reply is appended, or replaces the
 * list when page is 1. A tap either returns the doctor's id and name to the caller or opens the
 * detail screen.
 */
package com.zenmelia.yimei.activity.doctor;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseProtocolActivity;
import com.zenmelia.yimei.model.DoctorInfo;
import com.zenmelia.yimei.net.BaseModel;
import com.zenmelia.yimei.net.ProtocolBill;
import com.zenmelia.yimei.widgets.PullToRefreshView;
import com.zenmelia.yimei.widgets.adapter.DoctorListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 医生列表
 */
public class DoctorListActivity extends BaseProtocolActivity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private ListView lv_doctor;
	private ArrayList<DoctorInfo> list_doctor;
	private DoctorListAdapter adapter_doctor;

	private PullToRefreshView pull;

	/**
	 * The 1-based page sent with each request. A header refresh resets it to 1, and a footer
	 * refresh advances it.
	 */
	private int page = 1;
	private String orderby = "salesCount";
	private String city = "";
	private String area = "";
	private String serviceId = "";

	private HashMap<String, String> data;

	public DoctorListActivity() {
		super(R.layout.act_doctor_list);
	}

	@Override
	public void onTaskSuccess(BaseModel bm) {
		if ("doctorSift".equals(bm.getRequestCode())) {
			ArrayList<DoctorInfo> list_temp = (ArrayList<DoctorInfo>) bm.getResult();
			// Clearing on page 1 before adding makes a header refresh replace the list instead of
			// duplicating it.
			if (page == 1) {
				list_doctor.clear();
			}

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
		// The launching intent must carry this map under "data"; an "isConsult" value of "true"
		// turns the list into a picker that returns its result.
		data = (HashMap<String, String>) getIntent().getExtras().get("data");
		city = data.get("city");
		serviceId = data.get("serviceId");

		list_doctor = new ArrayList<DoctorInfo>();
		adapter_doctor = new DoctorListAdapter(this, list_doctor, false);
		lv_doctor.setAdapter(adapter_doctor);
		lv_doctor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if("true".equals(data.get("isConsult"))){
					Intent i=new Intent();
					i.putExtra("doctorId", list_doctor.get(position).get_id());
					i.putExtra("doctorName", list_doctor.get(position).getDoctorName());
					setResult(RESULT_OK, i);
					finish();
				}else{
					JumpToActivity(DoctorDetailActivity.class, list_doctor.get(position));
				}
			
			}
		});

		pull.setOnHeaderRefreshListener(this);
		pull.setOnFooterRefreshListener(this);

		getDoctorList();
	}

	private void getDoctorList() {
		ProtocolBill.getInstance().doctorSift(this, orderby, city, area, serviceId, page + "");
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		view.onFooterRefreshComplete();
		// With an empty list, the next request fetches page 1 again instead of page 2.
		if (list_doctor.size() == 0) {
			page = 1;
		} else {
			page++;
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
