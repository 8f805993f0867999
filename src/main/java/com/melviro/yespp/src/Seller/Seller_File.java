/*
 * A Fragment that shows a seller's registered settlement details and three document images, and
 * lets the seller retake the images and confirm them. onCreateView picks a layout from the
 * "servicenum" preference, binds the views, creates the shared dialog and then calls
 * settingseller. settingseller fetches the stored details on a worker thread, fills the views on
 * the main thread and then loads each image the server reports through setimage. Tapping an image
 * opens CameraActivity2 with request code 2000 and a photoKind. onActivityResult reloads that
 * image from the server and then overlays any Base64 photos kept in the "YESPP_Data" preferences.
 * The confirm button posts one request and reports the outcome in a dialog.
 */
package com.melviro.yespp.src.Seller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.melviro.yespp.R;
import com.melviro.yespp.common.Dialog.CustomDialog;
import com.melviro.yespp.common.Function.OnSingleClickListener;
import com.melviro.yespp.common.Function.Yes;
import com.melviro.yespp.common.Function.http.RequestMethod;
import com.melviro.yespp.common.Function.http.RestClient;
import com.melviro.yespp.common.Function.http.SessionControl;
import com.melviro.yespp.common.utils.Utils;
import com.melviro.yespp.src.Event.EtcClick_Event;
import com.melviro.yespp.src.Event.PayStep1_Event;
import com.melviro.yespp.src.surez.main.CameraActivity2;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * The slot-to-kind mapping is fixed across every method: mImage1 is "pn", mImage2 is "bank" and
 * mImage3 is "licen". Any change must be made in settingseller, setimage, onClick and
 * onActivityResult together.
 */
public class Seller_File extends Fragment implements View.OnClickListener{

	TextView cal_account,pn_number,account_num,select_bank,lecen_number;

	TextView US_CP_STAT,US_CP_ADDR,US_CP_OWNER,US_LICEN_NM,US_CP_CATE,US_LICEN_NUM, agent_input,agent_nameinput;
	TextView select_sellergb = null;
	TextView prod_amt = null;
	String prod_amt_value = null;	

	String result = "";

	/**
	 * Sent as the GB parameter by the confirm button; this class never reassigns it.
	 */
	String gb = "NB";
	String bank_cd="001";

	/**
	 * Parallel to bank_arr2: the code at index i is shown as the name at the same index, so both
	 * arrays must keep the same length and order.
	 */
	String[] bank_arr = {"001","002","003","004","005","007","008","011","012","020","023","027","045","048","071","081","088"};

	String[] bank_arr2 = {"한국은행","산업은행","기업은행","국민은행","외환은행","수협중앙회","수출입은행","농협중앙회","단위농축협","우리은행","SC은행","한국씨티은행","새마을금고중앙회","신협중앙회","우체국","하나은행","신한은행"};

	
	
	Button sellerfile_go = null;

	Dialog dialog = null;

	HttpClient httpClient = null;
	RestClient client = null;
	String reqpayurl = "https://www.sample-pay.example/php/saler_reg.php";
	SharedPreferences pref = null;
	Activity activity = null; // kept for the worker threads: getActivity() is null once the screen is left

	ImageView mImage1;
	ImageView mImage2;
	ImageView mImage3;

	Button btnComp;

	TableRow licen_tabel,licen_tabel2;
	
	CustomDialog customDialog;
	
	/**
	 * Written and read on settingseller's worker thread. They stay true once set, because this
	 * class never resets them to false.
	 */
	Boolean mImage1fn = false;
	Boolean mImage2fn = false;
	Boolean mImage3fn = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();

		// Permits every operation on the main thread, so StrictMode does not flag disk or network
		// calls made there.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
			.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		pref = getActivity().getSharedPreferences("YESPP_Data", Activity.MODE_PRIVATE);

		final View v;

		// With "servicenum" set to "Y", the tabbed layout is used and wired to EtcClick_Event. Any
		// other value, including a missing key, gives the layout without tabs.
		if(pref.getString("servicenum", "").equals("Y")){
			v = inflater.inflate(R.layout.seller_file, container, false);
			EtcClick_Event tab = new EtcClick_Event(getActivity(),"tab");
			Yes.clicktab(v, tab, R.id.tab1, R.id.tab2, R.id.tab3,
					R.id.tab4);
		}else{
			v = inflater.inflate(R.layout.seller_file_notab, container, false);
		}

		init(v);

		mImage1 = (ImageView)v.findViewById(R.id.mImage1);
		mImage2 = (ImageView)v.findViewById(R.id.mImage2);
		mImage3 = (ImageView)v.findViewById(R.id.mImage3);

		TextView seller_file_ment = (TextView)v.findViewById(R.id.seller_file_ment);
		Button btnSalerComp = (Button) v.findViewById(R.id.btnSalerComp);
		// In the "Y" state the images get no click listener and the confirm button is hidden, so
		// the images can only be viewed. Otherwise the seller can retake them and must confirm.
		if(pref.getString("servicenum", "").equals("Y")){
			btnSalerComp.setVisibility(View.GONE);
			seller_file_ment.setText("승인이 완료된 후에는 1500-0000로\n 연락주셔서 변경하셔야합니다.");
		} else {
			btnSalerComp.setVisibility(View.VISIBLE);
			mImage1.setOnClickListener(this);
			mImage2.setOnClickListener(this);
			mImage3.setOnClickListener(this);
			seller_file_ment.setText("이미지 클릭하면 사진 등록 및 수정 가능\n 꼭 완료버튼을 누르셔야 변경");
		}

		btnSalerComp.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void onSingleClick(View v) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
					StrictMode.setThreadPolicy(policy);
				}

				// The request runs on a worker thread; its dialogs are shown on the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						HttpClient httpClient = null;
						RestClient client = null;

						// The request sends only photokind "salerfile", GB and the login id, with
						// no image data. The server acts on whatever the camera screen has already
						// stored for this user.
						try {

							httpClient = SessionControl.getHttpclient();
							client = new RestClient("https://www.sample-pay.example/php/pp_imgmove.php");
							client.setHttpClient((DefaultHttpClient) httpClient);
							client.addParam("photokind", "salerfile");
							client.addParam("GB", gb);
							client.addParam("US_ID", pref.getString("loginId", ""));
							client.addParam("ver", "");
							client.execute(RequestMethod.POST,"utf-8");
							// Copied into final locals so the main-thread Runnable can read them.
							final int code = client.getResponseCode();
							final String json = client.getResponse();
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										if (code == 200) {

											JSONObject jsonobject = new JSONObject(json);

											System.out.println("증빙서류등록json="+json);

											// A returnCode of "00" shows the success dialog, and
											// any other code shows the "no changes" dialog. A
											// missing key or a body that is not JSON throws, and
											// the catch below reports it.
											if(jsonobject.getString("returnCode").equals("00")){

												new AlertDialog.Builder(activity,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
												.setTitle("등록완료확인")
												.setMessage("등록되었습니다.")
												.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int whichButton) {

													}
												}).show();

											}else{

												new AlertDialog.Builder(activity,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
												.setTitle("변경된 사항이 없음")
												.setMessage("변경된 사항이 없습니다."
												+"다시 시도해보시거나 변경 시도 했는데 계속안되시면 문의주시기바랍니다.")
												.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int whichButton) {

													}
												}).show();

											}

										} else {

											// A non-200 status reuses the shared custom dialog.
											// That dialog exists by now because onCreateView
											// builds it right after registering this listener.
											customDialog.settextNtitle("주의", "httpClient Error 입니다."+
													"네트워크를 확인하여주십시오.");

											customDialog.yesNormal();
											customDialog.hideNo();


											dialog.show();

										}
									} catch (Exception ex) {
										ex.printStackTrace();
										Yes.alertdialog("httpClient Error 입니다.네트워크를 확인하여주십시오.", customDialog, dialog);
									}
								}
							});

						} catch (Exception ex) {

							ex.printStackTrace();
							Yes.alertdialog(activity, "httpClient Error 입니다.네트워크를 확인하여주십시오.", customDialog, dialog);

						} finally {
							// Runs after every attempt, success or failure, releasing expired
							// connections from the session-wide client.
							httpClient.getConnectionManager().closeExpiredConnections();

						}
					}
				}).start();
			}
		});
		// Must come before settingseller, whose failure paths show this dialog.
		customDialog = new CustomDialog(getActivity());
		dialog = customDialog.onCreateDialog2(getActivity());

		settingseller(); // 기존것 가져와서 최신화
		
		// 이전에 남은 사진 문자열 초기화
		
		Utils.setAppPreferences(getActivity(), "YESPP_Data", "bank_strBase64",
				"");	// 통장 사본 바이트 배열 값

		// Clearing the three Base64 photo values on each view creation means onActivityResult only
		// overlays photos taken after this screen was opened.
		Utils.setAppPreferences(getActivity(), "YESPP_Data", "pn_strBase64",
				"");	// 공인인증서 바이트 배열 값

		Utils.setAppPreferences(getActivity(), "YESPP_Data", "licen_strBase64",
				"");	// 사업자 등록증사본 바이트 배열 값

		
		
		return v;
	}
	/**
	 * Fetches the stored seller record with mode "select" and fills the form. After the request it
	 * loads each image the record reports, all on the same worker thread, so images load strictly
	 * after the record has been read.
	 */
	private void settingseller() {
		// The requests run on a worker thread; the views are set on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient httpClient = null;
				RestClient client = null;

				try {

					httpClient = SessionControl.getHttpclient();
					client = new RestClient(reqpayurl);
					client.setHttpClient((DefaultHttpClient) httpClient);
					client.addParam("mode", "select");
					client.addParam("US_ID",pref.getString("loginId", ""));
					// gnum is read from the app's string resources through the stored activity,
					// because this runs off the main thread.
					client.addParam("gnum",activity.getResources().getString(R.string.gnum));
					client.execute(RequestMethod.POST,"utf-8");

					if (client.getResponseCode() == 200) {
						String json = client.getResponse();
						final JSONObject jsonobject = new JSONObject(json);
						// Only resultnum "00" fills the form. Any other value shows the server's
						// "message" in the shared dialog.
						if(jsonobject.getString("resultnum").equals("00")){

							System.out.println(pref.getString("loginId", "")+"의 사진을 가져오겠습니다.");

							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										cal_account.setText(jsonobject.getString("US_ACHOLDER")); 	// 예금주
										account_num.setText(jsonobject.getString("US_ACNUM"));		// 계좌번호
										if(jsonobject.getString("US_SERV_ST") == "1"){

										}
										// Linear search for BANK_CD in bank_arr. For example,
										// "004" matches index 3 and displays bank_arr2[3]. If no
										// code matches, indx stays -1 and the bank text is left as
										// it was.
										int indx = -1;
										for(int i=0 ;i < bank_arr.length;i++){
											if( bank_arr[i].equals(jsonobject.getString("BANK_CD")) ){
												indx = i;
												break;
											}
										}
										if(indx >= 0){
											select_bank.setText(bank_arr2[indx]);			//은행
										}
										pn_number.setText(jsonobject.getString("US_PN"));			// 공인인증번호

										// "NB" hides both license rows. Any other value shows them
										// and fills the registration number.
										if(jsonobject.getString("US_LICEN_GB").equals("NB")){
											licen_tabel.setVisibility(View.GONE);
											licen_tabel2.setVisibility(View.GONE);
										} else {
											licen_tabel.setVisibility(View.VISIBLE);
											licen_tabel2.setVisibility(View.VISIBLE);
											lecen_number.setText(jsonobject.getString("US_LICEN_NUM"));	// 사업자 등록번호

											if(jsonobject.getString("US_LICEN_GB").equals("IB")){

											}
										}
									} catch (Exception ex) {
										ex.printStackTrace();
										Yes.alertdialog("httpClient Error 입니다.네트워크를 확인하여주십시오.", customDialog, dialog);
									}
								}
							});

							// A file field longer than 5 characters marks that image as present,
							// so an empty string skips the load. US_FILEURL2 maps to the "pn"
							// slot, US_FILEURL to "bank" and US_LICEN_FILE to "licen".
							if(jsonobject.getString("US_FILEURL2").length() > 5) {
								mImage1fn = true;
							}
							if(jsonobject.getString("US_FILEURL").length() > 5) {

								mImage2fn = true;
							}
							if(jsonobject.getString("US_LICEN_FILE").length() > 5) {
								mImage3fn = true;
							}



							System.out.println("resultnum="+jsonobject.getString("resultnum"));

						}else {

							System.out.println("message="+jsonobject.getString("message"));
							final String message = jsonobject.getString("message");
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									customDialog.settextNtitle("주의", message);

									customDialog.hideNo();
									customDialog.yesNormal();
									dialog.show();
								}
							});

						}

					} else {

						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								customDialog.settextNtitle("주의", "httpClient Error 입니다."+
										"네트워크를 확인하여주십시오.");
								customDialog.yesNormal();
								customDialog.hideNo();
								dialog.show();
							}
						});

					}

				} catch (Exception ex) {

					ex.printStackTrace();
					Yes.alertdialog(activity, "httpClient Error 입니다.네트워크를 확인하여주십시오.", customDialog, dialog);

				} finally {
					httpClient.getConnectionManager().closeExpiredConnections();
				}

				// Runs after the try/finally, so when the request fails the flags keep their
				// earlier values.
				if(mImage1fn){
					setimage("pn");
				}

				if(mImage2fn){
					setimage("bank");
				}

				if(mImage3fn){
					setimage("licen");
				}

			}
		}).start();
	}

	/** Loads the image of photokind from the server; call it off the main thread, it sets the view on it. */
	public void setimage(final String photokind){
		System.out.println("photokind==="+photokind);
		try {

			// The image path is built from the kind and the login id. For example, kind "bank"
			// reads save_img/bank/<loginId>.jpg.
			String urlreq = "https://www.sample-pay.example/save_img/"+photokind+"/"+pref.getString("loginId", "")+".jpg";
			
			System.out.println("urlreq="+urlreq);
			
			
			System.out.println("url="+urlreq);
			URL url = new URL(urlreq);

			URLConnection conn = url.openConnection();
			conn.connect();
			BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
			// decodeStream returns null when the bytes are not a decodable image, and the matching
			// view is then cleared.
			final Bitmap bm = BitmapFactory.decodeStream(bis);
			System.out.println(bis);
			bis.close();
			
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// An unknown photokind decodes the image but sets no view. On a connection or
					// read error only the stack trace is printed, and the view keeps its current
					// image.
					if(photokind.equals("pn")){
						mImage1.setImageBitmap(bm);
					}else if(photokind.equals("bank")){
						mImage2.setImageBitmap(bm);
					}else if(photokind.equals("licen")){
						mImage3.setImageBitmap(bm);
					}
				}
			});
			


		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace(); 
		}
	}
	

	/**
	 * Binds the text views and the two license rows that settingseller fills. The rows must be
	 * bound before settingseller's main-thread update runs.
	 */
	public void init(View v){
		
        cal_account = (TextView) v.findViewById(R.id.cal_account);
        pn_number = (TextView) v.findViewById(R.id.pn_number);
        account_num = (TextView) v.findViewById(R.id.account_num);
        select_bank = (TextView) v.findViewById(R.id.select_bank);
        lecen_number = (TextView) v.findViewById(R.id.lecen_number);
        
        licen_tabel = (TableRow) v.findViewById(R.id.licen_tabel);
        licen_tabel2 = (TableRow) v.findViewById(R.id.licen_tabel2);
        
        
		new PayStep1_Event(getActivity(), "req1");

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent intent) {

		// Every result is passed to the shared handler first, before the RESULT_OK and
		// request-code checks below.
		Yes.commonActivityResult(requestCode, resultCode, intent, getActivity(),null, null, null, null);

		System.out.println("requestCode="+requestCode);
		
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
			//이미지 선택
			

			case 2000:
				
				System.out.println("intent.getStringExtra(\"photoKind\")="+intent.getStringExtra("photoKind"));

				// The server's image loads on a worker thread; the photo just taken is shown after it.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// setimage posts the server image to the main thread before the Runnable
						// below is posted. Both are queued from this thread in order, so a photo
						// stored in preferences replaces the server copy.
						setimage(intent.getStringExtra("photoKind"));
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								System.out.println("bank_strBase64 length="+pref.getString("bank_strBase64", "").length());

								// Only non-empty values are decoded, so slots without a new photo
								// keep the server image. Each decoded photo is center-cropped into
								// its slot.
								if(!pref.getString("bank_strBase64", "").isEmpty()){
									byte[] decodedString = Base64.decode(pref.getString("bank_strBase64", ""), Base64.DEFAULT);
									Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

									mImage2.setImageBitmap(decodedByte);
									mImage2.setScaleType(ImageView.ScaleType.CENTER_CROP);
								}
								if(!pref.getString("pn_strBase64", "").isEmpty()){

									byte[] decodedString = Base64.decode(pref.getString("pn_strBase64", ""), Base64.DEFAULT);
									Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

									mImage1.setImageBitmap(decodedByte);
									mImage1.setScaleType(ImageView.ScaleType.CENTER_CROP);

								}
								if(!pref.getString("licen_strBase64", "").isEmpty()) {

									byte[] decodedString = Base64.decode(pref.getString("licen_strBase64", ""), Base64.DEFAULT);
									Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

									mImage3.setImageBitmap(decodedByte);
									mImage3.setScaleType(ImageView.ScaleType.CENTER_CROP);
								}
							}
						});
					}
				}).start();
				break;

			default :
				break;
			}
		}
	}

	public void tablesetting(int num){
	}

	@Override
	public void onClick(View v) {

		// photomethod "1" and reqwhere "seller" are sent for every tap, and each image adds its
		// own photoKind and webkind "0".
		Intent camerago = new Intent(getActivity(),CameraActivity2.class);
		camerago.putExtra("photomethod","1");
		camerago.putExtra("reqwhere", "seller");

		if(v.getId() == R.id.sellerfile_go){
			
			Bundle bundle = new Bundle();
			
		} else if(v.getId() == R.id.mImage1) {
			camerago.putExtra("photoKind", "pn");
			camerago.putExtra("webkind", "0");
			
			// Started through the hosting activity with request code 2000, so the result is
			// delivered to that activity first.
			getActivity().startActivityForResult(camerago, 2000);
		} else if(v.getId() == R.id.mImage2) {
			
			camerago.putExtra("photoKind", "bank");
			camerago.putExtra("webkind", "0");
			getActivity().startActivityForResult(camerago, 2000);
		} else if(v.getId() == R.id.mImage3) {
			
			camerago.putExtra("photoKind", "licen");
			camerago.putExtra("webkind", "0");
			getActivity().startActivityForResult(camerago, 2000);
		}

	}


}
