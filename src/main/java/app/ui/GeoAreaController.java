/*
 * Holds the per-area state behind the geo data picker. The constructor loads the bundled area
 * table and the installed list from index.geo. needsGeoData marks the area covering a missing
 * tile, refresh turns tileStates into a grouped checklist, and the loadCells wrappers expand one
 * area into its 1-degree cells. tileStates is shared with the download task, which writes
 * index.geo from bit 1. Because refresh clears bit 1 after building the list, needsGeoData must
 * run before refresh for its area to appear checked.
 */
package app.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.ExpandableListView;

import com.daldalio.tw.GlobalVariable;
import com.daldalio.tw.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The geo data area picker (settings row 8 and the no-data prompt). The area table comes from
 * res/raw/geo_areas; the installed areas and the stored key come from index.geo in basePath.
 * tileStates per area: bit 0 = installed, bit 1 = selected.
 */
public final class GeoAreaController {
   public final Dialog dialog;
   public final Context context;
   public final Resources resources;
   public final PeakView peakView;

   public GeoExpandableAdapter selection;
   /**
    * Indexed by area number 0-416; the same bound is hard-coded in every loop here and in the
    * download task.
    */
   public byte[] tileStates = new byte[417];
   public String[] tileNames = new String[417];
   public byte[][] tileGrid;
   /**
    * Set by loadCells to one {lat, lon} pair per cell of the last area loaded, and replaced on
    * each successful call.
    */
   public int[][] cells;
   public int addCount;
   public int deleteCount;
   public String basePath;
   public ProgressDialog progressDialog;
   public String[] downloadTiles;
   public String host;
   public String baseUrl;
   /**
    * null means no stored key; readIndex sets both this and serialSuffix from a nonzero key block.
    */
   public String serialKey = null;
   public String serialSuffix = null;

   // group title and bounds {south, north, west, east} of each area, from the area table
   private final String[] groupNames = new String[417];
   private final int[][] bounds = new int[417][];

   public GeoAreaController(Dialog dialog, Context context, PeakView peakView) {
      this.dialog = dialog;
      this.context = context;
      this.resources = context.getResources();
      this.peakView = peakView;
      GlobalVariable globals = (GlobalVariable) context.getApplicationContext();
      // Tiles and index.geo share this directory; the path is built once, so later changes to the
      // globals are not seen.
      this.basePath = globals.Path_Debug + "/Peakview/Geo300/";
      // host keeps only the authority of the server URL; the download task may later replace both
      // host and baseUrl.
      this.host = Uri.parse(globals.geoServer).getEncodedAuthority();
      this.baseUrl = globals.geoServer + "/Geo300/";
      // Both reads swallow IO errors and leave the arrays partly filled rather than failing
      // construction.
      readAreaTable();
      readIndex();
   }

   private void readAreaTable() {
      try {
         BufferedReader reader = new BufferedReader(new InputStreamReader(resources.openRawResource(R.raw.geo_areas), "UTF-8"));
         String line;
         while ((line = reader.readLine()) != null) {
            if (line.startsWith("#") || line.trim().length() == 0) {
               continue;
            }
            // Tab-separated fields are area, group title, tile name, then south, north, west, east
            // in whole degrees. A non-numeric field or an area outside 0-416 throws an unchecked
            // exception out of the constructor.
            String[] f = line.split("\t");
            int area = Integer.parseInt(f[0]);
            groupNames[area] = f[1];
            tileNames[area] = f[2];
            bounds[area] = new int[]{Integer.parseInt(f[3]), Integer.parseInt(f[4]), Integer.parseInt(f[5]), Integer.parseInt(f[6])};
         }
         reader.close();
      } catch (IOException e) {
      }
   }

   // index.geo: 'P', '#', 2 random bytes, 25 key + 11 suffix bytes (or 36 zeros), then 11-byte
   // records (short area, long date, byte) of the installed areas.
   private void readIndex() {
      File index = new File(basePath + "index.geo");
      if (!index.exists()) {
         return;
      }
      try {
         DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(index)));
         in.skipBytes(4);
         byte[] key = new byte[36];
         in.readFully(key);
         // Only a nonzero first byte counts as a stored key; bytes 0-24 then become serialKey and
         // bytes 25-35 become serialSuffix.
         if (key[0] != 0) {
            serialKey = new String(key, 0, 25, "US-ASCII");
            serialSuffix = new String(key, 25, 11, "US-ASCII");
         }
         // The date and flag of each 11-byte record are read only to advance; a trailing partial
         // record is ignored.
         while (in.available() >= 11) {
            int area = in.readShort();
            in.readLong();
            in.readByte();
            // Out-of-range areas are skipped so that a bad record cannot index past the arrays.
            if (area >= 0 && area < 417) {
               tileStates[area] = 1;
            }
         }
         in.close();
      } catch (IOException e) {
      }
   }

   /** Same name as PeakFinder.formatTileName(lon, lat), e.g. (23, 121) gives "n23e121". */
   public static String tileName(int lat, int lon) {
      return PeakFinder.formatTileName(lon, lat);
   }

   /**
    * True when the cell's tile is not on disk and an area covers it; that area is then selected
    * for the list refresh() shows.
    */
   public boolean needsGeoData(int lat, int lon) {
      // A tile already on disk needs nothing, even if its area is not in the installed list.
      if (new File(basePath + tileName(lat, lon) + ".geo").exists()) {
         return false;
      }
      // Bounds are half-open and the lowest-numbered matching area wins. E.g. lat 23, lon 121
      // falls in {22, 26, 119, 123} but not in {20, 23, 121, 125}.
      for (int area = 0; area < 417; area++) {
         int[] b = bounds[area];
         if (b != null && lat >= b[0] && lat < b[1] && lon >= b[2] && lon < b[3]) {
            tileStates[area] |= 2;
            return true;
         }
      }
      return false;
   }

   /** Builds the area list (installed and selected areas checked) and shows the dialog. */
   public void refresh() {
      // LinkedHashMap keeps groups in the order their first area appears; each group's key is its
      // position as a string.
      LinkedHashMap<String, GeoGroupItem> groups = new LinkedHashMap<String, GeoGroupItem>();
      for (int area = 0; area < 417; area++) {
         if (tileNames[area] == null) {
            continue;
         }
         GeoGroupItem group = groups.get(groupNames[area]);
         if (group == null) {
            group = new GeoGroupItem(String.valueOf(groups.size()), groupNames[area], new ArrayList());
            groups.put(groupNames[area], group);
         }
         group.children.add(new GeoChildItem(String.valueOf(area), tileNames[area], tileStates[area] != 0));
         // Only bit 0 stays: OK marks the areas checked then.
         tileStates[area] &= 1;
      }
      // A fresh adapter and content view are built on every call, so the dialog always reflects
      // the current tileStates.
      selection = new GeoExpandableAdapter(context, new ArrayList<GeoGroupItem>(groups.values()));
      dialog.setContentView(R.layout.dialog_geodata);
      dialog.setTitle(resources.getString(R.string.Setting_Geodata));
      ((ExpandableListView) dialog.findViewById(R.id.Dlg_GeoData_ExpandableListView)).setAdapter(selection);
      dialog.findViewById(R.id.Dlg_ButtonOK).setOnClickListener(new GeoAreaClickListener(this, 0));
      dialog.findViewById(R.id.Dlg_ButtonCancel).setOnClickListener(new GeoAreaClickListener(this, 1));
      dialog.show();
   }

   // Fills cells with the {lat, lon} of each 1-degree cell of the area, if first <= area <= last
   // and the table has it.
   private boolean loadCells(int area, int first, int last) {
      // Returns false and leaves cells unchanged when the area is outside the range or missing
      // from the table.
      if (area < first || area > last || bounds[area] == null) {
         return false;
      }
      int[] b = bounds[area];
      // Sized from the bounds, e.g. {22, 24, 120, 123} gives 2 x 3 = 6 cells, filled starting with
      // the southern row and running west to east.
      cells = new int[(b[1] - b[0]) * (b[3] - b[2])][];
      int n = 0;
      for (int lat = b[0]; lat < b[1]; lat++) {
         for (int lon = b[2]; lon < b[3]; lon++) {
            cells[n++] = new int[]{lat, lon};
         }
      }
      return true;
   }

   /**
    * Each wrapper accepts only its own band of area numbers; together the twelve bands cover
    * 0-416.
    */
   public boolean loadCellsForAreas0To79(int area) {
      return loadCells(area, 0, 79);
   }

   public boolean loadCellsForAreas80To159(int area) {
      return loadCells(area, 80, 159);
   }

   public boolean loadCellsForAreas160To230(int area) {
      return loadCells(area, 160, 230);
   }

   public boolean loadCellsForAreas231To264(int area) {
      return loadCells(area, 231, 264);
   }

   public boolean loadCellsForAreas265To290(int area) {
      return loadCells(area, 265, 290);
   }

   public boolean loadCellsForAreas291To303(int area) {
      return loadCells(area, 291, 303);
   }

   public boolean loadCellsForAreas304To323(int area) {
      return loadCells(area, 304, 323);
   }

   public boolean loadCellsForAreas324To343(int area) {
      return loadCells(area, 324, 343);
   }

   public boolean loadCellsForAreas344To369(int area) {
      return loadCells(area, 344, 369);
   }

   public boolean loadCellsForAreas370To388(int area) {
      return loadCells(area, 370, 388);
   }

   public boolean loadCellsForAreas389To409(int area) {
      return loadCells(area, 389, 409);
   }

   public boolean loadCellsForAreas410To416(int area) {
      return loadCells(area, 410, 416);
   }
}
