/*
 * Inflates the bgq_list layout into this LinearLayout and passes its two user actions, a tap on a
 * list row and a tap on the close image, to the hosting Context, which must implement
 * OnBgqItemClickListener.
 */
package com.rensaza.csdb.sjtg.sjnanan.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rensaza.csdb.sjtg.sjnanan.R;

public class BgqListView extends LinearLayout {
    private LayoutInflater inflater;
    private ImageView bgqCloseIv;
    private ListView bgqLv;
    private OnBgqItemClickListener bgqListener;
    public BgqListView(Context context) {
        super(context);
        init(context);
    }

    public BgqListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.bgq_list, this);
        // The cast throws ClassCastException if the Context given to the constructor does not
        // implement OnBgqItemClickListener; both click handlers below call through this reference.
        bgqListener = (OnBgqItemClickListener) context;
        bgqCloseIv = (ImageView) findViewById(R.id.closeImage);
        bgqLv = (ListView) findViewById(R.id.bgq_data_list);
        bgqCloseIv.setOnClickListener(closeOnClickEvent);
        bgqLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Only the row position is passed on, so the listener must map it to its own data.
                bgqListener.onBgqItemClick(position);
            }
        });

        TextView smTv = (TextView) findViewById( R.id.sm_textView );
        smTv.getPaint().setFakeBoldText(true);
    }

    /**
     * Instance field initializers run after super() and before the constructor body, so this
     * listener already exists when init attaches it.
     */
    View.OnClickListener closeOnClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bgqListener.onCloseClick();
        }
    };
}
