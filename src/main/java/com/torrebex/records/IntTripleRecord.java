/*
 * Decodes three little-endian ints from 12 bytes at an offset and can encode them back. There is
 * no empty constructor, so every instance starts from parsed bytes.
 */
package com.torrebex.records;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class IntTripleRecord extends BinaryStruct {
    public int first;
    public int second;
    public int third;

    public IntTripleRecord(byte[] data, int off) throws Exception {
        // Example: with a 20-byte array, off may be at most 8 to pass this check.
        if ((data.length - off) < 12) {
            fail();
        }
        ByteBuffer bb = ByteBuffer.wrap(data, off, data.length - off);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        first = bb.getInt();
        second = bb.getInt();
        third = bb.getInt();

        assert (bb.position() - off == 12);
    }

    @Override
    public final int size() {
        return 12;
    }

    @Override
    public final byte[] toBytes() throws Exception {
        byte[] bytes = new byte[12];
        ByteBuffer bb = ByteBuffer.wrap(bytes, 0, 12);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(first);
        bb.putInt(second);
        bb.putInt(third);
        // The fresh buffer begins at position 0, so 12 here means all three ints were written.
        final int end = bb.position();
        if (end != 12) {
            fail();
        }
        return bytes;
    }
}
