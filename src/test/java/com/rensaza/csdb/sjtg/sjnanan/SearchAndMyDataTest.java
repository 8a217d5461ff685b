package com.rensaza.csdb.sjtg.sjnanan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.SQLException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.rensaza.csdb.sjtg.sjnanan.business.MainTitleRightActivity;
import com.rensaza.csdb.sjtg.sjnanan.business.MoreActivity;
import com.rensaza.csdb.sjtg.sjnanan.business.QueryWdsjActivity;
import com.rensaza.csdb.sjtg.sjnanan.business.QueryZxfbActivity;
import com.rensaza.csdb.sjtg.sjnanan.business.SearchActivity;
import com.rensaza.csdb.sjtg.sjnanan.business.TabHostActivity;
import com.rensaza.csdb.sjtg.sjnanan.utils.dao.SczbDao;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The title menu, search, collecting an indicator and my data. */
public class SearchAndMyDataTest extends AppTest {

    /** The tab page once the latest releases have stored the region ids. */
    private static TabHostActivity openWithRegions() throws Exception {
        TabHostActivity tabs = openTabPage();
        QueryZxfbActivity zxfb = currentTab(tabs);
        idleUntil(() -> ((ListView) zxfb.findViewById(R.id.zxfbList)).getAdapter().getCount() > 0);
        return tabs;
    }

    @Test
    public void titleMenuEntriesSwitchTabsAndClearTheBottomButtons() throws Exception {
        TabHostActivity tabs = openWithRegions();
        click(((QueryZxfbActivity) currentTab(tabs)).findViewById(R.id.sjqxHeadSearchBtn));
        assertEquals(MainTitleRightActivity.class.getName(), nextStarted().getComponent().getClassName());
        int[] entries = { R.id.zbsstv, R.id.wdsjtv, R.id.moretv };
        Class<?>[] screens = { SearchActivity.class, QueryWdsjActivity.class, MoreActivity.class };
        for (int i = 0; i < entries.length; i++) {
            MainTitleRightActivity menu = Robolectric.buildActivity(MainTitleRightActivity.class).setup().get();
            click(menu.findViewById(entries[i]));
            assertEquals(screens[i], currentTab(tabs).getClass());
            assertEquals(-1, ((RadioGroup) tabs.findViewById(R.id.main_radio)).getCheckedRadioButtonId());
            assertTrue(menu.isFinishing());
        }
    }

    @Test
    public void searchListsMatchesAndOpensTheChart() throws Exception {
        TabHostActivity tabs = openWithRegions();
        tabHost(tabs).setCurrentTab(7);
        SearchActivity search = currentTab(tabs);
        ListView results = (ListView) search.findViewById(R.id.search_result);
        EditText box = (EditText) search.findViewById(R.id.searchbox);

        box.setText("xyz");
        idleUntil(() -> results.getAdapter().getCount() > 0);
        assertEquals("没有找到相关指标\n\n", texts(results.getAdapter().getView(0, null, results)));
        results.performItemClick(null, 0, 0);
        assertEquals(View.GONE, search.findViewById(R.id.graph_layout).getVisibility());

        box.setText("生产");
        idleUntil(() -> results.getAdapter().getCount() > 0
                && texts(results.getAdapter().getView(0, null, results)).startsWith("地区"));
        assertEquals(1, results.getAdapter().getCount());
        View resultRow = results.getAdapter().getView(0, null, results);
        assertEquals("地区生产总值\n年度数据>地区生产总值>总量(绝对量)\n", texts(resultRow));
        results.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, search.findViewById(R.id.graph_layout).getVisibility());
        assertEquals("地区生产总值>地区生产总值", text(search, R.id.thememc_textView));

        click(search.findViewById(R.id.head_back));
        click(search.findViewById(R.id.btn_clear));
        assertEquals("", box.getText().toString());

        // the "no result" row drawn in a reused result row keeps none of its text
        box.setText("xyz");
        idleUntil(() -> results.getAdapter().getCount() > 0);
        assertEquals("没有找到相关指标\n\n", texts(results.getAdapter().getView(0, resultRow, results)));
    }

    @Test
    public void collectingStoresTheIndicatorOnce() throws Exception {
        QueryZxfbActivity zxfb = currentTab(openWithRegions());
        ListView list = (ListView) zxfb.findViewById(R.id.zxfbList);
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.indicatrixName));
        idleUntil(() -> zxfb.findViewById(R.id.graph_layout).getVisibility() == View.VISIBLE);

        click(zxfb.findViewById(R.id.scImage));
        assertEquals(zxfb.getString(R.string.sc_sucess), ShadowToast.getTextOfLatestToast());
        SczbDao dao = new SczbDao(zxfb);
        assertEquals("1", dao.getDataCount(new String[] { "350583", "1011" }).get(0).get("COUNT"));
        assertEquals("南安市", dao.getAllData(null).get(0).get("XZQH_MC"));

        click(zxfb.findViewById(R.id.scImage));
        assertEquals(zxfb.getString(R.string.already_sc_zb), ShadowToast.getTextOfLatestToast());
        assertEquals(1, dao.getAllData(null).size());
    }

    @Test
    public void myDataListsShowsAndDeletesSavedIndicators() throws Exception {
        TabHostActivity tabs = openWithRegions();
        SczbDao dao = new SczbDao(tabs);
        String data = "{themename:'人口',indicatrixId:'1021',indicatrixName:'年末户籍人口',indicatrixdesc:'',absolutMean:'万人',"
                + "absolutList:{newestData:'168.0',newestDataDesc:'2023年',nameValuePair:[{year:'2023',value:'168.0'}]}}";
        for (String zb : new String[] { "1021", "1022", "1023" }) {
            dao.savaDataToDb(new ArrayList<String>(Arrays.asList(zb, "350583", "人口", "年末户籍人口" + zb, "南安市", "1", data)));
        }
        tabHost(tabs).setCurrentTab(8);
        QueryWdsjActivity wdsj = currentTab(tabs);
        ListView list = (ListView) wdsj.findViewById(R.id.sc_list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("年末户籍人口1021", text(list.getAdapter().getView(0, null, list), R.id.sczb_mc));
        assertEquals("年度>人口>南安市", text(list.getAdapter().getView(0, null, list), R.id.sc_zd1));

        list.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, wdsj.findViewById(R.id.graph_layout).getVisibility());
        assertEquals("人口>年末户籍人口>南安市", text(wdsj, R.id.thememc_textView));
        click(wdsj.findViewById(R.id.head_back));

        Button delete = (Button) wdsj.findViewById(R.id.deletesc_button);
        Button edit = (Button) ((ViewGroup) delete.getParent()).getChildAt(1);
        click(edit);
        assertEquals(wdsj.getString(R.string.btn_back), edit.getText().toString());
        list = (ListView) wdsj.findViewById(R.id.sc_list);
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 0);
        click(delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(wdsj.getString(R.string.delete_sc_succese_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(1, dao.getAllData(null).size());
        assertEquals("年末户籍人口1022", dao.getAllData(null).get(0).get("ZB_MC"));
    }

    @Test
    public void aFailedWriteReachesTheCallerAndABatchIsRolledBackWhole() {
        SczbDao dao = new SczbDao(RuntimeEnvironment.getApplication());
        String insert = "insert into ZBSC (SC_ID, ZB_ID) values (?, ?)";
        // the second row repeats the first one's key
        ArrayList<Object[]> rows = new ArrayList<Object[]>(Arrays.asList(new Object[] { 1, "a" }, new Object[] { 1, "b" }));
        assertThrows(SQLException.class, () -> dao.insertList(insert, rows));
        assertThrows(SQLException.class, () -> dao.insertList(new ArrayList<String>(Arrays.asList(
                "insert into ZBSC (SC_ID, ZB_ID) values (1, 'a')", "insert into ZBSC (SC_ID, ZB_ID) values (1, 'b')"))));
        assertEquals(0, dao.getAllData(null).size());

        dao.insert(insert, rows.get(0));
        assertThrows(SQLException.class, () -> dao.insert(insert, rows.get(1)));
        assertThrows(SQLException.class, () -> dao.insert("insert into ZBSC (SC_ID, ZB_ID) values (1, 'b')"));
        assertEquals("a", dao.query("select ZB_ID from ZBSC", null).get(0).get("ZB_ID"));
    }
}
