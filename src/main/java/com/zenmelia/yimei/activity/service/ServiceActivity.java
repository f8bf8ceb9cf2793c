/*
 * Lists the services of one category and routes a tap by the type value passed in the "data" map.
 * Items with children open ServiceSecondActivity for a result. Leaf items open a doctor, hospital,
 * favor or detail screen, or, for "consult", are returned to the caller. The category id, name and
 * type come from the intent in initViews, and getPlasticService fills list_service through
 * onTaskSuccess. When the child screen returns RESULT_OK on request code 100, onActivityResult
 * passes its serviceId and serviceName back up and closes, so a pick made deeper in the chain
 * reaches whoever started this screen.
 */
package com.zenmelia.yimei.activity.service;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseProtocolActivity;
import com.zenmelia.yimei.activity.doctor.DoctorListActivity;
import com.zenmelia.yimei.activity.favor.FavorListActivity;
import com.zenmelia.yimei.activity.hospital.HospitalListActivity;
import com.zenmelia.yimei.model.ServiceInfo;
import com.zenmelia.yimei.net.BaseModel;
import com.zenmelia.yimei.net.ProtocolBill;
import com.zenmelia.yimei.widgets.MenuBar;
import com.zenmelia.yimei.widgets.adapter.ServiceListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 类描述：项目界面
 */
public class ServiceActivity extends BaseProtocolActivity {
    private ListView lv_service;
    private ServiceListAdapter adapter;
    private ArrayList<ServiceInfo> list_service;
    /**
     * Filled from the intent map; type decides both whether the menu bar is shown and what a tap
     * does.
     */
    private String cate_id, cate_name, type;

    public ServiceActivity() {
        super(R.layout.act_service);
    }

    @Override
    public void onTaskSuccess(BaseModel bm) {
        if ("getPlasticService".equals(bm.getRequestCode())) {
            ArrayList<ServiceInfo> temp = (ArrayList<ServiceInfo>) bm.getResult();
            // A null or empty result leaves the list unchanged and shows no message.
            if (temp != null && temp.size() != 0) {
                list_service.addAll(temp);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void findView() {
        // The title starts blank and is set to cate_name in initViews.
        initTitleBar("");
        initMenuBar(MenuBar.MENU_1);
        lv_service = (ListView) findViewById(R.id.lv_service);
    }

    @Override
    public void initViews() {
        HashMap<String, String> data = (HashMap<String, String>) getIntent().getExtras().get("data");
        cate_id = data.get("cate_id");
        cate_name = data.get("cate_name");
        type = data.get("type");
        // The menu bar stays visible only when type is exactly "service".
        if(!"service".equals(type)){
            menubar.hideMenu();
        }
        titlebar.setTitle(cate_name);
        list_service = new ArrayList<ServiceInfo>();
        adapter = new ServiceListAdapter(this, list_service, true);
        lv_service.setAdapter(adapter);
        lv_service.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items with children go one level deeper instead of being treated as a final
                // choice.
                if (list_service.get(position).isHasChild()) {
                    HashMap<String, Object> data = new HashMap<String, Object>();
                    data.put("classId", list_service.get(position).get_id());
                    data.put("cate_name", cate_name);
                    data.put("type", type);
                    // The flags are set on list_service itself, so the tapped item is marked
                    // selected both in the list handed over as "listdata" and on this screen.
                    for (int i = 0; i < list_service.size(); i++) {
                        list_service.get(i).setSelect(false);
                    }
                    list_service.get(position).setSelect(true);
                    data.put("listdata", list_service);
                    // Request code 100 is what onActivityResult checks before relaying the second
                    // screen's choice.
                    JumpToActivityForResult(ServiceSecondActivity.class, data, 100);
                } else {
                    if ("doctor".equals(type)) {
                        // Unlike the hospital and favor branches, no orderby entry is added for
                        // the doctor list; city is passed as an empty string.
                        HashMap<String, Object> data = new HashMap<String, Object>();
                        data.put("city", "");
                        data.put("serviceId", list_service.get(position).get_id());
                        JumpToActivity(DoctorListActivity.class, data);
                    } else if ("hospital".equals(type)) {
                        HashMap<String, String> data = new HashMap<String, String>();
                        data.put("city", "");
                        data.put("serviceId", list_service.get(position).get_id());
                        data.put("orderby", "salesCount");
                        JumpToActivity(HospitalListActivity.class, data);
                    } else if ("favor".equals(type)) {
                        HashMap<String, String> data = new HashMap<String, String>();
                        data.put("city", "");
                        data.put("serviceId", list_service.get(position).get_id());
                        data.put("orderby", "salesCount");
                        JumpToActivity(FavorListActivity.class, data);
                    } else if ("consult".equals(type)) {
                        // In consult mode a leaf tap ends the screen and hands serviceId and
                        // serviceName back to the caller.
                        Intent data = new Intent();
                        data.putExtra("serviceId", list_service.get(position).get_id());
                        data.putExtra("serviceName", list_service.get(position).getServiceName());
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                    	// Any other type, including "service" or a missing type, opens the detail
                    	// page with the whole ServiceInfo.
                    	JumpToActivity(ServiceDetailActivity.class, list_service.get(position));
					}
                }

            }
        });
        ProtocolBill.getInstance().getPlasticService(this, cate_id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // A result without extras is ignored, and this screen stays open.
            if (data.getExtras() == null) {
                return;
            }
            // Copies just the two values into a new Intent under the same keys the consult branch
            // uses, so the caller sees one result shape either way.
            Intent i = new Intent();
            i.putExtra("serviceId", data.getExtras().getString("serviceId"));
            i.putExtra("serviceName", data.getExtras().getString("serviceName"));
            setResult(RESULT_OK, i);
            finish();
        }
    }
}
