/*
 * Shows a popup-sized activity where the user types a number that confirms a purchase deal.
 * onCreate sizes the window, reads the deal code from the launching intent and wires the confirm
 * button. Clicking the button passes the typed text to getjsonsucdeal, which rejects an empty
 * value and otherwise posts the number with the deal code from a worker thread. Each server
 * outcome is shown through the shared customDialog on the UI thread. Only a success reply followed
 * by a press on that dialog's positive button sets RESULT_OK with a script string for the caller
 * and closes the activity.
 */
package com.melviro.yespp.src.PAY.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.melviro.yespp.R;
import com.melviro.yespp.common.Dialog.CustomDialog;
import com.melviro.yespp.common.Function.Yes;
import com.melviro.yespp.common.Function.http.RequestMethod;
import com.melviro.yespp.common.Function.http.RestClient;
import com.melviro.yespp.common.Function.http.SessionControl;
import com.melviro.yespp.src.ETCVIEW.PP_Shareweb2;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class SUC_DEAL extends AppCompatActivity implements View.OnClickListener {
    Button set_delvbtn;
    CustomDialog customDialog;
    private int year;

    EditText suc_deal_num;
/**
 * Deal code sent as DEAL_CD with every request; it stays "0" when the launching intent has no
 * dealcd extra.
 */
String dealcd="0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customDialog = new CustomDialog(this);
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lpWindow = getWindow().getAttributes();
        setContentView(R.layout.set_sucdeal);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // The cast truncates the scaled size; e.g. a 1080 x 1920 display gives a 972 x 1152
        // window.
        int width = (int) (display.getWidth() * 0.9); //Display 사이즈의 90%
        int height = (int) (display.getHeight() * 0.6);  //Display 사이즈의 60%
        getWindow().getAttributes().width = width;
        getWindow().getAttributes().height = height;



       suc_deal_num=(EditText)findViewById(R.id.suc_deal_num);




        Intent getin=getIntent();
        // A missing dealcd extra leaves the default "0" in place.
        if((getin.getExtras().getString("dealcd"))!=null) {
            dealcd = getin.getExtras().getString("dealcd");
        }








        findViewById(R.id.set_sucdealbtn).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {


            case R.id.set_sucdealbtn:
                getjsonsucdeal(suc_deal_num.getText().toString());
                break;
            default:
                break;


        }
    }


    public void getjsonsucdeal(final String safenum)    {

        Dialog dialog = null;
        // An empty field only shows a warning dialog; no request is sent.
        if(safenum.length()<=0)
        {

            dialog = customDialog.onCreateDialog2(this);
            customDialog.settextNtitle("주의", "구매안심번호를 입력하여주시기 바랍니다.");
            customDialog.yesNormal();
            customDialog.hideNo();
            dialog.show();

        }else {

            // Relaxes StrictMode on the calling UI thread for API levels above Gingerbread; the
            // request itself runs on the thread started below.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
            HttpClient httpClient = null;
            RestClient client=null;
            try {
                // Uses the client held by SessionControl instead of creating a new one, so this
                // post goes through that shared client.
                httpClient = SessionControl.getHttpclient();
                String reqpayurl = "https://www.paysite.example/php/pp_deal_read.php";
                client = new RestClient(reqpayurl);
                client.setHttpClient((DefaultHttpClient) httpClient);
                client.addParam("SAFE_NUM", safenum);
                client.addParam("DEAL_CD", dealcd);
                client.addParam("mode", "suc_buy3");
                client.execute(RequestMethod.POST, "utf-8");
                // Only HTTP 200 is parsed; any other status shows the network error dialog.
                if (client.getResponseCode() == 200) {
                    String json = client.getResponse();
                    final JSONObject jsonobject = new JSONObject(json);
                    // A resCode of "00" means the deal was confirmed; any other code is shown to
                    // the user as a wrong number.
                    if (jsonobject.getString("resCode").equals("00")) {
                        // Dialogs touch views, so each result is shown from runOnUiThread rather
                        // than from the worker thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                        Dialog dialog = customDialog.onCreateDialog2(SUC_DEAL.this);
                        customDialog.settextNtitle("결과", " 구매확정되었습니다.");
                        customDialog.hideNo();
                        customDialog.yesNormal();
                        dialog.show();


                            // Replacing the positive button's click handler makes pressing it
                            // return the result to the caller and close this activity.
                            Button hideYes = (Button) dialog.findViewById(R.id.positive_button);

                        hideYes.setOnClickListener(new View.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            @Override
                            public void onClick(View v) {
                                final Intent returnIntent = new Intent(SUC_DEAL.this, PP_Shareweb2.class);
                                returnIntent.putExtra("request_who", "pp");
                                // The caller gets request_who "pp" and a javascript: string in the
                                // result extra.
                                returnIntent.putExtra("result", "javascript:suc_comp(); ");
                                // setResult must come before finish so the caller receives
                                // RESULT_OK with these extras.
                                setResult(RESULT_OK, returnIntent);
                                finish();



                            }
                        });
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                        Dialog dialog = customDialog.onCreateDialog2(SUC_DEAL.this);
                        customDialog.settextNtitle("주의", "구매안심번호가 맞지않습니다");
                        customDialog.hideNo();
                        customDialog.yesNormal();
                        dialog.show();
                            }
                        });
                    }

                } else {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                    Dialog dialog = customDialog.onCreateDialog2(SUC_DEAL.this);
                    customDialog.settextNtitle("주의", "httpClient Error 입니다.네트워크를 확인하여주십시오.");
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
                        Yes.alertdialog("httpClient Error 입니다.네트워크를 확인하여주십시오.", customDialog, customDialog.onCreateDialog2(SUC_DEAL.this));
                    }
                });
            }
                }
            }).start();

        }
    }











}
