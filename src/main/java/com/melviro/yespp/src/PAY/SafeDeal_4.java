/*
 * Shows the screen that follows a registered deal and lets the user share or open the deal's web
 * page. init wires the tab bar and two share buttons and reads deal_cd and DEAL_GB from the
 * arguments SafeDeal_3 fills on success. Each button press builds a view address and a share
 * address from those values. The first button hands both to the ShareWeb activity with a prepared
 * message, and the second opens the share address through callChrome.
 */
package com.melviro.yespp.src.PAY;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.melviro.yespp.R;
import com.melviro.yespp.common.Function.Yes;
import com.melviro.yespp.src.ETCVIEW.ShareWeb;
import com.melviro.yespp.src.Event.EtcClick_Event;

import java.util.List;

public class SafeDeal_4 extends Fragment implements android.view.View.OnFocusChangeListener, View.OnClickListener{

    EditText custom_name = null;
    EditText  custom_tel,prod_name,prod_amt;
    TableRow custom_table1,custom_table2,retable;
    String prod_amt_value = null;
    TextView seller_name = null;
    Button deal_sharebtn,deal_sharebtn2;
	String DEAL_GB = "";
	String deal_cd ="";
	Bundle getextra;

    public SafeDeal_4() {}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.safepp4, container, false);
		init(v);
		return v;
	}

    private void init(View v)
    {    	
		EtcClick_Event tab = new EtcClick_Event(getActivity(), "tab");
		Yes.clicktab(v, tab, R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4);
		
		deal_sharebtn = (Button)v.findViewById(R.id.deal_sharebtn);
		deal_sharebtn.setOnClickListener(this);
		deal_sharebtn2 = (Button)v.findViewById(R.id.deal_sharebtn2);
		deal_sharebtn2.setOnClickListener(this);
		
		// Arguments must contain deal_cd and DEAL_GB, since onClick compares DEAL_GB on every tap.
		getextra = this.getArguments();
    	deal_cd = getextra.getString("deal_cd");
    	DEAL_GB = getextra.getString("DEAL_GB");        
    }

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,final Intent intent)  {
		Yes.commonActivityResult(requestCode, resultCode, intent, getActivity(),custom_name,custom_tel,prod_name,prod_amt);
	}
    
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus)
		{	    					    		
		    prod_amt_value = Yes.ReplaceAll(prod_amt.getText().toString(), ",", "");
		    if(prod_amt.getText().toString().length()<1)
		    {
		    	prod_amt_value = "0";
		    }

			Intent prodintent = new Intent(getActivity(),CalculAct.class);
			prodintent.putExtra("prod_amt", ""+Yes.ReplaceAll(prod_amt_value, ",", ""));		    
			startActivityForResult(prodintent,8852);
		}
    }

	@Override
	public void onClick(View v) {
		String url = "";
		String shareurl ="";
		System.out.println("DEAL_GB="+DEAL_GB);
		// DEAL_GB D gets a separate viewing page and share page; every other value uses one deal
		// page for both, so the two buttons then reach the same address.
		if(DEAL_GB.equals("D")){
			url = "https://www.dealsafe.example/sample_deal?dn="+deal_cd;
			shareurl = "https://www.dealsafe.example/md2?dn="+deal_cd;
		}else{
			url = "https://www.dealsafe.example/?deal="+deal_cd;			
			shareurl = url;
		}
		switch (v.getId()) 
		{
	    case R.id.deal_sharebtn:
			// recUrl is the page ShareWeb is given to load, and shareMessage carries a prompt line
			// followed by the share address.
			Intent dealintent = new Intent(getActivity(), ShareWeb.class);
			dealintent.putExtra("recUrl", url);
			dealintent.putExtra("shareMessage", "결제하실 거래서 웹주소입니다.\n" + shareurl);
			getActivity().startActivity(dealintent);
	        break;
	    case R.id.deal_sharebtn2:
			callChrome(shareurl);
	        break;
		}
    }

	public void callBrowser(String shareurl)
	{
		try
		{
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(shareurl));
			startActivity(i);
		}catch (Exception e){
			e.printStackTrace();
		}
		
	}
	
	// opens the url in Chrome, or its Play Store page when Chrome is not installed
	public void callChrome(String shareurl)
	{
		// Restricting the intent to this package makes the resolve check below answer only whether
		// Chrome can open the url.
		String packageName = "com.android.chrome";
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens the browser in its own task rather than on top of this app's back stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setPackage(packageName);
		intent.setData(Uri.parse(shareurl));
	    List<ResolveInfo> activitiesList = getActivity().getPackageManager().queryIntentActivities(intent, -1);
	    // An empty list means Chrome is missing or cannot handle the url, so the market details
	    // page for the same package id opens instead.
	    boolean existed = activitiesList.size() > 0;	    
		if(existed){
			startActivity(intent);
		}else{
	        Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);                
		    playStoreIntent.setData(Uri.parse("market://details?id=" + packageName));
		    playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);              
		    startActivity(playStoreIntent);   	
		}

	}
}
