/*
 * Draws a full-screen welcome sequence: three welcome images placed side by side above a bottom
 * bar bitmap that carries a right-aligned text. The view slides from one image to the next every
 * two seconds. A background thread started in initLogoView runs the run loop, which changes index,
 * count and mainX and calls postInvalidate; onDraw then draws all three images offset by mainX.
 * When the last image has shown, or when the text area is tapped, toTabPage has
 * MainActivity.mainActivity open the tab page and finish. MainActivity.mainActivity must be set
 * before construction, because the screen size comes from its window.
 */
package com.rensaza.csdb.sjtg.sjnanan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.rensaza.csdb.sjtg.sjnanan.MainActivity;
import com.rensaza.csdb.sjtg.sjnanan.R;

public class LogoImageView extends View implements Runnable{

	private static String TAG = "LogoView";
	/*依次播放的欢迎图片*/
	private int[] logoMainPics = {R.drawable.a_common_welcome_backgroud_nanan1,
			                          R.drawable.a_common_welcome_backgroud_nanan2,
			                          R.drawable.a_common_welcome_backgroud_nanan3};
	
	private Bitmap[] logoMainBitmap;

	/*底部导航条背景资源图*/
	private int bootomPic = R.drawable.a_common_welcome_bottom_navigator_backgroud_nanan;
	
	/*欢迎图片的高度*/
	private int logoMainPicHeight;
	
	/*底部导航图*/
	private Bitmap bootomBitmap;
	
	private Paint paint;
	
	/*移动图片的位置*/
	private int mainX;
	
	/*是否正在滑动切换图片*/
	private boolean isAnimation;
	private Thread logoThread;
	
	/*滑动动画的帧数*/
	private int count;
	
	/*屏幕的尺寸*/
	private int screenWidth;
	private int screenHeight;
	
	/*当前图片的索引*/
	private int index;
	
	/*是否翻页翻到结束*/
	private boolean isPlayPic;
	
	private TextPaint textPaint;
	private String gotoText;
	private int baseTextSize;
	private int gotoTextBaseX;
	private int gotoTextBaseY;

	private int timeX;
	
	private int timeY;
	
	private RectF rect;
	
	public LogoImageView(Context context) {
		super(context);
		initLogoView(context);
	}

	public LogoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLogoView(context);
	}

	private void initLogoView(Context context) {
		index = 0;
		isPlayPic = true;

		DisplayMetrics dm=new DisplayMetrics();
		
		// The screen height minus getFrameHeight gives the drawable height; the images fill all of
		// it above the bottom bar bitmap.
		MainActivity.mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm); 
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		int top = MainActivity.mainActivity.getFrameHeight();
		screenHeight = screenHeight - top;
		
		isAnimation = false;
		count = 0;
		mainX = 0;

		bootomBitmap = BitmapFactory.decodeResource(context.getResources(),
				bootomPic);
		
		int bottomHeight = bootomBitmap.getHeight();
		logoMainPicHeight = screenHeight- bottomHeight;
		Log.i(TAG, "screenHeight:" + screenHeight + "-----bottomHeight:" + bottomHeight);

		int len = logoMainPics.length;
		
		logoMainBitmap = new Bitmap[len];
		
		/*图片根据当前屏幕的大小来缩放显示*/
		for(int i = 0; i < len; i++) {
			
			logoMainBitmap[i] = BitmapFactory.decodeResource(
					context.getResources(), logoMainPics[i]);

			logoMainBitmap[i] = Bitmap.createScaledBitmap(logoMainBitmap[i], screenWidth,
					logoMainPicHeight+2, true);
		}
				
		baseTextSize = 18;

		paint = new Paint();
		paint.setAntiAlias(true);

		textPaint = new TextPaint();
		textPaint.setColor(Color.WHITE);

		/*屏幕的像不同的设备根据屏幕的像素点是不同的，这里用屏幕密度比例来计算，使其能够分比例线性放大或缩小*/
		timeX = (int) (screenWidth - 15 * dm.density);
		timeY = (int) (30 * dm.density);

		gotoText = context.getResources().getString(R.string.goto_text);

		textPaint.setTextSize(baseTextSize * dm.scaledDensity);
		textPaint.setTextAlign(Paint.Align.RIGHT);

		/* Paint.FontMetrics中包括了基线与文字高度的计算所需的属性 */
		
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float textWidth = textPaint.measureText(gotoText);
		// ascent is negative, so this is the signed sum used to center the text on the bar. The
		// baseline ends up at screenHeight - (bottomHeight + ascent + descent) / 2, which places
		// the text's middle at the bar's middle.
		float textHeight = fm.ascent + fm.descent;
		
		int marginBottom = (int) ((bottomHeight + textHeight) / 2);
		
		// With Align.RIGHT this x is the text's right edge, 10 dp in from the screen edge.
		gotoTextBaseX = (int) (screenWidth - 10 * dm.density);
		gotoTextBaseY =  screenHeight - marginBottom;

		/*文字所在的区域，点击该区域就会跳转到主页面*/
		float rectLeft = gotoTextBaseX - textWidth;
		float rectTop = gotoTextBaseY +fm.top;
		float rectRight = gotoTextBaseX;
		float rectBottom = gotoTextBaseY + fm.bottom;
		
		rect = new RectF(rectLeft,rectTop,rectRight,rectBottom);

		logoThread = new Thread(this);
		logoThread.start();
	}

	public Thread getLogoThread() {
		return logoThread;
	}

	@Override
	public void run() {
		// Each pass either advances one slide frame every 20 ms or, when idle, waits two seconds
		// and then starts the slide to the next index.
		while (isPlayPic) {
			if(isAnimation) {
				try {
					Thread.sleep(20);
					
					int startX;
					
					// startX is the offset that still shows the previous image at count 0. Index 1
					// slides from 0 to -screenWidth, and index 2 slides from -screenWidth to
					// -2*screenWidth. run increments index before sliding, so the first slide uses
					// index 1.
					switch(index) {
						case 0:
							startX = screenWidth;
							break;
							
						case 1:
							startX = 0;
							break;
						case 2:
							startX = 0 - screenWidth;
							break;
							
						default:
							startX = screenWidth;	
					}
					
					// Each frame moves 4% of the width, and count runs from 0 to 25, so the last
					// frame has moved exactly one screen width. For example, on a 1080 px screen
					// each frame moves 43.2 px and mainX reaches -1080 at count 25.
					mainX = (int) (startX - screenWidth * 0.04 * count);
					count++;
					
					postInvalidate();
					
					if (count > 25) {
						isAnimation = false;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				try {
					Thread.sleep(2000);
					index++;
					
					isAnimation = true;
					count = 0;
					
					// After the third image, index reaches 3 and the loop ends by opening the tab
					// page instead of sliding.
					if(index < logoMainPics.length) {
						postInvalidate();
					} else {
						isPlayPic = false;
						toTabPage();
						break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
		canvas.drawBitmap(bootomBitmap, 0, logoMainPicHeight, paint);

		// All three images are drawn one screen width apart, so mainX alone decides which image is
		// on screen.
		canvas.drawBitmap(logoMainBitmap[0], mainX, 0, paint);
		canvas.drawBitmap(logoMainBitmap[1], mainX + screenWidth, 0, paint);
		canvas.drawBitmap(logoMainBitmap[2], mainX + screenWidth * 2, 0, paint);
       
        canvas.drawText(gotoText, gotoTextBaseX, gotoTextBaseY, textPaint);
    }

    /*点击文字区域时跳转到主页面*/
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for every event keeps the view receiving the gesture, so ACTION_UP
		// arrives; only an UP inside rect leads to navigation.
		if(event.getAction() == MotionEvent.ACTION_UP) {
			
			Log.i(TAG, "rect contains=== " + rect.contains(event.getX(), event.getY()));
			if(rect.contains(event.getX(), event.getY())) {
				toTabPage();
			}
		}
		return true;
	}
	/*离开欢迎页(点击文字或返回键)时停止播放线程，不再重复打开主页面*/
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		isPlayPic = false;
		// The interrupt wakes the thread from its sleep, and with isPlayPic now false the loop
		// exits without calling toTabPage.
		logoThread.interrupt();
	}
	private void toTabPage() {
		// Both the touch handler and the background thread can reach this method; the null check
		// covers MainActivity.mainActivity being unset.
		if(MainActivity.mainActivity != null){
			MainActivity.mainActivity.toTabPage();
			MainActivity.mainActivity.finish();
		}
	}

}
