/*
 * Screen for registering, reading and editing one product; the "mode" intent extra picks the
 * screen. "read" shows the edit area and loads the product from the server, while "add" shows the
 * add area. The register, edit and open-in-read paths call httpcheck with 0, 1 or 2. httpcheck
 * validates name and amount for 0 and 1, then posts the form on a worker thread through RestClient
 * and acts on the JSON resultnum. The image and price fields hand off to a camera activity
 * (request 2002) and a calculator activity (request 8852), and onActivityResult uses their results
 * to update prodImgUrl or the amount text. prodImgUrl and PROD_GB are read when the request is
 * built, so they must be set before a submit.
 */
package com.melviro.yespp.src.Prod;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.melviro.yespp.MainActivity;
import com.melviro.yespp.R;
import com.melviro.yespp.common.Dialog.CustomDialog;
import com.melviro.yespp.common.Function.Yes;
import com.melviro.yespp.common.Function.http.RequestMethod;
import com.melviro.yespp.common.Function.http.RestClient;
import com.melviro.yespp.common.Function.http.SessionControl;
import com.melviro.yespp.common.utils.NetworkUtil;
import com.melviro.yespp.src.PAY.CalculAct;
import com.melviro.yespp.src.surez.main.CameraActivity2;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class ProdAdd extends AppCompatActivity  implements View.OnClickListener , View.OnFocusChangeListener {
    LinearLayout addarea;
    Button btnComp;
    CustomDialog customDialog;
    LinearLayout editarea;
    EditText goods_detail;
    RadioButton goods_gb1; //상품구분
    EditText goods_amt;
    EditText goods_name;// goods
    Dialog dialog = null;  // 다이얼로그
    HttpClient httpClient = null;
    RestClient client = null;
    /**
     * Every mode posts to this one address; the "mode" parameter selects the server action.
     */
    String reqpayurl = "https://www.dealhub.example/php/pp_deal_pro.php"; //서버요청 URL
    List<NameValuePair> arr = null;
    boolean id_dupl = false;
    SharedPreferences pref= null;
    Button editcomp = null;
    ImageView goods_image = null;
    /**
     * "Y" when goods_gb1 is chosen and "N" for goods_gb2; sent as PROD_GB.
     */
    String PROD_GB = "Y";
    /**
     * Set from the camera result or the read response. While it is empty no image is fetched and
     * PROD_PHOTO is sent empty.
     */
    String prodImgUrl = "";
    String mode = "";
    /**
     * Amount text with commas stripped, handed to the calculator; becomes "0" when the field is
     * empty.
     */
    String prod_amt_value="0";
    RadioButton goods_gb2 = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prod_manage);
      // Must run after setContentView, because init looks up views in the inflated layout.
      init();
        customDialog = new CustomDialog(this);

        ImageView leftmenu = (ImageView) findViewById(R.id.back_act);
        leftmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ProdAdd.this.finish();
            }
        });

        goods_gb1 = (RadioButton) findViewById(R.id.goods_gb1); //상품구분1
        goods_gb2 = (RadioButton) findViewById(R.id.goods_gb2); //상품구분2

        // The default choice matches PROD_GB's initial "Y".
        goods_gb1.setChecked(true);
        goods_gb1.setOnClickListener(this);
        goods_gb2.setOnClickListener(this);

        // The caller must supply "mode", since equals is called on it directly; a value other than
        // "read" or "add" shows neither area.
        mode = getIntent().getStringExtra("mode");
        System.out.println("mode="+mode);
        addarea = (LinearLayout)findViewById(R.id.addarea);
        editarea = (LinearLayout)findViewById(R.id.editarea);
        if(mode.equals("read")) {
            editarea.setVisibility(View.VISIBLE);
            // Loads the product as soon as the screen opens; mode 2 skips form validation inside
            // httpcheck.
            httpcheck(2);
        }             else if (mode.equals("add")) {
            addarea.setVisibility(View.VISIBLE);
        }

    }

    private void readsetting(){
    }


    @Override
    public void onBackPressed() { //폰에 있는 백키를 눌렀을때
        finish();
    }

/**
 * Binds the buttons, image and fields. Both the amount field and its button open the calculator.
 */
private void init(){
    pref = getSharedPreferences("YESPP_Data", MODE_PRIVATE);
        btnComp = (Button)findViewById(R.id.btnComp);
        btnComp.setOnClickListener(this);
    editcomp = (Button)findViewById(R.id.editcomp);
        editcomp.setOnClickListener(this);
        goods_image = (ImageView)findViewById(R.id.goods_image);
        goods_image.setOnClickListener(this);

       goods_name = (EditText)findViewById(R.id.goods_name);
       goods_detail = (EditText)findViewById(R.id.goods_detail);
        goods_amt = (EditText)findViewById(R.id.goods_amt);
        findViewById(R.id.goods_amt_btn).setOnClickListener(this);
        findViewById(R.id.goods_amt).setOnClickListener(this);

}


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goods_image:
                // Request code 2002 is handled in onActivityResult, which expects an "upimgname"
                // extra back.
                Intent camerago = new Intent(this, CameraActivity2.class); 	//카메라 액티비티 호출
                camerago.putExtra("photomethod","1");
                camerago.putExtra("reqwhere", "PRODADD");
                camerago.putExtra("photoKind", "prodimg");
                camerago.putExtra("webkind","0");
                startActivityForResult(camerago, 2002);
                break;
            // Each radio branch sets PROD_GB and clears the other button, keeping the value and
            // the checked state in step. The read path calls onClick directly to reuse this.
            case R.id.goods_gb1:  //배송비 무료
                System.out.println("PROD_GB_Y");
                PROD_GB = "Y";
                goods_gb1.setChecked(true);
                goods_gb2.setChecked(false);
                break;
            case R.id.goods_gb2: //배송비별도
                System.out.println("PROD_GB_N");
                PROD_GB = "N";
                goods_gb1.setChecked(false);
                goods_gb2.setChecked(true);
                break;
            case R.id.goods_amt: //상품가격 edt
            case R.id.goods_amt_btn: //상품가격 계산
                // Commas are removed so the calculator gets a plain number; for example, "12,500"
                // becomes "12500".
                prod_amt_value=  Yes.ReplaceAll( goods_amt.getText().toString(),",","");
                if(goods_amt.getText().toString().length()<1)prod_amt_value="0";
                Intent calintent = new Intent(this, CalculAct.class); 	//계산기 액티비티 호출
                // Request code 8852 comes back with a "payamt" extra.
                calintent.putExtra("prod_amt",""+Yes.ReplaceAll(prod_amt_value,",",""));
                startActivityForResult(calintent, 8852);
                break;
            case R.id.btnComp:    //등록하기
                httpcheck(0);
                break;
            case R.id.editcomp:    //수정하기
                httpcheck(1);
                break;
        }
    }


    //네트웍 체크
    public void httpcheck(final int mode){
        // Created once per call; the same dialog shows validation alerts and server or network
        // messages.
        dialog = customDialog.onCreateDialog2(this); //커스텀 다이얼로그 생성
        boolean okhttp = false;
        //네트웍체크
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            // Replaces the calling thread's StrictMode policy with one that permits all
            // operations, network access included.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // For register and edit, checks in order: name present, amount present, then amount at
        // least 1000 after stripping commas. "1,500" parses to 1500 and passes, while "900" is
        // rejected. parseInt requires the stripped text to be an integer.
        if(mode==0||mode==1){ //등록이면
            if(goods_name.getText().toString().length()<1) Yes.alertdialog("물품 이름을 입력해주시기 바랍니다."  ,customDialog,dialog);
            else   if(goods_amt.getText().toString().length()<1) Yes.alertdialog("물품금액을 입력해주시기 바랍니다." ,customDialog,dialog);
            else   if(Integer.parseInt(  Yes.ReplaceAll(goods_amt.getText().toString() ,",","")  )<1000) Yes.alertdialog("물품금액은 천원 이상으로 입력해주시기 바랍니다." ,customDialog,dialog); //1000원이상잉로 조절..

            else       okhttp = true;
        }  else okhttp = true;


        // The network check and the request happen only after validation passes, or right away in
        // read mode.
        if(okhttp) {
            boolean status = NetworkUtil.isConnected(this);
            if (status) {  //네트웍접속이 되어 있는지 아닌지 여부 //
                // The request runs off the UI thread, so every view change below goes through
                // runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                boolean imagefn = false;
                // These fields are shared across calls and reset for each request.
                httpClient = null;
                client = null;
                try {
                    // Gets the session-bearing client from SessionControl; RestClient needs it as
                    // a DefaultHttpClient.
                    httpClient = SessionControl.getHttpclient();
                    client = new RestClient(reqpayurl);
                    client.setHttpClient((DefaultHttpClient) httpClient);
                    // The same form fields go out in every mode; in read mode they hold whatever
                    // the form shows at that moment.
                    client.addParam("US_ID", pref.getString("loginId",""));
                    client.addParam("PROD_NM", goods_name.getText().toString());
                    client.addParam("PROD_DETAIL", goods_detail.getText().toString());
                    client.addParam("PROD_AMT", ""+ Yes.ReplaceAll( goods_amt.getText().toString(),",",""));
                    client.addParam("PROD_PHOTO", prodImgUrl+"");
                    client.addParam("PROD_GB", PROD_GB);
                    System.out.println("PROD_GBPROD_GBPROD_GB="+PROD_GB);

                    // Mode 0 registers with DEAL_CD, mode 2 reads with REPROD_CD, and any other
                    // mode (1) edits with REPROD_CD.
                    if(mode==0 ){
                        client.addParam("mode", "regapp");
                        client.addParam("DEAL_CD",getIntent().getStringExtra("DEAL_CD"));

                    }else if( mode==2) {
                        client.addParam("mode", "read");
                        client.addParam("REPROD_CD",getIntent().getStringExtra("REPROD_CD"));
                    }else {
                        client.addParam("mode", "editapp");
                        client.addParam("REPROD_CD",getIntent().getStringExtra("REPROD_CD"));
                    }

                    client.execute(RequestMethod.POST, "utf-8");

                    // Only status 200 is parsed; any other code shows the network error dialog.
                    int response_Code = client.getResponseCode();
                    //connection 상태를 확인합니다.
                    if (response_Code == 200) {
                        String json = client.getResponse();
                        JSONObject jsonobject = new JSONObject(json);
                        // "00" means success; any other value shows the server's message.
                        if (jsonobject.getString("resultnum").equals("00")) {
                            // Read mode: the values are pulled out on this thread and written to
                            // the form on the UI thread.
                            if(mode==2){
                                final String PROD_NM = jsonobject.getString("PROD_NM"), PROD_DETAIL = jsonobject.getString("PROD_DETAIL"),
                                        PROD_AMT = jsonobject.getString("PROD_AMT"), PROD_GB_READ = jsonobject.getString("PROD_GB");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                goods_name.setText(PROD_NM); //성공이면
                                goods_detail.setText(PROD_DETAIL); //성공이면
                                goods_amt.setText(PROD_AMT);

                                // the radio's click also sets PROD_GB, so an edit sends the type read
                                if( PROD_GB_READ.equals("Y"))onClick(goods_gb1);
                                else                onClick(goods_gb2);
                                    }
                                });

                                // A photo is taken only when its value is longer than 5
                                // characters. imagefn then makes setimage run after the try block,
                                // still on this worker thread.
                                if(jsonobject.getString("PROD_PHOTO").toString().length()>5) {
                                    imagefn = true;
                                    prodImgUrl = jsonobject.getString("PROD_PHOTO").toString();
                                }
                            }else{
                                // Register or edit succeeded: the screen returns RESULT_OK with
                                // oksign "Y" and closes.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                Intent returnIntent = new Intent(ProdAdd.this, MainActivity.class);
                                returnIntent.putExtra("oksign","Y");
                                setResult(RESULT_OK, returnIntent);
                                finish();
                                    }
                                });
                            }
                        } else { //실패이면
                            // Read on the worker thread and made final so the UI runnable can use
                            // it.
                            final String message = jsonobject.getString("message");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                            customDialog.settextNtitle("주의",message );
                            customDialog.hideNo();
                            customDialog.yesNormal();
                            dialog.show();
                                }
                            });
                        }
                    } else { // 네트워크 접속 오류
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                        customDialog.settextNtitle("주의","httpClient Error 입니다~~.네트워크를 확인하여주십시오.");
                        customDialog.yesNormal();
                        customDialog.hideNo();
                        dialog.show();
                            }
                        });
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                    customDialog.settextNtitle("주의","httpClient Error 입니다~~.네트워크를 확인하여주십시오.");
                    customDialog.yesNormal();
                    customDialog.hideNo();
                    dialog.show();
                        }
                    });
                } finally {
                    // Runs whatever the outcome, pruning expired connections on the shared client.
                    if (httpClient != null) httpClient.getConnectionManager().closeExpiredConnections();
                }
// setimage opens a network connection, so calling it here keeps that work off the UI thread.
if(imagefn)
            setimage();
                    }
                }).start();




            } else {  // 네트웍 접속 불가
                // With no connection a one-button alert is shown; it is not cancelable, so the
                // user must tap 확인.
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                builder2.setNegativeButton("확인",  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                builder2.setMessage("네트워크가 연결이 되어있지않습니다.");
                builder2.setCancelable(false);
                builder2.show();
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results other than RESULT_OK are ignored.
        if (resultCode == RESULT_OK) { //표준응답 결과가 있으면 .
            switch (requestCode) {
                case 2002: //프로덕어뎃에서 왔으면,
                    if (!intent.getStringExtra("upimgname").isEmpty()) {
                        prodImgUrl = ""+intent.getStringExtra("upimgname"); //등록된이미지 명만 가져온다
                        System.out.println("prodImgUrl="+prodImgUrl);
                        // The task ignores its parameters, so the three nulls carry nothing.
                        new setimageTask().execute(new Void[]{null, null, null});
                    }
                    break;
                case 8852: //계산기로그로
                    // payamt is parsed as an int and shown through Yes.toNumFormat; the
                    // requestcode branch does nothing.
                    if(!intent.getStringExtra("payamt").isEmpty()) {
                        goods_amt.setText(Yes.toNumFormat(Integer.parseInt(intent.getStringExtra("payamt"))));
                    }
                    else  if(!intent.getStringExtra("requestcode").isEmpty()) {

                    }
                    break;
            }
        }
    }

/**
 * Downloads prodImgUrl, decodes it and hands the bitmap to goods_image on the UI thread. It must
 * be called off the UI thread because it does network I/O. prodImgUrl must be a full URL;
 * otherwise the MalformedURLException is printed and the image stays as it was.
 */
public void setimage(){
    if (!prodImgUrl.isEmpty()) {
        try {
            URL url = new URL(prodImgUrl);
            URLConnection conn = url.openConnection();
            conn.connect();
            BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
            // BitmapFactory returns null for data it cannot decode; setImageBitmap(null) then
            // clears the image.
            final Bitmap bm = BitmapFactory.decodeStream(bis);
            System.out.println(bis);
            bis.close();
            // called from httpcheck's worker thread; the view is set on the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    goods_image.setImageBitmap(bm);
                }
            });
        } catch (MalformedURLException e ) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if(hasFocus) { //포커스 on일때
            prod_amt_value=  Yes.ReplaceAll( goods_amt.getText().toString(),",","");
            if(goods_amt.getText().toString().length()<1)prod_amt_value="0";
                    Intent prodintent = new Intent(this, CalculAct.class); 	//계산기 액티비티 호출
            prodintent.putExtra("prod_amt",""+ Yes.ReplaceAll(prod_amt_value,",",""));
                    startActivityForResult(prodintent, 8852);
        }
    }

    /*
   * 백그라운드에서 상품 이미지를
  * 받아오는 쓰레드
  *
  */
    private class setimageTask extends AsyncTask<Void, Void, Void> {//AsyncTask<Params, Progress, Result>

        /**
         * Does the same download as setimage but hands the result back through goods_image.post.
         * The outer catch also takes any other exception, such as a runtime failure during
         * decoding.
         */
        protected Void doInBackground(Void... params) {   //쓰레드 실행

                try {
                    if (!prodImgUrl.isEmpty()) {
                        try {
                            URL url = new URL( prodImgUrl);
                            URLConnection conn = url.openConnection();
                            conn.connect();
                            BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                            final Bitmap bm = BitmapFactory.decodeStream(bis);
                            System.out.println(bis);
                            bis.close();

                            // 뷰 변경은 UI 쓰레드에서
                            goods_image.post(new Runnable() {
                                @Override
                                public void run() {
                                    goods_image.setImageBitmap(bm);
                                }
                            });
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            return null;
        }
    }
}
