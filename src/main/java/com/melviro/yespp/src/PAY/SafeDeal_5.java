/*
 * Shows the products registered under one deal as a list inside a fragment, with tab buttons and a
 * header or footer image that moves on to another screen. Creating the view builds the list with
 * its header and footer, attaches an adapter over an empty list, and starts a background task that
 * posts the deal code to a server and receives JSON. When the task finishes, the JSON is turned
 * into ProdInfo items that are appended to the shared products list, and the adapter is told to
 * redraw. When scrolling stops at the end of the list, another load starts, but only while
 * pageCount stays below total_num/10 + 1.
 */
package com.melviro.yespp.src.PAY;

import android.app.Activity;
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
import android.widget.EditText;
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
import com.melviro.yespp.src.Event.EtcClick_Event;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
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

	public class SafeDeal_5 extends Fragment implements View.OnClickListener{

		CustomDialog customDialog; 
		EditText custom_name = null;
		EditText custom_tel;
		TableRow custom_table1;
		TableRow custom_table2;
		EditText prod_name;
		EditText prod_amt;
		String prod_amt_value = null;
		TextView seller_name = null;

		ImageView next_step_img;
		String DEAL_GB = "N";
		SharedPreferences pref;
		private ProgressDialog dialog;

		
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
	    
	    /*
	     * 초기화
	     * */
	    private void init(View v){

	    	// Must be set before setlist runs, because getDataFromUrl reads "loginId" from these
	    	// preferences when it builds the task.
	    	pref = this.getActivity().getSharedPreferences("YESPP_Data", Activity.MODE_PRIVATE);

			customDialog = new CustomDialog(getActivity());
			// Wires the four tab views to one shared tab event handler.
			EtcClick_Event tab = new  EtcClick_Event( getActivity(), "tab");
			Yes.clicktab(v, tab, R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4);

			setlist(v);
	    
	    }
	
	    private void setlist(View v){
	       
	        // listView is assigned here first; setListViewAdapter and the scroll listener both
	        // read this field, so they must run after this line.
	        listView = (ListView)v.findViewById(R.id.safeprodlist);

	        View header = getActivity().getLayoutInflater().inflate(R.layout.safeprod_list_header, null, false);

	        View footer = getActivity().getLayoutInflater().inflate(R.layout.safeprod_list_footer, null, false);

	       
	        // Header and footer are added before setAdapter, which older Android versions require
	        // for ListView headers.
	        listView.addHeaderView(header); // 리스트 상단에 추가하기

	        listView.addFooterView(footer); // 리스트 하단에 추가하기

	        
	        // The image lives in the header or footer layout; ListView's lookup also searches its
	        // header and footer views, so it is found through listView.
	        next_step_img = (ImageView)listView.findViewById(R.id.next_step_img);

	        next_step_img.setOnClickListener(this);
	        

	        // The adapter must exist before the first load finishes, since parseJsonResponse calls
	        // adapter.notifyDataSetChanged.
	        setListViewAdapter();

	    	getDataFromUrl(pro_list_url, deal_cd, prod_cd);
	    	
	        imageLoader = ImageLoader.getInstance();
	        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

	        listView.setOnScrollListener(onScrollListener());
	    }

	    private static final String pro_list_url = "http://www.deals.example/php/pp_deal_read.php";
	    private static final String pro_delete_url = "http://www.deals.example/php/pp_pro.php";
	    private DealProdAdapter adapter;
	    private ArrayList<ProdInfo> products;
	    /**
	     * Together with pageCount it limits how many scroll-triggered loads may start;
	     * parseJsonResponse sets it.
	     */
	    private int total_num = 0;
	    protected ImageLoader imageLoader;
	    /**
	     * Increased once per response handled by parseJsonResponse, whether or not parsing
	     * succeeds.
	     */
	    private int pageCount = 0;
	    ListView listView;
	    /**
	     * Sent as the DEAL_CD form field on every list request.
	     */
	    String deal_cd = "6531479264712";
	    /**
	     * Running sum of PROD_AMT over every parsed item; nothing resets it, so each later
	     * response adds to it.
	     */
	    int total_amt = 0;
	    TableRow retable;
	    String prod_cd = "";
	    
	    private void setListViewAdapter(){
	       
	    		// The adapter keeps this same list instance, and parseJsonResponse appends to it,
	    		// so the field must not be replaced after the adapter is created.
	    		products = new ArrayList<ProdInfo>();
	   
	         /*리스트 아이템 클릭시 이벤트*/ 
		    	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		    	    @Override
		    	    public void onClick(View v) {
		    	        // Tells clicks apart by view id; each branch only prints to standard
		    	        // output.
		    	        switch (v.getId()) {

		    	        case R.id.prod_list_layout:
		    	        	System.out.println("111");
		    	        case R.id.prod_list_layout2:
		    	        	
		    	        	System.out.println("222");
		    	            
		    	        	break;
		    	            
		    	        case R.id.delete_prod_btn:

		    	        	 System.out.println("삭제고?");
		    	 
		    	            
		    	        	break;
		    	        }
		    	    }	    	    
		    	};

		    	/*ListAdapter 사용하기 */
		        adapter = new DealProdAdapter(getActivity(), R.layout.prod_ham_list, products, getActivity(), mOnClickListener );

		    	listView.setAdapter(adapter);
	    	
	    }

	    private void getDataFromUrl(String url, String deal_cd, String prod_cd) {

	    		// The task always gets pro_list_url, not the url argument, and action 3 selects
	    		// the JSON-loading path in doInBackground and onPostExecute.
	    		new LoadDealProdFromUrlTask(getActivity(), pro_list_url, deal_cd, prod_cd, pref.getString("loginId", "").toString(), 3).execute();

	    }
	    
	    /*리스트 상하좌우 스크롤 이벤트*/
	    private AbsListView.OnScrollListener onScrollListener() {
	        return new AbsListView.OnScrollListener() {

	            @Override
	            public void onScrollStateChanged(AbsListView view, int scrollState) {

	            		// With threshold 1, a load starts only when the last row is visible.
	            		// getCount includes the header and footer, so with 10 products the count
	            		// is 12, and a load starts when the last visible position is 11.
	            		int threshold = 1;
	            		int count = listView.getCount();
	            		
	            		System.out.println("getcount="+count);

	                if (scrollState == SCROLL_STATE_IDLE) {
	                    // Once the first response is parsed, total_num is 1, so the limit is 1/10
	                    // + 1 = 1; pageCount is then 1, and scrolling starts no further loads.
	                    if (listView.getLastVisiblePosition() >= count - threshold && pageCount < ((total_num / 10) + 1)) {

	                        Log.i("", "loading more data");

	                        
		    						//리스트 로딩 액션
	    						getDataFromUrl(pro_list_url, deal_cd, prod_cd);

	                    }
	                }
	            }

	            @Override
	            public void onScroll(AbsListView view, int firstVisibleItem,
	                    int visibleItemCount, int totalItemCount) {

	            }
	        };
	    }

	    /*리스트 파싱 & 삽입*/
	    public void parseJsonResponse(String result){

	    	System.out.println("등록된 거래서 물품=="+result);

			String PROD_GB_VAL;

			// Counted before the try block, so a response that fails to parse still uses up a
			// page.
			pageCount++;

	        try {
	            JSONObject jobj = new JSONObject(result);
	            
				/*리스트 페이지 카운트 및 토탈 카운트*/
	            int totalProd = Integer.parseInt(jobj.getString("total_PROD").toString());

	            total_num = 1;

				/*리스트 배열 데이터가 들어갈 곳 지정*/
	       		for(int i = 1 ; i < totalProd; i++){
	       			
					ProdInfo product = new ProdInfo();

					// A PROD_GB of "Y" is labelled 실물 (physical item); any other value is labelled
					// 비실물 (non-physical item).
					if ("Y".equals(jobj.getString("PROD_GB_"+i))){ PROD_GB_VAL = "실물"; }
					else{ PROD_GB_VAL = "비실물"; }
	       			
	       				// The id holds the display text: the label, a slash, the amount formatted
	       				// by Yes.toNumFormat, and the 원 suffix.
	       				product.setId(PROD_GB_VAL+"/"+Yes.toNumFormat(Integer.parseInt(jobj.getString("PROD_AMT_"+i)))+"원");
	       				product.setName(jobj.getString("PROD_NM_"+i));
	       				product.setCode(jobj.getString("REPROD_CD_"+i));
	       				product.setUrl(jobj.getString("PROD_PHOTO_"+i));
	       				product.setAmt(jobj.getString("PROD_AMT_"+i));
	       			products.add(product);

					total_amt = (Integer.parseInt(jobj.getString("PROD_AMT_"+i)))+total_amt;

	       		}

	        } catch (JSONException e) {
	            // Items parsed before the failing key stay in the list, and the adapter is still
	            // notified below.
	            e.printStackTrace();
	        }
	        		// Runs on the UI thread, since onPostExecute calls this method.
	        		adapter.notifyDataSetChanged();
	    }
	    
	    /**
	     * Non-static inner class, so it can hand its result straight to the fragment's
	     * parseJsonResponse.
	     */
	    public class LoadDealProdFromUrlTask extends AsyncTask<Void, Void, String> {

	        private ProgressDialog dialog;
	        private FragmentActivity fact;
	        private String url;
	        private String deal_cd;
	        private String prod_cd;
	        private String loginId;

	        private int action = 0;

	        public LoadDealProdFromUrlTask(FragmentActivity fact, String url, String deal_cd, String prodcd, String loginId, int action) {
	            this.fact = fact;
	            this.url = url;
	            this.deal_cd = deal_cd;
	            System.out.println("deal_cd="+this.deal_cd);
	            this.loginId = loginId;
	            this.action = action;
	            System.out.println("action11="+this.action);


	        }

	        protected void onPreExecute() {

	            super.onPreExecute();

	        }

	        @Override
	        protected String doInBackground(Void... params) {

	        		System.out.println("action="+this.action);

	            String response = null;

	            // Only action 3 loads anything; for any other action the result passed to
	            // onPostExecute is null.
	            if (this.action == 3) {
	            		response = loadJSON3(this.url, this.deal_cd).toString();
	            }

	            return response;
	        }

	        @Override
	        protected void onPostExecute(String result) {

	            if (this.action == 3) {
	                parseJsonResponse(result);

	            }
	            Log.i("", result);
	        }

	        private String loadJSON3(String url, String deal_cd) {

	            String json =  new JSONParser().safeprod(url, deal_cd);
	            
	            System.out.println("json="+json);
	            return json;
	        }

	        private class JSONParser {
	            private InputStream is = null;
	            private JSONObject jObj = null;
	            private String json = "";

	            public String safeprod(String url,String deal_cd) {

	                String returnjson= "";

	                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
	                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
	                            .permitAll().build();
	                    StrictMode.setThreadPolicy(policy);
	                }

	                HttpClient httpClient = new DefaultHttpClient();

	                HttpPost httpPost = new HttpPost(url);

	                // Posts two form fields, DEAL_CD and mode=dealprodlist, encoded as UTF-8.
	                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(10);
	                nameValuePair.add(new BasicNameValuePair("DEAL_CD", deal_cd));
	                nameValuePair.add(new BasicNameValuePair("mode", "dealprodlist"));


	                try {
	                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair,
	                            "utf-8"));
	                } catch (UnsupportedEncodingException e) {
	                    // writing error to Log
	                    e.printStackTrace();
	                }

	                // Making HTTP Request
	                try {
	                    HttpResponse response = httpClient.execute(httpPost);

	                    Reader reader = new BufferedReader(
	                            new InputStreamReader(response.getEntity().getContent(), "UTF-8"));

	                    StringBuilder builder = new StringBuilder();
	                    int n = 1000;
	                    int cnt = 0;
	                    char[] buf = new char[n];
	                    // Each pass appends the chars from the previous read, then reads up to
	                    // 1000 more. The first pass appends nothing because cnt starts at 0, and
	                    // the loop ends when read returns -1, so -1 is never appended.
	                    while (cnt >= 0) {
	                        builder.append(buf, 0, cnt);
	                        cnt = reader.read(buf);
	                    }
	                    returnjson = builder.toString(); //넘어오는 값 대입
	                } catch (ClientProtocolException e) {

	                    e.printStackTrace();
	                } catch (IOException e) {

	                    e.printStackTrace();
	                }

	                // After a network failure this stays empty; JSONObject then throws, and
	                // parseJsonResponse catches that.
	                return returnjson;

	            }

	        }
	    }
	    
		  @Override
		  public void onActivityResult(int requestCode, int resultCode, Intent intent) {

			  // Hands the result to the shared helper together with the four customer and product
			  // input fields.
			  Yes.commonActivityResult(requestCode, resultCode, intent, getActivity(), custom_name, custom_tel, prod_name, prod_amt);
			  
		  }

		@Override
		public void onClick(View v) {
			
			Bundle bundle = new Bundle();
		    
	        switch ( v.getId() ){

		    	case R.id.next_step_img:
		    		
		    		// Tapping the next-step image replaces this fragment with SafeDeal_3 through
		    		// MainActivity's static switch.
		    		Fragment newContent = new SafeDeal_3();
		    		MainActivity.switchFragment2(newContent);
	
			}
	        
		}
		 
	}
