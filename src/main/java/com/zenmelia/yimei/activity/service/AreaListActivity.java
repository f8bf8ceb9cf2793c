/*
 * Shows a two-pane area picker where the left list holds CityListInfo entries fetched by
 * getCityData, the right list holds the city names of the selected left entry, and tapping a right
 * entry opens HospitalListActivity for that city. Both adapters wrap list_city and list_city_right
 * directly, so every change is made to those lists in place and then announced with
 * notifyDataSetChanged. findView must run before initViews, which attaches adapters to the views
 * it found. The request is sent last, so the lists already exist when onTaskSuccess fills them.
 */
package com.zenmelia.yimei.activity.service;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseProtocolActivity;
import com.zenmelia.yimei.activity.hospital.HospitalListActivity;
import com.zenmelia.yimei.model.CityListInfo;
import com.zenmelia.yimei.net.BaseModel;
import com.zenmelia.yimei.net.ProtocolBill;
import com.zenmelia.yimei.widgets.adapter.CityOneListAdapter;
import com.zenmelia.yimei.widgets.adapter.CityTwoListAdapter;
import com.zenmelia.yimei.widgets.adapter.OnCustomListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 类描述：地区选择界面
 */
public class AreaListActivity extends BaseProtocolActivity {
    private ListView lv_area_left, lv_area_right;
    private CityOneListAdapter adapter_cityleft;
    private CityTwoListAdapter adapter_cityright;
    private ArrayList<CityListInfo> list_city;
    private ArrayList<String> list_city_right;
    /**
     * Taken from the "data" string extra and forwarded untouched to the hospital list.
     */
    private String serviceId;

    public AreaListActivity() {
        super(R.layout.act_area_list);
    }

    @Override
    public void onTaskSuccess(BaseModel bm) {
        if ("getCityData".equals(bm.getRequestCode())) {
            ArrayList<CityListInfo> list_temp = (ArrayList<CityListInfo>) bm.getResult();
            if (list_temp != null && list_temp.size() != 0) {
                // Appends to the existing list rather than replacing it; the first entry is then
                // marked selected and its cities fill the right pane, so the screen opens on the
                // first area's cities.
                list_city.addAll(list_temp);
                list_city.get(0).setSelect(true);
                adapter_cityleft.notifyDataSetChanged();
                // An entry with null city data leaves the right pane empty instead of failing.
                if (list_city.get(0).getCityData() != null) {
                    list_city_right.addAll(list_city.get(0).getCityData());
                }
                adapter_cityright.notifyDataSetChanged();
            } else {
                showToast("暂无数据");
            }
        }
    }

    @Override
    public void findView() {
        initTitleBar("地区");
        lv_area_left = (ListView) findViewById(R.id.lv_area_left);
        lv_area_right = (ListView) findViewById(R.id.lv_area_right);
    }

    @Override
    public void initViews() {
        serviceId = getIntent().getStringExtra("data");
        list_city_right = new ArrayList<String>();
        list_city = new ArrayList<CityListInfo>();
        adapter_cityleft = new CityOneListAdapter(this, list_city);
        adapter_cityright = new CityTwoListAdapter(this, list_city_right);
        lv_area_left.setAdapter(adapter_cityleft);
        lv_area_right.setAdapter(adapter_cityright);
        adapter_cityleft.setListener(new OnCustomListener() {

            @Override
            public void onCustomerListener(View v, int position) {
                // Cleared before refilling so the right pane shows only the tapped entry's cities,
                // not those of earlier taps.
                list_city_right.clear();
                if (list_city.get(position).getCityData() != null) {
                    list_city_right.addAll(list_city.get(position).getCityData());
                }
                adapter_cityright.notifyDataSetChanged();

                // Clearing every flag before setting the tapped one keeps exactly one left entry
                // highlighted.
                for (int i = 0; i < list_city.size(); i++) {
                    list_city.get(i).setSelect(false);
                }
                list_city.get(position).setSelect(true);
                adapter_cityleft.notifyDataSetChanged();
            }
        });
        lv_area_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The right list holds plain names, so position maps straight to the city string;
                // together with serviceId and a fixed "salesCount" ordering it forms the filter
                // map for HospitalListActivity.
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("city", list_city_right.get(position));
                data.put("serviceId", serviceId);
                data.put("orderby", "salesCount");
                JumpToActivity(HospitalListActivity.class, data);
            }
        });
        ProtocolBill.getInstance().getCityData(this);
    }
}
