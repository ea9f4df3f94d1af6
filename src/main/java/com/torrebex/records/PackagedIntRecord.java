/*
 * Reads one little-endian int from an offset into a package-private field and writes it back as a
 * 4-byte array. A decoded record therefore round-trips its four bytes.
 */
package com.torrebex.records;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PackagedIntRecord extends BinaryStruct {
    int value;

    public PackagedIntRecord(byte[] data, int off) throws Exception {
        // Needs at least 4 bytes at off; e.g. a 6-byte array accepts off up to 2.
        if ((data.length - off) < 4) {
            fail();
        }
        ByteBuffer bb = ByteBuffer.wrap(data, off, data.length - off);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        value = bb.getInt();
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
        bb.putInt(value);
        // This equals 4 when the single putInt has filled the array.
        final int end = bb.position();
        if (end != 4) {
            fail();
        }
        return bytes;
    }
}
