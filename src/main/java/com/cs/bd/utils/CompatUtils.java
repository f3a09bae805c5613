/*
 * Thin wrappers over java.io.File that report outcomes as booleans instead of throwing.
 */
package com.cs.bd.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the ad SDK: the key-behaviour xls cache is created, checked, copied and
 * deleted through them.
 */
public class CompatUtils {

    public static boolean createDir(String path) {
        File dir = new File(path);
        // True when the directory is already there or was created; a regular file at that path
        // gives false.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // A file that is already missing counts as deleted.
        return !file.exists() || file.delete();
    }

    public static boolean copyFile(String from, String to) {
        File target = new File(to);
        File parent = target.getParentFile();
        if (parent != null) {
            // If the parent can't be made, opening the target fails below and the copy returns
            // false.
            createDir(parent.getAbsolutePath());
        }
        // Both streams close on every path, and an existing target is overwritten.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int length;
            // read returns -1 at end of stream, which ends the loop.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
