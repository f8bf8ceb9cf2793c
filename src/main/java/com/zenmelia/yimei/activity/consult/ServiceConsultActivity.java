/*
 * A category's services are fetched into a single-column list that the user picks one from. A
 * service with no children ends the screen with its id and name. A service with children opens
 * ServiceSecondConsultActivity under request code 100, and that screen's pick is passed back up
 * through onActivityResult. The list is created in initViews and filled later by onTaskSuccess
 * when the "getPlasticService" response arrives.
 */
package com.zenmelia.yimei.activity.consult;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseProtocolActivity;
import com.zenmelia.yimei.model.ServiceInfo;
import com.zenmelia.yimei.net.BaseModel;
import com.zenmelia.yimei.net.ProtocolBill;
import com.zenmelia.yimei.widgets.MenuBar;
import com.zenmelia.yimei.widgets.adapter.ServiceListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ServiceConsultActivity extends BaseProtocolActivity {

    private ListView lv_service;
    /**
     * The same list object backs the adapter and is handed to the second screen as "listdata". The
     * select flags set here therefore travel with it.
     */
    private ArrayList<ServiceInfo> list_service;
    private ServiceListAdapter adapter;

    private String cate_id;
    private String cate_name;
    /**
     * Read from the incoming map and forwarded unchanged to the second screen.
     */
    private String type;

    public ServiceConsultActivity() {
        super(R.layout.act_service);
    }

    @Override
    public void onTaskSuccess(BaseModel result) {
        // Responses are appended rather than replacing the list. The only request is the one made
        // at the end of initViews.
        if ("getPlasticService".equals(result.getRequestCode())) {
            ArrayList<ServiceInfo> temp = (ArrayList<ServiceInfo>) result.getResult();
            // A null or empty result leaves the list empty and shows nothing to the user.
            if (temp == null || temp.size() == 0) {
                return;
            }
            list_service.addAll(temp);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void findView() {
        initTitleBar("");
        initMenuBar(MenuBar.MENU_1);
        menubar.hideMenu();

        lv_service = (ListView) findViewById(R.id.lv_service);
    }

    @Override
    public void initViews() {

        // The launcher must put a HashMap under the "data" extra holding "cate_id", "cate_name"
        // and "type". A missing map throws a NullPointerException on the next line.
        HashMap<String, String> map = (HashMap<String, String>) getIntent().getExtras().get("data");
        cate_id = map.get("cate_id");
        cate_name = map.get("cate_name");
        type = map.get("type");

        titlebar.setTitle(cate_name);

        list_service = new ArrayList<ServiceInfo>();
        adapter = new ServiceListAdapter(this, list_service, true);
        lv_service.setAdapter(adapter);

        lv_service.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Leaf services finish at once. Parents carry the whole list to the second screen
                // so it can show this service's children.
                if (!list_service.get(position).isHasChild()) {
                    Intent data = new Intent();
                    data.putExtra("serviceId", list_service.get(position).get_id());
                    data.putExtra("serviceName", list_service.get(position).getServiceName());
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    HashMap<String, Object> data = new HashMap<String, Object>();
                    data.put("classId", list_service.get(position).get_id());
                    data.put("cate_name", cate_name);
                    data.put("type", type);
                    // The tapped item alone is marked selected before the list is passed on, so
                    // the second screen can open on this category.
                    for (int i = 0; i < list_service.size(); i++) {
                        list_service.get(i).setSelect(false);
                    }
                    list_service.get(position).setSelect(true);
                    data.put("listdata", list_service);
                    // Request code 100 is the one onActivityResult checks before relaying the
                    // pick.
                    JumpToActivityForResult(ServiceSecondConsultActivity.class, data,100);
                }
            }
        });

        // The request is issued after the adapter is attached, so onTaskSuccess always has a list
        // and an adapter to fill.
        ProtocolBill.getInstance().getPlasticService(this, cate_id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick with extras closes this screen too. Cancelling the second screen
        // leaves the user here.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            if (data.getExtras() != null) {
                Intent intent = new Intent();
                intent.putExtra("serviceId", data.getExtras().getString("serviceId"));
                intent.putExtra("serviceName", data.getExtras().getString("serviceName"));
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
