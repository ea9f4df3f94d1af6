/*
 * Holds two ints that can be decoded from, or encoded to, an 8-byte little-endian layout. The
 * no-argument constructor leaves both at zero, ready to be filled for writing.
 */
package com.torrebex.records;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class IntPairRecord extends BinaryStruct {
    public int first;
    public int second;

    public IntPairRecord() {

    }

    public IntPairRecord(byte[] data, int off) throws Exception {
        // Needs 8 bytes from off: first comes from off to off+3 and second from off+4 to off+7.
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
        // Example: first = 1 writes 01 00 00 00 into bytes 0 to 3.
        bb.putInt(first);
        bb.putInt(second);
        final int end = bb.position();
        if (end != 8) {
            fail();
        }
        return bytes;
    }
}
