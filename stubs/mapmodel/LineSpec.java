// Stand-in for Google Maps' PolylineOptions (play-services-maps is not served).
package mapmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class LineSpec implements Parcelable {
   /**
    * width and color start at 0 here; Google Maps' PolylineOptions starts at width 10 and opaque
    * black.
    */
   public float width;
   public int color;
   public final List<LatLng> points = new ArrayList<>();

   public LineSpec addAll(Iterable<LatLng> more) {
      for (LatLng point : more) {
         points.add(point);
      }
      return this;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeFloat(width);
      dest.writeInt(color);
      dest.writeTypedList(points);
   }

   public static final Creator<LineSpec> CREATOR = new Creator<LineSpec>() {
      @Override
      public LineSpec createFromParcel(Parcel in) {
         LineSpec spec = new LineSpec();
         spec.width = in.readFloat();
         spec.color = in.readInt();
         in.readTypedList(spec.points, LatLng.CREATOR);
         return spec;
      }

      @Override
      public LineSpec[] newArray(int size) {
         return new LineSpec[size];
      }
   };
}
