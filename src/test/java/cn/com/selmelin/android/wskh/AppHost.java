package cn.com.selmelin.android.wskh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendStandIn;
import xmpp.XmppStandIn;
import cn.com.selmelin.android.AppTestRunner;
import cn.com.selmelin.android.app.InjectApplication;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The app's host here (mvn -B test -Dtest=AppHost): starts the back-end stand-in on the port of
 * the app's default environment setting and the XMPP stand-in it names, launches the manifest's launcher activity, follows the
 * activities it starts after its version check, prints the texts of the screen it reaches and saves
 * a picture of it as target/screen.png. Not part of the test run.
 */
@RunWith(AppTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        InjectApplication app = InjectApplication.getApplication();
        BackendStandIn backend = new BackendStandIn(Integer.parseInt(app.getString(cn.com.selmelin.android.R.string.config_port))).start();
        XmppStandIn xmpp = new XmppStandIn(backend.xmppPort).start();
        try {
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = start(intent);
            for (Intent next = nextStarted(activity); next != null; next = nextStarted(activity)) {
                activity = start(next);
            }
            System.out.println("Screen: " + activity.getClass().getName());
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            FileOutputStream out = new FileOutputStream(png);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Picture: " + png.getAbsolutePath());
        } finally {
            backend.stop();
            xmpp.stop();
        }
    }

    private static Activity start(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** The activity that a started one starts within a few seconds, or null. */
    private static Intent nextStarted(Activity activity) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return next == null || next.getComponent() == null ? null : next;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
