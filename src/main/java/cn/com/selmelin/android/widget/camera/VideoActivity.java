/*
 * Records video from the device camera into the file named by the intent's EXTRA_OUTPUT Uri, with
 * a live preview on a TextureView. The camera is opened for preview once the texture is available,
 * released before each recording, and reopened by a background MediaPrepareTask. That task sets up
 * a MediaRecorder with the best profile it can get and starts it, while MediaTimeTask shows
 * elapsed time and presses stop after maxTime seconds. Stopping releases recorder and camera and
 * restarts preview, and save returns RESULT_OK. mCamera, mMediaRecorder, cameraId, isRecording and
 * recorded are shared by all these paths.
 */
package cn.com.selmelin.android.widget.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selmelin.android.R;
import cn.com.selmelin.android.util.LogUtils;

import java.io.IOException;
import java.text.DecimalFormat;

public class VideoActivity extends Activity {

	private static final String TAG = "VideoActivity";
	private Camera mCamera;
	private TextureView mPreview;
	private MediaRecorder mMediaRecorder;
	/**
	 * Set true only after MediaRecorder.start succeeds on the background thread and back to false
	 * by the stop path; the timer task polls it to end its loop.
	 */
	private boolean isRecording = false;
	
	private Button captureButton;
	private Button stopButton;
	private Button setButton;
	private Button saveButton;
	private Button changeButton;

	private Button pauseButton;

	/**
	 * Button layouts applied by setButtonStatus: STATUS_START shows capture and switch (and save
	 * if recorded), STATUS_RECORDING shows only stop.
	 */
	private static final int STATUS_START = 1;
	private static final int STATUS_RECORDING = 2;
	private TextView tvTime;
	
	/**
	 * Recording limit in seconds, counted by MediaTimeTask; values from the launching intent
	 * replace it in onCreate.
	 */
	private int maxTime = 60;
	/**
	 * CamcorderProfile quality tried first; prepareVideoRecorder falls back through other
	 * qualities if this one cannot be had for the camera.
	 */
	private int quality = CamcorderProfile.QUALITY_QVGA;
	private int rotationPrepare = 0;//摄像头旋转角度
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The three settings survive recreation under the same key strings VideoAgentV2 uses for
		// its extras, so they are read back here just as onCreate reads them from the intent.
		outState.putInt("VIDEO_maxTime", maxTime);
		outState.putInt("VIDEO_quality", quality);
		outState.putInt("VIDEO_rotation", rotationPrepare);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		maxTime = savedInstanceState.getInt("VIDEO_maxTime");
		quality = savedInstanceState.getInt("VIDEO_quality");
		rotationPrepare = savedInstanceState.getInt("VIDEO_rotation");
	}
	
	Uri destUri;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.android_video);
		
		Bundle bundle = this.getIntent().getExtras();
		// Recording goes to this Uri's path; the caller owns the file and gets only a result code
		// back.
		destUri = bundle.getParcelable(MediaStore.EXTRA_OUTPUT);
		
		mPreview = (TextureView) findViewById(R.id.surface_view);
		captureButton = (Button) findViewById(R.id.button_capture);
		stopButton = (Button) findViewById(R.id.button_stop);
		pauseButton = (Button) findViewById(R.id.button_pause);
		
		setButton = (Button) findViewById(R.id.button_set);
		saveButton = (Button) findViewById(R.id.button_save);
		
		changeButton = (Button) findViewById(R.id.button_change);
		tvTime = (TextView) findViewById(R.id.time);
		
		if(bundle != null){
			// Missing extras read as 0 here and replace the defaults.
			maxTime = bundle.getInt(VideoAgentV2.VIDEO_maxTime);
			quality = bundle.getInt(VideoAgentV2.VIDEO_quality);
			rotationPrepare = bundle.getInt(VideoAgentV2.VIDEO_rotation);
		}
		
		setButtonStatus(STATUS_START);
		
		// cameraId starts at -1, so this first toggle selects the back camera before any camera is
		// opened.
		changeCamera();
		
		// Preview starts only once the texture exists, since setPreviewTexture needs its
		// SurfaceTexture.
		mPreview.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {
				
			}
			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
				
			}
			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				return false;
			}
			
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
				startPreview();
			}
		});
		// Tapping the preview asks the open camera to autofocus.
		mPreview.setOnClickListener(fourceListener);
	}
	
	private void changeCamera(){
		// Toggles between CAMERA_FACING_BACK (0) and CAMERA_FACING_FRONT (1): -1 or front becomes
		// back, anything else becomes front. The new id takes effect the next time initCamera
		// runs.
		if(-1 == cameraId || 1 == cameraId){
			cameraId = CameraInfo.CAMERA_FACING_BACK;
		}else{
			cameraId = CameraInfo.CAMERA_FACING_FRONT;
		}
	}
	
	private void initCamera(){
		// Opens the camera facing cameraId, or the other one if that returns null, then rewrites
		// cameraId to the facing actually opened so CamcorderProfile.get in prepareVideoRecorder
		// queries the right camera.
		if(-1 == cameraId || CameraInfo.CAMERA_FACING_BACK == cameraId){
			mCamera = CameraHelper.getDefaultBackFacingCameraInstance();
			if(null == mCamera){
				mCamera = CameraHelper.getDefaultFrontFacingCameraInstance();
				
				cameraId = CameraInfo.CAMERA_FACING_FRONT;
			}
		}else{
			mCamera = CameraHelper.getDefaultFrontFacingCameraInstance();
			if(null == mCamera){
				mCamera = CameraHelper.getDefaultBackFacingCameraInstance();
				
				cameraId = CameraInfo.CAMERA_FACING_BACK;
			}
		}
	}
	
	private View.OnClickListener fourceListener = new View.OnClickListener() {
		// Set before autoFocus and cleared in its callback, so taps during a running focus are
		// ignored.
		private volatile boolean lock = false;//自动聚焦时不允许再被聚焦
        @Override
        public void onClick(View v) {
        	if(null != mCamera && !lock){
        		lock = true;
        		mCamera.autoFocus(new Camera.AutoFocusCallback() {
        			@Override
        			public void onAutoFocus(boolean success, Camera camera) {
        				lock = false;
        			}
        		});
        	}
        }
    };
	
	public void onCaptureClick(View view){
		if(view.getId() == R.id.button_capture){
			if(!isRecording){
				// The preview camera is released because prepareVideoRecorder opens its own
				// instance on the background thread.
				releaseCamera();
				setButtonStatus(STATUS_RECORDING);
				new MediaPrepareTask().execute(null, null , null);
				new MediaTimeTask().execute(null, null, null);
			}
		}else if(view.getId() == R.id.button_stop){
			if(isRecording){
				// Buttons switch back first; the second setButtonStatus call below repeats this
				// after recorded may have turned false, so save stays hidden for a clip whose stop
				// failed.
				setButtonStatus(STATUS_START);
				
				if(mMediaRecorder != null){
					try {
						// Listeners are cleared before stop. stop can throw when little or no data
						// was recorded; that is logged, the clip counts as not recorded, and
						// cleanup still runs.
						mMediaRecorder.setOnErrorListener(null);
						mMediaRecorder.setOnInfoListener(null);
						mMediaRecorder.setPreviewDisplay(null);
						mMediaRecorder.stop();
					} catch (IllegalStateException e) {
						Log.i("Exception", Log.getStackTraceString(e));
						recorded = false;
					} catch (RuntimeException e) {
						Log.i("Exception", Log.getStackTraceString(e));
						recorded = false;
					} catch (Exception e) {
						Log.i("Exception", Log.getStackTraceString(e));
						recorded = false;
					}
					setButtonStatus(STATUS_START);
				}
				
				// The recorder goes first, since it holds the camera; the camera is then relocked
				// and released, and startPreview opens a fresh instance for preview.
				releaseMediaRecorder();
				
				if (mCamera != null){
					mCamera.lock();
				}
				isRecording = false;
				
				releaseCamera();
				
				startPreview();
			}		
		}else if(view.getId() == R.id.button_save){
			// The clip is already in the output file, so only RESULT_OK is returned; save is
			// visible only after a recording stopped cleanly.
			this.setResult(RESULT_OK);
			this.finish();
		}else if(view.getId() == R.id.button_change){
			// The current camera is released so initCamera inside startPreview can open the other
			// one.
			releaseCamera();
			
			changeCamera();
			
			startPreview();
		}
	}
	/**
	 * True from a successful MediaRecorder.start until a stop fails; it alone decides whether
	 * setButtonStatus shows save.
	 */
	private boolean recorded = false;
	@Override
	protected void onPause() {
		super.onPause();
		// A recording in progress is stopped and finished as the stop button does.
		if (isRecording) {
			onCaptureClick(stopButton);
		}
		releaseMediaRecorder();
		releaseCamera();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The camera released in onPause is opened again while the texture is still there; on
		// the first start, onSurfaceTextureAvailable opens it.
		if (mCamera == null && mPreview.isAvailable()) {
			startPreview();
		}
	}

	private void releaseMediaRecorder(){
		if (mMediaRecorder != null) {
			// reset then release frees the recorder; lock hands the camera back to this activity
			// after prepareVideoRecorder unlocked it. Expects mCamera to be open whenever a
			// recorder exists.
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
			mCamera.lock();
		}
	}

	private void releaseCamera(){
		if (mCamera != null){
			mCamera.release();
			mCamera = null;
		}
	}
	/**
	 * -1 means no camera chosen yet; otherwise a CameraInfo facing constant, used both as the
	 * facing to open and as the id passed to CamcorderProfile.get.
	 */
	int cameraId = -1;
	/**
	 * Runs on MediaPrepareTask's background thread and returns false if binding the texture or
	 * prepare fails, leaving the recorder released.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private boolean prepareVideoRecorder(){
		initCamera();
		
		setRoation();
		
		try {
			mCamera.setPreviewTexture(mPreview.getSurfaceTexture());
		} catch (IOException e){
			Log.e(TAG,"Surface texture is unavailable or unsuitable"+ e.getMessage());
			return false;
		}
		
		
		mMediaRecorder = new MediaRecorder();
		
		try{
			// Profile choice: the requested quality, then QVGA, QCIF, LOW, HIGH, CIF, 720P, 480P
			// and 1080P, keeping the first get that does not throw. If every one throws, profile
			// keeps its earlier value, null on the first run, and setProfile below is skipped.
			profile = CamcorderProfile.get(cameraId, quality);
		}catch(Exception e){
			try{
				profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_QVGA);
			}catch(Exception e1){
				try{
					profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_QCIF);
				}catch(Exception e2){
					try{
						profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_LOW);
					}catch(Exception e3){
						try{
							profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH);
						}catch(Exception e4){
							try{
								profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_CIF);
							}catch(Exception e5){
								try{
									profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_720P);
								}catch(Exception e6){
									try{
										profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_480P);
									}catch(Exception e7){
										try{
											profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_1080P);
										}catch(Exception e8){
											e8.printStackTrace();
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		// MediaRecorder can use the camera only after this process unlocks it; the sources must be
		// set before setProfile, which then applies format, encoders, frame size and rates.
		mCamera.unlock();
		mMediaRecorder.setCamera(mCamera);
		
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		
		if(null != profile){
			mMediaRecorder.setProfile(profile);
			
			// This method runs off the UI thread, so the toast showing the chosen profile is
			// posted to it.
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					String info = "分辨率:" + profile.videoFrameWidth + "X" + profile.videoFrameHeight + "\n" +
								  "帧数:" + profile.videoFrameRate + "\n" +
								  "速率:" + profile.videoBitRate + "\n" +
								  "编码:" + profile.videoCodec + "\n" +
								  "质量:" + profile.quality;
					Toast.makeText(VideoActivity.this, info, Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		// Only the Uri's path is used, so destUri has to be a file Uri.
		mMediaRecorder.setOutputFile(destUri.getPath());
		
		try {
			mMediaRecorder.prepare();
		} catch (IllegalStateException e) {
			Log.d(TAG,"IllegalStateException preparing MediaRecorder: " + e.getMessage());
			releaseMediaRecorder();
			return false;
		}catch (IOException e) {
			Log.d(TAG,"IOException preparing MediaRecorder: " + e.getMessage());
			releaseMediaRecorder();
			return false;
		}catch (Exception e){
			releaseMediaRecorder();
			return false;
		}
		return true;
	}
	CamcorderProfile profile;
	
	/**
	 * Prepares and starts the recorder off the UI thread; on any failure the activity finishes
	 * without setting a result, which the caller sees as RESULT_CANCELED.
	 */
	class MediaPrepareTask extends AsyncTask<Void, Boolean, Boolean>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			if(prepareVideoRecorder()){
				try {
					mMediaRecorder.start();//开始录像
				} catch (RuntimeException e) {
					Log.d(TAG, "RuntimeException starting MediaRecorder: " + e.getMessage());
					releaseMediaRecorder();
					return false;
				}
				// Set only after start succeeds, so a failed start leaves save hidden.
				recorded = true;
				
				isRecording = true;
				return true;
			}else{
				releaseMediaRecorder();
				return false;
			}
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if(!result){
                VideoActivity.this.finish();
            }
		}
		
	}
	
	/**
	 * Status values other than the two constants change nothing.
	 */
	private void setButtonStatus(int status){
		switch(status){
		case STATUS_START:
			captureButton.setVisibility(View.VISIBLE);
			stopButton.setVisibility(View.GONE);
			changeButton.setVisibility(View.VISIBLE);
			if(recorded){
				saveButton.setVisibility(View.VISIBLE);
			}else{
				saveButton.setVisibility(View.GONE);
			}
			break;
		case STATUS_RECORDING:
			captureButton.setVisibility(View.GONE);
			stopButton.setVisibility(View.VISIBLE);
			saveButton.setVisibility(View.GONE);
			changeButton.setVisibility(View.GONE);
			break;
		}
	
	}
	
	/**
	 * Counts whole seconds and shows them as mm:ss, e.g. time 75 gives 01:15. With maxTime 60 the
	 * label reaches 01:00 and the next tick ends the loop; onPostExecute then clicks stop, which
	 * does nothing if recording already ended.
	 */
	class MediaTimeTask extends AsyncTask<Void, Void, Boolean>{
		int time = 0;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			tvTime.setText(new DecimalFormat("00")
							.format(time / 60) 
							+ ":" + new DecimalFormat("00").format(time % 60));
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			while(true){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// Checked after each sleep, so a manual stop ends the loop within about a second.
				if(!isRecording){
					return true;
				}
				
				time++;
				
				if(time > maxTime){
					return true;
				}
				
				publishProgress();
			}
			
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			
			tvTime.setText(new DecimalFormat("00")
							.format(time / 60) 
							+ ":" + new DecimalFormat("00")
										.format(time % 60));
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			stopButton.callOnClick();
		}
		
	}
	
	/**
	 * Opens a camera, applies orientation, binds the TextureView's surface and starts preview; an
	 * IOException from setPreviewTexture is ignored.
	 */
	private void startPreview() {
		initCamera();
		
		setRoation();
		
		try {
			mCamera.setPreviewTexture(mPreview.getSurfaceTexture());
		} catch (IOException e) {
		}
		
		mCamera.startPreview();
	}
	
	/**
	 * rotation is the display rotation, 0 to 3 in quarter turns. Example: rotationPrepare 90 with
	 * ROTATION_90 gives (90 + 270) % 360 = 0. rotationPrepare should be a multiple of 90, since
	 * setDisplayOrientation takes only 0, 90, 180 or 270.
	 */
	private void setRoation() {
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		LogUtils.d("重力感应："+rotation);
		
		// Each branch offsets by the opposite quarter turn: ROTATION_270 with rotationPrepare 90
		// gives (90 + 90) % 360 = 180.
		if(Surface.ROTATION_90 == rotation){
			//屏幕旋转90度
			mCamera.setDisplayOrientation((rotationPrepare + 270) % 360);
		}else if(Surface.ROTATION_180 == rotation){
			mCamera.setDisplayOrientation((rotationPrepare + 180) % 360);
		}else if(Surface.ROTATION_270 == rotation){
			mCamera.setDisplayOrientation((rotationPrepare + 90) % 360);
		}else if(Surface.ROTATION_0 == rotation){
			mCamera.setDisplayOrientation((rotationPrepare + 0) % 360);
		}
	}
}
