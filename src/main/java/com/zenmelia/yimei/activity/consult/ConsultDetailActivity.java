/*
 * Shows one consultation thread: a header describing the doctor from the ConsultInfo passed as the
 * "data" extra, and below it a chat list loaded page by page through ProtocolBill. Every request
 * answers into onTaskSuccess, where the request code tells the replies apart. A sent text or image
 * triggers a reload of page 1, so the list only reflects what the server returns. Pull gestures on
 * the reversed view page in older messages from the header or reload the first page from the
 * footer. Images come from the camera, which goes through a crop step, or from the album, and are
 * uploaded from the file named in filename.
 */
package com.zenmelia.yimei.activity.consult;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmelia.yimei.AppConfig;
import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseProtocolActivity;
import com.zenmelia.yimei.model.ConsultInfo;
import com.zenmelia.yimei.model.TalkInfo;
import com.zenmelia.yimei.model.UserInfo;
import com.zenmelia.yimei.net.BaseModel;
import com.zenmelia.yimei.net.ProtocolBill;
import com.zenmelia.yimei.util.ImageUtil;
import com.zenmelia.yimei.widgets.PullToRefreshReverseView;
import com.zenmelia.yimei.widgets.adapter.TalkListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConsultDetailActivity extends BaseProtocolActivity implements PullToRefreshReverseView.OnHeaderRefreshListener, PullToRefreshReverseView.OnFooterRefreshListener, View.OnClickListener {
    private ImageView im_head, im_send_image;
    private TextView tv_name, tv_dept, tv_time, tv_score, tv_goodat, tv_eg_count;
    private PullToRefreshReverseView pull;
    private ListView lv_talk;
    private EditText et_send_content;
    private Time time;
    /**
     * List the adapter draws from; it is rebuilt on every detail response as a reversed copy of
     * list_temp.
     */
    private List<TalkInfo> list_talk;
    /**
     * Every message fetched so far in server order, page 1 first; it is cleared only when page 1
     * is loaded, so paging appends older pages behind it.
     */
    private ArrayList<TalkInfo> list_temp;
    private TalkListAdapter adapter;
    private ConsultInfo info;
    //图片上传所需要
    private Uri imageUri;
    /**
     * Bare name of the current image file under the photo directory; the crop step replaces it, so
     * after cropping it names the cropped file, which is the one uploaded.
     */
    private String filename;
    private UserInfo user;
    /**
     * Page last requested; 1 is the newest page, and higher numbers go further back.
     */
    private int page = 1;
    /**
     * Empty string when no user is signed in, so requests are still sent with an empty user id.
     */
    private String userId;

    public ConsultDetailActivity() {
        super(R.layout.act_consult_detail);
    }

    @Override
    public void onTaskSuccess(BaseModel result) {
        // Example: on page 2, list_temp keeps page 1's items and appends page 2's, and list_talk
        // becomes the whole of it reversed, so the last item of page 2 is at the top and the first
        // item of page 1 at the bottom.
        if ("getConsultDetail".equals(result.getRequestCode())) {
            ArrayList<TalkInfo> temp = (ArrayList<TalkInfo>) result.getResult();
            list_talk.clear();
            if (page == 1) {
                list_temp.clear();
            }
            if (temp != null && temp.size() != 0) {
                list_temp.addAll(temp);
            }
            list_talk.addAll(list_temp);
            Collections.reverse(list_talk);
            adapter.notifyDataSetChanged();
            // Keeps the newest end of the list anchored at the bottom, as in a chat view.
            lv_talk.setStackFromBottom(true);
        } else if ("consultImg".equals(result.getRequestCode()) || "consultText".equals(result.getRequestCode())) {
            showToast("发送成功");
            // After a successful send only page 1 is refetched, which clears list_temp and drops
            // any older pages loaded earlier.
            page = 1;
            ProtocolBill.getInstance().getConsultDetail(this, userId, info.get_id(), page + "");
        }
    }

    @Override
    public void findView() {
        initTitleBar("咨询");
        im_head = (ImageView) findViewById(R.id.im_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_dept = (TextView) findViewById(R.id.tv_dept);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_score = (TextView) findViewById(R.id.tv_score);
        tv_goodat = (TextView) findViewById(R.id.tv_goodat);
        tv_eg_count = (TextView) findViewById(R.id.tv_eg_count);
        pull = (PullToRefreshReverseView) findViewById(R.id.pull_refresh_view);
        lv_talk = (ListView) findViewById(R.id.lv_talk);
        et_send_content = (EditText) findViewById(R.id.et_send_content);
        im_send_image = (ImageView) findViewById(R.id.im_send_image);

    }

    @Override
    public void initViews() {
        list_temp = new ArrayList<>();
        user = getNowUser();
        if (user != null && !TextUtils.isEmpty(user.get_id())) {
            userId = user.get_id();
        } else {
            userId = "";
        }
        time = new Time();
        time.setToNow();

        im_send_image.setOnClickListener(this);
        info = (ConsultInfo) getIntent().getSerializableExtra("data");
        tv_name.setText("" + info.getDoctorName());
        tv_dept.setText(info.getDepartment() + "；" + info.getPosition());
        // Years in practice is the current year minus the release year, but a release in the
        // current year shows 1 rather than 0; a release three years before shows 3.
        if (time.year - info.getReleaseYear() == 0) {
            tv_time.setText("入行时间：1年");
        } else {
            tv_time.setText("入行时间：" + (time.year - info.getReleaseYear()) + "年");
        }
        tv_score.setText(" 评价 " + info.getSchemeAvg() + "分");
        tv_goodat.setText(info.getExpertProgram());
        tv_eg_count.setText("" + info.getCaseCount());
        // The avatar path is appended directly to the thumbnail base URL.
        imageLoader.displayImage("http://www.beauty-clinic.example/imageUpload/thumb" + info.getAvatar(), im_head, getImageloaderOptions(R.drawable.default_list_icon, 0));

        list_talk = new ArrayList<>();
        adapter = new TalkListAdapter(this, list_talk, R.drawable.default_small_icon);
        lv_talk.setAdapter(adapter);

        pull.setOnHeaderRefreshListener(this);
        pull.setOnFooterRefreshListener(this);
        et_send_content.setImeOptions(EditorInfo.IME_ACTION_SEND);
        et_send_content.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key down sends; both the empty-input toast and the send return true so
                // the key is consumed, while other keys and key-up return false.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (TextUtils.isEmpty(et_send_content.getText().toString().trim())) {
                        showToast("请输入您想说的话");
                    } else {
                        // Emptiness is checked on the trimmed text but the untrimmed text is sent;
                        // the field clears before the server answers, and the reply arrives in
                        // onTaskSuccess as "consultText".
                        ProtocolBill.getInstance().consultText(ConsultDetailActivity.this, userId, info.get_id(), et_send_content.getText().toString());
                        et_send_content.setText("");
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        ProtocolBill.getInstance().getConsultDetail(this, userId, info.get_id(), page + "");
    }

    @Override
    public void onFooterRefresh(PullToRefreshReverseView view) {
        // A footer pull on the reversed view reloads the newest page, replacing any older pages
        // held.
        view.onFooterRefreshComplete();
        page = 1;
        ProtocolBill.getInstance().getConsultDetail(this, userId, info.get_id(), page + "");
    }

    @Override
    public void onHeaderRefresh(PullToRefreshReverseView view) {
        view.onHeaderRefreshComplete();
        // A header pull fetches the next older page; with nothing shown yet it retries page 1
        // instead.
        if (list_talk.size() == 0) {
            page = 1;
        } else {
            page++;
        }
        ProtocolBill.getInstance().getConsultDetail(this, userId, info.get_id(), page + "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_send_image:
                showDialog();
                break;
        }
    }
    private void showDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] mItems = new String[]{ "拍照", "从手机相册选择"};
        AlertDialog dialog = builder.setItems(mItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both choices build a fresh timestamped name under the photo directory; request
                // code 7 marks a camera shot, and 8 marks an image ready to upload.
                imageUri = null;
                filename = "";
                switch (which) {
                    //相机拍照
                    case 0:
                        filename = System.currentTimeMillis() + ".jpg";
                        imageUri = Uri.parse("file://" + AppConfig.PHOTO_DIR + File.separator + filename);
                        Intent intentCapture = ImageUtil.takePhoto(ConsultDetailActivity.this, imageUri);
                        startActivityForResult(intentCapture, 7);
                        break;
                    //从手机相册选择
                    case 1:
                        filename = System.currentTimeMillis() + ".jpg";
                        imageUri = Uri.parse("file://" + AppConfig.PHOTO_DIR + File.separator + filename);
                        Intent intentSelect = ImageUtil.selectFromAlbum(ConsultDetailActivity.this, imageUri);
                        startActivityForResult(intentSelect, 8);
                    default:
                        break;
                }
            }
        }).create();
        dialog.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results do nothing and leave filename as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == 7) {
                /***
                 * 拍照然后裁剪
                 */
                Uri oldImage = Uri.parse("file://" + AppConfig.PHOTO_DIR + File.separator + filename);
                // The photo just taken is read from the old filename, then a new timestamped name
                // is made for the crop output, and the crop result comes back with code 8 to be
                // uploaded.
                filename = System.currentTimeMillis() + ".jpg";
                imageUri = Uri.parse("file://" + AppConfig.PHOTO_DIR + File.separator + filename);
                Intent intent = ImageUtil.cropImage(ConsultDetailActivity.this, oldImage, imageUri);
                startActivityForResult(intent, 8);
            } else if (requestCode == 8) {
                /**
                 * 上传图片
                 */
                if(imageUri!=null){
                    // Uploads the file named by filename, which after a crop is the cropped
                    // output; the reply reloads page 1 through onTaskSuccess.
                    ProtocolBill.getInstance().consultImg(this, userId, info.get_id(), PHOTO_DIR + File.separator + filename);
                }
            }
        }
    }

}
