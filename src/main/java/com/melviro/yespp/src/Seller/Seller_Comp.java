/*
 * Fragment that shows the signed-in seller's settlement details: agent, account holder, account
 * number, bank, phone and, for business types other than NB, company registration rows.
 * onCreateView binds the views, builds the dialog and preferences, then settingSaler posts a
 * select request on a worker thread and fills the form on the UI thread from the JSON reply.
 * tablesetting toggles the six business rows, onFocusChange opens CalculAct with the amount read
 * from prod_amt, and the salerfile_go button switches to Seller_File through MainActivity.
 */
package com.melviro.yespp.src.Seller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import com.melviro.yespp.MainActivity;
import com.melviro.yespp.R;
import com.melviro.yespp.common.Dialog.CustomDialog;
import com.melviro.yespp.common.Function.Yes;
import com.melviro.yespp.common.Function.http.RequestMethod;
import com.melviro.yespp.common.Function.http.RestClient;
import com.melviro.yespp.common.Function.http.SessionControl;
import com.melviro.yespp.src.Event.EtcClick_Event;
import com.melviro.yespp.src.Event.PayStep1_Event;
import com.melviro.yespp.src.PAY.CalculAct;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class Seller_Comp extends Fragment implements View.OnFocusChangeListener,View.OnClickListener{
	            
	
	TextView account_num = null,pn_number,
	select_salergb = null,agent_input,agent_nameinput,cal_account;
	
	TextView US_LICEN_NM,US_LICEN_NUM,US_CP_OWNER,US_CP_ADDR,US_CP_STAT,US_CP_CATE,select_bank,prod_amt,custom_name;
	String prod_amt_value = null;
    CustomDialog customDialog;
	
    String result = "";
    String gb = "NB"; String bank_cd = "001";
    /**
     * bank_arr and bank_arr2 are parallel, 17 entries each: a code's index in the first gives its
     * display name at the same index in the second.
     */
    String[] bank_arr = {"001","002","003","004","005","007","008","011","012","020","023","027","045","048","071","081","088"};              //은행코드
    String[] bank_arr2 = {"한국은행","산업은행","기업은행","국민은행","외환은행","수협중앙회","수출입은행",
    "농협중앙회","단위농축협","우리은행","SC은행","한국씨티은행","새마을금고중앙회","신협중앙회","우체국","하나은행","신한은행"};              //은행명
    TableRow pntable,btable1,btable2,btable3,btable4,btable5,btable6;      // 테이블 설정
    Button salerfile_go = null;
    Dialog dialog = null; 
    HttpClient httpClient = null; RestClient client = null;
    String reqpayurl ="https://www.payservice.example/php/saler_reg.php";
	Button btnComp;
    SharedPreferences pref = null;
    Activity activity = null; // kept for the worker threads: getActivity() is null once the screen is left

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		 // On versions above Gingerbread this lifts all StrictMode checks for the current thread.
		 if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
	            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	           StrictMode.setThreadPolicy(policy);
	        }
		
		View v = inflater.inflate(R.layout.seller_comp, container, false);
		// Order matters: init must bind the views, and customDialog, dialog and pref must exist,
		// before settingSaler starts its thread, because that thread reads pref and its UI
		// callback writes to these views and may show the dialog.
		init(v);
		customDialog = new CustomDialog(getActivity());
		dialog = customDialog.onCreateDialog2(getActivity());
		pref = getActivity().getSharedPreferences("YESPP_Data",
				Context.MODE_PRIVATE);
		settingSaler();
		EtcClick_Event tab = new EtcClick_Event(getActivity(), "tab");
		Yes.clicktab(v, tab, R.id.tab1,R.id.tab2,R.id.tab3,R.id.tab4);
		return v;
	}
	
	private void settingSaler() {     //정산계좌 세팅
		new Thread(new Runnable() { // the request runs off the main thread, the form is filled on it
			@Override
			public void run() {
				HttpClient httpClient = null; RestClient client = null;
				try{
					// Uses the shared session client from SessionControl, cast to
					// DefaultHttpClient for RestClient, and posts mode=select with the stored
					// loginId and the gnum string resource.
					httpClient =  SessionControl.getHttpclient();
					client = new RestClient(reqpayurl);
					client.setHttpClient((DefaultHttpClient) httpClient);
					client.addParam("mode", "select");
					client.addParam("US_ID", pref.getString("loginId", ""));
					client.addParam("gnum", activity.getResources().getString(R.string.gnum));
					client.execute(RequestMethod.POST, "utf-8");
					// Status and body are read on the worker thread and captured as finals for the
					// UI-thread callback.
					final int code = client.getResponseCode();
					final String json = client.getResponse();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							JSONObject jsonobject;
							try {
								// A non-200 status shows the network warning; a 200 reply whose
								// resultnum is not 00 shows the server's message field in the
								// dialog instead.
								if( code == 200) {
									jsonobject = new JSONObject(json);
									if( jsonobject.getString("resultnum").equals("00")) {
										agent_input.setText(jsonobject.getString("US_AGENT_ID"));
										agent_nameinput.setText(jsonobject.getString("AGENT_NM")+"("+jsonobject.getString("US_AGENT_ID")+")");
										cal_account.setText(jsonobject.getString("US_ACHOLDER"));
										account_num.setText(jsonobject.getString("US_ACNUM"));
										if(jsonobject.getString("US_SERV_ST")=="1"){
										}
										// Maps BANK_CD to a display name: code 011 sits at index 7
										// of bank_arr, so bank_arr2[7] is shown; an unknown code
										// leaves index at -1 and the bank text unchanged.
										int index = -1;
										for(int x = 0; x < bank_arr.length; x++) {
											if(bank_arr[x].equals(jsonobject.getString("BANK_CD"))) {
												index = x;
												break;
											}
										}
										if (index >= 0) {
											select_bank.setText(bank_arr2[index]);
										}
										pn_number.setText(jsonobject.getString("US_PN"));
										// NB hides the business rows and leaves the company fields
										// unfilled; any other value shows and fills them,
										// labelling IB the same as NB and every other value as a
										// corporation.
										if(jsonobject.getString("US_LICEN_GB").equals("NB")){
											tablesetting(0);
											select_salergb.setText("개인 사업자");
										}else{
											tablesetting(1);
											if(jsonobject.getString("US_LICEN_GB").equals("IB")){
												select_salergb.setText("개인 사업자");
											}else{
												select_salergb.setText("법인 사업자");
											}
											US_LICEN_NM.setText(jsonobject.getString("US_LICEN_NM"));
											US_LICEN_NUM.setText(jsonobject.getString("US_LICEN_NUM"));
											US_CP_OWNER.setText(jsonobject.getString("US_CP_OWNER"));
											US_CP_ADDR.setText(jsonobject.getString("US_CP_ADDR"));
											US_CP_STAT.setText(jsonobject.getString("US_CP_STAT"));
											US_CP_CATE.setText(jsonobject.getString("US_CP_CATE"));
										}

										System.out.println("resultnum="+jsonobject.getString("resultnum"));
									}else{
										System.out.println("message="+jsonobject.getString("message"));
										customDialog.settextNtitle("주의", jsonobject.getString("message"));
										customDialog.hideNo(); customDialog.yesNormal();
										dialog.show();
									}
								}else{
									customDialog.settextNtitle("주의", "httpClient Error 입니다.네트워크를 확인하여주십시오.");
									customDialog.yesNormal();
									customDialog.hideNo();
									dialog.show();
								}
							}catch(Exception ex){
								ex.printStackTrace();
								Yes.alertdialog("httpClient Error 입니다.네트워크를 확인하여주십시오.", customDialog, dialog);
							}
						}
					});
				}catch(Exception ex){
					ex.printStackTrace();
					// Request failures on the worker thread go to the alertdialog overload that
					// also takes the saved activity.
					Yes.alertdialog(activity, "httpClient Error 입니다.네트워크를 확인하여주십시오.", customDialog, dialog);
				}
				finally{
					// Runs after the request whether it succeeded or failed, closing expired
					// connections of the shared client.
					httpClient.getConnectionManager().closeExpiredConnections();
				}
			}
		}).start();
	}

	/**
	 * Binds every view the server reply fills, so it has to run before settingSaler.
	 */
	public void init(View v){		
		agent_input = (TextView) v.findViewById(R.id.agent_input);
		agent_nameinput = (TextView) v.findViewById(R.id.agent_nameinput);
		cal_account = (TextView) v.findViewById(R.id.cal_account);
		pn_number = (TextView) v.findViewById(R.id.pn_number);    				
        account_num = (TextView) v.findViewById(R.id.account_num);		
        select_bank = (TextView) v.findViewById(R.id.select_bank);		
        select_salergb = (TextView) v.findViewById(R.id.select_salergb);
		 US_LICEN_NM = (TextView) v.findViewById(R.id.US_LICEN_NM);     
		 US_LICEN_NUM = (TextView) v.findViewById(R.id.US_LICEN_NUM);   
		 US_CP_OWNER = (TextView) v.findViewById(R.id.US_CP_OWNER);    
		 US_CP_ADDR = (TextView) v.findViewById(R.id.US_CP_ADDR);        
		 US_CP_STAT = (TextView) v.findViewById(R.id.US_CP_STAT);      
		 US_CP_CATE = (TextView) v.findViewById(R.id.US_CP_CATE);        	
        pntable = (TableRow) v.findViewById(R.id.pntable);
        btable1 = (TableRow) v.findViewById(R.id.Btable1);
        btable2 = (TableRow) v.findViewById(R.id.Btable2);
        btable3 = (TableRow) v.findViewById(R.id.Btable3);
        btable4 = (TableRow) v.findViewById(R.id.Btable4);
        btable5 = (TableRow) v.findViewById(R.id.Btable5);       
        btable6 = (TableRow) v.findViewById(R.id.Btable6);
        salerfile_go = (Button) v.findViewById(R.id.salerfile_go);
        // The fragment itself handles this button's clicks in onClick.
        salerfile_go.setOnClickListener(this);
   		getActivity().getSharedPreferences("YESPP_Data",  Context.MODE_PRIVATE);  		
   		new PayStep1_Event(getActivity(),"req1");		
	}
	@Override
	public void onActivityResult(int  requestCode, 
			int resultCode, Intent 
			intent){			
	    // Every result, including request code 8852 from CalculAct, is handed to
	    // Yes.commonActivityResult together with the hosting activity.
	    Yes.commonActivityResult(requestCode, resultCode, intent, getActivity(), null, null, null, null);
		
	}

	/**
	 * 0 hides the six business rows and any other number shows them; pntable is not touched.
	 */
	public void tablesetting(int num){
		if (num==0) {
			btable1.setVisibility(View.GONE);				//개인
			btable2.setVisibility(View.GONE);
			btable3.setVisibility(View.GONE);
			btable4.setVisibility(View.GONE);
			btable5.setVisibility(View.GONE);
			btable6.setVisibility(View.GONE);			
		}else {			
			btable1.setVisibility(View.VISIBLE);			//법인
			btable2.setVisibility(View.VISIBLE);
			btable3.setVisibility(View.VISIBLE);
			btable4.setVisibility(View.VISIBLE);
			btable5.setVisibility(View.VISIBLE);
			btable6.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		 // Acts only on gaining focus: commas are stripped, so 12,500 becomes 12500, an empty
		 // field becomes 0, and CalculAct is started for a result with request code 8852.
		 if(hasFocus){	
			 prod_amt_value = Yes.ReplaceAll(prod_amt.getText().toString(), ",", "");
			 if(prod_amt.getText().toString().length()<1){
				  	prod_amt_value="0";
				  }
		       Intent prodintent = new Intent(getActivity(),CalculAct.class);
		       prodintent.putExtra("prod_amt", ""+Yes.ReplaceAll(prod_amt_value, ",", ""));
		       startActivityForResult(prodintent, 8852);	
		}
	}


	@Override
	public void onClick(View v) {
		// salerfile_go opens Seller_File with an empty bundle through
		// MainActivity.switchFragment2.
		if(v.getId()==R.id.salerfile_go) {
			Bundle bundle = new Bundle();
			Fragment newContent = new Seller_File();
			if (newContent != null) {				
				newContent.setArguments(bundle); //데이터 전송					
				MainActivity.switchFragment2(newContent); // 프래그먼트 전환
		    } 	
			}
		}		
	}
