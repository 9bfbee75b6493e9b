// Stand-in for Google Play services' Feature; only named as the type of TaskApiCall.features.
package com.google.android.gms.common;

/**
 * Carries no name or version, unlike the library class.
 */
public final class Feature {
}
