/*
 * Only stores the MapReadyService given to the constructor; all of its behaviour is inherited from
 * OnMapReadyStub.
 */
package mapready;

import app.maps.stub.OnMapReadyStub;
import app.ui.MapReadyService;

/**
 * The map-ready callback handed to the map: OnMapReadyStub does the work for the listener's
 * fragment.
 */
public final class OnMapReadyImpl extends OnMapReadyStub {
   public final MapReadyService listener;

   public OnMapReadyImpl(MapReadyService listener) {
      this.listener = listener;
   }
}
