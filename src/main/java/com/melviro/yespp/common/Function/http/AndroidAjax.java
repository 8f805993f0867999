package com.melviro.yespp.common.Function.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONObject;

public final class AndroidAjax implements Runnable {

	@SuppressWarnings("unused")
	private static final String TAG = "AndroidAjax";
	@SuppressWarnings("unused")
	private static final boolean D = true;

    /** WebView 인스턴스 */
	private WebView mWebView;
	
	/** url 경로 */
	private String url;

	/** restapi 를 호출하는 경로 */
	private String path;

	/** 인자값 */
	private String jsonData;

	/** callback 메소드 */
	private String CallBackName;

	/** 에러 처리 콜백 메소드 */
	private String ErrorHandler;
	private ReRequestOptions reRequestOptions;
	
	/**
	 * 기본 재요청 옵션을 사용하는 생성자.
	 * 
	 * @param webView
	 *            webView
	 * @param url
	 *            서버 url
	 */
	public AndroidAjax(WebView webView, String url) {
		this.reRequestOptions = new ReRequestOptions();
		this.mWebView = webView;
		this.url = url;
	}

	public AndroidAjax(WebView webView, String url, ReRequestOptions reRequestOptions) {
		this.reRequestOptions = reRequestOptions;
		this.mWebView = webView;
		this.url = url;
	}

	/**
	 * REST api 호출용 메소드. 동기식으로 호출하고 결과값을 바로 리턴함.
	 * 
	 * @param path
	 *            리스트 접근 경로
	 * @param jsonData
	 *            인자값
	 * @return 결과값 문자열
	 */
	public String syncCall(String path, String jsonData) {
        HttpClientPost httpTransfer = new HttpClientPost(reRequestOptions);
		httpTransfer.setHttppost(url + path);
		httpTransfer.setStringEntity(jsonData);
        String res;
		try {
			res = httpTransfer.excuteRequest();
        } catch (Exception e) {
			e.printStackTrace();
            res = "Error :" + e.toString();
		}
        return res;
	}

	/**
	 * REST api 호출용 메소드. 비동기식으로 호출하고 callback 으로 결과값을 리턴받음.
	 * 
	 * @param path
	 *            리스트 접근 경로
	 * @param jsonData
	 *            인자값
	 * @param CallBackName
	 *            callback 메소드
	 * @param ErrorHandler
	 *            에러 처리 콜백 메소드
	 */
	public void asyncCall(String path, String jsonData, String CallBackName,
			String ErrorHandler) {
		// 호출마다 인자를 따로 담아, 잇단 호출이 앞 호출의 인자를 덮어쓰지 않게 한다
		AndroidAjax call = new AndroidAjax(mWebView, url, reRequestOptions);
		call.path = path;
		call.jsonData = jsonData;
		call.CallBackName = CallBackName;
		call.ErrorHandler = ErrorHandler;
		Thread t = new Thread(call);
		t.start();
	}

	@Override
	public void run() {
        HttpClientPost httpTransfer = new HttpClientPost(reRequestOptions);
    	httpTransfer.setHttppost(url + path);
		httpTransfer.setStringEntity(jsonData);

		String res = null;
		String script;
		try {
			res = httpTransfer.excuteRequest();
			// 결과는 JS 문자열로 감싸 주어진 callback 에 넘긴다
			script = CallBackName + "(" + JSONObject.quote(res) + ")";
        } catch (Exception e) {
			Log.e(TAG, e.toString());
			script = ErrorHandler + "(" + JSONObject.quote(e.toString()) + ")";
		}
		// WebView 는 UI 스레드에서만 부른다
		final String js = script;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mWebView.evaluateJavascript(js, null);
			}
		});
    }
}
