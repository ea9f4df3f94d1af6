/*
 * Serialises twelve mixed-width fields into a fixed 27-byte little-endian array. size() and the
 * array length must both stay at 27 for the position check to pass.
 */
package com.torrebex.records;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class Record272 extends BinaryStruct {
    public byte type;
    public byte mode;
    public byte flag;
    public short width;
    public short height;
    public int size;
    public short x;
    public short y;
    public int count;
    public short tag;
    public int offset;
    public short index;

    @Override
    public final int size() {
        return 27;
    }

    @Override
    public final byte[] toBytes() throws Exception {
        // 27 = three bytes and two shorts (7) + int (4) + two shorts (4) + int (4) + short (2) +
        // int (4) + short (2), with no alignment padding.
        byte[] bytes = new byte[27];
        ByteBuffer bb = ByteBuffer.wrap(bytes, 0, 27);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.put(type);
        bb.put(mode);
        bb.put(flag);
        bb.putShort(width);
        bb.putShort(height);
        bb.putInt(size);
        bb.putShort(x);
        bb.putShort(y);
        bb.putInt(count);
        bb.putShort(tag);
        bb.putInt(offset);
        bb.putShort(index);
        final int end = bb.position();
        if (end != 27) {
            fail();
        }
        return bytes;
    }
}
