/*
 * Keeps one process-wide DefaultHttpClient in public static fields, with the session and
 * auto-login cookie values and the keystore input for HTTPS. getHttpclient builds the client
 * lazily through getClient on first use. On every call it rewrites the client's cookie store from
 * ci_session and autologin, so those fields must be set before a request for the cookies to go
 * out. setKeystore and setPassword must be called before the first getHttpclient, because
 * getClient loads the trust store once, when it builds the client.
 */
package com.melviro.yespp.common.Function.http;

import android.util.Log;

import java.io.InputStream;
import java.security.KeyStore;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class SessionControl {
	private static final String TAG = "SessionControl";

	private static final boolean D = false;

	public static DefaultHttpClient httpclient = null;
	public static InputStream keystore_stream = null;
	public static char[] password = null;

	public static String ci_session = null;
	public static String autologin = null;
	public static String s_domain = null;
	public static String s_path = null;
	public static String a_domain = null;
	public static String a_path = null;

	public static List<Cookie> cookies;

	public SessionControl() {
	}

	public static HttpClient getHttpclient() {
		// The client is built once; later keystore or password changes do not affect it unless
		// setHttpclient replaces it.
		if (httpclient == null) {
			SessionControl.setHttpclient(SessionControl.getClient());
		}

		SessionControl.updateCookie();
		return httpclient;
	}

	public static void updateCookie() {
		// This requires httpclient to be set, which getHttpclient ensures.
		CookieStore cookieStore = httpclient.getCookieStore();

		boolean isclear = false;
		// isclear turns true only when cookies holds a ci_session cookie whose value differs from
		// the ci_session field. Stored "abc" against field "xyz" keeps the store; a match or no
		// list clears it before the cookies are re-added.
		if (SessionControl.cookies != null) {
			for (int i = 0; i < SessionControl.cookies.size(); i++) {
				Cookie cookie = SessionControl.cookies.get(i);

				if (cookie.getName().equals("ci_session")) {
					if (!cookie.getValue().equals(SessionControl.ci_session)) {
						isclear = true;
					}
				}
			}
		}

		if (!isclear) {
			cookieStore.clear();
		}

		// The cookie gets a domain and path only when s_domain is set; autologin below follows the
		// same rule with a_domain and a_path.
		if (SessionControl.ci_session != null) {
            BasicClientCookie stdCookie = new BasicClientCookie("ci_session",
                    SessionControl.ci_session);

			if (SessionControl.s_domain != null) {
				stdCookie.setDomain(SessionControl.s_domain);
				stdCookie.setPath(SessionControl.s_path);
			}

			cookieStore.addCookie(stdCookie);
		}

		if (SessionControl.autologin != null) {
			BasicClientCookie stdCookie = new BasicClientCookie("autologin",
					SessionControl.autologin);
			if (SessionControl.a_domain != null) {
				stdCookie.setDomain(SessionControl.a_domain);
				stdCookie.setPath(SessionControl.a_path);
			}
			cookieStore.addCookie(stdCookie);
		}
	}

	public static void setHttpclient(DefaultHttpClient httpclient) {
		SessionControl.httpclient = httpclient;
	}

	public static void setKeystore(InputStream keystore) {
		SessionControl.keystore_stream = keystore;
	}

	public static void setPassword(char[] pwd) {
		SessionControl.password = pwd;
	}

	public static DefaultHttpClient getClient() {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "utf-8");
		params.setBooleanParameter("http.protocol.expect-continue", false);

		// registers schemes for both http and https
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));

		SSLSocketFactory sslSocketFactory = null;

		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			// A null keystore_stream makes load create an empty store.
			trustStore.load(keystore_stream, password);

			sslSocketFactory = new MySSLSocketFactory(trustStore);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}

		// The strict verifier requires the host name to match the certificate.
		sslSocketFactory
				.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
		registry.register(new Scheme("https", sslSocketFactory, 443));

		// The multi-threaded connection manager lets the one static client serve requests from
		// several threads.
		final ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(
				params, registry);
		return new DefaultHttpClient(cm, params);
	}
}
