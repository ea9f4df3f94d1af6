/*
 * Adds the write side to ThrowingStruct's failure helper; toBytes may throw any checked exception.
 */
package com.torrebex.records;

/**
 * Base of the records that write themselves back: size() bytes, little-endian, from toBytes().
 */
public abstract class BinaryStruct extends ThrowingStruct {

    public abstract int size();

    public abstract byte[] toBytes() throws Exception;
}
