/*
 * Builds a full-size panel from the activity_sjqxgl layout that lists the data-permission entries
 * held in MySharedPreferences as a table, one row per entry. createSelectedQxView passes through
 * showSjqxglView to initSjwqData, which rebuilds the table on every call, so the rows follow the
 * current array. Tapping a row saves that row's index as the current selection and asks the
 * MyRelativeLayout to hide this view. An upward drag over the panel calls that layout's sjqxglBack
 * instead. setMyRelativeLayout must be called before either of these, and the view needs an
 * Activity context for its screen metrics.
 */
package com.rensaza.csdb.sjtg.sjnanan.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.rensaza.csdb.sjtg.sjnanan.R;

public class MySjqxglView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener{

    private static final String TAG = "MySjqxglView";

    /**
     * Minimum vertical travel, in raw MotionEvent pixels, before an upward drag counts as a swipe.
     */
    private static final int MOVE_DIS = 50;         // 滑动距离
    private Context context;
    private Button sjqxglBack;                       // 数据权限关联返回按钮
    private LayoutInflater inflater;
    /**
     * Set once a swipe has fired in the current gesture, so sjqxglBack is not called again on
     * later move events; each ACTION_DOWN resets it.
     */
    private boolean isShow = false;                 // 底层界面隐藏状态

    private TableLayout sjqxglTableLayout;

    /**
     * Y position of the last ACTION_DOWN, compared against each ACTION_MOVE.
     */
    private float startPositionY;                   // 监听滑动事件
    private MyRelativeLayout myRelativeLayout;
    private MySharedPreferences mySharedPreferences;

    public MySjqxglView(Context context) {
        super(context);
        this.init(context);
    }

    public MySjqxglView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.init(context);
    }

    public MySjqxglView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.init(context);
    }

    public void setMyRelativeLayout(MyRelativeLayout myRelativeLayout) {
        this.myRelativeLayout = myRelativeLayout;
    }

    private void init(Context context) {
        this.context = context;
        mySharedPreferences = new MySharedPreferences(context);

        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.activity_sjqxgl, this);

        // 数据权限关联返回按钮
        sjqxglBack = (Button) findViewById(R.id.sjqxglBack);
        sjqxglBack.setOnClickListener(this);

        // 数据权限关联表格
        sjqxglTableLayout = (TableLayout) findViewById(R.id.sjqxglTableLayout);
        // Being clickable makes this view's own touch handling consume ACTION_DOWN after onTouch
        // returns false, so the rest of the gesture, including ACTION_MOVE events, is still
        // delivered here.
        setClickable(true);
        setOnTouchListener(this);
    }

    public Button getSjqxglBack() {
        return sjqxglBack;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    public void createSelectedQxView(){
        showSjqxglView();
    }

    /**
     * 初始化数据权限
     */
    private void initSjwqData() {
        clearTableLayout();
        String[] sjqxArr = mySharedPreferences.getSjqxArr();
        DisplayMetrics metrics = this.getMetrics();
        int watchHeight = metrics.heightPixels;
        // Each row gets a fifth of the screen height; for example, a screen 1920 px tall gives 384
        // px rows.
        int height = (watchHeight / 5);
        int len = sjqxArr.length;       // 数据权限长度

        for (int i = 0; i < len; i++) {
            // The row's position is kept as a string tag and the click handler stores that tag.
            // The saved selection is therefore the index into sjqxArr, for example "2" for the
            // third entry, and not its text.
            final String regionIndex = String.valueOf(i);
            RelativeLayout rowRelativeLayout = new RelativeLayout(context);
            rowRelativeLayout.setBackgroundDrawable(mySharedPreferences.getSjqxItemBgDrawable());

            // 文本视图
            TextView tv = this.getLeftTextView(context, sjqxArr[i], Color.parseColor("#d3d3d3"), Color.parseColor("#4b4949"), 16, 2, 0);
            tv.setTag(regionIndex);

            RelativeLayout.LayoutParams rowRLLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            // 设置模块居右和底部对齐
            rowRLLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rowRLLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rowRLLayoutParams.leftMargin = mySharedPreferences.getSjwqMargin10();
            rowRLLayoutParams.topMargin = mySharedPreferences.getSjwqMargin1();

            rowRelativeLayout.addView(tv, rowRLLayoutParams);

            rowRelativeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The lookup searches only the clicked row, which holds just this one
                    // TextView, so the tag found equals regionIndex.
                    TextView tv = (TextView) v.findViewWithTag(regionIndex);
                    String qxStr = String.valueOf(tv.getTag());
                    // 设置用户选择的区域(地区)
                    mySharedPreferences.setCurrentQx(qxStr);
                    // 隐藏数据权限管理视图
                    myRelativeLayout.hideMySjqxglView();
                }
            });

            rowRelativeLayout.setGravity(Gravity.CENTER);

            TableRow row = new TableRow(context);
            row.setGravity(Gravity.CENTER);

            TableRow.LayoutParams rowLayoutParams =
                    new TableRow.LayoutParams(mySharedPreferences.getSjwqWidth(),
                            mySharedPreferences.getSjwqHeight());
            row.addView(rowRelativeLayout, rowLayoutParams);

            TableLayout.LayoutParams tlLayoutParams =
                    new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, height);

            // Top and bottom margins space the rows apart, while the row height stays fixed at a
            // fifth of the screen.
            tlLayoutParams.setMargins(0, this.mySharedPreferences.getSjwqMargin3(), 0, this.mySharedPreferences.getSjwqMargin3());

            sjqxglTableLayout.addView(row, tlLayoutParams);
        }
    }

    /**
     * TableLayout 左控件
     *
     * @param context
     * @param t
     * @param color
     * @param bgColor
     * @param textSize
     * @param padding
     * @param ems
     * @return
     */
    private TextView getLeftTextView(Context context, String t, int color, int bgColor, int textSize, int padding, int ems) {
        // Builds a centred label. textSize is in sp, but setPadding takes raw pixels, and an ems
        // of 0, as passed by initSjwqData, leaves the width to the layout.
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setText(t);
        tv.setTextColor(color);

        // 文本大小
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // 文本边距
        tv.setPadding(padding, padding, padding, padding);

        if (ems != 0) {
            tv.setEms(ems);
        }
        return tv;
    }

    /**
     * 获取手机分辨率
     * @return
     */
    private DisplayMetrics getMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        // The cast requires that the view was created with an Activity context; any other Context
        // throws ClassCastException here.
        Activity activity = (Activity) this.context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * 显示数据权限视图
     */
    private void showSjqxglView() {
        this.initSjwqData();
    }

    /**
     * 清空数据权限选择视图小控件
     */
    private void clearTableLayout() {
        int count = sjqxglTableLayout.getChildCount();

        // Removing from the last child down keeps the indices of the children not yet removed
        // unchanged.
        for(int i = (count - 1); i >= 0; i --){
            sjqxglTableLayout.removeViewAt(i);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 判断触碰点所在视图是否是数据权限关联视图
        if(v instanceof MySjqxglView){
            switch (event.getAction()) {
                // 点下
                case MotionEvent.ACTION_DOWN:
                    // Returning false lets the view's own touch handling take the gesture, as set
                    // up by setClickable in init.
                    startPositionY = event.getY();
                    isShow = false;
                    return false;
                // 滑动
                case MotionEvent.ACTION_MOVE:
                    float currentPositionY = event.getY();
                    // Y grows downward, so a negative difference is an upward drag. Starting at
                    // 400 and moving to 340 gives -60, which passes the -50 threshold and fires
                    // once.
                    if ((currentPositionY - startPositionY) < -MOVE_DIS && !this.isShow) {
                        this.myRelativeLayout.sjqxglBack();
                        this.isShow = true;
                    }
                    break;
            }

            // Later events of the gesture are reported as handled by this listener, so the view's
            // own click handling does not receive them.
            return true;
        }

        return true;
    }
}
