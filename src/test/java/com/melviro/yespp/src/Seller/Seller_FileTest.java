/*
 * Tests Seller_File, which is reached from Seller_Info's sellerfile_go. A photo taken through
 * CameraActivity2 is uploaded, shown in mImage1 and stored as the seller's file URL on confirm,
 * and a confirm with no new photo reports no change. Before each test an NB seller is signed up
 * and registered, and the screen is opened while SellerFixture.stall holds the server.
 * licen_tabel2 is therefore still visible, and after release the test waits for it to go.
 */
package com.melviro.yespp.src.Seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.melviro.yespp.MainActivity;
import com.melviro.yespp.R;
import com.melviro.yespp.TestUtil;
import com.melviro.yespp.src.surez.main.CameraActivity2;

import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class Seller_FileTest {

    private String id;
    private MainActivity main;

    @Before
    public void openFromSellerInfo() throws Exception {
        id = SellerFixture.signUp();
        SellerFixture.registerSeller(id, "NB");
        main = SellerFixture.main("main");
        SellerFixture.menu(main, 1);
        CountDownLatch release = SellerFixture.stall();
        main.findViewById(R.id.sellerfile_go).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SellerFixture.shown(main) instanceof Seller_File);
        assertEquals(View.VISIBLE, main.findViewById(R.id.licen_tabel2).getVisibility()); // loading off the main thread
        release.countDown();
        TestUtil.waitUntil(() -> main.findViewById(R.id.licen_tabel2).getVisibility() == View.GONE);
    }

    /**
     * The assertNull holds only for the first call in a test, since after it the earlier alert
     * stays the latest one.
     */
    private String confirm() {
        main.findViewById(R.id.btnSalerComp).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // the request runs off the main thread
        TestUtil.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Casts without checking, so callers first wait until the drawable is a BitmapDrawable.
     */
    private Bitmap shownImage(int view) {
        return ((BitmapDrawable) ((ImageView) main.findViewById(view)).getDrawable()).getBitmap();
    }

    /**
     * The width tells the photo apart from whatever mImage1 held before, because 64 is the width
     * of the bitmap the camera returns.
     */
    private void waitForImage1Width(int width) {
        TestUtil.waitUntil(() -> ((ImageView) main.findViewById(R.id.mImage1)).getDrawable() instanceof BitmapDrawable
                && shownImage(R.id.mImage1).getWidth() == width);
    }

    @Test
    public void takenPhotoIsUploadedShownAndMovedOnConfirm() {
        main.findViewById(R.id.mImage1).performClick();
        ShadowActivity.IntentForResult photo = shadowOf(main).getNextStartedActivityForResult();
        // Request code 2000 carries the photo back to Seller_File.
        assertEquals(2000, photo.requestCode);

        CameraActivity2 camera = Robolectric.buildActivity(CameraActivity2.class, photo.intent).setup().get();
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // A 64×48 bitmap in the data extra is how an image capture without an output URI answers,
        // and CameraActivity2 then ends with RESULT_OK and photoKind pn.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        TestUtil.waitUntil(camera::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertEquals("pn", shadowOf(camera).getResultIntent().getStringExtra("photoKind"));

        shadowOf(main).receiveResult(photo.intent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        waitForImage1Width(64);
        assertEquals("등록되었습니다.", confirm());
        // The file is stored under the seller's own id in save_img/pn.
        assertEquals("http://www.payservice.example/save_img/pn/" + id + ".jpg", SellerFixture.server.seller(id).get("US_FILEURL2"));

        SellerFixture.menu(main, 1);
        main.findViewById(R.id.sellerfile_go).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitForImage1Width(64); // now from the server's /save_img/pn/
    }

    @Test
    public void confirmWithoutANewPhotoSaysNothingChanged() {
        // Only the start is compared, since the message may go on after that sentence.
        assertTrue(confirm().startsWith("변경된 사항이 없습니다."));
    }
}
