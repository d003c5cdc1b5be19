/*
 * Adapts a list of SelectItem entries to a ListView, showing each item's label in one text row and
 * giving out each item's value and label by position for the region screens' click handlers.
 * getView reuses recycled rows through a ViewHolder stored in the row's tag.
 */
package cn.mivanix.android.regions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mivanix.android.R;
import cn.mivanix.android.tool.SelectItem;

import java.util.List;

public class RegionsListAdapter extends BaseAdapter {
	
	private static final String TAG = RegionsListAdapter.class.getSimpleName();
	private LayoutInflater mInflater;
	private List<SelectItem> coll;
	private Context ctx;

	public RegionsListAdapter(Context context, List<SelectItem> coll) {
		ctx = context;
		this.coll = coll;
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Replaces the backing list and tells the ListView to redraw.
	 */
	public void refreshData(List<SelectItem> coll) {
		this.coll = coll;
		notifyDataSetChanged();
	}

	public int getCount() {
		return coll.size();
	}

	public Object getItem(int position) {
		return coll.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0; the click handlers look items up by position instead.
		return 0;
	}
	
	public String getValue(int position){
		return String.valueOf(coll.get(position).getValue());
	}
	
	public String getLabel(int position){
		return String.valueOf(coll.get(position).getLabel());
	}

	// 用View来显示那些动态都要加载的界面
	public View getView(int position, View convertView, ViewGroup parent) {  
		SelectItem dts = coll.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			// A new row is inflated only when there is none to recycle; its text view is cached in
			// the tag so later reuse skips findViewById.
			convertView = mInflater.inflate(R.layout.regions_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvLable = (TextView) convertView.findViewById(R.id.regions_list_item_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvLable.setText(dts.getLabel());
		return convertView;
	}

	static class ViewHolder {
		public TextView tvLable;
	}
}
