package com.norridex.common.utils.io;

import java.io.File;
import java.io.IOException;

/**
 * File utillity methods
 */
public class FileUtils {

    /**
     * This method uses {@link File#getCanonicalFile()} to get the canonical file (an "absolute" file without any "." or
     * ".." as parent)
     * <p>
     * In case of an exception, the behavior is defined by the mustBeSuccessful parameter. If it is true, the a non-null
     * File is returned as an approximatie solution ({@link File#getAbsoluteFile()}) If it is false, null is returned.
     * 
     * @param source (must not be null)
     * @param mustBeSuccessful behaviour in exception case
     * 
     * @return the canonical file, or null
     */
    public static File canonicalize(File source, boolean mustBeSuccessful) {
        try {
            return source.getCanonicalFile();
        } catch (IOException ioe) {
            if (mustBeSuccessful) {
                return source.getAbsoluteFile();
            } else {
                return null;
            }
        }
    }

    /**
     * Delete a complete directory and its content
     * 
     * @param dir
     * @return number of deleted files (not the number of deleted directories!)
     */
    public static int deleteDirectory(File dir) {
        return removeDirectory(dir, true);
    }

    /**
     * Remove a directory (either remove recursively its content only, or its content and the directory itself)
     * 
     * @param dir
     * @param deleteDir
     * @return number of deleted files (not the number of deleted directories!)
     */
    private static int removeDirectory(File dir, boolean deleteDir) {
        int count = 0;
        if (dir == null || !dir.isDirectory()) {
            return count;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return count;
        }

        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isFile()) {
                file.delete();
                count++;
            } else if (file.isDirectory()) {
                count += removeDirectory(file, true);
            }
        }

        if (deleteDir) {
            dir.delete();
        }

        return count;
    }

    /**
     * Remove all elements in a directory recursively, without removing the directory itself
     * 
     * @param dir The directory to clear
     * @return number of deleted files (not the number of deleted directories!)
     */
    public static int clearDirectory(File dir) {
        return removeDirectory(dir, false);
    }

}
