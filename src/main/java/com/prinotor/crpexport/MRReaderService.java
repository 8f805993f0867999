/*
 * Android service that owns one MRReader: onCreate builds it, registers the service as its
 * listener and calls start(), which checks the auth key and then begins recording; onDestroy calls
 * stop() so the reader thread exits. The listener callbacks only log. Bound clients receive a
 * binder whose getService() returns this instance, from which getMRReader() lets them attach their
 * own listeners. START_STICKY asks the system to recreate the service after it is killed.
 */
package com.prinotor.crpexport;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class MRReaderService extends Service implements OnReadListener
{
	private MRReader mReader = null;
	private IBinder mBinder = new MRReaderServiceBinder();
	
	public class MRReaderServiceBinder extends Binder
	{
		public MRReaderService getService()
		{
			return MRReaderService.this;
		}
	}
	
	@Override
	public IBinder onBind(Intent arg0)
	{
		return mBinder;
	}

	@Override
	public void onCreate()
	{
		Log.i("MRReaderService", "onCreate");
		
	    try 
	    { 
	        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
	    }
	    catch (Exception e) 
	    { 
	        e.printStackTrace(); 
	    }		
		
	    mReader = new MRReader(this);
	    mReader.attachOnReadListener(this);
	    mReader.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.i("MRReaderService", String.format("onStartCommand %d, %d", flags, startId));
		return Service.START_STICKY;
	}
	
	@Override
	public void onDestroy()
	{
		Log.i("MRReaderService", "onDestroy");		
		mReader.stop();
	}

	@Override
	public void onMRRead(char[] result, short len)
	{
		Log.i("MRReaderService", "onMRRead");		
	}

	@Override
	public void onMRStatusChanged(int oldStatus, int newStatus)
	{
		Log.i("MRReaderService", String.format("onMRStatusChanged(%d, %d)", oldStatus, newStatus));
	}

	@Override
	public void onMRStop()
	{
		Log.i("MRReaderService", "onMRStop");		
	}
	
	public MRReader getMRReader() {
		return mReader;
	}

}
