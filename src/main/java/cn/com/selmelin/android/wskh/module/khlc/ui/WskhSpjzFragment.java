/*
 * Runs the video witness step of the account opening flow, wiring the step's buttons and video
 * areas to a video chat API whose events come back as messages on a single Handler. The start
 * button checks the network, asks for the media server list and shows a waiting image, and the
 * list-found event runs a background thread whose callback builds a parameter string and starts
 * the agent call. Later events drive the queue tip, the video surface layout, and the pass or fail
 * result that fills khsp, userid and sptg. Every teardown path (stop button, failures, hiding,
 * onStop) goes through videoStopListener, which shares the isAddVideo and stopTip flags with the
 * handler.
 */
package cn.com.selmelin.android.wskh.module.khlc.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.selmelin.android.app.InjectApplication;
import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.chwskh.R;
import cn.com.selmelin.android.tools.thread.IHandler;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.util.LogUtils;
import cn.com.selmelin.android.util.NetworkUtil;
import cn.com.selmelin.android.wskh.common.AndroidSecurity;
import cn.com.selmelin.android.wskh.common.Config;
import cn.com.selmelin.android.wskh.module.khlc.WskhBaseFragment;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhStepData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhZssqData;
import cn.com.selmelin.android.wskh.module.khlc.process.WskhSpjzThread;

import com.evvirio.vchat.api.AxIMAndroidAPI;
import com.evvirio.vchat.api.MessageNotifyCotroller;
import com.evvirio.vchat.bean.AgentAudioServerBean;
import com.google.gson.Gson;

import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class WskhSpjzFragment extends WskhBaseFragment {
	/**
	 * Defaults here are replaced by dataInitialize from the step's system parameters.
	 */
	private int videoPort = 5222;
	private String video_group = "openaccount_1@workgroup.apex";//视频分组
	private String video_cunstomer = "移动终端网上开户";
	private String video_fxckh_url = "";//非现场开户
	private String yyb = "";
	private String UUID;
	private List<String> videoServerNames;

	private MessageNotifyCotroller messageController;
	private AxIMAndroidAPI aximApi = null;
	private String videoIp = "203.0.113.10";
	private String videoServerName = "";
	@InjectView(R.id.sperror) TextView sperror; //视频见证异常说明
	@InjectView(R.id.spjztopxx) TextView spjztopxx; //见证提醒
	@InjectView(R.id.spjzlxxx) LinearLayout spjzlxxx;
	@InjectView(R.id.spjd) TextView tvSpjd;
	@InjectView(R.id.spjz_ts) TextView tvSpjdTs;
	@InjectView(R.id.videostart_btn) Button btnstart_video; // 开始见证
	@InjectView(R.id.videostop_btn) Button btnstop_video; // 停止见证
	@InjectView(R.id.qhsp_btn) Button btnQhsp; // 切换视频
	@InjectView(R.id.btnLayout) LinearLayout btnLayout; // 按钮组容器
	@InjectView(R.id.remote_video) LinearLayout ll_remote_video; // 见证人视频显示区域
	@InjectView(R.id.video) LinearLayout ll_video; // 执行人视频显示区域
	/**
	 * Set once onResume has computed the two video sizes, so later resumes do not reset a layout
	 * the user swapped.
	 */
	boolean setSize = false;
	boolean getVideoList = false;
	private WskhSpjzThread thread;
	private Handler handler_;

	/**
	 * Both sizes are derived from the screen width in onResume and reused by the swap button.
	 */
	private int smallSizeW, smallSizeH; //小视频宽高
	private int bigSizeW, bigSizeH; //大视频宽高

	/**
	 * Guards against stacking placeholder images: videoStopListener adds one only while this is
	 * false and then sets it true, and the handler clears it on failure and disconnect events.
	 */
	private  boolean isAddVideo = true;
	
	AndroidSecurity androidSecurity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wskh_khlc_spjz_fragment, null, false);
	}

	/**
	 * initSpjz must run before initVideoService, because the message controller is built with
	 * handler_, which would still be null otherwise.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		androidSecurity = AndroidSecurity.getInstance(mActivity);
		initSpjz();
		if (aximApi == null){
			initVideoService();
		}
	}
	/**
	 * Creates the API object and routes its events through handler_; videoStartListener calls this
	 * lazily if aximApi is still null.
	 */
	private void initVideoService(){
		messageController = new MessageNotifyCotroller(handler_);
		aximApi = new AxIMAndroidAPI(mActivity.getApplicationContext());
		aximApi.RegisterMessageListener(messageController);
	}

	/**
	 * The step counts as done only when both the room id and the witness id are non-empty and the
	 * result flag is true, which are the three values the result message sets.
	 */
	@Override
	public boolean validation() {
		return !(TextUtils.isEmpty(mActivity.khlcData.khsp) || TextUtils.isEmpty(mActivity.khlcData.userid)) && mActivity.khlcData.sptg;
	}

	/**
	 * Saves the step data, then, when Config.isCert is set, queries the certificate and may
	 * request one, storing the returned ID and type in preferences and Config; returns false with
	 * message 5 on a failed save or any non-JSON exception.
	 */
	@Override
	public boolean dataSave(final IHandler uiHandler, InterruptThread thread) {
		JSONObject formJson = new JSONObject();
		try {
			formJson.put("KHSP", mActivity.khlcData.khsp);
			formJson.put("JZR", mActivity.khlcData.userid);
			// In debug mode fixed values overwrite what the video step produced.
			if(Config.debug) {
				formJson.put("KHSP", "201404111023002");
				formJson.put("JZR", "00000288");
			}
			JSONObject jo = WskhStepData.saveStepData(stepName, formJson, mActivity.khlcData.sjh);
			if (!jo.optBoolean("success")) {
				MsgBuilder.sendMsg(uiHandler, 5, jo.optString("note"));
				return false;
			} else {
				// The saved form is wrapped under the step name before being handed to the
				// activity, and the step indicator is refreshed on the UI thread through
				// uiHandler.
				JSONObject bzhcData = new JSONObject();
				bzhcData.put(stepName, formJson);
				mActivity.setStepData(bzhcData);
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						mActivity.updateCurrentStep();
					}
				});
				// jo is reassigned only when a certificate is requested; otherwise the ID and
				// zssqLx stored below come from the save result itself.
				if(Config.isCert){
					thread.updateProgress("查询证书...");
					JSONObject result = WskhZssqData.queryCert(mActivity.khlcData.sjh); 
					if (result.optBoolean("success")) {
						if (result.optJSONObject("certJson") != null) {
							JSONObject certJson = result.getJSONObject("certJson");
							// With this flag set the method returns before any preference is
							// written.
							if(Config.enbaleTwzs){
								return true;
							}
							int STATUS = certJson.optInt("STATUS");
							// A non-null id means the certificate is held on this device, so DN
							// and SN are kept; otherwise they are cleared.
							String id = androidSecurity.getCertId(certJson.optString("SN"));
							
							if (id!=null) {//是本设备的证书
								mActivity.khlcData.DN = certJson.optString("DN");
								mActivity.khlcData.SN = certJson.optString("SN");
							}else{//本地没有，所以清掉DN和SN
								mActivity.khlcData.DN = null;
								mActivity.khlcData.SN = null;
							}
							// A request is made for STATUS 3 or 4, or for STATUS 2 when the
							// certificate is not on this device; a STATUS 2 certificate held
							// locally, or any other status, keeps the existing one.
							if(STATUS == 3 || STATUS == 4 ||(id==null &&  (STATUS == 2))){
								thread.updateProgress("更新证书...");
								//更新证书
								jo = WskhZssqData.requestCert(mActivity.khlcData.sjh);
							}
						}
					}else {
						// A failed query is handled as having no certificate: the local DN and SN
						// are cleared and a new one is requested.
						mActivity.khlcData.DN = null;
						mActivity.khlcData.SN = null;
						thread.updateProgress("申请证书...");
						//申请证书
						jo = WskhZssqData.requestCert(mActivity.khlcData.sjh);
					} 
					// If a certificate was found but no request was needed, jo still holds the
					// save result, so these values are read from it.
					SharedPreferences sp  = PreferenceManager.getDefaultSharedPreferences(InjectApplication.getApplication());
					sp.edit().putString("BDID", jo.optString("ID")).commit();
					Config.bdid = jo.optString("ID");
					Config.zssqLx = jo.optString("zssqLx", "");
					sp.edit().putString("zssqLx", Config.zssqLx).commit();
				}
				return true;
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		} catch (Exception e) {
			MsgBuilder.sendMsg(uiHandler, 5, e.getMessage());
			return false;
		}
	}

	/**
	 * systemParam must be present, as its fields are read without a null check.
	 */
	@Override
	public void dataInitialize(JSONObject initData) {
		JSONObject spjzParams = initData.optJSONObject("systemParam");
		videoIp = spjzParams.optString("COWORK_CC_SERVER");
		videoPort = spjzParams.optInt("COWORK_CC_PORT");
		video_group = spjzParams.optString("COWORK_CC_WORKGROUP");
		// The customer label sent to the video service is built from the phone number, for example
		// "android-" followed by sjh.
		video_cunstomer = "android-"+mActivity.khlcData.sjh;
		video_fxckh_url = spjzParams.optString("COWORK_CC_WSKH_URL");
		yyb = spjzParams.optString("YYB");
	}

	@Override
	public void loadStepData(JSONObject stepData) {
	}
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * On the first resume the local view is made large and the remote one small; for a screen 1080
	 * pixels wide small is 270 by 201 (270/4 = 67 in integer math, times 3) and big is 1074 by
	 * 1432 (1074 / 0.75).
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!setSize) {
			DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
			smallSizeW = dm.widthPixels / 4;
			smallSizeH = (smallSizeW / 4) * 3;
			bigSizeW = dm.widthPixels - 6;
			LogUtils.d("======" + bigSizeW);
			bigSizeH = (int) ((bigSizeW / 0.75));
			changeVideo(bigSizeW, bigSizeH, smallSizeW,smallSizeH);
			setSize = true;
		}

		// The delayed scroll runs after layout has settled, so the scroll view reaches the bottom
		// where the buttons sit.
		tvSpjd.postDelayed(new Runnable() {
			@Override
			public void run() {
				DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
				mActivity.findViewById(R.id.scrollView).scrollTo(bigSizeW,dm.heightPixels);
			}
		},1000);
	}

	/**
	 * Builds the event handler, attaches the three button listeners and puts the buttons into
	 * their idle state.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("HandlerLeak")
	private void initSpjz() {
		// Event codes arrive from the message controller; each case updates flags and views and
		// may set msgText, which is shown in tvSpjd after the switch.
		handler_ = new Handler() {

			private void scollTo(String type) {
				DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
				if ("top".equals(type)) {
					mActivity.findViewById(R.id.scrollView).scrollTo(0, 0);
				}
				if ("bottom".equals(type))
					mActivity.findViewById(R.id.scrollView).scrollTo(bigSizeW,dm.heightPixels);
			}

			@Override
			public void handleMessage(Message msg) {
				// msg.obj is wrapped as the "obj" field of a new JSONObject; the parsing cases
				// rely on this by serialising it with Gson and reading nameValuePairs then obj
				// back as a JSON string.
				String msgText = null;
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("obj", msg.obj);
					msg.obj = jsonObject;
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				switch (msg.what) {
				case 1006:// 视频见证服务开始
					// Setting stopTip ends any running queue tip loop once the call is live.
					stopTip = true;
					isAddVideo = false;
					LogUtils.d("视频见证服务开始9"+msg.obj.toString());
					msgText = "视频接通成功,请不要随意挂断或切换其他界面";
					break;
				case 1002:
					LogUtils.d("登录失败4");
					msgText = "登录失败";
					isAddVideo = false;
					videoStopListener.onClick(null);
					scollTo("bottom");
					break;
				case 1001:
					LogUtils.d("登录成功3");
					msgText = "登录成功";
					// Clears any result flag from an earlier call so the end event can show its
					// message again.
					isResult = false;
					break;
				case 1012:
					LogUtils.d("视频服务器搜索成功,等待接通视频11");
					msgText = "视频服务器搜索成功,等待接通视频";
					// The start button is hidden before startAgent launches the background thread
					// that starts the call.
					videoStopStatus();
					startAgent();
					break;
				case 1003:
				case 1005:
					LogUtils.d("当前无坐席7");
					msgText = "无见证人员等待视频,请稍后发起视频";
					isAddVideo = false;
					if(sperror != null ){
						sperror.setText(msgText);
						sperror.setVisibility(View.VISIBLE);
					}
					// Shows the no-agent text in sperror, then tears down; isAddVideo was cleared
					// just above so the placeholder image is added back.
					videoStopListener.onClick(null);
					scollTo("bottom");
					break;
				case 1004:
					LogUtils.d("加入队列成功8");
					// waitNum is taken from the otherMsg object inside the parsed payload; a parse
					// failure stops the video and returns before any text is shown.
					Integer num;
					try {
						String objstr = new Gson().toJson(msg.obj);
						JSONObject object = new JSONObject(objstr);
						String otherMsg = (String) object.optJSONObject("nameValuePairs").get("obj");
						JSONObject otherObj = new JSONObject(otherMsg);
						JSONObject otherMsgObj = otherObj.optJSONObject("otherMsg");
						otherObj.optString("message");
						num = otherMsgObj.optInt("waitNum");
					} catch (JSONException e1) {
						e1.printStackTrace();
						LogUtils.d("加入队列解析数据异常");
						videoStopListener.onClick(null);
						return;
					}
					msgText = "请稍等，前面还有" + num + "人在等待视频";
					// A copy is taken for the tip thread, which keeps appending dots to this base
					// text.
					final String copyStr = String.copyValueOf(msgText.toCharArray());
					stopTip = false;
					// Only one tip thread is kept; an older live one is interrupted, which ends
					// its loop through InterruptedException.
					if(tipUpdateThread != null && tipUpdateThread.isAlive()){
						tipUpdateThread.interrupt();
					}
					 // Every second the thread appends ".", ".." or "..." to the wait text on the
					 // UI thread, cycling with i, and exits once stopTip is set.
					 tipUpdateThread = new Thread(new Runnable() {
						int i = 0;
						String[] tips = new String[]{".","..","..."};
						@Override
						public void run() {
							String tip = copyStr;
							try {
								while (true) {
									Thread.sleep(1000);
									LogUtils.d("视频提示循环...."+tip);
									if (stopTip)
										break;
									mActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// stopTip is checked again on the UI thread because
											// the call may have connected between the sleep and
											// this run.
											if (!stopTip) {
												tvSpjd.setText(copyStr + tips[i % 3]);
											}
										}
									});
									// Keeps i in 0 to 2 so tips[i % 3] cycles through the three
									// dot strings.
									i = ++i%3;
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					});
					 tipUpdateThread .start();
					break;
				case 1007:// 视频见证结束
					LogUtils.d("视频见证结束5");
					videoStopListener.onClick(null);
					msgText = null;
					// The server's end message is shown only when no result message (which sets
					// isResult) came first, so a finished witness does not also raise an end
					// notice.
					if (msg.obj != null && !isResult) {
						LogUtils.d(msg.obj.toString());
						scollTo("bottom");
						try {
							JSONObject msgObject = new JSONObject(
									new Gson().toJson(msg.obj));
							String otherMsg = (String) msgObject.optJSONObject(
									"nameValuePairs").get("obj");
							JSONObject otherObj = new JSONObject(otherMsg);
							LogUtils.d(otherObj.toString());
							MsgBuilder.sendMsg(mActivity, 5, otherObj.optString("message"));
						} catch (JSONException e1) {
							e1.printStackTrace();
							MsgBuilder.sendMsg(mActivity, 5, "解析视频数据失败");
						}
					}
					isResult = false;
					scollTo("bottom");
					break;
				case 1008:
					// Marks that a result arrived, which silences the end event's message; the
					// flag is reset when that end event is handled.
					isResult = true;
					try {
						JSONObject object = new JSONObject(
								new Gson().toJson(msg.obj));
						LogUtils.d("结果====="+object.toString());
						String otherMsg = (String) object.optJSONObject(
								"nameValuePairs").get("obj");
						JSONObject otherObj = new JSONObject(otherMsg);
						JSONObject otherObjMsg = otherObj.optJSONObject("otherMsg");
						String jzrid = otherObjMsg.optString("agentId");
						String roomid = otherObjMsg.optString("roomId"); 
						String reason = otherObjMsg.optString("reason");
						// These three fields are what validation checks, so a pass here lets the
						// step validate and nextStep proceed.
						mActivity.khlcData.khsp = roomid;
						mActivity.khlcData.userid = jzrid;
						mActivity.khlcData.sptg = otherObjMsg.optBoolean("pass");

						String notes = "视频见证未通过," + reason;
						JSONObject spjzls = new JSONObject();
						spjzls.put("spfjh", roomid);
						spjzls.put("kssj", startSpjzsj);
						spjzls.put("jzrUserid", jzrid);
						spjzls.put("jzjg", "0");
						if (mActivity.khlcData.sptg) {
							notes = "视频认证通过";
							spjzls.put("jzjg", "1");
						}
						spjzls.put("jzjgsm", notes);
						LogUtils.d("视频见证结果:"+mActivity.khlcData.sptg);
						// On a pass the flow advances at once; on a fail the reason from otherMsg
						// is shown and the buttons come back below.
						if (mActivity.khlcData.sptg) {
							mActivity.nextStep(null);
						}else {
							MsgBuilder.sendMsg(mActivity, 5, "视频见证未通过[原因:"+reason+"]");
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
						MsgBuilder.sendMsg(mActivity, 5, "视频见证解析返回数据异常");
					}
					videoStopListener.onClick(null);
					msgText = null;
					btnLayout.setVisibility(View.VISIBLE);
					scollTo("bottom");
					break;
				case 1010:
					scollTo("top");
					LogUtils.d("视频连接完成10"+msg.obj.toString());
					stopTip = true;
					// Once connected the API is given both containers for the local and remote
					// video, and the buttons are hidden for the length of the call.
					aximApi.setLlLocalSurface(ll_video);
					aximApi.setLlRemoteSurface(ll_remote_video);
					btnLayout.setVisibility(View.GONE);
					break;
				case 1015:
					LogUtils.d("连接关闭2");
					isAddVideo = false;
					videoStopListener.onClick(null);
					break;
				case 1016:
					LogUtils.d("请求终止视频1");
					isAddVideo = false;
					videoStopListener.onClick(null);
					break;
				}
				LogUtils.d("开始显示消息");
				if (msgText != null){
					LogUtils.d("消息内容："+msgText);
					tvSpjd.setText(msgText);
				}
				LogUtils.d("结束显示消息");
			}
		};

		// Swaps the two video sizes; the local view's measured width decides which one is
		// currently small.
		btnQhsp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ll_video.getMeasuredWidth() == smallSizeW)
					changeVideo(bigSizeW, bigSizeH,smallSizeW,smallSizeH);
				else
					changeVideo(smallSizeW, smallSizeH,bigSizeW, bigSizeH);
			}
		});
		btnstart_video.setOnClickListener(videoStartListener); // 开始见证
		btnstop_video.setOnClickListener(videoStopListener); // 结束见证
		videoStartStatus();
	}

	/**
	 * Only layout params are changed, so both containers must already carry FrameLayout params.
	 */
	private void changeVideo(int ll_video_w,int ll_video_h, int ll_remote_video_w,int ll_remote_video_h) {
		FrameLayout.LayoutParams ll_video_param = (FrameLayout.LayoutParams) ll_video
				.getLayoutParams();
		FrameLayout.LayoutParams ll_remote_video_param = (FrameLayout.LayoutParams) ll_remote_video
				.getLayoutParams();
		ll_video_param.width = ll_video_w;
		ll_video_param.height = ll_video_h;
		ll_remote_video_param.width = ll_remote_video_w;
		ll_remote_video_param.height = ll_remote_video_h;
		ll_video.setLayoutParams(ll_video_param);
		ll_remote_video.setLayoutParams(ll_remote_video_param);
	}

	/**
	 * Idle state: if the witness already passed and Config.setSpjzBtg is off, the start button is
	 * relabelled and its listener replaced with one that moves to the next step; otherwise the
	 * start button and tip text are shown.
	 */
	private void videoStartStatus() {

		tvSpjdTs.setVisibility(View.GONE);
		if (mActivity.khlcData.sptg && !Config.setSpjzBtg) {
			tvSpjd.setText("视频见证已通过,请点击下一步");
			btnstart_video.setText(R.string.txt_next);
			btnstart_video.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.nextStep(null);
				}
			});
			btnstart_video.setVisibility(View.VISIBLE);
			btnstop_video.setVisibility(View.GONE);
			btnQhsp.setVisibility(View.GONE);
		} else {
			btnstart_video.setVisibility(View.VISIBLE);
			btnstop_video.setVisibility(View.GONE);
			tvSpjdTs.setVisibility(View.VISIBLE);
		}
		spjztopxx.setVisibility(View.VISIBLE);
		spjzlxxx.setVisibility(View.GONE);
	}

	/**
	 * Hides the start button and shows each tip only when its paired view is not visible, so the
	 * two texts are never shown together with the progress views.
	 */
	private void videoStopStatus() {
		btnstart_video.setVisibility(View.GONE);
		if(spjzlxxx.getVisibility() == View.VISIBLE){
			tvSpjdTs.setVisibility(View.GONE);
		}else {
			tvSpjdTs.setVisibility(View.VISIBLE);
		}
		if(tvSpjd.getVisibility() == View.VISIBLE){
			spjztopxx.setVisibility(View.GONE);
		}else{
			spjztopxx.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Blocks on no network, WAP or 2G; in debug mode it skips the call and moves on; otherwise it
	 * asks for the server list, selects the front camera and shows the waiting image.
	 */
	private View.OnClickListener videoStartListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(checkNetworkType()){
				if(Config.debug){
					mActivity.nextStep(null);
				}else{
					tvSpjdTs.setVisibility(View.GONE);
					spjzlxxx.setVisibility(View.VISIBLE);
					spjztopxx.setVisibility(View.GONE);
					tvSpjd.setVisibility(View.VISIBLE);
					if (aximApi != null) {
						// From the second start onward the listener is registered again, since a
						// stop may have detached it.
						if (startTime >= 1)
							aximApi.RegisterMessageListener(messageController);

						aximApi.RequestAgentAudioServerList(videoIp, videoPort,
								"androidagent");
						aximApi.SetCamera(AxIMAndroidAPI.SelectCamera.front);
						// The waiting image is added to the local video area while the server list
						// is being fetched.
						ImageView imgApple2 = new ImageView(mActivity);
						imgApple2.setImageResource(R.drawable.video_waitting);
						LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						lp1.gravity = Gravity.CENTER;
						imgApple2.setScaleType(ImageView.ScaleType.MATRIX);
						ll_video.addView(imgApple2, lp1);
						tvSpjd.setText("视频搜索中...");
						startTime++;
						videoStopStatus();
					} else {
						// Creates the API and re-enters this listener once; the second pass finds
						// aximApi set and takes the branch above.
						initVideoService();
						videoStartListener.onClick(null);
					}
					mActivity.findViewById(R.id.scrollView).scrollTo(0, 0);
				}
			}
		}
	};

	/**
	 * True between a result message and the end event that follows it.
	 */
	private boolean isResult= false;

	/**
	 * Common teardown used by the stop button and by failure, disconnect, hide and stop paths:
	 * stops the agent, interrupts the start thread, restores the buttons and returns to the idle
	 * state.
	 */
	private View.OnClickListener videoStopListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (aximApi != null) {
				LogUtils.d("视频见证媒体服务器开始关闭");
				aximApi.StopAgent();
				LogUtils.d("视频见证媒体服务器关闭成功");
			}
			if (thread != null) {
				thread.interrupt();
				LogUtils.d("关闭视频线程");
			}
			spjztopxx.setVisibility(View.VISIBLE);
			btnLayout.setVisibility(View.VISIBLE);
			tvSpjd.setVisibility(View.GONE);
			// The placeholder image is added only once per teardown cycle; isAddVideo is true
			// after this and is cleared again by the handler or hided.
			if(!isAddVideo ){
				LogUtils.d("添加视频背景图片");
				ImageView imgApple2 = new ImageView(mActivity);
				imgApple2.setImageResource(R.drawable.video_pre);
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				lp1.gravity = Gravity.CENTER;
				imgApple2.setScaleType(ImageView.ScaleType.MATRIX);
				ll_video.addView(imgApple2, lp1);
				isAddVideo = true;
			}
			videoStartStatus();

		}
	};

	/**
	 * Counts start attempts; videoStartListener uses it to re-register the listener after the
	 * first attempt.
	 */
	private int startTime = 0;

	/**
	 * volatile because the tip thread reads it while the UI thread writes it.
	 */
	volatile boolean stopTip = false;
	private String startSpjzsj = null;
	Thread tipUpdateThread = null;

	/**
	 * When the step comes into view it resets the buttons unless the witness already passed, then
	 * scrolls to the bottom after a delay, like onResume.
	 */
	@Override
	public void showed() {
		if (mActivity != null) {
			if (!mActivity.khlcData.sptg){
				videoStartStatus();
			}
		}

		if (mActivity != null) {
			tvSpjd.postDelayed(new Runnable() {

				@Override
				public void run() {
					DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
					mActivity.findViewById(R.id.scrollView).scrollTo(
							dm.widthPixels -6, dm.heightPixels);
				}
			}, 1000);
		}
	}

	/**
	 * Leaving the step ends any call and tip loop; isAddVideo is cleared so teardown puts the
	 * placeholder image back.
	 */
	@Override
	public void hided() {
		super.hided();
		stopTip = true;
		isAddVideo = false;
		btnLayout.setVisibility(View.VISIBLE);
		videoStopListener.onClick(null);
	}

	/**
	 * videoStartStatus runs again after teardown so the buttons reflect sptg when the fragment
	 * comes back.
	 */
	@Override
	public void onStop() {
		super.onStop();
		stopTip = true;
		videoStopListener.onClick(null);
		videoStartStatus();
	}

	/**
	 * Runs WskhSpjzThread with the "startVideo" action and the flow data; its callback gets the
	 * uuid and does the actual agent start.
	 */
	private void startAgent(){
		sperror.setVisibility(View.GONE);
		thread = new WskhSpjzThread(mActivity);
		thread.setShowProgress(true);
		thread.execute("startVideo",
				new Object[] { mActivity.khlcData, new WskhSpjzThread.VideoAction() {
					@Override
					public void afterVideoPrepared(String uuid) {
						UUID = uuid;
						// A random entry from videoServerNames is used only when that list is
						// non-empty; it is logged but not passed to StartAgent.
						if (videoServerNames != null && videoServerNames.size() > 0) {
							Random r = new Random();
							videoServerName = videoServerNames.get(r.nextInt(videoServerNames.size()));
						}
						LogUtils.d("视频见证地址:"+videoIp+":"+videoPort);
						LogUtils.d("视频见证分组:"+video_group);
						LogUtils.d("视频见证营业部:"+yyb);
						LogUtils.d("视频见证客户姓名:"+mActivity.khlcData.khxm);
						LogUtils.d("视频见证客户经理:"+video_cunstomer);
						LogUtils.d("视频见证非现场开户地址:"+video_fxckh_url);
						LogUtils.d("视频见证媒体服务器:"+videoServerName);
						// Unless the receiver is configured, audio goes through the loudspeaker.
						if(!Config.isUseReceiver){
							LogUtils.d("打开扬声器");
							OpenSpeaker();
						}
						
						String url = video_fxckh_url
								+ "/wskh/flow/cowork/getUserInfoByUUID?uuid=" + UUID;
						StringBuffer sbf = new StringBuffer();
						// The customer info is sent as a fixed parameter string whose url entry
						// points back to the user info lookup by uuid on video_fxckh_url.
						String maskStr = "<param><external-video-proxy>vchat</external-video-proxy><videorecord>%s</videorecord><url>%s</url><khfs>%s</khfs><khfsmc>%s</khfsmc><mobileNo>%s</mobileNo><khzjbh>%s</khzjbh><khxm>%s</khxm></param>";
						maskStr = String.format(maskStr, "0" , url, "3" , "视频见证",mActivity.khlcData.sjh,mActivity.khlcData.zjbh,mActivity.khlcData.khxm);
						sbf.append(maskStr);
						LogUtils.d("视频见证客户信息参数:"+sbf.toString());
						// Default domain, used when the API returns no server list; otherwise one
						// server is picked at random, with nextInt giving an index from 0 to size
						// minus 1.
						String serverDomain = "ams-1.apex";
						List<AgentAudioServerBean> servers = aximApi.GetAgentaudioserverList();
						if(servers!=null && servers.size()>0){
							int serverSize = servers.size();
							Random random = new Random();
							int serverIndex = random.nextInt(serverSize);
							if(serverIndex == serverSize){
								serverIndex = serverSize - 1;
							}
							serverDomain = servers.get(serverIndex).getDomain();
						}
						// The local container is passed in so the API can render into it; the
						// remote one is attached later on the connection event.
						aximApi.StartAgent(yyb,
								mActivity.khlcData.khxm , sbf.toString(),
								video_group,
								serverDomain,
								ll_video);
						videoStopStatus();
					}
				}});
	}
	/**
	 * Turns the speakerphone on and sets the music stream to its maximum, showing the system
	 * volume UI.
	 */
	public void OpenSpeaker() {
		AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setSpeakerphoneOn(true);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_SHOW_UI);
	}
	
	/**
	 * Returns true only for network types outside invalid, WAP and 2G, and shows a message through
	 * MsgBuilder for the blocked ones.
	 */
	private boolean checkNetworkType() {
		boolean canGoNext = false;
		LogUtils.d("开始检测网络");
		int networkType = NetworkUtil.getNetWorkType(mActivity);
		switch (networkType) {
		// No network, WAP and 2G (both treated as 2G) block the call; every other type is
		// allowed.
		case NetworkUtil.NETWORKTYPE_INVALID:
			LogUtils.d("您当前无网络");
			MsgBuilder.sendMsg(mActivity, 5, mActivity.getResources().getString(R.string.tip_not_network));
			break;
		case NetworkUtil.NETWORKTYPE_WAP:
		case NetworkUtil.NETWORKTYPE_2G:
			LogUtils.d("您当前2G网络");
			MsgBuilder.sendMsg(mActivity, 5, mActivity.getResources().getString(R.string.tip_2g_network));
			break;
		default:
			LogUtils.d("您当前3G以上或wifi网络");
			canGoNext = true;
			break;
		}
		LogUtils.d("检测结果："+canGoNext);
		return canGoNext;
	}
}
