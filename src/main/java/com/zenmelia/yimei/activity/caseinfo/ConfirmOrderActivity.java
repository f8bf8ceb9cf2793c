/*
 * Lets the user pick one doctor attached to a case and one of that doctor's services, shows the
 * resulting price, and submits the order. initViews reads the CaseInfo from the launching intent,
 * preselects the first doctor and wires both grids. The grids' click handlers share list_doctor,
 * list_attr, selectDr, selectNo and selectDoctorId. The confirm button validates that state and
 * calls ProtocolBill.confirmOrder. onTaskSuccess then hands the case and the returned order to
 * PayOrderActivity in one map.
 */
package com.zenmelia.yimei.activity.caseinfo;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseProtocolActivity;
import com.zenmelia.yimei.model.AttributeInfo;
import com.zenmelia.yimei.model.CaseDoctorInfo;
import com.zenmelia.yimei.model.CaseInfo;
import com.zenmelia.yimei.model.OrderInfo;
import com.zenmelia.yimei.model.UserInfo;
import com.zenmelia.yimei.net.BaseModel;
import com.zenmelia.yimei.net.ProtocolBill;
import com.zenmelia.yimei.widgets.MyGridView;
import com.zenmelia.yimei.widgets.adapter.ServiceDoctorGridViewAdapter;
import com.zenmelia.yimei.widgets.adapter.ServiceGridViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 确认订单
 * 
 * */
public class ConfirmOrderActivity extends BaseProtocolActivity {

	private TextView tv_name, tv_total, tv_hospital, tv_doctor, tv_fee, tv_confirm;
	private EditText et_phone;
	private GridView gv_doctor, gv_service;
	private CaseInfo info;
	private ServiceDoctorGridViewAdapter adapter_doctor;
	private ServiceGridViewAdapter adapter_service;
	private ArrayList<CaseDoctorInfo> list_doctor;
	private ArrayList<AttributeInfo> list_attr;
	private String selectDoctorId,userId;
	private UserInfo user;
	/**
	 * Index into list_attr, not an id; -1 means no service is chosen and blocks submission, and
	 * the index itself is what gets sent as a decimal string.
	 */
	private int selectNo = -1; // 选定的服务
	/**
	 * Index into list_doctor used to price the chosen service; it stays -1 only while the doctor
	 * list is empty, and then list_attr is empty too, so no service click can read it.
	 */
	private int selectDr = -1; // 选定的医生

	public ConfirmOrderActivity() {
		super(R.layout.act_confirm_order);
	}

	/**
	 * Only the confirmOrder response is handled; a null OrderInfo leaves the user on this screen
	 * with no message.
	 */
	public void onTaskSuccess(BaseModel result) {
		if ("confirmOrder".equals(result.getRequestCode())) {
			OrderInfo order = (OrderInfo) result.getResult();
			if(order!=null){
				HashMap<String, Object> data = new HashMap<String,Object>();
				data.put("case", info);
				data.put("order", order);
				JumpToActivity(PayOrderActivity.class, data);
			}
		}
	}

	@Override
	public void findView() {
		initTitleBar("确认服务");
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_total = (TextView) findViewById(R.id.tv_total);
		tv_hospital = (TextView) findViewById(R.id.tv_hospital);
		tv_doctor = (TextView) findViewById(R.id.tv_doctor);
		tv_fee = (TextView) findViewById(R.id.tv_fee);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		et_phone = (EditText) findViewById(R.id.et_phone);
		gv_doctor = (MyGridView) findViewById(R.id.gv_doctor);
		gv_service = (MyGridView) findViewById(R.id.gv_service);
	}

	@Override
	public void initViews() {
		// The intent must carry a CaseInfo under data, since every later use of info dereferences
		// it.
		info = (CaseInfo) getIntent().getSerializableExtra("data");
		user = getNowUser();
		// A missing user or blank id leaves userId empty rather than null, which the confirm
		// handler reads as not logged in.
		if (user != null && !TextUtils.isEmpty(user.get_id())) {
			userId  = user.get_id();
		} else {
			userId = "";
		}
		tv_fee.setText("0.0");
		tv_total.setText("￥0.0");
		list_doctor = info.getDoctorList();
		if (list_doctor == null) {
			list_doctor = new ArrayList<CaseDoctorInfo>();
		}
		list_attr = new ArrayList<AttributeInfo>();
		// The first doctor is preselected and its services loaded, but no service is selected, so
		// the price stays at zero until the user taps one.
		if (list_doctor.size() != 0) {
			selectDr = 0;
			list_doctor.get(0).setSelect(true);
			selectDoctorId = list_doctor.get(0).get_id();
			if (list_doctor.get(0).getAttribute() != null) {
				list_attr.addAll(list_doctor.get(0).getAttribute());
			}
		}
		adapter_doctor = new ServiceDoctorGridViewAdapter(this, list_doctor);
		gv_doctor.setAdapter(adapter_doctor);
		adapter_service = new ServiceGridViewAdapter(this, list_attr);
		gv_service.setAdapter(adapter_service);
		gv_doctor.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Exactly one doctor keeps the select flag. Changing doctor clears and refills
				// list_attr in place and resets selectNo, so a service must be chosen again before
				// submitting.
				for (int i = 0; i < list_doctor.size(); i++) {
					list_doctor.get(i).setSelect(false);
				}
				list_doctor.get(position).setSelect(true);
				selectDr = position;
				selectDoctorId = list_doctor.get(position).get_id();
				list_attr.clear();
				selectNo = -1;
				if (list_doctor.get(position).getAttribute() != null) {
					list_attr.addAll(list_doctor.get(position).getAttribute());
				}
				// The attribute objects come from the doctor and may still carry a select flag
				// from an earlier visit, so every flag is cleared before the grid is redrawn.
				for (int i = 0; i < list_attr.size(); i++) {
					list_attr.get(i).setSelect(false);
				}
				adapter_doctor.notifyDataSetChanged();
				adapter_service.notifyDataSetChanged();
			}
		});
		gv_service.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Services whose isInUse is false ignore clicks entirely.
				if (list_attr.get(position).isInUse()) {
					for (int i = 0; i < list_attr.size(); i++) {
						list_attr.get(i).setSelect(false);
					}
					list_attr.get(position).setSelect(true);
					selectNo = position;
					// Price is the doctor's price plus the service's: with 100 and 50, tv_total
					// shows 150 after the ￥ sign and tv_fee shows ten times that, 1500.
					tv_fee.setText((list_doctor.get(selectDr).getPrice() + list_attr.get(position).getPrice()) * 10.0F + "");
					tv_total.setText("￥" + (list_doctor.get(selectDr).getPrice() + list_attr.get(position).getPrice()));
					adapter_service.notifyDataSetChanged();
				}

			}
		});
		tv_confirm.setText("确认");
		// A user with no phone gets an empty field, which the check on submit asks to fill.
		et_phone.setText(user != null && user.getPhone() != null ? user.getPhone() : "");
		tv_name.setText("" + info.getCaseName());
		tv_hospital.setText("" + info.getHospitalName());
		tv_doctor.setText(info.getCaseDoctorName());
		tv_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in the order login, phone, doctor, service, and only the first one
				// that fails is toasted.
				if(TextUtils.isEmpty(userId)){
					showToast("请先登录");
				}else if(TextUtils.isEmpty(et_phone.getText().toString().trim())){
					showToast("请输入您的联系电话");
				}else if(TextUtils.isEmpty(selectDoctorId)){
					showToast("请选择医生");
				}else if(selectNo==-1){
					showToast("请选择对应服务");
				}else{
					// selectNo is sent as the service's position in list_attr, and the phone text
					// is sent as typed, without the trim used in the emptiness check.
					ProtocolBill.getInstance().confirmOrder(ConfirmOrderActivity.this,userId, info.get_id(), et_phone.getText().toString(), selectDoctorId, selectNo+"", "false");
				}
			}
		});

	}
}
