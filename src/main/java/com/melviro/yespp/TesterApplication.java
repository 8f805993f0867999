package com.melviro.yespp;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.prinotor.crpexport.MRReaderService;

/**
 * 앱 전체: 카드 리더 서비스를 시작하고 묶어 둔다.
 */
public class TesterApplication extends Application {

	private MRReaderService mrReaderService;

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			mrReaderService = ((MRReaderService.MRReaderServiceBinder) binder).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mrReaderService = null;
		}
	};

	/** 서비스가 묶이기 전에는 null */
	public MRReaderService getMRReaderService() {
		return mrReaderService;
	}

	public void startMRReaderService() {
		Intent intent = new Intent(this, MRReaderService.class);
		startService(intent);
		bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	public void stopMRReaderService() {
		if (mrReaderService != null) {
			unbindService(connection);
			mrReaderService = null;
		}
		stopService(new Intent(this, MRReaderService.class));
	}
}
