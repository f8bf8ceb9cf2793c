/*
 * Shows one case: it first renders the CaseInfo passed in the launching intent, then requests a
 * fresh copy through ProtocolBill and renders again when the "caseDetail" reply arrives in
 * onTaskSuccess. updateView picks between a full layout (sales count, collect button, menu,
 * comments) for cases on sale and a reduced title-only layout otherwise, and loads the HTML
 * introduction into a WebView in both. Tapping collect sends markCollect or cancelCollect
 * according to isCollect, and only the reply flips that flag and the button's look. Other taps
 * open the video URL, the full comment list, the consult screen or order confirmation.
 */
package com.zenmelia.yimei.activity.caseinfo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseProtocolActivity;
import com.zenmelia.yimei.activity.consult.ConsultActivity;
import com.zenmelia.yimei.model.CaseInfo;
import com.zenmelia.yimei.model.CommentInfo;
import com.zenmelia.yimei.model.UserInfo;
import com.zenmelia.yimei.net.BaseModel;
import com.zenmelia.yimei.net.ProtocolBill;
import com.zenmelia.yimei.util.StrParseUtil;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("InflateParams")
public class CaseDetailActivity extends BaseProtocolActivity implements View.OnClickListener {
	/**
	 * tv_case is bound to tv_eg_count and shows the sales count; tv_collect and tv_collect_cancel
	 * are alternates, and exactly one is visible at a time.
	 */
	private TextView tv_name, tv_case, tv_hospital, tv_doctor, tv_video, tv_collect, tv_casename, tv_collect_cancel;
	private WebView web_detail;
	private CaseInfo caseInfo;
	private LinearLayout ll_isGood, ll_comment, ll_menu;
	private RelativeLayout rl_case_title, rl_collect, rl_consult, rl_pay;
	/**
	 * Empty string stands for "no logged-in user" and is what the collect click tests.
	 */
	private String userId;
	/**
	 * Mirrors the collect button currently shown, set from caseInfo.isCollect() in updateView and
	 * by the collect replies; it decides which request the next collect tap sends.
	 */
	private boolean isCollect = false;
	private UserInfo user;
	private TextView tv_more_comment;

	public CaseDetailActivity() {
		super(R.layout.act_case_detail);
	}

	@Override
	public void onTaskSuccess(BaseModel result) {
		// Replies share this one callback, so the request code tells which call finished.
		if ("caseDetail".equals(result.getRequestCode())) {
			if (result.getResult() != null) {
				// The server copy replaces the intent copy, and updateView rebuilds the whole
				// screen from it, comment rows included.
				caseInfo = (CaseInfo) result.getResult();
				if (caseInfo != null) {
					updateView();
				}
			}
		} else if ("markCollect".equals(result.getRequestCode())) {
			showToast("收藏成功");
			// State is flipped locally from the reply, without fetching the case again.
			isCollect = true;
			rl_collect.setBackgroundResource(R.drawable.im_collect_cancel_bg);
			tv_collect.setVisibility(View.GONE);
			tv_collect_cancel.setVisibility(View.VISIBLE);
		} else if ("cancelCollect".equals(result.getRequestCode())) {
			showToast("取消收藏成功");
			isCollect = false;
			rl_collect.setBackgroundResource(R.drawable.im_collect_bg);
			tv_collect.setVisibility(View.VISIBLE);
			tv_collect_cancel.setVisibility(View.GONE);
		}
	}

	@Override
	public void findView() {
		initTitleBar("案例详情");
		tv_casename = (TextView) findViewById(R.id.tv_casename);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_case = (TextView) findViewById(R.id.tv_eg_count);
		tv_hospital = (TextView) findViewById(R.id.tv_hospital);
		tv_doctor = (TextView) findViewById(R.id.tv_doctor);
		tv_video = (TextView) findViewById(R.id.tv_video);
		ll_isGood = (LinearLayout) findViewById(R.id.ll_isGood);
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		ll_menu = (LinearLayout) findViewById(R.id.ll_menu);
		rl_case_title = (RelativeLayout) findViewById(R.id.rl_case_title);
		web_detail = (WebView) findViewById(R.id.web_detail);
		rl_collect = (RelativeLayout) findViewById(R.id.rl_collect);
		tv_collect = (TextView) findViewById(R.id.tv_collect);
		tv_collect_cancel = (TextView) findViewById(R.id.tv_collect_cancel);
		rl_consult = (RelativeLayout) findViewById(R.id.rl_consult);
		rl_pay = (RelativeLayout) findViewById(R.id.rl_pay);
		tv_more_comment = (TextView) findViewById(R.id.tv_more_comment);
	}

	@Override
	public void initViews() {
		// The case passed under "data" is drawn at once, so the screen has content before the
		// network reply.
		caseInfo = (CaseInfo) getIntent().getSerializableExtra("data");
		user = getNowUser();
		if (user != null && !TextUtils.isEmpty(user.get_id())) {
			userId = user.get_id();
		} else {
			userId = "";
		}
		if (caseInfo != null) {
			updateView();
		}
		tv_video.setOnClickListener(this);
		rl_collect.setOnClickListener(this);
		rl_consult.setOnClickListener(this);
		rl_pay.setOnClickListener(this);
		tv_more_comment.setOnClickListener(this);
		// Reads caseInfo's id, so the launching intent must supply the case; the reply comes back
		// through onTaskSuccess.
		ProtocolBill.getInstance().getCaseDetail(this, userId,
				caseInfo.get_id());
	}

	/**
	 * Called twice in the normal flow (intent data, then server data), so every branch sets all of
	 * its views rather than relying on earlier state.
	 */
	private void updateView() {
		// On-sale cases get the full detail layout; others show only the optional name bar plus
		// the introduction.
		if (caseInfo.isSale()) {
			ll_isGood.setVisibility(View.VISIBLE);
			ll_comment.setVisibility(View.VISIBLE);
			ll_menu.setVisibility(View.VISIBLE);
			tv_casename.setVisibility(View.GONE);
			tv_video.setVisibility(View.VISIBLE);
			tv_name.setText(caseInfo.getCaseName());
			tv_hospital.setText("医院：" + caseInfo.getHospitalName());
			tv_doctor.setText("医生：" + caseInfo.getCaseDoctorName());
			// Appending "" makes this a String; passing the int alone would make setText look it
			// up as a string resource id.
			tv_case.setText(StrParseUtil.parseInt(caseInfo.getSalesCount())
					+ "");

			if (caseInfo.isCollect()) {
				isCollect = true;
				rl_collect.setBackgroundResource(R.drawable.im_collect_cancel_bg);
				tv_collect.setVisibility(View.GONE);
				tv_collect_cancel.setVisibility(View.VISIBLE);
			} else {
				isCollect = false;
				rl_collect.setBackgroundResource(R.drawable.im_collect_bg);
				tv_collect.setVisibility(View.VISIBLE);
				tv_collect_cancel.setVisibility(View.GONE);
			}
		} else {
			ll_isGood.setVisibility(View.GONE);
			ll_comment.setVisibility(View.GONE);
			ll_menu.setVisibility(View.GONE);
			tv_video.setVisibility(View.GONE);
			// With no name the title bar is hidden and its container turns plain white; with a
			// name it gets the gray-white drawable.
			if (TextUtils.isEmpty(caseInfo.getCaseName())) {
				tv_casename.setVisibility(View.GONE);
				rl_case_title.setBackgroundColor(getResources().getColor(
						R.color.white));
			} else {
				tv_casename.setVisibility(View.VISIBLE);
				tv_casename.setText(caseInfo.getCaseName());
				rl_case_title.setBackgroundResource(R.drawable.rl_gray_white);
			}

		}
		// The introduction is an HTML string, not a URL, so it is loaded as data with an empty
		// base URL.
		web_detail.loadDataWithBaseURL("", caseInfo.getIntroduction(),
				"text/html", "utf-8", "");
		// Transparent lets the layout background show through the HTML.
		web_detail.setBackgroundColor(Color.TRANSPARENT);
		// Returning true stops the WebView from following any link tapped inside the introduction.
		web_detail.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}
		});
		addComment();
	}

	/**
	 * Inflates one item_list_comment row per comment into ll_comment; a null list leaves existing
	 * rows and the "more" link as they were.
	 */
	private void addComment() {
		final ArrayList<CommentInfo> comment = caseInfo.getCommentList();
		if (comment != null) {
			// The "more comments" link is hidden when the case has no comments.
			if(comment.size() == 0){
				tv_more_comment.setVisibility(View.GONE);				
			}else{
				tv_more_comment.setVisibility(View.VISIBLE);		
			}
			// Clearing first keeps the second updateView call from doubling the rows.
			ll_comment.removeAllViews();
			for (int i = 0; i < comment.size(); i++) {
				View rowView = LayoutInflater.from(CaseDetailActivity.this)
						.inflate(R.layout.item_list_comment, null);
				TextView tv_name = (TextView) rowView
						.findViewById(R.id.tv_name);
				TextView tv_comment = (TextView) rowView
						.findViewById(R.id.tv_comment);
				TextView tv_comment_more = (TextView) rowView
						.findViewById(R.id.tv_comment_more);
				TextView tv_comment_time_more = (TextView) rowView
						.findViewById(R.id.tv_comment_time_more);
				TextView tv_comment_time = (TextView) rowView
						.findViewById(R.id.tv_comment_time);
				ImageView im_medical = (ImageView) rowView
						.findViewById(R.id.im_medical);
				ImageView im_service = (ImageView) rowView
						.findViewById(R.id.im_service);
				ImageView im_environment = (ImageView) rowView
						.findViewById(R.id.im_environment);
				LinearLayout ll_pics = (LinearLayout) rowView
						.findViewById(R.id.ll_pics);
				LinearLayout ll_comment_more = (LinearLayout) rowView
						.findViewById(R.id.ll_comment_more);
				LinearLayout ll_pics_more = (LinearLayout) rowView
						.findViewById(R.id.ll_pics_more);
				// Appending "" turns each value into a String; a null getter result shows as the
				// text "null".
				tv_name.setText(comment.get(i).getUserName() + "");
				tv_comment.setText(comment.get(i).getComment() + "");
				tv_comment_more.setText(comment.get(i).getSecondComment() + "");
				tv_comment_time.setText(comment.get(i).getCommentDate() + "");
				tv_comment_time_more.setText(comment.get(i)
						.getSecondCommentDate()
						+ "");
				// Follow-up text and date are filled above regardless; only the block's visibility
				// depends on isHasSecond.
				if (comment.get(i).isHasSecond()) { // 有追评
					ll_comment_more.setVisibility(View.VISIBLE);
				} else {
					ll_comment_more.setVisibility(View.GONE);
				}
				ll_pics.removeAllViews();
				if (comment.get(i).getImage() != null) {
					for (int position = 0; position < comment.get(i).getImage()
							.size(); position++) {
						ImageView iv = new ImageView(this);
						// LayoutParams sizes are in pixels: each thumbnail is 120 by 120 px with a
						// 10 px gap on its right.
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								120, 120);
						lp.gravity = Gravity.CENTER_VERTICAL;
						lp.rightMargin = 10;
						iv.setLayoutParams(lp);
						iv.setScaleType(ScaleType.FIT_CENTER);
						// The thumbnail URL is a fixed prefix plus the stored image name;
						// default_small_icon shows while loading or on failure.
						ImageLoader.getInstance().displayImage(
								"http://www.images.example/imageUpload/thumb"
										+ comment.get(i).getImage()
												.get(position), iv,
								getImageloaderOptions(R.drawable.default_small_icon, 0));
						ll_pics.addView(iv);
					}
				}
				ll_pics_more.removeAllViews();
				if (comment.get(i).getSecondImage() != null) {
					for (int position = 0; position < comment.get(i)
							.getSecondImage().size(); position++) {
						ImageView iv = new ImageView(this);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								120, 120);
						lp.gravity = Gravity.CENTER_VERTICAL;
						lp.rightMargin = 10;
						iv.setLayoutParams(lp);
						iv.setScaleType(ScaleType.FIT_CENTER);
						ImageLoader.getInstance().displayImage(
								"http://www.images.example/imageUpload/thumb"
										+ comment.get(i).getSecondImage()
												.get(position), iv,
								getImageloaderOptions(R.drawable.default_small_icon, 0));
						ll_pics_more.addView(iv);
					}
				}
				// The cast truncates a fractional score, e.g. 4.7 becomes 4 and shows four stars;
				// anything outside 0 to 5 falls to zero stars.
				switch ((int) comment.get(i).getSchemeTec()) {
				case 0:
					im_medical.setBackgroundResource(R.drawable.im_star_zero);
					break;
				case 1:
					im_medical.setBackgroundResource(R.drawable.im_star_one);
					break;
				case 2:
					im_medical.setBackgroundResource(R.drawable.im_star_two);
					break;
				case 3:
					im_medical.setBackgroundResource(R.drawable.im_star_three);
					break;
				case 4:
					im_medical.setBackgroundResource(R.drawable.im_star_four);
					break;
				case 5:
					im_medical.setBackgroundResource(R.drawable.im_star_five);
					break;
				default:
					im_medical.setBackgroundResource(R.drawable.im_star_zero);
					break;
				}
				// Same score-to-stars mapping as above, for the environment rating.
				switch ((int) comment.get(i).getSchemeEnv()) {
				case 0:
					im_environment.setBackgroundResource(R.drawable.im_star_zero);
					break;
				case 1:
					im_environment.setBackgroundResource(R.drawable.im_star_one);
					break;
				case 2:
					im_environment.setBackgroundResource(R.drawable.im_star_two);
					break;
				case 3:
					im_environment.setBackgroundResource(R.drawable.im_star_three);
					break;
				case 4:
					im_environment
							.setBackgroundResource(R.drawable.im_star_four);
					break;
				case 5:
					im_environment.setBackgroundResource(R.drawable.im_star_five);
					break;
				default:
					im_environment.setBackgroundResource(R.drawable.im_star_zero);
					break;
				}
				// Same mapping again, for the service rating.
				switch ((int) comment.get(i).getSchemeSev()) {
				case 0:
					im_service.setBackgroundResource(R.drawable.im_star_zero);
					break;
				case 1:
					im_service.setBackgroundResource(R.drawable.im_star_one);
					break;
				case 2:
					im_service.setBackgroundResource(R.drawable.im_star_two);
					break;
				case 3:
					im_service.setBackgroundResource(R.drawable.im_star_three);
					break;
				case 4:
					im_service.setBackgroundResource(R.drawable.im_star_four);
					break;
				case 5:
					im_service.setBackgroundResource(R.drawable.im_star_five);
					break;
				default:
					im_service.setBackgroundResource(R.drawable.im_star_zero);
					break;
				}
				ll_comment.addView(rowView);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		 case R.id.tv_video:
		 // A bad or missing URL, or no app able to open it, lands in the catch and shows a toast
		 // instead of crashing.
		 try {
		 Uri uri = Uri.parse(caseInfo.getVideoUrl());
		 Intent it = new Intent(Intent.ACTION_VIEW, uri);
		 startActivity(it);
		 } catch (Exception e) {
		 e.printStackTrace();
		 showToast("该地址无法打开");
		 }
		break;	
		case R.id.tv_more_comment:
			// Passes only the case id, which the comment list uses to page that case's comments.
			JumpToActivity(CommentListActivity.class, caseInfo.get_id());
			break;
		case R.id.rl_collect:
			// A guest (empty userId) is only told to log in; no request is sent.
			if (TextUtils.isEmpty(userId)) {
				showToast("请先登录");
			} else {
				// The button changes only when the matching reply arrives in onTaskSuccess, not on
				// tap.
				if (isCollect) {
					ProtocolBill.getInstance().cancelCollect(this, userId,
							caseInfo.get_id(), "case");
				} else {
					ProtocolBill.getInstance().markCollect(this, userId,
							caseInfo.get_id(), "case");
				}
			}
			break;
		case R.id.rl_consult:
			// Carries the case's service, hospital and doctor to the consult screen, tagged with
			// whereFrom "case" and the case id.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("serviceId", caseInfo.getServiceId());
			map.put("serviceName", caseInfo.getServiceName());
			map.put("hospitalId", caseInfo.getHospitalId());
			map.put("hospitalName", caseInfo.getHospitalName());
			map.put("doctorId", caseInfo.getCaseDoctorId());
			map.put("doctorName", caseInfo.getCaseDoctorName());
			map.put("whereFrom", "case");
			map.put("caseId", caseInfo.get_id());
			JumpToActivity(ConsultActivity.class, map);
			break;
		case R.id.rl_pay:
			// Checks only that a user object exists, unlike collect, which checks the user id.
			if (user == null) {
				showToast("请先登录");
			} else {
				JumpToActivity(ConfirmOrderActivity.class, caseInfo);
			}
			break;
		default:
			break;
		}
	}
}
