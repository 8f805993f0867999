/*
 * Shows the signed-in user's products in a grid and lets them open, add, delete or pick one for a
 * deal. Each product request is a LoadProdBoxFromUrlTask built with this activity, an endpoint, a
 * row range, the search keyword, a product code, a deal code, the stored loginId and a mode
 * number: 0 for listing, 1 for choosing and 2 for deleting. Replies come in as JSON text through
 * the three public parse methods. Those methods share the products list with the adapter and keep
 * the pageCount, total_num and loading fields in step with the scroll listener. Searching,
 * deleting and a RESULT_OK return from GoodAdd each clear the grid and ask for rows 1 to 10 again.
 */
package com.melviro.yespp.src.Prod;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.melviro.yespp.List.adapter.LoadProdBoxFromUrlTask;
import com.melviro.yespp.List.adapter.ProdHamAdapter;
import com.melviro.yespp.R;
import com.melviro.yespp.common.Dialog.CustomDialog;
import com.melviro.yespp.common.utils.NetworkUtil;
import com.melviro.yespp.src.Event.EtcClick_Event;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProdHamList extends AppCompatActivity implements View.OnClickListener {
    private static final String pro_list_url = "https://www.deal-api.example/php/pp_pro_list.php";
    private static final String pro_delete_url = "https://www.deal-api.example/php/pp_pro.php";
    private static final String pp_deal_pro = "https://www.deal-api.example/php/pp_deal_pro.php";
    private static final String TAG = com.melviro.yespp.MainActivity.class.getSimpleName();
    private ProgressDialog dialog;
    private ProdHamAdapter adapter;
    CustomDialog customDialog;
    SharedPreferences pref;

    private ArrayList<com.melviro.yespp.List.model.ProdInfo> products;
    /**
     * pageCount is the number of list replies handled since the last reset. total_num is the
     * server's total_num field as read from the latest row, and it is 0 until a non-empty page
     * arrives.
     */
    private int pageCount = 0, total_num = 0;
    private boolean loading = false; // a page was asked for and its reply has not come yet
    protected ImageLoader imageLoader;
    private GridView listView;
    ImageView ProdSearch;
    private String keyword_prod = "";
    private EditText prod_search_input;
    ImageView actionbar_addbtn, btnBack1, main_bell_img,reloadpage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.r_goods);
        keyword_prod = "";
        customDialog = new CustomDialog(this);
        pref = getSharedPreferences("YESPP_Data", MODE_PRIVATE);
        new EtcClick_Event(ProdHamList.this, "share", getIntent().getStringExtra("shareMessage"));

        // The grid, search button and scroll paging are set up only when a network is connected.
        // Otherwise an alert with a do-nothing confirm button is shown and the screen stays empty.
        boolean status = NetworkUtil.isConnected(this);
        if (status) {
            setlist();
        } else {
            AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
            builder2.setNegativeButton("확인", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            }).setMessage("네트워크가 연결이 되어있지않습니다.")
                    .setCancelable(false)
                    .show();

        }
    }

    /**
     * The adapter is attached before the first request is made, so the adapter already exists when
     * parseJsonResponse calls notifyDataSetChanged.
     */
    private void setlist() {
        ProdSearch = (ImageView) findViewById(R.id.ProdSearch);
        prod_search_input = (EditText) findViewById(R.id.prod_search_input);
        ProdSearch.setOnClickListener(this);


        listView = (GridView) findViewById(R.id.prod_listview);
        setListViewAdapter();
        // The first page covers rows 1 to 10, using the keyword that onCreate has just reset to
        // empty.
        getDataFromUrl(pro_list_url, "1", "10", keyword_prod);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        listView.setOnScrollListener(onScrollListener());

    }


    /**
     * The same products list is handed to the adapter, so rows added in parseJsonResponse appear
     * after notifyDataSetChanged.
     */
    private void setListViewAdapter() {
        products = new ArrayList<com.melviro.yespp.List.model.ProdInfo>();
        // Set OnClickListener for the items
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.prod_list_layout:
                        // Each tile's tag holds its product code. The value "add" belongs to the
                        // placeholder tile that parseJsonResponse inserts at position 0, and it
                        // opens GoodAdd in add mode rather than read mode.
                        String prod_cd_val = v.getTag(R.string.msg_tag_contents_seq).toString();

                        Intent ProdReg = new Intent(ProdHamList.this, GoodAdd.class);
                        if (prod_cd_val.equals("add")) {
                            System.out.println("add다");
                            ProdReg.putExtra("PROD_CD", "");
                            ProdReg.putExtra("mode", "add");
                            ProdReg.putExtra("where", "prodham");
                        } else {
                            ProdReg.putExtra("PROD_CD", "" + prod_cd_val);
                            ProdReg.putExtra("mode", "read");
                            ProdReg.putExtra("where", "prodham");
                        }
                        // Request code 251 makes onActivityResult reload the list when GoodAdd
                        // finishes with RESULT_OK.
                        startActivityForResult(ProdReg, 251);
                        break;
                    case R.id.delete_prod_btn:
                        // The code is stored in a final variable so the confirm button's listener
                        // can still use it after this switch returns.
                        final String cd_num = v.getTag(R.string.msg_tag_contents_seq).toString();
                        final Dialog dialog = customDialog.onCreateDialog2(ProdHamList.this);
                        customDialog.settextNtitle("물품삭제", "물품을 정말 삭제하시겠습니까?");
                        Button hideYes = (Button) dialog.findViewById(R.id.positive_button);
                        Button hideNo = (Button) dialog.findViewById(R.id.close_button);
                        hideYes.setText("삭제");
                        hideNo.setText("취소");
                        hideYes.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // 물품 삭제 요청

                                new Thread(new Runnable() {
                                    public void run() {
                                        dialog.dismiss();
                                        deleteDataFromUrl(cd_num);
                                    }


                                }).start();

                            }
                        });
                        hideNo.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                dialog.dismiss();

                            }
                        });
                        dialog.show();

                        break;
                    case R.id.direct_deal_btn:
                        String prod_cd = v.getTag(R.string.msg_tag_contents_seq).toString();
                        // The deal code comes from the extra of the intent that opened this
                        // screen. It is passed along unchanged, even when it is null.
                        String deal_cd = getIntent().getStringExtra("DEAL_CD");
                        System.out.println("deal_cd11=" + deal_cd);
                        selectDataFromUrl(prod_cd,deal_cd);
                        break;
                    // This button does the same as the placeholder "add" tile: GoodAdd opens in
                    // add mode under request code 251.
                    case R.id.goods_goaddbtn:
                        Intent ProdReg1 = new Intent(ProdHamList.this, GoodAdd.class);
                        ProdReg1.putExtra("PROD_CD", "");
                        ProdReg1.putExtra("mode", "add");
                        ProdReg1.putExtra("where", "prodham");
                        startActivityForResult(ProdReg1, 251);
                        break;
                }

            }
        };
        adapter = new ProdHamAdapter(this, R.layout.prod_ham_list, products, this, mOnClickListener);

        listView.setAdapter(adapter);


    }

    private void getDataFromUrl(String url, String startnum, String endnum, String keyword) {
        // Setting loading before the request stops the scroll listener from asking for the same
        // page twice. parseJsonResponse clears the flag.
        loading = true;
        // The two empty arguments are the product and deal codes, which a list request does not
        // use. An empty string is sent when no loginId is stored.
        new LoadProdBoxFromUrlTask(ProdHamList.this, url, "" + startnum, "" + endnum, keyword, "", "", pref.getString("loginId", "").toString(), 0)
                .execute();
    }
    private void deleteDataFromUrl(String codenum) {
        new LoadProdBoxFromUrlTask(ProdHamList.this, pro_delete_url, "", "", keyword_prod, codenum, "", pref.getString("loginId", "").toString(), 2)
                .execute();
    }

    /**
     * Mode 1 pairs the chosen product code with the deal code. The reply goes to result_SafeDeal,
     * which closes this screen.
     */
    private void selectDataFromUrl(String codenum, String deal_cd) {
        new LoadProdBoxFromUrlTask(ProdHamList.this, pp_deal_pro, "", "", keyword_prod, codenum, deal_cd, pref.getString("loginId", "").toString(), 1)
                .execute();
    }

    private AbsListView.OnScrollListener onScrollListener() {
        return new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int threshold = 1;
                int count = listView.getCount();
                if (scrollState == SCROLL_STATE_IDLE) {
                    // A new page is requested only when scrolling stops, no request is pending,
                    // the last tile is visible (count minus 1) and pageCount is below
                    // total_num/10+1 using integer division. For example, with total_num 25 and
                    // pageCount 2 the limit is 3, so rows 21 to 30 are requested. Once pageCount
                    // reaches 3, paging stops. The placeholder tile is included in count.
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


    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        boolean list_refresh = false;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Code 9980 only logs the returned "result" extra. It does not trigger a refresh.
                case 9980:

                    Log.d("pr_list_mdeal", intent.getStringExtra("result"));
                    break;
                case 251:
                    System.out.println("ddddddddddddddddddd");
                    list_refresh = true;
                    break;
                case 252:
                    list_refresh = true;
                    break;
                default:
                    Log.d("onActivityResult", requestCode + "");
                    break;
            }


        }
        // Setting pageCount back to 0 makes the next parseJsonResponse insert the placeholder tile
        // again before the first page's rows.
        if (list_refresh) {
            adapter.clear();
            pageCount = 0;
            getDataFromUrl(pro_list_url, "1", "10", keyword_prod);
            adapter.notifyDataSetChanged();
        }
    }


    public void parseJsonResponse(String response) {
        loading = false;
        // The placeholder tile is added only for the first page after a reset, so it always stays
        // at position 0. Later pages are appended after it.
        if (pageCount == 0) {
            com.melviro.yespp.List.model.ProdInfo prod = new com.melviro.yespp.List.model.ProdInfo();
            prod.setName("");
            prod.setId("");
            prod.setCode("add");
            prod.setUrl("");
            prod.setAmt("");
            products.add(prod);
            adapter.notifyDataSetChanged();

        }
        // The count goes up before parsing, so a reply that is not valid JSON still counts as a
        // page.
        pageCount++;
        try {
            // Parse the response String to JSONArray
            JSONArray jArray = new JSONArray(response);

            // Fetching JSON objects one by one
            for (int i = 0; i < jArray.length(); i++) {

                JSONObject jObject = jArray.getJSONObject(i);
                com.melviro.yespp.List.model.ProdInfo prod = new com.melviro.yespp.List.model.ProdInfo();
                // Retrieve JSON Objects
                prod.setId(jObject.getString("PROD_GB") + "/" + toNumFormat(Integer.parseInt(jObject.getString("PROD_AMT"))) + "원");
                prod.setName(jObject.getString("PROD_NM"));
                prod.setCode(jObject.getString("PROD_CD"));
                prod.setUrl(jObject.getString("PROD_PHOTO"));
                // The raw amount without grouping is also kept, and result_SafeDeal reads it back
                // by product code.
                prod.setAmt(jObject.getString("PROD_AMT"));

                // Every row carries total_num and each one overwrites the field, so the value from
                // the last row of the latest page is what the scroll listener uses.
                total_num = Integer.parseInt(jObject.getString("total_num"));
                // Adding product objects into the list
                products.add(prod);

            }
            adapter.notifyDataSetChanged();


            if (dialog != null) {
                dialog.dismiss();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void parseDeleteResponse(String response) {
        // The reload is made with pageCount at 0, so the placeholder tile is added back when the
        // fresh first page arrives.
        pageCount = 0;
        try {
            // Parse the response String to JSONArray
            JSONArray jArray = new JSONArray(response);
            JSONObject jObject = jArray.getJSONObject(0);
            final Dialog dialog = customDialog.onCreateDialog2(ProdHamList.this);
            // The dialog shows the "message" field from the first element of the reply array, with
            // only a confirm button.
            customDialog.settextNtitle(getString(R.string.confirmtitle), jObject.getString("message"));
            customDialog.hideNo();
            customDialog.yesNormal();
            dialog.show();
            adapter.clear();
            getDataFromUrl(pro_list_url, "1", "10", keyword_prod);
            adapter.notifyDataSetChanged();


            if (dialog != null) {
                dialog.dismiss();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void result_SafeDeal(String response) {
        pageCount--;
        try {
            // Parse the response String to JSONArray
            JSONArray jArray = new JSONArray(response);
            JSONObject jObject = jArray.getJSONObject(0);

            // PROD_CD in the reply names the chosen product. The loop below finds the matching
            // tile by comparing codes as strings.
            String DEAL_YESPP = jObject.getString("PROD_CD").toString();

            String REPROD_CD = jObject.getString("REPROD_CD").toString();

            for (int i = 0; i < products.size(); i++) {
                System.out.println("countries.get(i).getCode()=" + products.get(i).getCode() + "/" + jObject.getString("PROD_CD").toString());
                if (products.get(i).getCode().toString().equals(jObject.getString("PROD_CD").toString())) {

                    String PROD_AMT = products.get(i).getAmt();
                    String PROD_NM = products.get(i).getName();
                    String PROD_PIC = products.get(i).getUrl();

                    System.out.println("PROD_NM=" + PROD_NM);

                }
            }
            Intent returnIntent2 = new Intent(ProdHamList.this, com.melviro.yespp.MainActivity.class);


            // The placeholder tile is added with the first list reply, so the list is non-empty,
            // and oksign is "Y", whenever a list reply has been handled.
            if (products.size() > 0) {
                returnIntent2.putExtra("oksign", "Y");
            } else {
                returnIntent2.putExtra("oksign", "N");
            }
            // The result goes back to whichever activity started this one for a result, and then
            // this screen closes.
            setResult(RESULT_OK, returnIntent2);
            finish();


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats the number with the default locale's grouping separator and no decimals. For
     * example, 1234567 becomes "1,234,567", 0 becomes "0" and -1000 becomes "-1,000".
     */
    public static String toNumFormat(int num) {
        DecimalFormat df = new DecimalFormat("#,###");
        return df.format(num);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ProdSearch:


                // The keyword is kept in a field, so pages requested later by scrolling,
                // refreshing or deleting use the same search until the button is pressed again.
                keyword_prod = prod_search_input.getText().toString();

                adapter.clear();
                // Setting pageCount to 0 before the request starts paging over, and the
                // placeholder tile is added back to the filtered results.
                pageCount = 0;
                getDataFromUrl(pro_list_url, "1", "10", keyword_prod);
                adapter.notifyDataSetChanged();
                break;
        }

    }



}
