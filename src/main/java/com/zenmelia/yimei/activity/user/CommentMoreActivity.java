/*
 * Shows an order's existing review (text, date, anonymity flag, photos and three star ratings) and
 * lets the user submit a follow-up review with new text and up to five photos. initViews reads the
 * order from the launching intent and fills in the read-only part. The add-image button opens a
 * chooser whose camera or album intent returns through onActivityResult. A camera shot is first
 * sent on to cropping, and both paths end in addImage. addImage keeps the pics path list and the
 * children of ll_pics in the same order, which long-click deletion relies on. A successful
 * caseCommentAD reply closes the screen with RESULT_OK.
 */
package com.zenmelia.yimei.activity.user;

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
import com.zenmelia.yimei.model.CommentInfo;
import com.zenmelia.yimei.model.OrderInfo;
import com.zenmelia.yimei.model.UserInfo;
import com.zenmelia.yimei.net.BaseModel;
import com.zenmelia.yimei.net.ProtocolBill;
import com.zenmelia.yimei.util.ImageUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 追加评论
 */
@SuppressLint("ClickableViewAccessibility")
public class CommentMoreActivity extends BaseProtocolActivity implements View.OnClickListener {

    /**
     * Rebuilt on each long-press to ask for confirmation before a thumbnail is deleted.
     */
    private AlertDialog.Builder builder;
    private OrderInfo order;
    private TextView tv_casename;
    private TextView tv_hospital;
    private TextView tv_doctor;
    private TextView tv_comment;
    private TextView tv_comment_time;
    private TextView tv_noname;
    private EditText et_content;
    private ImageView im_add_image;
    private ImageView im_medical;
    private ImageView im_service;
    private ImageView im_environment;
    private ImageView im_noname;
    private LinearLayout ll_pics;
    private LinearLayout ll_ll_pics;
    private LinearLayout ll_pics_comment;
    private RelativeLayout rl_submit;
    private UserInfo user;
    private String userId;
    //----------------------------上传照片参数-------
    private String filename;
    /**
     * Stays null until a chooser item is picked; the request-code-8 branch of onActivityResult
     * adds nothing while it is null.
     */
    private Uri imageUri;
    /**
     * Side length in pixels shared by the add button and every new thumbnail, computed each time a
     * chooser item is picked.
     */
    private int wid;
    /**
     * Local file paths, where index i always matches child i of ll_pics so that deleting by index
     * removes the same photo from both.
     */
    private ArrayList<String> pics;
    //---------------------是否匿名    true-匿名   false-不匿名
    private boolean isNoname = false;

    public CommentMoreActivity() {
        super(R.layout.act_comment_more);
    }

    @Override
    public void onTaskSuccess(BaseModel result) {
        // Only the caseCommentAD reply is handled here; other request codes are ignored.
        if ("caseCommentAD".equals(result.getRequestCode())) {
            showToast("追加评价成功");
            // Lets the launching activity know that the follow-up review was saved.
            setResult(RESULT_OK);
            finishMyActivity();
        }
    }

    @Override
    public void findView() {
        initTitleBar("追加评价");
        tv_casename = (TextView) findViewById(R.id.tv_casename);
        tv_hospital = (TextView) findViewById(R.id.tv_hospital);
        tv_doctor = (TextView) findViewById(R.id.tv_doctor);
        et_content = (EditText) findViewById(R.id.et_content);
        im_noname = (ImageView) findViewById(R.id.im_noname);
        tv_noname = (TextView) findViewById(R.id.tv_noname);
        ll_pics = (LinearLayout) findViewById(R.id.ll_pics);
        ll_ll_pics = (LinearLayout) findViewById(R.id.ll_ll_pics);
        im_add_image = (ImageView) findViewById(R.id.im_add_image);
        ll_pics_comment = (LinearLayout) findViewById(R.id.ll_pics_comment);
        rl_submit = (RelativeLayout) findViewById(R.id.rl_submit);

        tv_comment = (TextView) findViewById(R.id.tv_comment);
        tv_comment_time = (TextView) findViewById(R.id.tv_comment_time);
        im_medical = (ImageView) findViewById(R.id.im_medical);
        im_service = (ImageView) findViewById(R.id.im_service);
        im_environment = (ImageView) findViewById(R.id.im_environment);
    }

    @Override
    public void initViews() {
        // The order must be passed as the "data" extra, because the lines below dereference it
        // without a null check.
        order = (OrderInfo) getIntent().getSerializableExtra("data");
        user = getNowUser();
        // Falls back to an empty user id when no user is present or the id is empty, and that
        // value is what submit sends.
        if (null != user && !TextUtils.isEmpty(user.get_id())) {
            userId = user.get_id();
        } else {
            userId = "";
        }
        et_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops enclosing parents from intercepting the drag so the text box can scroll
                // its own content; returning false still lets the EditText handle the touch
                // normally.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        pics = new ArrayList<String>();
        im_add_image.setOnClickListener(this);
        rl_submit.setOnClickListener(this);
        // The string concatenation turns a null case name into the literal text null instead of
        // passing null to setText.
        tv_casename.setText(order.getCaseName() + "");
        tv_hospital.setText("医院：" + order.getHospitalName());
        tv_doctor.setText(order.getCaseDoctorName() + "");

        if (order.getComment() != null) {
            final CommentInfo comment = order.getComment();
            tv_comment.setText(comment.getComment() + "");
            tv_comment_time.setText(comment.getCommentDate() + "");
            // The anonymity flag is copied from the earlier review and later sent unchanged with
            // the follow-up.
            isNoname = comment.isAnonymous();
            //---------是否匿名-------------
            if (isNoname) {
                im_noname.setImageResource(R.drawable.im_noname_s);
                tv_noname.setTextColor(getResources().getColor(R.color.t188ce1));
            } else {
                im_noname.setImageResource(R.drawable.im_noname_un);
                tv_noname.setTextColor(getResources().getColor(R.color.tcfcece));
            }
            //---------评价照片--------
            ll_pics_comment.removeAllViews();
            if (comment.getImage() != null) {
                for (int i = 0; i < comment.getImage().size(); i++) {
                    ImageView iv = new ImageView(this);
                    // Fixed 120 by 120 pixel thumbnails with 10 pixels of spacing, not scaled by
                    // screen density.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(120, 120);
                    lp.gravity = Gravity.CENTER_VERTICAL;
                    lp.rightMargin = 10;
                    iv.setLayoutParams(lp);
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    // Each stored image path is appended to the thumbnail base URL, and the
                    // default small icon is shown while it loads or if loading fails.
                    ImageLoader.getInstance().displayImage("http://www.shop.example/imageUpload/thumb" + comment.getImage().get(i), iv, getImageloaderOptions(R.drawable.default_small_icon, 0));
                    ll_pics_comment.addView(iv);
                }
            }
            //--------评分-----
            switch ((int) comment.getSchemeTec()) {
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
            // Same score-to-star mapping as above, applied to the environment score.
            switch ((int) comment.getSchemeEnv()) {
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
            // Same mapping again for the service score.
            switch ((int) comment.getSchemeSev()) {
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
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_add_image:
                showDialog();
                break;
            case R.id.rl_submit:
                // Whitespace-only input counts as empty, but the text that is sent below is
                // untrimmed.
                if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
                    showToast("请输入您的评价...");
                    break;
                }
                // isNoname + "" produces "true" or "false"; the three score arguments are fixed at
                // "0", and pics may be empty when no photo was added.
                ProtocolBill.getInstance().caseCommentAD(this, userId, order.get_id(), "true", isNoname + "", et_content.getText().toString(), "0", "0", "0", pics);
                break;
        }
    }


    //--------------------添加图片---------------------------------------

    private void showDialog() {
        // Item index 0 starts the camera and index 1 starts the album picker.
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        final String[] mItems = {"拍照", "从手机相册选择"};
        build.setItems(mItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reset first so that a URI left over from an earlier pick is never reused.
                imageUri = null;
                filename = "";
                switch (which) {
                    case 0:
                        //拍照
                        filename = System.currentTimeMillis() + ".jpg";
                        imageUri = Uri.parse("file://" + AppConfig.PHOTO_DIR + File.separator + filename);
                        // Request code 7 sends the camera result on to cropping, not straight to
                        // addImage.
                        startActivityForResult(ImageUtil.takePhoto(CommentMoreActivity.this, imageUri), 7);
                        break;
                    case 1:
                        //从手机相册选择
                        filename = System.currentTimeMillis() + ".jpg";
                        imageUri = Uri.parse("file://" + AppConfig.PHOTO_DIR + File.separator + filename);
                        // Request code 8 sends the album result directly to addImage, with
                        // imageUri handed to the album intent as the target.
                        startActivityForResult(ImageUtil.selectFromAlbum(CommentMoreActivity.this, imageUri), 8);
                        break;
                }
                // Runs before the result arrives, so wid is ready for addImage. Example: with a
                // 600 px row and a 130 px button, (600-20)/5 = 116 < 130, so wid = (600-25)/5 =
                // 115.
                wid = im_add_image.getWidth();
                if ((ll_ll_pics.getWidth() - 20) / 5 < wid) {
                    wid = (ll_ll_pics.getWidth() - 25) / 5;
                }

                android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wid, wid);
                // Keeps the add button the same size as the thumbnails it sits beside.
                im_add_image.setLayoutParams(params);
            }
        }).create().show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so no thumbnail is added.
        if (resultCode == RESULT_OK) {
            if (requestCode == 7) {// 相机拍照
                // The camera wrote to the file named by the current filename, which becomes the
                // crop source.
                Uri oldImage = Uri.parse("file://" + AppConfig.PHOTO_DIR + File.separator + filename);
                // A new name keeps the crop output from overwriting its source; addImage later
                // reads this new name.
                filename = System.currentTimeMillis() + ".jpg";
                imageUri = Uri.parse("file://" + AppConfig.PHOTO_DIR + File.separator + filename);
                // Cropping reuses request code 8, so its result takes the same branch as an album
                // pick.
                startActivityForResult(ImageUtil.cropImage(this, oldImage, imageUri), 8);
            } else if (requestCode == 8) {// 从相册选择
                // A null imageUri means no chooser item set up this result.
                if (imageUri != null) {
                    addImage();
                }
            }
        }
    }

    private void addImage() {
        // Builds a wid by wid thumbnail; wid must already be set by showDialog.
        ImageView iv = new ImageView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wid, wid);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.rightMargin = 5;
        iv.setLayoutParams(lp);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // The path comes from the current filename, so this must run only after filename names the
        // finished image.
        String file = PHOTO_DIR + File.separator + filename;
        ImageLoader.getInstance().displayImage("file://" + file, iv);
        // The path is appended at the same position that the view gets when it is added to ll_pics
        // below.
        pics.add(file);

        // The id is set before addView, so it equals the index the view will occupy; with two
        // thumbnails present, the new one gets id 2.
        iv.setId(ll_pics.getChildCount());
        iv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The position is read when the long-press happens, and ids are renumbered after
                // each deletion so they keep matching the index.
                final int pos = v.getId();
                final int size = ll_pics.getChildCount();
                // The guard makes sure pos still points at an existing child.
                if (pos < size) {
                    builder = new AlertDialog.Builder(CommentMoreActivity.this);
                    builder.setTitle("温馨提示");
                    builder.setMessage("你确定要删除吗？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The view and its path are removed at the same index to keep the two
                            // aligned; remove(int) removes by position.
                            ll_pics.removeViewAt(pos);
                            pics.remove(pos);
                            // Renumbers the size-1 remaining children to 0..size-2; deleting id 1
                            // of three turns the old id 2 into 1.
                            for (int i = 0; i < size - 1; i++) {
                                View pic = ll_pics.getChildAt(i);
                                pic.setId(i);
                            }

                            // Once fewer than five photos remain, the add button comes back.
                            if (ll_pics.getChildCount() < 5) {
                                im_add_image.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create().show();
                }
                // Returning false leaves the long-click unconsumed.
                return false;
            }
        });

        ll_pics.addView(iv);
        // Hiding the add button at five thumbnails caps a follow-up review at five photos.
        if (ll_pics.getChildCount() == 5) {
            im_add_image.setVisibility(View.GONE);
        }
    }


}
