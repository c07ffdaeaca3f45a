package cn.com.selmelin.android.wskh;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import backend.BackendStandIn;
import xmpp.XmppStandIn;
import cn.com.selmelin.android.app.InjectApplication;
import cn.com.selmelin.android.tools.config.ConfigPrefenceActivity;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.wskh.module.khlc.KhlcActivity;
import cn.com.selmelin.android.wskh.module.khlc.ui.NewWskhSjyzFragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Base of the app's tests: one back-end stand-in per test run on a free port, and the app pointed
 * at it through its own environment settings before each test.
 */
public abstract class AppTest {
    protected static BackendStandIn backend;
    protected static XmppStandIn xmpp;
    /** Step-0 screens on which the test asked for a code, each with its 120-second countdown. */
    private static final List<Object> codeScreens = new ArrayList<Object>();

    @Before
    public void pointAppAtBackend() throws Exception {
        synchronized (AppTest.class) {
            if (backend == null) {
                backend = new BackendStandIn(0).start();
                xmpp = new XmppStandIn(0).start();
                backend.xmppPort = xmpp.getPort();
            }
        }
        PreferenceManager.getDefaultSharedPreferences(InjectApplication.getApplication()).edit()
                .putString("port", String.valueOf(backend.getPort())).commit();
        ConfigPrefenceActivity.initConfig();
        // the phone is on Wi-Fi (Robolectric's default network is a 2G mobile one)
        ConnectivityManager cm = (ConnectivityManager) InjectApplication.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Ends the code countdowns that the test left running, as leaving the screen does, and lets
     * their last button update run now. A countdown still posting when the next test starts would
     * lay out this test's screen before Robolectric has set up the next application.
     */
    @After
    public void endCodeCountdowns() throws Exception {
        java.lang.reflect.Field f = NewWskhSjyzFragment.class.getDeclaredField("yzmBtnThread");
        f.setAccessible(true);
        for (Object screen : codeScreens) {
            final InterruptThread countdown = (InterruptThread) f.get(screen);
            countdown.interrupt();
            waitFor(() -> !countdown.isRunning());
        }
        codeScreens.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the account flow as the welcome screen does and waits for step 0. */
    public static KhlcActivity startFlow() throws Exception {
        final KhlcActivity khlc = Robolectric.buildActivity(KhlcActivity.class).setup().get();
        waitFor(() -> khlc.stepManager.currentFragment.getView() != null);
        return khlc;
    }

    /** On step 0: opens the verification panel, enters the phone and asks for the code. */
    public static void requestCode(KhlcActivity khlc, String phone) throws Exception {
        khlc.findViewById(R.id.open_account).performClick();
        ((EditText) khlc.findViewById(R.id.et_sjh)).setText(phone);
        khlc.findViewById(R.id.btn_yzm).performClick();
        codeScreens.add(khlc.stepManager.currentFragment);
        final EditText code = (EditText) khlc.findViewById(R.id.et_yzm);
        waitFor(() -> code.getText().length() == 6);
    }

    /** Waits until the flow shows the step of the given index and no step work is running. */
    public static void waitForStep(final KhlcActivity khlc, final int index) throws Exception {
        try {
            waitFor(() -> khlc.stepManager.index == index && khlc.stepManager.currentFragment == khlc.getStepFragment(index)
                    && khlc.getStepFragment(index).getView() != null && khlc.getStepFragment(index).isVisible()
                    && !stepWorkRunning(khlc));
        } catch (AssertionError e) {
            throw new AssertionError("step " + index + " not reached: index " + khlc.stepManager.index + ", fragment "
                    + khlc.stepManager.currentFragment.getClass().getSimpleName() + ", view " + (khlc.getStepFragment(index).getView() != null)
                    + ", visible " + khlc.getStepFragment(index).isVisible() + ", step work running " + stepWorkRunning(khlc)
                    + "; " + e.getMessage());
        }
    }

    static boolean stepWorkRunning(KhlcActivity khlc) throws Exception {
        java.lang.reflect.Field f = khlc.stepManager.getClass().getDeclaredField("thread");
        f.setAccessible(true);
        InterruptThread thread = (InterruptThread) f.get(khlc.stepManager);
        return thread != null && thread.isRunning();
    }

    /** Logs the phone in through step 0 and waits for the step the flow moves to. */
    public static void login(KhlcActivity khlc, String phone, int expectedStep) throws Exception {
        requestCode(khlc, phone);
        khlc.stepManager.currentFragment.getView().findViewById(R.id.next_btn).performClick();
        waitForStep(khlc, expectedStep);
    }

    /** A JPEG picture of an ID side with its fields in a QR code, as the OCR stand-in reads them. */
    public static byte[] idPicture(String fields) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(856, 540, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (fields != null) {
            BitMatrix qr = new QRCodeWriter().encode(fields, BarcodeFormat.QR_CODE, 400, 400,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            for (int y = 0; y < qr.getHeight(); y++) {
                for (int x = 0; x < qr.getWidth(); x++) {
                    if (qr.get(x, y)) {
                        bitmap.setPixel(400 + x, 70 + y, Color.BLACK);
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    public static final String FRONT = "KHXM=张三\nZJBH=110101199003074514\nZJDZ=福建省福州市鼓楼区五四路1号\nYZBM=350001\nMZDM=01";
    public static final String BACK = "ZJFZJG=福州市公安局鼓楼分局\nZJYXQ=20350101";

    /** The message of the dialog shown last, for failure messages. */
    public static String dialogText() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.view.View tip = d == null ? null : d.findViewById(R.id.tip_text);
        return tip instanceof android.widget.TextView ? ((android.widget.TextView) tip).getText().toString() : String.valueOf(d);
    }

    /** Runs the main looper and waits for worker threads until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting; last dialog: " + dialogText(), System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
