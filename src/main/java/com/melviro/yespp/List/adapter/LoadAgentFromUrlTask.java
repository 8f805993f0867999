package com.melviro.yespp.List.adapter;

import android.os.AsyncTask;
import android.util.Log;

import com.melviro.yespp.src.Seller.AgentSelect;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * 에이전트 목록 요청: startnum~endnum 구간을 받아 AgentSelect.parseJsonResponse 로 넘긴다.
 */
public class LoadAgentFromUrlTask extends AsyncTask<Void, Void, String> {
	private static final String TAG = LoadAgentFromUrlTask.class.getSimpleName();

	private AgentSelect activity;
	private String url;
	private String startnum;
	private String endnum;
	private String usercode;

	public LoadAgentFromUrlTask(AgentSelect activity, String url, String startnum, String endnum, String usercode) {
		this.activity = activity;
		this.url = url;
		this.startnum = startnum;
		this.endnum = endnum;
		this.usercode = usercode;
	}

	@Override
	protected String doInBackground(Void... params) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
		nameValuePair.add(new BasicNameValuePair("startnum", startnum));
		nameValuePair.add(new BasicNameValuePair("endnum", endnum));
		nameValuePair.add(new BasicNameValuePair("usercode", usercode));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "utf-8"));
			HttpResponse response = httpClient.execute(httpPost);
			Reader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "utf-8"));
			StringBuilder builder = new StringBuilder();
			char[] buf = new char[1000];
			for (int l = 0; (l = in.read(buf)) >= 0; ) {
				builder.append(buf, 0, l);
			}
			return builder.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "[]";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		Log.i(TAG, result);
		activity.parseJsonResponse(result);
	}
}
