/*
 * Decodes a 71-byte little-endian record starting at byte 32 of the array, reading fields in
 * declaration order. The block from digest onward follows the first 56 bytes of the record.
 */
package com.torrebex.records;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ExtendedInfo extends ThrowingStruct {
    public byte major, minor, status;
    public short pitch;
    public byte channels;
    public short rate;
    public int bits;
    public long start, end, cursor, mark;
    public int level;
    public long totalBytes;

    public long digest;
    public short width, height;
    public byte format;
    public short rowStride;

    public ExtendedInfo(byte[] data) {
        // 71 = 12 bytes of small fields + four longs (32) + an int (4) + two longs (16) + two
        // shorts, a byte and a short (7).
        if ((data.length - 32) < 71) {
            fail();
        }
        ByteBuffer bb = ByteBuffer.wrap(data, 32, data.length - 32);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        this.major = bb.get();
        this.minor = bb.get();
        this.status = bb.get();
        this.pitch = bb.getShort();
        this.channels = bb.get();
        this.rate = bb.getShort();
        this.bits = bb.getInt();
        this.start = bb.getLong();
        this.end = bb.getLong();
        this.cursor = bb.getLong();
        this.mark = bb.getLong();
        this.level = bb.getInt();
        this.totalBytes = bb.getLong();

        this.digest = bb.getLong();
        this.width = bb.getShort();
        this.height = bb.getShort();
        this.format = bb.get();
        this.rowStride = bb.getShort();

        // The assert runs only when the JVM enables assertions; otherwise the length check above
        // is the only guard.
        assert (bb.position() - 32 == 71);
    }
}
