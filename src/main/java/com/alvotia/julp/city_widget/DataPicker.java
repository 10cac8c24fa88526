package com.alvotia.julp.city_widget;

import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.alvotia.julp.bean.Cityinfo;

/**
 * Wheel that shows the names of a list of Cityinfo and reports the selected index.
 */
public class DataPicker extends LinearLayout {

	/** Receives the new index whenever the wheel value changes. */
	public interface OnSelectingListener {
		void selected(boolean selected, int tempProvinceIndex);
	}

	private final NumberPicker picker;
	private OnSelectingListener listener;

	public DataPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		picker = new NumberPicker(context);
		picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker p, int oldVal, int newVal) {
				if (listener != null) {
					listener.selected(true, newVal);
				}
			}
		});
		addView(picker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Shows the names of the list and selects the given index. */
	public void setData(List<Cityinfo> list, int selectedIndex) {
		String[] names = new String[list.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = list.get(i).getName();
		}
		// Old names must go before the range changes, or a shorter array is indexed past its end.
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(names.length - 1);
		picker.setDisplayedValues(names);
		picker.setValue(selectedIndex);
	}

	public void setOnSelectingListener(OnSelectingListener listener) {
		this.listener = listener;
	}

	public int getTempProvinceIndex() {
		return picker.getValue();
	}
}
