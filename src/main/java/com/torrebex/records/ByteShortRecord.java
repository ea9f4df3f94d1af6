/*
 * Serialises a byte and a little-endian short into a 3-byte array whose length matches size().
 */
package com.torrebex.records;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ByteShortRecord extends BinaryStruct {
    public byte kind;
    public short value;

    @Override
    public final int size() {
        return 3;
    }

    @Override
    public final byte[] toBytes() {
        byte[] bytes = new byte[3];
        ByteBuffer bb = ByteBuffer.wrap(bytes, 0, 3);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.put(kind);
        // The short goes to bytes 1 and 2, low byte first; e.g. value 0x0102 yields 02 01.
        bb.putShort(value);
        return bytes;
    }
}
