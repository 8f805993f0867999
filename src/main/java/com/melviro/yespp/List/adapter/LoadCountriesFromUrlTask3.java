package com.melviro.yespp.List.adapter;

import android.os.AsyncTask;

import com.melviro.yespp.src.Prod.ProdHamList;

/** TODO(issue 7): product box requests; written in the products issue. */
public class LoadCountriesFromUrlTask3 extends AsyncTask<Void, Void, String> {

	public LoadCountriesFromUrlTask3(ProdHamList activity, String url, String startnum, String endnum, String keyword,
			String codenum, String deal_cd, String loginId, int action) {
	}

	@Override
	protected String doInBackground(Void... params) {
		return null;
	}
}
