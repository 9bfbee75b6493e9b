// Stand-in for Google Play services' Preconditions with other statics merged in: the
// LocationRequest priority check, BitmapDescriptorFactory.fromResource and CameraUpdateFactory's
// delegate (set when a MapFragment is created). playservices.CameraUpdateHelper is this class.
package helpers;

import binder.RemoteProxy;

import wrapped.WrappedObject;
import wrapped.WrappedObjectStub;

public final class CameraUpdateHelper {
   public static RemoteProxy factoryDelegate;

   public static <T> T checkNotNull(T value, String message) {
      if (value == null) {
         throw new NullPointerException(message);
      }
      return value;
   }

   public static void checkState(boolean state, String message) {
      if (!state) {
         throw new IllegalStateException(message);
      }
   }

   public static <T> T requireNonNull(T value) {
      if (value == null) {
         throw new NullPointerException("null reference");
      }
      return value;
   }

   /** 100 high accuracy, 102 balanced, 104 low power, 105 passive. */
   public static void checkPriority(int priority) {
      if (priority != 100 && priority != 102 && priority != 104 && priority != 105) {
         throw new IllegalArgumentException("priority " + priority + " must be a Priority.PRIORITY_* constant");
      }
   }

   /** A marker icon: the drawable resource, wrapped to travel with the marker. */
   public static WrappedObject iconFromResource(int resourceId) {
      // No bitmap is loaded and no factory is needed; Google Maps'
      // BitmapDescriptorFactory.fromResource throws when maps are not initialised.
      return new WrappedObjectStub(Integer.valueOf(resourceId));
   }
}
