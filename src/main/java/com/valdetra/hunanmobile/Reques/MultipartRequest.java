/*
 * A Volley POST request that uploads files plus string fields as one multipart body and hands the
 * reply to the listener as a string. Both constructors store their inputs and then call
 * buildMultipartEntity once, so the entity is complete before Volley asks for the content type and
 * the body. getBody serializes that same entity into bytes. parseNetworkResponse decodes the reply
 * with the charset named in its headers, and deliverResponse passes the text to mListener.
 */
package com.valdetra.hunanmobile.Reques;

import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.MultipartEntity;
import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上传文件数据
 */
public class MultipartRequest extends Request<String> {

	/**
	 * Receives the decoded response text; it must be non-null, because deliverResponse calls it
	 * directly.
	 */
	private final Response.Listener<String> mListener;
	private String mFilePartName;
	private Map<String, String> mParams;
	private List<File> mFileParts;
	/**
	 * Built once in the constructor and used by both getBodyContentType and getBody, so the
	 * boundary in the Content-Type header matches the boundary written into the body.
	 */
	private MultipartEntity entity = new MultipartEntity();

	/**
	 * 单个文件上传
	 */
	public MultipartRequest(String url, Response.ErrorListener errorListener,
			Response.Listener<String> listener, String filePartName,
			File file, Map<String, String> params) {
		super(Method.POST, url, errorListener);
		mFileParts = new ArrayList<File>();
		// A null file adds no file part, so the request still posts only the string params.
		if (file != null) {
			mFileParts.add(file);
		}
		mFilePartName = filePartName;
		mListener = listener;
		mParams = params;
		buildMultipartEntity();
	}

	/**
	 * 多个文件上传
	 */
	public MultipartRequest(String url, Response.ErrorListener errorListener,
			Response.Listener<String> listener, String filePartName,
			List<File> files, Map<String, String> params) {
		super(Method.POST, url, errorListener);
		mFilePartName = filePartName;
		mListener = listener;
		// The caller's list is read right away by buildMultipartEntity, so changes made to it
		// after construction do not reach the entity.
		mFileParts = files;
		mParams = params;
		buildMultipartEntity();
	}

	/**
	 * Every file is added under the same part name, so two files give two parts that are both
	 * named mFilePartName. Each param then becomes a UTF-8 text part, added after the files.
	 */
	private void buildMultipartEntity() {
		if (mFileParts != null && mFileParts.size() > 0) {
			for (File file : mFileParts) {
				entity.addPart(mFilePartName, new FileBody(file));
			}
			entity.getContentLength();
		}
		try {
			if (mParams != null && mParams.size() > 0) {
				for (Map.Entry<String, String> entry : mParams.entrySet()) {
					entity.addPart(
							entry.getKey(),
							new org.apache.http.entity.mime.content.StringBody(entry.getValue(), Charset
									.forName("UTF-8")));
				}
			}
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, the loop stops and any params not yet added are left out, but the
			// request is still sent with the parts added so far.
			VolleyLog.e("UnsupportedEncodingException");
		}
	}

	@Override
	public String getBodyContentType() {
		// The entity builds the value, including its multipart boundary, so this header always
		// agrees with what getBody writes.
		return entity.getContentType().getValue();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// The whole entity, file contents included, is written into memory before it is sent,
			// so the byte array is as large as all parts together.
			entity.writeTo(bos);
		} catch (IOException e) {
			VolleyLog.e("IOException writing to ByteArrayOutputStream");
			throw new RuntimeException(e);// 交给 errorListener，不发送残缺的内容
		}
		return bos.toByteArray();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		// Response headers are logged only when Volley debug logging is on.
		if (VolleyLog.DEBUG) {
			if (response.headers != null) {
				for (Map.Entry<String, String> entry : response.headers
						.entrySet()) {
					VolleyLog.d(entry.getKey() + "=" + entry.getValue());
				}
			}
		}
		String parsed;
		try {
			// Uses the charset from the Content-Type header; Volley's parseCharset falls back to
			// ISO-8859-1 when the header names none.
			parsed = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform default charset.
			parsed = new String(response.data);
		}
		// The cache entry comes from the response's cache headers, so Volley's cache rules apply
		// to this upload's reply.
		return Response.success(parsed,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		VolleyLog.d("getHeaders");
		Map<String, String> headers = super.getHeaders();
		// Request.getHeaders returns the immutable Collections.emptyMap() by default, so an empty
		// result is swapped for a HashMap that callers can add entries to.
		if (headers == null || headers.equals(Collections.emptyMap())) {
			headers = new HashMap<String, String>();
		}
		return headers;
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}
}
