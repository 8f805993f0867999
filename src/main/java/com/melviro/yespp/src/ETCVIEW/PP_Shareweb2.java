/*
 * Shows a page from the app's mobile web path in a full-screen WebView and lets that page call
 * back into the app. onCreate inflates the layout and runs init before the toolbar setup, so the
 * WebView, its clients and the script object named main exist before the back image gets its
 * listener. init hands the dialog helper, the YESPP_Data preferences and the WebView to
 * MyJSInterface. When another screen returns RESULT_OK for request 9980, onActivityResult loads
 * the URL it sent back into the same WebView.
 */
package com.melviro.yespp.src.ETCVIEW;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melviro.yespp.R;
import com.melviro.yespp.common.Dialog.CustomDialog;
import com.melviro.yespp.common.utils.MyWebViewClient;

public class PP_Shareweb2 extends AppCompatActivity{
    /**
     * Set in init and reused by onActivityResult; it stays null until onCreate has run.
     */
    WebView webview = null;
    SharedPreferences pref;
    CustomDialog customDialog;
    Dialog dialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState) ;
        setContentView(R.layout.appwebview_full) ;
        init();
        // 액션바 추가
        Toolbar toolbar = (Toolbar) findViewById(R.id.act_backbar);
        setSupportActionBar(toolbar);

        ImageView back_act = (ImageView) findViewById(R.id.back_act);
        back_act.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Must run after setContentView, since every findViewById here looks in the appwebview_full
     * layout.
     */
    private void init(){
        customDialog = new CustomDialog(this);
        dialog = customDialog.onCreateDialog2(this);
        // If the extra is absent this is null, and the string concatenation below makes the URL
        // end in the text null.
        String page = this.getIntent().getStringExtra("page");
        String pageinfo = this.getIntent().getStringExtra("pageinfo");
        pref = getSharedPreferences("YESPP_Data", MODE_PRIVATE);
        webview = (WebView) findViewById(R.id.payhistoryweb);

        webview.setWebViewClient(new MyWebClient());
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setJavaScriptEnabled(true);
        LinearLayout container = (LinearLayout)findViewById(R.id.wechatwebview);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        webview.setWebChromeClient(new MyWebViewClient(PP_Shareweb2.this, webview, container, p));
        // A failed DNS lookup (ERROR_HOST_LOOKUP) swaps in network_error.html and a missing file
        // swaps in 404_error.html. Any other code only shows a short toast with the code and
        // description, leaving the WebView on the failed load.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon) ;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                System.out.println("errorCode=" + errorCode);
                switch (errorCode) {
                    case WebViewClient.ERROR_FILE_NOT_FOUND:
                        view.loadUrl("file:///android_asset/404_error.html");
                        break;

                    case WebViewClient.ERROR_HOST_LOOKUP:
                        view.loadUrl("file:///android_asset/network_error.html");
                        break;
                    default:
                        Toast.makeText(
                                PP_Shareweb2.this,
                                "화면을 불러올수 없습니다.\n 계속 같은 오류일경우 문의주세요." + errorCode + " \n 오류코드 : " + description,
                                Toast.LENGTH_SHORT).show();
                }}
        }) ;
        // With page set to, say, a.php, this loads the fixed app_mobile base path followed by
        // a.php.
        webview.loadUrl("https://www.paysite.example/app_mobile/" + page);
        myJSInterface = new MyJSInterface(customDialog, pref, this, webview);
        // Page scripts reach myJSInterface under the name main, so that name is part of the
        // contract with the web pages.
        webview.addJavascriptInterface(myJSInterface, "main");
    }

    MyJSInterface myJSInterface;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case 9980:
                    System.out.println("ghghgh");
                    webview.loadUrl(intent.getStringExtra("result"));
                    break;
                default: break;
            }
        }
    }

}
