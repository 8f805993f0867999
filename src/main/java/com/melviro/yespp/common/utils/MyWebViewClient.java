package com.melviro.yespp.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

/**
 * 웹뷰의 자바스크립트 알림/확인 창과 새 창(window.open) 처리.
 * 새 창은 container 안에 layoutParams 크기로 띄우고, window.close 때 걷어낸다.
 */
public class MyWebViewClient extends WebChromeClient {

	private final Activity activity;
	private final WebView webView;
	private final LinearLayout container;
	private final LinearLayout.LayoutParams layoutParams;
	private WebView childView;

	public MyWebViewClient(Activity activity, WebView webView, LinearLayout container, LinearLayout.LayoutParams layoutParams) {
		this.activity = activity;
		this.webView = webView;
		this.container = container;
		this.layoutParams = layoutParams;
	}

	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		childView = new WebView(activity);
		childView.getSettings().setJavaScriptEnabled(true);
		childView.setWebChromeClient(this);
		childView.setWebViewClient(new com.melviro.yespp.src.ETCVIEW.MyWebClient());
		container.addView(childView, layoutParams);
		webView.setVisibility(android.view.View.GONE);
		WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
		transport.setWebView(childView);
		resultMsg.sendToTarget();
		return true;
	}

	@Override
	public void onCloseWindow(WebView window) {
		container.removeView(window);
		if (window == childView) {
			childView = null;
		}
		webView.setVisibility(android.view.View.VISIBLE);
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				})
				.setCancelable(false)
				.create()
				.show();
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				})
				.setCancelable(false)
				.create()
				.show();
		return true;
	}
}
