/*
 * Dialog listing a DataAdapter2's entries with a text filter. Each onStart asks the adapter for
 * entries and redraws the list, and each filter edit builds a new list adapter over the matching
 * entries; every list adapter shares the one selected set, so ticks survive filtering. In single
 * mode the first tap confirms. In multiple mode taps toggle up to maxselect entries and a button
 * confirms. The clear button confirms with nothing selected. Confirming writes the comma-joined
 * codes through setOwnerCode and the comma-joined details as the owner's text, then dismisses the
 * dialog.
 */
package cn.com.selmelin.android.widget.dict;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.selmelin.android.R;
import cn.com.selmelin.android.view.DictEditText2;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 字典选择对话框：列出适配器的数据，单选时点选即确定，多选时最多选maxselect项后确定；
 * 确定后把编码与内容（逗号分隔）写回所属编辑框。
 */
public class DictDialog2<A extends DataAdapter2> extends Dialog {
	/**
	 * These public settings are read in onStart and showList, so they have to be set before the
	 * dialog is shown.
	 */
	public A dataAdapter;
	public boolean multiple = false;
	/**
	 * The limit applies only in multiple mode.
	 */
	public int maxselect = 1;
	public int multipleItemLayout;
	public int singleItemLayout;
	public int textViewId;
	public String itemformate;

	protected final EditText owner;
	/**
	 * Insertion order is kept, so the codes and details come out in the order they were picked; a
	 * repeated entry is stored once.
	 */
	private final Set<DictData> selected = new LinkedHashSet<DictData>();
	private DictListViewAdapter2.OnDictItemDrawListener onDictItemDrawListener;
	/**
	 * Stays empty when there is no adapter or its load fails, so the list then shows nothing.
	 */
	private List<DictData> allData = new ArrayList<DictData>();
	private ListView listView;
	private EditText filterText;

	public DictDialog2(Context context, EditText owner) {
		super(context, R.style.MyDictDialog);
		this.owner = owner;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.android_dictdialog_content);
		listView = (ListView) findViewById(R.id.widget_dict_list);
		filterText = (EditText) findViewById(R.id.widget_dict_filter_text);
		filterText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The list is rebuilt on every change to the filter text.
				showList(s.toString());
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is taken from the filtered adapter, so positions refer to the shown
				// list and not to allData.
				DictData data = (DictData) parent.getItemAtPosition(position);
				// Single mode replaces any earlier pick and confirms at once.
				if (!multiple) {
					selected.clear();
					selected.add(data);
					confirm();
				} else if (selected.contains(data)) {
					selected.remove(data);
				} else if (selected.size() < maxselect) {
					selected.add(data);
				} else {
					// At the limit, a new pick is refused with a toast, but ticked entries can
					// still be unticked.
					Toast.makeText(getContext(), "最多选择" + maxselect + "项", Toast.LENGTH_SHORT).show();
				}
				((DictListViewAdapter2) parent.getAdapter()).notifyDataSetChanged();
			}
		});
		findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
		findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming with an empty selection sets both the owner's code and its text to
				// "".
				selected.clear();
				confirm();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The confirm button is needed only in multiple mode; single mode confirms on tap.
		findViewById(R.id.btn1).setVisibility(multiple ? View.VISIBLE : View.GONE);
		// Reset before loading, so a failed load shows an empty list instead of the entries from
		// the last showing.
		allData = new ArrayList<DictData>();
		if (dataAdapter != null) {
			// DataAdapter2 calls this listener synchronously, so allData is already set when
			// showList runs below.
			dataAdapter.tranceData(owner, new DataAdapter2.OnTranceDataListener() {
				@Override
				public void tranceData(List<DictData> dataList) {
					if (dataList != null) {
						allData = dataList;
					}
				}
			});
		}
		// Each showing starts with an empty filter.
		filterText.setText("");
		showList("");
	}

	private void showList(String filter) {
		List<DictData> shown = new ArrayList<DictData>();
		for (DictData d : allData) {
			// An entry matches on either field: detail by case-sensitive substring, spell by
			// case-insensitive prefix. For example, filter "bj" matches spell "BeiJing". An empty
			// filter matches every entry.
			if (filter.length() == 0 || (d.getDetail() != null && d.getDetail().contains(filter))
					|| (d.getSpell() != null && d.getSpell().toLowerCase().startsWith(filter.toLowerCase()))) {
				shown.add(d);
			}
		}
		listView.setAdapter(new DictListViewAdapter2(getContext(), shown, selected, multiple ? multipleItemLayout
				: singleItemLayout, textViewId, itemformate, onDictItemDrawListener));
	}

	private void confirm() {
		// The entries come in the order they were picked.
		List<DictData> list = getSelect();
		StringBuilder code = new StringBuilder();
		StringBuilder detail = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			// For example, picks with codes "01" and "02" and details "A" and "B" give "01,02" and
			// "A,B".
			code.append(i > 0 ? "," : "").append(list.get(i).getCode());
			detail.append(i > 0 ? "," : "").append(list.get(i).getDetail());
		}
		setOwnerCode(code.toString());
		owner.setText(detail.toString());
		dismiss();
	}

	/**
	 * 写回所属编辑框的编码
	 */
	protected void setOwnerCode(String code) {
		((DictEditText2) owner).setCodeWithoutTrance(code);
	}

	/**
	 * 选中项，不会为null
	 */
	public List<DictData> getSelect() {
		// Returns a copy, so a caller changing the list does not change the selection.
		return new ArrayList<DictData>(selected);
	}

	public void setSelect(List<DictData> list) {
		// Replaces the whole selection; null clears it.
		selected.clear();
		if (list != null) {
			selected.addAll(list);
		}
	}

	public void setOnDictItemDrawListener(DictListViewAdapter2.OnDictItemDrawListener onDictItemDrawListener) {
		this.onDictItemDrawListener = onDictItemDrawListener;
	}
}
