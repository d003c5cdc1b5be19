/*
 * Lists a class's conversations. Row 0 is the group chat, and each following row is a private chat
 * with another class member, leaving out the signed-in user. onResume rebuilds mItems and the
 * parallel mUnread from the local database, so the counts refresh whenever the screen returns. A
 * tap opens ChatActivity with classId and the row's user id and name.
 */
package cn.mivanix.android.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mivanix.android.R;
import cn.mivanix.android.base.BaseActivity;
import cn.mivanix.android.base.BaseApplication;
import cn.mivanix.android.custom.Constants;
import cn.mivanix.android.sqlite.DataBaseHelper;
import cn.mivanix.android.tool.Util;

import com.qualazo.mpn.nio.constant.MpnConstant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级成员和会话: 第一行是班级圈(群聊), 其后是每个成员与我的私聊, 各带未读条数. 点击打开 ChatActivity.
 */
public class ClassInfoActivity extends BaseActivity {

	/**
	 * Read from the launching intent's extras; onCreate throws if the intent has none.
	 */
	private int classId;
	private final List<ClassInfoItem> mItems = new ArrayList<ClassInfoItem>();
	/**
	 * Unread counts are kept at the same index as mItems. Both lists must grow together, or
	 * getView shows the wrong count or reads past the end.
	 */
	private final List<Long> mUnread = new ArrayList<Long>();
	private BaseAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.class_info_details_layout);
		classId = getIntent().getExtras().getInt("classId");
		// Sets up the shared image loader before any row asks it to display a head.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		findViewById(R.id.class_info_details_layout_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.class_info_details_layout_listview);
		mAdapter = new ClassInfoAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0, the group item, never gets an id, so it passes the int default 0 as
				// userId and 班级圈 as userName.
				ClassInfoItem item = mItems.get(position);
				Bundle bundle = new Bundle();
				bundle.putInt("classId", classId);
				bundle.putInt("userId", item.getId());
				bundle.putString("userName", item.getName());
				startActivity(ChatActivity.class, bundle);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadItems();
	}

	private void loadItems() {
		DataBaseHelper db = new DataBaseHelper(this);
		int myId = BaseApplication.getLoginInfo().getUserId();
		mItems.clear();
		mUnread.clear();
		ClassInfoItem group = new ClassInfoItem();
		group.setName("班级圈");
		mItems.add(group);
		// Added right after the group row so that its count sits at index 0, in step with mItems.
		mUnread.add(db.unreadGroupChatCount(classId));
		for (ClassInfoItem item : db.getClassInfoItemListByClassId(classId)) {
			// Skips the signed-in user so they never appear as a private chat with themselves.
			if (item.getId() != myId) {
				mItems.add(item);
				mUnread.add(db.unreadPrivateChatCount(classId, item.getId(), myId));
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	class ClassInfoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ClassInfoActivity.this).inflate(R.layout.class_info_item, parent, false);
			}
			ClassInfoItem item = mItems.get(position);
			// A count above zero is appended to the name; for example, "Tom" with 3 unread shows
			// "Tom (3)".
			long unread = mUnread.get(position);
			((TextView) convertView.findViewById(R.id.class_info_item_name)).setText(
					unread > 0 ? item.getName() + " (" + unread + ")" : item.getName());
			String msg = item.getMsgType() == MpnConstant.FormatOption.IMAGE ? "[图片]" : item.getMsg();
			((TextView) convertView.findViewById(R.id.class_info_item_msg)).setText(msg == null ? "" : msg);
			((TextView) convertView.findViewById(R.id.class_info_item_date)).setText(item.getDate() == null ? "" : item.getDate());
			ImageView head = (ImageView) convertView.findViewById(R.id.class_info_item_head);
			if (item.getHead() != null) {
				// Only the file name of the stored head is used, so either a full address or a
				// bare name works.
				ImageLoader.getInstance().displayImage(Constants.HTTP + "upload/head/" + Util.getHeadFromUrl(item.getHead()), head);
			} else {
				head.setImageResource(R.drawable.haolaoshi);
			}
			return convertView;
		}
	}
}
