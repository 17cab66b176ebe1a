package de.zenrorix.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

/**
 * Images cached under the app's cache directory, one sub-directory per kind (thumbs, brochure,
 * marker, logos, memo, previews). A cached file is named after the MD5 of its URL plus the URL's
 * file extension: the cache directories and files, saving and deleting are the current version's.
 */
public class ImageCacheManager extends es.galrobex.android.presentation.utils.ImageCacheManager {

    private static final int TIMEOUT = 20000;

    private ImageCacheManager() {
    }

    /**
     * The image's bytes: the cached copy, else downloaded and cached. Null when the URL is empty or
     * the download fails. Call it off the main thread.
     */
    public static byte[] getByteArray(String dir, String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        try {
            File file = getCacheFile(dir, url);
            if (file.exists()) {
                return read(new FileInputStream(file));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            try {
                if (connection.getResponseCode() / 100 != 2) {
                    return null;
                }
                byte[] data = read(connection.getInputStream());
                saveImage(data, dir, url);
                return data;
            } finally {
                connection.disconnect();
            }
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The cached copy of the URL as a bitmap, or null when it is not cached. */
    public static Bitmap getCachedBitmap(String dir, String url) {
        if (url == null) {
            return null;
        }
        try {
            File file = getCacheFile(dir, url);
            return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
        } catch (MalformedURLException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** Deletes every file of the directory. */
    public static void clearCache(String dir) {
        cleanUpMemoCache(dir, null);
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
