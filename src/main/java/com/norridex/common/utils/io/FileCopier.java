package com.norridex.common.utils.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Copy files and directories from one location to another
 */
public class FileCopier {

    /**
     * Recursively copy a directory and all its contents to another location
     * 
     * @param srcDir We will copy files from this place
     * @param destination File set will end up here
     * @param overwrite Overwrite existing files
     * @param preserveLastModificationDate If true, we keep the date of the last file modification
     * 
     * @throws IOException
     */
    public static void copyDirectory(File srcDir, File destination, boolean overwrite, boolean preserveLastModificationDate)
            throws IOException {
        if (!srcDir.isDirectory()) {
            throw new IOException("Missing directory " + srcDir.getAbsolutePath());
        }
        destination.mkdirs();
        File[] files = srcDir.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                copyDirectory(file, new File(destination, file.getName()), overwrite, preserveLastModificationDate);
            } else if (file.isFile()) {
                copyFile(file.getAbsoluteFile(), destination, overwrite, preserveLastModificationDate);
            }

        }
    }

    /**
     * Move a file to another location
     * 
     * @param src
     * @param destination
     * @throws IOException
     */
    public static void moveFile(File src, File destination) throws IOException {
        if (!src.renameTo(destination)) {
            File target = destination.isDirectory() ? new File(destination, src.getName()) : destination;
            if (target.exists() && !target.canWrite()) {
                throw new IOException("moveFile: Cannot overwrite " + target.getAbsolutePath());
            }
            copyFile(src, destination, true, true);
            src.delete();
        }
    }

    /**
     * Copy a file to another location
     * 
     * @param src
     * @param destination
     * @throws IOException
     */
    public static void copyFile(File src, File destination) throws IOException {
        copyFile(src, destination, true, false);
    }

    /**
     * Copy a file to another location
     * 
     * @param src
     * @param destination
     * @param overwrite
     * @param preserveLastModificationDate
     * @throws IOException
     */
    public static void copyFile(File src, File destination, boolean overwrite, boolean preserveLastModificationDate)
            throws IOException {
        if (src.isDirectory()) {
            if (!destination.isDirectory()) {
                throw new IOException("copyFile: Cannot copy directory onto single file");
            }
            for (File file : src.listFiles()) {
                if (file.isDirectory()) {
                    copyDirectory(file, new File(destination, file.getName()), overwrite, preserveLastModificationDate);
                } else {
                    copyFile(file, destination, overwrite, preserveLastModificationDate);
                }
            }
            return;
        }

        if (destination.isDirectory()) {
            destination = new File(destination, src.getName());
        }
        if (!overwrite && destination.exists()) {
            return;
        } else if (destination.exists() && !destination.canWrite()) {
            return;
        }

        long lastModified = src.lastModified();

        BufferedInputStream in = new BufferedInputStream(new FileInputStream(src));
        try {
            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(destination));
            try {
                StreamCopier.copy(in, out, 64 * 1024);
            } finally {
                out.close();
                if (preserveLastModificationDate) {
                    destination.setLastModified(lastModified);
                }
            }
        } finally {
            in.close();
        }
    }

}
