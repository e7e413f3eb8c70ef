/*
 * Stand-in for Google Mobile Ads' mediation request (com.google.android.gms.ads.mediation
 * .MediationAdRequest): only passed to custom events, which never read it.
 */
package com.google.android.gms.ads.mediation;

/**
 * Declares no methods, unlike the real interface, which has getters for the request's details.
 */
public interface MediationAdRequest {
}
