/*
 * Reads a magnetic card through the application's reader service, which needs the audio recording
 * permission, and passes the card number and expiry to SwipePay_2. Creation asks for that
 * permission; when it is granted, the application starts the reader service. Each resume shows a
 * progress dialog and polls every 200 ms until the reader is recording, then registers this
 * activity as the read listener. Pause removes the listener and destroy stops the service. Each
 * read is split into track fields and handed to the UI thread, where only the first read opens the
 * next screen and closes this one.
 */
package com.melviro.yespp.src.PAY;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.kishan.askpermission.AskPermission;
import com.kishan.askpermission.ErrorCallback;
import com.kishan.askpermission.PermissionCallback;
import com.kishan.askpermission.PermissionInterface;
import com.prinotor.crpexport.MRReader;
import com.prinotor.crpexport.MRReaderService;
import com.prinotor.crpexport.OnReadListener;
import com.melviro.yespp.R;
import com.melviro.yespp.TesterApplication;
import com.melviro.yespp.common.Dialog.CrpProgressDialog;
import com.melviro.yespp.common.Function.Yes;
import com.melviro.yespp.src.Event.PayStep1_Event;

public class SwipePay_1 extends AppCompatActivity implements OnReadListener, PermissionCallback, ErrorCallback{
	
    /**
     * Identifiers that showDialog, dismissDialog and onCreateDialog use to tell the two managed
     * dialogs apart.
     */
    private static final int PROGRESS_DIALOG_ID = 1;
    private static final int FINISH_DIALOG_ID = 2;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.swipe_read);
        
        //이벤트 리스너 클래스 등록
		PayStep1_Event event = new  PayStep1_Event( this, "swipe1");
		
		//이벤트 등록
		Yes.clickv(getWindow().getDecorView(), event, R.id.paymainclose);

        // Set before the permission request, which is what leads to the reader service being
        // started.
        MRReader.authKey("0000000000");
    	

        // The result comes back to this activity: granted starts the service, denied finishes, and
        // the rationale and settings callbacks show their own dialogs.
        new AskPermission.Builder(this).
                setPermissions(Manifest.permission.RECORD_AUDIO)
                .setCallback(this)
                .setErrorCallback(this)
                .request(REQUEST_PERMISSIONS);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MRReaderService svc = getSvc();
        if ( svc != null ){
            TesterApplication app = (TesterApplication) getApplication();
            app.stopMRReaderService();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Every resume resets the poll count and restarts polling, so the listener removed in
        // onPause is attached again.
        showInitDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MRReaderService svc = getSvc();
        if ( svc != null ){
            svc.getMRReader().detachOnReadListener(this);
        }
    }
    
	/**
	 * Number of polls made since the last showInitDialog.
	 */
	private int mProgress;

    protected MRReaderService getSvc() {
        TesterApplication app = (TesterApplication) getApplication();
        return app.getMRReaderService();
    }

    protected void showInitDialog(){
        // The dialog is shown before the first message, so whichever branch of the handler ends
        // polling has a shown dialog to dismiss.
        showDialog(PROGRESS_DIALOG_ID);
        mProgress = 0;
        mProgressHandler.sendEmptyMessage(0);
    }

    private Handler mProgressHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TesterApplication app = (TesterApplication) getApplication();
            MRReaderService svc = app.getMRReaderService();
            // After MAX_PROGRESS polls without recording (100 × 200 ms, about 20 seconds), the
            // failure dialog replaces the progress dialog, and its button closes the activity.
            if ( mProgress >= MAX_PROGRESS ){
                dismissDialog(PROGRESS_DIALOG_ID);
                showDialog(FINISH_DIALOG_ID);
            }
            else  if ( svc != null && svc.getMRReader().isRecording() ){
                dismissDialog(PROGRESS_DIALOG_ID);
                svc.getMRReader().attachOnReadListener(SwipePay_1.this);
            }
            else{
                mProgress++;
                mProgressHandler.sendEmptyMessageDelayed(0, 200);
            }
        }
    };

    private static final int MAX_PROGRESS = 100;

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog alertDialog = null;
        if ( id == PROGRESS_DIALOG_ID ){
            CrpProgressDialog progressDialog = new CrpProgressDialog(this);
            progressDialog.setMessage("잠시만 기다려주세요...");
            alertDialog = progressDialog;
        }
        else if ( id == FINISH_DIALOG_ID ){
            alertDialog = new AlertDialog.Builder(this).setTitle("카드결제기")
                    .setMessage("녹음기능을 사용 할 수 없어 카드결제기를 종료합니다. 녹음기능을 사용하는 다른 앱을 종료한 후 다시 실행해주세요.")
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create();
        }
        return alertDialog;
    }
    
    private static final int REQUEST_PERMISSIONS = 20;

    @Override
    public void onShowRationalDialog(final PermissionInterface permissionInterface, int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("SWIPE 결제(동글이결제)를 위해서는 오디오 녹음권한을 허용하셔야 합니다.");
        builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Tells the permission library that the explanation was accepted so it can go on
                // with the request.
                permissionInterface.onDialogShown();
            }
        });
        builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();

    }

    @Override
    public void onShowSettings(final PermissionInterface permissionInterface, int requestCode) {

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage("오디오 녹음권한을 거절하셨습니다.\n SWIPE 결제(동글이결제)를 위해서는 확인을 누르시고 재시도하시기 바랍니다.");
        builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    String packageName = getApplicationContext().getPackageName();
                    Runtime runtime = Runtime.getRuntime();

                    // Runs the package manager clear command on this app's own package, which
                    // wipes its stored data.
                    runtime.exec("pm clear " + packageName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();

    }
    @Override
    public void onPermissionsGranted(int requestCode) {
        TesterApplication app = (TesterApplication) getApplication();
        // The progress handler started in onResume picks up this service once it is recording.
        app.startMRReaderService();

    }

    @Override
    public void onPermissionsDenied(int requestCode) {
        finish();

    }

    @Override
    public void onMRRead(char[] result, short len) {
        // Pads the read with spaces, or cuts it, to exactly 37 chars; a 20-char read becomes those
        // 20 chars plus 17 spaces.
        String track2 = String.format("%-37.37s", String.copyValueOf(result, 0, len));
        String track2disp = "";
        String track3 = "";
        int idx = track2.indexOf("=");
        // The separator must come after position 0; track3 runs from the separator up to len.
        if ( idx > 0 ){
            track2disp = track2.substring(0, idx);
            track3 = track2.substring(idx, len);
        }
        else if ( (idx = String.copyValueOf(result, 0, len).indexOf(" ")) > 0 ) {
            track2disp = track2.substring(0, idx);
            track3 = track2.substring(idx, len);
        }
        else {
            // card track data is not written to the log
            Log.e("Unknown Result", "unrecognized track data");
            return;
        }
        Log.i("Result Code", "track data read");
        // Reads arrive off the UI thread, so starting the next activity is posted to the UI
        // thread.
        CardNumPostRunnable run = new CardNumPostRunnable(track2, track2disp);
        runOnUiThread(run);
    }

    @Override
    public void onMRStatusChanged(int prevStatus, int newStatus) {

    }

    @Override
    public void onMRStop() {

    }

    private class CardNumPostRunnable implements Runnable {
        String track2;
        String track2disp;

        public CardNumPostRunnable(String track2, String track2disp) {
            this.track2 = track2;
            this.track2disp = track2disp;
        }

        public void run() {
          	// Only the first read on this instance goes further, since count is never reset and
          	// later reads only increase it.
          	count++;
            if(count==1){
                {
                    Log.i("Event", "Result Code received");
                    // Splits on '=' or a space. For "1111=2512xyz", result[0] is "1111" and
                    // result[1] is "2512xyz", so expireyear is "25" and expiremon is "12"; this
                    // needs at least four chars after the separator.
                    String result[]=track2.split("[= ]");
                    Intent cardinfo = new Intent(SwipePay_1.this, SwipePay_2.class);
                    cardinfo.putExtra("cardnum", result[0]);
                    cardinfo.putExtra("expiremon", result[1].substring(2, 4));
                    cardinfo.putExtra("expireyear", result[1].substring(0, 2));

                    startActivity(cardinfo);
                    // Closing this activity triggers onDestroy, which stops the reader service.
                    finish();
                }
            }
        }

    }
    int count = 0;
}
