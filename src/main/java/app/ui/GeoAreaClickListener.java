/*
 * Turns the areas checked in the geo-data area dialog into a per-degree download and delete plan,
 * then asks the user to confirm it. Action 0 marks each checked area for download in tileStates
 * and lists areas by their state. It then fills a 180 by 360 grid by OR-ing each area's state into
 * the cells a controller loader reports for it, and counts the cells to delete and to add. Those
 * counts and tileGrid stay on the controller for GeoConfirmClickListener, which reads them when a
 * confirmation button is pressed. Any other action cancels the area dialog.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Toast;

import com.daldalio.tw.R;

import java.lang.reflect.Array;
import java.util.ArrayList;

public final class GeoAreaClickListener implements View.OnClickListener {
   public final int action;
   public final GeoAreaController controller;

   public GeoAreaClickListener(GeoAreaController controller, int action) {
      this.action = action;
      this.controller = controller;
   }

   @Override
   public final void onClick(View view) {
      int action = this.action;
      GeoAreaController controller = this.controller;
      switch (action) {
      case 0: {
         // checkedKeys holds area indices as decimal strings. A non-numeric key throws
         // NumberFormatException, and an index outside tileStates throws
         // ArrayIndexOutOfBoundsException.
         ArrayList selected = controller.selection.checkedKeys;
         Context context = controller.context;
         Resources resources = controller.resources;
         int messageId;
         if (selected != null && !selected.isEmpty()) {
            for (String item : (ArrayList<String>) selected) {
               byte[] states = controller.tileStates;
               int index = Integer.valueOf(item);
               // OR-ing in bit 2 keeps the other bits. An area already at 1 becomes 3, so its
               // state % 4 is 3 and it lands in neither list below.
               states[index] = (byte) (2 | states[index]);
            }
            String message = "";
            String deleted = "";
            String added = "";
            // state % 4: 1 = marked for removal, 2 = marked for download
            for (int area = 0; area < 417; area++) {
               if (controller.tileStates[area] % 4 == 1) {
                  if (deleted.length() > 0) {
                     deleted = deleted.concat("\n");
                  }
                  deleted = deleted + controller.tileNames[area];
               }
               if (controller.tileStates[area] % 4 == 2) {
                  if (added.length() > 0) {
                     added = added.concat("\n");
                  }
                  added = added + controller.tileNames[area];
               }
            }
            // When no area ends at 1 or 2, for example when every checked area was at 1 and is now
            // 3, the code falls through to the no-area toast.
            if (deleted.length() != 0 || added.length() != 0) {
               if (added.length() > 0) {
                  message = resources.getString(R.string.Setting_GeoData_Area_Added) + "\n" + added + "\n\n";
               }
               if (deleted.length() > 0) {
                  message = message + resources.getString(R.string.Setting_GeoData_Area_Deleted) + "\n" + deleted + "\n\n";
               }
               // one cell per degree, indexed by latitude + 90 and longitude + 180
               int[] dimensions = {180, 360};
               // A new grid is built on every press, so cells from an earlier plan never carry
               // over.
               controller.tileGrid = (byte[][]) Array.newInstance(byte.class, dimensions);
               for (int lat = 0; lat < 180; lat++) {
                  for (int lon = 0; lon < 360; lon++) {
                     controller.tileGrid[lat][lon] = 0;
                  }
               }
               boolean found = false;
               // Areas 0 to 416 are split over twelve loader methods by index range. After a
               // loader returns true, controller.cells is read as that area's list of {latitude,
               // longitude} pairs.
               for (int area = 0; area < 417; area++) {
                  if (controller.tileStates[area] != 0) {
                     if (area >= 0 && area <= 79) {
                        found = controller.loadCellsForAreas0To79(area);
                     } else if (area >= 80 && area <= 159) {
                        found = controller.loadCellsForAreas80To159(area);
                     } else if (area >= 160 && area <= 230) {
                        found = controller.loadCellsForAreas160To230(area);
                     } else if (area >= 231 && area <= 264) {
                        found = controller.loadCellsForAreas231To264(area);
                     } else if (area >= 265 && area <= 290) {
                        found = controller.loadCellsForAreas265To290(area);
                     } else if (area >= 291 && area <= 303) {
                        found = controller.loadCellsForAreas291To303(area);
                     } else if (area >= 304 && area <= 323) {
                        found = controller.loadCellsForAreas304To323(area);
                     } else if (area >= 324 && area <= 343) {
                        found = controller.loadCellsForAreas324To343(area);
                     } else if (area >= 344 && area <= 369) {
                        found = controller.loadCellsForAreas344To369(area);
                     } else if (area >= 370 && area <= 388) {
                        found = controller.loadCellsForAreas370To388(area);
                     } else if (area >= 389 && area <= 409) {
                        found = controller.loadCellsForAreas389To409(area);
                     } else if (area >= 410 && area <= 416) {
                        found = controller.loadCellsForAreas410To416(area);
                     }
                     if (found) {
                        for (int cell = 0; cell < controller.cells.length; cell++) {
                           byte[][] grid = controller.tileGrid;
                           int[] point = controller.cells[cell];
                           // A cell shared by areas in different states gets both bits: 1 from one
                           // area and 2 from another make 3, which counts as neither delete nor
                           // add. For example, point {-33, 151} is stored at grid[57][331].
                           grid[point[0] + 90][point[1] + 180] |= controller.tileStates[area];
                        }
                     }
                  }
               }
               // cells is dropped once the grid is filled, and both counters restart at zero so
               // they reflect only this grid.
               controller.cells = null;
               controller.deleteCount = 0;
               controller.addCount = 0;
               for (int lat = 0; lat < 180; lat++) {
                  for (int lon = 0; lon < 360; lon++) {
                     int state = controller.tileGrid[lat][lon] % 4;
                     if (state == 1) {
                        controller.deleteCount++;
                     } else if (state == 2) {
                        controller.addCount++;
                     }
                  }
               }
               // The size estimate is 0.25 MB per cell, so 6 cells to add show as (~1.5MB).
               if (controller.addCount > 0) {
                  message = message + resources.getString(R.string.Setting_GeoData_Download1) + controller.addCount
                        + resources.getString(R.string.Setting_GeoData_Download2)
                        + " (~" + (double) controller.addCount * 0.25 + "MB)\n";
               }
               if (controller.deleteCount > 0) {
                  message = message + resources.getString(R.string.Setting_GeoData_Download3) + controller.deleteCount
                        + resources.getString(R.string.Setting_GeoData_Download4)
                        + " (~" + (double) controller.deleteCount * 0.25 + "MB)\n";
               }
               String dialogMessage = message + "\n";
               Dialog dialog = controller.dialog;
               AlertDialog.Builder builder = new AlertDialog.Builder(dialog.getContext());
               builder.setTitle(resources.getString(R.string.Setting_GeoData_ProcessedArea));
               builder.setMessage(dialogMessage);
               builder.setCancelable(true);
               // Submit (action 0) deletes and downloads from the grid and counts left on the
               // controller. Cancel (action 1) only dismisses the confirmation.
               builder.setPositiveButton(resources.getString(R.string.Submit), new GeoConfirmClickListener(controller, 0));
               builder.setNegativeButton(resources.getString(R.string.Cancel), new GeoConfirmClickListener(controller, 1));
               builder.create().show();
               // The area dialog is dismissed rather than cancelled, so any cancel listener on it
               // does not fire.
               dialog.dismiss();
               return;
            }
            messageId = R.string.Setting_GeoData_NoAreaSelected;
         } else {
            // Reached when checkedKeys is null or empty.
            messageId = R.string.Setting_GeoData_SelectOneArea;
         }
         Toast.makeText(context, resources.getString(messageId), Toast.LENGTH_LONG).show();
         return;
      }
      default:
         // cancel() also notifies the dialog's cancel listener, if one is set.
         controller.dialog.cancel();
         return;
      }
   }
}
