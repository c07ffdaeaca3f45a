/*
 * Edit box that takes no keyboard input: a click opens a date picker, and the picked date is
 * written back as text in the pattern (default yyyy-MM-dd, or the pattern attribute if set). The
 * picker opens on the date in the current text when that text parses with the pattern, and on
 * today otherwise.
 */
package cn.com.selmelin.android.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import cn.com.selmelin.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期输入框：点击弹出日期选择，按pattern写入日期
 */
public class DateEditText extends EditText implements View.OnClickListener {
	private String pattern = "yyyy-MM-dd";

	public DateEditText(Context context) {
		this(context, null);
	}

	public DateEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DateEditText);
		// The default is kept unless the XML attribute is present.
		if (a.getString(R.styleable.DateEditText_pattern) != null) {
			pattern = a.getString(R.styleable.DateEditText_pattern);
		}
		a.recycle();
		// Not focusable, so the keyboard never opens and clicks are the only way to enter a date.
		setFocusable(false);
		setOnClickListener(this);
	}

	public String getPattern() {
		return pattern;
	}

	@Override
	public void onClick(View v) {
		// Final so that the listener below formats the result with this same pattern.
		final SimpleDateFormat fmt = new SimpleDateFormat(pattern);
		Calendar c = Calendar.getInstance();
		if (!TextUtils.isEmpty(getText())) {
			try {
				c.setTime(fmt.parse(getText().toString()));
			} catch (ParseException e) {
				// 非日期内容（如“长期”）从今天开始选择
			}
		}
		new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				Calendar picked = Calendar.getInstance();
				// DatePicker months are 0-based, as Calendar.set expects. The time of day stays at
				// the current time, but only the fields in the pattern reach the text.
				picked.set(year, month, day);
				setText(fmt.format(picked.getTime()));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}
}
