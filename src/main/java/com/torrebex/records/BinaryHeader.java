/*
 * Decodes a fixed 94-byte little-endian header from a byte array at a given offset into public
 * fields. Fields are read strictly in declaration order, so each field's place in the layout is
 * set by where it sits in the constructor.
 */
package com.torrebex.records;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class BinaryHeader extends ThrowingStruct {

    public int formatVersion;
    public int recordCount;
    public long baseOffset;
    public long dataOffset;
    public long indexOffset;
    public long tableOffset;
    public long fileLength;
    public long checksum;
    public int flagBits;
    public int pageSize;
    public int pageCount;
    public byte locale;
    public byte mode;
    /**
     * Twelve shorts fill the last 24 bytes of the layout, so changing this length changes the
     * total size.
     */
    public short[] tail = new short[12];

    public BinaryHeader(byte[] data, int off) {
        // 94 = two ints (8) + six longs (48) + three ints (12) + two bytes (2) + twelve shorts
        // (24); this is checked before any read.
        if ((data.length - off) < 94) {
            fail();
        }
        ByteBuffer bb = ByteBuffer.wrap(data, off, data.length - off);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        formatVersion = bb.getInt();
        recordCount = bb.getInt();
        baseOffset = bb.getLong();
        dataOffset = bb.getLong();
        indexOffset = bb.getLong();
        tableOffset = bb.getLong();
        fileLength = bb.getLong();
        checksum = bb.getLong();
        flagBits = bb.getInt();
        pageSize = bb.getInt();
        pageCount = bb.getInt();
        locale = bb.get();
        mode = bb.get();
        for (int i = 0; i < tail.length; i++) {
            tail[i] = bb.getShort();
        }

        // Position started at off, so position minus off is the number of bytes consumed.
        if (bb.position() - off != 94) {
            fail();
        }
    }
}
