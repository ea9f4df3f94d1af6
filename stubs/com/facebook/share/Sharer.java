/*
 * Stand-in for com.facebook.share.Sharer of the Facebook SDK (a sign-in service, not available).
 */
package com.facebook.share;

public interface Sharer {
    final class Result {
        public final String postId;

        public Result(String postId) {
            this.postId = postId;
        }
    }
}
