/*
 * Exercises MyJSInterface, the bridge the home WebView registers under the name main. The home
 * WebView belongs to the fragment MainActivity shows for page=main. setUp waits until main_frame
 * holds a fragment, then takes that fragment's WebView and bridge. started pops the next activity
 * started for a result and checks its class and request code. The tests cover which screen or
 * fragment each bridge method opens, how the web screens load and reload, the confirm, alert and
 * share dialogs, WebView use from the page's own thread, login state in YESPP_Data, and
 * AndroidAjax callbacks together with HttpRetryHandler's retry limit.
 */
package com.melviro.yespp.src.ETCVIEW;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.melviro.yespp.MainActivity;
import com.melviro.yespp.R;
import com.melviro.yespp.TestUtil;
import com.melviro.yespp.common.Dialog.CustomDialog;
import com.melviro.yespp.common.Function.http.AndroidAjax;
import com.melviro.yespp.common.Function.http.HttpRetryHandler;
import com.melviro.yespp.common.Function.http.ReRequestOptions;
import com.melviro.yespp.src.PAY.DEAL_DETAIL;
import com.melviro.yespp.src.PAY.DELVINPUT;
import com.melviro.yespp.src.PAY.SafeDeal_1;
import com.melviro.yespp.src.PAY.SwipePay_1;
import com.melviro.yespp.src.PAY.dialog.SUC_DEAL;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NoHttpResponseException;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyJSInterfaceTest {

    /**
     * Set in setUp for each test. bridge is the instance the home WebView registered, so its
     * effects land on main and web.
     */
    MainActivity main;
    WebView web;
    MyJSInterface bridge;
    SharedPreferences pref;

    /** The home page as login opens it, and the bridge its WebView registered as "main". */
    @Before
    public void setUp() {
        StubServer.start();
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("page", "main")).setup().get();
        // The fragment may not be in place right after setup, so the test polls shown(), which
        // runs the main looper each time.
        TestUtil.waitUntil(() -> shown() != null);
        web = (WebView) shown().getView().findViewById(R.id.payhistoryweb);
        bridge = (MyJSInterface) shadowOf(web).getJavascriptInterface("main");
        pref = main.getSharedPreferences("YESPP_Data", Context.MODE_PRIVATE);
    }

    Fragment shown() {
        // Running the main looper's pending tasks first lets posted fragment transactions and
        // bridge work take effect before the lookup.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_frame);
    }

    IntentForResult started(Class<?> screen, int requestCode) {
        // Each call consumes one recorded start, so consecutive calls check consecutive starts in
        // order.
        IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        return next;
    }

    @Test
    public void bridgeOpensItsScreens() throws Exception {
        // Each method opens its screen with its own request code. newWeb uses 8871 with pageinfo
        // new, and returnReloadWeb uses 1212 with pageinfo old. suc_buy and setdelv_dialog both
        // use 9980 and pass the deal code.
        bridge.newWeb("pp_deal_view?dn=1");
        Intent share = started(PP_Shareweb2.class, 8871).intent;
        assertEquals("pp_deal_view?dn=1", share.getStringExtra("page"));
        assertEquals("new", share.getStringExtra("pageinfo"));
        bridge.returnReloadWeb("myfaq_list");
        assertEquals("old", started(DEAL_DETAIL.class, 1212).intent.getStringExtra("pageinfo"));
        bridge.suc_buy("D100");
        assertEquals("D100", started(SUC_DEAL.class, 9980).intent.getStringExtra("dealcd"));
        bridge.setdelv_dialog("D101");
        assertEquals("D101", started(DELVINPUT.class, 9980).intent.getStringExtra("dealcd"));

        // newWeb2 replaces the fragment in main_frame instead of starting an activity. Its URL is
        // the page name appended to the app_pages base.
        bridge.newWeb2("pp_notice");
        Fragment web2 = shown();
        assertTrue(web2 instanceof PP_MAINWEB2);
        assertEquals("https://www.webpay.example/app_pages/pp_notice",
                shadowOf((WebView) web2.getView().findViewById(R.id.payhistoryweb)).getLastLoadedUrl());

        bridge.dealReg();
        Fragment deal = shown();
        assertTrue(deal instanceof SafeDeal_1);
        // dealReg hands SafeDeal_1 a deal_cd of exactly 13 digits. Two back-stack entries show
        // that both newWeb2 and dealReg went onto the back stack.
        assertTrue(deal.getArguments().getString("deal_cd").matches("[0-9]{13}"));
        assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());

        // goswipe is called from a plain thread, as pages do. join makes sure the call has
        // returned before the asserts. failed keeps any throwable, since an exception on another
        // thread would not fail the test on its own.
        Throwable[] failed = new Throwable[1];
        Thread page = new Thread(() -> { // pages call the bridge on its own thread
            try {
                bridge.goswipe("D102", "15000");
            } catch (Throwable t) {
                failed[0] = t;
            }
        });
        page.start();
        page.join();
        assertNull(failed[0]);
        // Idling lets the work goswipe posted run. The back stack then drops from 2 entries to 1,
        // and SwipePay_1 is started with the deal code and amount.
        shown();
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        Intent swipe = shadowOf(main).getNextStartedActivity();
        assertEquals(SwipePay_1.class.getName(), swipe.getComponent().getClassName());
        assertEquals("D102", swipe.getStringExtra("deal_cd"));
        assertEquals("15000", swipe.getStringExtra("pay_amt"));
    }

    @Test
    public void webScreensLoadTheirPagesAndReloadOnAResult() {
        bridge.newWeb("pp_deal_view?dn=1");
        // Building PP_Shareweb2 from the intent the bridge started shows which base URL it puts in
        // front of the page name.
        PP_Shareweb2 share = Robolectric.buildActivity(PP_Shareweb2.class, started(PP_Shareweb2.class, 8871).intent).setup().get();
        assertEquals("https://www.paysite.example/app_mobile/pp_deal_view?dn=1",
                shadowOf((WebView) share.findViewById(R.id.payhistoryweb)).getLastLoadedUrl());
        share.findViewById(R.id.back_act).performClick();
        assertTrue(share.isFinishing());

        bridge.returnReloadWeb("pp_deal_detail?dn=2");
        Intent detailIntent = started(DEAL_DETAIL.class, 1212).intent;
        DEAL_DETAIL detail = Robolectric.buildActivity(DEAL_DETAIL.class, detailIntent).setup().get();
        WebView detailWeb = (WebView) detail.findViewById(R.id.payhistoryweb);
        // DEAL_DETAIL loads the same kind of page name under a different base than PP_Shareweb2.
        assertEquals("https://www.shop-service.example/app_pages/pp_deal_detail?dn=2", shadowOf(detailWeb).getLastLoadedUrl());
        MyJSInterface detailBridge = (MyJSInterface) shadowOf(detailWeb).getJavascriptInterface("main");
        detailBridge.suc_buy("D2");
        IntentForResult buy = shadowOf(detail).getNextStartedActivityForResult();
        // The buy screen's result carries a javascript: URL under result, and DEAL_DETAIL loads it
        // into its WebView.
        shadowOf(detail).receiveResult(buy.intent, Activity.RESULT_OK, new Intent().putExtra("result", "javascript:suc_comp(); "));
        assertEquals("javascript:suc_comp(); ", shadowOf(detailWeb).getLastLoadedUrl());
        // deal_reloadfinish closes the detail screen with RESULT_OK. Passing that result to
        // MainActivity makes the home WebView reload exactly once.
        detailBridge.deal_reloadfinish();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertTrue(detail.isFinishing());
        shadowOf(main).receiveResult(detailIntent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void confirmAlertAndShareShowTheirDialogs() {
        // The last two arguments are the URLs loaded for the positive and the close button.
        bridge.confirm("확인", "거래를 취소할까요?", "예", "아니오", "http://www.payservice.example/app/new/yes", "http://www.payservice.example/app/new/no");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals("거래를 취소할까요?", ((TextView) confirm.findViewById(R.id.mmessage)).getText().toString());
        confirm.findViewById(R.id.close_button).performClick();
        // Polled rather than asserted at once, since the load need not happen inside performClick.
        TestUtil.waitUntil(() -> "http://www.payservice.example/app/new/no".equals(shadowOf(web).getLastLoadedUrl()));
        // With an empty close URL, the positive button still loads the yes URL.
        bridge.confirm("확인", "진행할까요?", "예", "아니오", "http://www.payservice.example/app/new/yes", "");
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        TestUtil.waitUntil(() -> "http://www.payservice.example/app/new/yes".equals(shadowOf(web).getLastLoadedUrl()));

        // Called with an empty fourth argument, the alert hides its close button and leaves only
        // positive_button, which also dismisses it.
        bridge.alert("알림", "등록되었습니다", "확인", "", "http://www.payservice.example/app/new/ok");
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, alert.findViewById(R.id.close_button).getVisibility());
        alert.findViewById(R.id.positive_button).performClick();
        assertFalse(alert.isShowing());
        TestUtil.waitUntil(() -> "http://www.payservice.example/app/new/ok".equals(shadowOf(web).getLastLoadedUrl()));

        // The share dialog lists three items. Clicking position 2, the third, starts a chooser
        // wrapping an SMS intent, with the text as sms_body and the number as address.
        bridge.sharedeal("거래 링크", "01012345678");
        Dialog share = ShadowDialog.getLatestDialog();
        ListView list = share.findViewById(R.id.align_list);
        shadowOf(list).populateItems();
        assertEquals(3, list.getCount());
        list.performItemClick(null, 2, 2);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sms = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("거래 링크", sms.getStringExtra("sms_body"));
        assertEquals("01012345678", sms.getStringExtra("address"));
    }

    /** A WebView that, as on a device, throws when used off the main thread. */
    static class MainThreadWebView extends WebView {
        MainThreadWebView(Context context) {
            super(context);
        }

        /**
         * Looper.myLooper() is null on a thread without a looper, which also differs from the main
         * looper, so every non-main thread throws.
         */
        void check() {
            if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("WebView used on " + Thread.currentThread().getName());
        }

        /**
         * Each override checks the thread before delegating, so a call that reaches the view from
         * the bridge thread throws instead of acting.
         */
        @Override public void loadUrl(String url) { check(); super.loadUrl(url); }
        @Override public void reload() { check(); super.reload(); }
        @Override public void clearHistory() { check(); super.clearHistory(); }
        @Override public void clearCache(boolean files) { check(); super.clearCache(files); }
        @Override public String getUrl() { check(); return super.getUrl(); }
    }

    @Test
    public void pageCallsUseTheWebViewOnTheMainThread() throws Exception {
        WebView strict = new MainThreadWebView(main);
        // A bridge built directly on the strict view, so every WebView call it makes goes through
        // the thread check.
        MyJSInterface page = new MyJSInterface(new CustomDialog(main), pref, main, strict);
        // Loaded on the test's main thread, so the check passes. For this URL pageinfo must return
        // nextpage2.html.
        strict.loadUrl("https://www.safedeal.example/app_yespp/new/nextpage.html");
        String[] next = new String[1];
        Throwable[] failed = new Throwable[1];
        Thread bridgeThread = new Thread(() -> { // pages call the bridge on its own thread
            try {
                next[0] = page.pageinfo();
                page.gourl("pp_notice");
                page.webreload();
                page.webclear();
                page.clearApplicationCache(null);
            } catch (Throwable t) {
                failed[0] = t;
            }
        });
        bridgeThread.start();
        // Waiting for both the thread's end and clearCache makes sure the WebView work reached the
        // main thread, not just that the calls returned.
        TestUtil.waitUntil(() -> !bridgeThread.isAlive() && shadowOf(strict).wasClearCacheCalled());
        assertNull(failed[0]);
        assertEquals("nextpage2.html", next[0]);
        // gourl puts the page name into a go= query on the current URL's directory:
        // .../app_yespp/new/nextpage.html becomes .../app_yespp/new/?go=pp_notice.
        assertEquals("https://www.safedeal.example/app_yespp/new/?go=pp_notice", shadowOf(strict).getLastLoadedUrl());
        assertEquals(1, shadowOf(strict).getReloadInvocations());
        assertTrue(shadowOf(strict).wasClearHistoryCalled());
    }

    @Test
    public void loginStateIsStoredAndRead() {
        // setlogin stores the id and sets autofn and loginfn to Y. Both menu states stay N until
        // updatemenu is called.
        bridge.setlogin("web2");
        assertEquals("web2", pref.getString("loginId", ""));
        assertEquals("Y", pref.getString("autofn", ""));
        assertEquals("Y", pref.getString("loginfn", ""));
        assertEquals("N", bridge.getstate(0));
        assertEquals("N", bridge.getstate(1));

        // updatemenu(0) and updatemenu(2) together turn both states Y, and (2) also stores
        // login_after_menu Y. updatemenu(1) and updatemenu(3) turn both states back to N.
        // getstate(3) returns null.
        bridge.updatemenu(0);
        bridge.updatemenu(2);
        assertEquals("Y", bridge.getstate(0));
        assertEquals("Y", bridge.getstate(1));
        assertEquals("Y", pref.getString("login_after_menu", ""));
        bridge.updatemenu(1);
        bridge.updatemenu(3);
        assertEquals("N", bridge.getstate(0));
        assertEquals("N", bridge.getstate(1));
        assertNull(bridge.getstate(3));

        bridge.updatemenu(2);
        // logout leaves loginId and autofn as empty strings rather than removing them, which the x
        // default shows. It also sets state 1 back to N.
        bridge.logout();
        assertEquals("", pref.getString("loginId", "x"));
        assertEquals("", pref.getString("autofn", "x"));
        assertEquals("N", bridge.getstate(1));
    }

    @Test
    public void ajaxCallsBackOnTheUiThreadWithItsOwnArguments() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the base URL.
        HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        echo.createContext("/", ex -> {   // /echo answers the posted body, any other path 404
            byte[] body = ex.getRequestBody().readAllBytes();
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            // The body is echoed with its exact byte length, so the JSON returns unchanged.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/echo") ? 200 : 404, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        echo.start();
        List<String> ran = new CopyOnWriteArrayList<>();
        // Records each script instead of running it, prefixing any that ran off the main thread.
        // This lets the callbacks be observed without a JavaScript engine.
        WebView page = new WebView(main) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> callback) {
                ran.add((Looper.myLooper() == Looper.getMainLooper() ? "" : "off UI thread: ") + script);
            }
        };
        try {
            AndroidAjax ajax = new AndroidAjax(page, "http://127.0.0.1:" + echo.getAddress().getPort());
            // The JSON holds quotes and non-ASCII text, so the expected call wraps it with
            // JSONObject.quote, as a string literal argument.
            String json = "{\"msg\":\"상품 'A' 등록\"}";
            ajax.asyncCall("/echo", json, "listDone", "listFailed");
            // /missing gets a 404, which must lead to the fail callback with a string argument.
            ajax.asyncCall("/missing", "{}", "delDone", "delFailed");
            // The two calls may finish in any order, so the list takes appends from any thread and
            // membership is checked instead of position. An entry without the prefix proves its
            // callback ran on the main thread.
            TestUtil.waitUntil(() -> ran.size() == 2);
            assertTrue(ran.toString(), ran.contains("listDone(" + JSONObject.quote(json) + ")"));
            assertTrue(ran.toString(), ran.stream().anyMatch(js -> js.startsWith("delFailed(\"")));
        } finally {
            echo.stop(0);
        }
        // with the default options a dropped answer is tried again, twice at most
        HttpRetryHandler retry = new HttpRetryHandler(new ReRequestOptions());
        // retryRequest takes the execution count. With the default ReRequestOptions, count 1 is
        // retried and count 2 is not.
        assertTrue(retry.retryRequest(new NoHttpResponseException("dropped"), 1, new BasicHttpContext()));
        assertFalse(retry.retryRequest(new NoHttpResponseException("dropped"), 2, new BasicHttpContext()));
    }
}
