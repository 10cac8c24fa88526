/*
 * Shows each ServiceCustom as a row whose icon is the customer logo, fetched by Universal Image
 * Loader, and whose text is the customer name.
 */
package com.alvotia.julp.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvotia.julp.bean.ServiceCustom;
import com.alvotia.julp.widget.utils.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The customers: logo and name.
 */
public class MyCoursesAdapter extends ItemAdapter<ServiceCustom> {

	public MyCoursesAdapter(Context context, List<ServiceCustom> list) {
		super(context, list);
	}

	@Override
	void bind(ServiceCustom item, ImageView icon, TextView name) {
		// The logo loads in the background into the recycled icon, using the shared display
		// options in Constants.mainOptions.
		ImageLoader.getInstance().displayImage(item.getCustomerLogo(), icon, Constants.mainOptions);
		name.setText(item.getCustomerName());
	}
}
