// Stand-in for Google Play services' Feature (R8 name u0.c_2); only named in a cast.
package u0;

public final class c_2 {
}
