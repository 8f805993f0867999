/*
 * Tests where IntroActivity goes after its version check: the permission screen with req "intro"
 * on first run, LoginActivity once qqook_permission is "Y", and an update dialog first when the
 * store has a newer version. startServer keeps the seeded store version, so the tests that change
 * it can restore it in finally. startIntro takes the first activity started, then settle keeps the
 * looper running for about a second and checks that no second activity started.
 */
package com.melviro.yespp.src.ETCVIEW;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.melviro.yespp.TestUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    private StubServer server;
    private String seededVersion;

    /** The store answers through the server stand-in; its seeded version is the app's own (1.0). */
    @Before
    public void startServer() {
        server = StubServer.start();
        seededVersion = server.storeVersion();
    }

    private Intent startIntro() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Intent next = TestUtil.nextStarted(intro);
        settle();
        assertNull(shadowOf(intro).getNextStartedActivity()); // once
        return next;
    }

    /** Runs the main looper a while, long enough for any further version check to answer. */
    private static void settle() {
        // waitUntil is used as a timed loop here; it gives up only after about ten seconds (400
        // rounds of 25 ms), so a one-second wait fits.
        long until = System.currentTimeMillis() + 1000;
        TestUtil.waitUntil(() -> System.currentTimeMillis() > until);
    }

    @Test
    public void firstRunGoesToPermissionScreen() {
        Intent next = startIntro();
        assertEquals(PERMISSION_MELVIRO.class.getName(), next.getComponent().getClassName());
        assertEquals("intro", next.getStringExtra("req"));
    }

    @Test
    public void grantedPermissionGoesToLogin() {
        Context app = RuntimeEnvironment.getApplication();
        // Stored before the intro is built, so it is read on launch.
        app.getSharedPreferences("YESPP_Data", Context.MODE_PRIVATE).edit().putString("qqook_permission", "Y").commit();
        assertEquals(LoginActivity.class.getName(), startIntro().getComponent().getClassName());
    }

    @Test
    public void newerStoreVersionShowsUpdateDialog() {
        server.setStoreVersion("2.0");
        try {
            IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
            TestUtil.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            settle();
            // Even after settling, exactly one dialog was shown, so a later check did not show a
            // second one.
            assertEquals(1, ShadowDialog.getShownDialogs().size());
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("v2.0 업데이트 바로가기", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            // While the dialog is up, nothing has been started.
            assertNull(shadowOf(intro).getNextStartedActivity());
            // Declining the update continues to the permission screen, because no qqook_permission
            // is stored.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            assertEquals(PERMISSION_MELVIRO.class.getName(), TestUtil.nextStarted(intro).getComponent().getClassName());
            assertNull(shadowOf(intro).getNextStartedActivity());
        } finally {
            // Restores the seeded version even if an assertion fails, since later tests read it.
            server.setStoreVersion(seededVersion);
        }
    }

    /** The older intro copy: one version check a launch, versions compared part by part as numbers. */
    @Test
    public void olderIntroOffersNumericallyNewerVersionOnce() {
        Context app = RuntimeEnvironment.getApplication();
        // Installed "1.9" against store "1.10": compared as text, "1.10" sorts before "1.9", but
        // compared part by part as numbers, 10 > 9, so the store version is newer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
        server.setStoreVersion("1.10");
        try {
            // The IntroActivity in the src package, not the ETCVIEW one used above.
            com.melviro.yespp.src.IntroActivity intro = Robolectric.buildActivity(com.melviro.yespp.src.IntroActivity.class).setup().get();
            TestUtil.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            settle();
            assertEquals(1, ShadowDialog.getShownDialogs().size());
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("v1.10 업데이트 바로가기", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            // After the decline, this intro goes to LoginActivity and starts nothing more.
            assertEquals(LoginActivity.class.getName(), TestUtil.nextStarted(intro).getComponent().getClassName());
            assertNull(shadowOf(intro).getNextStartedActivity());
        } finally {
            server.setStoreVersion(seededVersion);
        }
    }
}
