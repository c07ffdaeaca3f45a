/*
 * Shows tree nodes as rows of names. Rows are reused through a ViewHolder kept in the row's tag,
 * and each row's TextView is tagged with its node, so code that is given only the TextView can
 * recover the node.
 */
package cn.com.selmelin.android.wskh.common.dict;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.selmelin.android.wskh.R;
import cn.com.selmelin.android.wskh.common.TreeNode;

import java.util.List;

/**
 * 树节点列表，行的TextView以节点为tag
 */
public class TreeAdapter extends BaseAdapter {
	private final Context context;
	private final List<TreeNode> nodes;

	public TreeAdapter(Context context, List<TreeNode> nodes) {
		this.context = context;
		this.nodes = nodes;
	}

	@Override
	public int getCount() {
		// A null list shows as empty.
		return nodes == null ? 0 : nodes.size();
	}

	@Override
	public TreeNode getItem(int position) {
		return nodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only new rows inflate the layout and look up the TextView; recycled rows take the holder
		// from their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.wskh_yyb_item, parent, false);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.tv_yyb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TreeNode node = nodes.get(position);
		holder.tv.setText(node.getName());
		// Re-tagged on every bind, since a recycled row may have shown another node.
		holder.tv.setTag(node);
		return convertView;
	}

	public static class ViewHolder {
		public TextView tv;
	}
}
