/*
 * Loads a list of service entries once with the "getPlasticData" request and shows them; tapping
 * the search field only opens SearchActivity. onTaskSuccess appends the reply to the list behind
 * the adapter, with no paging or refresh.
 */
package com.zenmelia.yimei.activity.search;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseProtocolActivity;
import com.zenmelia.yimei.model.ServiceSearchList;
import com.zenmelia.yimei.net.BaseModel;
import com.zenmelia.yimei.net.ProtocolBill;
import com.zenmelia.yimei.widgets.adapter.ServiceSearchListAdapter;

import java.util.ArrayList;

/**
 * 服务搜索
 */
public class SearchServiceActivity extends BaseProtocolActivity {

    /**
     * Used only for its click, which opens SearchActivity; no text is read from it.
     */
    private TextView et_search;
    private ListView lv_service;
    private ArrayList<ServiceSearchList> list_data;
    private ServiceSearchListAdapter adapter;

    public SearchServiceActivity() {
        super(R.layout.act_search_service);
    }

    @Override
    public void findView() {
        initTitleBar("搜索");
        et_search = (TextView) findViewById(R.id.et_search);
        lv_service = (ListView) findViewById(R.id.lv_service);
    }

    @Override
    public void initViews() {

        list_data = new ArrayList<>();
        adapter = new ServiceSearchListAdapter(this, list_data);
        lv_service.setAdapter(adapter);
        et_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JumpToActivity(SearchActivity.class);
            }
        });
        ProtocolBill.getInstance().getPlasticData(this);
    }

    @Override
    public void onTaskSuccess(BaseModel result) {
        if ("getPlasticData".equals(result.getRequestCode())) {
            ArrayList<ServiceSearchList> temp = (ArrayList<ServiceSearchList>) result.getResult();

            // Entries are appended without clearing, so each reply adds to what is shown. A null
            // or empty reply leaves the list unchanged, though the adapter is still notified.
            if (temp != null && temp.size() != 0) {
                list_data.addAll(temp);
            }
            adapter.notifyDataSetChanged();
        }
    }

}
