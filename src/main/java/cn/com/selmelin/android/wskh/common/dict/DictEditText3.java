/*
 * Read-only text field that shows dictionary entries chosen in a DictDialog3 and keeps their codes
 * beside the displayed details. The constructor builds the dialog first, reads the XML attributes
 * into it, then sets up the view. Lifting a finger near the right edge opens the dialog, and the
 * isClicked flag, cleared by the dialog's dismiss listener, keeps it from opening twice. setCode,
 * tranceDetail and setCodeByIndex ask the data adapter for entries, then store the code and
 * selection before setting the text, so text watchers read the new values. setChildDictView links
 * this field to a child field, which is cleared whenever this field's text changes.
 */
package cn.com.selmelin.android.wskh.common.dict;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.com.selmelin.android.R;
import cn.com.selmelin.android.util.DensityUtil;
import cn.com.selmelin.android.util.LogUtils;
import cn.com.selmelin.android.widget.dict.DictData;

import java.util.ArrayList;
import java.util.List;

/**
 * 字典选择编辑框,点击右侧区域弹出字典选择对话框<br>
 */
public class DictEditText3 extends EditText implements
        View.OnTouchListener, View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Set when the dialog is shown and reset only in the dialog's dismiss listener; touches and
     * clicks that would open the dialog are ignored while it is true.
     */
    protected volatile boolean isClicked = false;

    private static final String TAG = "DictEditText";
    private DictDialog3 dictDialog;
    /**
     * Drawable resource shown at the right end; resolved by configAttrs and applied by initView
     * and recoveryDefault.
     */
    private int dateDrawbleId;
    /**
     * Comma-separated codes of the current selection; starts empty and becomes null after
     * setCode(null).
     */
    private String code = "";

    public DictEditText3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        // The dialog must exist before configAttrs runs, because configAttrs writes the XML
        // settings straight into it.
        dictDialog = new DictDialog3(context, this);
        dictDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isClicked = false;
            }
        });
        configAttrs(context, attrs);
        // initView runs after configAttrs because it draws the icon id that configAttrs resolves.
        initView(context, attrs);
    }

    public DictEditText3(Context context) {
        this(context, null);
    }

    public DictEditText3(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * The adapter is stored on the dialog; setCode, tranceDetail, setCodeByIndex,
     * setChildDictView, setCascade and isCascade all throw until it is set.
     */
    public void setDataAdapter(DataAdapter3 dataAdapter) {
        dictDialog.dataAdapter = dataAdapter;
    }

    public DataAdapter3 getDataAdapter() {
        return dictDialog.dataAdapter;
    }

    private OnDataChangeListener onDataChangeListener;
    private TextWatcher dataChangeWatcher;

    /**
     * 变化监听,当内容发生变化时,调用此回调函数<br>
     *
     * @param onDataChangeListener
     */
    public void setDataChangeListener(OnDataChangeListener onDataChangeListener) {
        this.onDataChangeListener = onDataChangeListener;
        // Each call replaces the previous watcher, so the listener is notified once per change.
        // flag is true when the text differs from the text before the change.
        this.removeTextChangedListener(dataChangeWatcher);
        this.addTextChangedListener(dataChangeWatcher = new TextWatcher() {
            private String preStr;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.d("onTextChanged:" + s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtils.d("beforeTextChanged:" + s);
                // Snapshot of the text before the edit, compared in afterTextChanged to compute
                // the flag.
                preStr = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtils.d("afterTextChanged:" + s);
                if (DictEditText3.this.onDataChangeListener != null) {
                    // currentText is read from the field, and the code and selection come from
                    // this view and the dialog, so callers that store them before setText report
                    // the new values.
                    DictEditText3.this.onDataChangeListener.onChange(
                            !preStr.equals(s.toString()), preStr,
                            getText().toString(), getCode(),
                            dictDialog.getSelect());
                }
            }
        });
    }

    /**
     * dict item 绘制监听,当dict item绘制时自动调用,可用于自定义dict item
     *
     * @param onDictItemDrawListener
     */
    public void setOnDictItemDrawListener(
            DictListViewAdapter3.OnDictItemDrawListener onDictItemDrawListener) {
        dictDialog.setOnDictItemDrawListener(onDictItemDrawListener);
    }

    /**
     * 可在不触发变化事件下重置文本内容<br>
     *
     * @param text
     */
    public void setTextWithoutChangeListner(CharSequence text) {
        // Only the data-change listener is muted here; watchers added by setChildDictView still
        // run and will clear a linked child when the text changes.
        OnDataChangeListener onDataChangeListener = this.onDataChangeListener;
        this.onDataChangeListener = null;
        this.setText(text);
        this.onDataChangeListener = onDataChangeListener;
    }

    /**
     * 获取编码(code)<br>
     *
     * @return
     */
    public String getCode() {
        return code;
    }

    /**
     * 根据详细(detail)内容翻译出编码并设置选中项,多个用逗号隔开<br>
     *
     * @param detail 详细内容
     */
    public void tranceDetail(final String detail) {
        if (dictDialog.dataAdapter == null) {
            throw new RuntimeException("tranceDetail只能在调用setDataAdapter(数据适配器)后调用!");
        }
        dictDialog.dataAdapter.tranceData(DictEditText3.this, new DataAdapter3.OnTranceDataListener() {

                    @Override
                    public void tranceData(List<DictData> dataList) {
                        String _detail = "";
                        String _code = "";
                        List<DictData> selectDataList = new ArrayList<>();
                        if (dataList != null) {
                            // Each comma-separated part takes the first entry with an equal
                            // detail, and parts with no match are dropped; example: entries A
                            // (code 1) and B (code 2) with detail "B,X,A" give selection [B, A],
                            // code "2,1" and text "B,A". detail must be non-null whenever the
                            // adapter returns data.
                            String[] dictSelecteds = detail.split(",");
                            for (int i = 0, len = dictSelecteds.length; i < len; i++) {

                                for (DictData o : dataList) {
                                    if (o.getDetail().equals(dictSelecteds[i])) {
                                        selectDataList.add(o);
                                        break;
                                    }
                                }
                            }

                            for (int i = 0, length = selectDataList.size(); i < length; i++) {
                                DictData o = selectDataList.get(i);
                                _detail += o.getDetail();
                                _code += o.getCode();

                                if (i < length - 1) {
                                    _detail += ",";
                                    _code += ",";
                                }
                            }
                        }
                        // Code and selection are set before the text so the data-change listener
                        // sees them; when the adapter returns a null list, all three are emptied.
                        setCodeWithoutTrance(_code);
                        dictDialog.setSelect(selectDataList);
                        DictEditText3.this.setText(_detail);
                    }
                });
    }

    public void setCodeByIndex(final int index) {
        if (dictDialog.dataAdapter == null) {
            throw new RuntimeException("setCode只能在调用setDataAdapter(数据适配器)后调用!");
        }
        dictDialog.dataAdapter.tranceData(this,
                new DataAdapter3.OnTranceDataListener() {
                    @Override
                    public void tranceData(List<DictData> dataList) {
                        String _detail = "";
                        String _code = "";
                        List<DictData> selectDataList = new ArrayList<>();
                        // A null list, or an index equal to or past the list size, clears the
                        // code, selection and text instead.
                        if (dataList != null && dataList.size() > index) {
                            selectDataList.add(dataList.get(index));
                            _detail = dataList.get(index).getDetail();
                            _code = dataList.get(index).getCode();
                        }

                        dictDialog.setSelect(selectDataList);
                        setCodeWithoutTrance(_code);
                        setText(_detail);
                    }
                });
    }

    /**
     * 自动填充内容:多个编码用逗号隔开,每个编码以第一个匹配值为准<br>
     *
     * @param code
     */
    public void setCode(final String code) {
        if (dictDialog.dataAdapter == null) {
            throw new RuntimeException("setCode只能在调用setDataAdapter(数据适配器)后调用!");
        }

        // The raw code is stored at once, so getCode returns it before the adapter answers; the
        // callback then replaces it with only the codes that matched.
        setCodeWithoutTrance(code);

        if (code != null) {
            dictDialog.dataAdapter.tranceData(this,
                    new DataAdapter3.OnTranceDataListener() {

                        @Override
                        public void tranceData(List<DictData> dataList) {
                            String _detail = "";
                            String _code = "";
                            List<DictData> selectDataList = new ArrayList<>();
                            if (dataList != null) {
                                // Example: codes "2,9" against entries A (code 1) and B (code 2)
                                // give selection [B], code "2" and text "B".
                                String[] dictSelecteds = code.split(",");
                                for (int i = 0, len = dictSelecteds.length; i < len; i++) {

                                    for (DictData o : dataList) {
                                        if (o.getCode().equals(dictSelecteds[i])) {
                                            selectDataList.add(o);
                                            break;
                                        }
                                    }
                                }
                                for (int i = 0, length = selectDataList
                                        .size(); i < length; i++) {
                                    DictData o = selectDataList.get(i);
                                    _detail += o.getDetail();
                                    _code += o.getCode();

                                    if (i < length - 1) {
                                        _detail += ",";
                                        _code += ",";
                                    }
                                }
                            }
                            dictDialog.setSelect(selectDataList);
                            setCodeWithoutTrance(_code);
                            setText(_detail);
                        }
                    });
        }
    }

    /**
     * 无翻译直接设置编码值<br>
     *
     * @param code
     */
    public void setCodeWithoutTrance(String code) {
        this.code = code;
    }

    /**
     * 清空选中内容<br>
     */
    public void clearSelect() {
        // Selection and code are emptied before the text, so the data-change listener reports an
        // empty list and an empty code.
        dictDialog.setSelect(new ArrayList<DictData>());
        setCodeWithoutTrance("");
        setText("");
    }

    /**
     * 联动<br>
     * 绑定后,该字典编辑框与后面的字典编辑框绑定在一起<br>
     * 该值发生变化后会清空后面字典编辑框的选中内容并使其重新加载数据
     *
     * @param dictEditText 子字典编辑框
     */
    public void setChildDictView(final DictEditText3 dictEditText) {
        if (dictDialog.dataAdapter == null) {
            throw new RuntimeException("setChildDictView只能在调用setDataAdapter(数据适配器)后调用!");
        }
        if (dictEditText == null) {
            throw new RuntimeException("dictEditText 不能空对象");
        }

        // This needs the child's adapter as well, since setCascade throws without one.
        dictEditText.setCascade(true);
        // Each call adds a new watcher and none is removed, so linking several children, or one
        // child twice, adds one watcher per call.
        this.addTextChangedListener(new TextWatcher() {
            private CharSequence preStr;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                preStr = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a real text change resets the child: its adapter is marked not loaded, and
                // its text, code and selection are cleared.
                if (!s.toString().equals(preStr)) {
                    dictEditText.getDataAdapter().setLoaded(false);
                    dictEditText.clearSelect();
                }
            }
        });
    }

    /**
     * 是否是联动控件<br>
     *
     * @param cascade
     */
    private void setCascade(boolean cascade) {
        if (dictDialog.dataAdapter == null) {
            throw new RuntimeException("setCascade只能在调用setDataAdapter(数据适配器)后调用!");
        }
        dictDialog.dataAdapter.setCascade(cascade);
    }

    /**
     * 是否是联动控件<br>
     *
     * @return
     */
    public boolean isCascade() {
        if (dictDialog.dataAdapter == null) {
            throw new RuntimeException("isCascade只能在调用setDataAdapter(数据适配器)后调用!");
        }
        return dictDialog.dataAdapter.isCascade();
    }

    /**
     * 获取选中的内容<br>
     * 此处返回一定为List, 注意区分<br>
     *
     * @return
     */
    public List<DictData> getSelectedList() {
        return dictDialog.getSelect();
    }

    private void initView(Context context, AttributeSet attrs) {
        // Places the dictionary icon on the right, the area where onTouch opens the dialog.
        setCompoundDrawablesWithIntrinsicBounds(0, 0, dateDrawbleId, 0);
        // With TYPE_NULL the field asks for no text input, while staying focusable so that
        // onFocusChange can hide the keyboard.
        setInputType(EditorInfo.TYPE_NULL);// 设置只读
        setFocusable(true);
        setFocusableInTouchMode(true);

        // 只读模式下通过触摸监听弹出对话框
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);

        // Every key method returns false and the input type is 0, so key events make no edits
        // through this listener; the text changes only through setText.
        super.setKeyListener(new KeyListener() {

            @Override
            public int getInputType() {
                return 0;
            }

            @Override
            public boolean onKeyUp(View view, Editable text, int keyCode,
                                   KeyEvent event) {
                return false;
            }

            @Override
            public boolean onKeyOther(View view, Editable text, KeyEvent event) {
                return false;
            }

            @Override
            public boolean onKeyDown(View view, Editable text, int keyCode,
                                     KeyEvent event) {
                return false;
            }

            @Override
            public void clearMetaKeyState(View view, Editable content,
                                          int states) {
            }
        });
    }

    private void configAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.DictEditText);

        // Looks up a drawable named dict_select in the app package; getIdentifier returns 0 when
        // none exists, and then the platform agenda icon is used.
        int dictDId = context.getResources().getIdentifier("dict_select", "drawable", context.getPackageName());
        if (dictDId == 0) {
            dictDId = android.R.drawable.ic_menu_agenda;
        }
        // An icon given in XML at styleable index 5 takes precedence over that default.
        dateDrawbleId = a.getResourceId(5, dictDId);

        // Defaults when the attributes are unset: single choice, the wskh checked and simple item
        // layouts, no item format, text view id 0 and a maximum of one selection.
        dictDialog.multiple = a
                .getBoolean(0, false);
        dictDialog.multipleItemLayout = a.getResourceId(
                2, cn.com.selmelin.android.wskh.R.layout.simple_list_item_checked);
        dictDialog.singleItemLayout = a.getResourceId(
                3, cn.com.selmelin.android.wskh.R.layout.simple_list_item_1);
        dictDialog.itemformate = (String) a
                .getText(6);

        int def = 0;
        dictDialog.textViewId = a.getResourceId(
                4, def);

        dictDialog.maxselect = a.getInt(
                1, 1);
        // Releases the TypedArray; nothing may be read from a after this.
        a.recycle();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Example: at density 2, 100 dp is 200 px, so on a 600 px wide field an up event at x 450
        // (150 px from the edge) opens the dialog, while x 300 does not.
        boolean isHandler = false;
        if (!isClicked) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                LogUtils.d("" + getWidth() + "|" + event.getX() + "|" + (getWidth() - event.getX()));
                // 仅在右侧区域抬起时弹出对话框
                if ((getWidth() - event.getX()) < DensityUtil.dip2px(v.getContext(), 100.0F)) {
                    isClicked = true;
                    Log.d(TAG, "dialog is show");
                    dictDialog.show();
                    // Consuming the up event keeps the field's own touch handling from acting on
                    // it; every other event returns false and passes on.
                    isHandler = true;
                }
            }
        }

        return isHandler;// true 拦截处理 false 把处理传给父级
    }

    @Override
    public void onClick(View v) {
        // Opens the dialog wherever the view is clicked, unlike onTouch, but uses the same
        // isClicked guard.
        if (!isClicked) {
            isClicked = true;
            Log.d(TAG, "dialog is show");
            dictDialog.show();
        }
    }

    @Override
    public void setError(CharSequence error) {
        super.setError(error);
        // Clearing the error puts the dictionary icon back on the right.
        if (error == null) {
            recoveryDefault();
        }
    }

    @Override
    public void setError(CharSequence error, Drawable icon) {
        super.setError(error, icon);
        // Same restore as the single-argument overload when the error is cleared.
        if (error == null) {
            recoveryDefault();
        }
    }

    private void recoveryDefault() {
        // 恢复默认的样式
        setCompoundDrawablesWithIntrinsicBounds(0, 0, dateDrawbleId, 0);
    }

    @Override
    public void onFocusChange(View v, boolean hasfocus) {
        // Hides the soft keyboard each time the field gains focus, since its text comes only from
        // the dialog; a null manager is skipped.
        if (hasfocus) {
            InputMethodManager manager = ((InputMethodManager) this
                    .getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE));
            if (manager != null) {
                manager.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
    }

    /**
     * flag is true when the text differs from before the change; code and selectedList are read
     * from this view and its dialog when the change ends.
     */
    public interface OnDataChangeListener {
        /**
         * @param flag
         * @param preText
         * @param currentText
         * @param code
         * @param selectedList selectedList不为null,未选中时为空数组<br>
         */
        void onChange(boolean flag, String preText, String currentText, String code, List<DictData> selectedList);
    }

}
