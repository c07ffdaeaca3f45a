/*
 * Fills list rows from DictData: reuses a recycled row or inflates itemLayout, writes the entry's
 * text into a TextView, ticks Checkable rows whose entry is in the selected set, then passes the
 * row to an optional draw listener. items and selected are stored, not copied, so later changes to
 * them show on the next redraw.
 */
package cn.com.selmelin.android.widget.dict;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.TextView;

import java.util.List;
import java.util.Set;

/**
 * 字典对话框的列表
 */
public class DictListViewAdapter2 extends BaseAdapter {
	private final Context context;
	private final List<DictData> items;
	private final Set<DictData> selected;
	private final int itemLayout;
	private final int textViewId;
	/**
	 * Null shows the detail alone; otherwise code is format argument one and detail argument two,
	 * e.g. "%s %s" with "01" and "A" gives "01 A".
	 */
	private final String itemformate;
	private final OnDictItemDrawListener drawListener;

	public DictListViewAdapter2(Context context, List<DictData> items, Set<DictData> selected, int itemLayout,
			int textViewId, String itemformate, OnDictItemDrawListener drawListener) {
		this.context = context;
		this.items = items;
		this.selected = selected;
		this.itemLayout = itemLayout;
		this.textViewId = textViewId;
		this.itemformate = itemformate;
		this.drawListener = drawListener;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public DictData getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(itemLayout, parent, false);
		DictData data = items.get(position);
		// An id of 0 means the row view itself is the TextView.
		TextView tv = (TextView) (textViewId == 0 ? view : view.findViewById(textViewId));
		tv.setText(itemformate == null ? data.getDetail() : String.format(itemformate, data.getCode(), data.getDetail()));
		if (view instanceof Checkable) {
			((Checkable) view).setChecked(selected.contains(data));
		}
		// Runs last, so the listener can override the text and checked state set above.
		if (drawListener != null) {
			drawListener.onDraw(position, data, view);
		}
		return view;
	}

	/**
	 * 列表项绘制后回调，可修改其外观
	 */
	public interface OnDictItemDrawListener {
		void onDraw(int position, DictData data, View view);
	}
}
