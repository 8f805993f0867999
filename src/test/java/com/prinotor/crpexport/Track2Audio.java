package com.prinotor.crpexport;

/**
 * A track-2 swipe as the audio-jack reader hears it: ISO 7811 5-bit characters (4 data bits LSB
 * first, odd parity), ';' data '?' LRC, F2F coded (a flux change at each bit cell, one more in
 * the middle of a 1), each change a short pulse of the opposite sign to the last.
 */
public final class Track2Audio {

    private Track2Audio() {
    }

    /** The bits of ";" + data + "?" + LRC between 20 leading and 20 trailing zeros. */
    public static boolean[] bits(String data) {
        String chars = ";" + data + "?";
        boolean[] bits = new boolean[40 + 5 * (chars.length() + 1)];
        int at = 20, lrc = 0;
        for (int i = 0; i <= chars.length(); i++) {
            int v = i < chars.length() ? chars.charAt(i) - '0' : lrc;
            lrc ^= v;
            for (int b = 0; b < 4; b++) bits[at++] = (v >> b & 1) == 1;
            bits[at++] = Integer.bitCount(v) % 2 == 0;
        }
        return bits;
    }

    /** 16-bit samples at 44100 Hz: bit cells of {@code cell} samples, pulses of amplitude 10000. */
    public static short[] samples(boolean[] bits, int cell) {
        return samples(bits, cell, Math.max(2, cell / 10));
    }

    /** As above, each pulse {@code w} samples wide on either side of its top; overlaps add up. */
    public static short[] samples(boolean[] bits, int cell, int w) {
        short[] out = new short[(bits.length + 4) * cell];
        int pos = 2 * cell, sign = 1;
        for (boolean bit : bits) {
            for (int t : bit ? new int[] {pos, pos + cell / 2} : new int[] {pos}) {
                for (int k = -w; k <= w; k++) out[t + k] += (short) (sign * 10000 * (w + 1 - Math.abs(k)) / (w + 1));
                sign = -sign;
            }
            pos += cell;
        }
        return out;
    }
}
