/*
 * Derives a tile name and file paths from a coordinate, checks whether that tile's file already
 * exists on the device, and starts a background download when it does not. ensureGeoFile runs a
 * small state machine held in the state field. States 0 and 4 rebuild tileName, dirPath, filePath,
 * tempPath and url, and states 0 through 3 and 12 then look for the file. isFileComplete and
 * reverseBytes check a temporary file by comparing its byte count with a size computed from its
 * little-endian header.
 */
package app.ui;

import android.content.Context;

import com.daldalio.tw.GlobalVariable;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

public final class GeoFileManager {
    public final Context context;
    public final GlobalVariable globals;

    /**
     * Drives ensureGeoFile: 0 and 4 recompute the names, 1 is set when the file is found, 13 is
     * set once a download task is launched, and 12 lets a file check start a new download.
     */
    public int state = 0;
    public int tableStepsPerDegree = 2;

    public String tileName = null;
    public String dirPath = null;
    public String filePath = null;
    public String tempPath = null;
    public String url = null;
    public HttpURLConnection connection = null;

    public byte[][] elevationGrid;
    public float originX, originY, cellSize;
    public int gridWidth, columnCount;
    public int rowCount;
    public float bottomAngle, topAngle;

    public float[][] offsetGrid;
    public float[][] scaleGrid;

    public GeoFileManager(Context context) {
        this.context = context;
        context.getResources();
        // Throws ClassCastException unless the application object is a GlobalVariable; globals
        // supplies the storage path and server address used by ensureGeoFile.
        globals = ((GlobalVariable) context.getApplicationContext());

        state = 0;
    }

    public final boolean isFileComplete() {
        try {
            DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(this.tempPath)));
            // available() is taken as the whole file size, so it must be read before any header
            // bytes are consumed.
            int dataSize = dis.available();
            if (dataSize < 114) {
                dis.close();
                return false;
            }

            // Skip leading header fields (1+1+8)
            dis.readByte();
            dis.readByte();
            dis.readLong();

            // Read resolution byte
            int pixelsPerDeg = dis.readUnsignedByte();

            // Skip header fields (1+1+1+2)
            dis.readByte();
            dis.readByte();
            dis.readByte();
            dis.readShort();

            // Both values are stored as little-endian floats
            float latMax = Float.intBitsToFloat(reverseBytes(dis.readInt()));
            float latMin = Float.intBitsToFloat(reverseBytes(dis.readInt()));
            // Example: pixelsPerDeg 2, latMax 10 and latMin 0 give latCount 21 and expectedSize 21
            // * 180 + 24 = 3804 bytes.
            int latCount = ((int) ((latMax - latMin) * pixelsPerDeg)) + 1;
            int expectedSize = latCount * (pixelsPerDeg * 90) + 24;

            // -- Check whether 'actual' file size matches 'expected' file size
            dis.close();
            return (dataSize == expectedSize);
        } catch (IOException e) {
            // A missing temporary file, or one that ends inside the header, lands here and counts
            // as incomplete.
            return false;
        }
    }

    /**
     * Swaps the four bytes of x, so 0x11223344 becomes 0x44332211, turning an int read big-endian
     * by DataInputStream into the little-endian value it encodes.
     */
    public static int reverseBytes(int x) {
        return ((x) >> 24 & 0xff) | ((((x) & 0xff) << 24) | (((x) & 0xff00) << 8) | (((x) & 0xff0000) >> 8));
    }

    public final void ensureGeoFile(double Lon, double Lat, double eyeHeight) {
        double lat, lon;
        int intLat, intLon, decLat, decLon;
        char latHemisphere, lonHemisphere;

        // State 4 also drops the loaded elevation grid, and because 4 is not in the next check,
        // such a call only rebuilds the names and paths.
        if (state == 0 || state == 4) {
            if (state == 4) {
                elevationGrid = null;
            }

            if (Lat >= 0) {
                // Adding 0.0005 before truncating rounds to the nearest thousandth of a degree:
                // 37.5671 becomes 37.5676, giving intLat 37, decLat 567 and the prefix N37567.
                lat = (Lat + 0.0005);
                intLat = (int) lat;
                decLat = (int) (lat * 1000) % 1000;
                latHemisphere = 'N';

                tileName = 'N'
                        + String.format("%02d", intLat)
                        + String.format("%03d", decLat);
            } else {
                // For negative latitudes the offset is subtracted so the magnitude rounds the same
                // way before the sign is dropped.
                lat = (Lat - 0.0005);
                intLat = Math.abs((int) lat);
                decLat = Math.abs((int) (lat * 1000)) % 1000;
                latHemisphere = 'S';

                tileName = 'S'
                        + String.format("%02d", intLat)
                        + String.format("%03d", decLat);
            }

            // Longitudes from 180 up to 360 are folded into western ones, so 200 gives 160.0005
            // and the suffix W160000.
            if (Lon >= 180 && Lon < 360) {
                lon = 360 - Lon + 0.0005;
                intLon = (int) lon;
                decLon = (int) (lon * 1000) % 1000;
                lonHemisphere = 'W';

                tileName += 'W'
                        + String.format("%03d", intLon)
                        + String.format("%03d", decLon);
            } else if (Lon >= 0) {
                lon = (Lon + 0.0005);
                intLon = (int) lon;
                decLon = (int) (lon * 1000) % 1000;
                lonHemisphere = 'E';

                tileName += 'E'
                        + String.format("%03d", intLon)
                        + String.format("%03d", decLon);
            } else {
                lon = (Lon - 0.0005);
                intLon = Math.abs((int) lon);
                decLon = Math.abs((int) (lon * 1000)) % 1000;
                lonHemisphere = 'W';

                tileName += 'W'
                        + String.format("%03d", intLon)
                        + String.format("%03d", decLon);
            }

            // The url places each tile in a folder named from the whole-degree parts, so tile
            // N37567E126978 sits under N37E126.
            dirPath = globals.Path_Debug + "/Peakview/.Peakeye/";
            filePath = dirPath + tileName + ".pef";
            tempPath = dirPath + tileName + ".tmp";
            url = globals.geoServer + "/Geo/"
                    + latHemisphere + String.format("%02d", intLat) + lonHemisphere + String.format("%03d", intLon) + "/"
                    + tileName + ".pef";
        }

        // Check if Main geofile is already downloaded to device
        if (state == 0 || state == 1 || state == 2 || state == 3 || state == 12) {
            File peakviewDir = new File(dirPath);
            if (!peakviewDir.exists()) {
                peakviewDir.mkdirs();
            }

            File pefFile = new File(filePath);
            if (pefFile.exists()) {
                // Only states 0 and 12 move to 1; states 1 to 3 are left unchanged.
                if ((state < 1) || (state > 10)) {
                    state = 1;
                }
                return;
            }

            File tempFile = new File(tempPath);
            if (tempFile.exists()) {
                // A leftover temporary file is removed before any download is started.
                tempFile.delete();
            }

            if (state == 0 || state == 12) {
                // Moving to 13 before launching keeps later calls out of this block, so only one
                // download task starts until the state returns to 0 or 12.
                state = 13;
                String[] params = {url, String.valueOf(Lon), String.valueOf(Lat), String.valueOf(eyeHeight)};
                new GeoDownloadTask(this, 1, 0).execute(params);
            }
        }
    }

}
