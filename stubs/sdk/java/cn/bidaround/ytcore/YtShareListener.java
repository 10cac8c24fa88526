// Stand-in for the share SDK listener: callbacks for one share.
package cn.bidaround.ytcore;

import cn.bidaround.ytcore.data.YtPlatform;

/** Told how a share went. */
public interface YtShareListener {
	void onSuccess(YtPlatform platform, String shareId);

	void onPreShare(YtPlatform platform);

	void onError(YtPlatform platform, String error);

	void onCancel(YtPlatform platform);
}
