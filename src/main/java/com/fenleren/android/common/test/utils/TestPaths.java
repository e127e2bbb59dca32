package com.fenleren.android.common.test.utils;

import android.os.Environment;

import com.fenleren.android.common.utils.Files;

import java.io.File;

public class TestPaths {

    /**
     * Creates "fenleren-tests" under the external storage root on every call.
     */
    public static File getTestDir() {
        File testDir = Files.combinePath(Environment.getExternalStorageDirectory(), "fenleren-tests");
        testDir.mkdirs();
        return testDir;
    }

}
