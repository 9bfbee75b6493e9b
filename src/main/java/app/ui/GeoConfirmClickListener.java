/*
 * Carries out or discards the plan built by GeoAreaClickListener. Action 0 makes sure the storage
 * directory exists and prepares an indeterminate progress dialog. It then deletes the .geo file of
 * each grid cell marked 1, collects the names of cells marked 2 and hands them to a
 * GeoTileDownloadTask. The task is registered with a CancelDispatchListener, so cancelling the
 * progress dialog cancels the download. Any other action only dismisses the confirmation.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.widget.Toast;

import com.daldalio.tw.R;

import java.io.File;

public final class GeoConfirmClickListener implements DialogInterface.OnClickListener {
   public final int action;
   public final GeoAreaController controller;

   public GeoConfirmClickListener(GeoAreaController controller, int action) {
      this.action = action;
      this.controller = controller;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      switch (action) {
      case 0: {
         dialogInterface.dismiss();
         GeoAreaController controller = this.controller;
         String storagePath = controller.basePath;
         File storageDir = new File(storagePath);
         Resources resources = controller.resources;
         if (!storageDir.exists()) {
            storageDir.mkdirs();
            // A failed mkdirs is reported with the path, but the work below still goes on.
            if (!storageDir.exists()) {
               String message = resources.getString(R.string.ErrorMsg_StoragePath) + " (" + storagePath + ")";
               Toast.makeText(controller.context, message, Toast.LENGTH_LONG).show();
            }
         }
         Context context = controller.dialog.getContext();
         controller.progressDialog = new ProgressDialog(context);
         controller.progressDialog.setMessage(resources.getString(R.string.Downloading));
         controller.progressDialog.setIndeterminate(true);
         // setCancelable(false) keeps the back key from cancelling it.
         controller.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
         controller.progressDialog.setCancelable(false);
         AsyncTask task = new GeoTileDownloadTask(controller, context);
         // The array is sized by addCount, which counted the same grid cells with state % 4 == 2,
         // so count ends equal to addCount as long as tileGrid has not changed since.
         controller.downloadTiles = new String[controller.addCount];
         int count = 0;
         for (int lat = 0; lat < 180; lat++) {
            for (int lon = 0; lon < 360; lon++) {
               int state = controller.tileGrid[lat][lon] % 4;
               if (state == 1) {
                  int latitude = lat - 90;
                  int longitude = lon - 180;
                  // basePath is joined to the tile name with no separator, so it must end with one
                  // for the file to sit inside the directory.
                  String path = storagePath + GeoAreaController.tileName(latitude, longitude) + ".geo";
                  File tileFile = new File(path);
                  // A tile marked for removal whose file is missing is reported and skipped.
                  if (tileFile.exists()) {
                     tileFile.delete();
                  } else {
                     Toast.makeText(context, "[Error] Geo file doesn't exist. ("
                           + GeoAreaController.tileName(latitude, longitude) + ")", Toast.LENGTH_SHORT).show();
                  }
               } else if (state == 2) {
                  controller.downloadTiles[count] = GeoAreaController.tileName(lat - 90, lon - 180);
                  count++;
               }
            }
         }
         task.execute(controller.downloadTiles);
         // With action 0 the listener cancels the task with interruption when the progress dialog
         // is cancelled.
         controller.progressDialog.setOnCancelListener(new CancelDispatchListener(controller, 0, task));
         return;
      }
      default:
         dialogInterface.dismiss();
         return;
      }
   }
}
