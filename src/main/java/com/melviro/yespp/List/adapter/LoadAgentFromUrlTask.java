package com.melviro.yespp.List.adapter;

import android.os.AsyncTask;
import android.util.Log;

import com.melviro.yespp.common.Function.http.RequestMethod;
import com.melviro.yespp.common.Function.http.RestClient;
import com.melviro.yespp.src.Seller.AgentSelect;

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
		RestClient client = new RestClient(url);
		client.addParam("startnum", startnum);
		client.addParam("endnum", endnum);
		client.addParam("usercode", usercode);
		try {
			client.execute(RequestMethod.POST, "utf-8");
			return client.getResponse();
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
