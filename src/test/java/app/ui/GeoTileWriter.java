/*
 * Fixture builders for the peak engine tests: flat gives a grid, peak gives text lines, and write
 * joins them into a tile. The .geo writer relies on the PeakFinder instance passed in twice: its
 * tileDirPrefix decides where the file goes, and its decryptTileData fills keyBuffer with the key
 * used to encrypt the lines. A tile therefore matches what that same finder instance will read
 * back. The .pef writer lays out the shading rows that PeakView reads.
 */
package app.ui;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Test helper: writes .geo tiles the way PeakFinder.loadGeoTiles reads them, into the finder's own
 * tile folder, with the peak list encrypted by the key the finder itself derives for the tile; and
 * .pef terrain-shape files.
 */
public final class GeoTileWriter {
   private GeoTileWriter() {
   }

   /** A 360 x 360 elevation grid (row 0 = north edge, column 0 = west edge) of one height. */
   public static short[][] flat(int metres) {
      // 360 points per degree each way, so one cell spans 1/360 degree; row r covers from 1 -
      // r/360 degrees down within a tile whose north edge is at 1N.
      short[][] grid = new short[360][360];
      for (short[] row : grid) Arrays.fill(row, (short) metres);
      return grid;
   }

   /** One peak-list line: kind, name, lat, lon, elevation, then optional title/description/detail. */
   public static String peak(int kind, String name, double lat, double lon, double elevation, String... extra) {
      // Fields are separated by tabs; the doubles print through Double.toString, so 0.345 stays
      // "0.345".
      StringBuilder s = new StringBuilder().append(kind).append('\t').append(name).append('\t')
            .append(lat).append('\t').append(lon).append('\t').append(elevation);
      for (String e : extra) s.append('\t').append(e);
      return s.toString();
   }

   /** Writes tile (lat, lon) with its peak lines encrypted for that same tile. */
   public static File write(PeakFinder finder, int lat, int lon, short[][] grid, String... lines) throws Exception {
      return write(finder, lat, lon, grid, lat, lon, lines);
   }

   /**
    * Writes finder.tileDirPrefix + formatTileName(lon, lat) + ".geo": type 0x31 with the grid as
    * little-endian shorts, then (when lines are given) the lines, each ended by "\n", encrypted
    * with the key of tile (keyLat, keyLon) - another tile's key makes a tile that fails to decrypt.
    */
   public static File write(PeakFinder finder, int lat, int lon, short[][] grid, int keyLat, int keyLon,
         String... lines) throws Exception {
      File file = new File(finder.tileDirPrefix + PeakFinder.formatTileName(lon, lat) + ".geo");
      file.getParentFile().mkdirs();
      try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
         // Header: type byte 0x31, then 1 when peak text follows and 0 when it does not, then six
         // zero bytes.
         out.writeByte(0x31);
         out.writeByte(lines.length > 0 ? 1 : 0);
         out.write(new byte[6]);
         for (short[] row : grid) {
            for (short h : row) {
               // Low byte first: 3000 (0x0BB8) is written as B8 then 0B; writeByte keeps only the
               // low 8 bits of h >> 8, so negative heights are written correctly too.
               out.writeByte(h & 0xff);
               out.writeByte(h >> 8);
            }
         }
         if (lines.length > 0) {
            // writeBytes writes one byte per char, which is enough because Base64 output is ASCII.
            out.writeBytes(encrypt(finder, keyLat, keyLon, String.join("\n", lines) + "\n"));
         }
      }
      return file;
   }

   /**
    * Writes a .pef terrain-shape file as PeakView reads it: header, 2 points per degree, rows from
    * top down to bottom degrees, each row 180 bytes of four 2-bit levels.
    */
   public static void pef(File file, float top, float bottom, byte[] rows) throws Exception {
      file.getParentFile().mkdirs();
      try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
         // 16 header bytes with the 2 points per degree at offset 10, followed by the two
         // little-endian floats.
         out.write(new byte[10]);
         out.writeByte(2);
         out.write(new byte[5]);
         // reverseBytes turns DataOutputStream's big-endian order into little-endian.
         out.writeInt(Integer.reverseBytes(Float.floatToIntBits(top)));
         out.writeInt(Integer.reverseBytes(Float.floatToIntBits(bottom)));
         out.write(rows);
      }
   }

   /** Base64 AES text that finder.decryptTileData(lat, lon, ...) turns back into text. */
   public static String encrypt(PeakFinder finder, int lat, int lon, String text) throws Exception {
      // decryptTileData puts the tile's key into finder.keyBuffer (the empty input itself fails).
      finder.decryptTileData(lat, lon, "");
      Cipher cipher = Cipher.getInstance("AES");
      // keyBuffer's text, encoded with the default charset, becomes the AES key, so it must come
      // to 16, 24 or 32 bytes or init throws.
      cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(String.valueOf(finder.keyBuffer).getBytes(), "AES"));
      return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes("UTF-8")));
   }
}
