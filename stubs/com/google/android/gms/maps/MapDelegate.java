// Stand-in for the Google Maps renderer behind MapFragment (not served): answers the
// IGoogleMapDelegate, IUiSettingsDelegate and ICameraUpdateFactoryDelegate transactions the app
// sends, in this process, and keeps what it is given. No map is drawn.
package com.google.android.gms.maps;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import app.ui.MapReadyService;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.util.ArrayList;
import java.util.List;

import mapmodel.LineSpec;
import mapmodel.MarkerSpec;

import mapready.OnMapReadyImpl;

import wrapped.WrappedObjectStub;

public final class MapDelegate {
   /** 0 none, 1 normal, 2 satellite, 3 terrain, 4 hybrid. */
   public int mapType = 1;
   public boolean myLocationEnabled;
   public boolean zoomControlsEnabled;
   public CameraPosition camera;
   public final List<MarkerSpec> markers = new ArrayList<>();
   public final List<LineSpec> polylines = new ArrayList<>();

   /** ICameraUpdateFactoryDelegate: 7 = newCameraPosition, answered with the wrapped position. */
   static final Binder CAMERA_UPDATE_FACTORY = new Binder() {
      @Override
      protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         // Only newCameraPosition is answered; other CameraUpdateFactory codes fall to
         // Binder.onTransact, which returns false, unlike the Maps renderer, which builds updates
         // for them.
         if (code != 7) {
            return super.onTransact(code, data, reply, flags);
         }
         data.enforceInterface("com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
         CameraPosition position = data.readInt() == 0 ? null : CameraPosition.CREATOR.createFromParcel(data);
         reply.writeNoException();
         reply.writeStrongBinder(new WrappedObjectStub(position));
         return true;
      }
   };

   /** IUiSettingsDelegate: 1 = setZoomControlsEnabled. */
   private final Binder uiSettings = new Binder() {
      @Override
      protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         if (code != 1) {
            return super.onTransact(code, data, reply, flags);
         }
         data.enforceInterface("com.google.android.gms.maps.internal.IUiSettingsDelegate");
         zoomControlsEnabled = data.readInt() != 0;
         reply.writeNoException();
         return true;
      }
   };

   /** IGoogleMapDelegate: 4 moveCamera, 9 addPolyline, 11 addMarker, 16 setMapType,
    *  22 setMyLocationEnabled, 25 getUiSettings. */
   private final Binder map = new Binder() {
      @Override
      protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         if (code != 4 && code != 9 && code != 11 && code != 16 && code != 22 && code != 25) {
            return super.onTransact(code, data, reply, flags);
         }
         data.enforceInterface("com.google.android.gms.maps.internal.IGoogleMapDelegate");
         if (code == 4) {
            camera = (CameraPosition) ((WrappedObjectStub) WrappedObjectStub.fromBinder(data.readStrongBinder())).value;
         } else if (code == 9) {
            polylines.add(data.readInt() == 0 ? null : LineSpec.CREATOR.createFromParcel(data));
         } else if (code == 11) {
            markers.add(data.readInt() == 0 ? null : MarkerSpec.CREATOR.createFromParcel(data));
         } else if (code == 16) {
            mapType = data.readInt();
         } else if (code == 22) {
            myLocationEnabled = data.readInt() != 0;
         }
         reply.writeNoException();
         if (code == 25) {
            reply.writeStrongBinder(uiSettings);
         } else if (code == 9 || code == 11) {
            // no polyline or marker delegate: the app does not use the returned objects
            reply.writeStrongBinder(null);
         }
         return true;
      }
   };

   /** getMapAsync: hands this map to the callback (IOnMapReadyCallback transaction 1). */
   public void getMapAsync(MapReadyService callback) {
      // The callback runs before getMapAsync returns, on the calling thread; Google Maps calls
      // onMapReady later, on the main thread.
      OnMapReadyImpl ready = new OnMapReadyImpl(callback);
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
         data.writeInterfaceToken("com.google.android.gms.maps.internal.IOnMapReadyCallback");
         data.writeStrongBinder(map);
         ready.transact(1, data, reply, 0);
         reply.readException();
      } catch (RemoteException e) {
         throw new RuntimeRemoteException(e);
      } finally {
         data.recycle();
         reply.recycle();
      }
   }
}
