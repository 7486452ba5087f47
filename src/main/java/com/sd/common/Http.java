package com.sd.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/** The app's HTTP calls to its server. */
public class Http {

	/**
	 * POSTs params form-encoded on a background thread; the reply, parsed as JSON, goes to
	 * handler.onSuccess on the main thread, a network error or a non-JSON reply to handler.onFail.
	 */
	public static void request(final String url, final Map<String, Object> params,
			final ProgressableJsonHttpEventHandler handler) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				JSONObject data = null;
				Exception error = null;
				try {
					StringBuilder body = new StringBuilder();
					for (Map.Entry<String, Object> e : params.entrySet()) {
						if (body.length() > 0)
							body.append('&');
						body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
								.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
					}
					HttpURLConnection conn = open(url, "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(body.toString().getBytes("UTF-8"));
					out.close();
					data = new JSONObject(read(conn.getInputStream()));
				} catch (Exception e) {
					error = e;
				}
				final JSONObject fData = data;
				final Exception fError = error;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (handler.mDialog != null)
							handler.mDialog.dismiss();
						if (fError == null)
							handler.onSuccess(fData);
						else
							handler.onFail(fError);
					}
				});
			}
		}.start();
	}

	/**
	 * Blocking multipart/form-data POST: params (may be null) as fields, one file part per entry,
	 * named by its key, with the stream's toString() as file name. Returns the reply body.
	 */
	public static String imagePost(String url, Map<String, String> params,
			Map<String, InputStream> files) throws Exception {
		String boundary = "----soundapp" + System.currentTimeMillis();
		HttpURLConnection conn = open(url, "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
			}
		}
		for (Map.Entry<String, InputStream> e : files.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + e.getValue() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
					.getBytes("UTF-8"));
			copy(e.getValue(), out);
			out.write("\r\n".getBytes());
		}
		out.write(("--" + boundary + "--\r\n").getBytes());
		out.close();
		return read(conn.getInputStream());
	}

	private static HttpURLConnection open(String url, String contentType) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", contentType);
		return conn;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toString("UTF-8");
	}

	/** A photo to upload; toString() gives the file name set with setToStringName. */
	public static class uploadImgInputStream extends ByteArrayInputStream {
		private String mName;

		public uploadImgInputStream(byte[] buf) {
			super(buf);
		}

		public void setToStringName(String name) {
			mName = name;
		}

		@Override
		public String toString() {
			return mName;
		}
	}

	/**
	 * Reply handler of request: shows a ProgressDialog (title, progress) while the request runs,
	 * unless progressId is 0 or showProgress is false, closed when the reply arrives, before onSuccess or
	 * onFail (which callers may override without calling super); onFail toasts the failId string.
	 */
	public static class ProgressableJsonHttpEventHandler {
		private Context mContext;
		private int mFailId;
		private ProgressDialog mDialog;

		public ProgressableJsonHttpEventHandler(Context context, int titleId, int progressId, int failId) {
			this(context, titleId, progressId, failId, true);
		}

		public ProgressableJsonHttpEventHandler(Context context, int titleId, int progressId, int failId,
				boolean showProgress) {
			mContext = context;
			mFailId = failId;
			if (showProgress && progressId != 0)
				mDialog = ProgressDialog.show(context, context.getString(titleId), context.getString(progressId));
		}

		public Context GetContext() {
			return mContext;
		}

		public void onSuccess(JSONObject data) {
		}

		public void onFail(Exception e) {
			Toast.makeText(mContext, mFailId, Toast.LENGTH_SHORT).show();
		}
	}
}
