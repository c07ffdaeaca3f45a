/*
 * Collects a step's document images. There is one row per entry of initData's yxArr, each with a
 * picture, a label and a button, plus an agreement link and checkbox. Tapping a row offers the
 * camera (CameraAgentV3) or the gallery (ImageAgentV2). The chosen agent's result file goes to
 * uploadImage, which shows it locally and hands a compressed copy to WskhYxcjThread. The three row
 * arrays line up by index, and each picture's tag holds the JSON entry that loadStepData,
 * validation and state saving read. ca, ia, tempFile and tempYxlx carry a capture in progress
 * across onSaveInstanceState and onViewStateRestored.
 */
package cn.com.selmelin.android.wskh.module.khlc.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.thread.IHandler;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.tools.thread.OnEditViewListener;
import cn.com.selmelin.android.util.FileUtil;
import cn.com.selmelin.android.util.ImageUtil;
import cn.com.selmelin.android.util.LogUtils;
import cn.com.selmelin.android.view.AsyImageView;
import cn.com.selmelin.android.widget.camera.CameraAgentV3;
import cn.com.selmelin.android.widget.camera.ImageAgentV2;
import cn.com.selmelin.android.widget.dialog.CustomDialog2;
import cn.com.selmelin.android.wskh.R;
import cn.com.selmelin.android.wskh.common.Config;
import cn.com.selmelin.android.wskh.module.khlc.WskhBaseFragment;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhYxcjData;
import cn.com.selmelin.android.wskh.module.khlc.process.WskhYxcjThread;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewWskhYxcjFragment extends WskhBaseFragment{
	
	public NewWskhYxcjFragment() {
		
	}
	
	@InjectView(R.id.cktl)
	private TextView tvCktl;
	@InjectView(R.id.cgxy)
	private TextView tv_cgxy;
	@InjectView(R.id.cb_cgxy)
	private CheckBox cb_cgxy;
	@InjectView(R.id.yxlb)
	LinearLayout llYxlb;
	
	/**
	 * Target file of the capture in progress. Its path is saved so a recreated fragment can hand
	 * the same file back to the agent.
	 */
	private File tempFile;
	private String htxy = "";
	/**
	 * Parallel arrays built in dataInitialize, one slot per yxArr entry; index i in each refers to
	 * the same row. They stay null until dataInitialize runs.
	 */
	LinearLayout[] llYxlbs;
	AsyImageView[] aivYxlbs;
	Button[] btnYxlbs;
	/**
	 * startPhoto and startPhotoSelect each clear the other agent, so at most one of ca and ia is
	 * set. onActivityResult and onSaveInstanceState test ca first.
	 */
	CameraAgentV3 ca;
	ImageAgentV2 ia;
	
	/**
	 * YXLX of the row whose capture was last started. It is reset to 0 in onActivityResult and
	 * saved under the key yxlx.
	 */
	private int  tempYxlx = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		WindowManager mWindowManager = mActivity.getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(outMetrics); //取得窗口属性
		int width2 = outMetrics.widthPixels;
		int height2 = outMetrics.heightPixels;
		// Swaps the values so width2 is always the longer side and height2 the shorter, whatever
		// the orientation.
		if(width2<height2) {//竖屏
			int temp = width2;
			width2 = height2;
			height2 = temp;
		}
		// Example with wf 0.9 on a 1280x800 screen: 0.9*1280*540/856/800 is about 0.908. On
		// 1920x1080 the same formula gives about 1.009, which the next line caps to 1.0.
		hf = wf*width2*540f/856f/height2;
		hf=hf>1.0f?1.0f:hf;
		LogUtils.i("拍照宽高比=>"+wf+":"+hf);
		
		View view = inflater.inflate(R.layout.wskh_yxsc, null,false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initFirstStep();
	}
	
	@Override
	public void dataInitialize(JSONObject initData) {
		// initData must contain szzrsJson and yxArr. optJSONObject and optJSONArray return null
		// for an absent key, and the calls that follow would then throw.
		final JSONObject xyObj = initData.optJSONObject("szzrsJson");
		xyObj.optString("ID");
		tv_cgxy.setText(xyObj.optString("XYBT"));
		tv_cgxy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CustomDialog2 customDialog = new CustomDialog2(mActivity, R.layout.html_layout,new CustomDialog2.DialogCreateListener() {
					
					@Override
					public void onCreate(LinearLayout contentRootView) {
						WebView webView = (WebView) contentRootView.findViewById(R.id.html_view); 
						
						// XYNR is rendered as HTML with a null base URL, so relative links inside
						// it have no site to resolve against.
						webView.loadDataWithBaseURL(null, xyObj.optString("XYNR"), "text/html", "UTF-8", null);
						webView.getSettings().setBuiltInZoomControls(true);// 设置显示缩放按钮   
						webView.getSettings().setSupportZoom(true); // 设置可以支持缩放
					}
				},R.style.zt_dialog);
				customDialog.setSizePercent(Config.dialogWidth,Config.dialogHeight);
				customDialog.setTitleText(xyObj.optString("XYBT"));
				customDialog.show();
			}
		});
		JSONArray yxArr = initData.optJSONArray("yxArr");
		llYxlbs = new LinearLayout[yxArr.length()];
		aivYxlbs = new AsyImageView[yxArr.length()];
		btnYxlbs = new Button[yxArr.length()];
		for(int i=0;i<yxArr.length();i++) {
			// Each row is inflated without a parent and appended to llYxlb at the end of the loop,
			// which keeps yxArr order.
			llYxlbs[i] = (LinearLayout)LayoutInflater.from(mActivity).inflate(R.layout.wskh_khlc_yxcj_item,null);
			//* 左侧图片
			aivYxlbs[i] = llYxlbs[i].findViewById(R.id.pic);
			//* 右边文字
			TextView txtPic = llYxlbs[i].findViewById(R.id.pic_text);
			//* 右边按钮
			btnYxlbs[i] = llYxlbs[i].findViewById(R.id.pic_btn);
			try {
				JSONObject yxJo = yxArr.getJSONObject(i);
				// The entry JSON becomes the picture's tag, and loadStepData may later replace it.
				// Validation, onSaveInstanceState and onViewStateRestored read YXLX, YXLXMC, BX
				// and FILEPATH from whichever tag is current.
				aivYxlbs[i].setTag(yxJo);
				final int yxlx = yxJo.optInt("YXLX");
				final String yxlxmc = yxJo.optString("YXLXMC");
				// Picks the placeholder drawable by name; for example, YXLX 5 looks up idcard_5.
				// getIdentifier returns 0 when no such drawable exists.
				int id = getResources().getIdentifier("idcard_"+yxlx, "drawable", mActivity.getPackageName());
				txtPic.setText("上传"+yxlxmc);
				final AsyImageView aivTemp = aivYxlbs[i];
				final Button btnPic = btnYxlbs[i];
				btnPic.setTag(yxJo);
				aivTemp.setImageResource(id);
				//* 不能加载图片的时候用这个图片
				aivTemp.setUnLoadImage(id);
				//* 左侧图片按钮
				aivTemp.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialog(aivTemp, yxlx, yxlxmc, btnPic);
					}
				});
				//* 图片名称按钮
				btnPic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialog(aivTemp, yxlx, yxlxmc, btnPic);
					}
				});
			} catch (JSONException e) {
				// A malformed entry stops setup with an unchecked exception rather than leaving a
				// half-built row.
				throw new RuntimeException(e);
			}
			llYxlb.addView(llYxlbs[i],llYxlb.getChildCount());
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if(aivYxlbs!=null&&aivYxlbs.length>0) {
			for(int i=0;i<aivYxlbs.length;i++) {
				final AsyImageView asyImage = aivYxlbs[i];
				
				// After its first layout, each picture's one-shot listener fixes its LayoutParams
				// to the measured pixel width and height, so images loaded later keep that size. A
				// new listener is added on every resume, and each removes itself after running
				// once.
				ViewTreeObserver vto2 = asyImage.getViewTreeObserver(); 
			    vto2.addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener() { 
			    	@SuppressWarnings("deprecation") 
			        @Override 
			        public void onGlobalLayout() { 
			        	
			    		int height = asyImage.getHeight();
			    		int width = asyImage.getWidth();
			    		
			    		LinearLayout.LayoutParams imagebtn_params = new LinearLayout.LayoutParams(  
				                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);  
		    			imagebtn_params.height = height;
		    			imagebtn_params.width = width;
				        asyImage.setLayoutParams(imagebtn_params);  
			            asyImage.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
			    	}
			    });
			}
		}
	}
	
	@Override
	public void loadStepData(JSONObject stepData) {
		// YXSTR must be present. For each row, the first YXSTR entry with the same YXLX wins: its
		// image is fetched from mediaDownloadUrl using the entry's FILEPATH, the button switches
		// to the retake label, and that entry replaces the tag. From then on, BX and YXLXMC are
		// read from that entry. Rows with no match keep their original tag.
		JSONArray yxstr = stepData.optJSONArray("YXSTR");
		for(int j=0;j<aivYxlbs.length;j++) {
			AsyImageView aiv = aivYxlbs[j];
			JSONObject tag = (JSONObject)aiv.getTag();
			int yxlx = tag.optInt("YXLX");
			Button btn = btnYxlbs[j];
			for(int i=0;i<yxstr.length();i++){
				try {
					JSONObject jo = yxstr.getJSONObject(i);
					if(jo.optInt("YXLX")==yxlx) {
						btn.setText(R.string.txt_cxpz);
						aiv.loadRemoteImage(WskhYxcjData.mediaDownloadUrl+"?filepath="+jo.optString("FILEPATH"));
						jo.put("FILEPATH", jo.optString("FILEPATH"));
						aiv.setTag(jo);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// The agreement counts as accepted whenever saved step data is loaded.
		cb_cgxy.setChecked(true);
	}
	
	@Override
	public void showed() {
		// canRecovery gates onViewStateRestored, so only the step currently shown restores a
		// capture in progress.
		canRecovery = true;
		super.showed();
	}

	@Override
	public void hided() {
		canRecovery = false;
		super.hided();
	}
	
	@Override
	public boolean validation() {
		boolean tg = true;
		
		//* 验证同意协议
		if(TextUtils.isEmpty(tv_cgxy.getText())) {
			MsgBuilder.sendMsg(mActivity, 5, getString(R.string.xy_error2));
			tg = false;
		}
		else if(!cb_cgxy.isChecked()) {
			MsgBuilder.sendMsg(mActivity, 5, getString(R.string.xy_error)+tv_cgxy.getText());
			tg = false;
		}
		else {
			//* 验证证件照片，验所有收，任何一项没有都不成
			tg = true;
			String errorNote = "";
			for(AsyImageView view:aivYxlbs) {
				JSONObject yxJo = (JSONObject)view.getTag();
				//* 本地有图,必须上传 
				if((yxJo.optInt("BX")==1&&view.getPictureFile()==null)||yxJo.isNull("FILEPATH")) {  
					errorNote+=yxJo.optString("YXLXMC") + getString(R.string.txt_wsc) + "\n";
					tg = false;	
				}
			}
			
			if(!tg) {
				MsgBuilder.sendMsg(mActivity, 5, errorNote);
				tg = false;
			}
		}
		
		return tg;
	}

	@Override
	public boolean dataSave(IHandler uiHandler, InterruptThread thread) {
		return true;
	}
	
	/**
	 * 上传证件图片
	 * @param file  拍照或选择的原图片文件
	 */
	private void uploadImage(File file,final AsyImageView iv,final int yxlx,String yxlxmc,final Button btn) {
		//* 先直接拿手机拍照的图片设置到imageview上，压缩的图片只用来上传。
		iv.loadLocalImage(file);
		
		mActivity.newYx = true;
		btn.setText(R.string.txt_cxpz);
		// The compressed copy goes to the temp folder as compress_ plus the source name, so each
		// UUID-named capture gets its own copy.
		final File compressFile = new File(FileUtil.getTempFolder(),"compress_"+file.getName());
		//* 压缩文件图片先生成文件之后再执行上传
		try {
			// Nothing is compressed or uploaded when the source file is missing, but the local
			// image, the newYx flag and the button text above are still set.
			if(file.exists()) {  
				ImageUtil.compressImageFile(file, compressFile, 800, 600, 80);
				WskhYxcjThread t = new WskhYxcjThread(mActivity);
				t.setShowProgress(true);
				t.setCancelable(false);
				// The listener passed to the thread clears the picture and resets the button to
				// the plain photo label when the thread calls it with a result.
				t.execute("upload",iv,compressFile,mActivity.khlcData.sjh,yxlx,yxlxmc,htxy,new OnEditViewListener<JSONObject>() {
					
					@Override
					public void editView(InterruptThread t, JSONObject result) {
						iv.clearImage();
						if(btn!=null) {
							btn.setText(R.string.txt_pz);
						}
					}
				});
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		
	}
	
	//* 外侧宽高比
	float wf=0.9f;
	float hf=0.8f;
	
	/**
	 * 拍照
	 */
	private void startPhoto(final AsyImageView aivTemp,final int yxlx,final String yxlxmc,final Button btn) {

		try {
			// Clearing ia leaves the camera agent as the only live one. That decides which
			// yxcjType is saved and which agent onActivityResult forwards to.
			ia = null;
			ca = new CameraAgentV3();
			ca.cropCamera(true);

			// Two specific YXLX values switch the camera into its setAsSFZZM or setAsSFZFM mode;
			// other types keep the default.
			if(yxlx==275) {
				ca.setAsSFZZM();
			}
			if(yxlx==276) {
				ca.setAsSFZFM();
			}

			// A fresh UUID-named jpg for each capture keeps attempts from overwriting each other.
			// tempYxlx records which row the capture is for, in case the fragment is recreated
			// before the result arrives.
			tempFile = FileUtil.createNewFile(FileUtil.getTempFolder(), UUID.randomUUID().toString()+".jpg");
			tempYxlx = yxlx;
			ca.startCamera(mActivity,NewWskhYxcjFragment.this,tempFile,new CameraAgentV3.OnCameraCapture() {
				@Override
				public void loadPicture(File file) {
					uploadImage(file, aivTemp, yxlx,yxlxmc, btn);
				}
			});
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 选择照片
	 */
	private void startPhotoSelect(final AsyImageView aivTemp,final int yxlx,final String yxlxmc,final Button btn) {
		try {
			// Works like startPhoto but with the gallery agent; clearing ca makes ia the agent
			// consulted later.
			ca = null;
			ia = new ImageAgentV2();
			
			tempFile = FileUtil.createNewFile(FileUtil.getTempFolder(), UUID.randomUUID().toString()+".jpg");
			tempYxlx = yxlx;
			ia.setConf(1027, 648, 1027, 648);
			ia.startImage(NewWskhYxcjFragment.this,true,tempFile,new ImageAgentV2.OnImageCapture() {
				@Override
				public void loadPicture(File file) {
					uploadImage(file, aivTemp, yxlx,yxlxmc,btn);
				}
			});
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// tempYxlx is cleared before forwarding, since the capture it tracked has returned. File
		// and I/O exceptions from the agents are only printed.
		tempYxlx = 0;
		try {
			if(ca!=null) {
				ca.onActivityResult(requestCode, resultCode, data);
			}
			else if(ia!=null) {
				ia.onActivityResult(requestCode, resultCode, data);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void showDialog(final AsyImageView aivTemp,final int yxlx,final String yxlxmc,final Button btn) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        List<Map<String,Object>> menus = new ArrayList<Map<String,Object>>();
        Map<String,Object> menu = new HashMap<String,Object>();
        menu.put("txt", "拍照");
        menu.put("icon", null);
        menus.add(menu);
        Map<String,Object> menu2 = new HashMap<String,Object>();
        menu2.put("txt", "相册");
        menu2.put("icon", null);
        menus.add(menu2);
        SimpleAdapter adapter = new SimpleAdapter(mActivity, menus, R.layout.menu_item_layout,
                new String[]{"txt","icon"},
                new int[]{R.id.title,R.id.icon});
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Index 0 is the camera entry and any other index is the gallery entry, matching
                // the order of menus.
                if (which==0) {
                	startPhoto(aivTemp,yxlx,yxlxmc, btn);
                } else {
                	startPhotoSelect(aivTemp,yxlx,yxlxmc, btn);
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.getWindow().setLayout(100, 100);
        dialog.show();
	}
	
	@Override
	public void onViewStateRestored(final Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Restores only when there is saved state and this step was visible. aivYxlbs must already
		// be filled by dataInitialize, because the loops below index it.
		if(savedInstanceState!=null&&canRecovery) {
			// Registers this recreated instance with the activity under stepName.
			mActivity.setStepFragment(stepName, this);
			
			if(savedInstanceState.getString("tempFileName")!=null) {
				tempFile = new File(savedInstanceState.getString("tempFileName"));
			}
			
			Button btn = null;
			AsyImageView aivTemp = null;
			String yxlxmc = null;
			
			for(int i=0;i<aivYxlbs.length;i++) {
				AsyImageView aiv = aivYxlbs[i];
				JSONObject tag = (JSONObject)aiv.getTag();
				int yxlx = tag.optInt("YXLX"); 
				// Finds the row whose YXLX equals the saved yxlx. If several rows match, the last
				// one wins; if none match, btn and aivTemp stay null.
				if(yxlx==savedInstanceState.getInt("yxlx")) {
					btn = btnYxlbs[i];
					aivTemp = aiv;
					yxlxmc = tag.optString("YXLXMC");
				}
			}
			
			final Button btnfinal = btn;
			final AsyImageView aivTempfinal = aivTemp;
			final String yxlxmcfinal = yxlxmc;
			
			// yxcjType 1 rebuilds the camera agent and 2 rebuilds the gallery agent, each through
			// recovery with the restored tempFile. When no type was saved, getInt returns 0 and no
			// agent is rebuilt.
			if(savedInstanceState.getInt("yxcjType")==1) {
				ca = new CameraAgentV3();
				ca.cropCamera(true);
				ca.recovery(mActivity, null,this, tempFile, new CameraAgentV3.OnCameraCapture() {
					@Override
					public void loadPicture(File file) {
						uploadImage(file, aivTempfinal, savedInstanceState.getInt("yxlx"),yxlxmcfinal,btnfinal);
					}
				});
			}
			//* 同一时间点只能使用一种方式
			else if(savedInstanceState.getInt("yxcjType")==2) {
				ia = new ImageAgentV2();
				ia.setConf(1027, 648, 1027, 648);
				ia.recovery(mActivity, NewWskhYxcjFragment.this,true, tempFile,new ImageAgentV2.OnImageCapture() {
					@Override
					public void loadPicture(File file) {
						uploadImage(file, aivTempfinal, savedInstanceState.getInt("yxlx"),yxlxmcfinal,btnfinal);
					}
				});
			}
			
			//* 按钮状态恢复
			for(int i=0;i<aivYxlbs.length;i++) {
				JSONObject tag = (JSONObject)aivYxlbs[i].getTag();
				String file = savedInstanceState.getString("yxlx_"+tag.optString("YXLX"));
				if(file!=null) {
					aivYxlbs[i].loadLocalImage(file);
					btnYxlbs[i].setText(R.string.txt_cxpz);
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves which agent was live, the capture target, each row's local picture path keyed by
		// YXLX (YXLX 7 is stored under yxlx_7) and tempYxlx under yxlx.
		if(ca!=null) {
			outState.putInt("yxcjType", 1);
		}
		else if(ia!=null) {
			outState.putInt("yxcjType", 2);
		}
		
		if(tempFile!=null)
			outState.putString("tempFileName", tempFile.getAbsolutePath());
		
		for(int i=0;i<aivYxlbs.length;i++) {
			JSONObject tag = (JSONObject)aivYxlbs[i].getTag();
			if(aivYxlbs[i].getPictureFile()!=null)
				outState.putString("yxlx_"+tag.optString("YXLX"),aivYxlbs[i].getPictureFile().getAbsolutePath());
		}
		
		outState.putInt("yxlx", tempYxlx); //* 上一次的证件类型
	}
}
