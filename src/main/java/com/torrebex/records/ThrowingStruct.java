/*
 * fail() always throws, yet the compiler treats it as returning normally, so code after a fail()
 * call still needs its own return or throw.
 */
package com.torrebex.records;

/**
 * Base of the records whose parsing constructors declare no exception: fail() rethrows
 * Exception("Invalid data format") without declaring it, as TagRecord does.
 */
public abstract class ThrowingStruct {

    protected ThrowingStruct() {
    }

    protected final void fail() {
        throw ThrowingStruct.<RuntimeException>sneakyThrow(new Exception("Invalid data format"));
    }

    // Rethrows any throwable without declaring it as a checked exception.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The erased cast lets the checked exception pass unchanged.
        throw (T) t;
    }
}
