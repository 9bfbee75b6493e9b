// Stand-in for Google Maps' GoogleMap (play-services-maps is not served): delegate = the map
// delegate, uiSettings = the cached UiSettings; setMapType, setMyLocationEnabled, addMarker and
// addPolyline are sent to the delegate as IGoogleMapDelegate transactions 16, 22, 11 and 9.
package com.google.android.gms.maps;

import android.os.Parcel;
import android.os.RemoteException;

import binder.RemoteProxy;

import com.google.android.gms.maps.model.RuntimeRemoteException;

import helpers.CameraUpdateHelper;

import mapmodel.LineSpec;
import mapmodel.MarkerSpec;

import parcel.ParcelUtils;

public final class GoogleMap {
   public final RemoteProxy delegate;
   public Object uiSettings;

   public GoogleMap(RemoteProxy delegate) {
      this.delegate = CameraUpdateHelper.requireNonNull(delegate);
   }

   public final void setMapType(int type) {
      try {
         Parcel data = delegate.obtainRequest();
         data.writeInt(type);
         delegate.transactNoReply(data, 16);
      } catch (RemoteException e) {
         throw new RuntimeRemoteException(e);
      }
   }

   public final void setMyLocationEnabled(boolean enabled) {
      try {
         Parcel data = delegate.obtainRequest();
         data.writeInt(enabled ? 1 : 0);
         delegate.transactNoReply(data, 22);
      } catch (RemoteException e) {
         throw new RuntimeRemoteException(e);
      }
   }

   /**
    * The reply is recycled unread, so nothing comes back, whereas Google Maps' addMarker returns a
    * Marker and addPolyline a Polyline.
    */
   public final void addMarker(MarkerSpec options) {
      try {
         Parcel data = delegate.obtainRequest();
         ParcelUtils.writeParcelable(data, options);
         delegate.transactForReply(data, 11).recycle();
      } catch (RemoteException e) {
         throw new RuntimeRemoteException(e);
      }
   }

   public final void addPolyline(LineSpec options) {
      try {
         Parcel data = delegate.obtainRequest();
         ParcelUtils.writeParcelable(data, options);
         delegate.transactForReply(data, 9).recycle();
      } catch (RemoteException e) {
         throw new RuntimeRemoteException(e);
      }
   }
}
