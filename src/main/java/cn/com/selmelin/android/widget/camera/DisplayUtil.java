/*
 * Returns the display's pixel width and height, as DisplayMetrics reports them, in a Point.
 */
package cn.com.selmelin.android.widget.camera;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class DisplayUtil {

	/**
	 * 屏幕宽高（像素）
	 */
	public static Point getScreenMetrics(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}
}
