/*
 * Tests the login screen and its hand-off to AutoLogin under Robolectric, with StubServer
 * answering requests. It also provides static helpers the other ETCVIEW tests import. account
 * registers a user by posting the registration form directly, pref opens the YESPP_Data
 * preferences the screens write, and alert reads the message view of the latest dialog. The login
 * tests fill the id and password fields, click, and then check the started intent and the stored
 * preferences. The auto-login tests seed preferences so that LoginActivity forwards to AutoLogin,
 * then drive its WebView bridge and its error handler.
 */
package com.melviro.yespp.src.ETCVIEW;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.melviro.yespp.MainActivity;
import com.melviro.yespp.R;
import com.melviro.yespp.TestUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void server() {
        // Started before each test, since account and the screens both post to it.
        StubServer.start();
    }

    /** An account made on the stand-in the way the sign-up screen makes it. */
    public static void account(String id, String pwd) throws Exception {
        TestUtil.post("/php/newac_reg.php", "mode", "reg", "US_NAME", "홍길동", "US_ID", id, "US_PWD", pwd,
                "newac_PH2", "01012345678", "US_EMAIL", id + "@mail.example");
    }

    public static SharedPreferences pref() {
        // Uses the same file name and mode as the screens, so values written by the app are read
        // back here.
        return RuntimeEnvironment.getApplication().getSharedPreferences("YESPP_Data", Context.MODE_PRIVATE);
    }

    /** The message of the app's alert dialog shown last. */
    public static String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown, which the waitUntil on alert() != null
        // relies on. It expects the dialog to use the app's layout with an R.id.mmessage TextView.
        return d == null ? null : ((TextView) d.findViewById(R.id.mmessage)).getText().toString();
    }

    private LoginActivity login(String id, String pwd) {
        // Only builds the screen and fills both fields; tests click for themselves so they can
        // tick options first.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.etUserName)).setText(id);
        ((EditText) a.findViewById(R.id.etPass)).setText(pwd);
        return a;
    }

    @Test
    public void logInSavesIdAndOpensMain() throws Exception {
        account("logme01", "pass1234");
        LoginActivity a = login("logme01", "pass1234");
        // Ticking save-id and auto-login before the click is what makes saveId and autofn get
        // written.
        a.findViewById(R.id.idsavechk).performClick();
        a.findViewById(R.id.autologinchk).performClick();
        a.findViewById(R.id.btnLogin).performClick();
        assertNull(shadowOf(a).peekNextStartedActivity()); // the login request runs on a worker thread

        // The login answer then starts MainActivity on its home page and closes the login screen.
        Intent next = TestUtil.nextStarted(a);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("main", next.getStringExtra("page"));
        assertTrue(a.isFinishing());
        // The name comes from the server's user record. sellerfn and servicenum are N for an
        // account made by account().
        assertEquals("logme01", pref().getString("loginId", ""));
        assertEquals("홍길동", pref().getString("US_NAME", ""));
        assertEquals("N", pref().getString("sellerfn", ""));
        assertEquals("N", pref().getString("servicenum", ""));
        assertEquals("Y", pref().getString("autofn", ""));
        assertEquals("logme01", pref().getString("saveId", ""));
        // With autofn gone, the next LoginActivity does not forward to AutoLogin, so its id field
        // can be read.
        pref().edit().remove("autofn").commit();   // the saved id fills the next visit's field
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("logme01", ((EditText) again.findViewById(R.id.etUserName)).getText().toString());
    }

    @Test
    public void refusedLoginShowsServerMessage() throws Exception {
        account("logme02", "pass1234");
        LoginActivity a = login("logme02", "wrong99");
        a.findViewById(R.id.btnLogin).performClick();
        // The refusal is shown from the worker thread, so the test waits for a dialog before
        // reading it.
        TestUtil.waitUntil(() -> alert() != null);
        assertEquals("비밀번호가 일치하지 않습니다.", alert());
        // The empty-field message is asserted with no wait, so this check happens on the click
        // itself, before any request.
        login("", "").findViewById(R.id.btnLogin).performClick();
        assertEquals("아이디 또는 비밀번호를 입력하지 않으셨습니다.", alert());
        // A refused login starts no screen and stores no id.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("", pref().getString("loginId", ""));
    }

    /** With auto-login on, the login screen goes straight to AutoLogin. */
    private AutoLogin auto() {
        // commit writes synchronously, so both values are in place before LoginActivity reads them
        // during setup.
        pref().edit().putString("autofn", "Y").putString("loginId", "autouser1").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = TestUtil.nextStarted(login);
        assertEquals(AutoLogin.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        return Robolectric.buildActivity(AutoLogin.class, next).setup().get();
    }

    @Test
    public void autoLoginPageHandsOverToMain() {
        AutoLogin auto = auto();
        WebView web = auto.findViewById(R.id.receipt_web);
        // The page URL carries the stored loginId as the US_ID parameter.
        assertEquals("http://www.payservice.example/pp_push?up=1&US_ID=autouser1", shadowOf(web).getLastLoadedUrl());
        // The page calls this bridge under the name main. getloginID returns the stored id, and
        // gointent stores its key/value pair before opening MainActivity.
        MyJSInterface bridge = (MyJSInterface) shadowOf(web).getJavascriptInterface("main");
        assertEquals("autouser1", bridge.getloginID());
        bridge.gointent("sellerfn", "Y");
        assertEquals("Y", pref().getString("sellerfn", ""));
        Intent main = TestUtil.nextStarted(auto);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("main", main.getStringExtra("page"));
        assertTrue(auto.isFinishing());
    }

    @Test
    public void failedAutoLoginOffersRetryOrNewLogin() {
        AutoLogin auto = auto();
        WebView web = auto.findViewById(R.id.receipt_web);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Calling the client's error callback directly simulates a failed page load. The positive
        // button of the resulting dialog leads to IntroActivity.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "lookup", "http://www.payservice.example/pp_push");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(IntroActivity.class.getName(), TestUtil.nextStarted(auto).getComponent().getClassName());

        // A second error followed by the negative button turns auto-login off, empties the stored
        // id and returns to LoginActivity.
        client.onReceivedError(web, WebViewClient.ERROR_BAD_URL, "bad url", "http://www.payservice.example/pp_push");
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(LoginActivity.class.getName(), TestUtil.nextStarted(auto).getComponent().getClassName());
        assertEquals("N", pref().getString("autofn", ""));
        assertEquals("", pref().getString("loginId", ""));
    }
}
