/*
 * Shows a grid of agents fetched as JSON and returns the one the user taps to the caller as an
 * activity result. onCreate binds the grid to an adapter over the agents list, requests rows 1 to
 * 100, and installs a scroll listener that asks for further pages when scrolling stops at the last
 * row. parseJsonResponse appends each parsed agent to that same list, refreshes the adapter and
 * advances pageCount, which the scroll listener uses to work out the next row range. A tap looks
 * the tapped id up in the list and finishes with RESULT_OK carrying page, agentid and agentname.
 */
package com.melviro.yespp.src.Seller;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.melviro.yespp.List.adapter.AgentAdapter;
import com.melviro.yespp.List.adapter.LoadAgentFromUrlTask;
import com.melviro.yespp.List.model.AgentInfo;
import com.melviro.yespp.List.model.ProdInfo;
import com.melviro.yespp.MainActivity;
import com.melviro.yespp.R;
import com.melviro.yespp.common.Dialog.CustomDialog;
import com.melviro.yespp.common.Function.Yes;
import com.melviro.yespp.src.Event.EtcClick_Event;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentSelect extends AppCompatActivity{
	 private static final String pro_list_url = "http://www.payservice.example/php/pp_agent.php";
	 /**
	  * Log entries are tagged with MainActivity's simple class name, not this class's.
	  */
	 private static final String TAG = MainActivity.class.getSimpleName();
	 private ProgressDialog dialog;
	 /**
	  * Passed to the adapter when it is built; parseJsonResponse adds to this same list and then
	  * calls notifyDataSetChanged, and the click handler searches it.
	  */
	 private ArrayList<AgentInfo> agents;
	 private AgentAdapter adapter;
	 private GridView listView;
	 /**
	  * Count of responses handled so far; parseJsonResponse increments it once per call whether or
	  * not parsing succeeds, and the scroll listener derives the next row range from it.
	  */
	 private int pageCount = 0;
	  /**
	   * Paging bound: the scroll listener allows another request only while pageCount is below
	   * total_num / 10 + 1.
	   */
	  private int total_num = 0;
	  private String keyword_prod ="";
	  protected ImageLoader imageLoader;
	  ProdInfo prod = new ProdInfo();
	  SharedPreferences pref;
	  CustomDialog customDialog; 
	  Dialog dialog2 = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prod_list);
		keyword_prod ="";
		pref = getSharedPreferences("YESPP_Data", 
     			  Context.MODE_PRIVATE);
		// The back_act control gets a click handler built from the shareMessage extra of the
		// starting intent.
		EtcClick_Event share = new EtcClick_Event(AgentSelect.this, "share", getIntent().getStringExtra("shareMessage"));	
		 Yes.clickv(getWindow().getDecorView(), share,R.id.back_act);   //클릭이벤트 분류
		 listView = (GridView) findViewById(R.id.prod_listview);
		 setListViewAdapter();
		 // The first request covers rows 1 to 100.
		 getDataFromUrl(pro_list_url, "1", "100", keyword_prod);
		 imageLoader = ImageLoader.getInstance();
		    imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		    listView.setOnScrollListener(onScrollListener());
		    customDialog = new CustomDialog(this);
		    dialog2 = customDialog.onCreateDialog2(this);

}

	 /**
	  * Creates the agents list and the adapter together, so both must exist before any response is
	  * parsed; the click listener below is handed to the adapter.
	  */
	 private void setListViewAdapter() {
	        agents = new ArrayList<AgentInfo>();
	        View.OnClickListener mOnClickListener = new View.OnClickListener() {

	  		  @Override
	  		  public void onClick(View v) {
	  			  switch(v.getId())
	     	        {
	     	        case R.id.prod_list_layout:
	     	        { String AGENTID ="";
	     	        	String AGENTNAME ="";
	     	        // The tapped row carries its agent id as a tag under
	     	        // R.string.msg_tag_contents_seq.
	     	        String selected_agentid = v.getTag(R.string.msg_tag_contents_seq).toString(); //선택한 셀 값가져오기 //에이전트 아이디
	     	        System.out.println("cd_num2=---:"+selected_agentid);
	     	           // Scans the whole list: if several agents share the id the last one wins,
	     	           // and if none matches both values stay empty strings and are still
	     	           // returned.
	     	           for(int i=0; i<agents.size(); i++)          // 선택한 아이디와 같은 에이전트의 정보를 가져온다
	     	           {
	     	              if(agents.get(i).getAgentid().equals(selected_agentid))
	     	              {
	     	            	AGENTID = agents.get(i).getAgentid(); //에이전트 아이디 값 가져옴
	     	            	AGENTNAME = agents.get(i).getAgentname(); //에이전트 이름 값 가져옴
	     	              }
	     	            	 System.out.println("getAgentid="+AGENTID);
	     	            	 System.out.println("getAgentname="+AGENTNAME);
	     	           }
	     	           
	     	          Intent returnIntent = new Intent(AgentSelect.this, MainActivity.class);
	     	          returnIntent.putExtra("page", "direct_pay");  	           
	     	         returnIntent.putExtra("agentid", AGENTID);  	      
	     	         returnIntent.putExtra("agentname", AGENTNAME);
	     	           // The caller gets RESULT_OK with page set to direct_pay plus the chosen id
	     	           // and name; overridePendingTransition(0,0) after finish removes the closing
	     	           // animation.
	     	           setResult(Activity.RESULT_OK,returnIntent);
	       	        finish();
	       	        overridePendingTransition(0,0);
	     	                break;
	     	        }
	     	        }

	  		  }

	  	  };
	        adapter = new AgentAdapter(this, R.layout.agent_list, agents, this,  mOnClickListener);           //에이전트 리스트 생성
	        listView.setAdapter(adapter); //리스트뷰 어댑터 설정
	    }			 
		 
	 private void getDataFromUrl(String url, String startnum, String endnum, String keyword_prod) {          
			// Creates and executes a LoadAgentFromUrlTask with the row range and the stored
			// usercode, which falls back to an empty string when none is saved.
			new LoadAgentFromUrlTask(this, url, startnum, endnum, pref.getString("usercode", "")).execute();       //Json 데이터 요청
		}
		 
	 private AbsListView.OnScrollListener onScrollListener() {                    //연속적으로 내리면 새로운 정보를 가져오는 스크롤 리스너
	        return new AbsListView.OnScrollListener() {

	            @Override
	            public void onScrollStateChanged(AbsListView view, int scrollState) {
	                int count = listView.getCount();
	                int threshold = 1;
	                // Loads more only when scrolling has stopped, the last visible position is at
	                // least count - 1, and pageCount is under total_num / 10 + 1; with total_num
	                // 25 the bound is 3, so only pageCount 0, 1 and 2 can trigger a request.
	                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && listView.getLastVisiblePosition() >= count - threshold &&pageCount < ((total_num / 10) + 1) ) {
	                    Log.i(TAG, "loading more data");
	                    // Each page is a range of nine rows; for pageCount 2 this requests rows 21
	                    // to 29.
	                    getDataFromUrl(pro_list_url, ""+(pageCount*10+1) , ""+(pageCount*10+9), keyword_prod);
	                } 
	            }

	            @Override
	            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	            }
	        };
	    }			 
		
		
	 public void parseJsonResponse(String result) {                          // Json 파싱과정
	        // Incremented before parsing, so a malformed response still advances the page.
	        pageCount++;
	        
	        try {
	            JSONArray jArray = new JSONArray(result);
	            System.out.println("jArray.length()="+jArray.length());
	            // An empty array shows the not-found alert, but the method still goes on to
	            // refresh the adapter.
	            if(jArray.length()==0)
	            {
	            	Yes.alertclosedialog("에이전트를 찾을수 없습니다.",customDialog,dialog2,AgentSelect.this);  
	            }
	            for(int i = 0; i < jArray.length(); i++){
	            JSONObject jObject = jArray.getJSONObject(i);
	           
	            
	            AgentInfo agent = new AgentInfo();
	             // Each element needs AGENT_ID and AGENT_NM; a missing key throws JSONException,
	             // which stops the loop and skips the refresh while agents added earlier from this
	             // array stay in the list.
	             agent.setId(jObject.getString("AGENT_ID"));
	             agent.setAgentname(jObject.getString("AGENT_NM"));
	             
	                System.out.println("sasaagee");
	                agents.add(agent);           // 리스트 뷰에 정보추가
	            }
	            
	            adapter.notifyDataSetChanged();     //변경된데이터 적용
	            // The progress dialog is dismissed only if one has been assigned.
	            if (dialog != null)
	                dialog.dismiss();
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	    }
}
