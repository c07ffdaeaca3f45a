/*
 * Text field that regroups typed characters into blocks of four separated by spaces as the user
 * types, and gives back the text with the spaces stripped. Each constructor attaches a watcher
 * that rewrites the whole text on every change. getTextValue and convent undo the grouping for
 * callers.
 */
package cn.com.selmelin.android.wskh.common.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class CardEditText extends EditText {
	private int separate = 4;
	private static String separateWord=" ";
	/**
	 * 构造器
	 * @param context Context
	 */
	public CardEditText(Context context) {
		super(context);
		this.addTextChangedListener(new CardTextWatcher());
	}

	/**
	 * 构造器
	 * @param context Context
	 * @param attrs AttributeSet
	 */
	public CardEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.addTextChangedListener(new CardTextWatcher());
	}

	/**
	 * 构造器
	 * @param context Context
	 * @param attrs AttributeSet
	 * @param defStyle int
	 */
	public CardEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.addTextChangedListener(new CardTextWatcher());
	}


	@Override
	@Deprecated
	public Editable getText(){
		return super.getText();
	}

	/**
	 * getText still returns the spaced display text; this strips every separator, so "1234 5678"
	 * gives "12345678".
	 */
	public String getTextValue(){
		String value = super.getText().toString();
		return value.replaceAll(separateWord, "");
	}

	public static String convent(Editable text){
		return text.toString().replaceAll(separateWord, "");
	}

	private class CardTextWatcher implements TextWatcher {
		String oldValue="";
		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// setText below fires this callback again with the text just written. Comparing it
			// with oldValue stops that second call from looping.
			if(!oldValue.equals(s.toString())){
				String str = s.toString().replaceAll(separateWord, "");
				StringBuilder sb = new StringBuilder();
				int strlen = str.length();
				int i = 0;
				for(; i + separate<= strlen; i+=separate){
					sb.append(str.substring(i, i+4)).append(separateWord);
				}
				if((strlen-i)<separate){
					sb.append(str.substring(i, strlen));
				}
				// Trim drops the space left after a full last block: "12345678" builds "1234 5678
				// " and ends as "1234 5678", while "123456789" gives "1234 5678 9".
				oldValue = sb.toString().trim();
				CardEditText.this.setText(oldValue);
				// Keeps the cursor after the last character once the text is replaced.
				CardEditText.this.setSelection(oldValue.length());
			}
		}

	}
}
