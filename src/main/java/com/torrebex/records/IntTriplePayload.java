/*
 * Carries three ints with a 12-byte little-endian encoding. It can be built empty and filled for
 * writing, or decoded from an array at an offset.
 */
package com.torrebex.records;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class IntTriplePayload extends BinaryStruct {
    public int first;
    public int second;
    public int third;

    public IntTriplePayload() {
    }

    public IntTriplePayload(byte[] data, int off) throws Exception {
        // 12 bytes = three 4-byte ints read as first, second, third; anything past off + 12 is
        // left unread.
        if ((data.length - off) < 12) {
            fail();
        }
        ByteBuffer bb = ByteBuffer.wrap(data, off, data.length - off);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        first = bb.getInt();
        second = bb.getInt();
        third = bb.getInt();
        assert (bb.position() - off == 12);
    }

    @Override
    public final int size() {
        return 12;
    }

    @Override
    public final byte[] toBytes() throws Exception {
        byte[] bytes = new byte[12];
        ByteBuffer bb = ByteBuffer.wrap(bytes, 0, 12);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        // The write order mirrors the read order in the constructor, so toBytes on a decoded
        // record reproduces its 12 input bytes.
        bb.putInt(first);
        bb.putInt(second);
        bb.putInt(third);
        final int end = bb.position();
        if (end != 12) {
            fail();
        }
        return bytes;
    }
}
