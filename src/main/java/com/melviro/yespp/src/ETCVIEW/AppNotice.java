/*
 * Shows the installed app version beside the version listed in the store, and shows an update
 * button when the store has a newer one. A worker thread writes both values into shared fields,
 * then posts an empty message to a handler on the main thread. That handler fills in the text
 * views, saves the installed version to preferences and sets the button's visibility. Tapping the
 * button opens UpdateGo with the notice page address and share text as extras.
 */
package com.melviro.yespp.src.ETCVIEW;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melviro.yespp.R;
import com.melviro.yespp.common.utils.MarketVersionChecker;
import com.melviro.yespp.common.utils.Utils;

import java.lang.ref.WeakReference;

public class AppNotice extends AppCompatActivity implements View.OnClickListener {
	Button updatego_btn             = null;
	TextView current_ver,store_ver;

	String storeVersion,deviceVersion;

	private BackgroundThread mBackgroundThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_notice);

		updatego_btn = (Button)findViewById(R.id.updatego_btn);

		current_ver = (TextView)findViewById(R.id.current_ver);
		store_ver   = (TextView)findViewById(R.id.store_ver);

		// The thread only assigns storeVersion and deviceVersion and then signals the handler, so
		// all view changes wait for that message and run on the main thread.
		mBackgroundThread = new BackgroundThread();
		mBackgroundThread.start();
		updatego_btn.setOnClickListener(this);

		//액션바 만들기------------------------------------------

		LayoutInflater inflater = LayoutInflater.from(this);
		Toolbar toolbar=(Toolbar)findViewById(R.id.act_backbar);
		setSupportActionBar(toolbar);
		ImageView back_act = (ImageView) findViewById(R.id.back_act); //좌측 백버튼.
		back_act.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	//===========버전 체크=========================================================================================//
	private final DeviceVersionCheckHandler deviceVersionCheckHandler = new DeviceVersionCheckHandler(this);

	/**
	 * Holding the activity through a WeakReference lets it be collected while a message is still
	 * queued; if it is gone, the message is dropped and no view is touched.
	 */
	private	static class DeviceVersionCheckHandler extends Handler {
		private final WeakReference<AppNotice> activityWeakReference;

		public DeviceVersionCheckHandler(AppNotice activity) {
			activityWeakReference = new WeakReference<AppNotice>(activity);
		}

		public void handleMessage(Message msg) {
			AppNotice activity = activityWeakReference.get();
			if(activity != null) {
				activity.handleMessage(msg);
			}
		}
	}

	/**
	 * Runs on the main thread once per background check. If the package lookup failed,
	 * deviceVersion is still null and that null is what gets shown and stored under "currentver".
	 */
	private void handleMessage(Message msg) {
		current_ver.setText(deviceVersion);
		store_ver.setText(storeVersion);
		Utils.setAppPreferences(AppNotice.this,  "YESPP_Data", "currentver", deviceVersion);
		// When the store version could not be fetched, the button keeps the visibility it has from
		// the layout, and only the store label gets a fallback text.
		if(storeVersion !=null){
			if(MarketVersionChecker.isNewer(storeVersion, ""+deviceVersion)) {
				//새 버전이 있으면 업데이트 버튼 표시
				updatego_btn.setVisibility(View.VISIBLE);
			}else{
				updatego_btn.setVisibility(View.GONE);
			}
		}else{
			//스토어버전을 가져오지 못한 경우
			store_ver.setText("알수없음");
		}
	}

	public class BackgroundThread extends Thread {
		@Override
		public void run() {
		    // Runs on the worker thread, so no view is touched here; the results reach the screen
		    // only through the handler.
		    storeVersion = MarketVersionChecker.getMarketVersion(getPackageName());
			try {
		    	deviceVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		    } catch (PackageManager.NameNotFoundException e) {
		    	e.printStackTrace();
		    }
			// obtainMessage returns an empty message; the handler reads the shared fields, not the
			// message contents.
			deviceVersionCheckHandler.sendMessage(deviceVersionCheckHandler.obtainMessage());
		}
	};

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.updatego_btn:
			   Intent recUrl = new Intent(this, UpdateGo.class);
			   recUrl.putExtra("recUrl", "http://www.update-notice.example/pplight/"+getString(R.string.app_string)+".html");
			   recUrl.putExtra("shareMessage", "어플이 업데이트 되었음을 알려드립니다.\nhttps://play.google.com/store/apps/details?id="+getPackageName());
			   // The intro screen starts UpdateGo with the same address and share text but passes
			   // "1" here instead of "2".
			   recUrl.putExtra("cancelEvent", "2");
			   startActivity(recUrl);
			break;
		}
	}
}
