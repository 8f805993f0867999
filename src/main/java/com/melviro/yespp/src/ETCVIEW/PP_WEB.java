/*
 * Fragment form of the web screen. It inflates a layout with four tabs, wires them to a tab click
 * handler, and shows the page named in its arguments under the new segment of the mobile web path.
 * init sets up the WebView the same way as the activity version, sharing the YESPP_Data
 * preferences and the dialog helper with a MyJSInterface that scripts reach as main.
 */
package com.melviro.yespp.src.ETCVIEW;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.melviro.yespp.R;
import com.melviro.yespp.common.Dialog.CustomDialog;
import com.melviro.yespp.common.Function.Yes;
import com.melviro.yespp.common.utils.MyWebViewClient;
import com.melviro.yespp.src.Event.EtcClick_Event;

public class PP_WEB extends Fragment{

    WebView webview = null;
    SharedPreferences pref;
    CustomDialog customDialog;
    Dialog dialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState) ;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching to the fragment manager. init needs this view to find the
        // WebView and its container.
        View v = inflater.inflate(R.layout.appwebview_tabnon, container, false) ;
        EtcClick_Event tab = new EtcClick_Event(getActivity(), "tab");
        Yes.clicktab(v, tab, R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4);
        init(v);
        return v;
    }

    private void init(View v){
        customDialog = new CustomDialog(getActivity());
        dialog = customDialog.onCreateDialog2(getActivity());
        // The fragment must be given arguments with a page string before it is shown; with no
        // arguments this line throws a NullPointerException.
        String page = this.getArguments().getString("page");
        pref = getActivity().getSharedPreferences("YESPP_Data", Context.MODE_PRIVATE);
        webview = (WebView) v.findViewById(R.id.payhistoryweb);

        webview.setWebViewClient(new MyWebClient());
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setJavaScriptEnabled(true);
        LinearLayout container = (LinearLayout) v.findViewById(R.id.wechatwebview);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        webview.setWebChromeClient(new MyWebViewClient(getActivity(), webview, container, p));
        // Differs from the activity version only by the extra new segment before page.
        webview.loadUrl("https://www.paysite.example/app_mobile/new/" + page);
        myJSInterface = new MyJSInterface(customDialog, pref, getActivity(), webview);
        webview.addJavascriptInterface(myJSInterface, "main");
        EtcClick_Event tab = new EtcClick_Event(getActivity(), "tab");
        Yes.clicktab(v, tab, R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4);
    }

    MyJSInterface myJSInterface;
}
