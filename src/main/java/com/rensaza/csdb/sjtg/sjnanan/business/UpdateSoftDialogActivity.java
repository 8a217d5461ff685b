/*
 * Shows a software-update prompt built from the launching intent's extras. OK cancels the pending
 * "CHECK_UPDATE_SOFT" alarm broadcast and opens the versionPath address with ACTION_VIEW. Cancel
 * cancels the same alarm and closes the dialog. The back key is swallowed and touches outside the
 * views are ignored, so a button is the only way to act.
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

public class UpdateSoftDialogActivity extends Activity implements View.OnClickListener{
	protected CustomerWaitDialog waitDialog;
	protected String resultMessage = "";
	protected String requestType = "cType=A";//请求方式
	protected String url;
	protected String responseStrOfServer;

	private Button ok_bt;
	private Button cancle_bt;
	
	/**
	 * PendingIntent matching compares the action and request code, so this string and request code
	 * 0 must match the ones used when the alarm was scheduled.
	 */
	private String CHECKCM_UPDATEMC="CHECK_UPDATE_SOFT";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.updatesoftdialog);
		
		initDesc();
		initButton();
	}
	
	/**
	 * 显示升级软件的描述
	 */
	public void initDesc(){
		// Requires the launching intent to carry extras; getExtras returns null otherwise.
		String versionDesc=getIntent().getExtras().getString("versionDesc");
		TextView descTv=(TextView)this.findViewById(R.id.update_desc_textView);
		descTv.setText(versionDesc);

	}
	
	/**
	 * 为按钮初始化监听方法
	 */
	public void initButton(){
		ok_bt=(Button)this.findViewById(R.id.dialog_button_ok);
		ok_bt.setOnClickListener(this);
		
		cancle_bt=(Button)this.findViewById(R.id.dialog_button_cancle);
		cancle_bt.setOnClickListener(this);
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false skips Activity's close-on-outside-touch handling, so touching outside
		// the dialog does not finish it.
		return false;
	}
	
	public void onClick(View view) {
		if(view==ok_bt){//升级
			url=getIntent().getExtras().getString("versionPath");
			Intent amIntent = new Intent(CHECKCM_UPDATEMC);
            PendingIntent pi = PendingIntent.getBroadcast(UpdateSoftDialogActivity.this, 0, amIntent, 0);
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            am.cancel(pi); // 取消警报
			
			Intent intent =new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url=Uri.parse(url);
			intent.setData(content_url);
			// OK does not finish this activity, so the dialog is still there when the user comes
			// back.
			startActivity(intent);
		}else if(view==cancle_bt){//关闭升级对话框
			Intent amIntent = new Intent(CHECKCM_UPDATEMC);
            PendingIntent pi = PendingIntent.getBroadcast(UpdateSoftDialogActivity.this, 0, amIntent, 0);
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            am.cancel(pi); // 取消警报
            
			this.finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Consuming back leaves the cancel button as the only way to close the dialog.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
