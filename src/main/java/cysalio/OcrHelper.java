/*
 * Sets Unix file modes through a hidden platform method, resizes bitmaps to sides that are
 * multiples of 32, copies an asset tree to storage, and splits strings into number arrays.
 * copyAssets walks an asset directory and hands each file entry to copyAssetFile. copyAssetFile
 * writes through a temporary file and sets mode 0755 via setPermissions.
 */
package cysalio;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class OcrHelper {

    private static final String TAG = "OCR" + OcrHelper.class.getSimpleName();

    /**
     * Passes -1 as uid and gid so ownership stays unchanged; any non-Integer result, such as null,
     * becomes -1.
     */
    public static int setPermissions(String path, int mode) {
        Object object = Reflect.invokeStatic(
                "android.os.FileUtils",
                "setPermissions",
                new Class[]{String.class, int.class, int.class, int.class},
                path,
                mode,
                -1,
                -1
        );
        return object instanceof Integer ? (int) object : -1;
    }

    /**
     * Shrinks the bitmap so its longer side is at most maxOneSideLen. It then rounds each side
     * down to a multiple of 32, with 32 as the floor, so a tiny bitmap grows. Example: 1200x1600
     * with limit 1000 gives ratio 0.625, then 750x1000, then 736x992.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxOneSideLen) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int maxSide = Math.max(width, height);
        if (maxSide > maxOneSideLen) {
            float ratio = 1.f * maxOneSideLen / maxSide;
            width = (int) Math.floor(width * ratio);
            height = (int) Math.floor(height * ratio);
        }
        int aw = width - (width % 32);
        int ah = height - (height % 32);
        width = aw == 0 ? 32 : aw;
        height = ah == 0 ? 32 : ah;
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Entries whose full asset path (assetsPath, separator, name) appears in ignoreFiles are
     * recursed into as directories; every other entry is copied as a file. Empty paths return at
     * once, and any exception ends the walk silently.
     */
    public static void copyAssets(Context context, String assetsPath,
                                  String saveTo,
                                  List<String> ignoreFiles) {
        if (assetsPath.isEmpty() || saveTo.isEmpty()) {
            return;
        }
        try {
            if (!new File(saveTo).exists()) {
                new File(saveTo).mkdirs();
            }
            setPermissions(saveTo, 0755);
            String[] files = context.getAssets().list(assetsPath);
            for (String file : files) {
                String assetEntry = assetsPath + File.separator + file;
                String savePath = saveTo + File.separator + file;
                if (ignoreFiles.contains(assetEntry)) {
                    copyAssets(context, assetEntry, savePath, ignoreFiles);
                } else {
                    copyAssetFile(context, assetEntry, savePath);
                }
            }
        } catch (Throwable ignore) {
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * Skips the copy, still reporting success, when a file already exists whose length equals the
     * stream's available() count. Otherwise it writes savePath.tmp. The old file is deleted and
     * the temp file renamed over it only after the output stream is closed, so a failed copy
     * leaves the previous file in place.
     */
    private static boolean copyAssetFile(Context context, String assetsPath, String savePath) {
        if (assetsPath.isEmpty() || savePath.isEmpty()) {
            return false;
        }
        boolean writeSuccess = false;
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        File tempFile = new File(savePath + ".tmp");
        File saveFile = new File(savePath);
        try {
            in = new BufferedInputStream(context.getAssets().open(assetsPath));
            int available = in.available();
            if (!saveFile.isFile() || saveFile.length() != available) {
                out = new BufferedOutputStream(new FileOutputStream(tempFile));
                int len;
                byte[] buffer = new byte[1024 * 8];
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.flush();
            }
            writeSuccess = true;
        } catch (Throwable ignore) {
        } finally {
            closeQuietly(out);
        }
        closeQuietly(in);
        if (writeSuccess) {
            if (tempFile.isFile()) {
                saveFile.delete();
                tempFile.renameTo(saveFile);
            }
            if (saveFile.isFile()) {
                setPermissions(savePath, 0755);
            }
        }
        return writeSuccess;
    }

    /**
     * separator is a regular expression for String.split. A part that is not a number, including
     * the single empty part of a blank string, throws NumberFormatException. Example: " 1.5, 2 "
     * with "," gives [1.5, 2.0].
     */
    public static float[] parseFloats(String str, String separator) {
        String[] parts = str.trim().toLowerCase().split(separator);
        float[] ret = new float[parts.length];
        int index = 0;
        for (String s : parts) {
            ret[index++] = Float.parseFloat(s.trim());
        }
        return ret;
    }

    /**
     * Uses the same splitting rules as parseFloats, so "3;4" with ";" gives [3, 4].
     */
    public static long[] parseLongs(String str, String separator) {
        String[] parts = str.trim().toLowerCase().split(separator);
        long[] ret = new long[parts.length];
        int index = 0;
        for (String s : parts) {
            ret[index++] = Long.parseLong(s.trim());
        }
        return ret;
    }

}
