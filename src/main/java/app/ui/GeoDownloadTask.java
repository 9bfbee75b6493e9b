/*
 * Downloads one file over HTTP into the GeoFileManager's temp path on a background thread, then
 * moves it into place and records the outcome in manager.state. download returns null on success
 * and a message otherwise. Only a null result leads to the completeness check and the rename. In
 * any mode but 0, a non-OK response is reported through DeviceReporter, and a state of 1, 2 or 3
 * skips the transfer.
 */
package app.ui;

import android.os.AsyncTask;

import app.ui.misc.DeviceReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class GeoDownloadTask extends AsyncTask {
   public int mode;
   public final GeoFileManager manager;

   public GeoDownloadTask(GeoFileManager manager, int mode) {
      super();
      this.mode = mode;
      this.manager = manager;
   }

   public GeoDownloadTask(GeoFileManager manager, int mode, int extra) {
      // Any mode other than 1 is stored as 0.
      this(manager, mode != 1 ? 0 : 1);
   }

   /**
    * params[0] is the URL. Outside mode 0, params[1] to params[3] also go to sendReport.
    */
   public final String download(String... params) {
      GeoFileManager manager = this.manager;
      String result = null;
      InputStream input = null;
      FileOutputStream output = null;
      try {
         URL url = new URL(params[0]);
         manager.connection = (HttpURLConnection) url.openConnection();
         // Asking for the identity encoding keeps the body uncompressed, so the bytes written are
         // the file as served.
         manager.connection.setRequestProperty("Accept-Encoding", "identity");
         manager.connection.connect();
         if (mode != 0) {
            if (manager.connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
               if (!new DeviceReporter(manager.context, 1).sendReport(params[1], params[2], params[3])) {
                  // -11 is set only when the report also fails. The HTTP message is returned
                  // either way, so handleResult leaves state unchanged.
                  manager.state = -11;
               }
               return "Server returned HTTP " + manager.connection.getResponseCode() + " "
                     + manager.connection.getResponseMessage();
            }
            int state = manager.state;
            // A state of 1, 2 or 3 returns "Downloaded" without reading the body. Otherwise state
            // becomes 21 before the body is read.
            if (state == 1 || state == 2 || state == 3) {
               return "Downloaded";
            }
            manager.state = 21;
         }
         input = manager.connection.getInputStream();
         output = new FileOutputStream(manager.tempPath);
         byte[] buffer = new byte[4096];
         int read;
         while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
         }
      } catch (IOException e) {
         // Any IOException, from opening, connecting or writing, sets -21 and a non-null result,
         // so handleResult leaves the temp file where it is.
         manager.state = -21;
         result = "Download PEF fail  (" + e + ")";
      } finally {
         // The finally block also runs on the early returns, so the connection is disconnected
         // however download ends.
         try {
            if (output != null) {
               output.close();
            }
            if (input != null) {
               input.close();
            }
         } catch (IOException e) {
            // close failures are ignored
         }
         if (manager.connection != null) {
            manager.connection.disconnect();
         }
      }
      return result;
   }

   public final void handleResult(String result) {
      int mode = this.mode;
      GeoFileManager manager = this.manager;
      switch (mode) {
      case 0:
         // Only a null result is acted on: an incomplete file sets 13, a successful rename from
         // tempPath to filePath sets 1, and a failed rename sets -21.
         if (result == null) {
            if (!manager.isFileComplete()) {
               manager.state = 13;
            } else if (new File(manager.tempPath).renameTo(new File(manager.filePath))) {
               manager.state = 1;
            } else {
               manager.state = -21;
            }
         }
         return;
      // Every other mode takes the same three outcomes as mode 0.
      default:
         if (result == null) {
            if (!manager.isFileComplete()) {
               manager.state = 13;
            } else if (new File(manager.tempPath).renameTo(new File(manager.filePath))) {
               manager.state = 1;
            } else {
               manager.state = -21;
            }
         }
         return;
      }
   }

   @Override
   public final Object doInBackground(Object[] params) {
      return this.download((String[]) params);
   }

   @Override
   public final void onPostExecute(Object result) {
      this.handleResult((String) result);
   }

   @Override
   public final void onPreExecute() {
      super.onPreExecute();
   }
}
