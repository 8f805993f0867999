/*
 * Handles clicks on the first payment step by launching pickers and helper screens whose results
 * come back to the FragmentActivity by request code. Every click goes to pay_common whatever the
 * mode string is. The FragmentActivity constructor also prepares a dialog, while the close button
 * needs the AppCompatActivity from the other constructor.
 */
package com.melviro.yespp.src.Event;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.melviro.yespp.MainActivity;
import com.melviro.yespp.R;
import com.melviro.yespp.common.Dialog.CustomDialog;
import com.melviro.yespp.common.Function.Yes;
import com.melviro.yespp.src.PAY.CalculAct;
import com.melviro.yespp.src.Seller.AgentSelect;
import com.melviro.yespp.src.Seller.Seller_Reg;

@SuppressLint("ValidFragment")
public class PayStep1_Event extends Fragment implements View.OnClickListener {

	FragmentActivity activity;
	CustomDialog customDialog;
	AppCompatActivity act;

	Fragment newContent = null;
	Bundle bundle = new Bundle();
	Dialog dialog = null;
	Seller_Reg rpay = null;
	EditText prod_name, amt, custom_name;
	EditText custom_tel = null;
	String classnm = null;
	RadioButton prod_select1, prod_select2 = null;

	public PayStep1_Event(FragmentActivity activity, String classnms) {
		this.activity = activity;
		this.classnm = classnms;
		customDialog = new CustomDialog(activity);
		dialog = customDialog.onCreateDialog2(activity);
	}

	public PayStep1_Event(AppCompatActivity act, String classnms2) {
		this.act = act;
		this.classnm = classnms2;
	}
	
	
	@Override
	public void onClick(View v) {
		
		// Both branches are empty, but classnm must still be non-null or equals throws.
		if (classnm.equals("req1")) {
		} else if(classnm.equals("smart1")){
		}
		
		pay_common(v.getId());
	}

	public void pay_common(final int viewid) {
		switch (viewid) {
		case R.id.custom_tel_btn:
			Intent intent = new Intent(Intent.ACTION_PICK);
			// Lets the user pick a phone contact entry; the result returns with request code 1515.
			intent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
			activity.startActivityForResult(intent, 1515);
			break;
		case R.id.prod_amt:
			Intent prodintent = new Intent(activity, CalculAct.class);
			// The amount field is looked up on each click, so it must exist in the activity's
			// current layout.
			amt = (EditText) activity.findViewById(R.id.prod_amt);
			String prod_amt_value = amt.getText().toString();
			// Empty text becomes "0", so the calculator always gets a value.
			if(amt.getText().toString().length() < 1)
				prod_amt_value = "0";

			prodintent.putExtra("prod_amt",""+Yes.ReplaceAll(prod_amt_value, ",", ""));
			activity.startActivityForResult(prodintent, 8852);
			break;
		// This case and agnet_btn open the same screen with the same request code 9910, so their
		// results look the same.
		case R.id.agent_nameinput: 
			Intent logintent3 = new Intent(activity, AgentSelect.class);
			activity.startActivityForResult(logintent3, 9910);
			break;
		case R.id.agnet_btn:
			Intent logintent2 = new Intent(activity, AgentSelect.class);
			activity.startActivityForResult(logintent2, 9910);
			break;
		case R.id.paymainclose:
			act.finish();
			break;
        default:
          break;
		
		}
	}
	
	/**
	 * Same dispatch as in the tab handler: "1" calls switchFragment2 and any other value calls
	 * historyclearFragment.
	 */
	public void gopage(Fragment newcontent, Bundle bundle, String viewcnt) {
		if (newcontent != null) {
			newcontent.setArguments(bundle);
			if (viewcnt.equals("1")) {
				MainActivity.switchFragment2(newcontent);
			} else {
				MainActivity.historyclearFragment(newcontent);
			}
		}
	}

}
