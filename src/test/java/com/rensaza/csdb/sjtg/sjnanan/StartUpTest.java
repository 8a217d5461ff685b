package com.rensaza.csdb.sjtg.sjnanan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.rensaza.csdb.sjtg.sjnanan.business.TabHostActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Start-up. */
public class StartUpTest extends AppTest {

    @Test
    public void launchSeedsIconsOnceAndOpensTabPageAfterFiveSeconds() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SharedPreferences sp = main.getSharedPreferences("zt_icon", Context.MODE_PRIVATE);
        assertEquals("zt_dqsczz", sp.getString("地区生产总值", ""));
        assertEquals("yes", sp.getString("isMemory", ""));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertFalse(main.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TabHostActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());

        // a second launch leaves a changed value alone
        sp.edit().putString("地区生产总值", "zt_bx").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("zt_bx", RuntimeEnvironment.getApplication()
                .getSharedPreferences("zt_icon", Context.MODE_PRIVATE).getString("地区生产总值", ""));
    }

    @Test
    public void leavingDuringTheSplashOpensNoTabPage() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.sendBroadcast(new Intent("ExitApp"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
