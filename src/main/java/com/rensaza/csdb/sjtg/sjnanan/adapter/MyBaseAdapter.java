/*
 * Base list adapter whose count and items come from the protected list, with item ids equal to row
 * positions. getView forwards every row to the abstract mygetView, so a subclass fills list and
 * builds its rows there, using the shared inflater.
 */
package com.rensaza.csdb.sjtg.sjnanan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over the items in list; subclasses build each row in mygetView.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
	protected LayoutInflater inflater;
	protected List<T> list = new ArrayList<T>();

	public MyBaseAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// Because the id is the position, an item's id changes whenever rows before it are added
		// or removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return mygetView(position, convertView, parent);
	}

	public abstract View mygetView(int position, View view, ViewGroup parent);
}
