package app.util;

import java.io.File;

public abstract class FileUtils {
    /**
     * Deletes a file, or a folder with all it holds; a missing file is left as it is.
     */
    public static void delete(File file) {
        // listFiles gives null for a plain or missing file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
