/*
 * Walks the safe-deal flow end to end against StubServer. Each test uses a new seller from
 * ProdFixture and a MainActivity that hosts the SafeDeal_1 to SafeDeal_5 fragments in main_frame.
 * Results from the activities they start (product add and edit, product box, delivery input,
 * purchase confirm, share) are handed back with finishTo. Requests run off the main thread, so
 * checks wait through TestUtil.waitUntil or helpers built on it. Server state is seeded and read
 * back with direct POSTs. Deal codes come from the clock, so each test works on its own deal.
 */
package com.melviro.yespp.src.PAY;

import static com.melviro.yespp.src.Prod.ProdFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.melviro.yespp.List.model.ProdInfo;
import com.melviro.yespp.MainActivity;
import com.melviro.yespp.R;
import com.melviro.yespp.TestUtil;
import com.melviro.yespp.common.Function.http.SessionControl;
import com.melviro.yespp.src.ETCVIEW.MyJSInterface;
import com.melviro.yespp.src.ETCVIEW.ShareWeb;
import com.melviro.yespp.src.PAY.dialog.SUC_DEAL;
import com.melviro.yespp.src.Prod.ProdAdd;
import com.melviro.yespp.src.Prod.ProdHamList;

import org.json.JSONObject;
import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.params.HttpParams;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SafeDealTest {

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T shown(MainActivity main) {
        // An always-true wait lets queued work, such as a pending fragment switch, run before
        // main_frame is read. The cast is unchecked, so a wrong T only fails where the caller uses
        // the result.
        TestUtil.waitUntil(() -> true);
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.main_frame);
    }

    /**
     * kv holds alternating keys and values. An odd count makes kv[i + 1] throw.
     */
    private static <T extends Fragment> T show(MainActivity main, T f, String... kv) {
        Bundle b = new Bundle();
        for (int i = 0; i < kv.length; i += 2) {
            b.putString(kv[i], kv[i + 1]);
        }
        f.setArguments(b);
        MainActivity.switchFragment2(f);
        return shown(main);
    }

    private static void total(SafeDeal_2 s2, String text) {
        // Waits for the exact formatted text, including the thousands comma and the " 원" suffix,
        // since the total is recomputed after a server answer.
        TestUtil.waitUntil(() -> s2.total_amt_txt.getText().toString().equals(text));
    }

    /** Taps a button whose request runs off the main thread: its answer is not shown at once, then it is. */
    private static void answered(View button, String msg) {
        button.performClick();
        // The answer must not be showing right after the click, which shows the request is
        // asynchronous. A dialog left from an earlier step only counts if it has the same message.
        assertFalse(ShadowDialog.getLatestDialog() != null && msg.equals(message()));
        TestUtil.waitUntil(() -> ShadowDialog.getLatestDialog() != null && msg.equals(message()));
    }

    private static MyJSInterface bridge(Activity a) {
        // Fetches the object the web page calls, registered under the name "main", so a test can
        // invoke page actions directly.
        return (MyJSInterface) shadowOf((WebView) a.findViewById(R.id.payhistoryweb)).getJavascriptInterface("main");
    }

    private static String lastUrl(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.payhistoryweb)).getLastLoadedUrl();
    }

    /**
     * Uses a millisecond-time code. The first post adds an 8000 product to the deal, and the
     * second registers the deal with no delivery fee and a payment of 8000.
     */
    private static String registeredDeal(String id) throws Exception {
        String cd = String.valueOf(System.currentTimeMillis());
        post("/php/pp_deal_pro.php", "mode", "regapp", "US_ID", id, "DEAL_CD", cd, "PROD_NM", "목도리", "PROD_AMT", "8000");
        post("/php/pp_deal_reg2.php", "mode", "reg", "US_ID", id, "DEAL_CD", cd, "DELV_AMT", "0", "PAYAMT", "8000");
        return cd;
    }

    @Test
    public void fourStepDealIsRegisteredAndShared() throws Exception {
        String id = seller();
        boxProduct(id, "텀블러", "4000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Calls the bridge method the page would call, which opens the first deal step.
        bridge(main).dealReg();
        SafeDeal_1 s1 = shown(main);
        String dealCd = s1.deal_cd;
        // The generated deal code is 13 digits, the same width as a millisecond timestamp.
        assertTrue(dealCd.matches("\\d{13}"));
        s1.US_LICEN_NM.setText("멜비로상회");
        s1.DEAL_NM.setText("여름 세트");
        tap(s1.next_step_img);
        SafeDeal_2 s2 = shown(main);
        // A new deal starts with a total of zero.
        total(s2, "0 원");
        tap(s2.deal_prodaddbtn);
        tapDialog(R.id.close_button); // 새로운 물품등록
        ProdAdd add = open(main, ProdAdd.class);
        ((EditText) add.findViewById(R.id.goods_name)).setText("케이스");
        ((EditText) add.findViewById(R.id.goods_amt)).setText("3,000");
        // The amount was typed as "3,000", and the total later reads 3,000, so the comma is
        // accepted.
        add.findViewById(R.id.btnComp).performClick();
        assertFalse(add.isFinishing()); // the request runs off the UI thread
        TestUtil.waitUntil(add::isFinishing);
        finishTo(main, add);
        total(s2, "3,000 원");
        tap(s2.deal_prodaddbtn);
        tapDialog(R.id.positive_button); // 물품함에서 선택
        ProdHamList box = open(main, ProdHamList.class);
        GridView g = (GridView) box.findViewById(R.id.prod_listview);
        // Picking row 1 adds its 4000 to the deal, taking the total from 3,000 to 7,000.
        TestUtil.waitUntil(() -> g.getAdapter().getCount() == 2);
        row(g, 1).findViewById(R.id.direct_deal_btn).performClick();
        TestUtil.waitUntil(box::isFinishing);
        finishTo(main, box);
        total(s2, "7,000 원");
        tap(s2.next_step_img);
        SafeDeal_3 s3 = shown(main);
        // Step 3 shows the same sum without a thousands separator.
        assertEquals("7000원", s3.prodamt.getText().toString());
        ((Spinner) main.findViewById(R.id.select_passway)).setSelection(1);
        // The spinner choice reaches the fragment through its listener, so the test waits for
        // passway to change.
        TestUtil.waitUntil(() -> s3.passway == 1);
        s3.delv_amt.setText("2500");
        s3.next_step_img.performClick();
        // Next does not switch at once: step 3 stays in the frame until the save request answers.
        assertSame(s3, main.getSupportFragmentManager().findFragmentById(R.id.main_frame));
        TestUtil.waitUntil(() -> shown(main) instanceof SafeDeal_4);
        // The deal page on the server must show 7000 + 2500 = 9500 as the payment.
        assertTrue(post("/sample_deal?dn=" + dealCd).contains("결제금액 9500원"));
        tap(main.findViewById(R.id.deal_sharebtn));
        Intent share = TestUtil.nextStarted(main);
        assertEquals(ShareWeb.class.getName(), share.getComponent().getClassName());
        assertEquals("https://www.dealsafe.example/sample_deal?dn=" + dealCd, share.getStringExtra("recUrl"));
        assertTrue(share.getStringExtra("shareMessage").endsWith("\nhttps://www.dealsafe.example/md2?dn=" + dealCd));
        // Reopening step 4 with DEAL_GB "N" makes sharing use the other link form, checked below.
        show(main, new SafeDeal_4(), "deal_cd", dealCd, "DEAL_GB", "N");
        tap(main.findViewById(R.id.deal_sharebtn));
        assertTrue(TestUtil.nextStarted(main).getStringExtra("shareMessage").endsWith("\nhttps://www.dealsafe.example/?deal=" + dealCd));
    }

    @Test
    public void dealProductsCanBeViewedChangedAndDeleted() throws Exception {
        String id = seller();
        String cd = String.valueOf(System.currentTimeMillis());
        post("/php/pp_deal_pro.php", "mode", "regapp", "US_ID", id, "DEAL_CD", cd, "PROD_NM", "목도리", "PROD_AMT", "8000", "PROD_GB", "N");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SafeDeal_2 s2 = show(main, new SafeDeal_2(), "deal_cd", cd);
        total(s2, "8,000 원");
        row(s2.listView, 1).performClick();
        ProdAdd edit = open(main, ProdAdd.class);
        EditText amt = (EditText) edit.findViewById(R.id.goods_amt);
        // The edit screen loads the stored amount asynchronously and shows it without separators.
        TestUtil.waitUntil(() -> amt.getText().toString().equals("8000"));
        amt.setText("9,000");
        click(edit, R.id.editcomp);
        TestUtil.waitUntil(edit::isFinishing);
        finishTo(main, edit);
        total(s2, "9,000 원");
        // Changing the amount keeps the product's PROD_GB as "N", the value it was registered
        // with.
        assertEquals("N", new JSONObject(post("/php/pp_deal_read.php", "mode", "dealprodlist", "DEAL_CD", cd)).getString("PROD_GB_1"));
        tap(row(s2.listView, 1).findViewById(R.id.delete_prod_btn));
        tapDialog(R.id.positive_button);
        total(s2, "0 원");
        assertEquals("물품이 삭제 되었습니다.", message());
    }

    @Test
    public void dealFormListsTheDealsProducts() throws Exception {
        String id = seller();
        post("/php/pp_deal_pro.php", "mode", "regapp", "US_ID", id, "DEAL_CD", "6531479264712", "PROD_NM", "장갑", "PROD_AMT", "6000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SafeDeal_5 s5 = show(main, new SafeDeal_5());
        TestUtil.waitUntil(() -> s5.listView.getAdapter().getCount() == 3); // header, the product, footer
        assertEquals("장갑", ((ProdInfo) s5.listView.getAdapter().getItem(1)).getName());
    }

    @Test
    public void dealStepsCheckTheirInputs() throws Exception {
        seller();
        String cd = String.valueOf(System.currentTimeMillis());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With an empty business name, step 1 refuses before any request is sent.
        SafeDeal_1 s1 = show(main, new SafeDeal_1(), "deal_cd", cd);
        tap(s1.next_step_img);
        assertEquals("상호명을 입력하셔야 합니다.", message());
        SafeDeal_2 s2 = show(main, new SafeDeal_2(), "deal_cd", cd);
        total(s2, "0 원");
        tap(s2.next_step_img);
        assertEquals("물품을 1개라도 입력하셔야합니다.", message());
        // Feeds step 2 a product list directly, with keys suffixed _1 for the first product. Its
        // 500 amount is under the 1000 floor checked on Next.
        s2.parseJsonResponse("{total_PROD:'2',PROD_GB_1:'N',PROD_AMT_1:'500',PROD_NM_1:'스티커',REPROD_CD_1:'1',PROD_PHOTO_1:''}");
        tap(s2.next_step_img);
        assertEquals("물품금액이 1000원 이상이어야 합니다.", message());
        SafeDeal_3 s3 = show(main, new SafeDeal_3(), "deal_cd", cd, "PROD_AMT", "3000");
        // A fee containing non-digits is refused locally.
        s3.delv_amt.setText("2천");
        tap(s3.next_step_img);
        assertEquals("배송비는 숫자만 입력하셔야합니다.", message());
        s3.delv_amt.setText("0");
        // A numeric fee passes the local check and goes to the server, which refuses because this
        // fresh code has no products.
        answered(s3.next_step_img, "거래 물품을 먼저 등록해주세요.");
    }

    @Test
    public void deliveryNumberGoesBackToWebScreen() throws Exception {
        String cd = registeredDeal(seller());
        // Deal code "1" matches no deal, so the server answers that it cannot find it.
        DELVINPUT unknown = Robolectric.buildActivity(DELVINPUT.class, new Intent().putExtra("dealcd", "1")).setup().get();
        ((EditText) unknown.findViewById(R.id.etDELV_NUM)).setText("612345678901");
        answered(unknown.findViewById(R.id.set_delvbtn), "거래 정보를 찾을 수 없습니다.");
        HttpParams net = SessionControl.getHttpclient().getParams();
        // Routing every request through a closed local port makes the request fail, which brings
        // up the network error dialog.
        net.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("127.0.0.1", 9)); // nothing answers there
        try {
            answered(unknown.findViewById(R.id.set_delvbtn), "httpClient Error 입니다.네트워크를 확인하여주십시오.");
        } finally {
            net.removeParameter(ConnRoutePNames.DEFAULT_PROXY); // the client is shared by every test
        }
        MainActivity web = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(web, R.id.tab1); // the deal list page
        // The page's bridge call opens the delivery input screen for the registered deal.
        bridge(web).setdelv_dialog(cd);
        DELVINPUT d = open(web, DELVINPUT.class);
        click(d, R.id.set_delvbtn);
        assertEquals("배송장번호를 입력하여주시기 바랍니다.", message());
        ((EditText) d.findViewById(R.id.etDELV_NUM)).setText("612345678901");
        answered(d.findViewById(R.id.set_delvbtn), "배송정보가 등록되었습니다.");
        tapDialog(R.id.positive_button);
        finishTo(web, d);
        // After the dialog is confirmed and the result is passed back, the web view runs the
        // page's senddelv() hook.
        assertEquals("javascript:senddelv(); ", lastUrl(web));
    }

    @Test
    public void purchaseConfirmNeedsTheSafeNumber() throws Exception {
        String cd = registeredDeal(seller());
        // Reads the purchase safety number the server holds for this deal.
        String safe = StubServer.start().safeNum(cd);
        DEAL_DETAIL detail = Robolectric.buildActivity(DEAL_DETAIL.class, new Intent().putExtra("page", "deal")).setup().get();
        bridge(detail).suc_buy(cd);
        SUC_DEAL suc = open(detail, SUC_DEAL.class);
        EditText num = (EditText) suc.findViewById(R.id.suc_deal_num);
        // Picks a six-digit value that is never the real one.
        num.setText(safe.equals("111111") ? "222222" : "111111");
        answered(suc.findViewById(R.id.set_sucdealbtn), "구매안심번호가 맞지않습니다");
        num.setText(safe);
        answered(suc.findViewById(R.id.set_sucdealbtn), " 구매확정되었습니다.");
        tapDialog(R.id.positive_button);
        assertTrue(suc.isFinishing());
        finishTo(detail, suc);
        assertEquals("javascript:suc_comp(); ", lastUrl(detail));
    }

    @Test
    public void shareWebSendsThroughKakaoTalkOrSms() {
        ShareWeb share = Robolectric.buildActivity(ShareWeb.class, new Intent().putExtra("recUrl", "http://www.dealsafe.example/md2?dn=1")
                .putExtra("shareMessage", "거래서 주소")).setup().get();
        Intent[] sent = new Intent[3];
        // The loop takes i = 0 and then i = 2, selecting those two entries of the share list and
        // skipping entry 1.
        for (int i = 0; i < 3; i += 2) { // KakaoTalk, SMS
            click(share, R.id.sendorder);
            ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.align_list)).performItemClick(null, i, i);
            // The started intent wraps the actual send intent in EXTRA_INTENT, which is the one
            // inspected.
            sent[i] = TestUtil.nextStarted(share).getParcelableExtra(Intent.EXTRA_INTENT);
        }
        assertEquals("com.kakao.talk", sent[0].getPackage());
        assertEquals("거래서 주소", sent[0].getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("vnd.android-dir/mms-sms", sent[2].getType());
        assertEquals("거래서 주소", sent[2].getStringExtra("sms_body"));
    }
}
