/*
 * Runs the sign-up form: it binds the input fields, asks for READ_PHONE_STATE and, once that is
 * granted, pre-fills the mobile field from the SIM. Button clicks go through onClick to httpcheck,
 * which validates input on the UI thread. It then posts the form from a worker thread to a single
 * endpoint, in mode "chkId" or "reg". A successful ID check sets id_dupl and dupl_id, and
 * registration is refused unless they show the current ID was checked. A successful registration
 * stores auto-login preferences and opens MainActivity, while back returns to LoginActivity.
 */
package com.melviro.yespp.src.ETCVIEW;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.kishan.askpermission.AskPermission;
import com.kishan.askpermission.ErrorCallback;
import com.kishan.askpermission.PermissionCallback;
import com.kishan.askpermission.PermissionInterface;
import com.melviro.yespp.MainActivity;
import com.melviro.yespp.R;
import com.melviro.yespp.common.Dialog.CustomDialog;
import com.melviro.yespp.common.Function.Yes;
import com.melviro.yespp.common.Function.http.RequestMethod;
import com.melviro.yespp.common.Function.http.RestClient;
import com.melviro.yespp.common.Function.http.SessionControl;
import com.melviro.yespp.common.utils.Utils;

import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class JoinActivity extends Activity implements View.OnClickListener,PermissionCallback,ErrorCallback {

    EditText custom_name, custom_id, custom_pw, custom_pw2, custom_email;
    EditText  custom_tel = null, custom_phon;
    String phoneNum = "", prod_amt_value;
    Dialog dialog = null;
    HttpClient httpClient;
    RestClient client;
    CustomDialog customDialog;
    /**
     * Single endpoint for both the ID check and registration. Only the "mode" parameter differs
     * between them.
     */
    String reqpayurl = "https://www.vendor.example/php/newac_reg.php";
    List<NameValuePair> arr = null;
    /**
     * id_dupl and dupl_id together record the last ID that a check accepted. Both are set only on
     * a "00" reply in mode chkId, and id_dupl is cleared again when a later check fails local
     * validation.
     */
    boolean id_dupl = false;
    CheckBox agreecheck = null;
    String dupl_id = "";
    Intent logingo;
    SharedPreferences pref = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.join);
        init();
        httpClient = null;
        client = null;
        // Intent reused by onBackPressed to return to the login screen.
        logingo = new Intent(JoinActivity.this, LoginActivity.class);


        customDialog = new CustomDialog(this);

        // This activity serves as both the result callback and the error callback for the request,
        // and REQUEST_PERMISSIONS tags it.
        new AskPermission.Builder(this).setPermissions(Manifest.permission.READ_PHONE_STATE)
                .setCallback(this)
                .setErrorCallback(this)
                .request(REQUEST_PERMISSIONS);
    }

    static final int REQUEST_PERMISSIONS = 20;

    @Override
    public void onBackPressed() {

        // Back always opens LoginActivity and closes this form, rather than returning to whatever
        // screen was underneath.
        startActivity(logingo);
        finish();


    }

    /**
     * Looks up the preferences and views and wires the three buttons to onClick. The remaining
     * fields are read later by httpcheck.
     */
    private void init() {
        pref = this.getSharedPreferences("YESPP_Data", Context.MODE_PRIVATE);

        agreecheck = (CheckBox) findViewById(R.id.agreecheck);

        Button agree_btn = (Button) findViewById(R.id.agree_btn);
        Button id_duplcheck = (Button) findViewById(R.id.id_duplcheck);
        Button btnJoin = (Button) findViewById(R.id.btnJoin);

        custom_name = (EditText) findViewById(R.id.custom_name);
        custom_id = (EditText) findViewById(R.id.custom_id);
        custom_pw = (EditText) findViewById(R.id.custom_pw);
        custom_pw2 = (EditText) findViewById(R.id.custom_pw2);
        custom_email = (EditText) findViewById(R.id.custom_email);

        custom_tel = (EditText) findViewById(R.id.custom_tel);
        custom_phon = (EditText) findViewById(R.id.custom_phon);

        agree_btn.setOnClickListener(this);
        id_duplcheck.setOnClickListener(this);
        btnJoin.setOnClickListener(this);


    }

    /**
     * Prefers the line number and falls back to the SIM serial when that is null. It returns "" if
     * both are null or the lookup throws, for example when the phone-state permission is missing.
     */
    public String getPhoneNumber(){
        TelephonyManager telephony = (TelephonyManager) getApplicationContext().getSystemService(getApplicationContext().TELEPHONY_SERVICE);
        String simNumber = "";
        try {


            if(telephony.getLine1Number() != null){
                simNumber = telephony.getLine1Number();
            }else {
                if(telephony.getSimSerialNumber() != null){
                    simNumber = telephony.getSimSerialNumber();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Replaces the Korean country code with a leading zero, so "+821012345678" becomes
        // "01012345678". replace acts on every "+82" in the string, not only the prefix.
        if (simNumber.startsWith("+82")) {
            simNumber = simNumber.replace("+82", "0");
        }

        return simNumber;
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.agree_btn:
                Intent halbuintent = new Intent(JoinActivity.this, AgreeWeb.class);
                halbuintent.putExtra("recUrl", "http://www.vendor.example/agree_pp");
                halbuintent.putExtra("shareMessage", "이용약관 웹주소입니다.\n" + "http://www.vendor.example/agree_pp");

                startActivity(halbuintent);
                break;

            case R.id.id_duplcheck:
                httpcheck(0);
                break;

            case R.id.btnJoin:
                // Any value other than 0 means registration; here 2 is passed.
                httpcheck(2);
                break;
        }

    }

    // num 0 checks the ID for duplicates, any other value submits the registration
    public void httpcheck(final int num) {
        // The same dialog instance carries the local validation messages and, later, the server's
        // rejection or network error.
        dialog = customDialog.onCreateDialog2(JoinActivity.this);

        boolean okhttp = false;


        // Relaxes the calling thread's StrictMode policy to permit everything. The request itself
        // still runs on the worker thread below.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        if (num == 0) {
            // Length checks come first so the user gets a specific message. The regex then
            // requires a letter followed by 5 to 11 letters, digits or '_', 6 to 12 characters in
            // all. For example, "abc" fails on length, while "1abcdef" passes the length checks
            // but fails the pattern.
            if (custom_id.getText().toString().length() < 1) {
                Yes.alertdialog("아이디를 입력해주시기 바랍니다.", customDialog, dialog);
                id_dupl = false;
            } else if ( custom_id.getText().toString().length() < 6 )
            {
                Yes.alertdialog("아이디는 6자 이상 12자이하로  입력해주시기 바랍니다.", customDialog, dialog);
                id_dupl = false;
            }
            else if ( custom_id.getText().toString().length() > 12 )
            {
                Yes.alertdialog("아이디는 6자 이상 12자이하로  입력해주시기 바랍니다.", customDialog, dialog);
                id_dupl = false;
            }
            else if ( !Pattern.matches("^[a-zA-Z]{1}[a-zA-Z0-9_]{5,11}$", custom_id.getText().toString()))
            {
                Yes.alertdialog("아이디는 시작은 영문으로만, '_'를 제외한 특수문자 안되며 영문, 숫자, '_'으로만 이루어진 6 ~ 12자 이하 입력해주시기 바랍니다.", customDialog, dialog);
                id_dupl = false;
            }
            else {
                okhttp = true;
            }
        } else {


            // Registration checks run in this order and stop at the first failure: terms, name,
            // checked ID, password length 4 to 12, password match, mobile number. Email and
            // landline are not validated.
            if ( ! agreecheck.isChecked() ) {
                Yes.alertdialog("이용약관에 동의하셔야합니다.", customDialog, dialog);

            }
            else    if (custom_name.getText().toString().length() < 1) {

                Yes.alertdialog("성함을 입력해주시기 바랍니다.", customDialog, dialog);
            }
            else if (!id_dupl || !dupl_id.equals(custom_id.getText().toString())) {

                Yes.alertdialog("아이디 중복체크를 안하셨거나 중복된 아이디입니다.", customDialog, dialog);
            }
            else if (custom_pw.getText().toString().length() < 4 || custom_pw.getText().toString().length() > 12) {

                Yes.alertdialog("비밀번호(4~12자)를 제대로 입력해주시기 바랍니다.", customDialog, dialog);
            }
            else if (!custom_pw.getText().toString().equals(custom_pw2.getText().toString())) {

                Yes.alertdialog("비밀번호 확인이 일치하지 않습니다.", customDialog, dialog);
            }
            else if (custom_phon.getText().toString().length() < 1) {

                Yes.alertdialog("핸드폰 번호를 입력하셔야 합니다.", customDialog, dialog);
            }
            else {
                okhttp = true;
            }

        }




        // Both modes send the same form fields; only "mode" differs.
        if (okhttp) {
            httpClient = null;
            client = null;
            final String sentId = custom_id.getText().toString(); // the id the answer is about, whatever is typed meanwhile

            new Thread(new Runnable() { @Override public void run() {
            try {

                // Takes the client from SessionControl and hands it to RestClient, which needs it
                // cast to DefaultHttpClient.
                httpClient = SessionControl.getHttpclient();
                client = new RestClient(reqpayurl);

                client.setHttpClient((DefaultHttpClient) httpClient);


                client.addParam("US_NAME", custom_name.getText().toString());
                // The ID and password are trimmed before sending, while the name and other fields
                // are sent as typed.
                client.addParam("US_ID", sentId.trim());
                client.addParam("US_PWD", custom_pw.getText().toString().trim());
                client.addParam("newac_PH1", "");
                client.addParam("newac_Tel1", "");
                client.addParam("newac_Tel2", custom_tel.getText().toString());
                client.addParam("newac_PH2", custom_phon.getText().toString());
                client.addParam("US_EMAIL", custom_email.getText().toString());
                client.addParam("US_APPID", "");
                client.addParam("device", "AND");

                if (num == 0) {
                    client.addParam("mode", "chkId");
                }
                else
                {
                    client.addParam("mode", "reg");
                }



                // scode and gnum come from string resources and go with every request.
                client.addParam("scode", getResources().getString(R.string.scode) );
                client.addParam("gnum", getResources().getString(R.string.gnum) );


                client.execute(RequestMethod.POST, "utf-8");


                int statusCode = client.getResponseCode();

                // Any status other than 200 is reported as a network error without reading the
                // body.
                if (statusCode == 200) {


                    String response = client.getResponse();

                    // The body must be JSON with "message" and "resultnum" keys. Bad JSON or a
                    // missing key throws and ends in the catch block.
                    JSONObject jsonobject = new JSONObject(response);
                    final String message = jsonobject.getString("message");

                    // "00" means success in either mode. Any other resultnum shows the server's
                    // message as a warning.
                    if (jsonobject.getString("resultnum").equals("00")) {
                        // UI work is posted back to the main thread because this code runs on the
                        // worker thread.
                        runOnUiThread(new Runnable() { @Override public void run() {
                        Dialog dialog = customDialog.onCreateDialog2(JoinActivity.this);
                        Yes.okdialog(message, customDialog, dialog);
                        if (num != 0) {
                            // After registration the new account is marked for automatic login
                            // under sentId, and sellerfn and servicenum are set to "N".
                            // MainActivity then opens with page "Seller_Reg".
                            Utils.setAppPreferences(JoinActivity.this, "YESPP_Data", "autofn", "Y");
                            Utils.setAppPreferences(JoinActivity.this, "YESPP_Data", "loginId", sentId);
                            Utils.setAppPreferences(JoinActivity.this, "YESPP_Data", "sellerfn", "N");
                            Utils.setAppPreferences(JoinActivity.this, "YESPP_Data", "servicenum", "N");

                            Intent MainGo = new Intent(JoinActivity.this, MainActivity.class);
                            MainGo.putExtra("page", "Seller_Reg");
                            startActivity(MainGo);
                            finish();
                        }
                        else
                        {
                            // Together with the check in the registration branch, this allows
                            // registration only while the ID field still holds this exact ID.
                            id_dupl = true;
                            dupl_id = sentId;
                        }
                        } });

                    } else {
                        runOnUiThread(new Runnable() { @Override public void run() {
                        customDialog.settextNtitle("주의", message);
                        customDialog.hideNo();
                        customDialog.yesNormal();
                        // Shows the dialog created at the start of httpcheck, now titled "주의" and
                        // carrying the server's message.
                        dialog.show();
                        } });
                    }

                } else {

                    runOnUiThread(new Runnable() { @Override public void run() {
                    customDialog.settextNtitle("주의", "httpClient Error 입니다.네트워크를 확인하여주십시오.");
                    customDialog.yesNormal();
                    customDialog.hideNo();
                    dialog.show();
                    } });
                }

            } catch (Exception e) {

                e.printStackTrace();
                Yes.alertdialog(JoinActivity.this, "httpClient Error 입니다.네트워크를 확인하여주십시오.", customDialog, dialog);
            } finally {

                // Runs after success or failure to drop expired connections from the shared
                // client.
                httpClient.getConnectionManager().closeExpiredConnections();
            }
            } }).start();
        }
    }

    @Override
    public void onShowRationalDialog(final PermissionInterface permissionInterface, int requestCode) {
        // Explains why the phone-state permission is needed. The positive button continues through
        // onDialogShown, and the negative button closes the form.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("회원가입시에는 " + " 기기의 상태 정보 읽기 권한을 허용하셔야 가입이 가능 합니다.");
        builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                permissionInterface.onDialogShown();
            }
        });
        builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        builder.show();
    }

    @Override
    public void onShowSettings(final PermissionInterface permissionInterface, int requestCode) {
        // The positive button runs "pm clear" on this app's own package, which wipes its data and
        // preferences; a failure is only logged. The negative button closes the form.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

        builder.setMessage("권한을 거절하셨습니다.\n " + "회원가입을 위해서는 확인을 누르시고 재시도하시기 바랍니다.");
        builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                try {
                    String packageName = getApplicationContext().getPackageName();
                    Runtime runtime = Runtime.getRuntime();
                    runtime.exec("pm clear " + packageName);

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
        builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        builder.show();

    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        // Fills the mobile field only when a number was found. Otherwise the field keeps whatever
        // the user typed, and the empty value is only printed.
        phoneNum = this.getPhoneNumber();


        if(!phoneNum.isEmpty() ) {
            custom_phon.setText(phoneNum);
        }
        else
        {
            System.out.println("pnume="+phoneNum);

        }

    }

    @Override
    public void onPermissionsDenied(int requestCode) {
        // Leaves the mobile field untouched, so the user must type the number that registration
        // requires.
        phoneNum = "";
    }


}
