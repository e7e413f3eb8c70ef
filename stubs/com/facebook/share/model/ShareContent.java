/*
 * Stand-in for the Facebook SDK's share content base class (com.facebook.share.model.ShareContent):
 * a plain value type, no generics.
 */
package com.facebook.share.model;

public abstract class ShareContent {
}
