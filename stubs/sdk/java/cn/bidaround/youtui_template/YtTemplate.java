// Stand-in for the share panel: no panel is drawn, show() shares at once to the one stand-in platform.
package cn.bidaround.youtui_template;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import cn.bidaround.ytcore.YtShareListener;
import cn.bidaround.ytcore.data.ShareData;
import cn.bidaround.ytcore.data.YtPlatform;

/** Share panel. */
public class YtTemplate {
	private static final String TAG = "YtTemplate";
	private static ShareData lastShared;
	private static int shareCount;
	private final List<YtShareListener> listeners = new ArrayList<YtShareListener>();
	private ShareData shareData;

	public YtTemplate(Activity activity, int type, boolean hasAct) {
	}

	/** Nothing to set up. */
	public static void init(Activity activity) {
	}

	/** Nothing to free. */
	public static void release(Activity activity) {
	}

	/** No-op: no panel is ever drawn, so there is nothing to close. */
	public static void dismiss() {
	}

	/** The look of the panel; ignored. */
	public void setTemplateType(int type) {
	}

	/** Points for sharing; ignored. */
	public void setHasAct(boolean hasAct) {
	}

	public void setShareData(ShareData data) {
		shareData = data;
	}

	public void addListeners(YtShareListener listener) {
		listeners.add(listener);
	}

	/**
	 * Shares the data to {@link YtPlatform#PLATFORM_STAND_IN}: logs it, remembers it for
	 * {@link #getLastShared()}, then calls onPreShare and onSuccess on each listener, on this thread.
	 * Share ids are "1", "2", ... in order.
	 */
	public void show() {
		ShareData d = shareData;
		lastShared = d;
		if (d != null) {
			Log.i(TAG, "share " + d.getTitle() + " | " + d.getText() + " | " + d.getTargetUrl());
		}
		String id = String.valueOf(++shareCount);
		for (YtShareListener l : new ArrayList<YtShareListener>(listeners)) {
			l.onPreShare(YtPlatform.PLATFORM_STAND_IN);
			l.onSuccess(YtPlatform.PLATFORM_STAND_IN, id);
		}
	}

	/** The data of the last {@link #show()}, or null. */
	public static ShareData getLastShared() {
		return lastShared;
	}
}
