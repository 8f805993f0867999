/*
 * Handles clicks on the second payment step and its result screens. Each click relaxes the thread
 * policy, then in "smart2" mode reads the radio buttons and customer fields from the activity, and
 * then dispatches on the view id. Two radio pairs, request type and send method, are kept mutually
 * exclusive by hand, and each change shows one of four guide texts and records the send choice in
 * paysend_val. The other ids navigate: they return to MainActivity, reopen a card screen, open a
 * shared web page or finish the screen.
 */
package com.melviro.yespp.src.Event;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melviro.yespp.MainActivity;
import com.melviro.yespp.R;
import com.melviro.yespp.common.Dialog.CustomDialog;
import com.melviro.yespp.src.ETCVIEW.ShareWeb;
import com.melviro.yespp.src.PAY.SwipePay_1;

@SuppressLint("ValidFragment")
public class PayStep2_Event extends Fragment implements View.OnClickListener {

    String classnm = null;
    CustomDialog customDialog;
    Dialog alert = null;
	Bundle bundle = new Bundle();
	FragmentActivity activity;
	EditText amt;
	EditText custom_name_edit = null;
	EditText custom_tel_edit = null;
	Dialog dialog = null;

	RadioButton pay_req1, pay_req2, pay_send1, pay_send2 = null;
	TextView pay_manual = null;
	String requrl = "https://payments.example/extlink/requestorder.asp";

	/**
	 * The index is (request type 2 ? 2 : 0) + (send method 2 ? 1 : 0); for example, request 2 with
	 * send 1 gives index 2.
	 */
	String[] pay_menual = {"카카오톡,라인 등 SNS로 ARS주문 정보를 공유합니다.",
					"결제자연락처로 ARS 결제요청 문자가 전송됩니다.",
					"카카오톡,라인 등 SNS로 주문서 URL을 공유합니다.",
					"결제자연락처로 주문서(URL) 결제요청 문자가 전송됩니다."};
	Fragment newContent = null;
	AppCompatActivity act;
	/**
	 * Starts as "Y", becomes "N" on pay_send1 and "Y" on pay_send2.
	 */
	String paysend_val = "Y";
	public PayStep2_Event(FragmentActivity activity, String classnms) {
		this.activity = activity;
		this.classnm = classnms;
		customDialog = new CustomDialog(activity);
		dialog = customDialog.onCreateDialog2(activity);
		alert = customDialog.onCreateDialog2(activity);
	}

    public PayStep2_Event(AppCompatActivity activity, String classnms2) {
        this.act = activity;
        this.classnm = classnms2;
    }


	@Override
	public void onClick(View v) {

		// Allows network calls on the main thread
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
		{
			// The permissive policy stays on this thread after the click, and the SDK check skips
			// it on Gingerbread and earlier.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		// "smart2" falls through into the empty cases. The radio and text cases in common need
		// these lookups, so they work only in that mode.
		switch (classnm) {
		case "smart2":
			pay_req1 = (RadioButton) activity.findViewById(R.id.pay_req1);
			pay_req2 = (RadioButton) activity.findViewById(R.id.pay_req2);
			pay_send1 = (RadioButton) activity.findViewById(R.id.pay_send1);
			pay_send2 = (RadioButton) activity.findViewById(R.id.pay_send2);
			pay_manual = (TextView) activity.findViewById(R.id.pay_manual);

			custom_name_edit = (EditText) activity.findViewById(R.id.custom_name);
			custom_tel_edit = (EditText) activity.findViewById(R.id.custom_tel);
		case "req2" :
		case "swipe2" :
			
			break;
		default:
			break;
		}
		// common runs after this too, but it has no case for these two ids.
		if(v.getId() == R.id.smartResult_close || v.getId() == R.id.smartResult_close2) {
            Result_close();
        }
		common(v.getId());

    }

    /**
     * REORDER_TO_FRONT brings an existing MainActivity forward with page "smartpay" instead of
     * stacking a new one; act must come from the AppCompatActivity constructor.
     */
    private void Result_close() {
        Intent payagainIntent = new Intent(act, MainActivity.class);
        payagainIntent.putExtra("page", "smartpay");
        payagainIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        act.startActivity(payagainIntent);
        act.finish();
    }

    public void common(final int viewid) {
		switch (viewid) {
		case R.id.payresultclose:
			Intent payagainIntent = new Intent(act, MainActivity.class);
			payagainIntent.putExtra("page", "main");
			// CLEAR_TOP finishes the activities above MainActivity in the task, which then gets
			// page "main".
			payagainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			act.startActivity(payagainIntent);
			act.finish();
			break;
		case R.id.payagain:
			act.finish();
			break;
		case R.id.custom_tel_btn:
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
			activity.startActivityForResult(intent, 1515);
			break;
		case R.id.halbubtn:
			Intent halbuintent = new Intent(activity, ShareWeb.class);
			// The web screen gets a fixed URL plus a share text that repeats that URL.
			halbuintent.putExtra("recUrl", "http://admin.shop.example/autoPopUp.asp");
			halbuintent.putExtra("shareMessage",
					"가맹점 대상 부분 무이자할부 행사 안내 웹주소입니다.\nhttp://admin.shop.example/autoPopUp.asp");
			activity.startActivity(halbuintent);
			break;
		case R.id.prev_step_img:
			activity.onBackPressed();
			break;
		case R.id.pay_req1:
			// Each radio case checks its own button and unchecks its partner, then picks the text
			// from the other pair's state.
			pay_req1.setChecked(true);
			pay_req2.setChecked(false);
			if (pay_send1.isChecked()) {
				pay_manual.setText(pay_menual[0].toString());
			} else {
				pay_manual.setText(pay_menual[1].toString());
			} 
			break;
		case R.id.pay_req2:
			pay_req1.setChecked(false);
			pay_req2.setChecked(true);
			if (pay_send1.isChecked()) {
				pay_manual.setText(pay_menual[2].toString());
			} else {
				pay_manual.setText(pay_menual[3].toString());
			} 
			break;
		case R.id.pay_send1:
			pay_send1.setChecked(true);
			pay_send2.setChecked(false);
			if (pay_req1.isChecked()) {
				pay_manual.setText(pay_menual[0].toString());
			} else {
				pay_manual.setText(pay_menual[2].toString());
			} 
			paysend_val = "N";
			break;
		case R.id.pay_send2:
			pay_send1.setChecked(false);
			pay_send2.setChecked(true);
			if (pay_req1.isChecked()) {
				pay_manual.setText(pay_menual[1].toString());
			} else {
				pay_manual.setText(pay_menual[3].toString());
			} 
			paysend_val = "Y";
			break;
		case R.id.tryCard:
			// Opens the card screen and finishes this one, so going back does not return here.
			Intent trycard = new Intent(act, SwipePay_1.class);
			act.startActivity(trycard);
			act.finish();
			break;
		case R.id.approvecancel:
			act.finish();
			break;
		}
	}
}
