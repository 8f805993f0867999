package com.melviro.yespp;

import android.app.Activity;
import android.content.Intent;

import com.melviro.yespp.common.utils.Utils;
import com.melviro.yespp.src.ETCVIEW.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The app's host: starts the server stand-in, launches the intro under Robolectric and reports
 * the screen it reached (README: "Start the app"). Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws ClassNotFoundException {
        StubServer.start();
        // -Dqqook_permission=Y: as after the permission screen was once agreed to
        Utils.setAppPreferences(RuntimeEnvironment.getApplication(), "YESPP_Data", "qqook_permission",
                System.getProperty("qqook_permission", ""));
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Intent next = TestUtil.nextStarted(intro);
        Activity reached = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("Started " + intro.getLocalClassName() + ", reached " + reached.getLocalClassName());
    }
}
