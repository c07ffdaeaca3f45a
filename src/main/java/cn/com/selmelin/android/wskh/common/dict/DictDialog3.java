/*
 * Dialog over DataAdapter3 that writes a chosen code into its DictEditText3 through
 * setCodeWithoutTrance; the cast relies on the owner type the constructor requires.
 */
package cn.com.selmelin.android.wskh.common.dict;

import android.content.Context;

import cn.com.selmelin.android.widget.dict.DictDialog2;

/**
 * DictEditText3的字典选择对话框
 */
public class DictDialog3 extends DictDialog2<DataAdapter3> {

	public DictDialog3(Context context, DictEditText3 owner) {
		super(context, owner);
	}

	@Override
	protected void setOwnerCode(String code) {
		((DictEditText3) owner).setCodeWithoutTrance(code);
	}
}
