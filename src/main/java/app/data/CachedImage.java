/*
 * Downloads an image URL through the app's server connection, checks that the bytes decode as a
 * bitmap, writes those bytes to the cache file and returns the bitmap. Later reads decode the
 * cache file instead of downloading again. The overrides give the base class the download step,
 * the local read, a refresh check that is always false, and the result message.
 */
package app.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import app.util.IoUtils;
import config.AppSettings;

/**
 * An image that is downloaded once into its cache file and then read from there as a Bitmap.
 */
public class CachedImage extends ObjectLoader {

    private final URL url;
    private final File cacheFile;

    public CachedImage(URL url, File cacheFile) {
        super(url.toString(), null);
        this.url = url;
        this.cacheFile = cacheFile;
    }

    @Override
    protected Object download(Context ctx, AppSettings cfg, Object cache) throws IOException {
        HttpURLConnection con = ServerRequest.RequestFactory.openConnection(ctx, cfg, null, url, null);
        final byte[] data;
        try {
            data = IoUtils.readAllBytes(con.getInputStream());
        } finally {
            // Disconnecting in finally releases the connection even when reading the body throws.
            con.disconnect();
        }
        // Decoding comes before writing, so bytes that are not an image never reach the cache
        // file; decodeByteArray returns null for them.
        final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            throw new IOException("Not an image: " + url);
        }
        // Creates the cache folder on first use; if that fails, the FileOutputStream below throws
        // FileNotFoundException.
        cacheFile.getParentFile().mkdirs();
        final FileOutputStream out = new FileOutputStream(cacheFile);
        try {
            out.write(data);
        } finally {
            IoUtils.closeQuietly(out);
        }
        return bitmap;
    }

    /**
     * A cached image stays as it is.
     */
    @Override
    protected boolean needsRefresh(Context ctx, Object cache) {
        return false;
    }

    @Override
    protected Message createMessage(Object bitmap) {
        return ResultHandler.createResultMessage(bitmap);
    }

    @Override
    protected Object readLocal(Context ctx) {
        // Null when nothing is cached yet, and also when decodeFile cannot decode the file.
        return cacheFile.exists() ? BitmapFactory.decodeFile(cacheFile.getPath()) : null;
    }
}
