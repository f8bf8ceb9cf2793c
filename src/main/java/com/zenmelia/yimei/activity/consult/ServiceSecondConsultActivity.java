/*
 * A two-pane picker is shown. The left pane holds the parent services handed over by
 * ServiceConsultActivity, and the right pane shows the children of whichever parent is selected.
 * Both panes are bound to list objects that are cleared and refilled in place, so notifying the
 * adapters is enough to redraw them. Choosing a leaf ends the screen with its "serviceId" and
 * "serviceName", which ServiceConsultActivity relays upward.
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
import com.zenmelia.yimei.widgets.MenuBar;
import com.zenmelia.yimei.widgets.adapter.OnCustomListener;
import com.zenmelia.yimei.widgets.adapter.ServiceLeftListAdapter;
import com.zenmelia.yimei.widgets.adapter.ServiceListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ServiceSecondConsultActivity extends BaseProtocolActivity {

    private ListView lv_left;
    private ListView lv_right;
    /**
     * This is the list received as "listdata", including the select flag the previous screen set
     * on the tapped parent.
     */
    private ArrayList<ServiceInfo> list_left;
    /**
     * The same object stays bound to adapter_right for the screen's lifetime. It is never
     * replaced, only cleared and refilled.
     */
    private ArrayList<ServiceInfo> list_right;
    private ServiceLeftListAdapter adapter_left;
    private ServiceListAdapter adapter_right;

    private String cate_name;

    public ServiceSecondConsultActivity() {
        super(R.layout.act_service_sift);
    }

    @Override
    public void findView() {
        initTitleBar();
        initMenuBar(MenuBar.MENU_1);
        menubar.hideMenu();

        lv_left = (ListView) findViewById(R.id.lv_service_left);
        lv_right = (ListView) findViewById(R.id.lv_service_right);
    }

    @Override
    public void initViews() {


        // A missing "listdata" entry falls back to an empty list, leaving both panes empty.
        HashMap<String, Object> map = (HashMap<String, Object>) getIntent().getExtras().get("data");
        cate_name = (String) map.get("cate_name");
        list_left = (ArrayList<ServiceInfo>) map.get("listdata");
        if (list_left == null) {
            list_left = new ArrayList<ServiceInfo>();
        }

        list_right = new ArrayList<ServiceInfo>();
        // The right pane defaults to the first parent's children. The loop below overrides that
        // with the first parent flagged as selected. For example, with five parents and index 3
        // selected, it shows index 3's children and pos becomes 3.
        if (list_left.size() > 0) {
            list_right.addAll(list_left.get(0).getChildServices());
        }

        int pos = 0;
        for (int i = 0; i < list_left.size(); i++) {
            if (list_left.get(i).isSelect()) {
                list_right.clear();
                list_right.addAll(list_left.get(i).getChildServices());
                pos = i;
                break;
            }
        }

        titlebar.setTitle(cate_name);
        adapter_left = new ServiceLeftListAdapter(this, list_left);
        adapter_right = new ServiceListAdapter(this, list_right, false);
        lv_right.setAdapter(adapter_right);
        lv_left.setAdapter(adapter_left);
        // Scrolls the left pane so the preselected parent is in view.
        lv_left.setSelection(pos);

        adapter_left.setListener(new OnCustomListener() {
            @Override
            public void onCustomerListener(View v, int position) {

                // Flags are reset so that exactly one parent is marked, which adapter_left can
                // then redraw as selected.
                if (list_left.get(position).isHasChild()) {
                    list_right.clear();
                    list_right.addAll(list_left.get(position).getChildServices());
                    for (int i = 0; i < list_left.size(); i++) {
                        list_left.get(i).setSelect(false);
                    }
                    list_left.get(position).setSelect(true);
                    // Both lists changed, so both adapters are notified.
                    adapter_left.notifyDataSetChanged();
                    adapter_right.notifyDataSetChanged();
                } else {
                    Intent data = new Intent();
                    data.putExtra("serviceId", list_left.get(position).get_id());
                    data.putExtra("serviceName", list_left.get(position).getServiceName());
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });

        lv_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items in the right pane are always final choices, with no deeper level.
                Intent data = new Intent();
                data.putExtra("serviceId", list_right.get(position).get_id());
                data.putExtra("serviceName", list_right.get(position).getServiceName());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * A "getPlasticService" response is appended to the right pane. An empty or null result only
     * shows a toast.
     */
    @Override
    public void onTaskSuccess(BaseModel result) {
        if ("getPlasticService".equals(result.getRequestCode())) {
            ArrayList<ServiceInfo> temp = (ArrayList<ServiceInfo>) result.getResult();
            if (temp == null || temp.size() == 0) {
                showToast("暂无数据");
            } else {
                list_right.addAll(temp);
                adapter_right.notifyDataSetChanged();
            }
        }
    }
}
