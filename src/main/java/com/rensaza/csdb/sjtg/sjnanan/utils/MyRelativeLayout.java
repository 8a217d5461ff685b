/*
 * Builds a header bar from the sjqx_head layout whose title and buttons follow the current entry
 * and selected list stored in MySharedPreferences. The left and right buttons step the current
 * entry through that list and post a Handler message that updates the buttons and title, then
 * notifies the host. The head button, or a downward drag passed to onTouch, lays a MySjqxglView
 * over the grandparent FrameLayout. sjqxglBack removes it, refreshes the bar and notifies the host
 * only if the current entry changed meanwhile. The context must be an Activity that implements
 * SjqxglHeadListener.
 */
package com.rensaza.csdb.sjtg.sjnanan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensaza.csdb.sjtg.sjnanan.R;
import com.rensaza.csdb.sjtg.sjnanan.business.ChangeAppActivity;
import com.rensaza.csdb.sjtg.sjnanan.business.MainTitleRightActivity;
import com.rensaza.csdb.sjtg.sjnanan.business.SearchActivity;

public class MyRelativeLayout extends RelativeLayout implements View.OnClickListener,MySjqxglViewListener, View.OnTouchListener{
	
	private static final String TAG = "MyRelativeLayout";	
	/**
	 * Set once a drag opens the overlay, so later moves in the same gesture don't open it again;
	 * cleared on each ACTION_DOWN.
	 */
	private boolean isShow = false;
	/**
	 * Measured in pixels, as MotionEvent.getY reports them.
	 */
	private static final int MOVE_DIS = 50;
	private float startPositionY;
	private boolean showDragDown = false;
	
	
	
	private Context context;
	private MySharedPreferences mySharedPreferences;
	
	private Button sjqxsHeadBtn;
	private Button changeAppBtn ;
	private Button head_back;
	private Button leftBtn;
	private Button rightBtn;
	private Button headMoreBtn;
	
	/**
	 * Host class name, used as the preferences key for the entry that sjqxglShow saves and
	 * sjqxglBack compares against.
	 */
	private String activityName;
	
	//当前区名称
	private TextView currentSjqxTitle;

	
	private SjqxglHeadListener sjqxglHead;
	
	/**
	 * Created on the first sjqxglShow, then reused and added again on each later open.
	 */
	MySjqxglView mySjqxglView;
	FrameLayout contentContainer ;
 
	
	private Animation showHeadAction; 
	private Animation hideHeadAction;
	
	
	public MyRelativeLayout(Context context) {
		super(context);
		init(context);
	}

	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	
	/**
	 * Every constructor ends here. The cast of the context to SjqxglHeadListener throws
	 * ClassCastException if the host doesn't implement it.
	 */
	private void init(Context context){
		this.context = context;
		mySharedPreferences = new MySharedPreferences(this.context);
		LayoutInflater.from(this.context).inflate(R.layout.sjqx_head, this);
		
		sjqxsHeadBtn = (Button)super.findViewById(R.id.sjqxsHeadBtn);
		sjqxsHeadBtn.setOnClickListener(this);
		
		changeAppBtn = (Button)super.findViewById(R.id.schangAppBtn);
		changeAppBtn.setOnClickListener(changeAppOnClickEvent);
		
		
		head_back = (Button)super.findViewById(R.id.head_back);
		head_back.setOnClickListener(this);
		
		leftBtn = (Button)super.findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		
		rightBtn = (Button)super.findViewById(R.id.rightBtn);
		rightBtn.setOnClickListener(this);
		
		headMoreBtn = (Button)super.findViewById(R.id.sjqxHeadSearchBtn);
		headMoreBtn.setOnClickListener(this);
		
		currentSjqxTitle = (TextView)super.findViewById(R.id.currentSjqxTitle);
		
		
		
		//宿主Activity需实现SjqxglHeadListener
		sjqxglHead = (SjqxglHeadListener)this.context;
		
		activityName = this.context.getClass().getName();

		
		initAnimation();
		
	}
	
	
	/**
	 * Called last by refreshMyRelativeLayout. When if_download_region parses as true, the
	 * app-switch button hides and the head button shows, except on SearchActivity; otherwise the
	 * head button hides. The left and right buttons always end up GONE.
	 */
	private void hideButton(){
		if(Boolean.parseBoolean(context.getString(R.string.if_download_region))){
			changeAppBtn.setVisibility(View.GONE);
			
			if(context instanceof SearchActivity){
				//如果是搜索页面则不显示地市切换
				sjqxsHeadBtn.setVisibility(View.GONE);
			}else{
				sjqxsHeadBtn.setVisibility(View.VISIBLE);
			}
			
		}else{
			//根据区县是否下载决定是否显示地市切换部分.
			sjqxsHeadBtn.setVisibility(View.GONE);
		}
		
		leftBtn.setVisibility(View.GONE);
		rightBtn.setVisibility(View.GONE);

	}
	
	private void initAnimation(){
		showHeadAction = AnimationUtils.loadAnimation(this.context, R.anim.push_top_in);
		hideHeadAction = AnimationUtils.loadAnimation(this.context, R.anim.push_top_out);
		
	}
	
	public Button getButtonHeadBack(){
		return this.head_back;
	}
	
	/**
	 * setTitle runs first because it may store a new current entry that initLeftRight then reads.
	 * hideButton runs last, so its GONE on the left and right buttons overrides initLeftRight. The
	 * context is cast to Activity to find sjqxgl_content.
	 */
	public void refreshMyRelativeLayout(){
		setTitle();
		initLeftRight();
		hideButton();
		
		
		
		View contentView = ((Activity)context).findViewById(R.id.sjqxgl_content);
		
		
		
		// A content view wrapped in a MySjqxglView is removed together with its wrapper; otherwise
		// only the content view is detached. If the id is not found, nothing happens.
		if(contentView!= null){
			if(contentView.getParent() instanceof MySjqxglView){
				MySjqxglView myView = (MySjqxglView)contentView.getParent();
				ViewGroup viewContainer = (ViewGroup)myView.getParent();
				viewContainer.removeView(myView);
			}else{
				ViewGroup viewContainer = (ViewGroup)contentView.getParent();
				viewContainer.removeView(contentView);
			}

			
		}
	}

	
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.sjqxsHeadBtn:{
				//地市切换按钮
				this.sjqxglShow();
				
				break;
			}
			
			case R.id.head_back:{
				//返回按钮
				this.sjqxglHead.onHeadBack();
				break;
			}
			case R.id.leftBtn:{
				this.changeQxTitle(0);
				break;
			}
			case R.id.rightBtn:{
				this.changeQxTitle(1);
				break;
			}
			case R.id.sjqxHeadSearchBtn:{
				//搜索按钮
				Intent intent = new Intent(context, MainTitleRightActivity.class);
				context.startActivity(intent);

				break;
			}		
		}
		
	}

	
	/**
	 * The parent's parent must be a FrameLayout, or the cast throws. The current entry is saved
	 * under activityName first, so sjqxglBack can tell whether the overlay changed it.
	 */
	public void sjqxglShow(){
		
		
		this.contentContainer = (FrameLayout)this.getParent().getParent();
		
		this.mySharedPreferences.put(this.activityName, this.mySharedPreferences.getCurrentQx());
		
		if(this.mySjqxglView==null){
			this.mySjqxglView = new MySjqxglView(this.context);
		}
		
		this.mySjqxglView.setMyRelativeLayout(this);
		
		this.mySjqxglView.setBackgroundResource(R.color.sjqxglContentBg);
		
		

		Button sjqxglBack = this.mySjqxglView.getSjqxglBack();
		
		// Rebound on each open so that the overlay's back button closes through this instance.
		sjqxglBack.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				
				sjqxglBack();
			}
			
		});
		
		this.contentContainer.addView(this.mySjqxglView);
		

		
		this.mySjqxglView.startAnimation(showHeadAction);
		
		
		
		mySjqxglView.createSelectedQxView();
		
		
	}
	
	
	/**
	 * Needs a prior sjqxglShow, which set the overlay and the container. The host hears
	 * onSjqxglBack only if the stored entry now differs from the one saved on open, e.g. saved "2"
	 * and now "0".
	 */
	public void sjqxglBack(){
		
		this.mySjqxglView.startAnimation(this.hideHeadAction);
		this.contentContainer.removeView(this.mySjqxglView);
		
		this.refreshMyRelativeLayout();
		
		String currentQx = this.mySharedPreferences.getCurrentQx();
		String value = this.mySharedPreferences.get(this.activityName);
		if(!currentQx.equals(value)){
			sjqxglHead.onSjqxglBack();
		}
		
	}
	
	//切换标题
	private void changeQxTitle(int type){
		
		// type 0 steps left and any other value steps right. Example with selected 0, 1, 2 and
		// current 1: right picks 2, and since 1 equals len-2 the message is 5, which hides the
		// right button. Left picks 0, and since the position is 1 the message is 3, which hides
		// the left button. The new entry is stored before posting, so the handler's setTitle reads
		// it.
		String newQxTitle = "";
		
		String selQxs = this.mySharedPreferences.getSelectedQxs();
		
		String[] selectedChar = selQxs.split(this.mySharedPreferences.getSplitFlag());
		
		int currentPosition = -1;
		
		String currentQx = this.mySharedPreferences.getCurrentQx();
		
		boolean whileflag = true;
		int len = selectedChar.length;
		for(int i=0;i<len && whileflag ;i++){
			if(selectedChar[i].equals(currentQx)){
				whileflag = false;
				currentPosition = i;
			}
		}
		// An entry not found in the list changes nothing; otherwise a neighbour is assumed to
		// exist on the chosen side.
		if(!whileflag){
			Message msg = new Message();
			if(type==0){
				//左移
				newQxTitle = selectedChar[(currentPosition-1)];
				if(currentPosition==1){
					msg.what = 3;
				}else{
					msg.what = 4;
				}
			}else{
				//右移
				newQxTitle = selectedChar[(currentPosition+1)];
				
				if(currentPosition==(len-2)){
					msg.what = 5;
					
				}else{
					msg.what = 4;
				}
			}
			this.mySharedPreferences.setCurrentQx(newQxTitle);
			msg.obj = newQxTitle;
			this.handler.sendMessage(msg);
		}
		
	}
	
	/**
	 * Built on the thread that constructs the view, so messages run on that thread's looper after
	 * changeQxTitle returns. Codes 3, 4 and 5 mean first, middle and last position. Every message,
	 * even one with an unknown code, ends with onSjqxglBack.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 3:{
					leftBtn.setVisibility(View.GONE);
					rightBtn.setVisibility(View.VISIBLE);
					setTitle();
					
					break;
				}
				case 4:{
					leftBtn.setVisibility(View.VISIBLE);
					rightBtn.setVisibility(View.VISIBLE);
					setTitle();
					break;
				}
				
				case 5:{
					leftBtn.setVisibility(View.VISIBLE);
					rightBtn.setVisibility(View.GONE);
					setTitle();
					break;
				}
				
			}
			
			sjqxglHead.onSjqxglBack();
		}
	
	};
	
	//App切换按钮事件
	OnClickListener changeAppOnClickEvent = new OnClickListener(){

		@Override
		public void onClick(View view) {
			
			Intent intent = new Intent(context, ChangeAppActivity.class);
			
			context.startActivity(intent);

		}
		
	};
	
	OnClickListener moreOnClickEvent = new OnClickListener(){

		@Override
		public void onClick(View view) {
			
			
			Intent intent = new Intent(context, MainTitleRightActivity.class);
			context.startActivity(intent);
			
		}
		
	};
	
	
	//设置标题封装
	private void setTitle(){
		// A current entry equal to the default value is replaced by the first selected entry,
		// which is also stored as current. Otherwise the entry is parsed as an index into the
		// region names. The title text is set only when if_download_region parses as true.
		String index = "";
		index =  this.mySharedPreferences.getCurrentQx();
		
		String[] sjqxArr = this.mySharedPreferences.getSjqxArr();
		
		String defValue = this.mySharedPreferences.getDefValue();
		String selQxs = this.mySharedPreferences.getSelectedQxs();
		String splitFlag = this.mySharedPreferences.getSplitFlag();
		
		StringBuffer currentQxTitle = new StringBuffer();
		
		
		Log.e("MyRelativeLayout....", "index==="+index);

		if(index.equals(defValue)){
			//获取缺省值后进行处理
			if(!selQxs.equals(defValue)){
				//缺省值对应的区县为选定的区县列表
				String[] selQxArr = selQxs.split(splitFlag);
				currentQxTitle.append(sjqxArr[Integer.parseInt(selQxArr[0])]);
				
				this.mySharedPreferences.setCurrentQx(selQxArr[0]);
				
			}
		}else{
			//不是缺省值显示对应区县
			currentQxTitle.append(sjqxArr[Integer.parseInt(index)]);
		}
			if(Boolean.parseBoolean(this.context.getString(R.string.if_download_region))){
				this.currentSjqxTitle.setText(currentQxTitle.toString());
			}
		
		
	}

	/**
	 * A single selected entry makes both buttons INVISIBLE, so they keep their space. Otherwise
	 * the position decides: first hides left, last hides right, and anything between shows both;
	 * e.g. position 2 of 3 shows only left. An entry not in the list leaves visibility as it was.
	 */
	private void initLeftRight(){
		String currentQx = this.mySharedPreferences.getCurrentQx();
		String selQxs = this.mySharedPreferences.getSelectedQxs();
		String split = this.mySharedPreferences.getSplitFlag();
		
		String[] selectedChar = selQxs.split(split);
		int len = selectedChar.length;
		
		if(1==len){
			this.leftBtn.setVisibility(View.INVISIBLE);
			this.rightBtn.setVisibility(View.INVISIBLE);
		}else{
			int currentPosition = -1;
			boolean whileflag = true;
			
			for(int i=0;i<len && whileflag ;i++){
				if(currentQx.equals(selectedChar[i])){
					whileflag = false;
					currentPosition = i;
				}
			}
			
			if(!whileflag){
				//判断左移、右移按钮是否可用
				if(currentPosition==0){
					this.leftBtn.setVisibility(View.GONE);
					this.rightBtn.setVisibility(View.VISIBLE);
				}else if(currentPosition==(len-1)){
					this.leftBtn.setVisibility(View.VISIBLE);
					this.rightBtn.setVisibility(View.GONE);
				}else{
					this.leftBtn.setVisibility(View.VISIBLE);
					this.rightBtn.setVisibility(View.VISIBLE);
				}
			}
		}
	}


	@Override
	public void hideMySjqxglView() {
		this.sjqxglBack();
	}


	/**
	 * Handles events only on this layout type and then consumes all of them. Example: down at y
	 * 100 and a move to y 160 gives 60, which is over 50, so the overlay opens once; further moves
	 * wait for the next down.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if(v instanceof MyRelativeLayout){
			
			  //触屏事件监听函数
					switch(event.getAction()){
					
					
						case MotionEvent.ACTION_DOWN:
							
							startPositionY=event.getY();
							
							isShow=false;
							
							break;
							
			
			
						case MotionEvent.ACTION_MOVE:
			
							float y = event.getY();
							
							float disY = y-this.startPositionY;
							
							//下拉超过一定距离时显示地市切换
							if(disY>MOVE_DIS && !isShow){
							
								isShow=true;
								
								this.sjqxglShow();
								
								
							}
							
							
			
						break;
			
					}
									
				return true;
					
		}else{
			
			return false;
			
		}
	}
	
	
	//导航栏上显示的城市名称
	public void resetTitleMc(String cityName){
		this.currentSjqxTitle.setText(cityName);
	}
	
	/**
	 * Sets up a list screen: back, left and right are hidden, the more button is shown, and either
	 * the head button or the app-switch button is shown depending on if_download_region.
	 */
	public void showTitleForZxfbList(){
		if(Boolean.parseBoolean(this.context.getString(R.string.if_download_region))){
			this.sjqxsHeadBtn.setVisibility(View.VISIBLE);
			this.changeAppBtn.setVisibility(View.GONE);
		}else{
			this.sjqxsHeadBtn.setVisibility(View.GONE);
			this.changeAppBtn.setVisibility(View.VISIBLE);
		}
		
		this.head_back.setVisibility(View.GONE);
		this.leftBtn.setVisibility(View.GONE);
		this.rightBtn.setVisibility(View.GONE);
		
		this.headMoreBtn.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * The head button ends up hidden whichever way if_download_region reads. The back button is
	 * shown and the other buttons keep their state.
	 */
	public void showTitleForZxfbGraph(){
		if(Boolean.parseBoolean(this.context.getString(R.string.if_download_region))){
			this.sjqxsHeadBtn.setVisibility(View.GONE);
		}
		this.sjqxsHeadBtn.setVisibility(View.GONE);
		
		this.head_back.setVisibility(View.VISIBLE);
	}

	public Button getHeadMoreBtn() {
		return headMoreBtn;
	}

	public boolean getIfShowDragDown(){
		return this.showDragDown;
	}
	
	public void setIfShowDragDown(boolean b){
		this.showDragDown = b;
	}
}
