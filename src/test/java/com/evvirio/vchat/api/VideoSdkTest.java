package com.evvirio.vchat.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.widget.LinearLayout;

import cn.com.selmelin.android.AppTestRunner;
import cn.com.selmelin.android.app.InjectApplication;
import cn.com.selmelin.android.wskh.AppTest;

import com.evvirio.vchat.packet.AgentVideoWitness;
import com.selmelin.vchatengine.VChatEngineMessageListener;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.PacketParserUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowCamera;

/** The video-witness SDK driven as the video step drives it, against the XMPP stand-in. */
@RunWith(AppTestRunner.class)
public class VideoSdkTest extends AppTest {
    /**
     * Kept in step with texts: entry i of each comes from the same notification. Both are touched
     * only inside synchronized (codes), since the listener may be called on another thread.
     */
    private final List<Integer> codes = new ArrayList<Integer>();
    private final List<String> texts = new ArrayList<String>();
    private AxIMAndroidAPI api;

    /**
     * Registers a back camera as id 0 and a front camera as id 1, turned 270 degrees, with
     * Robolectric before the SDK is built.
     */
    public static void cameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
    }

    @Before
    public void connect() throws Exception {
        // The cameras have to be registered before the SDK object is created.
        cameras();
        api = new AxIMAndroidAPI(InjectApplication.getApplication());
        api.RegisterMessageListener(new VChatEngineMessageListener() {
            @Override
            public void OnMessageNotify(int type, String str, long arg1, long arg2) {
                synchronized (codes) {
                    codes.add(type);
                    texts.add(str);
                }
            }
        });
        // The list has to be in place before startAgent runs, because startAgent reads its first
        // domain.
        api.RequestAgentAudioServerList("127.0.0.1", xmpp.getPort(), "androidagent");
        // Blocks until notification 1012 has arrived.
        waitFor(() -> has(1012));
        api.SetCamera(AxIMAndroidAPI.SelectCamera.front);
    }

    @After
    public void reset() {
        xmpp.agentLoggedIn = true;
        // In the first test StopAgent has already run, so it is called a second time here.
        api.StopAgent();
    }

    private boolean has(int code) {
        synchronized (codes) {
            return codes.contains(code);
        }
    }

    /**
     * Returns the text of the first notification with this code, parsed as JSON. If the code never
     * arrived, indexOf gives -1 and texts.get throws.
     */
    private JSONObject message(int code) throws Exception {
        synchronized (codes) {
            return new JSONObject(texts.get(codes.indexOf(code)));
        }
    }

    private void startAgent() {
        // Sends id "11", the name, and parameters with external-video-proxy set to vchat and
        // videorecord set to 0. It fails if the server list fetched in connect is empty.
        api.StartAgent("11", "张三", "<param><external-video-proxy>vchat</external-video-proxy><videorecord>0</videorecord>"
                + "<khxm>张三</khxm></param>", "wskh@workgroup.127.0.0.1", api.GetAgentaudioserverList().get(0).getDomain(),
                new LinearLayout(InjectApplication.getApplication()));
    }

    @Test
    public void queueCallAndVerdictThenStopClosesTheConnection() throws Exception {
        assertTrue(has(1001));
        assertEquals("ams-1.127.0.0.1", api.GetAgentaudioserverList().get(0).getDomain());
        startAgent();
        waitFor(() -> has(1008));
        assertEquals(1, message(1004).getJSONObject("otherMsg").getInt("waitNum"));
        assertTrue(has(1006) && has(1010) && has(18));
        JSONObject verdict = message(1008).getJSONObject("otherMsg");
        assertTrue(verdict.getBoolean("pass"));
        assertEquals(xmpp.agentName, verdict.getString("agentId"));
        assertTrue(verdict.getString("roomId").matches("\\d{6}"));
        // Only events recorded after this count are searched, so an earlier "closed" event cannot
        // satisfy the wait.
        int before = xmpp.events.size();
        api.StopAgent();
        waitFor(() -> xmpp.events.subList(before, xmpp.events.size()).contains("closed"));
        assertTrue(!api.isInService());
    }

    private static AgentVideoWitness witness(String attributes) throws Exception {
        // Builds a self-closing element with the given attributes, for example <name xmlns='ns'
        // param='true' room-id='100001'/>, and parses it with the packet's own provider.
        return new AgentVideoWitness.Provider().parse(PacketParserUtils.getParserFor("<" + AgentVideoWitness.ELEMENT_NAME
                + " xmlns='" + AgentVideoWitness.NAMESPACE + "' " + attributes + "/>"));
    }

    @Test
    public void aLaterWitnessResultLeavesTheEarlierOnesVerdict() throws Exception {
        AgentVideoWitness first = witness("param='true' room-id='100001'");
        AgentVideoWitness second = witness("reason='证件不清晰' param='false' room-id='100002'");
        // The first element has no reason attribute, so its reason is null. The second parse
        // leaves the first bean's room id as 100001.
        assertEquals(null, first.getBean().getReason());
        assertEquals("100001", first.getBean().getRoomId());
        assertEquals("证件不清晰", second.getBean().getReason());
    }
}
