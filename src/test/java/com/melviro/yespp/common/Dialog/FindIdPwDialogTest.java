/*
 * Tests the FindIdPwDialog activity, reached from LoginActivity's find-id link, against
 * StubServer: finding an id, resetting a password and each validation message. open builds the
 * login screen, clicks the link and builds the dialog from the intent that was actually started,
 * so it gets the same extras. click waits for a newer dialog than the one present before the click
 * and returns its text through LoginActivityTest.alert. account, also from LoginActivityTest,
 * seeds the member the searches look for.
 */
package com.melviro.yespp.common.Dialog;

import static com.melviro.yespp.src.ETCVIEW.LoginActivityTest.account;
import static com.melviro.yespp.src.ETCVIEW.LoginActivityTest.alert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.melviro.yespp.R;
import com.melviro.yespp.TestUtil;
import com.melviro.yespp.common.Function.http.SessionControl;
import com.melviro.yespp.src.ETCVIEW.LoginActivity;

import javax.net.ssl.SSLException;

import org.apache.http.client.methods.HttpPost;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FindIdPwDialogTest {

    private FindIdPwDialog find;

    @Before
    public void open() {
        StubServer.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.findidtxt).performClick();
        Intent next = TestUtil.nextStarted(login);
        find = Robolectric.buildActivity(FindIdPwDialog.class, next).setup().get();
    }

    private void fill(int id, String text) {
        ((EditText) find.findViewById(id)).setText(text);
    }

    /** Clicks and waits for the dialog the click shows (the request runs off the UI thread). */
    private String click(int id) {
        // Dialogs are compared by identity, because an earlier dialog may still be the latest one.
        Dialog before = ShadowDialog.getLatestDialog();
        find.findViewById(id).performClick();
        TestUtil.waitUntil(() -> ShadowDialog.getLatestDialog() != before);
        return alert();
    }

    @Test
    public void findsIdThenResetsPassword() throws Exception {
        account("findme01", "pass1234");
        // In find-id mode the id field is hidden; top_findpw later shows it and hides the email
        // field.
        assertEquals(View.GONE, find.findViewById(R.id.hideEditId).getVisibility());
        fill(R.id.etFindMemName, "홍길동");
        fill(R.id.etFindMemHp, "010-1234-5678");
        fill(R.id.etFindMemEmail, "findme01@mail.example");
        Dialog before = ShadowDialog.getLatestDialog();
        find.findViewById(R.id.findidbtn).performClick();
        // Right after the click no dialog exists yet, which shows the request is not run on the UI
        // thread.
        assertSame(before, ShadowDialog.getLatestDialog());   // nothing yet: the UI thread is not held
        TestUtil.waitUntil(() -> ShadowDialog.getLatestDialog() != before);
        assertEquals("회원님의 아이디는 findme01 입니다.", alert());

        find.findViewById(R.id.top_findpw).performClick();
        assertEquals(View.VISIBLE, find.findViewById(R.id.hideEditId).getVisibility());
        assertEquals(View.GONE, find.findViewById(R.id.hideEditEmail).getVisibility());
        fill(R.id.etFindMemId, "findme01");
        assertEquals("임시 비밀번호를 휴대폰으로 보내드렸습니다.", click(R.id.findpwbtn));
        // Reads the stored password back from the server to confirm the reset replaced it.
        String pwd = StubServer.start().user("findme01").get("US_PWD");
        assertNotEquals("pass1234", pwd);
        // The new password must be exactly six digits.
        assertTrue(pwd.matches("[0-9]{6}"));
    }

    @Test
    public void missingFieldsAndUnknownMember() {
        // Validation runs in field order: with nothing filled the name is reported first; once
        // name and phone are filled, the email is reported next.
        assertEquals("가입시 입력한 이름을 입력하여주시기 바랍니다.", click(R.id.findidbtn));
        fill(R.id.etFindMemName, "없는사람");
        fill(R.id.etFindMemHp, "01099998888");
        assertEquals("가입시 입력한 이메일을 입력하여주시기 바랍니다.", click(R.id.findidbtn));
        fill(R.id.etFindMemEmail, "none@mail.example");
        // A complete form that matches no member gets the no-match message from the server.
        assertEquals("입력하신 정보와 일치하는 회원이 없습니다.", click(R.id.findidbtn));
        find.findViewById(R.id.top_findpw).performClick();
        // In password mode, an empty id is rejected before any request is sent.
        assertEquals("아이디 입력하여주시기 바랍니다.", click(R.id.findpwbtn));
    }

    @Test
    public void httpsRefusesAHostTheCertificateDoesNotName() throws Exception {
        try {
            // The hostname check must reject a certificate that does not name auth.example;
            // reaching the next line fails the test.
            SessionControl.getHttpclient().execute(new HttpPost("https://auth.example/php/pp_findidpw.php"));
            throw new AssertionError("auth.example is not in the stand-in's certificate");
        } catch (SSLException expected) {
        }
    }
}
