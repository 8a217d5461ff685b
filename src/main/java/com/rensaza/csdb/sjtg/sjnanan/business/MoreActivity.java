/*
 * Shows the software description and a feedback entry. The feedback entry hands a mail draft to
 * whichever app answers a mailto intent, with the receiver and subject read from
 * MySharedPreferences. On resume the activity registers itself with the enclosing TabHostActivity
 * as the current context. The back key asks for confirmation and then broadcasts "ExitApp", which
 * finishes this activity and every other one registered for that action.
 */
package com.rensaza.csdb.sjtg.sjnanan.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.rensaza.csdb.sjtg.sjnanan.R;
import com.rensaza.csdb.sjtg.sjnanan.utils.MySharedPreferences;

/**
 * 软件说明页面: 显示软件说明, 意见反馈通过邮件发送到配置的邮箱。
 */
public class MoreActivity extends Activity {

	private MySharedPreferences mySharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		mySharedPreferences = new MySharedPreferences(getApplicationContext());
		((TextView) findViewById(R.id.more_software_desc_title)).setText(R.string.software_desc_title);
		((TextView) findViewById(R.id.more_software_desc_content)).setText(R.string.software_desc_content);
		findViewById(R.id.feedbackTv).setOnClickListener(feedbackOnClickEvent);

		IntentFilter filter = new IntentFilter();
		filter.addAction("ExitApp");
		registerReceiver(broadcastReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cast requires that this activity runs as a child of TabHostActivity; otherwise
		// getParent gives null or another type and onResume throws.
		TabHostActivity parentActivity = (TabHostActivity) getParent();
		parentActivity.setCurrentContext(this);
	}

	// 意见反馈: 调用邮件客户端
	View.OnClickListener feedbackOnClickEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// ACTION_SENDTO with a bare mailto URI limits the choice to mail apps; the address and
			// subject travel as extras.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
			intent.putExtra(Intent.EXTRA_EMAIL, mySharedPreferences.getEmailReciver());
			intent.putExtra(Intent.EXTRA_SUBJECT, mySharedPreferences.getEmailSubject());
			startActivity(intent);
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first down event of a back press is caught, so holding the key or releasing it
		// does not open a second dialog.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.alert_title))
			.setMessage(getString(R.string.confirm_exit))
			.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					Intent intent = new Intent();
					intent.setAction("ExitApp");
					sendBroadcast(intent);		// 发送广播结束所有Activity
					MoreActivity.super.finish();
				}
			}).setNegativeButton(getString(R.string.cancle_text), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).show();
			// Returning false without calling super stops the back key from finishing the activity
			// before the user answers.
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}
}
