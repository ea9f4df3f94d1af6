/*
 * Enum, so ordinals follow declaration order: NONE is 0 and SKIP_ALL is 4.
 */
package com.beltevia.mlwg3.fileops;

/**
 * The user's answer to the overwrite prompt; NONE while no answer is given.
 */
public enum OverwriteMode {
    NONE,
    OVERWRITE_ONE,
    OVERWRITE_ALL,
    SKIP_ONE,
    SKIP_ALL
}
