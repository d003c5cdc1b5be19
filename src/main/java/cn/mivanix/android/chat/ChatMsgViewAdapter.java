/*
 * Binds chat messages to rows in one of four layouts, chosen by whether a message is an image and
 * whether the user sent it. getItemViewType computes the layout index and getView inflates with
 * that same index, so a recycled row always matches its entity's layout. refreshData replaces the
 * held list by reference and redraws.
 */
package cn.mivanix.android.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivanix.android.R;
import cn.mivanix.android.custom.Constants;

import com.qualazo.mpn.nio.constant.MpnConstant;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 聊天记录: 自己的消息在右, 别人的在左; 文本消息显示文字, 图片消息显示缩略图
 */
public class ChatMsgViewAdapter extends BaseAdapter {

	/**
	 * Order matters: the index is 2 for an image plus 1 for the user's own message. For example,
	 * an image sent by the user gives 3 (img_right), and a received text gives 0 (text_left).
	 */
	private static final int[] LAYOUTS = { R.layout.chatting_item_msg_text_left, R.layout.chatting_item_msg_text_right,
			R.layout.chatting_item_msg_img_left, R.layout.chatting_item_msg_img_right };
	private List<ChatMsgEntity> coll;
	private final LayoutInflater mInflater;

	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> coll) {
		this.coll = coll;
		mInflater = LayoutInflater.from(context);
	}

	public void refreshData(List<ChatMsgEntity> coll) {
		this.coll = coll;
		notifyDataSetChanged();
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
	public int getViewTypeCount() {
		return LAYOUTS.length;
	}

	@Override
	public int getItemViewType(int position) {
		ChatMsgEntity entity = coll.get(position);
		return (entity.getFormat() == MpnConstant.FormatOption.IMAGE ? 2 : 0) + (entity.getIsSelf() ? 1 : 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMsgEntity entity = coll.get(position);
		if (convertView == null) {
			// Inflates only when nothing is recycled. The list passes back views of the same item
			// type, so the ids looked up below exist in the reused view.
			convertView = mInflater.inflate(LAYOUTS[getItemViewType(position)], parent, false);
		}
		String date = entity.getDate() == null ? "" : entity.getDate();
		// 只有自己的消息在等发送结果 (收到的消息也带着 isWait)
		((TextView) convertView.findViewById(R.id.tv_sendtime)).setText(entity.getIsSelf() && entity.getIsWait() ? date + " 发送中..." : date);
		((TextView) convertView.findViewById(R.id.tv_username)).setText(entity.getName());
		ImageView head = (ImageView) convertView.findViewById(R.id.iv_userhead);
		// The head field is appended to the server's upload/head/ path as a bare file name.
		ImageLoader.getInstance().displayImage(Constants.HTTP + "upload/head/" + entity.getHead(), head);
		if (entity.getFormat() == MpnConstant.FormatOption.IMAGE) {
			// Image rows show the thumbnail when there is one, otherwise the text field used as
			// the image address.
			String thumb = entity.getThumb() != null ? entity.getThumb() : entity.getText();
			ImageLoader.getInstance().displayImage(thumb, (ImageView) convertView.findViewById(R.id.iv_chatimg));
		} else {
			((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(entity.getText());
		}
		return convertView;
	}
}
