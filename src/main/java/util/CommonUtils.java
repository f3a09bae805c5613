/*
 * Two thin wrappers over Log.d, one with the caller's tag and one with a fixed tag, plus a file
 * creator that makes missing parent folders.
 */
package util;

import android.util.Log;

import java.io.File;
import java.io.IOException;

/** Logging and file helpers of the device-id code. */
public class CommonUtils {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void print(String message) {
        Log.d("CommonUtils", message);
    }

    /** Creates the file and its folders; an existing file is replaced when {@code replace}. */
    public static boolean createFile(String path, boolean replace) {
        File file = new File(path);
        try {
            if (file.exists()) {
                if (!replace) {
                    // An existing file that is kept counts as success.
                    return true;
                }
                // If the delete leaves the file in place, createNewFile returns false.
                file.delete();
            }
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            return file.createNewFile();
        } catch (IOException | SecurityException e) {
            return false;
        }
    }
}
