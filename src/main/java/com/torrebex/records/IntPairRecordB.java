/*
 * Pairs two ints with an 8-byte little-endian encoding in both directions; a record made with the
 * empty constructor starts with both values at zero.
 */
package com.torrebex.records;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class IntPairRecordB extends BinaryStruct {
    public int first;
    public int second;

    public IntPairRecordB() {
    }

    public IntPairRecordB(byte[] data, int off) throws Exception {
        // Checked before wrapping, so a short array goes to fail() before any read starts.
        if ((data.length - off) < 8) {
            fail();
        }
        ByteBuffer bb = ByteBuffer.wrap(data, off, data.length - off);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        first = bb.getInt();
        second = bb.getInt();
        assert (bb.position() - off == 8);
    }

    @Override
    public final int size() {
        return 8;
    }

    @Override
    public final byte[] toBytes() throws Exception {
        byte[] bytes = new byte[8];
        ByteBuffer bb = ByteBuffer.wrap(bytes, 0, 8);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(first);
        bb.putInt(second);
        // Position starts at 0 in a fresh wrap, so it equals the byte count written: 8 after two
        // putInt calls.
        final int end = bb.position();
        if (end != 8) {
            fail();
        }
        return bytes;
    }
}
