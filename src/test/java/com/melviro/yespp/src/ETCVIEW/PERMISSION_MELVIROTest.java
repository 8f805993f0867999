/*
 * Tests the permission consent screen opened with req=intro. Its checkboxes choose which runtime
 * permissions are asked, agree_permission_btn sends the request, and the outcome decides whether
 * LoginActivity opens. Robolectric records a permission request as an activity started for a
 * result, carrying EXTRA_REQUEST_PERMISSIONS_NAMES. answer and receive reply by sending a result
 * intent with the names and grant codes back through receiveResult. When the request is accepted,
 * the permissions are granted on the application first. agree clicks the button and then advances
 * the main looper so that delayed work runs.
 */
package com.melviro.yespp.src.ETCVIEW;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.CheckBox;

import com.melviro.yespp.R;
import com.melviro.yespp.TestUtil;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PERMISSION_MELVIROTest {

    /**
     * Built as a field, so each test gets a freshly set-up screen; setup runs the create, start
     * and resume steps.
     */
    private final ActivityController<PERMISSION_MELVIRO> controller = Robolectric.buildActivity(
            PERMISSION_MELVIRO.class,
            new Intent(RuntimeEnvironment.getApplication(), PERMISSION_MELVIRO.class).putExtra("req", "intro")).setup();
    private final PERMISSION_MELVIRO screen = controller.get();

    /** Answers, through the Activity as the system does, every request the screen made. */
    private void answer(boolean grant) {
        ShadowActivity.IntentForResult request;
        // Loops because an answer may be followed by another request, and stops when none is left.
        while ((request = shadowOf(screen).getNextStartedActivityForResult()) != null) {
            String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            // Granting on the application first makes the permission state the screen reads match
            // the codes sent.
            if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
            int[] results = new int[names.length];
            Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            receive(request, names, results);
        }
    }

    private void receive(ShadowActivity.IntentForResult request, String[] names, int[] results) {
        Intent result = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Delivered through the Activity with RESULT_OK, so the screen's permission callback
        // receives the names and the results.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, result);
    }

    private void agree() {
        screen.findViewById(R.id.agree_permission_btn).performClick();
        // the button takes one click in a short while
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void grantingEveryPermissionGoesToLogin() {
        // The all checkbox ticks every permission, so one agree asks for all of them.
        screen.findViewById(R.id.all_permission_chk).performClick();
        agree();
        answer(true);
        // The move to LoginActivity is checked only after a pause and resume.
        controller.pause().resume();
        assertEquals(LoginActivity.class.getName(), TestUtil.nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void allGrantedAtStartGoesToLoginOnce() {
        // With all four permissions granted up front, the new screen opens LoginActivity during
        // setup with no click. The null check shows it started only that one screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        PERMISSION_MELVIRO granted = Robolectric.buildActivity(PERMISSION_MELVIRO.class,
                new Intent(RuntimeEnvironment.getApplication(), PERMISSION_MELVIRO.class).putExtra("req", "intro")).setup().get();
        assertEquals(LoginActivity.class.getName(), TestUtil.nextStarted(granted).getComponent().getClassName());
        assertNull(shadowOf(granted).getNextStartedActivity());
    }

    @Test
    public void storageAloneAcceptsLimitedUseAndRemembersConsent() {
        ((CheckBox) screen.findViewById(R.id.permission_writestorage)).setChecked(true);
        agree();
        answer(true);
        AlertDialog limited = ShadowAlertDialog.getLatestAlertDialog();
        limited.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), TestUtil.nextStarted(screen).getComponent().getClassName());
        assertEquals("Y", screen.getSharedPreferences("YESPP_Data", Context.MODE_PRIVATE).getString("qqook_permission", ""));
    }

    @Test
    public void tickedPermissionsAreAskedInOneRequest() {
        ((CheckBox) screen.findViewById(R.id.permission_contact)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.permission_writestorage)).setChecked(true);
        agree();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // Both ticked permissions go in a single request, contacts first and storage second.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE}, names);
        // contacts refused once, storage granted: the storage answer still leads on
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Result codes follow the order of the names: contacts denied, storage granted.
        receive(request, names, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), TestUtil.nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void deniedPermissionsKeepTheScreen() {
        // With nothing ticked, agree shows the required-storage alert and sends no request.
        agree();
        // storage is required: nothing is asked without it
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertEquals("저장공간 권한은 필수로 동의하셔야 합니다.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        screen.findViewById(R.id.all_permission_chk).performClick();
        agree();
        // When every permission is refused, the screen unticks the all box and storage, stays
        // open, and stores no consent flag.
        answer(false);
        assertFalse(((CheckBox) screen.findViewById(R.id.all_permission_chk)).isChecked());
        assertFalse(((CheckBox) screen.findViewById(R.id.permission_writestorage)).isChecked());
        assertFalse(screen.isFinishing());
        assertEquals("", screen.getSharedPreferences("YESPP_Data", Context.MODE_PRIVATE).getString("qqook_permission", ""));
    }
}
