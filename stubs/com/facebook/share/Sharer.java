/*
 * Stand-in for the Facebook SDK's Sharer (com.facebook.share.Sharer): only its Result, the post id
 * a test hands to ShareDialog.setNextResult or ShareApi.setNextResult.
 */
package com.facebook.share;

public interface Sharer {
    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
