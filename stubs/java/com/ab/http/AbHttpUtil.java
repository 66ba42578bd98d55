// Stand-in for AndBase's AbHttpUtil (not served by any registry): a multipart POST through httpmime on a background thread, answered on the main thread.
package com.ab.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends a multipart POST of the params' text and file fields on a new thread, using the one shared
 * instance's timeout for both connect and read. Back on the main thread, it then calls onSuccess
 * for a 2xx status, or onFailure with the status, body and error, and then onFinish.
 */
public class AbHttpUtil {
	private static AbHttpUtil instance;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int timeout = 10000;

	public static synchronized AbHttpUtil getInstance(Context context) {
		if (instance == null) {
			instance = new AbHttpUtil();
		}
		return instance;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void post(final String url, final AbRequestParams params, final AbStringHttpResponseListener listener) {
		listener.onStart();
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code = 0;
				String body = null;
				Throwable error = null;
				try {
					MultipartEntity entity = new MultipartEntity();
					for (Map.Entry<String, String> e : params.strings.entrySet()) {
						entity.addPart(e.getKey(), new StringBody(e.getValue(),
								ContentType.create("text/plain", StandardCharsets.UTF_8)));
					}
					for (Map.Entry<String, File> e : params.files.entrySet()) {
						entity.addPart(e.getKey(), new FileBody(e.getValue()));
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
					OutputStream out = conn.getOutputStream();
					entity.writeTo(out);
					out.close();
					code = conn.getResponseCode();
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					if (in != null) {
						byte[] buf = new byte[4096];
						for (int n; (n = in.read(buf)) != -1; ) {
							bytes.write(buf, 0, n);
						}
						in.close();
					}
					body = bytes.toString("UTF-8");
					conn.disconnect();
					if (code < 200 || code >= 300) {
						error = new IOException("HTTP " + code);
					}
				} catch (IOException e) {
					error = e;
				}
				final int statusCode = code;
				final String content = body;
				final Throwable failure = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (failure == null) {
							listener.onSuccess(statusCode, content);
						} else {
							listener.onFailure(statusCode, content, failure);
						}
						listener.onFinish();
					}
				});
			}
		}).start();
	}
}
