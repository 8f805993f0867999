/*
 * Shows a remote page in a full-screen WebView, with the page path taken from the page extra and
 * appended to a fixed base address. JavaScript is enabled and a MyJSInterface is exposed to the
 * page. init builds the WebView before onCreate wires the toolbar back button. Load errors go to
 * bundled asset pages or a toast, an activity result with request code 9980 loads a returned URL
 * into the same WebView, and reloadfinish ends the activity with RESULT_OK.
 */
package com.melviro.yespp.src.PAY;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melviro.yespp.MainActivity;
import com.melviro.yespp.R;
import com.melviro.yespp.common.Dialog.CustomDialog;
import com.melviro.yespp.common.utils.MyWebViewClient;
import com.melviro.yespp.src.ETCVIEW.MyJSInterface;
import com.melviro.yespp.src.ETCVIEW.MyWebClient;

public class DEAL_DETAIL extends AppCompatActivity{
    WebView webview = null;
    Dialog dialog = null;
    MyJSInterface myJSInterface;
    CustomDialog customDialog;
    SharedPreferences pref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appwebview_full);
        init();

        Toolbar toolbar = (Toolbar) findViewById(R.id.act_backbar);
        setSupportActionBar(toolbar);
        ImageView back_act = (ImageView) findViewById(R.id.back_act);
        back_act.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });


    }

    private void init() {
        customDialog = new CustomDialog(this);
        dialog = customDialog.onCreateDialog2(this);
        final String page = getIntent().getStringExtra("page");
        String pageinfo = getIntent().getStringExtra("pageinfo");
        pref = getSharedPreferences("YESPP_Data", Activity.MODE_PRIVATE);

        webview = (WebView) findViewById(R.id.payhistoryweb);
        // A WebView holds one WebViewClient at a time, so this MyWebClient is replaced by the
        // anonymous client set below.
        webview.setWebViewClient(new MyWebClient());
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);              //화면전체 보여주기
        webview.getSettings().setJavaScriptEnabled(true);                 //자바스크립트 허가
        LinearLayout container = (LinearLayout) findViewById(R.id.wechatwebview);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        webview.setWebChromeClient(new MyWebViewClient(this, webview, container , layoutParams));
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                System.out.println("errorCode="+errorCode);
                // A file-not-found error loads the bundled 404 page, and a host-lookup failure
                // loads the bundled network error page. Any other code only shows a short toast
                // with the code and description.
                switch(errorCode){
                    case ERROR_FILE_NOT_FOUND:
                        view.loadUrl("file:///android_asset/404_error.html");
                        break;

                    case ERROR_HOST_LOOKUP:                   //No address associated with hostname
                        view.loadUrl("file:///android_asset/network_error.html");

                        break;

                    default:
                        Toast.makeText(DEAL_DETAIL.this,
                                "화면을 불러올수 없습니다.\n " +
                                        "계속 같은 오류일경우 문의주세요."+errorCode+" \n " +
                                        "오류코드 : " + description, Toast.LENGTH_SHORT).show();
                        break;
                }

            }
        });
        // The page value is appended without encoding; a null extra becomes the literal text
        // "null" through string concatenation.
        webview.loadUrl("https://www.shop-service.example/app_pages/" + page);

        // Page scripts reach this object under the name "main". It receives the same dialog
        // helper, preferences, activity and WebView used here.
        myJSInterface = new MyJSInterface(customDialog,pref,this,webview);
        webview.addJavascriptInterface(myJSInterface, "main");
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Only RESULT_OK with request code 9980 is handled. The result extra is loaded as a URL,
        // so a javascript: string such as the one DELVINPUT returns runs inside the current page
        // instead of navigating away.
        if (resultCode == RESULT_OK){
            switch(requestCode)
            {
                case 9980:
                    System.out.println("ghghgh");
                    webview.loadUrl(intent.getStringExtra("result"));
                    break;
            }
        }
    }
    /**
     * Finishes with RESULT_OK and an intent aimed at MainActivity that carries no extras, so the
     * caller receives only the result code.
     */
    public void reloadfinish(){
        Intent mainwebReload = new Intent(this, MainActivity.class);
        setResult(RESULT_OK,mainwebReload);
        finish();
    }
}
