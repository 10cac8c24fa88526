/*
 * Posts forms to the service and fetches files. download URL-encodes the pairs as UTF-8, POSTs
 * them to SERVER_ADDRESS + "service/" + method and returns the reply text. downloadFile streams a
 * URL into a file. Both share copy and turn each failure into null or false, so callers only test
 * the result.
 */
package com.alvotia.julp.base;

import com.alvotia.julp.widget.utils.Constants;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Talks to the service: every request is a form POST to the service address plus the method name.
 */
public class HttpPostHelper {

	/** Returns the reply body, or null on any failure. */
	public static String download(String method, List<NameValuePair> params) {
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair pair : params) {
				// Pairs are joined with '&': name "a b" and id "7" give "name=a+b&id=7", since
				// URLEncoder turns a space into '+'.
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(Constants.SERVER_ADDRESS + "service/" + method)
					.openConnection();
			// Ten seconds to connect and twenty to wait for reply data; a timeout is caught below
			// and gives null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Only status 200 counts; any other code returns null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(conn.getInputStream(), body);
			return body.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** Fetches url into file; false on any failure. */
	public static boolean downloadFile(String url, File file) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			// The file is opened only after a 200 status, so a failed status creates no file.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			copy(conn.getInputStream(), new FileOutputStream(file));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buffer = new byte[8192];
		int n;
		// Copies in 8 KiB chunks until read reports the end of the stream.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		// copy closes both streams, so callers do not close the connection input or the file
		// stream themselves.
		in.close();
		out.close();
	}
}
