/*
 * Logs in automatically by loading the server's pp_push page for the login ID saved in
 * preferences, inside a full-screen WebView with JavaScript on and a JavaScript object named
 * "main". If the page fails to load, the WebView is blanked and a dialog that cannot be dismissed
 * offers three choices: retry from the intro screen, log in again with auto-login switched off, or
 * quit the app. saveAndGoMain stores one preference and replaces this screen with the main screen.
 */
package com.melviro.yespp.src.ETCVIEW;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.melviro.yespp.MainActivity;
import com.melviro.yespp.R;
import com.melviro.yespp.common.Dialog.CustomDialog;
import com.melviro.yespp.common.utils.MyWebViewClient;
import com.melviro.yespp.common.utils.Utils;

/*
 * 자동로그인
 * --저장된 로그인 아이디로 pp_push 페이지를 불러옴
 * --오류 시 다시시도 / 재로그인 / 어플종료 선택
 * --MainActivity 새 창 띄우기.
 */
public class AutoLogin extends AppCompatActivity {
	WebView receipt_web   = null;
	SharedPreferences pref = null;

	CustomDialog customDialog;
	MyJSInterface myJSInterface;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yes_full);
		customDialog = new CustomDialog(this);
		receipt_web  = (WebView)findViewById(R.id.receipt_web);
		receipt_web.setWebViewClient(new MyWebClient());

		receipt_web.getSettings().setUseWideViewPort(true);
 		receipt_web.getSettings().setLoadWithOverviewMode(true);
 		receipt_web.getSettings().setUseWideViewPort(true);
		receipt_web.getSettings().setJavaScriptEnabled(true);
		LinearLayout container = (LinearLayout) findViewById(R.id.wechatwebview);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		receipt_web.setWebChromeClient(new MyWebViewClient(this, receipt_web, container, layoutParams));
		pref          = getSharedPreferences("YESPP_Data", MODE_PRIVATE);
		myJSInterface = new MyJSInterface(customDialog, pref, this, receipt_web);
		// Page script reaches this object as "main"; it is added before loadUrl because an
		// interface takes effect on the next page load.
		receipt_web.addJavascriptInterface(myJSInterface,"main");

		// A WebView keeps only the last client set, so this anonymous client replaces MyWebClient
		// and receives every page event from here on.
		receipt_web .setWebViewClient(new WebViewClient(){
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

				// Fourteen network, protocol and authentication codes share the first dialog;
				// ERROR_BAD_URL gets the same three buttons with its own message, and any other
				// code only runs the default handling.
				switch (errorCode) {
				case WebViewClient.ERROR_TOO_MANY_REQUESTS://요청이 너무 많다.
				case WebViewClient.ERROR_FILE_NOT_FOUND://파일을 찾을 수 없다.
				case WebViewClient.ERROR_FILE://일반 파일 에러이다.
				case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE://보안 인증(SSL 핸드셰이크)에 실패했다.
				case WebViewClient.ERROR_UNSUPPORTED_SCHEME://지원하지 않는 방식의 링크를 접속시도했다.
				case WebViewClient.ERROR_REDIRECT_LOOP: //너무 많은 리디렉션 오류가 발생했다.
				case WebViewClient.ERROR_TIMEOUT: //연결 시도 시간이 초과되었다.
				case WebViewClient.ERROR_IO: //서버와 통신 오류가 발생했다.
				case WebViewClient.ERROR_CONNECT: //네트워크 상태가 원활하지 못해 연결에 실패했다.
				case WebViewClient.ERROR_PROXY_AUTHENTICATION: //프록시 서버 인증 중 오류가 발생했다.
				case WebViewClient.ERROR_AUTHENTICATION: //인증에 실패했다.
				case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME: //지원하지 않는 방식의 인증방법이다.
				case WebViewClient.ERROR_HOST_LOOKUP: //호스트 검색이 실패했다.
				case WebViewClient.ERROR_UNKNOWN: //알 수 없는 에러가 발생했다.
							// Loading about:blank clears the WebView's built-in error page before
							// the dialog appears over it.
							view.loadUrl("about:blank");
							AlertDialog.Builder builder = new AlertDialog.Builder(AutoLogin.this);
							builder.setPositiveButton("다시시도", new DialogInterface.OnClickListener()	{
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Retrying restarts at IntroActivity, which repeats the
									// version check before moving on, instead of reloading only
									// this page.
									Intent sartintent = new Intent(AutoLogin.this, IntroActivity.class);
									startActivity(sartintent);
									finish();
								}
							});
							builder.setNegativeButton("재로그인(자동로그인 해제)", new DialogInterface.OnClickListener()		{
								@Override
								public void onClick(DialogInterface dialog, int which) {
									//자동로그인 해제
									Utils.setAppPreferences(AutoLogin.this, "YESPP_Data", "loginfn", "N");
									// loginfn and autofn are set to N and loginId is emptied
									// before LoginActivity opens, so the saved ID is no longer
									// available.
									Utils.setAppPreferences(AutoLogin.this, "YESPP_Data", "autofn", "N");
									Utils.setAppPreferences(AutoLogin.this, "YESPP_Data", "loginId", "");
									Intent sartintent = new Intent(AutoLogin.this, LoginActivity.class);
									startActivity(sartintent);
									finish();
								}
							});
							builder.setNeutralButton("어플종료", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									//어플 종료
									ActivityCompat.finishAffinity(AutoLogin.this);
									// Quitting first finishes every activity in this task, then
									// ends the process with status 0.
									System.runFinalizersOnExit(true);
									System.exit(0);
								}
							});
							builder.setMessage("네트워크 상태가 원활하지 못해 자동로그인 실패했습니다." +
									"로그인을 다시 시도해주시기 바랍니다.");
							// Not cancelable, so the back key cannot close the dialog and one of
							// the three buttons has to be chosen.
							builder.setCancelable(false);
							builder.show();
							break;
				case WebViewClient.ERROR_BAD_URL://잘못된 URL을 사용했다.
						//URL을 잘못 불러옴
							view.loadUrl("about:blank");
							AlertDialog.Builder builder2 = new AlertDialog.Builder(AutoLogin.this);
							builder2.setPositiveButton("다시시도", new DialogInterface.OnClickListener()	{
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent sartintent = new Intent(AutoLogin.this, IntroActivity.class);
									startActivity(sartintent);
									finish();
								}
							});
							builder2.setNegativeButton("재로그인(자동로그인 해제)", new DialogInterface.OnClickListener()		{
								@Override
								public void onClick(DialogInterface dialog, int which) {
									//자동로그인 해제
									Utils.setAppPreferences(AutoLogin.this, "YESPP_Data", "loginfn", "N");
									Utils.setAppPreferences(AutoLogin.this, "YESPP_Data", "autofn", "N");
									Utils.setAppPreferences(AutoLogin.this, "YESPP_Data", "loginId", "");
									Intent sartintent = new Intent(AutoLogin.this, LoginActivity.class);
									startActivity(sartintent);
									finish();
								}
							});
							builder2.setNeutralButton("어플종료", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									//어플 종료
									ActivityCompat.finishAffinity(AutoLogin.this);
									System.runFinalizersOnExit(true);
									System.exit(0);
								}
							});
							// The buttons repeat the first dialog's actions; only this message
							// differs.
							builder2.setMessage("잘못된 주소입니다.");
							builder2.setCancelable(false);
							builder2.show();
							break;
				}
			}
		});
		// The ID comes from the "loginId" preference; when none is stored it defaults to an empty
		// string and the query ends with "US_ID=" and no value.
		receipt_web.loadUrl(getString(R.string.pp_url)+"/pp_push?up=1&US_ID="+pref.getString("loginId",""));
	}
	/**
	 * Saves one key/value pair in the YESPP_Data preferences, then opens MainActivity with the
	 * extra page=main and finishes this activity, so back does not return to the auto-login
	 * screen.
	 */
	public void saveAndGoMain(String key,String value){
		Utils.setAppPreferences(AutoLogin.this, "YESPP_Data", key, value);
		Intent sartintent = new Intent(AutoLogin.this, MainActivity.class);
		sartintent.putExtra("page", "main");
		startActivity(sartintent);
		finish();
	}

}
