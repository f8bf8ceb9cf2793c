/*
 * Shows one service's detail screen. The service passed in the intent is drawn at once, then a
 * fuller copy and a ranked hospital list are requested through ProtocolBill. Both replies arrive
 * in onTaskSuccess: one replaces the service and rebuilds the icon, name, HTML introduction, photo
 * strip and case strip, and the other refills list_hospital and redraws the hospital rows. The
 * sort tabs and getHospitalList share the orderby field, so picking a tab changes the next request
 * and the sort handed to the more-hospitals list. findView must run before initViews, because
 * initViews and every draw method use the views it looks up.
 */
package com.zenmelia.yimei.activity.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseProtocolActivity;
import com.zenmelia.yimei.activity.caseinfo.CaseDetailActivity;
import com.zenmelia.yimei.activity.consult.ConsultActivity;
import com.zenmelia.yimei.model.CaseInfo;
import com.zenmelia.yimei.model.HospitalInfo;
import com.zenmelia.yimei.model.ServiceInfo;
import com.zenmelia.yimei.model.UserInfo;
import com.zenmelia.yimei.net.BaseModel;
import com.zenmelia.yimei.net.ProtocolBill;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The rows built below are inflated with a null parent, which is what the suppressed lint warning
 * is about.
 */
@SuppressLint("InflateParams")
public class ServiceDetailActivity extends BaseProtocolActivity implements
		OnClickListener {

	/**
	 * im_case, im_comment, im_area and im_price mark the active sort tab; initOption hides all
	 * four before one is shown again.
	 */
	private ImageView im_photo, im_case, im_comment, im_area, im_price;
	private LinearLayout ll_service_photo, ll_service_case, ll_hospital;
	private TextView tv_name, tv_more_hos, tv_video;
	private WebView web_detail;
	private RelativeLayout rl_case, rl_comment, rl_area, rl_price, rl_consult;

	/**
	 * Hospitals from the latest hospitalCaseSift reply. It is created empty in initViews, and
	 * addHospital draws only its first five entries.
	 */
	private ArrayList<HospitalInfo> list_hospital;

	private ServiceInfo service;
	private UserInfo user;
	/**
	 * orderby is the sort key sent with each hospital request; it starts as salesCount and is
	 * changed by the case, comment and price tabs. city is sent empty, as nothing in this class
	 * sets it.
	 */
	private String userId, orderby = "salesCount",city="";

	public ServiceDetailActivity() {
		super(R.layout.act_service_detail);
	}

	// 网络请求成功通知
	@Override
	public void onTaskSuccess(BaseModel result) {
		// Each reply is routed by its request code. A detail reply replaces the intent's copy, and
		// views are redrawn only for a non-null ServiceInfo, so a null result keeps the earlier
		// copy on screen.
		if ("getServiceDetail".equals(result.getRequestCode())) {
			if (result.getResult() != null) {
				service = (ServiceInfo) result.getResult();
				if (service != null) {
					updateView();
				}
			}
		} else if ("hospitalCaseSift".equals(result.getRequestCode())) {
			ArrayList<HospitalInfo> list_temp = (ArrayList<HospitalInfo>) result
					.getResult();
			// The list is cleared before adding, so a null or empty reply leaves no stale rows,
			// and addHospital then removes every hospital view.
			list_hospital.clear();
			if (list_temp != null && list_temp.size() != 0) {
				list_hospital.addAll(list_temp);
			}
			addHospital();
		}
	}

	// 查找控件
	@Override
	public void findView() {
		initTitleBar("服务详情");
		titlebar.getmParentLayout().setBackgroundResource(
				R.drawable.rl_hospital_detail_title_back);
		im_photo = (ImageView) findViewById(R.id.user_photo);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_video = (TextView) findViewById(R.id.tv_video);
		ll_service_photo = (LinearLayout) findViewById(R.id.ll_service_photo);
		ll_service_case = (LinearLayout) findViewById(R.id.ll_service_case);
		tv_more_hos = (TextView) findViewById(R.id.tv_more_hos);
		rl_case = (RelativeLayout) findViewById(R.id.rl_case);
		rl_comment = (RelativeLayout) findViewById(R.id.rl_comment);
		rl_area = (RelativeLayout) findViewById(R.id.rl_area);
		rl_price = (RelativeLayout) findViewById(R.id.rl_price);
		rl_consult = (RelativeLayout) findViewById(R.id.rl_consult);
		im_case = (ImageView) findViewById(R.id.im_case);
		im_comment = (ImageView) findViewById(R.id.im_comment);
		im_area = (ImageView) findViewById(R.id.im_area);
		im_price = (ImageView) findViewById(R.id.im_price);
		ll_hospital = (LinearLayout) findViewById(R.id.ll_hospital);
		web_detail = (WebView) findViewById(R.id.web_detail);
	}

	// 初始化界面参数
	@Override
	public void initViews() {
		// The intent's data extra gives the first copy of the service, which is shown before the
		// detail request returns.
		service = (ServiceInfo) getIntent().getExtras().getSerializable("data");
		list_hospital = new ArrayList<HospitalInfo>();
		user = getNowUser();
		// With no logged-in user, or a user with an empty id, an empty userId is sent with the
		// detail request.
		if (user != null && !TextUtils.isEmpty(user.get_id())) {
			userId = user.get_id();
		} else {
			userId = "";
		}
		if (service != null) {
			updateView();
		}
		tv_video.setOnClickListener(this);
		tv_more_hos.setOnClickListener(this);
		rl_case.setOnClickListener(this);
		rl_comment.setOnClickListener(this);
		rl_area.setOnClickListener(this);
		rl_price.setOnClickListener(this);
		rl_consult.setOnClickListener(this);
		// Both requests go out only after the listeners are set, and each reply is handled in
		// onTaskSuccess.
		ProtocolBill.getInstance().getServiceDetail(this, userId + "",
				service.get_id());
		getHospitalList();
	}

	/**
	 * Asks for hospitals offering this service, sorted by the current orderby and filtered by
	 * city, with the same fixed trailing arguments on every call.
	 */
	private void getHospitalList() {
		ProtocolBill.getInstance().hospitalCaseSift(this, orderby, city,
				"", service.get_id(), "1");
	}

	private void updateView() {
		imageLoader.displayImage(
				"http://www.images.example/imageUpload/thumb"
						+ service.getServiceIcon(), im_photo,
				getImageloaderOptions(R.drawable.default_round_icon, 100));
		tv_name.setText(service.getServiceName());
		// The introduction is treated as HTML text, loaded with an empty base URL and UTF-8
		// encoding.
		web_detail.loadDataWithBaseURL(
				"",
				service.getServiceIntroduce(),
				"text/html", "utf-8","");
		web_detail.setBackgroundColor(Color.TRANSPARENT);
		// Returning true cancels any navigation started inside the introduction, so the WebView
		// keeps showing the given HTML.
		web_detail.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				return true;
			}
		});
		// addHospital draws from list_hospital, which is still empty if the hospital reply has not
		// arrived yet.
		addPhoto();
		addCase();
		addHospital();
	}

	/**
	 * Builds one 176 by 176 pixel image per detail photo, with 8 pixels of padding on each side. A
	 * null photo list leaves the old strip untouched.
	 */
	private void addPhoto() {
		ArrayList<String> photo = service.getDetails();
		if (photo != null) {
			ll_service_photo.removeAllViews();
			for (int i = 0; i < photo.size(); i++) {
				ImageView im = new ImageView(this);
				im.setLayoutParams(new LayoutParams(176, 176));
				im.setPadding(8,0,8,0);
				im.setScaleType(ScaleType.FIT_CENTER);
				imageLoader.displayImage(
						"http://www.images.example/imageUpload/thumb"
								+ photo.get(i), im,
						getImageloaderOptions(R.drawable.default_corner_list177,10));
				ll_service_photo.addView(im);
			}
		}
	}

	/**
	 * Inflates one item_case_service row per case. Tapping a row opens CaseDetailActivity with
	 * that row's CaseInfo; a null case list leaves the strip untouched.
	 */
	private void addCase() {
		final ArrayList<CaseInfo> caselist = service.getCaseList();
		if (caselist != null) {
			ll_service_case.removeAllViews();
			for (int i = 0; i < caselist.size(); i++) {
				View view = LayoutInflater.from(this).inflate(
						R.layout.item_case_service, null);
				// This local rl_case is the row's own container, and it hides the field of the
				// same name inside this loop.
				RelativeLayout rl_case = (RelativeLayout) view
						.findViewById(R.id.rl_case);
				
				ImageView im_pic = (ImageView) view.findViewById(R.id.im_pic);
				ImageView im_icon = (ImageView) view.findViewById(R.id.im_icon);
				// The badge shows only for cases that are in a group; otherwise GONE removes it
				// from the layout.
				if(caselist.get(i).isInGroup()){
					im_icon.setVisibility(View.VISIBLE);
				}else{
					im_icon.setVisibility(View.GONE);
				}
				// The index is copied into a final local so the click listener can capture it.
				final int j=i;
				imageLoader.displayImage(
						"http://www.images.example/imageUpload/thumb"
								+ caselist.get(i).getImage(), im_pic,
						getImageloaderOptions(R.drawable.default_service_case,10));
				rl_case.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						JumpToActivity(CaseDetailActivity.class, caselist.get(j));
					}
				});
				TextView tv_casename = (TextView) view
						.findViewById(R.id.tv_casename);
				tv_casename.setText(caselist.get(i).getCaseName());
				ll_service_case.addView(view);
			}
		}
	}

	private void addHospital() {
		ll_hospital.removeAllViews();
		// Caps the rows at five. With 3 hospitals the loop runs 3 times; with 8 it stops after 5.
		for (int i = 0; i < (list_hospital.size() < 5 ? list_hospital.size()
				: 5); i++) {
			View rowView = LayoutInflater.from(this).inflate(
					R.layout.item_list_hos, null);

			ImageView im_head = (ImageView) rowView.findViewById(R.id.im_head);
			ImageView im_icon = (ImageView) rowView.findViewById(R.id.im_icon);
			TextView tv_name = (TextView) rowView.findViewById(R.id.tv_name);
			TextView tv_price = (TextView) rowView.findViewById(R.id.tv_price);
			TextView tv_releaseDate = (TextView) rowView
					.findViewById(R.id.tv_releaseDate);
			TextView tv_doctorCount = (TextView) rowView
					.findViewById(R.id.tv_doctorCount);
			TextView tv_score = (TextView) rowView.findViewById(R.id.tv_score);
			TextView tv_address = (TextView) rowView
					.findViewById(R.id.tv_address);
			TextView tv_eg_count = (TextView) rowView
					.findViewById(R.id.tv_eg_count);
			TextView tv_cnServise = (TextView) rowView
					.findViewById(R.id.tv_cnServise);

			tv_name.setText(list_hospital.get(i).getHospitalName() + "");
			tv_price.setVisibility(View.VISIBLE);
			tv_price.setText("价格："+list_hospital.get(i).getChargeValue()+"元");
			tv_releaseDate.setText("成立日期： "+list_hospital.get(i).getReleaseDate());
			tv_doctorCount.setText("医生量 "+list_hospital.get(i).getDoctorCount()+" ");
			
			tv_score.setText("评价 "+list_hospital.get(i).getSchemeAvg()+"分");
			tv_address.setText(list_hospital.get(i).getArea() + " "
					+ list_hospital.get(i).getCity());
			tv_eg_count.setText(list_hospital.get(i).getCaseCount() + "");

			imageLoader.displayImage(
					"http://www.images.example/imageUpload/thumb"
							+ list_hospital.get(i).getCoverUrl(), im_head,
					getImageloaderOptions(R.drawable.default_list_icon,0));
			
			// INVISIBLE hides the auth badge and the service label but keeps their space, so rows
			// stay aligned.
			if (list_hospital.get(i).isAuth()) {
				im_icon.setVisibility(View.VISIBLE);
			} else {
				im_icon.setVisibility(View.INVISIBLE);
			}
			if (list_hospital.get(i).isCnService()) {
				tv_cnServise.setVisibility(View.VISIBLE);
			} else {
				tv_cnServise.setVisibility(View.INVISIBLE);
			}
			final int position=i;
			// The listener reads list_hospital when tapped, not when the row was drawn. Rows are
			// rebuilt every time the list is refilled, so the indexes stay in step.
			rowView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A hospital without a caseId only gets a toast. Otherwise a CaseInfo carrying
					// just the id and name is built for CaseDetailActivity.
					if (TextUtils.isEmpty(list_hospital.get(position).getCaseId())) {
						showToast("该医院暂无相关案例");
					} else {
						CaseInfo caseinfo = new CaseInfo();
						caseinfo.set_id(list_hospital.get(position).getCaseId());
						caseinfo.setCaseName(list_hospital.get(position).getCaseName());
						JumpToActivity(CaseDetailActivity.class, caseinfo);
					}
				}
			});
			ll_hospital.addView(rowView);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_video:
			// Any exception from parsing the video URL or starting a viewer is caught and shown as
			// a toast.
			try {
				Uri uri = Uri.parse(service.getVideoUrl());
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			} catch (Exception e) {
				e.printStackTrace();
				showToast("该地址无法打开");
			}
			break;
		case R.id.rl_consult:// 咨询
			// ConsultActivity gets the service id and name, with every other expected key present
			// but empty.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("serviceId", service.get_id());
			map.put("serviceName", service.getServiceName());
			map.put("hospitalId", "");
			map.put("hospitalName", "");
			map.put("doctorId", "");
			map.put("doctorName", "");
			map.put("whereFrom", "");
			map.put("caseId", "");
			JumpToActivity(ConsultActivity.class, map);
			break;
		case R.id.rl_case://案例
			// Each sort tab hides all markers, shows its own, sets orderby and reloads the
			// hospital list.
			initOption();
			im_case.setVisibility(View.VISIBLE);
			orderby="salesCount";
			getHospitalList();
			break;
		case R.id.rl_comment://评论
			initOption();
			im_comment.setVisibility(View.VISIBLE);
			orderby="schemeAvg";
			getHospitalList();
			break;
		case R.id.rl_area://地域
			// The area row opens AreaListActivity with the service id and does not reload the list
			// here.
			JumpToActivity(AreaListActivity.class, service.get_id());
			break;
		case R.id.tv_more_hos:// 更多医院
			// The current orderby is passed on, so the full hospital list opens in the sort chosen
			// here.
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("city", "");
			data.put("serviceId", service.get_id());
			data.put("orderby", orderby);
			JumpToActivity(HospitalCaseListActivity.class, data);
			break;
		case R.id.rl_price:// 价格
			initOption();
			im_price.setVisibility(View.VISIBLE);
			orderby="price";
			getHospitalList();
			break;
		default:
			break;
		}
	}

	/**
	 * Hides every sort marker, im_area included; the tab that calls this then shows its own.
	 */
	private void initOption() {
		im_case.setVisibility(View.GONE);
		im_comment.setVisibility(View.GONE);
		im_area.setVisibility(View.GONE);
		im_price.setVisibility(View.GONE);
	}
}
