package com.alvotia.julp.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvotia.julp.R;
import com.alvotia.julp.bean.FileBean;

import java.util.ArrayList;

/**
 * The files of a folder: a document icon and the file name.
 */
public class DataAdapter extends ItemAdapter<FileBean> {

	public DataAdapter(Context context, ArrayList<FileBean> list) {
		super(context, list);
	}

	/** Shows another list, e.g. the search matches. */
	public void setCityList(ArrayList<FileBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	void bind(FileBean item, ImageView icon, TextView name) {
		icon.setImageResource(R.drawable.icon_word);
		name.setText(item.getFilesName());
	}
}
