package com.fenleren.android.common.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Files {

    /**
     * Combine path
     *
     * @param base Base directory
     * @param paths Paths to append
     * @return Combined path, or <code>null</code> if base is <code>null</code>
     */
    public static File combinePath(File base, String... paths) {
        // A null base yields null, so callers that chain mkdirs must check for it.
        if (base == null) {
            return null;
        }
        String path = base.getAbsolutePath();
        for (String p : paths) {
            // Segments are appended as given, with no normalisation. Base /sdcard with "x" and "y"
            // gives "/sdcard/x/y/", and java.io.File drops the trailing separator.
            path += File.separator + p;
        }
        path += File.separator;
        return new File(path);
    }

    /**
     * Deletes recursively. Results of child deletions are ignored, and only the final delete is
     * returned, which fails if any child remained. If listFiles returns null, the children are
     * skipped.
     */
    public static boolean delete(File file) {
        if (file == null) {
            return false;
        } else if (!file.isDirectory()) {
            return file.delete();
        } else {

            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isDirectory()) {
                        delete(f);
                    } else {
                        f.delete();
                    }
                }
            }
            return file.delete();
        }
    }

    /**
     * <p>
     * Gets size of the file in bytes, gets size of the directory in bytes, that is how much space is occupied by
     * subfiles and subdirectories
     * </p>
     * 
     * @param file File or directory
     * @return File size, directory size (-1 if file or directory does not exist)
     */
    public static long length(File file) {

        // Returns -1 for null or a missing path. For a directory, it sums only file lengths
        // recursively, and directories themselves add nothing.
        if (file == null || !file.exists()) {
            return -1;
        } else if (file.isFile()) {
            return file.length();
        } else {
            long size = 0;
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isDirectory()) {
                        size += length(f);
                    } else {
                        size += f.length();
                    }
                }
            }
            return size;
        }
    }

    /**
     * Adds the files specified to the output ZIP file
     * 
     * @param zipFile Output ZIP file
     * @param files List of files to compress
     */
    public static void zip(final File zipFile, final List<File> files) throws IOException {

        BufferedInputStream origin = null;
        ZipOutputStream out = null;

        try {
            FileOutputStream dest = new FileOutputStream(zipFile);
            out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte data[] = new byte[1024];

            for (File file : files) {
                // Entries are named by file name only, so two files with the same name in
                // different folders make putNextEntry throw ZipException.
                ZipEntry entry = new ZipEntry(file.getName());
                out.putNextEntry(entry);

                origin = new BufferedInputStream(new FileInputStream(file));
                int count;

                // read returns -1 at end of stream. It never returns 0 for a non-empty buffer.
                while ((count = origin.read(data)) >= 0) {
                    out.write(data, 0, count);
                }

                out.closeEntry();
                origin.close();
            }
        } finally {
            // Closing out writes the ZIP central directory. Without it the archive is unreadable.
            if (out != null) {
                out.close();
            }
            if (origin != null) {
                origin.close();
            }
        }

    }

}
