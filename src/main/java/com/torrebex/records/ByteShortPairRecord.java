/*
 * Serialises one byte followed by two little-endian shorts into a fixed 5-byte array.
 */
package com.torrebex.records;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ByteShortPairRecord extends BinaryStruct {
    public byte kind;
    public short width;
    public short height;

    @Override
    public final int size() {
        return 5;
    }

    @Override
    public final byte[] toBytes() throws Exception {
        byte[] bytes = new byte[5];
        ByteBuffer bb = ByteBuffer.wrap(bytes, 0, 5);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.put(kind);
        bb.putShort(width);
        bb.putShort(height);
        // 1 + 2 + 2 = 5, so the writes must end exactly where size() says the record ends.
        final int end = bb.position();
        if (end != 5) {
            fail();
        }
        return bytes;
    }
}
