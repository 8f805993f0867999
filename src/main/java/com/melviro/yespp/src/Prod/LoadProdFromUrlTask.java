/*
 * Loads one page of a shop's product list in the background and hands the result to a ProdList
 * activity. doInBackground posts the shop code, an empty search keyword, a fixed sort value and
 * the start and end numbers through the inner JSONParser. JSONParser reads the reply as EUC-KR
 * text and extracts its dataList array. onPostExecute passes that array's string form to
 * ProdList.parseJsonResponse on the UI thread, so the activity given to the constructor must be a
 * ProdList.
 */
package com.melviro.yespp.src.Prod;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadProdFromUrlTask extends AsyncTask<Void, Void, String> {
    private static final String TAG = LoadProdFromUrlTask.class.getSimpleName();


    private Activity activity=null;
    private String url;
	/**
	 * Nothing in this class changes it, so the search parameter is always sent empty.
	 */
	private String keyword_prod = "";
    private String shopcode;
	private String startnum;
	private String endnum;
	/**
	 * Never changed from 0, which selects the load path in both doInBackground and onPostExecute.
	 */
	private int action=0;
public LoadProdFromUrlTask(Activity activity,String url,String startnum,String endnum,String shopcode) {
	 this.activity = activity;
	 this.url = url;
	 this.startnum=startnum;
	 this.endnum=endnum;
	 this.shopcode=shopcode;
}



    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
       // a failed load gives "null", which parseJsonResponse takes as an unparsable reply
       return (action==0?String.valueOf(loadJSON(url,startnum,endnum,shopcode)):null);
    }

    @Override
   protected void onPostExecute(String result) {
        // The cast throws ClassCastException unless the activity passed in is a ProdList.
        if(action==0)((ProdList)this.activity).parseJsonResponse(result);

        Log.i(TAG, result);
    }

	/**
	 * startnum and endnum must be decimal integer strings, since Integer.parseInt throws for
	 * anything else.
	 */
	public JSONArray loadJSON(String url,String startnum,String endnum,String shopcode) {
		JSONParser jParser=new JSONParser();
		  // Passed in only as the value to return if loading fails, so a failure yields null.
		  JSONArray prodarray=null;
         return jParser.getprodlist(url, prodarray,Integer.parseInt(startnum), Integer.parseInt(endnum), shopcode);
	}




	private class JSONParser {

		public JSONParser() {

		}

		public  JSONArray getprodlist(String url,JSONArray ja,int startnum,int endnum,String shopcode){
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
			{
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}

			// Each call creates its own client and shuts it down in the finally block.
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);

			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(10);
			nameValuePair.add(new BasicNameValuePair("shopcode", shopcode));
			nameValuePair.add(new BasicNameValuePair("search", ""+keyword_prod));
			nameValuePair.add(new BasicNameValuePair("align_list", "0"));
			nameValuePair.add(new BasicNameValuePair("startnum", ""+startnum));
			nameValuePair.add(new BasicNameValuePair("endnum",  ""+endnum));
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Http Response 값 얻어오기
			try {
				HttpResponse response = httpClient.execute(httpPost);
				// The request is form-encoded as UTF-8, but the reply is decoded as EUC-KR.
				Reader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "EUC-KR"));
				StringBuilder builder = new StringBuilder();
				char[] buf = new char[1000];
				// Reads up to 1000 chars at a time until read returns -1 at end of stream.
				for (int l = 0; (l = in.read(buf)) >= 0; ) {
					builder.append(buf, 0, l);
				}
				in.close();
				JSONObject jsonObject =new JSONObject(builder.toString());
				 // Bad JSON or a missing dataList throws JSONException, which is caught below and
				 // leaves the result null.
				 ja= jsonObject.getJSONArray("dataList");

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Shutting down releases the connection on every path, whether the load succeeded
				// or failed.
				httpClient.getConnectionManager().shutdown();
			}
			return ja;
		}

		}



}
