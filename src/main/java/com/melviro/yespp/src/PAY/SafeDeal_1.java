/*
 * First step of a deal form: collects a trade name, a deal name and a stock count, then passes
 * them on to SafeDeal_2. init needs fragment arguments holding "deal_cd", shows the stored user
 * name, sets DEAL_GB to "D" and defaults the stock field to "100". Tapping the next image checks
 * the network, checks the three fields in order and shows a dialog for the first empty one. When
 * all three are filled, it bundles them with deal_cd and DEAL_GB and switches to the next fragment
 * through MainActivity.
 */
package com.melviro.yespp.src.PAY;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.melviro.yespp.MainActivity;
import com.melviro.yespp.R;
import com.melviro.yespp.common.Dialog.CustomDialog;
import com.melviro.yespp.common.Function.Yes;
import com.melviro.yespp.common.utils.NetworkUtil;
import com.melviro.yespp.src.Event.EtcClick_Event;

public class SafeDeal_1 extends Fragment implements View.OnClickListener
{
	SharedPreferences pref;
	
	Dialog dialog;
	CustomDialog customDialog;
	String deal_cd="";
	
	TextView seller_name=null;
	EditText US_LICEN_NM,DEAL_NM,DEAL_STOCK=null;
	Button custom_tel_btn=null;

	
	TableRow retable;
	ImageView next_step_img;
	
	/**
	 * Overwritten with "D" in init, so the value passed on to SafeDeal_2 is "D".
	 */
	String DEAL_GB="N";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.safepp1, container, false);
		init(v);
		return v;
	}
	private void init(View v) {
		customDialog=new CustomDialog(getActivity());
		
		pref = getActivity().getSharedPreferences("YESPP_Data", Activity.MODE_PRIVATE); //개인정보세팅
		// getArguments() must be non-null here and carry "deal_cd", which is forwarded unchanged
		// to the next step.
		deal_cd = getArguments().getString("deal_cd");
		
		seller_name = (TextView)v.findViewById(R.id.seller_name);
		seller_name.setText(pref.getString("US_NAME", "")+" 님");
		
		US_LICEN_NM=(EditText)v.findViewById(R.id.US_LICEN_NM);
		
		DEAL_NM=(EditText)v.findViewById(R.id.DEAL_NM);
		
		DEAL_STOCK=(EditText)v.findViewById(R.id.DEAL_STOCK);
		
		
		retable=(TableRow)v.findViewById(R.id.retable);
		
	    
	    next_step_img=(ImageView)v.findViewById(R.id.next_step_img);
	    next_step_img.setOnClickListener(this);

	    // Fixes the deal type and shows the row that depends on it, before any input is taken.
	    DEAL_GB="D";
		retable.setVisibility(View.VISIBLE);
			
		// A freshly inflated field is empty, so the stock count starts at "100".
		if(DEAL_STOCK.getText().toString().length()<1){
			DEAL_STOCK.setText("100");
		}
		
		
		EtcClick_Event tab = new EtcClick_Event(getActivity(), "tab");
		Yes.clicktab(v,tab, R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4);
		
	}
	
	@Override
	public void onClick(View v) 
	{
		Bundle bundle=new Bundle();
		boolean oksign=false;
		switch (v.getId()) 
		{
		// Opens the phone contact picker with request code 1515; its result goes to the host
		// activity.
		case R.id.custom_tel_btn : //구매자 선택하는거
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
			getActivity().startActivityForResult(intent, 1515);
		break;
		case R.id.next_step_img : 
			// The form is checked and submitted only while a network connection is present.
			boolean status = NetworkUtil.isConnected(getActivity());
			if (status) 
			{
			   Fragment newContent = new SafeDeal_2();
			   // A new dialog is built on each tap and used only by the validation messages below.
			   dialog=customDialog.onCreateDialog2(getActivity());

				
			   bundle.putString("deal_cd", deal_cd);
			   // Fields are checked in order, trade name first, then deal name, then stock count;
			   // only the first empty one gets a message.
			   if(US_LICEN_NM.getText().toString().length()<1) //상호명 입력안했을시
			   {
				   Yes.alertdialog("상호명을 입력하셔야 합니다.",customDialog,dialog);
			   }
			   else if(DEAL_NM.getText().toString().length()<1) //거래명 입력안했을시
			   {
				   Yes.alertdialog("거래명을 입력하셔야 합니다.",customDialog,dialog);
			   }
			   else if(DEAL_STOCK.getText().toString().length()<1) //거래서 재고수 입력안했을시
			   {
				   Yes.alertdialog("거래서 재고 수를 입력하셔야 합니다.",customDialog,dialog);
			   }
			   else
			   {
				   oksign=true;
			   }
			   if(oksign)
				{
				   	bundle.putString("US_LICEN_NM", ""+US_LICEN_NM.getText().toString());
					bundle.putString("DEAL_NM", ""+DEAL_NM.getText().toString());
					// The customer name and phone are sent as empty strings, so the next step
					// always finds these keys.
					bundle.putString("custom_name", "");
					bundle.putString("custom_tel", "");
					bundle.putString("DEAL_STOCK", ""+DEAL_STOCK.getText().toString());
					bundle.putString("DEAL_GB", ""+DEAL_GB);
					newContent.setArguments(bundle);
					// Replaces the current fragment with SafeDeal_2 carrying the bundle.
					MainActivity.switchFragment2(newContent);
				}
			} else {
				// Without a network connection, a non-cancelable alert with one confirm button is
				// shown and nothing is submitted.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setNegativeButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					return;
				}
				});
				builder.setMessage("네트워크가 연결이 되어있지않습니다.");
				builder.setCancelable(false);
				builder.show();
			}
		}
	}

}
