/*
 * Checks how InterruptThread runs a call on a background thread: it finds the subclass method by
 * name and argument count, or by an ExecuteId number, shows a progress dialog while the call runs
 * and turns a thrown exception into an alert. The Recorder subclass logs each call into a list
 * that the tests compare. finish() lets each run end before the main looper delivers the UI work
 * it posted.
 */
package cn.com.selmelin.android.tools.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import cn.com.selmelin.android.AppTestRunner;
import cn.com.selmelin.android.app.BaseV4Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class InterruptThreadTest {

    static class Recorder extends InterruptThread {
        /**
         * Each entry names the overload that ran and its arguments, so the one-argument act can be
         * told from the two-argument act.
         */
        final List<String> calls = new ArrayList<String>();

        Recorder(BaseV4Activity activity) {
            super(activity);
        }

        public void act(String a) {
            calls.add("1:" + a);
        }

        public void act(String a, Integer b) {
            calls.add("2:" + a + "," + b);
        }

        public void slow() throws InterruptedException {
            // The 10 s sleep keeps the run alive long enough to interrupt it; an interrupt throws
            // before "slept" is added.
            Thread.sleep(10000);
            calls.add("slept");
        }

        @ExecuteId(7)
        public void byId(String a) {
            calls.add("id:" + a);
        }

        public void fail() {
            throw new IllegalStateException("出错了");
        }
    }

    static void finish(InterruptThread t) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about 5 s, and stops early once the thread no longer
        // reports running.
        for (int i = 0; i < 500 && t.isRunning(); i++) {
            Thread.sleep(10);
        }
        // Runs what the background work posted to the main thread, such as closing the progress
        // dialog or showing the alert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void executeMatchesNameAndArgumentCountWithNullAndBoxedArguments() throws Exception {
        BaseV4Activity activity = Robolectric.setupActivity(BaseV4Activity.class);
        Recorder t = new Recorder(activity);
        // The cast passes one null argument instead of a null array, so the call has one argument
        // and must pick act(String), logged as "1:null".
        t.execute("act", (Object) null);
        finish(t);
        t.execute("act", "x", 3);
        finish(t);
        // No method name is given here; 7 selects byId through its ExecuteId annotation.
        t.execute(7, "y");
        finish(t);
        assertEquals("[1:null, 2:x,3, id:y]", t.calls.toString());
    }

    @Test
    public void progressShowsWhileRunningAndHidesAfter() throws Exception {
        BaseV4Activity activity = Robolectric.setupActivity(BaseV4Activity.class);
        Recorder t = new Recorder(activity);
        t.setShowProgress(true);
        t.execute("slow");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertTrue(progress.isShowing());
        assertTrue(t.isRunning());
        // Interrupting cuts the sleep short, so after finish the dialog is closed and nothing was
        // logged.
        t.interrupt();
        finish(t);
        assertFalse(t.isRunning());
        assertFalse(progress.isShowing());
        assertTrue(t.calls.isEmpty());
    }

    @Test
    public void exceptionOfTheActionIsShownAsAlert() throws Exception {
        BaseV4Activity activity = Robolectric.setupActivity(BaseV4Activity.class);
        Recorder t = new Recorder(activity);
        t.execute("fail");
        finish(t);
        android.app.AlertDialog alert = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("出错了", shadowOf(alert).getMessage().toString());
    }
}
