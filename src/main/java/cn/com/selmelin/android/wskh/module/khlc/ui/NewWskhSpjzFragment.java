/*
 * Runs the video-witness step of an account-opening flow. A start click checks the network and
 * camera, creates the AxIMAndroidAPI, asks for the agent audio server list and waits. Results come
 * back as Messages on handler_, which initSpjz builds and initVideoService hands to
 * MessageNotifyCotroller; the switch there moves the screen through queue, server-found,
 * connected, result and closed states. videoStopListener is the shared teardown, called by the
 * stop button, failure messages, hided and onStop. The result message fills khlcData.khsp, userid
 * and sptg, which validation and dataSave then read to store the step.
 */
package cn.com.selmelin.android.wskh.module.khlc.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.thread.IHandler;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.util.LogUtils;
import cn.com.selmelin.android.util.NetworkUtil;
import cn.com.selmelin.android.widget.camera.DisplayUtil;
import cn.com.selmelin.android.wskh.R;
import cn.com.selmelin.android.wskh.common.AndroidSecurity;
import cn.com.selmelin.android.wskh.common.Config;
import cn.com.selmelin.android.wskh.module.khlc.WskhBaseFragment;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhStepData;
import cn.com.selmelin.android.wskh.module.khlc.process.WskhSpjzThread;

import com.evvirio.vchat.api.AxIMAndroidAPI;
import com.evvirio.vchat.api.MessageNotifyCotroller;
import com.evvirio.vchat.bean.AgentAudioServerBean;
import com.google.gson.Gson;

import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新的视频见证页面
 */
public class NewWskhSpjzFragment extends WskhBaseFragment {

    // 开始视频
    @InjectView(R.id.videostart_btn)
    Button btnstart_video;
    // 结束视频
    @InjectView(R.id.videostop_btn)
    Button btnstop_video;

    // 切换视频
    @InjectView(R.id.qhsp_btn)
    Button btnQhsp;
    // 显示部分
    @InjectView(R.id.layout)
    LinearLayout layout;
    // 视频显示部分
    @InjectView(R.id.video)
    LinearLayout ll_video;
    @InjectView(R.id.remote_video)
    LinearLayout ll_remote_video;
    @InjectView(R.id.video_wait)
    ImageView ivVideoWait;
    // 等待显示部分
    @InjectView(R.id.wait)
    LinearLayout tl_wait;
    // 咨询电话
    @InjectView(R.id.tv_kfdh)
    TextView tv_kfdh;
    // 服务器提示
    @InjectView(R.id.sperror)
    TextView sperror;
    @InjectView(R.id.spjzlxxx)
    LinearLayout spjzlxxx;
    // 视频见证进度显示
    @InjectView(R.id.spjd)
    TextView tvSpjd;
    // 顶部提示文字
    @InjectView(R.id.top_tip)
    TextView top_tip;
    // 最下方按钮
    @InjectView(R.id.btnLayout)
    LinearLayout btnLayout;

    private String UUID;
    /**
     * Defaults that dataInitialize overwrites from systemParam; the address and port go to
     * RequestAgentAudioServerList and are logged in startAgent.
     */
    private String videoIp = "203.0.113.10";
    private int videoPort = 5222;
    /**
     * Passed to StartAgent as the workgroup argument.
     */
    private String video_group = "openaccount_1@workgroup.example";
    /**
     * dataInitialize replaces this with "android-" plus the phone number; in this class it is only
     * logged.
     */
    private String video_cunstomer = "移动终端网上开户";
    /**
     * Base address that startAgent prefixes to the user-info path before adding the uuid.
     */
    private String video_fxckh_url = "";
    /**
     * Passed to StartAgent as its first argument.
     */
    private String yyb = ""; //营业部
    /**
     * Set to a random entry of videoServerNames when that list has entries; the value is only
     * logged.
     */
    private String videoServerName = "";
    private List<String> videoServerNames;
    /**
     * When false, the teardown resets both video views to 0x0, shows the wait layout and sets this
     * back to true. Because of that reset, a second teardown call does not repeat the work. The
     * failure, close and connect messages set it to false.
     */
    private boolean isAddVideo = true;
    /**
     * Background task started by startAgent; the teardown interrupts it.
     */
    private WskhSpjzThread thread;
    /**
     * Built anew by initSpjz on each start click. It is bound to the looper of the calling thread,
     * which for a click is the UI thread, so the switch can touch views directly.
     */
    private Handler handler_;

    /**
     * Video and wait-image sizes in pixels, computed once in onResume and used by changeVideo,
     * showWait and the swap button.
     */
    private int smallSizeW;
    private int smallSizeH;
    private int bigSizeW;
    private int bigSizeH;
    // 视频见证
    private AxIMAndroidAPI aximApi = null;
    private MessageNotifyCotroller messageNotifier;

    /**
     * Keeps onResume from recomputing the sizes after the first time.
     */
    boolean setSize = false;
    boolean getVideoList = false;

    /**
     * Background loop that animates the queue text. stopTip is volatile because the UI thread
     * writes it and that loop reads it.
     */
    Thread tipUpdateThread = null;
    volatile boolean stopTip = false;

    /**
     * Counts starts that got past SetCamera; from the second such start on, the notifier is
     * registered again before servers are requested.
     */
    private int startTime = 0;// 发起视频次数
    private  String startSpjzsj =  null ;

    AndroidSecurity androidSecurity;

    /**
     * 开始视频录像按钮点击事件
     */
    private View.OnClickListener videoStartListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // checkNetworkType has already shown its own message when it returns false.
            if (!checkNetworkType()) {
                return;
            }
            // Probe that opens and releases the back camera; a failure stops the start with a
            // toast.
            if (!isCameraCanUse()) {
                Toast.makeText(mActivity, "请确认摄像头权限权限已授予本应用,或者关闭其他正在使用摄像头的应用",
                        Toast.LENGTH_LONG).show();
            } else {
                // Must run before initVideoService so that, on the first click, the notifier is
                // built around the new handler_ instead of null.
                initSpjz();
                if (aximApi == null) {
                    initVideoService();
                }
                // In debug mode the whole video session is skipped and the flow moves straight to
                // the next step.
                if (Config.debug) {
                    mActivity.nextStep(null);
                } else {
                    spjzlxxx.setVisibility(View.VISIBLE);
                    tvSpjd.setVisibility(View.VISIBLE);
                    top_tip.setVisibility(View.GONE);
                    if (aximApi != null) {
                        if (startTime >= 1) {
                            aximApi.RegisterMessageListener(messageNotifier);
                        }
                        // Answers come back asynchronously. The handler's server-found case (1012)
                        // is what calls startAgent.
                        aximApi.RequestAgentAudioServerList(videoIp,
                                videoPort, "androidagent");
                        // SetCamera can throw when the front camera is unavailable. The teardown
                        // and a button reset then run, and startTime is not incremented.
                        try {
                            aximApi.SetCamera(AxIMAndroidAPI.SelectCamera.front);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(mActivity, "请确认摄像头权限权限已授予本应用,或者关闭其他正在使用摄像头的应用",
                                    Toast.LENGTH_LONG).show();
                            // The listener ignores its View argument, so passing null is how the
                            // code calls the teardown directly.
                            videoStopListener.onClick(null);
                            videoStartStatus();
                            return;
                        }
                        tl_wait.setVisibility(View.VISIBLE);
                        tvSpjd.setText("视频搜索中...");
                        startTime++;
                        // Hides the start button while the search runs, so a second request cannot
                        // be started from it.
                        videoStopStatus();
                    } else {
                        // Reached only if aximApi was still null. After initVideoService sets it,
                        // the recursive click takes the branch above, but it repeats the network
                        // and camera checks and initSpjz.
                        initVideoService();
                        videoStartListener.onClick(null);
                    }
                    // Scrolls back to the top so the progress text is in view.
                    mActivity.findViewById(R.id.scrollView).scrollTo(0, 0);
                }
            }
        }
    };
    /**
     * 结束视频录像按钮点击事件
     */
    private View.OnClickListener videoStopListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Ends the queue-tip loop, so it no longer writes the progress text.
            stopTip = true;
            // StopAgent is called only once the API exists, so a stop before any start does
            // nothing here.
            if (aximApi != null) {
                LogUtils.d("视频见证媒体服务器开始关闭");
                aximApi.StopAgent();
                LogUtils.d("视频见证媒体服务器关闭成功");
            }


            if (thread != null) {
                thread.interrupt();
                LogUtils.d("关闭视频线程");
            }

            // Brings back the bottom buttons and top tip, and hides the progress text; this is why
            // failure text must go to sperror to stay visible.
            btnLayout.setVisibility(View.VISIBLE);
            tvSpjd.setVisibility(View.GONE);
            top_tip.setVisibility(View.VISIBLE);

            // Only after a session changed the layout: both video views collapse, the wait image
            // is hidden and the wait layout returns.
            if (!isAddVideo) {
                LogUtils.d("添加视频背景图片");
                changeVideo(0, 0, 0, 0);
                tl_wait.setVisibility(View.VISIBLE);
                showWait(false, 0, 0);
                isAddVideo = true;
            }
            videoStartStatus();
        }
    };

    /**
     * 拨打电话点击事件
     */
    private View.OnClickListener phoneCliskListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The number shown here comes from SYSTEM_PHONE in dataInitialize. ACTION_CALL dials
            // it directly instead of opening the dialer.
            String kfdh = tv_kfdh.getText().toString().trim();
            Intent myIntentDial = new Intent(Intent.ACTION_CALL,
                    Uri.parse("tel:" + kfdh));
            startActivity(myIntentDial);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With a null parent, the root element's layout_ attributes are not applied against a
        // container.
        View view = inflater.inflate(R.layout.wskh_spjz, null, false);
        return view;
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the start button is wired here. The stop and swap buttons get their listeners in
        // initSpjz, on the first start.
        btnstart_video.setOnClickListener(videoStartListener);

        androidSecurity = AndroidSecurity.getInstance(mActivity);
        // Minimum height is the screen height minus the activity's top bar height minus 10 px.
        layout.setMinimumHeight(DisplayUtil.getScreenMetrics(mActivity).y
                - mActivity.topHeight - 10);
    }

    private void initVideoService() {
        // Uses whatever handler_ holds at this moment, which is why initSpjz has to be called
        // first.
        messageNotifier = new MessageNotifyCotroller(handler_);
        aximApi = new AxIMAndroidAPI(mActivity.getApplicationContext());
        aximApi.RegisterMessageListener(messageNotifier);
    }

    @Override
    public boolean validation() {
        // Passes once the result message has stored a room id, a witness id and a true pass flag,
        // or always in debug mode.
        return (!TextUtils.isEmpty(mActivity.khlcData.khsp) && !TextUtils
                .isEmpty(mActivity.khlcData.userid) && mActivity.khlcData.sptg)
                || Config.debug;
    }

    @Override
    public boolean dataSave(IHandler uiHandler, InterruptThread thread) {
        // Stored under stepName as {"KHSP": room id, "JZR": witness id}. In debug mode both are
        // replaced by the fixed values below.
        boolean result = false;
        JSONObject data = new JSONObject();
        try {
            data.put("KHSP", mActivity.khlcData.khsp);
            data.put("JZR", mActivity.khlcData.userid);
            if (Config.debug) {
                data.put("KHSP", "201404111023002");
                data.put("JZR", "00000288");
            }
            // Saved against the phone number sjh. The reply's "success" decides between storing
            // the step locally and showing the reply's "note".
            JSONObject rs = WskhStepData.saveStepData(stepName, data,
                    mActivity.khlcData.sjh);
            if (rs.optBoolean("success")) {
                JSONObject obj = new JSONObject();
                obj.put(stepName, data);
                mActivity.setStepData(obj);

                // 更新当前步骤
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mActivity.updateCurrentStep();
                    }
                });
                result = true;
            } else {
                MsgBuilder.sendMsg(uiHandler, 5, rs.optString("note"));
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            MsgBuilder.sendMsg(uiHandler, 5, e.getMessage());
        }

        return result;
    }

    @Override
    public void dataInitialize(JSONObject data) {
    	JSONObject systemParams = data.optJSONObject("systemParam");
    	// optString gives "" and optInt gives 0 for missing keys, so an absent setting replaces
    	// the default with an empty value.
    	videoIp = systemParams.optString("COWORK_CC_SERVER");
    	videoPort = systemParams.optInt("COWORK_CC_PORT");
    	video_group = systemParams.optString("COWORK_CC_WORKGROUP");
    	video_cunstomer = "android-"+mActivity.khlcData.sjh;
    	video_fxckh_url = systemParams.optString("COWORK_CC_WSKH_URL");

    	yyb = systemParams.optString("YYB");

    	// Also makes the number tappable through phoneCliskListener.
    	tv_kfdh.setText(systemParams.optString("SYSTEM_PHONE"));
    	tv_kfdh.setOnClickListener(phoneCliskListener);
    }

    @Override
    public void loadStepData(JSONObject data) {

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Example with a 1080 px wide screen: small width 270; small height 270/4*3 = 67*3 = 201
        // (the division happens first); big width 1074; big height (int)(1074/0.85) = 1263.
        if (!setSize) {
            // 计算视频大小和等待显示大小
            DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
            smallSizeW = dm.widthPixels / 4;
            smallSizeH = smallSizeW / 4 * 3;
            bigSizeW = dm.widthPixels - 6;
            LogUtils.d("======" + bigSizeW);
            bigSizeH = (int) (bigSizeW / 0.85);

            setSize = true;
        }
        // Resets the buttons on every resume, including when sptg turns the start button into a
        // next button.
        videoStartStatus();
    }

    private void showWait(boolean show, int w, int h) {
        // The cast requires ivVideoWait to sit in a FrameLayout. Callers pass 0x0 when hiding it.
        FrameLayout.LayoutParams ivVideoWaitParam = (FrameLayout.LayoutParams) ivVideoWait
                .getLayoutParams();
        ivVideoWaitParam.width = w;
        ivVideoWaitParam.height = h;
        ivVideoWait.setLayoutParams(ivVideoWaitParam);
        if (show) {
            ivVideoWait.setVisibility(View.VISIBLE);
        } else {
            ivVideoWait.setVisibility(View.GONE);
        }
    }

    // 处理视频见证返回数据
    private boolean isResult = false;

    @SuppressLint("HandlerLeak")
    private void initSpjz() {

        handler_ = new Handler() {

            public void handleMessage(android.os.Message msg) {

                String msgText = null;

                // 将消息对象包装为JSON
                JSONObject o = new JSONObject();
                // Wraps the incoming object under "obj" and replaces msg.obj. Later cases
                // serialize it with Gson, which walks the JSONObject's internal nameValuePairs
                // map, and then cast "obj" to String. So they rely on the original payload being a
                // JSON string.
                try {
                    o.put("obj", msg.obj);
                    msg.obj = o;
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                switch (msg.what) {
                    case 1001: // 登录成功
                        LogUtils.d("登录成功3");
                        msgText = "登录成功";
                        // Clears any result flag left over from an earlier session.
                        isResult = false;
                        break;
                    case 1002:// 登录失败
                        LogUtils.d("登录失败4");
                        msgText = "登录失败";
                        // Marks the layout for reset before the teardown, so the wait layout
                        // returns.
                        isAddVideo = false;
                        videoStopListener.onClick(null);
                        break;
                    case 1003:
                    case 1005: // 当前无坐席
                        LogUtils.d("当前无坐席7");
                        msgText = "无见证人员等待视频,请稍后发起视频";
                        isAddVideo = false;
                        // The teardown below hides tvSpjd, so this text is also written to sperror
                        // to stay visible.
                        if (sperror != null) {
                            sperror.setText(msgText);
                            sperror.setVisibility(View.VISIBLE);
                        }

                        videoStopListener.onClick(null);
                        break;
                    case 1004: // 加入队列成功
                        // Reads otherMsg.waitNum. For example, a waitNum of 3 shows
                        // "请稍等，前面还有3人在等待视频" in orange, followed by the animated dots.
                        LogUtils.d("加入队列成功8");
                        String waitnum = "";
                        try {
                            Gson gson = new Gson();
                            String objstr = gson.toJson(msg.obj);
                            JSONObject info = new JSONObject(objstr);
                            // Bad JSON ends the session without showing a queue message.
                            String obj = (String) info.optJSONObject("nameValuePairs").get("obj");
                            JSONObject jobj = new JSONObject(obj);
                            JSONObject mesobj = jobj.optJSONObject("otherMsg");
                            String date = jobj.optString("message");
                            waitnum = String.valueOf(mesobj.optInt("waitNum"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtils.d("加入队列解析数据异常");
                            videoStopListener.onClick(null);
                            return;
                        }
                        // optInt gives 0 when waitNum is missing, so the text then shows 0 people
                        // waiting.
                        Integer wt = Integer.valueOf(waitnum);
                        msgText = "请稍等，前面还有<font color='#FF822E'>" + wt + "</font>人在等待视频";
                        // Final copy so the background loop can read the text.
                        final String copyStr = String.copyValueOf(msgText.toCharArray());

                        // Clears the stop flag and interrupts any earlier loop, which then leaves
                        // through InterruptedException in sleep, so only one loop writes the text.
                        stopTip = false;
                        if (tipUpdateThread != null && tipUpdateThread.isAlive()) {
                            tipUpdateThread.interrupt();
                        }

                        // 显示进行中动画
                        tipUpdateThread = new Thread(new Runnable() {
                            int i = 0;
                            String[] tips = new String[]{".", "..", "..."};

                            @Override
                            public void run() {
                                try {

                                    // 循环显示前面人数
                                    while (true) {
                                        Thread.sleep(1000);
                                        LogUtils.d("视频提示循环...." + copyStr);
                                        if (stopTip) {
                                            // 停止提示循环
                                            break;
                                        }

                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!stopTip) {
                                                    tvSpjd.setText(Html
                                                            .fromHtml(copyStr + tips[i % tips.length]));
                                                }
                                            }
                                        });
                                        i++;
                                        // Keeps i in 0..2, so the index never grows.
                                        i = i % tips.length;
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                        tipUpdateThread.start();

                        // Shows the wait image at full size in place of the wait layout while the
                        // user is queued.
                        showWait(true, bigSizeW, bigSizeH);
                        tl_wait.setVisibility(View.GONE);
                        break;

                    case 1006: // 视频接通
                        // Connection: the local view becomes large and the remote one small, the
                        // dots stop, and the wait image goes away.
                        isAddVideo = false;

                        // 视频已接通,停止提示循环
                        stopTip = true;

                        changeVideo(bigSizeW, bigSizeH, smallSizeW, smallSizeH);
                        showWait(false, 0, 0);
                        LogUtils.d("视频见证服务开始9" + msg.obj.toString());
                        msgText = "视频接通成功,请不要随意挂断或切换其他界面";
                        break;

                    case 1007: // 视频见证结束
                        LogUtils.d("视频见证结束5");
                        // 不管有没有见证结果都需要关闭视频
                        videoStopListener.onClick(null);
                        if (msg.obj != null && !isResult) {
                            LogUtils.d(msg.obj.toString());
                            try {

                                JSONObject info = new JSONObject(new Gson()
                                        .toJson(msg.obj));
                                String obj = (String) info.optJSONObject("nameValuePairs")
                                        .get("obj");
                                JSONObject jobj = new JSONObject(obj);
                                LogUtils.d(jobj.toString());
                                MsgBuilder.sendMsg(mActivity, 5,
                                        jobj.optString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                MsgBuilder
                                        .sendMsg(mActivity, 5, "解析视频数据失败");
                            }
                        }

                        // Reset so the next session's end message is handled from a clean state.
                        isResult = false;
                        break;

                    case 1008:// 视频见证结果
                        // Set before parsing, so the end message that follows stays silent even if
                        // parsing fails.
                        isResult = true;
                        try {
                            JSONObject objdata = new JSONObject(new Gson()
                                    .toJson(msg.obj));
                            LogUtils.d("结果=====" + objdata.toString());
                            String obj = (String) objdata.optJSONObject("nameValuePairs")
                                    .get("obj");
                            JSONObject jobj = new JSONObject(obj);
                            JSONObject mesobj = jobj.optJSONObject("otherMsg");
                            String jzrid = mesobj.optString("agentId");
                            String roomid = mesobj.optString("roomId");
                            String reason = mesobj.optString("reason");
                            boolean success = mesobj.optBoolean("pass");

                            // These three fields are what validation checks and dataSave stores.
                            // roomId becomes khsp and agentId becomes userid.
                            mActivity.khlcData.khsp = roomid;
                            mActivity.khlcData.userid = jzrid;
                            mActivity.khlcData.sptg = success;

                            String spjzjgsm = "视频见证未通过," + reason;
                            // 视频认证历史
                            JSONObject viedospls = new JSONObject();
                            // History record: jzjg is "1" with "视频认证通过" on a pass, otherwise "0"
                            // with the reason appended to the failure text.
                            viedospls.put("spfjh", roomid);
                            viedospls.put("kssj", startSpjzsj);
                            viedospls.put("jzrUserid", jzrid);
                            viedospls.put("jzjg", "0");

                            if (success) {
                                spjzjgsm = "视频认证通过";
                                viedospls.put("jzjg", "1");
                            }
                            viedospls.put("jzjgsm", spjzjgsm);

                            LogUtils.d("视频见证结果:" + mActivity.khlcData.sptg);
                            // A pass moves straight to the next step; a fail shows the reason in
                            // brackets.
                            if (mActivity.khlcData.sptg) {
                                mActivity.nextStep(null);
                            } else {
                                MsgBuilder.sendMsg(mActivity, 5, "视频见证未通过[原因:"
                                        + reason + "]");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            MsgBuilder
                                    .sendMsg(mActivity, 5, "视频见证解析返回数据异常");
                        }

                        // The session is torn down whatever the parse outcome, and the bottom
                        // buttons are shown again.
                        videoStopListener.onClick(null);
                        btnLayout.setVisibility(View.VISIBLE);
                        break;

                    case 1015: // 连接关闭
                        LogUtils.d("连接关闭2");
                        // Both the close and the stop-request messages reset the layout through
                        // the teardown.
                        isAddVideo = false;
                        videoStopListener.onClick(null);
                        break;

                    case 1016: // 请求终止视频
                        LogUtils.d("请求终止视频1");
                        isAddVideo = false;
                        videoStopListener.onClick(null);

                        break;
                    case 1012: // 视频服务器搜索成功
                        LogUtils.d("视频服务器搜索成功,等待接通视频11");
                        msgText = "视频服务器搜索成功,等待接通视频";
                        // Keeps the start button hidden while startAgent prepares and starts the
                        // agent.
                        videoStopStatus();

                        startAgent();
                        break;

                    case 1010:// 视频连接完成
                        LogUtils.d("视频连接完成10" + msg.obj.toString());
                        // 视频连接完成: 停止提示循环
                        stopTip = true;

                        // Binds the local and remote video surfaces to their views; the bottom
                        // buttons stay hidden during the call.
                        aximApi.setLlLocalSurface(ll_video);
                        aximApi.setLlRemoteSurface(ll_remote_video);
                        btnLayout.setVisibility(View.GONE);
                        break;

                }

                LogUtils.d("开始显示消息");
                // Only some cases set msgText. It is rendered as HTML because the queue text
                // carries a font tag.
                if (msgText != null) {
                    LogUtils.d("消息内容：" + msgText);
                    tvSpjd.setText(Html.fromHtml(msgText));
                }
                LogUtils.d("结束显示消息");

            }
        };

        // 切换视频事件
        btnQhsp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // If the local view's measured width equals the small width, it is currently
                // small, so it is enlarged and the remote view shrunk; otherwise the sizes are
                // swapped back.
                if (ll_video.getMeasuredWidth() == smallSizeW) {
                    changeVideo(bigSizeW, bigSizeH, smallSizeW, smallSizeH);
                } else {
                    changeVideo(smallSizeW, smallSizeH, bigSizeW, bigSizeH);
                }
            }
        });
        // 视频结束点击事件
        btnstop_video.setOnClickListener(videoStopListener);

        videoStartStatus();
    }

    /**
     * 切换视频
     *
     * @param w1 第一个视频宽度
     * @param h1 高
     * @param w2 第二个视频宽度
     * @param h2 高
     */
    private void changeVideo(int w1, int h1, int w2, int h2) {
        // The first pair sizes the local ll_video, the second the remote ll_remote_video; all
        // zeros collapses both.
        FrameLayout.LayoutParams ll_videoParam = (FrameLayout.LayoutParams) ll_video
                .getLayoutParams();
        FrameLayout.LayoutParams ll_remote_videoParam = (FrameLayout.LayoutParams) ll_remote_video
                .getLayoutParams();

        ll_videoParam.width = w1;
        ll_videoParam.height = h1;
        ll_remote_videoParam.width = w2;
        ll_remote_videoParam.height = h2;

        ll_video.setLayoutParams(ll_videoParam);
        ll_remote_video.setLayoutParams(ll_remote_videoParam);
    }

    /**
     * 显示按钮
     */
    private void videoStartStatus() {
        // After a pass, unless Config.setSpjzBtg is on, the start button is relabelled and its
        // listener replaced so that it only moves to the next step. The swap button is hidden too.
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
        }
        // The video area is hidden in both branches.
        spjzlxxx.setVisibility(View.GONE);
    }

    /**
     * 隐藏按钮
     */
    private void videoStopStatus() {
        // Only the start button is hidden; the other buttons keep their state.
        btnstart_video.setVisibility(View.GONE);
    }

    @Override
    public void showed() {
        // Resets the buttons only while the witness step has not passed, so the next-button state
        // is left alone.
        if (mActivity != null && !mActivity.khlcData.sptg) {
            videoStartStatus();
        }
        if (mActivity != null) {
            // After one second, scrolls the activity's scroll view to (screen width - 6, screen
            // height).
            tvSpjd.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
                    mActivity.findViewById(R.id.scrollView).scrollTo((dm.widthPixels - 6), dm.heightPixels);
                }
            }, 1000);
        }
    }

    @Override
    public void hided() {
        super.hided();
        // Stops the dots and marks the layout for reset before the teardown, so leaving the step
        // ends any session and restores the wait layout.
        stopTip = true;
        isAddVideo = false;
        btnLayout.setVisibility(View.VISIBLE);
        videoStopListener.onClick(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the dots and ends the session, then resets the buttons for when the screen
        // returns.
        stopTip = true;
        videoStopListener.onClick(null);
        videoStartStatus();
    }

    private void startAgent() {
        // Clears any earlier "no witness" text, then runs the "startVideo" task with the account
        // data. Its callback receives the uuid used in the user-info address.
        sperror.setVisibility(View.GONE);
        thread = new WskhSpjzThread(mActivity);
        thread.setShowProgress(true);
        thread.execute("startVideo",
                new Object[]{mActivity.khlcData, new WskhSpjzThread.VideoAction() {

                    @Override
                    public void afterVideoPrepared(String uuid) {

                        // 使用哪一个视频见证媒体服务器
                        if (videoServerNames != null
                                && videoServerNames.size() > 0) {
                            videoServerName = videoServerNames.get(new Random()
                                    .nextInt(videoServerNames.size()));
                        }

                        LogUtils.d("视频见证地址:" + videoIp + ":" + videoPort);
                        LogUtils.d("视频见证分组:" + video_group);
                        LogUtils.d("视频见证营业部:" + yyb);
                        LogUtils.d("视频见证客户姓名:" + mActivity.khlcData.khxm);
                        LogUtils.d("视频见证营销人员:" + video_cunstomer);
                        LogUtils.d("视频见证非现场开户地址:" + video_fxckh_url);
                        LogUtils.d("视频见证媒体服务器:" + videoServerName);

                        // 不使用听筒时打开扬声器
                        if (!Config.isUseReceiver) {
                            LogUtils.d("打开扬声器");
                            OpenSpeaker();
                        }
                        // uuid
                        String worker_url = "";
                        // Built as the base address, then
                        // "/wskh/flow/cowork/getUserInfoByUUID?uuid=", then the uuid from the
                        // task.
                        worker_url = video_fxckh_url + "/wskh/flow/cowork/getUserInfoByUUID?uuid=" + uuid;

                        // 封装参数
                        StringBuilder sbf = new StringBuilder();
                        sbf.append("<param>");
                        sbf.append("<external-video-proxy>vchat</external-video-proxy>");
                        sbf.append("<videorecord>0</videorecord>");
                        sbf.append("<url>%s</url>");
                        // 开户方式
                        sbf.append("<khfs>%s</khfs>");
                        // 开户方式描述
                        sbf.append("<khfsmc>%s</khfsmc>");
                        // 手机号
                        sbf.append("<mobileNo>%s</mobileNo>");
                        // 证件号
                        sbf.append("<khzjbh>%s</khzjbh>");
                        // 客户姓名
                        sbf.append("<khxm>%s</khxm>");
                        sbf.append("</param>");

                        sbf = new StringBuilder(String.format(sbf.toString(),
                                worker_url, "3", "视频见证", mActivity.khlcData.sjh,
                                mActivity.khlcData.zjbh, mActivity.khlcData.khxm));
                        LogUtils.d("视频见证客户信息参数:" + sbf.toString());

                        // 媒体服务器可用信息
                        String serverDomain = "ams-1.example";

                        List<AgentAudioServerBean> agentAudioServers = aximApi.GetAgentaudioserverList();
                        if (agentAudioServers != null && agentAudioServers.size() > 0) {
                            int len = agentAudioServers.size();
                            Random rand = new Random();
                            // nextInt(len) returns 0..len-1, so the pick is a valid index for any
                            // non-empty list.
                            int index = rand.nextInt(len);
                            if (index == len) {
                                index = len - 1;
                            }
                            AgentAudioServerBean agentInfo = agentAudioServers.get(index);
                            serverDomain = agentInfo.getDomain();
                        }

                        // Starts the session with the branch, customer name, parameter XML,
                        // workgroup and chosen server, rendering the local camera in ll_video.
                        aximApi.StartAgent(yyb, mActivity.khlcData.khxm, sbf.toString(), video_group, serverDomain, ll_video);
                        videoStopStatus();
                    }
                }});
    }

    public void OpenSpeaker() {
        // Turns on the speakerphone and raises the media stream to its maximum. The flag keeps the
        // change from playing a sound or vibrating.
        AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(true);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

    }

    /**
     * 检查网络状态
     * <p/>
     * true: 继续 false: 终止
     */
    private boolean checkNetworkType() {
        // Stays false unless the default branch is reached.
        boolean result = false;
        LogUtils.d("开始检测网络");
        // No network, WAP and 2G stop the start with a message (WAP is logged as 2G here). Any
        // other value, including unknown codes, lets it go on.
        switch (NetworkUtil.getNetWorkType(mActivity)) {
            case NetworkUtil.NETWORKTYPE_INVALID:
                LogUtils.d("您当前无网络");
                MsgBuilder.sendMsg(mActivity, 5,
                        mActivity.getResources().getString(R.string.tip_not_network));
                break;
            // 2G网络
            case NetworkUtil.NETWORKTYPE_WAP:
            case NetworkUtil.NETWORKTYPE_2G:
                LogUtils.d("您当前2G网络");
                MsgBuilder.sendMsg(mActivity, 5,
                        mActivity.getResources().getString(R.string.tip_2g_network));
                break;

            default:
                LogUtils.d("您当前3G以上或wifi网络");
                result = true;
                break;
        }

        LogUtils.d("检测结果：" + result);
        return result;
    }

    /**
     * 检测摄像头是否可用
     *
     * @return 摄像头是否可用
     */
    private boolean isCameraCanUse() {
        // Opening the back camera and setting its orientation is the probe. An exception means it
        // is unavailable, and a successful open is released at once so the video API can take the
        // camera.
        boolean canUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            mCamera.setDisplayOrientation(90);
        } catch (Exception e) {
            canUse = false;
        }
        if (canUse) {
            mCamera.release();
            mCamera = null;
        }
        return canUse;
    }
}
