/*
 * Decodes five consecutive little-endian shorts, 10 bytes in all, from an array at the given
 * offset.
 */
package com.torrebex.records;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ShortHeader10 extends ThrowingStruct {
    public short major, minor, build, revision, flags;

    public ShortHeader10(byte[] data, int offset) {
        // Length is checked against 10 before any getShort runs.
        if ((data.length - offset) < 10) {
            fail();
        }
        ByteBuffer bb = ByteBuffer.wrap(data, offset, data.length - offset);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        major = bb.getShort();
        minor = bb.getShort();
        build = bb.getShort();
        revision = bb.getShort();
        flags = bb.getShort();
        assert (bb.position() - offset == 10);
    }
}
