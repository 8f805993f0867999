/*
 * Decodes a stream of audio samples into a character message carried by frequency-shift keying.
 * Each sample is smoothed, and a hysteresis detector tracks the latest positive and negative
 * peaks; when the signal swings across, the sample distance between the last two opposite peaks
 * becomes a half-period length. processFsk compares consecutive lengths, first to recognise a
 * fixed short/long preamble and then to turn one long or two short lengths into a 0 or 1 bit;
 * every five bits processCode checks odd parity and maps the low four bits to a character.
 * Messages framed by ';' and '?' go to the listener, and all detector, bit and message state lives
 * in fields that resetFsk clears together.
 */
package com.prinotor.crpexport;

import android.util.Log;

public class ReadHandler2 implements ReaderHandler {

    /**
     * Ratio bounds for comparing half-period lengths: a ratio within ll_l..ll_h means two lengths
     * are alike, and a ratio of at least hh_l means one is clearly longer.
     */
    private static final float hh_h = 2.45f, hh_l = 1.55f, ll_h = 1.45f, ll_l = 0.55f;
    private static final float max_avg_comp_percent = 45f, sh_val = 0.45f;
    /**
     * Longest half-period, in samples, that is passed on to the bit decoder.
     */
    private static final long max_offset_idx = 500;
    private OnReadListener mListener;
    /**
     * Peak indexes count samples since the last resetFsk, and an index of 0 also means "no peak
     * yet", so a peak on the very first sample never yields a measurement.
     */
    private long mFskIdx, mFskHiVal, mFskHiIdx, mFskLoVal, mFskLoIdx, mFskPreVal, mResPrevVal, mResBitValIdx;
    private float mResValAvg;
    private boolean mFskIsHi;
    private short mResStatus, mResCodeValIdx;
    private byte mResBitVals;
    /**
     * Decoded characters of the current message; it is reused by index and abandoned once more
     * than 40 characters pile up.
     */
    private char[] mResCodeVals = new char[1024];
    /**
     * Fraction of the previous opposite peak the signal must pass before a crossing counts, e.g.
     * with a low peak of -1000 the value must exceed 600.
     */
    private double C = 0.6;

    public ReadHandler2(OnReadListener listener) {
        mListener = listener;
    }

    @Override
    public boolean handle(short[] buffer, int len) {
        // Returns true only after an end marker '?' is decoded, and the remaining samples of this
        // buffer are then not read.
        return recBufferHandler(buffer, len);
    }

    @Override
    public void reset() {
        resetFsk();
    }

    private boolean recBufferHandler(short[] buffer, int len) {
        long value;
        int result;
        for (int i = 0; i < len; i++) {
            // The mean of the new sample and the previous smoothed value, so this works as a
            // simple recursive low-pass filter.
            value = (buffer[i] + mFskPreVal) / 2;
            // Optional gain that grows with amplitude: both signs divide to a positive fraction of
            // full scale, so a value near half scale with a factor of 2 is roughly doubled.
            if (MRReader.CALC_FSK_CHANGE_VAL > 1) value *= (1 + (((float) value / (value > 0 ? Short.MAX_VALUE : Short.MIN_VALUE)) * MRReader.CALC_FSK_CHANGE_VAL));

            result = -1;
            // Switching to high needs both the absolute floor MIN_FSK_CHANGE_VAL and the relative
            // threshold against the last low peak.
            if (!mFskIsHi && value >= MRReader.MIN_FSK_CHANGE_VAL) {//to hi
                double threshold = -(mFskLoVal * C);
                if (mFskLoVal < 0 && value > threshold) {
                    mFskIsHi = true;
                    // The length is the distance from the last high peak to the later low peak;
                    // the high peak is then cleared so the coming high half is measured fresh.
                    if (mFskHiIdx < mFskLoIdx && mFskHiIdx != 0 && mFskLoIdx != 0) {
                        result = (int) (mFskLoIdx - mFskHiIdx);
                        mFskHiIdx = mFskHiVal = 0;//this status will be finished - reset
                    }
                }
            } else if (mFskIsHi && value < -MRReader.MIN_FSK_CHANGE_VAL) {//to lo
                double threshold = -(mFskHiVal * C);
                if (mFskHiVal > 0 && value < threshold) {
                    mFskIsHi = false;
                    // Mirror of the high case: distance from the last low peak to the later high
                    // peak, after which the low peak is cleared.
                    if (mFskLoIdx < mFskHiIdx && mFskLoIdx != 0 && mFskHiIdx != 0) {
                        result = (int) (mFskHiIdx - mFskLoIdx);
                        mFskLoIdx = mFskLoVal = 0;//this status will be finished - reset
                    }
                }
            }

            // Lengths above max_offset_idx are dropped without touching the bit decoder state.
            if (result != -1 && result <= max_offset_idx) if (processFsk(result)) return true;

            //new lo/hi update value
            if (value > mFskHiVal) {
                // A new maximum is recorded whatever the current polarity; the else branch lowers
                // the low peak the same way.
                mFskHiVal = value;
                mFskHiIdx = mFskIdx;
            } else if (value < mFskLoVal) {
                mFskLoVal = value;
                mFskLoIdx = mFskIdx;
            }

            mFskPreVal = value;
            mFskIdx++;
        }
        return false;
    }

    private boolean processFsk(int result) {
        // The first length after a reset has nothing to compare with, so it is only stored.
        if (mResPrevVal == 0) {
            mResPrevVal = result;
            mResStatus = MRReader.resStatus_StartCheck;
        } else {
            float comp;
            switch (mResStatus) {
                // Falls through on purpose: entering the preamble check clears the average and bit
                // buffer, then tests the new length like the following states.
                case MRReader.resStatus_StartCheck:
                    mResValAvg = 0;
                    mResBitValIdx = 0;
                    mResBitVals = 0;
                case MRReader.resStatus_StartChecked2:
                case MRReader.resStatus_StartChecked5:
                case MRReader.resStatus_StartChecked1:
                    // Similar-length step: prev/result must lie within 0.55..1.45, e.g. 10 then 12
                    // gives 0.83 and moves to the next status value.
                    if ((comp = (float) mResPrevVal / result) <= ll_h && comp >= ll_l) {
                        mResStatus++;
                        if (mResValAvg == 0)
                            mResValAvg = result;
                        else
                            mResValAvg = (mResValAvg + result) / 2f;
                    } else
                        mResStatus = MRReader.resStatus_StartCheck; // reset
                    break;
                case MRReader.resStatus_StartChecked3:
                case MRReader.resStatus_StartChecked6:
                    // Long step: the new length must be at least 1.55 times the previous one; the
                    // average takes half of it, e.g. avg 10 and result 20 gives (10 + 10) / 2 =
                    // 10, so it keeps tracking the short length.
                    if ((comp = (float) result / mResPrevVal) >= hh_l) {
                        mResStatus++;
                        if (mResValAvg == 0)
                            mResValAvg = result;
                        else
                            mResValAvg = (mResValAvg + result / 2) / 2f;
                        // Completing the preamble pushes ';' (0xB has three set bits, so parity
                        // passes), which opens a new message.
                        if (mResStatus == MRReader.resStatus_StartChecked7_OK) processCode((byte) 0xB);//start bit
                    } else
                        mResStatus = MRReader.resStatus_StartCheck;// reset
                    break;
                case MRReader.resStatus_StartChecked4:
                    // Short step after a long one: the previous length must be at least 1.55 times
                    // the new one.
                    if ((comp = (float) mResPrevVal / result) >= hh_l)
                        mResStatus++;
                    else
                        mResStatus = MRReader.resStatus_StartCheck;// reset
                    break;
                case MRReader.resStatus_StartChecked7_OK:
                    // Bits are judged against the running short length: with avg 10, result 11
                    // (ratio 1.1) starts a 1 bit that needs a second short half, result 21 (ratio
                    // 2.1) is a 0 bit at once, and ratios between 1.45 and 1.55 restart the
                    // preamble search.
                    if ((comp = result / mResValAvg) <= ll_h) {
                        mResValAvg = (mResValAvg + result) / 2f;
                        mResStatus = MRReader.resStatus_Checked1Bit;
                    } else if (comp >= hh_l) {
                        mResValAvg = (mResValAvg + result / 2) / 2f;
                        mResStatus = MRReader.resStatus_Checked0Bit_OK;
                    } else
                        mResStatus = MRReader.resStatus_StartCheck;// reset
                    break;
                case MRReader.resStatus_Checked1Bit:
                    // The second short half completes a 1 bit; anything else keeps waiting for it.
                    if ((comp = result / mResValAvg) <= ll_h) {
                        mResValAvg = (mResValAvg + result) / 2f;
                        mResStatus = MRReader.resStatus_Checked1Bit_OK;
                    } else
                        mResStatus = MRReader.resStatus_Checked1Bit;//status separation
                    break;
                default:
                    mResStatus = MRReader.resStatus_StartCheck;// reset
            }

            if (MRReader.log) {
                String strDebug = "result: " + result + ", status: " + mResStatus + ", avg: " + mResValAvg;
                Log.i("[Handler2]", strDebug);
            }

            mResPrevVal = result;

            //store decoded bit: status 9 -> 1, status 10 -> 0
            if (mResStatus == MRReader.resStatus_Checked1Bit_OK) {
                // Bits are stored least significant first; a 0 bit only advances the index.
                mResBitVals |= (byte) (0x1 << mResBitValIdx++);
                mResStatus = MRReader.resStatus_StartChecked7_OK;//for next bit
            } else if (mResStatus == MRReader.resStatus_Checked0Bit_OK) {
                mResBitVals |= (byte) (0x0 << mResBitValIdx++);
                mResStatus = MRReader.resStatus_StartChecked7_OK;//for next bit
            } else return false;

            // Five bits form one code, with bit 4 serving as parity.
            if (mResBitValIdx >= 5) {
                // On bad parity resetFsk has already cleared all state, so zeroing here matters
                // only for accepted codes.
                if (processCode(mResBitVals)) return true;
                mResBitValIdx = 0;
                mResBitVals = 0;
            }
        }
        return false;
    }

    private boolean processCode(byte code) {
        char[] code_tab = {'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', ':', ';', '<', '=', '>', '?',};
        char code_char;

        //check parity
        byte cp = 0;
        // Counts the set bits among the low five; the count must be odd, e.g. 0x13 has three and
        // decodes to '3'.
        for (int i = 0; i < 5; i++) cp += (code >> i) & 0x1;
        if (cp % 2 != 1) {
            resetFsk();
            return false;
        }

        // Only the low four bits select the character, so the index stays within 0..15.
        code_char = code_tab[(byte) (code & 0xF)];
        if (MRReader.log) {
            String strDebug = String.format("DECODE['%c']", code_char);
            Log.i("[Handler2]", strDebug);
        }
        // ';' restarts collection and is not stored, so a repeated start discards any partial
        // message.
        if (code_char == 0x3B) {
            // enter message start
            mResCodeValIdx = 0;
        } else if (code_char == 0x3F) {
            // enter message end
            if (mResCodeValIdx >= 15) {
                // Reached only with at least 15 stored characters: the array is zero-terminated
                // and a copy is handed over with the count, so later decoding cannot change what
                // the listener holds.
                mResCodeVals[mResCodeValIdx] = 0;
                Log.i("[Handler2]", "process ok");
                mListener.onMRRead(mResCodeVals.clone(), mResCodeValIdx);
            } else {
                mResCodeValIdx = 0;
            }
            // The whole decoder restarts after any end marker, and true makes handle stop reading
            // the buffer.
            resetFsk();
            return true;
        } else {
            mResCodeVals[mResCodeValIdx++] = code_char;
        }
        // Messages longer than 40 characters are abandoned by a full reset.
        if (mResCodeValIdx > 40) {
            resetFsk();
        }
        return false;
    }

    /**
     * Returns every detector, bit and message field to its starting value; called on reset, bad
     * parity, an end marker and an overlong message.
     */
    protected void resetFsk() {
        mFskIdx = 0;
        mFskHiVal = 0;
        mFskHiIdx = 0;
        mFskLoVal = 0;
        mFskLoIdx = 0;
        mFskPreVal = 0;
        mFskIsHi = false;
        mResStatus = MRReader.resStatus_StartCheck;
        mResPrevVal = 0;
        mResValAvg = 0;
        mResBitValIdx = 0;
        mResBitVals = 0;
        mResCodeValIdx = 0;
    }
}
