/*
 * Shows a dialog-sized activity that asks a remote gateway to text a verification code and then
 * confirms the code the user types. onCreate stamps a minute-resolution timestamp, sizes the
 * window and calls sms_send right away. Each request is posted on a main-thread Handler two
 * seconds later behind a progress dialog, with StrictMode relaxed to allow network access. After a
 * successful send, a CountDownTimer restarts itself round by round to show a countdown. The
 * confirm button posts a second request; on success it returns RESULT_OK and the request key, so
 * both requests must build that key the same way.
 */
package com.melviro.yespp.common.Dialog;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melviro.yespp.MainActivity;
import com.melviro.yespp.R;
import com.melviro.yespp.common.Function.OnSingleClickListener;
import com.melviro.yespp.common.Function.Yes;
import com.melviro.yespp.common.Function.http.RestClient;
import com.melviro.yespp.common.Function.http.SessionControl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class smsauth extends Activity implements View.OnClickListener{

	private static final int VIEW = R.layout.dialog_sms;

	Button cancel;
	CustomDialog customDialog;
	private int mnMilliSecond = 1000; //카운트 다운의 1초 값
	/**
	 * Length in seconds of one countdown round: the timer runs mnExitDelay * mnMilliSecond, 61 *
	 * 1000 = 61000 ms, and the resend path sets it back to 61.
	 */
	private int mnExitDelay = 61; //카운트 다운의 전체 시간 60초
	/**
	 * Rounds left after the current one, also shown as the minute digit; it starts at 9, drops by
	 * one in each onFinish, and the resend button reads 9 with oksmsfn as still being in the first
	 * round.
	 */
	private int finalval = 9;
	Button smsreplaybtn=null;

	private CountDownTimer timer; //카운트 다운형식의 함수 생성
	TextView sms_timer;
	TextView sms_message;

	HttpClient httpClient_req=null;
	RestClient req1_client=null;
	HttpClient httpClient_req2=null;
	RestClient req2_client=null;

	private Handler handler;
	private TransparentProgressDialog progressDialog; 
	private Runnable sendRunnable;

	private Handler handler2;
	private TransparentProgressDialog progressDialog2; 
	private Runnable confirmRunnable;

	String reqpayurl="https://sms-gateway.example/ExtLink/reqSmsKey.asp";
	String reqpayurl2="https://sms-gateway.example/ExtLink/reqSmsConfirm.asp";
	
	List<NameValuePair> arr = null;

	String mPhoneNumber = null;
	/**
	 * Set true when the gateway accepts a send; confirm and resend cancel timer only when it is
	 * set, since timer is created only after a successful send.
	 */
	boolean oksmsfn = false;

	/**
	 * Set once in onCreate and not changed afterwards, so a resend and the later confirm build the
	 * same request key even after the clock moves to another minute.
	 */
	String formatDate = "";
	EditText auth_num_etxt = null;
	/**
	 * Seconds counter for the current round; AuthCodeTimmer sets it to 61 and each tick subtracts
	 * one before display, so the first tick shows 60.
	 */
	private int value; //남은 초 값



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_sms);
		
		long now = System.currentTimeMillis();//System.currentTimeMillis() 현재시간을 알수있다
		Date date = new Date(now); //String형태로 현재 시간을 받기 위해 date포멧 적용을 해준다
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMddHHmm");//String문자열로 치환할 형식을 지정
		formatDate = sdfNow.format(date);
		customDialog = new CustomDialog(this);

		sms_timer = (TextView)findViewById(R.id.sms_timer);
		sms_message = (TextView)findViewById(R.id.sms_message);
		smsreplaybtn = (Button)findViewById(R.id.sms_replaybtn);
		cancel = (Button)findViewById(R.id.cancel);
		auth_num_etxt = (EditText)findViewById(R.id.auth_num_etxt);

		requestPermission();
		
		//취소버튼
		cancel.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				finish();
			}
		});
		//시간초과 재요청
		smsreplaybtn.setOnClickListener(new OnSingleClickListener() {
			public void onSingleClick(View v) {
				// Ignores taps while the send's progress dialog is up, during the two-second wait
				// before the request runs; progressDialog is created by the sms_send call in
				// onCreate, so it exists before any tap.
				if(!progressDialog.isShowing()){
					// During the first countdown round after a successful send the user is only
					// told to wait; no new request goes out.
					if(finalval == 9 && oksmsfn){
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(smsauth.this, android.R.style.Theme_DeviceDefault_Light));
						alertDialogBuilder.setTitle("인증문자 요청");
						// AlertDialog 셋팅
						alertDialogBuilder
						.setMessage("문자가  1분이내로 전송됩니다.1분후에 다시 요청바랍니다.")
						.setPositiveButton("확인",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {}
						});
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.setCanceledOnTouchOutside(false);
						alertDialog.show();
						
					}else{
						// Later, a successful send's countdown is reset to nine rounds of 61
						// seconds and cancelled before the fresh send; after a failed send oksmsfn
						// is false and this state is left as is.
						if(oksmsfn){
							finalval = 9;
							mnExitDelay = 61;
							oksmsfn = false;
							sms_message.setText("");
							timer.cancel(); //다시 값이 초기화 된다.
						}
						sms_send();
					}
				}else{
					System.out.println("아직도 다이얼로그 중이지롱");
				}

			}
		});

		findViewById(R.id.oksmsbtn).setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				// Each tap creates a new Handler, progress dialog and runnable; the handler is
				// made on the main thread, so the confirm request runs on the UI thread after two
				// seconds.
				handler2 = new Handler();
				progressDialog2 = new TransparentProgressDialog(smsauth.this, R.drawable.loding_spinner);
				confirmRunnable = new Runnable() {
					@Override
					public void run() {
						// Newer releases block network calls on the main thread through
						// StrictMode, so the thread policy is relaxed before the request.
						if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
							StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
							StrictMode.setThreadPolicy(policy);
						}
						httpClient_req2=null;
						req2_client=null;
						try {
							httpClient_req2 = SessionControl.getHttpclient();
							HttpPost httpPost = new HttpPost(reqpayurl2);

							req2_client = new RestClient(reqpayurl2);
							req2_client.setHttpClient((DefaultHttpClient) httpClient_req2);
							arr = new ArrayList<NameValuePair>(20);
							
							String reqkeyval="";
							// Must match the key sent in sms_send: shopCode, the onCreate
							// timestamp and the last four digits of the device number
							// ("01012345678" gives "5678"), or the customer's phoneNo extra when
							// the number has five characters or fewer.
							if(mPhoneNumber.length()>5){
								 reqkeyval = getIntent().getStringExtra("shopCode") + "_" + formatDate + "_" + mPhoneNumber.substring(mPhoneNumber.length()-4, mPhoneNumber.length());	
							}else{
								reqkeyval = getIntent().getStringExtra("shopCode") + "_" + formatDate + "_" + getIntent().getStringExtra("phoneNo");
							}
							arr = Yes.addarr(arr, "reqKeyVal", reqkeyval);
							arr = Yes.addarr(arr, "retrunConfirmKey", auth_num_etxt.getText().toString());
							arr = Yes.addarr(arr, "shopCode", getIntent().getStringExtra("shopCode")+"");
							
							// Logs every parameter except the code the user typed.
							for(int i=0;i<arr.size();i++){
								//인증번호는 로그에 남기지 않는다
								if(arr.get(i).getName().equals("retrunConfirmKey")){
									continue;
								}
								System.out.println("parameter="+arr.get(i).getName()+"-"+arr.get(i).getValue());
							}
							
							// Form fields are encoded as EUC-KR, as in the send request.
							httpPost.setEntity(new UrlEncodedFormEntity(arr,"EUC-KR"));
							StringBuilder returnbuilder = Yes.getbuilder(httpPost,httpClient_req2);
							System.out.println("returnbuilder.toString()="+returnbuilder.toString());
							JSONObject jobj = new JSONObject(returnbuilder.toString());
							// The gateway marks success with an empty returnMsg; any other text is
							// the failure reason, shown in red.
							if(jobj.getString("returnMsg").equals("")){//성공 메시지
								if(progressDialog2.isShowing())progressDialog2.dismiss();
								if(oksmsfn) {
									timer.cancel();
								}
								// On success the caller gets RESULT_OK with the request key under
								// "reqKeyVal", and the activity closes.
								Intent maingo = new Intent(smsauth.this, MainActivity.class);
								maingo.putExtra("reqKeyVal", reqkeyval);
								setResult(RESULT_OK, maingo);
								finish();
							}else{
								sms_timer.setText("인증문자 확인실패");
								sms_message.setText("인증 문자 실패:" + jobj.getString("returnMsg").toString());
								sms_message.setTextColor(Color.RED);
								if(progressDialog2.isShowing())progressDialog2.dismiss();
							}
							
						}catch(Exception ex){
							// Network, parse or missing-field errors, including a JSON reply
							// without returnMsg, all land here and are reported as a network
							// problem.
							ex.printStackTrace();
							sms_timer.setText("인증문자 확인실패");
							sms_message.setText("인증 문자 실패:httpClient Error 입니다.네트워크를 확인하여주십시오.");
							sms_message.setTextColor(Color.RED);
							if(progressDialog2.isShowing())progressDialog2.dismiss();
						}finally {
							httpClient_req2.getConnectionManager().closeExpiredConnections();
						}
					}
				};
				progressDialog2.show();
				handler2.postDelayed(confirmRunnable,2000);
			}
		});

		//다이얼 로그 디자인
		WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();

		// The window is sized to 90% of the display width and 60% of its height.
		int dispw = (int) (disp.getWidth()*0.9);
		int disph = (int)(disp.getHeight()*0.6);

		this.getWindow().getAttributes().width= dispw;
		this.getWindow().getAttributes().height=disph;

		setContent();

		// The permission prompt answers asynchronously, so this first send usually runs before any
		// grant and then carries an empty requester number.
		sms_send();
	}



	/**
	 * Sets the pending message, works out the device's own number, then posts the send request two
	 * seconds later on the main thread behind a progress dialog; called from onCreate and from the
	 * resend button.
	 */
	private void sms_send(){
		sms_message.setText(getIntent().getStringExtra("phoneNo")+"로 인증문자 전송 요청중...");
		TelephonyManager tMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// 폰번호 권한이 아직 없으면(권한 요청은 비동기) 폰번호 없이 요청한다
		mPhoneNumber = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED ? tMgr.getLine1Number() : null;
		if(mPhoneNumber == null){
			mPhoneNumber = "";
		}
		if(mPhoneNumber.startsWith("+")){
			mPhoneNumber=mPhoneNumber.replace("+82", "0");
		}

		System.out.println("mPhoneNumber.substring(0)="+mPhoneNumber.substring(0));
		if(mPhoneNumber.length()>=4){
			System.out.println("mPhoneNumber.substring(-4)="+mPhoneNumber.substring(mPhoneNumber.length()-4, mPhoneNumber.length()));
		}
		handler = new Handler();
		progressDialog = new TransparentProgressDialog(this, R.drawable.loding_spinner);
		sendRunnable = new Runnable() {

			@Override
			public void run() {
				if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
					System.out.println("returnbuilder 요청함1");
					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
					StrictMode.setThreadPolicy(policy);
					System.out.println("returnbuilder 요청함01");
				}
				httpClient_req=null;
				req1_client=null;
				try {
					httpClient_req = SessionControl.getHttpclient();
					HttpPost httpPost = new HttpPost(reqpayurl);
					System.out.println("returnbuilder 요청함2");
					req1_client = new RestClient(reqpayurl);
					req1_client.setHttpClient((DefaultHttpClient) httpClient_req);
					arr = new ArrayList<NameValuePair>(20);
					System.out.println("returnbuilder 요청함");
					// Same key rule as the confirm request: last four digits of the device number
					// when it is longer than five characters, otherwise the customer's phoneNo
					// extra.
					if(mPhoneNumber.length()>5){
						arr = Yes.addarr(arr, "reqKeyVal", getIntent().getStringExtra("shopCode") + "_" + formatDate + "_" +mPhoneNumber.substring(mPhoneNumber.length()-4, mPhoneNumber.length()));	
					}else{
						arr = Yes.addarr(arr, "reqKeyVal", getIntent().getStringExtra("shopCode") + "_" + formatDate + "_" +getIntent().getStringExtra("phoneNo"));	
					}
					// phoneNo is the customer's number from the intent, sent with a trailing
					// space; reqphoneNo is the device number, possibly empty.
					arr = Yes.addarr(arr, "phoneNo", getIntent().getStringExtra("phoneNo") + " "); //고객님폰번호
					arr = Yes.addarr(arr, "reqphoneNo", mPhoneNumber + ""); //요청자 폰번호
					arr = Yes.addarr(arr, "shopCode", getIntent().getStringExtra("shopCode")+""); //상점 코드

					for(int i=0;i<arr.size();i++){
						System.out.println("parameter="+arr.get(i).getName()+"-"+arr.get(i).getValue());
					}

					httpPost.setEntity(new UrlEncodedFormEntity(arr,"EUC-KR"));
					StringBuilder returnbuilder = Yes.getbuilder(httpPost,httpClient_req);
					System.out.println("returnbuilder.toString()="+returnbuilder.toString());
					JSONObject jobj = new JSONObject(returnbuilder.toString());
					// On success AuthCodeTimmer starts the countdown and dismisses the progress
					// dialog itself, so it is not dismissed here.
					if(jobj.getString("returnMsg").equals("")){
						sms_timer.setText("문자 전송완료");
						sms_message.setText(getResources().getString(R.string.dialog_smstxt));
						sms_message.setTextColor(Color.BLACK);
						oksmsfn=true;
						AuthCodeTimmer();
					}else{
						sms_timer.setText("인증문자 전송실패");
						sms_message.setText("문자 전송실패:" + jobj.getString("returnMsg").toString());
						oksmsfn=false;
						sms_message.setTextColor(Color.RED);
						if(progressDialog.isShowing())progressDialog.dismiss();
					}
				}catch(Exception ex){
					ex.printStackTrace();
					sms_timer.setText("인증문자 전송실패");
					if(progressDialog.isShowing())progressDialog.dismiss();
				}finally {
					httpClient_req.getConnectionManager().closeExpiredConnections();
				}
			}
		};
		progressDialog.show();
		handler.postDelayed(sendRunnable,2000);
	}


	private void setContent(){

	}

	/**
	 * Runs one round of mnExitDelay seconds and starts the next when it ends, until finalval drops
	 * below zero; from 9 that gives ten rounds. The display shows finalval as minutes and value as
	 * seconds, e.g. "9분 05 초" when value is 5.
	 */
	public void AuthCodeTimmer() {
		if(progressDialog.isShowing())progressDialog.dismiss();

		value = 61;

		int MILLISINFUTURE =mnExitDelay * mnMilliSecond;
		int COUNT_DOWN_INTERVAL = 1000;  //콜백 메소드 호출 간격 

		timer = new CountDownTimer(MILLISINFUTURE, COUNT_DOWN_INTERVAL) { //1초마다 호출됨.
			@Override
			public void onFinish() {
				// After the first round finalval goes from 9 to 8 and a new round starts; when a
				// round ends with finalval 0 it becomes -1 and "시간초과" is shown instead.
				finalval = finalval - 1;
				if(finalval > -1){
					AuthCodeTimmer();
				}else{
					sms_timer.setText("시간초과");
				}
				//CountDown 타이머 완료(종료) 시 화면에 TIME OUT 표시한다.
			}

			@Override
			public void onTick(long millisUntilFinished) {
				value -= 1;  //60초에서 1씩 감소 
				Log.d("MyAutoExit", Integer.toString(value));
				
				// A round's first tick shows a whole minute; in the last round (finalval 0) it
				// shows 1 minute rather than zero.
				if(value == 60){
					sms_timer.setText(finalval + "분 00초");	
					if(finalval==0){
						sms_timer.setText( (finalval + 1) + "분 00초");		
					}
					
				}else{
					// Seconds below ten get a leading zero.
					if(value<10){
						sms_timer.setText( finalval + "분" + " 0" + Integer.toString(value) + " 초");
					}else{
						sms_timer.setText( finalval + "분" + " " + Integer.toString(value) + " 초");
					}	
				}
			}
		}; timer.start();   //타이머 시작
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){

		}
	}

	/**
	 * On Android 6.0 and later the phone-state permission is requested at runtime with request
	 * code 123; older releases grant it at install.
	 */
	private void requestPermission(){
		//안드로이드 6.0 이상은 퍼미션에 대한 물어보는 창을 그떄그떄 보여줘야 한다.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			//폰번호에 대해 권한을 획득하였는지 검사한다.
			if ( checkSelfPermission( Manifest.permission.READ_PHONE_STATE ) != PackageManager.PERMISSION_GRANTED ) {
				ActivityCompat.requestPermissions( this, new String[]{ Manifest.permission.READ_PHONE_STATE }, 123);

			} else {
				// 여기에 권한을 획득하었을때, 수행할 것들을 준다
				onPermissionGranted();

			}
		} else {
			//마시멜로 전  버전땐 그냥 수행
			onPermissionGranted();
		}
	}


	//권한을 확인하는 창에서 처리 결과를 콜백으로 받습니다.
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// grantResults[i] is the result for permissions[i]; only READ_PHONE_STATE is acted on.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		//권한에 대한 결과가 여러개일수도 있으니 루프를 돌면서 해당 퍼미션에 대해서 어떤 결과를 받았는지
		//얻어와서 처리를 해준다.
		for (int index=0; index<permissions.length; index++) {
			if (permissions[index].equals(Manifest.permission.READ_PHONE_STATE)) {
				if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
					//권한을 획득했을경우의 처리
					onPermissionGranted();
				}
			}
		}

	}
	/**
	 * Runs once phone-state access is known to be granted; sms_send checks the permission itself
	 * on each call, so a grant takes effect on the next send or resend.
	 */
	private void onPermissionGranted(){

	}
}
