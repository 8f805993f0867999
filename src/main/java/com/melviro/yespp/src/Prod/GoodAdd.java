/*
 * Lets the user register a new product or view and edit an existing one, as chosen by the intent's
 * mode extra. "add" shows the add area, while "read" shows the edit area and loads the product at
 * once. Register, edit and read all go through httpcheck with 0, 1 or 2. Register and edit
 * validate the name and amount first, and every call posts the form fields, the image URL and the
 * product type from a worker thread. The amount field and its button open a calculator activity
 * whose result refills the field. The image opens a camera activity whose uploaded image URL is
 * kept in prodImgUrl and downloaded for the preview. The fields PROD_GB, prodImgUrl and dialog
 * carry state between these UI callbacks and the worker thread.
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
import android.support.v7.widget.Toolbar;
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

public class GoodAdd extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener {

	LinearLayout addarea;
	LinearLayout editarea;

	CustomDialog customDialog;
	Button btnComp;
	EditText goods_name;
	EditText goods_amt = null;
	EditText goods_detail;
	/**
	 * Rebuilt at the start of each httpcheck call; the worker thread's error paths reuse this
	 * instance to show the server or network message.
	 */
	Dialog dialog = null;
	HttpClient httpClient = null;
	RestClient client = null;
	String reqpayurl = "https://www.paysite.example/php/pp_pro.php";
	List<NameValuePair> arr = null;
	boolean id_dupl = false;
	SharedPreferences pref = null;
	Button editcomp = null;
	ImageView goods_image = null;
	private final String PROD_GB_Y = "Y";
	private final String PROD_GB_N = "N";
	/**
	 * Sent as PROD_GB on every request. It starts as "Y", matching goods_gb1 being checked in
	 * onCreate, and only the two radio click branches change it.
	 */
	String PROD_GB = PROD_GB_Y;
	RadioButton goods_gb1;
	RadioButton goods_gb2;
	/**
	 * Empty until a camera result or a read reply sets it; sent as PROD_PHOTO and used as the
	 * preview image's download address.
	 */
	String prodImgUrl = "";
	String mode = "";
	/**
	 * Amount handed to the calculator, without commas, or "0" when the field is empty.
	 */
	String prod_amt_value = "0";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prod_manage);
		init();
		customDialog = new CustomDialog(this);

		Toolbar toolbar = (Toolbar) findViewById(R.id.act_backbar);
		setSupportActionBar(toolbar);
		//커스텀바 백버튼
		final ImageView back_act = (ImageView) findViewById(R.id.back_act);
		back_act.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();
			}
		});
		goods_gb1 = ((RadioButton) findViewById(R.id.goods_gb1));
		goods_gb2 = ((RadioButton) findViewById(R.id.goods_gb2));
		// The checked radio must match the initial PROD_GB of "Y".
		goods_gb1.setChecked(true);
		goods_gb1.setOnClickListener(this);
		goods_gb2.setOnClickListener(this);
		Intent getin = getIntent();

		mode = getin.getStringExtra("mode");
		System.out.println("mode=" + mode);
		addarea = (LinearLayout) findViewById(R.id.addarea);
		editarea = (LinearLayout) findViewById(R.id.editarea);

		// "read" loads the product right away through httpcheck(2). "add" only reveals the add
		// area, and any other value leaves both areas as the layout defines them.
		if (mode.equals("read")) {
			editarea.setVisibility(View.VISIBLE);
			httpcheck(2);

		} else if
				(mode.

						equals("add")

				) {
			addarea.setVisibility(View.VISIBLE);

		}


	}


	private void readsetting() {


	}

	@Override
	public void onBackPressed() {

		finish();
	}


	private void init() {

		// These preferences supply loginId, which every request sends as US_ID.
		pref = getSharedPreferences("YESPP_Data", MODE_PRIVATE);


		btnComp = (Button) findViewById(R.id.btnComp);
		btnComp.setOnClickListener(this);

		editcomp = (Button) findViewById(R.id.editcomp);
		editcomp.setOnClickListener(this);

		goods_image = (ImageView) findViewById(R.id.goods_image);

		goods_image.setOnClickListener(this);
		goods_name = ((EditText) findViewById(R.id.goods_name));
		goods_detail = ((EditText) findViewById(R.id.goods_detail));
		goods_amt = (EditText) findViewById(R.id.goods_amt);
		findViewById(R.id.goods_amt_btn).setOnClickListener(this);
		// Both the amount field and its button open the calculator, so the field is filled from
		// the calculator's result rather than typed.
		findViewById(R.id.goods_amt).setOnClickListener(this);

	}




	@Override






	public void onClick(View v) {


		Intent calintent = null;
		switch (v.getId()) {

			case R.id.goods_image:

				Intent camerago = new Intent(this, CameraActivity2.class);
				camerago.putExtra("photomethod", "1");
				camerago.putExtra("reqwhere", "GOODSADD");
				camerago.putExtra("photoKind", "prodimg");
				camerago.putExtra("webkind", "0");
				// Request code 2002 routes the camera's result to the image branch of
				// onActivityResult.
				startActivityForResult(camerago, 2002);

				break;


			case R.id.goods_gb1:
				System.out.println("PROD_GB_Y");
				// The two radios are kept exclusive by hand: each click sets PROD_GB and checks
				// one button while unchecking the other.
				PROD_GB = PROD_GB_Y;
				((RadioButton) findViewById(R.id.goods_gb1)).setChecked(true);
				((RadioButton) findViewById(R.id.goods_gb2)).setChecked(false);
				break;


			case R.id.goods_gb2:
				System.out.println("PROD_GB_N");
				PROD_GB = PROD_GB_N;
				((RadioButton) findViewById(R.id.goods_gb1)).setChecked(false);
				((RadioButton) findViewById(R.id.goods_gb2)).setChecked(true);
				break;
			case R.id.goods_amt:
				// Thousands separators are stripped, e.g. "12,000" becomes "12000". An empty field
				// sends "0" to the calculator instead.
				prod_amt_value = Yes.ReplaceAll(goods_amt.getText().toString(), ",", "");
				if (goods_amt.getText().toString().length() < 1) prod_amt_value = "0";

				calintent = new Intent(this, CalculAct.class);
				calintent.putExtra("prod_amt", "" + Yes.ReplaceAll(prod_amt_value, ",", ""));

				// Request code 8852 routes the calculator's result to the amount branch of
				// onActivityResult.
				startActivityForResult(calintent, 8852);
				break;
			case R.id.goods_amt_btn:
				prod_amt_value = Yes.ReplaceAll(goods_amt.getText().toString(), ",", "");
				if (goods_amt.getText().toString().length() < 1) prod_amt_value = "0";
				calintent = new Intent(this, CalculAct.class);
				calintent.putExtra("prod_amt", "" + Yes.ReplaceAll(prod_amt_value, ",", ""));
				startActivityForResult(calintent, 8852);


				break;

			case R.id.btnComp:


				httpcheck(0);


				break;


			case R.id.editcomp:
				httpcheck(1);

				break;


		}
	}


	public void httpcheck(final int mode) {

		dialog = customDialog.onCreateDialog2(this);
		boolean okhttp = false;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// Only register (0) and edit (1) validate the form; read (2) goes straight to the request.
		if (mode
				== 0 ||

				mode
						== 1

				) {

			if (goods_name.getText().toString().length() < 1) {
				Yes.alertdialog("물품 이름을 입력해주시기 바랍니다.", customDialog, dialog);


			} else if (goods_amt.getText().toString().length() < 1) {

				Yes.alertdialog("물품금액을 입력해주시기 바랍니다.", customDialog, dialog);


			} else if (Integer.parseInt(Yes.ReplaceAll(goods_amt.getText().toString(), ",", "")) < 1000)

			{

				Yes.alertdialog("물품금액은 천원 이상으로 입력해주시기 바랍니다.", customDialog, dialog);

			} else {
				okhttp = true;
			}

		} else {
			okhttp = true;
		}


		if (
				okhttp

				)

		{

			// Connectivity is checked before starting the thread; with no network only the alert
			// below is shown.
			boolean status = NetworkUtil.isConnected(this);





			if (status) {
				new Thread(new Runnable() {
					@Override
					public void run() {
				// Set when a read reply carries a photo, so the image is downloaded after the
				// request completes, still on this worker thread.
				boolean imagefn = false;
				httpClient = null;
				client = null;
				try {

					httpClient = SessionControl.getHttpclient();
					client = new RestClient(reqpayurl);
					client.setHttpClient((DefaultHttpClient) httpClient);
					// The same field set is sent in every mode. For read (2) it holds whatever the
					// screen shows before the reply fills it in.
					client.addParam("US_ID", pref.getString("loginId", ""));
					client.addParam("PROD_NM", goods_name.getText().toString());
					client.addParam("PROD_DETAIL", goods_detail.getText().toString());
					client.addParam("PROD_AMT", "" + Yes.ReplaceAll(goods_amt.getText().toString(), ",", ""));
					client.addParam("PROD_PHOTO", "" + prodImgUrl);
					client.addParam("PROD_GB", PROD_GB);
					// Mode 0 posts app_prodreg, and 2 posts read with the PROD_CD from the intent.
					// Any other value, which here is only 1, posts appedit with that PROD_CD.
					if (mode
							== 0

							) {
						client.addParam("mode", "app_prodreg");

					} else if (mode
							== 2

							) {
						client.addParam("mode", "read");
						client.addParam("PROD_CD", getIntent().getStringExtra("PROD_CD"));

					} else {

						client.addParam("PROD_CD", getIntent().getStringExtra("PROD_CD"));
						client.addParam("mode", "appedit");

					}


					client.execute(RequestMethod.POST, "utf-8");
					if (client.getResponseCode() == 200) {
						String json = client.getResponse();
						final JSONObject jsonobject = new JSONObject(json);

						// A resultnum of "00" is success; any other value shows the reply's
						// message field in the dialog.
						if (jsonobject.getString("resultnum").equals("00")) {


							if (mode
									== 2

									) {
								// Values are read on the worker thread into finals so the UI
								// runnable can set them on the views.
								final String PROD_NM = jsonobject.getString("PROD_NM"), PROD_DETAIL = jsonobject.getString("PROD_DETAIL"),
										PROD_AMT = jsonobject.getString("PROD_AMT"), PROD_GB_READ = jsonobject.getString("PROD_GB");
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										goods_name.setText(PROD_NM);
										goods_detail.setText(PROD_DETAIL);
										goods_amt.setText(PROD_AMT);
										// the radio's click also sets PROD_GB, so an edit sends the type read
										if (PROD_GB_READ.equals(PROD_GB_Y)) {
											// Clicking the radio through onClick sets PROD_GB as
											// well as the checked state.
											onClick(goods_gb1);

										} else onClick(goods_gb2);
									}
								});


								// A photo value longer than five characters is taken as an image
								// URL. Shorter values leave prodImgUrl unchanged and skip the
								// download.
								if (jsonobject.getString("PROD_PHOTO").toString().length() > 5) {
									imagefn = true;
									prodImgUrl = jsonobject.getString("PROD_PHOTO").toString();

								}


							} else {

								runOnUiThread(new Runnable() {
									@Override
									public void run() {
								Intent returnIntent = null;
								// The return intent's target depends on the where extra: "prodham"
								// or "goodslist". Any other value leaves the result intent null.
								if (getIntent().getStringExtra("where").equals("prodham")) {
									returnIntent = new Intent(GoodAdd.this, ProdHamList.class);

								} else if (getIntent().getStringExtra("where").equals("goodslist")) {
									returnIntent = new Intent(GoodAdd.this, MainActivity.class);
								}
								// RESULT_OK tells the launching activity that a register or edit
								// succeeded.
								setResult(RESULT_OK, returnIntent);
								finish();
									}
								});


							}


						} else {
							final String message = jsonobject.getString("message");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
							// Reuses the dialog built at the start of httpcheck, now showing the
							// server's message.
							customDialog.settextNtitle("주의", message);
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
					customDialog.settextNtitle("주의", "httpClient Error 입니다.네트워크를 확인하여주십시오.");
					customDialog.yesNormal();
					customDialog.hideNo();
					dialog.show();
						}
					});
				} finally {
					// Only expired connections are closed, so the client held by SessionControl
					// stays usable for later calls.
					if (httpClient != null) httpClient.getConnectionManager().closeExpiredConnections();

				}
				// setimage runs on this worker thread, so its network download stays off the UI
				// thread.
				if (imagefn) setimage();
					}
				}).start();


			} else {
				//NETWORK_NONE
				AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
				builder2.setNegativeButton("확인", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						}
				);
				builder2.setMessage("네트워크가 연결이 되어있지않습니다.");
				// The alert cannot be cancelled by back or outside taps; the button only dismisses
				// it and nothing is retried.
				builder2.setCancelable(false);
				builder2.show();


			}
		}
	}










	/**
	 * Only RESULT_OK results are handled; the request code selects the camera (2002) or calculator
	 * (8852) branch.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		if (resultCode == RESULT_OK) {

			switch (requestCode) {

				case 2002:


					// An empty upimgname leaves the previous image URL and preview in place.
					if (!intent.getStringExtra("upimgname")

							.isEmpty()

							) {
						prodImgUrl = "" + intent.getStringExtra("upimgname").toString();

						System.out.println("prodImgUrl=" + prodImgUrl);
						// The new image is downloaded by the AsyncTask because this callback runs
						// on the UI thread.
						new setimageTask2().execute(null, null, null);








					}


					break;

				case 8852:
					if (!intent.getStringExtra("payamt").isEmpty()) {

						// The calculator's payamt is parsed as an int and written back through
						// Yes.toNumFormat; httpcheck strips commas again before sending.
						goods_amt.setText(Yes.toNumFormat(Integer.parseInt(intent.getStringExtra("payamt"))));

					} else if (!intent.getStringExtra("requestcode").

							isEmpty()

							)

					{

					}


					break;

			}

		}

	}


	/**
	 * Performs the same download as setimage, but as an AsyncTask so it can be started from the UI
	 * thread in onActivityResult.
	 */
	private class setimageTask2 extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {

				// With no image URL there is nothing to download and the preview stays as it is.
				if (!prodImgUrl.isEmpty()) {
					try {
						URL url = new URL(prodImgUrl);
						URLConnection conn = url.openConnection();
						conn.connect();
						BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
						// BitmapFactory returns null for data it cannot decode, in which case the
						// preview is cleared.
						final Bitmap bm = BitmapFactory.decodeStream(bis);

						System.out.println(bis);

						bis.close();
						// views may only be touched on the UI thread
						runOnUiThread(new Runnable() {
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

	public void setimage() {

		if (!prodImgUrl.isEmpty()) {
			try {
				URL url = new URL(prodImgUrl);
				URLConnection conn = url.openConnection();
				conn.connect();
				BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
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
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}


	}

	/**
	 * Any view gaining focus opens the calculator with the current amount, the same as clicking
	 * the amount field.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		if (hasFocus) {


			prod_amt_value = Yes.ReplaceAll(goods_amt.getText().toString(), ",", "");
			if (goods_amt.getText().toString().length() < 1) prod_amt_value = "0";

			Intent prodintent = new Intent(this, CalculAct.class);
			prodintent.putExtra("prod_amt", "" + Yes.ReplaceAll(prod_amt_value, ",", ""));

			startActivityForResult(prodintent, 8852);

		}
	}
}
