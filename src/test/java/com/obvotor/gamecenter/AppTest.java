/*
 * Robolectric tests of start-up and the splash screen. They check that the application initialises
 * Umeng and HMSAgent, with or without GaMultiApplication. They check that the splash screen opens
 * TestActivity after two seconds of main-looper time and finishes, and that pausing it first stops
 * both. Each check reads the Android log back through ShadowLog, by tag and exact message.
 */
package com.obvotor.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * The whole message must match exactly, so a log line that only contains msg does not count.
     */
    static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void appStartsUmengAndHmsAgent() {
        assertTrue(UMConfigure.getInitStatus());
        assertEquals("sample_umeng_appkey", UMConfigure.sAppkey);
        assertTrue(logged("HMSAgent", "init com.obvotor.gamecenter"));
    }

    @Test
    @Config(application = GaMultiApplication.class)
    public void multiDexAppStartsHmsAgent() {
        assertTrue(logged("HMSAgent", "init com.obvotor.gamecenter"));
    }

    @Test
    public void splashOpensGameAfterTwoSeconds() {
        GaSplashActivity splash = Robolectric.setupActivity(GaSplashActivity.class);
        // Advances the paused main looper by two seconds so that delayed posts run; the paused
        // case waits three seconds, past this delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Starting the game from the intent the splash screen sent checks that this intent leads
        // to a game that connects.
        Robolectric.buildActivity(TestActivity.class, intent).setup();
        assertTrue(logged("GameCenter", "connect result=0"));
    }

    @Test
    public void splashPausedOpensNothing() {
        ActivityController<GaSplashActivity> splash = Robolectric.buildActivity(GaSplashActivity.class).setup();
        splash.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        assertFalse(splash.get().isFinishing());
    }
}
