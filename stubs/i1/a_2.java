// Stand-in for Google Play services' getLastLocation remote call (R8 name i1.a_2.c); the API
// stand-in v0.h_2 recognises the call by its method key.
package i1;

public final class a_2 {
  public static final Object c = new Object();
}
