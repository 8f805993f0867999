/*
 * Collects the delivery options and fee for a deal, registers the deal with a server, and on
 * success moves on to SafeDeal_4. init reads deal_cd and PROD_AMT from the fragment arguments,
 * shows the amount, and wires two spinners. Their positions are kept in passway and delv_gb, and
 * each change resets the fee field to 0. Tapping next checks the network and the fee, then a
 * worker thread posts every field and the summed pay amount as a form. When resultnum is 00 it
 * opens SafeDeal_4 with deal_cd and DEAL_GB. Arguments must be set before the view is created.
 */
package com.melviro.yespp.src.PAY;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.melviro.yespp.MainActivity;
import com.melviro.yespp.R;
import com.melviro.yespp.common.Dialog.CustomDialog;
import com.melviro.yespp.common.Function.Yes;
import com.melviro.yespp.common.Function.http.RequestMethod;
import com.melviro.yespp.common.Function.http.RestClient;
import com.melviro.yespp.common.Function.http.SessionControl;
import com.melviro.yespp.common.utils.NetworkUtil;
import com.melviro.yespp.src.Event.EtcClick_Event;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class SafeDeal_3 extends Fragment implements View.OnClickListener
{
	ImageView next_step_img,prev_step_img;
    EditText custom_name,custom_tel,prod_name,delv_amt=null;
    TableRow custom_table1,custom_table2,retable,delv_table;
    TextView prodamt;
    String prod_amt_value=null;
    TextView seller_name = null;
	String DEAL_GB = "N";
	String deal_cd="";
	Bundle getextra;
	CustomDialog customDialog;
	Dialog alertdialog,dialog;
	/**
	 * passway and delv_gb hold the last chosen spinner positions and are sent as PASSWAY and
	 * DELV_GB; prodamt_val is the product amount parsed from the arguments.
	 */
	int prodamt_val=0,passway=0,delv_gb=0;
	SharedPreferences pref;
	HttpClient  httpClient = null;
	RestClient  client = null;
	String reqpayurl="https://www.dealsafe.example/php/pp_deal_reg2.php";

    public SafeDeal_3 () {
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.safepp3, container, false);
		init(v);
		return v;
	}
    private void init(View v)
    {    	
    	// Same preferences file the request reads loginId from for US_ID; when no login id is
    	// stored, an empty string is sent.
    	pref = getActivity().getSharedPreferences("YESPP_Data", Activity.MODE_PRIVATE);		    
        customDialog = new CustomDialog(getActivity());
		alertdialog =  customDialog.onCreateDialog2(getActivity());

    	next_step_img = (ImageView)v.findViewById(R.id.next_step_img);
    	next_step_img.setOnClickListener(this);
    	prev_step_img = (ImageView)v.findViewById(R.id.prev_step_img);
    	prev_step_img.setOnClickListener(this);
    	prodamt = (TextView)v.findViewById(R.id.PROD_AMT);
    	
    	// Arguments must carry deal_cd and PROD_AMT as strings, and PROD_AMT must be a plain
    	// integer, because parseInt throws on text such as 15,000. onClick also reads DEAL_NM,
    	// custom_name, custom_tel, DEAL_STOCK, US_LICEN_NM and DEAL_GB from this bundle.
    	getextra = this.getArguments();   	
    	deal_cd = getextra.getString("deal_cd");
    	prodamt_val = Integer.parseInt(getextra.getString("PROD_AMT"));
		prodamt.setText(prodamt_val+"원");
		
		delv_amt = (EditText)v.findViewById(R.id.DEAV_AMT);
		// Starting at 0 lets a user who never touches the fee still pass the empty and digits
		// checks in onClick.
		delv_amt.setText("0");
		delv_table = (TableRow)v.findViewById(R.id.delv_table); 
		
		EtcClick_Event tab = new EtcClick_Event(getActivity(), "tab");
		Yes.clicktab(v, tab, R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4);

		Spinner passway_spinner = (Spinner)v.findViewById(R.id.select_passway);
		Spinner delvgb_spinner = (Spinner)v.findViewById(R.id.select_delvgb);

    	passway_spinner.setSelection(0);
    	delvgb_spinner.setSelection(0);

		passway_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // Position 0 hides the delivery fee row and any other position shows it; both
                // branches clear the fee to 0, so switching the way discards a typed fee.
                switch (position)
				{
				case 0:
					delv_amt.setText("0");
					delv_table.setVisibility(View.GONE); 	
					break;
				default:
					delv_amt.setText("0");
					delv_table.setVisibility(View.VISIBLE); 											
					break;
				}						    		
				passway = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) { }
        });

		delvgb_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) 
            {
            	// Changing the delivery kind also clears the fee back to 0.
            	delv_amt.setText("0");
            	delv_gb = position;		    		 		    					    	    					
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) 
            { }
		});
    }

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,final Intent intent) {

	}

	@Override
	public void onClick(View v)  {
		// Filled only on a successful registration, with the two keys SafeDeal_4 reads in its
		// init.
		final Bundle bundle = new Bundle();
		
		// the registration request below runs on a worker thread; its answer is shown on the UI thread
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
		switch (v.getId()) 
		{
	    case R.id.next_step_img:
			// Without a connection only a plain alert is shown and nothing is sent.
			boolean status = NetworkUtil.isConnected(getActivity());
			if(status==false)
			{
			    AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
			    builder2.setNegativeButton("확인", new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			        }
			    });
			    builder2.setMessage("네트워크가 연결이 되어있지않습니다.");
			    builder2.setCancelable(false);
			    builder2.show();
			}
			else
			{
		        // Checks run in order: an empty fee is rejected first, then any fee containing a
		        // non-digit character.
		        if(delv_amt.getText().toString().length()<1)
		        {	
					Yes.alertdialog("배송비를 입력하셔야합니다.",customDialog,alertdialog);
		        }else{
				    if (isNumber(delv_amt.getText().toString())==false) 
				    {
						Yes.alertdialog("배송비는 숫자만 입력하셔야합니다.",customDialog,alertdialog);
				    }else{
				    	
					    // Sent as PAYAMT: the PROD_AMT argument plus the fee, for example 15000 +
					    // 3000 gives 18000.
					    final int pay_amt = Integer.parseInt(getextra.getString("PROD_AMT"))+Integer.parseInt(delv_amt.getText().toString());
					    final Activity activity = getActivity(); // the worker posts back here even once the screen is left
					    new Thread(new Runnable() {
					    @Override
					    public void run() {
					    httpClient = null;
					    client = null;		    
					    try {
							// The request takes its HTTP client from SessionControl, so it shares
							// whatever state that client holds.
							httpClient=SessionControl.getHttpclient();
					        client = new RestClient(reqpayurl);
					        client.setHttpClient((DefaultHttpClient) httpClient);
						    client.addParam("US_ID",pref.getString("loginId", ""));
						    client.addParam("DEAL_CD",deal_cd);
						    client.addParam("DEAL_NAME",getextra.getString("DEAL_NM"));
						    client.addParam("CUSTOM_NM",getextra.getString("custom_name"));
						    client.addParam("CUSTOM_TEL",getextra.getString("custom_tel"));
						    // The fee is read from the field again here on the worker thread, not
						    // taken from the value summed above.
						    client.addParam("DELV_AMT",delv_amt.getText().toString());						    
						    client.addParam("PAYAMT",pay_amt+"");
						    client.addParam("NOTICE_WAY","0");
						    client.addParam("CUSTOM_ID","");
						    client.addParam("DELV_GB",delv_gb+"");
						    client.addParam("DEAL_STOCK",getextra.getString("DEAL_STOCK"));						    
						    client.addParam("DEAL_STOCK",getextra.getString("DEAL_STOCK"));						    
						    client.addParam("DEAL_SIGN",getextra.getString("US_LICEN_NM"));
						    client.addParam("PASSWAY",passway+"");
						    client.addParam("DEAL_GB",getextra.getString("DEAL_GB")+"");
						    client.addParam("mode","reg");
					        client.execute(RequestMethod.POST,"utf-8");
					        // Only status 200 is parsed; any other code shows the network error
					        // alert.
					        int responseCode = client.getResponseCode();
					        if(responseCode == 200) {
						        String json = "";
						        json = client.getResponse();
						    	JSONObject jsonobject = new JSONObject(json);
						    	// resultnum 00 marks success; any other value shows the server's
						    	// message field to the user.
						    	if(jsonobject.getString("resultnum").equals("00"))
						    	{
								    activity.runOnUiThread(new Runnable() {
								    @Override
								    public void run() {
								    SafeDeal_4 newContent = new SafeDeal_4();
								    bundle.putString("deal_cd",deal_cd);
								    bundle.putString("DEAL_GB",getextra.getString("DEAL_GB"));
								    newContent.setArguments(bundle);
								    MainActivity.historyclearFragment(newContent);						    		
								    }
								    });
						    	}else{
									final String message = jsonobject.getString("message");
									Yes.alertdialog(activity, message,customDialog,alertdialog);
						    	}
					        }else{
								Yes.alertdialog(activity, "httpClient Error 입니다.네트워크를 확인하여주십시오.",customDialog,alertdialog);
						    }
					    }catch(Exception E){
					    	E.printStackTrace();
					    	Yes.alertdialog(activity, "httpClient Error 입니다.네트워크를 확인하여주십시오.",customDialog,alertdialog);
					    }finally{
					    	// Runs after every attempt to drop expired pooled connections of the
					    	// shared client.
					    	httpClient.getConnectionManager().closeExpiredConnections();
					    }
					    }
					    }).start();
					}
				}
			}
			break;
		case R.id.prev_step_img:
			// Hands control to the activity's back handling; the fee and spinner choices are not
			// sent.
			getActivity().onBackPressed();
			break;
		}
    }
    
    // 숫자 체크 하는 메소드
    public static boolean isNumber(String num) 
    {
        // Examples: 3000 and 007 give true; an empty string, null, -5, 3,000 and 1.5 give false.
        boolean result = false;
        // null 과 "" 체크
        if(num != null && !num.equals("")) 
        {  
		   result = true;
		   for (int i = 0; i < num.length(); i++) 
		   {
			  // 숫자가 아닌게 있다면
			  if (num.charAt(i) < '0' || num.charAt(i) > '9') 
			  {  
				  result = false;
				  break;
				}
		   }
        }      
        return result;
    }	
}
