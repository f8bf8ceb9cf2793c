/*
 * Shows the current user's messages in a paged, pull-to-refresh list backed by list_msg and filled
 * through ProtocolBill.getMessage. The page field drives paging. Pull-down and a deletion reset it
 * to 1, pull-up advances it, and onTaskSuccess clears the list only for a page-1 reply and appends
 * otherwise. Tapping a row marks it read and opens MsgDetailActivity; a long press asks before
 * calling deleteMessage. While the key_jpush flag is set, leaving the screen clears the flag and
 * opens another screen instead of simply returning.
 */
package com.zenmelia.yimei.activity.user;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseProtocolActivity;
import com.zenmelia.yimei.activity.HomeActivity;
import com.zenmelia.yimei.model.MessageInfo;
import com.zenmelia.yimei.model.UserInfo;
import com.zenmelia.yimei.net.BaseModel;
import com.zenmelia.yimei.net.ProtocolBill;
import com.zenmelia.yimei.util.DialogUtil;
import com.zenmelia.yimei.util.SPUtil;
import com.zenmelia.yimei.widgets.PullToRefreshView;
import com.zenmelia.yimei.widgets.adapter.MsgListAdapter;

import java.util.ArrayList;

public class MsgCenterActivity extends BaseProtocolActivity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	// 对应布局定义的组建
	private ListView lv_msg;
	/**
	 * Wraps list_msg itself, so the list is changed in place and notifyDataSetChanged is then
	 * called.
	 */
	private MsgListAdapter adapter;
	private PullToRefreshView pull;
	// 分页页面
	private int page = 1;
	// 对应数据存放集合
	private ArrayList<MessageInfo> list_msg;
	/**
	 * Set once in initViews from getNowUser; every request sends its id, so it must be set before
	 * the first load or refresh.
	 */
	private UserInfo user;

	public MsgCenterActivity() {
		super(R.layout.act_doctor_list);
	}

	@Override
	public void onTaskSuccess(BaseModel result) {
		// An empty or null reply shows a toast. On page 1 the list is then left empty; on a later
		// page the rows already shown stay and page keeps its advanced value.
		if ("getMessage".equals(result.getRequestCode())) {
			ArrayList<MessageInfo> list_temp = (ArrayList<MessageInfo>) result.getResult();
			if (page == 1) {
				list_msg.clear();
			}
			if (list_temp == null || list_temp.size() == 0) {
				showToast("暂无数据");
			} else {
				list_msg.addAll(list_temp);
			}
			adapter.notifyDataSetChanged();
		} else if ("deleteMessage".equals(result.getRequestCode())) {
			page = 1;
			ProtocolBill.getInstance().getMessage(this, user.get_id() + "", page);
		}
	}

	@Override
	public void findView() {
		initTitleBar("消息中心");
		pull = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		lv_msg = (ListView) findViewById(R.id.lv_doctor);
		titlebar.getLeftText().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is cleared before leaving, so the next exit from this screen takes the
				// plain path. HomeActivity is opened in place of returning.
				if (SPUtil.getBoolean("key_jpush")) {
					SPUtil.saveboolean("key_jpush", false);
					finishMyActivity();
					JumpToActivity(HomeActivity.class);
				} else {
					finishMyActivity();
				}

			}
		});

	}
	
	@Override
	public void onBackPressed() {
		// Same flag rule as the title-bar button, but the system back key opens UserCenterActivity
		// instead.
		if (SPUtil.getBoolean("key_jpush")) {
			SPUtil.saveboolean("key_jpush", false);
			finishMyActivity();
			JumpToActivity(UserCenterActivity.class);
		} else {
			super.onBackPressed();
			finishMyActivity();
		}
	}

	@Override
	public void initViews() {

		user = getNowUser();
		list_msg = new ArrayList<MessageInfo>();
		adapter = new MsgListAdapter(this, list_msg);
		lv_msg.setAdapter(adapter);

		lv_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The read flag is changed only on the local object; no request is sent here.
				list_msg.get(i).setRead(true);
				adapter.notifyDataSetChanged();
				JumpToActivity(MsgDetailActivity.class, list_msg.get(i));
			}
		});
		lv_msg.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
				DialogUtil.getAlertDialog(MsgCenterActivity.this, null, "是否删除消息", "确认", "再考虑下",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// The position is captured when the dialog opens, and the message
								// id is read from list_msg when the user confirms.
								ProtocolBill.getInstance().deleteMessage(MsgCenterActivity.this, user.get_id(), list_msg.get(position).get_id());
							}
						}).show();
				// Consumed, so the short click does not open the message as well.
				return true;
			}
		});
		pull.setOnHeaderRefreshListener(this);
		pull.setOnFooterRefreshListener(this);
		ProtocolBill.getInstance().getMessage(this, user.get_id() + "", page);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The refresh indicator is stopped before the request, not when the reply arrives. An
		// empty list reloads page 1; otherwise the next page is asked for, e.g. 2 after the first
		// load.
		view.onFooterRefreshComplete();
		if (list_msg.size() == 0) {
			page = 1;
		} else {
			page++;
		}
		ProtocolBill.getInstance().getMessage(this, user.get_id() + "", page);

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		view.onHeaderRefreshComplete();
		// Pull-down always restarts at page 1, and the reply then replaces the list.
		page = 1;
		ProtocolBill.getInstance().getMessage(this, user.get_id() + "", page);
	}
}
