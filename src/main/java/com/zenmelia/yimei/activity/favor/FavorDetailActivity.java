/*
 * Shows one group-purchase case in detail and lets the user favorite it, ask for a consultation,
 * play its video, read its comments or go on to an order. initViews renders the CaseInfo passed in
 * the intent at once, then requests fresh details. onTaskSuccess swaps in the returned object and
 * renders again through updateView, which also rebuilds the comment rows in addComment. Favoriting
 * takes two steps: onClick sends markCollect or cancelCollect according to isCollect, and only the
 * matching success callback flips isCollect and the button look. initViews and updateView use the
 * views that findView looks up.
 */
package com.zenmelia.yimei.activity.favor;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseProtocolActivity;
import com.zenmelia.yimei.activity.caseinfo.CommentListActivity;
import com.zenmelia.yimei.activity.consult.ConsultActivity;
import com.zenmelia.yimei.model.CaseInfo;
import com.zenmelia.yimei.model.CommentInfo;
import com.zenmelia.yimei.model.UserInfo;
import com.zenmelia.yimei.net.BaseModel;
import com.zenmelia.yimei.net.ProtocolBill;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @ClassName FavorDetailActivity
 * @Description 聚优惠
 */
@SuppressLint("InflateParams")
public class FavorDetailActivity extends BaseProtocolActivity implements View.OnClickListener {
    /**
     * Case being shown: first the copy from the intent, then the one from the detail response;
     * every click handler reads it.
     */
    private CaseInfo caseInfo;
    private TextView tv_casename, tv_name, tv_case, tv_hospital, tv_doctor, tv_video, tv_more_comment;
    private LinearLayout ll_isGood, ll_comment, ll_menu;

    private WebView web_detail;

    private UserInfo user;
    /**
     * Logged-in user id, or an empty string when there is no user or the user has no id; an empty
     * value blocks favoriting.
     */
    private String userId;


    private RelativeLayout rl_collect, rl_consult, rl_pay, rl_case_title;
    private TextView tv_collect, tv_collect_cancel;
    /**
     * Mirrors whether the case is favorited and so picks which request the next tap sends. For
     * sale cases updateView sets it from caseInfo; otherwise it changes only after a favorite
     * request succeeds.
     */
    private boolean isCollect = false;

    public FavorDetailActivity() {
        super(R.layout.act_case_detail);
    }

    @Override
    public void onTaskSuccess(BaseModel result) {
        // Dispatches on the request code. A detail response with a null result keeps the previous
        // caseInfo and view. The favorite responses are used only as a success signal; their
        // payload is not read.
        if ("groupPurchaseDetail".equals(result.getRequestCode())) {
            if (result.getResult() != null) {
                caseInfo = (CaseInfo) result.getResult();
                if (caseInfo != null) {
                    updateView();
                }
            }
        } else if ("markCollect".equals(result.getRequestCode())) {
            showToast("收藏成功");
            // The flag, the background and which of the two labels is visible change together, so
            // the button keeps matching isCollect.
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
        // tv_case is bound to the count view and later receives the sales count.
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
        // Expects a Serializable CaseInfo under the key "data"; its id is also used for the detail
        // request at the end of this method.
        caseInfo = (CaseInfo) getIntent().getSerializableExtra("data");
        user = getNowUser();
        if (user != null && !TextUtils.isEmpty(user.get_id())) {
            userId = user.get_id();
        } else {
            userId = "";
        }
        // Rendering the intent copy fills the screen before the network reply arrives, and the
        // reply renders again over it.
        if (caseInfo != null) {
            updateView();
        }
        tv_video.setOnClickListener(this);

        rl_collect.setOnClickListener(this);
        rl_consult.setOnClickListener(this);
        rl_pay.setOnClickListener(this);
        tv_more_comment.setOnClickListener(this);

        // The reply arrives in onTaskSuccess under the code "groupPurchaseDetail" and replaces
        // caseInfo.
        ProtocolBill.getInstance().groupPurchaseDetail(this, userId, caseInfo.get_id());
    }

    private void updateView() {
        // updateView can run twice, first with the intent copy and then with the server copy. Each
        // branch therefore sets visibility both ways instead of relying on the layout defaults.
        // Sale cases show the rating block, comments, bottom menu and video link and hide the
        // plain title. Other cases hide all of those and show the case name as a title only when
        // it is non-empty, with a white title background when there is none.
        if (caseInfo.isSale()) {//正品
            ll_isGood.setVisibility(View.VISIBLE);
            ll_comment.setVisibility(View.VISIBLE);
            ll_menu.setVisibility(View.VISIBLE);
            tv_casename.setVisibility(View.GONE);
            tv_video.setVisibility(View.VISIBLE);
            tv_name.setText(caseInfo.getCaseName());
            tv_hospital.setText("医院：" + caseInfo.getHospitalName());
            tv_doctor.setText("医生：" + caseInfo.getCaseDoctorName());
            tv_case.setText(caseInfo.getSalesCount());
            //显示收藏
            if (caseInfo.isCollect()){
                isCollect = true;
                rl_collect.setBackgroundResource(R.drawable.im_collect_cancel_bg);
                tv_collect.setVisibility(View.GONE);
                tv_collect_cancel.setVisibility(View.VISIBLE);
            }else{
                isCollect = false;
                rl_collect.setBackgroundResource(R.drawable.im_collect_bg);
                tv_collect.setVisibility(View.VISIBLE);
                tv_collect_cancel.setVisibility(View.GONE);
            }
        } else {//非正品
            ll_isGood.setVisibility(View.GONE);
            ll_comment.setVisibility(View.GONE);
            ll_menu.setVisibility(View.GONE);
            tv_video.setVisibility(View.GONE);
            // Without a name the title row has no text, so it gets a plain white background
            // instead of the gray-white drawable.
            if (TextUtils.isEmpty(caseInfo.getCaseName())) {
                tv_casename.setVisibility(View.GONE);
                rl_case_title.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                tv_casename.setVisibility(View.VISIBLE);
                tv_casename.setText(caseInfo.getCaseName());
                rl_case_title.setBackgroundResource(R.drawable.rl_gray_white);
            }
        }


        // The introduction is loaded as an HTML string rather than from an address.
        web_detail.loadDataWithBaseURL("", caseInfo
                .getIntroduction(), "text/html", "utf-8", "");
        // Transparent lets the page background show through the web content.
        web_detail.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        // Returning true tells WebView the app has handled the URL, and nothing else is done, so a
        // tapped link neither navigates inside the view nor opens a browser.
        web_detail.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                /** 设置跳转留在本页面，防止跳转到浏览器 **/
                return true;
            }
        });
        addComment();//添加评论
    }

    //添加评论
    private void addComment() {
        // Rebuilds the comment rows from caseInfo's list. A null list leaves the existing rows and
        // the more link untouched. An empty list hides the more link and clears the rows.
        ArrayList<CommentInfo> comment = caseInfo.getCommentList();
        if (comment != null) {
            if (comment.size() == 0){
                tv_more_comment.setVisibility(View.GONE);
            }else{
                tv_more_comment.setVisibility(View.VISIBLE);
            }
            // Clearing first keeps a second render from doubling the rows.
            ll_comment.removeAllViews();
            for (int i = 0; i < comment.size(); i++) {
                // Inflated with a null parent, which is why InflateParams is suppressed on the
                // class. The root's layout_ attributes from XML are therefore dropped, and the row
                // gets default params when it is added to ll_comment.
                final View rowView = LayoutInflater.from(this).inflate(
                        R.layout.item_list_comment, null);
                TextView tv_name = (TextView) rowView.findViewById(R.id.tv_name);
                TextView tv_comment = (TextView) rowView.findViewById(R.id.tv_comment);
                TextView tv_comment_more = (TextView) rowView.findViewById(R.id.tv_comment_more);
                TextView tv_comment_time_more = (TextView) rowView.findViewById(R.id.tv_comment_time_more);
                TextView tv_comment_time = (TextView) rowView.findViewById(R.id.tv_comment_time);
                ImageView im_medical = (ImageView) rowView.findViewById(R.id.im_medical);
                ImageView im_service = (ImageView) rowView.findViewById(R.id.im_service);
                ImageView im_environment = (ImageView) rowView.findViewById(R.id.im_environment);
                LinearLayout ll_pics = (LinearLayout) rowView.findViewById(R.id.ll_pics);
                LinearLayout ll_comment_more = (LinearLayout) rowView.findViewById(R.id.ll_comment_more);
                LinearLayout ll_pics_more = (LinearLayout) rowView.findViewById(R.id.ll_pics_more);

                // Concatenating with "" turns a null field into the text "null" instead of
                // throwing.
                tv_name.setText(comment.get(i).getUserName() + "");
                tv_comment.setText(comment.get(i).getComment() + "");
                tv_comment_more.setText(comment.get(i).getSecondComment() + "");
                tv_comment_time.setText(comment.get(i).getCommentDate() + "");
                tv_comment_time_more.setText(comment.get(i).getSecondCommentDate() + "");

                // The follow-up block is shown only when the comment has a second part; its texts
                // are filled in either way.
                if (comment.get(i).isHasSecond()) {
                    ll_comment_more.setVisibility(View.VISIBLE);
                } else {
                    ll_comment_more.setVisibility(View.GONE);
                }
                //添加照片
                ll_pics.removeAllViews();
                // Each image path is appended to a fixed thumbnail prefix and loaded
                // asynchronously by ImageLoader, with options built from the small default icon.
                if (comment.get(i).getImage() != null) {
                    for (int position = 0; position < comment.get(i).getImage().size(); position++) {
                        ImageView iv = new ImageView(this);
                        // These sizes are raw pixels, not dp: each thumbnail is 120x120 px with a
                        // 10 px gap, so it looks smaller on denser screens.
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(120, 120);
                        lp.gravity = Gravity.CENTER_VERTICAL;
                        lp.rightMargin = 10;
                        iv.setLayoutParams(lp);
                        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        ImageLoader.getInstance().displayImage("http://www.clinic-images.example/imageUpload/thumb" + comment.get(i).getImage().get(position), iv, getImageloaderOptions(R.drawable.default_small_icon, 0));
                        ll_pics.addView(iv);
                    }
                }

                // Follow-up images go into their own row and use the same sizing and loading as
                // the first images.
                ll_pics_more.removeAllViews();
                //追加评论照片
                if (comment.get(i).getSecondImage() != null) {
                    for (int position = 0; position < comment.get(i).getSecondImage().size(); position++) {
                        ImageView iv = new ImageView(this);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(120, 120);
                        lp.gravity = Gravity.CENTER_VERTICAL;
                        lp.rightMargin = 10;
                        iv.setLayoutParams(lp);
                        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        ImageLoader.getInstance().displayImage("http://www.clinic-images.example/imageUpload/thumb" + comment.get(i).getSecondImage().get(position), iv, getImageloaderOptions(R.drawable.default_small_icon, 0));
                        ll_pics_more.addView(iv);
                    }
                }


                //显示评分星级
                switch ((int) comment.get(i).getSchemeTec()) {
                    // The medical score maps to a star drawable for 0 to 5. If the getter returns
                    // a fractional value, the int cast drops the fraction, so 4.9 shows four
                    // stars. Anything outside 0 to 5 falls to zero stars.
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
                // The environment score uses the same mapping and goes into im_environment.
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
                        im_environment.setBackgroundResource(R.drawable.im_star_four);
                        break;
                    case 5:
                        im_environment.setBackgroundResource(R.drawable.im_star_five);
                        break;
                    default:
                        im_environment.setBackgroundResource(R.drawable.im_star_zero);
                        break;
                }
                // The service score uses the same mapping and goes into im_service.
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
                // The row is attached only after all of its fields and images have been set.
                ll_comment.addView(rowView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_more_comment:
                // Opens the full comment list for this case by its id.
                JumpToActivity(CommentListActivity.class, caseInfo.get_id());
                break;
            case R.id.tv_video:
                // A null or unparseable video address, or having no app that can view it, throws
                // here. The exception is caught and reported with a toast.
                try {
                    Uri uri = Uri.parse(caseInfo.getVideoUrl());
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("该地址无法打开");
                }
                break;
            case R.id.rl_collect:
                // With no logged-in id, a toast is shown and no request is sent.
                if (TextUtils.isEmpty(userId)){
                    showToast("请先登录");
                    break;
                }
                // The request is chosen from isCollect, but the state changes only when
                // onTaskSuccess sees the matching code, so a failed request leaves the button as
                // it was.
                if (isCollect) {
                    ProtocolBill.getInstance().cancelCollect(this, userId, caseInfo.get_id(), "case");
                } else {
                    ProtocolBill.getInstance().markCollect(this, userId, caseInfo.get_id(), "case");
                }
                break;
            case R.id.rl_consult:
                // Passes the case's service, hospital and doctor ids and names, plus whereFrom
                // "case" and the case id, to the consultation screen.
                HashMap<String, String> map = new HashMap<>();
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
                // Only a null user is stopped here; the order screen receives the whole CaseInfo.
                if (user == null) {
                    showToast("请先登录");
                    break;
                }
                JumpToActivity(FavorOrderActivity.class, caseInfo);
                break;
        }
    }
}
