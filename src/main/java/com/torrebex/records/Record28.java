/*
 * Serialises bytes, ints and shorts into a 28-byte little-endian array with no padding, matching
 * size().
 */
package com.torrebex.records;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Record28 extends BinaryStruct {
    public byte kind;
    public byte mode;
    public byte flags;
    public byte layer;
    public int id;
    public short x;
    public short y;
    public int size;
    public short w;
    public short h;
    public int offsetA;
    public int offsetB;

    @Override
    public final int size() {
        return 28;
    }

    @Override
    public final byte[] toBytes() {
        byte[] bytes = new byte[28];
        ByteBuffer bb = ByteBuffer.wrap(bytes, 0, 28);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.put(kind);
        bb.put(mode);
        bb.put(flags);
        bb.put(layer);
        // id sits at bytes 4 to 7, right after the four single-byte fields.
        bb.putInt(id);
        bb.putShort(x);
        bb.putShort(y);
        bb.putInt(size);
        bb.putShort(w);
        bb.putShort(h);
        bb.putInt(offsetA);
        bb.putInt(offsetB);
        // Checked only with assertions enabled; writing past 28 bytes would already make a put
        // throw BufferOverflowException.
        assert (bb.position() == 28);
        return bytes;
    }
}
