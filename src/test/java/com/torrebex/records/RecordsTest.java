/*
 * Tests byte-record classes that read fields from a shared byte array at a given offset. Each
 * record must read the values the asserts name and write back exactly the bytes it came from. A
 * buffer too short for a record must be rejected with a plain Exception whose message is Invalid
 * data format.
 */
package com.torrebex.records;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

public class RecordsTest {

    private static final byte[] DATA = {
            9, 9, 1, 0, 0, 0, 2, 0, 0, 0, 3, 0, 0, 0, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff,
            5, 0, 6, 0, 7, 0, 8, 0, 0, 0, 0, 0, 0, 0 };

    @Test
    public void parsedRecordsWriteBackTheSameBytes() throws Exception {
        IntPairRecord pair = new IntPairRecord(DATA, 2);
        assertEquals(1, pair.first);
        assertEquals(2, pair.second);
        assertArrayEquals(Arrays.copyOfRange(DATA, 2, 10), pair.toBytes());

        IntTripleRecord triple = new IntTripleRecord(DATA, 2);
        assertEquals(triple.size(), triple.toBytes().length);
        assertArrayEquals(Arrays.copyOfRange(DATA, 2, 14), triple.toBytes());

        PackagedIntRecord packaged = new PackagedIntRecord(DATA, 14);
        // Four 0xff bytes read as -1 here, so this field is signed; quad.offset below reads the
        // same four bytes as 4294967295, which is 2^32 − 1, so that field is unsigned.
        assertEquals(-1, packaged.value);
        assertArrayEquals(Arrays.copyOfRange(DATA, 14, 18), packaged.toBytes());
    }

    @Test
    public void fieldsAreLittleEndianAndUnsignedWhereTheRecordSaysSo() {
        ShortRect8 rect = new ShortRect8(DATA, 18);
        assertEquals(5, rect.left);
        assertEquals(8, rect.bottom);
        LongQuadRecord quad = new LongQuadRecord(new byte[] {
                1, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0,
                (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, 4, 0, 0, 0 }, 0);
        assertEquals(1L, quad.start);
        assertEquals(4294967295L, quad.offset);
        assertEquals(4L, quad.length);
    }

    @Test
    public void shortBuffersReachFail() {
        expectInvalid(() -> new IntRecord(new byte[3], 0));
        expectInvalid(() -> new IntTriplePayload(DATA, DATA.length - 11));
        expectInvalid(() -> new ShortRect8(DATA, DATA.length - 7));
        expectInvalid(() -> new LongQuadRecord(new byte[23], 0));
        expectInvalid(() -> new TagRecord(new byte[3]));
    }

    private interface Parse {
        void run() throws Exception;
    }

    private static void expectInvalid(Parse parse) {
        try {
            parse.run();
            // fail throws AssertionError, an Error that the catch below does not take, so a parse
            // that succeeds fails the test.
            fail("parsed a short buffer");
        } catch (Exception e) {
            // The class must be exactly Exception, so an ArrayIndexOutOfBoundsException from
            // reading past the end fails here; records must check the length themselves.
            assertEquals(Exception.class, e.getClass());
            assertEquals("Invalid data format", e.getMessage());
        }
    }
}
