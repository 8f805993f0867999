/*
 * Tests the card-swipe screen with MRReaderService. Setup replaces the microphone through
 * ShadowAudioRecord and stands in for the system: it binds a Robolectric-built service and grants
 * RECORD_AUDIO. It then brings SwipePay_1 up in stages and waits for the licence check's toast.
 * One test follows the refusal to the closing dialog. The other starts recording itself, plays
 * Track2Audio samples of a track-2 string into the microphone, and checks that SwipePay_2 shows
 * the card number and expiry.
 */
package com.melviro.yespp.src.PAY;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.melviro.yespp.R;
import com.melviro.yespp.TestUtil;
import com.prinotor.crpexport.MRReader;
import com.prinotor.crpexport.MRReaderService;
import com.prinotor.crpexport.Track2Audio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SwipePay_1Test {

    /** The microphone: silence at the pace of real audio, then a swipe once one is given. */
    private volatile short[] swipe;
    /**
     * Offset of the next sample of swipe to hand to the audio reader.
     */
    private int at;
    private ServiceController<MRReaderService> service;
    private ActivityController<SwipePay_1> screen;

    /**
     * SwipePay_1 with RECORD_AUDIO granted. The test plays the system's part: it creates the service
     * SwipePay_1 starts and hands its binder to the binding. The licence server refuses.
     */
    @Before
    public void startScreen() {
        StubServer.start();
        // Every AudioRecord the code creates reads from this source.
        ShadowAudioRecord.setSourceProvider(rec -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int off, int size, boolean blocking) {
                short[] s = swipe;
                if (s == null) {
                    Arrays.fill(data, off, off + size, (short) 0);
                    try {
                        // Sleeping size/44100 seconds paces silence like 44.1 kHz audio; for
                        // example, 4410 samples take 100 ms. This keeps the recording loop from
                        // spinning.
                        Thread.sleep(size * 1000L / 44100);
                    } catch (InterruptedException e) {
                        // An interrupted read returns no samples.
                        return 0;
                    }
                    return size;
                }
                // Hands out at most size samples per read. When the last sample goes out, swipe is
                // cleared so silence resumes.
                int n = Math.min(size, s.length - at);
                System.arraycopy(s, at, data, off, n);
                if ((at += n) == s.length) swipe = null;
                return n;
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MRReaderService.class);
        // The binder must be registered before the activity is created, because creating it starts
        // and binds the service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MRReaderService.class), service.get().onBind(null));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Only create() is run here, so the service start request can be checked before the rest
        // of the lifecycle.
        screen = Robolectric.buildActivity(SwipePay_1.class).create();
        assertEquals(MRReaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The service is created after its start request is checked and before the screen starts
        // and resumes.
        service.create();
        screen.start().postCreate(null).resume().visible();
        // The licence answer arrives asynchronously as a toast, and both tests begin after it.
        TestUtil.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @After
    public void stopReader() {
        service.destroy();
    }

    @Test
    public void licenceRefusalStopsTheReader() {
        assertEquals("사용이 정지된 인증키입니다. 개통 대리점에 확인해주세요.", ShadowToast.getTextOfLatestToast());
        // Advancing the main looper 21 seconds runs the timed steps after the refusal, which must
        // leave the reader stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertFalse(service.get().getMRReader().isRecording());
        AlertDialog finish = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(finish).getMessage().toString().startsWith("녹음기능을 사용 할 수 없어"));
        finish.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the finish that the dialog's button posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().isFinishing());
    }

    /** Behind the licence check: the reader's own recording loop hears a swipe. */
    @Test
    public void swipeShowsCardOnSwipePay_2() {
        MRReader reader = service.get().getMRReader();
        // Starts recording directly, getting past the refused licence.
        assertTrue(reader.startRec());
        // Idles in 200 ms steps until the latest dialog is no longer showing.
        TestUtil.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return !ShadowDialog.getLatestDialog().isShowing();
        });
        // a read without the '=' separator is passed over
        screen.get().onMRRead("4111111111111111".toCharArray(), (short) 16);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.get().isFinishing());
        // After the '=' the track carries 2512, which the result screen shows as 12/25. Setting
        // swipe hands the samples to the running audio read loop.
        swipe = Track2Audio.samples(Track2Audio.bits("4111111111111111=2512101123456789"), 40);
        Intent card = TestUtil.nextStarted(screen.get());
        // Starting SwipePay_2 also finishes the swipe screen.
        assertTrue(screen.get().isFinishing());

        SwipePay_2 result = Robolectric.buildActivity(SwipePay_2.class, card).setup().get();
        assertEquals("4111111111111111", ((TextView) result.findViewById(R.id.swipe_cardnum)).getText().toString());
        assertEquals("12/25", ((TextView) result.findViewById(R.id.swipe_expire)).getText().toString());
        // Trying again returns to the swipe screen.
        result.findViewById(R.id.tryCard).performClick();
        assertEquals(SwipePay_1.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }
}
