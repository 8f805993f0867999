/*
 * Takes one picture from the camera or the gallery, compresses it to JPEG and uploads it as Base64
 * to the image-upload script, then finishes with a result for the caller. onCreate picks the
 * source from the intent extras and starts it for a result. onActivityResult turns the returned
 * data into a Bitmap and hands the encoding to a new worker thread, where upload posts it and
 * sends the outcome back to the UI thread for done to choose the result. reqwhere and photoKind
 * are read in onCreate and used later by upload and done, so they are set before any result can
 * arrive.
 */
package com.melviro.yespp.src.surez.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.widget.Toast;

import com.melviro.yespp.R;
import com.melviro.yespp.common.Function.http.RequestMethod;
import com.melviro.yespp.common.Function.http.RestClient;
import com.melviro.yespp.common.Function.http.SessionControl;
import com.melviro.yespp.common.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * 사진 한 장을 카메라로 찍거나(photomethod "1") 갤러리에서 골라(그 밖의 값) JPEG 로 서버에 올린다.
 * reqwhere "seller": 올린 사진을 <photoKind>_strBase64 에 적고 photoKind 를 돌려준다 (Seller_File, 2000).
 * 그 밖(GOODSADD, PRODADD): 올린 사진의 주소를 upimgname 으로 돌려준다 (2002).
 * 취소나 올리기 실패는 RESULT_CANCELED.
 */
public class CameraActivity2 extends AppCompatActivity {

	/**
	 * Only REQ_CAMERA is checked by value in onActivityResult; any other request code that comes
	 * back with data is treated as a gallery pick.
	 */
	static final int REQ_CAMERA = 1;
	static final int REQ_GALLERY = 2;
	/**
	 * Appended to the pp_url string resource to form the full upload address.
	 */
	String upurl = "/php/pp_imgupload.php";
	String reqwhere, photoKind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		reqwhere = getIntent().getStringExtra("reqwhere");
		photoKind = getIntent().getStringExtra("photoKind");
		// Any other value, including a missing extra, opens the gallery picker.
		if ("1".equals(getIntent().getStringExtra("photomethod"))) {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQ_CAMERA);
		} else {
			Intent pick = new Intent(Intent.ACTION_PICK);
			pick.setType("image/*");
			startActivityForResult(pick, REQ_GALLERY);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap picture = null;
		// A cancelled pick or a result without data leaves picture null, which ends the activity
		// below.
		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == REQ_CAMERA) {
				// Without EXTRA_OUTPUT, the capture app returns its bitmap in the "data" extra
				// rather than writing a file.
				picture = data.getParcelableExtra("data"); // 카메라 앱이 주는 사진
			} else if (data.getData() != null) {
				try {
					InputStream in = getContentResolver().openInputStream(data.getData());
					// decodeStream gives null for content it cannot decode, which is handled as a
					// cancel below.
					picture = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Every failed path meets here: cancel, no data, unreadable stream or undecodable image.
		if (picture == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// Quality 90 on the 0 to 100 JPEG scale.
		picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		final String strBase64 = Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT);
		// Read on the UI thread before the worker starts; an empty string is sent when no login is
		// stored.
		final String usId = getSharedPreferences("YESPP_Data", MODE_PRIVATE).getString("loginId", "");
		// Android refuses network calls on the main thread, so the upload runs on its own thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				upload(strBase64, usId);
			}
		}).start();
	}

	/** 서버에 올리고 (작업 스레드) 결과를 화면 스레드에서 돌려준다 */
	private void upload(final String strBase64, String usId) {
		// An empty upimgname marks failure for done; the default message is shown unless the
		// server sends its own.
		String upimgname = "";
		String message = "사진을 올리지 못했습니다. 네트워크를 확인하여주십시오.";
		HttpClient httpClient = SessionControl.getHttpclient();
		try {
			RestClient client = new RestClient(getString(R.string.pp_url) + upurl);
			client.setHttpClient((DefaultHttpClient) httpClient);
			client.addParam("photoKind", photoKind);
			client.addParam("US_ID", usId);
			client.addParam("strBase64", strBase64);
			client.execute(RequestMethod.POST, "utf-8");
			// Any non-200 answer keeps the default network message.
			if (client.getResponseCode() == 200) {
				JSONObject jsonobject = new JSONObject(client.getResponse());
				// A missing key makes getString throw, which lands in the catch and also keeps the
				// default message.
				if (jsonobject.getString("returnCode").equals("00")) {
					upimgname = jsonobject.getString("upimgname");
				} else {
					message = jsonobject.getString("returnMsg");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Closes only expired connections, so the shared client stays usable for later
			// requests.
			httpClient.getConnectionManager().closeExpiredConnections();
		}
		final String uploaded = upimgname;
		final String shown = message;
		// done shows a Toast and finishes the activity, which must happen on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				done(strBase64, uploaded, shown);
			}
		});
	}

	private void done(String strBase64, String upimgname, String message) {
		// Failure covers both an error reply and a success reply whose upimgname is empty.
		if (upimgname.isEmpty()) {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
		} else if ("seller".equals(reqwhere)) {
			// The encoded image is stored under photoKind plus "_strBase64"; for example,
			// photoKind "bizreg" gives the key "bizreg_strBase64".
			Utils.setAppPreferences(this, "YESPP_Data", photoKind + "_strBase64", strBase64);
			setResult(RESULT_OK, new Intent().putExtra("photoKind", photoKind));
		} else {
			setResult(RESULT_OK, new Intent().putExtra("upimgname", upimgname));
		}
		finish();
	}
}
