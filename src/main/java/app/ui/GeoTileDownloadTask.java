/*
 * Runs in AsyncTask order. onPreExecute shows the owner's progress dialog. doInBackground probes
 * the server, then streams each tile to a .tmp file and renames it. onProgressUpdate moves the bar
 * per file. onPostExecute dismisses the dialog and either reports the error or, first requesting a
 * key when none is stored, writes index.geo in the layout readIndex reads and flags the peaks for
 * reload. The owner's basePath, baseUrl, host and tileStates are shared with this task, which may
 * change host and baseUrl.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.widget.Toast;

import com.daldalio.tw.R;

import app.ui.misc.DeviceReporter;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;
import java.util.concurrent.ExecutionException;

/**
 * Downloads each named .geo file into owner.basePath, then writes index.geo. The parameters are
 * base names without an extension. The result is null on success, otherwise a message for the
 * error toast.
 */
public final class GeoTileDownloadTask extends AsyncTask<String, Integer, String> {
    public final GeoAreaController owner;
    public final Context context;
    /**
     * One array is reused for every publishProgress call, and its slots are overwritten in place
     * as the download runs.
     */
    public final Integer[] progressValue = new Integer[4];
    /**
     * Paths of the file currently downloading; after a cancel they name the leftover .tmp.
     */
    public String targetPath = null;
    public String tempPath = null;

    public GeoTileDownloadTask(GeoAreaController parent, Context context) {
        this.owner = parent;
        this.context = context;
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        // progressDialog is not created here, so it must be set on the owner before execute.
        this.owner.progressDialog.show();
    }

    /**
     * Progress slots are: 0 file count, 1 current file index, 2 content length, 3 bytes read. The
     * bar shows files, with +1 so the first file appears as 1 of n.
     */
    @Override
    public final void onProgressUpdate(Integer[] progress) {
        super.onProgressUpdate(progress);

        this.owner.progressDialog.setMessage(this.owner.resources.getString(R.string.Downloading));
        this.owner.progressDialog.setIndeterminate(false);
        // Only slots 0 and 1 drive the bar, and the length and byte count are not shown; e.g. file
        // index 2 of 5 shows as 3 of 5.
        this.owner.progressDialog.setMax(progress[0]);
        this.owner.progressDialog.setProgress(progress[1] + 1);
    }

    @Override
    public final String doInBackground(String... strings) {
        int count;
        int length;
        long total;
        String text = null;
        URL baseUrl = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        HttpURLConnection connection = null;

        // Check the primary server and switch to the mirror if it does not answer with OK
        try {
            // A non-OK reply or any exception switches owner.host and baseUrl to the mirror. This
            // change lasts on the owner beyond this run.
            baseUrl = new URL(this.owner.baseUrl);
            // The probe requests the directory URL itself and uses only its status code; the body
            // is never read.
            connection = (HttpURLConnection) baseUrl.openConnection();
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.connect();
            // Any status other than 200 counts as down, including redirects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                this.owner.host = "mirror.example";
                this.owner.baseUrl = "https://" + this.owner.host + "/Geo300/";
            }
        } catch (Exception e1) {
            this.owner.host = "mirror.example";
            this.owner.baseUrl = "https://" + this.owner.host + "/Geo300/";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        // Download each file
        try {
            // strings may be empty; then nothing downloads, text stays null and onPostExecute
            // treats the run as a success.
            this.progressValue[0] = strings.length;
            // The loop stops at the first failing file. Files already renamed stay in place.
            for (int i = 0; i < strings.length; i++) {
                this.progressValue[1] = i;

                // The URL is baseUrl plus the base name and .geo, so baseUrl must end in a slash.
                baseUrl = new URL((this.owner.baseUrl + strings[i] + ".geo"));
                connection = (HttpURLConnection) baseUrl.openConnection();
                // Asking for an identity encoding keeps the body uncompressed, so the reported
                // content length matches the bytes read.
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.connect();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    text = "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
                    break;
                }
                length = connection.getContentLength();
                this.progressValue[2] = length;
                inputStream = connection.getInputStream();

                // Data goes to .tmp and is renamed afterwards, so a partial download never sits
                // under the .geo name.
                this.targetPath = this.owner.basePath + strings[i] + ".geo";
                this.tempPath = this.owner.basePath + strings[i] + ".tmp";
                // This truncates any .tmp left by a cancelled run. The directory must already
                // exist, because mkdirs is only attempted later in onPostExecute; otherwise the
                // exception becomes the message.
                outputStream = new FileOutputStream(this.tempPath);

                byte[] data = new byte[4096];
                total = 0l;
                // A read of -1 ends the file, and a short final chunk is written with its real
                // count.
                while ((count = inputStream.read(data)) != -1) {
                    // After cancel(), AsyncTask calls onCancelled rather than onPostExecute, so
                    // this null is not taken as success. The .tmp file stays on disk.
                    if (isCancelled()) {
                        inputStream.close();
                        try {
                            outputStream.close();
                            inputStream.close();
                        } catch (IOException ignored) {
                        }
                        connection.disconnect();

                        return null;
                    }

                    total += count;
                    this.progressValue[3] = ((int) total);
                    // getContentLength is -1 when the length is unknown. In that case no progress
                    // is published.
                    if (length > 0) {
                        publishProgress(this.progressValue);
                    }
                    // The chunk is written after publishing, so the published count can run one
                    // chunk ahead of the file.
                    outputStream.write(data, 0, count);
                }
                // Each file's streams and connection are released before the next file opens its
                // own; finally releases only the last.
                outputStream.close();
                inputStream.close();
                connection.disconnect();
                File tempFileObject = new File(this.tempPath);
                File destinationFile = new File(this.targetPath);
                // renameTo reports failure by returning false rather than throwing, so it is
                // checked explicitly; the message names the .geo path.
                if (!tempFileObject.renameTo(destinationFile)) {
                    text = owner.resources.getString(R.string.Msg_ElevationOffset_DownloadError2) + " ＠" + this.targetPath;
                    break;
                }
            }
        } catch (Exception e2) {
            // Any exception, including a malformed URL, becomes the returned message.
            text = e2.toString();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ignored) {
            }

            if (connection != null) {
                connection.disconnect();
            }
        }
        // null means every requested file was renamed into place.
        return text;
    }


    @Override
    public final void onPostExecute(String result) {
        int drmStatus;
        String outputFilePath = null;
        // The dialog is dismissed first on both paths.
        this.owner.progressDialog.dismiss();
        Resources resources = this.owner.resources;

        File fileHandle = null;
        BufferedOutputStream bufferedOutputStream = null;
        DataOutputStream dataOutputStream = null;

        // A non-null result only shows the error. The index file and completion flag are handled
        // only on success.
        if (result != null) {
            // The error toast puts the returned message on a new line under a fixed heading.
            Toast.makeText(this.context, resources.getString(R.string.Msg_ElevationOffset_DownloadError1) + "\n" + result, Toast.LENGTH_LONG).show();
        } else {
            StringBuilder builder = new StringBuilder();
            outputFilePath = builder.append(this.owner.basePath).append("index.geo").toString();
            // fileHandle is the tile directory, not the index file.
            fileHandle = new File(this.owner.basePath);
            // Breaking out of this block skips writing index.geo, but the completion flag and
            // toast below still run.
            indexFile:
            {
                if (!fileHandle.exists()) {
                    // The mkdirs result is ignored; existence is checked again instead.
                    fileHandle.mkdirs();
                    if (!fileHandle.exists()) {
                        Toast.makeText(this.owner.context, resources.getString(R.string.ErrorMsg_StoragePath) + " (" + this.owner.basePath + ")", Toast.LENGTH_LONG).show();
                        break indexFile;
                    }
                }

                // A key is requested only while serialKey is null. Whatever comes back, including
                // "Fail1" when get() throws, is stored as serialKey.
                if (this.owner.serialKey == null) {
                    result = "Fail1";
                    DeviceReporter reporter = new DeviceReporter(this.owner.context, 1);
                    // loadDeviceInfo decides whether a request is made at all; when it returns
                    // false, the key becomes "Fail2" without any network call.
                    drmStatus = reporter.loadDeviceInfo() ? 1 : 0;
                    if (drmStatus != 0) {
                        reporter.encryptFields();
                        try {
                            // The request URL swaps the /Geo300/ segment of baseUrl for the key
                            // script path, so it follows any mirror switch made in doInBackground.
                            // Each field is URL-encoded after encryptFields runs.
                            reporter.requestUrl = this.owner.baseUrl.replace("/Geo300/", "/android/TrialKey.php?ID=") + URLEncoder.encode((String) reporter.deviceId, "UTF-8") + "&DM=" + URLEncoder.encode((String) reporter.model, "UTF-8") + "&DS=" + URLEncoder.encode((String) reporter.serial, "UTF-8") + "&DB=" + URLEncoder.encode((String) reporter.brand, "UTF-8") + "&DF=" + URLEncoder.encode((String) reporter.manufacturer, "UTF-8");
                            AsyncTask<String, Void, String> drmTask = new UrlCheckTask(1).execute(new String[]{(String) reporter.requestUrl});
                            // get() blocks the main thread until the key request finishes, since
                            // onPostExecute runs there.
                            result = drmTask.get();
                        } catch (InterruptedException | ExecutionException e1) {
                        } catch (UnsupportedEncodingException e2) {
                        }
                    } else {
                        result = "Fail2";
                    }

                    this.owner.serialKey = result;
                }

                try {
                    // The file is replaced whole, so an installed area whose state lacks bit 1
                    // loses its record.
                    bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(outputFilePath));
                    dataOutputStream = new DataOutputStream(bufferedOutputStream);
                    // Header: two fixed bytes, a raw value 0-9, then an ASCII capital from 65-90.
                    dataOutputStream.writeByte(80);
                    dataOutputStream.writeByte(35);
                    Random randomGen = new Random();
                    // The header's last two bytes are random on each write, so index.geo changes
                    // even when nothing else does.
                    dataOutputStream.writeByte(randomGen.nextInt(10) + 0);
                    dataOutputStream.writeByte(randomGen.nextInt(26) + 65);

                    // Only a 25-character key is written. Otherwise the key is cleared and 36 zero
                    // bytes keep the layout. The 25 key bytes plus the 11 random bytes below also
                    // make 36.
                    if (this.owner.serialKey.length() == 25) {
                        dataOutputStream.writeBytes(this.owner.serialKey);
                        // A suffix read from the previous index is written back unchanged;
                        // otherwise 11 fresh bytes are generated.
                        if (this.owner.serialSuffix != null) {
                            dataOutputStream.writeBytes(this.owner.serialSuffix);
                        } else {
                            // Offsets give raw 0-9 (+0), ASCII digits (+48), capitals (+65) and
                            // lowercase letters (+97).
                            dataOutputStream.writeByte(randomGen.nextInt(10) + 0);
                            dataOutputStream.writeByte(randomGen.nextInt(26) + 65);
                            dataOutputStream.writeByte(randomGen.nextInt(10) + 48);
                            dataOutputStream.writeByte(randomGen.nextInt(10) + 48);
                            dataOutputStream.writeByte(randomGen.nextInt(26) + 97);
                            dataOutputStream.writeByte(randomGen.nextInt(10) + 48);
                            dataOutputStream.writeByte(randomGen.nextInt(26) + 65);
                            dataOutputStream.writeByte(randomGen.nextInt(10) + 48);
                            dataOutputStream.writeByte(randomGen.nextInt(10) + 48);
                            dataOutputStream.writeByte(randomGen.nextInt(10) + 0);
                            dataOutputStream.writeByte(randomGen.nextInt(10) + 0);
                        }
                    } else {
                        // Clearing the key lets the next successful download request one again.
                        this.owner.serialKey = null;
                        for (int i = 0; i < 36; ++i) {
                            dataOutputStream.writeByte(0);
                        }
                    }

                    // Writes one 11-byte record (short, long, byte) for each index whose state has
                    // bit 1 set, e.g. 2 or 3 are written, 1 or 4 are skipped. tileStates needs at least
                    // 417 entries.
                    for (int i = 0; i < 417; ++i) {
                        if (this.owner.tileStates[i] / 2 % 2 != 1)
                            continue;
                        dataOutputStream.writeShort(i);
                        // Every record carries the same fixed long and a zero byte, and readIndex
                        // skips both.
                        dataOutputStream.writeLong(20180601);
                        dataOutputStream.writeByte(0);
                    }

                    // Closing the DataOutputStream flushes the buffer and closes the file.
                    dataOutputStream.close();
                } catch (IOException e) {
                    try {
                        if (dataOutputStream != null) {
                            dataOutputStream.close();
                        }
                    } catch (IOException ignored) {
                    }
                    // A write failure only shows a toast; a partly written index.geo may remain.
                    Toast.makeText(this.owner.context, resources.getString(R.string.ErrorMsg_StorageFile) + " (" + outputFilePath + ")", Toast.LENGTH_LONG).show();
                }
            }

            // Reload the peaks and terrain with the new tiles
            this.owner.peakView.peakData.needsRefresh = true;
            // Set even when writing index.geo failed. The message depends on whether files were
            // downloaded, deleted, both or neither.
            String str = this.owner.addCount > 0 && this.owner.deleteCount > 0 ?
                    resources.getString(R.string.Setting_GeoData_DownloadDelete) :
                    (this.owner.addCount > 0 ?
                            resources.getString(R.string.Setting_GeoData_Downloaded) :
                            (this.owner.deleteCount > 0 ?
                                    resources.getString(R.string.Setting_GeoData_Deleted) :
                                    resources.getString(R.string.Setting_GeoData_ProcessedSucc)));
            // This short toast follows any error toast shown above for directory or index
            // failures.
            Toast.makeText(this.context, str, Toast.LENGTH_SHORT).show();
        }
    }
}
