/*
 * Shows the single MessageInfo passed in the launching intent. Its title and date go into text
 * views, and its text is rendered as HTML in a WebView that has a transparent background and does
 * not follow links.
 */
package com.zenmelia.yimei.activity.user;

import android.graphics.Color;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseProtocolActivity;
import com.zenmelia.yimei.model.MessageInfo;
import com.zenmelia.yimei.net.BaseModel;

public class MsgDetailActivity extends BaseProtocolActivity {
    // 对应布局定义的组建
    private TextView tv_title, tv_date;
    private WebView web_detail;
    // 对应的消息实体类
    private MessageInfo info;

    public MsgDetailActivity() {
        super(R.layout.act_msg_detail);
    }

    /**
     * This screen makes no request, so there is nothing to handle.
     */
    @Override
    public void onTaskSuccess(BaseModel result) {

    }

    @Override
    public void findView() {
        initTitleBar("消息详情");
        web_detail = (WebView) findViewById(R.id.web_detail);
        tv_title = (TextView) findViewById(R.id.tv_msg_title);
        tv_date = (TextView) findViewById(R.id.tv_date);
    }

    @Override
    public void initViews() {

        // Requires the "data" extra. The "" + prefix turns a null title, date or text into the
        // string "null" rather than failing.
        info = (MessageInfo) getIntent().getSerializableExtra("data");
		tv_title.setText(""+info.getTitle());
		tv_date.setText(""+info.getDate());
        web_detail.loadDataWithBaseURL("", "" + info.getText(), "text/html",
                "utf-8", "");
		// Transparent lets the layout behind the WebView show through.
		web_detail.setBackgroundColor(Color.TRANSPARENT);//WebView 背景色
		web_detail.setWebViewClient(new WebViewClient(){
			// Returning true marks the URL as handled, so a tapped link neither navigates the
			// WebView nor opens anything else.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 设置在webView点击超链接的时候需要处理的操作
				return true;
			}
		});

    }

}
