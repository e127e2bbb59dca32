/*
 * Assembles the diagnostic report from four sections in fixed order (device, system, process,
 * application) and writes it to a file, to any Writer, or into a returned string. All three
 * compose forms funnel into compose(Writer), which appends a blank line after each section and
 * flushes at the end.
 */
package com.fenleren.vvm.android.report;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.LinkedList;
import java.util.List;

public class Report {

  List<ReportSection> m_sections = new LinkedList<ReportSection>();

  public Report() {
    m_sections.add(new DeviceSection());
    m_sections.add(new SystemSection());
    m_sections.add(new ProcessSection());
    m_sections.add(new ApplicationSection());
  }

  /**
   * Closing the writer also closes the buffered and file streams beneath it, even when composing
   * throws.
   */
  public void compose(File file) throws IOException {
    FileOutputStream fout = new FileOutputStream(file);
    BufferedOutputStream bout = new BufferedOutputStream(fout);
    OutputStreamWriter writer = new OutputStreamWriter(bout);
    try {
      compose(writer);
    } finally {
      writer.close();
    }
  }

  /**
   * I/O errors propagate to the caller. Any other exception stops the remaining sections and is
   * written into the report as a stack trace between banner lines, so a partial report is still
   * produced and flushed.
   */
  public void compose(Writer writer) throws IOException {
    try {
      for (ReportSection section : m_sections) {
        section.compose(writer);
        writer.append("\n");
      }
    } catch (IOException ex) {
      // Rethrow IOError - we have nowhere to write here.
      throw ex;
    } catch (Exception ex) {
      writer.append("----------------------\n");
      writer.append("**********************\n");
      writer.append("Exception was thrown during report composition\n");
      writer.append(Log.getStackTraceString(ex));
      writer.append("**********************\n");
      writer.append("----------------------\n");
    }
    writer.flush();
  }

  public String compose() throws IOException {
    StringWriter writer = new StringWriter();
    compose(writer);
    return writer.toString();
  }

}
