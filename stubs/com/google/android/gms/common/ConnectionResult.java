// Stand-in for Google Play services' ConnectionResult; only named as a parameter type.
package com.google.android.gms.common;

/**
 * Carries no error code or resolution, unlike the library class.
 */
public final class ConnectionResult {
}
