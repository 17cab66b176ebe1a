package es.galrobex.android.presentation.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;

/**
 * Files cached under the app's cache directory, one sub-directory per kind ("memo" for the
 * images of saved memos). A cached file is named after the MD5 of its URL, plus the URL's file
 * extension, so the same URL always maps to the same file.
 */
public class ImageCacheManager {

    protected ImageCacheManager() {
    }

    /**
     * Returns the path of the cache sub-directory, creating it when missing.
     */
    public static String getCacheDir(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The file that caches the given URL in the directory. The file may not exist yet.
     */
    public static File getCacheFile(String dir, String url)
            throws MalformedURLException, NoSuchAlgorithmException {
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
     * Writes the bytes as the cached copy of the URL. Returns false when the URL is not valid or
     * the file cannot be written.
     */
    public static boolean saveImage(byte[] data, String dir, String url) {
        if (data == null || dir == null || url == null) {
            return false;
        }
        try {
            File file = getCacheFile(dir, url);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
            return true;
        } catch (IOException | NoSuchAlgorithmException e) {
            LogUtil.exception("ImageCacheManager saveImage: " + e.getMessage());
            return false;
        }
    }

    /**
     * Deletes the cached copy of the URL, if there is one.
     */
    public static boolean deleteFile(String dir, String url) {
        if (dir == null || url == null) {
            return false;
        }
        try {
            File file = getCacheFile(dir, url);
            return file.exists() && file.delete();
        } catch (MalformedURLException | NoSuchAlgorithmException e) {
            return false;
        }
    }

    /**
     * Deletes every file of the directory whose name is not a key of activeFiles (the file names
     * of the memos still stored).
     */
    public static void cleanUpMemoCache(String dir, Map<String, Boolean> activeFiles) {
        if (dir == null) {
            return;
        }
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
}
