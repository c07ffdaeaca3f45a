/*
 * Wraps one process-wide VChatEngineApi behind a lazily created singleton, so callers drive the
 * video engine through a few calls. getInstanceFor must run before any other method, because it
 * creates both the manager and the static engine; later calls ignore their arguments and return
 * the same instance. setCamera picks a camera, probes a preview size and passes size, facing and
 * orientation to the engine. The two surface setters attach render views. startVCall sets the
 * server address, ports and protocol, starts a call and reports each stage as an engine
 * notification.
 */
package com.evvirio.vchat.api;

import android.content.Context;
import android.hardware.Camera;
import android.view.ViewGroup;

import com.evvirio.vchat.expandjson.AgentResultJson;
import com.selmelin.vchatengine.VChatCameraDeviceInfo;
import com.selmelin.vchatengine.VChatEngineApi;

import java.util.List;

import org.webrtc.videoengine.VideoCaptureAndroid;

/**
 * @category 根据需求自定义的引擎管理类，为的是减少与底层引擎的交互
 *
 */
public class EngineManager {

	/**
	 * Limits startRepeatTest. The counter is never reset, so from the 101st call on, each call
	 * only stops an active call.
	 */
	private static final int MAX_REPEAT_TIMES = 100;//视频连接测试最大测试次数
	/**
	 * Static, so the whole process shares one engine; it is assigned only on the first
	 * getInstanceFor call.
	 */
	private static VChatEngineApi vchatEngine = null;
	private static EngineManager engineManager = null;
	private int repeat_times_ = 0;
    private String libUrl;
    private EngineManager(){}

	public void setLibUrl(String url)
    {
        this.libUrl=url;
    }
    public VChatEngineApi getVchatEngine(){
		return vchatEngine;
	}

	/**
	 * @category 开始视频连接
	 * @param ip 服务器ip
	 * @param audioPort 音频接口
	 * @param dataPort 数据端后
	 * @param username 用户名
	 * @param agentId 坐席名
	 * @param mainOrSub 1代表主连接，其他代表从连接
	 * @param roomid 房间号
	 */
	public void startVCall(String ip,int audioPort,int dataPort,String username,String agentId,int mainOrSub,String roomid){

            // Keeps the part before the first '@' for the 1006 notification, e.g. "1001@host/res"
            // gives "1001". The engine itself still receives the full agentId.
            String agent_id = agentId.split("@")[0];
            // A non-zero state counts as an active call, which is stopped before the parameters
            // change and a new call starts.
            if (vchatEngine.GetVChatState() != 0) {
                vchatEngine.StopVCall();
            }
            engineManager.getVchatEngine().OnMessageNotify(1009, "视频连接初始化", 0, 0);
            vchatEngine.SetVChatParam(1, ip);// 服务器ip
            vchatEngine.SetVChatParam(2, audioPort);// 服务器端口
            vchatEngine.SetVChatParam(3, dataPort);// 数据端口
            vchatEngine.SetVChatParam(4, "udp");// 服务器协议
            vchatEngine.SetVChatParam(5, "udp");// 数据协议
            engineManager.getVchatEngine().OnMessageNotify(1006,
                    new JsonMessage(1006, "视频连接开始", new AgentResultJson(roomid, agent_id, true, "")).toJson(), 0, 0);
            // For the main connection, username is passed before agentId. Any other value swaps
            // the two, which reverses the parties' roles.
            if (mainOrSub == 1) {
                vchatEngine.StartVCall(roomid,
                        username,
                        agentId, "pc");
            } else {
                vchatEngine.StartVCall(roomid,
                        agentId,
                        username, "pc");
            }
            engineManager.getVchatEngine().OnMessageNotify(1010, "视频连接完成", 0, 0);
	}

	/**
	 * The null check and creation are not synchronized. Context and libUrl take effect only on the
	 * first call; after that the existing instance is returned unchanged.
	 */
	public static EngineManager getInstanceFor(Context act,String libUrl)
	{
		if (engineManager==null)
		{
			 engineManager=new EngineManager();
			vchatEngine = new VChatEngineApi(act,libUrl);
		}
		return engineManager;
	}

	/**
	 * Opens the chosen camera only to read its preview sizes and releases it again. It then sets
	 * the engine's capture size and picks device and orientation from the engine's own device
	 * list.
	 */
	public void setCamera(boolean isFrontCamera)
    {
        List<VChatCameraDeviceInfo> cameraList = vchatEngine.GetVideoDeviceList();
        // Frees any camera the capture class still holds before another one is opened.
        if (VideoCaptureAndroid.getCamera() != null)
        {
            VideoCaptureAndroid.getCamera().release();
        }
        Camera localCamera;
        if(isFrontCamera) {
            // The front camera is requested only when the engine lists more than one device; with
            // a single device the back camera is opened instead.
            if (cameraList.size() > 1) {
                localCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
            } else {
                localCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            }
        }else {
            localCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        }
		Camera.Parameters camPara = null;
		// If reading parameters fails, a 1020 notification is sent, the camera is released and no
		// size, device or orientation is set.
		try {
			camPara = localCamera.getParameters();
		} catch (Exception e1) {
            vchatEngine.OnMessageNotify(1020,new JsonMessage(1020,"打开摄像头失败",null).toJson(),0,0);
            localCamera.release();
			return;
		}
		// 选择宽度小于2000的640x480或更大的4:3预览尺寸
		List<Camera.Size> list = camPara.getSupportedPreviewSizes() ;
		// Scans from the end of the list. The first entry narrower than 2000 that is exactly
		// 640x480, or wider than 640 with a 4:3 ratio, is used. For example, 1280x960 passes
		// (320.0 equals 320.0) but 1280x720 does not. If nothing matches, parameters 17 and 18
		// keep their earlier values.
		for(int i=list.size()-1;i>=0;i--){
			Camera.Size size = list.get(i) ;
			if (size.width < 2000){
				if(size.width==640&&size.height==480){
					vchatEngine.SetVChatParam(17,640);// 摄像头宽
					vchatEngine.SetVChatParam(18,480);// 摄像头高
					break;
				}
				if (size.width>640){
					if(size.width / 4.0 == size.height / 3.0){
						vchatEngine.SetVChatParam(17,size.width);
						vchatEngine.SetVChatParam(18,size.height);
						break;
					}
				}
			}
		}
        // Released before the engine is configured, because the engine selects the device by name
        // below rather than using this handle.
        localCamera.release();
        // 16: 摄像头方向, 21: 摄像头旋转角度
        if(isFrontCamera){
            // With two or more devices, index 1 serves as the front device and index 0 as the back
            // one. With a single device, only its orientation is set, and the device name and
            // facing (16) stay as they were.
            if (cameraList.size() > 1) {
                vchatEngine.SetCameraDeviceName(cameraList.get(1).deviceUniqueName);
                vchatEngine.SetVChatParam(
                        16, 1);
                vchatEngine.SetVChatParam(
                        21 ,
                        cameraList.get(1).orientation);
                vchatEngine.AdjustCameraRotation(0);
            } else {
                vchatEngine.SetVChatParam(
                        21 ,
                        cameraList.get(0).orientation);
                vchatEngine.AdjustCameraRotation(0);
            }

        }else {
             // Index 0 is the back device here and also in the single-device case.
             if (cameraList.size() > 1) {
                    vchatEngine.SetCameraDeviceName(cameraList.get(0).deviceUniqueName);
                    vchatEngine.SetVChatParam(
                            16, 0);
                    vchatEngine.SetVChatParam(
                            21,
                            cameraList.get(0).orientation);
                    vchatEngine.AdjustCameraRotation(0);

                } else {
                    vchatEngine.SetVChatParam(
                            21,
                            cameraList.get(0).orientation);
                    vchatEngine.AdjustCameraRotation(0);
		  }
		}

	}
	/**
	 * Each call stops any active call and then, while the count is at most MAX_REPEAT_TIMES,
	 * starts a new call to a fixed server, ports and pair of test identities in the given room.
	 */
	public  void startRepeatTest(String roomid)
    {
		repeat_times_++;
		if (vchatEngine.GetVChatState() != 0) {
			vchatEngine.StopVCall();
		}
		if (repeat_times_ <= MAX_REPEAT_TIMES) {
			vchatEngine.SetVChatParam(1, "203.0.113.10");
			vchatEngine.SetVChatParam(2, 9901);
			vchatEngine.SetVChatParam(3, 9902);
			vchatEngine.SetVChatParam( 4, "udp");
			vchatEngine.SetVChatParam(5, "udp");
            vchatEngine.StartVCall(roomid, "testagent@apex/androidagent", "10000001@apex/CoWork", "pc");
		}
	}
    /**
     * Both renderer setters forward the view straight to the engine, with a fixed second argument
     * of 1 for local and 2 for remote.
     */
    public void setLlLocalSurface(ViewGroup llLocalSurface)
    {
        vchatEngine.SetLocalRendererHolder(llLocalSurface,
                1);
    }
    public void setLlRemoteSurface(ViewGroup llRemoteSurface)
    {
        vchatEngine.SetRemoteRendererHolder(llRemoteSurface,
                2);
    }
}
