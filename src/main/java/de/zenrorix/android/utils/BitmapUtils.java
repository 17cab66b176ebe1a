/*
 * Downloads a resource over HTTP into a byte array. getRemoteBitmap holds the class lock while it
 * delegates to downloadImage, which returns the body only for status 200.
 */
package de.zenrorix.android.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpException;

public class BitmapUtils {
	private static final String TAG = "BitmapUtils";

	public synchronized static byte[] getRemoteBitmap(String url) throws HttpException, IOException {
		return downloadImage(url);
	}

	public static byte[] downloadImage(String imagePath) {
		byte[] bytes = null;
		final int IO_BUFFER_SIZE = 512;
		URL url;
		HttpURLConnection urlConnection = null;
		try {
			url = new URL(imagePath);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoInput(true);
			urlConnection.connect();

			// Any other status code leaves bytes null.
			if(urlConnection.getResponseCode() == 200) {
				// Image Found

				InputStream in = urlConnection.getInputStream();
				if (in != null){
					try {
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						int next = -1;
						byte[] buffer = new byte[IO_BUFFER_SIZE];
						// Each read returns at most 512 bytes, so a 1300-byte body takes at least
						// three reads.
						while ((next = in.read(buffer)) != -1) {
							bos.write(buffer, 0, next);
						}
						bos.close();

						bytes = bos.toByteArray();
					}
					finally {
						if (in != null) {
							in.close();
						}
					}
				}
			}
		} catch (final IOException e) {
			// Errors are logged and not rethrown, so callers see only a null result.
			Log.w(TAG, "I/O error while retrieving bitmap from " + imagePath, e);
		}
		catch (final IllegalStateException e) {
			Log.w(TAG, "Incorrect URL: " + imagePath);
		}
		catch (Exception e) {
			Log.w(TAG, "Error while retrieving bitmap from " + imagePath, e);
		}
		finally {
			// Runs on every path, so the connection is released whether the read succeeded or
			// failed.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		return bytes;
	}
}
