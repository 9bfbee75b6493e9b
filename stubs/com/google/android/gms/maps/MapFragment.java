// Stand-in for Google Maps' MapFragment (play-services-maps is not served): a framework Fragment
// whose map is a MapDelegate, which draws nothing and keeps what the app sends it.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.maps.stub.CameraUpdateFactoryProxy;
import app.ui.MapReadyService;

import helpers.CameraUpdateHelper;

public class MapFragment extends Fragment {
   public final MapLifecycleHelper lifecycleHelper = new MapLifecycleHelper();

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // as MapsInitializer does: CameraUpdateFactory gets its delegate with the first map
      if (CameraUpdateHelper.factoryDelegate == null) {
         CameraUpdateHelper.factoryDelegate = new CameraUpdateFactoryProxy(MapDelegate.CAMERA_UPDATE_FACTORY);
      }
      lifecycleHelper.delegate = new MapDelegate();
      for (MapReadyService callback : lifecycleHelper.pendingCallbacks) {
         lifecycleHelper.delegate.getMapAsync(callback);
      }
      lifecycleHelper.pendingCallbacks.clear();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // An empty FrameLayout takes the place of the map view that Google Maps' MapFragment
      // returns.
      return new FrameLayout(inflater.getContext());
   }
}
