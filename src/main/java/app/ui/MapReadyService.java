/*
 * Holds the MapCallbackFragment that created it. It carries no other state or behaviour.
 */
package app.ui;

/**
 * What MapCallbackFragment hands to the map to be called back when it is ready; the map is then
 * set up for this fragment (OnMapReadyStub).
 */
public final class MapReadyService {
   public final MapCallbackFragment fragment;

   public MapReadyService(MapCallbackFragment fragment) {
      this.fragment = fragment;
   }
}
