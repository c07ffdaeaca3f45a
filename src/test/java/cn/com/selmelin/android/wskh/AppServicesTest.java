package cn.com.selmelin.android.wskh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import backend.BackendStandIn;
import cn.com.selmelin.android.AppTestRunner;
import cn.com.selmelin.android.app.InjectApplication;
import cn.com.selmelin.android.app.util.CrashLogHandler;
import cn.com.selmelin.android.tools.config.ConfigPrefenceActivity;
import cn.com.selmelin.android.util.EasyHttpEngine;
import cn.com.selmelin.android.widget.camera.VideoActivity;
import cn.com.selmelin.android.widget.camera.VideoAgentV2;
import cn.com.selmelin.android.widget.dialog.CustomDialog;
import cn.com.selmelin.android.widget.qrcode.QrcodeAgentV1;
import cn.com.selmelin.android.wskh.common.Config;
import cn.com.selmelin.android.wskh.module.GuideActivity;
import cn.com.selmelin.android.wskh.module.WskhWxzqWebViewActivity;
import cn.com.selmelin.android.wskh.module.khlc.KhlcActivity;

import com.evvirio.vchat.api.VideoSdkTest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens, services and library calls outside the step flow, each from its own start. */
@RunWith(AppTestRunner.class)
public class AppServicesTest extends AppTest {

    @Test
    public void environmentSettingsFromTheHeaderChangeTheServerOfTheNextRequest() throws Exception {
        KhlcActivity khlc = startFlow();
        login(khlc, "13800001100", 1);
        // A long press on the header opens the menu whose first item leads to the settings screen.
        khlc.findViewById(R.id.headerRelative).performLongClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("环境设置", ((android.view.MenuItem) menu.getAdapter().getItem(0)).getTitle().toString());
        Journey.clickRow(menu, 0);
        waitFor(() -> true);
        Intent settings = shadowOf(khlc).getNextStartedActivity();
        assertEquals(ConfigPrefenceActivity.class.getName(), settings.getComponent().getClassName());

        BackendStandIn other = new BackendStandIn(0).start();
        try {
            // The settings screen is built from the intent that KhlcActivity started. Changing its
            // port preference is expected to update EasyHttpEngine's server at once.
            PreferenceActivity screen = Robolectric.buildActivity(ConfigPrefenceActivity.class, settings).setup().get();
            ((EditTextPreference) screen.findPreference("port")).setText(String.valueOf(other.getPort()));
            assertEquals(other.getBaseUrl(), EasyHttpEngine.getServer());
            KhlcActivity again = startFlow();
            requestCode(again, "13800001101");
            assertNotNull(other.stepData("13800001101"));
        } finally {
            other.stop();
        }
    }

    @Test
    public void helpOpensTheHtmlDialog() throws Exception {
        KhlcActivity khlc = startFlow();
        // help is called directly with a null view instead of through a click.
        khlc.help(null);
        CustomDialog help = (CustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertNotNull(help.findViewById(R.id.html_view));
        assertEquals("帮助", ((TextView) help.findViewById(R.id.widget_customdialog_title_text)).getText().toString());
    }

    @Test
    public void status911RestartsTheFlow() throws Exception {
        final KhlcActivity khlc = startFlow();
        requestCode(khlc, "13800001102");
        backend.sessionExpired = true;
        try {
            khlc.findViewById(R.id.next_btn).performClick();
            // The flow is expected to finish this activity, show a toast and start KhlcActivity
            // afresh.
            waitFor(() -> khlc.isFinishing());
        } finally {
            backend.sessionExpired = false;
        }
        assertEquals("登录会话已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(KhlcActivity.class.getName(), shadowOf(khlc).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCrashLogIsUploadedAtTheNextStartAndRemoved() throws Exception {
        shadowOf(InjectApplication.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The mobile number is set before the crash because the expected log name begins with it.
        Config.mobileNo = "13800001103";
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("crash for the log");
        });
        crashing.setUncaughtExceptionHandler(CrashLogHandler.getInstance());
        crashing.start();
        // join waits until the uncaught-exception handler has run on the dying thread, so the log
        // exists before the folder is listed.
        crashing.join();
        File[] logs = CrashLogHandler.getInstance().getLogFolder().listFiles();
        assertEquals(1, logs.length);
        // The name must start with the mobile number and an underscore and end with the version
        // 2.6.0 and ".log".
        assertTrue(logs[0].getName(), logs[0].getName().startsWith("13800001103_") && logs[0].getName().endsWith("_2.6.0.log"));

        // the next start uploads to the server of the app's default setting
        BackendStandIn defaultServer = new BackendStandIn(Integer.parseInt(
                InjectApplication.getApplication().getString(cn.com.selmelin.android.R.string.config_port))).start();
        try {
            // Calling onCreate again acts as the next start; the wait ends once the uploaded log
            // file has been deleted.
            InjectApplication.getApplication().onCreate();
            waitFor(() -> !logs[0].exists());
            // Exactly one upload reached the default server, and its body holds the exception
            // message.
            assertEquals(1, defaultServer.uploadedLogs.size());
            assertTrue(new String(defaultServer.uploadedLogs.values().iterator().next(), "UTF-8").contains("crash for the log"));
        } finally {
            defaultServer.stop();
        }
    }

    @Test
    public void headsetPlugAndUnplugSwitchTheSpeaker() throws Exception {
        KhlcActivity khlc = startFlow();
        AudioManager audio = (AudioManager) khlc.getSystemService(Activity.AUDIO_SERVICE);
        // In ACTION_HEADSET_PLUG, state 1 means a headset was plugged in. The app is expected to
        // switch to the receiver and turn the speaker off; state 0 reverses both.
        khlc.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        waitFor(() -> true);
        assertTrue(Config.isUseReceiver);
        assertFalse(audio.isSpeakerphoneOn());
        khlc.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        waitFor(() -> true);
        assertFalse(Config.isUseReceiver);
        assertTrue(audio.isSpeakerphoneOn());
    }

    /**
     * A horizontal drag at y = 300 sent straight to the activity's onTouchEvent: down at fromX, a
     * move halfway, and up at toX 20 ms after the down.
     */
    static void swipe(Activity activity, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    @Test
    public void guideSwipesMovePagesAndTheLastButtonOpensTheFlow() throws Exception {
        GuideActivity guide = Robolectric.setupActivity(GuideActivity.class);
        ViewFlipper pages = (ViewFlipper) guide.findViewById(cn.com.selmelin.android.chwskh.R.id.viewflipper);
        RadioGroup dots = (RadioGroup) guide.findViewById(cn.com.selmelin.android.chwskh.R.id.radio_group);
        // A drag from 800 to 100 moves to the next page and one from 100 to 800 goes back; the
        // checked radio button follows the page.
        swipe(guide, 800, 100);
        assertEquals(1, pages.getDisplayedChild());
        assertEquals(dots.getChildAt(1).getId(), dots.getCheckedRadioButtonId());
        swipe(guide, 100, 800);
        assertEquals(0, pages.getDisplayedChild());
        swipe(guide, 800, 100);
        swipe(guide, 800, 100);
        // From page 0, two forward swipes reach index 2, where btn_ty is clicked.
        assertEquals(2, pages.getDisplayedChild());
        guide.findViewById(cn.com.selmelin.android.chwskh.R.id.btn_ty).performClick();
        assertEquals(KhlcActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // Leaving the guide is expected to store isGuide and the version name in the "temp"
        // preferences.
        assertTrue(guide.getSharedPreferences("temp", 0).getBoolean("isGuide", false));
        assertEquals("2.6.0", guide.getSharedPreferences("temp", 0).getString("versionName", null));
    }

    @Test
    public void theWebPageFallsBackToTheErrorPage() {
        WskhWxzqWebViewActivity page = Robolectric.setupActivity(WskhWxzqWebViewActivity.class);
        WebView web = (WebView) page.findViewById(R.id.wxweb);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://"));
        // Simulates a failed load of the first page; the client is expected to load the bundled
        // 404 page instead.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "no network", shadowOf(web).getLastLoadedUrl());
        assertEquals("file:///android_asset/404.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theQrAgentReturnsTheDecodedText() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        final List<String> values = new ArrayList<String>();
        QrcodeAgentV1 agent = new QrcodeAgentV1();
        agent.startCamera(host, new QrcodeAgentV1.OnQrcodeCapture() {
            @Override
            public void loadQrData(String value) {
                values.add(value);
            }
        });
        Intent scan = shadowOf(host).getNextStartedActivityForResult().intent;
        // The scan screen is built from the intent the agent started for a result, and its private
        // camera field is read by reflection to learn the preview size.
        Activity scanner = Robolectric.buildActivity(Class.forName(scan.getComponent().getClassName()).asSubclass(Activity.class), scan).setup().get();
        java.lang.reflect.Field field = scanner.getClass().getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is a square with the shorter preview side, so it fits in the frame's top-left
        // corner.
        BitMatrix qr = new QRCodeWriter().encode("wskh://account/13800001104", BarcodeFormat.QR_CODE, Math.min(size.width, size.height), Math.min(size.width, size.height));
        // A YUV 4:2:0 frame such as NV21 holds width*height luminance bytes followed by half as
        // many color bytes, hence 3/2. For 320x240 that is 115200 bytes, of which 76800 are
        // luminance.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only the luminance plane is written: 0 (dark) where a module of the code is set
                // and 255 (light) elsewhere, leaving the color bytes at 0.
                frame[y * size.width + x] = (byte) (x < qr.getWidth() && y < qr.getHeight() && qr.get(x, y) ? 0 : 255);
            }
        }
        // One delivered frame is expected to be decoded, and the scanner to finish.
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(scanner.isFinishing());
        // The request code passed on is 10 when the scanner's result code is 11 and -1 otherwise;
        // the result code and data come from the scanner unchanged.
        agent.onActivityResult(shadowOf(scanner).getResultCode() == 11 ? 10 : -1, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("[wskh://account/13800001104]", values.toString());
    }

    @Test
    public void aRecordedClipComesBack() throws Exception {
        final List<File> clips = new ArrayList<File>();
        VideoAgentV2 agent = new VideoAgentV2();
        final VideoActivity video = recording(agent, 1, clips).get();
        // recording stops by itself after the agent's maximum time (1 s)
        waitFor(() -> video.findViewById(R.id.button_save).getVisibility() == android.view.View.VISIBLE);
        assertEquals("00:01", ((TextView) video.findViewById(R.id.time)).getText().toString());
        video.findViewById(R.id.button_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
        // Feeding the result back under ACTION_VIDEO_CAPTURE makes the agent hand the file given
        // to startCamera to loadMedia.
        agent.onActivityResult(VideoAgentV2.ACTION_VIDEO_CAPTURE, Activity.RESULT_OK, null);
        assertEquals("clip.mp4", clips.get(0).getName());
        // Runs any main-thread work the video screen still has queued before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The agent opens the video screen, its preview starts and the capture button is pressed. */
    static ActivityController<VideoActivity> recording(VideoAgentV2 agent, int maxTime, final List<File> clips) throws Exception {
        VideoSdkTest.cameras();
        // Registers a 320x240 QVGA camcorder profile for camera 0, matching the 320x240 surface
        // given to the preview below.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_QVGA, ShadowCamcorderProfile.createProfile(
                30, 1, 2, 2, 1000000, 30, 320, 240, 3, 64000, 44100, 1));
        Activity host = Robolectric.setupActivity(Activity.class);
        agent.setMaxTime(maxTime);
        // clip.mp4 in the cache directory is the file that loadMedia is expected to report.
        agent.startCamera(host, new File(host.getCacheDir(), "clip.mp4"), new VideoAgentV2.OnCameraCapture() {
            @Override
            public void loadMedia(File imageFile) {
                clips.add(imageFile);
            }
        });
        Intent record = shadowOf(host).getNextStartedActivityForResult().intent;
        // setup() takes the activity through create, start and resume; the controller is returned
        // so a caller can pause it later.
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, record).setup();
        VideoActivity video = controller.get();
        TextureView preview = (TextureView) video.findViewById(R.id.surface_view);
        // The listener is called by hand because nothing renders the TextureView here; it starts
        // the preview before capture is pressed.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        video.findViewById(R.id.button_capture).performClick();
        return controller;
    }

    @Test
    public void leavingTheVideoScreenDuringARecordingFinishesTheClip() throws Exception {
        // A 60 s maximum keeps the recording going until the test pauses the screen.
        ActivityController<VideoActivity> controller = recording(new VideoAgentV2(), 60, new ArrayList<File>());
        final VideoActivity video = controller.get();
        waitFor(() -> "00:01".equals(((TextView) video.findViewById(R.id.time)).getText().toString()));
        // Pausing after a second of recording is expected to end the clip and replace the stop
        // button with the save button.
        controller.pause();
        assertEquals(android.view.View.GONE, video.findViewById(R.id.button_stop).getVisibility());
        assertEquals(android.view.View.VISIBLE, video.findViewById(R.id.button_save).getVisibility());
    }
}
