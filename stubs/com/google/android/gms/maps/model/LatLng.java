// Stand-in for Google Maps' LatLng (play-services-maps is not served): latitude clamped to ±90,
// longitude wrapped into [-180, 180), as the real class does.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Has no equals or hashCode, unlike the real LatLng, and parcels two bare doubles without its
 * SafeParcelable header.
 */
public final class LatLng implements Parcelable {
   public final double latitude;
   public final double longitude;

   public LatLng(double latitude, double longitude) {
      if (-180.0 <= longitude && longitude < 180.0) {
         this.longitude = longitude;
      } else {
         this.longitude = ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
      }
      this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeDouble(latitude);
      dest.writeDouble(longitude);
   }

   public static final Creator<LatLng> CREATOR = new Creator<LatLng>() {
      @Override
      public LatLng createFromParcel(Parcel in) {
         return new LatLng(in.readDouble(), in.readDouble());
      }

      @Override
      public LatLng[] newArray(int size) {
         return new LatLng[size];
      }
   };
}
