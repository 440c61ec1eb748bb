/*
 * Holds a 128-bit identifier as two longs and converts it to and from 8-4-4-4-12 hex text and a
 * 16-byte big-endian array. The no-argument form is all zero and reports itself undefined;
 * getNewRandom fills both halves from a secure random source.
 */
package net.alromex.util;

import java.io.Serializable;
import java.util.Random;

public class GuidOld implements Serializable {

    private final long high;

    private final long low;

    private GuidOld(long high,long low) {
        this.high = high;
        this.low = low;
    }

    public GuidOld() {
        this.high = 0;
        this.low = 0;
    }

    public static GuidOld getNewRandom() {
        Random r = StaticUtils.getSecureRandom();
        long high = r.nextLong();
        long low = r.nextLong();
        // Forces the version nibble to 4 and the top two bits of low to binary 10, the layout of a
        // random UUID.
        high &= ~0xF000L;
        high |= 0x4000L;
        low &= 0x3FFFFFFFFFFFFFFFL;
        low |= 0x8000000000000000L;
        return new GuidOld(high, low);
    }

    public boolean isDefined() {
        return high!=0 || low!=0;
    }

    /**
     * Hex digits in either case are shifted in one at a time, and every other character is
     * ignored. After 16 digits the value moves to high and later digits fill low. With fewer than
     * 16 digits, high stays 0.
     */
    public static GuidOld parse(String s) {
        long low = 0, high = 0;
        for (int i = 0, j = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                low = (low << 4) | (c - '0');
            } else if (c >= 'a' && c <= 'f') {
                low = (low << 4) | (c - 'a' + 10);
            } else if (c == '-' || c < 'A' || c > 'F') {
                continue;
            } else {
                low = (low << 4) | (c - 'A' + 10);
            }
            if (j++ == 15) {
                high = low;
                low = 0;
            }
        }
        return new GuidOld(high, low);
    }

    private void appendHex(StringBuilder buff,long x,int bytes,String txt) {
        // Emits bytes*2 lowercase hex digits from the low bytes*8 bits of x, two nibbles per step,
        // most significant first; e.g. bytes 2 with x = 0x1A2B gives 1a2b.
        for (int i = bytes * 8 - 4; i >= 0; i -= 8) {
            buff.append(Integer.toHexString((int) (x >> i) & 0xF)).append(Integer.toHexString((int) (x >> (i - 4)) & 0xF));
        }
        buff.append(txt);
    }

    @Override
    public String toString() {
        StringBuilder buff = new StringBuilder(36);
        // The groups take bits 63-32, 31-16 and 15-0 of high, then 63-48 and 47-0 of low, 36
        // characters in all.
        appendHex(buff, high >> 32, 4, "-");
        appendHex(buff, high >> 16, 2, "-");
        appendHex(buff, high, 2, "-");
        appendHex(buff, low >> 48, 2, "-");
        appendHex(buff, low, 6, "");
        return buff.toString();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof GuidOld)) {
            return false;
        }
        GuidOld v = (GuidOld) other;
        if (high != v.high) {
            return false;
        }
        return low == v.low;
    }

    @Override
    public int hashCode() {
        return (int) ((high >>> 32) ^ high ^ (low >>> 32) ^ low);
    }

    public byte[] getBytes() {
        byte[] buff = new byte[16];
        for (int i = 0; i < 8; i++) {
            buff[i] = (byte) ((high >> (8 * (7 - i))) & 0xFF);
            buff[8 + i] = (byte) ((low >> (8 * (7 - i))) & 0xFF);
        }
        return buff;
    }
}
