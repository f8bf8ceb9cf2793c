package com.zenmelia.yimei.activity.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.zenmelia.yimei.AppConfig;
import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseProtocolActivity;
import com.zenmelia.yimei.model.CountryInfo;
import com.zenmelia.yimei.model.StateInfo;
import com.zenmelia.yimei.model.UserInfo;
import com.zenmelia.yimei.net.BaseModel;
import com.zenmelia.yimei.net.ProtocolBill;
import com.zenmelia.yimei.util.ImageUtil;
import com.zenmelia.yimei.util.SPUtil;
import com.zenmelia.yimei.widgets.adapter.OnCustomListener;
import com.zenmelia.yimei.widgets.adapter.UserCityListAdapter;
import com.zenmelia.yimei.widgets.adapter.UserCountryListAdapter;
import com.zenmelia.yimei.widgets.adapter.UserStateListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserModifyActivity extends BaseProtocolActivity implements
		View.OnClickListener {

	private DatePickerDialog dateDialog;
	private EditText et_name;
	private ImageView im_boy, im_girl, im_photo;
	private TextView tv_date, tv_city, tv_confirm, tv_cancel;
	private ListView lv_country, lv_state, lv_city;
	private RelativeLayout rl_modify;
	private LinearLayout ll_area;
	private EditText et_experience;
	private String country, state, city;

	private ArrayList<CountryInfo> list_country;
	private ArrayList<StateInfo> list_state;
	private ArrayList<String> list_city;
	private List<String> list_city_select;
	private UserCountryListAdapter adapter_country;
	private UserStateListAdapter adapter_state;
	private UserCityListAdapter adapter_city;

	private UserInfo user;
	private boolean isBoy = true;
	private Uri imageUri;
	private String filename;

	public UserModifyActivity() {
		super(R.layout.act_user_modify);
	}

	@Override
	public void findView() {
		initTitleBar("信息修改");
		titlebar.getmParentLayout().setBackgroundResource(
				R.drawable.rl_user_title_back);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_city = (TextView) findViewById(R.id.tv_city);
		rl_modify = (RelativeLayout) findViewById(R.id.rl_modify);
		et_name = (EditText) findViewById(R.id.et_name);
		im_boy = (ImageView) findViewById(R.id.im_boy);
		im_girl = (ImageView) findViewById(R.id.im_girl);
		im_photo = (ImageView) findViewById(R.id.im_photo);

		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_city = (TextView) findViewById(R.id.tv_city);
		ll_area = (LinearLayout) findViewById(R.id.ll_area);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		lv_country = (ListView) findViewById(R.id.lv_country);
		lv_state = (ListView) findViewById(R.id.lv_state);
		lv_city = (ListView) findViewById(R.id.lv_city);
		et_experience = (EditText) findViewById(R.id.et_experience);

	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public void initViews() {
		user = getNowUser();
		if (user == null) {
			user = new UserInfo();
		}

		list_country = new ArrayList<CountryInfo>();
		list_state = new ArrayList<StateInfo>();
		list_city = new ArrayList<String>();
		list_city_select = new ArrayList<String>();

		tv_date.setOnClickListener(this);
		tv_city.setOnClickListener(this);
		rl_modify.setOnClickListener(this);
		im_boy.setOnClickListener(this);
		im_girl.setOnClickListener(this);
		im_photo.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);

		// let the multi-line field scroll itself instead of its parent
		et_experience.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Stops the parent from taking the touch so the multi-line field can scroll
				// itself; returning false lets the field still handle the event normally.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		final Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		dateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker dp, int year, int month,
					int dayOfMonth) {
				// DatePicker months start at zero, so 1 is added; for example year 2000, month 0,
				// day 5 becomes "2000-01-05".
				tv_date.setText(year + "-" + String.format("%02d", (month + 1))
						+ "-" + String.format("%02d", dayOfMonth));
			}

		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DATE));

		// Fills the form from the stored user before the server's getUserInfo reply arrives; the
		// reply then calls updateView again.
		updateView();

		adapter_country = new UserCountryListAdapter(this, list_country);
		lv_country.setAdapter(adapter_country);
		adapter_country.setListener(new OnCustomListener() {

			@Override
			public void onCustomerListener(View v, int position) {
				// Tapping the country that is already selected does nothing, which keeps the
				// chosen state and city intact.
				if (list_country.get(position).isSelect()) {
				} else {

					for (int i = 0; i < list_country.size(); i++) {
						list_country.get(i).setSelect(false);
					}
					list_country.get(position).setSelect(true);
					adapter_country.notifyDataSetChanged();
					// Selecting a new country empties the state and city lists and the city
					// choice, so no state or city from the previous country stays selectable.
					list_state.clear();
					list_city.clear();
					list_city_select.clear();
					if (list_country.get(position).getCountryData() != null
							&& list_country.get(position).getCountryData()
									.size() != 0) {
						list_state.addAll(list_country.get(position)
								.getCountryData());
						for (int i = 0; i < list_state.size(); i++) {
							list_state.get(i).setSelect(false);
						}
					}
					// adapter_state and adapter_city are assigned further down in initViews; this
					// listener only runs after a tap, when both already exist.
					adapter_state.notifyDataSetChanged();
					adapter_city.notifyDataSetChanged();
				}

			}
		});

		adapter_state = new UserStateListAdapter(this, list_state);
		lv_state.setAdapter(adapter_state);
		adapter_state.setListener(new OnCustomListener() {

			@Override
			public void onCustomerListener(View v, int position) {
				if (list_state.get(position).isSelect()) {
				} else {
					for (int i = 0; i < list_state.size(); i++) {
						list_state.get(i).setSelect(false);
					}
					list_state.get(position).setSelect(true);
					adapter_state.notifyDataSetChanged();
					list_city.clear();
					list_city_select.clear();
					if (list_state.get(position).getCity() != null
							&& list_state.get(position).getCity().size() != 0) {
						list_city.addAll(list_state.get(position).getCity());
					}
					adapter_city.notifyDataSetChanged();

				}
			}
		});

		adapter_city = new UserCityListAdapter(this, list_city, list_city_select);
		adapter_city.setListener(new OnCustomListener() {

			@Override
			public void onCustomerListener(View v, int position) {
				// Only one city can be chosen, so the selection list holds at most one entry.
				list_city_select.clear();
				list_city_select.add(list_city.get(position));
				adapter_city.notifyDataSetChanged();
			}
		});
		lv_city.setAdapter(adapter_city);

		ProtocolBill.getInstance().getUserInfo(this, user.get_id());
		ProtocolBill.getInstance().getAllCity(this);

	}

	private void updateView() {
		et_name.setText(user.getName() == null ? "" : user.getName());
		tv_date.setText(user.getBirthday() == null ? "" : user.getBirthday());

		// A field the profile lacks is shown and kept as "", so the form check asks for it.
		country = user.getCountry() == null ? "" : user.getCountry();
		state = user.getState() == null ? "" : user.getState();
		city = user.getCity() == null ? "" : user.getCity();
		tv_city.setText(country + " " + state + " " + city);

		// Any gender other than "female", including null, is shown as male.
		if ("female".equals(user.getGender())) {
			im_girl.setSelected(true);
			im_boy.setSelected(false);
			isBoy = false;
		} else {
			im_girl.setSelected(false);
			im_boy.setSelected(true);
			isBoy = true;
		}

		et_experience.setText(user.getExperience());
		imageLoader.displayImage("http://www.beauty-service.example/imageUpload/thumb" + user.getAvatar(), im_photo,
				getImageloaderOptions(R.drawable.im_head_default, 100));

	}

	@Override
	public void onBackPressed() {
		// Reports RESULT_OK on every back press so the user center always reloads the stored user
		// and avatar.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	public void onTaskSuccess(BaseModel result) {
		if ("getAllCity".equals(result.getRequestCode())) {
			ArrayList<CountryInfo> temp = (ArrayList<CountryInfo>) result
					.getResult();
			if (temp != null && temp.size() != 0) {
				list_country.addAll(temp);
				adapter_country.notifyDataSetChanged();
			}
		} else if ("getUserInfo".equals(result.getRequestCode())) {
			if (result.getResult() != null) {
				// The server copy replaces the local user and is saved, and the push alias and
				// gender tag are updated to match it.
				user = (UserInfo) result.getResult();
				SPUtil.saveObjectToShare("key_userinfo", user);
				Set<String> tag = new HashSet<String>();
				tag.add(user.getGender());
				JPushInterface.setAliasAndTags(this, user.getName(), tag,
						new TagAliasCallback() {

							@Override
							public void gotResult(int arg0, String arg1,
									Set<String> arg2) {

							}
						});
				updateView();
			}
		} else if ("updateAvatar".equals(result.getRequestCode())) {
			if (result.getResult() != null) {
				showToast("头像修改成功");
				user = (UserInfo) result.getResult();
				setResult(RESULT_OK);
				SPUtil.saveObjectToShare("key_userinfo", user);
				updateView();
			}
		} else if ("updateUserInfo".equals(result.getRequestCode())) {
			if (result.getResult() != null) {
				showToast("信息修改成功");
				user = (UserInfo) result.getResult();
				setResult(RESULT_OK);
				SPUtil.saveObjectToShare("key_userinfo", user);
				Set<String> tag = new HashSet<String>();
				tag.add(user.getGender());
				JPushInterface.setAliasAndTags(this, user.getName(), tag,
						new TagAliasCallback() {

							@Override
							public void gotResult(int arg0, String arg1,
									Set<String> arg2) {

							}
						});
				updateView();
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_confirm:
			// Each loop leaves the field empty until it finds the selected entry; an empty list
			// leaves the previous value untouched.
			for (int i = 0; i < list_country.size(); i++) {
				if (list_country.get(i).isSelect()) {
					country = list_country.get(i).getCountry();
					break;
				} else {
					country = "";
				}
			}
			for (int i = 0; i < list_state.size(); i++) {
				if (list_state.get(i).isSelect()) {
					state = list_state.get(i).getState();
					break;
				} else {
					state = "";
				}
			}
			if (list_city_select.size() > 0) {
				city = list_city_select.get(0);
			} else {
				city = "";
			}
			// The area panel closes only when country, state and city are all chosen.
			if (TextUtils.isEmpty(country) || TextUtils.isEmpty(state)
					|| TextUtils.isEmpty(city)) {
				showToast("请选择完整的城市地区");
			} else {
				ll_area.setVisibility(View.GONE);
				tv_city.setText(country + "  " + state + "  " + city);
			}
			break;
		case R.id.tv_date:
			dateDialog.show();
			break;
		case R.id.im_photo:
			showDialog();
			break;
		case R.id.im_boy:
			im_girl.setSelected(false);
			im_boy.setSelected(true);
			isBoy = true;
			break;
		case R.id.im_girl:
			im_girl.setSelected(true);
			im_boy.setSelected(false);
			isBoy = false;
			break;
		case R.id.tv_city:
			ll_area.setVisibility(View.VISIBLE);
			break;
		case R.id.rl_modify:
			if (check()) {
				// Email and phone are sent back unchanged from the loaded user; country, state and
				// city come from the last confirmed area choice or the loaded profile.
				ProtocolBill.getInstance().updateUserInfo(this, user.get_id(),
						user.getEmail(), user.getPhone(),
						isBoy == true ? "male" : "female",
						et_name.getText().toString(), country, state, city,
						tv_date.getText().toString(),
						et_experience.getText().toString());
			}

			break;
		case R.id.tv_cancel:
			ll_area.setVisibility(View.GONE);
			break;
		}

	}

	private boolean check() {
		boolean success = false;
		// Fields are checked in order and only the first missing one is reported.
		if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
			showToast("请输入正确的姓名");
		} else if (TextUtils.isEmpty(tv_date.getText().toString().trim())) {
			showToast("请输入生日");
		} else if (TextUtils.isEmpty(tv_city.getText().toString().trim())) {
			showToast("请输入城市地区");
		} else {
			success = true;
		}
		return success;
	}

	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final String[] mItems = { "立即拍摄 ", "从相册中选取" };
		builder.setItems(mItems, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both options create a new timestamped file name so a later pick does not
				// overwrite an earlier image file.
				imageUri = null;
				filename = "";
				switch (which) {
				case 0:
					filename = System.currentTimeMillis() + ".jpg";
					imageUri = Uri.parse("file://" + AppConfig.PHOTO_DIR + File.separator
							+ filename);
					startActivityForResult(
							ImageUtil.takePhoto(UserModifyActivity.this,
									imageUri), 7);
					break;
				case 1:
					filename = System.currentTimeMillis() + ".jpg";
					imageUri = Uri.parse("file://" + AppConfig.PHOTO_DIR + File.separator
							+ filename);
					startActivityForResult(
							ImageUtil.selectFromAlbum(UserModifyActivity.this,
									imageUri), 8);
					break;
				default:
					break;
				}
			}
		}).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// 7: photo taken with the camera, 8: album pick or cropped image
			switch (requestCode) {
			case 7:
				// The camera wrote to the current file name; a new name is created for the cropped
				// output, and the crop result comes back with code 8.
				Uri oldImage = Uri.parse("file://" + AppConfig.PHOTO_DIR + File.separator
						+ filename);
				filename = System.currentTimeMillis() + ".jpg";
				imageUri = Uri.parse("file://" + AppConfig.PHOTO_DIR + File.separator
						+ filename);
				startActivityForResult(
						ImageUtil.cropImage(UserModifyActivity.this, oldImage,
								imageUri), 8);

				break;
			case 8:
				// Code 8 covers both an album pick and a finished crop; the upload uses the
				// current file name, which names the last target file.
				if (imageUri != null) {
					ProtocolBill.getInstance().updateAvatar(this,
							user.get_id(), PHOTO_DIR + File.separator + filename);
				}
				break;
			}
		}
	}
}
