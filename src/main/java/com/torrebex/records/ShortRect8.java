/*
 * Reads four little-endian shorts from 8 bytes at an offset, in left, top, right, bottom order.
 */
package com.torrebex.records;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ShortRect8 extends ThrowingStruct {
    public short left, top, right, bottom;

    public ShortRect8(byte[] data, int offset) {
        if ((data.length - offset) < 8) {
            fail();
        }
        ByteBuffer bb = ByteBuffer.wrap(data, offset, data.length - offset);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        left = bb.getShort();
        top = bb.getShort();
        right = bb.getShort();
        bottom = bb.getShort();
        // This check runs whatever the JVM's assertion settings are.
        if (bb.position() - offset != 8) {
            fail();
        }
    }
}
