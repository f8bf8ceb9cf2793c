/*
 * Shows a two-pane service picker: the left list holds the categories passed in the intent, and
 * the right list holds the child services of the selected one. The intent's type string decides
 * what a final pick does. It opens a doctor, hospital or favor list filtered by service id,
 * returns the id and name to the caller for consult, or otherwise opens ServiceDetailActivity.
 * Tapping a left entry that has children only switches the right list. A getPlasticService reply
 * appends to the right list.
 */
package com.zenmelia.yimei.activity.service;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseProtocolActivity;
import com.zenmelia.yimei.activity.doctor.DoctorListActivity;
import com.zenmelia.yimei.activity.favor.FavorListActivity;
import com.zenmelia.yimei.activity.hospital.HospitalListActivity;
import com.zenmelia.yimei.model.ServiceInfo;
import com.zenmelia.yimei.net.BaseModel;
import com.zenmelia.yimei.widgets.MenuBar;
import com.zenmelia.yimei.widgets.adapter.OnCustomListener;
import com.zenmelia.yimei.widgets.adapter.ServiceLeftListAdapter;
import com.zenmelia.yimei.widgets.adapter.ServiceListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 第二层服务列表
 * 
 */
public class ServiceSecondActivity extends BaseProtocolActivity {

	private ListView lv_left, lv_right;

	/**
	 * type selects the action for a picked service, and the menu bar stays visible only when it is
	 * service.
	 */
	private String cate_name, type;

	/**
	 * list_right is shared with adapter_right, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private ArrayList<ServiceInfo> list_right, list_left;
	private ServiceLeftListAdapter adapter_left;
	private ServiceListAdapter adapter_right;

	public ServiceSecondActivity() {
		super(R.layout.act_service_sift);
	}

	@Override
	public void findView() {
		initTitleBar();
		initMenuBar(MenuBar.MENU_1);
		lv_left = (ListView) findViewById(R.id.lv_service_left);
		lv_right = (ListView) findViewById(R.id.lv_service_right);
	}

	@Override
	public void initViews() {
		@SuppressWarnings("unchecked")
		HashMap<String, Object> map = (HashMap<String, Object>) getIntent()
				.getExtras().get("data");
		cate_name = (String) map.get("cate_name");
		type = (String) map.get("type");
		if(!"service".equals(type)){
			menubar.hideMenu();
		}
		// A missing listdata entry gives an empty left list, so the code below needs no null
		// checks.
		list_left = (ArrayList<ServiceInfo>) map.get("listdata");
		if (list_left == null) {
			list_left = new ArrayList<ServiceInfo>();
		}
		list_right = new ArrayList<ServiceInfo>();
		// The first category's children show by default, then give way to those of the first entry
		// marked selected. With four entries and entry 2 selected, the right list shows entry 2's
		// children and pos is 2.
		if (list_left.size() > 0) {
			list_right.addAll(list_left.get(0).getChildServices());
		}
		int pos =0;
		for(int i=0;i<list_left.size();i++){
			if(list_left.get(i).isSelect()){
				list_right.clear();
				list_right.addAll(list_left.get(i).getChildServices());
				pos =i;
				break;
			}
		}
		titlebar.setTitle(cate_name);
		adapter_left = new ServiceLeftListAdapter(this, list_left);
		adapter_right = new ServiceListAdapter(this, list_right,false);
		lv_right.setAdapter(adapter_right);
		lv_left.setAdapter(adapter_left);
		// Scrolls the left list to the selected category.
		lv_left.setSelection(pos);
		adapter_left.setListener(new OnCustomListener() {

			@Override
			public void onCustomerListener(View v, int position) {
				// Only one left entry stays selected: all flags are cleared before the tapped one
				// is set, and then both adapters redraw.
				if (list_left.get(position).isHasChild()) {
					for (int i = 0; i < list_left.size(); i++) {
						list_left.get(i).setSelect(false);
					}
					list_left.get(position).setSelect(true);
					list_right.clear();
					list_right.addAll(list_left.get(position).getChildServices());
					adapter_left.notifyDataSetChanged();
					adapter_right.notifyDataSetChanged();
				} else {
					// A left entry with no children is dispatched by type the same way as a
					// right-list pick.
					if ("doctor".equals(type)) {
						HashMap<String, Object> data = new HashMap<String, Object>();
						data.put("city", "");
						data.put("serviceId", list_left.get(position).get_id());
						JumpToActivity(DoctorListActivity.class, data);
					}else if("hospital".equals(type)){
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("city", "");
						data.put("serviceId", list_left.get(position).get_id());
						data.put("orderby", "salesCount");
						JumpToActivity(HospitalListActivity.class, data);
					}else if("favor".equals(type)){
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("city", "");
						data.put("serviceId", list_left.get(position).get_id());
						data.put("orderby", "salesCount");
						JumpToActivity(FavorListActivity.class, data);
					}else if("consult".equals(type)){
						// For consult, the chosen id and name go back to the calling screen as an
						// OK result, and this screen closes.
						Intent data = new Intent();
						data.putExtra("serviceId", list_left.get(position).get_id());
						data.putExtra("serviceName", list_left.get(position).getServiceName());
						setResult(RESULT_OK, data);
						finish();
					}else{
						JumpToActivity(ServiceDetailActivity.class,
								list_left.get(position));
					}
				}
			}
		});
		lv_right.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same type dispatch as for childless left entries, using the tapped child
				// service.
				if ("doctor".equals(type)) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					data.put("city", "");
					data.put("serviceId", list_right.get(position).get_id());
					JumpToActivity(DoctorListActivity.class, data);
				}else if("hospital".equals(type)){
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("city", "");
					data.put("serviceId", list_right.get(position).get_id());
					data.put("orderby", "salesCount");
					JumpToActivity(HospitalListActivity.class, data);
				}else if("favor".equals(type)){
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("city", "");
					data.put("serviceId", list_right.get(position).get_id());
					data.put("orderby", "salesCount");
					JumpToActivity(FavorListActivity.class, data);
				} else if("consult".equals(type)){
					Intent data = new Intent();
					data.putExtra("serviceId", list_right.get(position).get_id());
					data.putExtra("serviceName", list_right.get(position).getServiceName());
					setResult(RESULT_OK, data);
					finish();
				}else {
					JumpToActivity(ServiceDetailActivity.class,
							list_right.get(position));
				}
			}
		});
	}

	// 网络请求成功通知
	@SuppressWarnings("unchecked")
	@Override
	public void onTaskSuccess(BaseModel result) {
		if ("getPlasticService".equals(result.getRequestCode())) {
			ArrayList<ServiceInfo> temp = (ArrayList<ServiceInfo>) result
					.getResult();
			// A null or empty reply only shows a toast and leaves the right list as it was.
			if (temp == null || temp.size() == 0) {
				showToast("暂无数据");
			} else {
				// New services are appended without clearing, so they follow any child services
				// already shown.
				list_right.addAll(temp);
				adapter_right.notifyDataSetChanged();
			}
		}
	}
}
