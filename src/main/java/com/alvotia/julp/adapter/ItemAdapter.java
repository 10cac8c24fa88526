/*
 * Holds a list and turns each entry into an item_list row, while each subclass's bind decides what
 * that row's icon and name show.
 */
package com.alvotia.julp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvotia.julp.R;

import java.util.List;

/**
 * A list adapter whose rows (item_list) show an icon and a name; subclasses fill them in.
 */
abstract class ItemAdapter<T> extends BaseAdapter {

	protected final Context context;
	/**
	 * Not final, so a subclass can swap in another list, as DataAdapter.setCityList does before
	 * notifyDataSetChanged.
	 */
	protected List<T> list;

	ItemAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	abstract void bind(T item, ImageView icon, TextView name);

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a fresh row is inflated; a recycled one already has both children, and bind still
		// runs because that row may have shown another entry.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list, parent, false);
		}
		bind(list.get(position), (ImageView) convertView.findViewById(R.id.item_icon),
				(TextView) convertView.findViewById(R.id.item_name));
		return convertView;
	}
}
