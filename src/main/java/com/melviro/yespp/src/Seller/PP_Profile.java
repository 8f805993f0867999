/*
 * Fragment that shows a server web page named by its page argument in a WebView, with a tab bar
 * when the stored servicenum is Y. onCreateView picks the layout and hands it to init, which
 * configures the WebView, routes load errors to bundled error pages or a toast, and exposes
 * MyJSInterface to the page's scripts under the name main.
 */
package com.melviro.yespp.src.Seller;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melviro.yespp.R;
import com.melviro.yespp.common.Dialog.CustomDialog;
import com.melviro.yespp.common.Function.Yes;
import com.melviro.yespp.common.utils.MyWebViewClient;
import com.melviro.yespp.src.ETCVIEW.MyJSInterface;
import com.melviro.yespp.src.ETCVIEW.MyWebClient;
import com.melviro.yespp.src.Event.EtcClick_Event;

public class PP_Profile extends Fragment{
	WebView webview = null;
	MyJSInterface myJSInterface;
	SharedPreferences pref;
	CustomDialog customDialog; 
	Dialog dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		pref = getActivity().getSharedPreferences("YESPP_Data",
				Context.MODE_PRIVATE);

		View v;
		/** 탭레이아웃 잡기 **/
		if (pref.getString("servicenum", "").equals("Y")) {
			v = inflater.inflate(R.layout.appwebview_tabnon, container, false);
			EtcClick_Event tab = new EtcClick_Event(getActivity(), "tab");
			Yes.clicktab(v, tab, R.id.tab1,R.id.tab2,R.id.tab3,R.id.tab4);
		} else {
			v = inflater.inflate(R.layout.appwebview_custom, container, false);
		}
		init(v);

		return v;
	}


	private void init(final View v) {
		customDialog = new CustomDialog(getActivity());
		dialog = customDialog.onCreateDialog2(getActivity());
		 // The fragment must be created with arguments holding page; the value is appended as-is
		 // to the fixed base address below to form the URL that is loaded.
		 final String page = getArguments().getString("page");
		// 웹뷰 loadURL
		pref = getActivity().getSharedPreferences("YESPP_Data",
				Context.MODE_PRIVATE);
		
		webview = (WebView) v.findViewById(R.id.payhistoryweb);
		webview.setWebViewClient(new MyWebClient());
		// Wide viewport with overview mode lays the page out at its own viewport width and zooms
		// out to fit the screen; JavaScript must be enabled for the page and for the bridge added
		// at the end.
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setJavaScriptEnabled(true);		
		
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {	
				super.onPageStarted(view, url, favicon);
			}
			
		
			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);					
				
				System.out.println("errorCode="+errorCode);
				
				// Host lookup failures and missing files load bundled asset pages into the same
				// WebView; every other error code shows a short toast with the code and its
				// description.
				switch (errorCode) {
				case WebViewClient.ERROR_HOST_LOOKUP: 
					view.loadUrl("file:///android_asset/network_error.html");
					break;

				case WebViewClient.ERROR_FILE_NOT_FOUND:
					view.loadUrl("file:///android_asset/404_error.html");
					break;
					
				default:
					Toast.makeText(getActivity(),"화면을 불러올수 없습니다.\n 계속 같은 오류일경우 문의주세요."+errorCode
							+" \n 오류코드 : "+description, Toast.LENGTH_SHORT).show();
				    break;
				}
			}
			
		});
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		LinearLayout container = (LinearLayout)v.findViewById(R.id.wechatwebview);
		// The container and layout parameters go to MyWebViewClient, which is installed as the
		// chrome client, not the page client.
		webview.setWebChromeClient(new MyWebViewClient(getActivity(), webview, container, layoutParams));	
		webview.loadUrl("https://www.payservice.example/app/new/"+page);
		myJSInterface = new MyJSInterface(customDialog,pref,getActivity(),webview);
		// Page scripts reach myJSInterface through the global name main.
		webview.addJavascriptInterface(myJSInterface, "main");
	}
    
}
