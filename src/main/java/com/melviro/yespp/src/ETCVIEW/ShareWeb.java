/*
 * Shows the page passed in the recUrl extra, with a bottom area holding two buttons that share one
 * handler built from the shareMessage extra. A load error either swaps in a local error page or
 * shows a toast. In every error case it then hides that bottom area, so the buttons aren't left
 * under a page that did not load. The toolbar is installed as the action bar but its back image is
 * hidden.
 */
package com.melviro.yespp.src.ETCVIEW;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melviro.yespp.R;
import com.melviro.yespp.common.Function.Yes;
import com.melviro.yespp.src.Event.EtcClick_Event;

public class ShareWeb extends AppCompatActivity {

    WebView receipt_web = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yes_receipt);

        receipt_web = (WebView) findViewById(R.id.receipt_web);

        WebSettings set = receipt_web.getSettings();
        set.setJavaScriptEnabled(true);
        set.setLoadWithOverviewMode(true);
        set.setDefaultZoom(WebSettings.ZoomDensity.FAR);

        receipt_web.setWebViewClient(new WebViewClient(){
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;

            }
        });

        receipt_web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon) ;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                System.out.println("errorCode=" + errorCode);
                // ERROR_HOST_LOOKUP, for example with no network, loads network_error.html, and
                // ERROR_FILE_NOT_FOUND loads 404_error.html. Other codes keep the failed page and
                // show a toast with the code and description.
                switch (errorCode) {
                    case WebViewClient.ERROR_FILE_NOT_FOUND:
                        view.loadUrl("file:///android_asset/404_error.html");
                        break;

                    case WebViewClient.ERROR_HOST_LOOKUP:
                        view.loadUrl("file:///android_asset/network_error.html");
                        break;
                    default:
                        Toast.makeText(
                                ShareWeb.this,
                                "화면을 불러올수 없습니다.\n 계속 같은 오류일경우 문의주세요." + errorCode + " \n 오류코드 : " + description,
                                Toast.LENGTH_SHORT).show();
                }

                // 오류 시 하단 버튼 영역을 숨긴다.
                LinearLayout sendclose = (LinearLayout)findViewById(R.id.send_order_layout);
                sendclose.setVisibility(View.GONE);
            }
        }) ;

        // Prefixing an empty string turns a missing extra into the text null rather than passing
        // null to loadUrl.
        receipt_web.loadUrl("" + getIntent().getStringExtra("recUrl"));

        // Both buttons below get this same handler instance, made with the share mode and the
        // shareMessage extra.
        EtcClick_Event receipt_ontouch = new EtcClick_Event(this, "share", getIntent().getStringExtra("shareMessage"));

        Yes.clickv(this.getWindow().getDecorView(), receipt_ontouch, R.id.sendorder);
        Yes.clickv(this.getWindow().getDecorView(), receipt_ontouch, R.id.yesclose);

        /********* actionbar 설정 *********/
        LayoutInflater inflate = LayoutInflater.from(this);

        // 액션바 추가
        Toolbar toolbar = (Toolbar) findViewById(R.id.act_backbar);
        setSupportActionBar(toolbar);
        ImageView back_act = (ImageView) findViewById(R.id.back_act);
        // Hidden so the toolbar offers no back arrow; the system back key still closes the
        // activity.
        back_act.setVisibility(View.GONE);

    }
}
