/*
 * Int constants 1 to 4 rather than an enum, so ShareChoiceCallback can compare them directly with
 * a dialog item id.
 */
package com.beltevia.mlwg3.fileops;

/**
 * What open() does with a file; the values are the share dialog's option ids.
 */
public final class ActionType {
    public static final int OPEN = 1;
    public static final int EMAIL = 2;
    public static final int FACEBOOK = 3;
    public static final int TWITTER = 4;

    private ActionType() {
    }
}
