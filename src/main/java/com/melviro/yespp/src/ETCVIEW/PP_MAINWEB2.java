/*
 * Shows the web page named by the "page" argument in a WebView under a tab bar wired to
 * EtcClick_Event. init enables JavaScript and fits the page to the screen width. It installs a
 * chrome client built with the container and an error handler that swaps in bundled pages for
 * failed lookups and missing files. It then loads the page and exposes MyJSInterface to scripts as
 * "main", passing it the custom dialog, the YESPP_Data preferences, the activity and the WebView.
 */
package com.melviro.yespp.src.ETCVIEW;

import android.annotation.SuppressLint;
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
import com.melviro.yespp.src.Event.EtcClick_Event;

public class PP_MAINWEB2 extends Fragment
{
    WebView webview = null;
    Dialog dialog = null;
    MyJSInterface myJSInterface;
    SharedPreferences pref;
    CustomDialog customDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.appwebview_tabnon, container, false);
        // Gives all four tab ids the same EtcClick_Event handler, tagged "tab", before the WebView
        // is set up.
        Yes.clicktab(v, new EtcClick_Event(getActivity(), "tab"), R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4);
        init(v);
        return v;
    }

    @SuppressLint("JavascriptInterface") private void init(View v)
    {
        customDialog = new CustomDialog(this.getActivity());
        // The loading dialog is created here and goes to the JavaScript interface together with
        // customDialog.
        dialog= customDialog.onCreateDialog2(getActivity());
        // The fragment's arguments must carry a "page" string; it is appended to the base address
        // before the page is loaded.
        String page = getArguments().getString("page");


        /**
         * webview 초기화면
         */
        pref = getActivity().getSharedPreferences("YESPP_Data", Context.MODE_PRIVATE);

        webview = (WebView) v.findViewById(R.id.payhistoryweb);
        webview.setWebViewClient(new MyWebClient());

        // A wide viewport together with overview mode scales the page so that its full width fits
        // the screen.
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);

        webview.getSettings().setJavaScriptEnabled(true);

        // MyWebViewClient gets the container and match-parent layout parameters along with the
        // WebView.
        LinearLayout container =(LinearLayout)v.findViewById(R.id.wechatwebview);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        webview.setWebChromeClient(new MyWebViewClient(getActivity(),webview, container, layoutParams));

        webview.setWebViewClient(new WebViewClient()
        {
            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // The error code and description below both come from this callback and appear in
                // the toast for any code not handled by the asset pages.
                System.out.println("errorCode="+errorCode);

                // 에러 발생 시 에러코드에 따라 보여줄 페이지
                switch(errorCode)
                {
                    // A failed host lookup and a missing file get bundled asset pages; other
                    // errors only show a toast with the code and description.
                    case WebViewClient.ERROR_HOST_LOOKUP : view.loadUrl("file:///android_asset/network_error.html"); break;
                    case WebViewClient.ERROR_FILE_NOT_FOUND : view.loadUrl("file:///android_asset/404_error.html"); break;
                    default:
                        Toast.makeText(getActivity(), "화면을 불러올수 없습니다.\n 계속 같은 오류일경우 문의주세요."+errorCode+" \n 오류코드 : "+description , Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The page argument is appended as is; for example, a page of "a.html" makes the address
        // end in app_pages/a.html.
        webview.loadUrl("https://www.webpay.example/app_pages/"+page);

        myJSInterface = new MyJSInterface(customDialog, pref, getActivity(),  webview);
        // Scripts in the loaded page reach myJSInterface through the global name "main".
        webview.addJavascriptInterface(myJSInterface, "main");

        System.out.println("sisss");
    }
}
