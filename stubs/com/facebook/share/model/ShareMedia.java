/*
 * Stand-in for the Facebook SDK's share media base class (com.facebook.share.model.ShareMedia),
 * the common type of SharePhoto and ShareVideo.
 */
package com.facebook.share.model;

public abstract class ShareMedia {
}
