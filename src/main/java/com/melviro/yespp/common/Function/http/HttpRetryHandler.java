/*
 * Decides whether Apache HttpClient should resend a failed request, using a connectivity state
 * that the same object tracks as a BroadcastReceiver for connectivity broadcasts. onReceive moves
 * the state between none, Wi-Fi, mobile and suspended by reading both networks' NetworkInfo.
 * retryRequest refuses while the state is none, sleeps first when suspended, and otherwise caps
 * attempts at the configured count and filters by exception type. The state changes only through
 * onReceive, so it stays unknown until a broadcast arrives.
 */
package com.melviro.yespp.common.Function.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

public class HttpRetryHandler extends BroadcastReceiver implements
		HttpRequestRetryHandler {
	private static final String TAG = "HttpRetryHandler";

	private static final boolean D = true;

	private static final int STATE_NONE = 0;
	private static final int STATE_WIFI_CONNECTED = 1;
	private static final int STATE_MOBILE_CONNECTED = 2;
	private static final int SUSPENDED = 3;
	private static final int STATE_UNKNOWN = -1;

	// 연결 방송을 받기 전에는 연결 상태를 모르므로 재시도를 막지 않는다
	private int state = STATE_UNKNOWN;
	private int suspendedSleepSec;
	private int maxExecutionCount;

	/**
	 * The option values are copied here, so later changes to the ReRequestOptions do not reach
	 * this handler.
	 */
	public HttpRetryHandler(ReRequestOptions reRequestOptions) {
		this.maxExecutionCount = reRequestOptions.getReRequestCount();
		this.suspendedSleepSec = reRequestOptions.getSuspendedSleepSec();
	}

	@SuppressWarnings("deprecation")
	public boolean retryRequest(IOException exception, int executionCount,
			HttpContext context) {

		boolean retry = true;
		// While no network is known, it fails at once instead of retrying.
		if (this.state == STATE_NONE) {
			retry = false;
		} else {
			if (state == SUSPENDED) {
				try {
					// When suspended, it first waits suspendedSleepSec (3 gives 3000 ms), and the
					// count check below still applies.
					Thread.sleep(this.suspendedSleepSec * 1000);
				} catch (Exception e) {
					Log.e(TAG, "Thread.sleep Exception");
				}
			}
			// executionCount counts the attempts made so far, starting at 1; with a count of 2,
			// the first failure may be retried and the second stops.
			if (executionCount >= this.maxExecutionCount) {
				// Do not retry if over max retry count
				retry = false;
			} else {

				// No-response errors and socket timeouts keep retry true; SSL handshake failures
				// never retry; host connect failures retry after a 2-second pause.
				if (exception instanceof NoHttpResponseException) {
				} else if (exception instanceof SSLHandshakeException) {
                    retry = false;
                } else if (exception instanceof HttpHostConnectException) {
					//2초후 재시도
					try {
						Thread.sleep(2000);
                    } catch (InterruptedException e) {
						e.printStackTrace();
					}
                } else if (exception instanceof SocketTimeoutException) {
				} else {
					// Do not retry requests that carry an entity

					HttpRequest request = (HttpRequest) context
							.getAttribute(ExecutionContext.HTTP_REQUEST);

					// Other errors are retried only for requests without a body; HttpPost carries
					// an entity, so POSTs are not resent.
					if (request instanceof HttpEntityEnclosingRequest) {
						retry = false;
					}
				}
			}
		}
		return retry;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {

				ConnectivityManager cm = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo niWifi = cm
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo niMobile = cm
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

				// From a non-connected state, a connected Wi-Fi wins over a connected mobile
				// network; if neither is connected, the state stays.
				if (this.state == STATE_NONE || this.state == SUSPENDED || this.state == STATE_UNKNOWN) {
					if (niWifi.getState() == NetworkInfo.State.CONNECTED) {
						this.state = STATE_WIFI_CONNECTED;
					} else if (niMobile.getState() == NetworkInfo.State.CONNECTED) {
						this.state = STATE_MOBILE_CONNECTED;
					}
				} else {
					// On Wi-Fi, a connecting mobile network switches to mobile; on mobile, a
					// connected or connecting Wi-Fi switches to Wi-Fi. Otherwise a disconnecting
					// current network drops the state to none, or to suspended when either network
					// reports SUSPENDED.
					if (this.state == STATE_WIFI_CONNECTED) {
						if (niMobile.getState() == NetworkInfo.State.CONNECTING
								|| niMobile.getState() == NetworkInfo.State.CONNECTING) {
							this.state = STATE_MOBILE_CONNECTED;
						} else if (niWifi.getState() == NetworkInfo.State.DISCONNECTED
								|| niWifi.getState() == NetworkInfo.State.DISCONNECTING) {
							this.state = STATE_NONE;
							if (niWifi.getState() == NetworkInfo.State.SUSPENDED
									|| niMobile.getState() == NetworkInfo.State.SUSPENDED) {
								this.state = SUSPENDED;
							}
						}
					} else if (this.state == STATE_MOBILE_CONNECTED) {
						if (niWifi.getState() == NetworkInfo.State.CONNECTED
								|| niWifi.getState() == NetworkInfo.State.CONNECTING) {
							this.state = STATE_WIFI_CONNECTED;
						} else if (niMobile.getState() == NetworkInfo.State.DISCONNECTED
								|| niMobile.getState() == NetworkInfo.State.DISCONNECTING) {
							this.state = STATE_NONE;
							if (niWifi.getState() == NetworkInfo.State.SUSPENDED
									|| niMobile.getState() == NetworkInfo.State.SUSPENDED) {
								this.state = SUSPENDED;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
