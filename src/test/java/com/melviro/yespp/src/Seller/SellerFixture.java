package com.melviro.yespp.src.Seller;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.melviro.yespp.MainActivity;
import com.melviro.yespp.R;
import com.melviro.yespp.TestUtil;
import com.melviro.yespp.common.utils.Utils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** A user signed up on the server stand-in, logged in as the app stores it, and the main screen. */
public final class SellerFixture {

    static final StubServer server = StubServer.start();

    private SellerFixture() {
    }

    static JSONObject post(String path, String... kv) throws Exception {
        return new JSONObject(TestUtil.post(path, kv));
    }

    /** Signs a new user up and keeps the prefs JoinActivity keeps; returns the id. */
    public static String signUp() throws Exception {
        String id = "s" + Long.toString(System.nanoTime(), 36);
        post("/php/newac_reg.php", "mode", "reg", "US_ID", id, "US_PWD", "pw1234", "US_NAME", "홍길동", "newac_PH2", "12345678");
        for (String[] kv : new String[][] {{"loginId", id}, {"sellerfn", "N"}, {"servicenum", "N"}}) {
            Utils.setAppPreferences(RuntimeEnvironment.getApplication(), "YESPP_Data", kv[0], kv[1]);
        }
        return id;
    }

    /** A stored seller record of type gb (NB, IB or WB) with agent AG002 and bank 004. */
    static void registerSeller(String id, String gb) throws Exception {
        post("/php/saler_reg.php", "mode", "reg2", "US_ID", id, "US_LICEN_GB", gb, "US_AGENT_ID", "AG002",
                "US_PN", "9001011234567", "BANK_CD", "004", "US_ACHOLDER", "홍길동", "US_ACNUM", "110123456789", "US_LICEN_NM", "길동상회");
    }

    /** Holds the stand-in's lock on another thread until the latch returned is counted down (10 s at most). */
    static CountDownLatch stall() throws InterruptedException {
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        new Thread(() -> {
            synchronized (server) {
                held.countDown();
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }).start();
        held.await();
        return release;
    }

    static MainActivity main(String page) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("page", page)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** 1 Seller_Info, 2 Seller_Comp */
    static Fragment menu(MainActivity main, int item) {
        shadowOf(main).clickMenuItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        return shown(main);
    }

    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_frame);
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The message of the last app dialog shown (CustomDialog). */
    static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.mmessage)).getText().toString();
    }
}
