/*
 * Abstract dictionary entry. DictDialog2 filters entries on getDetail and getSpell and writes
 * getCode back. It keeps selections in a set, so how a subclass defines equals decides what counts
 * as the same entry.
 */
package cn.com.selmelin.android.widget.dict;

import java.io.Serializable;

/**
 * 字典项：编码、显示内容与拼音（用于过滤，可为null）
 */
public abstract class DictData implements Serializable {
	private static final long serialVersionUID = 1L;

	public abstract String getCode();

	public abstract String getDetail();

	public abstract String getSpell();
}
