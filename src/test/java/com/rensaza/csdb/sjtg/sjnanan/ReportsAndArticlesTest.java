/*
 * Tests of the express reports, the More popup and the two article tabs. Each test opens the tab
 * page, switches tabs by radio button or by index, and waits until the stub server's data is
 * shown. It then checks which pages the web views loaded. The last test switches tabs back and
 * forth while the first downloads still run and checks that no progress dialog stays open.
 */
package com.rensaza.csdb.sjtg.sjnanan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.rensaza.csdb.sjtg.sjnanan.business.MorePopupActivity;
import com.rensaza.csdb.sjtg.sjnanan.business.QueryJqdbActivity;
import com.rensaza.csdb.sjtg.sjnanan.business.QueryTjfxActivity;
import com.rensaza.csdb.sjtg.sjnanan.business.QueryTjxcActivity;
import com.rensaza.csdb.sjtg.sjnanan.business.TabHostActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Express reports, the more popup, analysis and publicity articles. */
public class ReportsAndArticlesTest extends AppTest {
    /**
     * Start of every URL the stub server serves; the pages loaded must begin with it.
     */
    private static final String BASE = "http://127.0.0.1:18734";

    @Test
    public void expressReportsShowTheNewestAndThePickedPeriod() throws Exception {
        TabHostActivity tabs = openTabPage();
        ((RadioGroup) tabs.findViewById(R.id.main_radio)).check(R.id.radio_button3);
        QueryJqdbActivity jqdb = currentTab(tabs);
        // The period label is empty until the worker thread has posted the report periods.
        idleUntil(() -> text(jqdb, R.id.zb_bgq).length() > 0);
        WebView web = (WebView) jqdb.findViewById(R.id.content_webView);
        assertEquals("2024年10月", text(jqdb, R.id.zb_bgq));
        // The newest period loads page 0.
        assertEquals(BASE + "/jqdb/page/0.html", shadowOf(web).getLastLoadedUrl());

        click(jqdb.findViewById(R.id.zb_bgq));
        ListView periods = (ListView) jqdb.findViewById(R.id.bgq_data_list);
        assertEquals(3, periods.getAdapter().getCount());
        // Item position 1 picks the second of the three periods, which loads page 1 and removes
        // the period list.
        periods.performItemClick(null, 1, 0);
        assertEquals("2024年9月", text(jqdb, R.id.zb_bgq));
        assertEquals(BASE + "/jqdb/page/1.html", shadowOf(web).getLastLoadedUrl());
        assertNull(jqdb.findViewById(R.id.bgq_data_list));

        click(jqdb.findViewById(R.id.bgq_select_iv));
        // The arrow icon opens the period list again and the close image removes it without
        // changing the period.
        click(jqdb.findViewById(R.id.closeImage));
        assertNull(jqdb.findViewById(R.id.bgq_data_list));
    }

    @Test
    public void morePopupEntriesSwitchTabsAndAnOutsideTouchClosesIt() {
        TabHostActivity tabs = openTabPage();
        // The popup is started on its own; its entries change the tab of the tab page that is
        // already open.
        MorePopupActivity popup = Robolectric.buildActivity(MorePopupActivity.class).setup().get();
        click(popup.findViewById(R.id.tjfxtv));
        assertEquals(QueryTjfxActivity.class, currentTab(tabs).getClass());
        assertTrue(popup.isFinishing());

        popup = Robolectric.buildActivity(MorePopupActivity.class).setup().get();
        click(popup.findViewById(R.id.tjxctv));
        assertEquals(QueryTjxcActivity.class, currentTab(tabs).getClass());

        popup = Robolectric.buildActivity(MorePopupActivity.class).setup().get();
        long now = SystemClock.uptimeMillis();
        // A touch at (1, 1) lies outside the popup's content, so it finishes the popup.
        popup.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(popup.isFinishing());
    }

    /** Opens the article tab, checks the grouped list, opens a child's article and steps back. */
    private void articles(int tab, String firstGroup, int groups, String firstArticle) throws Exception {
        // Both are static, so they are set before the tab page opens, and they stay set for later
        // tests in the same class loader.
        QueryTjfxActivity.SHOWPAGE = 1;
        QueryTjxcActivity.SHOWPAGE = 1;
        TabHostActivity tabs = openTabPage();
        tabHost(tabs).setCurrentTab(tab);
        Activity screen = currentTab(tabs);
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.expand_list);
        // Waits until the download has filled every group; each group is then expected to be
        // expanded.
        idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == groups);
        assertEquals(firstGroup, list.getExpandableListAdapter().getGroup(0));
        for (int i = 0; i < groups; i++) {
            assertTrue(list.isGroupExpanded(i));
        }
        // With group 0 expanded, flat position 0 is its header and position 1 its first child, so
        // the first article opens.
        list.performItemClick(null, 1, 0);
        WebView web = (WebView) screen.findViewById(R.id.webview_layout);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(BASE + "/" + firstArticle, shadowOf(web).getLastLoadedUrl());

        click(screen.findViewById(R.id.head_back));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.list_layout).getVisibility());
        list.performItemClick(null, 1, 0);
        // The back key, like head_back, hides the web view and shows the list again.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.list_layout).getVisibility());
        assertEquals(View.GONE, web.getVisibility());
    }

    @Test
    public void analysisArticlesOpenAndReturnToTheList() throws Exception {
        // Tab 5 is the analysis screen and tab 6 the publicity screen; each has two groups.
        articles(5, "经济运行", 2, "article/tjfx/0.html");
    }

    @Test
    public void publicityArticlesOpenAndReturnToTheList() throws Exception {
        articles(6, "统计法制", 2, "article/tjxc/0.html");
    }

    @Test
    public void comingBackWhileTheFirstDownloadRunsLeavesNoDialogOpen() throws Exception {
        QueryTjfxActivity.SHOWPAGE = 1;
        TabHostActivity tabs = openTabPage();
        // Each of tabs 1, 3 and 5 is opened, left for tab 0, and opened again, all while its first
        // download is still running.
        tabHost(tabs).setCurrentTab(1);
        tabHost(tabs).setCurrentTab(0);
        tabHost(tabs).setCurrentTab(1);
        tabHost(tabs).setCurrentTab(3);
        QueryJqdbActivity jqdb = currentTab(tabs);
        tabHost(tabs).setCurrentTab(0);
        tabHost(tabs).setCurrentTab(3);
        tabHost(tabs).setCurrentTab(5);
        QueryTjfxActivity tjfx = currentTab(tabs);
        tabHost(tabs).setCurrentTab(0);
        tabHost(tabs).setCurrentTab(5);
        // Passes only once every dialog the app showed has been dismissed; the two screens must
        // then also show their downloaded data.
        idleUntil(AppTest::noDialogShowing);
        assertEquals("2024年10月", text(jqdb, R.id.zb_bgq));
        assertEquals(2, ((ExpandableListView) tjfx.findViewById(R.id.expand_list)).getExpandableListAdapter().getGroupCount());
    }
}
