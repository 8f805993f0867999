/*
 * Tests the smsauth activity, which requests a code when it opens, counts down and then confirms
 * the code the user types. Before each test, server starts StubServer and grants READ_PHONE_STATE.
 * open builds the activity with shopCode "YESPP" and a phone number, then advances the main looper
 * two seconds so the delayed request runs. confirm enters a code and clicks confirm. The key
 * "YESPP_" + formatDate + "_" + phone is what StubServer.smsCode uses to look up the code it
 * issued.
 */
package com.melviro.yespp.common.Dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melviro.yespp.R;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class smsauthTest {

    private smsauth sms;

    @Before
    public void server() {
        StubServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    private void open(String phoneNo) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), smsauth.class)
                .putExtra("shopCode", "YESPP").putExtra("phoneNo", phoneNo);
        sms = Robolectric.buildActivity(smsauth.class, i).setup().get();
        // idleMainLooper advances the looper clock, so the two-second delay passes without waiting
        // in real time.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);   // the request goes out after 2 s
    }

    private String text(int id) {
        return ((TextView) sms.findViewById(id)).getText().toString();
    }

    private void confirm(String code) {
        ((EditText) sms.findViewById(R.id.auth_num_etxt)).setText(code);
        sms.findViewById(R.id.oksmsbtn).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    @Test
    public void keptCodeConfirmsAndReturnsKey() {
        open("01012345678");
        assertEquals("인증번호를 입력해 주세요.", text(R.id.sms_message));
        String before = text(R.id.sms_timer);
        // One more second must change the countdown text, which ends in "초".
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(!before.equals(text(R.id.sms_timer)) && text(R.id.sms_timer).endsWith("초"));

        // For example, phone "01012345678" with formatDate D gives "YESPP_D_01012345678", and the
        // same key is expected back as reqKeyVal.
        String key = "YESPP_" + sms.formatDate + "_01012345678";
        confirm(StubServer.start().smsCode(key));
        assertTrue(sms.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sms).getResultCode());
        assertEquals(key, shadowOf(sms).getResultIntent().getStringExtra("reqKeyVal"));
    }

    @Test
    public void wrongCodeAndBadNumberShowErrors() {
        open("01022223333");
        String code = StubServer.start().smsCode("YESPP_" + sms.formatDate + "_01022223333");
        // Always sends a wrong code: "111111" if the issued code is "000000", otherwise "000000".
        confirm(code.equals("000000") ? "111111" : "000000");
        assertEquals("인증 문자 실패:인증번호가 일치하지 않습니다.", text(R.id.sms_message));
        // A wrong code leaves the activity open for another try.
        assertTrue(!sms.isFinishing());

        // A two-digit number is rejected when the code is sent, and the message shows on both text
        // views.
        open("12");
        assertEquals("인증문자 전송실패", text(R.id.sms_timer));
        assertEquals("문자 전송실패:휴대폰 번호가 올바르지 않습니다.", text(R.id.sms_message));
    }

    @Test
    public void opensBeforePhonePermissionAndRecoversFromFailedRequests() {
        // Both the app permission and the TelephonyManager shadow are denied, so the activity must
        // open without reading phone state.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setReadPhoneStatePermission(false);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), smsauth.class)
                .putExtra("shopCode", "YESPP").putExtra("phoneNo", "01044445555");
        // Only create runs here, so reqpayurl can be changed before start and resume send the
        // first request.
        ActivityController<smsauth> c = Robolectric.buildActivity(smsauth.class, i).create();
        sms = c.get();
        String url = sms.reqpayurl;
        // Points the request at a path whose answer is not JSON, so parsing fails.
        sms.reqpayurl = url.replace("reqSmsKey", "none");   // an answer that is not JSON
        c.start().postCreate(null).resume().visible();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("인증문자 전송실패", text(R.id.sms_timer));
        // After the failure, the progress dialog must be dismissed rather than left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        sms.reqpayurl = url;
        // With the URL restored, the resend button requests a code again, which proves the screen
        // recovered.
        sms.findViewById(R.id.sms_replaybtn).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("인증번호를 입력해 주세요.", text(R.id.sms_message));

        // Breaking the confirm path makes the confirm request fail, which shows the httpClient
        // error message.
        sms.reqpayurl2 = sms.reqpayurl2.replace("reqSmsConfirm", "none");
        confirm("123456");
        assertEquals("인증 문자 실패:httpClient Error 입니다.네트워크를 확인하여주십시오.", text(R.id.sms_message));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(sms.isFinishing());
    }
}
