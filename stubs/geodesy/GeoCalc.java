// Stands in for the R8-renamed org.gavaghan.geodesy.GeodeticCalculator (geodesy 1.1.3): hands on to it.
package geodesy;

import org.gavaghan.geodesy.GeodeticCalculator;

public final class GeoCalc {
   private final GeodeticCalculator calculator = new GeodeticCalculator();

   /** Vincenty inverse: distance and start azimuth from one point to another. */
   public GeodesicResult calculateCurve(Ellipsoid ellipsoid, GeoPoint from, GeoPoint to) {
      return new GeodesicResult(calculator.calculateGeodeticCurve(ellipsoid.base, from.toCoordinates(), to.toCoordinates()));
   }

   /** Vincenty direct: the point reached from start along bearing (degrees) after distance (metres). */
   public GeoPoint calculateEndPoint(Ellipsoid ellipsoid, GeoPoint start, double bearing, double distance) {
      return new GeoPoint(calculator.calculateEndingGlobalCoordinates(ellipsoid.base, start.toCoordinates(), bearing, distance));
   }
}
