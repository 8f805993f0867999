/*
 * Bridges page script in a WebView to the app. Each @JavascriptInterface method reads or writes a
 * preference value, shows a confirm, alert or share dialog, starts another screen, or drives the
 * WebView. All methods share the dialog helper, preferences, host activity and WebView given to
 * the constructor, so these must be set before the page calls in. Calls arrive off the main
 * thread, so WebView work goes back through webview.post, runOnUiThread, or in pageinfo a
 * FutureTask the caller waits on. Several methods cast the activity to a specific screen type, so
 * which of them work depends on the hosting activity.
 */
package com.melviro.yespp.src.ETCVIEW;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melviro.yespp.MainActivity;
import com.melviro.yespp.R;
import com.melviro.yespp.common.Dialog.CustomDialog;
import com.melviro.yespp.common.utils.Utils;
import com.melviro.yespp.src.PAY.DEAL_DETAIL;
import com.melviro.yespp.src.PAY.DELVINPUT;
import com.melviro.yespp.src.PAY.SwipePay_1;
import com.melviro.yespp.src.PAY.dialog.SUC_DEAL;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class MyJSInterface {

	/**
	 * confirm and alert call settextNtitle and hideNo on this helper rather than on the dialog it
	 * returns, so those calls must come after onCreateDialog2.
	 */
	CustomDialog customDialog = null;
	SharedPreferences pref = null;
	Activity activity = null;
	WebView webview = null;
	/**
	 * gourl appends a go query parameter, so gourl("list") loads START_URL+"?go=list".
	 */
	String START_URL= "https://www.safedeal.example/app_yespp/new/";
	public MyJSInterface(CustomDialog custom,SharedPreferences pref,Activity activity,WebView webview) {
		this.customDialog=custom;
		this.pref=pref;
		this.activity=activity;
		this.webview=webview;
	}
	@JavascriptInterface
	public void setwebbar_title() {
	}
	@JavascriptInterface
	public String getloginID() {
		// Gives an empty string, never null, when no login id is stored.
		return pref.getString("loginId", "");
	}
	/**
	 * Not annotated, so page script cannot call it; it loads the URL in the given view itself and
	 * returns true.
	 */
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    view.loadUrl(url);
	    return true;
	}
	@JavascriptInterface
	public void vissearchbar(int num) {
	}

	/**
	 * An empty no label hides the no button, and an empty order or order2 makes that button only
	 * close the dialog; no, order and order2 must not be null because equals is called on them.
	 */
	@JavascriptInterface
	public void confirm(final String title,String message,final String yes,String no,final String order,final String order2) {

		 final Dialog dialog=customDialog.onCreateDialog2(activity);
		 customDialog.settextNtitle(title, message);
		 // The dialog layout must contain positive_button and close_button, since both are looked
		 // up by id and used without a null check.
		 final Button hideYes=(Button)dialog.findViewById(R.id.positive_button);
		 hideYes.setText(yes);
		 final Button hideNo=(Button)dialog.findViewById(R.id.close_button);
		 hideNo.setText(no);
		 if(no.equals("")){
			 customDialog.hideNo();
		 }
		 hideYes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The yes handler dismisses from a worker thread, and the post hands loadUrl back
				// to the WebView's thread.
				new Thread(new Runnable() {
					
				@Override
				public void run() {
					dialog.dismiss();
					if(!order.equals("")){
						Runnable runnable=new Runnable() {
							
							@Override
							public void run() {
								webview.loadUrl(order);
							}
						};
						webview.post(runnable);
					}
				}
				}).start();
			}
		});
		 hideNo.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				System.out.println("order2="+order2);
				if(!order2.equals("")){
					webview.post(new Runnable() { // a dialog the page opened takes its clicks on the bridge thread

						@Override
						public void run() {
							webview.loadUrl(order2);
						}
					});
				}
			}
		});
		 dialog.show();
	}
	
	/**
	 * Works like confirm, but only the yes button gets a listener here, and it dismisses directly
	 * in the click handler.
	 */
	@JavascriptInterface
	public void alert(String title,String message,String yes,String no,final String order) {
		 final Dialog dialog=customDialog.onCreateDialog2(activity);
		 customDialog.settextNtitle(title, message);
		 final Button hideYes=(Button)dialog.findViewById(R.id.positive_button);
		 hideYes.setText(yes);
		 final Button hideNo=(Button)dialog.findViewById(R.id.close_button);
		 hideNo.setText(no);
		 if(no.equals("")){
			 customDialog.hideNo();
				
		 }
		 hideYes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					dialog.dismiss();
					if(!order.equals("")){
						Runnable runnable=new Runnable() {
							
							@Override
							public void run() {
								webview.loadUrl(order);
							}
						};
						webview.post(runnable);
					}
			}
		});
		 dialog.show();
	}
	/**
	 * The hosting activity must be an AutoLogin, which receives the key and value.
	 */
	@JavascriptInterface
	public void gointent(String key,String value) {
		((AutoLogin)activity).saveAndGoMain(key, value);
	}
	/**
	 * Uses request code 9980, the same code setdelv_dialog uses, so the host's result handler
	 * cannot tell the two apart by code alone.
	 */
	@JavascriptInterface
	public void suc_buy(String deal_cd) {
		Intent SUC_DEAL=new Intent(activity, SUC_DEAL.class);
		SUC_DEAL.putExtra("dealcd", deal_cd);
		activity.startActivityForResult(SUC_DEAL, 9980);
		
	}
	@JavascriptInterface
	public void gourl(final String page) {
		activity.runOnUiThread(new Runnable() { // the page calls this on the bridge thread; WebView wants the main thread
			@Override
			public void run() {
				webview.loadUrl(START_URL+"?go="+page);
			}
		});
	}
	/**
	 * Maps 0, 1 and 2 to stored flags; any other number gives null rather than an empty string,
	 * e.g. getstate(3) returns null.
	 */
	@JavascriptInterface
	public String getstate(int num) {
		switch (num) {
		case 0:
			return pref.getString("sellerfn","");
		case 1:
			return pref.getString("servicenum","");
		case 2:
			return pref.getString("GR_NM","");
		default:
			return null;
		}
	}
	/**
	 * Resets the keys that setlogin writes: sellerfn and servicenum go back to "N", while autofn,
	 * loginfn and loginId become empty.
	 */
	@JavascriptInterface
	public void logout() {
		Utils.setAppPreferences(activity, "YESPP_Data", "sellerfn", "N");
		Utils.setAppPreferences(activity, "YESPP_Data", "servicenum", "N");
		Utils.setAppPreferences(activity, "YESPP_Data", "autofn", "");
		Utils.setAppPreferences(activity, "YESPP_Data", "loginfn", "");
		Utils.setAppPreferences(activity, "YESPP_Data", "loginId", "");

	}
	@JavascriptInterface
	public void teltel(String telnum) {

	}
	@JavascriptInterface
	public void webreload() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webview.reload();
			}
		});
	}
	/**
	 * The click handler picks the target by list position, so the three entries must stay in this
	 * order; telnum is used only by the SMS entry.
	 */
	@JavascriptInterface
	public void sharedeal(final String message,final String telnum) {

		Dialog dialog=customDialog.ListAlignDialog(activity);
		((TextView)dialog.findViewById(R.id.tvmessagedialogtitle)).setText("다른 어플로 공유");;
		ArrayList<String> arGeneral=new ArrayList<String>();
		arGeneral.add("카카오톡");
		arGeneral.add("LINE");
		arGeneral.add("메시지");
		ArrayAdapter<String>Adapter=new ArrayAdapter<String>(activity,android.R.layout.simple_list_item_1,arGeneral);
		
		ListView align_list=(ListView)dialog.findViewById(R.id.align_list);
		
		align_list.setAdapter(Adapter);
		align_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
                Intent msg = new Intent(Intent.ACTION_SEND); 
				// the third entry sends an SMS, the others share text through KakaoTalk or LINE
				if(position==2){
					msg = new Intent(Intent.ACTION_VIEW); 
					msg.putExtra("sms_body", message); 
					msg.putExtra("address", telnum);
					msg.setType("vnd.android-dir/mms-sms");
				}else{
					if(position==0){
						msg.setPackage("com.kakao.talk"); 
					}else{
						if(position==1){
							msg.setPackage("jp.naver.line.android"); 
						}
					}
					msg.addCategory(Intent.CATEGORY_DEFAULT);  
					msg.putExtra(Intent.EXTRA_TEXT, message);
					msg.setType("text/plain");
				}
                // Every branch goes through a chooser, and the list dialog closes only after the
                // chooser has been started.
                activity.startActivity(Intent.createChooser(msg, "다른 어플로  공유")); 
                dialog.dismiss();
			}
		});
		dialog.show();

	}
	/**
	 * Hides the soft keyboard only when some view has focus, because otherwise there is no window
	 * token to pass.
	 */
	@JavascriptInterface
	public void hidekeybord() {
		InputMethodManager keyboard =(InputMethodManager)activity.getSystemService(Service.INPUT_METHOD_SERVICE);
		View focused=activity.getCurrentFocus();
		if(focused!=null){
			keyboard.hideSoftInputFromWindow(focused.getWindowToken(), 0);
		}

	}
	@JavascriptInterface
	public void pagefinish() {
		activity.finish();
	}
	
	@JavascriptInterface
	public void setdelv_dialog(String dealcd) {
		System.out.println("setdelv_dialogsetdelv_dialog");
		Intent SET_DELV=new Intent(activity, DELVINPUT.class);
		SET_DELV.putExtra("dealcd", dealcd);
		activity.startActivityForResult(SET_DELV, 9980);

	}
	
	/**
	 * Pages whose name starts with myfaq_ get pageinfo "old" and all others get "new"; a screen
	 * hosting this bridge can read the value back through getpageinfo.
	 */
	@JavascriptInterface
	public void newWeb(String page) {
		String newfn="new";
		System.out.println("page="+page);
		if(page.startsWith("myfaq_")){
			newfn= "old";
		}
		Intent returnIntent = new Intent(activity, PP_Shareweb2.class);
		returnIntent.putExtra("page", page);
		returnIntent.putExtra("pageinfo", newfn);
		activity.startActivityForResult(returnIntent, 8871);

	}
	/**
	 * Applies the same pageinfo rule as newWeb, e.g. "myfaq_1" gets "old", but opens the deal
	 * detail screen under request code 1212.
	 */
	@JavascriptInterface
	public void returnReloadWeb(String page) {
		String newfn="new";
		System.out.println("page="+page);
		if(page.startsWith("myfaq_")){
			newfn= "old";
		}
		Intent returnIntent = new Intent(activity, DEAL_DETAIL.class);
		returnIntent.putExtra("page", page);
		returnIntent.putExtra("pageinfo", newfn);
		activity.startActivityForResult(returnIntent, 1212);

	}
	/**
	 * Valid only while the host is a DEAL_DETAIL, because the activity is cast to it.
	 */
	@JavascriptInterface
	public void deal_reloadfinish() {
		((DEAL_DETAIL)activity).reloadfinish();
	}
	@JavascriptInterface
	
	public void directpay(String url) {

		// open the URL in Chrome, or send the user to its store page when it is not installed
		String packageName = "com.android.chrome";
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setPackage(packageName);

		i.setData(Uri.parse(url));

		// Passing -1 as flags sets every flag bit; an empty result sends the user to a market
		// details URI for the package instead.
		List<ResolveInfo> activitiesList = activity.getPackageManager()
				.queryIntentActivities(i, -1);

		if (activitiesList.size() > 0) {
			activity.startActivity(i);
		} else {
			Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
			playStoreIntent.setData(Uri.parse("market://details?id="
					+ packageName));
			playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(playStoreIntent);
		}

	}
	@JavascriptInterface
	public void cameraact(String num) {

	}
	/**
	 * The starting intent must carry extras, since getExtras() is used without a null check; a
	 * missing pageinfo key gives null.
	 */
	@JavascriptInterface
	public String getpageinfo() {
		Intent getin=activity.getIntent();

		return  (getin.getExtras().getString("pageinfo")==null?null:getin.getExtras().getString("pageinfo"));
	}
	@JavascriptInterface
	public void webclear() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webview.clearHistory();
			}
		});
	}
	/**
	 * Clears WebView history and cache on the main thread, removes session cookies, then deletes
	 * files under dir and recurses into subdirectories, starting from the app cache directory when
	 * dir is null. Directories themselves are kept. If listFiles returns null, the length check
	 * throws and the empty catch ends the call.
	 */
	@JavascriptInterface
	public void clearApplicationCache(java.io.File dir){

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webview.clearHistory();
				webview.clearCache(true);
			}
		});
		if(dir==null){
			dir=activity.getCacheDir();
			}
			if(dir==null){
			return;
			}
		java.io.File[] children=dir.listFiles();
		try{
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeSessionCookie();
			if(children.length>0){
			for(int i=0;i<children.length;i++){
				if(children[i].isDirectory()){
					clearApplicationCache(children[i]);
				} else{
					children[i].delete();
					}
				}
			}
		}
		catch(Exception e){
			
		}
	}
	/**
	 * Returns the installed versionName, or an empty string when the package lookup fails.
	 */
	@JavascriptInterface
	public String getVersion() {

    String version = "";
    try {
        PackageInfo i = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        version = i.versionName;
    } catch(PackageManager.NameNotFoundException e) { }
    System.out.println("version="+version);
    return version;

	}
	@JavascriptInterface
	public String pageinfo() throws InterruptedException, ExecutionException {

		// toggles between the two pages by the last path segment of the current URL, read on the
		// main thread while the bridge thread waits
		String getpageinfo="nextpage.html";
		FutureTask<String> url=new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() {
				return webview.getUrl();
			}
		});
		// From the bridge thread, url.get() blocks until the main thread has run the task and read
		// the URL.
		activity.runOnUiThread(url);
		String[] result=url.get().split("/");
		System.out.println("result[]="+result[result.length-1]);
		// For example, ".../nextpage.html" gives "nextpage2.html"; any other last segment keeps
		// the initial "nextpage.html".
		switch (result[result.length-1]) {
		case "nextpage.html":
			getpageinfo="nextpage2.html";
			break;
		case "nextpage2.html":
			getpageinfo="nextpage.html";
			break;

		default:
			break;
		}
		return getpageinfo;
	}
	/**
	 * Replaces the shown fragment through MainActivity's static switchFragment2, passing the page
	 * name in the fragment's argument bundle.
	 */
	@JavascriptInterface
	public void newWeb2(String page) {
		PP_MAINWEB2 mainweb2 = new PP_MAINWEB2();
		Bundle bundle = new Bundle();
		bundle.putString("page", page);
		mainweb2.setArguments(bundle);
		MainActivity.switchFragment2(mainweb2);
	}
	@JavascriptInterface
	public String getScode() {
		return "160745";
	}
	/**
	 * Passes the deal code and amount to the swipe payment screen as string extras, unchanged.
	 */
	@JavascriptInterface
	public void goswipe(String deal_cd,String pay_amt) {

		System.out.println("goswipe="+deal_cd);
		Intent swipeintent=new Intent(activity,SwipePay_1.class);
		swipeintent.putExtra("deal_cd", deal_cd);
		swipeintent.putExtra("pay_amt", pay_amt);
		activity.startActivity(swipeintent);
		activity.runOnUiThread(new Runnable() { // 페이지는 브리지 스레드에서 부르므로 메인 스레드에서 닫는다
			@Override
			public void run() {
				activity.onBackPressed();
			}
		});
	}
	@JavascriptInterface
	public String getMenuVer() {
		return pref.getString("menu_ver", "");
	}
	@JavascriptInterface
	public String getAppVer() {
		return pref.getString("app_version", "");
	}
	/**
	 * Stores the number as a decimal string, e.g. setMenuVer(3) saves "3" under menu_ver, which
	 * getMenuVer reads; setAppVer does the same for app_version.
	 */
	@JavascriptInterface
	public void setMenuVer(int setnum) {
		Utils.setAppPreferences(activity, "YESPP_Data", "menu_ver", setnum+"");
	}
	@JavascriptInterface
	public void setAppVer(int setnum) {
		Utils.setAppPreferences(activity, "YESPP_Data", "app_version", setnum+"");
	}
	/**
	 * Turns on loginfn and autofn with the given id and resets the seller and service flags to
	 * "N"; logout clears these same keys.
	 */
	@JavascriptInterface
	public void setlogin(String loginid) {
		Utils.setAppPreferences(activity, "YESPP_Data", "autofn", "Y");
		Utils.setAppPreferences(activity, "YESPP_Data", "loginId", loginid);
		Utils.setAppPreferences(activity, "YESPP_Data", "loginfn", "Y");
		Utils.setAppPreferences(activity, "YESPP_Data", "sellerfn", "N");
		Utils.setAppPreferences(activity, "YESPP_Data", "servicenum", "N");
		
	}
	/**
	 * The host must be a MainActivity, because the activity is cast to it.
	 */
	@JavascriptInterface
	public void dealReg() {
		((MainActivity)activity).gosafedeal();
	}
	/**
	 * Values 0 and 1 set sellerfn to "Y" or "N", and 0 also sets login_after_menu; 2 and 3 do the
	 * same for servicenum; any other number changes nothing. These are the keys getstate(0) and
	 * getstate(1) read.
	 */
	@JavascriptInterface
	public void updatemenu(int num) {
		switch (num) {
		case 0:
			Utils.setAppPreferences(activity, "YESPP_Data", "sellerfn", "Y");
			Utils.setAppPreferences(activity, "YESPP_Data", "login_after_menu", "Y");
			break;
		case 1:
			Utils.setAppPreferences(activity, "YESPP_Data", "sellerfn", "N");
			
			break;
		case 2:
			Utils.setAppPreferences(activity, "YESPP_Data", "servicenum", "Y");
			break;
		case 3:
			Utils.setAppPreferences(activity, "YESPP_Data", "servicenum", "N");
			
			break;

		default:
			break;
		}

	}
}
