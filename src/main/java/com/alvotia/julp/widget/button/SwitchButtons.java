/*
 * Draws an on/off switch as a rounded track, orange when on and light grey when off, with a white
 * knob at the right or left end. A click flips the state, redraws it and reports the new state to
 * the listener. setCheck changes the state without telling the listener.
 */
package com.alvotia.julp.widget.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round knob. A click toggles it.
 */
public class SwitchButtons extends View {

	/** Receives the new state after a click. */
	public interface OnChangedListener {
		void OnChanged(boolean checkState);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();
	private boolean checked;
	private OnChangedListener listener;

	public SwitchButtons(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without this, a tap would not reach performClick.
		setClickable(true);
	}

	/** Sets the state without notifying the listener. */
	public void setCheck(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	public boolean isChoosed() {
		return checked;
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		checked = !checked;
		invalidate();
		if (listener != null) {
			listener.OnChanged(checked);
		}
		// The super call runs any OnClickListener after the state has flipped and OnChanged has
		// run.
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		float dp = getResources().getDisplayMetrics().density;
		// The default size is 50 by 28 dp; resolveSize still honours exact or at-most specs.
		// Example: density 2 and unspecified specs give 100 by 56 px.
		setMeasuredDimension(resolveSize((int) (50 * dp), widthSpec),
				resolveSize((int) (28 * dp), heightSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// r is half the height, so the track ends are semicircles.
		float w = getWidth(), r = getHeight() / 2f;
		track.set(0, 0, w, 2 * r);
		paint.setColor(checked ? Color.parseColor("#f6672a") : Color.LTGRAY);
		canvas.drawRoundRect(track, r, r, paint);
		paint.setColor(Color.WHITE);
		// The knob's centre sits r from one end, with radius 0.85r leaving a small rim. Example:
		// 100 by 56 gives r 28 and, when on, a knob at x 72 with radius 23.8.
		canvas.drawCircle(checked ? w - r : r, r, r * 0.85f, paint);
	}
}
