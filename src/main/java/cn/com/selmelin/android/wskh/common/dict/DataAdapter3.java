/*
 * Adds nothing to DataAdapter2; DictDialog3 takes it as its adapter type.
 */
package cn.com.selmelin.android.wskh.common.dict;

import android.content.Context;

import cn.com.selmelin.android.widget.dict.DataAdapter2;

/**
 * DictEditText3的字典数据适配器
 */
public abstract class DataAdapter3 extends DataAdapter2 {

	public DataAdapter3(Context context) {
		super(context);
	}
}
