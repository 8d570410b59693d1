/*
 * Robolectric tests that drive the app's request paths against a local front end server and check
 * the exact line it receives, "type data", for each path. Each test starts a fresh server and
 * points bst.config.frontend at it. It then triggers an activity or a broadcast and takes the next
 * line in arrival order. Because the app sends from one background thread, waiting on the server's
 * queue is how a test synchronizes with it.
 */
package com.mirino.BstCommandProcessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemProperties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import stubs.FrontEnd;

@RunWith(RobolectricTestRunner.class)
public class FrontEndRequestsTest {

    private FrontEnd frontEnd;
    private Context context;

    @Before
    public void startFrontEnd() throws Exception {
        // Port 0 lets the operating system pick a free port; url() reports the one chosen.
        frontEnd = new FrontEnd(0);
        SystemProperties.set("bst.config.frontend", frontEnd.url());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopFrontEnd() {
        frontEnd.stop();
    }

    private String nextRequest() throws InterruptedException {
        // Returns null after ten seconds without a request, which then fails the equality check.
        return frontEnd.received.poll(10, TimeUnit.SECONDS);
    }

    private void broadcast(Intent intent) {
        context.sendBroadcast(intent);
        // Idling the main looper runs the dynamically registered receivers before the test
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void activitiesSendTheirRequestAndFinish() throws Exception {
        // Paired by index with requests: each activity must finish in onCreate after sending its
        // line, e.g. the second yields "4 switchtolauncher".
        Class<?>[] activities = {BstShowWindows.class, BstShowWindowsLauncher.class, BstQuitFrontEnd.class};
        String[] requests = {"3 switchtowindows", "4 switchtolauncher", "5 quitfrontend"};
        for (int i = 0; i < activities.length; i++) {
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) activities[i]).create().get();
            assertTrue(activity.isFinishing());
            assertEquals(requests[i], nextRequest());
        }
    }

    @Test
    public void vibrationIsSentAsJson() throws Exception {
        broadcast(new Intent("android.action.BST_SYSTEM_VIBRATOR").putExtra("package", "com.game")
                .putExtra("duration", 200L).putExtra("uid", 10050).putExtra("isForce", true));
        assertEquals("15 {\"package\":\"com.game\",\"duration\":200,\"uid\":10050,\"isForce\":true}",
                nextRequest());
    }

    @Test
    public void localeChangeSendsLanguageAndCountry() throws Exception {
        SystemProperties.set("persist.sys.language", "fr");
        SystemProperties.set("persist.sys.country", "FR");
        broadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        assertEquals("16 fr-FR", nextRequest());
    }

    @Test
    public void keyboardLayoutChangeSendsTheLayoutName() throws Exception {
        // Only the part after the descriptor's last slash is expected in the request.
        broadcast(new Intent("android.action.BST_PHYSICAL_KEYBOARD_LAYOUT_CHANGED").putExtra("layout_descriptor",
                "com.android.inputdevices/com.android.inputdevices.InputDeviceReceiver/keyboard_layout_french"));
        assertEquals("17 keyboard_layout_french", nextRequest());
    }

    @Test
    public void installedAppIsSentWithItsLabelAndActivity() throws Exception {
        installLauncherActivity();
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.game")));
        assertEquals("1 {\"package\":\"com.game\",\"event\":\"android.intent.action.PACKAGE_ADDED\","
                + "\"label\":\"Game\",\"activity\":\"com.game.Main\"}", nextRequest());
    }

    @Test
    public void replacingAddSendsNothingAndRemovalHasNoLabel() throws Exception {
        installLauncherActivity();
        // If the replacing add sent anything, it would be queued before the removal and the single
        // check below would fail.
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.game"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        // com.other has no launcher activity, so its message carries no label or activity.
        broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.other")));
        assertEquals("1 {\"package\":\"com.other\",\"event\":\"android.intent.action.PACKAGE_REMOVED\"}",
                nextRequest());
    }

    /**
     * Registers a launcher activity com.game.Main labeled Game, which the app's launcher query
     * then returns.
     */
    private void installLauncherActivity() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.game";
        info.activityInfo.name = "com.game.Main";
        info.nonLocalizedLabel = "Game";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }
}
