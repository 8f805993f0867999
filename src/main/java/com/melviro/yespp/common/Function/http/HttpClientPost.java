/*
 * Sends one POST with a UTF-8 string body through its own Apache DefaultHttpClient and returns the
 * response body as a string. The constructor applies the timeout and retry handler from
 * ReRequestOptions. Callers then call setHttppost, then setStringEntity, which attaches the body
 * to that request, then excuteRequest, and finally close to shut the connections down.
 */
package com.melviro.yespp.common.Function.http;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressWarnings("deprecation")
public class HttpClientPost {
	private static final String TAG = "HttpClientPost";

	private static final boolean D = true;
	ReRequestOptions reRequestOptions;
	private DefaultHttpClient httpClient = null;
	private StringEntity stringEntity = null;
	private HttpPost httppost = null;

	public HttpClientPost(ReRequestOptions reRequestOptions) {
		this.reRequestOptions = reRequestOptions;
		// setHttpclient reads reRequestOptions, so the field has to be assigned first.
		this.setHttpclient(new DefaultHttpClient());
	}

	public void setStringEntity(String StringEntity1) {
		try {
			stringEntity = new StringEntity(StringEntity1, "UTF-8");
			if (httppost == null) {
				try {
					Log.e(TAG, "Httppost is null[setHttppost(url must set)]");
					throw new HttpClientPostException(
							"Httppost is null[setHttppost(url must set)]");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			httppost.setEntity(stringEntity);
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.toString());
		}
	}

	public void setHttppost(final String url) {
		// Each call builds a new request and drops any body set earlier, so setStringEntity must
		// come after it.
		httppost = new HttpPost(url);
		httppost.setHeader("Accept", "application/json");
		httppost.setHeader("Content-Type", "text/html;charset=UTF-8");
	}

	private HttpClient getHttpclient() {
		return this.httpClient;
	}

	private void setHttpclient(HttpClient httpclient) {
		this.httpClient = (DefaultHttpClient) httpclient;
		// Without expect-continue, the body is sent at once rather than after a 100-Continue
		// reply.
		this.httpClient.getParams().setParameter(
				"http.protocol.expect-continue", false);
		// Seconds become milliseconds: a timeout of 10 sets 10000.
		this.httpClient.getParams().setParameter("http.connection.timeout",
				reRequestOptions.getTimeout() * 1000);
		this.httpClient
				.setHttpRequestRetryHandler(new HttpRetryHandler(reRequestOptions));
	}

	public String excuteRequest() throws IOException {
		if (httppost == null) {
			Log.e(TAG, "httppost must be set");
			try {
				throw new HttpClientPostException(
						"httppost must be set[use setHttppost(url)]");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		String responseBody = null;
		// Create a response handler
		ResponseHandler<String> responseHandler = new BasicResponseHandler();

		try {
			responseBody = httpClient.execute(httppost, responseHandler);
		} catch (SocketTimeoutException s) {
			Log.e(TAG, s.toString());
			throw s;
		} catch (ClientProtocolException c) {
			Log.e(TAG, c.toString());
			throw c;
		} catch (IOException i) {
			Log.e(TAG, i.toString());
			throw i;
		}
		return responseBody;
	}

	/**
	 * connection close
	 */
	public void close() {
		try {
			this.getHttpclient().getConnectionManager().shutdown();
		} catch (NullPointerException ne) {
			Log.e(TAG, "httpclient is null");
		}
	}
}
