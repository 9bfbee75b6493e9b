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

import l1.e_2;

public class MapFragment extends Fragment {
   public final e_2 a = new e_2();

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // as MapsInitializer does: CameraUpdateFactory gets its delegate with the first map
      if (CameraUpdateHelper.factoryDelegate == null) {
         CameraUpdateHelper.factoryDelegate = new CameraUpdateFactoryProxy(MapDelegate.CAMERA_UPDATE_FACTORY);
      }
      a.a = new MapDelegate();
      for (MapReadyService callback : a.h) {
         a.a.a(callback);
      }
      a.h.clear();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return new FrameLayout(inflater.getContext());
   }
}
