/*
 * Stream helpers built around copy. readBytes and readAllBytes copy an InputStream into memory
 * through a 1024-byte buffer, and streamToString decodes the result as UTF-8. readerToString
 * drains a Reader on its own and leaves it open.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public abstract class IoUtils {

    /**
     * A null argument is ignored and a close failure is swallowed, so an exception already thrown
     * inside copy's finally block is not replaced.
     */
    public static void closeQuietly(final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
                return;
            } catch (final IOException ignored) {
            }
        }
    }
    /**
     * Returns the number of bytes copied; n is the buffer size and must be positive. When close is
     * true, both streams are closed even if the copy throws.
     */
    public static long copy(final InputStream inputStream, final OutputStream output, final boolean close, final int n) throws IOException {
        final byte[] buffer = new byte[n];
        long n2 = 0L;
        try {
            int read;
            do {
                // Reads up to n bytes per pass; only -1 ends the loop, so a read of 0 simply loops
                // again.
                read = inputStream.read(buffer, 0, n);
                if (read == -1) {
                    return n2;
                }
                n2 += read;
                output.write(buffer, 0, read);
            } while (true);
        } finally {
            if (close) {
                closeQuietly(inputStream);
                closeQuietly(output);
            }
        }
    }
    public static byte[] readAllBytes(final InputStream inputStream) throws IOException {
        return readBytes(inputStream, true);
    }

    /**
     * The flag decides whether copy closes the input and the in-memory output; false leaves the
     * caller's stream open.
     */
    public static byte[] readBytes(final InputStream inputStream, final boolean b) throws IOException {
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        copy(inputStream, outputStream, b, 1024);
        return outputStream.toByteArray();
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String streamToString(final InputStream inputStream) throws IOException {
        return new String(readAllBytes(inputStream), StandardCharsets.UTF_8);
    }

    /**
     * Reads 1024 chars at a time until read returns -1; the reader is not closed.
     */
    public static String readerToString(final Reader reader) throws IOException {
        final StringBuilder sb = new StringBuilder();
        final char[] buffer = new char[1024];
        int read;
        while ((read = reader.read(buffer)) != -1) {
            sb.append(buffer, 0, read);
        }
        return sb.toString();
    }

}
