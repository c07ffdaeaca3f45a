/*
 * Manages one XMPP connection and the customer side of a video request. getInstance creates a
 * shared instance whose connection is configured but not opened. The caller then runs connect and
 * login, and setEngineManager must come before login or any request that reports through the
 * engine. joinQueue submits a form to a workgroup and registers this object for invitations. An
 * invitation stores the room id and joins the group chat by presence; the presence reply records
 * the agent id and sends customer info. Queries use sendAndResult, and connectMediaServer messages
 * the agent and starts the media call.
 */
package com.evvirio.vchat.api;

import com.evvirio.vchat.bean.AgentAudioServerBean;
import com.evvirio.vchat.bean.CheckVersionBean;
import com.evvirio.vchat.bean.QueryAgentAudioRoomBean;
import com.evvirio.vchat.packet.AgentVideoWitness;
import com.evvirio.vchat.packet.AgentaudioServer;
import com.evvirio.vchat.packet.CheckVersion;
import com.evvirio.vchat.packet.CustomerInfo;
import com.evvirio.vchat.packet.NoAgentIQProvider;
import com.evvirio.vchat.packet.QueryAgentAudioChatRoom;
import com.evvirio.vchat.param.AgentAudioServerParam;
import com.evvirio.vchat.param.AgentVideoWitnessParam;
import com.evvirio.vchat.param.CheckVersionParam;
import com.evvirio.vchat.param.QueryAgentAudioRoomParam;
import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.workgroup.WorkgroupInvitation;
import org.jivesoftware.smackx.workgroup.WorkgroupInvitationListener;
import org.jivesoftware.smackx.workgroup.packet.QueueUpdate;
import org.jivesoftware.smackx.workgroup.packet.SessionID;
import org.jivesoftware.smackx.workgroup.user.Workgroup;

/**
 * @category xmpp socket连接 视频申请的管理类
 */
public class SendPacketManager  implements WorkgroupInvitationListener{

    /**
     * Singleton holder; reset clears it so that the next getInstance builds a new connection.
     */
    private static SendPacketManager sendPacketManager;
    /**xmpp通道*/
    private AbstractXMPPConnection connection;
    /*房间Id*/
    private String roomId;
    /*坐席Id*/
    private String agentID;
    /*无坐席监听回调*/
    private static NoAgentIQProvider noAgentIQProvider = new NoAgentIQProvider();
    /*加入会议室结果的回调*/
    interface ResultPresence
    {
        /**
         * Receives the type of each presence whose packet id starts with "JoinConference". It must
         * be set through setResultPresence before joinQueue's listener receives such a presence.
         */
        void resultPresence(Presence.Type type);
    }
    private ResultPresence rp;
    /*使用Jni代码的引擎对象*/
    private EngineManager engineManager;
    /*注册自定义的IQ和扩展解析器*/
    static {
        // register IQ
        ProviderManager.addExtensionProvider("queue-status",
                "http://jabber.org/protocol/workgroup",
                new QueueUpdate.Provider());

        ProviderManager.addExtensionProvider("session",
                "http://jivesoftware.com/protocol/workgroup",
                new SessionID.Provider());

        // These registrations are global and run once when the class loads, so the parsers exist
        // before any connection is made. Each one pairs an element name and namespace with the
        // parser for that kind of reply.
        ProviderManager.addIQProvider("agentvideowitness-result", "http://selmelin.com.cn/xmpp/extend-protocol/fastpath/agent-video-witness",
                new AgentVideoWitness.Provider());

        ProviderManager.addIQProvider("agentaudioserver-list-request","http://selmelin.com.cn/xmpp/extend-protocol/fastpath/agentaudioserver" ,
                new AgentaudioServer.Provider());

        ProviderManager.addIQProvider("checkVersion","jabbe:iq:checkVersion",
                new CheckVersion.Provider());

        ProviderManager.addIQProvider("query","http://selmelin.com.cn/xmpp/extend-protocol/agentaudioserver",
                new QueryAgentAudioChatRoom.Provider());

        // Join-queue IQs are parsed by the shared provider, which setEngineManager later links to
        // the engine.
        ProviderManager.addIQProvider("join-queue",
                "http://jabber.org/protocol/workgroup",
                noAgentIQProvider);

    }

    /**
     * @category 获取坐席ID
     * @return
     */
    public String getAgentID(){
        // Null until a JoinConference presence has been received.
        return agentID ;
    }

    /**
     * @category 获取房间号
     * @return
     */
    public String getRoomID(){
        // Null until invitationReceived stores the session id.
        return roomId;
    }


    /*连接初始化*/
    private SendPacketManager(String ip,int port)
    {
        initConnect(ip,port);
    }

    /**
     * @category 本地连接初始
     * @param ip
     * @param port
     */
    private void initConnect(String ip, int port) {

        // The service name is set to the host ip, so the addresses built from getServiceName below
        // use that ip as their domain. Debug output is on, and TLS is used only when the server
        // offers it.
        XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder().setHost(ip).setPort(port)
                .setServiceName(ip).setDebuggerEnabled(true).setSecurityMode(ConnectionConfiguration.SecurityMode.ifpossible).build();
        connection = new XMPPTCPConnection(config);
    }
    /**
     *
     * @category 登陆
     */
    public boolean login(String name,String passwd,String source){
        // On success, sends 1001 and returns true. Each failure type sends 1002 with the exception
        // message and returns false.
        try {
            connection.login(name,passwd,source);
            engineManager.getVchatEngine().OnMessageNotify(1001, new JsonMessage(1001, "登陆成功",null).toJson(), 0, 0);
            return true;
        } catch (SmackException e) {
            engineManager.getVchatEngine().OnMessageNotify(1002, new JsonMessage(1002, "登陆失败",new Object[]{e.getMessage()}).toJson(), 0, 0);
        } catch (IOException e) {
            e.printStackTrace();
            engineManager.getVchatEngine().OnMessageNotify(1002, new JsonMessage(1002, "登陆失败",new Object[]{e.getMessage()}).toJson(), 0, 0);
        } catch (XMPPException e) {
            e.printStackTrace();
            engineManager.getVchatEngine().OnMessageNotify(1002, new JsonMessage(1002, "登陆失败",new Object[]{e.getMessage()}).toJson(), 0, 0);
        }
        return false;
    }
    public boolean connect(){
        // Every failure is swallowed; the caller learns of it only through the false return.
        try {
            connection.connect();
            return true;
        } catch (SmackException e) {
        } catch (IOException e) {
        } catch (XMPPException e) {
        }
        return false;
    }
    public void setResultPresence(ResultPresence rp){
        this.rp = rp;
    }
    /**
     * @category 获取实例
     * @return
     */
    public static SendPacketManager getInstance(String ip,int port){
        // ip and port matter only when no instance exists yet; a later call with another address
        // returns the old connection.
        if(sendPacketManager == null)
            sendPacketManager = new SendPacketManager(ip,port);
        return sendPacketManager;
    }

    /**
     * @category 获取xmpp通道
     * @return
     */
    public AbstractXMPPConnection getConnection() {
        return connection;
    }
    /**
     * Only clears references; the connection object is not closed here.
     */
    public void reset(){
        this.connection = null;
        sendPacketManager = null;
    }
    /**
     * @category 查询坐席视频房间和服务器
     * @param ip
     *            客户端ip地址
     * @param domain
     *            查询的接收方
     * @return 查询结果，无响应时为null
     */
    public QueryAgentAudioRoomBean serchServerRoom(String ip,String domain){
        /*新建一个查询视频服务器的自定义IQ*/
        QueryAgentAudioRoomParam param = new QueryAgentAudioRoomParam("default", roomId, "true", ip, "true", "customer/worker", "身份正面", "zhengmian", "2.1.0.0/1.0.3.0");
        // Sends the current roomId, which is set by an invitation. No reply within the timeout
        // gives null.
        QueryAgentAudioChatRoom qaacr = new QueryAgentAudioChatRoom(param);
        qaacr.setTo(domain);
        /* 获取自定义的返回结果*/
        QueryAgentAudioChatRoom result = (QueryAgentAudioChatRoom)sendAndResult(qaacr);
        if(result == null)
            return null;
        return result.getBean();
    }

    public CheckVersionBean checkVersion(){
        // Sends fixed version and platform values. The reply is parsed by the CheckVersion
        // provider registered above, and null means no reply arrived in time.
        CheckVersionParam param = new CheckVersionParam("1.0.4.2", "", "apex_android");
        CheckVersion cv = new CheckVersion(param);
        CheckVersion result = (CheckVersion)sendAndResult(cv);
        if(result == null)
            return null;
      return result.getBean();
    }

    /**
     * Needs agentID and roomId from the invitation and presence flow. The message naming the
     * chosen server is sent before the call starts, so a non-numeric port string makes parseInt
     * throw after the message has already gone out.
     */
    public void connectMediaServer(QueryAgentAudioRoomBean roomBean, AgentAudioServerBean serverBean){
        engineManager.getVchatEngine().OnMessageNotify(1009, new JsonMessage(1009, "视频连接初始化",null).toJson(), 0, 0);

        Message message = new Message() ;
        message.setType(Message.Type.chat);
        message.setTo(agentID+"@"+ connection.getServiceName()+"/CoWork");
        final AgentVideoWitnessParam param = new AgentVideoWitnessParam(roomId, serverBean.getDomain(), serverBean.getServerName());
        message.addExtension(new PacketExtension() {

            // Element name and namespace both return null; only toXML defines what is written.
            @Override
            public String getNamespace() {
                return null;
            }

            @Override
            public String getElementName() {
                return null ;
            }

            @Override
            public CharSequence toXML() {
                String room_id = param.getRoom_id();
                String agentaudioserver_domain = param.getAgentaudioserver_domain();
                String agentaudioserver_desc = param.getAgentaudioserver_desc();

                StringBuilder buf = new StringBuilder();
                buf.append("<agentvideowitness-viaserver  xmlns=\"http://selmelin.com.cn/xmpp/extend-protocol/fastpath/agent-video-witness\" ");
                // Each attribute is written only when it is non-empty, and it is XML-escaped, e.g.
                // roomId "r&1" is written as room-id="r&amp;1".
                if(room_id != null && !"".equals(room_id)){
                    buf.append(" room-id=\"" + StringUtils.escapeForXML(room_id) + "\" ");
                }
                if(agentaudioserver_domain != null && !"".equals(agentaudioserver_domain)){
                    buf.append(" agentaudioserver-domain=\"" + StringUtils.escapeForXML(agentaudioserver_domain) + "\" ");
                }
                if(agentaudioserver_desc != null && !"".equals(agentaudioserver_desc)){
                    buf.append(" agentaudioserver-desc=\"" + StringUtils.escapeForXML(agentaudioserver_desc) + "\"");
                }
                buf.append("/>");
                return buf.toString();
            }
        });
        send(message);
        int serverPort = Integer.parseInt(roomBean.getServer_port());
        int dataPort = Integer.parseInt(roomBean.getData_port());
        // A mainOrSub of 1 makes the customer's full JID the first party and the agent's CoWork
        // JID the second.
        engineManager.startVCall(roomBean.getServer_ip(), serverPort, dataPort, connection.getUser(), agentID + "@" + connection.getServiceName() + "/CoWork", 1, roomId);
    }

    /**
     * @category 加入工作组
     * @param yyb 营业部
     * @param work_group 工作组
     * @param customerInfo 业务信息
     * @param userID 客户号
     * @param userName 用户名
     */
    public void joinQueue(String yyb,String userID,final String customerInfo,String userName,String work_group) {

        // Does nothing when there is no connection. The form built here is kept in the form field.
        if(connection != null){
            form = new ExpandForm("submit");
            form.addDefaultField("userID", userID);
            form.addDefaultField("username",userName);
            form.addDefaultField("email", "");
            form.addDefaultField("IP Address", "");
            form.addDefaultField("workgroup",work_group);
            form.addDefaultField("Location", "");
            form.addDefaultField("referer", "");
            form.addDefaultField("question", "");
            form.addDefaultField("question_ex",yyb);
            form.addDefaultField("external-video-proxy","vchat");
            form.addDefaultField("ignore", "9999@apex");
            // XmlUtil adds fields taken from customerInfo, and then the raw string is added as a
            // field of its own.
            XmlUtil.loadCustomerInfoToForm(customerInfo, form);
            form.addDefaultField("customerInfo", customerInfo);

            Workgroup workgroup = new Workgroup(work_group,connection);
            // Each failure sends 1005 with its own inner code (151, 152 or 153), and the method
            // still goes on to register both listeners.
            try {
                workgroup.joinQueue(form, userID);
            } catch (SmackException.NoResponseException e) {
                engineManager.getVchatEngine().OnMessageNotify(1005, new JsonMessage(151, "服务端未响应",null).toJson(), 0, 0);
            } catch (XMPPException.XMPPErrorException e) {
                engineManager.getVchatEngine().OnMessageNotify(1005, new JsonMessage(152, "xmpp异常",null).toJson(), 0, 0);
            } catch (SmackException.NotConnectedException e) {
                engineManager.getVchatEngine().OnMessageNotify(1005, new JsonMessage(153, "出错，未连接到服务器",null).toJson(), 0, 0);
            }
            // Registered after the join attempt; an invitation then triggers invitationReceived,
            // which joins the group chat.
            workgroup.addInvitationListener(this);

            LogUtils.d("connection"+connection);
            if(connection != null)
                connection.addPacketListener(new PacketListener() {
                    @Override
                    public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
                        Presence presence = (Presence)packet;
                        // Handles only presences whose id starts with "JoinConference". The agent
                        // id is the text between the first and second '/' of the sender, e.g.
                        // "room@conf/agent7" gives "agent7".
                        if(presence.getPacketID() != null && presence.getPacketID().startsWith("JoinConference")){
                            agentID = presence.getFrom().split("/")[1];
                            // Customer info is sent only on an available presence, but rp is told
                            // about every type.
                            if(presence.getType().equals(Presence.Type.available))
                                sendCustomerInfo(customerInfo);
                            rp.resultPresence(presence.getType());
                        }
                    }
                }, new PacketTypeFilter(Presence.class));


        }
    }
    /**
     * Holds the last form built by joinQueue.
     */
    ExpandForm form ;

    /**
     * @category 获取视频服务器列表
     * @param roomJid 房间号
     * @param questionEX 发送的字段
     * @param versionNO 版本
     * @param externalVideoProxy 外部切换
     * @return
     */
    public List<AgentAudioServerBean> serchServerList(String roomJid,String questionEX,String versionNO,String externalVideoProxy)
    {
        AgentAudioServerParam param = new AgentAudioServerParam(roomJid, questionEX,versionNO,externalVideoProxy);

        AgentaudioServer asi = new AgentaudioServer(param);
        // Addressed to the service domain and sent from the logged-in user. A missing or empty
        // reply sends 1013 and returns null.
        asi.setTo(connection.getServiceName());
        asi.setFrom(connection.getUser());

        AgentaudioServer as = (AgentaudioServer)sendAndResult(asi);
        if(as == null || as.getAgentaudioServers().size() <= 0){
            engineManager.getVchatEngine().OnMessageNotify(1013, new JsonMessage(1013, "获取服务器列表失败",null).toJson(), 0, 0);
            return null;
        }
        return as.getAgentaudioServers();
    }

    public EngineManager getEngineManager() {
        return engineManager;
    }

    public void setEngineManager(EngineManager engineManager){
        this.engineManager = engineManager;
        // Also hands the manager to the static join-queue provider, so that provider always uses
        // the most recently set manager.
        noAgentIQProvider.setEngineManager(engineManager);
    }

    /*通用发数据方法*/
    private  void send(Stanza packet)
    {
        // A not-connected error is only printed, so the caller gets no sign that the stanza was
        // not sent.
        try {
            connection.sendPacket(packet);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }

    }
    /*通用发数据方法 带结果*/
    private  Stanza sendAndResult(Stanza packet)
    {
        Stanza result = null;
        // The collector is created before sending, so a quick reply is not missed, and filters on
        // the packet id. It waits up to the default reply timeout and is cancelled afterwards.
        PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(
                packet.getPacketID()));
        try {
            connection.sendPacket(packet);
            result = collector.nextResult(SmackConfiguration.getDefaultPacketReplyTimeout());

        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
        // result stays null when sending failed or no reply came within the timeout.
        collector.cancel();
        return result;
    }

    Timer timer;
    TimerTask timerTask ;
    @Override
    public void invitationReceived(WorkgroupInvitation workgroupInvitation) {
        // Any timer and pending task are cancelled as soon as an invitation arrives.
        if(timer != null)
            timer.cancel();
        if(timerTask != null)
            timerTask.cancel();

        // The session id becomes roomId and is used by later queries and messages. The presence
        // goes to the group chat with the local name before the '@' as nickname, e.g. user
        // "cust1@host/res" joins as "cust1".
        roomId = workgroupInvitation.getSessionID();
        Presence presence = new Presence(Presence.Type.available);
        presence.setTo(workgroupInvitation.getGroupChatName() + "/" + connection.getUser().split("@")[0]);
        presence.setFrom(connection.getUser());
        // The namespace is null and only toXML matters; it writes a prefixed muc:x element that
        // marks this as a room join.
        presence.addExtension(new PacketExtension() {
            @Override
            public String getElementName() {
                return "x";
            }

            @Override
            public String getNamespace() {
                return null;
            }

            @Override
            public CharSequence toXML() {
                StringBuffer buffer = new StringBuffer();
                buffer.append("<muc:x xmlns:muc=\"http://jabber.org/protocol/muc\"/>");
                return buffer;
            }
        });

        send(presence);

    }

    /**
     * @category 发送自定义的Message消息
     * @param customerInfo 客户信息
     */
    public void sendCustomerInfo(String customerInfo) {
        // Sent as a chat to the agent's CoWork resource with the customer info and the current
        // roomId. agentID must already have been set by the JoinConference presence.
        Message msg = new Message();
        msg.setTo(agentID + "@" + connection.getServiceName() + "/CoWork");
        msg.setType(Message.Type.chat);
        CustomerInfo cInfo = new CustomerInfo();
        cInfo.setCustomerInfo(customerInfo);
        cInfo.setRoomId(roomId);
        msg.addExtension(cInfo);
        send(msg);
    }

}
