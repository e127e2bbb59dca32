/*
 * Creates throwaway files, numbered directories and directory trees for tests, by default under
 * TestPaths.getTestDir(). Each file gets a unique temporary name and is filled with zero bytes up
 * to the requested size. createFiles repeats createFile, createDir fills the first unused numbered
 * subfolder, and createTree nests createDir calls recursively.
 */
package com.fenleren.android.common.test.utils;

import com.fenleren.android.common.utils.Files;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class TestFiles {

    public static final long DEFAULT_SIZE = 100;
    public static final String DEFAULT_PREFIX = "test-";
    public static final String DEFAULT_SUFFIX = ".tmp";

    public static File createDir(int count) throws IOException {
        return createDir(count, DEFAULT_SIZE, TestPaths.getTestDir());
    }

    public static File createDir(int count, long size) throws IOException {
        return createDir(count, size, TestPaths.getTestDir());
    }

    public static File createDir(int count, long size, File baseDir) throws IOException {
        // Tries subfolder names 0 through 9999 and takes the first one that does not exist; if all
        // 10000 already exist, the IOException below is thrown.
        for (int i = 0; i < 10000; i++) {
            File dir = Files.combinePath(baseDir, Integer.toString(i));
            if (!dir.exists()) {
                dir.mkdirs();
                createFiles(count, size, dir);
                return dir;
            }
        }
        throw new IOException("Was not able to create temporary directory for testing");
    }

    public static File createFile() throws IOException {
        return createFile(TestPaths.getTestDir(), DEFAULT_PREFIX, DEFAULT_SUFFIX, DEFAULT_SIZE);
    }

    public static File createFile(long size) throws IOException {
        return createFile(TestPaths.getTestDir(), DEFAULT_PREFIX, DEFAULT_SUFFIX, size);
    }

    public static File createFile(File baseDir, long size) throws IOException {
        return createFile(baseDir, DEFAULT_PREFIX, DEFAULT_SUFFIX, size);
    }

    public static File createFile(File baseDir, String prefix, String suffix, long size) throws IOException {
        // Create a temporary file.
        File file = File.createTempFile(prefix, suffix, baseDir);
        FileOutputStream os = new FileOutputStream(file);
        try {
            int chunk;
            // A new byte array is all zeros, so the written content is zero bytes; the same buffer
            // is reused for every write.
            byte buffer[] = new byte[1024];
            while (size > 0) {
                chunk = buffer.length;
                // The last chunk is cut to what remains, e.g. size 2500 writes 1024, 1024, then
                // 452 bytes; a size of zero or less writes nothing and leaves an empty file.
                if (chunk > size) {
                    chunk = (int) size;
                }
                os.write(buffer, 0, chunk);
                size -= chunk;
            }
        } finally {
            // Closing in finally releases the stream even if a write throws.
            os.close();
        }
        return file;
    }

    public static List<File> createFiles(int count) throws IOException {
        return createFiles(count, DEFAULT_SIZE, DEFAULT_PREFIX, DEFAULT_SUFFIX, TestPaths.getTestDir());
    }

    public static List<File> createFiles(int count, long size) throws IOException {
        return createFiles(count, size, DEFAULT_PREFIX, DEFAULT_SUFFIX, TestPaths.getTestDir());
    }

    public static List<File> createFiles(int count, long size, File baseDir) throws IOException {
        return createFiles(count, size, DEFAULT_PREFIX, DEFAULT_SUFFIX, baseDir);
    }

    public static List<File> createFiles(int count, long size, String prefix, String suffix, File baseDir)
            throws IOException {
        List<File> files = new LinkedList<File>();
        // A count of zero or less returns an empty list.
        for (int idx = 0; idx < count; idx++) {
            files.add(createFile(baseDir, prefix, suffix, size));
        }
        return files;
    }

    public static List<File> createFiles(int count, File baseDir) throws IOException {
        return createFiles(count, DEFAULT_SIZE, DEFAULT_PREFIX, DEFAULT_SUFFIX, baseDir);
    }

    public static File createTmpFile() throws IOException {
        return createTmpFile(DEFAULT_PREFIX, DEFAULT_SUFFIX);
    }

    public static File createTmpFile(String suffix) throws IOException {
        return File.createTempFile(DEFAULT_PREFIX, suffix, TestPaths.getTestDir());
    }

    public static File createTmpFile(String prefix, String suffix) throws IOException {
        return File.createTempFile(prefix, suffix, TestPaths.getTestDir());
    }

    public static File createTree(int depth, int fcount, long fsize, int dcount) throws IOException {
        return createTree(depth, fcount, fsize, dcount, TestPaths.getTestDir());
    }

    public static File createTree(int depth, int fcount, long fsize, int dcount, File baseDir) throws IOException {
        // Each level is a fresh numbered directory holding fcount files; with depth 2 and dcount 3
        // that gives one directory plus three filled subdirectories, and depth 1 or less stops the
        // recursion.
        File dir = createDir(fcount, fsize, baseDir);
        if (depth > 1) {
            for (int i = 0; i < dcount; i++) {
                createTree(depth - 1, fcount, fsize, dcount, dir);
            }
        }

        return dir;
    }
}
