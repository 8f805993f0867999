/*
 * Tests Seller_Info, menu item 1. A stored IB record loads into the form, and a change of account
 * and type is saved back. A missing record or an unknown agent brings the server's message in the
 * app dialog. The load is observed while SellerFixture.stall holds the server, and save waits for
 * a new dialog because saving completes off the main thread.
 */
package com.melviro.yespp.src.Seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.melviro.yespp.MainActivity;
import com.melviro.yespp.R;
import com.melviro.yespp.TestUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Seller_InfoTest {

    private MainActivity main;

    private void save() {
        // Compares dialog identity, not null, because a dialog may already be on screen, as the
        // missing-record message is in the second test.
        Dialog before = ShadowDialog.getLatestDialog();
        main.findViewById(R.id.btnComp).performClick();
        assertSame(before, ShadowDialog.getLatestDialog()); // the request runs off the main thread
        TestUtil.waitUntil(() -> ShadowDialog.getLatestDialog() != before);
    }

    @Test
    public void storedRecordLoadsAndAChangeIsSaved() throws Exception {
        String id = SellerFixture.signUp();
        SellerFixture.registerSeller(id, "IB");
        main = SellerFixture.main("main");
        // System.out is captured for the load only and restored in finally, so a failing assertion
        // still leaves output working for later tests.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            CountDownLatch release = SellerFixture.stall();
            assertTrue(SellerFixture.menu(main, 1) instanceof Seller_Info);
            assertEquals("", SellerFixture.text(main, R.id.agent_nameinput)); // the request waits off the main thread
            release.countDown();
            TestUtil.waitUntil(() -> !SellerFixture.text(main, R.id.agent_nameinput).isEmpty());
        } finally {
            System.setOut(out);
        }
        assertFalse(log.toString().contains("9001011234567")); // the resident number stays out of the log
        assertEquals("이서연(AG002)", SellerFixture.text(main, R.id.agent_nameinput));
        // IB loads at type position 1 (position 0 saves as NB below), and bank code 004 loads at
        // position 3.
        assertEquals(1, ((Spinner) main.findViewById(R.id.select_sellergb)).getSelectedItemPosition());
        assertEquals(3, ((Spinner) main.findViewById(R.id.select_bank)).getSelectedItemPosition());

        ((EditText) main.findViewById(R.id.account_num)).setText("220987654321");
        ((Spinner) main.findViewById(R.id.select_sellergb)).setSelection(0);
        // Idling lets the spinner's selection listener run, which hides Btable1 for NB.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.Btable1).getVisibility());
        save();
        assertEquals("판매자 정보를 수정하셨습니다.", SellerFixture.dialogMessage());
        Map<String, String> rec = SellerFixture.server.seller(id);
        // Switching to NB stores an empty business name although the IB record had one, and the
        // bank stays at 004.
        assertEquals("220987654321", rec.get("US_ACNUM"));
        assertEquals("NB", rec.get("US_LICEN_GB"));
        assertEquals("004", rec.get("BANK_CD"));
        assertEquals("", rec.get("US_LICEN_NM"));
    }

    @Test
    public void missingRecordAndRefusedSaveShowTheServersMessage() throws Exception {
        SellerFixture.signUp();
        main = SellerFixture.main("main");
        SellerFixture.menu(main, 1);
        // With no record, the load ends in the server's message dialog instead of filled fields.
        TestUtil.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("등록된 판매자 정보가 없습니다.", SellerFixture.dialogMessage());
        ((EditText) main.findViewById(R.id.agent_input)).setText("AG999");
        ((EditText) main.findViewById(R.id.pn_number)).setText("9001011234567");
        ((EditText) main.findViewById(R.id.cal_account)).setText("홍길동");
        ((EditText) main.findViewById(R.id.account_num)).setText("110123456789");
        // The required fields are filled so the save reaches the server, which refuses agent
        // AG999.
        save();
        assertEquals("존재하지 않는 담당자입니다.", SellerFixture.dialogMessage());
    }
}
