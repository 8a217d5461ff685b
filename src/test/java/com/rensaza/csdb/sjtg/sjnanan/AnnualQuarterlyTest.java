/*
 * Robolectric tests that walk the annual and quarterly tabs from the first theme down to an
 * indicator chart, collect the chart, and step back through the pages. openFirstTheme waits for
 * the first tab's list, switches tabs, taps theme 0 and waits for the category tree. Further tests
 * check that an error reply keeps the category page, and that SingleSelectZdListViewAdaper picks a
 * seeded or default theme icon.
 */
package com.rensaza.csdb.sjtg.sjnanan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.rensaza.csdb.sjtg.sjnanan.adapter.SingleSelectZdListViewAdaper;
import com.rensaza.csdb.sjtg.sjnanan.business.QueryNdsjActivity;
import com.rensaza.csdb.sjtg.sjnanan.business.QueryZxfbActivity;
import com.rensaza.csdb.sjtg.sjnanan.business.TabHostActivity;
import com.rensaza.csdb.sjtg.sjnanan.utils.dao.SczbDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Annual and quarterly data, down to a chart that can be collected. */
public class AnnualQuarterlyTest extends AppTest {

    /** Opens the tab, checks the first theme and opens its categories. */
    private QueryNdsjActivity openFirstTheme(int tab, String themes) throws Exception {
        TabHostActivity tabs = openTabPage();
        QueryZxfbActivity zxfb = currentTab(tabs);
        // Each wait polls a view state because downloads finish on a worker thread and reach the
        // page only through a handler message.
        idleUntil(() -> ((ListView) zxfb.findViewById(R.id.zxfbList)).getAdapter().getCount() > 0);
        tabHost(tabs).setCurrentTab(tab);
        QueryNdsjActivity screen = currentTab(tabs);
        ListView themeList = (ListView) screen.findViewById(R.id.zt_list);
        idleUntil(() -> themeList.getAdapter().getCount() > 0);
        assertEquals(themes, text(themeList.getAdapter().getView(0, null, themeList), R.id.firstzd_mc));

        // Clicking position 0 runs the item listener, which checks that row and requests the
        // theme's categories.
        themeList.performItemClick(null, 0, 0);
        idleUntil(() -> screen.findViewById(R.id.expand_list_layout).getVisibility() == View.VISIBLE);
        return screen;
    }

    private void themeToChart(int tab, String themes, String categories, String title, String type) throws Exception {
        QueryNdsjActivity screen = openFirstTheme(tab, themes);
        ExpandableListView tree = (ExpandableListView) screen.findViewById(R.id.expand_list);
        assertEquals(categories, tree.getExpandableListAdapter().getGroup(0));

        // Flat position 1 is the first indicator under group 0, because every group starts
        // expanded and position 0 is the group header.
        tree.performItemClick(null, 1, 0);
        idleUntil(() -> screen.findViewById(R.id.graph_layout).getVisibility() == View.VISIBLE);
        assertEquals(title, text(screen, R.id.thememc_textView));
        click(screen.findViewById(R.id.scImage));
        // Exactly one collected row is expected, so the database must start empty for each test.
        ArrayList<Map<String, String>> saved = new SczbDao(screen).getAllData(null);
        assertEquals(1, saved.size());
        // THEME_TYE holds the screen's themeType: "1" for the annual screen and "2" for its
        // quarterly subclass.
        assertEquals(type, saved.get(0).get("THEME_TYE"));

        // head back to the categories, the back key to the themes
        click(screen.findViewById(R.id.head_back));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.expand_list_layout).getVisibility());
        // With SHOWPAGE at 2, the back key calls onHeadBack, which shows the theme list again.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.zt_list_layout).getVisibility());
    }

    @Test
    public void annualThemesLeadToAnIndicatorChartOfTypeOne() throws Exception {
        themeToChart(1, "地区生产总值", "总量", "地区生产总值>地区生产总值", "1");
    }

    @Test
    public void quarterlyThemesLeadToAnIndicatorChartOfTypeTwo() throws Exception {
        themeToChart(2, "工业", "规模以上工业", "工业>规模以上工业增加值", "2");
    }

    @Test
    public void anIndicatorThatCannotBeReadOpensNoChart() throws Exception {
        QueryNdsjActivity screen = openFirstTheme(1, "地区生产总值");
        // the server then answers this indicator with an error object
        withDataReplaced("zb|1011|", "zb|9011|", () -> {
            ((ExpandableListView) screen.findViewById(R.id.expand_list)).performItemClick(null, 1, 0);
            // No dialog showing means handler1 has run, since it dismisses the progress dialog
            // before anything else.
            idleUntil(AppTest::noDialogShowing);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.expand_list_layout).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.graph_layout).getVisibility());
        });
    }

    @Test
    public void themesShowTheSeededIconOrTheDefault() {
        Robolectric.buildActivity(MainActivity.class).setup();
        QueryZxfbActivity screen = currentTab(openTabPage());
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        // The third name matches no seeded icon, so its expected icon is the default, zt_dqsczz.
        for (String name : new String[] { "人口(万人)", "财政（亿元）", "未知专题" }) {
            HashMap<String, String> row = new HashMap<String, String>();
            row.put("theme_mc", name);
            rows.add(row);
        }
        SingleSelectZdListViewAdaper adapter = new SingleSelectZdListViewAdaper(screen, rows, R.layout.firstzd,
                new String[] { "theme_mc" }, new int[] { R.id.firstzd_mc });
        int[] icons = { R.drawable.zt_rk, R.drawable.zt_cz, R.drawable.zt_dqsczz };
        for (int i = 0; i < icons.length; i++) {
            ImageView icon = (ImageView) adapter.getView(i, null, null).findViewById(R.id.zd_icon);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }
}
