package de.zenrorix.android.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP GETs of the older program: JSON answers of the configuration and API servers, and
 * tracking requests whose answer is not read.
 */
public class WebHelper {

    private static final int TIMEOUT = 20000;

    /** GETs the URL and parses the answer as a JSON object. */
    public static JSONObject getHttpJson(String url) throws HttpException {
        try {
            return new JSONObject(getHttpString(url));
        } catch (JSONException e) {
            throw new HttpException("No JSON object at " + url, e);
        }
    }

    /** GETs the URL and returns the answer's body; any status other than 2xx throws. */
    public static String getHttpString(String url) throws HttpException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new HttpException("HTTP " + status + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new HttpException("Could not load " + url, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** GETs the URL; true when the server answered 2xx. */
    public static boolean sendRequest(String url) throws HttpException {
        getHttpString(url);
        return true;
    }

    /** URL-encodes the text as UTF-8. */
    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    public static boolean hasInetConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
