/*
 * Callback contract for a response stream, read progress counts, a response object and error
 * types.
 */
package com.garrirel.http;

import java.io.InputStream;

public interface HttpListener {
	public boolean receiveInputStream(InputStream inputStream, int wantReads);
	public void notifyProcess(int totalNum, int haveReadNum);
	public void receiveResponse(Object object);
	public void handleHttpError(int type);
}
