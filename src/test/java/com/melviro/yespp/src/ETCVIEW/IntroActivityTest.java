package com.melviro.yespp.src.ETCVIEW;

import static org.junit.Assert.assertEquals;
import android.content.Context;
import android.content.Intent;

import com.melviro.yespp.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    private Intent startIntro() {
        return TestUtil.nextStarted(Robolectric.buildActivity(IntroActivity.class).setup().get());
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
        app.getSharedPreferences("YESPP_Data", 0).edit().putString("qqook_permission", "Y").commit();
        assertEquals(LoginActivity.class.getName(), startIntro().getComponent().getClassName());
    }
}
