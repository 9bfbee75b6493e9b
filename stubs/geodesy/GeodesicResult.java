// Stands in for the R8-renamed org.gavaghan.geodesy.GeodeticCurve (geodesy 1.1.3), whose getters R8
// inlined into the fields distance/azimuth: hands on to it.
package geodesy;

import org.gavaghan.geodesy.GeodeticCurve;

public final class GeodesicResult {
   /** Ellipsoidal distance in metres. */
   public final double distance;
   /** Start azimuth in degrees, 0 to 360 (NaN for coincident points). */
   public final double azimuth;

   GeodesicResult(GeodeticCurve curve) {
      this.distance = curve.getEllipsoidalDistance();
      this.azimuth = curve.getAzimuth();
   }
}
