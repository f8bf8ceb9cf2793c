/*
 * Pages through the comments of one case, whose id arrives as the "data" string extra. The page
 * counter is shared: pull-down resets it to 1, pull-up advances it, and each request asks for that
 * page. onTaskSuccess empties the list on a page-1 reply and otherwise appends, then notifies the
 * adapter, which holds the same list object.
 */
package com.zenmelia.yimei.activity.caseinfo;

import android.text.TextUtils;
import android.widget.ListView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseProtocolActivity;
import com.zenmelia.yimei.model.CommentInfo;
import com.zenmelia.yimei.model.UserInfo;
import com.zenmelia.yimei.net.BaseModel;
import com.zenmelia.yimei.net.ProtocolBill;
import com.zenmelia.yimei.widgets.PullToRefreshView;
import com.zenmelia.yimei.widgets.adapter.CommentListAdapter;

import java.util.ArrayList;

public class CommentListActivity extends BaseProtocolActivity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private ListView lv_comment;
	private PullToRefreshView pull;
	private ArrayList<CommentInfo> list_comment;
	private CommentListAdapter adapter;
	/**
	 * One-based page number, sent to the server as a string.
	 */
	private int page = 1;
	private String userId;
	private String caseId;

	public CommentListActivity() {
		// Reuses the doctor-list layout, hence the lv_doctor list id.
		super(R.layout.act_doctor_list);
	}

	@Override
	public void onTaskSuccess(BaseModel bm) {
		if ("caseCommentList".equals(bm.getRequestCode())) {
			ArrayList<CommentInfo> temp = (ArrayList<CommentInfo>) bm
					.getResult();
			// A page-1 reply replaces the list rather than adding to it, so pull-down never
			// duplicates rows.
			if (page == 1) {
				list_comment
						.clear();
			}
			if (temp == null || temp.size() == 0) {
				CommentListActivity.this.showToast("暂无数据");
			} else {
				list_comment.addAll(temp);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void findView() {
		initTitleBar("评论");
		pull = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		lv_comment = (ListView) findViewById(R.id.lv_doctor);
	}

	@Override
	public void initViews() {
		UserInfo user = getNowUser();
		if (user != null && !TextUtils.isEmpty(user.get_id())) {
			userId = user.get_id();
		} else {
			userId = "";
		}
		caseId = getIntent().getStringExtra("data");
		// The adapter is given this same list, so changing it and calling notifyDataSetChanged is
		// enough to redraw.
		list_comment = new ArrayList<CommentInfo>();
		adapter = new CommentListAdapter(this,
				list_comment);
		lv_comment.setAdapter(adapter);
		pull.setOnHeaderRefreshListener(this);
		pull.setOnFooterRefreshListener(this);
		getCommentList();
	}

	private void getCommentList() {
		ProtocolBill.getInstance().caseCommentList(this, userId, caseId,
				page + "");
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Ends the footer spinner right away, before the request is even sent.
		view.onFooterRefreshComplete();
		// With nothing loaded yet, pull-up retries page 1 instead of skipping ahead to page 2.
		if (list_comment.size() == 0) {
			page = 1;
		} else {
			page++;
		}
		getCommentList();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		view.onHeaderRefreshComplete();
		page = 1;
		getCommentList();
	}
}
