// Stand-in for Google Maps' MapFragment lifecycle helper (R8-renamed): a = the map delegate once
// the fragment is created, h = map callbacks waiting for it.
package l1;

import app.ui.MapReadyService;

import com.google.android.gms.maps.MapDelegate;

import java.util.ArrayList;
import java.util.List;

public final class e_2 {
   public MapDelegate a;
   public final List<MapReadyService> h = new ArrayList<>();
}
