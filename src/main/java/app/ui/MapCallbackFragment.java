package app.ui;

import android.app.Fragment;
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapLifecycleHelper;
import com.daldalio.tw.GlobalVariable;

public final class MapCallbackFragment extends Fragment {
	public final Context context;
	public final GlobalVariable globals;
	public GoogleMap mapHelper;
	public double latitude;
	public double longitude;
	public PeakView callback;
	
	public MapCallbackFragment(Context context) {
		this.context = context;
		this.globals = (GlobalVariable)context.getApplicationContext();
	}
	
	/**
	 * Coordinates and view are stored before registration so the service can read them when the
	 * map becomes ready. The thread check comes after these assignments, so a throw still leaves
	 * them updated.
	 */
	public final void requestMap(MapFragment map, double latitude, double longitude, PeakView view) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.callback = view;
		MapReadyService service = new MapReadyService(this);
		// map callbacks may only be registered from the main thread
		if (Looper.getMainLooper() != Looper.myLooper()) {
			throw new IllegalStateException("getMapAsync must be called on the main thread.");
		}
		// When the map delegate is still null, the service is queued in pendingCallbacks instead of being
		// registered at once.
		MapLifecycleHelper helper = map.lifecycleHelper;
		if (helper.delegate != null) {
			helper.delegate.getMapAsync(service);
		} else {
			helper.pendingCallbacks.add(service);
		}
	}
}
