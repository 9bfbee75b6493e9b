// Stand-in for Google Maps' MapFragment lifecycle helper: delegate = the map delegate once the
// fragment is created, pendingCallbacks = map callbacks waiting for it.
package com.google.android.gms.maps;

import app.ui.MapReadyService;

import java.util.ArrayList;
import java.util.List;

public final class MapLifecycleHelper {
   public MapDelegate delegate;
   public final List<MapReadyService> pendingCallbacks = new ArrayList<>();
}
