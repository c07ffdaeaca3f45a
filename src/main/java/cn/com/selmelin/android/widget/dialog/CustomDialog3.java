/*
 * Shows a dialog built from a frame layout with a title bar, an optional close button and a
 * content area, filled from a layout resource and/or one creation callback that also receives the
 * close view. Settings are kept in Config until the views exist. onCreate builds the frame and
 * content and then sets isCreated. onStart runs initConfig on each show to style the title and
 * background, size the content area relative to the screen, and make the close button always
 * dismiss the dialog. The content callback is the only hook into the close button.
 */
package cn.com.selmelin.android.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.selmelin.android.R;

import java.io.Serializable;

/**
 * 自定义对话框,具有统一的头部(标题、关闭按钮)及内容区,内容区的视图布局完全自定义
 * (注意:对话框框架布局需包含id为widget_customdialog_content、widget_customdialog_title_text、widget_customdialog_close_button的元素)。<br>
 *
 * 定义dialog框架有2种方法：<br>
 * 1、通过setDialogFrame指定dialogFrameId <br>
 * 2、不定义dialogFrameId，使用默认框架 <br>
 * 
 * 有2种使用范式：<br>
 * 1、使用R.layout.xxx作为内容，不设定viewCreateListener[使用如下： dialog = new
 * CustomDialog3(this, R.layout.xxx);] <br>
 * 2、使用viewCreateListener[使用如下： dialog = new CustomDialog3(this, new
 * DialogCreateListener() {} );，并在onCreate中动态创建内容] <br>
 * 
 * 可以通过相关set方法修改属性 <br>
 *
 */
public class CustomDialog3 extends Dialog {

	/**
	 * Used as the unset default for the percent fields. Its negative value fails the (0, 1] range
	 * check, so the frame's own size stays.
	 */
	public static final float WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

	/**
	 * Zero means nothing is inflated and only the callback, if any, provides content.
	 */
	private int viewResourceId;
	private DialogCreateListener viewCreateListener;

	private LinearLayout contentView;
	private RelativeLayout titleContentView;
	private TextView titleView;
	private ImageView titleIconView;
	private View closeView;

	private int titleHeight;
	private int dialogWidth;
	private int dialogHeiht;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Until onCreate sets this, setters only store their values and initConfig changes no views.
	 */
	private boolean isCreated = false;

	private static final String TAG = "CustomDialog";

	private LayoutInflater inflater;

	private Config config;

	protected Context context;

	/**
	 * The inflater and config are ready right after construction, so setters may be called before
	 * the dialog is shown.
	 */
	public CustomDialog3(Context context, int viewResourceId, DialogCreateListener viewCreateListener, int theme) {
		super(context, theme);
		this.context = context;
		this.viewResourceId = viewResourceId;
		this.viewCreateListener = viewCreateListener;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		config = new Config();
	}

	public CustomDialog3(Context context, int viewResourceId, int theme) {
		this(context, viewResourceId, null, theme);
	}

	public CustomDialog3(Context context, int viewResourceId) {
		this(context, viewResourceId, null, 0);
	}

	public CustomDialog3(Context context, DialogCreateListener viewCreateListener) {
		this(context, 0, viewCreateListener, 0);
	}

	public CustomDialog3(Context context, DialogCreateListener viewCreateListener, int theme) {
		this(context, 0, viewCreateListener, theme);
	}

	public CustomDialog3(Context context, int viewResourceId, DialogCreateListener viewCreateListener) {
		this(context, viewResourceId, viewCreateListener, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "CustomDialog.onCreate()");
		super.onCreate(savedInstanceState);
		// Has to precede setContentView, since window features cannot be requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A frame chosen with setDialogFrame after creation has no effect, because only onCreate
		// reads it.
		if (config.dialogFrameId != 0) {
			setContentView(config.dialogFrameId);
		} else {
			setContentView(R.layout.android_customdialog2);
		}
		contentView = (LinearLayout) findViewById(R.id.widget_customdialog_content);
		titleView = (TextView) findViewById(R.id.widget_customdialog_title_text);
		closeView = findViewById(R.id.widget_customdialog_close_button);
		// The title container and icon are optional in a frame.
		titleContentView = (RelativeLayout) findViewById(R.id.widget_customdialog_title);
		titleIconView = (ImageView) findViewById(R.id.widget_customdialog_title_icon);
		// The content area is the one mandatory view. Every other lookup may return null and is
		// checked, or not used, later.
		if (contentView == null) {
			throw new RuntimeException(
					"自定义对话框顶层布局是要包含如下元素Id[widget_customdialog_content|widget_customdialog_title_icon|widget_customdialog_title_text]");
		}
		// Content is added before styling. initConfig runs only from onStart or a setter.
		createContentUI();
		isCreated = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on each show, re-applying styling and re-reading screen size.
		initConfig();
	}

	// 使用setTitleText来设置标题
	@Deprecated
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
	}

	// 使用setTitleText来设置标题
	@Deprecated
	@Override
	public void setTitle(int titleId) {
		super.setTitle(titleId);
	}

	private void initConfig() {
		// Before onCreate the view fields are still null, so nothing is touched.
		if (isCreated) {
			// 点击关闭按钮时关闭对话框(框架可以没有关闭按钮)
			if (closeView != null) closeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			// 标题文本处理
			if (!TextUtils.isEmpty(config.titleText)) {
				titleView.setText(config.titleText);
			}
			// Integer.MAX_VALUE stands for no color chosen, and the frame's text color stays.
			if (config.titleTextColor != Integer.MAX_VALUE) {
				titleView.setTextColor(config.titleTextColor);
			}
			if (titleIconView != null && config.titleIcon != null) {
				titleIconView.setImageDrawable(config.titleIcon);
			}
			// 标题背景同样以背景颜色优先
			if (titleContentView != null && config.titleBgColor != Integer.MAX_VALUE) {
				titleContentView.setBackgroundColor(config.titleBgColor);
			} else if (titleContentView != null && config.titleBgImage != null) {
				titleContentView.setBackgroundDrawable(config.titleBgImage);
			}
			// 如果内容设置了背景颜色与背景图片，以背景颜色优先
			if (config.contentBgColor != Integer.MAX_VALUE) {
				contentView.setBackgroundColor(config.contentBgColor);
			} else if (config.contentBgImage != null) {
				contentView.setBackgroundDrawable(config.contentBgImage);
			}
			// Screen metrics in pixels are read again on every call.
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
			ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
			// Only values in (0, 1] resize. For example, 720 px × 0.5 gives 360 px. Anything else
			// keeps the current width, including a pixel width set by an earlier call.
			if (config.widthPercent <= 1 && config.widthPercent > 0) {
				dialogWidth = (int) (screenWidth * config.widthPercent);
				layoutParams.width = dialogWidth;
			}
			// For example, 1280 px × 1 keeps the full height of 1280 px.
			if (config.heightPercent <= 1 && config.heightPercent > 0) {
				dialogHeiht = (int) (screenHeight * config.heightPercent);
				layoutParams.height = dialogHeiht;
			}
			// 内容区第一个子视图(若有)同步使用内容区的宽高
			View vg = contentView.getChildAt(0);
			// Only child 0 copies the content area's size. Later children are left alone.
			if (vg != null) {
				ViewGroup.LayoutParams vl = vg.getLayoutParams();
				vl.width = layoutParams.width;
				vl.height = layoutParams.height;
			}
		}
	}

	private void createContentUI() {
		// Inflating without a parent drops the root's layout_ attributes. The content area then
		// adds the view with default params.
		if (viewResourceId != 0) {
			Log.d(TAG, "viewResourceId is used");
			contentView.addView(inflater.inflate(viewResourceId, null));
		}
		if (viewCreateListener != null) {
			Log.d(TAG, "viewCreateListener is used");
			// Runs after any inflated layout is added. closeView is null if the frame has no close
			// button.
			viewCreateListener.onCreate(contentView, closeView);
		}
	}

	/**
	 * 设置dialog框架，需在对话框创建前调用
	 * 
	 * @param dialogFrameId
	 *            [注：布局应包含widget_customdialog_content|widget_customdialog_title_text|widget_customdialog_close_button]
	 */
	public void setDialogFrame(int dialogFrameId) {
		// Must be set before the first show, because onCreate is the only reader.
		config.dialogFrameId = dialogFrameId;
	}

	/**
	 * 标题文本
	 * 
	 * @param resourceId
	 */
	public void setTitleText(int resourceId) {
		config.titleText = context.getResources().getString(resourceId);
		initConfig();
	}

	/**
	 * 标题文本
	 * 
	 * @param titleText
	 */
	public void setTitleText(String titleText) {
		config.titleText = titleText;
		initConfig();
	}

	/**
	 * 标题颜色
	 * 
	 * @param colorString
	 */
	public void setTitleTextColor(String colorString) {
		// Color.parseColor throws IllegalArgumentException for a string it does not recognise.
		setTitleTextColor(Color.parseColor(colorString));
		initConfig();
	}

	/**
	 * 标题颜色
	 * 
	 * @param colorId
	 */
	public void setTitleTextColor(int colorId) {
		config.titleTextColor = colorId;
		initConfig();
	}

	/**
	 * 标题图标
	 * 
	 * @param resourceId
	 * 
	 */
	public void setTitleIcon(int resourceId) {
		config.titleIcon = getContext().getResources().getDrawable(resourceId);
		initConfig();
	}

	/**
	 * 标题图片
	 * 
	 * @param bitmap
	 */
	public void setTitleIcon(Bitmap bitmap) {
		config.titleIcon = new BitmapDrawable(getContext().getResources(), bitmap);
		initConfig();
	}

	/**
	 * 标题图片
	 * 
	 * @param drawable
	 */
	public void setTitleIcon(Drawable drawable) {
		config.titleIcon = drawable;
		initConfig();
	}

	/**
	 * 标题背景色
	 * 
	 * @param colorString
	 * 
	 */
	public void setTitleBgColor(String colorString) {
		setTitleBgColor(Color.parseColor(colorString));
		initConfig();
	}

	/**
	 * 标题背景色
	 * 
	 * @param colorId
	 * 
	 */
	public void setTitleBgColor(int colorId) {
		// Dropping the image means the last title background setter called decides the result.
		config.titleBgColor = colorId;
		config.titleBgImage = null;
		initConfig();
	}

	/**
	 * 标题背景图片
	 * 
	 * @param resourceId
	 */
	public void setTitleBgImage(int resourceId) {
		setTitleBgImage(getContext().getResources().getDrawable(resourceId));
		initConfig();
	}

	/**
	 * 标题背景图片
	 * 
	 * @param bitmap
	 */
	public void setTitleBgImage(Bitmap bitmap) {
		setTitleBgImage(new BitmapDrawable(getContext().getResources(), bitmap));
		initConfig();
	}

	/**
	 * 标题背景图片
	 * 
	 * @param drawable
	 */
	public void setTitleBgImage(Drawable drawable) {
		// The color goes back to the unset sentinel, because initConfig applies a color before an
		// image.
		config.titleBgImage = drawable;
		config.titleBgColor = Integer.MAX_VALUE;
		initConfig();
	}

	/**
	 * 内容区背景图片
	 * 
	 * @param resourceId
	 */
	public void setContentBgImage(int resourceId) {
		setContentBgImage(getContext().getResources().getDrawable(resourceId));
		initConfig();
	}

	/**
	 * 内容区背景图片
	 * 
	 * @param bitmap
	 */
	public void setContentBgImage(Bitmap bitmap) {
		setContentBgImage(new BitmapDrawable(getContext().getResources(), bitmap));
		initConfig();
	}

	/**
	 * 内容区背景图片
	 * 
	 * @param drawable
	 */
	public void setContentBgImage(Drawable drawable) {
		config.contentBgImage = drawable;
		config.contentBgColor = Integer.MAX_VALUE;
		initConfig();
	}

	/**
	 * 内容区背景色
	 * 
	 * @param colorString
	 * 
	 */
	public void setContentBgColor(String colorString) {
		setContentBgColor(Color.parseColor(colorString));
		initConfig();
	}

	/**
	 * 内容区背景色
	 * 
	 * @param colorId
	 * 
	 */
	public void setContentBgColor(int colorId) {
		config.contentBgColor = colorId;
		config.contentBgImage = null;
		initConfig();
	}

	/**
	 * 设置对话框宽高占屏幕的比例,范围0~1，在对话框显示时生效
	 * 
	 * @param wp
	 *            dlg占屏幕宽度的比例
	 * @param hp
	 *            dlg占屏幕高度的比例
	 */
	public void setSizePercent(float wp, float hp) {
		// Stored only. The next onStart turns these fractions into pixel sizes.
		config.widthPercent = wp;
		config.heightPercent = hp;
	}

	/**
	 * 设置对话框为全屏显示，在对话框显示时生效
	 */
	public void setFullScreen() {
		// 1 is inside the accepted range, so the content area gets the full screen size in pixels.
		setSizePercent(1, 1);
	}

	/**
	 * 设置对话框为半屏显示，在对话框显示时生效
	 */
	public void setHalfScreen() {
		setSizePercent(0.5f, 0.5f);
	}

	/**
	 * Keeps settings across shows. Integer.MAX_VALUE for colors and null for drawables mean unset.
	 */
	public class Config implements Serializable {
		private static final long serialVersionUID = 1L;
		public String titleText;
		public int titleTextColor = Integer.MAX_VALUE;
		public Drawable titleIcon;
		public int titleBgColor = Integer.MAX_VALUE;
		public Drawable titleBgImage;
		public int contentBgColor = Integer.MAX_VALUE;// Integer.MAX_VALUE表示未设置
		public Drawable contentBgImage;
		public float heightPercent = WRAP_CONTENT;
		public float widthPercent = WRAP_CONTENT;
		public int dialogFrameId = 0;
	}

	/**
	 * The single hook for building content, and the way to reach the close button, whose click
	 * otherwise always dismisses.
	 */
	public interface DialogCreateListener {
		void onCreate(LinearLayout contentView, View closeView);
	}
}
