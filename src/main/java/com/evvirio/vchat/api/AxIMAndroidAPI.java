package com.evvirio.vchat.api;

import android.content.Context;
import android.view.ViewGroup;

import com.evvirio.vchat.bean.AgentAudioServerBean;
import com.evvirio.vchat.bean.QueryAgentAudioRoomBean;
import com.evvirio.vchat.expandjson.AgentResultJson;
import com.evvirio.vchat.expandjson.joinQueueJson;
import com.selmelin.vchatengine.VChatCameraDeviceInfo;
import com.selmelin.vchatengine.VChatEngineApi;
import com.selmelin.vchatengine.VChatEngineMessageListener;
import com.lidroid.xutils.util.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Presence;

public class AxIMAndroidAPI implements SendPacketManager.ResultPresence {


    public enum SelectCamera {front, back}

    private ConnectionListener connectionListener;

    public AxIMAndroidAPI(Context context) {
        EventBus.getDefault().register(this);
        engineManager = EngineManager.getInstanceFor(context, null);
        vchatEngine = engineManager.getVchatEngine();
        connectionListener = new ConnectionLis(this);
    }

    public AxIMAndroidAPI(Context context, String soUrl) {
        EventBus.getDefault().register(this);
        engineManager = EngineManager.getInstanceFor(context, soUrl);
        vchatEngine = engineManager.getVchatEngine();
        connectionListener = new ConnectionLis(this);
    }

    public void onEvent(JsonMessage jsonMessage) {
        LogUtils.d("json:" + jsonMessage.toJson());
    }

    public SendPacketManager getSendPacketManager() {
        return sendPacketManager;
    }

    private EngineManager engineManager;

    private VChatEngineApi vchatEngine = null;


    private String question_ex;


    private String username;


    private String customer_info;


    private String work_group;


    private String audio_server_domain;


    private SelectCamera currentCamera = SelectCamera.front;

    /**
     * 重置本API
     */
    public void Reset() {
        StopAgent();
        vchatEngine.Release();
        EventBus.getDefault().unregister(this);
    }

    VChatEngineMessageListener listener;

    /**
     * 注册回调
     *
     * @param listener
     */
    public void RegisterMessageListener(VChatEngineMessageListener listener) {
        this.listener = listener;
        vchatEngine.RegisterMessageListener(listener);
    }

    /**
     * 注销回调
     *
     * @param listener
     */
    public void UnRegisterMessageListener(VChatEngineMessageListener listener) {
        vchatEngine.UnRegisterMessageListener(listener);
    }

    private SendPacketManager sendPacketManager;

    private String ip;

    private BeanManager beanManager;

    private int port;

    private String server;

    private ResultListener resultListener = new ResultListener();

    private class ResultListener implements BeanManager.AgentResultLis, BeanManager.QueueUpdateResultLis {

        @Override
        public void agentResult(String reason, boolean param) {
            if (reason != null && !("").equals(reason)) {
                vchatEngine.OnMessageNotify(1008, new JsonMessage(182, reason, new AgentResultJson(sendPacketManager.getRoomID(), sendPacketManager.getAgentID(), false, reason)).toJson(), 0, 0);
            } else {
                vchatEngine.OnMessageNotify(1008, new JsonMessage(181, "", new AgentResultJson(sendPacketManager.getRoomID(), sendPacketManager.getAgentID(), true, null)).toJson(), 0, 0);
            }
        }

        @Override
        public void queueUpdateResult(int position, int remaingTime) {
            vchatEngine.OnMessageNotify(1004, new JsonMessage(1004, "加入队列成功", new joinQueueJson(position, remaingTime)).toJson(), 0, 0);
        }
    }


    /**
     * 开始发送请求，进入排队，并且连接房间，开始通话
     *
     * @param question_ex         问题
     * @param username            用户名
     * @param customer_info       客户信息
     * @param work_group          工作组
     * @param audio_server_domain 音频服务器域名
     * @param view_group          本地视频显示容器，为null时不设置
     */
    public void StartAgent(final String question_ex, final String username, final String customer_info, final String work_group, final String audio_server_domain, final ViewGroup view_group) {
        this.question_ex = question_ex;
        this.username = username;
        this.customer_info = customer_info.replace("&", "&amp;");
        this.work_group = work_group;
        this.audio_server_domain = audio_server_domain;
        if (view_group != null) {
            engineManager.setLlLocalSurface(view_group);
        }
        sendPacketManager = SendPacketManager.getInstance(server, port);
        sendPacketManager.setEngineManager(engineManager);
        beanManager = BeanManager.getInstanceFor(sendPacketManager.getConnection());
        beanManager.setAgentResultLis(resultListener);
        beanManager.setQueueUpdateResultLis(resultListener);
        sendPacketManager.setResultPresence(this);
        mThread = new Thread(runnable);
        mThread.start();
    }

    public List<VChatCameraDeviceInfo> GetCameraDeviceList() {
        return vchatEngine.GetVideoDeviceList();
    }

    private List<AgentAudioServerBean> serverBeans;

    public List<AgentAudioServerBean> GetAgentaudioserverList() {
        return serverBeans;
    }


    /**
     * 提交客户信息。
     *
     * @param customerInfo 客户信息，之前提交过的旧内容将被这次提交的内容替代
     */
    public void SetCustomerInfo(String customerInfo) {
        customer_info = customerInfo;
        if (inService)
            sendPacketManager.sendCustomerInfo(customerInfo);
    }

    /**
     * 通过remote_renderer_holder将视频显示在新视频显示框
     *
     * @param remote_renderer_holder
     */
    public void ShowRemoteRenderer(ViewGroup remote_renderer_holder) {
        vchatEngine.SetRemoteRendererHolder(remote_renderer_holder, 0);
    }


    /**
     * 试图关闭所有通话相关功能
     */
    public void StopAgent() {
        inService = false;
        UnRegisterMessageListener(listener);
        // Wakes a worker still waiting for an agent, so it ends.
        if (mThread != null)
            mThread.interrupt();
        mThread = null;
        try {
            vchatEngine.StopVCall();
            vchatEngine.Release();
        } catch (Exception e) {
        }
        if (sendPacketManager == null || sendPacketManager.getConnection() == null) {
            return;
        }
        try {
            sendPacketManager.getConnection().removeConnectionListener(connectionListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        vchatEngine.OnMessageNotify(1016, new JsonMessage(1016, "请求关闭连接", null).toJson(), 0, 0);
        Presence presence = new Presence(Presence.Type.unavailable);
        try {
            sendPacketManager.getConnection().disconnect(presence);
            vchatEngine.OnMessageNotify(1015, new JsonMessage(1015, "连接关闭", null).toJson(), 0, 0);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
        sendPacketManager.reset();
        if (beanManager != null)
            beanManager.reSet();
        beanManager = null;
    }

    /**
     * 根据设备名字切换相机，如果设备列表中没有该设备的名字，将保持当前的相机状态
     *
     * @param deviceName
     */
    public void SetCameraDeviceName(String deviceName) {
        List<VChatCameraDeviceInfo> list = vchatEngine.GetVideoDeviceList();
        for (VChatCameraDeviceInfo camword : list) {
            if (deviceName.equals(camword.deviceUniqueName)) {
                vchatEngine.SetVChatParam(16, camword.index);
                vchatEngine.SetVChatParam(21, camword.orientation);
            }
        }
    }

    /**
     * 切换到指定相机
     *
     * @param camera 相机类型
     */
    public void SetCamera(SelectCamera camera) {
        currentCamera = camera;
        if (camera == SelectCamera.front) {
            engineManager.setCamera(true);
        } else {
            engineManager.setCamera(false);
        }
    }

    /**
     * @param server_ip 服务器地址
     * @param port      服务器端口
     * @param resource  登录时使用的资源名
     */
    public synchronized void RequestAgentAudioServerList(String server_ip, final int port, final String resource) {
        inService = true;
        sendPacketManager = SendPacketManager.getInstance(server_ip, port);
        sendPacketManager.getConnection().addConnectionListener(connectionListener);
        sendPacketManager.setEngineManager(engineManager);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isConn = sendPacketManager.connect();
                if (!isConn) {
                    StopAgent();
                } else {
                    if (sendPacketManager == null || sendPacketManager.getConnection() == null) {
                        return;
                    }
                    boolean loggedIn = sendPacketManager.login(sendPacketManager.getConnection().getStreamId(), "123\u0003100", resource);
                    if (loggedIn) {
                        serverBeans = sendPacketManager.serchServerList("", "", "vchat", "vchat");
                        engineManager.getVchatEngine().OnMessageNotify(1012,
                                new JsonMessage(1012, "获取服务器列表", null).toJson(), 0, 0);
                    }
                }
            }
        }).start();

    }

    private boolean inService;

    public void setLlLocalSurface(ViewGroup llLocalSurface) {
        engineManager.setLlLocalSurface(llLocalSurface);
    }

    public void setLlRemoteSurface(ViewGroup llRemoteSurface) {
        engineManager.setLlRemoteSurface(llRemoteSurface);
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                agentAvailable = false;
                sendPacketManager.joinQueue(question_ex, sendPacketManager.getConnection().getStreamId(), customer_info, username, work_group);
                // wait until resultPresence reports the agent as available, even if it did so
                // before this wait began
                synchronized (runnable) {
                    while (!agentAvailable)
                        wait();
                }
                AgentAudioServerBean mServerBean = null;
                for (AgentAudioServerBean element : serverBeans) {
                    if (element.getDomain() != null && audio_server_domain != null && element.getDomain().equals(audio_server_domain)) {
                        mServerBean = element;
                    }
                }
                QueryAgentAudioRoomBean qaar = sendPacketManager.serchServerRoom(ip, audio_server_domain);
                if (qaar == null) {
                    engineManager.getVchatEngine().OnMessageNotify(1019, new JsonMessage(1019, "查找房间超时", null).toJson(), 0, 0);
                    return;
                }

                sendPacketManager.connectMediaServer(qaar, mServerBean);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };
    Thread mThread;

    private volatile boolean agentAvailable;

    public void test() {
        engineManager.getVchatEngine().test();
    }

    public boolean isInService() {
        return inService;
    }

    @Override
    public void resultPresence(Presence.Type type) {
        if (type == Presence.Type.available) {
            synchronized (runnable) {
                agentAvailable = true;
                runnable.notify();
            }
        } else if (type == Presence.Type.unavailable) {
            vchatEngine.OnMessageNotify(1007, new JsonMessage(1007, "服务端退出房间", null).toJson(), 0, 0);
        }
    }

    public SelectCamera getCurrentCamera() {
        return currentCamera;
    }
}
