/*
 * Collects a consultation request made of a service, a hospital and a doctor (chosen through
 * picker screens or preset from the "data" extra), a text body and up to five photos, and submits
 * it through ProtocolBill.doConsultAD. Server replies arrive in onTaskSuccess and are routed by
 * request code. When checkConsultPayment reports an unpaid charge, the submit button is swapped
 * for a pay button. Paying runs confirmConsult, then getTN, and a notify4ACP reply with a
 * transaction number starts the UnionPay plugin. onActivityResult uses the isPay flag to tell a
 * payment result apart from login, picker, camera, album and crop results, so every other launch
 * clears isPay first.
 */
package com.zenmelia.yimei.activity.consult;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmelia.yimei.AppConfig;
import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseProtocolActivity;
import com.zenmelia.yimei.activity.user.LoginActivity;
import com.zenmelia.yimei.model.ConsultInfo;
import com.zenmelia.yimei.model.ConsultPayInfo;
import com.zenmelia.yimei.model.TnInfo;
import com.zenmelia.yimei.model.UserInfo;
import com.zenmelia.yimei.net.BaseModel;
import com.zenmelia.yimei.net.ProtocolBill;
import com.zenmelia.yimei.util.DialogUtil;
import com.zenmelia.yimei.util.ImageUtil;
import com.zenmelia.yimei.widgets.MenuBar;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ConsultActivity extends BaseProtocolActivity implements
		View.OnClickListener {

	/**
	 * ll_pics holds the added photo thumbnails; the width of ll_ll_pics is used to size them.
	 */
	private LinearLayout ll_pics, ll_ll_pics;

	private ImageView im_add_image;

	private LinearLayout ll_service, ll_hospital, ll_doctor;

	private ImageView im_service_arrow, im_hospital_arrow, im_doctor_arrow;

	private TextView tv_service, tv_hospital, tv_doctor;

	private RelativeLayout rl_submit, rl_pay;

	private EditText et_content;

	private LinearLayout ll_price;

	private TextView tv_photo_tip;
	private TextView tv_price;

	/**
	 * Side length in pixels for the add button and each thumbnail, set in showDialog before any
	 * picture is added.
	 */
	private int wid;

	private AlertDialog.Builder builder;

	/**
	 * Paths of the added photos, kept in the same order as the children of ll_pics so one index
	 * removes both.
	 */
	private ArrayList<String> pics;

	/**
	 * Name of the current photo file under the photo directory; the crop step and addImage both
	 * read it.
	 */
	private String filename;
	private Uri imageUri;

	private UserInfo user;
	private String userId;// 当前用户id
	private String doctorId;
	private String hospitalId;
	private String serviceId;
	private String caseId;// 病例id
	private String whereFrom;

	/**
	 * Latest payment state from checkConsultPayment; null until it arrives and after a service or
	 * hospital change, and while null the pay button does nothing.
	 */
	private ConsultPayInfo consult;

	/**
	 * True only while the UnionPay plugin is expected to return; onActivityResult reads it to
	 * choose how to parse the result.
	 */
	private boolean isPay = false;
	/**
	 * Mode string handed unchanged to UPPayAssistEx.startPayByJAR.
	 */
	private String mMode = "00";

	public ConsultActivity() {
		super(R.layout.act_consult);
	}

	/**
	 * Dispatches server replies by request code; any code not listed here is ignored.
	 */
	@Override
	public void onTaskSuccess(BaseModel result) {
		if ("checkConsultPayment".equals(result.getRequestCode())) {
			consult = (ConsultPayInfo) result.getResult();

			if (consult == null)
				return;

			// Only an unpaid charge switches to payment mode; a free or already paid consultation
			// keeps the submit button.
			if (consult.isCharge() && !consult.isPay()) {
				tv_photo_tip.setVisibility(View.GONE);
				ll_price.setVisibility(View.VISIBLE);
				tv_price.setText("咨询费用：￥" + consult.getChargeValue() + "元");

				rl_submit.setVisibility(View.GONE);
				rl_pay.setVisibility(View.VISIBLE);
			}

		} else if ("doConsultAD".equals(result.getRequestCode())) {
			ConsultInfo resultInfo = (ConsultInfo) result.getResult();
			if (resultInfo != null) {
				showToast("咨询内容已提交");
				// The returned doctorContactId is copied into _id before the object is handed to
				// ConsultDetailActivity.
				resultInfo.set_id(resultInfo.getDoctorContactId());
				JumpToActivity(ConsultDetailActivity.class, resultInfo);
			}
		} else if ("confirmConsult".equals(result.getRequestCode())) {
			ConsultPayInfo info = (ConsultPayInfo) result.getResult();
			if (info == null)
				return;

			// The order number from confirmConsult is exchanged for a transaction number through
			// getTN.
			ProtocolBill.getInstance().getTN(this, info.getOrderNo());
		} else if ("simulOrder".equals(result.getRequestCode())) {
			tv_photo_tip.setVisibility(View.VISIBLE);
			ll_price.setVisibility(View.GONE);
			rl_submit.setVisibility(View.VISIBLE);
			rl_pay.setVisibility(View.GONE);
		} else if ("notify4ACP".equals(result.getRequestCode())) {
			TnInfo mInfo = (TnInfo) result.getResult();
			// A missing or empty transaction number ends the payment flow with an error dialog,
			// and isPay stays as it was.
			if (mInfo == null || TextUtils.isEmpty(mInfo.getTn())) {
				DialogUtil.getAlertDialog(ConsultActivity.this, "网络连接失败", "确定")
						.show();
				return;
			}
			String tn = mInfo.getTn();/* 此处的TN商家后台实时获取 */
			// Set before launching so the plugin's result is routed to the payment branch of
			// onActivityResult.
			isPay = true;
			UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, tn,
					mMode);
		}
	}

	@Override
	public void findView() {
		// Binds every view field; initViews and the click handlers rely on these being set.
		initTitleBar("咨询");
		initMenuBar(MenuBar.MENU_4);

		et_content = (EditText) findViewById(R.id.et_content);

		ll_pics = (LinearLayout) findViewById(R.id.ll_pics);
		ll_ll_pics = (LinearLayout) findViewById(R.id.ll_ll_pics);
		im_add_image = (ImageView) findViewById(R.id.im_add_image);
		ll_service = (LinearLayout) findViewById(R.id.ll_service);
		ll_hospital = (LinearLayout) findViewById(R.id.ll_hospital);
		ll_doctor = (LinearLayout) findViewById(R.id.ll_doctor);

		tv_service = (TextView) findViewById(R.id.tv_service);
		tv_hospital = (TextView) findViewById(R.id.tv_hospital);
		tv_doctor = (TextView) findViewById(R.id.tv_doctor);

		im_service_arrow = (ImageView) findViewById(R.id.im_service_arrow);
		im_hospital_arrow = (ImageView) findViewById(R.id.im_hospital_arrow);
		im_doctor_arrow = (ImageView) findViewById(R.id.im_doctor_arrow);

		ll_price = (LinearLayout) findViewById(R.id.ll_price);

		tv_photo_tip = (TextView) findViewById(R.id.tv_photo_tip);
		tv_price = (TextView) findViewById(R.id.tv_price);

		rl_submit = (RelativeLayout) findViewById(R.id.rl_submit);
		rl_pay = (RelativeLayout) findViewById(R.id.rl_pay);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void initViews() {
		// With extras present, the code assumes a "data" map exists and presets service, hospital
		// and doctor, hiding their arrows.
		if (getIntent().getExtras() != null) {
			@SuppressWarnings("unchecked")
			HashMap<String, String> data = (HashMap<String, String>) getIntent()
					.getExtras().get("data");
			serviceId = data.get("serviceId");
			tv_service.setText(data.get("serviceName"));
			im_service_arrow.setVisibility(View.GONE);

			hospitalId = data.get("hospitalId");
			tv_hospital.setText(data.get("hospitalName"));
			im_hospital_arrow.setVisibility(View.GONE);

			doctorId = data.get("doctorId");
			tv_doctor.setText(data.get("doctorName"));
			im_doctor_arrow.setVisibility(View.GONE);

			caseId = data.get("caseId");
			whereFrom = data.get("whereFrom");
		}
		// userId becomes "" rather than null when nobody is logged in, so later TextUtils.isEmpty
		// checks cover both cases.
		user = getNowUser();
		if ((user != null) && (!TextUtils.isEmpty(user.get_id()))) {
			userId = user.get_id();
		} else {
			userId = "";
		}

		et_content.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// keep the parent from stealing scroll gestures inside the text box
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		pics = new ArrayList<String>();

		im_add_image.setOnClickListener(this);
		ll_service.setOnClickListener(this);
		ll_hospital.setOnClickListener(this);
		ll_doctor.setOnClickListener(this);
		rl_submit.setOnClickListener(this);
		rl_pay.setOnClickListener(this);

		// Payment status is only checked once both a hospital and a logged-in user are known.
		if (!TextUtils.isEmpty(hospitalId) && !TextUtils.isEmpty(userId)) {
			ProtocolBill.getInstance().checkConsultPayment(this, user.get_id(),
					hospitalId);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_pay:
			// Pay stays inert until a checkConsultPayment reply has filled consult.
			if (consult == null)
				return;
			if (consult.isCharge() && !consult.isPay()) {
				ProtocolBill.getInstance().confirmConsult(this, userId,
						hospitalId);
			}
			break;
		case R.id.im_add_image:
			showDialog();
			break;
		case R.id.rl_submit:
			// Submitting requires login; the login screen returns under request code 10, which
			// re-reads the user and rechecks payment.
			if (user == null || TextUtils.isEmpty(userId)) {
				showToast("请先登录");
				isPay = false;
				JumpToActivityForResult(LoginActivity.class, null, 10);
				return;
			}

			if (checkSubmit()) {
				// Only a consultation started from a case sends caseId; any other origin sends an
				// empty string.
				if ("case".equals(whereFrom)) {
					ProtocolBill.getInstance().doConsultAD(this, userId,
							hospitalId, doctorId, caseId, pics,
							et_content.getText().toString());
				} else {
					ProtocolBill.getInstance().doConsultAD(this, userId,
							hospitalId, doctorId, "", pics,
							et_content.getText().toString());
				}
			}
			break;
		case R.id.ll_doctor:
			// Each picker launch clears isPay so its result is not parsed as a payment result.
			isPay = false;
			JumpToActivityForResult(DoctorConsultActivity.class, hospitalId,
					104);
			break;
		case R.id.ll_service:
			isPay = false;
			JumpToActivityForResult(ServiceFirstActivity.class, null, 100);
			break;
		case R.id.ll_hospital:
			// The hospital picker receives the current serviceId and fixed filter values, with
			// city left empty.
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("city", "");
			data.put("serviceId", serviceId);
			data.put("orderby", "salesCount");
			data.put("isConsult", "true");
			isPay = false;
			JumpToActivityForResult(HospitalConsultActivity.class, data, 102);
			break;
		}
	}

	/**
	 * Checks service, hospital, doctor and non-blank text in that order, toasting for the first
	 * one missing; photos are optional.
	 */
	private boolean checkSubmit() {
		boolean flag = false;
		if (TextUtils.isEmpty(serviceId)) {
			showToast("请选择类别");
		} else if (TextUtils.isEmpty(hospitalId)) {
			showToast("请选择医院");
		} else if (TextUtils.isEmpty(doctorId)) {
			showToast("请选择医生");
		} else if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
			showToast("请输入咨询内容");
		} else {
			flag = true;
		}
		return flag;
	}

	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final String[] mItems = { "拍照", "从手机相册选择" };
		builder.setItems(mItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both choices build a fresh timestamped file path; the camera returns under code
				// 7 for cropping, and the album under code 8.
				imageUri = null;
				filename = "";
				switch (which) {
				case 0:
					filename = System.currentTimeMillis() + ".jpg";
					imageUri = Uri.parse("file://" + AppConfig.PHOTO_DIR + File.separator
							+ filename);
					isPay = false;
					startActivityForResult(ImageUtil.takePhoto(
							ConsultActivity.this, imageUri), 7);
					break;
				case 1:
					filename = System.currentTimeMillis() + ".jpg";
					imageUri = Uri.parse("file://" + AppConfig.PHOTO_DIR + File.separator
							+ filename);
					isPay = false;
					startActivityForResult(ImageUtil.selectFromAlbum(
							ConsultActivity.this, imageUri), 8);
					break;
				default:
					break;
				}
				// Shrinks the add button so five squares fit. For example, a container 525 wide
				// gives (525-20)/5 = 101, and a button wider than that becomes (525-25)/5 = 100.
				// This wid is what addImage later uses.
				wid = im_add_image.getWidth();
				if ((ll_ll_pics.getWidth() - 20) / 5 < wid) {
					wid = (ll_ll_pics.getWidth() - 25) / 5;
				}
				im_add_image.setLayoutParams(new LinearLayout.LayoutParams(wid,
						wid));
			}
		}).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (isPay) {
			if (data != null) {
				// pay_result is compared case-insensitively; any other value gives no feedback.
				String str = data.getExtras().getString("pay_result");
				if (str.equalsIgnoreCase("success")) {
					showToast("支付成功");
					tv_photo_tip.setVisibility(View.VISIBLE);
					ll_price.setVisibility(View.GONE);
					rl_submit.setVisibility(View.VISIBLE);
					rl_pay.setVisibility(View.GONE);
				} else if (str.equalsIgnoreCase("fail")) {
					showToast("支付失败");
				} else if (str.equalsIgnoreCase("cancel")) {
					showToast("支付取消");
				}
			}
		} else {
			// The login result is handled whatever resultCode is, since the user may or may not
			// have logged in.
			if (requestCode == 10) {
				user = getNowUser();
				if ((user != null) && (!TextUtils.isEmpty(user.get_id()))) {
					userId = user.get_id();
				} else {
					userId = "";
				}
				if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(hospitalId)) {
					ProtocolBill.getInstance().checkConsultPayment(
							ConsultActivity.this, userId, hospitalId);
				}
			}
			if (resultCode == RESULT_OK) {
				// The camera photo saved under the old filename is cropped into a new file, and
				// the crop returns under code 8 like an album pick, so addImage reads the new
				// filename.
				if (requestCode == 7) {
					Uri oldImage = Uri.parse("file://" + AppConfig.PHOTO_DIR + File.separator
							+ filename);
					filename = System.currentTimeMillis() + ".jpg";
					imageUri = Uri.parse("file://" + AppConfig.PHOTO_DIR + File.separator
							+ filename);
					isPay = false;
					startActivityForResult(
							ImageUtil.cropImage(ConsultActivity.this, oldImage,
									imageUri), 8);
				} else if (requestCode == 8) {
					if (imageUri != null) {
						addImage();
					}
				} else if (requestCode == 100) {
					// A new service clears hospital, doctor and payment display, because the
					// hospital picker was filtered by the old service.
					if (data.getExtras() != null) {
						serviceId = data.getExtras().getString("serviceId");
						tv_service.setText(data.getExtras()
								.getString("serviceName"));
						im_service_arrow.setVisibility(View.GONE);

						hospitalId = "";
						tv_hospital.setText("");

						doctorId = "";
						tv_doctor.setText("");

						consult = null;

						tv_photo_tip.setVisibility(View.VISIBLE);
						ll_price.setVisibility(View.GONE);
						tv_price.setText("");

						rl_submit.setVisibility(View.VISIBLE);
						rl_pay.setVisibility(View.GONE);
					}
				} else if (requestCode == 102) {
					// A new hospital clears the doctor, because the doctor picker is given
					// hospitalId, and the payment status is fetched again for the new hospital.
					if (data.getExtras() != null) {
						hospitalId = data.getExtras().getString("hospitalId");
						tv_hospital.setText(data.getExtras().getString(
								"hospitalName"));
						im_hospital_arrow.setVisibility(View.GONE);

						doctorId = "";
						tv_doctor.setText("");

						consult = null;

						tv_photo_tip.setVisibility(View.VISIBLE);
						ll_price.setVisibility(View.GONE);
						tv_price.setText("");

						rl_submit.setVisibility(View.VISIBLE);
						rl_pay.setVisibility(View.GONE);

						if (!TextUtils.isEmpty(userId)
								&& !TextUtils.isEmpty(hospitalId)) {
							ProtocolBill.getInstance().checkConsultPayment(
									ConsultActivity.this, userId, hospitalId);
						}
					}
				} else if (requestCode == 104) {
					if (data.getExtras() != null) {
						doctorId = data.getExtras().getString("doctorId");
						tv_doctor.setText(data.getExtras()
								.getString("doctorName"));
						im_doctor_arrow.setVisibility(View.GONE);
					}

				}
			}
		}
	}

	/**
	 * Appends a thumbnail for the current filename and records its path; each view's id is its
	 * index in ll_pics, which the long-press delete uses.
	 */
	private void addImage() {
		ImageView iv = new ImageView(this);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wid, wid);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.rightMargin = 5;
		iv.setLayoutParams(lp);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		String file = PHOTO_DIR + File.separator + filename;
		ImageLoader.getInstance().displayImage("file://" + file, iv);
		pics.add(file);
		iv.setId(ll_pics.getChildCount());
		iv.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// pos and size are read at press time. After removal the remaining children are
				// renumbered 0 to size-2, so deleting index 1 of 3 makes the old index 2 become 1.
				final int pos = v.getId();
				final int size = ll_pics.getChildCount();
				if (pos < size) {
					builder = new AlertDialog.Builder(ConsultActivity.this);
					builder.setTitle("温馨提示");
					builder.setMessage("你确定要删除吗？");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									ll_pics.removeViewAt(pos);
									pics.remove(pos);
									for (int i = 0; i < size - 1; i++) {
										View child = ll_pics.getChildAt(i);
										child.setId(i);
									}
									// Dropping below five pictures brings the add button back.
									if (ll_pics.getChildCount() < 5) {
										im_add_image.setVisibility(View.VISIBLE);
									}
								}
							});
					builder.setNegativeButton("取消", null);
					builder.create().show();
				}
				return false;
			}
		});

		ll_pics.addView(iv);
		// Five pictures is the limit; hiding the add button prevents adding more.
		if (ll_pics.getChildCount() == 5) {
			im_add_image.setVisibility(View.GONE);
		}
	}

}
