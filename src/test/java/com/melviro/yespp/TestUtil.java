package com.melviro.yespp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.melviro.yespp.common.Function.http.RequestMethod;
import com.melviro.yespp.common.Function.http.RestClient;

import java.util.function.BooleanSupplier;

/** Waiting for the app's background threads and tasks under Robolectric. */
public final class TestUtil {

    private TestUtil() {
    }

    /** Runs the main looper until cond holds (the app's threads and tasks post back to it). */
    public static void waitUntil(BooleanSupplier cond) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /** Setup: a form POSTed to the server stand-in; returns its answer. */
    public static String post(String path, String... kv) throws Exception {
        RestClient client = new RestClient("http://127.0.0.1" + path);
        for (int i = 0; i < kv.length; i += 2) {
            client.addParam(kv[i], kv[i + 1]);
        }
        client.execute(RequestMethod.POST, "utf-8");
        return client.getResponse();
    }

    /** Waits for the next Activity that activity starts. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
