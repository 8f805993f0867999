package com.melviro.yespp.src.ETCVIEW;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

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

    private Intent startIntro() throws InterruptedException {
        ActivityController<IntroActivity> c = Robolectric.buildActivity(IntroActivity.class).setup();
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(c.get()).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(50);
        }
        throw new AssertionError("intro went nowhere");
    }

    @Test
    public void firstRunGoesToPermissionScreen() throws Exception {
        Intent next = startIntro();
        assertEquals(PERMISSION_MELVIRO.class.getName(), next.getComponent().getClassName());
        assertEquals("intro", next.getStringExtra("req"));
    }

    @Test
    public void grantedPermissionGoesToLogin() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("YESPP_Data", 0).edit().putString("qqook_permission", "Y").commit();
        assertEquals(LoginActivity.class.getName(), startIntro().getComponent().getClassName());
    }

    @Test
    public void newerStoreVersionShowsUpdateDialog() throws Exception {
        server.setStoreVersion("2.0");
        try {
            ActivityController<IntroActivity> c = Robolectric.buildActivity(IntroActivity.class).setup();
            AlertDialog dialog = null;
            for (int i = 0; i < 200 && dialog == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
                Thread.sleep(50);
            }
            assertEquals("v2.0 업데이트 바로가기", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            assertNull(shadowOf(c.get()).getNextStartedActivity());
        } finally {
            server.setStoreVersion(seededVersion);
        }
    }
}
