/*
 * Decodes a 27-byte little-endian record starting at byte 32 of the array, including a
 * three-element short array read in index order. recordSize() gives the same 27 without needing an
 * instance.
 */
package com.torrebex.records;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ShortArrayRecord extends ThrowingStruct {
    public byte kind;
    public byte mode;
    public byte flag;
    public short width;
    public short height;
    public short depth;
    public short x;
    public short y;
    public short z;
    public int size;
    public short[] values = new short[3];
    public short last;

    public ShortArrayRecord(byte[] data) {
        // 27 = three bytes (3) + six shorts (12) + an int (4) + three shorts in values (6) + last
        // (2).
        if ((data.length - 32) < 27) {
            fail();
        }
        ByteBuffer bb = ByteBuffer.wrap(data, 32, data.length - 32);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        this.kind = bb.get();
        this.mode = bb.get();
        this.flag = bb.get();
        this.width = bb.getShort();
        this.height = bb.getShort();
        this.depth = bb.getShort();

        this.x = bb.getShort();
        this.y = bb.getShort();
        this.z = bb.getShort();

        this.size = bb.getInt();

        // The loop bound comes from the array length, so resizing values moves the consumed byte
        // count away from 27.
        for (int i = 0; i < values.length; i++) {
            this.values[i] = bb.getShort();
        }
        this.last = bb.getShort();

        assert (bb.position() - 32 == 27);
    }

    public static int recordSize() {
        return 27;
    }
}
