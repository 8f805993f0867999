package com.melviro.yespp.List.adapter;

import android.os.AsyncTask;
import android.util.Log;

import com.melviro.yespp.common.Function.http.RequestMethod;
import com.melviro.yespp.common.Function.http.RestClient;
import com.melviro.yespp.src.Prod.Goods_List;
import com.melviro.yespp.src.Prod.ProdHamList;

/**
 * 물품함 요청. action 0: 목록(startnum~endnum, keyword) -> parseJsonResponse,
 * 1: 물품을 거래(deal_cd)에 담기 -> result_SafeDeal, 2: 물품 삭제 -> parseDeleteResponse.
 * codenum 은 물품코드(PROD_CD).
 */
public class LoadProdBoxFromUrlTask extends AsyncTask<Void, Void, String> {
	private static final String TAG = LoadProdBoxFromUrlTask.class.getSimpleName();

	private ProdHamList activity;
	private Goods_List fragment;
	private String url;
	private String startnum;
	private String endnum;
	private String keyword;
	private String codenum;
	private String deal_cd;
	private String loginId;
	private int action = 0;

	public LoadProdBoxFromUrlTask(ProdHamList activity, String url, String startnum, String endnum, String keyword,
			String codenum, String deal_cd, String loginId, int action) {
		this.activity = activity;
		this.url = url;
		this.startnum = startnum;
		this.endnum = endnum;
		this.keyword = keyword;
		this.codenum = codenum;
		this.deal_cd = deal_cd;
		this.loginId = loginId;
		this.action = action;
	}

	/** 상품 탭(Goods_List)의 목록(0)과 삭제(2) */
	public LoadProdBoxFromUrlTask(Goods_List fragment, String url, String startnum, String endnum, String keyword,
			String codenum, String loginId, int action) {
		this(null, url, startnum, endnum, keyword, codenum, "", loginId, action);
		this.fragment = fragment;
	}

	@Override
	protected String doInBackground(Void... params) {
		RestClient client = new RestClient(url);
		client.addParam("US_ID", loginId);
		switch (action) {
			case 0:
				client.addParam("startnum", startnum);
				client.addParam("endnum", endnum);
				client.addParam("keyword", keyword);
				break;
			case 1:
				client.addParam("mode", "dealadd");
				client.addParam("PROD_CD", codenum);
				client.addParam("DEAL_CD", deal_cd);
				break;
			case 2:
				client.addParam("mode", "delete");
				client.addParam("PROD_CD", codenum);
				break;
		}
		try {
			client.execute(RequestMethod.POST, "utf-8");
			return client.getResponse();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		Log.i(TAG, result);
		if (fragment != null) {
			if (action == 0) fragment.parseJsonResponse(result);
			else if (action == 2) fragment.parseDeleteResponse(result);
			return;
		}
		switch (action) {
			case 0:
				activity.parseJsonResponse(result);
				break;
			case 1:
				activity.result_SafeDeal(result);
				break;
			case 2:
				activity.parseDeleteResponse(result);
				break;
		}
	}
}
