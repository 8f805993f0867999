/*
 * Runs the app's login screen. On start it refills a remembered id from the "YESPP_Data"
 * preferences, and it hands off to AutoLogin when auto-login was stored as "Y". Tapping login
 * checks for a network and saves or clears the remembered id. It then posts the credentials to the
 * login endpoint on a worker thread through a RestClient. When the JSON reply carries returnCode
 * "00", the user's name, flags and app version are written to the same preferences and
 * MainActivity opens; any other outcome shows an alert. The checkbox listener keeps the saveId and
 * autologin fields that the login click reads later.
 */
package com.melviro.yespp.src.ETCVIEW;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.melviro.yespp.MainActivity;
import com.melviro.yespp.common.Dialog.CustomDialog;
import com.melviro.yespp.common.Dialog.FindIdPwDialog;
import com.melviro.yespp.common.Function.Yes;
import com.melviro.yespp.common.Function.http.RequestMethod;
import com.melviro.yespp.common.Function.http.RestClient;
import com.melviro.yespp.common.Function.http.SessionControl;
import com.melviro.yespp.common.utils.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * Handles its own clicks, key presses and checkbox changes, so every listener in onCreate is this
 * activity.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, View.OnKeyListener, CheckBox.OnCheckedChangeListener {

    EditText loginId, loginPwd;
    /**
     * Mirrors the auto-login checkbox; a successful login reads it to decide whether to store
     * autofn "Y".
     */
    boolean autologin = false;
    /**
     * Mirrors the save-id checkbox; the login click reads it to decide whether the typed id is
     * written to or erased from the saveId preference.
     */
    boolean saveId;
    CustomDialog customDialog;
    /**
     * The "YESPP_Data" preferences, which Utils.setAppPreferences also writes to by that name.
     */
    SharedPreferences pref;
    /**
     * Both are reset to null on each login click and then filled in on the worker thread.
     */
    HttpClient httpClient = null;
    RestClient client = null;
    CookieManager cookieManager;

    /**
     * A separate client used only by setSyncCookie; the login request uses the one from
     * SessionControl instead.
     */
    public HttpClient httpclient = new DefaultHttpClient();


    /**
     * Built once in onCreate and passed to every Yes.alertdialog call, so all alerts share one
     * dialog instance.
     */
    Dialog dialog = null;

    /**
     * Wires up the views first, then restores preference state, because the checkbox listeners
     * must be attached before the stored values check the boxes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.melviro.yespp.R.layout.login);


        loginId = (EditText) findViewById(com.melviro.yespp.R.id.etUserName);    // 아이디
        loginPwd = (EditText) findViewById(com.melviro.yespp.R.id.etPass);       // 비밀번호
        loginId.setOnKeyListener(this);
        loginPwd.setOnKeyListener(this);

        CheckBox autologinchk = (CheckBox) findViewById(com.melviro.yespp.R.id.autologinchk);
        CheckBox idsavechk = (CheckBox) findViewById(com.melviro.yespp.R.id.idsavechk);
        autologinchk.setOnCheckedChangeListener(this);
        idsavechk.setOnCheckedChangeListener(this);

        findViewById(com.melviro.yespp.R.id.btnLogin).setOnClickListener(this); // 로그인
        customDialog = new CustomDialog(this);

        pref = getSharedPreferences("YESPP_Data",Context.MODE_PRIVATE);


        // The save-id listener is already attached, so setChecked(true) also sets saveId; an empty
        // stored id leaves the field blank and the box unchecked.
        if(!pref.getString("saveId","").equals("")) {
            loginId.setText(pref.getString("saveId", ""));
            saveId = true;
            idsavechk.setChecked(true);
        }

        // finish() does not return, so the rest of onCreate still runs after AutoLogin is started.
        if(pref.getString("autofn","").equals("Y")) { // 자동로그인 체크
            Intent sartintent = new Intent(this,AutoLogin.class);
            sartintent.putExtra("page","main");
            startActivity(sartintent);
            finish();
        }else {
            autologinchk.setChecked(false);
        }

        dialog = customDialog.onCreateDialog2(this);
        findViewById(com.melviro.yespp.R.id.jointxt).setOnClickListener(this);      // 회원가입
        findViewById(com.melviro.yespp.R.id.findidtxt).setOnClickListener(this);      // 아이디 비밀번호 찾기



    }


    /**
     * Dispatches on the tapped view: login sends the request, the join text opens sign-up, and the
     * find text opens id/password recovery.
     */
    @Override
    public void onClick(View v) {
        Bundle param = new Bundle();

        switch (v.getId()) {
            case com.melviro.yespp.R.id.btnLogin:
                // The request is sent only when both fields have text; otherwise the missing-input
                // alert appears.
                if(loginId.getText().toString().length()>0 && loginPwd.getText().toString().length()>0) {
                    // checkNetwokState returns 0 when an active network exists and 1 when there is
                    // none.
                    if(checkNetwokState()==0) { // 네트워크 연결 check
                        // The login request below runs on a worker thread; the relaxed thread
                        // policy is kept.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                            StrictMode.setThreadPolicy(policy);
                        }

                        // The remembered id is written before the request is sent, so it is kept
                        // even when the login then fails.
                        if(saveId) {
                            Utils.setAppPreferences(this, "YESPP_Data","saveId",loginId.getText().toString().trim());
                        }else {
                            Utils.setAppPreferences(this, "YESPP_Data","saveId","");
                        }

                        // Clears the previous attempt's client and request before the new thread
                        // assigns fresh ones.
                        httpClient = null;
                        client =  null;
                        final String sentId = loginId.getText().toString().trim(); // the id the answer is about, whatever is typed meanwhile
                        new Thread(new Runnable() { @Override public void run() {
                        try {
                            // The HttpClient comes from SessionControl rather than from this
                            // activity's httpclient field, and RestClient sends the request
                            // through it.
                            httpClient = SessionControl.getHttpclient();
                            String url = "https://www.login-host.example/php/pp_login.php";     // 로그인 주소
                            client =  new RestClient(url);
                            // SessionControl's client must be a DefaultHttpClient, or this cast
                            // throws and the catch below shows the network alert.
                            client.setHttpClient( (DefaultHttpClient) httpClient);
                            client.addParam("US_ID", sentId);      // 아이디
                            // The password is read from the field when the thread runs, and
                            // leading and trailing spaces are trimmed just as for the id.
                            client.addParam("US_PWD", loginPwd.getText().toString().trim());     // 비밀번호
                            client.addParam("pdata", "");
                            // Sends the "apptoken" preference as regId, or an empty string if none
                            // has been stored.
                            client.addParam("regId", pref.getString("apptoken",""));
                            client.addParam("GNUM", getString(com.melviro.yespp.R.string.gnum));
                            client.addParam("mode", "2");
                            client.execute(RequestMethod.POST,"utf-8");


                            // Any status other than 200, for example 500, shows the generic
                            // network alert instead of a server message.
                            if(client.getResponseCode() == 200) {
                                // 연결 성공되었을때
                                String json = client.getResponse();
                                System.out.println("jsonjson===" + json);

                                // A body that is not valid JSON throws here, and the catch shows
                                // the generic network alert.
                                JSONObject jsonobject = new JSONObject(json);
                                // Only returnCode "00" counts as success; any other code shows the
                                // server's returnMsg.
                                if(jsonobject.getString("returnCode").equals("00")) {
                                    // 로그인 되었을때
                                    System.out.println("return regId===" + jsonobject.getString("regId"));
                                    Utils.setAppPreferences(LoginActivity.this,"YESPP_Data","US_NAME",jsonobject.getString("US_NAME"));
                                    // An unchecked auto-login box leaves any stored autofn value
                                    // unchanged; this branch only ever writes "Y".
                                    if(autologin) {
                                        Utils.setAppPreferences(LoginActivity.this,"YESPP_Data","autofn","Y");
                                    }
                                    // Stores the id that was sent, not whatever the field holds
                                    // now.
                                    Utils.setAppPreferences(LoginActivity.this,"YESPP_Data","loginId",sentId);

                                    // Any salerfn value other than "N", including an unexpected
                                    // one, is stored as "Y". A missing key throws a JSONException,
                                    // and the generic catch shows the network alert.
                                    if(jsonobject.getString("salerfn").equals("N")) {
                                        Utils.setAppPreferences(LoginActivity.this,"YESPP_Data","sellerfn","N");
                                    }else {
                                        Utils.setAppPreferences(LoginActivity.this,"YESPP_Data","sellerfn","Y");
                                    }

                                    // Same rule as salerfn: only "N" is stored as "N", and every
                                    // other value becomes "Y".
                                    if(jsonobject.getString("servicenum").equals("N")) {
                                        Utils.setAppPreferences(LoginActivity.this,"YESPP_Data","servicenum","N");
                                    }else {
                                        Utils.setAppPreferences(LoginActivity.this,"YESPP_Data","servicenum","Y");
                                    }

                                    // Stays 0 if the package lookup fails. It is stored as text,
                                    // so versionCode 12 is saved as "12".
                                    int version = 0;
                                    try {
                                        PackageInfo i = getPackageManager().getPackageInfo(getPackageName(), 0);
                                        version = i.versionCode;
                                    } catch(PackageManager.NameNotFoundException e) {

                                    }
                                    Utils.setAppPreferences(LoginActivity.this,"YESPP_Data","upversion",""+version);
                                    // The activity switch is posted to the UI thread because this
                                    // code runs on the worker thread.
                                    runOnUiThread(new Runnable() { @Override public void run() {
                                    Intent MainGo = new Intent(LoginActivity.this,MainActivity.class);
                                    MainGo.putExtra("page","main");
                                    startActivity(MainGo);
                                    finish();
                                    } });
                                }else {
                                    // 로그인 실패했을때
                                    final String returnMsg = jsonobject.getString("returnMsg");
                                    Yes.alertdialog(LoginActivity.this, returnMsg,customDialog,dialog);
                                }


                            } else {
                                Yes.alertdialog(LoginActivity.this, "httpClient Error 입니다.네트워크를 확인하여주십시오.",customDialog,dialog);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Yes.alertdialog(LoginActivity.this, "httpClient Error 입니다.네트워크를 확인하여주십시오.",customDialog,dialog);
                        } finally {
                            // Runs after success and after failure alike, releasing expired
                            // connections on the SessionControl client.
                            httpClient.getConnectionManager().closeExpiredConnections();
                        }
                        } }).start();

                    }else{
                        // Shown without starting any thread when checkNetwokState reports no
                        // active network.
                        Yes.alertdialog("네트워크가 연결되지않았습니다.확인해주세요",customDialog,dialog);
                    }


                }else {
                    Yes.alertdialog("아이디 또는 비밀번호를 입력하지 않으셨습니다.",customDialog,dialog);
                }
                break;

            // Opens sign-up with a page extra and finishes this screen, so Back from sign-up does
            // not return here.
            case com.melviro.yespp.R.id.jointxt:
                // 회원가입 누를때
                System.out.println("출력");
                Intent JoinGo = new Intent(this,JoinActivity.class);
                JoinGo.putExtra("page","newac?scode=160746");
                startActivity(JoinGo);
                finish();
                break;
            // Recovery opens on top of the login screen, which stays in the back stack.
            case com.melviro.yespp.R.id.findidtxt:
                // 아이디 비밀번호 찾기
                Intent findIdpwd = new Intent(this,FindIdPwDialog.class);
                findIdpwd.putExtra("find","id");
                startActivity(findIdpwd);
                break;
            default:
                break;
        }
    }

    /**
     * Keeps saveId and autologin in step with the two checkboxes; other views are ignored.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch(buttonView.getId()) {
            case com.melviro.yespp.R.id.idsavechk:
                saveId = isChecked;
                break;
            case com.melviro.yespp.R.id.autologinchk:     // 자동로그인 체크
                autologin = isChecked;
                break;
        }
    }

    /**
     * Reports only whether an active network exists: 1 means none, 0 means some network is
     * present.
     */
    public int checkNetwokState() {
        ConnectivityManager cm = (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return (cm.getActiveNetworkInfo() == null) ? 1 : 0;
    }

    /**
     * Asks before quitting. Confirming sends the task to the back, finishes, and ends the process;
     * Cancel only closes the dialog.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("종료확인").setMessage("프로그램을 종료하시겠습니까?").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                moveTaskToBack(true);
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }).setNegativeButton("취소", null).show();
    }

    /**
     * Enter pressed without Shift is consumed. In the password field it also clicks login, while
     * in the id field it is consumed with no further action.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == EditorInfo.IME_ACTION_SEARCH ||
                keyCode == EditorInfo.IME_ACTION_DONE ||
                event.getAction() == KeyEvent.ACTION_DOWN &&
                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (!event.isShiftPressed()) {
                // the user is done typing.
                switch(view.getId()) {
                    case com.melviro.yespp.R.id.etPass:
                        findViewById(com.melviro.yespp.R.id.btnLogin).performClick();
                        break;
                }
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Posts the token "LOGIN" to the shop host with this activity's own httpclient. If that client
     * then holds cookies, the saved "cookieString" preference is set on the WebView cookie manager
     * for that host, and the method sleeps 500 ms. Every exception is caught and printed.
     */
    private void setSyncCookie() {
        try {
            // Create the message body parameters
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("token", "LOGIN"));

            // Setup the request params
            HttpParams params = new BasicHttpParams();
            HttpPost post = null;
            post = new HttpPost("http://service.shop-host.example/default/simplepay_new.asp");

            // The params object is empty, so the client's default settings apply.
            post.setParams(params);
            HttpResponse response = null;


            BasicResponseHandler myHandler = new BasicResponseHandler();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            // Each network step has its own try block, so a failure in one is printed and the next
            // step still runs.
            try {
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            try {
                response = httpclient.execute(post);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                myHandler.handleResponse(response);
            } catch (HttpResponseException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // The cast holds because httpclient is always created as a DefaultHttpClient.
            List<Cookie> cookies = ((DefaultHttpClient)httpclient).getCookieStore().getCookies();
            if (!cookies.isEmpty()){
                for (int i = 0; i < cookies.size(); i++) {

                }
                // The value comes from the stored preference rather than from the cookie store; it
                // is an empty string if it was never saved.
                String cookieString = pref.getString("cookieString","");

                cookieManager.setCookie("http://service.shop-host.example/",cookieString);

            }



            // Blocks the calling thread for 500 ms after the cookie step.
            Thread.sleep(500);
        } catch(Exception ex)
        { ex.printStackTrace(); }
    }


}
