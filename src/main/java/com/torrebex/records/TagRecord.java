/*
 * Maps a 4-byte big-endian tag record: a tag byte, a kind byte and an unsigned 16-bit length. The
 * record is decoded from the start of an array and encoded back the same way.
 */
package com.torrebex.records;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TagRecord {
    public byte tag;
    public byte kind;
    public int length;

    public TagRecord() {
    }

    public TagRecord(byte[] data) {
        // Any failure, including the length check's checked Exception, is rethrown undeclared
        // through sneakyThrow, so the constructor needs no throws clause.
        try {
            if (data.length < 4) {
                throw new Exception("Invalid data format");
            }
            ByteBuffer bb = ByteBuffer.wrap(data);
            bb.order(ByteOrder.BIG_ENDIAN);
            tag = bb.get();
            kind = bb.get();
            // The mask keeps the length unsigned: bytes FF FF give 65535, not -1.
            length = bb.getShort() & 0xffff;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable without declaring it as a checked exception.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    public final byte[] toBytes() {
        byte[] bytes = new byte[4];
        ByteBuffer bb = ByteBuffer.wrap(bytes, 0, 4);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.put(tag);
        bb.put(kind);
        // Only the low 16 bits survive; e.g. length 70000 is written as 4464.
        bb.putShort((short) (length & 0xffff));
        assert (bb.position() == 4);
        return bytes;
    }
}
