// Stands in for the R8-renamed org.gavaghan.geodesy.GlobalCoordinates (geodesy 1.1.3), whose getters
// R8 inlined into the fields latitude/longitude: hands on to it.
package geodesy;

import org.gavaghan.geodesy.GlobalCoordinates;

public final class GeoPoint {
   public final double latitude;
   public final double longitude;

   /** Normalised as GlobalCoordinates does: latitude into ±90, longitude into (-180, 180]. */
   public GeoPoint(double latitude, double longitude) {
      this(new GlobalCoordinates(latitude, longitude));
   }

   GeoPoint(GlobalCoordinates c) {
      this.latitude = c.getLatitude();
      this.longitude = c.getLongitude();
   }

   GlobalCoordinates toCoordinates() {
      return new GlobalCoordinates(latitude, longitude);
   }
}
