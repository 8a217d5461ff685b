/*
 * Splash screen that shows the main layout, seeds a preference file with topic-name-to-icon pairs
 * on first launch, and after five seconds opens TabHostActivity and closes itself. onCreate drives
 * the whole sequence: it publishes the instance through the static field, registers the exit
 * receiver, runs the seeding, then posts the delayed switch. onDestroy undoes the registration and
 * the pending post in the reverse direction. getFrameHeight is a separate helper that reports the
 * status bar height in pixels, falling back to a reflective resource lookup when the window frame
 * reports zero.
 */
package com.rensaza.csdb.sjtg.sjnanan;

import java.lang.reflect.Field;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;

import com.rensaza.csdb.sjtg.sjnanan.business.TabHostActivity;

public class MainActivity extends Activity {

    /**
     * Static handle to the running splash instance, set in onCreate. onDestroy clears it only when
     * it still points to this object, so a newer instance created before an older one is destroyed
     * keeps its reference. It is null after the owning instance is destroyed.
     */
    public static MainActivity mainActivity;

    /**
     * Values stored under the "isMemory" key; "no" is also the default read when the key is
     * absent, which is what marks a first launch.
     */
    static String YES = "yes";
    static String NO = "no";

    /**
     * Preference file holding the name-to-icon pairs; stays null until saveZtIconName runs.
     */
    protected SharedPreferences sp = null;

    /**
     * Last value read for the "isMemory" flag; empty until saveZtIconName reads it.
     */
    protected String isMemory = "";

    /**
     * Created during construction on the main thread, so the delayed Runnable posted in onCreate
     * runs on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
     * because unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity.this.finish();
        }

    };

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before the layout and delay are set up, so other code can reach this instance
        // during the whole five-second wait.
        mainActivity = this;
        setContentView(R.layout.main);
        IntentFilter filter = new IntentFilter();
        // Only broadcasts whose action equals "ExitApp" exactly reach the receiver.
        filter.addAction("ExitApp");
        // Any broadcast with action "ExitApp" closes this screen, even during the five-second
        // delay; onDestroy then drops the pending switch to the tab page.
        registerReceiver(broadcastReceiver, filter);
        // Seeding runs synchronously on the UI thread before the delay is posted, so its disk
        // write adds to the splash time rather than overlapping it.
        saveZtIconName();
        // After 5000 ms the tab page is started and only then is the splash finished, which
        // removes the splash from the back stack so Back from the tabs does not return here.
        handler.postDelayed(new Runnable() {
            public void run() {
                toTabPage();
                finish();
            }
        }, 5000);
    }

    /**
     * 保存专题名称与图标对应
     */
    public void saveZtIconName() {
        // The preference file is named by a string resource, so any code reading these pairs must
        // open the file under that same resource value.
        String ztFileName = getResources().getString(R.string.zt_icon_sp);
        sp = getSharedPreferences(ztFileName, MODE_PRIVATE);
        // Absent key yields "no" and seeding proceeds; any other stored value, such as "yes" after
        // the first successful commit, returns early and leaves the existing pairs untouched.
        isMemory = sp.getString("isMemory", NO);
        if (sp == null || !isMemory.equals(NO)) {
            return;
        }

        // Display names become the preference keys. If two of these resources ever resolve to the
        // same text, the later put in the batch overwrites the earlier pair under that key.
        String zt_fdcsc_mc = getResources().getString(R.string.zt_fdcsc_mc);
        String zt_bx_mc = getResources().getString(R.string.zt_bx_mc);
        String zt_cz_mc = getResources().getString(R.string.zt_cz_mc);
        String zt_csjmxfjg_mc = getResources().getString(R.string.zt_csjmxfjg_mc);
        String zt_dqsczz_mc = getResources().getString(R.string.zt_dqsczz_mc);
        String zt_dwjj_mc = getResources().getString(R.string.zt_dwjj_mc);
        String zt_gsgy_mc = getResources().getString(R.string.zt_gsgy_mc);
        String zt_gysczjg_mc = getResources().getString(R.string.zt_gysczjg_mc);
        String zt_gz_mc = getResources().getString(R.string.zt_gz_mc);
        String zt_gdzctz_mc = getResources().getString(R.string.zt_gdzctz_mc);
        String zt_gnmy_mc = getResources().getString(R.string.zt_gnmy_mc);
        String zt_jbdw_mc = getResources().getString(R.string.zt_jbdw_mc);
        String zt_jzy_mc = getResources().getString(R.string.zt_jzy_mc);
        String zt_jtysydy_mc = getResources().getString(R.string.zt_jtysydy_mc);
        String zt_jy_mc = getResources().getString(R.string.zt_jy_mc);
        String zt_jr_mc = getResources().getString(R.string.zt_jr_mc);
        String zt_jmsr_mc = getResources().getString(R.string.zt_jmsr_mc);
        String zt_kfxjj_mc = getResources().getString(R.string.zt_kfxjj_mc);
        String zt_nz_mc = getResources().getString(R.string.zt_nz_mc);
        String zt_nyxf_mc = getResources().getString(R.string.zt_nyxf_mc);
        String zt_ncpsczjgzs_mc = getResources().getString(R.string.zt_ncpsczjgzs_mc);
        String zt_ny_mc = getResources().getString(R.string.zt_ny_mc);
        String zt_rk_mc = getResources().getString(R.string.zt_rk_mc);
        String zt_shfl_mc = getResources().getString(R.string.zt_shfl_mc);
        String zt_ws_mc = getResources().getString(R.string.zt_ws_mc);
        String zt_xk_mc = getResources().getString(R.string.zt_xk_mc);
        String zt_wh_mc = getResources().getString(R.string.zt_wh_mc);
        String zt_dwmy_mc = getResources().getString(R.string.zt_dwmy_mc);
        String zt_gljtysy_mc = getResources().getString(R.string.zt_gljtysy_mc);
        String zt_gdzctzjgzs_mc = getResources().getString(R.string.zt_gdzctzjgzs_mc);
        String zt_nyhncjj_mc = getResources().getString(R.string.zt_nyhncjj_mc);
        String zt_qxjggcz_mc = getResources().getString(R.string.zt_qxjggcz_mc);
        String zt_rmsh_mc = getResources().getString(R.string.zt_rmsh_mc);
        String zt_jiuye_mc = getResources().getString(R.string.zt_jiuye_mc);
        String zt_gmysgy_mc = getResources().getString(R.string.zt_gmysgy_mc);
        String zt_fdcy_mc = getResources().getString(R.string.zt_fdcy_mc);
        String zt_yz_mc = getResources().getString(R.string.zt_yz_mc);
        String zt_jmsz_mc = getResources().getString(R.string.zt_jmsz_mc);
        String zt_jmshouru_mc = getResources().getString(R.string.zt_jmshouru_mc);
        String zt_jtys_mc = getResources().getString(R.string.zt_jtys_mc);
        String zt_czsz_mc = getResources().getString(R.string.zt_czsz_mc);
        String zt_ydyw_mc = getResources().getString(R.string.zt_ydyw_mc);
        String zt_jykj_mc = getResources().getString(R.string.zt_jykj_mc);
        String zt_wssy_mc = getResources().getString(R.string.zt_wssy_mc);
        String zt_shbz_mc = getResources().getString(R.string.zt_shbz_mc);
        String zt_czjs_mc = getResources().getString(R.string.zt_czjs_mc);

        // 获取专题图标
        String zt_fdcsc_icon = getResources().getString(R.string.zt_fdcsc_icon);
        String zt_bx_icon = getResources().getString(R.string.zt_bx_icon);
        String zt_cz_icon = getResources().getString(R.string.zt_cz_icon);
        String zt_csjmxfjg_icon = getResources().getString(R.string.zt_csjmxfjg_icon);
        String zt_dqsczz_icon = getResources().getString(R.string.zt_dqsczz_icon);
        String zt_dwjj_icon = getResources().getString(R.string.zt_dwjj_icon);
        String zt_gsgy_icon = getResources().getString(R.string.zt_gsgy_icon);
        String zt_gysczjg_icon = getResources().getString(R.string.zt_gysczjg_icon);
        String zt_gz_icon = getResources().getString(R.string.zt_gz_icon);
        String zt_gdzctz_icon = getResources().getString(R.string.zt_gdzctz_icon);
        String zt_gnmy_icon = getResources().getString(R.string.zt_gnmy_icon);
        String zt_jbdw_icon = getResources().getString(R.string.zt_jbdw_icon);
        String zt_jzy_icon = getResources().getString(R.string.zt_jzy_icon);
        String zt_jtysydy_icon = getResources().getString(R.string.zt_jtysydy_icon);
        String zt_jy_icon = getResources().getString(R.string.zt_jy_icon);
        String zt_jr_icon = getResources().getString(R.string.zt_jr_icon);
        String zt_jmsr_icon = getResources().getString(R.string.zt_jmsr_icon);
        String zt_kfxjj_icon = getResources().getString(R.string.zt_kfxjj_icon);
        String zt_nz_icon = getResources().getString(R.string.zt_nz_icon);
        String zt_nyxf_icon = getResources().getString(R.string.zt_nyxf_icon);
        String zt_ncpsczjgzs_icon = getResources().getString(R.string.zt_ncpsczjgzs_icon);
        String zt_ny_icon = getResources().getString(R.string.zt_ny_icon);
        String zt_rk_icon = getResources().getString(R.string.zt_rk_icon);
        String zt_shfl_icon = getResources().getString(R.string.zt_shfl_icon);
        String zt_ws_icon = getResources().getString(R.string.zt_ws_icon);
        String zt_xk_icon = getResources().getString(R.string.zt_xk_icon);
        String zt_wh_icon = getResources().getString(R.string.zt_wh_icon);
        String zt_dwmy_icon = getResources().getString(R.string.zt_dwmy_icon);
        String zt_gljtysy_icon = getResources().getString(R.string.zt_gljtysy_icon);
        String zt_gdzctzjgzs_icon = getResources().getString(R.string.zt_gdzctzjgzs_icon);
        String zt_nyhncjj_icon = getResources().getString(R.string.zt_nyhncjj_icon);
        String zt_qxjggcz_icon = getResources().getString(R.string.zt_qxjggcz_icon);
        String zt_rmsh_icon = getResources().getString(R.string.zt_rmsh_icon);
        String zt_jiuye_icon = getResources().getString(R.string.zt_jiuye_icon);
        String zt_gmysgy_icon = getResources().getString(R.string.zt_gmysgy_icon);
        String zt_fdcy_icon = getResources().getString(R.string.zt_fdcy_icon);
        String zt_yz_icon = getResources().getString(R.string.zt_yz_icon);
        String zt_jmsz_icon = getResources().getString(R.string.zt_jmsz_icon);
        String zt_jmshouru_icon = getResources().getString(R.string.zt_jmshouru_icon);
        String zt_jtys_icon = getResources().getString(R.string.zt_jtys_icon);
        String zt_czsz_icon = getResources().getString(R.string.zt_czsz_icon);
        String zt_ydyw_icon = getResources().getString(R.string.zt_ydyw_icon);
        String zt_jykj_icon = getResources().getString(R.string.zt_jykj_icon);
        String zt_wssy_icon = getResources().getString(R.string.zt_wssy_icon);
        String zt_shbz_icon = getResources().getString(R.string.zt_shbz_icon);
        String zt_czjs_icon = getResources().getString(R.string.zt_czjs_icon);

        // Every put below goes into one editor batch; nothing appears in the file until commit.
        Editor editor = sp.edit();

        editor.putString(zt_fdcsc_mc, zt_fdcsc_icon);
        editor.putString(zt_bx_mc, zt_bx_icon);
        editor.putString(zt_cz_mc, zt_cz_icon);
        editor.putString(zt_csjmxfjg_mc, zt_csjmxfjg_icon);
        editor.putString(zt_dqsczz_mc, zt_dqsczz_icon);
        editor.putString(zt_dwjj_mc, zt_dwjj_icon);
        editor.putString(zt_gsgy_mc, zt_gsgy_icon);
        editor.putString(zt_gysczjg_mc, zt_gysczjg_icon);
        editor.putString(zt_gz_mc, zt_gz_icon);

        editor.putString(zt_gdzctz_mc, zt_gdzctz_icon);
        editor.putString(zt_gnmy_mc, zt_gnmy_icon);
        editor.putString(zt_jbdw_mc, zt_jbdw_icon);
        editor.putString(zt_jzy_mc, zt_jzy_icon);
        editor.putString(zt_jtysydy_mc, zt_jtysydy_icon);
        editor.putString(zt_jy_mc, zt_jy_icon);
        editor.putString(zt_jr_mc, zt_jr_icon);
        editor.putString(zt_jmsr_mc, zt_jmsr_icon);
        editor.putString(zt_kfxjj_mc, zt_kfxjj_icon);
        editor.putString(zt_nz_mc, zt_nz_icon);

        editor.putString(zt_nyxf_mc, zt_nyxf_icon);
        editor.putString(zt_ncpsczjgzs_mc, zt_ncpsczjgzs_icon);
        editor.putString(zt_ny_mc, zt_ny_icon);
        editor.putString(zt_rk_mc, zt_rk_icon);
        editor.putString(zt_shfl_mc, zt_shfl_icon);
        editor.putString(zt_ws_mc, zt_ws_icon);
        editor.putString(zt_xk_mc, zt_xk_icon);
        editor.putString(zt_wh_mc, zt_wh_icon);
        editor.putString(zt_dwmy_mc, zt_dwmy_icon);
        editor.putString(zt_gljtysy_mc, zt_gljtysy_icon);

        editor.putString(zt_gdzctzjgzs_mc, zt_gdzctzjgzs_icon);
        editor.putString(zt_nyhncjj_mc, zt_nyhncjj_icon);
        editor.putString(zt_qxjggcz_mc, zt_qxjggcz_icon);
        editor.putString(zt_rmsh_mc, zt_rmsh_icon);
        editor.putString(zt_jiuye_mc, zt_jiuye_icon);
        editor.putString(zt_gmysgy_mc, zt_gmysgy_icon);
        editor.putString(zt_fdcy_mc, zt_fdcy_icon);
        editor.putString(zt_yz_mc, zt_yz_icon);
        editor.putString(zt_jmsz_mc, zt_jmsz_icon);
        editor.putString(zt_jmshouru_mc, zt_jmshouru_icon);

        editor.putString(zt_jtys_mc, zt_jtys_icon);
        editor.putString(zt_czsz_mc, zt_czsz_icon);
        editor.putString(zt_ydyw_mc, zt_ydyw_icon);
        editor.putString(zt_jykj_mc, zt_jykj_icon);
        editor.putString(zt_wssy_mc, zt_wssy_icon);
        editor.putString(zt_shbz_mc, zt_shbz_icon);
        editor.putString(zt_czjs_mc, zt_czjs_icon);
        // The flag is written in the same batch as the pairs, so "yes" becomes visible only
        // together with the stored pairs, and a launch that ended before commit retries the
        // seeding next time.
        editor.putString("isMemory", YES);
        editor.commit();
    }

    /**
     * Explicit intent with no extras; called from the delayed Runnable in onCreate just before
     * finish.
     */
    public void toTabPage() {
        Intent intent = new Intent(this, TabHostActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate; leaving the receiver registered after
        // destruction would leak it.
        unregisterReceiver(broadcastReceiver);
        // A null token removes every pending post on this handler, including the five-second
        // switch, so a splash closed early (for example with Back) never opens the tab page
        // afterwards.
        handler.removeCallbacksAndMessages(null);
        // Guard keeps a newer instance's reference from being wiped by an older instance being
        // destroyed later.
        if (mainActivity == this) {
            mainActivity = null;
        }
    }

    /**
     * 获取可见区域顶部位置,即状态栏高度
     */
    public int getFrameHeight() {
        // The visible display frame is the window area not covered by system decorations; its top
        // edge equals the status bar height while the bar is shown.
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int contenttop = frame.top;
        // A zero top occurs when the bar is hidden or the window has not been laid out yet, for
        // example when called during onCreate, so the bar height is looked up from system
        // resources instead.
        if (contenttop == 0) {
            // 从系统资源中获取状态条的高度
            try {
                // Reads the static int field status_bar_height of the internal dimen class as a
                // resource id; because the field is static, Field.get ignores the instance passed
                // to it. The boxed id is turned into an int through its string form, then
                // getDimensionPixelSize converts the dimension to pixels for this device's
                // density.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(obj).toString());
                contenttop = this.getResources().getDimensionPixelSize(x);

            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return contenttop;
    }
}
