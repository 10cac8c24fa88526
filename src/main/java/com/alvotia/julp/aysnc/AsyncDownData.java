package com.alvotia.julp.aysnc;

import android.os.AsyncTask;

import com.alvotia.julp.base.HttpPostHelper;
import com.alvotia.julp.fragment.data.DataFragment;

import java.io.File;

/**
 * Downloads one file off the main thread, then tells the data page whether it worked.
 */
public class AsyncDownData extends AsyncTask<String, Void, Boolean> {

	private final DataFragment fragment;
	private File file;

	public AsyncDownData(DataFragment fragment) {
		this.fragment = fragment;
	}

	public void setFilePath(File file) {
		this.file = file;
	}

	@Override
	protected Boolean doInBackground(String... urls) {
		return HttpPostHelper.downloadFile(urls[0], file);
	}

	@Override
	protected void onPostExecute(Boolean success) {
		fragment.setDialogDismiss(success);
	}
}
