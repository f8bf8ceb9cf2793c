/*
 * Shows search results for a keyword in one of three categories (doctors, hospitals or services),
 * using a single list view whose adapter is swapped to match the current category. The "type" and
 * "keyword" entries of the "data" map start it. The searchParam field then holds the active
 * category and steers the adapter choice, the click target, the paging rule and how onTaskSuccess
 * reads the reply. Every request goes through getSearchList with searchParam, keyword and page:
 * tab clicks change searchParam, reset page to 1 and request again, while pull-to-refresh resets
 * or advances page. Each category keeps its own list, so a tab switch shows that category's last
 * loaded rows until its page-1 reply replaces them.
 */
package com.zenmelia.yimei.activity.search;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseProtocolActivity;
import com.zenmelia.yimei.activity.doctor.DoctorDetailActivity;
import com.zenmelia.yimei.activity.hospital.HospitalDetailActivity;
import com.zenmelia.yimei.activity.service.ServiceDetailActivity;
import com.zenmelia.yimei.model.DoctorInfo;
import com.zenmelia.yimei.model.HospitalInfo;
import com.zenmelia.yimei.model.ServiceInfo;
import com.zenmelia.yimei.net.BaseModel;
import com.zenmelia.yimei.net.ProtocolBill;
import com.zenmelia.yimei.widgets.PullToRefreshView;
import com.zenmelia.yimei.widgets.adapter.DoctorListAdapter;
import com.zenmelia.yimei.widgets.adapter.HospitalListAdapter;
import com.zenmelia.yimei.widgets.adapter.ServiceListAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * 搜索结果
 */
public class SearchResultActivity extends BaseProtocolActivity implements View.OnClickListener {

    private PullToRefreshView pull;
    private LinearLayout ll_type;
    private RelativeLayout rl_doctor, rl_hos, rl_service;
    private ImageView im_select1, im_select2, im_select3;
    private TextView tv_result_sum,tv_result_sum1,tv_result_sum2;
    private ListView lv_result;
    private DoctorListAdapter adapter_d;
    private HospitalListAdapter adapter_h;
    private ServiceListAdapter adapter_s;
    /**
     * One backing list per category; each adapter is built on its own list, so a reply must go to
     * the list matching searchParam.
     */
    private ArrayList<DoctorInfo> listdata_d;
    private ArrayList<HospitalInfo> listdata_h;
    private ArrayList<ServiceInfo> listdata_s;
    /**
     * Read with getSerializableExtra and cast to a map; the "type" and "keyword" entries are
     * expected.
     */
    private Map<String,String> data;
    /**
     * Active category, one of "doctor", "hospital" or "service" once initViews has run; every
     * reply and click is interpreted by it.
     */
    private String searchParam;
    private String text;
    /**
     * Page of the active category only; switching categories resets it to 1.
     */
    private int page = 1;

    public SearchResultActivity() {
        super(R.layout.act_search_result);
    }

    @Override
    public void findView() {
        initTitleBar("搜索结果");
        rl_doctor = (RelativeLayout) findViewById(R.id.rl_doctor);
        rl_hos = (RelativeLayout) findViewById(R.id.rl_hos);
        rl_service = (RelativeLayout) findViewById(R.id.rl_service);
        ll_type = (LinearLayout) findViewById(R.id.ll_type);
        lv_result = (ListView) findViewById(R.id.lv_result);
        pull = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        tv_result_sum = (TextView) findViewById(R.id.tv_result_sum);
        tv_result_sum1 = (TextView) findViewById(R.id.tv_result_sum1);
        tv_result_sum2 = (TextView) findViewById(R.id.tv_result_sum2);
        im_select1 = (ImageView) findViewById(R.id.im_select1);
        im_select2 = (ImageView) findViewById(R.id.im_select2);
        im_select3 = (ImageView) findViewById(R.id.im_select3);
    }

    @Override
    public void initViews() {

        listdata_d = new ArrayList<>();
        listdata_h = new ArrayList<>();
        listdata_s = new ArrayList<>();
        adapter_d = new DoctorListAdapter(this, listdata_d, false);
        adapter_h = new HospitalListAdapter(this, listdata_h, false, false);
        // Service rows pass a true flag, while the doctor and hospital adapters pass false.
        adapter_s = new ServiceListAdapter(this, listdata_s, true);

        data = (Map<String, String>) getIntent().getSerializableExtra("data");
        searchParam = data.get("type");
        text = data.get("keyword");

        // "0" comes from the Enter key on SearchActivity. It is rewritten to "doctor" and the tab
        // bar ll_type is made visible, so later requests never send "0". Other types leave ll_type
        // as the layout defines it.
        if("0".equals(searchParam)){
            ll_type.setVisibility(View.VISIBLE);
            searchParam = "doctor";
            tv_result_sum1.setText("共搜索到关于“" + text + "”的医生");
            lv_result.setAdapter(adapter_d);
        }else if ("doctor".equals(searchParam)) {
            tv_result_sum1.setText("共搜索到关于“" + text + "”的医生");
            lv_result.setAdapter(adapter_d);
        } else if ("hospital".equals(searchParam)) {
            tv_result_sum1.setText("共搜索到关于“" + text + "”的医院");
            lv_result.setAdapter(adapter_h);
        } else if ("service".equals(searchParam)) {
            tv_result_sum1.setText("共搜索到关于“" + text + "”的服务");
            lv_result.setAdapter(adapter_s);
        }

        // The count line is split into three views: tv_result_sum1 holds the phrase, tv_result_sum
        // the number set in onTaskSuccess, and tv_result_sum2 the unit.
        tv_result_sum2.setText("条");

        lv_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position is looked up in the active category's list, which is the one whose
                // adapter is on the list view.
                if ("doctor".equals(searchParam)) {
                    JumpToActivity(DoctorDetailActivity.class, listdata_d.get(position));
                } else if ("hospital".equals(searchParam)) {
                    JumpToActivity(HospitalDetailActivity.class, listdata_h.get(position));
                } else if ("service".equals(searchParam)) {
                    JumpToActivity(ServiceDetailActivity.class, listdata_s.get(position));
                }
            }
        });

        pull.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // The indicator is closed before the request, and page is set to 1 so the reply
                // replaces the active category's list.
                view.onHeaderRefreshComplete();
                page = 1;
                ProtocolBill.getInstance().getSearchList(SearchResultActivity.this, searchParam,text, page + "");
            }
        });
        pull.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                view.onFooterRefreshComplete();
                // Only the active category's list is checked. For example, on "hospital" with
                // listdata_h holding 10 rows, page goes from 1 to 2 even if listdata_d is empty.
                if ((listdata_d.size() == 0 && "doctor".equals(searchParam.trim()))|| (listdata_h.size() == 0 && "hospital".equals(searchParam.trim())) || (listdata_s.size() == 0 && "service".equals(searchParam.trim()))) {
                    page = 1;
                } else {
                    page++;
                }
                ProtocolBill.getInstance().getSearchList(SearchResultActivity.this, searchParam,text, page + "");
            }
        });
        rl_doctor.setOnClickListener(this);
        rl_hos.setOnClickListener(this);
        rl_service.setOnClickListener(this);
        // The first request uses page 1 and the category chosen above; its reply arrives in
        // onTaskSuccess.
        ProtocolBill.getInstance().getSearchList(this, searchParam,text, page + "");
    }

    @Override
    public void onTaskSuccess(BaseModel result) {
        // Every type answers with the same "dataSearch" code, so the result is parsed by the
        // current searchParam. A reply of another type, arriving after a tab switch, is dropped.
        if ("dataSearch".equals(result.getRequestCode())) {
            // Only the first element's class is inspected, and anything that is neither DoctorInfo
            // nor HospitalInfo counts as "service". An empty or null reply skips the check and is
            // handled as the active category's result.
            ArrayList<?> reply = (ArrayList<?>) result.getResult();
            if (reply != null && reply.size() > 0 && !(reply.get(0) instanceof DoctorInfo ? "doctor"
                    : reply.get(0) instanceof HospitalInfo ? "hospital" : "service").equals(searchParam)) {
                return;
            }
            // Each branch follows the same pattern: clear on page 1, append otherwise, then show
            // the running total.
            if ("doctor".equals(searchParam)) {
                ArrayList<DoctorInfo> temp = (ArrayList<DoctorInfo>) result.getResult();

                if (page == 1) {
                    listdata_d.clear();
                }
                if (temp == null || temp.size() == 0) {
                    showToast("暂无数据");
                } else {
                    listdata_d.addAll(temp);
                }
                // The number shown counts the rows loaded so far, not a server total: after two
                // pages of 10 it reads 20.
                tv_result_sum.setText(listdata_d.size() + "");
                adapter_d.notifyDataSetChanged();
            } else if ("hospital".equals(searchParam)) {
                ArrayList<HospitalInfo> temp = (ArrayList<HospitalInfo>) result.getResult();

                if (page == 1) {
                    listdata_h.clear();
                }
                if (temp == null || temp.size() == 0) {
                    showToast("暂无数据");
                } else {
                    listdata_h.addAll(temp);
                }
                tv_result_sum.setText(listdata_h.size() + "");
                adapter_h.notifyDataSetChanged();
            } else if ("service".equals(searchParam)) {
                ArrayList<ServiceInfo> temp = (ArrayList<ServiceInfo>) result.getResult();

                if (page == 1) {
                    listdata_s.clear();
                }
                if (temp == null || temp.size() == 0) {
                    showToast("暂无数据");
                } else {
                    listdata_s.addAll(temp);
                }
                tv_result_sum.setText(listdata_s.size() + "");
                adapter_s.notifyDataSetChanged();
            }
        }
    }

    /**
     * Hides all three tab markers so onClick can then show only the selected one.
     */
    private void initOption() {
        im_select1.setVisibility(View.INVISIBLE);
        im_select2.setVisibility(View.INVISIBLE);
        im_select3.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Each tab case follows the same order. searchParam is set first so the type check in
        // onTaskSuccess accepts the matching reply, and page is reset to 1 so that reply replaces
        // the list. Then the count is reset to 0, the adapter is swapped and the request is sent.
        switch (v.getId()) {
            case R.id.rl_doctor:
                searchParam = "doctor";
                initOption();
                im_select1.setVisibility(View.VISIBLE);
                page = 1;
                tv_result_sum1.setText("共搜索到关于“" + text + "”的医生");
                tv_result_sum.setText("0");
                lv_result.setAdapter(adapter_d);
                ProtocolBill.getInstance().getSearchList(this, searchParam,text, page + "");
                break;
            case R.id.rl_hos:
                searchParam = "hospital";
                initOption();
                im_select2.setVisibility(View.VISIBLE);
                page = 1;
                tv_result_sum1.setText("共搜索到关于“" + text + "”的医院");
                tv_result_sum.setText("0");
                lv_result.setAdapter(adapter_h);
                ProtocolBill.getInstance().getSearchList(this, searchParam,text, page + "");
                break;
            case R.id.rl_service:
                searchParam = "service";
                initOption();
                im_select3.setVisibility(View.VISIBLE);
                page = 1;
                tv_result_sum1.setText("共搜索到关于“" + text + "”的服务");
                tv_result_sum.setText("0");
                lv_result.setAdapter(adapter_s);
                ProtocolBill.getInstance().getSearchList(this, searchParam,text, page + "");
                break;
        }
    }
}
