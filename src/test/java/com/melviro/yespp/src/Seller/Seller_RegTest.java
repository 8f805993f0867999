/*
 * Tests Seller_Reg, the page MainActivity opens for page Seller_Reg after a fresh sign-up. A full
 * business registration is stored and leads to Seller_Info with sellerfn set to Y. The form checks
 * stop at the first empty field, and a refusal from the server keeps the page. type and select
 * fill the form, and saveAndRead returns the message of the next app dialog.
 */
package com.melviro.yespp.src.Seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.melviro.yespp.MainActivity;
import com.melviro.yespp.R;
import com.melviro.yespp.TestUtil;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Seller_RegTest {

    private String id;
    private MainActivity main;

    @Before
    public void openAfterSignUp() throws Exception {
        id = SellerFixture.signUp();
        main = SellerFixture.main("Seller_Reg");
    }

    private void type(int view, String text) {
        ((EditText) main.findViewById(view)).setText(text);
    }

    /**
     * Idling lets the selection listener run before the next step, and the Btable6 visibility
     * checks depend on that.
     */
    private void select(int spinner, int position) {
        ((Spinner) main.findViewById(spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for a dialog other than the last one, so each call reads its own message even when the
     * previous check left a dialog showing.
     */
    private String saveAndRead() {
        Dialog before = ShadowDialog.getLatestDialog();
        main.findViewById(R.id.btnComp).performClick();
        TestUtil.waitUntil(() -> ShadowDialog.getLatestDialog() != before);
        return SellerFixture.dialogMessage();
    }

    @Test
    public void businessSellerRegistersAndSeesTheStoredInfo() {
        type(R.id.agent_input, "AG003");
        type(R.id.pn_number, "9001011234567");
        // Position 2 is stored as WB, so every business field below must be filled.
        select(R.id.select_sellergb, 2);
        int[] business = {R.id.US_LICEN_NM, R.id.US_LICEN_NUM, R.id.US_CP_OWNER, R.id.US_CP_ADDR, R.id.US_CP_STAT, R.id.US_CP_CATE};
        for (int field : business) {
            type(field, "길동상회");
        }
        // Bank position 3 is stored as code 004.
        select(R.id.select_bank, 3);
        type(R.id.cal_account, "홍길동");
        type(R.id.account_num, "110123456789");
        main.findViewById(R.id.btnComp).performClick();
        assertEquals("N", main.getSharedPreferences("YESPP_Data", Context.MODE_PRIVATE).getString("sellerfn", "")); // the request runs off the main thread
        // A successful save replaces the page with Seller_Info, which then shows the stored
        // account and type.
        TestUtil.waitUntil(() -> SellerFixture.shown(main) instanceof Seller_Info);
        Map<String, String> rec = SellerFixture.server.seller(id);
        assertEquals("WB", rec.get("US_LICEN_GB"));
        assertEquals("004", rec.get("BANK_CD"));
        assertEquals("길동상회", rec.get("US_CP_CATE"));
        // sellerfn turns to Y only after the server accepts the save.
        assertEquals("Y", main.getSharedPreferences("YESPP_Data", Context.MODE_PRIVATE).getString("sellerfn", ""));
        assertEquals("110123456789", SellerFixture.text(main, R.id.account_num));
        assertEquals(2, ((Spinner) main.findViewById(R.id.select_sellergb)).getSelectedItemPosition());
    }

    @Test
    public void checksStopAtTheFirstEmptyFieldAndNBSkipsBusinessFields() {
        // The checks run in this order: agent, resident number, business name when the type shows
        // it, account holder, account number.
        assertEquals("판매자 담당자를 선택하지 않았습니다.", saveAndRead());
        type(R.id.agent_input, "AG003");
        assertEquals("주민번호를 입력하지 않았습니다.", saveAndRead());
        type(R.id.pn_number, "9001011234567");
        // Position 1 shows Btable6 and asks for the business name, while position 0 hides it and
        // the check moves on to the account holder.
        select(R.id.select_sellergb, 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.Btable6).getVisibility());
        assertEquals("상호명을 입력하지 않았습니다.", saveAndRead());
        select(R.id.select_sellergb, 0);
        assertEquals(View.GONE, main.findViewById(R.id.Btable6).getVisibility());
        assertEquals("예금주 입력하지 않았습니다.", saveAndRead());
        type(R.id.cal_account, "홍길동");
        assertEquals("계좌번호 입력하지 않았습니다.", saveAndRead());
        // None of these failed saves left a record on the server.
        assertNull(SellerFixture.server.seller(id));
    }

    @Test
    public void refusedSaveShowsTheServersMessageAndStays() {
        type(R.id.agent_input, "AG999");
        type(R.id.pn_number, "9001011234567");
        type(R.id.cal_account, "홍길동");
        type(R.id.account_num, "110123456789");
        // AG999 passes the form checks but the server refuses it, and both the page and sellerfn
        // stay as they were.
        assertEquals("존재하지 않는 담당자입니다.", saveAndRead());
        assertTrue(SellerFixture.shown(main) instanceof Seller_Reg);
        assertEquals("N", main.getSharedPreferences("YESPP_Data", Context.MODE_PRIVATE).getString("sellerfn", ""));
    }
}
