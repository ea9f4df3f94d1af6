/*
 * Encodes a single package-private int as 4 little-endian bytes. It has no decoding constructor,
 * so value can only be set from within the package.
 */
package com.torrebex.records;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class IntValueWriter extends BinaryStruct {
    int value;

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
        final int end = bb.position();
        if (end != 4) {
            fail();
        }
        return bytes;
    }
}
