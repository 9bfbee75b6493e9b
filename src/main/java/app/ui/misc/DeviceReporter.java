/*
 * Collects identifying device fields, replaces each one with Base64 ciphertext and sends them with
 * a position to the geo server as query parameters. sendReport sets the order: loadDeviceInfo
 * first, then encryptFields, then building and requesting the URL. encryptFields overwrites the
 * fields in place, so calling it twice on one instance encrypts the ciphertext again.
 */
package app.ui.misc;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import com.daldalio.tw.GlobalVariable;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The device fields sent with server requests (the trial-key request and the report of a missing
 * terrain file). encryptFields turns each field into Base64 of its AES encryption.
 */
public final class DeviceReporter {
   // The key of this report protocol (AES-128)
   private static final byte[] FIELD_KEY = "geo-report-field".getBytes();

   public final Context context;
   public final int mode;
   /**
    * Holds the last URL built by sendReport; it is null before the first call.
    */
   public String requestUrl;
   public String deviceId;
   public String model;
   public String serial;
   public String brand;
   public String manufacturer;

   public DeviceReporter(Context context, int mode) {
      this.context = context;
      this.mode = mode;
   }

   /** Fills the fields from ANDROID_ID and Build; false when they cannot be read. */
   public boolean loadDeviceInfo() {
      try {
         deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
         model = Build.MODEL;
         serial = Build.SERIAL;
         brand = Build.BRAND;
         manufacturer = Build.MANUFACTURER;
      } catch (RuntimeException e) {
         return false;
      }
      // Null values become empty strings, so encrypt and URLEncoder never receive null.
      if (deviceId == null) deviceId = "";
      if (model == null) model = "";
      if (serial == null) serial = "";
      if (brand == null) brand = "";
      if (manufacturer == null) manufacturer = "";
      return true;
   }

   public void encryptFields() {
      deviceId = encrypt(deviceId);
      model = encrypt(model);
      serial = encrypt(serial);
      brand = encrypt(brand);
      manufacturer = encrypt(manufacturer);
   }

   private static String encrypt(String text) {
      try {
         Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
         // Each call builds a new Cipher, so no cipher state is shared between fields.
         cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(FIELD_KEY, "AES"));
         // PKCS5 padding rounds the ciphertext up to a multiple of 16 bytes. A 5-byte model
         // becomes one 16-byte block, which encodes to 24 Base64 characters.
         return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
      } catch (Exception e) {
         // Any cipher failure yields an empty string, so the report is still sent with that field
         // blank.
         return "";
      }
   }

   /**
    * Reports a position without terrain data (and the device) to the server. True when the server
    * took it (HTTP 200). Runs on a background thread.
    */
   public boolean sendReport(String lon, String lat, String eyeHeight) {
      if (!loadDeviceInfo()) {
         return false;
      }
      encryptFields();
      HttpURLConnection connection = null;
      try {
         String server = ((GlobalVariable) context.getApplicationContext()).geoServer;
         // Every value is URL-encoded because Base64 output can contain plus, slash and equals
         // signs, which would otherwise be misread in the query.
         requestUrl = server + "/android/Report.php?LON=" + URLEncoder.encode(lon, "UTF-8") + "&LAT=" + URLEncoder.encode(lat, "UTF-8")
               + "&EH=" + URLEncoder.encode(eyeHeight, "UTF-8") + "&ID=" + URLEncoder.encode(deviceId, "UTF-8")
               + "&DM=" + URLEncoder.encode(model, "UTF-8") + "&DS=" + URLEncoder.encode(serial, "UTF-8")
               + "&DB=" + URLEncoder.encode(brand, "UTF-8") + "&DF=" + URLEncoder.encode(manufacturer, "UTF-8");
         connection = (HttpURLConnection) new URL(requestUrl).openConnection();
         connection.setConnectTimeout(10000);
         connection.setReadTimeout(10000);
         // Any status other than exactly 200, such as 204, returns false.
         return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
      } catch (IOException e) {
         // Network failures, including the 10 s connect and read timeouts, return false instead of
         // throwing.
         return false;
      } finally {
         if (connection != null) {
            // disconnect runs on every path once a connection object exists, including the success
            // return.
            connection.disconnect();
         }
      }
   }
}
