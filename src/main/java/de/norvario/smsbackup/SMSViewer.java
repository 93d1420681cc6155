/*
 * Loads today's backup page, index.html in the sms folder named by the current date in yyyy_MM_dd
 * form under external storage, into a full-screen WebView, and lets the back key step back through
 * its history.
 */
package de.norvario.smsbackup;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.webkit.WebView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SMSViewer extends Activity {
	private WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wv = new WebView(this);
		setContentView(wv);
		Date today = new Date();
		DateFormat today_formatted = new SimpleDateFormat(
				"yyyy_MM_dd");
		String smsDirectoryPath = Environment
				.getExternalStorageDirectory().getAbsolutePath();
		// Adds a trailing slash only when it is missing, so the path never gets a doubled or
		// missing separator before sms/.
		if (smsDirectoryPath.charAt(smsDirectoryPath.length() - 1) != '/') {
			smsDirectoryPath += "/";
		}
		smsDirectoryPath += "sms/"
				+ today_formatted.format(today);
		wv.loadUrl("file://" + smsDirectoryPath + "/index.html");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = false;
		// Back returns to the WebView's previous page first; other keys go to default Activity
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
			wv.goBack();
			returnValue = true;
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}
}
