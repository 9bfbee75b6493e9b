/*
 * Runs one HTTP request off the main thread, taking the URL from the first execute argument. Mode
 * 0 only checks reachability and returns Success or Fail. Other modes return the first line of the
 * response body, or Fail on an I/O error.
 */
package app.ui;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class UrlCheckTask extends AsyncTask {
	public HttpURLConnection connection;
	public int mode;
	
	public UrlCheckTask(int mode) {
		// Any mode other than 1 becomes 0, so the reachability probe is the default.
		this(mode == 1 ? 1 : 0, 0);
	}

	// the second argument is not used
	public UrlCheckTask(int mode, int ignored) {
		this.mode = mode;
	}
	
	public final String request(String... param) {
		int mode = this.mode;
		String result = "Fail";
		switch(mode) {
		case 0:
			try {
				this.connection = (HttpURLConnection)(new URL(param[0])).openConnection();
				// Timeouts are in milliseconds: 100000 is 100 seconds here, against 10 seconds in
				// the reading branch.
				this.connection.setConnectTimeout(100000);
				this.connection.setReadTimeout(100000);
				this.connection.getInputStream();
				result = "Success";
			} catch (IOException e) {
				// result stays "Fail"
			} finally {
				// Releases the connection whether or not the request succeeded.
				HttpURLConnection conn = this.connection;
				if(conn != null) {
					conn.disconnect();
				}

			}

			return result;
		default:
			try {
				this.connection = (HttpURLConnection)(new URL(param[0])).openConnection();
				this.connection.setConnectTimeout(10000);
				this.connection.setReadTimeout(10000);
				BufferedReader reader = new BufferedReader(new InputStreamReader(this.connection.getInputStream()));
				// readLine returns null for an empty body, so the result can be null rather than
				// Fail.
				String line = reader.readLine();
				reader.close();
				this.connection.disconnect();
				result = line;
			} catch (IOException e) {
				// request failed: result stays "Fail"
			} finally {
				HttpURLConnection conn = this.connection;
				if(conn != null) {
					conn.disconnect();
				}

			}

			return result;
		}
	}

	@Override
	public final Object doInBackground(Object[] param) {
		switch(mode) {
		case 0:
			return this.request((String[]) param);
		default:
			return this.request((String[]) param);
		}
	}
	
}
