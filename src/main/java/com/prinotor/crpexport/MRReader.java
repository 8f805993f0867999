/*
 * Captures microphone audio on a dedicated thread and feeds each block of 16-bit mono samples to a
 * fixed chain of decoders, forwarding each decoded code, status change and stop to attached
 * listeners. MRReader is both the listener the decoders report to and the handler that fans
 * buffers out to them, so a code found by a handler flows back through onMRRead to every
 * registered OnReadListener. start() first verifies an auth key over HTTP in the background and
 * calls startRec() unless the reply carries one of three rejection markers. stop(), pause() and
 * restart() steer the running thread through volatile flags.
 */
package com.prinotor.crpexport;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class MRReader implements OnReadListener, ReaderHandler
{
	private static final String SF_APP_CUST = "exampleapp";
	private static final String SF_WEB_BASE_URL = "http://auth.example/";
	private static final String SF_GENKEY_NAME = "authkey";
	private static final String PREFS_NAME = "sfmrreader.prefs";
	/**
	 * Static, so one key set through authKey() serves every instance; it must be non-empty before
	 * start() will begin recording.
	 */
	private static String mAuthKey = "";

	public static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	public static final int RECORDER_SAMPLERATE_FULL = 44100;
	public static final int RECORDER_SAMPLERATE_HALF = 22050;
	/**
	 * Mutable and static; newRecorder reads it each time a recorder is created, so a change takes
	 * effect at the next rebuild of the recorder.
	 */
	public static int CURRENT_RECORDER_SAMPLERATE = RECORDER_SAMPLERATE_FULL;
	public static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
	
	public static final int STATUS_INIT = 0;
	public static final int STATUS_RECORDING = 1;
	public static final int CONFIG_VERSION = 3;
	
	/**
	 * Tuning values read by ReadHandler1: a sample must cross plus or minus this level to count as
	 * a high or a low, and a CALC value above 1 turns on amplitude scaling of each sample. Shared
	 * by all instances.
	 */
	public static int MIN_FSK_CHANGE_VAL = 200;
	public static int CALC_FSK_CHANGE_VAL = 1;
	/**
	 * When true, ReadHandler1 logs every measured interval and decoded character.
	 */
	public static boolean log = false;

	public static final int resCheck_Wait = 0;
	public static final int resCheck_Wait_HH = 1;
	public static final int resCheck_Wait_LL_OR_HH = 2;
	public static final int resCheck_Wait_LL = 3;
	
	/**
	 * States of ReadHandler1's decoding state machine: the start pattern advances from 0 to 7,
	 * then 8 marks the first half of a short bit while 9 and 10 mark a completed 1 or 0 bit, after
	 * which the state returns to 7.
	 */
	public static final int resStatus_StartCheck = 0;
	public static final int resStatus_StartChecked1 = 1;
	public static final int resStatus_StartChecked2 = 2;
	public static final int resStatus_StartChecked3 = 3;
	public static final int resStatus_StartChecked4 = 4;
	public static final int resStatus_StartChecked5 = 5;
	public static final int resStatus_StartChecked6 = 6;
	public static final int resStatus_StartChecked7_OK = 7;
	public static final int resStatus_Checked1Bit = 8;
	public static final int resStatus_Checked1Bit_OK = 9;
	public static final int resStatus_Checked0Bit_OK = 10;

	private Context mCtx;
	protected AudioRecord mRec;
	protected int mRecMinBufferSize;
	protected int mRecBufferSize;
	protected short[] mRecReadBuffer;
	private int mStatus = STATUS_INIT;
	/**
	 * Written by the caller's thread and read by the recorder thread, hence volatile; the thread
	 * checks them once per loop pass.
	 */
	private volatile boolean mRecRunning = false;
	private volatile boolean mRecPause = false;
	private volatile boolean mRecRestart = false;

	private ArrayList<ReaderHandler> mHandlers = null;
	private ArrayList<OnReadListener> mListeners = null;

	public MRReader(Context ctx)
	{
		mCtx = ctx;

		// Both sizes come from the full rate even when the half rate is selected. For example, if
		// the platform reports 4096 bytes, the recorder gets a 409600-byte internal buffer and
		// each read asks for up to 4096 samples.
		mRecMinBufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE_FULL, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);
		mRecBufferSize = mRecMinBufferSize * 100;
		mRecReadBuffer = new short[mRecMinBufferSize];

		mHandlers = new ArrayList<ReaderHandler>();
		// Order matters: handle() tries these first to last and stops asking once one returns
		// true.
		mHandlers.add(new ReadHandler1(this));
		mHandlers.add(new ReadHandler2(this));
		mHandlers.add(new ReadHandler4(this));
		mHandlers.add(new ReadHandler6(this, 0.7f, 1.05f, 0.9f, 1.1f, 1));

		reset();
	}

	/**
	 * Each listener runs inside its own try, so an exception in one still lets the rest be called.
	 * Before the first attach the list is null and nothing happens.
	 */
	public void onMRRead(char[] result, short len)
	{
		if (mListeners != null && mListeners.size() > 0) {
			for(OnReadListener onRead : mListeners) {
				try {
					onRead.onMRRead(result, len);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void onMRStatusChanged(int prevStatus, int newStatus)
	{
		if (mListeners != null && mListeners.size() > 0) {
			for(OnReadListener onRead : mListeners) {
				try {
					onRead.onMRStatusChanged(prevStatus, newStatus);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void onMRStop()
	{
		if (mListeners != null && mListeners.size() > 0) {
			for(OnReadListener onRead : mListeners) {
				try {
					onRead.onMRStop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Hands the same buffer to each handler in turn until one reports a complete code; every
	 * handler after that one is reset instead, dropping its partial state. Handlers before the
	 * solving one keep their state.
	 */
	public boolean handle(short[] buffer, int len)
	{
		boolean solved = false;
		if (mHandlers != null && mHandlers.size() > 0) {
			for (ReaderHandler handler : mHandlers)
			{
				if (solved)
				{
					// 이미 코드를 찾았으므로 리셋만 해줌
					handler.reset();
				} else
					solved = handler.handle(buffer, len);
			}
		}
		return solved;
	}

	public void reset()
	{
		if (mHandlers != null && mHandlers.size() > 0) {
			for (ReaderHandler handler : mHandlers)
			{
				handler.reset();
			}
		}
	}
	
	/**
	 * Duplicates are allowed, so attaching one listener twice delivers each event to it twice;
	 * detach removes one occurrence per call.
	 */
	public void attachOnReadListener(OnReadListener onRead) {
		if (mListeners == null) 
			mListeners = new ArrayList<OnReadListener>(); 
		
		mListeners.add(onRead);
	}
	
	public void detachOnReadListener(OnReadListener onRead) {
		if (mListeners != null) mListeners.remove(onRead);
	}

	// pause audio play
	private void audioSet()
	{
		AudioManager manager = (AudioManager) mCtx.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		if (manager.isMusicActive())
		{
			long eventTime = SystemClock.uptimeMillis();
			Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
			KeyEvent downEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
			downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
			mCtx.getApplicationContext().sendOrderedBroadcast(downIntent, null);

			Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
			KeyEvent upEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
			upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
			mCtx.getApplicationContext().sendOrderedBroadcast(upIntent, null);
		}
	}

	/**
	 * Returns null when the AudioRecord constructor throws, which the read loop treats as no
	 * recorder yet.
	 */
	private AudioRecord newRecorder()
	{
		AudioRecord recorder = null;
		try
		{
			recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, CURRENT_RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING, mRecBufferSize);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return recorder;
	}

	/**
	 * stop() can throw when the recorder never reached the recording state; the error is logged
	 * and release() still runs.
	 */
	private void releaseRecorder(AudioRecord recorder)
	{
		if (recorder != null)
		{
			try
			{
				recorder.stop();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			recorder.release();
		}
	}

	private void sleep(long msec)
	{
		try
		{
			Thread.sleep(msec);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Listeners hear only real transitions; repeated calls with the same status, as the read loop
	 * makes on every buffer, fire nothing.
	 */
	protected void updateStatus(int newStatus)
	{
		if (newStatus != mStatus)
		{
			int oldStatus = mStatus;
			mStatus = newStatus;
			onMRStatusChanged(oldStatus, newStatus);			
		}
	}

	// start for listen
	public boolean startRec()
	{
		// Returns true only when the first recorder is actually recording and the worker thread
		// has started; from then on the thread owns mRec.
		boolean ret = false;

		// new recorder
		AudioRecord rec_tmp = newRecorder();
		
		if (rec_tmp != null)
		{
			// start recording
			try
			{
				rec_tmp.startRecording();
			} catch (Exception e)
			{
				releaseRecorder(rec_tmp);
				return ret;
			}

			// If the recorder exists but did not reach the recording state, false is returned and
			// no thread starts.
			if (rec_tmp.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
			{
				updateStatus(STATUS_RECORDING);

				mRec = rec_tmp;
				mRecRunning = true;

				Thread t = new Thread(new Runnable()
				{
					public void run()
					{
						int res;
						boolean reinit = false;

						// Clears every handler so decoding begins from a clean state.
						reset();
						
						while (mRecRunning)
						{
							// Rebuild path, taken after restart(), after a failed or empty read,
							// or when no recorder exists.
							if (mRecRestart || reinit || mRec == null)
							{
								updateStatus(STATUS_INIT);
								
								sleep(100);

								if (mRec != null)
								{
									releaseRecorder(mRec);
								}
								
								sleep(50);
								
								// The recorder created here is released straight away; only the
								// one created after the next pause is kept in mRec.
								mRec = newRecorder();
								if (mRec != null)
								{
									releaseRecorder(mRec);
								}
								
								sleep(50);
								
								mRec = newRecorder();

								mRecRestart = false;
								reinit = false;
								
								Log.i("MRReader", "Restarted");
								
								// With no recorder the loop waits one second and tries again, so
								// it keeps retrying until stop() is called.
								if (mRec == null) {
									sleep(1 * 1000);
									continue;
								} else {
									// 초기화 다시 하고 다음 루프에서 녹음 진행
									reset();
									continue;
								}
							}

							try
							{
								// 레코딩이 떨어진 경우 다시 시작
								if (mRec.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING)
								{
									mRec.startRecording();
								}

								// 레코딩 버퍼 읽어옴
								res = mRec.read(mRecReadBuffer, 0, mRecReadBuffer.length);

								// Status is set on every successful read, which after a rebuild is
								// what moves listeners from INIT back to RECORDING.
								if (res > 0) {
									updateStatus(STATUS_RECORDING);
									
									// While paused, audio is still read so the recorder keeps
									// running, but the samples are discarded.
									if (!mRecPause)
										handle(mRecReadBuffer, res); // 실제 데이터 처리. 코드를 만들어내면 true를 리턴함
								} else {
									if (res <= 0) // 읽기 에러 또는 0이하 값이 읽혀지면
										reinit = true;
								}
							} catch (Exception e)
							{
								e.printStackTrace();
								reinit = true; // 에러가 나면 재 시작
							}
						}

						// Reached after stop(); listeners hear onMRStop before the recorder is
						// released, still on this thread.
						onMRStop();
						releaseRecorder(mRec);
					}
				}, "MRReader Thread");
				
				t.setPriority(Thread.MAX_PRIORITY);
				t.start();

				ret = true;
			}
		}

		return ret;
	}

	/**
	 * Reads mRec, which the worker replaces during a rebuild, so this can report false while
	 * recording is being restarted.
	 */
	public boolean isRecording()
	{
		return mRec != null && mRec.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
	}

	// 인식 중단
	public void stop()
	{
		// Returns at once; the thread exits after its current read returns, and it is the thread,
		// not this call, that releases the recorder.
		mRecRunning = false; // 더이상 스레드도 running 않도록
	}
	
	public void pause()
	{
		mRecPause = true;
	}

	public void resume()
	{
		mRecPause = false;
	}

	public void restart()
	{
		// Clearing pause as well means a paused reader decodes again after the rebuild.
		mRecRestart = true;
		mRecPause = false;
	}

	// ===================================================================
	// phoneauth stuff
	// ===================================================================

	public static void authKey(String val) {
		mAuthKey = val;
	}

	public void start()
	{
		// Runs the key check on an AsyncTask worker; on success startRec() is called from that
		// worker and its result is not reported anywhere.
		StartRequestTask startTask = new StartRequestTask();
		startTask.execute();
	}

	private class StartRequestTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... arg0)
		{
			if (mAuthKey.length() <= 0) {
				// publishProgress messages are logged and shown as a long toast by
				// onProgressUpdate on the main thread.
				publishProgress("인증 설정 후 사용하세요.");
				return null;
			}
						
		    String url = getAuthVerifyUrl();
			if (url != null && url.length() > 0)
			{
				String ret = httpRequestSync(url);
				try
				{
					// Only the three marker strings stop the start. An empty reply, which
					// httpRequestSync returns on any failure or non-200 status, matches none of
					// them, so recording still begins.
					if (ret != null && ret.length() > 0)
					{
						if (ret.contains("[Q[W[0]Q]W]"))
						{
							publishProgress("인증키를 확인할 수 없습니다. 개통 대리점에 확인해주세요.");
							return null;
						} else if (ret.contains("[Q[W[-1]Q]W]"))
						{
							publishProgress("사용이 정지된 인증키입니다. 개통 대리점에 확인해주세요.");
							return null;
						} else if (ret.contains("[Q[W[-2]Q]W]"))
						{
							publishProgress("인증 키를 다른 단말기에서 새로 등록하여 사용 할 수 없습니다. 개통 대리점에 확인해주세요.");
							return null;
						}
					}
				} catch (Exception e)
				{
				}
				
				// success
				startRec();
			}
			else 
			{
				// failure
				publishProgress("인증을 확인 할 수 없습니다.");
			}			
			
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Object... progress) {
			// Each publishProgress call here passes exactly one String, read as the message.
			String err = (String) progress[0];
			Log.e("MRReader", err);
			
			Toast.makeText(mCtx, err, Toast.LENGTH_LONG).show();
		}
	}	

	private String getAuthVerifyUrl()
	{

		// The terminal number stays empty, so the termTel field is always sent blank.
		String phoneNumber = "";
		String genKey = "";
		String authKey = mAuthKey;

		try
		{
			SharedPreferences settings = mCtx.getSharedPreferences(PREFS_NAME, 0);
			genKey = settings.getString(SF_GENKEY_NAME, "");

			// The first call on a device generates the key: a random UUID with hyphens removed and
			// upper-cased, 32 hexadecimal characters, committed so every later request sends the
			// same value. An exception here is only logged and the URL is built with whatever
			// genKey holds.
			if (genKey.length() == 0)
			{
				genKey = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(SF_GENKEY_NAME, genKey);

				// Commit the edits!
				editor.commit();
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}

		String url = String.format("%sauth.php?ty=android&app=%s&ac=verify&termTel=%s&genKey=%s&authKey=%s", SF_WEB_BASE_URL, SF_APP_CUST, phoneNumber, genKey, authKey);

		return url;
	}

	// sync request
	private String httpRequestSync(String url)
	{

		// Performs a blocking GET and returns the body, or an empty string on any failure, so
		// callers never see null.
		HttpGet httpget = new HttpGet(url);

		HttpClient httpclient = new DefaultHttpClient();

		// Three-second connect and read timeouts are set on both the request and the client
		// parameters, with stale-connection checks turned off.
		HttpConnectionParams.setConnectionTimeout(httpget.getParams(), 3000); // Timeout
																			  // Limit
		HttpConnectionParams.setSoTimeout(httpget.getParams(), 3000); // Timeout
																	  // Limit
		HttpConnectionParams.setStaleCheckingEnabled(httpget.getParams(), false);

		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 3000); // Timeout
																				 // Limit
		HttpConnectionParams.setSoTimeout(httpclient.getParams(), 3000); // Timeout
																		 // Limit
		HttpConnectionParams.setStaleCheckingEnabled(httpclient.getParams(), false);

		String responseString = null;

		try
		{
			HttpResponse response = httpclient.execute(httpget);
			StatusLine statusLine = response.getStatusLine();
			// Any status other than 200 closes the body and throws; the catch below turns that
			// into the same empty result as a network error.
			if (statusLine.getStatusCode() == HttpStatus.SC_OK)
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				out.close();
				// Decodes the body with the platform default charset.
				responseString = out.toString();
			} else
			{
				// Closes the connection.
				response.getEntity().getContent().close();
				throw new IOException(statusLine.getReasonPhrase());
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		if (responseString == null)
		{
			responseString = "";
		}

		return responseString;
	}	
}
