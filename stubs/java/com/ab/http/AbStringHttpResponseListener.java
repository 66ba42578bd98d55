// Stand-in for AndBase's AbStringHttpResponseListener (not served by any registry): AbHttpUtil calls these on the main thread.
package com.ab.http;

public abstract class AbStringHttpResponseListener {
	public abstract void onStart();

	public abstract void onSuccess(int statusCode, String content);

	public abstract void onFailure(int statusCode, String content, Throwable error);

	public abstract void onProgress(int bytesWritten, int totalSize);

	public abstract void onFinish();
}
