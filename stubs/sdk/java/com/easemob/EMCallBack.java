// Stand-in for the chat SDK: result of an asynchronous call.
package com.easemob;

/** Result of an asynchronous chat call. */
public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
