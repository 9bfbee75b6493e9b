// Stand-in for Google Play services' Feature; only named in a cast.
package com.google.android.gms.common;

public final class Feature {
}
