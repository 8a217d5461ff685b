/*
 * Shows each string of the inherited list in an ssml_trades_item row, splitting a "label_count"
 * string into a label and a count. Recycled rows are reused through a HolderView tag.
 */
package com.rensaza.csdb.sjtg.sjnanan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensaza.csdb.sjtg.sjnanan.R;

public class SsmlTradeAdapter extends MyBaseAdapter<String>{

	public SsmlTradeAdapter(Context context) {
		super(context);
	}

	@Override
	public View mygetView(int position, View view, ViewGroup parent) {
		HolderView holderView = null;
		if (view == null) {
			view = inflater.inflate(R.layout.ssml_trades_item, null);
			holderView = new HolderView(view);
			view.setTag(holderView);
		} else {
			holderView = (HolderView) view.getTag();
		}
		
		// Only the first two "_"-separated parts are used: "制造业_12" shows "制造业" and "12", and
		// "a_b_c" shows "a" and "b". A string without "_" is shown whole with an empty count.
		if(list.get(position).indexOf("_") != -1){
			holderView.text.setText(list.get(position).split("_")[0]);
			holderView.count.setText(list.get(position).split("_")[1]);
		}else{
			holderView.text.setText(list.get(position));
			holderView.count.setText("");
		}
		
	
		return view;
	}

	class HolderView {

		TextView text;
		TextView count;
		HolderView(View view) {
			this.text = (TextView) view
					.findViewById(R.id.ssml_trade_item_text);
			this.count = (TextView) view
			.findViewById(R.id.ssml_trade_item_text_count);
		}
	}
}
