package com.rensaza.csdb.sjtg.sjnanan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.RadioGroup;

import com.rensaza.csdb.sjtg.sjnanan.business.MorePopupActivity;
import com.rensaza.csdb.sjtg.sjnanan.business.QueryJdsjActivity;
import com.rensaza.csdb.sjtg.sjnanan.business.QueryJqdbActivity;
import com.rensaza.csdb.sjtg.sjnanan.business.QueryNdsjActivity;
import com.rensaza.csdb.sjtg.sjnanan.business.QueryZxfbActivity;
import com.rensaza.csdb.sjtg.sjnanan.business.TabHostActivity;

import org.junit.Test;

/** The bottom buttons switch tabs; "more" opens the popup. */
public class TabPageTest extends AppTest {

    @Test
    public void bottomButtonsShowTheirTabsAndMoreOpensPopup() throws Exception {
        TabHostActivity tabs = openTabPage();
        assertEquals(QueryZxfbActivity.class, currentTab(tabs).getClass());
        RadioGroup radio = (RadioGroup) tabs.findViewById(R.id.main_radio);
        radio.check(R.id.radio_button1);
        assertEquals(QueryNdsjActivity.class, currentTab(tabs).getClass());
        radio.check(R.id.radio_button2);
        assertEquals(QueryJdsjActivity.class, currentTab(tabs).getClass());
        radio.check(R.id.radio_button3);
        assertEquals(QueryJqdbActivity.class, currentTab(tabs).getClass());
        assertNotNull(tabHost(tabs).getCurrentView().getAnimation());

        click(tabs.findViewById(R.id.radio_button4));
        assertEquals(MorePopupActivity.class.getName(),
                nextStarted().getComponent().getClassName());
    }
}
