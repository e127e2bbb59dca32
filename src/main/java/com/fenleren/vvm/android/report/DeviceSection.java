/*
 * Writes device identity, OS build details and multitasking support into the report, each as a
 * "name: value" line, with a blank line between the three groups.
 */
package com.fenleren.vvm.android.report;

import android.os.Build;

import com.fenleren.vvm.android.misc.ReflectionHelper;

import java.io.IOException;
import java.io.Writer;

public class DeviceSection extends ReportSection {
  public DeviceSection() {
    super("Device");
  }

  @Override
  public void doCompose(Writer writer) throws IOException {
    // MANUFACTURER and VERSION.CODENAME are read by reflection. If that yields null, the line
    // prints "null" and nothing fails.
    String manufacturerString = ReflectionHelper.getStaticFieldValue(Build.class,
                                                                     String.class,
                                                                     "MANUFACTURER");
    composeItem(writer, "Manufacturer", manufacturerString);
    composeItem(writer, "Model", Build.MODEL);
    composeItem(writer, "Device", Build.DEVICE);
    writer.append("\n");
    String codenameString = ReflectionHelper.getStaticFieldValue(Build.VERSION.class,
                                                                     String.class,
                                                                     "CODENAME");
    composeItem(writer, "Build ID", Build.ID);
    composeItem(writer, "Version, codename", codenameString);
    composeItem(writer, "Version, revision", Build.VERSION.INCREMENTAL);
    composeItem(writer, "Version, release", Build.VERSION.RELEASE);
    // SDK is the string form of the API level and is printed as is.
    composeItem(writer, "Version, sdk", Build.VERSION.SDK);
    composeItem(writer, "Fingerprint", Build.FINGERPRINT);

    writer.append("\n");
    boolean processesSupported = android.os.Process.supportsProcesses();
    composeItem(writer, "Multitasking", Boolean.toString(processesSupported));
  }

}
