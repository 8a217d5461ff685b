package com.rensaza.csdb.sjtg.sjnanan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.rensaza.csdb.sjtg.sjnanan.business.TabHostActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app on its host, as the launcher icon does, and prints the latest releases it shows.
 * Run with: mvn -q test -Dtest=StartApp (not part of the test run).
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("splash: " + texts(main.getWindow().getDecorView()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class, nextStarted()).setup().get();
        Activity latest = currentTab(tabs);
        ListView list = (ListView) latest.findViewById(R.id.zxfbList);
        idleUntil(() -> list.getAdapter().getCount() > 0);
        System.out.println("region: " + text(latest, R.id.currentSjqxTitle) + "  data: " + text(latest, R.id.dataTime));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("  " + texts(list.getAdapter().getView(i, null, list)).replace('\n', ' '));
        }
    }
}
