/*
 * Fills each ItemAdapter row from one ElseFunctionEntity, with its drawable in the icon and its
 * name in the text.
 */
package com.alvotia.julp.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvotia.julp.bean.ElseFunctionEntity;

import java.util.List;

/**
 * The other functions: icon and name.
 */
public class ElseFunctionsAdapter extends ItemAdapter<ElseFunctionEntity> {

	public ElseFunctionsAdapter(Context context, List<ElseFunctionEntity> list) {
		super(context, list);
	}

	@Override
	void bind(ElseFunctionEntity item, ImageView icon, TextView name) {
		// The logo is an int drawable resource id, so it is set directly rather than loaded from a
		// URL.
		icon.setImageResource(item.getFunctionLogo());
		name.setText(item.getFunctionName());
	}
}
