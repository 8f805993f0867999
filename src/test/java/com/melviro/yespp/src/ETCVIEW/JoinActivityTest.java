/*
 * Drives the sign-up screen under Robolectric, with the app's HTTP calls answered by StubServer.
 * Each test reaches JoinActivity the way a user does, by clicking the join link on LoginActivity.
 * It then fills the screen's EditText fields and clicks its buttons. Answers that come from a
 * worker thread are awaited through click, which waits for a different latest dialog and reads its
 * message with LoginActivityTest.alert. The tests cover the full path to seller registration, the
 * id format and duplicate checks, the off-main-thread behaviour with a network failure, and the
 * form checks that must block registration.
 */
package com.melviro.yespp.src.ETCVIEW;

import static com.melviro.yespp.src.ETCVIEW.LoginActivityTest.alert;
import static com.melviro.yespp.src.ETCVIEW.LoginActivityTest.pref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.melviro.yespp.MainActivity;
import com.melviro.yespp.R;
import com.melviro.yespp.TestUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class JoinActivityTest {

    /**
     * Rebuilt in open before every test; all helpers and tests act on this instance's views.
     */
    private JoinActivity join;

    @Before
    public void open() {
        // Started before any screen is built, so requests made while the screens are set up and
        // used get an answer.
        StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        // The phone-state permission and a line-1 number let the join screen prefill its phone
        // field. signUpOpensSellerRegistration expects +821055554444 to appear as 01055554444,
        // with the +82 prefix turned into a leading 0.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+821055554444");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.jointxt).performClick();
        // The intent the login screen started is reused to build JoinActivity, so the join screen
        // gets exactly the extras login gave it.
        Intent next = TestUtil.nextStarted(login);
        assertEquals(JoinActivity.class.getName(), next.getComponent().getClassName());
        join = Robolectric.buildActivity(JoinActivity.class, next).setup().get();
    }

    private void fill(int id, String text) {
        ((EditText) join.findViewById(id)).setText(text);
    }

    /** Clicks and waits for the alert the click shows (checks with the server answer from a worker thread). */
    private String click(int id) {
        // Captured before the click so that a dialog left over from an earlier click is not taken
        // as this click's answer. waitUntil returns only once a different dialog is the latest.
        Dialog before = ShadowDialog.getLatestDialog();
        join.findViewById(id).performClick();
        TestUtil.waitUntil(() -> ShadowDialog.getLatestDialog() != before);
        return alert();
    }

    @Test
    public void signUpOpensSellerRegistration() {
        assertEquals("01055554444", ((EditText) join.findViewById(R.id.custom_phon)).getText().toString());
        join.findViewById(R.id.agree_btn).performClick();
        Intent terms = TestUtil.nextStarted(join);
        // The terms button starts AgreeWeb, and building that activity from the started intent
        // shows which page its WebView loads.
        WebView web = Robolectric.buildActivity(AgreeWeb.class, terms).setup().get().findViewById(R.id.receipt_web);
        assertEquals("http://www.vendor.example/agree_pp", shadowOf(web).getLastLoadedUrl());

        fill(R.id.custom_name, "김가입");
        fill(R.id.custom_id, "newseller1");
        // The duplicate check has to pass before btnJoin accepts the form, as
        // formChecksBeforeRegistration shows.
        assertEquals("사용 가능한 아이디입니다.", click(R.id.id_duplcheck));
        fill(R.id.custom_pw, "pw1234");
        fill(R.id.custom_pw2, "pw1234");
        fill(R.id.custom_email, "new@mail.example");
        // Without the terms box ticked, btnJoin stops at the terms message.
        join.findViewById(R.id.agreecheck).performClick();
        assertEquals("회원가입이 완료되었습니다.", click(R.id.btnJoin));

        // After sign-up the user lands on seller registration, logged in with auto-login on and
        // the seller flag N. The server holds the typed password and the prefilled phone number.
        Intent main = TestUtil.nextStarted(join);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Seller_Reg", main.getStringExtra("page"));
        assertEquals("newseller1", pref().getString("loginId", ""));
        assertEquals("Y", pref().getString("autofn", ""));
        assertEquals("N", pref().getString("sellerfn", ""));
        assertEquals("pw1234", StubServer.start().user("newseller1").get("US_PWD"));
        assertEquals("01055554444", StubServer.start().user("newseller1").get("newac_PH2"));
    }

    @Test
    public void idFormatAndDuplicateCheck() throws Exception {
        // The id checks run in order: empty, then length, then first character. abc12 has 5
        // characters, below the 6 to 12 range. 1abcdef has 7 characters, so only the rule about
        // the first character fails.
        assertEquals("아이디를 입력해주시기 바랍니다.", click(R.id.id_duplcheck));
        fill(R.id.custom_id, "abc12");
        assertEquals("아이디는 6자 이상 12자이하로  입력해주시기 바랍니다.", click(R.id.id_duplcheck));
        fill(R.id.custom_id, "1abcdef");
        assertTrue(click(R.id.id_duplcheck).startsWith("아이디는 시작은 영문으로만"));
        // An account posted straight to the server makes this id already taken.
        LoginActivityTest.account("dupl_id1", "pw1234");
        fill(R.id.custom_id, "dupl_id1");
        assertEquals("이미 사용중인 아이디입니다.", click(R.id.id_duplcheck));
    }

    @Test
    public void serverChecksRunOffTheMainThreadAndFailuresAreShown() {
        fill(R.id.custom_id, "offmain01");
        join.findViewById(R.id.id_duplcheck).performClick();
        // No dialog exists right after the click only because the check runs off the main thread.
        assertNull(ShadowDialog.getLatestDialog()); // the screen stays free while the server answers
        TestUtil.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("사용 가능한 아이디입니다.", alert());
        // Pointing reqpayurl at local port 9 makes the next check's request fail, so the screen
        // shows its network error message.
        join.reqpayurl = "http://127.0.0.1:9/php/newac_reg.php"; // nothing answers there
        assertEquals("httpClient Error 입니다.네트워크를 확인하여주십시오.", click(R.id.id_duplcheck));
    }

    @Test
    public void formChecksBeforeRegistration() {
        fill(R.id.custom_name, "김검사");
        fill(R.id.custom_id, "checker01");
        fill(R.id.custom_pw, "pw1234");
        fill(R.id.custom_pw2, "pw1234");
        // Each later step clears one failure, so the messages give the order of the checks: terms,
        // duplicate check, password length, password match, then phone.
        assertEquals("이용약관에 동의하셔야합니다.", click(R.id.btnJoin));
        join.findViewById(R.id.agreecheck).performClick();
        assertEquals("아이디 중복체크를 안하셨거나 중복된 아이디입니다.", click(R.id.btnJoin));
        // A passed duplicate check is bound to the id it checked, so switching to checker02
        // afterwards makes btnJoin refuse again.
        click(R.id.id_duplcheck);
        fill(R.id.custom_id, "checker02");
        assertEquals("아이디 중복체크를 안하셨거나 중복된 아이디입니다.", click(R.id.btnJoin));
        fill(R.id.custom_id, "checker01");
        // pw1 has 3 characters, under the 4 to 12 range.
        fill(R.id.custom_pw, "pw1");
        fill(R.id.custom_pw2, "pw1");
        assertEquals("비밀번호(4~12자)를 제대로 입력해주시기 바랍니다.", click(R.id.btnJoin));
        fill(R.id.custom_pw, "pw1234");
        assertEquals("비밀번호 확인이 일치하지 않습니다.", click(R.id.btnJoin));
        fill(R.id.custom_pw2, "pw1234");
        // Emptying the prefilled phone number leaves the phone check as the only one that fails.
        fill(R.id.custom_phon, "");
        assertEquals("핸드폰 번호를 입력하셔야 합니다.", click(R.id.btnJoin));
        // None of the refused attempts started a screen or created the account on the server.
        assertNull(shadowOf(join).getNextStartedActivity());
        assertNull(StubServer.start().user("checker01"));
    }
}
