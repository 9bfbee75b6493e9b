// Stands in for the R8-renamed org.gavaghan.geodesy.Ellipsoid (geodesy 1.1.3): hands on to it.
package geodesy;

public final class Ellipsoid {
   /** WGS-84, the ellipsoid the app's own vincentyDistance also uses. */
   public static final Ellipsoid DEFAULT = new Ellipsoid(org.gavaghan.geodesy.Ellipsoid.WGS84);

   final org.gavaghan.geodesy.Ellipsoid base;

   Ellipsoid(org.gavaghan.geodesy.Ellipsoid base) {
      this.base = base;
   }
}
