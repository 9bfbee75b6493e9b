// Stand-in for the androidx.core permission helpers (ContextCompat.checkSelfPermission,
// ActivityCompat.requestPermissions) as this app specialised them; support.PermissionRequester
// is the same helper under another name.
package permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

/**
 * Permission checks and the permission request (code 124, the one MainActivity's
 * onRequestPermissionsResult handles). Callers only reach these from API 23 on.
 */
public final class PermissionHelper {

  public static final int REQUEST_CODE = 124;

  public static int checkStorage(Context context) {
    return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  public static int checkFineLocation(Context context) {
    return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
  }

  public static int checkCoarseLocation(Context context) {
    return context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
  }

  public static void requestPermissions(Activity activity, String[] permissions) {
    // The request code is always 124 here; ActivityCompat.requestPermissions takes it from the
    // caller.
    activity.requestPermissions(permissions, REQUEST_CODE);
  }
}
