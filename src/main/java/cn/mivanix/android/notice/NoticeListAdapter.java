/*
 * Binds NoticeInfo items to notice rows showing sender, content and date. The list is held by
 * reference, so changes to it appear after notifyDataSetChanged.
 */
package cn.mivanix.android.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mivanix.android.R;
import cn.mivanix.android.tool.NoticeInfo;

import java.util.List;

/**
 * 校通知列表: 发送的机构或班级、内容和日期
 */
public class NoticeListAdapter extends BaseAdapter {

	private final List<NoticeInfo> coll;
	private final LayoutInflater mInflater;

	public NoticeListAdapter(Context context, List<NoticeInfo> coll) {
		this.coll = coll;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return coll.size();
	}

	@Override
	public Object getItem(int position) {
		return coll.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoticeInfo item = coll.get(position);
		if (convertView == null) {
			// There is only one row layout, so any recycled view can be reused as it is.
			convertView = mInflater.inflate(R.layout.notice_list_item, parent, false);
		}
		// The class name wins over the organisation name; with neither, the title reads "校通知".
		String sender = item.getClass_name() != null ? item.getClass_name() : item.getOrg_name();
		((TextView) convertView.findViewById(R.id.tv_notice_title)).setText(sender == null ? "校通知" : sender);
		((TextView) convertView.findViewById(R.id.tv_notice_content)).setText(item.getNotice_content());
		((TextView) convertView.findViewById(R.id.tv_notice_date)).setText(item.getNotice_date());
		return convertView;
	}
}
