/*
 * Stand-in for the Facebook SDK's video share medium (com.facebook.share.model.ShareVideo): holds
 * the local file Uri the builder was given.
 */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareVideo extends ShareMedia {
    private final Uri localUrl;

    private ShareVideo(Builder builder) {
        this.localUrl = builder.localUrl;
    }

    public Uri getLocalUrl() {
        return localUrl;
    }

    public static final class Builder {
        private Uri localUrl;

        public Builder setLocalUrl(Uri localUrl) {
            this.localUrl = localUrl;
            return this;
        }

        public ShareVideo build() {
            return new ShareVideo(this);
        }
    }
}
