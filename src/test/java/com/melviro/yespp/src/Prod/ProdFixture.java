package com.melviro.yespp.src.Prod;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melviro.yespp.R;
import com.melviro.yespp.TestUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Products and deals tests: a logged-in seller on the server stand-in, and screen steps. */
public final class ProdFixture {

    private static final Map<Activity, Intent> STARTED = new HashMap<>();

    private ProdFixture() {
    }

    /** Setup: a form POSTed to the stand-in. */
    public static String post(String path, String... kv) throws Exception {
        return TestUtil.post(path, kv);
    }

    /** A new seller on the stand-in, logged in on the app; returns the id. */
    public static String seller() throws Exception {
        StubServer.start();
        String id = "s" + System.nanoTime();
        post("/php/newac_reg.php", "mode", "reg", "US_ID", id, "US_PWD", "pw", "US_NAME", "판매자", "newac_PH2", "01012345678");
        RuntimeEnvironment.getApplication().getSharedPreferences("YESPP_Data", Context.MODE_PRIVATE).edit()
                .putString("loginId", id).putString("US_NAME", "판매자").putString("servicenum", "Y").commit();
        return id;
    }

    /** Puts a product in the seller's box; returns its PROD_CD. */
    public static String boxProduct(String id, String name, String amt) throws Exception {
        post("/php/pp_pro.php", "mode", "app_prodreg", "US_ID", id, "PROD_NM", name, "PROD_AMT", amt, "PROD_GB", "Y");
        return new JSONArray(post("/php/pp_pro_list.php", "US_ID", id, "keyword", name)).getJSONObject(0).getString("PROD_CD");
    }

    /** Row pos as its adapter binds it, with the screen's listeners. */
    public static View row(AdapterView<?> list, int pos) {
        return list.getAdapter().getView(pos, null, list);
    }

    /** Waits for the Activity that from starts, and runs it. */
    public static <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent next = TestUtil.nextStarted(from);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        T child = Robolectric.buildActivity(cls, next).setup().get();
        STARTED.put(child, next);
        return child;
    }

    /** Hands child's result back to parent, as the system does. */
    public static void finishTo(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(STARTED.get(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The message of the latest custom dialog. */
    public static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.mmessage)).getText().toString();
    }

    public static void click(Activity a, int id) {
        tap(a.findViewById(id));
    }

    public static void tap(View v) {
        v.performClick();
        TestUtil.waitUntil(() -> true);
    }

    public static void tapDialog(int button) {
        tap(ShadowDialog.getLatestDialog().findViewById(button));
    }
}
