/*
 * Second step of a safe-deal flow: lists the products attached to one deal, lets the user add,
 * open or delete them, and moves to SafeDeal_3 once the list is acceptable. init reads the deal
 * code from the fragment arguments, builds the list with its header and footer, and starts a
 * LoadProdFromUrlTask3 in list mode; the task's result comes back through parseJsonResponse, which
 * fills products and the footer total. Deleting runs the same task in delete mode, and
 * deleteReprodResponse then clears the rows and reloads. Returning from the add or pick screens
 * with oksign "Y" also triggers a reload, and the next button checks the loaded count and total
 * before it builds the bundle for the next step.
 */
package com.melviro.yespp.src.PAY;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.melviro.yespp.List.adapter.DealProdAdapter;
import com.melviro.yespp.List.model.ProdInfo;
import com.melviro.yespp.MainActivity;
import com.melviro.yespp.R;
import com.melviro.yespp.common.Dialog.CustomDialog;
import com.melviro.yespp.common.Function.Yes;
import com.melviro.yespp.common.utils.NetworkUtil;
import com.melviro.yespp.src.Event.EtcClick_Event;
import com.melviro.yespp.src.Prod.ProdAdd;
import com.melviro.yespp.src.Prod.ProdHamList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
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

public class SafeDeal_2 extends Fragment implements OnClickListener{
	
	private DealProdAdapter adapter;
	ListView listView;
	private ArrayList<ProdInfo> products;
	SharedPreferences pref;
	TextView 
	deal_prodaddbtn,
	total_amt_txt;
	String 
	DEAL_GB ="N",
	deal_cd="",
	prod_cd="";
	private ProgressDialog dialog;
	TableRow 
	bintable,
	safe_deal_prodaddtable;
	private static final String pro_list_url
	  = "https://www.dealsite.example/php/pp_deal_read.php";
	protected ImageLoader imageLoader;
	Dialog alertdialog;
	CustomDialog customDialog;
	ImageView
	next_step_img,
	prev_step_img;
	/**
	 * Raw total_PROD value from the last list response; the item count is one less, so 1 means no
	 * items.
	 */
	private int totalnuma=0;
	/**
	 * Incremented by every list or delete response and never reset; the scroll listener compares
	 * it against a page limit.
	 */
	private int pageCount=0;
	private int total_num;
	/**
	 * Sum of PROD_AMT over the loaded items, recomputed on each successful list response and sent
	 * to SafeDeal_3 as PROD_AMT.
	 */
	int total_amt=0;
	Bundle getextra;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.safepp2, container, false);
		init(v);
		return v;
	}
	
	/**
	 * Requires the fragment to have been created with an arguments bundle; a missing bundle makes
	 * getextra null and the next line throws.
	 */
	private void init(View v) {
		getextra = getArguments();
		deal_cd= getextra.getString("deal_cd");
		pref 		= getActivity().getSharedPreferences("YESPP_Data", Activity.MODE_PRIVATE);
		customDialog 	= new CustomDialog(getActivity());
		alertdialog 	= customDialog.onCreateDialog2(getActivity());
		setlist(v);
		EtcClick_Event tab = new EtcClick_Event(getActivity(),"tab");
		Yes.clicktab(v,tab, R.id.tab1 , R.id.tab2 , R.id.tab3 , R.id.tab4);
		
	}
	
	
	
	/**
	 * The adapter is set before the first request so parseJsonResponse always has a list and
	 * adapter to update when the response arrives.
	 */
	private void setlist(View v){
		listView 		= (ListView) v.findViewById(R.id.safeprodlist);
		View header		=	getActivity().getLayoutInflater().inflate(R.layout.safeprod_list_header, null, false);
		View footer		=	getActivity().getLayoutInflater().inflate(R.layout.safeprod_list_footer, null, false);
		listView.addHeaderView(header);
		listView.addFooterView(footer);
		next_step_img 			=(ImageView) listView.findViewById(R.id.next_step_img);
		prev_step_img 			=(ImageView) listView.findViewById(R.id.prev_step_img);
		total_amt_txt 			=(TextView) footer.findViewById(R.id.total_amt_txt);
		deal_prodaddbtn 		=(TextView) listView.findViewById(R.id.deal_prodaddbtn);
		bintable 				=(TableRow) footer.findViewById(R.id.bintable);
		safe_deal_prodaddtable 	=(TableRow) footer.findViewById(R.id.safe_deal_prodaddtable);
		deal_prodaddbtn.setOnClickListener(this);
		prev_step_img.setOnClickListener(this);
		next_step_img.setOnClickListener(this);
		setListViewAdapter();
		getDataFromUrl(pro_list_url, deal_cd,prod_cd);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		listView.setOnScrollListener(onScrollListener());
	}
	
	/**
	 * Passed to DealProdAdapter, so these cases handle taps on views inside the rows; each row
	 * view carries its REPROD_CD as the tag keyed by msg_tag_contents_seq.
	 */
	private OnClickListener mOnClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			boolean status;
			switch (v.getId()) {								
			// Both row layouts open ProdAdd in read mode with request code 8501, the same code the
			// add path uses.
			case R.id.prod_list_layout:
				status = NetworkUtil.isConnected(getActivity());
				if(status==true){
						String reprod_cd = v.getTag(R.string.msg_tag_contents_seq).toString();
						Intent prodAdd = new Intent(getActivity(),ProdAdd.class);
						prodAdd.putExtra("REPROD_CD", reprod_cd);
						prodAdd.putExtra("mode", "read");
						getActivity().startActivityForResult(prodAdd, 8501);
				}else{
	    			openDialog("네트워크가 연결이 되어있지않습니다.");
	    		}
				break;
			case R.id.prod_list_layout2:
				status = NetworkUtil.isConnected(getActivity());
				if(status==true){
						String reprod_cd = v.getTag(R.string.msg_tag_contents_seq).toString();
						Intent prodAdd = new Intent(getActivity(),ProdAdd.class);
						prodAdd.putExtra("REPROD_CD", reprod_cd);
						prodAdd.putExtra("mode", "read");
						getActivity().startActivityForResult(prodAdd, 8501);
				}else{
	    			openDialog("네트워크가 연결이 되어있지않습니다.");
	    		}				
				break;
			// Asks for confirmation first; only the positive button starts deleteDataFromUrl,
			// whose result arrives in deleteReprodResponse.
			case R.id.delete_prod_btn:
				System.out.println("삭제고?");
				status = NetworkUtil.isConnected(getActivity());
    			if(status==true){
    				final String reprod_cd = v.getTag(R.string.msg_tag_contents_seq).toString();
    				final Dialog dialog = customDialog.onCreateDialog2(getActivity());
    				customDialog.settextNtitle("물품삭제","물품을 정말 삭제하시겠습니까?");
    				Button hideYes = (Button) dialog.findViewById(R.id.positive_button);
    				Button hideNo = (Button) dialog.findViewById(R.id.close_button);
    				hideYes.setText("삭제");
    				hideNo.setText("취소");
    				hideYes.setOnClickListener(new OnClickListener(){
    					@Override
    					public void onClick(View v) {
    						new Thread(new Runnable(){
    							public void run() {
		    						dialog.dismiss();
		    						deleteDataFromUrl(deal_cd,reprod_cd);
    							}
    						}).start();
    					}
    		        });
    		        
    		        hideNo.setOnClickListener(new OnClickListener(){
    					@Override
    					public void onClick(View v) {
    						dialog.dismiss();	
    					}
    		        });
    		        dialog.show();
    			}else{
    				openDialog("네트워크가 연결이 되어있지않습니다.");
    			}
				break;
			}
		}
    };
    
    /**
     * Shows a non-cancelable message with a single button that only closes it.
     */
    public void openDialog(String str){
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setNegativeButton("확인", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
        builder.setMessage(str);
        builder.setCancelable(false);
        builder.show();
    }
    
	private void setListViewAdapter()
	{
        products = new ArrayList<ProdInfo>();
        adapter = new DealProdAdapter(getActivity(), R.layout.prod_ham_list, products,getActivity(),mOnClickListener);
        listView.setAdapter(adapter);
    }
	
	//물품삭제
	private void deleteDataFromUrl(String deal_cd,String reprod_cd){
		new LoadProdFromUrlTask3(getActivity(), pro_list_url, deal_cd,reprod_cd,pref.getString("loginId", "").toString(),1).execute();
	}
	
	//거래품목읽어오기
	private void getDataFromUrl(String url,String deal_cd , String prod_cd)
	{
		new LoadProdFromUrlTask3(getActivity(), pro_list_url, deal_cd,prod_cd,pref.getString("loginId", "").toString(),2).execute();
	}
	
	private OnScrollListener onScrollListener(){
		return new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				 // listView.getCount() includes the header and footer, so the check fires when the
				 // footer is the last visible position.
				 int threshold = 1;
				 int count = listView.getCount();
				 System.out.println("getcount=" + count);
				 if (scrollState == SCROLL_STATE_IDLE) {
					 // Because parseJsonResponse sets total_num to 1, the limit (1/10)+1 is 1:
					 // before any response pageCount is 0 and another load can start, but after
					 // the first response pageCount is 1 and scrolling loads nothing more.
					 if (listView.getLastVisiblePosition() >= count - threshold && pageCount<(total_num/10)+1) {
				        Log.i("", "loading more data");
				        getDataFromUrl(pro_list_url,deal_cd,prod_cd);
				     }
				  }
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {} 
		};
	}
	
	/**
	 * Items are indexed from 1 to total_PROD minus 1; for example total_PROD "3" with PROD_AMT_1
	 * "1500" and PROD_AMT_2 "2500" adds two rows and sets total_amt to 4000. An empty or malformed
	 * response throws before total_amt is reset, so the footer keeps the previous total.
	 */
	public void parseJsonResponse(String result) {
		System.out.println("등록된 거래서 물품=="+result);
		pageCount++;
		try {
			JSONObject jobj = new JSONObject(result);
			totalnuma = Integer.parseInt(jobj.getString("total_PROD").toString());	
			// A total of 1 means zero items, so bintable is shown only for an empty deal.
			if(totalnuma==1){
				bintable.setVisibility(View.VISIBLE);
			}else{
				bintable.setVisibility(View.GONE);
			}
			// A total of 6 means five items; the add row is hidden then and shown for any other
			// total.
			if(totalnuma==6){
    			safe_deal_prodaddtable.setVisibility(View.GONE);
    		}else{
    			safe_deal_prodaddtable.setVisibility(View.VISIBLE);
    		}
			total_num=1;
			total_amt=0;
			for(int i=1;i<totalnuma;i++){
				ProdInfo prod = new ProdInfo();		
				String PROD_GB_VAL="";
				// Any PROD_GB value other than "Y" is labelled 비실물.
				if("Y".equals(jobj.getString("PROD_GB_"+i))){
					PROD_GB_VAL="실물";					
				}else{
					PROD_GB_VAL="비실물";						
				}
				// The row id is the label, a slash, the amount through Yes.toNumFormat, and 원; a
				// non-numeric PROD_AMT throws NumberFormatException, which the JSONException catch
				// does not handle.
				prod.setId(PROD_GB_VAL+"/"+Yes.toNumFormat(Integer.parseInt(jobj.getString("PROD_AMT_"+i)))+"원");
				prod.setName(jobj.getString("PROD_NM_"+i));
				prod.setCode(jobj.getString("REPROD_CD_"+i));
				prod.setUrl(jobj.getString("PROD_PHOTO_"+i));
				prod.setAmt(jobj.getString("PROD_AMT_"+i));
				// Rows are only appended here, so every caller that reloads clears the adapter
				// first.
				products.add(prod);
				total_amt = Integer.parseInt(jobj.getString("PROD_AMT_"+i))+total_amt;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		total_amt_txt.setText(Yes.toNumFormat(total_amt)+" 원");
	  adapter.notifyDataSetChanged();
	}
	
	
	
	
	/**
	 * Replaces the shared alertdialog with a fresh one before showing the result, so an older
	 * dialog that is still open is dismissed first.
	 */
	public void deleteReprodResponse(String result) {
		pageCount++;
		if(alertdialog.isShowing()){
    		alertdialog.dismiss();
    	}
    	alertdialog  	= customDialog.onCreateDialog2(getActivity());
		String resCode;
		try {
			System.out.println("result="+result);
			JSONObject jobj = new JSONObject(result);
			resCode = jobj.getString("resCode").toString();
			// Only resCode "00" counts as success; any other code shows the failure message, and
			// an unparsable body shows neither.
			if(resCode.equals("00")){
				Yes.okdialog("물품이 삭제 되었습니다.", customDialog, alertdialog);
			}else{
				Yes.alertdialog("물품 삭제를 실패했습니다.", customDialog, alertdialog);							
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The list is reloaded whether or not the delete succeeded.
		adapter.clear();
        getDataFromUrl(pro_list_url,deal_cd,prod_cd);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();		
		switch (v.getId()) {
		// A fresh dialog is built for each press so the message shown matches this check.
		case R.id.next_step_img:
			alertdialog 	= customDialog.onCreateDialog2(getActivity());
			// totalnuma 1 means no items, so that is checked first; otherwise a total of, for
			// example, 800 is refused and 1000 or more moves on.
			if(totalnuma==1){
    			Yes.alertdialog("물품을 1개라도 입력하셔야합니다.", customDialog, alertdialog);            			
    		}else{
    			if(total_amt<1000){
    				Yes.alertdialog("물품금액이 1000원 이상이어야 합니다.", customDialog, alertdialog);            				
    			}else{					
    				Fragment newContent = new SafeDeal_3();
    				bundle.putString("deal_cd", deal_cd);
    				// These values pass through unchanged from this fragment's own arguments; any
    				// key that was absent is forwarded as null.
    				bundle.putString("US_LICEN_NM", getextra.getString("US_LICEN_NM"));
    				bundle.putString("DEAL_NM", getextra.getString("DEAL_NM"));
    				bundle.putString("custom_name", getextra.getString("custom_name"));
    				bundle.putString("custom_tel", getextra.getString("custom_tel"));
    				bundle.putString("DEAL_STOCK", getextra.getString("DEAL_STOCK"));
    				bundle.putString("DEAL_GB", getextra.getString("DEAL_GB"));
    				bundle.putString("PROD_AMT", total_amt+"");
    				newContent.setArguments(bundle);
    				MainActivity.switchFragment2(newContent);	
    			}
    		}			
			break;
		case R.id.prev_step_img:
			getActivity().onBackPressed();
			break;
		// Offers two ways to add: picking from ProdHamList returns with 8100, and creating in
		// ProdAdd add mode returns with 8501.
		case R.id.deal_prodaddbtn:
			boolean  status= NetworkUtil.isConnected(getActivity());
			if(status==true){				
				final Dialog dialog = customDialog.onCreateDialog2(getActivity());
				customDialog.settextNtitle("물품등록","물품 등록 방법을 선택하여주십시오.");
				Button hideYes = (Button) dialog.findViewById(R.id.positive_button);
				Button hideNo = (Button) dialog.findViewById(R.id.close_button);
				hideYes.setText("물품함에서 선택");
				hideNo.setText("새로운 물품등록");
					//물품함에서 선택
				hideYes.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						new Thread(new Runnable(){
							public void run() {
	    						dialog.dismiss();
	    						Intent prodHamList = new Intent(getActivity(),ProdHamList.class);
	    						prodHamList.putExtra("DEAL_CD", deal_cd);
	    						getActivity().startActivityForResult(prodHamList, 8100);
							}
						}).start();
					}
		        });	    		        
		        //새로운 물품 등록
		        hideNo.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent prodAdd = new Intent(getActivity(),ProdAdd.class);
						prodAdd.putExtra("DEAL_CD", deal_cd);
						prodAdd.putExtra("mode", "add");
						getActivity().startActivityForResult(prodAdd, 8501);
						dialog.dismiss();	
					}
		        });		        
		        dialog.show();		        
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	        builder.setNegativeButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				});
    	        builder.setMessage("네트워크가 연결이 되어있지않습니다.");
    	        builder.setCancelable(false);
    	        builder.show();
			}
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Results other than RESULT_OK are ignored; for 8100 and 8501 only oksign "Y" triggers a
		// clear and reload.
		if(resultCode==Activity.RESULT_OK){
			switch (requestCode) {
			case 8100:
				// getStringExtra returns null when the extra is absent, so the result intent must
				// carry oksign.
				if(!intent.getStringExtra("oksign").isEmpty()){
					if(intent.getStringExtra("oksign").equals("Y")){
						System.out.println("hey");
				   		adapter.clear();
				   		getDataFromUrl(pro_list_url,deal_cd,prod_cd);
				   		adapter.notifyDataSetChanged();
				   	}else{
				   		System.out.println("you");
				   	}
				}else if(!intent.getStringExtra("requestcode").isEmpty()){
					
				}
				break;
			case 8501:
				if(!intent.getStringExtra("oksign").isEmpty()){
					if(intent.getStringExtra("oksign").equals("Y")){
						System.out.println("hey");
				   		adapter.clear();
				   		getDataFromUrl(pro_list_url,deal_cd,prod_cd);
				   		adapter.notifyDataSetChanged();
				   	}else{
				   		System.out.println("you");
				   	}
				}else if(!intent.getStringExtra("requestcode").isEmpty()){
					
				}
			    break;
			case 8852:
				if(!intent.getStringExtra("payamt").isEmpty()){
				}else if(!intent.getStringExtra("requestcode").isEmpty()){
					
				}
				break;
			}
		}	
	}
			
	/**
	 * Runs one HTTP POST off the UI thread and routes the body to the fragment on the UI thread;
	 * action 1 means delete and action 2 means list.
	 */
	public class LoadProdFromUrlTask3 extends AsyncTask<Void, Void, String> 
	{
	    private ProdHamList activity;
	    private ProgressDialog dialog;
	    private FragmentActivity fact;
	    private String url;
	    private int action=0;
	    private String deal_cd;
	    private String prod_cd;
	    private String loginId;

	    public LoadProdFromUrlTask3(FragmentActivity fact, String url ,String deal_cd ,String prodcd , String loginId,int action){
	        this.fact = fact;
	        this.url = url;
	        this.deal_cd = deal_cd;
	        this.prod_cd = prodcd;
	        this.loginId = loginId;
	        this.action = action;
	    }

	    @Override
	    protected void onPreExecute(){
	        super.onPreExecute();
	    }

	    @Override
	    protected String doInBackground(Void... params){
	    	return safeprod(url,deal_cd);
	    }

	    /**
	     * Returns an empty string when the request or the read fails, and the response handlers
	     * then hit their exception paths.
	     */
	    public String safeprod(String url,String deal_cd){
	    	String returnjson="";
	    	// Relaxes StrictMode for whichever thread runs this method, so the network call is not
	    	// rejected.
	    	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) { 
	    	   StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build(); 
	    	   StrictMode.setThreadPolicy(policy); 
	    	}
	    	
	    	HttpClient httpClient = new DefaultHttpClient();
    		HttpPost httpPost = new HttpPost(url);
    		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(10);
    		
    		// Any action other than 1 or 2 posts an empty form.
    		switch (action) {
    		case 1:
    			//value pair
        		nameValuePair.add(new BasicNameValuePair("mode", "deleteReprod"));
        		nameValuePair.add(new BasicNameValuePair("REPROD_CD", prod_cd));
        		nameValuePair.add(new BasicNameValuePair("DEAL_CD", deal_cd));	            
	            break;
    		case 2:
    			//value pair
                nameValuePair.add(new BasicNameValuePair("mode", "dealprodlist"));
                nameValuePair.add(new BasicNameValuePair("DEAL_CD", deal_cd));	            
    			break;
    		}
    		
    		try {
    			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair,"utf-8"));
    		} catch (UnsupportedEncodingException e1) {
    			e1.printStackTrace();
    		}
    		try {
    			HttpResponse response = httpClient.execute(httpPost);
    			Reader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
    			StringBuilder builder = new StringBuilder();
    			// The first pass appends zero characters because l starts at 0; after that each
    			// chunk is appended until read returns -1.
    			char[] buf = new char[1000]; int l = 0;
    			while (l >= 0) {
    				builder.append(buf, 0, l);
    				l = in.read(buf);
    			}
    			returnjson = builder.toString();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    	return returnjson;
	    }
	    
	    @Override
	    protected void onPostExecute(String result){
	        switch (action) {
			case 1:
				deleteReprodResponse(result);
		        break;
	        case 2:
	        	parseJsonResponse(result);
		        break;
		    }
	    }
	}
}
