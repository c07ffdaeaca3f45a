/*
 * Shows a full-screen picture guide in a ViewFlipper that the user pages through with horizontal
 * flings, while a RadioGroup marks the current page. Touches go through the GestureDetector to
 * onFling, which moves mIndexHelpPic and the flipper together. The button that appears on the last
 * page saves the version name and a guide flag to preferences, then starts KhlcActivity and closes
 * the guide.
 */
package cn.com.selmelin.android.wskh.module;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import cn.com.selmelin.android.chwskh.R;
import cn.com.selmelin.android.util.AnimationsUtil;
import cn.com.selmelin.android.util.LogUtils;
import cn.com.selmelin.android.wskh.module.khlc.KhlcActivity;

public class GuideActivity extends Activity implements GestureDetector.OnGestureListener{
	/**
	 * Index of the page on display. It must match the flipper's current child and picks the
	 * RadioButton to check, so the RadioGroup needs at least as many children as the flipper has
	 * pages.
	 */
	private int mIndexHelpPic = 0;
	RadioGroup rgView;
	Button btn;
	private ViewFlipper flipper;
    private GestureDetector detector;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, because Android rejects
		// feature requests made after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.welcome_glide);
		flipper = (ViewFlipper) findViewById(R.id.viewflipper);
        detector = new GestureDetector(this, this);
        rgView = (RadioGroup) findViewById(R.id.radio_group);

        btn = (Button) findViewById(R.id.btn_ty);
        ((RadioButton) rgView.getChildAt(mIndexHelpPic)).setChecked(true);
        		btn.setOnClickListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View v) {
        				backToMainDesk();
        			}
        		});
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	//e1第一次手指按下的位置，e2最后移动到的位置，velocityX  x方向每秒移动的速度，velocityY y方向每秒移动的速度
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		//e1的x坐标大于e2的x坐标，表示手指向左滑动，则下一张图片
		if(e1.getX() - e2.getX() > 120){
			// A left fling of more than 120 pixels moves the index first and rolls it back if it
			// passes the last page. With four pages, index 3 becomes 4, which equals the child
			// count, so it returns to 3 and nothing moves.
			mIndexHelpPic ++;
            if (mIndexHelpPic == flipper.getChildCount()) {
                mIndexHelpPic--;
            } else {
                // The enter button is shown only on reaching the last page. Backward flings leave
                // its visibility as it is.
                if (mIndexHelpPic == flipper.getChildCount() - 1) {
                    btn.setVisibility(View.VISIBLE);
                } else {
                    btn.setVisibility(View.INVISIBLE);
                }
                flipper.setInAnimation(AnimationUtils.loadAnimation(this,
                        cn.com.selmelin.android.R.anim.slide_left));
                flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
                        android.R.anim.fade_out));
                ((RadioButton) rgView.getChildAt(mIndexHelpPic)).setChecked(true);
                flipper.showNext();
            }
		//e1的x坐标小于e2的x坐标，表示手指向右滑动，则上一张图片
		}else if(e1.getX() - e2.getX() < -120){
			mIndexHelpPic --;
			// At the first page the decrement is undone and the flipper stays put.
			if(mIndexHelpPic < 0){
				mIndexHelpPic = 0;
			}else{
                ((RadioButton) rgView.getChildAt(mIndexHelpPic)).setChecked(true);
				flipper.setInAnimation(AnimationUtils.loadAnimation(this,cn.com.selmelin.android.R.anim.slide_right));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(this,android.R.anim.fade_out));
				flipper.showPrevious();
			}
		}
		// The fling counts as consumed even when the horizontal distance was 120 pixels or less
		// and nothing changed.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {

	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	/**
	 * Stores versionName and isGuide=true in the private "temp" preferences with two synchronous
	 * commits, then opens KhlcActivity. If the package lookup fails, nothing is saved but the
	 * navigation still happens.
	 */
	private void backToMainDesk() {
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			String versionName = pi.versionName;
			// 保存本地版本号
			SharedPreferences sp = getSharedPreferences("temp", MODE_PRIVATE);
			sp.edit().putString("versionName", versionName).commit();
			sp.edit().putBoolean("isGuide", true).commit();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(GuideActivity.this,KhlcActivity.class);
		AnimationsUtil.startAnimActivity(this, intent);
		// Finishing drops the guide from the back stack, so Back from KhlcActivity does not return
		// here.
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super skips Activity's default onKeyDown handling for
		// every key.
		return false;
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogUtils.d(this.getClass().getName() + "-->onTouchEvent");
        // Touches that no child view consumes land here and are fed to the detector, which calls
        // onFling when a swipe ends.
        return detector.onTouchEvent(event);
    }

}
