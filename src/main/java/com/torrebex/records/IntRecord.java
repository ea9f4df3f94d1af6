/*
 * Converts a single int to and from 4 little-endian bytes. The constructor reads at a
 * caller-chosen offset, and toBytes writes into a new 4-byte array.
 */
package com.torrebex.records;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class IntRecord extends BinaryStruct {
    public int value;

    public IntRecord() {

    }

    public IntRecord(byte[] data, int off) throws Exception {
        if ((data.length - off) < 4) {
            fail();
        }
        ByteBuffer bb = ByteBuffer.wrap(data, off, data.length - off);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        value = bb.getInt();
        // Enforced only with assertions enabled; the earlier length check is the runtime guard.
        assert (bb.position() - off == 4);
    }

    @Override
    public final int size() {
        return 4;
    }

    @Override
    public final byte[] toBytes() throws Exception {
        byte[] bytes = new byte[4];
        ByteBuffer bb = ByteBuffer.wrap(bytes, 0, 4);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        // Example: value 258 (0x00000102) becomes 02 01 00 00.
        bb.putInt(value);
        final int end = bb.position();
        if (end != 4) {
            fail();
        }
        return bytes;
    }
}
