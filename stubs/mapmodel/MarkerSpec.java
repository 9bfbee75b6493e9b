// Stand-in for Google Maps' MarkerOptions (play-services-maps is not served).
package mapmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import parcel.ParcelUtils;

import wrapped.WrappedObject;
import wrapped.WrappedObjectStub;

public final class MarkerSpec implements Parcelable {
   public String title;
   public String snippet;
   public LatLng position;
   public WrappedObject icon;
   /**
    * anchorU, anchorV and visible start at 0, 0 and false here, whereas Google Maps' MarkerOptions
    * starts at 0.5, 1 and true.
    */
   public float anchorU;
   public float anchorV;
   public boolean visible;
   public boolean flat;

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(title);
      dest.writeString(snippet);
      ParcelUtils.writeParcelable(dest, position);
      ParcelUtils.writeBinder(dest, icon);
      dest.writeFloat(anchorU);
      dest.writeFloat(anchorV);
      dest.writeInt(visible ? 1 : 0);
      dest.writeInt(flat ? 1 : 0);
   }

   public static final Creator<MarkerSpec> CREATOR = new Creator<MarkerSpec>() {
      @Override
      public MarkerSpec createFromParcel(Parcel in) {
         MarkerSpec spec = new MarkerSpec();
         spec.title = in.readString();
         spec.snippet = in.readString();
         spec.position = in.readInt() == 0 ? null : LatLng.CREATOR.createFromParcel(in);
         spec.icon = WrappedObjectStub.fromBinder(in.readStrongBinder());
         spec.anchorU = in.readFloat();
         spec.anchorV = in.readFloat();
         spec.visible = in.readInt() != 0;
         spec.flat = in.readInt() != 0;
         return spec;
      }

      @Override
      public MarkerSpec[] newArray(int size) {
         return new MarkerSpec[size];
      }
   };
}
