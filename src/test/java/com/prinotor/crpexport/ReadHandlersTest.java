/*
 * Feeds synthetic track-2 swipe audio from Track2Audio through MRReader's four read handlers and
 * compares what each handler's listener receives. A forward swipe must decode to TRACK in every
 * handler, while reversed samples, a flipped data bit or a shorter track must give no read at all.
 * The second test widens the pulses and raises the static MRReader.CALC_FSK_CHANGE_VAL, checking
 * only the fourth handler. The third replaces AudioRecord's native calls under Robolectric so that
 * only the first recorder ever initializes, then checks that every recorder MRReader created is
 * released once it stops.
 */
package com.prinotor.crpexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;
import android.os.Parcel;

import com.melviro.yespp.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The decoding rules each handler that MRReader registers rests on, and MRReader's recorders. */
@RunWith(RobolectricTestRunner.class)
public class ReadHandlersTest {

    /**
     * 33 characters; Track2Audio encodes the '=' as '=' - '0', which is 13.
     */
    private static final String TRACK = "4111111111111111=2512101123456789";

    /** What each of MRReader's four handlers reads from the samples. */
    private static List<List<String>> read(short[] samples) {
        List<List<String>> all = new ArrayList<>();
        // Results come back in handler order (ReadHandler1, ReadHandler2, ReadHandler4,
        // ReadHandler6), so get(3) in a later test is ReadHandler6.
        for (int k = 0; k < 4; k++) {
            List<String> reads = new ArrayList<>();
            // Each handler gets its own listener and list, so one handler's reads never show up in
            // another's result.
            OnReadListener listener = new OnReadListener() {
                public void onMRRead(char[] result, short len) {
                    // Only the first len characters of the returned buffer count as the read.
                    reads.add(String.valueOf(result, 0, len));
                }

                public void onMRStatusChanged(int oldStatus, int newStatus) {
                }

                public void onMRStop() {
                }
            };
            ReaderHandler h = k == 0 ? new ReadHandler1(listener) : k == 1 ? new ReadHandler2(listener)
                    : k == 2 ? new ReadHandler4(listener) : new ReadHandler6(listener, 0.7f, 1.05f, 0.9f, 1.1f, 1);
            // The whole swipe goes to the handler in a single call.
            h.handle(samples, samples.length);
            all.add(reads);
        }
        return all;
    }

    @Test
    public void forwardSwipeReadsTrackButParityErrorReversedSwipeAndShortReadGiveNothing() {
        // Every handler read nothing.
        List<List<String>> none = List.of(List.of(), List.of(), List.of(), List.of());
        boolean[] bits = Track2Audio.bits(TRACK);
        // A cell is 40 samples, and the default pulse half-width is max(2, 40 / 10) = 4 samples.
        short[] forward = Track2Audio.samples(bits, 40), reversed = new short[forward.length];
        assertEquals(List.of(List.of(TRACK), List.of(TRACK), List.of(TRACK), List.of(TRACK)), read(forward));

        // The same pulses played back in time order reversed, as a swipe in the opposite direction
        // would sound.
        for (int i = 0; i < forward.length; i++) reversed[i] = forward[forward.length - 1 - i];
        assertEquals(none, read(reversed));

        // The 20 leading zeros are followed by 5 bits per character, and character 0 is ';'. So 20
        // + 5 * 3 = 35 is bit 0 of character 3, which is the third digit.
        bits[20 + 5 * 3] ^= true; // a data bit of the third digit: even parity
        assertEquals(none, read(Track2Audio.samples(bits, 40)));

        // A shorter track is expected to give no read from any of the four handlers.
        assertEquals(none, read(Track2Audio.samples(Track2Audio.bits("41111111=2512"), 40))); // 13 characters
    }

    /** Amplification above 1 on wide pulses: the last handler still finds each peak. */
    @Test
    public void amplifiedSwipeOfWidePulsesReadsTrack() {
        // Because this field is static and shared, the finally block puts it back to 1 even when
        // the assertion fails.
        MRReader.CALC_FSK_CHANGE_VAL = 2;
        try {
            // With w = 16, each pulse spans 33 samples. The two pulses of a 1 are only 20 samples
            // apart, so they overlap and their amplitudes add up.
            assertEquals(List.of(TRACK), read(Track2Audio.samples(Track2Audio.bits(TRACK), 40, 16)).get(3));
        } finally {
            MRReader.CALC_FSK_CHANGE_VAL = 1;
        }
    }

    /** A microphone whose first recorder works; every later one fails to initialize. */
    @Implements(AudioRecord.class)
    public static class MicGoneAudioRecord {
        /**
         * These counters are static, so they are shared by every shadowed recorder and persist
         * across calls.
         */
        static final AtomicInteger made = new AtomicInteger(), released = new AtomicInteger();

        @Implementation
        protected static int native_get_min_buff_size(int sampleRateInHz, int channelCount, int audioFormat) {
            // This reports two bytes for each sample in a quarter second; for example, 44100 Hz
            // gives 2 * 11025 = 22050.
            return 2 * (sampleRateInHz / 4);
        }

        @Implementation
        protected int native_setup(Object weakThis, Object attributes, int[] sampleRate, int channelMask,
                int channelIndexMask, int audioFormat, int buffSizeInBytes, int[] sessionId, Parcel attributionSource,
                long nativeRecordInJavaObj, int maxSharedAudioHistoryMs, int halInputFlags) {
            // getAndIncrement returns the count from before the call, so only the very first setup
            // succeeds. Every setup, including the failed ones, is counted in made.
            return made.getAndIncrement() == 0 ? AudioRecord.SUCCESS : AudioRecord.ERROR;
        }

        @Implementation
        protected void native_release() {
            released.incrementAndGet();
        }
    }

    @Test
    @Config(shadows = MicGoneAudioRecord.class)
    public void restartWithoutMicReleasesEveryRecorder() {
        MRReader reader = new MRReader(RuntimeEnvironment.getApplication());
        // True here means the first recorder initialized.
        assertTrue(reader.startRec());
        // made can only reach 5 if MRReader kept creating new recorders after the later setups
        // failed.
        TestUtil.waitUntil(() -> MicGoneAudioRecord.made.get() >= 5); // reads give nothing: restarts
        reader.stop();
        // After stop, the release count has to catch up with every recorder made, including the
        // ones whose setup failed.
        TestUtil.waitUntil(() -> MicGoneAudioRecord.released.get() == MicGoneAudioRecord.made.get());
    }
}
