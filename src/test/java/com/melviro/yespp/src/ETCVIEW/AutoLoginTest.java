package com.melviro.yespp.src.ETCVIEW;

import static com.melviro.yespp.src.ETCVIEW.LoginActivityTest.pref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melviro.yespp.MainActivity;
import com.melviro.yespp.R;
import com.melviro.yespp.TestUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

    private AutoLogin auto;
    private WebView web;

    @Before
    public void open() {
        pref().edit().putString("autofn", "Y").putString("loginId", "autouser1").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = TestUtil.nextStarted(login);
        assertEquals(AutoLogin.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        auto = Robolectric.buildActivity(AutoLogin.class, next).setup().get();
        web = auto.findViewById(R.id.receipt_web);
    }

    @Test
    public void pageHandsOverToMain() {
        assertEquals("http://www.payservice.example/pp_push?up=1&US_ID=autouser1", shadowOf(web).getLastLoadedUrl());
        ((MyJSInterface) shadowOf(web).getJavascriptInterface("main")).gointent("sellerfn", "Y");
        assertEquals("Y", pref().getString("sellerfn", ""));
        Intent main = TestUtil.nextStarted(auto);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("main", main.getStringExtra("page"));
        assertTrue(auto.isFinishing());
    }

    @Test
    public void failedPageOffersRetryOrNewLogin() {
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "lookup", "http://www.payservice.example/pp_push");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(IntroActivity.class.getName(), TestUtil.nextStarted(auto).getComponent().getClassName());

        client.onReceivedError(web, WebViewClient.ERROR_BAD_URL, "bad url", "http://www.payservice.example/pp_push");
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(LoginActivity.class.getName(), TestUtil.nextStarted(auto).getComponent().getClassName());
        assertEquals("N", pref().getString("autofn", ""));
        assertEquals("", pref().getString("loginId", ""));
    }
}
