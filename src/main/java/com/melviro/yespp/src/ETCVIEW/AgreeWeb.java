/*
 * Shows one web page in a WebView, taking its address from the "recUrl" intent extra, with
 * JavaScript on and a small default font. Load errors swap in a bundled asset page or show a
 * toast, and the toolbar back icon closes the screen.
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
import android.widget.Toast;

import com.melviro.yespp.R;
import com.melviro.yespp.common.Function.OnSingleClickListener;

public class AgreeWeb extends AppCompatActivity {
	WebView receipt_web = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yes_url);

		receipt_web  = (WebView)findViewById(R.id.receipt_web);
		WebSettings set = receipt_web .getSettings();
		set.setJavaScriptEnabled(true); //자바스크립트 사용가능하게 (이 명령이 없으면 아무리 자바스크립트 추가해줘도 작동안함)
		// The value is in points; 8 shrinks text on pages that do not set their own font size.
		set.setDefaultFontSize(8);
		receipt_web .setWebViewClient(new WebViewClient(){
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override //네트워크 오류 처리
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

				System.out.println("errorCode="+errorCode);
				// Only a missing file and a failed host lookup get a replacement page; any other
				// code leaves the WebView as it is and shows the toast with the code and
				// description.
				switch (errorCode) {
					case WebViewClient.ERROR_FILE_NOT_FOUND: //파일을 찾을 수 없다.
						view.loadUrl("file:///android_asset/404_error.html");
						break;
					case WebViewClient.ERROR_HOST_LOOKUP: //호스트 검색이 실패했다.
						view.loadUrl("file:///android_asset/network_error.html");
						break;
					default:
						Toast.makeText(AgreeWeb.this, "화면을 불러올수 없습니다.\n 계속 같은 오류일경우 문의주세요."+errorCode+
								  " \n 오류코드 : "
								+description, Toast.LENGTH_SHORT).show();
						break;
				}
			}
		});
		// The address is read once here, so the page shown is fixed by the extra supplied when the
		// activity was started.
		receipt_web.loadUrl(getIntent().getStringExtra("recUrl")+"");

		//액션바 만들기------------------------------------------

		LayoutInflater inflater = LayoutInflater.from(this);
		Toolbar toolbar=(Toolbar)findViewById(R.id.act_backbar);
		setSupportActionBar(toolbar);
		ImageView back_act = (ImageView) findViewById(R.id.back_act); //좌측 백버튼.

		back_act.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				finish();
			}
		});
	}
}
