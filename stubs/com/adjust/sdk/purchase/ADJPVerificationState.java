/*
 * Stand-in for the Adjust purchase SDK's ADJPVerificationState (com.adjust.sdk.purchase): the
 * outcome of a purchase verification.
 */
package com.adjust.sdk.purchase;

public enum ADJPVerificationState {
    ADJPVerificationStatePassed,
    ADJPVerificationStateFailed,
    ADJPVerificationStateUnknown,
    ADJPVerificationStateNotVerified
}
