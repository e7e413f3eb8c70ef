/*
 * Stand-in for the Facebook Messenger SDK's params builder
 * (com.facebook.messenger.ShareToMessengerParamsBuilder).
 */
package com.facebook.messenger;

import android.net.Uri;

public class ShareToMessengerParamsBuilder {
    private final Uri uri;
    private final String mimeType;
    private String metaData;

    ShareToMessengerParamsBuilder(Uri uri, String mimeType) {
        this.uri = uri;
        this.mimeType = mimeType;
    }

    public ShareToMessengerParamsBuilder setMetaData(String metaData) {
        this.metaData = metaData;
        return this;
    }

    public Uri getUri() {
        return uri;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getMetaData() {
        return metaData;
    }

    /**
     * A null Uri or MIME type builds fine here; the Messenger SDK throws for those.
     */
    public ShareToMessengerParams build() {
        return new ShareToMessengerParams(this);
    }
}
