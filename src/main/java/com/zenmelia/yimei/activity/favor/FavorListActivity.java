/*
 * Lists group-purchase cases for the city and service passed in the intent, ordered by sales
 * count, with pull-down to reload and pull-up to load more. getlist sends the current page.
 * onTaskSuccess replaces list_favor on page 1 and otherwise appends to it. The adapter shares that
 * list, and tapping a row opens FavorDetailActivity with that row's CaseInfo.
 */
package com.zenmelia.yimei.activity.favor;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseProtocolActivity;
import com.zenmelia.yimei.model.CaseInfo;
import com.zenmelia.yimei.model.UserInfo;
import com.zenmelia.yimei.net.BaseModel;
import com.zenmelia.yimei.net.ProtocolBill;
import com.zenmelia.yimei.widgets.PullToRefreshView;
import com.zenmelia.yimei.widgets.adapter.FavorListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @ClassName FavorListActivity
 * @Description 聚优惠列表
 */
public class FavorListActivity extends BaseProtocolActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    private PullToRefreshView pull;
    private ListView lv_favor;
    private FavorListAdapter adapter_favor;
    private ArrayList<CaseInfo> list_favor;

    private UserInfo user;
    private String userId;
    private HashMap<String, String> data;

    /**
     * 1-based number of the page last requested; onTaskSuccess reads it to choose between
     * replacing and appending.
     */
    private int page = 1;
    private String orderby = "salesCount";//默认按销量排序
    /**
     * area stays empty; city and serviceId come from the intent map.
     */
    private String city = "", area = "", serviceId = "";

    public FavorListActivity() {
        super(R.layout.act_doctor_list);
    }

    @Override
    public void onTaskSuccess(BaseModel result) {
        if ("getGroupPurchase".equals(result.getRequestCode())) {
            ArrayList<CaseInfo> list_temp = (ArrayList<CaseInfo>) result.getResult();
            // Page 1 replaces the list so that a header refresh does not duplicate rows.
            if (page == 1) {
                list_favor.clear();
            }
            // An empty page only shows a toast; page is not rolled back. For example, after page 2
            // comes back empty, the next pull-up requests page 3.
            if (list_temp == null || list_temp.size() == 0) {
                showToast("暂无数据");
            } else {
                list_favor.addAll(list_temp);
            }
            adapter_favor.notifyDataSetChanged();
        }

    }

    @Override
    public void findView() {
        initTitleBar("聚优惠");
        pull = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        lv_favor = (ListView) findViewById(R.id.lv_doctor);

    }

    @Override
    public void initViews() {
        user = getNowUser();
        if (user != null && !TextUtils.isEmpty(user.get_id())) {
            userId = user.get_id();
        } else {
            userId = "";
        }
        // Expects a HashMap extra named "data" holding city and serviceId.
        data = (HashMap<String, String>) getIntent().getExtras().get("data");
        //获取城市
        city = data.get("city");
        serviceId = data.get("serviceId");

        list_favor = new ArrayList<CaseInfo>();
        // The adapter holds this same list instance, so the later clear or addAll followed by
        // notifyDataSetChanged updates the rows.
        adapter_favor = new FavorListAdapter(this, list_favor);
        lv_favor.setAdapter(adapter_favor);
        lv_favor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                JumpToActivity(FavorDetailActivity.class, list_favor.get(position));
            }
        });
        pull.setOnHeaderRefreshListener(this);
        pull.setOnFooterRefreshListener(this);

        getlist();
    }

    private void getlist() {
        //userId, orderby, city, area, serviceId,page
        ProtocolBill.getInstance().getGroupPurchase(this, userId, orderby, city, area, serviceId, page + "");
    }


    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The footer spinner is closed at once, before any reply arrives.
        view.onFooterRefreshComplete();
        //列表为空时从第一页加载
        if (list_favor.size() == 0) {
            page = 1;
        } else {
            page++;
        }
        getlist();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        view.onHeaderRefreshComplete();
        // A header pull always restarts from the first page.
        page = 1;
        getlist();
    }
}
