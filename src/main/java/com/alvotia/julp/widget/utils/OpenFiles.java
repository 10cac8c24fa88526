/*
 * Builds ACTION_VIEW intents for a file; each public method only chooses the MIME type handed to
 * one shared builder.
 */
package com.alvotia.julp.widget.utils;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Intents that hand a downloaded file to the app that shows its kind.
 */
public class OpenFiles {

	public static Intent getImageFileIntent(File file) {
		return view(file, "image/*");
	}

	public static Intent getApkFileIntent(File file) {
		return view(file, "application/vnd.android.package-archive");
	}

	public static Intent getAudioFileIntent(File file) {
		return view(file, "audio/*");
	}

	public static Intent getVideoFileIntent(File file) {
		return view(file, "video/*");
	}

	private static Intent view(File file, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the intent be started from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// setDataAndType sets both at once, because setting the data or the type alone clears the
		// other.
		intent.setDataAndType(Uri.fromFile(file), type);
		return intent;
	}
}
