/*
 * Shows one doctor's profile screen. It first draws the DoctorInfo passed in the intent under
 * "data" through updateView, then asks ProtocolBill for the full record. onTaskSuccess replaces
 * the doctor field with that reply and redraws everything. The same callback handles the collect
 * and cancel-collect replies, and the isCollect flag set there or by updateView decides which
 * request the collect button sends next. The certificate, photo, case and service rows are rebuilt
 * from the doctor's lists on each redraw, and tapping them opens the photo viewer, the case detail
 * or the case list screen.
 */
package com.zenmelia.yimei.activity.doctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseProtocolActivity;
import com.zenmelia.yimei.activity.HackyPhotoViewActivity;
import com.zenmelia.yimei.activity.caseinfo.CaseDetailActivity;
import com.zenmelia.yimei.activity.consult.ConsultActivity;
import com.zenmelia.yimei.activity.hospital.HospitalDetailActivity;
import com.zenmelia.yimei.model.CaseInfo;
import com.zenmelia.yimei.model.DoctorInfo;
import com.zenmelia.yimei.model.HospitalInfo;
import com.zenmelia.yimei.model.ServiceInfo;
import com.zenmelia.yimei.model.UserInfo;
import com.zenmelia.yimei.net.BaseModel;
import com.zenmelia.yimei.net.ProtocolBill;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 医生信息
 */
@SuppressLint("InflateParams")
public class DoctorDetailActivity extends BaseProtocolActivity implements View.OnClickListener {

	private ImageView im_icon;
	private LinearLayout ll_certificate, ll_service1, ll_service2, ll_service3;
	private WebView web_detail;

	private LinearLayout ll_photo; // 证件照

	private LinearLayout ll_caseshow; // 案例秀

	private TextView tv_name, tv_dept, tv_goodat, tv_eg_count, tv_time,
			tv_score, tv_hos_from, tv_collect_cancel, tv_collect, tv_cnServise;
	private ImageView im_star_service, im_star_medi, im_hos_detail;
	private ImageView im_head;

	private RelativeLayout rl_collect, rl_consult;

	/**
	 * The doctor being shown: first the copy from the intent, then the object returned by the
	 * detail request.
	 */
	private DoctorInfo doctor;
	/**
	 * Empty string when nobody is logged in; onClick checks for that to refuse collect requests.
	 */
	private String userId; //用户id
	private boolean isCollect = false;// 是否已经收藏
	private UserInfo user;
	/**
	 * Set to the current time once in initViews; updateView reads its year to compute the years in
	 * practice.
	 */
	private Time time;

	public DoctorDetailActivity() {
		super(R.layout.act_doctor_detail);
	}

	/**
	 * Dispatches on the request code that tags each ProtocolBill reply. A detail reply with a null
	 * result leaves the current doctor and screen as they are.
	 */
	@Override
	public void onTaskSuccess(BaseModel bm) {
		if ("getDoctorDetail".equals(bm.getRequestCode())) {
			if (bm.getResult() != null) {
				doctor = (DoctorInfo) bm.getResult();
				if (doctor != null)
					updateView();
			}
		} else if ("markCollect".equals(bm.getRequestCode())) {
			showToast("收藏成功");
			// The button's look must match isCollect, because onClick reads the flag to choose
			// between mark and cancel; updateView applies the same two states.
			isCollect = true;
			rl_collect.setBackgroundResource(R.drawable.im_collect_cancel_bg);
			tv_collect.setVisibility(View.GONE);
			tv_collect_cancel.setVisibility(View.VISIBLE);
		} else if ("cancelCollect".equals(bm.getRequestCode())) {
			showToast("取消收藏成功");
			isCollect = false;
			rl_collect.setBackgroundResource(R.drawable.im_pay_bg);
			tv_collect.setVisibility(View.VISIBLE);
			tv_collect_cancel.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds every view field that updateView and onClick use, so it has to run before either of
	 * them.
	 */
	@Override
	public void findView() {
		initTitleBar("医生详情");
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_eg_count = (TextView) findViewById(R.id.tv_eg_count);
		tv_dept = (TextView) findViewById(R.id.tv_dept);
		tv_cnServise = (TextView) findViewById(R.id.tv_cnServise);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_goodat = (TextView) findViewById(R.id.tv_goodat);
		tv_score = (TextView) findViewById(R.id.tv_score);
		tv_hos_from = (TextView) findViewById(R.id.tv_hos_from);
		im_head = (ImageView) findViewById(R.id.im_head);
		im_icon = (ImageView) findViewById(R.id.im_icon);
		im_star_service = (ImageView) findViewById(R.id.im_star_service);
		im_star_medi = (ImageView) findViewById(R.id.im_star_medi);
		im_hos_detail = (ImageView) findViewById(R.id.im_hos_detail);
		ll_certificate = (LinearLayout) findViewById(R.id.ll_certificate);
		ll_photo = (LinearLayout) findViewById(R.id.ll_photo);
		ll_caseshow = (LinearLayout) findViewById(R.id.ll_caseshow);
		ll_service1 = (LinearLayout) findViewById(R.id.ll_service1);
		ll_service2 = (LinearLayout) findViewById(R.id.ll_service2);
		ll_service3 = (LinearLayout) findViewById(R.id.ll_service3);
		rl_collect = (RelativeLayout) findViewById(R.id.rl_collect);
		tv_collect = (TextView) findViewById(R.id.tv_collect);
		tv_collect_cancel = (TextView) findViewById(R.id.tv_collect_cancel);
		rl_consult = (RelativeLayout) findViewById(R.id.rl_consult);
		web_detail = (WebView) findViewById(R.id.web_detail);
	}

	@Override
	public void initViews() {
		// The list screen passes the chosen DoctorInfo here; drawing it at once fills the screen
		// while the detail request below is pending.
		doctor = (DoctorInfo) getIntent().getSerializableExtra("data");
		time = new Time();
		// Must be set before the updateView call below, which reads time.year.
		time.setToNow();
		user = getNowUser();
		// A missing user or a blank id leaves userId empty; the detail request still receives it,
		// and onClick treats it as not logged in.
		if (user!=null&& !TextUtils.isEmpty(user.get_id())) {
			userId = user.get_id();
		} else {
			userId = "";
		}
		im_hos_detail.setOnClickListener(this);
		rl_collect.setOnClickListener(this);
		rl_consult.setOnClickListener(this);

		if (doctor != null)
			updateView();

		// The reply arrives in onTaskSuccess under "getDoctorDetail" and redraws the screen with
		// the server's copy.
		ProtocolBill.getInstance().getDoctorDetail(this, userId, doctor.get_id());
	}

	/**
	 * Can run twice (intent copy, then server copy). Each dynamic row removes its old children
	 * before adding new ones, but only when its list is present.
	 */
	private void updateView() {
		tv_name.setText(doctor.getDoctorName());
		tv_eg_count.setText(doctor.getCaseCount());
		// Department and position are joined with a full-width semicolon, e.g. "Surgery； Chief".
		tv_dept.setText(doctor.getDepartment() + "； " + doctor.getPosition());
		// A doctor who started this year shows "1年". Otherwise the value is the current year
		// minus the release year, so 2024 - 2019 shows "5年". Nothing here stops the
		// result from being negative.
		if (time.year - doctor.getReleaseYear() == 0) {
			tv_time.setText("1年");
		} else {
			tv_time.setText((time.year - doctor.getReleaseYear()) + "年");

		}
		tv_goodat.setText(doctor.getExpertProgram());
		tv_score.setText(doctor.getSchemeAvg());
		if (doctor.isCnService()) {
			tv_cnServise.setVisibility(View.VISIBLE);
		} else {
			tv_cnServise.setVisibility(View.GONE);
		}
		// The avatar value is a relative path appended to the fixed thumbnail prefix.
		imageLoader.displayImage("http://www.app-server.example/imageUpload/thumb" + doctor.getAvatar(),
				im_head, getImageloaderOptions(R.drawable.default_round_icon,
						100));
		if (doctor.isAuth()) {
			im_icon.setVisibility(View.VISIBLE);
		} else {
			im_icon.setVisibility(View.GONE);
		}
		// The server's collected state seeds isCollect, so the first tap on the collect button
		// sends the opposite request.
		if (doctor.isCollect()) { // 已收藏
			isCollect = true;
			rl_collect
					.setBackgroundResource(R.drawable.im_collect_cancel_bg);
			tv_collect.setVisibility(View.GONE);
			tv_collect_cancel.setVisibility(View.VISIBLE);
		} else {
			isCollect = false;
			rl_collect.setBackgroundResource(R.drawable.im_pay_bg);
			tv_collect.setVisibility(View.VISIBLE);
			tv_collect_cancel.setVisibility(View.GONE);
		}


		setScore();
		// The introduction is an HTML string rendered with an empty base URL.
		web_detail.loadDataWithBaseURL("", doctor.getIntroduction(),
				"text/html", "utf-8", "");
		web_detail.setBackgroundColor(Color.TRANSPARENT);
		// Returning true makes the WebView consume every link tap, so nothing loads either inside
		// the view or outside it.
		web_detail.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 点击新的链接时，不使用默认浏览器
				return true;
			}
		});

		// Each of these rows returns early and keeps its previous children when its list is null.
		addCertifate();
		addPhoto();
		addCase();
		addService();
		tv_hos_from.setText("医院： "+doctor.getHospitalName());
	}

	/**
	 * 设置分数
	 */
	private void setScore() {
		// The service score is truncated to an int, so 3.8 shows three stars. Values outside 0..5
		// fall to default and leave the previous image in place.
		switch ((int) doctor.getSchemeSev()) { // 服务
			case 0 :
				// 0星
				im_star_service.setImageResource(R.drawable.im_star_zero);
				break;
			case 1 :
				// 1星
				im_star_service.setImageResource(R.drawable.im_star_one);
				break;
			case 2 :
				// 2星
				im_star_service.setImageResource(R.drawable.im_star_two);
				break;
			case 3 :
				// 3星
				im_star_service.setImageResource(R.drawable.im_star_three);
				break;
			case 4 :
				// 4星
				im_star_service.setImageResource(R.drawable.im_star_four);
				break;
			case 5 :
				// 5星
				im_star_service.setImageResource(R.drawable.im_star_five);
				break;

			default :
				break;
		}
		// Same mapping for the technique score; for example 4.99 truncates to 4 and shows four
		// stars.
		switch ((int) doctor.getSchemeTec()) { // 技术
			case 0 :
				// 0星
				im_star_medi.setImageResource(R.drawable.im_star_zero);
				break;
			case 1 :
				// 1星
				im_star_medi.setImageResource(R.drawable.im_star_one);
				break;
			case 2 :
				// 2星
				im_star_medi.setImageResource(R.drawable.im_star_two);
				break;
			case 3 :
				// 3星
				im_star_medi.setImageResource(R.drawable.im_star_three);
				break;
			case 4 :
				// 4星
				im_star_medi.setImageResource(R.drawable.im_star_four);
				break;
			case 5 :
				// 5星
				im_star_medi.setImageResource(R.drawable.im_star_five);
				break;

			default :
				break;
		}
	}

	/**
	 * 执业证照
	 */
	private void addCertifate() {
		// Each certificate gets a fixed 201x177 pixel thumbnail with horizontal padding.
		final ArrayList<String> certificate = doctor.getCertificate();
		if (certificate == null) {
			return;
		}
		ll_certificate.removeAllViews();
		for (int i = 0; i < certificate.size(); i++) {
			ImageView im = new ImageView(DoctorDetailActivity.this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(201,
					177);
			im.setLayoutParams(lp);
			im.setPadding(12, 0, 12, 0);
			im.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The id is the child count before adding, which is the image's index (0, 1, 2…)
			// because the row was just cleared. The click handler sends it as "page" with the
			// whole list, so the photo viewer opens at that image.
			im.setId(ll_certificate.getChildCount());
			imageLoader.displayImage("http://www.app-server.example/imageUpload/thumb" + certificate.get(i),
					im, getImageloaderOptions(
							R.drawable.default_corner_list177, 20));
			im.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, Object> data = new HashMap<String, Object>();
					data.put("page", v.getId());
					data.put("list", certificate);
					JumpToActivity(HackyPhotoViewActivity.class, data);
				}
			});
			ll_certificate.addView(im);
		}
	}

	/**
	 * 证件照
	 */
	private void addPhoto() {
		// Same layout and click behaviour as the certificate row, but for the doctor's image list,
		// indexed within ll_photo.
		final ArrayList<String> photo = doctor.getImgs();
		if (photo == null) {
			return;
		}
		ll_photo.removeAllViews();

		for (int i = 0; i < photo.size(); i++) {
			ImageView im = new ImageView(DoctorDetailActivity.this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(201,
					177);
			im.setLayoutParams(lp);
			im.setPadding(12, 0, 12, 0);
			im.setScaleType(ImageView.ScaleType.FIT_CENTER);
			im.setId(ll_photo.getChildCount());
			imageLoader.displayImage("http://www.app-server.example/imageUpload/thumb" + photo.get(i), im,
					getImageloaderOptions(R.drawable.default_corner_list177, 20));

			im.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, Object> data = new HashMap<String, Object>();
					data.put("page", v.getId());
					data.put("list", photo);
					JumpToActivity(HackyPhotoViewActivity.class, data);
				}
			});
			ll_photo.addView(im);
		}
	}

	/**
	 * 成功案例
	 */
	private void addCase() {
		// Inflates one item per case; a case's badge icon is shown only when that case is in a
		// group.
		final ArrayList<CaseInfo> caseInfo = doctor.getCaseList();
		if (caseInfo == null) {
			return;
		}
		ll_caseshow.removeAllViews();
		for (int i = 0; i < caseInfo.size(); i++)
		{
			View view = LayoutInflater.from(DoctorDetailActivity.this).inflate(
					R.layout.item_case_doctor, null);
			RelativeLayout rl_case = (RelativeLayout) view
					.findViewById(R.id.rl_case);
			ImageView im_pic = (ImageView) view.findViewById(R.id.im_pic);
			// This local im_icon belongs to the inflated item and hides the field of the same
			// name.
			ImageView im_icon = (ImageView) view.findViewById(R.id.im_icon);
			if(caseInfo.get(i).isInGroup()){
				im_icon.setVisibility(View.VISIBLE);
			}else{
				im_icon.setVisibility(View.GONE);
			}
			// Copies the loop index into a final variable so the click handler opens the case at
			// that position, passing the CaseInfo itself.
			final int j=i;
			imageLoader.displayImage("http://www.app-server.example/imageUpload/thumb" + caseInfo.get(i).getImage(), im_pic, getImageloaderOptions(R.drawable.default_corner_list177, 20));
			rl_case.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					JumpToActivity(CaseDetailActivity.class, caseInfo.get(j));
				}
			});
			TextView tv_casename = (TextView) view.findViewById(R.id.tv_casename);
			tv_casename.setText(caseInfo.get(i).getCaseName());

			ll_caseshow.addView(view);
		}
	}

	/**
	 * 添加服务
	 */
	private void addService() {
		// Lays out up to nine service classes in three rows of three. Row 1 always gets three
		// cells; rows 2 and 3 are filled only when the list has more than 3 or more than 6
		// entries.
		final ArrayList<ServiceInfo> service = doctor.getClasses();
		if (service == null) {
			return;
		}
		ll_service1.removeAllViews();
		ll_service2.removeAllViews();
		ll_service3.removeAllViews();

		// Cells past the end of the list are made INVISIBLE rather than GONE, so they still take
		// space and the weight-1 cells keep equal widths. With two services, for example, the
		// third slot stays empty but reserved.
		for (int i = 0; i < 3; i++) {
			TextView tv = new TextView(DoctorDetailActivity.this);
			tv.setTextColor(getResources().getColor(R.color.white));
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.weight = 1;
			// Indexes 0 and 2 get the dark background, and index 1 gets the light one plus side
			// margins, giving a dark-light-dark row.
			if (i % 2 == 0) {
				tv.setBackgroundResource(R.drawable.im_service_dark);
			} else {
				tv.setBackgroundResource(R.drawable.im_service_light);
				lp.setMargins(10, 0, 10, 0);
			}
			tv.setLayoutParams(lp);
			if (i >= service.size()) {
				tv.setVisibility(View.INVISIBLE);
			} else {
				tv.setVisibility(View.VISIBLE);
				tv.setText(service.get(i).getClassName());
			}

			// pos fixes the index for the click, which opens the case list filtered by this doctor
			// and class, with an empty hospital id.
			final int pos = i;
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("hospitalId", "");
					data.put("doctorId", doctor.get_id());
					data.put("classId", service.get(pos).getClassId());
					JumpToActivity(CaseListActivity.class, data);
				}
			});

			ll_service1.addView(tv);
		}

		if (service.size() > 3) {
			for (int i = 3; i < 6; i++) {
				TextView tv = new TextView(DoctorDetailActivity.this);
				tv.setTextColor(getResources().getColor(R.color.white));
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.weight = 1;
				// Row 2 flips the parity test: 3 and 5 are odd, so the outer cells stay dark and 4
				// is light. The vertical margins space this row from rows 1 and 3.
				if (i % 2 == 1) {
					tv.setBackgroundResource(R.drawable.im_service_dark);
					lp.setMargins(0, 10, 0, 10);
				} else {
					tv.setBackgroundResource(R.drawable.im_service_light);
					lp.setMargins(10, 10, 10, 10);
				}
				tv.setLayoutParams(lp);
				if (i >= service.size()) {
					tv.setVisibility(View.INVISIBLE);
				} else {
					tv.setVisibility(View.VISIBLE);
					tv.setText(service.get(i).getClassName());
				}

				final int pos = i;
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("hospitalId", "");
						data.put("doctorId", doctor.get_id());
						data.put("classId", service.get(pos).getClassId());
						JumpToActivity(CaseListActivity.class, data);
					}
				});

				ll_service2.addView(tv);
			}
		}

		if (service.size() > 6) {
			for (int i = 6; i < 9; i++) {
				TextView tv = new TextView(DoctorDetailActivity.this);
				tv.setTextColor(getResources().getColor(R.color.white));
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.weight = 1;
				// Row 3 returns to the even test: 6 and 8 are dark, 7 is light with side and
				// bottom margins.
				if (i % 2 == 0) {
					tv.setBackgroundResource(R.drawable.im_service_dark);
				} else {
					tv.setBackgroundResource(R.drawable.im_service_light);
					lp.setMargins(10, 0, 10, 10);
				}
				tv.setLayoutParams(lp);
				if (i >= service.size()) {
					tv.setVisibility(View.INVISIBLE);
				} else {
					tv.setVisibility(View.VISIBLE);
					tv.setText(service.get(i).getClassName());
				}

				final int pos = i;
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("hospitalId", "");
						data.put("doctorId", doctor.get_id());
						data.put("classId", service.get(pos).getClassId());
						JumpToActivity(CaseListActivity.class, data);
					}
				});

				ll_service3.addView(tv);
			}
		}
	}

	/**
	 * Collect requests need a logged-in user, and isCollect picks cancel or mark. The button only
	 * changes state when the reply reaches onTaskSuccess.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_collect : // 收藏
				if (TextUtils.isEmpty(userId)) {
					showToast("请先登录");
				} else {
					if (isCollect) {
						ProtocolBill.getInstance().cancelCollect(this, userId,
								doctor.get_id(), "doctor");
					} else {
						ProtocolBill.getInstance().markCollect(this, userId,
								doctor.get_id(), "doctor");
					}
				}
				break;
			case R.id.rl_consult : // 咨询
				// The consult screen receives this doctor and hospital, with the service, case and
				// origin fields as empty strings.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("serviceId", "");
				map.put("serviceName", "");
				map.put("hospitalId", doctor.getHospitalId());
				map.put("hospitalName", doctor.getHospitalName());
				map.put("doctorId", doctor.get_id());
				map.put("doctorName", doctor.getDoctorName());
				map.put("whereFrom", "");
				map.put("caseId", "");
				JumpToActivity(ConsultActivity.class, map);
				break;
			case R.id.im_hos_detail : // 医院入口
				// Only the id and name are filled in, so the hospital screen gets a partial
				// HospitalInfo under "data".
				HospitalInfo data = new HospitalInfo();
				data.set_id(doctor.getHospitalId());
				data.setHospitalName(doctor.getHospitalName());
				Intent intent = new Intent(this, HospitalDetailActivity.class);
				intent.putExtra("data", data);
				startActivity(intent);
				break;
			default :
				break;
		}
	}
}
