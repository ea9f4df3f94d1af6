/*
 * Packs mixed-width fields into a fixed 51-byte little-endian array, in the exact order they are
 * put and with no padding between them.
 */
package com.torrebex.records;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class LargeRecord51 extends BinaryStruct {
    public byte type;
    public byte flags;
    public byte mode;
    public short width;
    public byte depth;
    public short height;
    public int stride;
    public int offsetA;
    public int offsetB;
    public long timestamp;
    public int size;
    public int capacity;
    public int limit;
    public int base;
    public int extra;
    public byte kind;
    public short code;

    @Override
    public final int size() {
        return 51;
    }

    @Override
    public final byte[] toBytes() throws Exception {
        // 51 = three bytes, a short, a byte and a short (8) + three ints (12) + a long (8) + five
        // ints (20) + a byte and a short (3).
        byte[] bytes = new byte[51];
        ByteBuffer bb = ByteBuffer.wrap(bytes, 0, 51);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.put(type);
        bb.put(flags);
        bb.put(mode);
        bb.putShort(width);
        bb.put(depth);
        bb.putShort(height);
        bb.putInt(stride);
        bb.putInt(offsetA);
        bb.putInt(offsetB);
        // timestamp occupies bytes 20 to 27, so size begins at byte 28.
        bb.putLong(timestamp);
        bb.putInt(size);
        bb.putInt(capacity);
        bb.putInt(limit);
        bb.putInt(base);
        bb.putInt(extra);
        bb.put(kind);
        bb.putShort(code);

        final int end = bb.position();
        if (end != 51) {
            fail();
        }
        return bytes;
    }
}
