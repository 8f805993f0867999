package com.melviro.yespp.src.Prod;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.melviro.yespp.R;
import com.melviro.yespp.common.Dialog.CustomDialog;
import com.melviro.yespp.common.Function.Yes;
import com.melviro.yespp.src.Event.EtcClick_Event;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product picker. Tapping an item returns its price, name and image to the caller with RESULT_OK
 * and closes the screen without an animation.
 */
public class ProdList extends AppCompatActivity {

    private static final String pro_list_url = "https://goods.shop-api.example/default/getproductList.asp";
    private static final String TAG = com.melviro.yespp.MainActivity.class.getSimpleName();
    private ProgressDialog dialog;
    private ProdAdapter adapter; // 리스트뷰에 제품정보DB갖고
    CustomDialog customDialog;
    SharedPreferences pref;

    private ArrayList<ProdInfor> products; // 리스트뷰에 넣어줄 데이터
    private int pageCount = 0, total_num = 0; // 가지고 올 페이지, 총결과개수 저장하는 변수들
    private boolean loading = false; // a page was asked for and its reply has not come yet
    protected ImageLoader imageLoader; // 이미지 로딩처리
    private GridView listView; // 그리드뷰 객체(변수)
    private String keyword_prod = ""; // 검색 키워드
    ProdInfor prod = new ProdInfor();
    Dialog dialog2 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prod_list);

        keyword_prod = "";
        pref = getSharedPreferences("YESPP_Data", MODE_PRIVATE);
        // getStringExtra returns null when the caller sends no shareMessage.
        new EtcClick_Event(com.melviro.yespp.src.Prod.ProdList.this, "share", getIntent().getStringExtra("shareMessage"));

        listView = (GridView) findViewById(R.id.prod_listview); // 그리드뷰 객체 세팅
        setListViewAdapter(); // 리스트뷰 어댑터 세팅
        getDataFromUrl(pro_list_url, "1", "10", keyword_prod); //데이터 가져오기
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        listView.setOnScrollListener(onScrollListener()); //리스트 스크롤리스너 설정
        customDialog = new CustomDialog(this);
        // dialog2 is built once here and reused by parseJsonResponse for the empty-list notice.
        dialog2 = customDialog.onCreateDialog2(ProdList.this);

        //액션바 세팅

        LayoutInflater.from(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.act_backbar);
        setSupportActionBar(toolbar);
        ImageView back_act = (ImageView) findViewById(R.id.back_act);
        back_act.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    private void setListViewAdapter() {
        products = new ArrayList<ProdInfor>();
        // Set OnClickListener for the items
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.prod_list_layout:// 물품 한번 클릭시 main페이지로 정보들 넘겨줌.

                        String PRODAMT = "";
                        String PRODNAME = "";
                        String PRODURL = "";

                        // If no product matches the tapped row, the three values stay empty
                        // strings and are still returned.
                        for (int i = 0; i < products.size(); i++) {
                            if (products.get(i).getCode() == v.getTag(R.string.msg_tag_contents_seq)) {

                                PRODAMT = products.get(i).getAmt();
                                PRODNAME = products.get(i).getfindname();
                                PRODURL = products.get(i).getUrl();
                            }
                        }
                        Intent returnIntent = new Intent(ProdList.this, com.melviro.yespp.MainActivity.class);

                        // page "direct_pay" tells the caller which screen the result is meant for.
                        returnIntent.putExtra("page", "direct_pay");
                        returnIntent.putExtra("payamt", PRODAMT);
                        returnIntent.putExtra("prod_name", PRODNAME);
                        returnIntent.putExtra("dealprod_img", PRODURL);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                        overridePendingTransition(0, 0);
                        break;
                }

            }
        };
        //리스트 어댑터의 생성자로 데이터와 특정요소 클릭시 작동할 리스너를 전달
        //리스트뷰는 어댑터를 이용하여 데이터의 수정 및 표시를 합니다.


        adapter = new ProdAdapter(this, R.layout.prod_listview_layout, products, this, mOnClickListener);
        //리스트 뷰에 어댑터에서 prod_listview_layout 을 이용하여 제공된 view로 보여집니다.
        listView.setAdapter(adapter);
    }


    /**
     * The user code comes from YESPP_Data and is empty if none was saved. The last two arguments
     * are the 1-based row bounds as strings.
     */
    private void getDataFromUrl(String url, String startnum, String endnum, String keyword) {
        loading = true;
        new LoadProdFromUrlTask(ProdList.this, url, "" + startnum, "" + endnum, pref.getString("usercode", ""))
                .execute();
    }

    private AbsListView.OnScrollListener onScrollListener() {
        return new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int threshold = 1;
                int count = listView.getCount();
                if (scrollState == SCROLL_STATE_IDLE) {
                    // total_num counts the rows loaded so far, so paging goes on while full pages
                    // come. For example, 20 rows after two pages allow a third.
                    if (!loading && listView.getLastVisiblePosition() >= count - threshold && pageCount < (total_num / 10) + 1) {
                        Log.i(TAG, "loading more data");
                        getDataFromUrl(pro_list_url, "" + (pageCount * 10 + 1), "" + (pageCount * 10 + 10), keyword_prod);
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Don't need to use this
            }
        };
    }

    /**
     * pageCount is bumped before parsing, so an unparsable reply still counts as a page.
     */
    public void parseJsonResponse(String response) {
        loading = false;
        pageCount++;
        try {
            JSONArray jArray = new JSONArray(response); // respon를 JSonarray로 파싱

            // 여기서부터는 각각 element 분류하고 프로덕트에 넣어주는 작업

            if (jArray.length() == 0) {
                // An empty reply shows the notice but adds nothing, and the grid stays as it was.
                Yes.alertclosedialog("등록된 물품이 없습니다.cs.goods-admin.example에서  물품을 추가하셔야합니다.", customDialog, dialog2, com.melviro.yespp.src.Prod.ProdList.this);
            }
            // Fetching JSON objects one by one

            for (int i = 0; i < jArray.length(); i++) {

                JSONObject jObject = jArray.getJSONObject(i); // 각 요소들에 접근하기 위해 jObject에 담음

                ProdInfor prod = new com.melviro.yespp.src.Prod.ProdInfor(); // 제품정보 객체하나 생성해서
                prod.setId(jObject.getString("sub_title") + ""); // 부제목
                prod.setName(jObject.getString("g_name")); //이름
                // The code is the row index within this reply, so a second page repeats "0", "1",
                // ... from the first.
                prod.setCode(i + ""); // 코드 번호
                prod.setUrl(jObject.getString("g_images")); //이미지 주소
                prod.setAmt(jObject.getString("g_price")); // 가격
                // Counts every row loaded, not a server total.
                total_num++;
                prod.setfindname(jObject.getString("g_name"));

                products.add(prod); // 이 객체를 List에 넣음.
            }
            adapter.notifyDataSetChanged(); // 리스트 테이터 변경되었다고 알려줌

            if (dialog != null) { //다이얼로그 없애줌
                dialog.dismiss();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
