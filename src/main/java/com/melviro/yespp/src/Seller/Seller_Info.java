/*
 * Shows and edits a seller's registration details in a fragment: the agent, a personal number, a
 * bank account and, for business sellers, six business-licence fields. onCreateView picks one of
 * two layouts from a saved flag, binds the views in init and then calls settingSaler, which posts
 * mode "select" to reqpayurl on a worker thread and fills the form from the JSON reply on the main
 * thread. The two spinners keep the shared fields gb and bank_cd in step with the form. The save
 * button validates the inputs and then posts mode "reg2" with them to the same endpoint, and every
 * failure is reported through customDialog and dialog.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;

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

public class Seller_Info extends Fragment implements View.OnFocusChangeListener,View.OnClickListener{

	
	EditText prod_amt = null;
	EditText agent_input = null;
	EditText agent_nameinput = null;
	EditText cal_account = null;
	EditText pn_number = null;
	EditText account_num = null;
	EditText US_LICEN_NM = null;
	EditText US_LICEN_NUM = null;
	EditText US_CP_OWNER = null;
	EditText US_CP_ADDR = null;
	EditText US_CP_STAT = null;
	EditText US_CP_CATE = null;
	String prod_amt_value = null;
	String result = "";
	/**
	 * Seller type sent as US_LICEN_GB; only the sp1 listener changes it, and only to the literals
	 * "NB", "IB" or "WB". "NB" means the business fields are neither required nor sent.
	 */
	String gb = "NB";
	/**
	 * Bank code sent as BANK_CD; it starts as bank_arr[0] and the sp2 listener replaces it with
	 * the entry at the selected position.
	 */
	String bank_cd = "001";
	/**
	 * Position i of the bank spinner maps to bank_arr[i], so this order must match the spinner's
	 * item order; settingSaler performs the reverse lookup.
	 */
	String[] bank_arr = {"001","002","003","004","005","007","008","011","012","020","023","027","045","048","071","081","088"};
	Button salerfile_go = null;	
	TableRow pntable;
	TableRow btable1;
	TableRow btable2;
	TableRow btable3;
	TableRow btable4;
	TableRow btable5;
	TableRow btable6;
	Button btnComp;
	/**
	 * Shared alert dialog built from customDialog; settingSaler creates it only when it is still
	 * null, while each save click replaces it.
	 */
	Dialog dialog = null; 
	CustomDialog customDialog;
	HttpClient httpClient = null;
	
	RestClient client = null;
	/**
	 * Both the load and the save requests POST here and are told apart only by the "mode"
	 * parameter.
	 */
	String reqpayurl = "https://www.seller-api.example/php/saler_reg.php";
	SharedPreferences pref = null;
	Activity activity = null; // kept for the worker threads: getActivity() is null once the screen is left
	Spinner sp1 = null;
	Spinner sp2 = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		activity = getActivity();
    	// permits everything on the main thread; the network requests below run on worker threads
    	if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
    	      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    	      StrictMode.setThreadPolicy(policy); 
    	    }
    	customDialog = new CustomDialog(getActivity());
    	
    	// This preference file supplies "loginId", which is sent as US_ID, and "servicenum", which
    	// chooses the layout below.
    	pref = getActivity().getSharedPreferences("YESPP_Data",Context.MODE_PRIVATE);
    	View v;
    	 // Only the exact value "Y" gives the layout with a four-tab bar wired to EtcClick_Event;
    	 // any other value, including a missing key (default ""), gives the layout without tabs.
    	 if(pref.getString("servicenum","").equals("Y")){
    		 v = inflater.inflate(R.layout.seller_info, container, false);
    		 EtcClick_Event tab = new EtcClick_Event(getActivity(),"tab");
    		 Yes.clicktab(v, tab, R.id.tab1,R.id.tab2,R.id.tab3,R.id.tab4);
    	 }else {
    		 v = inflater.inflate(R.layout.seller_info_notab, container, false);
    	}
    	 
    	// init must run first: settingSaler's reply handler writes into the EditTexts and spinners
    	// that init binds.
    	init(v);
    	settingSaler();
 	
        return v;
    }
    
    /**
     * Loads the seller record with mode "select" on a worker thread and fills the form on the main
     * thread. resultnum "00" means success; otherwise the server's message is shown. A non-200
     * status, a failed request or an unreadable reply shows a network alert.
     */
    private void settingSaler(){
    	if (dialog == null) {
    		dialog = customDialog.onCreateDialog2(getActivity());
    	}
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
    				client.addParam("US_ID", pref.getString("loginId", ""));
    				client.addParam("gnum", activity.getResources().getString(R.string.gnum));
    				client.execute(RequestMethod.POST,"utf-8");
    				// The status and body are read on the worker thread and captured as finals so
    				// the main-thread runnable can use them.
    				final int code = client.getResponseCode();
    				final String json = client.getResponse();
    				activity.runOnUiThread(new Runnable() {
    					@Override
    					public void run() {
    						try {
    							if(code == 200) {
    								JSONObject jsonobject = new JSONObject(json);
    								if(jsonobject.getString("resultnum").equals("00")) {
    									agent_input.setText(jsonobject.getString("US_AGENT_ID"));
    									// The display field shows the name followed by the id in
    									// parentheses, so a name N with id 7 appears as "N(7)",
    									// while agent_input keeps the bare id that is sent back on
    									// save.
    									agent_nameinput.setText(jsonobject.getString("AGENT_NM")+"("+jsonobject.getString("US_AGENT_ID")+")");
    									cal_account.setText(jsonobject.getString("US_ACHOLDER"));
    									account_num.setText(jsonobject.getString("US_ACNUM"));
    									// Linear search for BANK_CD in bank_arr, giving its
    									// spinner position; for example "004" is found at index 3,
    									// so sp2 selects position 3. If no entry matches, the
    									// value stays -1.
    									int cal_value = -1;
    									for(int i=0;i<bank_arr.length; i++) {
    										if(bank_arr[i].equals(jsonobject.getString("BANK_CD"))) {
    											cal_value = i;
    											break;
    										}
    									}
    									sp2.setSelection(cal_value);
    									pn_number.setText(jsonobject.getString("US_PN"));
    									// "NB" selects position 0 and leaves the business fields
    									// empty; "IB" selects 1 and any other value selects 2, and
    									// in both of those cases the six business fields are
    									// filled. The spinner listener then sets gb and shows or
    									// hides the business rows.
    									if(jsonobject.getString("US_LICEN_GB").equals("NB")) {
    										sp1.setSelection(0);
    									}else {
    										if(jsonobject.getString("US_LICEN_GB").equals("IB")) {
    											sp1.setSelection(1);
    										}else {
    											sp1.setSelection(2);
    										}
    										US_LICEN_NM.setText(jsonobject.getString("US_LICEN_NM"));
    										US_LICEN_NUM.setText(jsonobject.getString("US_LICEN_NUM"));
    										US_CP_OWNER.setText(jsonobject.getString("US_CP_OWNER"));
    										US_CP_ADDR.setText(jsonobject.getString("US_CP_ADDR"));
    										US_CP_STAT.setText(jsonobject.getString("US_CP_STAT"));
    										US_CP_CATE.setText(jsonobject.getString("US_CP_CATE"));
    									}
    									
    									System.out.println("resultnum="+jsonobject.getString("resultnum"));
    								} else {
    									System.out.println("message="+jsonobject.getString("message"));
    									customDialog.settextNtitle("주의",jsonobject.getString("message"));
    									customDialog.hideNo();
    									customDialog.yesNormal();
    									dialog.show();
    								}
    							} else {
    								customDialog.settextNtitle("주의","httpClient Error 입니다.네트워크를 확인하여주십시오.");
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

    			}catch (Exception ex) {
    				ex.printStackTrace();
    				Yes.alertdialog(activity, "httpClient Error 입니다.네트워크를 확인하여주십시오.", customDialog, dialog);
    			}finally{
    				// Only expired connections of the shared client are closed here; the client
    				// itself is not shut down.
    				httpClient.getConnectionManager().closeExpiredConnections();
    			}
    		}
    	}).start();
    }
    
    /**
     * Binds every form view and the two buttons to this fragment's onClick, attaches
     * PayStep1_Event ("req1") to the agent name field and the agent button, and installs the
     * spinner listeners that keep gb and bank_cd current.
     */
    public void init(View v) {
    	agent_input = (EditText) v.findViewById(R.id.agent_input);
    	agent_nameinput = (EditText) v.findViewById(R.id.agent_nameinput);
    	cal_account = (EditText) v.findViewById(R.id.cal_account);
    	pn_number = (EditText) v.findViewById(R.id.pn_number);
    	account_num = (EditText) v.findViewById(R.id.account_num);
    	US_LICEN_NM = (EditText) v.findViewById(R.id.US_LICEN_NM);
    	US_LICEN_NUM = (EditText) v.findViewById(R.id.US_LICEN_NUM);
    	US_CP_OWNER = (EditText) v.findViewById(R.id.US_CP_OWNER);
    	US_CP_ADDR = (EditText) v.findViewById(R.id.US_CP_ADDR);
    	US_CP_STAT = (EditText) v.findViewById(R.id.US_CP_STAT);
    	US_CP_CATE = (EditText) v.findViewById(R.id.US_CP_CATE);
    	
    	pntable = (TableRow) v.findViewById(R.id.pntable);
    	btable1 = (TableRow) v.findViewById(R.id.Btable1);
    	btable2 = (TableRow) v.findViewById(R.id.Btable2);
    	btable3 = (TableRow) v.findViewById(R.id.Btable3);
    	btable4 = (TableRow) v.findViewById(R.id.Btable4);
    	btable5 = (TableRow) v.findViewById(R.id.Btable5);
    	btable6 = (TableRow) v.findViewById(R.id.Btable6);
    	
    	btnComp = (Button) v.findViewById(R.id.btnComp);
    	salerfile_go = (Button) v.findViewById(R.id.sellerfile_go);
    	btnComp.setOnClickListener(this);
    	salerfile_go.setOnClickListener(this);
    	
    	getActivity().getSharedPreferences("YESPP_Data",Context.MODE_PRIVATE);
    	
		PayStep1_Event mk = new PayStep1_Event(getActivity(),"req1");
		
		Yes.clickv(v,mk, R.id.agent_nameinput);
		
		Yes.clickv(v,mk, R.id.agnet_btn);	
			
		sp1 = (Spinner) v.findViewById(R.id.select_sellergb);
		sp2 = (Spinner) v.findViewById(R.id.select_bank);
		
		sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// Position 0 hides the six business rows and positions 1 and 2 show them; the two
				// business types differ only in the code stored in gb.
				switch (position) {
				case 0: 
					gb = "NB";
					tablesetting(0);
					break;
				case 1: 
					gb = "IB";
					tablesetting(1);
					break;
				case 2: 
					gb = "WB";
					tablesetting(1);
					break;
				default: break;
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		sp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// The chosen position indexes bank_arr directly, so the spinner must have exactly
				// as many items as bank_arr.
				bank_cd = bank_arr[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
    	
	}
	
	  @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		  // Hands every activity result, along with both agent fields, to the shared handler in
		  // Yes.
		  Yes.commonActivityResult(requestCode, resultCode, intent, getActivity(), null, null,agent_nameinput,agent_input);
	  }
    
    /**
     * An argument of 0 hides the six business-licence rows and any other value shows them all;
     * pntable is left as it is.
     */
    public void tablesetting(int num) {
    	if (num == 0) {
    		btable1.setVisibility(View.GONE);
    		btable2.setVisibility(View.GONE);
    		btable3.setVisibility(View.GONE);
    		btable4.setVisibility(View.GONE);
    		btable5.setVisibility(View.GONE);
    		btable6.setVisibility(View.GONE);
    	} else {
    		btable1.setVisibility(View.VISIBLE);
    		btable2.setVisibility(View.VISIBLE);
    		btable3.setVisibility(View.VISIBLE);
    		btable4.setVisibility(View.VISIBLE);
    		btable5.setVisibility(View.VISIBLE);
    		btable6.setVisibility(View.VISIBLE);
    	}
    }
    
    
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// Commas are stripped so a formatted amount such as "1,200" is passed on as "1200"; an
			// empty field is sent as "0".
			prod_amt_value = Yes.ReplaceAll(prod_amt.getText().toString(),",", "");
			
			if (prod_amt.getText().toString().length() < 1)
				prod_amt_value = "0";
			
			 Intent prodintent = new Intent(getActivity(), CalculAct.class);
			 prodintent.putExtra("prod_amt", "" + Yes.ReplaceAll(prod_amt_value,",", ""));
			 // The calculator screen is started with request code 8852, so its result comes back
			 // through onActivityResult.
			 startActivityForResult(prodintent, 8852);
		} 
	}
	@Override
	public void onClick(View v) {
		
		// Fields are checked in a fixed order and only the first empty one is reported: agent,
		// personal number, then the six business fields when gb is not "NB", and finally the
		// account holder and account number. oksign records that the checks before the account
		// fields passed.
		if(v.getId() == R.id.btnComp) {
			System.out.println("agent_input="+agent_input.getText().toString());
			boolean oksign = false;
			// A fresh dialog is built on each click, so every alert below and in the worker thread
			// uses this instance.
			dialog = customDialog.onCreateDialog2(getActivity());
			if(agent_input.getText().toString().length() <1) {
				Yes.alertdialog("판매자 담당자를 선택하지 않았습니다.", customDialog, dialog);
			}else if(pn_number.getText().toString().length() <1) {
				Yes.alertdialog("주민번호를 입력하지 않았습니다.", customDialog, dialog);
			}else if (gb == "NB") {
				oksign = true;
			}else {
				if(US_LICEN_NM.getText().toString().length() < 1) {
					Yes.alertdialog("상호명을 입력하지 않았습니다.", customDialog, dialog);
				}else  if(US_LICEN_NUM.getText().toString().length() < 1) {
					Yes.alertdialog("사업자번호를 입력하지 않았습니다.", customDialog, dialog);
				}else  if(US_CP_OWNER.getText().toString().length() < 1) {
					Yes.alertdialog("대표명 입력하지 않았습니다.", customDialog, dialog);
				}else  if(US_CP_ADDR.getText().toString().length() < 1) {
					Yes.alertdialog("사업자주소지 입력하지 않았습니다.", customDialog, dialog);
				}else  if(US_CP_STAT.getText().toString().length() < 1) {
					Yes.alertdialog("업태 입력하지 않았습니다.", customDialog, dialog);
				}else  if(US_CP_CATE.getText().toString().length() < 1) {
					Yes.alertdialog("업종 입력하지 않았습니다.", customDialog, dialog);
				}else {
					oksign = true;
				}
			}
			
			if(oksign) {
				if (cal_account.getText().toString().length() < 1) {
					Yes.alertdialog("예금주 입력하지 않았습니다.", customDialog, dialog);
				}else if (account_num.getText().toString().length() < 1) {
					Yes.alertdialog("계좌번호 입력하지 않았습니다.", customDialog, dialog);
				} else {
					// The request runs on a worker thread; its dialogs are shown on the main thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							HttpClient httpClient = null;
							RestClient client = null;
							try {
								httpClient = SessionControl.getHttpclient();
								client = new RestClient(reqpayurl);
								client.setHttpClient((DefaultHttpClient) httpClient);
								client.addParam("mode", "reg2");
								client.addParam("US_LICEN_GB", gb);
								client.addParam("US_ID", pref.getString("loginId", ""));
								client.addParam("US_AGENT_ID", agent_input.getText().toString());
								// The business fields are sent only for "IB" and "WB", which
								// matches the validation above; for "NB" the server receives no
								// licence data.
								if(gb != "NB") {
									client.addParam("US_LICEN_NM", US_LICEN_NM.getText().toString());
									client.addParam("US_LICEN_NUM", US_LICEN_NUM.getText().toString());
									client.addParam("US_CP_OWNER", US_CP_OWNER.getText().toString());
									client.addParam("US_CP_ADDR", US_CP_ADDR.getText().toString());
									client.addParam("US_CP_STAT", US_CP_STAT.getText().toString());
									client.addParam("US_CP_CATE", US_CP_CATE.getText().toString());
								}
								client.addParam("US_PN", pn_number.getText().toString());
								client.addParam("BANK_CD", bank_cd);
								client.addParam("US_ACHOLDER", cal_account.getText().toString());
								client.addParam("US_ACNUM", account_num.getText().toString());
								client.addParam("gnum", activity.getResources().getString(R.string.gnum));
								client.execute(RequestMethod.POST,"utf-8");
								final int code = client.getResponseCode();
								final String json = client.getResponse();
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											if(code == 200) {
												System.out.println("gb="+gb);
												System.out.println("jsonjson="+json);
												JSONObject jsonobject = new JSONObject(json);
												// resultnum "00" shows a success dialog; any other
												// value shows the server's message.
												if(jsonobject.getString("resultnum").equals("00")) {
													Yes.okdialog("판매자 정보를 수정하셨습니다.", customDialog, dialog);
												} else {
													System.out.println("message="+jsonobject.getString("message"));
													customDialog.settextNtitle("주의",jsonobject.getString("message"));
													customDialog.hideNo();
													customDialog.yesNormal();
													dialog.show();

												}
											} else {
												customDialog.settextNtitle("주의","httpClient Error 입니다.네트워크를 확인하여주십시오.");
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

							}catch (Exception ex) {
								ex.printStackTrace();
								Yes.alertdialog(activity, "httpClient Error 입니다.네트워크를 확인하여주십시오.", customDialog, dialog);
							}finally{
								httpClient.getConnectionManager().closeExpiredConnections();
							}
						}
					}).start();
				}
		}
		}else if(v.getId() == R.id.sellerfile_go) {
			 Bundle bundle = new Bundle();
			 Fragment newContent = new Seller_File();
			 if (newContent != null){
				 newContent.setArguments(bundle);
				 MainActivity.switchFragment2(newContent);
			 }
		}
	
	}

}
