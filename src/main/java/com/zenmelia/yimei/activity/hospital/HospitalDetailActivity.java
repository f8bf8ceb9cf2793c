/*
 * Shows one hospital's detail screen and lets the user add it to or remove it from their
 * collection. The screen is first filled from the HospitalInfo passed in the intent under "data",
 * then refilled when the server's hospital detail arrives in onTaskSuccess. Both paths go through
 * updateView, which sets the header, ratings, contact text and HTML introduction, then rebuilds
 * the certificate, photo, service, case and doctor strips. The collect button's state lives in
 * isCollect; it is set from the server flag in updateView and flipped only when a mark or cancel
 * request succeeds.
 */
package com.zenmelia.yimei.activity.hospital;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseProtocolActivity;
import com.zenmelia.yimei.activity.HackyPhotoViewActivity;
import com.zenmelia.yimei.activity.caseinfo.CaseDetailActivity;
import com.zenmelia.yimei.activity.doctor.CaseListActivity;
import com.zenmelia.yimei.activity.doctor.DoctorDetailActivity;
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

@SuppressLint("InflateParams")
public class HospitalDetailActivity extends BaseProtocolActivity implements OnClickListener {

    /**
     * View references bound once in findView; initViews and every later method assume findView has
     * already run.
     */
    private WebView web_detail;
    private ImageView user_photo, im_medical, im_service, im_env, im_map;

    private TextView tv_case_count, tv_date, tv_doc_num, tv_area, tv_appraise, tv_video, tv_team, tv_address, tv_route,
            tv_phone, tv_collect, tv_collect_cancel;

    private LinearLayout ll_map, ll_env, ll_hos_case, ll_certificate, ll_service1, ll_service2, ll_service3,
            ll_doctor;

    private RelativeLayout rl_collect;

    /**
     * The hospital being shown: first the intent's copy, then replaced by the server result. The
     * click handlers read it when clicked, so they always use the latest copy.
     */
    private HospitalInfo hospitalInfo;

    /**
     * Mirrors whether the hospital is already collected. It decides whether a tap on rl_collect
     * sends cancelCollect or markCollect.
     */
    private boolean isCollect = false;

    /**
     * Set to the current time in initViews and used only for its year, to work out how many years
     * each listed doctor has practised.
     */
    private Time time;
    private UserInfo user;
    /**
     * The logged-in user's id, or an empty string when nobody is logged in. The collect click
     * checks for the empty value before sending any request.
     */
    private String userId;

    public HospitalDetailActivity() {
        super(R.layout.act_hospital_detail);
    }

    @Override
    public void findView() {
        initTitleBar();
        // Replaces the shared title bar's background with this screen's own drawable.
        titlebar.getmParentLayout().setBackgroundResource(R.drawable.rl_hospital_detail_title_back);

        user_photo = (ImageView) findViewById(R.id.user_photo);
        im_medical = (ImageView) findViewById(R.id.im_medical);
        im_service = (ImageView) findViewById(R.id.im_service);
        im_env = (ImageView) findViewById(R.id.im_env);
        im_map = (ImageView) findViewById(R.id.im_map);
        tv_case_count = (TextView) findViewById(R.id.tv_case_count);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_doc_num = (TextView) findViewById(R.id.tv_doc_num);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_appraise = (TextView) findViewById(R.id.tv_appraise);
        tv_video = (TextView) findViewById(R.id.tv_video);
        tv_team = (TextView) findViewById(R.id.tv_team);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_route = (TextView) findViewById(R.id.tv_route);
        tv_phone = (TextView) findViewById(R.id.tv_phone);

        ll_map = (LinearLayout) findViewById(R.id.ll_map);
        ll_env = (LinearLayout) findViewById(R.id.ll_env);
        ll_hos_case = (LinearLayout) findViewById(R.id.ll_hos_case);
        ll_certificate = (LinearLayout) findViewById(R.id.ll_certificate);
        ll_service1 = (LinearLayout) findViewById(R.id.ll_service1);
        ll_service2 = (LinearLayout) findViewById(R.id.ll_service2);
        ll_service3 = (LinearLayout) findViewById(R.id.ll_service3);
        ll_doctor = (LinearLayout) findViewById(R.id.ll_doctor);
        rl_collect = (RelativeLayout) findViewById(R.id.rl_collect);
        tv_collect = (TextView) findViewById(R.id.tv_collect);
        tv_collect_cancel = (TextView) findViewById(R.id.tv_collect_cancel);
        web_detail = (WebView) findViewById(R.id.web_detail);

    }

    @Override
    public void initViews() {
        // Draws the screen from the intent data before the network call returns, so the page is
        // not blank while the request runs.
        hospitalInfo = (HospitalInfo) getIntent().getSerializableExtra("data");

        time = new Time();
        time.setToNow();

        // Any user without a non-empty id is treated the same as no user and gets an empty userId.
        user = getNowUser();
        if (null != user && !TextUtils.isEmpty(user.get_id())) {
            userId = user.get_id();
        } else {
            userId = "";
        }

        // The first updateView call uses intent data. The second, from onTaskSuccess, rebuilds the
        // same containers, and each add method clears its container before adding views.
        if (hospitalInfo != null) {
            updateView();
        }

        tv_video.setOnClickListener(this);
        tv_team.setOnClickListener(this);

        rl_collect.setOnClickListener(this);

        // Sends the detail request; its answer comes back through onTaskSuccess with the code
        // "getHospitalDetail".
        ProtocolBill.getInstance().getHospitalDetail(this, userId, hospitalInfo.get_id());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_video:
                try {
                    // A null or unparsable video URL, or a device with no app that can handle
                    // ACTION_VIEW, throws here. The catch turns that into a toast instead of a
                    // crash.
                    Uri uri = Uri.parse(hospitalInfo.getVideoUrl());
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("该地址无法打开");
                }
                break;
            case R.id.rl_collect:
                // Without a logged-in id no request is sent and only a toast is shown.
                if (TextUtils.isEmpty(userId)) {
                    showToast("请先登录");
                } else {
                    // The UI is not changed here. The button only switches after the matching
                    // success callback, so a failed request leaves the shown state as it was.
                    if (isCollect) {
                        ProtocolBill.getInstance().cancelCollect(this, userId, hospitalInfo.get_id(), "hospital");
                    } else {
                        ProtocolBill.getInstance().markCollect(this, userId, hospitalInfo.get_id(), "hospital");
                    }
                }
                break;
            case R.id.tv_team:
                // Opens the hospital's doctor list, passing only the hospital id.
                JumpToActivity(HospitalDoctorListActivity.class, hospitalInfo.get_id());
                break;

        }

    }

    @Override
    public void onTaskSuccess(BaseModel result) {
        // Routes each reply by its request code string. These strings must match the ProtocolBill
        // calls made in initViews and onClick.
        if ("getHospitalDetail".equals(result.getRequestCode())) {
            // A null result keeps whatever the intent data already drew on screen.
            if (result.getResult() != null) {
                hospitalInfo = (HospitalInfo) result.getResult();
                if (hospitalInfo != null) {
                    updateView();
                }
            }
        } else if ("markCollect".equals(result.getRequestCode())) {
            showToast("收藏成功");
            // Sets the same drawables and visibilities as the collected branch of updateView; keep
            // the two in step when changing either.
            isCollect = true;
            rl_collect.setBackgroundResource(R.drawable.im_collect_cancel_bg);
            tv_collect.setVisibility(View.GONE);
            tv_collect_cancel.setVisibility(View.VISIBLE);

        } else if ("cancelCollect".equals(result.getRequestCode())) {
            showToast("取消收藏成功");
            // Reverses the collected look and state, matching the not-collected branch of
            // updateView.
            isCollect = false;
            rl_collect.setBackgroundResource(R.drawable.im_pay_bg);
            tv_collect.setVisibility(View.VISIBLE);
            tv_collect_cancel.setVisibility(View.GONE);
        }

    }

    /**
     * Maps each of the three scores to a 0–5 star drawable. The cast to int truncates, so 3.7
     * shows three stars. A value outside 0–5 matches no case and leaves that image's earlier
     * background unchanged.
     */
    public void setStar() {
        switch ((int) hospitalInfo.getSchemeTec()) {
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

        }
        switch ((int) hospitalInfo.getSchemeEnv()) {
            case 0:
                im_env.setBackgroundResource(R.drawable.im_star_zero);
                break;
            case 1:
                im_env.setBackgroundResource(R.drawable.im_star_one);
                break;
            case 2:
                im_env.setBackgroundResource(R.drawable.im_star_two);
                break;
            case 3:
                im_env.setBackgroundResource(R.drawable.im_star_three);
                break;
            case 4:
                im_env.setBackgroundResource(R.drawable.im_star_four);
                break;
            case 5:
                im_env.setBackgroundResource(R.drawable.im_star_five);
                break;

        }
        switch ((int) hospitalInfo.getSchemeSev()) {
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

        }
    }


    /**
     * Fills the certificate strip with one thumbnail per entry. Tapping a thumbnail opens the
     * photo viewer on that image, with the whole list passed along. Nothing is cleared or added
     * when the list is null.
     */
    private void addCertifate() {
        final ArrayList<String> certificate = hospitalInfo.getCertificate();
        if (certificate != null) {
            ll_certificate.removeAllViews();
            for (int i = 0; i < certificate.size(); i++) {
                ImageView im = new ImageView(this);
                // Layout params and padding given as plain ints are in pixels, not dp.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(201, 177);
                im.setLayoutParams(lp);
                im.setPadding(12, 0, 12, 0);
                im.setScaleType(ScaleType.FIT_CENTER);

                // the view id carries the page index for the photo viewer
                im.setId(ll_certificate.getChildCount());

                // Each entry is appended to a fixed thumbnail path prefix, so the list holds
                // relative paths.
                imageLoader.displayImage("http://www.clinic-media.example/imageUpload/thumb" + certificate.get(i), im, getImageloaderOptions(R.drawable.default_corner_list177, 20));
                im.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, Object> data = new HashMap<String, Object>();
                        data.put("page", v.getId());
                        data.put("list", certificate);
                        // The viewer gets the tapped index under "page" and the full list under
                        // "list"; the list is captured once per rebuild.
                        JumpToActivity(HackyPhotoViewActivity.class, data);
                    }
                });
                ll_certificate.addView(im);
            }
        }
    }

    /**
     * Builds the environment photo strip in the same way as the certificate strip, using the
     * hospital's image list. The id of each view is its index, which becomes the viewer's start
     * page.
     */
    private void addPhoto() {
        final ArrayList<String> photo = hospitalInfo.getImgs();
        if (photo != null) {
            ll_env.removeAllViews();
            for (int i = 0; i < photo.size(); i++) {
                ImageView im = new ImageView(this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(201, 177);
                im.setLayoutParams(lp);
                im.setPadding(12, 0, 12, 0);
                im.setScaleType(ScaleType.FIT_CENTER);
                im.setId(ll_env.getChildCount());
                imageLoader.displayImage("http://www.clinic-media.example/imageUpload/thumb" + photo.get(i), im, getImageloaderOptions(R.drawable.default_corner_list177, 20));
                im.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, Object> data = new HashMap<String, Object>();
                        data.put("page", v.getId());
                        data.put("list", photo);
                        JumpToActivity(HackyPhotoViewActivity.class, data);
                    }
                });
                ll_env.addView(im);
            }
        }
    }


    /**
     * Copies every field of hospitalInfo onto the screen. It can run more than once, so each part
     * either sets a value outright or clears its container first.
     */
    private void updateView() {
        titlebar.getmTitleText().setText(hospitalInfo.getHospitalName());
        // Syncs isCollect with the server flag, so the next tap on the button sends the request
        // that matches what is shown.
        if (hospitalInfo.isCollect()) {
            isCollect = true;
            rl_collect.setBackgroundResource(R.drawable.im_collect_cancel_bg);
            tv_collect.setVisibility(View.GONE);
            tv_collect_cancel.setVisibility(View.VISIBLE);
        } else {
            isCollect = false;
            rl_collect.setBackgroundResource(R.drawable.im_pay_bg);
            tv_collect.setVisibility(View.VISIBLE);
            tv_collect_cancel.setVisibility(View.GONE);
        }
        imageLoader.displayImage("http://www.clinic-media.example/imageUpload/thumb" + hospitalInfo.getCoverUrl(), user_photo,
                getImageloaderOptions(R.drawable.default_round_icon, 1000));
        // Hides the map section when there is no map path. The map image load below still runs
        // either way.
        if (TextUtils.isEmpty(hospitalInfo.getMapUrl())) {
            ll_map.setVisibility(View.GONE);
        } else {
            ll_map.setVisibility(View.VISIBLE);
        }
        imageLoader.displayImage("http://www.clinic-media.example/imageUpload/large" + hospitalInfo.getMapUrl(), im_map);
        // Numbers are joined with an empty string so that setText gets text; an int passed to
        // setText would be read as a string resource id.
        tv_case_count.setText(hospitalInfo.getCaseCount() + "");
        tv_date.setText(hospitalInfo.getReleaseDate());
        tv_doc_num.setText(hospitalInfo.getDoctorCount() + "");
        tv_area.setText(hospitalInfo.getArea() + " " + hospitalInfo.getCity());
        tv_appraise.setText(hospitalInfo.getSchemeAvg() + "");
        setStar();
        tv_address.setText(hospitalInfo.getAddress());
        // An empty route or contact falls back to fixed placeholder text instead of leaving the
        // field blank.
        if (TextUtils.isEmpty(hospitalInfo.getRoute())) {
            tv_route.setText("暂无行车路线");
        } else {
            tv_route.setText(hospitalInfo.getRoute());
        }
        if (TextUtils.isEmpty(hospitalInfo.getContact())) {
            tv_phone.setText("暂无联系电话");
        } else {
            tv_phone.setText(hospitalInfo.getContact());
        }

        // Renders the introduction as an HTML string rather than loading a page by URL.
        web_detail.loadDataWithBaseURL("", hospitalInfo.getIntroduction(), "text/html", "utf-8", "");
        // Transparent lets the page background show through the web view.
        web_detail.setBackgroundColor(Color.TRANSPARENT);//设置webview背景透明
        // Returning true makes the WebView ignore link navigation, so taps inside the introduction
        // never load another page in this view.
        web_detail.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });

        // Rebuilds the dynamic sections last, after all the plain fields are set.
        addCertifate();
        addPhoto();
        addService();
        addCase();
        addDoctorList();
    }

    /**
     * Inflates one doctor row per entry and opens DoctorDetailActivity for the tapped row. The
     * DoctorInfo object is passed under "data", the same key this activity reads for its hospital.
     */
    private void addDoctorList() {
        final ArrayList<DoctorInfo> list_doctor = hospitalInfo.getDoctorList();
        if (list_doctor != null) {
            ll_doctor.removeAllViews();
            // show at most five doctors
            for (int i = 0; i < (list_doctor.size() < 5 ? list_doctor.size() : 5); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_list_doctor, null);
                ImageView im_head = (ImageView) view.findViewById(R.id.im_head);
                ImageView im_icon = (ImageView) view.findViewById(R.id.im_icon);
                TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                TextView tv_dept = (TextView) view.findViewById(R.id.tv_dept);
                TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
                TextView tv_score = (TextView) view.findViewById(R.id.tv_score);
                TextView tv_goodat = (TextView) view.findViewById(R.id.tv_goodat);
                TextView tv_eg_count = (TextView) view.findViewById(R.id.tv_eg_count);
                TextView tv_cnService = (TextView) view.findViewById(R.id.tv_cnServise);

                tv_name.setText(list_doctor.get(i).getDoctorName());
                tv_dept.setText(list_doctor.get(i).getDepartment() + "；" + list_doctor.get(i).getPosition());
                // Years in practice is the current year minus the release year. A difference of 7
                // shows 7 years, and a difference of 0 is shown as 1 year rather than 0.
                if (time.year - (list_doctor.get(i).getReleaseYear()) == 0) {
                    tv_time.setText("入行时间：" + "1年");
                } else {
                    tv_time.setText("入行时间：" + (time.year - (list_doctor.get(i).getReleaseYear())) + "年");
                }
                tv_score.setText(" 评价 " + list_doctor.get(i).getSchemeAvg() + "分");
                tv_goodat.setText(list_doctor.get(i).getExpertProgram());
                tv_eg_count.setText(list_doctor.get(i).getCaseCount());

                imageLoader.displayImage("http://www.clinic-media.example/imageUpload/thumb"
                                + list_doctor.get(i).getAvatar(), im_head,
                        getImageloaderOptions(R.drawable.default_list_icon, 0));
                // The auth badge uses INVISIBLE, so it keeps its space, while the service label
                // below uses GONE and collapses when hidden.
                if (list_doctor.get(i).isAuth()) {
                    im_icon.setVisibility(View.VISIBLE);
                } else {
                    im_icon.setVisibility(View.INVISIBLE);
                }

                if (list_doctor.get(i).isCnService()) {
                    tv_cnService.setVisibility(View.VISIBLE);
                } else {
                    tv_cnService.setVisibility(View.GONE);
                }
                // Copied into a final local so the anonymous listener can capture the row index.
                final int position = i;
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HospitalDetailActivity.this, DoctorDetailActivity.class);
                        intent.putExtra("data", list_doctor.get(position));
                        startActivity(intent);
                    }
                });
                ll_doctor.addView(view);
            }
        }
    }

    /**
     * Adds one case tile per entry with no cap. Only the picture opens CaseDetailActivity, not the
     * whole inflated row.
     */
    private void addCase() {
        final ArrayList<CaseInfo> caseInfo = hospitalInfo.getCaseList();
        if (caseInfo != null) {
            ll_hos_case.removeAllViews();
            for (int i = 0; i < caseInfo.size(); i++) {

                View view = LayoutInflater.from(this).inflate(R.layout.item_case_doctor, null);
                ImageView im_pic = (ImageView) view.findViewById(R.id.im_pic);
                ImageView im_icon = (ImageView) view.findViewById(R.id.im_icon);
                // The group badge is removed from layout (GONE) when the case is not in a group.
                if (caseInfo.get(i).isInGroup()) {
                    im_icon.setVisibility(View.VISIBLE);
                } else {
                    im_icon.setVisibility(View.GONE);
                }
                imageLoader.displayImage("http://www.clinic-media.example/imageUpload/thumb" + caseInfo.get(i).getImage(), im_pic, getImageloaderOptions(R.drawable.default_corner_list177, 20));
                final int j = i;
                im_pic.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JumpToActivity(CaseDetailActivity.class, caseInfo.get(j));
                    }
                });
                TextView tv_casename = (TextView) view.findViewById(R.id.tv_casename);
                tv_casename.setText(caseInfo.get(i).getCaseName());

                ll_hos_case.addView(view);
            }
        }
    }

    /**
     * Lays the first nine service classes out in three rows of three weighted cells; entries past
     * the ninth are not shown. Row one is always built. Rows two and three are built only when the
     * list has more than three or more than six entries. Slots past the list size are made
     * INVISIBLE so the visible cells keep equal widths. With four classes, row one is full, row
     * two shows index 3 with indices 4 and 5 invisible, and row three is never built.
     */
    private void addService() {
        final ArrayList<ServiceInfo> service = hospitalInfo.getClasses();
        if (service != null) {
            ll_service1.removeAllViews();
            ll_service2.removeAllViews();
            ll_service3.removeAllViews();
            // Row one: indices 0 and 2 are dark and index 1 is light, with side margins to space
            // it from its neighbours.
            for (int i = 0; i < 3; i++) {
                TextView tv = new TextView(this);
                tv.setTextColor(getResources().getColor(R.color.white));
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.weight = 1.0f;
                // Weight 1 with wrap_content lets the three cells share the row width.
                if (i % 2 == 0) {
                    tv.setBackgroundResource(R.drawable.im_service_dark);
                } else {
                    tv.setBackgroundResource(R.drawable.im_service_light);
                    lp.setMargins(10, 0, 10, 0);
                }
                tv.setLayoutParams(lp);
                // An empty list still adds three invisible cells to row one, so the row's height
                // stays reserved.
                if (i >= service.size()) {
                    tv.setVisibility(View.INVISIBLE);
                } else {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(service.get(i).getClassName());
                }
                final int pos = i;
                tv.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Opens the case list filtered by this hospital and the tapped class, with
                        // an empty doctorId.
                        HashMap<String, String> data = new HashMap<String, String>();
                        data.put("hospitalId", hospitalInfo.get_id());
                        data.put("doctorId", "");
                        data.put("classId", service.get(pos).getClassId());
                        JumpToActivity(CaseListActivity.class, data);
                    }
                });

                ll_service1.addView(tv);
            }
            // Row two tests i % 2 == 1 instead of i % 2 == 0, so indices 3 and 5 are dark and 4 is
            // light. This keeps the dark-light-dark pattern of row one. Every cell here also gets
            // a top and bottom margin of 10.
            if (service.size() > 3) {
                for (int i = 3; i < 6; i++) {
                    TextView tv = new TextView(this);
                    tv.setTextColor(getResources().getColor(R.color.white));
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    lp.weight = 1.0f;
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
                    tv.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            HashMap<String, String> data = new HashMap<String, String>();
                            data.put("hospitalId", hospitalInfo.get_id());
                            data.put("doctorId", "");
                            data.put("classId", service.get(pos).getClassId());
                            JumpToActivity(CaseListActivity.class, data);
                        }
                    });
                    ll_service2.addView(tv);
                }
            }
            // Row three returns to the i % 2 == 0 test, so indices 6 and 8 are dark and 7 is
            // light. Only the middle cell gets side and bottom margins.
            if (service.size() > 6) {
                for (int i = 6; i < 9; i++) {
                    TextView tv = new TextView(this);
                    tv.setTextColor(getResources().getColor(R.color.white));
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    lp.weight = 1.0f;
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
                    tv.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            HashMap<String, String> data = new HashMap<String, String>();
                            data.put("hospitalId", hospitalInfo.get_id());
                            data.put("doctorId", "");
                            data.put("classId", service.get(pos).getClassId());
                            JumpToActivity(CaseListActivity.class, data);
                        }
                    });
                    ll_service3.addView(tv);
                }
            }
        }
    }
}
