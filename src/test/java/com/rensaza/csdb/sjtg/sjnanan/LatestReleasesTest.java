/*
 * Tests of the first tab. It covers the list of latest releases downloaded from the stub server,
 * the chart and table of one indicator, the region picker, and the year-on-year formatting of the
 * list adapter. Most tests start from openLatest, which waits until the download has filled the
 * list. They then click through views and wait on the main looper until the results that the
 * worker threads post have arrived. The expected numbers and texts are those of the seed data
 * file.
 */
package com.rensaza.csdb.sjtg.sjnanan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.rensaza.csdb.sjtg.sjnanan.business.QueryZxfbActivity;
import com.rensaza.csdb.sjtg.sjnanan.utils.GraphLayout;
import com.rensaza.csdb.sjtg.sjnanan.utils.MySharedPreferences;

import java.util.HashMap;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Latest releases, the indicator chart and the region picker. */
public class LatestReleasesTest extends AppTest {

    /**
     * The first tab of the tab page is QueryZxfbActivity. The list fills from a worker thread, so
     * the wait lasts until its adapter reports at least one row.
     */
    private QueryZxfbActivity openLatest() throws Exception {
        QueryZxfbActivity zxfb = currentTab(openTabPage());
        zxfb.showListPage();
        ListView list = (ListView) zxfb.findViewById(R.id.zxfbList);
        idleUntil(() -> list.getAdapter().getCount() > 0);
        return zxfb;
    }

    private static View row(QueryZxfbActivity zxfb, int position) {
        ListView list = (ListView) zxfb.findViewById(R.id.zxfbList);
        // A null convertView makes the adapter build a fresh row from its current data, so the
        // result reflects reloads even if the screen has not been laid out again. The position
        // must be below the adapter's count.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void latestReleasesListTheFirstRegionAfterStoringRegionIds() throws Exception {
        QueryZxfbActivity zxfb = openLatest();
        // After the first load the region ids are stored in preferences.
        assertArrayEquals(new String[] { "350583", "35058301" }, new MySharedPreferences(zxfb).getSpRegionIdArr());
        assertEquals(4, ((ListView) zxfb.findViewById(R.id.zxfbList)).getAdapter().getCount());
        // The row's texts come in the order name, latest value, year-on-year change, and the
        // change carries its sign.
        assertEquals("地区生产总值(亿元)\n1804.6\n+5.3\n", texts(row(zxfb, 0)));
        assertEquals("2023年", text(zxfb, R.id.dataTime));
        // the region picker shows the first time
        assertNotNull(zxfb.findViewById(R.id.sjqxgl_content));
    }

    @Test
    public void withoutNetworkTheTabToastsAndFetchesNothing() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network info for mobile or Wi-Fi, the app sees no connection at all.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        openTabPage();
        assertEquals(app.getString(R.string.checkNet), ShadowToast.getTextOfLatestToast());
        // The sleep leaves time for any worker thread to run; the stored region id array still has
        // nothing at its first entry, so no region list was fetched.
        Thread.sleep(300);
        assertEquals("", new MySharedPreferences(app).getSpRegionIdArr()[0]);
    }

    @Test
    public void aFailedDownloadGivesTheDataErrorToast() throws Exception {
        // an unreadable value makes the server fail this region's latest releases
        withDataReplaced("2023=1804.6", "2023=x", () -> {
            QueryZxfbActivity zxfb = currentTab(openTabPage());
            // The test passes as soon as the data-error toast appears; idleUntil fails it after
            // ten seconds otherwise.
            idleUntil(() -> zxfb.getString(R.string.data_error).equals(ShadowToast.getTextOfLatestToast()));
        });
    }

    @Test
    public void tappingARowShowsTheIndicatorChart() throws Exception {
        QueryZxfbActivity zxfb = openLatest();
        click(row(zxfb, 0).findViewById(R.id.indicatrixName));
        GraphLayout graph = (GraphLayout) zxfb.findViewById(R.id.graph_layout);
        // The indicator's series is downloaded first, so the chart layout only turns visible once
        // that result has been posted.
        idleUntil(() -> graph.getVisibility() == View.VISIBLE);
        assertEquals("地区生产总值>地区生产总值", text(zxfb, R.id.thememc_textView));
        assertEquals("亿元", text(zxfb, R.id.zbmean_textView));
        assertEquals("1804.6", text(zxfb, R.id.newestdata_textView));
        ShadowWebView web = shadowOf((WebView) zxfb.findViewById(R.id.zb_webView));
        assertEquals("file:///android_asset/bar_graph.html", web.getLastLoadedUrl());
        // The chart page reads its series and its x-axis labels through JavaScript interfaces.
        // There are five yearly absolute values, and the last one, 1804.6, is also the shown
        // newest value.
        assertEquals("{name:'',data: [1452.3,1500.8,1658.2,1713.9,1804.6]}", web.getJavascriptInterface("resultDataObj"));
        assertEquals("2019@2020@2021@2022@2023", web.getJavascriptInterface("xAxisDataObj"));
        assertEquals(5, ((ListView) zxfb.findViewById(R.id.graph_zb_list)).getAdapter().getCount());

        click(zxfb.findViewById(R.id.sxtb_textView));
        // Switching to year-on-year loads the line chart. Its first point is null because the
        // first year, 2019, has no earlier year to compare with, and the unit changes to percent.
        assertEquals("file:///android_asset/line_graph.html", web.getLastLoadedUrl());
        assertEquals("{name:'',data: [null,3.3,10.5,3.4,5.3]}", web.getJavascriptInterface("resultDataObj"));
        assertEquals("%", text(zxfb, R.id.zbmean_textView));

        // the list opens and closes with its icon
        ImageView listIcon = (ImageView) zxfb.findViewById(R.id.graphListImage);
        click(listIcon);
        assertEquals(View.VISIBLE, zxfb.findViewById(R.id.graph_list_layout).getVisibility());
        click(listIcon);
        assertEquals(View.VISIBLE, zxfb.findViewById(R.id.webivew_layout).getVisibility());
        // After two clicks the list is closed again and the icon is back to its open drawable.
        assertEquals(R.drawable.a_common_grah_list_open, shadowOf(listIcon.getDrawable()).getCreatedFromResId());

        // the explanation panel, then head back steps out of it and back to the list
        click(zxfb.findViewById(R.id.zbjsImage));
        assertEquals("按市场价格计算的全市常住单位生产活动的最终成果。", text(zxfb, R.id.zbdesc_textView));
        // The first head_back removes the explanation panel from the hierarchy, so findViewById
        // gives null; the second one leaves the chart for the list.
        click(zxfb.findViewById(R.id.head_back));
        assertNull(zxfb.findViewById(R.id.zbjs_detail_layout));
        click(zxfb.findViewById(R.id.head_back));
        assertEquals(View.VISIBLE, zxfb.findViewById(R.id.list_layout).getVisibility());
    }

    @Test
    public void pickingARegionStoresItAndReloadsTheList() throws Exception {
        QueryZxfbActivity zxfb = openLatest();
        TableLayout table = (TableLayout) zxfb.findViewById(R.id.sjqxglTableLayout);
        // The picker table has two rows, and the first cell of row 1 is the region stored as
        // current region 1.
        assertEquals(2, table.getChildCount());
        click(((TableRow) table.getChildAt(1)).getChildAt(0));
        assertNull(zxfb.findViewById(R.id.sjqxgl_content));
        assertEquals("1", new MySharedPreferences(zxfb).getCurrentQx());
        assertEquals("溪美街道", text(zxfb, R.id.currentSjqxTitle));
        // The reload for the new region runs on a worker thread; its first row names a
        // street-level indicator.
        idleUntil(() -> texts(row(zxfb, 0)).startsWith("街道生产总值"));

        // The head button opens the picker again after it has been closed.
        click(zxfb.findViewById(R.id.sjqxsHeadBtn));
        assertNotNull(zxfb.findViewById(R.id.sjqxgl_content));
    }

    @Test
    public void openingAnIndicatorWhileTheListReloadsLeavesNoDialogOpen() throws Exception {
        QueryZxfbActivity zxfb = openLatest();
        TableLayout table = (TableLayout) zxfb.findViewById(R.id.sjqxglTableLayout);
        // both taps come before the reloaded list arrives
        ((TableRow) table.getChildAt(1)).getChildAt(0).performClick();
        row(zxfb, 0).findViewById(R.id.indicatrixName).performClick();
        idleUntil(() -> zxfb.findViewById(R.id.graph_layout).getVisibility() == View.VISIBLE
                && texts(row(zxfb, 0)).startsWith("街道生产总值")
                && noDialogShowing());
        // The chart belongs to the county indicator tapped in row 0 before the reload replaced the
        // list.
        assertEquals("地区生产总值>地区生产总值", text(zxfb, R.id.thememc_textView));
    }

    @Test
    public void anIndicatorThatCannotBeReadKeepsTheList() throws Exception {
        QueryZxfbActivity zxfb = openLatest();
        // the server then answers this indicator with an error object
        withDataReplaced("zb|1011|", "zb|9011|", () -> {
            click(row(zxfb, 0).findViewById(R.id.indicatrixName));
            // The list stays in place: the chart is never shown once the error answer has closed
            // the waiting dialog.
            idleUntil(AppTest::noDialogShowing);
            assertEquals(View.GONE, zxfb.findViewById(R.id.graph_layout).getVisibility());
            assertEquals(View.VISIBLE, zxfb.findViewById(R.id.list_layout).getVisibility());
        });
    }

    @Test
    public void yearOnYearValuesAreSignedRoundedAndColoured() throws Exception {
        QueryZxfbActivity zxfb = openLatest();
        // The adapter is built directly, so it is fed raw JSON rather than server data.
        com.rensaza.csdb.sjtg.sjnanan.adapter.ZxfbAdapter adapter =
                new com.rensaza.csdb.sjtg.sjnanan.adapter.ZxfbAdapter(zxfb);
        // Six entries: the text 3.46, the number -1.24, the text 5, a dash, an empty object, and a
        // text with a percent sign.
        adapter.buildData(new JSONArray("[{indicatrixName:a,indicatrixNewsValuePairs:{indicatrixValueTongbi:'3.46'}},"
                + "{indicatrixName:b,indicatrixNewsValuePairs:{indicatrixValueTongbi:-1.24}},"
                + "{indicatrixName:c,indicatrixNewsValuePairs:{indicatrixValueTongbi:'5'}},"
                + "{indicatrixName:d,indicatrixNewsValuePairs:{indicatrixValueTongbi:'-'}},{},"
                + "{indicatrixName:e,indicatrixNewsValuePairs:{indicatrixValueTongbi:'5%'}}]"));
        // Values are rounded to one decimal and signed: 3.46 becomes +3.5, -1.24 becomes -1.2 and
        // 5 becomes +5.0, while the dash, the missing value and 5% all show a placeholder.
        String[] shown = { "+3.5", "-1.2", "+5.0", "--", "--", "--" };
        // Positive changes share one colour, negative changes a second, and placeholders a third.
        int[] colours = { Color.parseColor("#E00000"), Color.parseColor("#00A020"), Color.parseColor("#E00000"),
                Color.parseColor("#8C8C8C"), Color.parseColor("#8C8C8C"), Color.parseColor("#8C8C8C") };
        for (int i = 0; i < shown.length; i++) {
            TextView tb = (TextView) adapter.getView(i, null, null).findViewById(R.id.indicatrixValueTongbi);
            assertEquals(shown[i], tb.getText().toString());
            assertEquals(colours[i], tb.getCurrentTextColor());
        }
        // The empty object shows the placeholder for its name, its value and its change.
        assertEquals("--\n--\n--\n", texts(adapter.getView(4, null, null)));
    }

    @Test
    public void theTableMergesBothSeriesByPeriodWithPlaceholders() throws Exception {
        QueryZxfbActivity zxfb = openLatest();
        GraphLayout graph = (GraphLayout) zxfb.findViewById(R.id.graph_layout);
        // Absolute values exist for 2021 and 2022. Year-on-year values exist for 2020 (empty),
        // 2021 (a dash), 2022 and the first period of 2023.
        graph.showGraphForJdNd("{themename:t,indicatrixId:'1',indicatrixName:n,indicatrixdesc:'',absolutMean:m,"
                + "absolutList:{newestData:'2',newestDataDesc:'2022',nameValuePair:[{year:'2021',value:'1'},{year:'2022',value:'2'}]},"
                + "tongBiMean:'%',tongBiList:{newestData:'',newestDataDesc:'',nameValuePair:[{year:'2020',value:''},"
                + "{year:'2021',value:'-'},{year:'2022',value:'0'},{year:'2023',monthOrQuarter:'1',value:'5'}]}}", "", "3");
        StringBuilder rows = new StringBuilder();
        for (HashMap<String, String> row : graph.graph_zb_abs_tb_list) {
            rows.append(row.get("bgq_mc")).append('|').append(row.get("jdl_value")).append('|').append(row.get("tb_value")).append(' ');
        }
        // Periods are merged by label and missing values become "-". The two absolute periods come
        // first, newest first (2022 carries both values, 0 as its change); then the periods that
        // only have year-on-year values, also newest first: 2023-1, labelled year dash quarter,
        // then 2020, whose empty value also shows "-".
        assertEquals("2022|2|0 2021|1|- 2023-1|-|5 2020|-|- ", rows.toString());
        ListView table = (ListView) zxfb.findViewById(R.id.graph_zb_list);
        // The first table row shows the period, the absolute value and the change of the first
        // merged entry.
        assertEquals("2022\n2\n0\n", texts(table.getAdapter().getView(0, null, table)));

        // data without a description still draws, with empty headings
        graph.showGraphForJdNd("{themename:t,indicatrixId:'2',indicatrixName:n}", "", "3");
        // With no absolute list, the newest-value heading is empty instead of failing.
        assertEquals("", text(zxfb, R.id.newestdata_textView));
    }
}
