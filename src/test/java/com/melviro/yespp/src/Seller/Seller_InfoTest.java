package com.melviro.yespp.src.Seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.melviro.yespp.MainActivity;
import com.melviro.yespp.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Seller_InfoTest {

    private MainActivity main;

    private void save() {
        main.findViewById(R.id.btnComp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storedRecordLoadsAndAChangeIsSaved() throws Exception {
        String id = SellerFixture.signUp();
        SellerFixture.registerSeller(id, "IB");
        main = SellerFixture.main("main");
        assertTrue(SellerFixture.menu(main, 1) instanceof Seller_Info);
        assertEquals("이서연(AG002)", SellerFixture.text(main, R.id.agent_nameinput));
        assertEquals(1, ((Spinner) main.findViewById(R.id.select_sellergb)).getSelectedItemPosition());
        assertEquals(3, ((Spinner) main.findViewById(R.id.select_bank)).getSelectedItemPosition());

        ((EditText) main.findViewById(R.id.account_num)).setText("220987654321");
        ((Spinner) main.findViewById(R.id.select_sellergb)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.Btable1).getVisibility());
        save();
        assertEquals("판매자 정보를 수정하셨습니다.", SellerFixture.dialogMessage());
        Map<String, String> rec = SellerFixture.server.seller(id);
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
        assertEquals("등록된 판매자 정보가 없습니다.", SellerFixture.dialogMessage());
        ((EditText) main.findViewById(R.id.agent_input)).setText("AG999");
        ((EditText) main.findViewById(R.id.pn_number)).setText("9001011234567");
        ((EditText) main.findViewById(R.id.cal_account)).setText("홍길동");
        ((EditText) main.findViewById(R.id.account_num)).setText("110123456789");
        save();
        assertEquals("존재하지 않는 담당자입니다.", SellerFixture.dialogMessage());
    }
}
