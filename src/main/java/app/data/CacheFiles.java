/*
 * Maps each kind of cached download to a fixed path under the app's internal files directory and
 * deletes them together. Logo files sit directly in that directory, named from a SHA-1 hash of
 * their URL, so listing and clearing find them by the "logo-" prefix and ".png" suffix. Each other
 * image kind gets its own subdirectory, which clearAll removes whole.
 */
package app.data;

import android.content.Context;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import app.util.FileUtils;

public abstract class CacheFiles {

    public static File getGpxDir(Context ctx) {
        return new File(ctx.getFilesDir(), "gpx");
    }

    /**
     * Logo files are stored in the internal files directory, identified by the logo image URL.
     * <p/>
     * The files are named like this "logo-[URL sha-1 sum].png".
     */
    public static File getLogoFile(Context ctx, URL url) {
        try {
            // Each of the 20 SHA-1 bytes becomes two lowercase hex digits (a negative byte formats
            // unsigned, so -1 gives "ff"), making names "logo-" plus 40 hex characters plus
            // ".png"; the same URL always maps to the same file.
            final MessageDigest instance = MessageDigest.getInstance("SHA1");
            final byte[] digest = instance.digest(url.toString().getBytes(StandardCharsets.UTF_8));
            final StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return new File(ctx.getFilesDir(), "logo-" + sb.toString() + ".png");
        } catch (NoSuchAlgorithmException e) {
            // The checked exception is rethrown unchecked so callers of getLogoFile need no
            // handler.
            throw new RuntimeException(e);
        }
    }

    public static File[] listLogoFiles(Context ctx) {
        // File.list returns null when the directory cannot be read, which becomes an empty array
        // here; the filter looks only at the file name.
        String[] files = ctx.getFilesDir().list((dir, filename) -> isLogoFile(dir, filename));
        if (files == null) {
            files = new String[0];
        }
        final List<File> out = new ArrayList<>();
        for (String file : files) {
            out.add(new File(ctx.getFilesDir(), file));
        }
        return out.toArray(new File[0]);
    }

    public static File getMapImagesDir(Context ctx) {
        return new File(ctx.getFilesDir(), "map_images");
    }

    public static File getPoiImagesDir(Context ctx) {
        return new File(ctx.getFilesDir(), "poi_images");
    }

    private static boolean isLogoFile(File dir, String filename) {
        return filename.startsWith("logo-") && filename.endsWith(".png");
    }

    public static File getMapInfoWindowImagesDir(Context ctx) {
        return new File(ctx.getFilesDir(), "map_info_window_images");
    }

    public static File getTabImagesDir(Context ctx) {
        return new File(ctx.getFilesDir(), "tab_images");
    }


    /**
     * Deletes all "logo-*.png" files and the image directories.
     */
    public static void clearAll(Context ctx) {
        // Logos are deleted one by one because they share the files directory with other content,
        // such as the gpx directory, which is left alone.
        final File[] logoFiles = CacheFiles.listLogoFiles(ctx);
        for (File file : logoFiles) {
            FileUtils.delete(file);
        }
        FileUtils.delete(getTabImagesDir(ctx));
        FileUtils.delete(getMapInfoWindowImagesDir(ctx));
        FileUtils.delete(getPoiImagesDir(ctx));
        FileUtils.delete(getMapImagesDir(ctx));
    }


}
