/*
 * A blocking update prompt: it shows the release notes from the launching intent's "versionDesc"
 * extra and offers one button. Pressing it cancels the pending "CHECK_UPDATE_SOFT" broadcast alarm
 * and opens the "versionPath" extra as a URL through whichever app handles ACTION_VIEW. The Back
 * key is consumed, so the prompt stays on screen after the hand-off.
 */
package com.rensaza.csdb.sjtg.sjnanan.business;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rensaza.csdb.sjtg.sjnanan.R;
import com.rensaza.csdb.sjtg.sjnanan.utils.CustomerWaitDialog;

public class ForceUpdateSoftDialogActivity extends Activity implements View.OnClickListener {

	protected String resultMessage = "";
	protected String url=null;
	protected String requestType = "cType=A";
	protected String responseStrOfServer;
	protected CustomerWaitDialog waitDialog;
	private String CHECKCM_UPDATEMC="CHECK_UPDATE_SOFT";
	
    private Button ok_bt;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forceupdatesoftdialog);
		initDesc();
		initButton();
	}
	
	/**
	 * 初始化更新说明
	 */
	public void initDesc(){
		// getExtras() is used without a check, so the launching intent must carry extras; if the
		// "versionDesc" key is absent, getString returns null.
		String versionDesc = getIntent().getExtras().getString("versionDesc");
		//将更新说明显示到标签
		TextView descTv=(TextView) findViewById(R.id.update_desc_textView);
		descTv.setText(versionDesc);
	}
	
	/**
	 * 初始化按钮
	 */
	public void initButton(){
		ok_bt=(Button) findViewById(R.id.dialog_button_ok);
		//注册按钮点击事件
		ok_bt.setOnClickListener(this);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false without calling super marks the touch as unhandled and skips Activity's
		// default touch handling.
		return false;
	}
	
	public void onClick(View view) {
		
		if(view==ok_bt){  //点击更新按钮
			
			//读取下载路径
			url = getIntent().getExtras().getString(
					"versionPath");
			
			//停止检查更新的闹钟
			Intent amIntent = new Intent(CHECKCM_UPDATEMC);
			// cancel() only finds the alarm if this PendingIntent matches the one it was scheduled
			// with: the same broadcast action and request code 0.
			PendingIntent pi =PendingIntent.getBroadcast(ForceUpdateSoftDialogActivity.this,0,amIntent,0);
			AlarmManager am= (AlarmManager) getSystemService(ALARM_SERVICE);
			am.cancel(pi);//取消alarm
			
			Intent intent = new Intent();  
			intent.setAction(Intent.ACTION_VIEW);    
			Uri content_url = Uri.parse(url);   
			intent.setData(content_url);  
			// The activity is not finished here, so the prompt is still showing when the user
			// comes back from the download page.
			this.startActivity(intent);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		   	// Consuming Back stops the user from dismissing the prompt; every other key falls
		   	// through to the default handling.
		   	return true;
		
		}
	    return super.onKeyDown(keyCode, event);
	}
}
