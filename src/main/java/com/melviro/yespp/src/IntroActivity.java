/*
 * Runs at app start: it resets two stored values, then reads the store version and the installed
 * version on a worker thread and passes the result to a main-thread handler. The handler either
 * opens LoginActivity directly or, when the store has a newer version the user has not declined
 * before, shows an update dialog that leads to UpdateGo or, on refusal, to LoginActivity. Every
 * path closes this activity once a button or the plain login path is taken.
 */
package com.melviro.yespp.src;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.view.Window;

import com.melviro.yespp.R;
import com.melviro.yespp.common.utils.MarketVersionChecker;
import com.melviro.yespp.common.utils.Utils;
import com.melviro.yespp.src.ETCVIEW.LoginActivity;
import com.melviro.yespp.src.ETCVIEW.UpdateGo;

import java.lang.ref.WeakReference;

public class IntroActivity extends AppCompatActivity {
	private ProgressDialog pDialog;
	Handler myHandler = new Handler();
	String storeVersion,deviceVersion;
	SharedPreferences pref;

	private BackgroundThread mBackgroundThread;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is added, so this call comes
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //타이틀바 숨김

		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);


		//현재 버전용 앱 설치한적 있는지
		pref     = getSharedPreferences("YESPP_Data", MODE_PRIVATE);
		// strBase64 and reqKeyVal are reset to empty strings on every launch, before the version
		// check starts.
		Utils.setAppPreferences(IntroActivity.this, "YESPP_Data", "strBase64", "");
		Utils.setAppPreferences(IntroActivity.this, "YESPP_Data", "reqKeyVal", "");

		mBackgroundThread = new BackgroundThread();
		mBackgroundThread.start();
	}

	//===========버전 체크=========================================================================================//
	private final DeviceVersionCheckHandler deviceVersionCheckHandler = new DeviceVersionCheckHandler(IntroActivity.this);

	/**
	 * The weak reference means a message arriving after the activity is collected does nothing, so
	 * no screen is opened.
	 */
	private	static class DeviceVersionCheckHandler extends Handler {
		private final WeakReference<IntroActivity> activityWeakReference;

		public DeviceVersionCheckHandler(IntroActivity introactivity) {
			activityWeakReference = new WeakReference<IntroActivity>(introactivity);
		}

		public void handleMessage(Message msg) {
			IntroActivity activity = activityWeakReference.get();
			if(activity != null) {
				activity.handleMessage(msg);
			}
		}
	}

	private void handleMessage(Message msg) {
		// The skip flag is keyed by store version: with store version 1.4.0 the key is "ver1.4.0",
		// declining stores Y there, and a later store version uses a new key, so the dialog
		// appears again. A null store version gives the key "vernull".
		if(pref.getString("ver"+ storeVersion, "").equals("Y")){
			//현재 스토어 버전 업데이트를 스킵한 경우
			Intent sartintent = new Intent(this, LoginActivity.class);
			startActivity(sartintent);
			finish();
		} else if(storeVersion != null && MarketVersionChecker.isNewer(storeVersion, ""+deviceVersion)) {
			//현재버전 업데이트 대화면
			Utils.setAppPreferences(IntroActivity.this,  "YESPP_Data", "currentver", deviceVersion);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
			new ContextThemeWrapper(IntroActivity.this,
					android.R.style.Theme_DeviceDefault_Light)
			);

			// set title
			alertDialogBuilder.setTitle("버전 업데이트");

			// set dialog message
			alertDialogBuilder
			.setMessage("새로운 버전이 있습니다. (현재버전 : v"+ deviceVersion + " )"+
					"\n보다 나은 사용을 위해 업데이트 해 주세요.").setPositiveButton("v"+ storeVersion + " 업데이트 바로가기", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							Intent recUrl = new Intent(IntroActivity.this, UpdateGo.class);

							recUrl.putExtra("recUrl", "http://www.update-notice.example/pplight/"+getString(R.string.app_string)+".html");
							recUrl.putExtra("shareMessage", "어플이 업데이트 되었음을 알려드립니다.\nhttps://play.google.com/store/apps/details?id="+getPackageName());
							// This screen passes "1"; the version notice screen passes "2" with
							// the same address and share text.
							recUrl.putExtra("cancelEvent", "1");
							startActivity(recUrl);
							finish();
						}
					}).setNegativeButton("아니오.", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					//업데이트 안하면 로그인 화면으로
					Utils.setAppPreferences(IntroActivity.this,  "YESPP_Data", "ver"+storeVersion, "Y");
					Intent sartintent = new Intent(IntroActivity.this, LoginActivity.class);
					startActivity(sartintent);
					finish();
				}
			});
			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
		}else{
			Intent sartintent = new Intent(this, LoginActivity.class);
			startActivity(sartintent);
			finish();
		}
	}

	public class BackgroundThread extends Thread {
		@Override
		public void run() {
		    storeVersion = MarketVersionChecker.getMarketVersion(getPackageName());

			try {
		    	deviceVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		    } catch (PackageManager.NameNotFoundException e) {
		    	e.printStackTrace();
		    }

			// The handler reads the shared fields, so both have to be assigned before this message
			// is sent; a failed lookup leaves deviceVersion null.
			deviceVersionCheckHandler.sendMessage(deviceVersionCheckHandler.obtainMessage());

		}
	};


	@Override
	protected void onResume() {
		super.onResume();
		pref     = getSharedPreferences("YESPP_Data", MODE_PRIVATE);
	}






}
