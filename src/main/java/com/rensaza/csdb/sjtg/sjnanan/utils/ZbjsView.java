/*
 * Inflates the zbjs layout as a scrollable description text with a close area. A rightward drag on
 * the text becomes a hideZbjsView call on the hosting context. The context passed in must
 * implement ZbjsViewListener, because init casts it and throws ClassCastException otherwise.
 */
package com.rensaza.csdb.sjtg.sjnanan.utils;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensaza.csdb.sjtg.sjnanan.R;

/**
 * 指标解释显示视图类
 *
 */
public class ZbjsView extends LinearLayout {

    private static final int MOVE_DIS = 50;             // 滑动距离
    private Context context;
    private TextView zbjsTv;
    private LinearLayout zbjsLayout;
    private LayoutInflater inflater;

    private ZbjsViewListener zbjsViewListener;
    private float startPositionY;

    public ZbjsView(Context context) {
        super(context);
        this.init(context);
    }

    public ZbjsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public void init(Context context){
        this.context = context;
        zbjsViewListener = (ZbjsViewListener) context;
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.zbjs, this);

        zbjsLayout = (LinearLayout) findViewById(R.id.close_zbjs_layout);
        zbjsTv = (TextView) findViewById(R.id.zbdesc_textView);
        // The movement method handles scrolling, which is why the touch listener below always
        // returns false and never consumes events.
        zbjsTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        zbjsTv.setOnTouchListener(onTouchEvent);
    }

    public LinearLayout getZbjsBackLayout() {
        return zbjsLayout;
    }

    public TextView getZbjsTv() {
        return zbjsTv;
    }

    // 监听触碰事件
    View.OnTouchListener onTouchEvent = new View.OnTouchListener(){

        float startPositionX;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // 点下
                case MotionEvent.ACTION_DOWN:
                    startPositionX = event.getX();
                    return false;
                // 滑动
                case MotionEvent.ACTION_MOVE:
                    float currentPositionX = event.getX();
                    // A drag from x 100 to x 160 gives 60, which is over 50 and hides the view.
                    // There is no guard, so each further move event past the threshold calls
                    // hideZbjsView again.
                    if((currentPositionX - startPositionX) > MOVE_DIS){
                        zbjsViewListener.hideZbjsView();
                    }
            }
            return false;
        }
    };
}
