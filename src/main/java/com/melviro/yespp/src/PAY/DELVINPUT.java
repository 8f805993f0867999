/*
 * Shows a dialog-sized screen where the user picks a courier from a fixed list and enters a
 * tracking number, then posts both with the deal code to a server script. The spinner listener
 * keeps select_item current. The send button calls getjsonsetdelv, which checks the number, runs
 * the POST on a new thread and posts every dialog from that thread back through runOnUiThread.
 * When the server answers returnCode 00, confirming the result dialog sets an activity result
 * whose result extra is a javascript: call, then closes the screen. Every other outcome only shows
 * a warning and leaves the screen open.
 */
package com.melviro.yespp.src.PAY;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.melviro.yespp.R;
import com.melviro.yespp.common.Dialog.CustomDialog;
import com.melviro.yespp.common.Function.Yes;
import com.melviro.yespp.common.Function.http.RequestMethod;
import com.melviro.yespp.common.Function.http.RestClient;
import com.melviro.yespp.common.Function.http.SessionControl;
import com.melviro.yespp.src.ETCVIEW.PP_Shareweb2;

import java.util.Calendar;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class DELVINPUT  extends AppCompatActivity implements View.OnClickListener{
    public ArrayAdapter<CharSequence> adapter;
    private int year;
    private int month;
    private int day;
    private Calendar cal;
    CustomDialog customDialog;
    public Spinner delv_spinner;
    EditText etDELV_NUM;
    String select_item;
    Button set_delvbtn;
    BootstrapButton finddealcdbtn;
    /**
     * Sent as DEAL_CD; it stays "0" when the caller passes no dealcd extra.
     */
    String dealcd = "0";
    /**
     * The chosen label text itself, not its index, is what gets posted as DELV_COMP.
     */
    private String[] delv_company = {
            "경동택배","대신택배","대한통운","동부익스프레스","로젠택배","우체국택배","이노지스택배","일양로지스택배",
            "하나로택배","한덱스","한진택배","현대택배","CJ GLS","CVSnet 편의점택배","DHL","EMS","FedEx","GTX","HB한방택배","KG옐로우캡택배","KGB택배","TNT Express","UPS"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customDialog = new CustomDialog(this);

        // Must come before setContentView; Android rejects window features requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lpWindow = getWindow().getAttributes();
        setContentView(R.layout.set_delv);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The window is resized to 90% by 60% of the display, for example 1080×1920 gives
        // 972×1152. The attributes object is changed in place.
        int width = (int) (display.getWidth() * 0.9); //Display 사이즈의 90%
        int height = (int) (display.getHeight() * 0.6);  //Display 사이즈의 60%
        getWindow().getAttributes().width = width;
        getWindow().getAttributes().height = height;
        delv_spinner=(Spinner)findViewById(R.id.delv_spinner);
        etDELV_NUM=(EditText)findViewById(R.id.etDELV_NUM);

        final Intent getin = getIntent();
        // getString returns null for an absent key, which keeps the default above.
        if( getin.getExtras().getString("dealcd") != null ){
            dealcd = getin.getExtras().getString("dealcd");
        }
        delv_spinner.setPrompt("배송업체를 선택");
        set_delvbtn = (Button)findViewById(R.id.set_delvbtn);
        set_delvbtn.setOnClickListener(this);

        ArrayAdapter<String> list = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, delv_company);
        delv_spinner.setAdapter(list);
        // select_item is null until this listener first fires.
        delv_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected( AdapterView<?> parent, View view, int position, long id) {
                // 스피너 선택시 이벤트 처리
                select_item = (String)delv_spinner.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_delvbtn:
                getjsonsetdelv( etDELV_NUM.getText().toString() );
                break;
        }



    }

    public void getjsonsetdelv(final String delv_num){
        // An empty number shows a warning and sends nothing; whitespace-only input has a nonzero
        // length and is sent.
        if( delv_num.length() <= 0 ){
            Dialog dialog = customDialog.onCreateDialog2(this);
            customDialog.settextNtitle("주의", "배송장번호를 입력하여주시기 바랍니다.");
            customDialog.yesNormal();
            customDialog.hideNo();
            dialog.show();

        }else{
            // Relaxes the StrictMode thread policy to permit all operations on API levels above
            // Gingerbread.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            // The request runs off the UI thread, so each dialog below is shown through
            // runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
            try {
                // Uses the HttpClient returned by SessionControl and POSTs the three fields UTF-8
                // encoded.
                HttpClient httpClient = SessionControl.getHttpclient();
                String URL = "http://www.shop-service.example/php/pp_setdelv.php";
                RestClient client = new RestClient(URL);									//URL호출
                client.setHttpClient((DefaultHttpClient) httpClient);
                client.addParam("DELV_NUM", delv_num);		//배송장번호
                client.addParam("DELV_COMP", select_item );	//배송업체
                client.addParam("DEAL_CD", dealcd);	//거래코드
                client.execute(RequestMethod.POST, "utf-8");
                // Only a 200 response is parsed. A body that is not JSON, or lacks returnMsg or
                // returnCode, throws JSONException and lands in the catch below.
                if (client.getResponseCode() == 200) {
                    String json = client.getResponse();
                    JSONObject jsonobject = new JSONObject(json);
                    final String returnMsg = jsonobject.getString("returnMsg");
                    if(  jsonobject.getString("returnCode").equals("00")  ){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                        Dialog dialog = customDialog.onCreateDialog2(DELVINPUT.this);
                        customDialog.settextNtitle("결과", returnMsg);
                        customDialog.hideNo();
                        customDialog.yesNormal();
                        dialog.show();
                        // Replaces the positive button's handler so that confirming sets RESULT_OK
                        // with request_who "pp" and a javascript:senddelv() call as result, then
                        // finishes. A caller that loads that extra as a URL runs the script in its
                        // page.
                        final Button hideYes=(Button) dialog.findViewById(R.id.positive_button);
                        hideYes.setOnClickListener(new View.OnClickListener(){
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            @Override
                            public void onClick(View v) {
                                Intent returnIntent = new Intent(DELVINPUT.this, PP_Shareweb2.class);
                                returnIntent.putExtra("request_who","pp");
                                returnIntent.putExtra("result","javascript:senddelv(); ");
                                setResult(RESULT_OK, returnIntent);
                                finish();
                            }
                        });
                            }
                        });

                    }else {
                        // Any return code other than "00" shows the server's message and leaves
                        // the form open for another try.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                        Dialog dialog = customDialog.onCreateDialog2(DELVINPUT.this);
                        customDialog.settextNtitle("주의", returnMsg);
                        customDialog.hideNo();
                        customDialog.yesNormal();
                        dialog.show();
                            }
                        });
                    }
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                    Dialog dialog = customDialog.onCreateDialog2(DELVINPUT.this);
                    customDialog.settextNtitle("주의", "httpClient Error 입니다.네트워크를 확인하여주십시오.");
                    customDialog.yesNormal();
                    customDialog.hideNo();
                    dialog.show();
                        }
                    });
                }
            }catch (Exception ex) {
                ex.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Yes.alertdialog("httpClient Error 입니다.네트워크를 확인하여주십시오.", customDialog, customDialog.onCreateDialog2(DELVINPUT.this));
                    }
                });
            }
                }
            }).start();

        }
    }

}
