/*
 * Stand-in for the Tapjoy SDK's TJActionRequest (com.tapjoy): the request passed with purchase and
 * reward callbacks. The app only passes it along, and no such callback happens here.
 */
package com.tapjoy;

public interface TJActionRequest {
}
