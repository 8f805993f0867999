/*
 * Drives the seller's product screens under Robolectric against the server that ProdFixture's post
 * reaches. The tests cover adding through GoodAdd with the calculator and a photo, searching and
 * deleting in ProdHamList, reloading after a delete past two pages, editing from MainActivity's
 * goods tab, picking from the ProdList catalogue, and the form checks of GoodAdd and ProdAdd. Each
 * test starts with seller(), whose returned id is the US_ID of any product it posts, and only then
 * builds a screen. Rows arrive after the screen opens, so grid and scrollEnd wait for exact
 * adapter counts before anything is read.
 */
package com.melviro.yespp.src.Prod;

import static com.melviro.yespp.src.Prod.ProdFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.AbsListView;

import android.widget.EditText;
import android.widget.GridView;

import com.melviro.yespp.List.model.ProdInfo;
import com.melviro.yespp.MainActivity;
import com.melviro.yespp.R;
import com.melviro.yespp.TestUtil;
import com.melviro.yespp.src.PAY.CalculAct;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductBoxTest {

    /**
     * Blocks until the adapter holds exactly count items, and the count includes the add tile: a
     * box with no products waits for 1, and one with two products waits for 3.
     */
    private static GridView grid(android.app.Activity a, int count) {
        GridView g = (GridView) a.findViewById(R.id.prod_listview);
        TestUtil.waitUntil(() -> g.getAdapter().getCount() == count);
        return g;
    }

    /**
     * Scrolls to the grid's end and stops there twice before the page comes, as a user does; waits
     * for count rows.
     */
    private static void scrollEnd(GridView g, int count) {
        // Selecting the last index and idling the main looper lays the grid out with its end
        // visible before the listener is told that the scroll stopped.
        g.setSelection(g.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(g).getOnScrollListener().onScrollStateChanged(g, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(g).getOnScrollListener().onScrollStateChanged(g, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The count is exact, so a page appended once for each of the two idle events would leave
        // the adapter above it.
        TestUtil.waitUntil(() -> g.getAdapter().getCount() == count);
    }

    /**
     * The add tile at position 0 is a ProdInfo too, with code add, so product names start at
     * position 1.
     */
    private static String name(GridView g, int pos) {
        return ((ProdInfo) g.getAdapter().getItem(pos)).getName();
    }

    @Test
    public void addProductWithCalculatorShowsInBox() throws Exception {
        seller();
        ProdHamList box = Robolectric.buildActivity(ProdHamList.class).setup().get();
        // With no products the grid holds only the add tile at row 0, and its goods_goaddbtn opens
        // GoodAdd.
        row(grid(box, 1), 0).findViewById(R.id.goods_goaddbtn).performClick();
        GoodAdd add = open(box, GoodAdd.class);
        click(add, R.id.goods_amt_btn);
        CalculAct calc = open(add, CalculAct.class);
        // These keys followed by okaction must leave 1700 as the calculator's answer, which
        // GoodAdd shows with a thousands separator as 1,700.
        for (int id : new int[] {R.id.digit1, R.id.digit2, R.id.btn_bakgop, R.id.btn_add, R.id.digit5, R.id.digit00, R.id.btn_nn}) {
            click(calc, id);
        }
        click(calc, R.id.okaction);
        finishTo(add, calc);
        assertEquals("1,700", ((EditText) add.findViewById(R.id.goods_amt)).getText().toString());
        click(add, R.id.goods_image);
        Intent camera = TestUtil.nextStarted(add); // CameraActivity2: its answer fed here
        // GoodAdd marks the camera request as coming from GOODSADD, the same reqwhere that
        // CameraActivity2Test opens the camera screen with.
        assertEquals("GOODSADD", camera.getStringExtra("reqwhere"));
        String photo = "http://www.payservice.example/save_img/tmp/cup.jpg";
        // The URL sent under upimgname becomes the product's image URL, which is checked on the
        // new row below.
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("upimgname", photo));
        ((EditText) add.findViewById(R.id.goods_name)).setText("머그컵");
        ((EditText) add.findViewById(R.id.goods_detail)).setText("흰색 350ml");
        click(add, R.id.btnComp);
        // GoodAdd finishes only after the save completes, so the test waits instead of checking at
        // once.
        TestUtil.waitUntil(add::isFinishing);
        finishTo(box, add);
        // Back in the box the grid reloads, and the add tile plus the new product makes 2 rows.
        GridView g = grid(box, 2);
        assertEquals("머그컵", name(g, 1));
        assertEquals(photo, ((ProdInfo) g.getAdapter().getItem(1)).getUrl());
        // Tapping a product row rather than the tile opens GoodAdd for that product, and its
        // detail fills in only after a load, hence the wait on goods_detail.
        row(g, 1).performClick();
        GoodAdd edit = open(box, GoodAdd.class);
        TestUtil.waitUntil(() -> "흰색 350ml".equals(((EditText) edit.findViewById(R.id.goods_detail)).getText().toString()));
    }

    @Test
    public void searchThenDeleteInBox() throws Exception {
        String id = seller();
        // Two products plus the add tile give the 3 rows that the grid waits for.
        boxProduct(id, "사과 상자", "12000");
        boxProduct(id, "배 상자", "15000");
        ProdHamList box = Robolectric.buildActivity(ProdHamList.class).setup().get();
        grid(box, 3);
        ((EditText) box.findViewById(R.id.prod_search_input)).setText("사과");
        // The search word typed above matches only one of the two products.
        click(box, R.id.ProdSearch);
        // After the search the grid holds 2 rows: the add tile, still first with code add, and the
        // single match.
        GridView g = grid(box, 2);
        assertEquals("add", ((ProdInfo) g.getAdapter().getItem(0)).getCode());
        assertEquals("사과 상자", name(g, 1));
        // Delete asks for confirmation, and after the positive button the searched grid is back to
        // the tile alone.
        row(g, 1).findViewById(R.id.delete_prod_btn).performClick();
        tapDialog(R.id.positive_button);
        grid(box, 1);
        // The server keeps the other product for this seller: 2 were posted and 1 was deleted.
        assertEquals(1, new JSONArray(post("/php/pp_pro_list.php", "US_ID", id)).length());
    }

    @Test
    public void deleteAfterTwoPagesStartsAgainFromTheAddTile() throws Exception {
        String id = seller();
        // 22 products make three pages of 10, 10 and 2.
        for (int i = 1; i <= 22; i++) {
            post("/php/pp_pro.php", "mode", "app_prodreg", "US_ID", id, "PROD_NM", "물품" + i, "PROD_AMT", "1000", "PROD_GB", "Y");
        }
        ProdHamList box = Robolectric.buildActivity(ProdHamList.class).setup().get();
        // The first page shows 10 products after the tile (11 rows), and the scroll brings the
        // second 10 (21 rows).
        GridView g = grid(box, 11);
        scrollEnd(g, 21);
        // Row 12 is on the second page, and after deleting it the box reloads from the first page,
        // back to 11 rows with the tile at 0.
        row(g, 12).findViewById(R.id.delete_prod_btn).performClick();
        tapDialog(R.id.positive_button);
        grid(box, 11);
        assertEquals("add", ((ProdInfo) g.getAdapter().getItem(0)).getCode());
        // With 21 products left, paging again gives 10, 10 and 1, so 22 rows in all.
        scrollEnd(g, 21);
        scrollEnd(g, 22);
        // 21 distinct codes in rows 1 to 21 show that the reload neither repeats nor skips a
        // product across pages.
        Set<String> shown = new HashSet<>();
        for (int i = 1; i < 22; i++) {
            shown.add(((ProdInfo) g.getAdapter().getItem(i)).getCode());
        }
        assertEquals(21, shown.size());
    }

    @Test
    public void goodsTabOpensProductAndReloadsAfterChange() throws Exception {
        String id = seller();
        // PROD_GB N is posted here and checked at the end, after an edit that changes only the
        // name.
        post("/php/pp_pro.php", "mode", "app_prodreg", "US_ID", id, "PROD_NM", "컵", "PROD_AMT", "5000", "PROD_GB", "N");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // tab2 puts Goods_List in main_frame, and its grid shows the add tile and the one product.
        click(main, R.id.tab2);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof Goods_List);
        row(grid(main, 2), 1).performClick();
        GoodAdd edit = open(main, GoodAdd.class);
        assertEquals("goodslist", edit.getIntent().getStringExtra("where"));
        EditText goodsName = (EditText) edit.findViewById(R.id.goods_name);
        // The stored name arrives after the screen opens, so the test waits for it before typing
        // the new one.
        TestUtil.waitUntil(() -> goodsName.getText().toString().equals("컵"));
        goodsName.setText("큰 컵");
        edit.findViewById(R.id.editcomp).performClick();
        assertFalse(edit.isFinishing()); // the request runs off the UI thread
        TestUtil.waitUntil(edit::isFinishing);
        finishTo(main, edit);
        TestUtil.waitUntil(() -> name(grid(main, 2), 1).equals("큰 컵"));
        // The edit leaves PROD_GB at N on the server.
        assertEquals("N", new JSONArray(post("/php/pp_pro_list.php", "US_ID", id)).getJSONObject(0).getString("PROD_GB"));
    }

    @Test
    public void catalogueFromMenuReturnsPickedProduct() throws Exception {
        seller();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Menu item 4 opens ProdList, whose catalogue grows 10, 20, then 24 rows as the last 4
        // come.
        shadowOf(main).clickMenuItem(4);
        ProdList list = open(main, ProdList.class);
        GridView g = grid(list, 10);
        scrollEnd(g, 20);
        scrollEnd(g, 24);
        // The task is built against the same ProdList with a URL that returns no catalogue, so the
        // count check below shows that a bad page leaves the 24 rows alone.
        LoadProdFromUrlTask failed = new LoadProdFromUrlTask(list, "https://goods.shop-api.example/default/none.asp", "25", "34", "");
        failed.execute(); // the reply is no catalogue: it ends as an unparsable page, the grid kept
        TestUtil.waitUntil(() -> failed.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(failed.isCancelled()); // an exception in doInBackground cancels the task
        assertEquals(24, g.getAdapter().getCount());
        // Tapping a catalogue row sets ProdList's result, with the price as payamt and the name as
        // prod_name.
        row(g, 1).performClick();
        Intent pick = shadowOf(list).getResultIntent();
        assertEquals("21000", pick.getStringExtra("payamt"));
        assertEquals("햇사과 3kg", pick.getStringExtra("prod_name"));
    }

    @Test
    public void productNameAndAmountAreChecked() {
        // GoodAdd and ProdAdd, each in add mode, must give the same checks with the same messages.
        for (Class<? extends Activity> cls : Arrays.asList(GoodAdd.class, ProdAdd.class)) {
            Activity a = Robolectric.buildActivity(cls, new Intent().putExtra("mode", "add")).setup().get();
            EditText goodsName = (EditText) a.findViewById(R.id.goods_name);
            EditText amt = (EditText) a.findViewById(R.id.goods_amt);
            // An empty form fails first on the name, then (with a name) on the empty amount, then
            // on 999, which is below the thousand minimum the message asks for.
            click(a, R.id.btnComp);
            assertEquals("물품 이름을 입력해주시기 바랍니다.", message());
            goodsName.setText("모자");
            click(a, R.id.btnComp);
            assertEquals("물품금액을 입력해주시기 바랍니다.", message());
            amt.setText("999");
            click(a, R.id.btnComp);
            assertEquals("물품금액은 천원 이상으로 입력해주시기 바랍니다.", message());
            // None of the three failed saves closes the screen.
            assertFalse(a.isFinishing());
        }
    }
}
