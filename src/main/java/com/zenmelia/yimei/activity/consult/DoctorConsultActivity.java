/*
 * Lets the user pick a doctor from a hospital. The hospital id arrives as the "data" extra, and
 * doctors are fetched page by page through ProtocolBill.getDoctors. Tapping a row returns that
 * doctor's id and name to the caller with RESULT_OK and closes the screen. The page field is
 * shared by both pull listeners and by onTaskSuccess, which uses it to decide whether to replace
 * or extend the list. Rows are drawn by the inner adapter with a reused view holder.
 */
package com.zenmelia.yimei.activity.consult;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseProtocolActivity;
import com.zenmelia.yimei.model.DoctorInfo;
import com.zenmelia.yimei.net.BaseModel;
import com.zenmelia.yimei.net.ProtocolBill;
import com.zenmelia.yimei.widgets.PullToRefreshView;
import com.zenmelia.yimei.widgets.adapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class DoctorConsultActivity extends BaseProtocolActivity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
    private String hospitalId;//跳转页面传值得到
    private ArrayList<DoctorInfo> list_doctor;
    private DoctorListAdapter adapter_doctor;
    private ListView lv_doctor;
    private PullToRefreshView pull;
    /**
     * Page last requested; the response handler reads it to decide between replacing and
     * appending.
     */
    private int page=1;
    public DoctorConsultActivity() {
        super(R.layout.act_doctor_list);
    }

    @Override
    public void onTaskSuccess(BaseModel result) {
        if ("getDoctors".equals(result.getRequestCode())) {
            ArrayList<DoctorInfo> list_temp = (ArrayList<DoctorInfo>)result.getResult();
            // A page-1 response replaces the list and later pages are appended; an empty or null
            // page adds nothing and shows a "no data" toast, and the adapter is refreshed either
            // way.
            if(page==1){
                list_doctor.clear();
            }
            if(list_temp != null && list_temp.size() != 0){
                list_doctor.addAll(list_temp);
            }else{
                showToast("暂无数据");
            }
            adapter_doctor.notifyDataSetChanged();
        }
    }
    @Override
    public void findView() {
        initTitleBar("医生");
        pull = (PullToRefreshView)findViewById(R.id.pull_refresh_view);
        lv_doctor = (ListView)findViewById(R.id.lv_doctor);
    }
    @Override
    public void initViews() {
        hospitalId = getIntent().getStringExtra("data");
        list_doctor = new ArrayList<>();
        adapter_doctor = new DoctorListAdapter(this, list_doctor);
        lv_doctor.setAdapter(adapter_doctor);
        lv_doctor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent intent = new Intent();
                // The clicked position indexes list_doctor, the list the adapter draws from, so
                // the result carries that row's id and name.
                intent.putExtra("doctorId",list_doctor.get(arg2).get_id());
                intent.putExtra("doctorName", list_doctor.get(arg2).getDoctorName());
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });
        pull.setOnHeaderRefreshListener(this);
        pull.setOnFooterRefreshListener(this);
        getDoctorList();
    }

    /**
     * Only the hospital id and the current page are sent; the answer comes back to onTaskSuccess
     * under "getDoctors".
     */
    private void getDoctorList(){
        ProtocolBill.getInstance().getDoctors(this,hospitalId,""+page);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        view.onFooterRefreshComplete();
        // A footer pull loads the next page, or restarts at page 1 if nothing has loaded; with
        // page 1 shown, this requests page 2 and appends it.
        if(list_doctor.size()==0){
            page = 1;
        }else{
            page++;
        }
        getDoctorList();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        view.onHeaderRefreshComplete();
        // A header pull reloads from page 1, which clears the list when the answer arrives.
        page = 1;
        getDoctorList();
    }
    /**
     * Adapter for the doctor rows; time is captured once when the adapter is built, so every row
     * compares release years against the same current year.
     */
    public class DoctorListAdapter extends BaseListAdapter<DoctorInfo> {
        private Time time;
        public DoctorListAdapter(Context context, List<DoctorInfo> list) {
            super(context, list, R.drawable.default_list_icon);
            time = new Time();
            time.setToNow();
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View rowView = convertView;
            // A new row is inflated only when no recycled view is given; its views are looked up
            // once and cached in the tag.
            if (rowView == null) {
                holder = new ViewHolder();
                rowView = mInflater.inflate(R.layout.item_list_doctor, null);
                holder.im_head = (ImageView) rowView.findViewById(R.id.im_head);
                holder.im_icon = (ImageView) rowView.findViewById(R.id.im_icon);
                holder.tv_name = (TextView) rowView.findViewById(R.id.tv_name);
                holder.tv_dept = (TextView) rowView.findViewById(R.id.tv_dept);
                holder.tv_time = (TextView) rowView.findViewById(R.id.tv_time);
                holder.tv_score = (TextView) rowView.findViewById(R.id.tv_score);
                holder.tv_goodat = (TextView) rowView.findViewById(R.id.tv_goodat);
                holder.tv_eg_count = (TextView) rowView.findViewById(R.id.tv_eg_count);
                holder.im_delete = (ImageView) rowView.findViewById(R.id.im_delete);
                holder.tv_cnService = (TextView) rowView.findViewById(R.id.tv_cnServise);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }
            holder.tv_name.setText(mList.get(position).getDoctorName());
            holder.tv_dept.setText(mList.get(position).getDepartment()+"；"+mList.get(position).getPosition());
            // A release in the current year shows 1 year; otherwise the row shows the plain
            // difference, so a release five years back shows 5.
            if(time.year-mList.get(position).getReleaseYear()==0){
                holder.tv_time.setText("入行时间：1年");
            }else{
                holder.tv_time.setText("入行时间："+(time.year-mList.get(position).getReleaseYear())+"年");
            }
            holder.tv_score.setText(" 评价 "+mList.get(position).getSchemeAvg()+"分");
            holder.tv_goodat.setText(mList.get(position).getExpertProgram());
            holder.tv_eg_count.setText(mList.get(position).getCaseCount());
            imageLoader.displayImage("http://www.beauty-clinic.example/imageUpload/thumb"+mList.get(position).getAvatar(), holder.im_head,options);
            // The auth icon is set INVISIBLE rather than GONE, so the row keeps its space, while
            // the service label is removed from the layout when absent.
            if(mList.get(position).isAuth()){
                holder.im_icon.setVisibility(View.VISIBLE);
            }else{
                holder.im_icon.setVisibility(View.INVISIBLE);
            }
            if (mList.get(position).isCnService()) {
                holder.tv_cnService.setVisibility(View.VISIBLE);
            }else{
                holder.tv_cnService.setVisibility(View.GONE);
            }
            // The delete icon of the row layout is never shown in this picker.
            holder.im_delete.setVisibility(View.GONE);
            return rowView;
        }
        private class ViewHolder {
            ImageView im_head = null;
            ImageView im_icon = null;
            TextView tv_name = null;
            TextView tv_dept = null;
            TextView tv_time = null;
            TextView tv_score = null;
            TextView tv_goodat = null;
            TextView tv_eg_count = null;
            ImageView im_delete;
            TextView tv_cnService;
        }
    }

}
