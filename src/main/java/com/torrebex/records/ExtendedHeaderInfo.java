/*
 * Decodes a 37-byte little-endian record that begins at a fixed offset of 32 in the array, filling
 * public fields in the order they are read.
 */
package com.torrebex.records;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ExtendedHeaderInfo extends ThrowingStruct {
    public byte type;
    public short alpha;
    public byte flag;
    public short width;
    public short height;
    public int start;
    public int end;
    public int rowOffset;
    public int colOffset;
    public int count;
    public int limit;
    public short tag;
    public byte mode;
    public short extra;

    public ExtendedHeaderInfo(byte[] data) throws Exception {
        // 37 = byte, short, byte, two shorts (8) + six ints (24) + short, byte, short (5); shorter
        // input is rejected with a checked Exception before any read.
        if ((data.length - 32) < 37) {
            throw new Exception("Invalid format");
        }
        // The first 32 bytes are skipped, and bytes after position 32 + 37 are left unread.
        ByteBuffer bb = ByteBuffer.wrap(data, 32, data.length - 32);
        bb.order(ByteOrder.LITTLE_ENDIAN);

        this.type = bb.get();
        this.alpha = bb.getShort();
        this.flag = bb.get();
        this.width = bb.getShort();
        this.height = bb.getShort();
        this.start = bb.getInt();
        this.end = bb.getInt();
        this.rowOffset = bb.getInt();
        this.colOffset = bb.getInt();
        this.count = bb.getInt();
        this.limit = bb.getInt();
        this.tag = bb.getShort();
        this.mode = bb.get();
        this.extra = bb.getShort();
    }
}
