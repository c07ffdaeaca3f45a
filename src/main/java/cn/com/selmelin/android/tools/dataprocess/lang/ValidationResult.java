/*
 * Holds the outcome of a validation: a pass flag, a note, and a map of components that failed.
 * Failed results can be merged into one, with their notes joined line by line.
 */
package cn.com.selmelin.android.tools.dataprocess.lang;

import android.text.TextUtils;

import java.util.Map;

/**
 * 验证结果类
 */
public class ValidationResult {
	
	public boolean success = true; // 是否通过

	public String note; // 备注
	
	/**
	 * 验证过错的组件集合
	 */
	public Map<String, String> entity; 
	
	public ValidationResult() {
	}

	/**
	 * @param success
	 *            是否通过
	 * @param note
	 *            备注
	 */
	public ValidationResult(boolean success, String note) {
		this.success = success;
		this.note = note;
	}
	
	/**
	 * 合并另一个未通过的验证结果，备注按行追加
	 * 
	 * @param vr
	 *            另一个验证结果
	 */
	public void merge(ValidationResult vr) {
		if (!vr.success) {
			// vr.success is false on this path, so success always ends up false.
			this.success = this.success && vr.success;
			if (TextUtils.isEmpty(this.note)) {
				this.note = vr.note;
			} else {
				// If the note already ends with a newline, no second one is added, so "a\n" plus
				// "b" gives "a\nb".
				if (this.note.lastIndexOf("\n") == this.note.length()-1) {
					this.note += vr.note;
				} else {
					this.note += "\n" + vr.note;
				}
			}
		}
	}
}
