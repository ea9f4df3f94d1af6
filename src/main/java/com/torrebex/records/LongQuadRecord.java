/*
 * Decodes a 24-byte little-endian record of two longs followed by two unsigned 32-bit values
 * widened into longs.
 */
package com.torrebex.records;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class LongQuadRecord extends ThrowingStruct {
    public long start;
    public long end;
    public long offset;
    public long length;

    public LongQuadRecord(byte[] data, int off) {
        if ((data.length - off) < 24) {
            fail();
        }
        ByteBuffer bb = ByteBuffer.wrap(data, off, data.length - off);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        this.start = bb.getLong();
        this.end = bb.getLong();
        // The mask keeps the 32 bits unsigned: bytes FF FF FF FF give 4294967295 rather than -1.
        this.offset = bb.getInt() & 0xffffffffL;
        this.length = bb.getInt() & 0xffffffffL;
        assert (bb.position() - off == 24);
    }
}
