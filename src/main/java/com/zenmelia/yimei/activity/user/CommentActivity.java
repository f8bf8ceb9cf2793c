/*
 * Collects a review for an order passed in the launching intent: three star ratings, required
 * text, an anonymous toggle and up to five photos. These are sent through ProtocolBill, and the
 * screen closes with RESULT_OK when the caseCommentAD reply arrives. Photos come from the camera
 * (request 7, then cropped under request 8) or from the album (request 8). filename and imageUri
 * carry the target file from showDialog to onActivityResult, and addImage appends the path to pics
 * and a thumbnail to ll_pics. The order of pics matches the child order of ll_pics, and each
 * thumbnail's view id is its index, which deletion relies on.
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
import com.zenmelia.yimei.model.OrderInfo;
import com.zenmelia.yimei.model.UserInfo;
import com.zenmelia.yimei.net.BaseModel;
import com.zenmelia.yimei.net.ProtocolBill;
import com.zenmelia.yimei.util.ImageUtil;
import com.zenmelia.yimei.widgets.StarBar;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("ClickableViewAccessibility")
public class CommentActivity extends BaseProtocolActivity implements View.OnClickListener {
    private TextView tv_casename, tv_hospital, tv_doctor;
    private StarBar bar_medical,bar_service,bar_environment;
    private EditText et_content;
    private LinearLayout ll_noname, ll_pics, ll_ll_pics;
    private ImageView im_noname, im_add_image;
    private TextView tv_noname;
    private RelativeLayout rl_submit;

    private UserInfo user;
    private String userId;
    private OrderInfo order;

    /**
     * Toggled by taps on ll_noname and sent to the server as the text true or false.
     */
    private boolean isNoname = false;

    /**
     * Name of the file the current pick or crop writes under the photo directory; onActivityResult
     * and addImage read it again, so each new pick overwrites it.
     */
    private String filename;
    /**
     * Side length in pixels for new thumbnails and the add button, recomputed each time a picker
     * option is chosen.
     */
    private int wid;
    private Uri imageUri;
    private ArrayList<String> pics;
    private AlertDialog.Builder builder;

    public CommentActivity() {
        super(R.layout.act_comment);
    }

    @Override
    public void onTaskSuccess(BaseModel result) {
        // Only the caseCommentAD reply is handled here; other request codes are ignored.
        if ("caseCommentAD".equals(result.getRequestCode())) {
            showToast("评价成功");
            setResult(RESULT_OK);
            finishMyActivity();
        }
    }

    @Override
    public void findView() {
        initTitleBar("评价");
        tv_casename = (TextView) findViewById(R.id.tv_casename);
        tv_hospital = (TextView) findViewById(R.id.tv_hospital);
        tv_doctor = (TextView) findViewById(R.id.tv_doctor);

        LinearLayout star_medical = (LinearLayout) findViewById(R.id.star_medical);
        bar_medical = new StarBar(star_medical);
        LinearLayout star_service = (LinearLayout) findViewById(R.id.star_service);
        bar_service = new StarBar(star_service);
        LinearLayout star_environment = (LinearLayout) findViewById(R.id.star_environment);
        bar_environment = new StarBar(star_environment);

        et_content = (EditText) findViewById(R.id.et_content);
        ll_noname = (LinearLayout) findViewById(R.id.ll_noname);
        im_noname = (ImageView) findViewById(R.id.im_noname);
        tv_noname = (TextView) findViewById(R.id.tv_noname);
        ll_pics = (LinearLayout) findViewById(R.id.ll_pics);
        ll_ll_pics = (LinearLayout) findViewById(R.id.ll_ll_pics);
        im_add_image = (ImageView) findViewById(R.id.im_add_image);

        rl_submit = (RelativeLayout) findViewById(R.id.rl_submit);
    }

    @Override
    public void initViews() {
        // The intent must carry the order under data, because initViews reads its fields below
        // without a null check.
        order = (OrderInfo) getIntent().getSerializableExtra("data");

        user = getNowUser();
        // A missing user or an empty id leaves userId as an empty string rather than null.
        if (null != user && !TextUtils.isEmpty(user.get_id())) {
            userId = user.get_id();
        } else {
            userId = "";
        }

        // Stops the parent from intercepting touches on the text box so the box can scroll its own
        // content; returning false keeps normal editing.
        et_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        pics = new ArrayList<>();

        im_add_image.setOnClickListener(this);
        rl_submit.setOnClickListener(this);
        ll_noname.setOnClickListener(this);

        tv_casename.setText("" + order.getCaseName());
        tv_hospital.setText("医院：" + order.getHospitalName());
        tv_doctor.setText("" + order.getCaseDoctorName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_add_image:
                showDialog();
                break;
            case R.id.ll_noname:
                if (isNoname) {
                    isNoname = false;
                    im_noname.setImageResource(R.drawable.im_noname_un);
                    tv_noname.setTextColor(getResources().getColor(R.color.tcfcece));
                } else {
                    isNoname = true;
                    im_noname.setImageResource(R.drawable.im_noname_s);
                    tv_noname.setTextColor(getResources().getColor(R.color.t188ce1));
                }
                break;
            case R.id.rl_submit:
                if (checkSubmit()) {
                    showToast("提交");
                    // Ratings go out as strings, so a rate of 4 becomes "4". The anonymous flag
                    // goes out as "true" or "false", and pics holds local file paths.
                    ProtocolBill.getInstance().caseCommentAD(CommentActivity.this, userId, order.get_id(), "false", "" + isNoname, et_content.getText().toString(), "" + bar_service.getRate(), "" + bar_medical.getRate(), "" + bar_environment.getRate(), pics);
                }
                break;
        }
    }

    /**
     * Checks the medical, service and environment ratings in that order, then the trimmed text. It
     * toasts only the first missing item and returns true only when all four are set.
     */
    private boolean checkSubmit() {
        boolean check = false;
        if (bar_medical.getRate() == 0) {
            showToast("请给医术评分");
        } else if (bar_service.getRate() == 0) {
            showToast("请给服务评分");
        } else if (bar_environment.getRate() == 0) {
            showToast("请给环境评分");
        } else if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
            showToast("请输入您的评价...");
        } else {
            check = true;
        }
        return check;
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String[] mItems = new String[]{"拍照", "从手机相册选择"};
        builder.setItems(mItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears the previous target so a stale uri isn't reused; each choice then builds
                // a new timestamped file name.
                imageUri = null;
                filename = "";
                switch (which) {
                    case 0:
                        // 拍照
                        filename = System.currentTimeMillis() + ".jpg";
                        imageUri = Uri.parse("file://" + AppConfig.PHOTO_DIR + File.separator + filename);
                        startActivityForResult(ImageUtil.takePhoto(CommentActivity.this, imageUri), 7);
                        break;
                    case 1:
                        // 从相册获取
                        filename = System.currentTimeMillis() + ".jpg";
                        imageUri = Uri.parse("file://" + AppConfig.PHOTO_DIR + File.separator + filename);
                        startActivityForResult(ImageUtil.selectFromAlbum(CommentActivity.this, imageUri), 8);
                        break;
                    default:
                        break;
                }
                // 计算新图片显示的大小
                wid = im_add_image.getWidth();
                // With a 520 px row, (520-20)/5 is 100, so a wider button shrinks to (520-25)/5 =
                // 99 px, and five thumbnails plus their 5 px right margins fill exactly 520.
                if (((ll_ll_pics.getWidth() - 20) / 5) < wid) {
                    wid = (ll_ll_pics.getWidth() - 25) / 5;
                }
                im_add_image.setLayoutParams(new LinearLayout.LayoutParams(wid, wid));
            }
        }).create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // A camera shot isn't added directly. It goes to a crop step that writes a new
            // timestamped file, and the crop returns as request 8, just like an album pick.
            if (requestCode == 7) {
                Uri oldImage = Uri.parse("file://" + AppConfig.PHOTO_DIR + File.separator + filename);
                filename = System.currentTimeMillis() + ".jpg";
                imageUri = Uri.parse("file://" + AppConfig.PHOTO_DIR + File.separator + filename);
                startActivityForResult(ImageUtil.cropImage(this, oldImage, imageUri), 8);
            } else if (requestCode == 8) {
                // At this point filename names the album or crop output, which addImage reads.
                if (imageUri != null) {
                    addImage();
                }
            }
        }
    }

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
        // The id records the thumbnail's index in both ll_pics and pics, so the first photo gets
        // 0.
        iv.setId(ll_pics.getChildCount());
        iv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                final int pos = v.getId();
                final int size = ll_pics.getChildCount();
                // Skips ids that no longer fit the current child count.
                if (pos < size) {
                    builder = new AlertDialog.Builder(CommentActivity.this);
                    builder.setTitle("温馨提示");
                    builder.setMessage("你确定要删除吗？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) { //删除该图片
                            // Removes the view and the path at the same index to keep the two
                            // lists aligned. It then renumbers the remaining children from 0, so
                            // deleting index 1 of 3 leaves ids 0 and 1 for later long presses.
                            ll_pics.removeViewAt(pos);
                            pics.remove(pos);
                            for (int i = 0; i < size - 1; i++) {
                                View child = ll_pics.getChildAt(i);
                                child.setId(i);
                            }
                            // Shows the add button again once a slot below the five-photo cap is
                            // free.
                            if (ll_pics.getChildCount() < 5) {
                                im_add_image.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create().show();
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        ll_pics.addView(iv);
        // Hides the add button when the fifth photo is added, which enforces the cap.
        if (ll_pics.getChildCount() == 5) {
            im_add_image.setVisibility(View.GONE);
        }
    }
}
