/*
 * Checks that Seller_Comp, menu item 2, shows the stored seller record, and that for an NB seller
 * the business rows are hidden and the business name is empty. open signs up and registers a fresh
 * seller of the given type, then opens the screen while SellerFixture.stall holds the server. The
 * still-empty agent label then proves the load is pending, and open waits for the label to fill
 * after release.
 */
package com.melviro.yespp.src.Seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.melviro.yespp.MainActivity;
import com.melviro.yespp.R;
import com.melviro.yespp.TestUtil;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Seller_CompTest {

    private MainActivity open(String gb) throws Exception {
        SellerFixture.registerSeller(SellerFixture.signUp(), gb);
        MainActivity main = SellerFixture.main("main");
        CountDownLatch release = SellerFixture.stall();
        assertTrue(SellerFixture.menu(main, 2) instanceof Seller_Comp);
        assertEquals("", SellerFixture.text(main, R.id.agent_nameinput)); // the request waits off the main thread
        release.countDown();
        TestUtil.waitUntil(() -> !SellerFixture.text(main, R.id.agent_nameinput).isEmpty());
        return main;
    }

    @Test
    public void summaryShowsTheStoredSellerAndHidesBusinessRowsForNB() throws Exception {
        MainActivity main = open("WB");
        assertEquals("이서연(AG002)", SellerFixture.text(main, R.id.agent_nameinput));
        assertEquals("국민은행", SellerFixture.text(main, R.id.select_bank));
        assertEquals("법인 사업자", SellerFixture.text(main, R.id.select_salergb));
        assertEquals("길동상회", SellerFixture.text(main, R.id.US_LICEN_NM));
        assertEquals(View.VISIBLE, main.findViewById(R.id.Btable1).getVisibility());

        // registerSeller posts the business name for every type, yet the NB summary shows it
        // empty.
        main = open("NB");
        assertEquals(View.GONE, main.findViewById(R.id.Btable1).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.Btable6).getVisibility());
        assertEquals("", SellerFixture.text(main, R.id.US_LICEN_NM));
    }
}
