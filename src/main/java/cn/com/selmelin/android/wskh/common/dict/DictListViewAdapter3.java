/*
 * Passes every argument unchanged to DictListViewAdapter2 and adds no behaviour, so rows render
 * exactly as they do there, with the same format, checked state and draw callback.
 */
package cn.com.selmelin.android.wskh.common.dict;

import android.content.Context;

import cn.com.selmelin.android.widget.dict.DictData;
import cn.com.selmelin.android.widget.dict.DictListViewAdapter2;

import java.util.List;
import java.util.Set;

/**
 * DictDialog3的列表，同DictListViewAdapter2
 */
public class DictListViewAdapter3 extends DictListViewAdapter2 {

	public DictListViewAdapter3(Context context, List<DictData> items, Set<DictData> selected, int itemLayout,
			int textViewId, String itemformate, OnDictItemDrawListener drawListener) {
		super(context, items, selected, itemLayout, textViewId, itemformate, drawListener);
	}
}
