/*
 * A text field that cannot be typed into and instead opens a dictionary picker dialog; it shows
 * the chosen entries' details as comma-joined text and keeps their codes apart. Outside code can
 * select entries by code, by detail text or by list index; the adapter's tranceData callback then
 * rebuilds the dialog's selection, stores the code and only then sets the text. One watcher passes
 * text changes to an OnDataChangeListener, and setChildDictView can add another that clears a
 * linked child field. Most selection methods throw until a data adapter has been set.
 */
package cn.com.selmelin.android.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.com.selmelin.android.R;
import cn.com.selmelin.android.util.LogUtils;
import cn.com.selmelin.android.widget.dict.DataAdapter2;
import cn.com.selmelin.android.widget.dict.DictData;
import cn.com.selmelin.android.widget.dict.DictDialog2;
import cn.com.selmelin.android.widget.dict.DictListViewAdapter2;

import java.util.ArrayList;
import java.util.List;

public class DictEditText2 extends EditText implements View.OnTouchListener, View.OnClickListener, View.OnFocusChangeListener {
    private static final String TAG = "DictEditText";
    /**
     * Stays true while the dialog is open, so repeated touches or clicks cannot show it twice; the
     * dismiss listener set up in the constructor clears it.
     */
    protected volatile boolean isClicked = false;
    private int dateDrawbleId;
    /**
     * Comma-joined codes of the current selection, kept separate from the shown text; it starts as
     * "" and setCode(null) can set it to null.
     */
    private String code = "";
    private OnDataChangeListener onDataChangeListener;
    /**
     * Kept so that a later setDataChangeListener call can remove the old watcher before adding a
     * new one.
     */
    private TextWatcher dataChangeWatcher;
    private DictDialog2 dictDialog;

    public DictEditText2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        // The dialog must exist before configAttrs runs, because configAttrs writes the dialog's
        // layout and selection settings straight into its fields.
        this.dictDialog = new DictDialog2(context, this);
        dictDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isClicked = false;
            }
        });
        // configAttrs must come before initView, since initView draws the icon whose id
        // configAttrs reads into dateDrawbleId.
        configAttrs(context, attrs);
        initView(context, attrs);
    }

    public DictEditText2(Context context) {
        this(context, null);
    }

    public DictEditText2(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public void setDataAdapter(DataAdapter2 dataAdapter) {
        this.dictDialog.dataAdapter = dataAdapter;
    }

    public DataAdapter2 getDataAdapter() {
        return dictDialog.dataAdapter;
    }

    public void setDataChangeListener(OnDataChangeListener listener) {
        this.onDataChangeListener = listener;
        // Each call replaces the previous watcher, so the listener hears each change once.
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
                // Saves the text from before the edit, so afterTextChanged can report both the old
                // value and whether the text really changed.
                preStr = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtils.d("afterTextChanged:" + s);
                if (onDataChangeListener != null) {
                    // The code and selection are read when the text changes; the selection methods
                    // set them before calling setText, so the listener sees values that match the
                    // new text.
                    onDataChangeListener.onChange(!preStr.equals(s.toString()), preStr, getText().toString(), getCode(), dictDialog.getSelect());
                }
            }
        });
    }


    /**
     * 设置列表项绘制回调
     */
    public void setOnDictItemDrawListener(DictListViewAdapter2.OnDictItemDrawListener onDictItemDrawListener) {
        this.dictDialog.setOnDictItemDrawListener(onDictItemDrawListener);

    }

    public void setTextWithoutChangeListner(CharSequence text) {
        // The watcher checks the listener field only when it fires, so nulling it around setText
        // hides this change from the listener and then restores it.
        OnDataChangeListener dataChangeListener = onDataChangeListener;
        onDataChangeListener = null;
        setText(text);
        onDataChangeListener = dataChangeListener;
    }

    public String getCode() {
        return code;
    }

    /**
     * 根据显示内容转换为编码
     */
    public void tranceDetail(final String detail) {
        if (dictDialog.dataAdapter == null) {
            throw new RuntimeException("tranceDetail只能在调用setDataAdapter(数据适配器)后调用!");
        }

        // The lookup runs inside the adapter callback. The code, selection and text change only
        // when the adapter delivers its data, not when this method returns.
        dictDialog.dataAdapter.tranceData(DictEditText2.this, new DataAdapter2.OnTranceDataListener() {
            @Override
            public void tranceData(List<DictData> data) {
                String _detail = "";
                String _code = "";
                List<DictData> selectDataList = new ArrayList<>();
                if (data != null) {

                    // Each comma-separated piece takes the first entry whose detail matches it,
                    // and pieces with no match are dropped. For example, "A,X,B" against entries
                    // A(code 1) and B(code 2) gives text "A,B" and code "1,2". Output follows the
                    // order of the pieces.
                    String[] dictSelecteds = detail.split(",");
                    for (int i = 0, len = dictSelecteds.length; i < len; i++) {
                        for (DictData o : data) {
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
                // When data is null, the empty code, empty selection and empty text clear the
                // field. The code is stored before setText so the change listener reads the new
                // code.
                setCodeWithoutTrance(_code);
                dictDialog.setSelect(selectDataList);
                DictEditText2.this.setText(_detail);


            }
        });
    }


    /**
     * 设置选择的下标选项,如果请求后台正在加载是异步的,值将等待之后设定
     */
    public void setCodeByIndex(final int index) {
        if (dictDialog.dataAdapter == null) {
            throw new RuntimeException("setCode只能在调用setDataAdapter(数据适配器)后调用!");
        }


        dictDialog.dataAdapter.tranceData(DictEditText2.this, new DataAdapter2.OnTranceDataListener() {
            @Override
            public void tranceData(List<DictData> data) {
                String _detail = "";
                String _code = "";
                List<DictData> selectDataList = new ArrayList<>();
                // If data is null or index is not below its size, the selection, code and text are
                // all cleared rather than left as they were.
                if (data != null && data.size() > index) {
                    selectDataList.add(data.get(index));
                    _detail = data.get(index).getDetail();
                    _code = data.get(index).getCode();
                }
                dictDialog.setSelect(selectDataList);
                setCodeWithoutTrance(_code);
                DictEditText2.this.setText(_detail);
            }
        });


    }

    /**
     * 设置选择选项,如果请求后台正在加载是异步的,值将等待之后设定
     */
    public void setCode(final String code) {
        if (dictDialog.dataAdapter == null) {
            throw new RuntimeException("setCode只能在调用setDataAdapter(数据适配器)后调用!");
        }

        // The requested code is stored at once, so getCode returns it even before the adapter
        // callback runs. A null code is stored as it is and no lookup happens.
        setCodeWithoutTrance(code);

        if (code != null) {
            dictDialog.dataAdapter.tranceData(DictEditText2.this, new DataAdapter2.OnTranceDataListener() {
                @Override
                public void tranceData(List<DictData> data) {
                    String _detail = "";
                    String _code = "";
                    List<DictData> selectDataList = new ArrayList<>();
                    if (data != null) {
                        // Codes are matched the same way tranceDetail matches details, so unknown
                        // codes are dropped; "3,9" with only code 3 present leaves the code as
                        // "3".
                        String[] dictSelecteds = code.split(",");
                        for (int i = 0, len = dictSelecteds.length; i < len; i++) {
                            for (DictData o : data) {
                                if (o.getCode().equals(dictSelecteds[i])) {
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
                    dictDialog.setSelect(selectDataList);
                    // This replaces the code stored earlier with the matched codes only.
                    setCodeWithoutTrance(_code);
                    DictEditText2.this.setText(_detail);
                }
            });

        }


    }

    /**
     * 设置Code不触发转译
     */
    public void setCodeWithoutTrance(String code) {
        this.code = code;
    }

    /**
     * 清除选中的项
     */
    public void clearSelect() {
        dictDialog.setSelect(new ArrayList<DictData>());

        // The code is cleared before the text so that a change listener never sees the old code
        // with empty text.
        setCodeWithoutTrance("");
        DictEditText2.this.setText("");
    }


    /**
     * 用于联动处理,设置关联的EditText
     */
    public void setChildDictView(final DictEditText2 dictEditText) {
        if (dictDialog.dataAdapter == null) {
            throw new RuntimeException("setChildDictView只能在调用setDataAdapter(数据适配器)后调用!");
        }
        if (dictEditText == null) {
            throw new RuntimeException("dictEditText 不能空对象");
        }


        // setCascade throws if the child has no adapter, so that check runs before the watcher
        // below is added.
        dictEditText.setCascade(true);
        // Each call adds a new watcher to this field; unlike setDataChangeListener, no earlier
        // watcher is removed.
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
                // The child is reset only when the text really differs, so setting the same text
                // again keeps the child's loaded data and selection.
                if (!s.toString().equals(preStr)) {
                    //将关联的dict重新加载
                    dictEditText.getDataAdapter().setLoaded(false);
                    dictEditText.clearSelect();
                }
            }
        });
    }

    /**
     * 设置是否级联
     */
    private void setCascade(boolean cascade) {
        if (dictDialog.dataAdapter == null) {
            throw new RuntimeException("setCascade只能在调用setDataAdapter(数据适配器)后调用!");
        }
        dictDialog.dataAdapter.setCascade(cascade);
    }

    /**
     * 当前此dictedittext是否处于级联中
     */
    public boolean isCascade() {
        if (dictDialog.dataAdapter == null) {
            throw new RuntimeException("isCascade只能在调用setDataAdapter(数据适配器)后调用!");
        }
        return dictDialog.dataAdapter.isCascade();
    }

    /**
     * 获取当前选择的项
     */
    public List<DictData> getSelectedList() {
        return dictDialog.getSelect();
    }

    /**
     * 初始化视图
     */
    private void initView(Context context, AttributeSet attrs) {


        // The end-side icon marks the field as a picker; recoveryDefault uses the same id to put
        // it back after an error is cleared.
        this.setCompoundDrawablesWithIntrinsicBounds(0, 0, dateDrawbleId, 0);
        // TYPE_NULL and the key listener below, which handles no keys and reports input type 0,
        // mean text comes only from setText, not from the keyboard.
        this.setInputType(InputType.TYPE_NULL);
        // Focus stays enabled so onFocusChange still fires and can hide the soft keyboard.
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        //转发监听事件
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        super.setKeyListener(new KeyListener() {
            @Override
            public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event) {
                return false;
            }

            @Override
            public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event) {
                return false;
            }

            @Override
            public boolean onKeyOther(View view, Editable text, KeyEvent event) {
                return false;
            }

            @Override
            public void clearMetaKeyState(View view, Editable content, int states) {

            }

            @Override
            public int getInputType() {
                return 0;
            }
        });
    }

    /***
     * 配置属性获取
     */
    private void configAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DictEditText);

        // getIdentifier returns 0 when the app has no drawable named "dict_select", and then the
        // platform's agenda icon is used.
        int dictDId = context.getResources().getIdentifier("dict_select", "drawable", context.getPackageName());
        if (dictDId == 0) {
            dictDId = android.R.drawable.ic_menu_agenda;

        }
        // An icon set in XML overrides the default found above.
        dateDrawbleId = ta.getResourceId(R.styleable.DictEditText_dateDrawbleId, dictDId);
        dictDialog.multiple = ta.getBoolean(R.styleable.DictEditText_multiple, false);
        dictDialog.multipleItemLayout = ta.getResourceId(
                R.styleable.DictEditText_multipleItemLayout,
                R.layout.simple_list_item_checked);
        dictDialog.singleItemLayout = ta.getResourceId(R.styleable.DictEditText_singleItemLayout, R.layout.simple_list_item_1);
        // ta.getText returns null when the attribute is not set, so itemformate may be null.
        dictDialog.itemformate = (String) ta.getText(R.styleable.DictEditText_itemformate);
        dictDialog.textViewId = ta.getResourceId(R.styleable.DictEditText_textViewId, 0);
        // With no attribute set, at most one item may be selected.
        dictDialog.maxselect = ta.getInt(R.styleable.DictEditText_maxselect, 1);
        // The TypedArray is recycled once every attribute has been read; it must not be used after
        // this.
        ta.recycle();

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Only ACTION_UP opens the dialog. Down and move events return false so EditText still
        // handles them, for example to take focus.
        if (!isClicked && event.getAction() == MotionEvent.ACTION_UP) {
            LogUtils.d(this.getWidth() + "|" + event.getX() + "|" + (this.getWidth() - event.getX()));
            isClicked = true;
            Log.d(TAG, "dialog is show");
            dictDialog.show();


            // Returning true consumes the up event that opened the dialog.
            return true;
        }

        return false;
    }


    @Override
    public void onClick(View v) {

        // This uses the same isClicked guard as onTouch, so a click that comes after the touch
        // handler has already opened the dialog does nothing.
        if (!isClicked) {
            isClicked = true;
            Log.d(TAG, "dialog is show");
            dictDialog.show();
        }
    }


    @Override
    public void onFocusChange(View v, boolean isFocus) {

        // The soft keyboard is hidden whenever the field gains focus, because all input comes from
        // the dialog.
        if (isFocus) {
            InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }

    }

    /**
     * 设置错误消息
     */
    @Override
    public void setError(CharSequence error) {
        super.setError(error);
        // When the error is cleared, the picker icon is drawn again in the end slot.
        if (error == null) {
            recoveryDefault();
        }
    }

    @Override
    public void setError(CharSequence error, Drawable icon) {
        super.setError(error, icon);
        if (error == null) {
            recoveryDefault();
        }
    }

    /**
     * This reapplies the same end-side icon that initView set.
     */
    private void recoveryDefault() {
        setCompoundDrawablesWithIntrinsicBounds(0, 0, dateDrawbleId, 0);
    }

    /**
     * 监听数据改变
     */
    public interface OnDataChangeListener {
        /**
         * 值改变时发生
         *
         * @param changed true 改变 false 如果相同则没有
         */
        void onChange(boolean changed, String oldValue, String newValue, String code, List<DictData> selected);
    }


}
