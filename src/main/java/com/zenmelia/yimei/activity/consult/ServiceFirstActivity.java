/*
 * A fixed grid of nine category labels is shown. Each label maps to an index into two parallel
 * resource arrays of category ids and names. A tap launches ServiceConsultActivity with that
 * category under request code 100. When a service is chosen further down, its "serviceId" and
 * "serviceName" are returned to this screen's own caller.
 */
package com.zenmelia.yimei.activity.consult;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseActivity;

import java.util.HashMap;

/**
 * 医美服务一级菜单
 */
public class ServiceFirstActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_eye;        // 眼部
    private TextView tv_mini;
    private TextView tv_nose;
    private TextView tv_chest;
    private TextView tv_face;
    private TextView tv_body;
    private TextView tv_eyebrow;
    private TextView tv_laser;
    private TextView tv_other;

    /**
     * Parallel arrays read by the same index in jumpToService. Each needs at least nine entries,
     * in the order of the switch in onClick, or a tap throws ArrayIndexOutOfBoundsException.
     */
    private String[] service_ids;
    private String[] service_names;

    public ServiceFirstActivity() {
        super(R.layout.act_service_first);
    }

    @Override
    public void findView() {
        initTitleBar("类别");

        tv_eye = (TextView) findViewById(R.id.tv_eye);
        tv_mini = (TextView) findViewById(R.id.tv_mini);
        tv_nose = (TextView) findViewById(R.id.tv_nose);
        tv_chest = (TextView) findViewById(R.id.tv_chest);
        tv_face = (TextView) findViewById(R.id.tv_face);
        tv_body = (TextView) findViewById(R.id.tv_body);
        tv_eyebrow = (TextView) findViewById(R.id.tv_eyebrow);
        tv_laser = (TextView) findViewById(R.id.tv_laser);
        tv_other = (TextView) findViewById(R.id.tv_other);
    }

    @Override
    public void initViews() {

        // The arrays are loaded before any listener is attached, so a click can never find them
        // null.
        service_ids = getResources().getStringArray(R.array.service_ids);
        service_names = getResources().getStringArray(R.array.service_names);

        tv_eye.setOnClickListener(this);
        tv_mini.setOnClickListener(this);
        tv_nose.setOnClickListener(this);
        tv_chest.setOnClickListener(this);
        tv_face.setOnClickListener(this);
        tv_body.setOnClickListener(this);
        tv_eyebrow.setOnClickListener(this);
        tv_laser.setOnClickListener(this);
        tv_other.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case maps a label to a fixed index. For example, tapping tv_face calls
        // jumpToService(4), which sends service_ids[4] and service_names[4]. The break after each
        // block stops the cases from falling through.
        switch (v.getId()) {
            case R.id.tv_eye: {
                jumpToService(0);
            }
            break;
            case R.id.tv_mini: {
                jumpToService(1);
            }
            break;
            case R.id.tv_nose: {
                jumpToService(2);
            }
            break;
            case R.id.tv_chest: {
                jumpToService(3);
            }
            break;
            case R.id.tv_face: {
                jumpToService(4);
            }
            break;
            case R.id.tv_body: {
                jumpToService(5);
            }
            break;
            case R.id.tv_eyebrow: {
                jumpToService(6);
            }
            break;
            case R.id.tv_laser: {
                jumpToService(7);
            }
            break;
            case R.id.tv_other: {
                jumpToService(8);
            }
            break;

            default:
                break;
        }
    }

    private void jumpToService(int position) {
        // The keys here are exactly those that ServiceConsultActivity.initViews reads from its
        // "data" extra.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("cate_id", service_ids[position]);
        map.put("cate_name", service_names[position]);
        // Always "consult" from this screen. ServiceConsultActivity stores it and forwards it to
        // the second-level screen.
        map.put("type", "consult");
        JumpToActivityForResult(ServiceConsultActivity.class, map, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chosen service is copied into a new Intent and this screen closes. The selection
        // then travels up one more level, so each screen in the chain finishes in turn.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            if (data.getExtras() != null) {
                Intent intent = new Intent();
                intent.putExtra("serviceId", data.getExtras().getString("serviceId"));
                intent.putExtra("serviceName", data.getExtras().getString("serviceName"));
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
