package de.zenrorix.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;

/**
 * Images cached under the app's cache directory, one sub-directory per kind (thumbs, brochure,
 * marker, logos, memo, previews). A cached file is named after the MD5 of its URL plus the URL's
 * file extension.
 */
public class ImageCacheManager {

    private static final int TIMEOUT = 20000;

    private ImageCacheManager() {
    }

    /** The path of the cache sub-directory, created when missing. */
    public static String getCacheDir(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** The file that caches the URL in the directory; it may not exist yet. */
    public static File getCacheFile(String dir, String url) throws MalformedURLException, NoSuchAlgorithmException {
        URL parsed = new URL(url);
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] hash = md5.digest(url.getBytes(StandardCharsets.UTF_8));
        StringBuilder name = new StringBuilder(hash.length * 2 + 5);
        for (byte b : hash) {
            name.append(String.format(Locale.ROOT, "%02x", b & 0xff));
        }
        String path = parsed.getPath();
        int dot = path.lastIndexOf('.');
        if (dot >= 0 && dot > path.lastIndexOf('/') && path.length() - dot <= 5) {
            name.append(path.substring(dot));
        }
        return new File(dir, name.toString());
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

    /** Writes the bytes as the cached copy of the URL; false when that fails. */
    public static boolean saveImage(byte[] data, String dir, String url) {
        if (data == null || dir == null || url == null) {
            return false;
        }
        try {
            File file = getCacheFile(dir, url);
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Deletes the cached copy of the URL, if there is one. */
    public static boolean deleteFile(String dir, String url) {
        try {
            File file = getCacheFile(dir, url);
            return file.exists() && file.delete();
        } catch (MalformedURLException | NoSuchAlgorithmException e) {
            return false;
        }
    }

    /** Deletes every file of the directory. */
    public static void clearCache(String dir) {
        cleanUpMemoCache(dir, null);
    }

    /** Deletes every file of the directory whose name is not a key of activeFiles. */
    public static void cleanUpMemoCache(String dir, HashMap<String, Boolean> activeFiles) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && (activeFiles == null || !activeFiles.containsKey(file.getName()))) {
                file.delete();
            }
        }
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
