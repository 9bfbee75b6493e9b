// Stand-in for Google Maps' GoogleMap (R8 moved it to this name; play-services-maps is not
// served): a = the map delegate, c = the cached UiSettings; r = setMapType, s =
// setMyLocationEnabled, a(..) = addMarker, b(..) = addPolyline, sent to the delegate as
// IGoogleMapDelegate transactions 16, 22, 11 and 9.
package androidx.activity.result;

import android.os.Parcel;
import android.os.RemoteException;

import androidx.fragment.app.q_2;

import binder.RemoteProxy;

import helpers.CameraUpdateHelper;

import mapmodel.LineSpec;
import mapmodel.MarkerSpec;

import parcel.ParcelUtils;

public final class d_2 {
   public final RemoteProxy a;
   public Object c;

   public d_2(RemoteProxy delegate) {
      this.a = CameraUpdateHelper.requireNonNull(delegate);
   }

   public final void r(int type) {
      try {
         Parcel data = a.obtainRequest();
         data.writeInt(type);
         a.transactNoReply(data, 16);
      } catch (RemoteException e) {
         throw new q_2(e);
      }
   }

   public final void s(boolean enabled) {
      try {
         Parcel data = a.obtainRequest();
         data.writeInt(enabled ? 1 : 0);
         a.transactNoReply(data, 22);
      } catch (RemoteException e) {
         throw new q_2(e);
      }
   }

   public final void a(MarkerSpec options) {
      try {
         Parcel data = a.obtainRequest();
         ParcelUtils.writeParcelable(data, options);
         a.transactForReply(data, 11).recycle();
      } catch (RemoteException e) {
         throw new q_2(e);
      }
   }

   public final void b(LineSpec options) {
      try {
         Parcel data = a.obtainRequest();
         ParcelUtils.writeParcelable(data, options);
         a.transactForReply(data, 9).recycle();
      } catch (RemoteException e) {
         throw new q_2(e);
      }
   }
}
