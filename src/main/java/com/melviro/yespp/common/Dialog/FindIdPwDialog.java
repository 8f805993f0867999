/*
 * An activity shown as a sized window where the user looks up either their ID or their password.
 * onCreate reads the "find" extra and calls findobject to switch the form between the two modes,
 * and the top tab buttons switch it again later. Each submit button checks its required fields in
 * order and warns about the first empty one. Otherwise it calls getjsonfindidpw, which posts the
 * fields on a worker thread and shows the server's returnMsg, or a network warning, back on the UI
 * thread. Every dialog comes from the one CustomDialog instance, so each new dialog replaces the
 * stored one.
 */
package com.melviro.yespp.common.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melviro.yespp.R;
import com.melviro.yespp.common.Function.http.RequestMethod;
import com.melviro.yespp.common.Function.http.RestClient;
import com.melviro.yespp.common.Function.http.SessionControl;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class FindIdPwDialog extends Activity implements View.OnClickListener {

	Button findidbtn, findpwbtn, top_findid, top_findpw;
	EditText etFindMemHp, etFindMemName, etFindMemEmail, etFindMemId;
	LinearLayout hideid, hidepwd;
	TextView ment;

	/**
	 * Shared by every warning and result dialog. Each onCreateDialog2 call replaces the dialog and
	 * views that this instance holds.
	 */
	CustomDialog customDialog;
	JSONArray retunjson;
	/**
	 * Overwritten on each submit press and then passed as final arguments to the worker thread.
	 */
	String username, userhp, useremail, userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		customDialog = new CustomDialog(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().getAttributes();
		setContentView(R.layout.login_dialog);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		// For a 1080x1920 display this gives a window of 972x1344.
		int width = (int) (display.getWidth() * 0.9); // Display 사이즈의 90%
		int height = (int) (display.getHeight() * 0.7);// Display 사이즈의 70%

		ment = (TextView) findViewById(R.id.findment);
		etFindMemHp = (EditText) findViewById(R.id.etFindMemHp);
		etFindMemEmail = (EditText) findViewById(R.id.etFindMemEmail);
		etFindMemName = (EditText) findViewById(R.id.etFindMemName);
		etFindMemId = (EditText) findViewById(R.id.etFindMemId);

		hideid = (LinearLayout) findViewById(R.id.hideEditId);
		hidepwd = (LinearLayout) findViewById(R.id.hideEditEmail);

		findidbtn = (Button) findViewById(R.id.findidbtn);
		findpwbtn = (Button) findViewById(R.id.findpwbtn);

		top_findid = (Button) findViewById(R.id.top_findid);
		top_findpw = (Button) findViewById(R.id.top_findpw);

		findidbtn.setOnClickListener(this);
		findpwbtn.setOnClickListener(this);
		// These look up the same ids as top_findid and top_findpw, so the tab buttons get this
		// click handler.
		findViewById(R.id.top_findid).setOnClickListener(this);
		findViewById(R.id.top_findpw).setOnClickListener(this);

		// The computed size is written into the window's layout attributes after the content view
		// is set.
		getWindow().getAttributes().width = width;
		getWindow().getAttributes().height = height;

		Intent getintent = getIntent();
		// The launching intent must carry a "find" extra: getExtras returns null when there are no
		// extras, and a switch on a null String throws NullPointerException.
		String find = getintent.getExtras().getString("find");

		findobject(find);

		setContent();

	}

	private void setContent() {

	}

	/**
	 * In "id" mode the ID row is hidden and the email row shown, so an ID lookup asks for name,
	 * phone and email. In "pwd" mode it is the reverse: name, phone and ID. Any other value leaves
	 * the form unchanged.
	 */
	public void findobject(String findob) {

		switch (findob) {
		case "id":

			hideid.setVisibility(View.GONE);
			hidepwd.setVisibility(View.VISIBLE);
			findidbtn.setVisibility(View.VISIBLE);
			findpwbtn.setVisibility(View.GONE);

			// The active tab is drawn white with blue text, and the other tab the other way round.
			top_findid.setBackgroundColor(Color.parseColor("#ffffff"));
			top_findid.setTextColor(Color.parseColor("#11a0db"));

			top_findpw.setBackgroundColor(Color.parseColor("#11a0db"));
			top_findpw.setTextColor(Color.parseColor("#ffffff"));
			ment.setText("   ID 를 찾기위하여\n 아래의 정보를 기입해 주세요");

			break;

		case "pwd":

			hideid.setVisibility(View.VISIBLE);
			hidepwd.setVisibility(View.GONE);
			findpwbtn.setVisibility(View.VISIBLE);
			findidbtn.setVisibility(View.GONE);

			top_findid.setBackgroundColor(Color.parseColor("#11a0db"));
			top_findid.setTextColor(Color.parseColor("#ffffff"));

			top_findpw.setBackgroundColor(Color.parseColor("#ffffff"));
			top_findpw.setTextColor(Color.parseColor("#11a0db"));
			ment.setText("   비밀번호 를 찾기위하여\n 아래의 정보를 기입해 주세요");

			break;

		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.top_findid:

			findobject("id");

			break;

		case R.id.top_findpw:

			findobject("pwd");

			break;

		case R.id.findidbtn:// 아이디 찾기

			username = etFindMemName.getText().toString();
			userhp = etFindMemHp.getText().toString();
			useremail = etFindMemEmail.getText().toString();

			// Name, phone and email are checked in that order, so only the first empty field is
			// reported. A field holding only spaces counts as filled.
			if (username.length() <= 0) {
				Dialog dialog = customDialog.onCreateDialog2(this);
				customDialog.settextNtitle("주의", "가입시 입력한 이름을 입력하여주시기 바랍니다.");
				customDialog.yesNormal();
				customDialog.hideNo();
				dialog.show();
			} else if (userhp.length() <= 0) {
				Dialog dialog = customDialog.onCreateDialog2(this);
				customDialog.settextNtitle("주의", "가입시 입력한 휴대폰번호를 입력하여주시기 바랍니다.");
				customDialog.yesNormal();
				customDialog.hideNo();
				dialog.show();
			} else if (useremail.length() <= 0) {
				Dialog dialog = customDialog.onCreateDialog2(this);
				customDialog.settextNtitle("주의", "가입시 입력한 이메일을 입력하여주시기 바랍니다.");
				customDialog.yesNormal();
				customDialog.hideNo();
				dialog.show();
			} else {
				// Mode 1 sends the email and passes null for the ID.
				getjsonfindidpw(1, username, null, useremail, userhp);
			}
			break;
		case R.id.findpwbtn:// 비밀번호 찾기

			username = etFindMemName.getText().toString();
			userhp = etFindMemHp.getText().toString();
			userid = etFindMemId.getText().toString();

			if (username.length() <= 0) {
				Dialog dialog = customDialog.onCreateDialog2(this);
				customDialog.settextNtitle("주의", "가입시 입력한 이름을 입력하여주시기 바랍니다.");
				customDialog.yesNormal();
				customDialog.hideNo();
				dialog.show();
			} else if (userhp.length() <= 0) {
				Dialog dialog = customDialog.onCreateDialog2(this);
				customDialog.settextNtitle("주의", "가입시 입력한 휴대폰번호를 입력하여주시기 바랍니다.");
				customDialog.yesNormal();
				customDialog.hideNo();
				dialog.show();
			} else if (userid.length() <= 0) {
				Dialog dialog = customDialog.onCreateDialog2(this);
				customDialog.settextNtitle("주의", "아이디 입력하여주시기 바랍니다.");
				customDialog.yesNormal();
				customDialog.hideNo();
				dialog.show();
			} else {
				// Mode 2 sends the ID and passes null for the email.
				getjsonfindidpw(2, username, userid, null, userhp);
			}
			break;

		default:
			break;
		}
	}

	// 아이디 및 비밀번호 찾기
	public void getjsonfindidpw(final int findmode, final String username, final String userid, final String useremail, final String userhp) {
		// setThreadPolicy affects only the calling thread, which is the UI thread here. The
		// request itself runs on the new thread below.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// The request and its parsing run on a worker thread; the dialogs go back to the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url;
					// The cast below requires SessionControl to return a DefaultHttpClient; any
					// other type throws ClassCastException, which the catch at the end takes.
					HttpClient httpClient = SessionControl.getHttpclient();

					url = "https://www.payment-service.example/php/pp_findidpw.php";

					RestClient client = new RestClient(url);
					client.setHttpClient((DefaultHttpClient)httpClient);
					// The mode is sent as text, for example "1".
					client.addParam("findmode", "" + findmode);
					client.addParam("US_NAME", username);

					// A mode other than 1 or 2 would send neither the email nor the ID.
					if (findmode == 1) {
						client.addParam("US_EMAIL", useremail);

					} else if (findmode == 2) {

						client.addParam("US_ID", userid);
					}

					client.addParam("US_PHON", userhp);

					client.execute(RequestMethod.POST, "utf-8");

					// Only status 200 is parsed. Any other status shows the network warning.
					if (client.getResponseCode() == 200) {
						String retunjson = client.getResponse();
						JSONObject jsonobject = new JSONObject(retunjson);

						// Code "00" shows returnMsg under a result title; any other code shows the
						// same field under a warning title.
						if (jsonobject.getString("returnCode").equals("00")) {

							// Copied into a final local so the UI-thread runnable can read it.
							final String returnMsg = jsonobject.getString("returnMsg");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Dialog dialog = customDialog.onCreateDialog2(FindIdPwDialog.this);
									customDialog.settextNtitle("결과", returnMsg);
									customDialog.hideNo();
									customDialog.yesNormal();
									dialog.show();
								}
							});

						} else {

							final String returnMsg = jsonobject.getString("returnMsg");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Dialog dialog = customDialog.onCreateDialog2(FindIdPwDialog.this);
									customDialog.settextNtitle("주의", returnMsg);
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
								Dialog dialog = customDialog.onCreateDialog2(FindIdPwDialog.this);
								customDialog.settextNtitle("주의", "httpClient Error 입니다.네트워크를 확인하여주십시오.");
								customDialog.yesNormal();
								customDialog.hideNo();
								dialog.show();
							}
						});
					}

				} catch (Exception ex) {

					// Request failures, invalid JSON and missing keys are only printed, so the
					// user sees no dialog in those cases.
					ex.printStackTrace();

				}
			}
		}).start();

	}

}
