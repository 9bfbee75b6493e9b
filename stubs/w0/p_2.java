// Stand-in for Google Play services' TaskApiCall and its Builder (R8 name w0.p_2): a = features,
// b = auto-resolve missing features, c = method key, d = the remote call.
package w0;

public final class p_2 {

  public Object a;
  public boolean b = true;
  public int c;
  public Object d;

  public p_2() {
  }

  public p_2(p_2 builder, u0.c_2[] features, boolean autoResolve, int methodKey) {
    a = features;
    b = autoResolve;
    c = methodKey;
    d = builder.d;
  }
}
