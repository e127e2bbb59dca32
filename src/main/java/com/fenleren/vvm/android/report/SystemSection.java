/*
 * Reports memory and storage figures: the memory class and ActivityManager memory info, the raw
 * text of /proc/meminfo, then total, available and free space on the internal data partition and
 * on external storage. Sizes are formatted through StringFormatter; block counts print as plain
 * numbers.
 */
package com.fenleren.vvm.android.report;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.fenleren.vvm.android.application.VvmApplication;
import com.fenleren.vvm.android.misc.ReflectionHelper;
import com.fenleren.vvm.android.misc.StringFormatter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Writer;

public class SystemSection extends ReportSection {

  final Context m_context = VvmApplication.getContext();

  public SystemSection() {
    super("System");
  }

  /**
   * Returns the whole file with each line ending in a newline, and closes the reader even on
   * error. An IOException here propagates out of doCompose, and Report rethrows it, which ends the
   * report.
   */
  String getMemInfo() throws IOException {
    FileReader fin = new FileReader("/proc/meminfo");
    BufferedReader reader = new BufferedReader(fin);
    try {
      StringBuilder lines = new StringBuilder();
      String line = null;
      while ((line = reader.readLine()) != null) {
        lines.append(line + "\n");
      }
      return lines.toString();
    } finally {
      reader.close();
    }
  }


  @Override
  protected void doCompose(Writer writer) throws IOException {
    ActivityManager mgr = (ActivityManager) m_context.getSystemService(Context.ACTIVITY_SERVICE);
    mgr.getDeviceConfigurationInfo();

    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    // getMemoryInfo fills the passed object in place. availMem and threshold are byte counts, and
    // lowMemory reports whether available memory has fallen to the threshold.
    mgr.getMemoryInfo(memoryInfo);

    writer.append("\nMemory:\n");
    writer.append("----------------------\n");
    // Called by reflection. When it yields null, the class line is left out and not printed as
    // "null".
    Integer memoryClass = ReflectionHelper.invokeMethod(mgr, "getMemoryClass", Integer.class);
    if (memoryClass != null) {
      composeItem(writer, "class", memoryClass + " mb");
    }

    composeItem(writer, "available", StringFormatter.formatLongSize(memoryInfo.availMem));
    composeItem(writer, "threshold", StringFormatter.formatLongSize(memoryInfo.threshold));
    composeItem(writer, "low", Boolean.toString(memoryInfo.lowMemory));

    writer.append("\nMemory (/proc/meminfo):\n");
    writer.append("----------------------\n");
    writer.append(getMemInfo());

    writer.append("\nInternal storage:\n");
    writer.append("----------------------\n");
    // These figures describe the partition holding Environment.getDataDirectory().
    StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
    // Sizes are block counts times block size, computed as long. For example, 1000 blocks of 4096
    // bytes give 4,096,000 bytes. Available counts only blocks usable by ordinary apps, while free
    // also counts blocks reserved for root.
    long blocks = statFs.getBlockCount();
    long availBlocks = statFs.getAvailableBlocks();
    long freeBlocks = statFs.getFreeBlocks();
    long blockSize = statFs.getBlockSize();
    composeItem(writer, "Total", StringFormatter.formatLongSize(blocks * blockSize));
    composeItem(writer, "Available", StringFormatter.formatLongSize(availBlocks * blockSize));
    composeItem(writer, "Free", StringFormatter.formatLongSize(freeBlocks * blockSize));
    composeItem(writer, "Total blocks", Long.toString(blocks));
    composeItem(writer, "Available blocks", Long.toString(availBlocks));
    composeItem(writer, "Free blocks", Long.toString(freeBlocks));
    composeItem(writer, "Block size", StringFormatter.formatLongSize(blockSize));


    writer.append("\nExternal storage:\n");
    writer.append("----------------------\n");
    // Same figures for the external storage root, reusing the block variables from the internal
    // storage block.
    StatFs extStatFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
    blocks = extStatFs.getBlockCount();
    availBlocks = extStatFs.getAvailableBlocks();
    freeBlocks = extStatFs.getFreeBlocks();
    blockSize = extStatFs.getBlockSize();
    composeItem(writer, "Total", StringFormatter.formatLongSize(blocks * blockSize));
    composeItem(writer, "Available", StringFormatter.formatLongSize(availBlocks * blockSize));
    composeItem(writer, "Free", StringFormatter.formatLongSize(freeBlocks * blockSize));
    composeItem(writer, "Total blocks", Long.toString(blocks));
    composeItem(writer, "Available blocks", Long.toString(availBlocks));
    composeItem(writer, "Free blocks", Long.toString(freeBlocks));
    composeItem(writer, "Block size", StringFormatter.formatLongSize(blockSize));
  }
}
