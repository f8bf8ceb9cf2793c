/*
 * Lets the user pick a hospital from a filtered, sorted list. The filter arrives as a HashMap
 * extra "data" with city, serviceId and orderby, and pages are fetched through
 * ProtocolBill.hospitalSift. Tapping a row returns its id and name to the caller with RESULT_OK
 * and closes the screen. It reuses the doctor list layout and its list id. The page field is
 * shared by both pull listeners and by onTaskSuccess, which replaces the list on page 1 and
 * appends otherwise.
 */
package com.zenmelia.yimei.activity.consult;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseProtocolActivity;
import com.zenmelia.yimei.model.HospitalInfo;
import com.zenmelia.yimei.net.BaseModel;
import com.zenmelia.yimei.net.ProtocolBill;
import com.zenmelia.yimei.widgets.PullToRefreshView;
import com.zenmelia.yimei.widgets.adapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class HospitalConsultActivity extends BaseProtocolActivity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {
    /**
     * Filter values passed by the caller; read once in initViews.
     */
    private HashMap<String, String> data;
    /**
     * Sort key sent with every request; the initial value is replaced by the caller's "orderby"
     * entry in initViews.
     */
    private String orderby="salesCount";
    private ArrayList<HospitalInfo> list_hospital;
    private HospitalListAdapter adapter_hospital;
    private ListView lv_hospital;
    private PullToRefreshView pull;
    private int page=1;
    private String city="",serviceId = "";
    public HospitalConsultActivity() {
        super(R.layout.act_doctor_list);
    }

    @Override
    public void onTaskSuccess(BaseModel result) {
        if ("hospitalSift".equals(result.getRequestCode())) {
            ArrayList<HospitalInfo> list_temp = (ArrayList<HospitalInfo>)result.getResult();
            // Page 1 replaces the list and later pages append; an empty or null page only shows
            // the "no data" toast, and the adapter is refreshed either way.
            if(page==1){
                list_hospital.clear();
            }
            if(list_temp != null && list_temp.size() != 0){
                list_hospital.addAll(list_temp);
            }else{
                showToast("暂无数据");
            }
            adapter_hospital.notifyDataSetChanged();
        }
    }
    @Override
    public void findView() {
        initTitleBar("医院");
        pull = (PullToRefreshView)findViewById(R.id.pull_refresh_view);
        lv_hospital = (ListView)findViewById(R.id.lv_doctor);
    }

    @Override
    public void initViews() {
        // The extras must hold a "data" entry that is a HashMap with city, serviceId and orderby
        // keys; a missing key yields null, which is passed into the request as is.
        data = (HashMap<String, String>)getIntent().getExtras().get("data");
        city = data.get("city");
        serviceId = data.get("serviceId");
        orderby=data.get("orderby");
        list_hospital = new ArrayList<>();
        adapter_hospital = new HospitalListAdapter(this,list_hospital);
        lv_hospital.setAdapter(adapter_hospital);
        lv_hospital.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent intent = new Intent();
                intent.putExtra("hospitalId",list_hospital.get(arg2).get_id());
                intent.putExtra("hospitalName",list_hospital.get(arg2).getHospitalName());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        pull.setOnHeaderRefreshListener(this);
        pull.setOnFooterRefreshListener(this);
        getHospitalList();
    }

    private void getHospitalList(){
        // The third argument is always empty here; only the sort key, city, service id and page
        // vary between requests.
        ProtocolBill.getInstance().hospitalSift(this, orderby, city, "", serviceId, "" + page);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        view.onFooterRefreshComplete();
        // A footer pull requests the next page, or page 1 if nothing has loaded; after two pages
        // are shown it requests page 3.
        if(list_hospital.size()==0){
            page = 1;
        }else{
            page++;
        }
        getHospitalList();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        view.onHeaderRefreshComplete();
        // A header pull restarts at page 1, so the next answer replaces the list.
        page = 1;
        getHospitalList();
    }

    /**
     * Row adapter; holder views are looked up once per inflated row and read back from the tag on
     * recycled rows.
     */
    private class HospitalListAdapter extends BaseListAdapter<HospitalInfo> {
        public HospitalListAdapter(Context context, List<HospitalInfo> list) {
            super(context, list, R.drawable.default_list_icon);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            ViewHolder holder = null;
            View rowView = convertView;
            if (rowView == null) {
                holder = new ViewHolder();
                rowView = mInflater.inflate(R.layout.item_list_hos, null);
                holder.im_head = (ImageView)rowView.findViewById(R.id.im_head);
                holder.im_icon = (ImageView)rowView.findViewById(R.id.im_icon);
                holder.tv_name = (TextView)rowView.findViewById(R.id.tv_name);
                holder.tv_price = (TextView) rowView.findViewById(R.id.tv_price);
                holder.tv_releaseDate = (TextView)rowView.findViewById(R.id.tv_releaseDate);
                holder.tv_doctorCount = (TextView)rowView.findViewById(R.id.tv_doctorCount);
                holder.tv_score = (TextView)rowView.findViewById(R.id.tv_score);
                holder.tv_address = (TextView)rowView.findViewById(R.id.tv_address);
                holder.tv_eg_count = (TextView)rowView.findViewById(R.id.tv_eg_count);
                holder.tv_cnServise = (TextView)rowView.findViewById(R.id.tv_cnServise);
                holder.im_delete = (ImageView) rowView.findViewById(R.id.im_delete);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }
            holder.tv_name.setText(""+mList.get(position).getHospitalName());
            holder.tv_price.setText("价格："+mList.get(position).getChargeValue());
            // The price text is filled but then hidden, so it never shows in this list.
            holder.tv_price.setVisibility(View.GONE);
            holder.tv_releaseDate.setText("成立日期： " + mList.get(position).getReleaseDate());
            holder.tv_doctorCount.setText("医生量 " + mList.get(position).getDoctorCount() + " ");
            holder.tv_score.setText("评价 " + mList.get(position).getSchemeAvg()+ "分");
            holder.tv_address.setText(mList.get(position).getArea()+" "+mList.get(position).getCity());
            holder.tv_eg_count.setText(""+mList.get(position).getCaseCount());
            // The cover image path is appended directly to the thumbnail base URL.
            imageLoader.displayImage("http://www.beauty-clinic.example/imageUpload/thumb"+mList.get(position).getCoverUrl(), holder.im_head, options);
            if(mList.get(position).isAuth()){
                holder.im_icon.setVisibility(View.VISIBLE);
            }else{
                holder.im_icon.setVisibility(View.INVISIBLE);
            }
            // Both the auth icon and the service label use INVISIBLE, so every row keeps the same
            // layout, whereas the doctor rows remove the label with GONE.
            if (mList.get(position).isCnService()) {
                holder.tv_cnServise.setVisibility(View.VISIBLE);
            }else{
                holder.tv_cnServise.setVisibility(View.INVISIBLE);
            }
            // The delete icon of the row layout is never shown in this picker.
            holder.im_delete.setVisibility(View.GONE);
            return rowView;
        }

        class ViewHolder {
            ImageView im_head = null;
            ImageView im_icon = null;
            TextView tv_name = null;
            TextView tv_releaseDate = null;
            TextView tv_doctorCount = null;
            TextView tv_score = null;
            TextView tv_address = null;
            TextView tv_eg_count = null;
            ImageView im_delete;
            TextView tv_cnServise,tv_price;
        }
    }

}
