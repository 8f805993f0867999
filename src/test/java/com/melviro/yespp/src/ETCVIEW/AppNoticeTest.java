/*
 * Tests the AppNotice version screen, opened through MainActivity's options menu item 3, against
 * the store version that StubServer reports. seeded captures that version when each test instance
 * is built, and restore puts it back afterwards, because setStoreVersion changes state that later
 * tests read. notice waits until the store version text is filled in, since it arrives after the
 * screen opens.
 */
package com.melviro.yespp.src.ETCVIEW;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.melviro.yespp.MainActivity;
import com.melviro.yespp.R;
import com.melviro.yespp.TestUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppNoticeTest {

    /**
     * A field initializer runs for each test instance, so the value is read before the test body
     * changes it.
     */
    private final String seeded = StubServer.start().storeVersion();

    @After
    public void restore() {
        StubServer.start().setStoreVersion(seeded);
    }

    /** Version info opened from the main screen's menu, once both versions are shown. */
    private AppNotice notice() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("page", "main")).setup().get();
        shadowOf(main).clickMenuItem(3);
        AppNotice a = Robolectric.buildActivity(AppNotice.class, TestUtil.nextStarted(main)).setup().get();
        // The store version is filled in after the screen opens, so the test waits for non-empty
        // text.
        TestUtil.waitUntil(() -> text(a, R.id.store_ver).length() > 0);
        return a;
    }

    private static String text(AppNotice a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void newerStoreVersionLeadsToSharedNotice() {
        StubServer.start().setStoreVersion("1.1");
        AppNotice a = notice();
        assertEquals("1.0", text(a, R.id.current_ver));
        assertEquals("1.1", text(a, R.id.store_ver));
        // Store "1.1" is newer than the current "1.0", so the update button is visible.
        assertEquals(View.VISIBLE, a.findViewById(R.id.updatego_btn).getVisibility());
        a.findViewById(R.id.updatego_btn).performClick();

        UpdateGo go = Robolectric.buildActivity(UpdateGo.class, TestUtil.nextStarted(a)).setup().get();
        WebView web = go.findViewById(R.id.receipt_web);
        assertEquals("http://www.update-notice.example/pplight/yespp.html", shadowOf(web).getLastLoadedUrl());
        go.findViewById(R.id.updateGo).performClick();
        // The update button opens the store page through a market: intent for this package.
        assertEquals("market://details?id=com.melviro.yespp", TestUtil.nextStarted(go).getDataString());
        go.findViewById(R.id.sendorder).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.align_list);
        // Position 2 in the share list starts a chooser whose wrapped intent carries the sms_body
        // text.
        shadowOf(list).performItemClick(2);
        Intent sms = TestUtil.nextStarted(go).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("어플이 업데이트 되었음을 알려드립니다.\nhttps://play.google.com/store/apps/details?id=com.melviro.yespp",
                sms.getStringExtra("sms_body"));
    }

    @Test
    public void sameOrUnknownStoreVersionHidesUpdate() {
        AppNotice a = notice();
        // Equal versions, "1.0" and "1.0", keep the update button hidden.
        assertEquals("1.0", text(a, R.id.store_ver));
        assertEquals(View.GONE, a.findViewById(R.id.updatego_btn).getVisibility());
        // With no store version, the screen shows "알수없음" and also hides the button.
        StubServer.start().setStoreVersion(null);
        a = notice();
        assertEquals("알수없음", text(a, R.id.store_ver));
        assertEquals(View.GONE, a.findViewById(R.id.updatego_btn).getVisibility());
    }
}
