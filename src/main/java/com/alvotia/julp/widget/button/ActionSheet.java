/*
 * Builds a dialog pinned to the bottom of the screen, with one 48dp row for each item and a final
 * "取消" row. Tapping an item dismisses the dialog and reports the row and its index. Tapping "取消"
 * or outside the dialog cancels it, which runs the given cancel listener. The constructors keep
 * only the items, and setAgencyLists swaps them for the next show.
 */
package com.alvotia.julp.widget.button;

import java.util.List;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Bottom dialog listing one row per item plus a "取消" row.
 */
public class ActionSheet {

	/** Receives the row tapped and its index in the item list. */
	public interface OnActionSheetSelected {
		void onActionClick(View view, int whichButton);
	}

	private List<String> items;

	public ActionSheet(Context context, List<String> items) {
		this.items = items;
	}

	public ActionSheet(Fragment fragment, List<String> items) {
		this.items = items;
	}

	public void setAgencyLists(List<String> items) {
		this.items = items;
	}

	public Dialog showSheetActivity(Activity activity, OnActionSheetSelected selected,
			DialogInterface.OnCancelListener cancel) {
		return show(activity, selected, cancel);
	}

	public Dialog showSheet(Fragment fragment, OnActionSheetSelected selected,
			DialogInterface.OnCancelListener cancel) {
		// The fragment must be attached, since its activity supplies the dialog's context.
		return show(fragment.getActivity(), selected, cancel);
	}

	private Dialog show(Context context, final OnActionSheetSelected selected,
			DialogInterface.OnCancelListener cancel) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The loop below runs n + 1 times, and index n is the cancel row. Example: 3 items give
		// rows 0 to 2 for the items and row 3 for "取消".
		final int n = items.size();
		float dp = context.getResources().getDisplayMetrics().density;
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setBackgroundColor(Color.LTGRAY);
		for (int i = 0; i <= n; i++) {
			final int which = i;
			TextView row = new TextView(context);
			row.setText(i < n ? items.get(i) : "取消");
			row.setTextSize(16);
			row.setTextColor(i < n ? Color.DKGRAY : Color.GRAY);
			row.setGravity(Gravity.CENTER);
			row.setBackgroundColor(Color.WHITE);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// cancel() runs the OnCancelListener; dismiss() does not, so picking an item
					// never reports a cancel.
					if (which == n) {
						dialog.cancel();
					} else {
						dialog.dismiss();
						if (selected != null) {
							selected.onActionClick(v, which);
						}
					}
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * dp));
			// The first row has no margin, the other item rows have 1 pixel (not dp) that shows
			// the grey background as a divider, and the cancel row sits 6dp lower. Example:
			// density 2 gives a 12px gap.
			lp.topMargin = (int) (i == n ? 6 * dp : i > 0 ? 1 : 0);
			box.addView(row, lp);
		}
		dialog.setContentView(box);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnCancelListener(cancel);
		Window window = dialog.getWindow();
		// A transparent background and zero decor padding let the box fill the full width at the
		// bottom edge.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
		return dialog;
	}
}
