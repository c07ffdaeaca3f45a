/*
 * Immutable DictData whose code, detail and spell are fixed at construction and returned
 * unchanged; serialVersionUID is pinned at 1, so serialized forms stay readable while the fields
 * match.
 */
package cn.com.selmelin.android.widget.dict;

public class SimpleDictData extends DictData {
	private static final long serialVersionUID = 1L;

	private final String code;
	private final String detail;
	private final String spell;

	public SimpleDictData(String code, String detail, String spell) {
		this.code = code;
		this.detail = detail;
		this.spell = spell;
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public String getDetail() {
		return detail;
	}

	@Override
	public String getSpell() {
		return spell;
	}
}
