/*
 * Tests CameraActivity2 on its gallery path with GoodAdd's extras. An 80×60 PNG is registered at a
 * content URI, the pick is answered with it, and the screen uploads it and returns its URL under
 * save_img/tmp in upimgname. A cancelled pick, or an upload for a login id the server does not
 * know, ends with RESULT_CANCELED, the latter also showing the server's message as a toast. pick
 * drives the screen and waits for it to finish.
 */
package com.melviro.yespp.src.surez.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.melviro.yespp.TestUtil;
import com.melviro.yespp.common.utils.Utils;
import com.melviro.yespp.src.Seller.SellerFixture;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CameraActivity2Test {

    private final Uri picked = Uri.parse("content://media/external/images/media/7");

    @Before
    public void galleryHoldsAPicture() {
        StubServer.start();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Real PNG bytes are registered so that opening the picked URI through the content
        // resolver yields a decodable image.
        Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
    }

    /** Opens the screen as GoodAdd does, but picking from the gallery, and answers the pick. */
    private CameraActivity2 pick(Intent answer) {
        // With these extras the screen starts ACTION_PICK, as asserted below, instead of a camera
        // capture.
        Intent start = new Intent().putExtra("photomethod", "2").putExtra("reqwhere", "GOODSADD")
                .putExtra("photoKind", "prodimg").putExtra("webkind", "0");
        CameraActivity2 camera = Robolectric.buildActivity(CameraActivity2.class, start).setup().get();
        ShadowActivity.IntentForResult gallery = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // A null answer is sent as RESULT_CANCELED with no data, and any other answer as RESULT_OK
        // with the picked URI.
        shadowOf(camera).receiveResult(gallery.intent, answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
        // The screen finishes only after handling the pick, so the result is read after this wait.
        TestUtil.waitUntil(camera::isFinishing);
        return camera;
    }

    @Test
    public void productPictureFromTheGalleryReturnsTheUploadedImagesUrl() throws Exception {
        // signUp stores a loginId that the server knows, so the upload is accepted.
        SellerFixture.signUp();
        CameraActivity2 camera = pick(new Intent().setData(picked));
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        String url = shadowOf(camera).getResultIntent().getStringExtra("upimgname");
        assertTrue(url, url.startsWith("http://www.payservice.example/save_img/tmp/"));
    }

    @Test
    public void cancelledPickAndRefusedUploadReturnCanceled() {
        // A cancelled pick needs no login, since no signUp runs before it.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pick(null)).getResultCode());
        // A loginId that no account has makes the server refuse the upload.
        Utils.setAppPreferences(RuntimeEnvironment.getApplication(), "YESPP_Data", "loginId", "nobody");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pick(new Intent().setData(picked))).getResultCode());
        assertEquals("존재하지 않는 회원입니다.", ShadowToast.getTextOfLatestToast());
    }
}
