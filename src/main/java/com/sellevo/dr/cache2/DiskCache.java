/*
 * Maps cache categories to directories on external storage and reads and writes files there. Each
 * directory getter joins the storage root with a fixed relative path, creates the directory if it
 * is missing, and returns the path with a trailing slash, or an empty string when storage is not
 * mounted. The text helpers work in the des directory and the image helpers in the images
 * directory. Both run names through FileNameUtil.encode, so the same name reaches the same file on
 * write and on read.
 */
package com.sellevo.dr.cache2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.util.FileNameUtil;
import com.sellevo.dr.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * DiskCache
 * 磁盘缓存类，用于文件存取，文件缓存。
 */
public final class DiskCache {
    /**
     * Each relative path begins and ends with a slash, so getStorageRoot() + dir is a full
     * directory path and a file name can be appended directly.
     */
    private static String rootDir = "/.SysYQL/";
    private static String sdkDir = "/drsdk/";
    /**
     * logDir is built on sdkDir rather than rootDir, and it is public. No getter here creates that
     * directory.
     */
    public static String logDir = sdkDir + "log/";
    private static String imagesDir = rootDir + "images/";
    private static String descDir = rootDir + "des/";
    private static String timesDir = rootDir + "times/";
    private static String downloadDir = "/Download/";

    /**
     * The storage path is returned only in the MEDIA_MOUNTED state; every directory getter checks
     * for the empty string it returns otherwise.
     */
    private static String getStorageRoot() {
        return Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED) ? Environment
                .getExternalStorageDirectory().getAbsolutePath() : "";
    }

    public static String getTimesDir() {
        if (DRUtil.isEmpty(getStorageRoot())) return "";
        String path = getStorageRoot() + timesDir;
        File dir = new File(path);
        // mkdirs also creates missing parents. Its result is not checked, so the path is returned
        // even if creation fails.
        if (!(dir.exists()))
            dir.mkdirs();
        return path;
    }

    private static String getImagesDir() {
        if (DRUtil.isEmpty(getStorageRoot())) return "";
        String path = getStorageRoot() + imagesDir;
        File dir = new File(path);
        if (!(dir.exists()))
            dir.mkdirs();
        return path;
    }

    /**
     * 获取Download目录
     */
    public static String getDownloadDir() {
        if (DRUtil.isEmpty(getStorageRoot())) return "";
        String path = getStorageRoot() + downloadDir;
        File dir = new File(path);
        if (!(dir.exists()))
            dir.mkdirs();
        return path;
    }

    /**
     * 获取配置目录
     */
    public static String getDescDir() {
        if (DRUtil.isEmpty(getStorageRoot())) return "";
        String path = getStorageRoot() + descDir;
        File dir = new File(path);
        if (!(dir.exists()))
            dir.mkdirs();
        return path;
    }

    private static String getRootDir() {
        if (DRUtil.isEmpty(getStorageRoot())) return "";
        String path = getStorageRoot() + rootDir;
        File dir = new File(path);
        if (!(dir.exists()))
            dir.mkdirs();
        return path;
    }

    /**
     * Takes a full path rather than a cache name; nothing is encoded or prefixed here.
     */
    public static boolean fileExists(String filename) {
        return new File(filename).exists();
    }

    /**
     * 判断so文件是否存在
     * 当so文件存在时，返回true，当so文件不存在时，返回false
     */
    private static boolean libExists(Context context) {
        File dir = context.getDir("libs", Context.MODE_PRIVATE);
        File file = new File(dir, "libjni_mantou.so");
        // Same as file.exists() && file.isFile(), so it is true only for an existing regular file.
        return !(!file.exists() || !file.isFile());
    }

    private static File getLibFile(Context context) {
        File dir = context.getDir("libs", Context.MODE_PRIVATE);
        return new File(dir, "libjni_mantou.so");
    }

    private static File getLibDir(Context context) {
        File dir = context.getDir("libs", Context.MODE_PRIVATE);
        if (!(dir.exists())) {
            dir.mkdir();
        }
        return dir;
    }

    /**
     * Only Bitmap objects are written and anything else is ignored. The PNG lands at the images
     * path that loadBitmap reads for the same url.
     */
    public static void saveImage(Object o, String url) {
        if (o == null) return;
        if (o instanceof Bitmap) {
            String filename = getImagesDir() + FileNameUtil.encode(url);
            saveBitmapToFile((Bitmap) o, filename);
        }
    }

    public static void writeText(String text, String filename) {
        // Replaces any earlier content and encodes the text as UTF-8, which matches how readText
        // decodes it.
        filename = getDescDir() + FileNameUtil.encode(filename);
        try {
            File file = new File(filename);
            if (!(file.exists())) {
                file.createNewFile();
            }
            // Resources close in reverse order, so the writer closes first and flushes its
            // buffered bytes into fos before fos closes. That close is what gets the text to disk.
            try (FileOutputStream fos = new FileOutputStream(file);
                    OutputStreamWriter writer = new OutputStreamWriter(fos, "UTF-8")) {
                writer.write(text);
                fos.flush();
                writer.flush();
            }

        } catch (FileNotFoundException e) {
            Logger.error(String.valueOf(e));
        } catch (IOException e) {
            Logger.error(String.valueOf(e));
        }
    }

    public static void appendText(String text, String filename) {
        filename = getDescDir() + FileNameUtil.encode(filename);
        try {
            File file = new File(filename);
            if (!(file.exists())) {
                file.createNewFile();
            }
            // true opens the file in append mode, so text goes after the existing content.
            // FileWriter encodes with the platform default charset.
            try (FileWriter fw = new FileWriter(filename, true)) {
                fw.write(text);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void saveBitmapToFile(Bitmap bitmap, String filename) {
        try {
            File file = new File(filename);
            if (!(file.exists())) {
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so compress ignores the quality value 90.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            Logger.error(String.valueOf(e));
        } catch (IOException e) {
            Logger.error(String.valueOf(e));
        }
    }

    private static void writeObjectToFile(Object object, String filename) {
        try {
            File file = new File(filename);
            if (!(file.exists())) {
                file.createNewFile();
            }
            try (FileOutputStream fos = new FileOutputStream(file);
                    OutputStreamWriter writer = new OutputStreamWriter(fos, "UTF-8")) {
                writer.write(object.toString());
                fos.flush();
                writer.flush();
            }

        } catch (FileNotFoundException e) {
            Logger.error(String.valueOf(e));
        } catch (IOException e) {
            Logger.error(String.valueOf(e));
        }
    }

    /**
     * Returns null if the file cannot be opened; otherwise the caller must close the stream.
     */
    private static InputStream openImageStream(String url) {
        String filename = getImagesDir() + FileNameUtil.encode(url);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filename);
        } catch (FileNotFoundException e) {
            Logger.error(String.valueOf(e));
        }
        return fis;
    }

    /**
     * Returns null both when no file exists for the url and when BitmapFactory cannot decode the
     * file.
     */
    public static Bitmap loadBitmap(String url) {
        String filename = FileNameUtil.encode(url);
        String realPath = getImagesDir() + filename;
        if (!new File(realPath).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(realPath);
    }

    /**
     * Returns the whole file decoded as UTF-8, or an empty string when the file is missing, and
     * ImageLoader treats that empty string as a cache miss. A read error is logged, and whatever
     * was read before it is returned.
     */
    public static String readText(String filename) {
        filename = getDescDir() + FileNameUtil.encode(filename);
        File file = new File(filename);
        if (!(file.exists())) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try (FileInputStream fis = new FileInputStream(file);
                InputStreamReader reader = new InputStreamReader(fis, "UTF-8")) {
            int ch;
            // read() yields one UTF-16 char at a time, or -1 at end of stream, so the cast keeps
            // each char intact.
            while ((ch = reader.read()) != -1) {
                sb.append((char) ch);
            }
        } catch (FileNotFoundException e) {
            Logger.error(String.valueOf(e));
        } catch (IOException e) {
            Logger.error(String.valueOf(e));
        }
        return sb.toString();
    }

    /**
     * Truncates and rewrites like writeText, but FileWriter encodes with the platform default
     * charset rather than explicitly with UTF-8.
     */
    public static void overwriteText(String text, String filename) {
        filename = getDescDir() + FileNameUtil.encode(filename);
        try {
            File file = new File(filename);
            if (!(file.exists())) {
                file.createNewFile();
            }
            try (FileWriter fileWriter = new FileWriter(file)) {
                fileWriter.write(text);
                fileWriter.flush();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
