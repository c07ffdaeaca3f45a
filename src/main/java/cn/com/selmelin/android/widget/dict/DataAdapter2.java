/*
 * Base class for dictionary sources. Subclasses fill the list in setDataList, and tranceData loads
 * it the first time it is used and keeps it until setLoaded(false) forces a reload. A failed load
 * leaves loaded false, so the next call tries again, and the listener gets null instead of a
 * partial list.
 */
package cn.com.selmelin.android.widget.dict;

import android.content.Context;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 字典数据适配器：首次使用（或setLoaded(false)后）由setDataList加载数据
 */
public abstract class DataAdapter2 {
	protected Context context;
	private final List<DictData> dataList = new ArrayList<DictData>();
	/**
	 * The same map goes to every setDataList call and is never cleared here, so anything stored in
	 * it lasts across reloads.
	 */
	private final Map<String, Object> dataExtParams = new HashMap<String, Object>();
	private boolean loaded = false;
	/**
	 * Only stored and reported here; nothing in this class reads it.
	 */
	private boolean cascade = false;

	public DataAdapter2(Context context) {
		this.context = context;
	}

	/**
	 * 向list填充字典数据，加载失败返回false
	 */
	public abstract boolean setDataList(List<DictData> list, Map<String, Object> dataExtParams);

	/**
	 * 取得数据（必要时先加载）交给listener，加载失败时交给null
	 */
	public void tranceData(EditText owner, OnTranceDataListener listener) {
		if (!loaded) {
			// The old entries are cleared so that a reload does not append to them.
			dataList.clear();
			loaded = setDataList(dataList, dataExtParams);
		}
		// The listener is called synchronously and receives the cached list itself, so changes the
		// receiver makes to it change the cache.
		listener.tranceData(loaded ? dataList : null);
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public void setCascade(boolean cascade) {
		this.cascade = cascade;
	}

	public boolean isCascade() {
		return cascade;
	}

	public interface OnTranceDataListener {
		void tranceData(List<DictData> dataList);
	}
}
