/*
 * Collects a seller's registration details in a fragment, checks them when the complete button is
 * pressed, and posts them from a worker thread to a PHP endpoint. The stored preference
 * "servicenum" picks a layout with or without tabs. The two spinners write the seller type into gb
 * and the bank code into bank_cd, and the click handler reads both. Types other than NB show six
 * extra business rows and must fill in the business fields. A resultnum of "00" stores sellerfn=Y
 * and replaces the back stack with Seller_Info; any other reply shows a message in the shared
 * dialog.
 */
package com.melviro.yespp.src.Seller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.melviro.yespp.common.utils.Utils;
import com.melviro.yespp.src.Event.EtcClick_Event;
import com.melviro.yespp.src.Event.PayStep1_Event;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class Seller_Reg extends Fragment implements View.OnClickListener{

	EditText agent_input,agent_nameinput;;
	/**
	 * All of these are assigned in init from the inflated view, so they are valid only after
	 * onCreateView has run.
	 */
	EditText cal_account,pn_number,account_num  = null,US_LICEN_NM,US_LICEN_NUM,US_CP_OWNER,US_CP_ADDR,US_CP_STAT,US_CP_CATE = null;
	EditText prod_amt,custom_name;
	String prod_amt_value = null;
	String result = "";
	/**
	 * These defaults match position 0 of each spinner: seller type NB and bank_arr[0], so a user
	 * who never touches a spinner still sends valid values.
	 */
	String gb ="NB", bank_cd = "001";
	/**
	 * Indexed by the select_bank spinner position. It has 17 entries, so a spinner with more items
	 * would throw ArrayIndexOutOfBoundsException in the listener.
	 */
	String[] bank_arr ={"001","002","003","004","005","007","008","011","012","020","023",
						"027","045","048","071","081","088"};
	Button btnComp = null;

	/**
	 * Rebuilt on every complete-button press, and the worker thread reuses it to show the server
	 * reply.
	 */
	Dialog dialog = null;
	CustomDialog customDialog ;
	HttpClient httpClient = null;
	RestClient client = null;
	/**
	 * Target of the POST sent in onClick; the worker thread reads it through the enclosing
	 * instance.
	 */
	String reqpayurl = "https://www.shop-service.example/php/saler_reg.php";

	/**
	 * Set in onCreateView and read again on the worker thread for loginId.
	 */
	SharedPreferences pref = null;

	Activity activity = null; // kept for the worker threads: getActivity() is null once the screen is left
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		// customDialog is built once per view; onClick builds each dialog from it.
		customDialog = new CustomDialog(getActivity());
		View v = null;
		pref = getActivity().getSharedPreferences("YESPP_Data", Context.MODE_PRIVATE);
			// A missing key defaults to "", which gives the layout without tabs; only the exact
			// value "Y" adds the tab bar.
			if(pref.getString("servicenum", "").equals("Y"))
			{
				v = inflater.inflate(R.layout.seller_reg, container, false);
				// Binds the four tab ids to one EtcClick_Event handler.
				EtcClick_Event tab = new EtcClick_Event(getActivity(), "tab");
		        Yes.clicktab(v,tab, R.id.tab1,R.id.tab2,R.id.tab3,R.id.tab4);
			}else{
				v = inflater.inflate(R.layout.seller_reg_notab, container, false);
			}

		init(v);
		
		return v;
	}
	
	/**
	 * Looks up every input and wires the listeners. It must run before any click, because onClick
	 * and the worker thread dereference these fields without null checks.
	 */
	public void init(View v)
	{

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

		btnComp = (Button)v.findViewById(R.id.btnComp);
		btnComp.setOnClickListener(this);

		SharedPreferences pref = getActivity().getSharedPreferences("YESPP_Data", Context.MODE_PRIVATE);
		// Both the agent name field and its button go to the same PayStep1_Event handler tagged
		// "req1". onActivityResult later passes both agent fields to Yes.commonActivityResult.
		PayStep1_Event mk = new PayStep1_Event(getActivity(), "req1");
        Yes.clickv(v,mk, R.id.agent_nameinput); // 판매자 중개자 검색
        Yes.clickv(v,mk, R.id.agnet_btn); // 판매자 중개자 검색

        final Spinner sp1 =(Spinner)v.findViewById(R.id.select_sellergb);
        final Spinner sp2 =(Spinner)v.findViewById(R.id.select_bank);

        // Starts both spinners on their first item, which is what the defaults of gb and bank_cd
        // assume.
        sp1.setSelection(0);
        sp2.setSelection(0);

        final TableRow row = (TableRow)v.findViewById(R.id.pntable);
        final TableRow btable1,btable2,btable3,btable4,btable5,btable6;
		btable1 = (TableRow)v.findViewById(R.id.Btable1);
		btable2 = (TableRow)v.findViewById(R.id.Btable2);
		btable3 = (TableRow)v.findViewById(R.id.Btable3);
		btable4 = (TableRow)v.findViewById(R.id.Btable4);
		btable5 = (TableRow)v.findViewById(R.id.Btable5);
		btable6 = (TableRow)v.findViewById(R.id.Btable6);


        sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// Position 0 gives NB and hides the business rows; positions 1 (IB) and 2 (WB)
				// show them. Any other position leaves gb and the rows unchanged.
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
				}
			}
			private void tablesetting(int num)
			{
				// 0 hides all six business rows, and any other value shows them.
				if(num ==0)
				{
					btable1.setVisibility(View.GONE);
					btable2.setVisibility(View.GONE);
					btable3.setVisibility(View.GONE);
					btable4.setVisibility(View.GONE);
					btable5.setVisibility(View.GONE);
					btable6.setVisibility(View.GONE);
				}else
				{
					btable1.setVisibility(View.VISIBLE);
					btable2.setVisibility(View.VISIBLE);
					btable3.setVisibility(View.VISIBLE);
					btable4.setVisibility(View.VISIBLE);
					btable5.setVisibility(View.VISIBLE);
					btable6.setVisibility(View.VISIBLE);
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
				// For example, position 3 gives bank_cd "004".
				bank_cd = bank_arr[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
        });
        
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Hands the agent code and name fields to the shared helper so it can fill them from the
		// returned intent.
		Yes.commonActivityResult(requestCode, resultCode, intent,
	              getActivity(), null, null, agent_nameinput, agent_input);
	};
	@Override
	public void onClick(View v) {
		// Only the complete button is handled; clicks from other views are ignored.
		if(v.getId()== R.id.btnComp)
		{
			System.out.println("agent_input="+agent_input.getText().toString());
			boolean oksign = false;
			dialog = customDialog.onCreateDialog2(getActivity());
			// Checks run in order and only the first failure shows an alert. The agent and
			// pn_number are always required. NB jumps straight to the account checks, while IB and
			// WB must also fill all six business fields.
			if(agent_input.getText().toString().length()<1)
			{	Yes.alertdialog("판매자 담당자를 선택하지 않았습니다.", customDialog,dialog);
			}else if(pn_number.getText().toString().length()<1)
			{	Yes.alertdialog("주민번호를 입력하지 않았습니다.", customDialog,dialog);
			}else if(gb == "NB")
			{
				oksign = true;
			}
			else if(US_LICEN_NM.getText().toString().length()<1)
			{	Yes.alertdialog("상호명을 입력하지 않았습니다.", customDialog,dialog);
			}else if(US_LICEN_NUM.getText().toString().length()<1)
			{	Yes.alertdialog("사업자번호를 입력하지 않았습니다.", customDialog,dialog);
			}else if(US_CP_OWNER.getText().toString().length()<1)
			{	Yes.alertdialog("대표명 입력하지 않았습니다.", customDialog,dialog);
			}else if(US_CP_ADDR.getText().toString().length()<1)
			{	Yes.alertdialog("사업자주소지 입력하지 않았습니다.", customDialog,dialog);
			}else if(US_CP_STAT.getText().toString().length()<1)
			{	Yes.alertdialog("업태 입력하지 않았습니다.", customDialog,dialog);
			}else if(US_CP_CATE.getText().toString().length()<1)
			{	Yes.alertdialog("업종 입력하지 않았습니다.", customDialog,dialog);
			}else
			{
				oksign = true;
			}
			// The account holder and account number are required for every seller type, after the
			// type-specific checks pass.
			if(oksign){
				if(cal_account.getText().toString().length()<1)
				{
					Yes.alertdialog("예금주 입력하지 않았습니다.", customDialog,dialog);
				}else if(account_num.getText().toString().length()<1){
					Yes.alertdialog("계좌번호 입력하지 않았습니다.", customDialog,dialog);
				}else{

					// permits everything on the main thread; the request below runs on a worker thread
					if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
					    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
					    StrictMode.setThreadPolicy(policy);
					  }
					// The fields, gb and bank_cd are read when the thread runs, not when the
					// button is pressed.
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Local to this click, so a client from an earlier click is never reused.
							HttpClient httpClient = null;
							RestClient client = null;
							try {
								httpClient = SessionControl.getHttpclient();
								client = new RestClient(reqpayurl);
								client.setHttpClient((DefaultHttpClient) httpClient);
								client.addParam("mode", "reg2");
								client.addParam("US_LICEN_GB", gb);// 사업자사업자 구분
								// If no loginId is stored, an empty US_ID is sent.
								client.addParam("US_ID", pref.getString("loginId", ""));// 유니크아이디
								client.addParam("US_AGENT_ID", agent_input.getText().toString()); // 중개자
								// Business fields are sent only for IB and WB; an NB request
								// leaves them out entirely.
								if(gb != "NB")
								{
									client.addParam("US_LICEN_NM", US_LICEN_NM.getText().toString());// 상호명
									client.addParam("US_LICEN_NUM", US_LICEN_NUM.getText().toString());// 사업자번호
									client.addParam("US_CP_OWNER", US_CP_OWNER.getText().toString()); //대표명
									client.addParam("US_CP_ADDR", US_CP_ADDR.getText().toString()); // 사업자주소지
									client.addParam("US_CP_STAT", US_CP_STAT.getText().toString()); // 업태
									client.addParam("US_CP_CATE", US_CP_CATE.getText().toString()); // 업종
								}
								client.addParam("US_PN", pn_number.getText().toString());
								client.addParam("BANK_CD", bank_cd); // 은행코드
								client.addParam("US_ACHOLDER", cal_account.getText().toString());
								client.addParam("US_ACNUM", account_num.getText().toString());
								// Uses the activity saved in onCreateView rather than
								// getActivity(), which can be null by the time this thread runs.
								client.addParam("gnum", activity.getResources().getString(R.string.gnum));
								client.execute(RequestMethod.POST, "utf-8");
								// Both are captured as final locals so the UI runnable can read
								// them after the request completes.
								final int code = client.getResponseCode();
								final String json = client.getResponse();
								// The reply is handled on the main thread.
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											// Any status other than 200 shows the network message; the response body
											// is not used.
											if(code == 200)
											{
												JSONObject jsonobject = new JSONObject(json);
												// "00" means success. Any other resultnum shows the
												// server's message field, and a missing key throws
												// and falls through to the network message.
												if(jsonobject.getString("resultnum").equals("00"))
												{
													// The sellerfn flag is stored before the fragment
													// switch, so it is already set when Seller_Info
													// loads.
													Utils.setAppPreferences(activity,"YESPP_Data", "sellerfn",	"Y");

													Bundle bundle = new Bundle();
													Fragment newContent = new Seller_Info();	
													if (newContent != null)
													{	
														newContent.setArguments(bundle);
														// Seller_Info replaces the fragment history with an
														// empty argument bundle, so Back does not return to
														// this form.
														MainActivity.historyclearFragment(newContent);
													} 

												}else{
													System.out.println("message="+jsonobject.getString("message"));
													customDialog.settextNtitle("주의", jsonobject.getString("message"));
													customDialog.hideNo();
													customDialog.yesNormal();
													dialog.show();
												}

											}else{
												customDialog.settextNtitle("주의", "httpClient Error 입니다."+
														"네트워크를 확인하여주십시오.");
												customDialog.yesNormal();
												customDialog.hideNo();
												dialog.show();

											}
										} catch (Exception ex) {
											// An unreadable reply shows the network message.
											ex.printStackTrace();
											Yes.alertdialog("httpClient Error 입니다.네트워크를 확인하여주십시오.", customDialog, dialog);
										}
									}
								});

							} catch (Exception ex) {
								// Network errors show the network message too.
								ex.printStackTrace();
								Yes.alertdialog(activity, "httpClient Error 입니다.네트워크를 확인하여주십시오.", customDialog, dialog);

							} finally {
								// Runs after every attempt, success or exception, to drop expired
								// connections from the client returned by SessionControl.
								httpClient.getConnectionManager().closeExpiredConnections();
							}
						}
					}).start();

				}
			}

		}
	}

}
