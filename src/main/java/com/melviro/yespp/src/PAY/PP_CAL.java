/*
 * Shows a user's settlement history for a chosen date range. When the view is built, both date
 * fields are set to today, CalCulAdapter is bound to calcul_list, and a LoadCalCulFromUrlTask is
 * started. That task posts US_ID, sdate and edate to pro_list_url off the UI thread, then hands
 * the reply text to parseJsonResponse, which appends CalCulInfo rows to the list the adapter
 * shares. Tapping a date field opens Pay_CAL for a result; onActivityResult writes the picked
 * date, empties the list and reloads it. Tapping a row opens PP_Shareweb2 on that settlement's
 * detail page.
 */
package com.melviro.yespp.src.PAY;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melviro.yespp.List.adapter.CalCulAdapter;
import com.melviro.yespp.List.model.CalCulInfo;
import com.melviro.yespp.R;
import com.melviro.yespp.common.Dialog.CustomDialog;
import com.melviro.yespp.common.Function.Yes;
import com.melviro.yespp.src.ETCVIEW.PP_Shareweb2;
import com.melviro.yespp.src.Event.EtcClick_Event;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PP_CAL extends Fragment implements View.OnClickListener
{

	/**
	 * Endpoint used for every load in this class, whatever url argument is passed along.
	 */
	private static final String pro_list_url="https://www.payservice.example/php/pp_calcul.php";
	
	SharedPreferences pref;
	
	 Dialog alertdialog;
	 CustomDialog customDialog;
	 private ProgressDialog dialog;
	
	Bundle getextra;
	
	private CalCulAdapter adapter;
	protected ImageLoader imageLoader;
	/**
	 * Backing list owned by the adapter created in setListViewAdapter; parseJsonResponse adds to
	 * it and onActivityResult clears it through the adapter.
	 */
	private ArrayList<CalCulInfo> calcul_list;

	
	TableRow bintable,safe_deal_prodaddtable;
	ImageView next_step_img,prev_step_img;
	
	TextView etxt_fromdate , etxt_todate;
	ListView listView;
	/**
	 * Row count from the last reply's "totalnum" field, used by the parse loop bound and the
	 * paging check in onScrollListener.
	 */
	private int total_num;
	int total_amt = 0;
	String deal_cd = "";
	String prod_cd = "";
	private InputStream is = null;
	private JSONObject jObj = null;
	private String json = "";
	private int year;
	private int month;
	private int day;
	private Calendar cal;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.calcul_header, container, false);
		init(v);
		return v;
	}
	/**
	 * Needs an attached activity, since it reads prefs and builds dialogs from getActivity();
	 * setlist must run after pref is set, because the first load reads loginId from it.
	 */
	private void init(View v) {
		
		getextra=getArguments();
		pref = getActivity().getSharedPreferences("YESPP_Data", Activity.MODE_PRIVATE); //개인정보세팅
		customDialog=new CustomDialog(getActivity());
		alertdialog=customDialog.onCreateDialog2(getActivity());
		
		setlist(v);
				
		EtcClick_Event tab = new EtcClick_Event(getActivity(), "tab");
		Yes.clicktab(v,tab, R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4);
		
	}
	String DEAL_GB="N";
	/**
	 * Field lookup must come before the dates are written, and the adapter must exist before
	 * getDataFromUrl, because the reply is parsed into calcul_list and signalled through adapter.
	 */
	private void setlist(View v) {
		
		etxt_fromdate  = (TextView)v.findViewById(R.id.etxt_fromdate);
		etxt_todate = (TextView)v.findViewById(R.id.etxt_todate);

		etxt_fromdate.setOnClickListener(this);
		etxt_todate.setOnClickListener(this);

		// Calendar.MONTH is 0-based, so each use below adds 1.
		cal = Calendar.getInstance();
		day = cal.get(Calendar.DAY_OF_MONTH);
		month = cal.get(Calendar.MONTH);
		year = cal.get(Calendar.YEAR);
		
		// Pads to two digits, so the 0-based month 2 becomes "03" and day 5 becomes "05", giving
		// the yyyy-MM-dd text later sent as sdate and edate.
		String mon1 ;
		if(month+1<10)
		{
			mon1 = "0"+(month+1);
		} else {
			mon1 = ""+(month+1);
		}
		String day1;
		
		if(day<10)
		{
			day1 = "0"+day;
		} else {
			day1 = ""+day;
		}

		etxt_fromdate.setText(year+"-"+mon1+"-"+day1);
		etxt_todate.setText(year+"-"+mon1+"-"+day1);
		
		
		
		listView      = (ListView)v.findViewById(R.id.calcul_list);		
		setListViewAdapter();
		getDataFromUrl(pro_list_url);
		
	}
	private void setListViewAdapter() {

		calcul_list = new ArrayList<CalCulInfo>();

		// Row tap handler handed to CalCulAdapter; only the row layout id reacts.
		View.OnClickListener mOnClickListener=new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.calc_list_layout : 
					// The settlement code is read from the view tag stored under the
					// msg_tag_contents_seq key.
					String calc_cd_val = v.getTag(R.string.msg_tag_contents_seq).toString();
					System.out.println("calc_cd_val="+calc_cd_val);
					Intent calc_detail = new Intent(getActivity(), PP_Shareweb2.class);
					// The detail page path carries both the settlement code and the stored login
					// id as query values.
					calc_detail.putExtra("page","new/cal_detail_list?calc_cd="+calc_cd_val+"&US_ID="+pref.getString("loginId", "").toString());
					getActivity().startActivity(calc_detail);
					
					
					
					break;
				}
			}
		};
		
		adapter = new CalCulAdapter(getActivity(), R.layout.calcal_listlayout, calcul_list ,getActivity(),mOnClickListener); 
		listView.setAdapter(adapter);
	}
	
	/**
	 * Starts a new task with action 2, so its result is routed to parseJsonResponse.
	 */
	private void getDataFromUrl(String url) {
			new LoadCalCulFromUrlTask(getActivity(),pro_list_url,pref.getString("loginId", "").toString(),2).execute(); // 정산 내역 불러오기.
	}
	
	/**
	 * Loads another page when scrolling stops with the last row visible and pageCount is below
	 * total_num/10+1; for example, total_num 25 allows 3 pages.
	 */
	private AbsListView.OnScrollListener onScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int count=listView.getCount();
				System.out.println("getcount="+count);
				int threshold=1; 
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (listView.getLastVisiblePosition() >= count - threshold  && pageCount < (total_num/10+1)) {
						Log.i("", "loading more data");
						getDataFromUrl(pro_list_url);
					}
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			}
		};
	}
	private int totalnuma=0;
	private int pageCount = 0;
	/**
	 * Inner class, so the background work reads the outer pref and date fields and the result is
	 * parsed into the outer list.
	 */
	public class LoadCalCulFromUrlTask extends AsyncTask<Void, Void, String> 
	{
		private ProgressDialog dialog;
		private FragmentActivity fact;
		private String url,deal_cd,prod_cd,loginId;
		private int action=0;
		public LoadCalCulFromUrlTask(FragmentActivity fact, String url,String loginId,int action)
		{
			this.fact = fact;
			this.url = url;
			this.loginId = loginId;
			this.action = action;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Void... params) 
		{
			// Runs on a worker thread; whatever text it returns, including "" after an error,
			// reaches onPostExecute.
			return calcullist(url, deal_cd);
		}
		public String calcullist(String url, String deal_cd) 
		{
			System.out.println("가져와보자");

			String returnjson="";
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
	             StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	             StrictMode.setThreadPolicy(policy);
	         }

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			
			// 전송 파라미터 설정
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(10);
			// The form body holds three fields: the login id and the text of the two date fields.
			nameValuePair.add(new BasicNameValuePair("US_ID",pref.getString("loginId", "")));
			nameValuePair.add(new BasicNameValuePair("sdate",Yes.ReplaceAll(etxt_fromdate.getText().toString(),"-","")));
			nameValuePair.add(new BasicNameValuePair("edate",Yes.ReplaceAll(etxt_todate.getText().toString(),"-","")));

			// 전송 객체 생성
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair,"utf-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			try {
				HttpResponse response = httpClient.execute(httpPost);

				// Reads the whole body as UTF-8 in 1000-char chunks until read returns -1.
				Reader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),"UTF-8"));
				int l;
				char[] buf = new char[1000];
				StringBuilder builder = new StringBuilder();
				while((l = in.read(buf)) >= 0){
					builder.append(buf,0,l);
				}
				in.close();
				returnjson = builder.toString();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Closes the client's connections whether or not the request succeeded.
			httpClient.getConnectionManager().shutdown();

			return returnjson;
		}
		@Override
		protected void onPostExecute(String result) 
		{
			// Only action 2 has a handler; any other action drops the result.
			switch (this.action) 
			{
				case 2: parseJsonResponse(result); break;    
			}
		}
	}
	
	  /**
	   * Runs on the UI thread from onPostExecute and only appends, so callers must clear the list
	   * first if they want a fresh range.
	   */
	  public void parseJsonResponse(String result) 
	  	{
			System.out.println("등록된 거래서 물품=="+result);
			// Counted for each reply, including failed ones, since it comes before parsing.
			pageCount++;
			try {
				JSONObject jobj=new JSONObject(result);
				// A reply is one flat object with "totalnum" plus numbered keys such as
				// "CALC_CD_1".
				total_num = Integer.parseInt(jobj.getString("totalnum").toString());
				total_amt=0;
				// Reads suffixes 1 through total_num-1; for example, totalnum "3" reads keys
				// ending in _1 and _2.
				for (int i = 1; i < total_num; i++) 
				{
					CalCulInfo calculs=new CalCulInfo();
					calculs.setCALC_CD(jobj.getString("CALC_CD_"+i));
					calculs.setCALC_AMT(jobj.getString("CALC_AMT_"+i));
					calculs.setCALC_CHARGESUM(jobj.getString("CALC_CHARGESUM_"+i));
					calculs.setCALC_DATE(jobj.getString("CALC_DATE_"+i));
					calcul_list.add(calculs);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs even after a parse error, so the list shows whatever rows were added.
			adapter.notifyDataSetChanged();
	  	}
	 
	@Override
	public void onClick(View v) 
	{
		Bundle bundle=new Bundle();
		switch (v.getId()) 
		{
			case R.id.etxt_fromdate :
				Intent pay_cal_intent = new Intent(getActivity(), Pay_CAL.class);				
				// Started from the host activity, so the result comes back to that activity with
				// request code 5151; 5152 marks the end date.
				getActivity().startActivityForResult(pay_cal_intent, 5151);
				break;
			case R.id.etxt_todate :
				Intent pay_cal_intent2 = new Intent(getActivity(), Pay_CAL.class);				
				getActivity().startActivityForResult(pay_cal_intent2, 5152);
			break;

		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		if(resultCode == Activity.RESULT_OK)
		{
			// Only the date fields are used below; these calendar fields are just reset to today.
			cal = Calendar.getInstance();
			day = cal.get(Calendar.DAY_OF_MONTH);
			month = cal.get(Calendar.MONTH);
			year = cal.get(Calendar.YEAR);
			switch(requestCode)
			{
				case 5151 :
					// An empty result leaves the field's current date unchanged, but the list is
					// still reloaded.
					if(!intent.getStringExtra("result").isEmpty())
					{
						etxt_fromdate.setText(""+intent.getStringExtra("result"));
					} 
					// Empties the list before the asynchronous load, so the new reply does not
					// append to the old range; the following notify shows the empty list until the
					// reply arrives.
					adapter.clear();
					getDataFromUrl(pro_list_url);
					adapter.notifyDataSetChanged();
					break;
				case 5152 :
					
					if(!intent.getStringExtra("result").isEmpty())
					{
						etxt_todate.setText(""+intent.getStringExtra("result"));
					} 
					adapter.clear();
					getDataFromUrl(pro_list_url);
					adapter.notifyDataSetChanged();

					break;
					
				default :
					
					break;
			}
		}
	}
	
}
