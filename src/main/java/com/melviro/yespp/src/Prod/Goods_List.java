package com.melviro.yespp.src.Prod;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.melviro.yespp.List.adapter.LoadProdBoxFromUrlTask;
import com.melviro.yespp.List.adapter.ProdHamAdapter;
import com.melviro.yespp.List.model.ProdInfo;
import com.melviro.yespp.R;
import com.melviro.yespp.common.Dialog.CustomDialog;
import com.melviro.yespp.common.Function.Yes;
import com.melviro.yespp.src.Event.EtcClick_Event;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 상품 탭(tab2): 판매자의 물품함. ProdHamList 와 같은 화면·어댑터·요청을 쓰고, 물품을 누르면
 * GoodAdd(where=goodslist)를 열어 돌아오면(251) 처음부터 다시 읽는다.
 */
public class Goods_List extends Fragment implements View.OnClickListener {
	private static final String pro_list_url = "https://www.deal-api.example/php/pp_pro_list.php";
	private static final String pro_delete_url = "https://www.deal-api.example/php/pp_pro.php";
	private ProdHamAdapter adapter;
	private ArrayList<ProdInfo> products = new ArrayList<ProdInfo>();
	private int pageCount = 0, total_num = 0;
	private boolean loading = false; // a page was asked for and its reply has not come yet
	private GridView listView;
	private EditText prod_search_input;
	private String keyword_prod = "";
	CustomDialog customDialog;
	SharedPreferences pref;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.goods_list, container, false);
		Yes.clicktab(v, new EtcClick_Event(getActivity(), "tab"), R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4);
		pref = getActivity().getSharedPreferences("YESPP_Data", Activity.MODE_PRIVATE);
		customDialog = new CustomDialog(getActivity());
		prod_search_input = (EditText) v.findViewById(R.id.prod_search_input);
		v.findViewById(R.id.ProdSearch).setOnClickListener(this);
		listView = (GridView) v.findViewById(R.id.prod_listview);
		adapter = new ProdHamAdapter(getActivity(), R.layout.prod_ham_list, products, getActivity(), this);
		listView.setAdapter(adapter);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getActivity()));
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && !loading && listView.getLastVisiblePosition() >= listView.getCount() - 1
						&& pageCount < (total_num / 10) + 1) {
					getDataFromUrl("" + (pageCount * 10 + 1), "" + (pageCount * 10 + 10));
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		reload();
		return v;
	}

	private void getDataFromUrl(String startnum, String endnum) {
		loading = true;
		new LoadProdBoxFromUrlTask(this, pro_list_url, startnum, endnum, keyword_prod, "", pref.getString("loginId", ""), 0).execute();
	}

	private void reload() {
		adapter.clear();
		pageCount = 0;
		getDataFromUrl("1", "10");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ProdSearch:
				keyword_prod = prod_search_input.getText().toString();
				reload();
				break;
			case R.id.prod_list_layout:
			case R.id.goods_goaddbtn:
				Object cd = v.getTag(R.string.msg_tag_contents_seq);
				boolean add = v.getId() == R.id.goods_goaddbtn || "add".equals(cd);
				Intent ProdReg = new Intent(getActivity(), GoodAdd.class);
				ProdReg.putExtra("PROD_CD", add ? "" : "" + cd);
				ProdReg.putExtra("mode", add ? "add" : "read");
				ProdReg.putExtra("where", "goodslist");
				getActivity().startActivityForResult(ProdReg, 251);
				break;
			case R.id.delete_prod_btn:
				final String cd_num = v.getTag(R.string.msg_tag_contents_seq).toString();
				final Dialog dialog = customDialog.onCreateDialog2(getActivity());
				customDialog.settextNtitle("물품삭제", "물품을 정말 삭제하시겠습니까?");
				Button hideYes = (Button) dialog.findViewById(R.id.positive_button);
				((Button) dialog.findViewById(R.id.close_button)).setText("취소");
				hideYes.setText("삭제");
				hideYes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						new LoadProdBoxFromUrlTask(Goods_List.this, pro_delete_url, "", "", keyword_prod, cd_num,
								pref.getString("loginId", ""), 2).execute();
					}
				});
				dialog.show();
				break;
		}
	}

	/** GoodAdd(251) 가 등록·수정을 마치면 MainActivity 를 거쳐 여기로 온다 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 251 && resultCode == Activity.RESULT_OK) {
			reload();
		}
	}

	/** 목록 응답: 첫 쪽이면 맨 앞에 "add" 칸을 넣는다 */
	public void parseJsonResponse(String response) {
		loading = false;
		if (!isAdded()) return;
		if (pageCount == 0) {
			ProdInfo add = new ProdInfo();
			add.setName("");
			add.setId("");
			add.setCode("add");
			add.setUrl("");
			add.setAmt("");
			products.add(add);
		}
		pageCount++;
		try {
			JSONArray jArray = new JSONArray(response);
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jObject = jArray.getJSONObject(i);
				ProdInfo prod = new ProdInfo();
				prod.setId(jObject.getString("PROD_GB") + "/" + ProdHamList.toNumFormat(Integer.parseInt(jObject.getString("PROD_AMT"))) + "원");
				prod.setName(jObject.getString("PROD_NM"));
				prod.setCode(jObject.getString("PROD_CD"));
				prod.setUrl(jObject.getString("PROD_PHOTO"));
				prod.setAmt(jObject.getString("PROD_AMT"));
				total_num = Integer.parseInt(jObject.getString("total_num"));
				products.add(prod);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
	}

	/** 삭제 응답: 서버의 message 를 보이고 처음부터 다시 읽는다 */
	public void parseDeleteResponse(String response) {
		if (!isAdded()) return;
		try {
			JSONObject jObject = new JSONArray(response).getJSONObject(0);
			Dialog dialog = customDialog.onCreateDialog2(getActivity());
			customDialog.settextNtitle(getString(R.string.confirmtitle), jObject.getString("message"));
			customDialog.hideNo();
			customDialog.yesNormal();
			dialog.show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		reload();
	}
}
