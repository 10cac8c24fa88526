// Stand-in for the camera QR scanner: the scanned text is typed or pasted into a field instead.
package com.karics.library.zxing.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Scanner screen built in code: {@link #input} takes the text, {@link #ok} finishes with RESULT_OK
 * and the text under the extra "codedContent". Back leaves the default result, RESULT_CANCELED.
 * Both views are public fields, set in onCreate, so tests can reach them.
 */
public class CaptureActivity extends Activity {
	public EditText input;
	public Button ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		input = new EditText(this);
		input.setHint("QR code text");
		ok = new Button(this);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra("codedContent", input.getText().toString()));
				finish();
			}
		});
		layout.addView(input);
		layout.addView(ok);
		setContentView(layout);
	}
}
